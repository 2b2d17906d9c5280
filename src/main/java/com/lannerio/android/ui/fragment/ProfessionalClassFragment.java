/*
 * Lists media albums and pages through them. Each onResume first fills an empty list from the
 * database's first page, then always fetches the newest page with last_id 0. Pulling up at the end
 * fetches the next page after the cursor held in mApiRequestSmallestId, which both tasks and the
 * cache_clear handler read or reset. Every page the server returns is also written to the
 * database, and when a next-page request yields nothing, albums are loaded from the database
 * instead. Tapping an album opens the detail screen with that album, and the panel button
 * broadcasts a toggle request.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.db.jz.MediaAlbumDbUtils;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.net.handler.MediaAlbumHandler;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.ProfessionClassDetailActivity;
import com.lannerio.android.ui.adapter.ProfessionClassListAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.JzDefaultPageUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class ProfessionalClassFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	
    ProfessionClassListAdapter mAdapter;
    private ImageLoader mImageLoader;
    PullToRefreshListView mListView;
    private TextView mTitleNameView;
    private ImageButton mShowAudioPanel;
    /**
     * Flipped on each tap of the panel button and sent as the requested state; nothing else here
     * updates it.
     */
    private boolean mIsAudioPanelDisplayed = false;
    private MediaAlbumDbUtils mMediaAlbumDbUtils;
    private JzDefaultPageUtils mDefaultPageUtils;
    
    /**
     * Paging cursor: the id of the last album of the latest page, with 0 meaning none yet. It is
     * atomic because background tasks and the UI thread both read and write it.
     */
    private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
    
    @Override
    protected int getLayoutId() {
		return R.layout.jz_fragment_professionalclass_layout;
	}
    
    @Override
    protected void findViewById(View viewcontainer) {
    	mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
    	mListView = (PullToRefreshListView) viewcontainer.findViewById(R.id.mediaalbum_listview);
    	mListView.setOnItemClickListener(this);
    	mShowAudioPanel = (ImageButton)viewcontainer.findViewById(R.id.showAudioPanel);
    	// Stays hidden until onResume sees that the manager has played something.
    	mShowAudioPanel.setVisibility(View.GONE);
    	mShowAudioPanel.setOnClickListener(this);
    	mTitleNameView = (TextView)viewcontainer.findViewById(R.id.title_name);
    	ImageButton goCaihong = (ImageButton)viewcontainer.findViewById(R.id.jz_go_caihong_logo);
        goCaihong.setVisibility(View.VISIBLE);
        goCaihong.setOnClickListener(this);
	}
    
    @Override
    protected void initTitle() {
    	//设置标题名称
    	mTitleNameView.setText(R.string.tab_display_zhuanjiaketang);
	}

    @Override
    protected void initData(Bundle savedInstanceState) {

    	mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);

        mMediaAlbumDbUtils = new MediaAlbumDbUtils();

        mAdapter = new ProfessionClassListAdapter(getActivity(),mImageLoader);
        
        // Only pulling past the end loads more; the pull-down handler is empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
            	// Until a server page arrives the cursor is 0, so the id of the last listed album
            	// is used instead.
            	long lastId = mApiRequestSmallestId.get();
            	if(lastId == 0 && mAdapter.getCount() > 0) {
            		lastId = mAdapter.getItem(mAdapter.getCount() - 1).cp_media_album_id;
            	}
            	// The long cursor is narrowed to int for the task, which sends it as last_id. For
            	// example, with the cursor at 0 and the last listed album having id 57, the
            	// request sends last_id=57.
            	new GetNextPageTask().execute((int)lastId);
            }
        };

        mThreadPooManager = ThreadPoolManager.getInstance();

        mListView.setOnRefreshListener(refreshListener);
        mListView.setAdapter(mAdapter);
        
        mAdapter.mAllMediaAlbums.clear();
    }
    
    @Override
	protected void setBroadcastFilter(IntentFilter filter) {
    	filter.addAction("cache_clear");
	}
    
    @Override
    public void onReceive(String action, int resultCode, Bundle bundle) {
    	super.onReceive(action, resultCode, bundle);
    	// After a clear the adapter is empty and the cursor is 0, so the next pull-up sends
    	// last_id=0.
    	if("cache_clear".equalsIgnoreCase(action)) {
    		mAdapter.clear();
    		mAdapter.notifyDataSetChanged();
    		mApiRequestSmallestId.set(0);
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();

        // The database is queried only when the list is empty; the progress bar shows only if the
        // database is empty too.
        if(mAdapter.getCount() == 0) {
        	mAdapter.setAlbumList(mMediaAlbumDbUtils.queryFirstPageMediaAlbum());
        	if(mAdapter.getCount() == 0) {
        		mDefaultPageUtils.showProgressBar();
        	} 
        }

        // Runs on every resume, not only the first; results are appended to what is already
        // listed.
        new GetNewestMediaAlbumTask().execute(0);
        
        // The button is shown once anything has been played and is never hidden again here.
        if(MediaPlayManager.getInstance().hasPlayed) {
        	mShowAudioPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean registerReceiver() {
    	return true;
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is one ahead of the adapter index, as in the track list.
		MediaAlbum mediaalbum = mAdapter.getItem(position - 1);
		if(mediaalbum != null) {
			Intent intent = new Intent(mCurrentActivity,ProfessionClassDetailActivity.class);
			// The key matches the one ProfessionalClassDetailFragment reads with getSerializable.
			intent.putExtra("media_album", mediaalbum);
			startActivity(intent);
		}
	}
    
    /**
     * On code e0000 the page is stored in the database and, while no page has set the paging
     * cursor, the id of its last album becomes it. e1000 broadcasts signature_error and e1006
     * broadcasts permission_denied. An empty response or any other code yields null.
     */
    class GetNewestMediaAlbumTask extends AsyncTask<Integer,Void,List<MediaAlbum>> {
    	
    	@Override
		protected List<MediaAlbum> doInBackground(Integer... params) {
			List<MediaAlbum> tmpList = null;
			
			    // TreeMap keeps the parameters sorted by key.
			    TreeMap<String, String> requestparams = new TreeMap<String,String>();
		    	requestparams.put("type", "media_album");
		    	requestparams.put("last_id", String.valueOf(params[0].intValue()));
		    	requestparams.put("media_type", "all");
		    	
		    	String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("cp",requestparams);
		    	
		    	if(!TextUtils.isEmpty(response)) {
					final Gson gsonGetNewestMediaAlbum = new Gson();
	    			MediaAlbumHandler handler = gsonGetNewestMediaAlbum.fromJson(response, MediaAlbumHandler.class);
		    		if(handler != null && handler.code.equalsIgnoreCase("e0000")) {
		    			// The page is stored in the database before it is returned.
		    			mMediaAlbumDbUtils.bulkInsert(handler.data);//写入数据库
		    			
		    			if(handler.data != null) {
		    				// The cursor is set only while it is still 0, so the newest page never
		    				// moves a cursor that paging has already advanced. For example, after
		    				// paging has set it to 120, a resume fetch leaves it at 120.
		    				if(handler.data.size() > 0 && mApiRequestSmallestId.get() == 0) {
		    					mApiRequestSmallestId.set(handler.data.get(handler.data.size() - 1).cp_media_album_id);
		    				}
		    			}
		    			tmpList = handler.data;
		    		} else {
		    			if(handler != null) {
		    				if("e1000".equals(handler.code)) {
		    					AppContext.getInstance().sendBroadcast("signature_error", 1048580, null);
		    				} else if("e1006".equalsIgnoreCase(handler.code)){
		    					AppContext.getInstance().sendBroadcast("permission_denied", 1048580, null);
		    				}
		    			}
		    		}
		    	}
			// Null for an empty response, an unparsed body or any code other than e0000.
			return tmpList;
		}
    	
    	@Override
		protected void onPostExecute(List<MediaAlbum> newMediaAlbumList) {
			super.onPostExecute(newMediaAlbumList);
			
    		// With albums, the default page is hidden and the albums are appended. With none, an
    		// empty list shows the no-data message and a non-empty one shows the no-network view.
    		if(newMediaAlbumList != null && newMediaAlbumList.size() > 0) {
    			mDefaultPageUtils.goneALl();
    			mAdapter.appendAlbumList(newMediaAlbumList);
    		} else {
    			if(mAdapter.getCount() == 0) {
    				mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
    			} else {
    				mDefaultPageUtils.showNoNetWork();
    			}
    		}
		}
    }

    class GetNextPageTask extends AsyncTask<Integer,Void,List<MediaAlbum>> {
    	
    	@Override
		protected List<MediaAlbum> doInBackground(Integer... params) {
    		TreeMap<String, String> requestparams = new TreeMap<String,String>();
	    	requestparams.put("type", "media_album");
	    	// The same request as the newest-page task, but last_id is the cursor passed in.
	    	requestparams.put("last_id", String.valueOf(params[0].intValue()));
	    	requestparams.put("media_type", "all");
	    	
	    	String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("cp",requestparams);
	    	
	    	if(!TextUtils.isEmpty(response)) {
				final Gson gsonGetNextPage = new Gson();
    			MediaAlbumHandler handler = gsonGetNextPage.fromJson(response, MediaAlbumHandler.class);
	    		// Returns the page only on e0000 with at least one album; any other outcome
	    		// returns null.
	    		if(handler != null && handler.code.equalsIgnoreCase("e0000")) {
     			    if(handler.data != null && handler.data.size() > 0) {
     			    	mMediaAlbumDbUtils.bulkInsert(handler.data);//写入数据库
     			    	return handler.data;
     			    } else {
     			    	return null;
     			    }
	    		}
	    	}
			return null;
		}
    	
    	@Override
		protected void onPostExecute(List<MediaAlbum> newMediaAlbumList) {
			super.onPostExecute(newMediaAlbumList);
			if(newMediaAlbumList != null && newMediaAlbumList.size() > 0) {
				mDefaultPageUtils.goneALl();
				mAdapter.appendAlbumList(newMediaAlbumList);
				// Moves the cursor to the last album of this page. For example, a page ending in
				// id 80 makes the next pull send last_id=80.
				mApiRequestSmallestId.set(newMediaAlbumList.get(newMediaAlbumList.size() - 1).cp_media_album_id);
			} else {
				// On failure, albums are loaded from the database relative to the adapter's
				// smallest id and the no-network view is shown.
				mAdapter.appendAlbumList(mMediaAlbumDbUtils.queryMediaAlbumByMediaAlbumId(mAdapter.getSmallestMediaId(), false, true));
				mDefaultPageUtils.showNoNetWork();
			}
			// Ends the refresh indicator in both cases so the user can pull again.
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		  case R.id.showAudioPanel:
			  // Does nothing until the manager has an album; otherwise it flips the requested
			  // state and broadcasts it as display_audiopanel.
			  if(MediaPlayManager.getInstance().getMediaAlbum() != null) {
				    mIsAudioPanelDisplayed = !mIsAudioPanelDisplayed;
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_display_audiopanel", mIsAudioPanelDisplayed);
					//发送广播
					AppContext.getInstance().getBroadcast().sendBroadcast("display_audiopanel", 1048581, bundle);
			  }
			  break;
			  
		  case R.id.jz_go_caihong_logo:
			  Intent intent = new Intent(mCurrentActivity, MainTabsActivity.class);
			  // NEW_TASK lets the activity start from the context held in mCurrentActivity.
			  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  UIUtils.startActivityWrapper(mCurrentActivity, intent);
		  	  break;
			    
		  default:break;
		}
	}
}
