/*
 * Leave calendar for one kid and class, built on MonthPagerView. Loading a month's page fetches
 * that month's leave records into mLeaves, keyed by day as yyyyMMdd, and bindCell shows a day as
 * selected when a record exists. A tap sends a create or delete request in an AsyncTask. Only
 * after a success reply does mLeaves change, the pages rebind and the listener get notified.
 * mPendingDays blocks repeat taps on a day while its request is open.
 */
package com.lannerio.android.ui.widget.calendarview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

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
public class CalendarPickerPagerView extends MonthPagerView<MonthCellDescriptor> {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell,
				CalendarPickerPagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cell,
				CalendarPickerPagerView calendarPickerView);
	}

	private OnDateSelectedListener mListener;

	/** 日期（yyyyMMdd）→ 请假记录 */
	private final Map<Integer, Leave> mLeaves = new HashMap<Integer, Leave>();
	/** 正在提交的日期，提交完之前不再响应点击 */
	private final Set<Integer> mPendingDays = new HashSet<Integer>();

	public CalendarPickerPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	@Override
	protected void clearData() {
		mLeaves.clear();
		mPendingDays.clear();
	}

	@Override
	protected MonthCellDescriptor newCell(Date date, int value, boolean isCurrentMonth,
			boolean isSelectable, boolean isToday) {
		return new MonthCellDescriptor(date, value, isCurrentMonth, isSelectable, isToday);
	}

	@Override
	protected boolean isDaySelected(int dayKey) {
		// A day is selected exactly when a record is stored for it, including the placeholder made
		// after a create reply that carries no data.
		return mLeaves.get(dayKey) != null;
	}

	@Override
	protected String getDayNote(int dayKey) {
		return isDaySelected(dayKey) ? getContext().getString(R.string.calendar_leave_mark) : null;
	}

	@Override
	protected void onCellClick(TextView view, MonthCellDescriptor cell) {
		// A day already being submitted ignores further taps until its task finishes and removes
		// the key.
		if (mPendingDays.contains(dayKey(cell.getDate()))) {
			return;
		}
		Leave known = mLeaves.get(dayKey(cell.getDate()));
		// A leave_id of 0 marks the placeholder record. The month must be forgotten first because
		// requestMonth skips months already in the requested set; no delete is sent, and only the
		// toast is shown.
		if (cell.isSelected() && known != null && known.leave_id == 0) {
			// 还没有拿到 leave_id，重取这个月后再取消
			Calendar month = monthStart(cell.getDate());
			forgetMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
			requestMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
			showRequestFailed();
			return;
		}
		// MULTIPLE：每一天单独请假 / 取消，互不影响
		mPendingDays.add(dayKey(cell.getDate()));
		// The cell's current selection chooses the action; that selection changes only later,
		// through refreshPages, after the server succeeds.
		if (cell.isSelected()) {
			new DeleteLeaveTask(cell).execute();
		} else {
			new CreateLeaveTask(cell).execute();
		}
	}

	@Override
	protected void loadMonth(int year, int month) {
		new LoadLeavesTask(year, month).execute();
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
			map.put("kid_id", String.valueOf(getKidId()));
			map.put("clase_id", String.valueOf(getClassId()));
			map.put("y", String.valueOf(mYear));
			map.put("m", String.valueOf(mMonth));
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("profile/leave", map);
			LeaveListHandler handler = parse(result, LeaveListHandler.class);
			// Only a parsed reply whose code equals "e0000", ignoring case, counts as success. A
			// success with no data becomes an empty list so the page still refreshes, while null
			// tells onPostExecute the request failed.
			if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
				return handler.data != null ? handler.data : new ArrayList<Leave>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Leave> result) {
			if (result == null) {
				// Failure clears the month from the requested set, so it is requested again the
				// next time its page is built.
				forgetMonth(mYear, mMonth);
				return;
			}
			// Records are added or overwritten by day key; entries already stored for the month
			// are not removed. leave_date is in seconds and is multiplied by 1000L as a long.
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
			map.put("kid_id", String.valueOf(getKidId()));
			map.put("clase_id", String.valueOf(getClassId()));
			// Seconds since the epoch of the cell date, which is local midnight because cells are
			// built from monthStart.
			map.put("date", String.valueOf(mCell.getDate().getTime() / 1000));
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("profile/leave", map);
			return parse(result, LeaveHandler.class);
		}

		@Override
		protected void onPostExecute(LeaveHandler handler) {
			int key = dayKey(mCell.getDate());
			// Cleared first so the day accepts taps again, whatever the outcome.
			mPendingDays.remove(key);
			// On failure the map and the cell stay as before, so the day keeps its old state.
			if (handler == null || !"e0000".equalsIgnoreCase(handler.code)) {
				showRequestFailed();
				return;
			}
			Leave leave = handler.data;
			if (leave == null) {
				// 回复里没有记录时先标上，再重取这个月拿到 leave_id
				leave = new Leave();
				leave.leave_date = (int) (mCell.getDate().getTime() / 1000);
				leave.kid_id = getKidId();
				leave.clase_id = getClassId();
				Calendar month = monthStart(mCell.getDate());
				forgetMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
				requestMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
			}
			// Stored under the same key as the later server record, which overwrites this
			// placeholder when the month reload succeeds.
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
		/** 这一天请假记录的 leave_id */
		private final int mLeaveId;

		DeleteLeaveTask(MonthCellDescriptor cell) {
			mCell = cell;
			// The id is read here, when the task is created on the click's thread, so
			// doInBackground never touches mLeaves.
			mLeaveId = mLeaves.get(dayKey(cell.getDate())).leave_id;
		}

		@Override
		protected JsonHandler doInBackground(Void... params) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("leave_id", String.valueOf(mLeaveId));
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
			// Removing the record is what turns the day unselected on the next bind.
			mLeaves.remove(key);
			refreshPages();
			if (mListener != null) {
				mListener.onDateUnselected(mCell.getDate(), mCell, CalendarPickerPagerView.this);
			}
		}
	}
}
