/*
 * Temperature calendar that reuses the weight calendar's local selection and note display.
 * loadMonth runs an AsyncTask that fetches the month's temperature readings, stores each one
 * through putMeasure and refreshes the pages, or forgets the month on failure so that it is
 * requested again. Selection callbacks go through this class's own listener interface, which
 * passes this type.
 */
package com.lannerio.android.ui.widget.calendarweightview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.bean.Measurable;
import com.lannerio.android.net.handler.MeasurableHandler;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 孩子的体温日历：与体重日历相同的月历，数据换成 profile/measurable（type=temperature）
 * 取回的体温，监听者收到的是本类。
 */
public class CalendarPickerTemperaturePagerView extends CalendarPickerPagerView {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell,
				CalendarPickerTemperaturePagerView calendarPickerView);

		void onDateUnselected(Date date, MonthCellDescriptor cell,
				CalendarPickerTemperaturePagerView calendarPickerView);
	}

	/**
	 * Kept separate from the parent's listener because the callbacks pass this subclass type;
	 * dispatch goes only to this field.
	 */
	private OnDateSelectedListener mTemperatureListener;

	public CalendarPickerTemperaturePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overloads rather than overrides the parent's setter, because the interface type differs.
	 */
	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mTemperatureListener = listener;
	}

	@Override
	protected void dispatchDateSelected(MonthCellDescriptor cell, boolean selected) {
		if (mTemperatureListener == null) {
			return;
		}
		if (selected) {
			mTemperatureListener.onDateSelected(cell.getDate(), cell, this);
		} else {
			mTemperatureListener.onDateUnselected(cell.getDate(), cell, this);
		}
	}

	@Override
	protected void loadMonth(int year, int month) {
		// Replaces the parent's broadcast-based load, so this view never registers the weight
		// receiver.
		new LoadTemperatureTask(year, month).execute();
	}

	/** 取一个月的体温 */
	private class LoadTemperatureTask extends AsyncTask<Void, Void, List<Measurable>> {
		private final int mYear;
		private final int mMonth;
		/**
		 * Kept apart from the result, so a success reply with null data still refreshes the pages
		 * instead of counting as a failure.
		 */
		private boolean mSuccess;

		LoadTemperatureTask(int year, int month) {
			mYear = year;
			mMonth = month;
		}

		@Override
		protected List<Measurable> doInBackground(Void... params) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("kid_id", String.valueOf(getKidId()));
			map.put("y", String.valueOf(mYear));
			map.put("m", String.valueOf(mMonth));
			map.put("type", Config.Measurable.TEMPERATURE);
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(
					"profile/measurable", map);
			MeasurableHandler handler = parse(result, MeasurableHandler.class);
			mSuccess = handler != null && "e0000".equalsIgnoreCase(handler.code);
			return mSuccess ? handler.data : null;
		}

		@Override
		protected void onPostExecute(List<Measurable> result) {
			if (!mSuccess) {
				forgetMonth(mYear, mMonth);
				return;
			}
			if (result != null) {
				for (Measurable measurable : result) {
					// Each value is formatted and stored by day through the parent's putMeasure.
					putMeasure(measurable.measure_date, getContext().getString(
							R.string.calendar_temperature_value, measurable.value));
				}
			}
			refreshPages();
		}
	}
}
