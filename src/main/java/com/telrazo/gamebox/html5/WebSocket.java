package com.telrazo.gamebox.html5;

import android.os.Handler;
import android.webkit.WebView;

import java.net.URI;

public class WebSocket {
	public WebSocket(Handler handler, WebView view, URI uri, String id) {
	}

	public void connect() {
	}
}
