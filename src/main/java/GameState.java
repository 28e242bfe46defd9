/*
 * Base screen type holding the canvas, graphics handles, frame counter and state code; subclasses
 * override its default frame, paint and key hooks.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class GameState {
	DirectGraphics dg;
	JangbiCanvas s;
	Graphics g;
	
	int cnFrame;
	int State;

	public int nextFrame() { return 1; }
	public void paint(Graphics g){}
	public int keyPressed(int keyCode,int repeat){ return 0;}
	public int keyRepeated(int keyCode)  { return 0; }
}
