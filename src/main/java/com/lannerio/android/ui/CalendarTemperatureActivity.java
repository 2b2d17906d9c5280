/*
 * Shows a paged temperature calendar for one kid and class that allows several dates to be
 * selected. It covers one year back to two years ahead and is titled with the kid's name.
 * findViewById() binds the calendar, back button and title text that initData then configures, so
 * it must run before initData. The activity declares a "cache_clear" broadcast filter, and the
 * back button finishes it.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.widget.calendarweightview.CalendarPickerTemperaturePagerView;
import com.lannerio.android.ui.widget.calendarweightview.MonthCellDescriptor;

import java.util.Calendar;
import java.util.Date;

public class CalendarTemperatureActivity extends BaseActivity implements View.OnClickListener{

	private CalendarPickerTemperaturePagerView mCalenarPickView;
	private ImageButton mBackBtn;
	private View mTitleBar;
	private TextView mTitleNameView;
	private AlertDialog mTips;
	private int mKid_id;
	private String mKid_Name;
	private int mClass_id;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_calendartemperature_layout;
	}

	@Override
	protected void initTitle() {
		

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mKid_id =(int)getIntent().getLongExtra("kid_id", 0);
		// kid_id is read as a long and narrowed to int, while class_id is read as an int; either
		// falls back to 0 when absent.
		mClass_id=getIntent().getIntExtra("class_id", 0);
		mKid_Name=getIntent().getStringExtra("kid_name");
		
		// With now in year N, the range runs from this instant in N-1 to the same instant in N+2.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 2);

		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		mCalenarPickView = (CalendarPickerTemperaturePagerView) findViewById(R.id.calendar_view);
		// Both callbacks are empty, so date selection changes nothing in this activity.
		mCalenarPickView.setOnDateSelectedListener(new CalendarPickerTemperaturePagerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerTemperaturePagerView calendarPickerView) {
			}

			@Override
			public void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerTemperaturePagerView calendarPickerView) {
				
			}
		});
		// init takes the date range plus both ids, inMode allows several dates at once, and
		// scrollToToday then moves the view to today.
		mCalenarPickView.init(lastYear.getTime(), nextYear.getTime(),mKid_id,mClass_id)
				.inMode(CalendarPickerTemperaturePagerView.SelectionMode.MULTIPLE);
		mCalenarPickView.scrollToToday();
		// A missing kid_name is formatted as "null" in the title.
		mTitleNameView.setText(getString(R.string.weight_titlerecord, mKid_Name));
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	/**
	 * Builds a one-button tips dialog whose button dismisses it through mTips, which create() sets
	 * before show().
	 */
	private void showTipsDialog(){
		mTips = new AlertDialog.Builder(mCurrentActivity)
			.setTitle(R.string.dialog_title_tips)
			.setMessage(R.string.tips_calendar_print)
			.setPositiveButton(R.string.btn_i_know,
				new DialogInterface.OnClickListener(){
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTips.dismiss();
					}
			
				})
			.create();
		mTips.show();
	}
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("cache_clear");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void findViewById() {
		mCalenarPickView = (CalendarPickerTemperaturePagerView) findViewById(R.id.calendar_view);
		mBackBtn  = (ImageButton) findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		
		mTitleBar = findViewById(R.id.title_bar);
		mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);
		mTitleNameView.setVisibility(View.VISIBLE);
	}

	@Override
	public void clearCache() {
		super.clearCache();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}



}
