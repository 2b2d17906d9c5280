/*
 * Serializable local photo path paired with a selection flag that starts false.
 */
package com.lannerio.android.bean;

import java.io.Serializable;

public class LocalPhotoBean implements Serializable{
	private static final long serialVersionUID = 5156091645400578430L;
	public String photoPath;
	public boolean isSelected = false;
	
}
