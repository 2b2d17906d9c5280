/*
 * Lets the user pick the baby's other parent from a single-choice dialog, then opens the main tab
 * screen. Tapping the panel builds and shows the dialog with the last chosen index pre-checked.
 * ChoiceClickListener stores the chosen index, shows the matching label, and dismisses the dialog.
 * The submit button opens the fragment-based or plain main tabs activity, depending on
 * Config.IS_CP, and closes this screen.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannerio.android.Config;
import com.lannerio.android.R;

public class SelectAnotherParentActivity extends BaseActivity implements
		View.OnClickListener {
	private View mAnotherSelectParentPanel;
	private TextView mAnotherParentView;
	/**
	 * The dialog for the choose the another parent of baby
	 */
	private Dialog mAnotherParentChoiceDialog;
	/**
	 * One listener instance is shared by every dialog that showParentDialog builds, so each of
	 * them writes to the same mParentIndex.
	 */
	ChoiceClickListener mAnotherChoiceClickListener = new ChoiceClickListener();
	/**
	 * Index into R.array.createchild_anotherparent of the last chosen entry. It starts at 0, so
	 * the first entry is pre-checked the first time the dialog opens.
	 */
	int mParentIndex = 0;
	Button mBtnSubmit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_selectanotherparent_layout;
	}

	@Override
	protected void findViewById() {
		mAnotherSelectParentPanel = findViewById(R.id.selectparent_panel);
		mAnotherSelectParentPanel.setOnClickListener(this);
		mAnotherParentView = (TextView) findViewById(R.id.tv_selectparent);
		mBtnSubmit = (Button) findViewById(R.id.bt_submit);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectparent_panel:
			showParentDialog(mParentIndex);
			break;
		case R.id.bt_submit:
			Intent intent;
			if(Config.IS_CP){
				 intent = new Intent(mCurrentActivity,MainTabsFragmentActivity.class);
				}else{
				 intent = new Intent(mCurrentActivity,MainTabsActivity.class);
			}
			startActivity(intent);
			// Finishing removes this screen from the back stack, so back from the main tabs does
			// not return here.
			finish();
			break;
		default:
		}
	}



	private class ChoiceClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mParentIndex = which;
			// This is the same array resource the dialog lists, so which indexes it directly;
			// tapping the third row gives which=2 and shows familyTempValues[2].
			String[] familyTempValues = getResources().getStringArray(
					R.array.createchild_anotherparent);
			mAnotherParentView.setText(familyTempValues[which]);
			// The field holds the dialog most recently created by showParentDialog, which is the
			// one that sent this click.
			mAnotherParentChoiceDialog.dismiss();
		}

	}
	private void showParentDialog(int defaultchecked) {
		// A new dialog is built on every tap rather than reused. Cancelling one that is still
		// showing keeps only one dialog on screen.
		if (mAnotherParentChoiceDialog != null
				&& mAnotherParentChoiceDialog.isShowing()) {
			mAnotherParentChoiceDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setSingleChoiceItems(R.array.createchild_anotherparent,
				defaultchecked, mAnotherChoiceClickListener);
		mAnotherParentChoiceDialog = builder.create();
		mAnotherParentChoiceDialog.show();
		 
	}
	

}
