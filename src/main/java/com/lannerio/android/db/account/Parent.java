/*
 * Holds a parent who is linked or invited to a child, as a greenDAO entity stored by ParentDao.
 * Equality and hashing use only kid_id and mobile. Two objects with different id, name, role or
 * unconfirm still count as equal, so a set or list lookup finds a parent by child and phone alone.
 */
package com.lannerio.android.db.account;

import java.io.Serializable;

/**
 * 孩子的家长（已关联或已邀请）。同一个孩子下按手机号区分，equals 与 ParentDbUtils 的 kid_id + mobile 一致。
 */
public class Parent implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;// 本地
	public Long kid_id;// 孩子id
	public String mobile;
	private String name;
	private String role;
	/**
	 * true 表示邀请尚未被确认
	 */
	private Boolean unconfirm = false;

	public Parent() {
	}

	public Parent(Long id) {
		this.id = id;
	}

	/**
	 * ParentDao.readEntity calls this with arguments in column order. A null unconfirm replaces
	 * the false default.
	 */
	public Parent(Long id, Long kid_id, String mobile, String name,
			String role, Boolean unconfirm) {
		this.id = id;
		this.kid_id = kid_id;
		this.mobile = mobile;
		this.name = name;
		this.role = role;
		this.unconfirm = unconfirm;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getKid_id() {
		return kid_id;
	}

	public void setKid_id(Long kid_id) {
		this.kid_id = kid_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Boolean getUnconfirm() {
		return unconfirm;
	}

	public void setUnconfirm(Boolean unconfirm) {
		this.unconfirm = unconfirm;
	}

	@Override
	public boolean equals(Object obj) {
		// A null kid_id or mobile matches only a null on the other side, so two parents with
		// unknown mobiles under the same child are equal.
		if (obj != null && obj instanceof Parent) {
			Parent parent = (Parent) obj;
			return (kid_id == null ? parent.kid_id == null : kid_id.equals(parent.kid_id))
					&& (mobile == null ? parent.mobile == null : mobile.equals(parent.mobile));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal parents hash alike. With both fields
		// null the result is 0; with kid_id 5 and mobile null it is 31 * 5 = 155.
		int result = kid_id == null ? 0 : kid_id.hashCode();
		result = 31 * result + (mobile == null ? 0 : mobile.hashCode());
		return result;
	}

}
