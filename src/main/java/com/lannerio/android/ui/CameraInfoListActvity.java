/*
 * Fetches the camera list from the server and shows it in a list, where tapping an available
 * camera opens VideoViewPlayingActivity with that camera. initData depends on the views bound in
 * findViewById. It builds the shared ImageLoader, the adapter and a spinner dialog, then starts
 * LoadCameraListTask. The task shows the spinner and requests "cameras" off the main thread. It
 * returns the parsed list only for response code "e0000", and then either fills the adapter or
 * swaps the list for the default page. onDestroy cancels the task and closes the spinner if the
 * screen goes away first.
 */
package com.lannerio.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.CameraInfo;
import com.lannerio.android.net.handler.CameraInfosHandler;
import com.lannerio.android.ui.adapter.CameraListAdapter;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.TreeMap;

public class CameraInfoListActvity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	ImageButton mImageBtnBack;
	TextView mTitleView;
	ListView mListView;
	
	public TextView mBottomView;
	private TextView mDefautPage;
	private TextView mTitleClass;
	/**
	 * Created once in initData, shown by the task's onPreExecute, and dismissed either in
	 * onPostExecute or in onDestroy.
	 */
	protected ProgressDialog mInitProgressDialog;
	/**
	 * Kept so onDestroy can cancel the request still in flight.
	 */
	private LoadCameraListTask mLoadTask;
	
	@Override
	protected int getLayoutId() {
		
		return R.layout.activity_cameralist_layout;
	}

	@Override
	protected void findViewById() {
		mImageBtnBack = (ImageButton)findViewById(R.id.back);
		mTitleView = (TextView)findViewById(R.id.title_name);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
				
		mListView = (ListView)findViewById(R.id.camera_listview);
		mTitleClass = (TextView)findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		mDefautPage = (TextView)findViewById(R.id.default_page);
		mDefautPage.setVisibility(View.GONE);
	}
	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.camera_livelist);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		// The adapter receives the same ImageLoader, so row thumbnails load with the size limit
		// and fade-in set just above.
		mAdapter = new CameraListAdapter(mCurrentActivity,mImageLoader);
		// The null check lets a repeated initData reuse the existing dialog, while the message is
		// still reset every time.
		if(mInitProgressDialog == null){
			mInitProgressDialog = new ProgressDialog(mCurrentActivity);
			mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	mInitProgressDialog.setCanceledOnTouchOutside(false);
	    	mInitProgressDialog.setIndeterminate(true);
		}
		mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));
		
		// The task starts before setAdapter, which is harmless. onPostExecute runs on the main
		// thread only after initData has returned, so the adapter is attached by then.
		mLoadTask = new LoadCameraListTask();
		mLoadTask.execute();
		mListView.setAdapter(mAdapter);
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
		int viewid = v.getId();
		switch(viewid){
		case R.id.back:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		if(mLoadTask != null){
			// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
			// dialog has to be dismissed here rather than by the task.
			mLoadTask.cancel(true);
		}
		if(mInitProgressDialog != null && mInitProgressDialog.isShowing()){
			mInitProgressDialog.dismiss();
		}
		super.onDestroy();
	}
	CameraListAdapter mAdapter;
	private ImageLoader mImageLoader;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only available cameras open the player. An unavailable one shows a toast and stays on
		// this screen.
		if(mAdapter.getItem(position).available){
		
			Intent intent = new Intent(this,VideoViewPlayingActivity.class);
			// The whole CameraInfo travels as an intent extra under "camerainfo", so it must be
			// Serializable or Parcelable for this putExtra overload.
			intent.putExtra("camerainfo", mAdapter.getItem(position));
			startActivity(intent);
		}else{
			ToastUtils.showLongToast(this, R.string.camera_live_hasstoped);
		}
	}
	
	
	class LoadCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!mInitProgressDialog.isShowing()){
				mInitProgressDialog.show();
			}
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			TreeMap<String, String> paramsmap = new TreeMap<String, String>();
			// The time is sent in whole seconds. For example, 12345678 ms becomes "12345".
			paramsmap.put("time",String.valueOf(System.currentTimeMillis()/1000));
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("cameras", paramsmap);
			if(!TextUtils.isEmpty(result)){
				CameraInfosHandler handler;
				// Malformed JSON leaves handler null, and that falls through to the same null
				// return as a network failure.
				try{
					handler = new Gson().fromJson(result, CameraInfosHandler.class);
				}catch(JsonParseException e){
					handler = null;
				}
				// The code is compared ignoring case, so "E0000" also counts as success. Any other
				// code, or a missing one, yields null.
				if(handler != null && "e0000".equalsIgnoreCase(handler.code)){
					return handler.data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
	        // Any exception from dismiss is swallowed so the list update below still runs.
	        try
	        {
	            if ( mInitProgressDialog != null && mInitProgressDialog.isShowing() ) {
	            	mInitProgressDialog.dismiss();
	            }
	        }
	        catch ( IllegalArgumentException iae )
	        {
	        }
	        catch ( Exception iae )
	        {
	        }
			// A null result and an empty list are treated alike: the list is hidden and the
			// default page is shown. addDatas appends to whatever the adapter already holds.
			if(result != null && result.size() >0){
				mAdapter.addDatas(result);
				mAdapter.notifyDataSetChanged();
			}else{
				mListView.setVisibility(View.GONE);
				mDefautPage.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
