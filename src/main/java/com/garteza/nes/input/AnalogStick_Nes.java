/*
 * Turns touches on an area into a magnitude and an angle, keeps a knob rectangle that follows the
 * finger, and maps the pair to one of eight d-pad directions or none. move and release update mag,
 * ang and the knob, and return the caller's state with only the direction bits replaced. draw
 * picks the image for the current direction. setActivity must run before draw, and setStickArea
 * before move gives sensible values.
 */
package com.garteza.nes.input;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garteza.gba.Emulator;
import com.telrazo.gamebox.R;

/**
 * On-screen analog stick. A touch sets mag (0 at the centre, 1 at the rim) and ang (degrees: 0
 * is down, 90 right, 180 up, 270 left); updateAnalog turns them into d-pad bits.
 */
public class AnalogStick_Nes
{
	// stick_images order, one per direction state
	private static final int[] DIRECTIONS = {0, Emulator.GAMEPAD_UP, Emulator.GAMEPAD_UP_RIGHT, Emulator.GAMEPAD_RIGHT,
			Emulator.GAMEPAD_DOWN_RIGHT, Emulator.GAMEPAD_DOWN, Emulator.GAMEPAD_DOWN_LEFT, Emulator.GAMEPAD_LEFT,
			Emulator.GAMEPAD_UP_LEFT};
	/**
	 * Same order as DIRECTIONS, so an index from getHandlerState picks the matching picture.
	 */
	private static final int[] IMAGES = {R.drawable.stick_none, R.drawable.stick_up, R.drawable.stick_up_right,
			R.drawable.stick_right, R.drawable.stick_down_right, R.drawable.stick_down, R.drawable.stick_down_left,
			R.drawable.stick_left, R.drawable.stick_up_left};
	// 45° sectors from 0° (down) round through right, up and left
	private static final int[] SECTORS = {Emulator.GAMEPAD_DOWN, Emulator.GAMEPAD_DOWN_RIGHT, Emulator.GAMEPAD_RIGHT,
			Emulator.GAMEPAD_UP_RIGHT, Emulator.GAMEPAD_UP, Emulator.GAMEPAD_UP_LEFT, Emulator.GAMEPAD_LEFT,
			Emulator.GAMEPAD_DOWN_LEFT};
	/**
	 * updateAnalog clears these bits in the incoming state before adding the sector's value.
	 */
	private static final int DIRECTION_BITS = Emulator.GAMEPAD_UP | Emulator.GAMEPAD_DOWN | Emulator.GAMEPAD_LEFT
			| Emulator.GAMEPAD_RIGHT;

	protected boolean mHide;
	protected Activity activity;
	protected Drawable[] stick_images = new Drawable[IMAGES.length];
	protected Rect rStickArea = new Rect();
	protected Drawable inner_img, outer_img;
	protected Rect stickPos = new Rect();
	/**
	 * A touch closer to the centre than a tenth of the radius gives no direction.
	 */
	protected float deadZone = 0.1f;
	protected float mag, ang;

	public void setActivity(Activity activity)
	{
		this.activity = activity;
		Resources res = activity.getResources();
		for (int i = 0; i < IMAGES.length; i++)
			stick_images[i] = res.getDrawable(IMAGES[i]);
		inner_img = res.getDrawable(R.drawable.stick_inner);
		outer_img = res.getDrawable(R.drawable.stick_outer);
	}

	/** Area in view pixels. */
	public void setStickArea(Rect area)
	{
		rStickArea.set(area);
		placeKnob(0, 0);
	}

	public boolean contains(float x, float y)
	{
		return rStickArea.contains((int) x, (int) y);
	}

	/** A touch at (x, y); returns state with its d-pad bits set from the stick. */
	public int move(float x, float y, int state)
	{
		// The radius comes from the width alone, which is used for both axes.
		float r = rStickArea.width() / 2f;
		float sx = x - rStickArea.exactCenterX(), sy = y - rStickArea.exactCenterY();
		float len = (float) Math.hypot(sx, sy);
		// mag is capped at 1 beyond the rim. Example: width 200 gives radius 100, so a touch 150
		// from the centre gives mag 1.
		mag = Math.min(1, len / r);
		// atan2 takes x first, so the angle runs from straight down (+y on screen) toward the
		// right. Example: (sx 10, sy 0) gives 90 and (0, -10) gives 180.
		ang = (float) Math.toDegrees(Math.atan2(sx, sy));
		// atan2 returns -180..180; this step folds the result into 0..360.
		if (ang < 0)
			ang += 360;
		// the knob stays inside the rim
		float k = len > r ? r / len : 1;
		// k pulls the offset back to the radius. Example: a touch 150 out on a radius of 100 puts
		// the knob 100 out in the same direction.
		placeKnob(sx * k, sy * k);
		return updateAnalog(state);
	}

	/** The finger left the stick; returns state with its d-pad bits released. */
	public int release(int state)
	{
		// Only mag is reset; ang keeps its last value, which updateAnalog ignores when mag is 0.
		mag = 0;
		placeKnob(0, 0);
		return updateAnalog(state);
	}

	private void placeKnob(float sx, float sy)
	{
		// The knob is half the area's width across.
		int s = rStickArea.width() / 4;
		int x = (int) (rStickArea.exactCenterX() + sx), y = (int) (rStickArea.exactCenterY() + sy);
		stickPos.set(x - s, y - s, x + s, y + s);
	}

	/** Index into stick_images of the direction the stick gives now. */
	public int getHandlerState()
	{
		// A value not found in DIRECTIONS falls back to index 0, the no-direction image.
		int direction = updateAnalog(0);
		for (int i = 0; i < DIRECTIONS.length; i++)
			if (DIRECTIONS[i] == direction)
				return i;
		return 0;
	}

	public void draw(Canvas canvas)
	{
		if (!mHide)
		{
			Drawable image = stick_images[getHandlerState()];
			image.setBounds(rStickArea);
			image.draw(canvas);
		}
	}

	/** Eight 45° sectors, each centred on its direction; inside the dead zone no direction. */
	protected int updateAnalog(int state)
	{
		state &= ~DIRECTION_BITS;
		if (mag >= deadZone)
			state |= SECTORS[(int) ((ang + 22.5f) / 45) % 8];
		return state;
	}
}
