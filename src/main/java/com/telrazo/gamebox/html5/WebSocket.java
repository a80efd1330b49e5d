/*
 * A Java-WebSocket client exposed to page scripts as a JavaScript interface. The page calls getId,
 * send and close. The library's callbacks run on its own thread, so each event is turned into a
 * javascript: url and posted to the handler, which loads it into the WebView. id routes each event
 * back to the matching socket object on the page.
 */
package com.telrazo.gamebox.html5;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;

/**
 * The page's WebSocket below API 19 (see websocket.js): send and close come from the page,
 * open/message/close/error go back to it through the WebView on the handler's thread.
 */
public class WebSocket extends WebSocketClient {
	private Handler handler;
	private WebView appView;
	private String id;

	public WebSocket(Handler handler, WebView view, URI uri, String id) {
		super(uri);
		this.handler = handler;
		this.appView = view;
		this.id = id;
	}

	/**
	 * The annotation makes the method callable from page script on newer WebViews, which expose
	 * only annotated methods.
	 */
	@JavascriptInterface
	public String getId() {
		return id;
	}

	@JavascriptInterface
	@Override
	public void send(String text) {
		super.send(text);
	}

	@JavascriptInterface
	@Override
	public void close() {
		super.close();
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		sendEvent("onopen", null);
	}

	@Override
	public void onMessage(String message) {
		sendEvent("onmessage", message);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		// Only the reason reaches the page; code and remote are dropped.
		sendEvent("onclose", reason);
	}

	@Override
	public void onError(Exception ex) {
		sendEvent("onerror", ex.toString());
	}

	// calls WebSocket.<event>({_target: id, data: ...}) of websocket.js
	private void sendEvent(String event, String data) {
		// JSONObject.quote escapes both values into JSON strings. Example: id "s1" and message hi
		// give javascript:WebSocket.onmessage({"_target":"s1","data":"hi"}).
		final String js = "javascript:WebSocket." + event + "({\"_target\":" + JSONObject.quote(id)
				+ ",\"data\":" + JSONObject.quote(data) + "})";
		// The WebView must be touched on its own thread, so loadUrl goes through the handler.
		handler.post(new Runnable() {
			public void run() {
				appView.loadUrl(js);
			}
		});
	}
}
