/*
 * Holds process-wide user values; getUserName lazily makes one random name and reuses it for the
 * rest of the process.
 */
package com.telrazo.gamebox.config;

import android.os.Build;

import java.util.Random;

public class UserConfig{
	public static String 手机号码;
	private static String username;
	
	public static String getUserName(){
		if(username == null){
			Random r = new Random();
			int num = r.nextInt(10000);
			username = Build.BRAND + "-" + num; 
		}
		
		return username;
	}
}
