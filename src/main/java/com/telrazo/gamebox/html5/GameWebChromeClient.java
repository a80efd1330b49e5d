package com.telrazo.gamebox.html5;

import android.content.Context;
import android.webkit.WebChromeClient;

public class GameWebChromeClient extends WebChromeClient {
	public GameWebChromeClient(Context context) {
	}
}
