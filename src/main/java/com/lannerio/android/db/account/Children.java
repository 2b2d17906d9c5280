/*
 * Serializable child entity for the CHILDREN table. Its schools and parent accounts are in-memory
 * lists filled and saved separately by ChildrenDbUtils. The full constructor and the getters and
 * setters cover the stored columns. Before those lists are saved, resetKidIdToSchool and
 * resetKidIdToParent copy this child's kid_id onto every entry so that each one points back to the
 * child.
 */
package com.lannerio.android.db.account;

import java.io.Serializable;
import java.util.List;

/**
 * Children 孩子信息对象
 *
 */
public class Children  implements Serializable{
	private static final long serialVersionUID = 1L;
	public Long kid_id;
	public Integer user_id;
    public String name;
    public String nick;
    public String birth;
    public String gender;
    public String role;
    /**
     * New children start with the ethnic value 汉族 unless the full constructor or the setter
     * replaces it.
     */
    public String ethnic = "汉族";
    public String avatar_url;
    public String health;
    /**
     * Starts false; ChildrenDbUtils keeps the stored value when it updates a child, and
     * queryNoClassChild returns only children whose flag is false.
     */
    public Boolean already_tip = false;
	public String beacon_uuid;
	/**
	 * No constructor sets schools or accounts; ChildrenDbUtils queries fill them and its inserts
	 * save them.
	 */
	public List<School> schools;
	public List<Parent> accounts;
	
	public Children() {
	}
	
	/**
	 * Key-only constructor that leaves every other field at its default, including ethnic and
	 * already_tip.
	 */
	public Children(Long kid_id){
		this.kid_id = kid_id;
	}
	/**
	 * ethnic and already_tip are assigned directly, so passing null here replaces their defaults
	 * with null.
	 */
	public Children(Long kid_id, Integer user_id, String name, String nick, String birth, String gender,
			String role, String ethnic, String avatar_url, String health,Boolean already_tip) {
		this.kid_id = kid_id;
		this.user_id = user_id;
		this.name = name;
		this.nick = nick;
		this.birth = birth;
		this.gender = gender;
		this.role = role;
		this.ethnic = ethnic;
		this.avatar_url = avatar_url;
		this.health = health;
		this.already_tip = already_tip;
	}
	public Long getKid_id() {
		return kid_id;
	}
	public void setKid_id(Long kid_id) {
		this.kid_id = kid_id;
	}
	public Integer getUser_id() {
		return user_id;
	}
	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getEthnic() {
		return ethnic;
	}
	public void setEthnic(String ethnic) {
		this.ethnic = ethnic;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public String getHealth() {
		return health;
	}
	public void setHealth(String health) {
		this.health = health;
	}

	public Boolean getAlready_tip() {
		return already_tip;
	}

	public void setAlready_tip(Boolean already_tip) {
		this.already_tip = already_tip;
	}
	
    /**
     * 给所有学校设置当前的kid_id
     */
    public void resetKidIdToSchool(){
    	// Null or empty lists are skipped. For example, kid_id 5 with two schools sets both of
    	// their kid_id fields to 5; a later change to kid_id does not reach them until this runs
    	// again.
    	if (this.schools != null && this.schools.size() > 0) {
    		for (School s: this.schools) {
    			s.kid_id = kid_id;
    		}
    	}
    }
   
    /**
     * Does the same as resetKidIdToSchool, but for the parent accounts list.
     */
    public void resetKidIdToParent(){
    	if (this.accounts != null && this.accounts.size() > 0) {
    		for (Parent p: this.accounts) {
    			p.kid_id = kid_id;
    		}
    	}	
    }
    
}
