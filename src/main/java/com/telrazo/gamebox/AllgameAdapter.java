/*
 * Feeds the grid from a list of its own, which the superclass holds; notifyDataSetChanged refills
 * that list from fragment.游戏数据列表 before telling the views. fragment must be set before the first
 * notify.
 */
package com.telrazo.gamebox;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏仓库列表的数据适配器
 * 仓库的游戏列表在后台线程里换成新的列表, 所以格子显示的是通知刷新时(界面线程)取的一份拷贝
 */
class AllgameAdapter extends SimpleAdapter {
	BoxAllgame fragment;
	private final List<Map<String, ?>> 显示数据;

	public AllgameAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		// The caller's list is copied, so later changes to it show only after a notify.
		this(context, new ArrayList<Map<String, ?>>(data), resource, from, to);
	}

	private AllgameAdapter(Context context, ArrayList<Map<String, ?>> 显示数据, int resource, String[] from, int[] to) {
		super(context, 显示数据, resource, from, to);
		this.显示数据 = 显示数据;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is refilled in place, because the superclass keeps a reference to this same
		// list object.
		显示数据.clear();
		显示数据.addAll(fragment.游戏数据列表);
		super.notifyDataSetChanged();
	}
}
