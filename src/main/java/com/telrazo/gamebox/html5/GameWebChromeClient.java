/*
 * A chrome client that turns an alert carrying a game page url into navigation and leaves every
 * other alert to the WebView; the test is GameWebViewClient.是游戏页面.
 */
package com.telrazo.gamebox.html5;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class GameWebChromeClient extends WebChromeClient {
	public GameWebChromeClient(Context context) {
	}

	// Below API 19 GameWebView runs websocket.js and then alerts the game page's url: open it.
	// The page's own alerts get the WebView's dialog.
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if (!GameWebViewClient.是游戏页面(message))
			return super.onJsAlert(view, url, message, result);
		view.loadUrl(message);
		// confirm lets the page's script continue past the alert, and returning true suppresses
		// the default dialog.
		result.confirm();
		return true;
	}
}
