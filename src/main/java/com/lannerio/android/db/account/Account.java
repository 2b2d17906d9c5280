/*
 * Holds a login account as a greenDAO entity. AccountDao stores nine fields through the getters,
 * the setters and the full constructor, while kids and settings are public fields that the DAO
 * never reads or writes. resetChildrenUserId copies this account's user_id into each child, tying
 * the children to the account.
 */
package com.lannerio.android.db.account;

import com.lannerio.android.bean.Setting;
import com.lannerio.android.manager.SettingManager;

import java.io.Serializable;
import java.util.List;

/**
 * 登录账号。id、islogin、setting 只在本地使用；kids 和 settings 由服务器返回，不是表中的列。
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;// 本地
	private Integer user_id;
	private String token;
	private String name;
	private String mobile;
	private String avatar_url;
	/**
	 * 1 表示当前登录的账号
	 */
	private Integer islogin = 0;
	/**
	 * 本地设置的位掩码（图片、视频、移动网络上传、推送等）。新账号从 SettingManager 对未设置时的默认值开始
	 * （图片开、私信推送开），因为 MainTabsActivity 直接按 int 读取它
	 */
	private Integer setting = SettingManager.MARK_NET_SWITCH_IMAGE | SettingManager.MARK_NET_SWITCH_GPUSH_SINGLE;
	private String role;// 家长角色
	/**
	 * AccountDao neither binds nor reads this field, so it is empty after loading until it is
	 * filled again.
	 */
	public List<Children> kids;
	public Setting settings;

	public Account() {
	}

	public Account(Long id) {
		this.id = id;
	}

	/**
	 * AccountDao.readEntity calls this with arguments in column order. Null arguments replace the
	 * field defaults, so islogin or setting can end up null here.
	 */
	public Account(Long id, Integer user_id, String token, String name,
			String mobile, String avatar_url, Integer islogin, Integer setting,
			String role) {
		this.id = id;
		this.user_id = user_id;
		this.token = token;
		this.name = name;
		this.mobile = mobile;
		this.avatar_url = avatar_url;
		this.islogin = islogin;
		this.setting = setting;
		this.role = role;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public Integer getIslogin() {
		return islogin;
	}

	public void setIslogin(Integer islogin) {
		this.islogin = islogin;
	}

	public Integer getSetting() {
		return setting;
	}

	public void setSetting(Integer setting) {
		this.setting = setting;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * 给所有孩子设置当前账号的 user_id
	 */
	public void resetChildrenUserId() {
		// A null or empty list is skipped. A null user_id is copied to every child as null.
		if (this.kids != null && this.kids.size() > 0) {
			for (Children child : this.kids) {
				child.user_id = user_id;
			}
		}
	}

}
