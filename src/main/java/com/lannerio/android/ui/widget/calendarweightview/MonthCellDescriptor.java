/*
 * Weight-package cell that adds nothing to the base cell; its package-private constructor means
 * only classes in this package, such as the calendar's newCell, can create it.
 */
package com.lannerio.android.ui.widget.calendarweightview;

import java.util.Date;

/**
 * 体重 / 体温日历中的一格，与请假日历的格子相同（日期、本月、能否点选、今天、选中）；
 * 这一天的数值由日历按日期显示在日期下面。
 */
public class MonthCellDescriptor extends com.lannerio.android.ui.widget.calendarview.MonthCellDescriptor {

	MonthCellDescriptor(Date date, int value, boolean isCurrentMonth, boolean isSelectable,
			boolean isToday) {
		super(date, value, isCurrentMonth, isSelectable, isToday);
	}
}
