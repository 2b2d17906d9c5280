/*
 * Gson target for a response whose data is a list of PushBean entries.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.PushBean;

import java.util.List;

public class PushHander extends JsonHandler {

	private static final long serialVersionUID = 1L;
	public List<PushBean> data;
}
