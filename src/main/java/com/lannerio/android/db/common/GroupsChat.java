/*
 * Holds one group chat message, text or image, with its server and local ids, sender, time, status
 * and an optional attached Image. Two fields carry the message's identity: g_chat_id and local_id,
 * which equals compares and resetImage copies onto the attached image, and an atomic counter
 * tracks image upload progress.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupsChat implements Serializable {//实现Serializable-使该实体类可序列化
	// 更改 serialVersionUID 之后意味着类的版本进行了修改
	// 将引发类版本的 InvalidClassExceptions
	private static final long serialVersionUID = 1L;// 一旦声明一般不能改变，
	/**
	 * Neither constructor sets filtered and alert, so they stay false and the empty string unless
	 * set.
	 */
	private Boolean filtered = false;
	private String alert = "";
	/**
	 *   文本消息
	 */
	public static final int TYPE_TEXT = 0;
	/**
	 *   图片消息 
	 */
	public static final int TYPE_IMAGE = 1;
	/**
	 * Row key; separate from g_chat_id and local_id, which equals uses instead.
	 */
	private Long id;
	private Integer g_chat_id=0;
	private String sender;
	private Integer sender_id=0;
	private Integer cg_id=0;
	private String avatar_url;
	private Integer created_at=0;
	private String text;
	private Integer type=0;
	private Integer local_id=0;
	private Integer status=0;
	private Integer class_id=0;
	/**
	 * Public with a getter and setter; defaults to 1 and no constructor sets it.
	 */
	public Integer p2p=1;
	/**
	 * 图片上传进度
	 */
	public AtomicInteger progress=new AtomicInteger(0);
	/**
	 * Attached image, null for plain text; its ids are kept in step with this message by
	 * resetImage.
	 */
	public Image image=null;

	public Integer getP2p() {
		return p2p;
	}
	public void setP2p(Integer p2p) {
		this.p2p = p2p;
	}
	public GroupsChat() {
	}

	public Boolean getFiltered() {
		return filtered;
	}
	public void setFiltered(Boolean filtered) {
		this.filtered = filtered;
	}
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public Integer getClass_id() {
		return class_id;
	}
	public void setClass_id(Integer class_id) {
		this.class_id = class_id;
	}
	public GroupsChat(Long id) {
		this.id = id;
	}

	/**
	 * Sets only the stored columns; p2p, class_id, filtered, alert, progress and image keep their
	 * defaults.
	 */
	public GroupsChat(Long id, Integer g_chat_id, String sender, Integer sender_id,
					  Integer cg_id, String avatar_url, Integer created_at, String text, Integer type,
					  Integer local_id, Integer status) {
		this.id = id;
		this.g_chat_id = g_chat_id;
		this.sender = sender;
		this.sender_id = sender_id;
		this.cg_id = cg_id;
		this.avatar_url = avatar_url;
		this.created_at = created_at;
		this.text = text;
		this.type = type;
		this.local_id = local_id;
		this.status = status;
	}
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getG_chat_id() {
		return g_chat_id;
	}

	public void setG_chat_id(Integer g_chat_id) {
		this.g_chat_id = g_chat_id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Integer getSender_id() {
		return sender_id;
	}

	public void setSender_id(Integer sender_id) {
		this.sender_id = sender_id;
	}

	public Integer getCg_id() {
		return cg_id;
	}

	public void setCg_id(Integer cg_id) {
		this.cg_id = cg_id;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public Integer getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Integer created_at) {
		this.created_at = created_at;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLocal_id() {
		return local_id;
	}

	public void setLocal_id(Integer local_id) {
		this.local_id = local_id;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * Copies this message's g_chat_id and local_id onto the attached image so both carry the same
	 * ids; call it after those ids change; does nothing when no image is attached.
	 */
	public void resetImage(){
		if (image!=null) {
			image.setG_chat_id(g_chat_id);
			image.setLocal_id(local_id);
		}

	}
	/**
	 * Both ids must match: two messages with g_chat_id 0 are equal only when their local_id values
	 * are equal; a null id in either object throws a NullPointerException.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof GroupsChat) {
			GroupsChat copy = (GroupsChat)o;
			result = ((this.g_chat_id.intValue()==copy.getG_chat_id().intValue()) && (this.local_id.intValue()==copy.getLocal_id().intValue()));
		}
		return result;
	}

}
