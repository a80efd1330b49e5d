/*
 * Tests CheckUpdateService.检查版本更新 against version files served by the local GameServer. A newer
 * version posts one notification that opens BoxStartupActivity and is not posted again right
 * after. Same-version, empty or unreadable version info posts nothing and leaves 上次提示更新时间 at 0. A
 * boot broadcast must start the service, which reads its URL back from saved preferences.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telrazo.common.UrlConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager 通知 = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Calls 准备 so preferences, network and permissions are set before the service is created.
	 */
	CheckUpdateService 服务() throws Exception {
		HostSetup.准备();
		return Robolectric.buildService(CheckUpdateService.class).create().get();
	}

	@Test
	public void 新版本提示一次_12小时内不再提示() throws Exception {
		CheckUpdateService 服务 = 服务();
		服务.检查版本更新();
		Notification n = shadowOf(通知).getNotification(CheckUpdateService.更新通知id);
		assertEquals("骨灰玩家有新版本了", shadowOf(n).getContentTitle());
		assertEquals("新增游戏，修正下载问题", shadowOf(n).getContentText());
		assertEquals(BoxStartupActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		通知.cancelAll();
		// This check runs right after the first, inside the window named by the test. No
		// notification may appear even though the earlier one was cancelled.
		服务.检查版本更新();
		assertEquals(0, shadowOf(通知).size());
	}

	@Test
	public void 同一版本_无更新信息_读取失败都不提示() throws Exception {
		CheckUpdateService 服务 = 服务();
		String 地址 = HostSetup.服务器.地址();
		for (String url : new String[] { "/gamebox/gameboxinfo.xml", "/version/none.xml" }) {
			UrlConfigManager.检查版本信息url = 地址 + url;
			服务.检查版本更新();
		}
		UrlConfigManager.检查版本信息url = 地址 + "/version/version.xml";
		// Makes the installed versionName equal the server's, so even a valid version file offers
		// nothing new.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.2.0";
		服务.检查版本更新();
		assertEquals(0, shadowOf(通知).size());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("上次提示更新时间", 0));
	}

	@Test
	public void 开机广播启动检查服务_用保存的服务器设置() throws Exception {
		HostSetup.准备();
		// The static URL points at a file with no update. The notification below can therefore
		// come only from the URL that 准备 saved in preferences.
		UrlConfigManager.检查版本信息url = HostSetup.服务器.地址() + "/version/none.xml"; // 开机后的新进程没读过设置
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent 启动 = shadowOf(app).getNextStartedService();
		assertEquals(CheckUpdateService.class.getName(), 启动.getComponent().getClassName());
		Robolectric.buildService(CheckUpdateService.class, 启动).create().get().检查版本更新();
		assertEquals(1, shadowOf(通知).size());
	}
}
