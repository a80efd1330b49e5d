package com.garteza.gba.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Keyboard extends View {
	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
