/*
 * A process-wide singleton that keeps activities in the order they were added; ActivityBasic adds
 * and removes them, and exit finishes every one still listed.
 */
package com.telrazo.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的Activity, 退出程序时全部关闭
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> 活动列表 = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		活动列表.add(activity);
	}

	public void removeActivity(Activity activity) {
		活动列表.remove(activity);
	}

	public void exit() {
		// 复制一份再关闭, finish 引起的 onDestroy 会从列表移除自己
		for (Activity activity : new ArrayList<Activity>(活动列表)) {
			activity.finish();
		}
		// finish does not remove anything right away, so the list is cleared here rather than
		// waiting for each onDestroy.
		活动列表.clear();
	}
}
