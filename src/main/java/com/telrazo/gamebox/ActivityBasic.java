/*
 * Ties each subclass's lifetime to the ActivityManager list, so ActivityManager.exit can finish
 * it.
 */
package com.telrazo.gamebox;

import android.app.Activity;
import android.os.Bundle;

import com.telrazo.common.ActivityManager;

/**
 * 盒子Activity的基类: 创建时登记到ActivityManager, 销毁时移除
 */
public class ActivityBasic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
