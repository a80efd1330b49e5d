/*
 * Callbacks raised by the GBA input classes for options, exit and key-state changes.
 */
package com.garteza.gba.input;

public interface GameKeyListener
{
	public void onOption();
	public void onExitGame();
	public void onGameKeyChanged();
}
