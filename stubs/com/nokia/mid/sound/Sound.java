/*
 * Stand-in for the Nokia device API (com.nokia.mid.sound.Sound), which no registry serves:
 * there is no sound device here, so the tone player plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
