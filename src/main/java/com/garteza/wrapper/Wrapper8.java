/*
 * Returns the shared public Pictures folder on external storage, behind the Android 2.2 API-level
 * annotation.
 */
package com.garteza.wrapper;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import java.io.File;

@TargetApi(Build.VERSION_CODES.FROYO)
class Wrapper8
{
	static File getExternalPicturesDirectory()
	{
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}
}
