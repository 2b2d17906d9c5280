/*
 * Response wrapper extending JsonHandler that carries a single Setting as its data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.Setting;

public class SettingHandler extends JsonHandler {

	private static final long serialVersionUID = -8592958874619041438L;
	public Setting data;

}
