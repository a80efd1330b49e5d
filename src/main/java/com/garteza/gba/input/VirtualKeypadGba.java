/*
 * Draws and hit-tests the on-screen GBA buttons and stick. Fixed layouts in keypad units are
 * chosen by orientation; fixControllerCoords maps them into keyRects and the stick area, and must
 * run before draw or onTouch give meaningful results. onTouch rebuilds the whole pressed mask from
 * the current pointers on every event and passes it through the stick. setKeyStates then tells the
 * listener only about real changes. keyStates also chooses the pressed image of each key at draw
 * time.
 */
package com.garteza.gba.input;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.garteza.gba.Emulator;
import com.garteza.gba.GameBoidProxy;
import com.telrazo.gamebox.R;

/**
 * The on-screen GBA pad: A, B, L, R, SELECT, START and the analog stick. Places are in keypad
 * units (getMainRect: the whole screen in landscape, the part below the picture in portrait);
 * fixControllerCoords turns them into view pixels.
 */
public class VirtualKeypadGba
{
	/**
	 * These extents are in keypad units; the caller picks the scale that fits them to the view.
	 */
	private static final Rect LANDSCAPE = new Rect(0, 0, 400, 240), PORTRAIT = new Rect(0, 0, 240, 160);
	/**
	 * KEYS, NAMES and the first six rows of each places table line up by index.
	 */
	private static final int[] KEYS = {Emulator.GAMEPAD_A, Emulator.GAMEPAD_B, Emulator.GAMEPAD_TL, Emulator.GAMEPAD_TR,
			Emulator.GAMEPAD_SELECT, Emulator.GAMEPAD_START};
	private static final String[] NAMES = {"A", "B", "L", "R", "SELECT", "START"};
	// normal and pressed image of each key
	private static final int[] IMAGES = {R.drawable.button_gba_a, R.drawable.button_gba_a_press, R.drawable.button_gba_b,
			R.drawable.button_gba_b_press, R.drawable.button_gba_l, R.drawable.button_gba_l_press, R.drawable.button_gba_r,
			R.drawable.button_gba_r_press, R.drawable.button_gba_select, R.drawable.button_gba_select_press,
			R.drawable.button_gba_start, R.drawable.button_gba_start_press};
	// left, top, right, bottom of each key, then of the stick
	private static final int[][] LANDSCAPE_PLACES = {{340, 140, 390, 190}, {285, 170, 335, 220}, {0, 0, 70, 30},
			{330, 0, 400, 30}, {145, 205, 195, 235}, {205, 205, 255, 235}, {10, 130, 110, 230}};
	/**
	 * Seven rows: six keys, then the stick, in the same order as landscape.
	 */
	private static final int[][] PORTRAIT_PLACES = {{190, 45, 235, 90}, {140, 75, 185, 120}, {0, 0, 60, 28},
			{180, 0, 240, 28}, {70, 130, 115, 155}, {125, 130, 170, 155}, {10, 40, 110, 140}};

	private final InputView_Gba view;
	private final GameBoidProxy activity;
	private final AnalogStick_Gba stick = new AnalogStick_Gba();
	private final Rect[] keyRects = new Rect[KEYS.length];
	private final Drawable[] images = new Drawable[IMAGES.length];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GameKeyListener gameKeyListener;
	/**
	 * stickPointer is the id of the finger that owns the stick, or -1 when no finger does; left
	 * and width are used for mirroring.
	 */
	private int keyStates, stickPointer = -1, left, width;

	public VirtualKeypadGba(InputView_Gba view, GameBoidProxy activity)
	{
		this.view = view;
		this.activity = activity;
		stick.setActivity(activity);
		for (int i = 0; i < IMAGES.length; i++)
			images[i] = activity.getResources().getDrawable(IMAGES[i]);
		for (int i = 0; i < KEYS.length; i++)
			keyRects[i] = new Rect();
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setGameKeyListener(GameKeyListener l)
	{
		gameKeyListener = l;
	}

	public int getKeyStates()
	{
		return keyStates;
	}

	public Rect getMainRect()
	{
		return activity.isLandscape() ? LANDSCAPE : PORTRAIT;
	}

	/** Keypad units to view pixels: x * dx + ax, y * dy + ay. */
	public void fixControllerCoords(int ax, int ay, float dx, float dy)
	{
		// Every row past the key count goes to the stick, so the stick must stay last in both
		// tables.
		int[][] places = activity.isLandscape() ? LANDSCAPE_PLACES : PORTRAIT_PLACES;
		Rect r = new Rect();
		for (int i = 0; i < places.length; i++)
		{
			int[] p = places[i];
			// Example: the landscape A row {340,140,390,190} with ax 0, ay 0 and dx = dy = 2
			// becomes (680,280,780,380).
			r.set((int) (ax + p[0] * dx), (int) (ay + p[1] * dy), (int) (ax + p[2] * dx), (int) (ay + p[3] * dy));
			if (i < KEYS.length)
				keyRects[i].set(r);
			else
				stick.setStickArea(r);
		}
		// Only ax is kept; flip mirrors across the span from left to left + width.
		left = ax;
	}

	/** The pad's size in pixels: mirroring uses the width, the key names scale with it. */
	public void resize(int w, int h)
	{
		width = w;
		// Example: an 800-pixel width gives key names 20 pixels tall.
		paint.setTextSize(w / 40f);
	}

	public void draw(Canvas canvas)
	{
		for (int i = 0; i < KEYS.length; i++)
		{
			// Even slots hold the normal images and odd slots the pressed ones, so key i uses slot
			// 2i or 2i+1.
			Drawable image = images[i * 2 + ((keyStates & KEYS[i]) != 0 ? 1 : 0)];
			image.setBounds(keyRects[i]);
			image.draw(canvas);
			// The baseline is lowered by a third of the text size so the name sits near the key's
			// middle.
			canvas.drawText(NAMES[i], keyRects[i].exactCenterX(), keyRects[i].exactCenterY() + paint.getTextSize() / 3, paint);
		}
		stick.draw(canvas);
	}

	/**
	 * Every finger still down presses the key under it; the first finger on the stick keeps it
	 * until lifted. flip mirrors the pad left to right.
	 */
	public boolean onTouch(MotionEvent event, boolean flip)
	{
		int action = event.getActionMasked();
		// On the last finger up or a cancel the loop is skipped, so states stays 0 and the stick
		// is released.
		boolean allUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		// The finger leaving in a POINTER_UP is still listed in the event and must be skipped.
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int states = 0;
		boolean onStick = false;
		for (int i = 0; i < event.getPointerCount() && !allUp; i++)
		{
			if (i == lifted)
				continue;
			// The mirror is x' = 2*left + width - x. Example: with left 0 and width 800, a touch
			// at 100 counts as 700.
			float x = flip ? 2 * left + width - event.getX(i) : event.getX(i), y = event.getY(i);
			// The stick takes its owning finger, or any finger inside its area while no finger
			// owns it. The owner keeps the stick even after sliding out of the area, and only one
			// finger per event drives it.
			if (!onStick && (event.getPointerId(i) == stickPointer || stickPointer < 0 && stick.contains(x, y)))
			{
				stickPointer = event.getPointerId(i);
				onStick = true;
				// The result of move is not used; the stick's bits are combined after the loop.
				stick.move(x, y, 0);
				continue;
			}
			for (int k = 0; k < KEYS.length; k++)
				if (keyRects[k].contains((int) x, (int) y))
					states |= KEYS[k];
		}
		if (!onStick)
			stickPointer = -1;
		// With no finger on the stick, the stick is released, and the returned state becomes the
		// new key state.
		setKeyStates(onStick ? stick.updateAnalog(states) : stick.release(states));
		// The touch is always consumed, so the view keeps receiving the gesture.
		return true;
	}

	public void reset()
	{
		stickPointer = -1;
		// Drops the stick owner and every key; the listener hears about it only if something was
		// pressed.
		setKeyStates(stick.release(0));
	}

	private void setKeyStates(int states)
	{
		// The view is invalidated even when the bits are unchanged, so a moved stick is repainted.
		view.invalidate();
		if (states == keyStates)
			return;
		keyStates = states;
		if (gameKeyListener != null)
			gameKeyListener.onGameKeyChanged();
	}
}
