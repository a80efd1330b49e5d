/*
 * Runs one FC game. onCreate loads the native library, adds a touch view for the stick to the
 * keypad container and one button per key to vkeys. It then starts the rom named by the game
 * database, or lists the folder's .nes files in a dialog and starts the one chosen. The stick and
 * the buttons keep separate masks, and every change sends their OR to the core through sendKeys.
 * stateFile is set only after a rom loads; back offers save, load and quit on it.
 */
package com.garteza.nes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garteza.gba.Emulator;
import com.garteza.nes.input.AnalogStick_Nes;
import com.telrazo.common.FileAndDirectory;
import com.telrazo.gamebox.GameDatabase;
import com.telrazo.gamebox.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * FC game screen for the game given by extra 游戏id; without one the user picks a .nes file from
 * the FC rom folder. Keys come from the on-screen stick and SELECT, START, B, A. Back opens the
 * options.
 */
public class NesEmulatorActivity extends Activity
{
	/**
	 * KEYS, NAMES and each image pair in IMAGES match by index.
	 */
	private static final int[] KEYS = {Emulator.GAMEPAD_SELECT, Emulator.GAMEPAD_START, Emulator.GAMEPAD_B,
			Emulator.GAMEPAD_A};
	private static final String[] NAMES = {"SELECT", "START", "B", "A"};
	// normal and pressed image of each key
	private static final int[] IMAGES = {R.drawable.button_select, R.drawable.button_select_press,
			R.drawable.button_start, R.drawable.button_start_press, R.drawable.button_b, R.drawable.button_b_press,
			R.drawable.button_a, R.drawable.button_a_press};

	private final AnalogStick_Nes stick = new AnalogStick_Nes();
	private int buttonStates, stickStates;
	private String stateFile;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		NesEmulator.loadLibrary(this);
		setContentView(R.layout.nes_main);
		// setActivity loads the stick images, so it must run before the stick view can draw.
		stick.setActivity(this);
		((ViewGroup) findViewById(R.id.keypad)).addView(new View(this)
		{
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				// The stick fills the whole view and is resized whenever the view is.
				stick.setStickArea(new Rect(0, 0, w, h));
			}

			protected void onDraw(Canvas canvas)
			{
				stick.draw(canvas);
			}

			public boolean onTouchEvent(MotionEvent event)
			{
				// Coordinates come from pointer index 0; the stick lets go only on the last finger
				// up or a cancel.
				stickStates = isUp(event) ? stick.release(0) : stick.move(event.getX(), event.getY(), 0);
				invalidate();
				sendKeys();
				return true;
			}
		});
		ViewGroup keys = (ViewGroup) findViewById(R.id.vkeys);
		for (int i = 0; i < KEYS.length; i++)
		{
			// A final copy of i for the listener to capture.
			final int key = i;
			Button button = new Button(this);
			button.setText(NAMES[i]);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(IMAGES[i * 2]);
			button.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					boolean down = !isUp(event);
					// Switches between the normal (even) and pressed (odd) image of this key.
					v.setBackgroundResource(IMAGES[key * 2 + (down ? 1 : 0)]);
					// Sets or clears only this key's bit, so buttons held together combine.
					// Example: START then A gives START|A.
					buttonStates = down ? buttonStates | KEYS[key] : buttonStates & ~KEYS[key];
					sendKeys();
					// Returning true consumes the touch, so the Button's own press and click
					// handling does not run.
					return true;
				}
			});
			// -2 is WRAP_CONTENT for both width and height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			// 12 dp of spacing, converted to pixels with the screen density.
			params.leftMargin = (int) (12 * getResources().getDisplayMetrics().density);
			keys.addView(button, params);
		}

		final File romDir = new File(FileAndDirectory.获取FC游戏rom文件目录());
		String id = getIntent().getStringExtra("游戏id");
		// With an id, any failure ends the activity instead of falling back to the file list.
		if (id != null)
		{
			try
			{
				start(new File(romDir, GameDatabase.根据游戏id查找游戏信息(id).get("rom文件") + ".nes"));
			}
			catch (Exception e)
			{
				fail(R.string.load_rom_failed);
			}
			return;
		}
		final String[] files = romDir.list(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				// The match is case-sensitive, so names ending in ".NES" are not listed.
				return name.endsWith(".nes");
			}
		});
		// list returns null when the folder is missing or cannot be read.
		if (files == null || files.length == 0)
		{
			fail(R.string.no_files_in_folder);
			return;
		}
		// Sorted so the dialog shows the names in order.
		Arrays.sort(files);
		new AlertDialog.Builder(this).setTitle(R.string.title_select_rom).setItems(files, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				start(new File(romDir, files[which]));
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			// Dismissing the picker without a choice ends the activity.
			public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		}).show();
	}

	private void start(File rom)
	{
		if (!NesEmulator.loadRom(rom.getPath()))
		{
			fail(R.string.load_rom_failed);
			return;
		}
		File stateDir = new File(FileAndDirectory.获取游戏档案文件目录());
		stateDir.mkdirs();
		// Example: rom "abc.nes" saves to "abc.nes.sta" in the state folder.
		stateFile = new File(stateDir, rom.getName() + ".sta").getPath();
	}

	private void fail(int message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	private static boolean isUp(MotionEvent event)
	{
		return event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
	}

	private void sendKeys()
	{
		NesEmulator.setKeyStates(buttonStates | stickStates);
	}

	public void onBackPressed()
	{
		// which is 0 for save and 1 for load; any other value quits.
		String[] items = {getString(R.string.save_state), getString(R.string.load_state), getString(R.string.quit)};
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
					NesEmulator.saveState(stateFile);
				else if (which == 1)
					NesEmulator.loadState(stateFile);
				else
					finish();
			}
		}).show();
	}
}
