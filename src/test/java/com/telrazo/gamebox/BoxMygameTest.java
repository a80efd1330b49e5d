/*
 * Robolectric tests for the My Games tab. Helpers wait until the recommended games are in the
 * database and every icon has been generated, check whether an icon is grey, read the scroll hint
 * dots and count the visible delete buttons. The tests cover the listing, icon caching, scrolling,
 * long-press delete mode and the full delete flow, including downloading the game again.
 */
package com.telrazo.gamebox;

import static com.telrazo.gamebox.BoxMainActivityTest.当前页;
import static com.telrazo.gamebox.BoxMainActivityTest.格子;
import static com.telrazo.gamebox.BoxMainActivityTest.点;
import static com.telrazo.gamebox.BoxMainActivityTest.计数;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrazo.common.FileAndDirectory;
import com.telrazo.common.GameDownloadManager;
import com.telrazo.common.MD5;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BoxMygameTest {

	/** 推荐列表读进游戏表后, 重进我的游戏, 等到图标都生成 */
	static BoxMygame 打开我的游戏(BoxMainActivity 首页) throws Exception {
		// Four recommended rows must be in the database first. The test then leaves the tab and
		// comes back so My Games reloads with them.
		HostSetup.等待(() -> 计数("select count(1) from games where 是否推荐='1'") == 4, 10000);
		点(首页, R.id.单选按钮_版本信息);
		点(首页, R.id.单选按钮_我的游戏);
		BoxMygame 我的游戏 = (BoxMygame) 当前页(首页);
		HostSetup.等待(() -> 我的游戏.已安装游戏列表.getChildCount() > 0
				&& BoxMygame.我的游戏数据列表.stream().allMatch(m -> m.get("图标url") == null || m.get("显示图标") != null), 10000);
		return 我的游戏;
	}

	/**
	 * The pixel at (32,32) is sampled, so icons must be at least 33 px on each side. Equal red,
	 * green and blue count as grey.
	 */
	static boolean 灰色(View 格) {
		Bitmap 图 = ((BitmapDrawable) ((ImageView) 格.findViewById(R.id.game_icon)).getDrawable()).getBitmap();
		int 点 = 图.getPixel(32, 32);
		return Color.red(点) == Color.green(点) && Color.green(点) == Color.blue(点);
	}

	static String 滚动提示(BoxMygame 我的游戏) {
		LinearLayout 提示 = (LinearLayout) 我的游戏.v.findViewById(R.id.layout_scrollhint);
		String s = "";
		for (int i = 0; i < 提示.getChildCount(); i++)
			s += shadowOf(((ImageView) 提示.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.box_mygame_scrollhint ? "#" : ".";
		return s;
	}

	static int 删除按钮数(GridView 列表) {
		int n = 0;
		for (int i = 0; i < 列表.getChildCount(); i++)
			if (列表.getChildAt(i).findViewById(R.id.按钮_删除游戏).getVisibility() == View.VISIBLE)
				n++;
		return n;
	}

	static void 长按(GridView 列表) throws Exception {
		// The long-click listener is called directly on the first cell instead of simulating a
		// touch.
		列表.getOnItemLongClickListener().onItemLongClick(列表, 列表.getChildAt(0), 0, 0);
		HostSetup.等待(() -> 删除按钮数(列表) > 0, 2000);
	}

	@Test
	public void 我的游戏_已装和推荐的游戏_缓存图标_未装灰色_滚动提示_长按显示删除() throws Exception {
		// Clearing this static list makes the icons get read and generated again, as in a new
		// process.
		GameDatabase.全部游戏数据列表 = null; // 像新启动的进程, 图标还没读过
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxMygame 我的游戏 = 打开我的游戏(首页);
		GridView 列表 = 我的游戏.已安装游戏列表;
		// 预装的8个, 推荐而未装的1004和1005, 最后是添加新游戏
		assertEquals(11, 列表.getChildCount());
		assertEquals("-1", BoxMygame.我的游戏数据列表.get(10).get("游戏id").toString());
		assertTrue(灰色(格子(列表, "1005")));
		assertFalse(灰色(格子(列表, "1000")));
		String 图标url = HostSetup.服务器.地址() + "/icons/1005.png";
		assertTrue(new File(FileAndDirectory.获取SD卡共享文件目录() + "/gameimg", MD5.getMD5(图标url)).exists());
		// 滚动提示跟着横向滚动走
		MyHorizontalScrollView 滚动 = (MyHorizontalScrollView) 我的游戏.v.findViewById(R.id.horizontalScrollView01);
		// Scrolling past the end is clamped, so the last four dots are lit.
		滚动.scrollTo(100000, 0);
		assertEquals("....####", 滚动提示(我的游戏));
		滚动.scrollTo(0, 0);
		assertEquals("####....", 滚动提示(我的游戏));
		// 长按显示删除按钮(添加新游戏没有), 点首页空白处隐藏
		长按(列表);
		// Ten of the eleven cells get a delete button. The add-game cell does not.
		assertEquals(10, 删除按钮数(列表));
		long t = SystemClock.uptimeMillis();
		// A touch at (10,478) counts as blank space on the main screen and hides the delete
		// buttons again.
		首页.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 478, 0));
		HostSetup.等待(() -> 删除按钮数(列表) == 0, 2000);
	}

	@Test
	public void 图标取不到时不留缓存文件_下次再取() throws Exception {
		File 数据 = Files.createTempDirectory("服务器").toFile();
		GameServer 服务器 = new GameServer(0, 数据);
		try {
			Map<String, Object> 游戏 = new HashMap<>();
			游戏.put("图标url", 服务器.地址() + "/icons/1000.png");
			游戏.put("安装状态", "");
			// The icon is not on the server yet, so 显示图标 stays null.
			GameDatabase.生成游戏图标(Arrays.asList(游戏)); // 服务器上还没有这个图标
			assertNull(游戏.get("显示图标"));
			new File(数据, "icons").mkdir();
			Files.copy(new File("stubs/server/data/icons/1000.png").toPath(), new File(数据, "icons/1000.png").toPath());
			// The second call succeeds, which shows the failed fetch left no cached file behind.
			GameDatabase.生成游戏图标(Arrays.asList(游戏));
			assertNotNull(游戏.get("显示图标"));
		} finally {
			服务器.停止();
		}
	}

	/**
	 * Opens My Games, enters delete mode, clicks the cell's delete button, confirms in the dialog,
	 * and waits until the cell is gone.
	 */
	static void 确认删除(BoxMainActivity 首页, String 游戏id) throws Exception {
		BoxMygame 我的游戏 = 打开我的游戏(首页);
		长按(我的游戏.已安装游戏列表);
		格子(我的游戏.已安装游戏列表, 游戏id).findViewById(R.id.按钮_删除游戏).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostSetup.等待(() -> 格子(我的游戏.已安装游戏列表, 游戏id) == null, 2000);
	}

	@Test
	public void 确认后删除游戏_rom删掉_标为未装_只记一次已删除_离开我的游戏() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		确认删除(首页, "1000");
		assertFalse(new File(FileAndDirectory.获取街机游戏rom文件目录(), "wof.zip").exists());
		assertEquals(1, 计数("select count(1) from games where 游戏id=1000 and 是否安装='0'"));
		assertEquals(1, 计数("select count(1) from deleted_games where 游戏id=1000"));
		// 推荐的游戏删掉后也不再列出; 重新下载后再删, 已删除仍只一行
		assertNull(格子(打开我的游戏(首页).已安装游戏列表, "1000"));
		// The game is downloaded again so it can be deleted a second time. The test waits until
		// the games table marks it as installed.
		GameDownloadManager.开始下载("1000");
		HostSetup.等待(() -> 计数("select count(1) from games where 游戏id=1000 and 是否安装='1'") == 1, 10000);
		确认删除(首页, "1000");
		// The second delete does not add another deleted_games row.
		assertEquals(1, 计数("select count(1) from deleted_games where 游戏id=1000"));
	}
}
