/*
 * Drives the launcher as a user would, from a game row and the detail page's 单机游戏 button into the
 * arcade, GBA and FC emulator activities. 点击游戏 finds and clicks a row by 游戏id. 打开GBA游戏 copies rom
 * files from the stub server data into the GBA rom directory and opens the repository's GBA
 * category. 点选项 picks an item from the back-key menu. The cores write a .sta file with rom= and
 * keys= lines, which 存档 reads back. Each test also covers a failure: a missing bios or rom, an
 * unreadable rom, or an empty folder.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garteza.gba.Emulator;
import com.garteza.gba.GameBoid;
import com.garteza.nes.NesEmulatorActivity;
import com.telrazo.common.FileAndDirectory;
import com.telrazo.gamebox.arc.Arc;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 单机游戏: 从详情页的 单机游戏 按钮到游戏画面, 核心收到 rom 和按键 (从核心写的存档里看)。
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {

	/** 像用户那样: 在列表里点游戏 (-1 是 添加新游戏), 到详情页, 点 单机游戏 */
	static void 点击游戏(BoxMainActivity 首页, int 列表id, String 游戏id) throws Exception {
		AdapterView<?> 列表 = 首页.findViewById(列表id);
		// An array, so the lambda given to 等待 can store the index of the row it finds.
		int[] 位置 = {-1};
		// Polls up to 10000 ms, since the adapter can be null or short until the list loads; each
		// row is a Map whose 游戏id is compared as text, so numeric ids match too.
		HostSetup.等待(() -> {
			for (int i = 0; 列表.getAdapter() != null && i < 列表.getAdapter().getCount(); i++)
				if (游戏id.equals("" + ((Map<?, ?>) 列表.getAdapter().getItem(i)).get("游戏id")))
					return (位置[0] = i) >= 0;
			return false;
		}, 10000);
		// performItemClick needs a row view, so one is built from the adapter; the position is
		// also passed as the id.
		列表.performItemClick(列表.getAdapter().getView(位置[0], null, 列表), 位置[0], 位置[0]);
		// Row -1 opens an emulator directly, as the 添加新游戏 test shows, so there is no 单机游戏 button
		// to press.
		if (游戏id.equals("-1"))
			return;
		HostSetup.等待(() -> 首页.findViewById(R.id.按钮_单机游戏) != null, 5000);
		首页.findViewById(R.id.按钮_单机游戏).performClick();
	}

	/** 游戏仓库的 GBA 分类里的游戏, 它的文件 (服务器上的) 已在 GBA 目录里 */
	static BoxMainActivity 打开GBA游戏(String 游戏id, String... 文件) throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		File 目录 = new File(FileAndDirectory.获取GBA游戏rom文件目录());
		目录.mkdirs();
		// Files.copy without REPLACE_EXISTING throws if the name already exists in the GBA rom
		// directory.
		for (String f : 文件)
			Files.copy(new File("stubs/server/data/gbaroms", f).toPath(), new File(目录, f).toPath());
		首页.findViewById(R.id.单选按钮_游戏仓库).performClick();
		HostSetup.等待(() -> 首页.findViewById(R.id.radiobutton_GBA) != null, 5000);
		首页.findViewById(R.id.radiobutton_GBA).performClick();
		点击游戏(首页, R.id.仓库游戏列表, 游戏id);
		return 首页;
	}

	static void 点选项(Activity 游戏, int 第几项) {
		// The back key in an emulator shows a menu; the tests pick item 0 before reading a .sta
		// file and item 3 to quit.
		游戏.onBackPressed();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(第几项);
	}

	static String 存档(String 名称) throws Exception {
		return new String(Files.readAllBytes(new File(FileAndDirectory.获取游戏档案文件目录(), 名称).toPath()));
	}

	static MotionEvent 按下(float x, float y) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	@Test
	public void 街机游戏_打开Arc_没有rom时启动失败() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		点击游戏(首页, R.id.已安装游戏列表, "1000");
		Arc arc = HostSetup.打开(Arc.class);
		assertEquals("三国志II", ((TextView) arc.findViewById(R.id.TextView01)).getText().toString());
		// Opening the game posts a startup report; wait until one that starts with
		// mod=game_startup& and ends with &gameid=1000 reaches the stub server.
		HostSetup.等待(() -> HostSetup.服务器.上报记录.stream().anyMatch(s -> s.startsWith("mod=game_startup&") && s.endsWith("&gameid=1000")), 5000);

		new File(FileAndDirectory.获取街机游戏rom文件目录(), "wof.zip").delete();
		首页.findViewById(R.id.按钮_单机游戏).performClick();
		HostSetup.等待(() -> "启动单机失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// No activity may be started by the failed launch.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void GBA游戏_核心收到rom和按键() throws Exception {
		打开GBA游戏("300001", "fireemblem.gba", "gba_bios.bin");
		GameBoid 游戏 = HostSetup.打开(GameBoid.class);
		// 横屏的键盘是 400×240 单位, 铺满 800×480 的屏幕; A 在 (340,140)-(390,190)
		游戏.findViewById(R.id.InputView).dispatchTouchEvent(按下(730, 330));
		游戏.findViewById(R.id.keypad).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		点选项(游戏, 0);
		// keys must equal GAMEPAD_A OR GAMEPAD_UP, so both the touch and the key event reached the
		// core.
		assertEquals("rom=" + FileAndDirectory.获取GBA游戏rom文件目录() + "/fireemblem.gba\nkeys="
				+ (Emulator.GAMEPAD_A | Emulator.GAMEPAD_UP) + "\n", 存档("fireemblem.gba.sta"));
	}

	@Test
	public void GBA游戏_缺少或错误的文件_同一rom继续运行() throws Exception {
		BoxMainActivity 首页 = 打开GBA游戏("300002");
		GameBoid 游戏 = HostSetup.打开(GameBoid.class);
		assertEquals("读取 GBA BIOS 失败", ShadowToast.getTextOfLatestToast());
		assertTrue(游戏.isFinishing());

		File 目录 = new File(FileAndDirectory.获取GBA游戏rom文件目录());
		Files.copy(new File("stubs/server/data/gbaroms/gba_bios.bin").toPath(), new File(目录, "gba_bios.bin").toPath());
		File rom = new File(目录, "advancewars.gba");
		// 448 zero bytes let the BIOS load but make the rom read fail.
		Files.write(rom.toPath(), new byte[448]);
		首页.findViewById(R.id.按钮_单机游戏).performClick();
		游戏 = HostSetup.打开(GameBoid.class);
		assertEquals("读取游戏 rom 失败", ShadowToast.getTextOfLatestToast());
		assertTrue(游戏.isFinishing());

		// 失败过的 rom 改好后再开, 核心重新读它
		rom.delete();
		// The bad rom is deleted first because Files.copy does not overwrite an existing file.
		Files.copy(new File("stubs/server/data/gbaroms/advancewars.gba").toPath(), rom.toPath());
		首页.findViewById(R.id.按钮_单机游戏).performClick();
		游戏 = HostSetup.打开(GameBoid.class);
		assertFalse(游戏.isFinishing());
		点选项(游戏, 0);
		// rom prints as its path, so the core read the file in the GBA rom directory.
		assertTrue(存档("advancewars.gba.sta").startsWith("rom=" + rom + "\n"));

		// 没退出的游戏再开 (如屏幕旋转) 是继续, 不再读 rom; 退出后再开要读
		rom.delete();
		// The relaunch still runs with the rom deleted, so the core kept the game it had loaded.
		首页.findViewById(R.id.按钮_单机游戏).performClick();
		游戏 = HostSetup.打开(GameBoid.class);
		assertFalse(游戏.isFinishing());
		点选项(游戏, 3);
		assertTrue(游戏.isFinishing());
		首页.findViewById(R.id.按钮_单机游戏).performClick();
		游戏 = HostSetup.打开(GameBoid.class);
		// After quitting, the relaunch reads the rom again and, with the file gone, finishes at
		// once.
		assertTrue(游戏.isFinishing());
	}

	@Test
	public void FC游戏_核心收到rom和按键_错误的rom() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		点击游戏(首页, R.id.已安装游戏列表, "200004");
		NesEmulatorActivity 游戏 = HostSetup.打开(NesEmulatorActivity.class);
		ViewGroup 按键 = 游戏.findViewById(R.id.vkeys);
		// 按键栏: 摇杆, 空白, SELECT, START, B, A
		按键.getChildAt(5).dispatchTouchEvent(按下(5, 5));
		View 摇杆 = ((ViewGroup) 按键.getChildAt(0)).getChildAt(0);
		// The stick's bottom centre, at half its width and its full height, gives DOWN.
		摇杆.dispatchTouchEvent(按下(摇杆.getWidth() / 2, 摇杆.getHeight()));
		点选项(游戏, 0);
		assertEquals("rom=" + FileAndDirectory.获取FC游戏rom文件目录() + "/contra.nes\nkeys="
				+ (Emulator.GAMEPAD_A | Emulator.GAMEPAD_DOWN) + "\n", 存档("contra.nes.sta"));

		// Four bytes that the core cannot read as a rom, so the next launch fails.
		Files.write(new File(FileAndDirectory.获取FC游戏rom文件目录(), "contra.nes").toPath(), "PK\3\4".getBytes());
		首页.findViewById(R.id.按钮_单机游戏).performClick();
		游戏 = HostSetup.打开(NesEmulatorActivity.class);
		assertEquals("读取游戏 rom 失败", ShadowToast.getTextOfLatestToast());
		assertTrue(游戏.isFinishing());
	}

	@Test
	public void 添加新游戏_选FC文件_没有文件() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		点击游戏(首页, R.id.已安装游戏列表, "-1");
		NesEmulatorActivity 游戏 = HostSetup.打开(NesEmulatorActivity.class);
		ShadowAlertDialog 列表 = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("选择游戏", 列表.getTitle());
		assertEquals("tetrisa.nes", 列表.getItems()[2]);
		列表.clickOnItem(2);
		点选项(游戏, 0);
		assertTrue(存档("tetrisa.nes.sta").startsWith("rom=" + FileAndDirectory.获取FC游戏rom文件目录() + "/tetrisa.nes\n"));

		// Empties the FC rom folder, which exists because tetrisa.nes was just played from it, so
		// listFiles does not return null.
		for (File f : new File(FileAndDirectory.获取FC游戏rom文件目录()).listFiles())
			f.delete();
		点击游戏(首页, R.id.已安装游戏列表, "-1");
		游戏 = HostSetup.打开(NesEmulatorActivity.class);
		assertEquals("文件夹里没有游戏文件", ShadowToast.getTextOfLatestToast());
		assertTrue(游戏.isFinishing());
	}
}
