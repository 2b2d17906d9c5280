package com.lannerio.android.ui.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.Leave;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.LeaveHandler;
import com.lannerio.android.net.handler.LeaveListHandler;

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
 * 孩子在某个班级的请假日历，一页一个月。翻到某月时向服务器取这个月的请假记录（profile/leave），
 * 有请假的日子显示为选中。点一天：未请假的提交请假，已请假的取消（profile/delete_leave），
 * 服务器成功后再改变选中状态并通知 OnDateSelectedListener。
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

	/** 日期（yyyyMMdd）→ 请假记录 */
	private final Map<Integer, Leave> mLeaves = new HashMap<Integer, Leave>();
	/** 已请求过的月份（yyyyMM），请求失败时移除以便再次请求 */
	private final Set<Integer> mRequestedMonths = new HashSet<Integer>();
	/** 正在提交的日期，提交完之前不再响应点击 */
	private final Set<Integer> mPendingDays = new HashSet<Integer>();
	private final SparseArray<MonthPage> mPages = new SparseArray<MonthPage>();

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
		mLeaves.clear();
		mRequestedMonths.clear();
		mPendingDays.clear();
		mPages.clear();
		Calendar month = monthStart(minDate);
		Calendar last = monthStart(maxDate);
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

	private static Calendar dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static Calendar monthStart(Date date) {
		Calendar cal = dayStart(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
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
			MonthPage page = buildPage(container, mMonths.get(position));
			container.addView(page.root);
			mPages.put(position, page);
			loadMonth(mMonths.get(position));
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
		Leave leave = cell.isCurrentMonth() ? mLeaves.get(dayKey(cell.getDate())) : null;
		cell.setSelected(leave != null);
		cell.setLeaveId(leave != null ? leave.leave_id : 0);
		if (cell.isSelected()) {
			view.setText(cell.getValue() + "\n" + getContext().getString(R.string.calendar_leave_mark));
			view.setBackgroundColor(getResources().getColor(R.color.calendar_cell_selected));
		} else {
			view.setText(String.valueOf(cell.getValue()));
			view.setBackgroundColor(Color.TRANSPARENT);
		}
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
	private void refreshPages() {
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
			if (!cell.isSelectable() || mPendingDays.contains(dayKey(cell.getDate()))) {
				return;
			}
			// MULTIPLE：每一天单独请假 / 取消，互不影响
			mPendingDays.add(dayKey(cell.getDate()));
			if (cell.isSelected()) {
				new DeleteLeaveTask(cell).execute();
			} else {
				new CreateLeaveTask(cell).execute();
			}
		}
	};

	private void loadMonth(Calendar month) {
		int monthKey = month.get(Calendar.YEAR) * 100 + month.get(Calendar.MONTH) + 1;
		if (mRequestedMonths.contains(monthKey)) {
			return;
		}
		mRequestedMonths.add(monthKey);
		new LoadLeavesTask(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1).execute();
	}

	private static <H> H parse(String result, Class<H> type) {
		try {
			return new Gson().fromJson(result, type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	private void showRequestFailed() {
		Toast.makeText(getContext(), R.string.calendar_tips_request_failed, Toast.LENGTH_SHORT).show();
	}

	/** 取一个月的请假记录 */
	private class LoadLeavesTask extends AsyncTask<Void, Void, List<Leave>> {
		private final int mYear;
		private final int mMonth;

		LoadLeavesTask(int year, int month) {
			mYear = year;
			mMonth = month;
		}

		@Override
		protected List<Leave> doInBackground(Void... params) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("kid_id", String.valueOf(mKidId));
			map.put("clase_id", String.valueOf(mClassId));
			map.put("y", String.valueOf(mYear));
			map.put("m", String.valueOf(mMonth));
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("profile/leave", map);
			LeaveListHandler handler = parse(result, LeaveListHandler.class);
			if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
				return handler.data != null ? handler.data : new ArrayList<Leave>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Leave> result) {
			if (result == null) {
				mRequestedMonths.remove(mYear * 100 + mMonth);
				return;
			}
			for (Leave leave : result) {
				mLeaves.put(dayKey(new Date(leave.leave_date * 1000L)), leave);
			}
			refreshPages();
		}
	}

	/** 为一天请假；leave_date 与服务器返回的一样，是当天 0 点的秒数 */
	private class CreateLeaveTask extends AsyncTask<Void, Void, LeaveHandler> {
		private final MonthCellDescriptor mCell;

		CreateLeaveTask(MonthCellDescriptor cell) {
			mCell = cell;
		}

		@Override
		protected LeaveHandler doInBackground(Void... params) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("kid_id", String.valueOf(mKidId));
			map.put("clase_id", String.valueOf(mClassId));
			map.put("date", String.valueOf(mCell.getDate().getTime() / 1000));
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("profile/leave", map);
			return parse(result, LeaveHandler.class);
		}

		@Override
		protected void onPostExecute(LeaveHandler handler) {
			int key = dayKey(mCell.getDate());
			mPendingDays.remove(key);
			if (handler == null || !"e0000".equalsIgnoreCase(handler.code)) {
				showRequestFailed();
				return;
			}
			Leave leave = handler.data;
			if (leave == null) {
				// 回复里没有记录时先标上，再重取这个月拿到 leave_id
				leave = new Leave();
				leave.leave_date = (int) (mCell.getDate().getTime() / 1000);
				leave.kid_id = mKidId;
				leave.clase_id = mClassId;
				Calendar month = monthStart(mCell.getDate());
				mRequestedMonths.remove(month.get(Calendar.YEAR) * 100 + month.get(Calendar.MONTH) + 1);
				loadMonth(month);
			}
			mLeaves.put(key, leave);
			refreshPages();
			if (mListener != null) {
				mListener.onDateSelected(mCell.getDate(), mCell, CalendarPickerPagerView.this);
			}
		}
	}

	/** 取消一天的请假 */
	private class DeleteLeaveTask extends AsyncTask<Void, Void, JsonHandler> {
		private final MonthCellDescriptor mCell;

		DeleteLeaveTask(MonthCellDescriptor cell) {
			mCell = cell;
		}

		@Override
		protected JsonHandler doInBackground(Void... params) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("leave_id", String.valueOf(mCell.getLeaveId()));
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest(
					"profile/delete_leave", map);
			return parse(result, JsonHandler.class);
		}

		@Override
		protected void onPostExecute(JsonHandler handler) {
			int key = dayKey(mCell.getDate());
			mPendingDays.remove(key);
			if (handler == null || !"e0000".equalsIgnoreCase(handler.code)) {
				showRequestFailed();
				return;
			}
			mLeaves.remove(key);
			refreshPages();
			if (mListener != null) {
				mListener.onDateUnselected(mCell.getDate(), mCell, CalendarPickerPagerView.this);
			}
		}
	}
}
