/*
 * Serializable holder for one uri string, nested inside PushBean as its custom field.
 */
package com.lannerio.android.bean;

public class PushCustomUrl extends BaseData {
	private static final long serialVersionUID = 1L;
	public String uri;

}
