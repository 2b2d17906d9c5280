/*
 * Serializable bean carrying a single alert string on top of the inherited id.
 */
package com.lannerio.android.bean;

public class FilterAlertInfo extends BaseData{
	
	private static final long serialVersionUID = 1L;
	public String alert;
}
