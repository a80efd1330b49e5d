/*
 * Wraps the key-name lookup behind the Android 3.1 API-level annotation, returning KeyEvent's name
 * for a key code.
 */
package com.garteza.wrapper;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class Wrapper12
{
	static String keyCodeToString(int keyCode)
	{
		return KeyEvent.keyCodeToString(keyCode);
	}
}
