/*
 * Runs a background thread that wakes every hour. When at least 12 hours have passed since the
 * last update notice, it downloads the version XML and compares its version number with the
 * installed versionName. If they differ, it posts a notification that opens BoxStartupActivity.
 * The time of the last notice is kept in default shared preferences, so the 12-hour gap holds
 * across restarts, and the static parser 从网络获取版本更新信息 is also called by BoxStartupActivity.
 */
package com.telrazo.gamebox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.telrazo.common.UrlConfigManager;
import com.telrazo.common.Util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CheckUpdateService extends Service {
	
	public IBinder onBind(Intent arg0) {
		Log.i("CheckUpdateService", "onBind");
		return null;
	}

	public void onCreate() {
		Log.i("CheckUpdateService", "onCreate");
        super.onCreate();
        // 开机启动时进程里还没有读过url配置
        UrlConfigManager.从本地读取url配置(getApplicationContext());
        
        // 开启线程，定时检查版本更新
        检查线程 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (是否检查版本更新) {
						// 每60分钟获取一次版本信息
						Thread.sleep(1000 * 60 * 60);
						检查版本更新();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		检查线程.start();
	}

	/**
	 * 一次检查: 每小时的循环调用
	 */
	void 检查版本更新() {
		// 从首选项读取上次更新时间
		上次提示更新时间 = PreferenceManager.getDefaultSharedPreferences(CheckUpdateService.this).getLong("上次提示更新时间", 0);
		// 仅当与上次检查更新时间相差12小时的时候检查版本更新
		if (System.currentTimeMillis() - 上次提示更新时间 >= 1000 * 60 * 60 * 12) {
			try {
				Map 版本更新信息 = 从网络获取版本更新信息();
				// 获取当前版本号
				PackageManager packageManager = getPackageManager(); 
				PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0); 
			    String 当前版本号 = packInfo.versionName;  
			    Log.i("CheckUpdateService", "当前版本：" + 当前版本号 + "，新版本：" + 版本更新信息.get("版本号"));
			    // 版本相同则不提示
			    if (当前版本号.equals(版本更新信息.get("版本号")))
			    	return;
			    通知栏标题 = (String) 版本更新信息.get("更新标题");
			    通知栏内容 = (String) 版本更新信息.get("更新内容");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		    // 获取状态通知栏管理
		    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    // 实例化通知栏 
		    Notification notification = new Notification();
		    // 设置通知在状态栏显示的图标
		    notification.icon = R.drawable.notify_icon;
		    // 通知时在状态栏显示的内容
		    notification.tickerText = 通知栏标题;
		    // 指定时间
		    notification.when = System.currentTimeMillis();
		    // 振动
		    notification.defaults |= Notification.DEFAULT_VIBRATE;
		    // 通知显示时查看详细内容的Activity
		    Intent notificationIntent = new Intent(getApplicationContext(), BoxStartupActivity.class);
		    // 延迟执行的Intent
		    PendingIntent contentIntent = PendingIntent.getActivity(CheckUpdateService.this, 0, notificationIntent, 0);
		    notification.contentIntent = contentIntent;
		    // 点击时自动取消
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    // 设置显示的标题和内容
		    notification.setLatestEventInfo(getApplicationContext(), 通知栏标题, 通知栏内容, contentIntent);
		    // 发出通知
		    mNotificationManager.notify(更新通知id, notification);
		    Log.i("CheckUpdateService", "" + CheckUpdateService.this + "：发送通知");
		    // 更新上次提示更新时间
		    上次提示更新时间 = System.currentTimeMillis();
		    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CheckUpdateService.this).edit();
		    editor.putLong("上次提示更新时间", 上次提示更新时间);
		    editor.commit();
		}
	}

	public void onDestroy() {
		Log.i("CheckUpdateService", "onDestroy");
		// 服务停止时结束检查线程, 再启动时onCreate开新的
		检查线程.interrupt();
        super.onDestroy();
	}
	
	/* 版本更新通知相关 */
	static long 上次提示更新时间 = 0;
	static boolean 是否检查版本更新 = true;
	Thread 检查线程;
	String 通知栏标题 = "骨灰玩家有新版本了";
	String 通知栏内容 = "更新内容";
	static int 更新通知id = 1;
	
	/**
	 * Walks the pull events: the 更新信息 start tag creates a fresh map, and the four child tags store
	 * their text under the same keys. Returns the map from the last 更新信息 element, or null if the
	 * XML has none.
	 */
	public static Map 从网络获取版本更新信息() throws Exception {
		Map 版本更新信息 = null;
		String xml文件内容字符串 = Util.sendHttpRequestByGet(
				UrlConfigManager.检查版本信息url, "utf8");
		// 创建pull解析器
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// 指定解析的文件
		xmlPullParser.setInput(new StringReader(xml文件内容字符串));
		// 获得事件类型
		int eventType = xmlPullParser.getEventType();
		// 事件类型不为文档结束则循环解析
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// getName is null for non-tag events; the constant-first equals calls handle that.
			String 节点名称 = xmlPullParser.getName();
			// 当遇到一个START_TAG类型事件时
			if (eventType == XmlPullParser.START_TAG) {
				if ("更新信息".equals(节点名称))
					版本更新信息 = new HashMap();
				else if ("更新标题".equals(节点名称))
					版本更新信息.put("更新标题", xmlPullParser.nextText());
				else if ("更新内容".equals(节点名称))
					版本更新信息.put("更新内容", xmlPullParser.nextText());
				else if ("版本号".equals(节点名称))
					版本更新信息.put("版本号", xmlPullParser.nextText());
				else if ("下载地址".equals(节点名称))
					版本更新信息.put("下载地址", xmlPullParser.nextText());
			}
			// 当遇到一个END_TAG类型事件时
			else if (eventType == XmlPullParser.END_TAG) {
				if ("更新信息".equals(节点名称)) {
				}
			}
			// 继续后面的解析
			eventType = xmlPullParser.next();
		}
		
		return 版本更新信息;
	}
	
}
