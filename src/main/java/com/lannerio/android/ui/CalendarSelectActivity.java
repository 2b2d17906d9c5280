/*
 * Shows a paged calendar for one kid and class that allows several dates to be selected. It spans
 * one year back to two years ahead and is titled with the kid's name. findViewById() binds the
 * back button and title view, then initData fills them and creates the preference helper that
 * onResume reads. On the first resume ever, a tips dialog appears, tracked under the
 * "homeworkarticle" preferences. A "cache_clear" broadcast filter is declared, and the back button
 * finishes the activity.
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
import com.lannerio.android.ui.widget.calendarview.CalendarPickerPagerView;
import com.lannerio.android.ui.widget.calendarview.MonthCellDescriptor;
import com.lannerio.android.utils.SharePreferenceUtil;

import java.util.Calendar;
import java.util.Date;

public class CalendarSelectActivity extends BaseActivity implements View.OnClickListener{

	private CalendarPickerPagerView mCalenarPickView;
	private ImageButton mBackBtn;
	private View mTitleBar;
	private TextView mTitleNameView;
	private SharePreferenceUtil mSpUtils;
	private AlertDialog mTips;
	private int mKid_id;
	private String mKid_Name;
	private int mClass_id;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_calendarselected_layout;
	}

	@Override
	protected void initTitle() {
		

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Both ids arrive as long extras and are narrowed to int, keeping only the low 32 bits; a
		// missing extra gives 0.
		mKid_id =(int)getIntent().getLongExtra("kid_id", 0);
		mClass_id=(int) getIntent().getLongExtra("class_id", 0);
		mKid_Name=getIntent().getStringExtra("kid_name");
		// If now falls in year N, the picker range runs from this same instant in N-1 to N+2.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 2);

		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		mCalenarPickView = (CalendarPickerPagerView) findViewById(R.id.calendar_view);
		// Both callbacks are empty, so selecting or unselecting a date triggers nothing in this
		// activity.
		mCalenarPickView.setOnDateSelectedListener(new CalendarPickerPagerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView calendarPickerView) {
			}

			@Override
			public void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView calendarPickerView) {
				
			}
		});
		mCalenarPickView.init(lastYear.getTime(), nextYear.getTime(),mKid_id,mClass_id)
				.inMode(CalendarPickerPagerView.SelectionMode.MULTIPLE);
		mCalenarPickView.scrollToToday();
		// Needs mTitleNameView from findViewById() to be set already; a missing kid_name is
		// formatted as "null".
		mTitleNameView.setText(getString(R.string.kid_leaverecord, mKid_Name));
		mSpUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Show the tips dialog only the first time the calendar is opened
		boolean mFirstOpenFlag = mSpUtils.getBooleanValue("calendar_first_open", true);
		if (mFirstOpenFlag) {
			showTipsDialog();
		    // Inside this branch the flag is true, so false is stored and later resumes skip the
		    // dialog.
		    mSpUtils.writeBooleanValue("calendar_first_open", mFirstOpenFlag ? false : true);
		 }
	}
	private void showTipsDialog(){
		mTips = new AlertDialog.Builder(mCurrentActivity)
			.setTitle(R.string.dialog_title_tips)
			.setMessage(R.string.tips_calendar_print)
			.setPositiveButton(R.string.btn_i_know,
				new DialogInterface.OnClickListener(){
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mTips is assigned by create() before show(), so it is set by the time
						// the button can be clicked.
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
		mCalenarPickView = (CalendarPickerPagerView) findViewById(R.id.calendar_view);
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
