/*
 * Abstract ViewPager that shows one month per page between two dates. init builds the month list
 * and the adapter. The adapter builds a six-week grid of TextViews for each page, tags each view
 * with a cell from newCell, and asks the subclass through requestMonth to load data; a per-month
 * request set limits this to once per month until forgetMonth or forgetMonths. Subclasses store
 * data keyed by day and then call refreshPages, and bindCell redraws the cells from isDaySelected
 * and getDayNote. Taps on selectable cells go to onCellClick.
 */
package com.lannerio.android.ui.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannerio.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一页一个月的日历（请假日历和体重 / 体温日历共用）：翻页、建格子、按数据重画、月份只请求一次。
 * 子类给出格子的类型、一个月的数据怎么取、哪天选中和日期下显示什么、点一天做什么。
 */
public abstract class MonthPagerView<C extends MonthCellDescriptor> extends ViewPager {

	/** 选择方式：可选多天 */
	public enum SelectionMode {
		MULTIPLE
	}

	/** init() 的返回值，接着设置选择方式 */
	public class FluentInitializer {
		/**
		 * Stores the mode and returns the same object, so this call can be chained after init.
		 */
		public FluentInitializer inMode(SelectionMode mode) {
			mSelectionMode = mode;
			return this;
		}
	}

	/**
	 * Six weeks of seven days always cover a month: even 31 days starting in the last column need
	 * only 6 + 31 = 37 of the 42 cells.
	 */
	private static final int WEEKS_PER_PAGE = 6;
	private static final int DAYS_PER_WEEK = 7;
	private static final int CELL_HEIGHT_DP = 48;

	private final List<Calendar> mMonths = new ArrayList<Calendar>();
	private Calendar mMinCal;
	private Calendar mMaxCal;
	private int mKidId;
	private int mClassId;
	private SelectionMode mSelectionMode = SelectionMode.MULTIPLE;

	/** 已请求过的月份（yyyyMM），请求失败时移除以便再次请求 */
	private final Set<Integer> mRequestedMonths = new HashSet<Integer>();
	/**
	 * Live pages keyed by adapter position; refreshPages rebinds only these.
	 */
	private final SparseArray<MonthPage> mPages = new SparseArray<MonthPage>();

	public MonthPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
		clearData();
		mRequestedMonths.clear();
		mPages.clear();
		Calendar month = monthStart(minDate);
		Calendar last = monthStart(maxDate);
		// One entry per month from min to max inclusive; a min in month 11 and a max in month 2 of
		// the next year give 4 pages.
		while (!month.after(last)) {
			mMonths.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		// The adapter is set last, so the pages it builds see the cleared request set and the new
		// bounds.
		setAdapter(new MonthAdapter());
		return new FluentInitializer();
	}

	/** 翻到今天所在的月 */
	public void scrollToToday() {
		Calendar today = Calendar.getInstance();
		// If today's month is outside the range, no page is selected and the current page stays.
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

	protected final int getClassId() {
		return mClassId;
	}

	/** init() 时清掉子类记下的数据 */
	protected abstract void clearData();

	/** 请求一个月（month 为 1-12）的数据；失败时调 forgetMonth，成功后 refreshPages */
	protected abstract void loadMonth(int year, int month);

	protected abstract C newCell(Date date, int value, boolean isCurrentMonth, boolean isSelectable,
			boolean isToday);

	/** 本月的这一天（yyyyMMdd）是否选中 */
	protected abstract boolean isDaySelected(int dayKey);

	/** 本月的这一天（yyyyMMdd）在日期下面显示的文字，没有为 null */
	protected abstract String getDayNote(int dayKey);

	/** 点了一个可点的格子 */
	protected abstract void onCellClick(TextView view, C cell);

	/** 这个月还没请求过时请求 */
	protected final void requestMonth(int year, int month) {
		// Set.add returns false for a month already present, so each month loads at most once
		// until it is forgotten; month 3 of year Y has the key Y*100+3.
		if (mRequestedMonths.add(year * 100 + month)) {
			loadMonth(year, month);
		}
	}

	/** 忘掉这个月已请求过，以便再次请求 */
	protected final void forgetMonth(int year, int month) {
		mRequestedMonths.remove(year * 100 + month);
	}

	/** 所有月份都允许再请求 */
	protected final void forgetMonths() {
		mRequestedMonths.clear();
	}

	/**
	 * Clears the time fields so before and after comparisons between days compare whole days.
	 */
	protected static Calendar dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	protected static Calendar monthStart(Date date) {
		Calendar cal = dayStart(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	/**
	 * Packs a day as year*10000 + month*100 + day, so the 7th of month 3 of year Y becomes
	 * Y*10000+307; the month is shifted up from Calendar's 0-based value.
	 */
	private static int dayKey(Calendar cal) {
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);
	}

	protected static int dayKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return dayKey(cal);
	}

	/** 服务器回复转成 type，不是这个格式时为 null */
	protected static <H> H parse(String result, Class<H> type) {
		// A JsonSyntaxException from Gson yields null, which every caller treats as a failed
		// reply.
		try {
			return new Gson().fromJson(result, type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/** 一页：月份和 42 个格子 */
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
			// Months are requested lazily as the pager builds pages, including the neighbouring
			// pages it keeps offscreen.
			requestMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((MonthPage) object).root);
			// Dropped pages are no longer rebound; their data stays in the subclass maps for when
			// the page is rebuilt.
			mPages.remove(position);
		}
	}

	private TextView newCellView(int height) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		// A width of zero with a weight of 1 splits each row into seven equal columns.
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
		// Header labels are applied in grid column order, with column 0 being Sunday; the array
		// needs at least seven entries.
		for (int i = 0; i < DAYS_PER_WEEK; i++) {
			TextView day = newCellView(LinearLayout.LayoutParams.WRAP_CONTENT);
			day.setText(weekDays[i]);
			header.addView(day);
		}
		grid.addView(header);

		// 每页从本月 1 号所在那周的周日开始，共 6 周
		Calendar day = (Calendar) month.clone();
		// Calendar.SUNDAY is 1, so if the 1st is a Wednesday (4) this moves back 3 days, and if it
		// is a Sunday it moves 0.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		int todayKey = dayKey(Calendar.getInstance());
		for (int w = 0; w < WEEKS_PER_PAGE; w++) {
			LinearLayout row = new LinearLayout(getContext());
			for (int d = 0; d < DAYS_PER_WEEK; d++) {
				boolean currentMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				// Only days of this page's month that fall within the inclusive min..max range can
				// be tapped; both bounds are at midnight, like day.
				boolean selectable = currentMonth && !day.before(mMinCal) && !day.after(mMaxCal);
				C cell = newCell(day.getTime(), day.get(Calendar.DAY_OF_MONTH), currentMonth,
						selectable, dayKey(day) == todayKey);
				TextView cellView = newCellView(cellHeight);
				// The cell is carried on the view's tag, so the shared click listener and
				// refreshPages can find it.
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

	protected final void bindCell(TextView view, C cell) {
		int key = dayKey(cell.getDate());
		// Days from neighbouring months shown on the page are never selected and get no note, even
		// when data exists for them.
		cell.setSelected(cell.isCurrentMonth() && isDaySelected(key));
		String note = cell.isCurrentMonth() ? getDayNote(key) : null;
		// A note goes on a second line, under the day number.
		view.setText(note != null ? cell.getValue() + "\n" + note : String.valueOf(cell.getValue()));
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
		// Non-selectable cells are disabled, and the click listener also filters them out.
		view.setEnabled(cell.isSelectable());
	}

	/** 数据变化后重画已建好的页 */
	@SuppressWarnings("unchecked")
	protected final void refreshPages() {
		// Rebinds every cell of each live page, so changes in subclass data appear without
		// rebuilding any views.
		for (int i = 0; i < mPages.size(); i++) {
			for (TextView cellView : mPages.valueAt(i).cellViews) {
				bindCell(cellView, (C) cellView.getTag());
			}
		}
	}

	private final View.OnClickListener mCellClickListener = new View.OnClickListener() {
		@Override
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			C cell = (C) v.getTag();
			if (cell.isSelectable()) {
				onCellClick((TextView) v, cell);
			}
		}
	};
}
