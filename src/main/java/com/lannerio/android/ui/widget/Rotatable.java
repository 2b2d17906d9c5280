/*
 * Callback for components that follow a device orientation change, given in degrees and optionally
 * animated.
 */
package com.lannerio.android.ui.widget;

public interface Rotatable {

	/**
	 * 当设备方向改变时调用
	 */
	public void setOrientation(int degree, boolean animation);
}
