/*
 * Key listener that turns D-pad key events into a single direction bit for the emulator.
 * setEnabled attaches it to the keyboard or detaches it. When a first key-down changes the stored
 * state, it calls onGameKeyChanged so the listener can read getKeyStates. Only one direction is
 * held at a time.
 */
package com.garteza.gba.input;

import android.view.KeyEvent;
import android.view.View;

import com.garteza.gba.Emulator;

public class Trackball implements View.OnKeyListener
{
	private int keyStates;
	private Keyboard keyboard;
	private GameKeyListener gameKeyListener;

	public Trackball(Keyboard keyboard,GameKeyListener gameKeyListener)
	{
		this.keyboard = keyboard;
		this.gameKeyListener = gameKeyListener;
	}
	
	public int getKeyStates()
	{
		return keyStates;
	}

	public void reset()
	{
		keyStates = 0;
	}

	public void setEnabled(boolean enabled)
	{
		if(enabled)
			keyboard.setOnKeyListener(this);
		else
		{
			keyboard.setOnKeyListener(null);
			// Detaching also clears any held direction.
			keyStates = 0;
		}
	}

	
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
	{
		int keyOldStates = keyStates;
		int newStates;
		// Each D-pad key maps to one direction bit, and center maps to 0, which clears the state,
		// while any other key is left unhandled.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP: 
			newStates = Emulator.GAMEPAD_UP;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN: 
			newStates = Emulator.GAMEPAD_DOWN;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT: 
			newStates = Emulator.GAMEPAD_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: 
			newStates = Emulator.GAMEPAD_RIGHT;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER: 
			newStates = 0;
			break;
		default :
			return false;
		}
		
		// only the first key-down event changes the state
		if(keyEvent.getRepeatCount() <= 0 && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			// The listener is told only when the value actually changes, and key-up events leave
			// keyStates as it is until another key-down or a reset.
			if(keyOldStates != newStates)
			{
				keyStates = newStates;
				gameKeyListener.onGameKeyChanged();
			}
			return true;
		}
		return false;
	}
}
