/*
 * Shared setup for the Robolectric tests. 准备 makes one GameServer over stubs/server/data, points
 * every URL preference at it, fakes a connected wifi and grants the manifest permissions. 等待
 * interleaves main-looper time with real time so background work can finish. 打开 turns the next
 * started intent into a running activity, and 启动到首页 chains all three to reach the main screen.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.GameServer;

/**
 * 主机的部分(测试和启动共用): 服务器替身、指向它的url设置、接上的wifi、清单里的权限;
 * 以及像用户那样从启动页跑到首页。
 */
public class HostSetup {
	public static GameServer 服务器;

	public static GameServer 准备() throws Exception {
		// The server is made once with port 0 and reused by later tests. Only its report log is
		// cleared, so reports from earlier tests never reach a test's assertions.
		if (服务器 == null)
			服务器 = new GameServer(0, new File("stubs/server/data"));
		服务器.上报记录.clear();
		Application app = RuntimeEnvironment.getApplication();
		String 地址 = 服务器.地址();
		SharedPreferences.Editor 设置 = PreferenceManager.getDefaultSharedPreferences(app).edit();
		设置.putString("配置信息url", 地址 + "/gamebox/gameboxinfo.xml");
		设置.putString("上报地址", 地址 + "/stat/report");
		设置.putString("检查版本信息url", 地址 + "/version/version.xml");
		设置.putString("rom文件url", 地址 + "/roms/");
		设置.putString("rom文件url_gba", 地址 + "/gbaroms/");
		设置.putString("rom文件url_fc", 地址 + "/fcroms/");
		设置.putString("预设存档文件url", 地址 + "/sta/");
		设置.putString("推荐游戏url", 地址 + "/lanmu/tuijian/");
		设置.putString("动作游戏url", 地址 + "/lanmu/dongzuo/");
		设置.putString("射击游戏url", 地址 + "/lanmu/sheji/");
		设置.putString("角色扮演游戏url", 地址 + "/lanmu/jiaose/");
		设置.putString("其他游戏url", 地址 + "/lanmu/qita/");
		设置.putString("玩家评论url", 地址 + "/bbs/index.html");
		设置.putString("gba推荐游戏url", 地址 + "/lanmu/gba/");
		设置.putString("fc推荐游戏url", 地址 + "/lanmu/fc/");
		// commit writes synchronously, so the settings are in place before any activity reads
		// them.
		设置.commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return 服务器;
	}

	/** 让主线程和后台线程一起跑, 直到条件成立 */
	public static void 等待(BooleanSupplier 条件, long 毫秒) throws InterruptedException {
		long 截止 = System.currentTimeMillis() + 毫秒;
		while (!条件.getAsBoolean()) {
			// The deadline is checked only when the condition is false, so a condition already
			// true never fails, even with a zero timeout.
			assertTrue("等待超时", System.currentTimeMillis() < 截止);
			// Advances the main looper 50 ms of its clock and runs what is due, then sleeps 10 ms
			// of real time so background threads can post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** 等到 cls 被启动, 再像系统那样把它打开 */
	public static <T extends Activity> T 打开(Class<T> cls) throws InterruptedException {
		Intent[] 下一个 = new Intent[1];
		// Each poll pops one started intent and drops it if it does not match. The match is kept
		// in a one-element array because a lambda cannot assign a local.
		等待(() -> (下一个[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& cls.getName().equals(下一个[0].getComponent().getClassName()), 20000);
		return Robolectric.buildActivity(cls, 下一个[0]).setup().get();
	}

	/** 从启动页开始, 直到首页显示 */
	public static BoxMainActivity 启动到首页() throws Exception {
		准备();
		Robolectric.buildActivity(BoxStartupActivity.class).setup();
		return 打开(BoxMainActivity.class);
	}
}
