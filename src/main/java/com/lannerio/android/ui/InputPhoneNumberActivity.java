/*
 * Lets the user type a phone number and send it for registration, or move on to the auth-code
 * check screen. findViewById wires the two action views and the title-bar back button to onClick.
 * onClick either starts CheckAuthCodeActivity or reads the EditText and passes the text to
 * submitPhoneNumber, which sends the request through the network manager held by AppContext.
 * setBroadcastFilter adds "auth_request_authcode" and registerReceiver returns true; onReceive
 * matches that action but adds nothing beyond the superclass call.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.utils.UIUtils;

import java.util.TreeMap;

/**
 * @see 输入手机号码
 * 
 */
public class InputPhoneNumberActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton backButton;
	private EditText mEtPhoneNumber;
	private TextView title_name;
	private Button mBtnActive;
	private TextView mGoToCheckAuthCode;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_inputphonenumber_layout;
	}

	@Override
	protected void findViewById() {
		
		mGoToCheckAuthCode=(TextView) findViewById(R.id.tv_2_checkcode);		
		mGoToCheckAuthCode.setOnClickListener(this);
		mBtnActive=(Button) findViewById(R.id.bt_register_activate);
		mBtnActive.setOnClickListener(this);
		mEtPhoneNumber = (EditText) findViewById(R.id.et_phonenumber);
		
		
		View view = findViewById(R.id.title_bar);
		title_name = (TextView) view.findViewById(R.id.title_name);
		backButton = (ImageButton) view.findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_input_phone);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// This action string must match the one compared in onReceive, or the branch there is
		// never entered.
		filter.addAction("auth_request_authcode");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// equalsIgnoreCase is called on action, so action must not be null here.
		if(action.equalsIgnoreCase("auth_request_authcode")){
		}
	}

	@Override
	public void onClick(View view) {
		int viewid = view.getId();
		if(viewid==R.id.tv_2_checkcode){
			Intent intent = new Intent(mCurrentActivity, CheckAuthCodeActivity.class);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}else if(viewid==R.id.bt_register_activate){
			// The text is passed on exactly as typed; an empty field yields an empty string for
			// the mobile parameter.
			final String phonenumber = mEtPhoneNumber.getText().toString();
			submitPhoneNumber(phonenumber);
		}
	}
	
	/**
	 * @see  开始向服务器发送请求，需要等待服务器的响应
	 * @param phonenumber
	 */
	private void submitPhoneNumber(String phonenumber){			
			// The map holds a single entry, so entering 12345 produces the parameter mobile=12345
			// for the auth/register GET request; TreeMap keeps keys sorted, which only matters
			// once more parameters are added.
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("mobile", phonenumber);		
			AppContext.getInstance().mNetManager.sendGetRequest("auth/register",params);
	}
}
