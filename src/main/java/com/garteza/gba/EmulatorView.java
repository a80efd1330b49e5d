/*
 * A plain view with no drawing of its own; GameBoid hands it to the core as the render target,
 * sized VIDEO_W by VIDEO_H.
 */
package com.garteza.gba;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view the core renders the game picture on (Emulator.setRenderSurface).
 */
public class EmulatorView extends View
{
	public EmulatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
