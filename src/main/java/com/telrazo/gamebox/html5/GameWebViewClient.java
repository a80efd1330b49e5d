package com.telrazo.gamebox.html5;

import android.webkit.WebViewClient;

public class GameWebViewClient extends WebViewClient {
}
