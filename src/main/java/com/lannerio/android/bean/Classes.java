/*
 * Holds a school class's clase_id and name in public fields, with read-only getters.
 */
package com.lannerio.android.bean;

/**
 * 学校的班级（school/classes）
 */
public class Classes extends BaseData {
	private static final long serialVersionUID = 1L;
	public long clase_id;
	public String name;

	public long getClase_id() {
		return clase_id;
	}

	public String getName() {
		return name;
	}
}
