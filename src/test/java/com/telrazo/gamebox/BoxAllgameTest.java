/*
 * Robolectric tests for the game warehouse tab. Static helpers, which BoxGameDetailTest also uses,
 * open the tab, click the platform and category radio buttons, wait for the grid and read the
 * failure label. The tests cover filtering, saving to the database, icons, opening details, the
 * ten-minute list cache and the failure message.
 */
package com.telrazo.gamebox;

import static com.telrazo.gamebox.BoxMainActivityTest.当前页;
import static com.telrazo.gamebox.BoxMainActivityTest.格子;
import static com.telrazo.gamebox.BoxMainActivityTest.点;
import static com.telrazo.gamebox.BoxMainActivityTest.点格子;
import static com.telrazo.gamebox.BoxMainActivityTest.计数;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.telrazo.common.FileAndDirectory;
import com.telrazo.common.MD5;
import com.telrazo.common.UrlConfigManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoxAllgameTest {

	static BoxAllgame 打开仓库(BoxMainActivity 首页) {
		点(首页, R.id.单选按钮_游戏仓库);
		return (BoxAllgame) 当前页(首页);
	}

	static void 选(BoxAllgame 仓库, int 按钮id) {
		((RadioButton) 仓库.v.findViewById(按钮id)).performClick();
	}

	/** 等到列表读完(加载提示框关掉), 格子数对上 */
	static void 等列表(BoxAllgame 仓库, int 个数) throws Exception {
		// Both conditions are needed: the grid may already hold the right number of cells from the
		// previous list while the new one is still loading.
		HostSetup.等待(() -> !仓库.加载提示框.isShowing() && 仓库.仓库游戏列表.getChildCount() == 个数, 10000);
	}

	static boolean 失败提示(BoxAllgame 仓库) {
		return 仓库.v.findViewById(R.id.textview_读取游戏列表失败).getVisibility() == View.VISIBLE;
	}

	@Test
	public void 平台和类型选列表_写进游戏表_带图标_点开详情() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxAllgame 仓库 = 打开仓库(首页);
		// The tab opens on arcade action games, which have five entries.
		等列表(仓库, 5); // 街机 动作游戏
		// Switching the platform to FC resets the category to recommended and hides the action
		// category button.
		选(仓库, R.id.radiobutton_FC);
		assertTrue(((RadioButton) 仓库.v.findViewById(R.id.radiobutton_推荐游戏)).isChecked());
		assertEquals(View.GONE, 仓库.v.findViewById(R.id.radiobutton_动作游戏).getVisibility());
		等列表(仓库, 4);
		// Fetched entries are saved to the games table with the platform's host type.
		assertEquals(1, 计数("select count(1) from games where 游戏id=200001 and 主机类型='fcroms'"));
		选(仓库, R.id.radiobutton_街机游戏);
		选(仓库, R.id.radiobutton_射击游戏);
		等列表(仓库, 2);
		GridView 列表 = 仓库.仓库游戏列表;
		// The test waits for the icon to load so the click happens on a fully built cell.
		HostSetup.等待(() -> ((ImageView) 格子(列表, "1021").findViewById(R.id.game_icon)).getDrawable() != null, 5000);
		点格子(列表, "1021");
		assertTrue(当前页(首页) instanceof BoxGameDetail);
		assertEquals("1021", 当前页(首页).getArguments().getString("游戏id"));
	}

	@Test
	public void 列表按url的MD5缓存十分钟() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxAllgame 仓库 = 打开仓库(首页);
		等列表(仓库, 5);
		// The cache file is named by the MD5 of the category URL, inside the cache directory.
		File 缓存 = new File(FileAndDirectory.获取缓存目录(), MD5.getMD5(UrlConfigManager.动作游戏url));
		// 十分钟内读缓存: 换成只有一个游戏的列表
		String 一个游戏 = new String(Files.readAllBytes(new File("stubs/server/data/lanmu/jiaose/list.xml").toPath()),
				StandardCharsets.UTF_8).replace("{host}", HostSetup.服务器.地址());
		// The cache is overwritten with a one-game list, after swapping the {host} placeholder for
		// the stub server's address.
		Files.write(缓存.toPath(), 一个游戏.getBytes(StandardCharsets.UTF_8));
		// The test switches away and back so the action list is read again, this time from the
		// fresh cache.
		选(仓库, R.id.radiobutton_射击游戏);
		等列表(仓库, 2);
		选(仓库, R.id.radiobutton_动作游戏);
		等列表(仓库, 1);
		// 过了十分钟重新从网络读
		缓存.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000);
		选(仓库, R.id.radiobutton_射击游戏);
		等列表(仓库, 2);
		选(仓库, R.id.radiobutton_动作游戏);
		等列表(仓库, 5);
	}

	@Test
	public void 读不到列表或没有网络时显示失败提示() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		String 原url = UrlConfigManager.射击游戏url;
		// UrlConfigManager fields are static, so the changed URL is put back in finally.
		UrlConfigManager.射击游戏url = HostSetup.服务器.地址() + "/lanmu/nothere/";
		try {
			BoxAllgame 仓库 = 打开仓库(首页);
			等列表(仓库, 5);
			assertFalse(失败提示(仓库));
			选(仓库, R.id.radiobutton_射击游戏);
			HostSetup.等待(() -> 失败提示(仓库), 10000);
			选(仓库, R.id.radiobutton_动作游戏);
			HostSetup.等待(() -> !失败提示(仓库), 10000);
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, the role-playing list fails even though its URL works.
			shadowOf(cm).setActiveNetworkInfo(null);
			选(仓库, R.id.radiobutton_角色扮演);
			HostSetup.等待(() -> 失败提示(仓库), 10000);
		} finally {
			UrlConfigManager.射击游戏url = 原url;
		}
	}
}
