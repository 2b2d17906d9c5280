/*
 * Serializable contact entry with phone, display name and avatar, plus isSelected and hasSended
 * flags that start false; initial starts as "[".
 */
package com.lannerio.android.bean;

public class ContactBean extends BaseData{
	private static final long serialVersionUID = 1L;
	public String initial ="[";
	public String phoneNumber;
	public String desplayName;
	public String type;
	public String avatarUri;
	public boolean isSelected = false;
	public boolean hasSended = false;
}
