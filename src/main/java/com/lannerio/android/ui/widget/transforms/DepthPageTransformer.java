/*
 * ViewPager page transformer: pages leaving to the left slide normally, while the entering page is
 * held in place as it fades in and grows.
 */
package com.lannerio.android.ui.widget.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画：向左划走的页照常移动；右边进来的页停在原处，由小变大、由淡变实，
 * 看上去像从下层浮上来。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1f || position >= 1f) {
			// 完全在屏幕外
			page.setAlpha(0f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else if (position <= 0f) {
			// 当前页向左移出：默认滑动
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else {
			// 右边的页：抵消默认的滑动，停在原处缩放、渐显
			page.setAlpha(1f - position);
			// Cancels the pager's own slide; at position 0.5 a page gets alpha 0.5, shifts back
			// half its width, and scales to 0.75 + 0.25 * 0.5 = 0.875.
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
