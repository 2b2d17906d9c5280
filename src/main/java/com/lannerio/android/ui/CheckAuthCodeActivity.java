/*
 * Collects a verification code and sends it to the server together with the stored mobile number
 * and device details. On the activate button, checkAuthCode reads the mobile number saved under
 * "mobile" in the "sp_common" preferences and POSTs it to "auth/token". The activity asks the base
 * class to register a receiver for three actions, and those arrive in onReceive.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.lannerio.android.utils.UIUtils;

import java.util.TreeMap;

public class CheckAuthCodeActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView title_name;
	private ImageButton backButton;
	private EditText mAuthCodeEt;
	private Button mAuthBtn;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_checkauthcode_layout;
	}

	@Override
	protected void findViewById() {
		mAuthCodeEt = (EditText)findViewById(R.id.et_register_code);
		mAuthBtn = (Button) findViewById(R.id.bt_register_activate);
		mAuthBtn.setOnClickListener(this);
		// The title text and back button are looked up inside the title_bar view, so these ids
		// resolve within that bar only.
		View view = findViewById(R.id.title_bar);
		title_name = (TextView) view.findViewById(R.id.title_name);
		backButton = (ImageButton) view.findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_input_verify_code);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These actions reach onReceive only because registerReceiver returns true.
		filter.addAction("auth_check_authcode");
		filter.addAction("auth_request_authcode");
		filter.addAction("password_setting");
		
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String actionname, int result, Bundle data) {
		super.onReceive(actionname, result, data);
		System.out.println("hahah");
		
		if("auth_check_authcode".equalsIgnoreCase(actionname)){
			
		}else{
			System.out.println("hahah");
		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch(viewid){
		case R.id.back:
			finish();
			break;
		case R.id.bt_register_activate:
			String authcode = mAuthCodeEt.getText().toString();
			// An empty code sends nothing and gives no feedback.
			if(!TextUtils.isEmpty(authcode)){
				// If no mobile number was saved, an empty string is sent in its place.
				checkAuthCode(authcode, new SharePreferenceUtil(mCurrentActivity, "sp_common").getStringValue("mobile", ""));
			}
			break;
		}
	}
	
	/**
	 * The TreeMap keeps the parameters ordered by key (code, device, mobile, os).
	 * sendPostRequest's outcome is not read here.
	 */
	private void checkAuthCode(String authcode,String mobilenumber){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", mobilenumber);
		params.put("code", authcode);
		params.put("os", UIUtils.getOsVersion());
		params.put("device", UIUtils.getDeviceName());
		AppContext.getInstance().mNetManager.sendPostRequest("auth/token", params);
	}
	/**
	 * Requests a code for the given number with a GET to "auth/register".
	 */
	private void getAuthCode(String mobilenumber){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", mobilenumber);
		System.out.println("mobile***"+mobilenumber);
		AppContext.getInstance().mNetManager.sendGetRequest("auth/register", params);
	}

}
