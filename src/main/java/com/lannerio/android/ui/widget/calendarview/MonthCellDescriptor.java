/*
 * Value holder for one calendar cell. Every field is fixed at construction except the selected
 * flag, which the pager's bindCell recomputes on every bind.
 */
package com.lannerio.android.ui.widget.calendarview;

import java.util.Date;

/**
 * 月历中的一格：日期、是否属于本页的月份、能否点选、是否今天、是否选中（请假日历里选中即已请假）。
 */
public class MonthCellDescriptor {

	private final Date date;
	private final int value;
	private final boolean isCurrentMonth;
	private final boolean isSelectable;
	private final boolean isToday;
	/**
	 * Set only through the package-private setter, so it reflects the last bind rather than live
	 * data.
	 */
	private boolean isSelected;

	/**
	 * Protected so that subclasses in other packages, such as the weight calendar's cell, can
	 * extend it.
	 */
	protected MonthCellDescriptor(Date date, int value, boolean isCurrentMonth, boolean isSelectable,
			boolean isToday) {
		this.date = date;
		this.value = value;
		this.isCurrentMonth = isCurrentMonth;
		this.isSelectable = isSelectable;
		this.isToday = isToday;
	}

	public Date getDate() {
		return date;
	}

	/** 几号 */
	public int getValue() {
		return value;
	}

	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isToday() {
		return isToday;
	}

	public boolean isSelected() {
		return isSelected;
	}

	void setSelected(boolean selected) {
		isSelected = selected;
	}
}
