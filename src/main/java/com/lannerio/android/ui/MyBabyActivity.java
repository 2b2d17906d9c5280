/*
 * Shows the user's album wall as a pull-up-to-load list, filled first from the local album
 * database and then from the "statuses" server endpoint. Server results for the first page come
 * back through onReceive, and older pages are loaded by GetNextPageTask, which tries the database
 * before the network. While the activity is resumed, a background UpdateAsyncRunnable copies
 * upload percentages from local albums into the adapter's albums every 500 ms. It also posts a
 * message so that mHandler can redraw the progress bars of the rows on screen. Broadcasts also
 * drive sharing, cache clearing, upload marks and video deletion, and a successful delete travels
 * back into this same receiver as "albumwall_update".
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.SharedInfo;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.AlbumHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.MyBabyAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.SocialSharedUtil;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyBabyActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider,View.OnClickListener,IUiListener{

	private ImageButton mSettingBtn;
	private ImageButton mJingZhunBtn;

	private View mDefaultPage;

	private TextView mTitleName;
	private PullToRefreshListView mListView;

	private MyBabyAdapter mAlbumAdatper;

	private TextView mTransmitTv;
	
	private SocialSharedUtil mSharedUtil;
	/**应用状态提示 */
	private AppTipsManager mAppTipsManager;
	/** 图片加载器 */
	private ImageLoader mImageLoader;

	private AlbumDbUtils mAlbumDbUtils;
	/** 是否正在拖动 */
	public int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;


	private UpdateAsyncRunnable mUpdater;

	private static final boolean ISPRIVATE=true;


	/**
	 * The message "what" used between the update thread and mHandler.
	 */
	private static final int UPDATE_PROGRESS=0x0;

	/**
	 * Set by the first back press and cleared by a delayed runnable, so that only a second press
	 * within the window exits.
	 */
	private boolean doubleBackToExitPressedOnce;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumwall_layout;
	}

	/**
	 * A first press shows a toast and opens a 2000 ms window. For example, presses at 0 s and 1.5
	 * s exit, while a second press at 2.5 s only shows the toast again.
	 */
	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {  
			super.onBackPressed();
		}else {
			doubleBackToExitPressedOnce = true;  
			ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
			new Handler().postDelayed(new Runnable() {  
				@Override  
				public void run() {  
					doubleBackToExitPressedOnce = false;  
				}  
			}, 2000);
		}
	}
	@Override
	protected void findViewById() {
		mListView = (PullToRefreshListView) findViewById(R.id.albumwall_listview);

		View view = findViewById(R.id.title_bar);
		mTitleName = (TextView) view.findViewById(R.id.title_name);
		mDefaultPage = findViewById(R.id.default_page);
		mSettingBtn=(ImageButton) view.findViewById(R.id.setting);
		mSettingBtn.setVisibility(View.VISIBLE);
		mSettingBtn.setOnClickListener(this);
		mJingZhunBtn=(ImageButton) findViewById(R.id.jingzhun);
		mJingZhunBtn.setVisibility(View.VISIBLE);
		mJingZhunBtn.setOnClickListener(this);
	}


	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_mykid);
	}


	@Override
	protected void initData(Bundle savedInstanceState) {
		// 设置加载图片的大小
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		// Caps decoded thumbnails at 512 pixels.
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);

		//设置是否显示全部和私密
		mAlbumAdatper=new MyBabyAdapter(mCurrentActivity,mImageLoader,false);


		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(mDefaultPage);
		mListView.setAdapter(mAlbumAdatper);
		mAlbumDbUtils=new AlbumDbUtils();


		// Only pulling from the end is enabled, so onPullDownToRefresh below is never the path
		// used to load data.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);	
		PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener=new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				//最后一个item下面，准备拉取数据
				new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
			}
		};

		mThreadPooManager=ThreadPoolManager.getInstance();
		mListView.setOnRefreshListener(refreshListener);
		// Seeds the list from the database before any network call so that cached albums show at
		// once. The loading tip appears only when the database gave nothing.
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums(true));
		if (mAlbumAdatper.getCount() == 0) {
			// 没有数据时显示加载中
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
		mSharedUtil = new SocialSharedUtil(mCurrentActivity);
		mSharedUtil.setIUiListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tip 4 with -1 is the state used whenever albums are present; otherwise the loading tip
		// is shown.
		if (mAlbumAdatper.getCount()>0) {
			mAppTipsManager.showTips(4, -1, true);
		}
		else{
			mAppTipsManager.showTips(1, R.string.tips_in_loading, true);
		}

		// Every resume asks the server for albums newer than the newest stored one.
		new GetAlbumsTask().execute();
		// The old updater is stopped before a new one replaces it, so two polling threads do not
		// stay alive after repeated resumes.
		if(mUpdater!=null)
			mUpdater.stop();
		mUpdater=new UpdateAsyncRunnable();
		new Thread(mUpdater).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mUpdater!=null) {
			// Stopping only clears the flag, so the thread may finish its current 500 ms sleep and
			// one more pass before exiting.
			mUpdater.stop();
		}

	}
	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		// These action strings must match the ones compared in onReceive, or the broadcast is
		// never handled.
		intentFilter.addAction("mybaby_refresh");
		intentFilter.addAction("addlocal_album");
		intentFilter.addAction("collect_album");
		intentFilter.addAction("cache_clear");
		intentFilter.addAction("album_upload_success");
		intentFilter.addAction("shared_album");
		
		intentFilter.addAction("shared_weixin_false");
		intentFilter.addAction("albumwall_update");
		intentFilter.addAction("albumwall_video_delete");
		intentFilter.addAction("media_upload_success");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}
	@Override
	public void onReceive(String action, int msgType, Bundle bundle) {
		super.onReceive(action, msgType, bundle);
		// msgType 1048582 replies are prepended and 1048583 replies are appended, matching the
		// type that getAlbums was called with. 1048580 is handled in the next branch with the
		// network-error tip.
		if (action.equals("mybaby_refresh") && msgType != 1048580) {
			if (msgType == 1048582) {
				AlbumHandler handler = (AlbumHandler) bundle.get("albums");
				if (handler.data != null && handler.data.size() > 0) {
					mAppTipsManager.showTips(4, -1, false);
					mAlbumAdatper.appendAlbumListFirst(handler.data);
				} else if (mAlbumAdatper.getCount() == 0) {
					// 服务器没有数据返回空数据
					mAppTipsManager.showTips(3, R.string.tips_data_null, false);
				}
			}
			else if(msgType==1048583)
			{
				AlbumHandler handler = (AlbumHandler) bundle.get("albums");
				if (handler.data != null && handler.data.size() > 0) {
					mAlbumAdatper.appendAlbumListLast(handler.data);
				}
			}
		
		}else if (action.equals("mybaby_refresh") && msgType == 1048580) {
			// The same error tip is shown in both cases and only its last flag differs, depending
			// on whether albums are already listed.
			if (mAlbumAdatper.getCount() > 0) {
				// 有数据时网络请求失败
				mAppTipsManager.showTips(2, R.string.tips_network_error, true);
			} else {
				// 没有数据时网络请求失败
				mAppTipsManager.showTips(2, R.string.tips_network_error, false);
			}
		}else if (action.equalsIgnoreCase("addlocal_album")) {

			mAppTipsManager.showTips(4, -1, false);
			Serializable serializable=bundle.getSerializable("albums");
			Album mAlbums = (Album) serializable;
			// A single locally created album goes to the top of the list.
			mAlbumAdatper.appendAlbumFirst(mAlbums);
		}else if (action.equalsIgnoreCase("collect_album")) {
			Album mAlbum = (Album) bundle.getSerializable("collect_album");
			if (mAlbum!=null) {
				mAlbumAdatper.collectAlbumRefresh(mAlbum);
			}
		}else if (action.equalsIgnoreCase("cache_clear")) {

			clearCache();
		}else if (action.equalsIgnoreCase("album_upload_success")) {
			int mAlbumId=bundle.getInt("upload_success_albumid");
			int new_gobal_albumId=bundle.getInt("upload_success_global_albumid");
			// Passes the local album id and the new global id together, in that order, so the
			// adapter can update the upload mark of the matching entry.
			mAlbumAdatper.refreshAlbumUploadMask(new Integer []{mAlbumId,new_gobal_albumId});
		}else if (action.equalsIgnoreCase("shared_album")) {
			SharedInfo mSharedInfo=(SharedInfo) bundle.get("shared_info");
			// msgType picks the share target: 1048582 for QQ, 1048583 for Qzone, 1048584 for a
			// WeChat session and 1048585 for friends. Both WeChat targets check isAppInstalled
			// first and show a toast instead of sharing.
			if (1048582==msgType) {
				mSharedUtil.shareToQQ(mSharedInfo);
			}else if (1048583==msgType) {
				mSharedUtil.shareToQzone(mSharedInfo);
			}else if (1048584==msgType) {
				if (mSharedUtil.isAppInstalled(3)) {
					mSharedUtil.sharedToWxSession(mSharedInfo);
				}
				else
				{
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_no_wechat);
				}
			}else if (1048585==msgType) {
				if (mSharedUtil.isAppInstalled(4)) {
					mSharedUtil.sharedToFrends(mSharedInfo);
				}
				else
				{
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_no_wechat);
				}
			}
		}else if (action.equalsIgnoreCase("shared_weixin_false")) {
			ToastUtils.showLongToast(mCurrentActivity,R.string.tips_shared_false);
		}else if (action.equalsIgnoreCase("albumwall_update")) {
			// Also received after this activity's own deleateVideo broadcast, so a confirmed video
			// delete ends here, where the media is removed from the adapter.
			Media mMedia=(Media) bundle.getSerializable("albumbrower_delete_media");
			mAlbumAdatper.deleteMedia(mAlbumDbUtils,mMedia);
		}else if (action.equalsIgnoreCase("albumwall_video_delete")) {
			// Kept in a field because the dialog's confirm button reads it when clicked. A later
			// broadcast that arrives before the click changes which media gets deleted.
			mDeleteMedia=(Media) bundle.getSerializable("album_media");
			showDeleatVideoDialog();
		}else if (action.equalsIgnoreCase("media_upload_success")) {
			Media media=(Media) bundle.getSerializable("uplaod_success_media");
			mAlbumAdatper.refreshMedia(media);
		}
	}

	@Override
	public ImageLoader getImageLoaderInstance() {

		return mImageLoader;

	}
	/**
	 * 通过服务的接口获取相册数据
	 * @param msgType
	 */
	private void getAlbums(int globalAlbumId, int msgType , boolean isNew) {    	
		TreeMap<String,String> params = new TreeMap<String,String> ();
		if(globalAlbumId>0) {
			if(isNew) {
				params.put("album_new", globalAlbumId + "");
			} else {
				params.put("album_old", globalAlbumId + "");
			}
		}

		AppContext.getInstance().mNetManager.sendGetRequest("statuses", params, msgType);
	}
	@Override
	public void onClick(View v) {
		final int viewid = v.getId();
		if (viewid == R.id.setting) {	
			Intent intent = new Intent(mCurrentActivity, SettingActivity.class);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}else if(viewid == R.id.jingzhun){
			Intent intentjz = new Intent(mCurrentActivity, MainTabsFragmentActivity.class);
			startActivity(intentjz);
		}

	}

	@Override
	public void clearCache() {

		super.clearCache();
		// Empties the adapter first, then reloads the database's first page, so the list does not
		// keep albums that the cache clear removed.
		mAlbumAdatper.mAllAlbums.clear();
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums(true));
		mAlbumAdatper.notifyDataSetChanged();
	}
	@Override
	public void onCancel() {

	}
	@Override
	public void onComplete(Object arg0) {
		ToastUtils.showLongToast(mCurrentActivity,R.string.tips_share_success);
	}
	@Override
	public void onError(UiError arg0) {
		ToastUtils.showLongToast(mCurrentActivity,R.string.tips_share_fail);
	}
	
	private AlertDialog mDeleatePhotoDialog;
	private ProgressDialog mProgress;

	private Media mDeleteMedia;



	private void showDeleatVideoDialog(){
		// The dialog is built once and reused, and its confirm button always acts on the current
		// mDeleteMedia.
		if (mDeleatePhotoDialog == null) {
			mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity)
			.setTitle(R.string.dialog_albumwall_video_delete_title)
			.setMessage(R.string.tips_albumwall_video_delete)
			.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog stays up until DeleteVideoTask's onPostExecute dismisses
					// it.
					showProgressDialog();
					new DeleteVideoTask().execute(mDeleteMedia);
				}
			})
			.setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();
		}
		mDeleatePhotoDialog.show();
	}

	private void showProgressDialog(){
		// Created lazily on first use and shown again on later deletes.
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setTitle(R.string.dialog_albumwall_photo_delete_title);
			mProgress.setMessage(getString(R.string.tips_photo_in_delete));
		}
		mProgress.show();
	}

	private void dismissProgressDialog(){
		// Guarded so that it can be called when no progress dialog was ever created or shown.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	/**
	 * Posts a video delete for one media item and reports the server code. "e0000" removes the
	 * item and shows a success toast, "e1006" shows a permission toast, and "e1007" removes the
	 * item without a toast. Any other code only dismisses the progress dialog.
	 */
	private class DeleteVideoTask extends AsyncTask<Media, Void, String>{

		private Media mTaskMedia;

		@Override
		protected String doInBackground(Media... params) {
			TreeMap<String, String> requestParams=new TreeMap<>();
			Media mVideoMedia=params[0];
			// Stored so that onPostExecute acts on the media passed to this execution rather than
			// on a field that a later broadcast may have replaced.
			mTaskMedia=mVideoMedia;
			LogUtils.e("MYbabyActivity", mVideoMedia.getG_album_id()+"---task----");
			requestParams.put("g_media_id", mVideoMedia.getG_media_id()+"");
			requestParams.put("g_album_id", mVideoMedia.getG_album_id()+"");
			requestParams.put("media_type","video");

			// A blocking POST, which is why it runs in doInBackground; an empty result is treated
			// as a server error in onPostExecute.
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("album/media/delete",requestParams);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
			}
			else{
				JsonHandler mHandler=new Gson().fromJson(result, JsonHandler.class);
				if ("e0000".equalsIgnoreCase(mHandler.code)) {
					// Passes the media this task was started with.
					deleateVideo(mTaskMedia);
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_deletephoto_success);
				}else if ("e1006".equalsIgnoreCase(mHandler.code)) {
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_deletephoto_permissiondeny);
				}else if ("e1007".equalsIgnoreCase(mHandler.code)) {
					deleateVideo(mTaskMedia);
				}
			}

		}
	} 

	/**
	 * Rather than editing the adapter directly, it broadcasts "albumwall_update" with msgType
	 * 1048581, and this activity's own onReceive then deletes the media.
	 */
	private void deleateVideo(Media mMedia) {
		LogUtils.e("MYbabyActivity", mDeleteMedia.getG_album_id()+"---------mMedia----------");
		Bundle bundle=new Bundle();
		bundle.putSerializable("albumbrower_delete_media", mMedia);
		AppContext.getInstance().sendBroadcast("albumwall_update",1048581, bundle);
	}

	/**
	 * Polls until stop() is called. Each pass refreshes percentages and then replaces any pending
	 * UPDATE_PROGRESS with a new one, so at most one redraw is queued.
	 */
	public class UpdateAsyncRunnable implements Runnable
	{
		/**
		 * Uses its own AlbumDbUtils instance rather than the activity's.
		 */
		AlbumDbUtils albumdbUtils=new AlbumDbUtils();
		private AtomicBoolean isRunning = new AtomicBoolean(true);

		@Override
		public void run() {
			while (isRunning.get())
			{
				updateCurrentAdapterContent();
				mHandler.removeMessages(UPDATE_PROGRESS);
				mHandler.sendEmptyMessage(UPDATE_PROGRESS);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stop()
		{
			isRunning.set(false);
		}

		/**
		 * Builds a map from client album id to local albums not yet uploaded, each with a freshly
		 * computed percent, then writes the matching percent into every adapter album, or 0 when
		 * there is no match. For example, a local album 7 at 40% sets adapter album 7 to 40, while
		 * album 9, absent locally, gets 0. With duplicate ids, the last one in the list wins.
		 */
		private void updateCurrentAdapterContent()
		{
			Map<Integer,Album> hashmaps=new HashMap<Integer,Album>();
			List<Album> unuploadalbums=albumdbUtils.queryAlbumByStatusLocal();
			if (unuploadalbums!=null && unuploadalbums.size()>0) {
				for (Album album : unuploadalbums) {
					album.calUploadPercent();
					hashmaps.put(album.getClient_album_id(), album);
				}
			}
			List<Album> adaperAlbums= mAlbumAdatper.mAllAlbums;
			if (adaperAlbums!=null && adaperAlbums.size()>0) {
				for (Album adaperalbum : adaperAlbums) {
					adaperalbum.uploadpercent.set(hashmaps.get(adaperalbum.getClient_album_id())!=null? hashmaps.get(adaperalbum.getClient_album_id()).uploadpercent.get():0);
				}
			}
		}
	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				if(mScrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					int mFirstVisibleposition=mListView.getRefreshableView().getFirstVisiblePosition()	;
					int mLastVisibleposition=mListView.getRefreshableView().getLastVisiblePosition()	;
					int position;
					// Limited both by the last visible row and by the adapter count, so positions
					// past the data are never read.
					for (position=mFirstVisibleposition; position <= mLastVisibleposition&&position<mAlbumAdatper.getCount(); position++) {
						// Child index is one more than the offset from the first visible position.
						// For example, if the first visible position is 5, position 7 reads child
						// 3.
						int visibleIndex=position - mFirstVisibleposition+1;
						View convertView=mListView.getRefreshableView().getChildAt(visibleIndex);
						if (convertView==null) {
							continue;
						}
						if (mAlbumAdatper.getItem(position)==null) {
							continue;
						}
						// Only rows with a positive client album id and status 0 get their bar
						// updated; all others are skipped.
						if (mAlbumAdatper.getItem(position).getClient_album_id()<=0) {
							continue;
						}
						if (mAlbumAdatper.getItem(position).getStatus()!=0) {
							continue;
						}

						ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.uploadprogress);
						if (bar!=null) {
							bar.setProgress(mAlbumAdatper.getItem(position).uploadpercent.get());
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Writes server albums to the database on the thread pool, so GetNextPageTask can return
	 * without waiting for the insert; null or empty lists are skipped.
	 */
	class InsertDBRunnable implements Runnable{

		private List<Album> mAlbum;

		public InsertDBRunnable(List<Album> album){
			mAlbum=album;
		}
		@Override
		public void run() {
			if (mAlbum!=null&&mAlbum.size()>0) {
				mAlbumDbUtils.batchInertAlbum(mAlbum);
			}
		}

	}


	class GetAlbumsTask extends AsyncTask<Void,Void,Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			// Uses the newest stored global id so that getAlbums asks only for newer albums; the
			// reply arrives in onReceive under 1048582.
			int maxalbumid =mAlbumDbUtils.getMaxGlobalId(true);
			LogUtils.e("chat", "max album id = "+maxalbumid);
			getAlbums(maxalbumid, 1048582,true);
			return null;
		}

	}


	class GetNextPageTask extends AsyncTask<Integer,Void,List<Album>>{

		@Override
		protected List<Album> doInBackground(Integer... params) {
			int min_album_globalId=params[0];
			// The database is tried first, and the network is used only when it returns no albums.
			List<Album> result=mAlbumDbUtils.getNextPageAlbmsByGlobalId(min_album_globalId,false,false,true);

			if (result.size()==0) {
				TreeMap<String,String> paramsmap = new TreeMap<String,String> ();
				paramsmap.put("album_old", min_album_globalId + "");
				// A synchronous GET keyed by "album_old". Only a reply with code "e0000" is both
				// stored and returned, and any other reply leaves the empty local result.
				String response=AppContext.getInstance().mNetManager.sendHttpGetRequest("statuses", paramsmap);
				if (!TextUtils.isEmpty(response)) {
					AlbumHandler handler=new Gson().fromJson(response, AlbumHandler.class);
					if (handler!=null) {
						if (handler.code.equals("e0000")) {
							InsertDBRunnable runnable=new InsertDBRunnable(handler.data);
							mThreadPooManager.addTask(runnable);
							if (handler.data!=null) {
								result=handler.data;
							}
						}
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			super.onPostExecute(result);
			if (result.size()>0) {
				mAlbumAdatper.appendAlbumListLast(result);
			}
			// Called whether or not albums were added, so the pull indicator always stops.
			mListView.onRefreshComplete();
		}

	}

}
