package com.telrazo.gamebox.arc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telrazo.gamebox.R;

/**
 * 街机游戏画面: 游戏核心已经由 BoxNetwork 的 ninitSingleGame 启动, 这里显示 游戏名称 的游戏,
 * 返回键结束。
 */
public class Arc extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String 游戏名称 = getIntent().getStringExtra("游戏名称");
		((TextView) findViewById(R.id.TextView01)).setText(游戏名称);
	}
}
