/*
 * Base Activity for GBA screens that keeps the Emulator in a static field shared by every
 * instance. initEmulator creates it through Emulator.createInstance. The lifecycle callbacks
 * onPause and onResume forward to the emulator's pause and resume. Subclasses supply the frame,
 * the input view and the option dialog.
 */
package com.garteza.gba;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.telrazo.gamebox.arc.helpers.MainHelper;

import java.io.File;

public abstract class GameBoidProxy extends Activity {
	/**
	 * This is static, so it outlives any single activity, and it stays null until initEmulator
	 * runs.
	 */
	public static Emulator emulator = null;
	public boolean 是否高效模式 = false;
	protected static boolean mIsPlaying = false;
	protected static boolean isRead = false;

	public static Emulator getInstance() {
		return emulator;
	}

	public static boolean isPlaying() {
		return mIsPlaying;
	}

	public boolean getLandscapeWindowsMode() {
		return getSharedPreferences().getBoolean("PREF_LANDSCAPE_GBA_WINDOWS_MODE", false);
	}

	protected SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * createInstance hands back its existing singleton, so repeated calls reuse one emulator, and
	 * path becomes the native data directory.
	 */
	protected boolean initEmulator(File path) {
		if (emulator == null) {
			emulator = Emulator
					.createInstance(getApplicationContext(), path.getAbsolutePath());
		}

		if (emulator != null) {
			return true;
		}
		return false;
	}

	public boolean isLandscape() {
		return (MainHelper.getscrOrientation(this) == Configuration.ORIENTATION_LANDSCAPE);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();

		pauseEmulator();
	}

	protected void onResume() {
		super.onResume();

		resumeEmulator();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void pauseEmulator() {
		// initEmulator must have run first, because a null emulator throws here.
		emulator.pause();
	}

	public void resumeEmulator() {
		// Resume is skipped while the window lacks focus, so an onResume without focus leaves the
		// core paused.
		if (hasWindowFocus()) {
			emulator.resume();
		}
	}

	public abstract boolean checkOperationEqualNull();

	public abstract View getFrame();

	public abstract View getInputView();

	public abstract boolean isOperationShowing();

	public abstract void 显示选项对话框(View view);
}
