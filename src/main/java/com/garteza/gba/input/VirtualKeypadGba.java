package com.garteza.gba.input;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.garteza.gba.GameBoidProxy;

public class VirtualKeypadGba {
	public VirtualKeypadGba(InputView_Gba view, GameBoidProxy activity) {
	}

	public void setGameKeyListener(GameKeyListener l) {
	}

	public int getKeyStates() {
		return 0;
	}

	public void draw(Canvas canvas) {
	}

	public Rect getMainRect() {
		return null;
	}

	public void fixControllerCoords(int ax, int ay, float dx, float dy) {
	}

	public void resize(int w, int h) {
	}

	public boolean onTouch(MotionEvent event, boolean flip) {
		return false;
	}

	public void reset() {
	}
}
