/*
 * Java-side front for a native emulator core, kept as one lazily created shared instance. On its
 * first call, createInstance loads the native library "gba" and builds the object. The constructor
 * calls initialize and then starts a thread that calls nativeRun. Button constants are bit masks
 * that are OR-ed into the int given to setKeyStates. loadEmulatorRom remembers the last requested
 * path, so asking for the same path again returns RESUMEGAME instead of calling loadROM, and
 * unLoadEmulatorRom clears that memory.
 */
package com.garteza.gba;

import android.content.Context;

import com.telrazo.gamebox.helpers.LibraryHelper;

public class Emulator
{
    /**
     * Each button is one bit, so a key state is the OR of its masks; for example, A plus Start
     * gives 0x01 | 0x08 = 0x09.
     */
    public static final  int GAMEPAD_A = 0x01;
    public static final  int GAMEPAD_B = 0x02;
    public static final  int GAMEPAD_SELECT = 0x04;
    public static final  int GAMEPAD_START = 0x08;
    public static final  int GAMEPAD_RIGHT = 0x10;
    public static final  int GAMEPAD_LEFT = 0x20;
    public static final  int GAMEPAD_UP = 0x40;
    public static final  int GAMEPAD_DOWN = 0x80;
    public static final  int GAMEPAD_TR = 0x0100;
    public static final  int GAMEPAD_TL = 0x0200;
    
    /**
     * Turbo masks move the A and B bits up 16 places (0x10000 and 0x20000), clear of every low
     * button bit.
     */
    public static final  int GAMEPAD_A_TURBO = GAMEPAD_A * 0x10000;
    public static final  int GAMEPAD_B_TURBO = GAMEPAD_B * 0x10000;
    
    /**
     * Diagonals add two distinct bits, which is the same as OR-ing them: up-left is 0x40 + 0x20 =
     * 0x60.
     */
    public static final  int GAMEPAD_UP_LEFT = GAMEPAD_UP + GAMEPAD_LEFT;
    public static final  int GAMEPAD_UP_RIGHT = GAMEPAD_UP + GAMEPAD_RIGHT;
    public static final  int GAMEPAD_DOWN_LEFT = GAMEPAD_DOWN + GAMEPAD_LEFT;
    public static final  int GAMEPAD_DOWN_RIGHT = GAMEPAD_DOWN + GAMEPAD_RIGHT;

    public static final int VIDEO_W = 240;
    public static final int VIDEO_H = 160;
    /**
     * Results returned by loadEmulatorRom.
     */
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int RESUMEGAME = 2;
    
    private Thread thread;

    private static Emulator emulator;

    /**
     * "norom" marks that no ROM path is remembered, and requested paths are compared against it.
     */
    private String mLastRomPath = "norom";

    
    /**
     * Only the first call loads the library and resolves its directory, and on later calls both
     * arguments are ignored and the existing instance comes back.
     */
    public static Emulator createInstance(Context app,String dataDir )
    {
        if(emulator == null)
        {
        	LibraryHelper.getInstance().loadLibrary("gba", app);
        	String libsDir = LibraryHelper.getInstance().获取动态库文件目录(app);
            emulator = new Emulator(libsDir,dataDir);
        }

        return emulator;
    }
    
    private Emulator(String libsDir,String dataDir)
    {
    	// initialize is called before the thread that runs nativeRun is started.
    	initialize(libsDir,dataDir);
        if (thread == null)
        {
            // nativeRun is called on its own thread, so the constructor does not wait for it to
            // return.
            thread = new Thread()
            {
                public void run()
                {
                	nativeRun();
                }
            };
            thread.start();
        }
            
    }
    
    public final int loadEmulatorRom(String romPath)
    {
    	// A path equal to the remembered one returns RESUMEGAME without reloading, and a null
    	// romPath throws here because compareTo is called on it.
    	if(romPath.compareTo(mLastRomPath) == 0)
    		return RESUMEGAME;
    	// The path is recorded before loadROM runs, so it is remembered even when loadROM returns
    	// false.
    	mLastRomPath = romPath;
        return loadROM(romPath)?SUCCESS:FAIL;
    }
    
    public final void unLoadEmulatorRom()
    {
        unloadROM();
        // Restoring the marker lets the same path load again on the next loadEmulatorRom.
        mLastRomPath = "norom";
    	return;
    }
    
	public native boolean initialize(String lib_dir,String dataDir);
	public native void cleanUp();	
	public native void pause();	
	public native void resume();
	public native boolean loadBIOS(String path);
	public native boolean loadState(String path);
	public native boolean saveState(String path);
	private native boolean loadROM(String path);
	private native void unloadROM();
	public native void nativeRun();	
	public native void reset();	
	public native void power();
	
	public native void setOption(String key,String value);
	/**
	 * Forwards the boolean as the string "true" or "false" to the native string overload.
	 */
	public void setOption(String key,boolean value) {setOption(key,value ? "true" : "false");}
	public native void setKeyStates (int state);
	
	public native void setRenderSurface(EmulatorView p, int w, int h);

}
