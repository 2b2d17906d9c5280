/*
 * Shows a web article in an HTML5WebView whose URL comes from the "article_content_url" intent
 * extra. initData shows a progress dialog, then builds the web view, restoring saved state if
 * present or otherwise loading the URL, and inflates its own layout around it. Because that layout
 * is set here, getLayoutId returns 0 and the title and back views can only be found afterwards, in
 * initView. The web view's close listener dismisses the dialog, pause and resume are passed to the
 * web view through reflection, and the back key first leaves any custom view.
 */
package com.lannerio.android.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.ui.widget.HTML5WebView;

import java.lang.reflect.InvocationTargetException;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener{
	
	protected ProgressDialog progressDialog;
	
	private String contentUrl;
	
	private HTML5WebView content;
	
	private TextView title;
	
	
	private void initHTML5WebView(Bundle savedInstanceState) {
		
		content=new HTML5WebView(this);
		
		// On recreation the saved web state replaces a fresh load, so the page is not fetched
		// again from contentUrl.
		if (savedInstanceState != null){
            content.restoreState(savedInstanceState);
        }else {
            content.loadUrl(contentUrl);
        }
        
        content.setCloseListener(new HTML5WebView.CloseProgressDialogListener() {
			
			@Override
			public void closeDiog() {
				closeProgressDialog();
			}
		});
        
        // The web view's own layout goes into fl_content, and this view becomes the content view;
        // title_name and back_hasread exist only after this call.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.jz_activity_information_detail, null);
		FrameLayout mContent = (FrameLayout) view.findViewById(R.id.fl_content);
		mContent.addView(content.getLayout());
		setContentView(view);

        
	}
	
	private void initView(){
		title = (TextView) findViewById(R.id.title_name);
		View back = findViewById(R.id.back_hasread);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in initHTML5WebView so page state survives recreation.
        content.saveState(outState);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back_hasread){
			finish();
		}
	}
	
	protected void showProgressDialog() {
		// The dialog is created once and reused on later calls.
		if (!isFinishing()) {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍等");
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

    @Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		try {
			// Failures of the reflective call are caught and ignored, leaving the web view
			// running.
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(content, (Object[]) null);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		try {
			// WebView.onResume is called through reflection, matching onPause.
			Class.forName("android.webkit.WebView")
					.getMethod("onResume", (Class[]) null)
					.invoke(content, (Object[]) null);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the web view shows a custom view, back only hides it and the activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && content.inCustomView()) {
			content.hideCustomView();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}


	@Override
	protected int getLayoutId() {
		// The layout is set in initHTML5WebView instead of by id.
		return 0;
	}

	@Override
	protected void findViewById() {		
	}

	@Override
	protected void initTitle() {

		// title is null until initView runs inside initData.
		title.setText(R.string.jz_title_information_detial);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		showProgressDialog();
		
		Intent intent = getIntent();
		contentUrl = intent.getExtras().getString("article_content_url");
		
		initHTML5WebView(savedInstanceState);
		initView();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
}
