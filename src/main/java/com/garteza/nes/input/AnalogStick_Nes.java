package com.garteza.nes.input;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AnalogStick_Nes {
	protected boolean mHide;
	protected Activity nes;
	protected Activity mm;
	protected Drawable[] stick_images;
	protected Rect rStickArea = new Rect();
	protected Drawable inner_img, outer_img;
	protected Rect stickPos = new Rect();
	protected float deadZone = 0.1f;
	protected float mag, ang;

	public int getHandlerState() {
		return 0;
	}

	public void draw(Canvas canvas) {
	}

	protected int updateAnalog(int state) {
		return state;
	}
}
