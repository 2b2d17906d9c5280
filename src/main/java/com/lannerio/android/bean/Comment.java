/*
 * Holds one page of CommentItem entries and the overall total. Only list and total have getters,
 * so g_id is read and written directly.
 */
package com.lannerio.android.bean;

import java.util.List;

/**
 * 一页评论和评论总数。g_id 由客户端填写（所属通知的 id）。
 */
public class Comment extends BaseData {
	private static final long serialVersionUID = 1L;
	public List<CommentItem> list;
	public int total;
	public int g_id;

	public List<CommentItem> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}
}
