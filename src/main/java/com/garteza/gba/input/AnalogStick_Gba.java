/*
 * Draws the on-screen stick and turns its angle and magnitude into GBA direction bits. draw picks
 * either the stick image for the current handler state or a trackball knob, depending on the
 * "enableTrackball" preference, and halves alpha in landscape. updateAnalog reads a dead-zone
 * level from preferences, then maps the inherited ang and mag into one or two direction bits and
 * clears the other direction bits. Bits that are not directions pass through untouched.
 */
package com.garteza.gba.input;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.preference.PreferenceManager;

import com.garteza.gba.Emulator;
import com.garteza.nes.input.AnalogStick_Nes;
import com.telrazo.gamebox.arc.helpers.MainHelper;

public class AnalogStick_Gba extends AnalogStick_Nes
{
	@Override
	public void draw(Canvas canvas){
		if (!mHide)
		{	
			{
				// When the preference is false, one image from stick_images, indexed by handler
				// state, is drawn over the whole stick area.
				boolean bTrackBall = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enableTrackball", false);
				if(!bTrackBall)
				{
					int hand = this.getHandlerState();
					// The image is fully opaque in portrait and drawn at alpha 128 in landscape.
					stick_images[hand].setAlpha(255);
					if(MainHelper.getscrOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE){
						stick_images[hand].setAlpha(128);
						}
					stick_images[hand].setBounds(rStickArea);
					stick_images[hand].draw(canvas);
				}
				else
				{//trackball style
					// In landscape the outer ring is drawn as well, and both images are set to
					// alpha 128, while in portrait only the inner knob is drawn at stickPos.
					inner_img.setAlpha(255);
					if(MainHelper.getscrOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE){
						outer_img.setBounds(rStickArea);
						outer_img.setAlpha(128);
						outer_img.draw(canvas);
						inner_img.setAlpha(128);
						}
					inner_img.setBounds(stickPos);
					inner_img.draw(canvas);
				}
			}
		}
	}

    protected int updateAnalog(int state){
		{
			// The level is read from the "nes_setting" preferences and defaults to 2, which gives
			// 0.1, and any value outside 0 to 5 leaves deadZone unchanged.
			int state_tr = activity.getSharedPreferences("nes_setting",0).getInt("AnalogDZ", 2);
			switch(state_tr){
			case 0:
				deadZone = 0.01f;
				break;
			case 1:
				deadZone = 0.05f;
				break;
			case 2:
				deadZone = 0.1f;
				break;
			case 3:
				deadZone = 0.15f;
				break;
			case 4:
				deadZone = 0.2f;
				break;
			case 5:
				deadZone = 0.3f;
				break;
			}
		}
		// Below the dead zone, all four direction bits are cleared.
		if(mag>=deadZone){
			// There are eight sectors: cardinal directions span 60 degrees and diagonals span 30,
			// with 0 meaning down, 90 right, 180 up and 270 left; for example, ang 45 sets DOWN |
			// RIGHT = 0x90.
			if(ang >= 330 || ang < 30 ){
				state |= Emulator.GAMEPAD_DOWN;
				// Every branch clears the directions it did not set, so bits left over from the
				// previous state cannot linger.
				state &= ~(Emulator.GAMEPAD_UP);
				state &= ~(Emulator.GAMEPAD_RIGHT);
				state &= ~(Emulator.GAMEPAD_LEFT);
			}
			else if(ang >= 30 && ang < 60)
			{
				state |= Emulator.GAMEPAD_DOWN;
				state |= Emulator.GAMEPAD_RIGHT;
				state &= ~(Emulator.GAMEPAD_UP);
				state &= ~(Emulator.GAMEPAD_LEFT);
			}
			else if(ang >= 60 && ang < 120)
			{
				state |= Emulator.GAMEPAD_RIGHT;
				state &= ~(Emulator.GAMEPAD_DOWN);
				state &= ~(Emulator.GAMEPAD_UP);
				state &= ~(Emulator.GAMEPAD_LEFT);
			}

			else if(ang >= 120 && ang < 150)
			{
				state |= Emulator.GAMEPAD_RIGHT;
				state |= Emulator.GAMEPAD_UP;
				state &= ~(Emulator.GAMEPAD_DOWN);
				state &= ~(Emulator.GAMEPAD_LEFT);
			}
			else if(ang >= 150 && ang < 210)
			{
				state |= Emulator.GAMEPAD_UP;
				state &= ~(Emulator.GAMEPAD_DOWN);
				state &= ~(Emulator.GAMEPAD_LEFT);
				state &= ~(Emulator.GAMEPAD_RIGHT);
			}
			else if(ang >= 210 && ang < 240)
			{
				state |= Emulator.GAMEPAD_UP;
				state |= Emulator.GAMEPAD_LEFT;
				state &= ~(Emulator.GAMEPAD_DOWN);
				state &= ~(Emulator.GAMEPAD_RIGHT);
			}

			else if(ang >= 240 && ang < 300)
			{
				state |= Emulator.GAMEPAD_LEFT;
				state &= ~(Emulator.GAMEPAD_UP);
				state &= ~(Emulator.GAMEPAD_DOWN);
				state &= ~(Emulator.GAMEPAD_RIGHT);
			}

			else if(ang >= 300 && ang < 330)
			{
				state |= Emulator.GAMEPAD_LEFT;
				state |= Emulator.GAMEPAD_DOWN;
				state &= ~(Emulator.GAMEPAD_UP);
				state &= ~(Emulator.GAMEPAD_RIGHT);
			}
		}
		else 
		{
			state &= ~(Emulator.GAMEPAD_UP);
			state &= ~(Emulator.GAMEPAD_DOWN);
			state &= ~(Emulator.GAMEPAD_LEFT);
			state &= ~(Emulator.GAMEPAD_RIGHT);
		}
		return state;
	}
}
