/*
 * Serializable weight entry for one kid: a float weight, an integer date and kid_id.
 */
package com.lannerio.android.bean;

public class KidWeightBean extends BaseData{
	private static final long serialVersionUID = 1L;
	public float weight;
	public int weight_date;
	public int kid_id;
}
