/*
 * Lets the user write a question with a title and an optional description and publish it. The
 * publish button checks that the title is not empty, shows a progress dialog and runs
 * PublishQuestionTask, which posts both fields to "qa" on a background thread. When the reply
 * parses with code "e0000" and has data, that data is stored through QaDbUtils and the activity
 * closes; any other reply leaves it open with a failure toast.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.QaDbUtils;
import com.lannerio.android.net.handler.PostQaHandler;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

public class AskActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBackBtn;
	private Button mPublicBtn;
	private ProgressDialog mProgress;
	private QaDbUtils mQaDbUtils;
	private EditText mAskTitle;
	private EditText mAskDescription;
	private TextView mTitleName;
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ask_layout;
	}

	@Override
	protected void findViewById() {
		mAskTitle=(EditText) findViewById(R.id.et_ask_title);
		mAskDescription=(EditText)findViewById(R.id.et_ask_text);
		mTitleName=(TextView) findViewById(R.id.title_name);
		mBackBtn=(ImageButton)findViewById(R.id.back);
		mPublicBtn=(Button)findViewById(R.id.jz_ask_public);
		mBackBtn.setVisibility(View.VISIBLE);
		mPublicBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mPublicBtn.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		
		mTitleName.setText(R.string.jz_titlename_ask);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		  mProgress=new ProgressDialog(mCurrentActivity);
		  mProgress.setMessage(getString(R.string.jz_dialog_messag_ask));
		  // Back can cancel the dialog but a touch outside it cannot.
		  mProgress.setCancelable(true);
		  mProgress.setCanceledOnTouchOutside(false);
		  mQaDbUtils=new QaDbUtils();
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
		
		int id=v.getId();
		if(id==R.id.back){
			finish();
		}else if(id==R.id.jz_ask_public){
			
			String title=mAskTitle.getEditableText().toString();
			String description=mAskDescription.getEditableText().toString();
			// Only the title is required; an empty description is still sent.
			if(!TextUtils.isEmpty(title)){
				mProgress.show();
				// params[0] is the title and params[1] the description, as the task reads them.
				new PublishQuestionTask().execute(new String[]{title,description});
			}else{
				ToastUtils.showShortToast(mCurrentActivity, R.string.jz_tips_qatab_cannot_null);
			}
			
			
		}
		
	}
	
	class PublishQuestionTask extends AsyncTask<String, Void, Boolean>{

		@Override
        protected Boolean doInBackground(String... params) {
			TreeMap<String, String> paramsMap=new TreeMap<String, String>();
			paramsMap.put("title", params[0]);
			paramsMap.put("text", params[1]);
			// This call blocks until the server replies, so it stays in doInBackground.
			String result=AppContext.getInstance().mNetManager.sendHttpPostRequest("qa", paramsMap);
			if(!TextUtils.isEmpty(result)){
				PostQaHandler handler=new Gson().fromJson(result, PostQaHandler.class);
				
		       // Success needs code "e0000" and non-null data, and the question is stored locally
		       // before true is returned.
		       if(handler!=null&&"e0000".equals(handler.code)&&handler.data!=null){
		    	   
		    	   mQaDbUtils.insertQa(handler.data);
		    	   return true;
		       }
			}
	
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		     // The dialog is dismissed before the result is checked, so it closes on success and
		     // on failure.
		     mProgress.dismiss();
			if(result){
				finish();
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.jz_ask_publish_fail);
			}
			
		}


		
	}

}
