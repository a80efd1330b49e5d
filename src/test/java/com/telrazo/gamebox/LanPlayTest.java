/*
 * Exercises LAN play from the main screen. It covers creating a host on the current wifi or a
 * hotspot, the host list and its refresh as hosts come and go, the lobby (BoxGameReady) with its
 * player list and QR code, joining by tapping a listed host or scanning the code, and parsing the
 * yc8p description string. BoxNetwork.addHost, addPlayer and delPlayer are called directly, as the
 * library callbacks would be. Helpers at the end navigate by 显示标签页 and 显示联机对战界面, fake a joined
 * wifi with 接上wifi, and read list rows and private static fields.
 */
package com.telrazo.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrazo.gamebox.arc.Arc;
import com.telrazo.gamebox.config.UserConfig;
import com.telrazo.gamebox.html5.WebBrowserActivity;
import com.telrazo.qrcode.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** 局域网联机: 建主、主机列表、扫码加入、大厅 */
@RunWith(RobolectricTestRunner.class)
public class LanPlayTest {
	/**
	 * Must agree with the address set by 接上wifi and with the host part of the expected QR string.
	 */
	static final String 本机IP = "192.168.1.23";

	@Test
	public void 当前wifi建主_大厅显示主机二维码() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxGameHostlist 主机列表 = 到主机列表(首页, "1000");
		assertEquals("三国志II", 文字(主机列表.v, R.id.文本_游戏名称));
		主机列表.v.findViewById(R.id.按钮_创建主机).performClick();
		// The first click comes before 接上wifi, so creating the host is refused with this dialog.
		assertEquals("无法创建当前局域网主机:\nwifi信号未成功连接",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		接上wifi(首页);
		主机列表.v.findViewById(R.id.按钮_创建主机).performClick();
		BoxGameReady 大厅 = 等到大厅(首页);
		assertTrue(BoxNetwork.isServer());
		assertTrue(大厅.v.findViewById(R.id.start_btn).hasOnClickListeners());
		assertTrue(二维码(大厅) != null);
		assertEquals(UserConfig.getUserName(), 最后一个玩家(大厅));
		// 二维码里的描述串能解析回本机的wifi配置和主机ip
		String 描述 = BoxGameReady.参数.getString("主机二维码");
		assertTrue(描述, 描述.startsWith("yc8p://" + 本机IP + "/?SSID=GameLAN?Key=12345678?aAA="));
		WifiConfiguration 配置 = BoxNetwork.解析网络协议描述(描述);
		assertEquals("\"GameLAN\"", 配置.SSID);
		assertEquals("\"12345678\"", 配置.preSharedKey);
		assertEquals("{1}", 配置.allowedKeyManagement.toString());
		assertEquals(本机IP, BoxNetwork.解析协议IP(描述));
	}

	@Test
	public void 自建热点建主_平台没有热点接口() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxGameHostlist 主机列表 = 到主机列表(首页, "1000");
		((RadioButton) 主机列表.v.findViewById(R.id.单选按钮_自建热点)).setChecked(true);
		主机列表.v.findViewById(R.id.按钮_创建主机).performClick();
		// String.valueOf avoids a null before any toast exists. The wait keys on the method name
		// in the error text.
		HostSetup.等待(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("setWifiApEnabled"), 10000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("开启热点并创建主机error:"));
		// The failure leaves wifi off and the host list on screen, with no lobby opened.
		assertFalse(wifi(首页).isWifiEnabled()); // 为开热点先关了wifi
		assertTrue(首页.当前fragment instanceof BoxGameHostlist);
	}

	@Test
	public void 退出大厅要确认_主机停止_再建只有本机() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		建主(首页, "1000");
		int 主机标识 = BoxNetwork.获取当前主机信息().主机标识;
		返回键(首页);
		AlertDialog 对话框 = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出主机?", shadowOf(对话框).getMessage().toString());
		对话框.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(首页.当前fragment instanceof BoxGameReady);
		退出大厅(首页);
		assertTrue(NetworkUiBridge.获取玩家列表().isEmpty());
		// After leaving, the player list is empty and the old 主机标识 is gone from the host list, so
		// the new host below starts with only this player.
		assertTrue(NetworkUiBridge.获取主机列表().stream().noneMatch(h -> h.主机标识 == 主机标识));
		((BoxGameHostlist) 首页.当前fragment).v.findViewById(R.id.按钮_创建主机).performClick();
		BoxGameReady 大厅 = 等到大厅(首页);
		assertEquals(1, NetworkUiBridge.获取玩家列表().size());
		assertEquals(UserConfig.getUserName(), 最后一个玩家(大厅));
	}

	@Test
	public void 扫描主机二维码加入() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		Bitmap 主机二维码 = 二维码(建主(首页, "1000"));
		String 描述 = BoxGameReady.参数.getString("主机二维码");
		int 主机标识 = BoxNetwork.获取当前主机信息().主机标识;
		// 开始游戏后离开大厅, 主机还在
		((BoxGameReady) 首页.当前fragment).v.findViewById(R.id.start_btn).performClick();
		HostSetup.等待(() -> 首页.当前fragment instanceof BoxGameHostlist && 首页.当前fragment.getView() != null, 5000);
		View 扫描按钮 = ((BoxGameHostlist) 首页.当前fragment).v.findViewById(R.id.按钮_二维码扫描);
		// 取消扫描
		扫描按钮.performClick();
		CaptureActivity 扫描 = HostSetup.打开(CaptureActivity.class);
		扫描.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(扫描.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(扫描).getResultCode());
		// 摄像头对着大厅的二维码
		扫描按钮.performClick();
		扫描 = HostSetup.打开(CaptureActivity.class);
		// Kept so that receiveResult below can match the result to this start-for-result request.
		Intent 请求 = shadowOf(首页).getNextStartedActivityForResult().intent;
		SurfaceView 预览 = (SurfaceView) 扫描.findViewById(R.id.preview_view);
		// Fires surfaceCreated on every callback registered on the preview, as the system would.
		// The private 摄像头 field is read only after this.
		for (SurfaceHolder.Callback 回调 : shadowOf(预览).getFakeSurfaceHolder().getCallbacks())
			回调.surfaceCreated(预览.getHolder());
		Field f = CaptureActivity.class.getDeclaredField("摄像头");
		f.setAccessible(true);
		Camera 摄像头 = (Camera) f.get(扫描);
		Camera.Size 大小 = 摄像头.getParameters().getPreviewSize();
		// The frame has the camera's preview size, with the lobby's QR bitmap centred on white.
		shadowOf(摄像头).invokePreviewCallback(NV21(主机二维码, 大小.width, 大小.height));
		CaptureActivity 扫描界面 = 扫描;
		HostSetup.等待(() -> 扫描界面.isFinishing(), 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(扫描).getResultCode());
		Intent 结果 = shadowOf(扫描).getResultIntent();
		assertEquals(描述, 结果.getStringExtra("result"));
		// 系统把结果交给首页; 设备加入扫到的wifi后报告这个网络
		shadowOf(首页).receiveResult(请求, Activity.RESULT_OK, 结果);
		WifiManager wm = wifi(首页);
		HostSetup.等待(() -> {
			if (shadowOf(wm).getLastEnabledNetwork() != null)
				shadowOf(wm.getConnectionInfo()).setNetworkId(shadowOf(wm).getLastEnabledNetwork().first);
			return 首页.当前fragment instanceof BoxGameReady && 首页.当前fragment.getView() != null;
		}, 20000);
		assertEquals(主机标识, BoxNetwork.获取当前主机信息().主机标识);
		assertFalse(BoxNetwork.isServer());
		assertNull(二维码((BoxGameReady) 首页.当前fragment));
	}

	@Test
	public void 街机大厅开始游戏打开Arc_点列表里的主机加入为客户端() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxGameReady 大厅 = 建主(首页, "1000");
		int 主机标识 = BoxNetwork.获取当前主机信息().主机标识;
		大厅.v.findViewById(R.id.start_btn).performClick();
		// Either activity may be started; for an arcade game the assertion below expects Arc.
		Intent 启动 = 等到启动(WebBrowserActivity.class, Arc.class);
		assertEquals(Arc.class.getName(), 启动.getComponent().getClassName());
		assertEquals("三国志II", 启动.getStringExtra("游戏名称"));
		HostSetup.等待(() -> 首页.当前fragment instanceof BoxGameHostlist, 5000);
		// 游戏开始后主机还在, 本机在里面
		ListView 列表 = (ListView) ((BoxGameHostlist) 首页.当前fragment).v.findViewById(R.id.ListView01);
		// Rows are found by 主机标识 because the list can also hold other hosts.
		HostSetup.等待(() -> 行(列表, 主机标识) >= 0, 5000);
		int i = 行(列表, 主机标识);
		View 行 = 列表.getAdapter().getView(i, null, 列表);
		assertEquals("Sango2", 文字(行, R.id.文本_游戏英文名));
		assertEquals(UserConfig.getUserName() + " 的游戏", 文字(行, R.id.文本_主机名称));
		assertEquals("(1/2)", 文字(行, R.id.文本_当前人数));
		列表.performItemClick(行, i, i);
		大厅 = 等到大厅(首页);
		assertFalse(BoxNetwork.isServer());
		assertFalse(大厅.v.findViewById(R.id.start_btn).hasOnClickListeners());
		assertNull(二维码(大厅));
		assertEquals(1, NetworkUiBridge.获取玩家列表().size());
		// 客户端离开: 主机还在, 人数减一
		退出大厅(首页);
		ListView 新列表 = (ListView) ((BoxGameHostlist) 首页.当前fragment).v.findViewById(R.id.ListView01);
		HostSetup.等待(() -> 行(新列表, 主机标识) >= 0 && "(0/2)".equals(
				文字(新列表.getAdapter().getView(行(新列表, 主机标识), null, 新列表), R.id.文本_当前人数)), 5000);
		assertTrue(NetworkUiBridge.获取玩家列表().isEmpty());
	}

	@Test
	public void html5大厅两人才能开始() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxGameReady 大厅 = 建主(首页, "5000");
		assertEquals("五子棋", 文字(大厅.v, R.id.文本_游戏名称));
		大厅.v.findViewById(R.id.start_btn).performClick();
		// With only the host in the lobby, start is refused with this toast.
		assertEquals("两个人才能开始游戏", ShadowToast.getTextOfLatestToast());
		BoxNetwork.addPlayer("对手", 1); // 另一台机器加入时本地库的回调
		ListView 玩家 = (ListView) 大厅.v.findViewById(R.id.PlayerList);
		HostSetup.等待(() -> 玩家.getAdapter().getCount() == 2, 5000);
		// Once the adapter shows both players, the same click starts WebBrowserActivity for this
		// game.
		大厅.v.findViewById(R.id.start_btn).performClick();
		Intent 启动 = 等到启动(WebBrowserActivity.class, Arc.class);
		assertEquals(WebBrowserActivity.class.getName(), 启动.getComponent().getClassName());
		BoxNetwork.delPlayer(1); // 对手离开
		HostSetup.等待(() -> 玩家.getAdapter().getCount() == 1, 5000);
		assertEquals(UserConfig.getUserName(), 最后一个玩家(大厅));
	}

	@Test
	public void 协议描述串的错误() throws Exception {
		// Fields follow the IP in a fixed order, each introduced by ?name=. An empty Key gives a
		// null preSharedKey, and {0, 2}, in BitSet's own toString format, sets bits 0 and 2.
		String 描述 = "yc8p://10.0.0.2/?SSID=AP?Key=?aAA={0}?aGC={}?aKM={0, 2}?aPC={}?aPr={1}";
		WifiConfiguration 配置 = BoxNetwork.解析网络协议描述(描述);
		assertNull(配置.preSharedKey); // 空密码
		assertEquals("{0, 2}", 配置.allowedKeyManagement.toString());
		// Only message prefixes are checked: a scheme other than yc8p, a missing ?aPr= field, and
		// a set written without the space after the comma.
		应出错("http://10.0.0.2/?SSID=AP?Key=?aAA={0}?aGC={}?aKM={}?aPC={}?aPr={}", "无效的协议描述符");
		应出错(描述.replace("?aPr={1}", ""), "未找到协议描述符号:?aPr=");
		应出错(描述.replace("{0, 2}", "{0,2}"), "BitSetByString");
		try {
			// Without /?SSID= after the host, the IP cannot be cut out, so parsing fails with this
			// message.
			BoxNetwork.解析协议IP("yc8p://10.0.0.2?Key=");
			fail();
		} catch (Exception e) {
			assertEquals("未找到协议描述符号:/?SSID=", e.getMessage());
		}
	}

	@Test
	public void 局域网广播地址() throws Exception {
		HostSetup.启动到首页();
		assertEquals("255.255.255.255", 广播地址()); // 没有DHCP信息
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 23 << 24 | 1 << 16 | 168 << 8 | 192; // 低字节是第一段
		dhcp.netmask = 0x00ffffff;
		shadowOf(wifi(BoxMainActivity.mainActivity)).setDhcpInfo(dhcp);
		BoxNetwork.同步_开启Wifi();
		assertEquals("192.168.1.255", 广播地址());
	}

	@Test
	public void 主机列表随主机增删刷新_再进来只登记一次() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxGameHostlist 主机列表 = 到主机列表(首页, "1000");
		返回键(首页);
		HostSetup.等待(() -> 首页.当前fragment instanceof BoxGameDetail && 首页.当前fragment.getView() != null, 5000);
		首页.显示联机对战界面();
		HostSetup.等待(() -> 主机列表.getView() != null, 5000);
		Field f = NetworkUiBridge.class.getDeclaredField("主机监听器列表");
		f.setAccessible(true);
		// Reflection on the private static listener list shows that the fragment, opened twice, is
		// registered once.
		assertEquals(1, ((List<?>) f.get(null)).stream().filter(l -> l == 主机列表).count());
		ListView 行列表 = (ListView) 主机列表.v.findViewById(R.id.ListView01);
		List<HostInfo> 列表 = NetworkUiBridge.获取主机列表();
		int 原有 = 列表.size();
		BoxNetwork.addHost("甲", "五子棋", 5000, 9001, 2, 1);
		BoxNetwork.addHost("乙", "三国志II", 1000, 9002, 4, 0);
		BoxNetwork.addHost("丙", "未知游戏", 1, 9003, 2, 0);
		// The two hosts for catalogued games are appended in call order with 游戏类型 html5 and mame.
		// The host for the unknown game stays in the list but never gets a row.
		assertEquals("html5", 列表.get(原有).游戏类型);
		assertEquals("mame", 列表.get(原有 + 1).游戏类型);
		HostSetup.等待(() -> 行(行列表, 9002) >= 0, 5000);
		assertEquals(-1, 行(行列表, 9003)); // 目录里没有的游戏不显示
		BoxNetwork.delHost(9002);
		// Deleting 9002 twice removes one entry only: the list goes from 原有 + 3 to 原有 + 2 with
		// 9001 still first.
		BoxNetwork.delHost(9002);
		assertEquals(原有 + 2, 列表.size());
		assertEquals(9001, 列表.get(原有).主机标识);
		HostSetup.等待(() -> 行(行列表, 9002) < 0, 5000);
		BoxNetwork.delHost(9001);
		BoxNetwork.delHost(9003);
		assertEquals(原有, 列表.size());
	}

	@Test
	public void 没装的游戏的大厅不接网络回调() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		BoxNetwork.addHost("丙", "未知游戏", 1, 9005, 2, 1);
		// Joins a host whose game is not in the catalogue, then opens the lobby. There is no
		// assertion; the test passes only if idling the looper after addPlayer throws nothing.
		BoxNetwork.加入主机(9005);
		首页.显示标签页(BoxGameReady.class);
		HostSetup.等待(() -> 首页.当前fragment instanceof BoxGameReady && 首页.当前fragment.getView() != null, 5000);
		BoxNetwork.addPlayer("对手", 1);
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			BoxNetwork.delPlayer(1);
			BoxNetwork.delHost(9005);
		}
	}

	@Test
	public void 扫到的主机不应答() throws Exception {
		BoxMainActivity 首页 = HostSetup.启动到首页();
		到主机列表(首页, "1000");
		接上wifi(首页);
		String 描述 = "yc8p://10.9.9.9/?SSID=GameLAN?Key=12345678?aAA={}?aGC={}?aKM={1}?aPC={}?aPr={}";
		shadowOf(首页).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", 描述));
		WifiManager wm = wifi(首页);
		HostSetup.等待(() -> {
			if (shadowOf(wm).getLastEnabledNetwork() != null)
				shadowOf(wm.getConnectionInfo()).setNetworkId(shadowOf(wm).getLastEnabledNetwork().first);
			return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加主机错误");
		}, 20000);
		assertEquals("加主机错误:\n找到ip:10.9.9.9 但是联系主机失败", ShadowToast.getTextOfLatestToast());
		assertTrue(首页.当前fragment instanceof BoxGameHostlist);
	}

	static BoxGameHostlist 到主机列表(BoxMainActivity 首页, String 游戏id) throws Exception {
		Bundle 参数 = new Bundle();
		参数.putString("游戏id", 游戏id);
		首页.显示标签页(BoxGameDetail.class, 参数); // 像点了我的游戏里的游戏
		HostSetup.等待(() -> 首页.当前fragment.getView() != null, 5000);
		首页.显示联机对战界面(); // 详情页的联机游戏按钮
		HostSetup.等待(() -> 首页.当前fragment instanceof BoxGameHostlist && 首页.当前fragment.getView() != null, 5000);
		return (BoxGameHostlist) 首页.当前fragment;
	}

	static BoxGameReady 建主(BoxMainActivity 首页, String 游戏id) throws Exception {
		BoxGameHostlist 主机列表 = 到主机列表(首页, 游戏id);
		接上wifi(首页);
		主机列表.v.findViewById(R.id.按钮_创建主机).performClick();
		return 等到大厅(首页);
	}

	static BoxGameReady 等到大厅(BoxMainActivity 首页) throws Exception {
		HostSetup.等待(() -> 首页.当前fragment instanceof BoxGameReady && 首页.当前fragment.getView() != null, 5000);
		BoxGameReady 大厅 = (BoxGameReady) 首页.当前fragment;
		// Waits until the adapter shows as many players as NetworkUiBridge holds, so callers read
		// a settled list.
		HostSetup.等待(() -> ((ListView) 大厅.v.findViewById(R.id.PlayerList)).getAdapter().getCount()
				== NetworkUiBridge.获取玩家列表().size(), 5000);
		return 大厅;
	}

	static void 退出大厅(BoxMainActivity 首页) throws Exception {
		返回键(首页);
		// POSITIVE confirms leaving, unlike the NEGATIVE choice earlier, which keeps the lobby.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostSetup.等待(() -> 首页.当前fragment instanceof BoxGameHostlist && 首页.当前fragment.getView() != null, 5000);
	}

	static void 返回键(Activity a) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** 本机连着 GameLAN (ip 192.168.1.23), 手机里存着它的配置 */
	static void 接上wifi(Activity a) throws Exception {
		WifiManager wm = wifi(a);
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"GameLAN\"";
		c.preSharedKey = "\"12345678\"";
		c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		WifiInfo 信息 = ShadowWifiInfo.newInstance();
		shadowOf(信息).setSSID("GameLAN");
		shadowOf(信息).setSupplicantState(SupplicantState.COMPLETED);
		// addNetwork stores the config and returns its id. Putting that id in the connection info
		// makes the saved config and the current link agree, and COMPLETED marks the link as
		// joined.
		shadowOf(信息).setNetworkId(wm.addNetwork(c));
		shadowOf(信息).setInetAddress(InetAddress.getByName(本机IP));
		shadowOf(wm).setConnectionInfo(信息);
	}

	static WifiManager wifi(Context c) {
		return (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	}

	static Intent 等到启动(Class<?>... 类) throws Exception {
		Intent[] 下一个 = new Intent[1];
		// Like HostSetup.打开, but it accepts any of several classes, waits 5 seconds and returns
		// the intent without building the activity.
		HostSetup.等待(() -> (下一个[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Arrays.stream(类).anyMatch(c -> c.getName().equals(下一个[0].getComponent().getClassName())), 5000);
		return 下一个[0];
	}

	static Bitmap 二维码(BoxGameReady 大厅) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) 大厅.v.findViewById(R.id.iv_qr_image)).getDrawable();
		// Returns null when the image view has no drawable, as on a client's lobby.
		return d == null ? null : d.getBitmap();
	}

	static String 最后一个玩家(BoxGameReady 大厅) {
		ListView 玩家 = (ListView) 大厅.v.findViewById(R.id.PlayerList);
		// Adapter items are maps read by nick_name. The "" + turns a missing name into the text
		// null.
		return "" + ((Map<?, ?>) 玩家.getAdapter().getItem(玩家.getAdapter().getCount() - 1)).get("nick_name");
	}

	static String 文字(View v, int id) {
		return "" + ((TextView) v.findViewById(id)).getText();
	}

	static int 行(ListView 列表, int 主机标识) {
		// Scans the rows in order and returns the first whose map holds this 主机标识, or -1.
		// Integer.valueOf(...).equals tolerates rows with no such key.
		for (int i = 0; i < 列表.getAdapter().getCount(); i++)
			if (Integer.valueOf(主机标识).equals(((Map<?, ?>) 列表.getAdapter().getItem(i)).get("主机标识")))
				return i;
		return -1;
	}

	/** 白底上居中放这张黑白图的 NV21 画面 */
	static byte[] NV21(Bitmap 图, int 宽, int 高) {
		// NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size,
		// so the frame holds 宽 * 高 * 3 / 2 bytes; 640 x 480 gives 460800.
		byte[] 帧 = new byte[宽 * 高 * 3 / 2];
		Arrays.fill(帧, 0, 宽 * 高, (byte) 255);
		// Chroma 128 carries no colour, so only the luma plane holds the picture.
		Arrays.fill(帧, 宽 * 高, 帧.length, (byte) 128);
		// Centring offsets; the bitmap must be no larger than the frame, or negative offsets break
		// the indexing.
		int x0 = (宽 - 图.getWidth()) / 2, y0 = (高 - 图.getHeight()) / 2;
		for (int y = 0; y < 图.getHeight(); y++)
			for (int x = 0; x < 图.getWidth(); x++)
				帧[(y0 + y) * 宽 + x0 + x] = (byte) Color.green(图.getPixel(x, y));
		return 帧;
	}

	static void 应出错(String 描述, String 消息) {
		try {
			BoxNetwork.解析网络协议描述(描述);
			fail(描述);
		} catch (Exception e) {
			// Only the message prefix must match, and the full message is shown if it does not.
			assertTrue(e.getMessage(), e.getMessage().startsWith(消息));
		}
	}

	static String 广播地址() throws Exception {
		Field f = BoxNetwork.class.getDeclaredField("当前局域网广播地址");
		f.setAccessible(true);
		// The field must be non-null here, because getHostAddress is called on it directly.
		return ((InetAddress) f.get(null)).getHostAddress();
	}
}
