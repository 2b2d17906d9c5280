/*
 * Response wrapper extending JsonHandler that carries one SharedInfo object as its data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.SharedInfo;

public class SharedInfoHandler extends JsonHandler {

	private static final long serialVersionUID = 1L;
	public SharedInfo data;

}
