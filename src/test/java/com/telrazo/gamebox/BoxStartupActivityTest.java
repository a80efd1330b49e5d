/*
 * Drives the app from BoxStartupActivity to BoxMainActivity against the local GameServer and
 * checks every startup side effect in one pass. These are the box_startup report, the preinstalled
 * ROMs copied to the SD card and marked installed in the database, the settings and version info
 * taken from the server, and the two services started in order.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.FileAndDirectory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoxStartupActivityTest {

	@Test
	public void 启动页跑到首页() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		assertNotNull(首页);
		Application app = RuntimeEnvironment.getApplication();
		// The report is sent off the main thread, so the test polls for it instead of reading the
		// list at once. lost_count=0 in the first report means no earlier start was left
		// unreported.
		HostSetup.等待(() -> HostSetup.服务器.上报记录.stream().anyMatch(s -> s.startsWith("mod=box_startup")), 5000);
		assertTrue(HostSetup.服务器.上报记录.get(0).endsWith("&version=2.1.0&lost_count=0"));
		// 预装游戏从打包的共享文件拷到SD卡, 并写进数据库
		assertTrue(new File(FileAndDirectory.获取街机游戏rom文件目录(), "wof.zip").exists());
		assertTrue(new File(FileAndDirectory.获取FC游戏rom文件目录(), "contra.nes").exists());
		SQLiteDatabase db = new DatabaseHelper().getReadableDatabase();
		Cursor c = db.rawQuery("select count(1) from games where 是否安装='1'", null);
		c.moveToNext();
		assertEquals(8, c.getInt(0));
		c.close();
		db.close();
		// 配置和版本信息取自服务器
		assertEquals(HostSetup.服务器.地址() + "/lanmu/tuijian/",
				PreferenceManager.getDefaultSharedPreferences(app).getString("推荐游戏url", ""));
		HostSetup.等待(() -> BoxStartupActivity.版本更新信息 != null, 5000);
		assertEquals("2.2.0", BoxStartupActivity.版本更新信息.get("版本号"));
		// getNextStartedService pops from a queue, so these two lines also pin the order:
		// CheckUpdateService is started before LogService.
		assertEquals(CheckUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
