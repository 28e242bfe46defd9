/*
 * Stand-in for the Nokia device API (com.nokia.mid.ui.DeviceControl), which no registry serves:
 * there is no backlight or vibrator here, so the calls change nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int num, int level) {
	}

	public static void startVibra(int freq, long duration) {
	}
}
