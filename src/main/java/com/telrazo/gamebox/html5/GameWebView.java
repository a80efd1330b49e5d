/*
 * Hosts the HTML5 game in a WebView. setGameParams stores the game, server, user and role in
 * static fields, and it must run before loadGame because setGamePageZoom and buildGameUrl call
 * equals on curGameName. loadGame configures JavaScript and the clients, scales the page, builds
 * an asset URL that carries the parameters as query values, and loads it. Before KitKat the load
 * goes through loadUrlWithWebSocket, which first injects websocket.js and exposes a
 * WebSocketFactory bridge for it. The context passed in must be an Activity, since the zoom step
 * casts it to one.
 */
package com.telrazo.gamebox.html5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

@SuppressLint("SetJavaScriptEnabled")
public class GameWebView extends WebView {
	private static String curGameName;
	private static String serverIp;
	private static boolean isServer;
	private static String userName;
	private static final String LOG_TAG = "gamewebview";
	Context context;
	
	public static void setGameParams(String gname,String ip,String uname,boolean isserver){
		curGameName = gname;
		serverIp	= ip;
		userName	= uname;
		isServer    = isserver;
	}

	public GameWebView(Context context) {
		super(context);
		this.context = context;
	}

	public boolean loadGame() {

		// WebSettings get
		WebSettings bSet = this.getSettings();

		// WebBrowser initialize
		bSet.setJavaScriptEnabled(true);
		// No-cache mode makes the page and its scripts load from their source each time instead of
		// from the cache.
		bSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		bSet.setSupportZoom(false);
		this.setGamePageZoom();

		//setWebViewClient
		this.setWebViewClient(new GameWebViewClient());

		//setWebChromeClient
		this.setWebChromeClient(new GameWebChromeClient(context));

		//add JavaScript Interface
		// API 17 以下页面里的脚本能经桥反射调用任何 Java 方法, 这个桥只在 17 以上加
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			this.addJavascriptInterface(this, "GameWebView");

		String url = this.buildGameUrl().trim();
		// An empty URL means curGameName matched no known game, so nothing loads and loadGame
		// reports failure.
		if (!url.equals("")) {
			Log.d(LOG_TAG, "webview loading url: " + url);
			return this.loadUrlWithWebSocket(url);
		}else{
			return false;
		}

	}

	@JavascriptInterface
	public void LoadUrlFromJs(String url) {
		// 只打开游戏自己的页面: 别处的页面里的脚本也会拿到这些桥
		if (GameWebViewClient.是游戏页面(url))
			this.loadUrl(url);
	}

	// Scale the game page so that it fits on the screen.
	private void setGamePageZoom() {
		// Get the screen size(width * height)
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		if (curGameName.equals("五子棋")) {
			int gameStdWidth = 360;
			int gameStdHeight = 560;
			// Each axis gets its own percent scale; a 1080x1920 screen gives 300 horizontally and
			// 343 vertically, and the smaller value, 300, is used so the whole 360x560 page fits.
			int ZoomPercentageH = Math.round((float) screenWidth * 100 / gameStdWidth);
			int ZoomPercentageV = Math.round((float) screenHeight * 100 / gameStdHeight);

			setInitialScale( ZoomPercentageH < ZoomPercentageV ? ZoomPercentageH
					: ZoomPercentageV);
		}

	}

	private String buildGameUrl() {
		StringBuilder url = new StringBuilder();

		if (curGameName.equals("五子棋")) {
			url.append("file:///android_asset/");
			url.append("mobile/index.html");

			url.append("?server=");
			// Uri.encode escapes characters that would otherwise break the query string.
			url.append(Uri.encode(serverIp));
			url.append("&username=");
			url.append(Uri.encode(userName));
			if(isServer)
				url.append("&type=1");
			else
				url.append("&type=2");
		}

		return url.toString();
	}

	/*
	 * We need our own implemented 'WebSocket' API.
	 * WebView can't support this function for API level less than 19(Andriod 4.4).
	 */
	private boolean loadUrlWithWebSocket(String strUrl){
		boolean ret = true;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT &&
				!strUrl.startsWith("javascript:")){
			//add JavaScript Interface
			this.addJavascriptInterface(new WebSocketFactory(new Handler(), this), "WebSocketFactory");

			String strWebSocket = getWebSocketJavascript().trim();
			if(!strWebSocket.equals("")){
				//Firstly, load the os custom websocket part.
				strWebSocket = "javascript:"
						+ strWebSocket
						+ ";alert('" + strUrl.replace("'", "%27") + "');";//Secondly, add os customized code to the last position.
				this.loadUrl(strWebSocket);
			}else{
				// An empty script, for example when the asset could not be read, makes loadGame
				// report failure.
				ret = false;
			}
		}else{
			this.loadUrl(strUrl);
		}
		return ret;
	}

	private String getWebSocketJavascript(){
		InputStream is = null;
		StringBuilder strJavascript = new StringBuilder();
		try {
			is = this.getResources().getAssets().open("websocket.js");
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line;
			while (true) {
				line = bufReader.readLine();
				if (line == null)
					break;
				strJavascript.append(line);
				// Keeps the line breaks, so a // comment in the script cannot swallow the code
				// that follows it once the lines are joined.
				strJavascript.append("\n");
			}
			is.close();
		} catch (Exception e) {
			if (e instanceof InvocationTargetException) {
				Throwable targetEx = ((InvocationTargetException) e)
						.getTargetException();
				if (targetEx != null) {
					Log.e(LOG_TAG, targetEx.getMessage());
				}
			}
			// On any failure the text read so far, which may be empty, is still returned.
			Log.e(LOG_TAG, Log.getStackTraceString(e));
		}
		return strJavascript.toString();
	}

}
