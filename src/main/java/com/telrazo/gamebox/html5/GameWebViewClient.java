/*
 * Keeps the WebView on packaged asset pages: game page urls are loaded, and every navigation is
 * reported as handled.
 */
package com.telrazo.gamebox.html5;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GameWebViewClient extends WebViewClient {

	// the page's links to the game's own pages open in the game view; other links open nowhere,
	// since their scripts would get the view's bridges
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (是游戏页面(url))
			view.loadUrl(url);
		// Returning true for every url stops the WebView's own load.
		return true;
	}

	// 游戏自己的页面: 打包的 assets 里, 路径不出这个目录
	static boolean 是游戏页面(String url) {
		return url.startsWith("file:///android_asset/") && !Uri.parse(url).getPath().contains("..");
	}
}
