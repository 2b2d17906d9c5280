/*
 * Weight calendar on MonthPagerView in which selection is purely local: taps toggle days in
 * mSelectedDays and notify the listener through dispatchDateSelected. Loading a month sends a GET
 * request and relies on a broadcast receiver, registered on the first load and unregistered on
 * detach, to store each weight under its day in mMeasures and refresh the pages; getDayNote then
 * shows that text under the date. putMeasure and dispatchDateSelected are the hooks a subclass
 * reuses or replaces.
 */
package com.lannerio.android.ui.widget.calendarweightview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.KidWeightBean;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.net.handler.KidWeightHandler;
import com.lannerio.android.ui.widget.calendarview.MonthPagerView;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 孩子的体重日历，一页一个月。翻到某月时请求这个月的体重（profile/weight，回复经
 * "profile_weight" 广播送回），有记录的日子在日期下显示体重。日子可多选，选中 / 取消时通知
 * OnDateSelectedListener。CalendarPickerTemperaturePagerView 在此基础上换成体温数据。
 */
public class CalendarPickerPagerView extends MonthPagerView<MonthCellDescriptor> {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell,
				CalendarPickerPagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cell,
				CalendarPickerPagerView calendarPickerView);
	}

	private OnDateSelectedListener mListener;

	/** 日期（yyyyMMdd）→ 显示的数值 */
	private final Map<Integer, String> mMeasures = new HashMap<Integer, String>();
	/** 选中的日期（yyyyMMdd） */
	private final Set<Integer> mSelectedDays = new HashSet<Integer>();

	private BroadcastReceiver mWeightReceiver;

	public CalendarPickerPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	@Override
	protected void clearData() {
		mMeasures.clear();
		mSelectedDays.clear();
	}

	@Override
	protected MonthCellDescriptor newCell(Date date, int value, boolean isCurrentMonth,
			boolean isSelectable, boolean isToday) {
		return new MonthCellDescriptor(date, value, isCurrentMonth, isSelectable, isToday);
	}

	@Override
	protected boolean isDaySelected(int dayKey) {
		// Selection lives only in mSelectedDays, so it survives page rebuilds but is cleared by
		// init.
		return mSelectedDays.contains(dayKey);
	}

	@Override
	protected String getDayNote(int dayKey) {
		return mMeasures.get(dayKey);
	}

	@Override
	protected void onCellClick(TextView view, MonthCellDescriptor cell) {
		// MULTIPLE：每一天单独选中 / 取消，互不影响
		int key = dayKey(cell.getDate());
		// The toggle is local and sends no request; bindCell recomputes the cell's look from the
		// set, and only the tapped view is rebound.
		boolean selected = !mSelectedDays.contains(key);
		if (selected) {
			mSelectedDays.add(key);
		} else {
			mSelectedDays.remove(key);
		}
		bindCell(view, cell);
		dispatchDateSelected(cell, selected);
	}

	/**
	 * 请求一个月（month 为 1-12）的数据。结果用 putMeasure / refreshPages 显示，
	 * 失败时调 forgetMonth。
	 */
	@Override
	protected void loadMonth(int year, int month) {
		// Registers the receiver once; the reply comes back through the broadcast, not as a return
		// value.
		registerWeightReceiver();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("kid_id", String.valueOf(getKidId()));
		params.put("y", String.valueOf(year));
		params.put("m", String.valueOf(month));
		AppContext.getInstance().mNetManager.sendGetRequest("profile/weight", params);
	}

	/** 记下某天（秒）的数值文字 */
	protected final void putMeasure(int dateSeconds, String text) {
		// Seconds are multiplied by 1000L so that the product is a long; an int product would
		// overflow above about 2,147,483 seconds.
		mMeasures.put(dayKey(new Date(dateSeconds * 1000L)), text);
	}

	/** 选中 / 取消后通知监听者 */
	protected void dispatchDateSelected(MonthCellDescriptor cell, boolean selected) {
		if (mListener == null) {
			return;
		}
		if (selected) {
			mListener.onDateSelected(cell.getDate(), cell, this);
		} else {
			mListener.onDateUnselected(cell.getDate(), cell, this);
		}
	}

	private void registerWeightReceiver() {
		// At most one receiver is held at a time; it is cleared on detach, so a later load
		// registers a new one.
		if (mWeightReceiver != null) {
			return;
		}
		DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
		mWeightReceiver = broadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
			@Override
			public void onReceive(String action, int status, Bundle extras) {
				KidWeightHandler handler = extras == null ? null
						: (KidWeightHandler) extras.getSerializable("kid_weight");
				// Success needs the expected status, a handler in the extras, and a code of
				// "e0000" ignoring case; anything else is treated as a failure.
				if (status != 1048581 || handler == null || !"e0000".equalsIgnoreCase(handler.code)) {
					// 回复不带月份，失败时所有月份都允许再请求
					forgetMonths();
					return;
				}
				if (handler.data != null) {
					// Entries are added or overwritten by day; weights already stored are never
					// removed.
					for (KidWeightBean bean : handler.data) {
						putMeasure(bean.weight_date,
								getContext().getString(R.string.calendar_weight_value, bean.weight));
					}
				}
				refreshPages();
			}
		});
		broadcast.registerReceiver(mWeightReceiver, new IntentFilter("profile_weight"));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistered here so the receiver does not outlive the view; setting the field to null
		// lets registerWeightReceiver create a new one.
		if (mWeightReceiver != null) {
			AppContext.getInstance().getBroadcast().unregisterReceiver(mWeightReceiver);
			mWeightReceiver = null;
		}
		super.onDetachedFromWindow();
	}
}
