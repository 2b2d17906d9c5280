/*
 * Serializable confirmation record naming the kid and the initiator with their role and avatar,
 * plus an isChecked flag.
 */
package com.lannerio.android.bean;

public class Relationship extends BaseData{
	private static final long serialVersionUID = -5067570138619258982L;
	public int confirm_id;
	public String initiator_role;
	public String kid_name;
	public String initiator_name;
	public String kid_avatar;
	public boolean isChecked;
}
