/*
 * Robolectric tests for the game detail page, opened from the shooting category of the warehouse.
 * The helpers 打开详情 and 再打开 wait until the intro text is filled in before the checks run. The tests
 * cover the name, icon and install panel, saving details to the database, caching screenshots, the
 * tab panels, and the toast for an unknown id.
 */
package com.telrazo.gamebox;

import static com.telrazo.gamebox.BoxMainActivityTest.当前页;
import static com.telrazo.gamebox.BoxMainActivityTest.格子;
import static com.telrazo.gamebox.BoxMainActivityTest.点格子;
import static com.telrazo.gamebox.BoxMainActivityTest.计数;
import static com.telrazo.gamebox.BoxMainActivityTest.返回;
import static com.telrazo.gamebox.BoxMygameTest.灰色;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.FileAndDirectory;
import com.telrazo.common.MD5;
import com.telrazo.common.UrlConfigManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BoxGameDetailTest {

	/** 从仓库的射击游戏里点开一个游戏, 等详情读完 */
	static BoxGameDetail 打开详情(BoxMainActivity 首页, String 游戏id) throws Exception {
		BoxAllgame 仓库 = BoxAllgameTest.打开仓库(首页);
		BoxAllgameTest.等列表(仓库, 5);
		BoxAllgameTest.选(仓库, R.id.radiobutton_射击游戏);
		BoxAllgameTest.等列表(仓库, 2);
		点格子(仓库.仓库游戏列表, 游戏id);
		BoxGameDetail 详情 = (BoxGameDetail) 当前页(首页);
		HostSetup.等待(() -> 文字(详情, R.id.text_游戏简介).length() > 0, 10000);
		return 详情;
	}

	static String 文字(BoxGameDetail 详情, int id) {
		return ((TextView) 详情.v.findViewById(id)).getText().toString();
	}

	static boolean 显示(BoxGameDetail 详情, int id) {
		return 详情.v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void 详情页_名称图标安装面板_详情只取一次存库_截图缓存_简介攻略评论() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxGameDetail 详情 = 打开详情(首页, "1004");
		assertEquals("雷电", 文字(详情, R.id.game_name));
		assertEquals("Raiden", 文字(详情, R.id.game_en_name));
		// A grey icon marks a game that is not installed.
		assertTrue(灰色(详情.v));
		assertTrue(显示(详情, R.id.layout_未安装));
		assertEquals("射击", 文字(详情, R.id.textview_游戏类型));
		// The maker comes from the fetched details, so this row proves the details were saved.
		assertEquals(1, 计数("select count(1) from games where 游戏id=1004 and 作品厂商='Seibu Kaihatsu'"));
		// 截图取来缓存在共享目录
		String 截图url = HostSetup.服务器.地址() + "/img/1004_1.png";
		HostSetup.等待(() -> 详情.gridview_游戏图片列表.getChildCount() == 1, 5000);
		assertEquals(截图url, ((TextView) 详情.gridview_游戏图片列表.getChildAt(0).findViewById(R.id.image_url)).getText());
		// The screenshot is cached in the shared gameimg directory, named by the MD5 of its URL.
		assertTrue(new File(FileAndDirectory.获取SD卡共享文件目录() + "/gameimg", MD5.getMD5(截图url)).exists());
		// 简介/攻略切换面板; 评论打开浏览器后选回攻略
		((RadioButton) 详情.v.findViewById(R.id.单选按钮_攻略说明)).performClick();
		assertTrue(显示(详情, R.id.layout_攻略说明) && !显示(详情, R.id.layout_游戏简介));
		((RadioButton) 详情.v.findViewById(R.id.单选按钮_玩家评论)).performClick();
		// Clicking comments opens the browser with 玩家评论url, and the radio selection goes back to
		// the guide tab.
		Intent 意图 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UrlConfigManager.玩家评论url, 意图.getDataString());
		assertTrue(((RadioButton) 详情.v.findViewById(R.id.单选按钮_攻略说明)).isChecked());
		assertTrue(显示(详情, R.id.layout_攻略说明) && !显示(详情, R.id.layout_玩家评论));
		// 再进来时详情从数据库读, 不再取(详情url已不可用)
		DatabaseHelper 工具 = new DatabaseHelper();
		// The detail URL is broken on purpose, so the intro checked afterwards can only have come
		// from the database.
		工具.getWritableDatabase().execSQL("update games set 详细信息url=? where 游戏id=1004", new Object[] { 截图url + ".nothere" });
		工具.close();
		再打开(首页, 详情, "1004");
		assertTrue(文字(详情, R.id.text_游戏简介).startsWith("纵向卷轴"));
	}

	/** 回到仓库, 再点开这个游戏, 等详情从数据库读完 */
	static void 再打开(BoxMainActivity 首页, BoxGameDetail 详情, String 游戏id) throws Exception {
		// The same fragment object is expected to come back with a new view. Comparing v against
		// the old view tells a finished reload apart from the content shown before.
		View 原来的 = 详情.v;
		返回(首页);
		BoxAllgame 仓库 = (BoxAllgame) 当前页(首页);
		HostSetup.等待(() -> 格子(仓库.仓库游戏列表, 游戏id) != null, 5000);
		点格子(仓库.仓库游戏列表, 游戏id);
		HostSetup.等待(() -> 详情.v != 原来的 && 文字(详情, R.id.text_游戏简介).length() > 0, 5000);
	}

	@Test
	public void 截图取不到时不留缓存文件_再进来再取() throws Exception {
		File 数据 = Files.createTempDirectory("服务器").toFile();
		// A second server with an empty data directory has no screenshot yet, so the first fetch
		// fails.
		GameServer 另一个 = new GameServer(0, 数据);
		try {
			BoxMainActivity 首页 = HostSetup.启动到首页();
			BoxGameDetail 详情 = 打开详情(首页, "1004");
			String 截图url = 另一个.地址() + "/img/1004_1.png";
			DatabaseHelper 工具 = new DatabaseHelper();
			// The screenshot row is pointed at the second server, with the cached file name set to
			// the MD5 of that URL.
			工具.getWritableDatabase().execSQL("update game_img set 小图片url=?, 小图片文件名称=? where 游戏id=1004",
					new Object[] { 截图url, MD5.getMD5(截图url) });
			工具.close();
			再打开(首页, 详情, "1004"); // 那边还没有这张截图
			// After a failed fetch the screenshot grid stays empty.
			assertEquals(0, 详情.gridview_游戏图片列表.getChildCount());
			new File(数据, "img").mkdir();
			Files.copy(new File("stubs/server/data/img/1004_1.png").toPath(), new File(数据, "img/1004_1.png").toPath());
			// Once the image exists, opening the page again fetches it. This shows the failed
			// fetch left no cache file that would block a retry.
			再打开(首页, 详情, "1004");
			HostSetup.等待(() -> 详情.gridview_游戏图片列表.getChildCount() == 1, 5000);
			assertNotNull(((ImageView) 详情.gridview_游戏图片列表.getChildAt(0).findViewById(R.id.game_image)).getDrawable());
		} finally {
			另一个.停止();
		}
	}

	@Test
	public void 找不到的游戏id提示() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		Bundle 参数 = new Bundle();
		参数.putString("游戏id", "999999");
		首页.显示标签页(BoxGameDetail.class, 参数);
		// 当前页 runs the main looper, so the fragment loads and posts its toast before the
		// assertion.
		当前页(首页);
		assertEquals("找不到游戏信息，游戏id：999999", ShadowToast.getTextOfLatestToast());
	}
}
