/*
 * Base for the on-screen pad views: subclasses fill the protected fields, and onDraw paints
 * nothing until a subclass has set bmp.
 */
package com.garteza;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base view of the on-screen pads. ax, ay place the pad in the view and dx, dy scale pad units
 * to pixels; bmp, when set, is drawn at (ax, ay).
 */
public class InputView extends View
{
	protected Bitmap bmp;
	protected int ax, ay;
	/**
	 * The scale starts at 1, so pad units equal pixels until a subclass changes it.
	 */
	protected float dx = 1, dy = 1;
	protected Activity activity;

	public InputView(Context context)
	{
		super(context);
	}

	public InputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InputView(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	protected void onDraw(Canvas canvas)
	{
		// A null paint draws the bitmap at its own pixel size, with no scaling or filtering.
		if (bmp != null)
			canvas.drawBitmap(bmp, ax, ay, null);
	}
}
