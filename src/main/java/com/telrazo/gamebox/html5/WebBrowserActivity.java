/*
 * Full-screen host for GameWebView that shows a toast when loadGame fails and turns the back key
 * into a press-twice-to-exit gesture.
 */
package com.telrazo.gamebox.html5;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

public class WebBrowserActivity extends Activity {

	/**
	 * Starts at zero, so the first back press is always more than 2000 ms after it and only shows
	 * the toast.
	 */
	private long exitTime = 0;

	GameWebView webview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = new GameWebView(this);
		if (webview.loadGame())
			setContentView(webview);
		else
			Toast.makeText(getApplicationContext(), "游戏启动失败！",
					Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// Ignores auto-repeat, so holding the key down counts as one press.
				if (event.getRepeatCount() == 0) {
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						Toast.makeText(getApplicationContext(), "再按一次退出游戏",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}
				break;
			case KeyEvent.ACTION_UP:
				break;
			default:
				break;
			}
			// 返回键到此为止, 否则默认处理在第一次按下时就关掉页面
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
