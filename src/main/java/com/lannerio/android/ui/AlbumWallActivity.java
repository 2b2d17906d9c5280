/*
 * Shows a wall of albums that draws on a local album database and a server feed. initData fills
 * the adapter from the first stored page. Each onResume runs GetDataTask, which prepends stored
 * albums newer than the newest one shown and then asks the network manager for newer albums; that
 * result is handled in onReceive as an "albumwall_refresh" broadcast. Pulling up at the list's end
 * runs GetNextPageTask, which reads older albums from the database and falls back to a blocking
 * HTTP request, queuing fetched albums for database insertion on the thread pool. onReceive also
 * applies media, comment-count, collection and share broadcasts, and share outcomes come back
 * through the IUiListener callbacks.
 */
package com.lannerio.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.Config;
import com.lannerio.android.R;
import com.lannerio.android.bean.SharedInfo;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.manager.AppTipsManager;
import com.lannerio.android.net.handler.AlbumHandler;
import com.lannerio.android.net.handler.MediaCollectHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.adapter.AlbumWallAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.SocialSharedUtil;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;
import java.util.TreeMap;

public class AlbumWallActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider,View.OnClickListener,IUiListener{


	private Button mBtnLive;
	private PullToRefreshListView mListView;
	private AlbumDbUtils mAlbumDbUtils;
	private TextView title_name;
	private ImageLoader mImageLoader;
	private AlbumWallAdapter mAlbumAdatper;
	/**
	 * Set by the first back press and cleared by a runnable 2000 ms later, so only a second press
	 * inside that window reaches super.onBackPressed.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Passed as the private flag to every database page query in this class.
	 */
	private static final boolean ISPRIVATE=false;
	private View default_page;
	private AppTipsManager mAppTipsManager;
	/**
	 * Holds -1 until a "collection_video_id" broadcast supplies an album id; that id is then
	 * stamped on the first media of each later successful collect result.
	 */
	private int mCollectAlbumId = -1;
	private SocialSharedUtil mSharedUtil;
	private ImageButton mJingZhunBtn;

	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumwall_layout;
	}

	@Override
	protected void findViewById() {

		mListView = (PullToRefreshListView) findViewById(R.id.albumwall_listview);
		View view = findViewById(R.id.title_bar);
		title_name = (TextView) view.findViewById(R.id.title_name);
		default_page = findViewById(R.id.default_page);
		// The live button is only looked up and wired when IS_CP is false; otherwise mBtnLive
		// stays null and R.id.live never gets this click listener.
		if(!Config.IS_CP){
			mBtnLive = (Button) findViewById(R.id.live);
			mBtnLive.setVisibility(View.VISIBLE);
			mBtnLive.setOnClickListener(this);
		}

		mJingZhunBtn=(ImageButton)findViewById(R.id.jingzhun);
		mJingZhunBtn.setVisibility(View.VISIBLE);
		mJingZhunBtn.setOnClickListener(this);

	}

	@Override
	protected void initTitle() {

		title_name.setText(R.string.title_allbum_wall);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Thumbnails use photo_thumbnail as placeholder, are capped at 512 and fade in; the
		// adapter gets this same loader, which getImageLoaderInstance also returns.
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mAlbumAdatper=new AlbumWallAdapter(mCurrentActivity,mImageLoader);
		mAppTipsManager=new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		mListView.setAdapter(mAlbumAdatper);
		mAlbumDbUtils=new AlbumDbUtils();
		
        // Only pulling from the end is enabled, so the pull-down callback below has no work; newer
        // albums arrive through onResume instead.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener2<RefreshListView> mRefreshListener=new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {

				// The adapter's smallest global id marks the oldest album shown, so the next page
				// asks for albums older than it.
				new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
			}
		};
		// The thread pool must be set here, before any pull-up, because GetNextPageTask queues
		// InsertDBRunnable on it; the field is inherited.
		mThreadPooManager=ThreadPoolManager.getInstance();
		mListView.setOnRefreshListener(mRefreshListener);
		// Stored albums show at once; only when the database has none does the loading tip appear.
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums(ISPRIVATE));
		if(0==mAlbumAdatper.getCount()){
			mAppTipsManager.showTips(1, R.string.tips_in_loading, false);
		}
		mSharedUtil=new SocialSharedUtil(mCurrentActivity);
		mSharedUtil.setIUiListener(this);
	}
	
	@Override
	public void onBackPressed() {
		if(doubleBackToExitPressedOnce){
			super.onBackPressed();
		}else{
			doubleBackToExitPressedOnce=true;
			ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
			
			// The Handler is created on the main thread, so the reset runs there as well.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doubleBackToExitPressedOnce=false;
					
				}
			}, 2000);
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// With albums on screen the loading tip is skipped. GetDataTask then gets the adapter's
		// largest global id, e.g. 120, so only stored albums above 120 are prepended before the
		// network request.
		if(mAlbumAdatper.getCount()>0){
			mAppTipsManager.showTips(4, -1, true);
		}else{
			mAppTipsManager.showTips(1, R.string.tips_in_loading, true);
		}
		
		new GetDataTask().execute(mAlbumAdatper.getMaxGlobalId());
		

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("albumwall_refresh");
		filter.addAction("refresh_media");
		filter.addAction("cache_clear");
		filter.addAction("albumwall_refresh_commentcount");
		filter.addAction("collection_video");
		filter.addAction("collection_video_id");
		filter.addAction("shared_album_wall");
		
	}
	@Override
	protected boolean registerReceiver() {

		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {

		// Type 1048580 is handled in its own branch below; other types are the action numbers
		// passed to getAlbums, with 1048582 prepending newer albums and 1048583 appending older
		// ones.
		if(action.equals("albumwall_refresh")&&type!=1048580){
			switch (type) {
			case 1048582:
				AlbumHandler handler=(AlbumHandler) bundle.get("albums");
				// An empty reply only shows the data-null tip when nothing is listed, so existing
				// content is not hidden.
				if(handler.data!=null&&handler.data.size()>0){
					mAppTipsManager.showTips(4, -1, false);
					mAlbumAdatper.appendAlbumListFirst(handler.data);
				}else{
					if(0==mAlbumAdatper.getCount()){
						mAppTipsManager.showTips(3, R.string.tips_data_null, false);
					}
				}
				break;

			case 1048583:
				AlbumHandler old_handler=(AlbumHandler)bundle.get("albums");
				if(old_handler.data!=null&&old_handler.data.size()>0){
					mAlbumAdatper.appendAlbumListLast(old_handler.data);
				}
					break;
			default:
				break;
			}
		}else if(action.equals("albumwall_refresh")&&type==1048580){
			// The same network-error tip is used in both cases; only the last flag differs,
			// depending on whether albums are already listed.
			if(mAlbumAdatper.getCount()>0){
				mAppTipsManager.showTips(2, R.string.tips_network_error, true);
			}else{
				mAppTipsManager.showTips(2, R.string.tips_network_error, false);
			}
		}else if(action.equals("refresh_media")){
			
			Media media=(Media) bundle.getSerializable("refresh_media");
			if(media!=null){
				mAlbumAdatper.updateMedia(media);
			}
			
		}else if(action.equals("cache_clear")){

			clearCache();
			
		}else if(action.equalsIgnoreCase("albumwall_refresh_commentcount")){
			
			Album album=(Album) bundle.getSerializable("album_discuss");
			if(album!=null){
				mAlbumAdatper.refreshAlbumDiscusses(album);
			}
			
		}else if(action.equalsIgnoreCase("collection_video")){
			MediaCollectHandler handler=(MediaCollectHandler)bundle.getSerializable("collect_video");
			// The handler's code picks the outcome: "e0000" with at least one media updates the
			// list, "e1007" and "e2016" show their own tips, and any other code or a null handler
			// shows the failure toast.
			if(handler!=null&&"e0000".equalsIgnoreCase(handler.code)){
			Album album=handler.data;
			if(album!=null&&album.data.size()>0){
				
				// When an album id was received earlier, it is written onto the collected media
				// before the adapter stores it through mAlbumDbUtils.
				if(mCollectAlbumId!=-1){
					Media media=album.data.get(0);
					media.setG_album_id(mCollectAlbumId);
				}
				mAlbumAdatper.updateVideoMedia(album.data.get(0),mAlbumDbUtils);
				mAlbumAdatper.notifyDataSetChanged();
				ToastUtils.showLongToast(mCurrentActivity, R.string.album_collectsuccess);
			}
		  }else if(handler!=null&&"e1007".equalsIgnoreCase(handler.code)){
			 
			  ToastUtils.showLongToast(mCurrentActivity, R.string.tips_video_has_removed);
		  }else if(handler!=null&&"e2016".equalsIgnoreCase(handler.code)){
			  
			  ToastUtils.showLongToast(mCurrentActivity, R.string.tips_video_has_collected);
		  }else{
			  
			  ToastUtils.showLongToast(mCurrentActivity, R.string.album_collectfail);}
		 }else if(action.equalsIgnoreCase("collection_video_id")){
			    mCollectAlbumId=bundle.getInt("album_id");
		 }else if(action.equalsIgnoreCase("shared_album_wall")){
			 // The type picks the share target; the last two targets first check isAppInstalled
			 // and otherwise show tips_no_wechat.
			 SharedInfo info=(SharedInfo)bundle.get("shared_info");
			 if(1048582==type){
				   mSharedUtil.shareToQQ(info);
			  }else if(1048583==type){
					  mSharedUtil.shareToQzone(info);
			  }else if(1048584==type){
				  if(mSharedUtil.isAppInstalled(3)){
					  mSharedUtil.sharedToWxSession(info);
				  }else{
					  ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_wechat);
				  }
			  }else if(1048585==type){
				  if(mSharedUtil.isAppInstalled(4)){
				     mSharedUtil.sharedToFrends(info);
				  }else{
					  ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_wechat);
				  }
			  }
			 
		 }
		
		// The base class sees every broadcast after this class has handled it.
		super.onReceive(action, type, bundle);
	}
	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	/**
	 * The key is added only for a positive id, so an id of 0 sends a request with no parameters.
	 * For example getAlbums(57, 1048582, true) sends album_new=57; action is the number onReceive
	 * later matches as the type.
	 */
	private void getAlbums(int g_album_id,int action,boolean isNew) {

		TreeMap<String,String> params = new TreeMap<String,String>();
		if (g_album_id>0) {String key=isNew?"album_new":"album_old";params.put(key,g_album_id + "");}
		AppContext.getInstance().mNetManager.sendGetRequest("public/statuses", params,action);
	}
	

	@Override
	public void clearCache(){
		super.clearCache();
		
		// The adapter's album list is cleared directly and the list redrawn, so the wall is empty
		// until the next load.
		mAlbumAdatper.mAllAlbums.clear();
	    mAlbumAdatper.notifyDataSetChanged();
	}
	
	class GetNextPageTask extends AsyncTask<Integer, Void, List<Album>> {

		@Override
		protected List<Album> doInBackground(Integer... params) {
		    int min_album_globalId=params[0];
		    // The database is tried first; the network is queried only when it has no older
		    // albums.
		    List<Album> result = mAlbumDbUtils.getNextPageAlbmsByGlobalId(min_album_globalId, ISPRIVATE,false,false);
			if(result.size() == 0){
				TreeMap<String, String> paramsmap = new TreeMap<String, String>();
				paramsmap.put("album_old", min_album_globalId + "");
				// This request blocks, which is why it runs inside doInBackground.
				String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("public/statuses", paramsmap);
                if(!TextUtils.isEmpty(response)){
                	AlbumHandler handler =new Gson().fromJson(response, AlbumHandler.class); 
                	if (handler!=null&&handler.code.equals("e0000")) {
						// The runnable is queued even when data is null because its run method
						// checks for that; result is replaced only by non-null data.
						InsertDBRunnable runnable = new InsertDBRunnable(handler.data);
						mThreadPooManager.addTask(runnable);
						if (handler.data != null) {
							result = handler.data;
						}
					}
                	
                }
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			super.onPostExecute(result);
			if(result.size()>0){
				mAlbumAdatper.appendAlbumListLast(result);
			}
			// Called on every outcome so the pull indicator stops even when no albums were found.
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if(viewid==R.id.live){
			
			//直播观看列表
			Intent intent =new Intent(mCurrentActivity, CameraInfoListActvity.class);
			startActivity(intent);
		}else if(viewid == R.id.jingzhun){
			Intent intentjz =new Intent(mCurrentActivity, MainTabsFragmentActivity.class);
			startActivity(intentjz);
		}
	}
	
	/**
	 * Writes a fetched page to the album database off the calling thread; null or empty lists are
	 * skipped.
	 */
	class InsertDBRunnable implements Runnable {

		private List<Album> mAlbum;

		public InsertDBRunnable(List<Album> album) {
			this.mAlbum = album;
		}

		@Override
		public void run() {
			if (mAlbum != null && mAlbum.size() > 0) {
				mAlbumDbUtils.batchInertAlbum(mAlbum);
			}
		}

	}
	
	
	/**
	 * Reads the largest stored global id off the main thread and requests albums newer than it
	 * with the same action number as onResume's request.
	 */
	class GetAlbumsTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			int maxalbumid=mAlbumDbUtils.getMaxGlobalId(false);
			getAlbums(maxalbumid, 1048582, true);
			return null;
		}
		
	}
	/**
	 * Takes the adapter's largest global id, loads stored albums above it in the background, then
	 * prepends them on the main thread.
	 */
	class GetDataTask extends AsyncTask<Integer, Void, List<Album>>{
		@Override
		protected List<Album> doInBackground(Integer... params) {
			return mAlbumDbUtils.getAllDataGtGlobalId(params[0]);
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			super.onPostExecute(result);
			
			mAlbumAdatper.appendAlbumListFirst(result);
			// This request uses the database's largest id rather than the adapter's, so albums
			// stored but not yet shown do not come back as new.
			getAlbums(mAlbumDbUtils.getMaxGlobalId(false), 1048582, true);
		}
		
		
	}

	@Override
	public void onCancel() {
		
	}

	/**
	 * Share callbacks only report the outcome; a cancel shows nothing.
	 */
	@Override
	public void onComplete(Object arg0) {
		ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_success);
		
	}

	@Override
	public void onError(UiError arg0) {
		ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_fail);
	}

}
