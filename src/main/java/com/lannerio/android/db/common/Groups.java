/*
 * Holds one chat group's id, title, avatar, unread counters, version and p2p flag as a
 * serializable object.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

public class Groups implements Serializable{

    /**
     * Defaults: id 0, all counters 0 and p2p 1, unless a constructor or setter replaces them.
     */
    private Long g_cgroup_id = 0L;
    private String title;
    private String avatar;
    private Integer unread = 0;
    private Integer local_unread = 0;
    private Integer version = 0;
    private Integer p2p = 1;
    /**
     * Public and set by no constructor, so it stays 0 unless assigned directly.
     */
    public int class_id;

    public Groups(){
    }
    public Groups(Long g_cgroup_id) {
        this.g_cgroup_id = g_cgroup_id;
    }

    /**
     * Nulls passed here replace the field defaults.
     */
    public Groups(Long g_cgroup_id, String title, String avatar, Integer unread, Integer local_unread, Integer version, Integer p2p) {
        this.g_cgroup_id = g_cgroup_id;
        this.title = title;
        this.avatar = avatar;
        this.unread = unread;
        this.local_unread = local_unread;
        this.version = version;
        this.p2p = p2p;
    }

    public Long getG_cgroup_id() {
        return g_cgroup_id;
    }

    public void setG_cgroup_id(Long g_cgroup_id) {
        this.g_cgroup_id = g_cgroup_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public Integer getUnread() {
        return unread;
    }

    public void setUnread(Integer unread) {
        this.unread = unread;
    }
    public Integer getLocal_unread() {
        return local_unread;
    }

    public void setLocal_unread(Integer local_unread) {
        this.local_unread = local_unread;
    }
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
    public Integer getP2p() {
        return p2p;
    }
    public void setP2p(Integer p2p) {
        this.p2p = p2p;
    }
	/**
	 * Equality compares only the low 32 bits of the id, so 1 and 4294967297 are equal; a null id
	 * on either side throws a NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof Groups) {
			Groups copy = (Groups)o;
			result = this.g_cgroup_id.intValue() == copy.g_cgroup_id.intValue();
		}
		return result;
	}

}
