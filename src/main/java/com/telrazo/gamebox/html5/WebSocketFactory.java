/*
 * Exposed to page scripts as a bridge: getInstance parses the URL, creates a WebSocket bound to
 * the shared Handler and WebView, records it in socketList and starts connecting.
 */
package com.telrazo.gamebox.html5;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URI;
import java.util.Random;
import java.util.Vector;

public class WebSocketFactory {
	private Handler handler;
	private Vector<WebSocket> socketList = new Vector<WebSocket>();
	WebView appView;
	
	public WebSocketFactory(Handler h,WebView appView){
		this.appView = appView;
		this.handler = h;
	}
	public Vector<WebSocket> getSocketList(){
		return this.socketList;
	}
	
	@JavascriptInterface
	public WebSocket getInstance(String url) {
		WebSocket ret = null;
		try {
			URI serverURI = new URI(url);
			ret = new WebSocket(this.handler,this.appView, serverURI, getRandomUniqueId());
			this.socketList.add(ret);
			ret.connect();
		} catch (Exception e) {
			Log.e("websocket",e.toString());
			ret = null;
		}
		return ret;
	}

	@JavascriptInterface
	private String getRandomUniqueId(){
		Random r = new Random();
		// Ids are "WEBSOCKET." followed by a number from 0 to 99.
		return "WEBSOCKET." + r.nextInt(100);
	}
}
