/*
 * Covers startup rules that only show across more than one launch. A failed startup report is
 * counted in preferences and sent with the next report. A second start does not reinstall
 * preinstalled games, but a changed versionName syncs the run directory. A database that cannot be
 * opened still lets startup reach the main screen, and DatabaseHelper upgrades databases from
 * versions 3 and 1. Every launch goes through 启动一次, and tests that need the server call
 * HostSetup.准备 before it.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.FileAndDirectory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoxStartupRulesTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the startup activity, then polls for up to 20 seconds until the next started activity
	 * is BoxMainActivity. The wait itself is the assertion, because 等待 fails on timeout. Each poll
	 * pops one started intent and drops any that do not match.
	 */
	private void 启动一次() throws Exception {
		Robolectric.buildActivity(BoxStartupActivity.class).setup();
		HostSetup.等待(() -> {
			android.content.Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && BoxMainActivity.class.getName().equals(i.getComponent().getClassName());
		}, 20000);
	}

	@Test
	public void 上报失败的启动计数并在下次补报() throws Exception {
		HostSetup.准备();
		SharedPreferences 设置 = PreferenceManager.getDefaultSharedPreferences(app);
		// Kept so that the second launch can put the working report address back.
		String 上报地址 = 设置.getString("上报地址", "");
		// 没有网络: 不读网络配置, 上报发往无人监听的端口而失败
		设置.edit().putString("上报地址", "http://127.0.0.1:1/stat/report").commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		启动一次();
		HostSetup.等待(() -> 设置.getInt("客户端启动未上报次数", 0) == 1, 5000);

		// The second 准备 call restores a connected wifi and clears the report log, so only the
		// first launch runs without a network.
		HostSetup.准备();
		设置.edit().putString("上报地址", 上报地址).commit();
		启动一次();
		HostSetup.等待(() -> !HostSetup.服务器.上报记录.isEmpty() && 设置.getInt("客户端启动未上报次数", -1) == 0, 5000);
		// The second launch reports the one start lost by the first. The wait requires both the
		// report and the counter back at 0, so the counter is reset only once a report has gone
		// out.
		assertTrue(HostSetup.服务器.上报记录.get(0).endsWith("&lost_count=1"));
	}

	/**
	 * Reads sharedFiles/version_info.xml under 目录 as UTF-8, so tests can check recorded file
	 * versions with a plain substring match.
	 */
	static String 版本信息(File 目录) throws Exception {
		return new String(Files.readAllBytes(new File(目录, "sharedFiles/version_info.xml").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void 再次启动不重装预装游戏_版本改变时同步运行目录() throws Exception {
		HostSetup.准备();
		启动一次();
		// 拷到SD卡的文件记下了版本
		File SD共享目录 = new File(FileAndDirectory.获取SD卡共享文件目录());
		assertTrue(版本信息(SD共享目录).contains("name=\"roms/wof.zip\" version=\"1.0.0\""));
		File 删除的rom = new File(FileAndDirectory.获取街机游戏rom文件目录(), "wof.zip");
		assertTrue(删除的rom.delete());
		File 运行文件 = new File(app.getFilesDir(), "sharedFiles/Telrazo8PGameBox.zip");
		assertFalse(运行文件.exists());
		// An older versionName in package_info makes the next launch see a version change;
		// afterwards it holds 2.1.0, as asserted below.
		app.getSharedPreferences("package_info", 0).edit().putString("versionName", "2.0.0").commit();

		启动一次();
		// The deleted ROM stays gone because preinstalled games are not copied again, yet the
		// run-directory files do appear.
		assertFalse(删除的rom.exists());
		assertTrue(运行文件.exists());
		assertTrue(new File(app.getFilesDir(), "sharedFiles/libs/README.txt").exists());
		assertTrue(版本信息(app.getFilesDir()).contains("name=\"Telrazo8PGameBox.zip\" version=\"1.0.0\""));
		assertEquals("2.1.0", app.getSharedPreferences("package_info", 0).getString("versionName", ""));
	}

	@Test
	public void 数据库打不开也离开启动页() throws Exception {
		HostSetup.准备();
		// 装回旧版本后, 库比程序新: 打开时抛出异常
		SQLiteDatabase 新库 = app.openOrCreateDatabase(DatabaseHelper.数据库名称, 0, null);
		// The stored version is one above DatabaseHelper.版本号. The test has no assertion of its own
		// and passes only if 启动一次 still sees BoxMainActivity started.
		新库.setVersion(DatabaseHelper.版本号 + 1);
		新库.close();
		启动一次();
	}

	@Test
	public void 数据库升级() {
		DatabaseHelper.初始化(app);
		// 版本3: 没有手势开关和主机类型, 行要保留
		SQLiteDatabase 旧库 = app.openOrCreateDatabase(DatabaseHelper.数据库名称, 0, null);
		旧库.execSQL("create table games (游戏id integer primary key, 中文名称 varchar(255))");
		旧库.execSQL("insert into games(游戏id, 中文名称) values(?, ?)", new Object[] { 1000, "三国志II" });
		旧库.setVersion(3);
		旧库.close();
		// Opening through DatabaseHelper runs the upgrade. From version 3 the row survives, and
		// the added columns read as empty strings.
		SQLiteDatabase db = new DatabaseHelper().getWritableDatabase();
		Cursor c = db.rawQuery("select 中文名称, 手势开关, 主机类型 from games", null);
		assertTrue(c.moveToNext());
		assertEquals("三国志II", c.getString(0));
		assertEquals("", c.getString(1));
		assertEquals("", c.getString(2));
		c.close();
		db.close();

		// 版本1: 表重建, 旧行不留
		app.deleteDatabase(DatabaseHelper.数据库名称);
		旧库 = app.openOrCreateDatabase(DatabaseHelper.数据库名称, 0, null);
		旧库.execSQL("create table games (游戏id integer primary key)");
		旧库.execSQL("insert into games(游戏id) values(?)", new Object[] { 1000 });
		旧库.setVersion(1);
		旧库.close();
		// From version 1 both games and deleted_games exist after the upgrade and are empty, so
		// the sum of their counts is 0.
		db = new DatabaseHelper().getWritableDatabase();
		c = db.rawQuery("select count(1), (select count(1) from deleted_games) from games", null);
		c.moveToNext();
		assertEquals(0, c.getInt(0) + c.getInt(1));
		c.close();
		db.close();
	}
}
