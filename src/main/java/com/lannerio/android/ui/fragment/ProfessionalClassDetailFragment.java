/*
 * The track list is built from the album's own track list, so every row is one of those track
 * objects. On start, if MediaPlayManager is playing from an album equal to this one, the playing
 * flag of its current track is copied onto the matching track here, and that album and track are
 * passed back through updateAlbumAndTrack. The panel's shown state lives in mIsAudioPanelDisplay,
 * which the animation end listeners, item taps and onReceive all share. onReceive starts the
 * animators that initAnimation builds in initData, so they must exist before a broadcast is
 * handled.
 */
package com.lannerio.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.android.R;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.db.jz.MediaAlbumTrack;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.pulltolistview.PullToRefreshBase;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.VideoPlayActivity;
import com.lannerio.android.ui.adapter.TrackListAdapter;
import com.lannerio.android.ui.widget.RefreshListView;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ThreadPoolManager;
import com.lannerio.android.utils.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Shows the tracks of one album passed in the "media_album" argument. Audio albums play through
 * MediaPlayManager; video albums play the tapped track in VideoPlayActivity. An audio panel
 * slides in and out in response to "display_audiopanel_fragment" broadcasts.
 */
public class ProfessionalClassDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "ProfessionalClassDetailFragment";
    private ImageLoader mImageLoader;
    PullToRefreshListView mListView;
    TrackListAdapter mAdapter;
    private MediaAlbum mMediaAlbum;
    
    private RelativeLayout mAudioPlayPanel;

	private ImageView mAudipPlayView;
	
	private TextView mAudioPanelAlbumTitle;
	
	private TextView mAudioPanelTrackTitle;
	
	/**
	 * Set true only when the slide-in ends and false when the slide-out ends or an audio row is
	 * tapped; onReceive reads it to decide whether to slide the panel in.
	 */
	private boolean mIsAudioPanelDisplay = false;
	
	private ObjectAnimator mAnimAudioPanelApperar;
	
	private ObjectAnimator mAnimAudioPanelDis;
	
    @Override
    protected int getLayoutId() {
		return R.layout.jz_fragment_speciallist_layout;
	}
    
    @Override
    protected void findViewById(View viewcontainer) {
    	mListView = (PullToRefreshListView) viewcontainer.findViewById(R.id.special_listview);
    	mAudioPlayPanel = (RelativeLayout) viewcontainer.findViewById(R.id.audio_panel);
    	mAudipPlayView = (ImageView) viewcontainer.findViewById(R.id.audio_play);
    	mAudioPanelAlbumTitle = (TextView)viewcontainer.findViewById(R.id.mediaalbum_title);
    	mAudioPanelTrackTitle = (TextView)viewcontainer.findViewById(R.id.mediatrack_title);
    	// The panel starts hidden; onReceive makes it visible before starting the slide-in.
    	mAudioPlayPanel.setVisibility(View.GONE);
    	mAudipPlayView.setOnClickListener(this);
	}
    
    @Override
    protected void initTitle() {
	}
    
    /**
     * Both animators last 300 ms: the slide-in moves the panel from 180 px below its place up to
     * 0, and the slide-out moves it from 0 up to -180. Visibility and the flag change only when an
     * animation ends, so for those 300 ms the flag still holds the old state.
     */
    private void initAnimation() {
    	//动画效果：从下向上出现
		mAnimAudioPanelApperar = ObjectAnimator.ofFloat(mAudioPlayPanel, "translationY", 180, 0).setDuration(300);
		mAnimAudioPanelApperar.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mAudioPlayPanel.setVisibility(View.VISIBLE);
				mIsAudioPanelDisplay = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		//动画效果：向上移出后消失
		mAnimAudioPanelDis = ObjectAnimator.ofFloat(mAudioPlayPanel, "translationY", 0, -180).setDuration(300);
		mAnimAudioPanelDis.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE, not just moved, so the hidden panel takes no layout space.
				mAudioPlayPanel.setVisibility(View.GONE);
				mIsAudioPanelDisplay = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    	// Without arguments mMediaAlbum stays null, the adapter gets a null album, and no track
    	// list is set below.
    	if(getArguments() != null) {
    		mMediaAlbum = (MediaAlbum) getArguments().getSerializable("media_album");
    	}
    	
    	if(MediaPlayManager.getInstance().getMediaAlbum() != null && MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack() != null && MediaPlayManager.getInstance().getMediaAlbum().equals(mMediaAlbum)) {
    		MediaAlbumTrack current_playing_track = null;
            if(mMediaAlbum.data != null && mMediaAlbum.data.size() > 0) {
            	// indexOf finds the manager's current track in this album's list by equals; -1
            	// means it is not there, and nothing is updated.
            	int index = mMediaAlbum.data.indexOf(MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack());
            	if(index > -1) {
            		current_playing_track = mMediaAlbum.data.get(index);
            	}
            }
            
    		if(current_playing_track != null) {
    			// The flag is put on this list's own instance because that is the object the
    			// adapter renders.
    			current_playing_track.isCurrentPlayingTrack = MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack().isCurrentPlayingTrack;
    			MediaPlayManager.getInstance().updateAlbumAndTrack(mMediaAlbum,current_playing_track);
    		}
    	}
    	
    	mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);

        mAdapter = new TrackListAdapter(getActivity(),mImageLoader,mMediaAlbum);
        
        // Pull gestures are off, so the empty refresh listener never does anything.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
            }
        };
        
        mThreadPooManager = ThreadPoolManager.getInstance();

        mListView.setOnRefreshListener(refreshListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        // A null or empty track list leaves the adapter without a list.
        if(mMediaAlbum != null && mMediaAlbum.data != null) {
        	if(mMediaAlbum.data.size() > 0) {
        		mAdapter.setAlbumTrackList(mMediaAlbum.data);
        	}
        }

        initAnimation();
    }
    
    @Override
	protected void setBroadcastFilter(IntentFilter filter) {
    	filter.addAction("display_audiopanel_fragment");
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    protected boolean registerReceiver() {
    	return true;
    }

    @Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		super.onReceive(action, resultCode, bundle);
		// Keys missing from the bundle read as false.
		if (action.equalsIgnoreCase("display_audiopanel_fragment")) {
		
			boolean isDisplay = bundle.getBoolean("is_display_audiopanel");
			
			boolean isSame = bundle.getBoolean("is_audio_same");
			
			boolean isforceanimation = bundle.getBoolean("is_force_animation");
			
			boolean isCompleted = bundle.getBoolean("is_completed");
			
			// A hidden panel slides in when asked, and a forced request slides it in even if it is
			// already shown. Otherwise it slides out unless is_audio_same is set. For example,
			// display=true while the panel is already shown, with no force and
			// is_audio_same=false, takes the else branch and slides the panel out.
			if ((isDisplay && !mIsAudioPanelDisplay) || isforceanimation) {
				
				LogUtils.d(TAG,"mAudioPlayPanel.getVisibility() = " + mAudioPlayPanel.getVisibility());
				// initAudioPanel reads the manager's album and that album's current track, so both
				// must be non-null when a slide-in is triggered.
				initAudioPanel(MediaPlayManager.getInstance().getMediaAlbum());
				mAudioPlayPanel.setVisibility(View.VISIBLE);
				mAnimAudioPanelApperar.start();	
				
			} else {
				if(!isSame){
					mAnimAudioPanelDis.start();	
				}
			}
			
			LogUtils.d(TAG,"MediaPlayManager.getInstance().isPlaying() = " + MediaPlayManager.getInstance().isPlaying() + "\nisforceanimation = " + isforceanimation);
			// A completed track always shows the play icon, whatever isPlaying reports.
			if(isCompleted) {
				mAudipPlayView.setImageResource(R.drawable.jz_audio_play);
			} else {
				mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
			}
			
			// Redraws the rows so they match the new playback state.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		  case R.id.audio_play:
			    // Only audio albums react to the panel button; the video branch is empty.
			    if(mMediaAlbum.getMedia_type().equals("audio")) {
			    	if (MediaPlayManager.getInstance().isPlaying()) {
					    MediaPlayManager.getInstance().pause();
				    } else {
				    	MediaPlayManager.getInstance().start();
				    }
			    	// The icon is read after the toggle, so it shows the new state.
			    	mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
				    mAdapter.notifyDataSetChanged();
			    } else if(mMediaAlbum.getMedia_type().equals("video")) {
			    	
			    }
			    break;
			    
		  default:break;
		}
	}
	
	private void initAudioPanel(MediaAlbum album) {
		mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
		mAudioPanelAlbumTitle.setText(album.getTitle());
		mAudioPanelTrackTitle.setText(album.getCurrentPlayingTrack().getTitle());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is one ahead of the adapter index: tapping position 1 selects track 0.
		if(mAdapter.getItem(position - 1) != null) {
			if(mMediaAlbum.getMedia_type().equals("audio")) {
				// Clearing the flag lets the next display broadcast slide the panel in again for
				// the new track.
				mIsAudioPanelDisplay = false;
				MediaPlayManager.getInstance().play(mMediaAlbum,mAdapter.getItem(position - 1));
			} else if(mMediaAlbum.getMedia_type().equals("video")) {
				// Audio is paused before the video activity starts, so both never play at once.
				if(MediaPlayManager.getInstance().isPlaying()) {
					MediaPlayManager.getInstance().pause();
				}
				startBDVideoViewPlayingActivity(mMediaAlbum,position - 1);
			}
		}
	}
	
	/**
	 * The position is an adapter index. VideoPlayActivity plays the URL given as "video_path".
	 */
	private void startBDVideoViewPlayingActivity(MediaAlbum mAlbum, int position) {
		Intent intent = new Intent(mCurrentActivity, VideoPlayActivity.class);
		// The URL comes from the adapter item at the given index, not from the mAlbum parameter.
		intent.putExtra("video_path", mAdapter.getItem(position).video_url);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
}
