/*
 * Filter word bean whose equality and hash depend only on filter_word_id.
 */
package com.lannerio.android.bean;

public class FilterKey extends BaseData{
	private static final long serialVersionUID = 1L;
	public int filter_word_id = -1;
	public String name;
	/**
	 * Name and the inherited id are ignored, so two keys still at the default -1 compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof FilterKey) {
			FilterKey k = (FilterKey) o;
			if (this.filter_word_id == k.filter_word_id)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return filter_word_id;
	}
	
	
}
