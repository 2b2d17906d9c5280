/*
 * Serializable base bean that gives its subclasses a public int id.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

/**
 * Base对象
 *
 */
public class BaseData implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
}
