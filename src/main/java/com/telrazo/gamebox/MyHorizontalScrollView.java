/*
 * A horizontal scroll view that, after each scroll change, asks its BoxMygame to reposition the
 * scroll hint. The owner sets fragment, and while it is null scrolling works without the hint.
 */
package com.telrazo.gamebox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 我的游戏列表的横向滚动控件, 滚动时移动列表下方的滚动提示
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	BoxMygame fragment;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (fragment != null)
			fragment.计算游戏列表下方的滚动提示位置();
	}
}
