/*
 * A ViewGroup that places its children side by side at fixed 450-pixel steps, each laid out at the
 * full size of this container, so children wider than the step overlap.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

public class OverPageView extends ViewGroup {
	public OverPageView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int lb = 0;
		int leftbase = lb;
		int topbase = 0;
		int containerwidth = getWidth();
		int containerheight = getHeight();
		int scrollViewPagewidth = getMeasuredWidth();
		int scrollViewPageHeight = getMeasuredHeight();
		int childcount = getChildCount();
		// 子View依次以450像素的间隔横向排列
		for (int i = 0; i < childcount; i++) {
			// Child i starts at 450×i, e.g. the third child at 900.
			leftbase = 450 * i;
			getChildAt(i).layout(leftbase, topbase, leftbase + containerwidth,
					topbase + containerheight);
		}
	}
}
