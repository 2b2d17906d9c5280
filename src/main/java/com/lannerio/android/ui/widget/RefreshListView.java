/*
 * ListView that reports whether its first row's top edge or its last row's bottom edge lies fully
 * inside the padded content area. Both checks return true for a missing or empty adapter, or when
 * no rows are laid out, so a pull gesture may start.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可单独在布局里用的 ListView；放进 PullToRefreshListView 时，由它判断能否开始下拉 / 上拉。
 */
public class RefreshListView extends ListView {

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 第一行的顶边已完全露出（空列表也算），此时可以下拉
	 */
	public boolean isFirstItemVisible() {
		ListAdapter adapter = getAdapter();
		if (adapter == null || adapter.isEmpty() || getChildCount() == 0) {
			return true;
		}
		if (getFirstVisiblePosition() == 0) {
			View first = getChildAt(0);
			// Row 0 is on screen, but it counts only when not scrolled above the top padding; a
			// top of -5 with padding 0 gives false.
			return first != null && first.getTop() >= getPaddingTop();
		}
		return false;
	}

	/**
	 * 最后一行的底边已完全露出（空列表也算），此时可以上拉
	 */
	public boolean isLastItemVisible() {
		ListAdapter adapter = getAdapter();
		if (adapter == null || adapter.isEmpty() || getChildCount() == 0) {
			return true;
		}
		int lastIndex = getCount() - 1;
		int lastVisible = getLastVisiblePosition();
		if (lastVisible >= lastIndex) {
			// Child views are indexed from the first visible position, so the last adapter row is
			// child number lastVisible minus firstVisible.
			View last = getChildAt(lastVisible - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getHeight() - getPaddingBottom();
		}
		return false;
	}
}
