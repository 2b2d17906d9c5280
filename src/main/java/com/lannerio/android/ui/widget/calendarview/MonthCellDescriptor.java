package com.lannerio.android.ui.widget.calendarview;

import java.util.Date;

/**
 * 月历中的一格：日期、是否属于本页的月份、能否点选、是否今天，以及这一天的请假记录。
 */
public class MonthCellDescriptor {

	private final Date date;
	private final int value;
	private final boolean isCurrentMonth;
	private final boolean isSelectable;
	private final boolean isToday;
	private boolean isSelected;
	/** 这一天请假记录的 leave_id，未请假为 0 */
	private int leaveId;

	MonthCellDescriptor(Date date, int value, boolean isCurrentMonth, boolean isSelectable,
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

	public int getLeaveId() {
		return leaveId;
	}

	void setLeaveId(int leaveId) {
		this.leaveId = leaveId;
	}
}
