/*
 * Has no drawing or handling of its own; it only needs focus, kept even in touch mode, so that key
 * events land on it for a listener.
 */
package com.garteza.gba.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focusable view that takes the key events of a d-pad or trackball (Trackball listens on it).
 */
public class Keyboard extends View
{
	public Keyboard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
}
