/*
 * Static native entry points of the FC core. loadLibrary must run before any other call, as
 * NesEmulatorActivity does first in onCreate. The boolean results report whether the rom or state
 * file load or save succeeded.
 */
package com.garteza.nes;

import android.content.Context;

import com.telrazo.gamebox.helpers.LibraryHelper;

/**
 * Wrapper over the native FC core (library nes). Key states use the Emulator.GAMEPAD_* bits.
 */
public class NesEmulator
{
	public static void loadLibrary(Context context)
	{
		LibraryHelper.getInstance().loadLibrary("nes", context);
	}

	public static native boolean loadRom(String path);
	public static native void setKeyStates(int state);
	public static native boolean saveState(String path);
	public static native boolean loadState(String path);
}
