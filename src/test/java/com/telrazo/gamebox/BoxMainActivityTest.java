/*
 * Robolectric tests for the main activity's tabs, with static helpers that the other test classes
 * import. The tests cover the page stack of each tab and back navigation, the double press needed
 * to exit at the root, the community tab opening a browser, and scaling the tab content to the
 * screen.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrazo.common.DatabaseHelper;
import com.telrazo.common.UrlConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoxMainActivityTest {

	/**
	 * Running the main looper first makes pending fragment transactions take effect before the
	 * lookup.
	 */
	static Fragment 当前页(BoxMainActivity 首页) {
		shadowOf(Looper.getMainLooper()).idle();
		return 首页.getFragmentManager().findFragmentById(R.id.tabcontent);
	}

	static void 点(BoxMainActivity 首页, int 按钮id) {
		((RadioButton) 首页.findViewById(按钮id)).performClick();
	}

	/** 列表里显示这个游戏id的格子 */
	static View 格子(GridView 列表, String 游戏id) {
		// Only cells the grid has created are searched. The method returns null if the id is not
		// among them.
		for (int i = 0; i < 列表.getChildCount(); i++)
			if (游戏id.equals(((TextView) 列表.getChildAt(i).findViewById(R.id.game_id)).getText().toString()))
				return 列表.getChildAt(i);
		return null;
	}

	static void 点格子(GridView 列表, String 游戏id) {
		View 格 = 格子(列表, 游戏id);
		列表.performItemClick(格, 列表.getPositionForView(格), 0);
	}

	/**
	 * Each call opens and closes its own DatabaseHelper and returns the first column of the first
	 * row, which fits single-row count queries.
	 */
	static int 计数(String sql, String... 参数) {
		DatabaseHelper 工具 = new DatabaseHelper();
		Cursor c = 工具.getReadableDatabase().rawQuery(sql, 参数);
		c.moveToNext();
		int n = c.getInt(0);
		c.close();
		工具.close();
		return n;
	}

	static void 返回(BoxMainActivity 首页) {
		// Only the key-down event is sent, and the looper is run afterwards so the navigation
		// takes effect.
		首页.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void 标签页各有页面栈_返回逐页退回_根上两秒内按两次退出() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		assertTrue(当前页(首页) instanceof BoxMygame);
		点(首页, R.id.单选按钮_版本信息);
		assertTrue(当前页(首页) instanceof BoxInfo);
		点(首页, R.id.单选按钮_游戏仓库);
		BoxAllgame 仓库 = (BoxAllgame) 当前页(首页);
		GridView 列表 = 仓库.仓库游戏列表;
		HostSetup.等待(() -> 列表.getChildCount() > 0, 10000);
		列表.performItemClick(列表.getChildAt(0), 0, 0);
		assertTrue(当前页(首页) instanceof BoxGameDetail);
		返回(首页);
		// Back returns to the same warehouse fragment object, not a new one.
		assertSame(仓库, 当前页(首页));
		// 根上: 第一次只提示; 超过2秒再按仍只提示; 2秒内再按关掉全部Activity
		返回(首页);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Sleeping 2.1 s goes past the two-second window, so the next press only shows the hint
		// again.
		Thread.sleep(2100);
		返回(首页);
		assertFalse(首页.isFinishing());
		返回(首页);
		assertTrue(首页.isFinishing());
	}

	@Test
	public void 玩家社区打开浏览器并选回上一个标签() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		点(首页, R.id.单选按钮_版本信息);
		点(首页, R.id.单选按钮_玩家社区);
		Intent 意图 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, 意图.getAction());
		assertEquals(UrlConfigManager.玩家评论url, 意图.getDataString());
		assertTrue(((RadioButton) 首页.findViewById(R.id.单选按钮_版本信息)).isChecked());
		assertTrue(当前页(首页) instanceof BoxInfo);
	}

	@Test
	public void 标签页内容按固定高度的标签栏缩放到屏幕() throws Exception {
		RuntimeEnvironment.setQualifiers("w1280dp-h720dp");
		BoxMainActivity 首页 = HostSetup.启动到首页();
		View 内容 = 首页.findViewById(R.id.tabcontent);
		// (720-2*60)/360 超出宽度, 按宽度 1280/800 缩放, 左右各留 240, 上下 360*0.6/2
		assertEquals(1.6f, 内容.getScaleX(), 1e-4);
		// 240 = (1280 − 800) / 2.
		assertEquals(240, 内容.getPaddingLeft());
		assertEquals(108, 内容.getPaddingTop());
	}
}
