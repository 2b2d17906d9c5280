/*
 * Serializable holder for a school a child is linked to. It carries a local row id, the
 * server-side school id, the kid id and the id and name of the joined class. Text fields default
 * to empty strings and unconfirm defaults to true, so a bare instance has no null text. Equality
 * joins the school id with the class id, which lets one school appear once per class.
 */
package com.lannerio.android.db.account;

import java.io.Serializable;

public class School implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;// 本地
	public Long school_id;// 服务器端的id
	public Long kid_id;// 孩子id
	/**
	 * Only the no-arg and id constructors keep this default; the full constructor stores whatever
	 * it is passed, null included.
	 */
	private Boolean unconfirm = true;
	private String class_name = "";
	public String name = "";
	public String school_log = "";// 学校标志
	public String town = "";
	public String street = "";
	public Long class_id;// 加入班级的id
	public String abbr;// 学校简称

	public School() {
	}

	public School(Long id) {
		this.id = id;
	}

	/**
	 * school_log, town and street are not parameters here and keep their empty-string defaults.
	 */
	public School(Long id, Long school_id, Long kid_id, String name,
			String class_name, String abbr, Boolean unconfirm, Long class_id) {
		this.id = id;
		this.school_id = school_id;
		this.kid_id = kid_id;
		this.name = name;
		this.class_name = class_name;
		this.abbr = abbr;
		this.unconfirm = unconfirm;
		this.class_id = class_id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSchool_id() {
		return school_id;
	}

	public void setSchool_id(Long school_id) {
		this.school_id = school_id;
	}

	public Long getKid_id() {
		return kid_id;
	}

	public void setKid_id(Long kid_id) {
		this.kid_id = kid_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public Boolean getUnconfirm() {
		return unconfirm;
	}

	public void setUnconfirm(Boolean unconfirm) {
		this.unconfirm = unconfirm;
	}

	public Long getClass_id() {
		return class_id;
	}

	public void setClass_id(Long class_id) {
		this.class_id = class_id;
	}

	/**
	 * Both school_id values are unboxed, so both must be set. Example: school 5 class 10 vs school
	 * 5 class 11 is not equal; school 5 with both class ids null is equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof School) {
			School school = (School) obj;
			if (school.school_id.intValue() == school_id.intValue()) {
				// The same school in another class is another entry.
				return class_id == null ? school.class_id == null : class_id.equals(school.class_id);
			}
			return false;
		}

		return false;
	}

}
