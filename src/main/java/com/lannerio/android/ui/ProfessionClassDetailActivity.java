/*
 * Shows one course album passed in the intent as the serializable "media_album": its cover, title,
 * author, number of classes and total duration. ProfessionalClassDetailFragment is added below and
 * gets the same album object. A title-bar button toggles the audio panel by broadcasting
 * "display_audiopanel_fragment". The activity also listens for that action, so its flag follows
 * changes made by any sender.
 */
package com.lannerio.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.ui.fragment.ProfessionalClassDetailFragment;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.UIUtils;

public class ProfessionClassDetailActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private MediaAlbum mMediaAlbum;
	private ImageView mImageCover;
	private static final String MEDIA_TYPE_AUDIO = "audio";
	private static final String MEDIA_TYPE_VIDEO = "video";
	private TextView mTitleView;
	private TextView mAuthorView;
	private ImageButton mShowAudioPanel;
	/**
	 * Local view of whether the audio panel is shown; the button flips it, and each
	 * display_audiopanel_fragment broadcast received here overwrites it.
	 */
	private boolean mIsAudioPanelDisplayed = false;
	private TextView mTotalClassView;
	private TextView mTitleBarTitleName;
	private TextView mTotalDuration;

	@Override
	protected int getLayoutId() {
		return R.layout.jz_activity_professionclass_detail_layout;
	}

	@Override
	protected void findViewById() {
		mImageCover = (ImageView) findViewById(R.id.special_cover);
		mTitleView = (TextView) findViewById(R.id.special_title);
		mAuthorView = (TextView) findViewById(R.id.special_author);
		mShowAudioPanel = (ImageButton) this.findViewById(R.id.showAudioPanel);
		mShowAudioPanel.setVisibility(View.VISIBLE);
		mShowAudioPanel.setOnClickListener(this);
		mTotalClassView = (TextView) findViewById(R.id.special_totalclass);
		mTitleBarTitleName = (TextView) findViewById(R.id.title_name);
		mTitleBarTitleName.setVisibility(View.VISIBLE);
		mTotalDuration = (TextView) findViewById(R.id.total_duration);
		View backBtn = findViewById(R.id.back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(mMediaAlbum.getTitle());
		mTitleBarTitleName.setText(R.string.jz_profession_detailtitle);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// Another sender can show or hide the panel, so the stored flag is refreshed from every
		// such broadcast. MediaPlayManager's broadcasts carry no is_display_audiopanel: as in
		// ProfessionalClassDetailFragment, is_force_animation shows the panel, is_audio_same keeps
		// it as it is and any other one hides it.
		if (action.equalsIgnoreCase("display_audiopanel_fragment")) {
			boolean isDisPlay = bundle.getBoolean("is_display_audiopanel");
			// E.g. with the flag true, a bundle holding only is_audio_same true keeps it true,
			// while an empty bundle sets it false.
			mIsAudioPanelDisplayed = isDisPlay || bundle.getBoolean("is_force_animation")
					|| (bundle.getBoolean("is_audio_same") && mIsAudioPanelDisplayed);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.jz_cover_default);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mMediaAlbum = (MediaAlbum) this.getIntent().getSerializableExtra(
				"media_album");
		// Video albums, matched case-insensitively, hide the panel button; any other media type
		// keeps it visible.
		if (mMediaAlbum != null
				&& MEDIA_TYPE_VIDEO.equalsIgnoreCase(mMediaAlbum
						.getMedia_type())) {
			mShowAudioPanel.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mMediaAlbum.getTitle())) {
			mTitleView.setText(mMediaAlbum.getTitle());
		}
		if (!TextUtils.isEmpty(mMediaAlbum.getAuthor())) {
			mAuthorView.setText(mMediaAlbum.getAuthor());
		}
		ProfessionalClassDetailFragment fragment = new ProfessionalClassDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("media_album", mMediaAlbum);
		// The fragment receives the same album object under the same key it arrived with.
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.fragment_container, fragment).commit();
		// The class count is the size of the album's data list, or 0 when that list is null; e.g.
		// 12 entries puts 12 into the formatted string.
		mTotalClassView.setText(getString(R.string.jz_profession_totalclasses,
				mMediaAlbum.data != null ? mMediaAlbum.data.size() : 0));
		mImageLoader.get(mMediaAlbum.getCover_image(), mImageCover);
		if (mMediaAlbum != null) {
			UIUtils.setTime(mTotalDuration, mMediaAlbum.getTotalDuration(),
					mCurrentActivity);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mFilter) {
		// The same action the button sends, so panel changes made by other senders reach onReceive
		// too.
		mFilter.addAction("display_audiopanel_fragment");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showAudioPanel:
			// The toggle is ignored while MediaPlayManager has no album; otherwise the new state
			// is broadcast with type 1048581 so receivers can show or hide the panel.
			if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
				mIsAudioPanelDisplayed = !mIsAudioPanelDisplayed;
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_display_audiopanel",
						mIsAudioPanelDisplayed);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast("display_audiopanel_fragment",
								1048581, bundle);
			}
			break;
		case R.id.back:
			// Goes through onBackPressed rather than finish, so the activity's normal back
			// handling applies.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
