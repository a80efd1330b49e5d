/*
 * Groups two Android 4.0-level calls: one reports whether the device has a hardware menu key, the
 * other turns off the action bar's home button.
 */
package com.garteza.wrapper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.ViewConfiguration;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class Wrapper14
{

  static boolean ViewConfiguration_hasPermanentMenuKey(ViewConfiguration cfg)
  {
	  return cfg.hasPermanentMenuKey();
  }
  
   public static void disableHomeButton(Activity activity)
  {
	   
	   //android.app.ActionBar 这个类 必须要在 android:minSdkVersion="11" 新版本上才能使用
	   if(activity.getActionBar()!=null )
	   {
		   activity.getActionBar().setHomeButtonEnabled(false);
	   }
	   
  }
}
