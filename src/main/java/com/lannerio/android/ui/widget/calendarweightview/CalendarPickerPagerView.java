package com.lannerio.android.ui.widget.calendarweightview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.KidWeightBean;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.net.handler.KidWeightHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 孩子的体重日历，一页一个月。翻到某月时请求这个月的体重（profile/weight，回复经
 * "profile_weight" 广播送回），有记录的日子在日期下显示体重。日子可多选，选中 / 取消时通知
 * OnDateSelectedListener。CalendarPickerTemperaturePagerView 在此基础上换成体温数据。
 */
public class CalendarPickerPagerView extends ViewPager {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell,
				CalendarPickerPagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cell,
				CalendarPickerPagerView calendarPickerView);
	}

	/** 选择方式：可选多天 */
	public enum SelectionMode {
		MULTIPLE
	}

	/** init() 的返回值，接着设置选择方式 */
	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			mSelectionMode = mode;
			return this;
		}
	}

	private static final int WEEKS_PER_PAGE = 6;
	private static final int DAYS_PER_WEEK = 7;
	private static final int CELL_HEIGHT_DP = 48;

	private final List<Calendar> mMonths = new ArrayList<Calendar>();
	private Calendar mMinCal;
	private Calendar mMaxCal;
	private int mKidId;
	private int mClassId;
	private SelectionMode mSelectionMode = SelectionMode.MULTIPLE;
	private OnDateSelectedListener mListener;

	/** 日期（yyyyMMdd）→ 显示的数值 */
	private final Map<Integer, String> mMeasures = new HashMap<Integer, String>();
	/** 选中的日期（yyyyMMdd） */
	private final Set<Integer> mSelectedDays = new HashSet<Integer>();
	/** 已请求过的月份（yyyyMM），请求失败时移除以便再次请求 */
	private final Set<Integer> mRequestedMonths = new HashSet<Integer>();
	private final SparseArray<MonthPage> mPages = new SparseArray<MonthPage>();

	private BroadcastReceiver mWeightReceiver;

	public CalendarPickerPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * 显示 minDate 所在月到 maxDate 所在月，只有这两天之间（含）的日子可点
	 */
	public FluentInitializer init(Date minDate, Date maxDate, int kidId, int classId) {
		mKidId = kidId;
		mClassId = classId;
		mMinCal = dayStart(minDate);
		mMaxCal = dayStart(maxDate);
		mMonths.clear();
		mMeasures.clear();
		mSelectedDays.clear();
		mRequestedMonths.clear();
		mPages.clear();
		Calendar month = dayStart(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = dayStart(maxDate);
		last.set(Calendar.DAY_OF_MONTH, 1);
		while (!month.after(last)) {
			mMonths.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		setAdapter(new MonthAdapter());
		return new FluentInitializer();
	}

	/** 翻到今天所在的月 */
	public void scrollToToday() {
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < mMonths.size(); i++) {
			Calendar month = mMonths.get(i);
			if (month.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& month.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
				setCurrentItem(i, false);
				return;
			}
		}
	}

	protected final int getKidId() {
		return mKidId;
	}

	/**
	 * 请求一个月（month 为 1-12）的数据。结果用 putMeasure / refreshPages 显示，
	 * 失败时调 onMonthLoadFailed。
	 */
	protected void loadMonth(int year, int month) {
		registerWeightReceiver();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("kid_id", String.valueOf(mKidId));
		params.put("y", String.valueOf(year));
		params.put("m", String.valueOf(month));
		AppContext.getInstance().mNetManager.sendGetRequest("profile/weight", params);
	}

	/** 记下某天（秒）的数值文字 */
	protected final void putMeasure(int dateSeconds, String text) {
		mMeasures.put(dayKey(new Date(dateSeconds * 1000L)), text);
	}

	protected final void onMonthLoadFailed(int year, int month) {
		mRequestedMonths.remove(year * 100 + month);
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
		if (mWeightReceiver != null) {
			return;
		}
		DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
		mWeightReceiver = broadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
			@Override
			public void onReceive(String action, int status, Bundle extras) {
				KidWeightHandler handler = extras == null ? null
						: (KidWeightHandler) extras.getSerializable("kid_weight");
				if (status != 1048581 || handler == null || !"e0000".equalsIgnoreCase(handler.code)) {
					// 回复不带月份，失败时所有月份都允许再请求
					mRequestedMonths.clear();
					return;
				}
				if (handler.data != null) {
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
		if (mWeightReceiver != null) {
			AppContext.getInstance().getBroadcast().unregisterReceiver(mWeightReceiver);
			mWeightReceiver = null;
		}
		super.onDetachedFromWindow();
	}

	private static Calendar dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static int dayKey(Calendar cal) {
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);
	}

	private static int dayKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return dayKey(cal);
	}

	/** 一页：42 个格子 */
	private class MonthPage {
		View root;
		final List<TextView> cellViews = new ArrayList<TextView>();
	}

	private class MonthAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mMonths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((MonthPage) object).root;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Calendar month = mMonths.get(position);
			MonthPage page = buildPage(container, month);
			container.addView(page.root);
			mPages.put(position, page);
			int year = month.get(Calendar.YEAR);
			int monthOfYear = month.get(Calendar.MONTH) + 1;
			if (!mRequestedMonths.contains(year * 100 + monthOfYear)) {
				mRequestedMonths.add(year * 100 + monthOfYear);
				loadMonth(year, monthOfYear);
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((MonthPage) object).root);
			mPages.remove(position);
		}
	}

	private TextView newCellView(int height) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1f));
		return view;
	}

	private MonthPage buildPage(ViewGroup container, Calendar month) {
		MonthPage page = new MonthPage();
		page.root = LayoutInflater.from(getContext()).inflate(R.layout.calendar_month_page,
				container, false);
		TextView title = (TextView) page.root.findViewById(R.id.calendar_month_title);
		title.setText(getContext().getString(R.string.calendar_month_title,
				month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
		LinearLayout grid = (LinearLayout) page.root.findViewById(R.id.calendar_grid);
		int cellHeight = (int) (CELL_HEIGHT_DP * getResources().getDisplayMetrics().density);

		String[] weekDays = getResources().getStringArray(R.array.calendar_week_days);
		LinearLayout header = new LinearLayout(getContext());
		for (int i = 0; i < DAYS_PER_WEEK; i++) {
			TextView day = newCellView(LinearLayout.LayoutParams.WRAP_CONTENT);
			day.setText(weekDays[i]);
			header.addView(day);
		}
		grid.addView(header);

		// 每页从本月 1 号所在那周的周日开始，共 6 周
		Calendar day = (Calendar) month.clone();
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		int todayKey = dayKey(Calendar.getInstance());
		for (int w = 0; w < WEEKS_PER_PAGE; w++) {
			LinearLayout row = new LinearLayout(getContext());
			for (int d = 0; d < DAYS_PER_WEEK; d++) {
				boolean currentMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				boolean selectable = currentMonth && !day.before(mMinCal) && !day.after(mMaxCal);
				MonthCellDescriptor cell = new MonthCellDescriptor(day.getTime(),
						day.get(Calendar.DAY_OF_MONTH), currentMonth, selectable,
						dayKey(day) == todayKey);
				TextView cellView = newCellView(cellHeight);
				cellView.setTag(cell);
				cellView.setOnClickListener(mCellClickListener);
				bindCell(cellView, cell);
				page.cellViews.add(cellView);
				row.addView(cellView);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			grid.addView(row);
		}
		return page;
	}

	private void bindCell(TextView view, MonthCellDescriptor cell) {
		int key = dayKey(cell.getDate());
		cell.setMeasure(cell.isCurrentMonth() ? mMeasures.get(key) : null);
		cell.setSelected(cell.isCurrentMonth() && mSelectedDays.contains(key));
		if (cell.getMeasure() != null) {
			view.setText(cell.getValue() + "\n" + cell.getMeasure());
		} else {
			view.setText(String.valueOf(cell.getValue()));
		}
		view.setBackgroundColor(cell.isSelected()
				? getResources().getColor(R.color.calendar_cell_selected) : Color.TRANSPARENT);
		int textColor;
		if (!cell.isCurrentMonth()) {
			textColor = R.color.calendar_text_other_month;
		} else if (cell.isToday()) {
			textColor = R.color.calendar_text_today;
		} else {
			textColor = R.color.calendar_text_normal;
		}
		view.setTextColor(getResources().getColor(textColor));
		view.setEnabled(cell.isSelectable());
	}

	/** 数据变化后重画已建好的页 */
	protected final void refreshPages() {
		for (int i = 0; i < mPages.size(); i++) {
			for (TextView cellView : mPages.valueAt(i).cellViews) {
				bindCell(cellView, (MonthCellDescriptor) cellView.getTag());
			}
		}
	}

	private final View.OnClickListener mCellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MonthCellDescriptor cell = (MonthCellDescriptor) v.getTag();
			if (!cell.isSelectable()) {
				return;
			}
			// MULTIPLE：每一天单独选中 / 取消，互不影响
			int key = dayKey(cell.getDate());
			boolean selected = !mSelectedDays.contains(key);
			if (selected) {
				mSelectedDays.add(key);
			} else {
				mSelectedDays.remove(key);
			}
			bindCell((TextView) v, cell);
			dispatchDateSelected(cell, selected);
		}
	};
}
