/*
 * Root layout that detects the soft keyboard opening by watching its own height shrink:
 * onSizeChanged compares the old and new heights and, on a large enough drop, posts a call to the
 * public listener field.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局：软键盘弹出时窗口变矮，高度明显变小时通知 listener。
 */
public class InputListenerLinearLayout extends LinearLayout {

	/** 高度缩小超过这么多（dp）才算软键盘弹出 */
	private static final int SOFT_INPUT_MIN_HEIGHT_DP = 100;

	public interface SoftInputListener {
		void onSoftInputShow();
	}

	public SoftInputListener listener;

	public InputListenerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 100 dp converted to pixels; at density 2.0 this is 200, so a 150 px drop is ignored.
		int minDiff = (int) (SOFT_INPUT_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// oldh is 0 on the first sizing, which must not count as the keyboard; a growing height
		// gives a negative difference and never fires.
		if (oldh != 0 && oldh - h > minDiff) {
			// 等这一轮布局完成后再回调，子视图已是新的大小
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onSoftInputShow();
					}
				}
			});
		}
	}
}
