/*
 * Holds a kid's id, name and avatar as a Serializable object, with equality and hashing over all
 * three fields, so two copies of the same kid compare equal only when nothing differs.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

/**
 * 班级里的宝宝（class/kids）。id 是服务器的宝宝 id，也是表的主键。
 */
public class Kid implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String avatar;

	public Kid() {
	}

	public Kid(Long id) {
		this.id = id;
	}

	public Kid(Long id, String name, String avatar) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 比较全部内容，KidRecordDbUtils.updateKidInfo 只在内容有变化时才更新
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Kid) {
			Kid kid = (Kid) o;
			return isSame(id, kid.id) && isSame(name, kid.name)
					&& isSame(avatar, kid.avatar);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal kids hash alike; for id 1, name "a" and
		// avatar null: 1, then 31*1+97=128, then 31*128+0=3968.
		int result = id == null ? 0 : id.hashCode();
		result = 31 * result + (name == null ? 0 : name.hashCode());
		result = 31 * result + (avatar == null ? 0 : avatar.hashCode());
		return result;
	}

	private static boolean isSame(Object a, Object b) {
		// Two nulls count as the same; a null against a non-null does not.
		return a == null ? b == null : a.equals(b);
	}

}
