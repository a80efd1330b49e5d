/*
 * Runs one GBA game. onCreate gives the emulator the save-state folder, loads the BIOS, then loads
 * the rom named by the game database, binds the render view, and wires the on-screen pad and the
 * trackball as key sources. Both sources report through onGameKeyChanged, which ORs their bit
 * masks into one state for the core. Focus drives the core: it resumes when the window gains focus
 * and pauses when it loses it, so the options dialog halts play. Any load failure shows a toast
 * and finishes the activity.
 */
package com.garteza.gba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garteza.gba.input.GameKeyListener;
import com.garteza.gba.input.InputView_Gba;
import com.garteza.gba.input.Keyboard;
import com.garteza.gba.input.Trackball;
import com.telrazo.common.FileAndDirectory;
import com.telrazo.gamebox.GameDatabase;
import com.telrazo.gamebox.R;

import java.io.File;

/**
 * GBA game screen for the game given by extra 游戏id: BIOS and rom from the GBA rom folder, keys
 * from the on-screen pad and a d-pad or trackball. Back opens the options.
 */
public class GameBoid extends GameBoidProxy implements GameKeyListener
{
	private View frame;
	private InputView_Gba inputView;
	private Trackball trackball;
	private AlertDialog options;
	private String stateFile;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gba_main);
		frame = findViewById(R.id.EmulatorFrame);
		inputView = (InputView_Gba) findViewById(R.id.InputView);
		File stateDir = new File(FileAndDirectory.获取游戏档案文件目录());
		// The folder is created before initEmulator receives it; if the folder already exists,
		// mkdirs does nothing.
		stateDir.mkdirs();
		initEmulator(stateDir);

		String romDir = FileAndDirectory.获取GBA游戏rom文件目录();
		// The BIOS must load before the rom; if it does not load, the activity ends with a toast.
		if (!emulator.loadBIOS(romDir + File.separator + "gba_bios.bin"))
		{
			fail(R.string.load_bios_failed);
			return;
		}
		String rom;
		try
		{
			// Any exception from the lookup, or from reading "rom文件" from its result, is handled
			// as a rom failure.
			rom = GameDatabase.根据游戏id查找游戏信息(getIntent().getStringExtra("游戏id")).get("rom文件") + ".gba";
		}
		catch (Exception e)
		{
			fail(R.string.load_rom_failed);
			return;
		}
		// the same rom again (e.g. after a rotation) resumes the running game
		if (emulator.loadEmulatorRom(romDir + File.separator + rom) == Emulator.FAIL)
		{
			// forget the failed path, so that the next start loads it again
			emulator.unLoadEmulatorRom();
			fail(R.string.load_rom_failed);
			return;
		}
		// There is one state file per rom name. Example: rom "abc" loads "abc.gba" and saves to
		// "abc.gba.sta" in the state folder.
		stateFile = new File(stateDir, rom + ".sta").getPath();
		emulator.setRenderSurface((EmulatorView) findViewById(R.id.emulator), Emulator.VIDEO_W, Emulator.VIDEO_H);

		Keyboard keyboard = (Keyboard) findViewById(R.id.keypad);
		// The trackball listens on the focusable keypad view and reports to this activity; the
		// keypad then takes focus so d-pad events reach it.
		trackball = new Trackball(keyboard, this);
		trackball.setEnabled(true);
		keyboard.requestFocus();
		// The on-screen pad reports to this activity both as its host and as its key listener.
		inputView.setEmulatorActivity(this, this);
	}

	private void fail(int message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

	protected void onPause()
	{
		super.onPause();
		// keys held when the game stops are let go
		if (trackball != null)
		{
			// trackball is assigned only after every load has succeeded, so this runs only after a
			// full start. Clearing both sources and pushing the result sends an all-released state
			// to the core.
			inputView.reset();
			trackball.reset();
			onGameKeyChanged();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// the core runs only while the game has the focus (not under the options)
		if (hasFocus)
			resumeEmulator();
		else
			pauseEmulator();
	}

	public void onBackPressed()
	{
		// Back never leaves directly; the game ends only through the dialog's last item.
		onOption();
	}

	public void onOption()
	{
		显示选项对话框(frame);
	}

	public void onExitGame()
	{
		// the next start of this game loads its rom again
		emulator.unLoadEmulatorRom();
		finish();
	}

	public void onGameKeyChanged()
	{
		// A bit held by either source stays pressed. Example: A from the pad and UP from the
		// trackball give A|UP.
		emulator.setKeyStates(inputView.getKeyStates() | trackball.getKeyStates());
	}

	public boolean checkOperationEqualNull()
	{
		// True until the options dialog has been built once.
		return options == null;
	}

	public View getFrame()
	{
		return frame;
	}

	public View getInputView()
	{
		return inputView;
	}

	public boolean isOperationShowing()
	{
		return options != null && options.isShowing();
	}

	public void 显示选项对话框(View view)
	{
		// The item order fixes the which values below: 0 is save, 1 load, 2 reset, 3 quit.
		String[] items = {getString(R.string.save_state), getString(R.string.load_state), getString(R.string.reset),
				getString(R.string.quit)};
		// Every call builds a new dialog and replaces the previous reference.
		options = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					// Save and load both use the one per-rom state file, so each game has a single
					// slot.
					emulator.saveState(stateFile);
					break;
				case 1:
					emulator.loadState(stateFile);
					break;
				case 2:
					emulator.reset();
					break;
				// Any index past reset exits the game.
				default:
					onExitGame();
				}
			}
		}).show();
	}
}
