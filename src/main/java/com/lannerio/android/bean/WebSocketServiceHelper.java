/*
 * Serializable bean pairing a groupId with an activity name and a status flag.
 */
package com.lannerio.android.bean;

public class WebSocketServiceHelper extends BaseData {
	private static final long serialVersionUID = 1L;
	public int groupId;
	public String activity;
	public boolean activityStatus;

}
