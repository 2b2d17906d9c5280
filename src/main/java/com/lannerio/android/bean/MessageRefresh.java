/*
 * Serializable counters of unread, read and discussion items tied to one message_id.
 */
package com.lannerio.android.bean;

/**
 * 最近消息刷新对象
 *
 */
public class MessageRefresh extends BaseData {
	private static final long serialVersionUID = 5422772406419709904L;
	public int unreads;
	public int reads;
	public int discussions;
	public int message_id;
	
}
