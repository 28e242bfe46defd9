/*
 * Stand-in for the Nokia device API (com.nokia.mid.ui.DirectGraphics), which no registry serves.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	/** manipulation 8192 draws the image mirrored left to right, 0 as it is. */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
