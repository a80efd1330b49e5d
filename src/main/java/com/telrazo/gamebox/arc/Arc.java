/*
 * Shows the extra 游戏名称 in the main layout's text view and runs nothing else; back ends it through
 * the default activity handling.
 */
package com.telrazo.gamebox.arc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telrazo.gamebox.R;

/**
 * 替身: 街机模拟器画面的简单替身, 不运行游戏。街机模拟器是一个引擎, 这里不重建;
 * 只显示 游戏名称, 返回键结束。
 */
public class Arc extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// A missing extra gives null, which TextView shows as empty text.
		String 游戏名称 = getIntent().getStringExtra("游戏名称");
		((TextView) findViewById(R.id.TextView01)).setText(游戏名称);
	}
}
