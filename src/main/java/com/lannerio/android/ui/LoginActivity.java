/*
 * Signs a user in by phone number and password. Tapping login sends an "auth/login" POST with the
 * SHA-1 of the password plus device details and shows a non-cancelable progress dialog. The result
 * arrives as an "auth_login" broadcast, where code "e0000" records the account and opens the main
 * tabs screen. An "active_success" broadcast just closes the screen. The create-account and
 * forgot-password buttons both open RegistActivity, the second with the reset-password flag.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.util.TreeMap;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private Button mActiveBtn, mForgetPasswordBtn, mLoginBtn;
	private EditText mPhoneNumber, mPassword;
	private ProgressDialog mLoginTips;
	private TextView titleName;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void findViewById() {
		mActiveBtn = (Button) findViewById(R.id.bt_create_account);
		mActiveBtn.setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.et_login_phone);
		mPassword = (EditText) findViewById(R.id.et_login_password);
		mLoginBtn = (Button) findViewById(R.id.bt_login_login);
		mLoginBtn.setOnClickListener(this);
		mForgetPasswordBtn = (Button) findViewById(R.id.bt_forget_password);
		mForgetPasswordBtn.setOnClickListener(this);
		
		titleName = (TextView) findViewById(R.id.title_name);
	}
	
	@Override
	protected void initTitle() {
		titleName.setText(R.string.title_login);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("auth_login");
		intentFilter.addAction("active_success");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int token, Bundle bundle) {
		super.onReceive(action, token, bundle);
		if(action.equalsIgnoreCase("auth_login")){
			// Token 1048580 on this action is reported as a network error. Any other token reads
			// the LoginHandler from "authresult".
			if(token != 1048580){
				LoginHandler handler = (LoginHandler) bundle.get("authresult");
				if(handler != null && handler.code.equalsIgnoreCase("e0000")){
					// The mobile is read from the input field when the response arrives and stored
					// on the account data before LoginSuccess.
					handler.data.setMobile(mPhoneNumber.getText().toString());
					AppContext.getInstance().mAccountManager.LoginSuccess(handler.data,false);
					Intent intent= null;
					// Config.IS_CP picks between the fragment-based tabs screen and the
					// activity-based one.
					if(Config.IS_CP) {
						intent = new Intent(mCurrentActivity,MainTabsFragmentActivity.class);
					}else {
						intent = new Intent(mCurrentActivity,MainTabsActivity.class);
					}
					
					UIUtils.startActivityWrapper(mCurrentActivity, intent);
					finish();
				}else if(handler != null && handler.code.equalsIgnoreCase("e1008")){
					ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
				}else if(handler != null){
					ToastUtils.showLongToast(mCurrentActivity, R.string.login_fail);
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
			}
		}else if(action.equalsIgnoreCase("active_success")){
			finish();
		}
		// Runs for every received action, so the progress dialog closes whether login succeeded,
		// failed or registration finished.
		dismissLoginTips();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_create_account:
			Intent intent = new Intent(mCurrentActivity,RegistActivity.class);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
			break;
		case R.id.bt_forget_password:
			resetPassword();
			break;
		case R.id.bt_login_login:
			String username = mPhoneNumber.getText().toString();
			String password = mPassword.getText().toString();
			// Only the SHA-1 hash of the password is passed on, and the dialog is shown right
			// after the request is sent.
			login(username, UIUtils.sha1Hash(password));
			showLoginTips();
			break;
		}
	}

	/**
	 * 登陆流程
	 * @param username
	 * @param password
	 */
	private void login(String username,String password){
		// The TreeMap keeps the request parameters sorted by key name.
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("mobile", username);
		params.put("password", password);
		params.put("os", UIUtils.getOsVersion());
		params.put("device",UIUtils.getDeviceName());
		params.put("device_id",UIUtils.getPhoneUid(getApplicationContext()));
		AppContext.getInstance().mNetManager.sendPostRequest("auth/login", params);
	}
	
	private void resetPassword(){
		Intent intent = new Intent(mCurrentActivity,RegistActivity.class);
		intent.putExtra("isresetpassword", true);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
	
	private void showLoginTips(){
		// The dialog is built once and reused. It cannot be cancelled, so it stays up until
		// onReceive dismisses it.
		if(mLoginTips == null){
			mLoginTips = new ProgressDialog(mCurrentActivity);
			mLoginTips.setMessage(getString(R.string.tips_in_login));
			mLoginTips.setCancelable(false);
		}
		mLoginTips.show();
	}
	
	private void dismissLoginTips(){
		if(mLoginTips != null && mLoginTips.isShowing()){
			mLoginTips.dismiss();
		}
	}
	
}
