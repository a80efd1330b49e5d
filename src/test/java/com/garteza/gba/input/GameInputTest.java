/*
 * Robolectric tests for two input sources. The analog stick test turns an angle and a push amount
 * into an absolute touch point inside a 200×200 area and checks the button bitmask that move
 * returns. The trackball test sends key events through a Keyboard and counts the change callbacks.
 */
package com.garteza.gba.input;

import static com.garteza.gba.Emulator.GAMEPAD_A;
import static com.garteza.gba.Emulator.GAMEPAD_DOWN;
import static com.garteza.gba.Emulator.GAMEPAD_LEFT;
import static com.garteza.gba.Emulator.GAMEPAD_RIGHT;
import static com.garteza.gba.Emulator.GAMEPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 按键的规则: GBA 摇杆的扇区和死区, Trackball 的方向键。
 */
@RunWith(RobolectricTestRunner.class)
public class GameInputTest {
	/**
	 * This mask is passed in as the current state, so the assertions show that old direction bits
	 * are dropped while GAMEPAD_A survives.
	 */
	static final int 四个方向 = GAMEPAD_UP | GAMEPAD_DOWN | GAMEPAD_LEFT | GAMEPAD_RIGHT;

	/** 摇杆中心 (100,100) 半径 100; 角度 0 是下, 90 是右 */
	static int 推(AnalogStick_Gba 摇杆, double 角度, double 幅度) {
		// Angle 0 is taken as straight down: with sin for x and cos for y, angle 0 at push 0.5
		// gives (100, 150), and angle 90 gives (150, 100).
		double r = Math.toRadians(角度);
		return 摇杆.move((float) (100 + 100 * 幅度 * Math.sin(r)), (float) (100 + 100 * 幅度 * Math.cos(r)), GAMEPAD_A | 四个方向);
	}

	@Test
	public void 摇杆的扇区和死区() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AnalogStick_Gba 摇杆 = new AnalogStick_Gba();
		摇杆.setActivity(activity);
		// This area gives the centre (100,100) and radius 100 that 推 assumes.
		摇杆.setStickArea(new Rect(0, 0, 200, 200));
		// 正方向的扇区 60°, 斜方向 30°; 按钮位保留, 别的方向位清掉
		int[][] 扇区 = {{0, GAMEPAD_DOWN}, {29, GAMEPAD_DOWN}, {31, GAMEPAD_DOWN | GAMEPAD_RIGHT}, {59, GAMEPAD_DOWN | GAMEPAD_RIGHT},
				{61, GAMEPAD_RIGHT}, {119, GAMEPAD_RIGHT}, {135, GAMEPAD_UP | GAMEPAD_RIGHT}, {151, GAMEPAD_UP}, {209, GAMEPAD_UP},
				{225, GAMEPAD_UP | GAMEPAD_LEFT}, {241, GAMEPAD_LEFT}, {299, GAMEPAD_LEFT}, {315, GAMEPAD_DOWN | GAMEPAD_LEFT},
				{331, GAMEPAD_DOWN}};
		// Each angle in the table sits one degree from a sector edge, for example 29 and 31 on
		// either side of 30. The push of 0.5 is well outside both dead zones.
		for (int[] c : 扇区)
			assertEquals("角度 " + c[0], GAMEPAD_A | c[1], 推(摇杆, c[0], 0.5));
		// 推出边外也只是满幅
		assertEquals(GAMEPAD_A | GAMEPAD_RIGHT, 推(摇杆, 90, 3));
		// 死区: 默认 0.1; 设置 AnalogDZ 5 是 0.3
		assertEquals(GAMEPAD_A, 推(摇杆, 90, 0.09));
		// The thresholds are bracketed from both sides: 0.09 is inside the default 0.1 dead zone
		// and 0.11 is outside it.
		assertEquals(GAMEPAD_A | GAMEPAD_RIGHT, 推(摇杆, 90, 0.11));
		// The setting is written after the stick already exists, so the next move is expected to
		// use the new dead zone without making a new stick.
		activity.getSharedPreferences("nes_setting", 0).edit().putInt("AnalogDZ", 5).commit();
		assertEquals(GAMEPAD_A, 推(摇杆, 90, 0.25));
		assertEquals(GAMEPAD_A | GAMEPAD_RIGHT, 推(摇杆, 90, 0.35));
		// Releasing clears every direction bit and keeps GAMEPAD_A.
		assertEquals(GAMEPAD_A, 摇杆.release(GAMEPAD_A | 四个方向));
	}

	@Test
	public void Trackball的方向键() {
		Keyboard 键盘 = new Keyboard(RuntimeEnvironment.getApplication(), null);
		// A one-element array lets the anonymous listener bump a counter that the test can read
		// afterwards.
		int[] 变化 = {0};
		Trackball trackball = new Trackball(键盘, new GameKeyListener() {
			public void onOption() {
			}

			public void onExitGame() {
			}

			public void onGameKeyChanged() {
				变化[0]++;
			}
		});
		trackball.setEnabled(true);
		KeyEvent 左 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(键盘.dispatchKeyEvent(左));
		assertEquals(GAMEPAD_LEFT, trackball.getKeyStates());
		// 重复、松开: 不处理, 状态不变; 同一个键再按: 处理, 但没有变化
		assertFalse(键盘.dispatchKeyEvent(KeyEvent.changeTimeRepeat(左, 0, 1)));
		assertFalse(键盘.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)));
		// Pressing the same key again is consumed, but the counter stays at 1, so the listener
		// fires only when the state actually changes.
		assertTrue(键盘.dispatchKeyEvent(左));
		assertEquals(GAMEPAD_LEFT, trackball.getKeyStates());
		assertEquals(1, 变化[0]);
		// 另一方向替换, 中键清空
		assertTrue(键盘.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertEquals(GAMEPAD_UP, trackball.getKeyStates());
		assertTrue(键盘.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertEquals(0, trackball.getKeyStates());
		// Three changes so far: LEFT, then UP, then the clear from CENTER.
		assertEquals(3, 变化[0]);
		// 别的键不拿走; 关掉后不再听
		assertFalse(键盘.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		trackball.setEnabled(false);
		// Once disabled, the trackball neither changes state nor calls the listener.
		键盘.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(0, trackball.getKeyStates());
		assertEquals(3, 变化[0]);
	}
}
