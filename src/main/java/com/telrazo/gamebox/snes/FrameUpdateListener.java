/*
 * Declares a per-frame callback that takes the frame number and returns an int.
 */
package com.telrazo.gamebox.snes;

interface FrameUpdateListener {

	/**
	 * Called on each frame update.
	 * 
	 * @param frame
	 *            Number of the frame.
	 */
	int onFrameUpdate(int frame);
}
