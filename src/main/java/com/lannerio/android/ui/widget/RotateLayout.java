/*
 * ViewGroup that shows its first child turned by a multiple of 90 degrees. Measuring swaps the
 * width and height specs for 90 and 270, and layout centres the child at its unrotated size.
 * setOrientation turns the child through its rotation property, animated along the shorter way,
 * and requests layout only when the sideways state flips. Children after the first are neither
 * measured nor laid out.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把唯一的子视图按设备方向转过来显示，degree 为 0/90/180/270（逆时针）。
 * 转 90/270 度时宽高互换，子视图居中摆放后绕中心旋转。
 */
public class RotateLayout extends ViewGroup implements Rotatable {

	private static final int ANIMATION_DURATION = 300;

	private int mOrientation = 0;

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View getChild() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private boolean isSideways() {
		return mOrientation == 90 || mOrientation == 270;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChild();
		if (child == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		int w;
		int h;
		if (isSideways()) {
			// Sideways, the child is measured with swapped specs and its size is swapped back, so
			// a 100x200 child makes a 200x100 layout.
			measureChild(child, heightMeasureSpec, widthMeasureSpec);
			w = child.getMeasuredHeight();
			h = child.getMeasuredWidth();
		} else {
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			w = child.getMeasuredWidth();
			h = child.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChild();
		if (child == null) {
			return;
		}
		int cw = child.getMeasuredWidth();
		int ch = child.getMeasuredHeight();
		// Offsets can be negative: that 100x200 child in a 200x100 box sits at left 50, top -50,
		// and rotating it about its centre makes it fit the box.
		int left = (r - l - cw) / 2;
		int top = (b - t - ch) / 2;
		child.layout(left, top, left + cw, top + ch);
	}

	@Override
	public void setOrientation(int degree, boolean animation) {
		// Normalises any int into 0..359, so -90 becomes 270.
		degree = ((degree % 360) + 360) % 360;
		View child = getChild();
		if (child == null) {
			mOrientation = degree;
			return;
		}
		// Compared before mOrientation is overwritten, because isSideways reads the old value.
		boolean sizeChanged = isSideways() != (degree == 90 || degree == 270);
		mOrientation = degree;
		// 视图的 rotation 是顺时针的，方向角是逆时针的
		float target = (360 - degree) % 360;
		child.animate().cancel();
		if (animation) {
			float current = child.getRotation();
			// Takes the shortest turn: going from 350 to a target of 90, the raw difference of
			// -260 becomes 100, ending at 450, which looks the same as 90.
			float diff = (target - current) % 360;
			if (diff > 180) {
				diff -= 360;
			} else if (diff < -180) {
				diff += 360;
			}
			child.animate().rotation(current + diff).setDuration(ANIMATION_DURATION);
		} else {
			child.setRotation(target);
		}
		if (sizeChanged) {
			requestLayout();
		}
	}
}
