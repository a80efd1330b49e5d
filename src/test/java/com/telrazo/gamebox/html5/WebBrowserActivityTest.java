/*
 * Checks WebBrowserActivity's GameWebView. setGameParams becomes the query of the asset index
 * page, script loads are held to that page, and exiting takes two back presses. On SDK 18 a
 * javascript: URL injects the WebSocket script, and an alert passes the game address to the chrome
 * client. WebSocketFactory sockets then report open, message and close by loading javascript:
 * URLs.
 */
package com.telrazo.gamebox.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.KeyEvent;
import android.webkit.JsResult;

import com.telrazo.gamebox.HostSetup;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

	@Test
	public void 大厅的参数进入游戏页地址_只开游戏自己的页面_按两次返回才退出() {
		// 和 BoxGameReady.startHtml5 一样: 游戏名称, 本机ip, 玩家名, 是否主机
		GameWebView.setGameParams("五子棋", "127.0.0.1", "玩家一", true);
		WebBrowserActivity 页面 = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
		// server is the ip, username is 玩家一 percent-encoded in UTF-8, and type=1 because the
		// player is the host.
		String 游戏页 = "file:///android_asset/mobile/index.html?server=127.0.0.1&username=%E7%8E%A9%E5%AE%B6%E4%B8%80&type=1";
		assertEquals(游戏页, shadowOf(页面.webview).getLastLoadedUrl());
		// 页面里的脚本和链接去不了别的地址
		页面.webview.LoadUrlFromJs("http://127.0.0.1:1/");
		页面.webview.LoadUrlFromJs("file:///android_asset/../../sdcard/a.html");
		// True means the WebView does not navigate to the foreign link itself.
		assertTrue(shadowOf(页面.webview).getWebViewClient().shouldOverrideUrlLoading(页面.webview, "http://127.0.0.1:1/"));
		assertEquals(游戏页, shadowOf(页面.webview).getLastLoadedUrl());
		页面.webview.LoadUrlFromJs("file:///android_asset/mobile/index.html");
		assertEquals("file:///android_asset/mobile/index.html", shadowOf(页面.webview).getLastLoadedUrl());
		// 第一次按返回只提示
		页面.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press sends both down and up; the second press finishes the activity on the
		// down event alone.
		页面.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(页面.isFinishing());
		页面.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(页面.isFinishing());

		GameWebView.setGameParams("坦克大战", "127.0.0.1", "玩家一", false);
		Robolectric.buildActivity(WebBrowserActivity.class).setup();
		assertEquals("游戏启动失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void API19以下页面的WebSocket经过桥() throws Exception {
		// Copy-on-write because the server thread adds messages while the test thread reads them.
		List<String> 收到 = new CopyOnWriteArrayList<>();
		// Port 0 lets the system choose a free port, so the test waits until getPort() is
		// non-zero.
		WebSocketServer 服务器 = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {
			}
			public void onMessage(org.java_websocket.WebSocket conn, String message) {
				收到.add(message);
				conn.send("白子 8 8");
			}
			public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
			}
			public void onError(org.java_websocket.WebSocket conn, Exception ex) {
			}
			public void onStart() {
			}
		};
		服务器.start();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is set to 18 by reflection to take the pre-19 bridge path; the saved value is
		// restored in finally so later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		try {
			HostSetup.等待(() -> 服务器.getPort() != 0, 5000);
			// 玩家'二 becomes %E7%8E%A9%E5%AE%B6%27%E4%BA%8C, and false gives type=2 in the expected
			// address.
			GameWebView.setGameParams("五子棋", "127.0.0.1", "玩家'二", false);
			WebBrowserActivity 页面 = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
			ShadowWebView 网页 = shadowOf(页面.webview);
			// 先跑 websocket.js, 再 alert 游戏页地址, GameWebChromeClient 打开它; 名字里的单引号不断开脚本
			String 脚本 = 网页.getLastLoadedUrl(), 游戏页 = "file:///android_asset/mobile/index.html?server=127.0.0.1&username=%E7%8E%A9%E5%AE%B6%27%E4%BA%8C&type=2";
			assertTrue(脚本.startsWith("javascript:") && 脚本.contains("WebSocketFactory.getInstance(url)"));
			assertTrue(脚本.endsWith(";alert('" + 游戏页 + "');"));
			// Robolectric's WebView runs no script, so the test calls onJsAlert itself with the
			// alert text and a no-op JsResult.
			网页.getWebChromeClient().onJsAlert(页面.webview, null, 游戏页, new JsResult(r -> { }));
			assertEquals(游戏页, 网页.getLastLoadedUrl());

			// 页面那边: new WebSocket(url) 经 WebSocketFactory.getInstance, 打开后 send
			WebSocketFactory 工厂 = (WebSocketFactory) 网页.getJavascriptInterface("WebSocketFactory");
			WebSocket ws = 工厂.getInstance("ws://127.0.0.1:" + 服务器.getPort());
			// Socket events arrive on another thread as javascript:WebSocket.on… URL loads, so the
			// test polls the last loaded URL.
			HostSetup.等待(() -> 网页.getLastLoadedUrl().startsWith("javascript:WebSocket.onopen("), 5000);
			ws.send("黑子 7 7");
			HostSetup.等待(() -> 网页.getLastLoadedUrl().startsWith("javascript:WebSocket.onmessage("), 5000);
			assertEquals("[黑子 7 7]", 收到.toString());
			// The payload names the socket by its id in _target and carries the reply text in
			// data.
			assertEquals("javascript:WebSocket.onmessage({\"_target\":\"" + ws.getId() + "\",\"data\":\"白子 8 8\"})",
					网页.getLastLoadedUrl());
			ws.close();
			HostSetup.等待(() -> 网页.getLastLoadedUrl().startsWith("javascript:WebSocket.onclose("), 5000);

			// API 17 以下脚本能经桥反射, 不加 GameWebView 桥
			assertNotNull(网页.getJavascriptInterface("GameWebView"));
			// A second activity is built at level 16 to show that the bridge depends on the SDK
			// level read at setup.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
			页面 = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
			assertNull(shadowOf(页面.webview).getJavascriptInterface("GameWebView"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			服务器.stop(1000);
		}
	}
}
