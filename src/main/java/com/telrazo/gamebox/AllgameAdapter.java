package com.telrazo.gamebox;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 游戏仓库列表的数据适配器
 */
class AllgameAdapter extends SimpleAdapter {
	BoxAllgame fragment;

	public AllgameAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
