/*
 * Plain leave record of integer date and id fields, neither Serializable nor derived from
 * BaseData.
 */
package com.lannerio.android.bean;

public class Leave {
	public int leave_date;
	public int leave_id;
	public int kid_id;
	public int clase_id;
}
