/*
 * Serializable wrapper around a list of GroupsChat records; it does not extend BaseData, so it
 * carries no id.
 */
package com.lannerio.android.bean;

import com.lannerio.android.db.common.GroupsChat;

import java.io.Serializable;
import java.util.List;

/**
 * GroupsChat 链表数据对象
 *
 */
public class GroupsChatDatas implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<GroupsChat> datas;
	
    
}
