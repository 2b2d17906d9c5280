/*
 * Plain measurement record of a float value, an integer date and kid_id, neither Serializable nor
 * derived from BaseData.
 */
package com.lannerio.android.bean;

public class Measurable {
	public float value;
	public int measure_date;
	public int kid_id;
}
