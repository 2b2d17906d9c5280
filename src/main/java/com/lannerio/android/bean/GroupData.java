/*
 * Wraps a list of Groups in the public data field; getData returns it as stored, or null if it was
 * never set.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.common.Groups;

import java.util.List;

/**
 * chat_groups 返回的群组列表
 */
public class GroupData extends BaseData {
	private static final long serialVersionUID = 1L;
	public List<Groups> data;

	public List<Groups> getData() {
		return data;
	}
}
