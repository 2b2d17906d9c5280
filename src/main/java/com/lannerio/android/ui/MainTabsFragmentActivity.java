/*
 * Hosts the app's main screen: four tab fragments in a tab host, plus an audio control panel that
 * can take the tab bar's place. Each tab's indicator layout and fragment class are looked up by
 * the same integer tag in two static maps. Broadcasts slide the tab bar and audio panel in and
 * out, close the screen on logout, or force a logout on a signature error. A child passed in the
 * launch intent triggers a dialog that leads to that child's info screen.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.jz.MediaAlbum;
import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.ui.fragment.HomeWorkTabsFragment;
import com.lannerio.android.ui.fragment.ParentingInfoFragment;
import com.lannerio.android.ui.fragment.ProfessionalClassFragment;
import com.lannerio.android.ui.fragment.QaTabsFragment;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含主界面所有的tabs
 * 
 */
public class MainTabsFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final Integer TABTAG_YRZX = 0;
	private static final Integer TABTAG_KLYZ = 1;
	private static final Integer TABTAG_ZJKT = 2;
	private static final Integer TABTAG_YRWD = 3;

	/**
	 * Maps each tab tag to its indicator layout. inittabs walks this map, so tabs are added in
	 * HashMap iteration order, which is not guaranteed to be insertion order.
	 */
	private static Map<Integer, Integer> sMapTabs = new HashMap<Integer, Integer>();
	/**
	 * Maps each tab tag to its fragment class. It must hold every key of sMapTabs, or addTab
	 * receives a null class for that tab.
	 */
	private static Map<Integer, Class<?>> sMapTabsClass = new HashMap<Integer, Class<?>>();
	static {
		sMapTabs.put(TABTAG_YRZX, R.layout.jz_yrzxtabfragment_indicator);
		sMapTabs.put(TABTAG_KLYZ, R.layout.jz_klyztabfragment_indicator);
		sMapTabs.put(TABTAG_ZJKT, R.layout.jz_zjkttabfragment_indicator);
		sMapTabs.put(TABTAG_YRWD, R.layout.jz_yrwdtabfragment_indicator);

		sMapTabsClass.put(TABTAG_YRZX, ParentingInfoFragment.class);
		sMapTabsClass.put(TABTAG_KLYZ, HomeWorkTabsFragment.class);
		sMapTabsClass.put(TABTAG_YRWD, QaTabsFragment.class);
		sMapTabsClass.put(TABTAG_ZJKT, ProfessionalClassFragment.class);
	}

	private FragmentTabHost mTabHost = null;
	private RelativeLayout mAudioPlayPanel;
	private ImageView mAudipPlayView;
	private TextView mAudioPanelAlbumTitle;
	private TextView mAudioPanelTrackTitle;

	@Override
	protected int getLayoutId() {
		return R.layout.jz_activity_maintabsfragment_layout;
	}

	@Override
	protected void findViewById() {
		mAudioPlayPanel = (RelativeLayout) findViewById(R.id.audio_panel);
		// The panel starts hidden and appears only when a "display_audiopanel" broadcast asks for
		// it.
		mAudioPlayPanel.setVisibility(View.GONE);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mAudipPlayView = (ImageView) findViewById(R.id.audio_play);
		mAudioPanelAlbumTitle = (TextView) findViewById(R.id.mediaalbum_title);
		mAudioPanelTrackTitle = (TextView) findViewById(R.id.mediatrack_title);
		mAudipPlayView.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the flag each time the screen returns, so the custom exit transition in onPause
		// applies only if the flag is set again before the next pause.
		mIsBackUseAnimation = false;
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(mIsBackUseAnimation){
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// setup must run before inittabs, because addTab needs the fragment manager and the
		// content container R.id.realtabcontent.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		inittabs();
		// The animators target mTabHost and mAudioPlayPanel, so both views must already be looked
		// up when this runs.
		initAnimation();
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// An optional "kid" extra holding a Children object; when present, the join-class
			// dialog is shown with that child's name.
			mNoClassKid = (Children) extras.get("kid");
			if (mNoClassKid != null) {
				showJoinClassDialog(mNoClassKid.name);
			}
		}
	}
	
	private void initAnimation() {
		
		// The tab bar slides from 0 to -180 px over 300 ms and is set to GONE once it finishes, so
		// it no longer takes input.
		mAnimTabDis = (ObjectAnimator)ObjectAnimator.ofFloat(mTabHost, "translationY", 0f,-180f).setDuration(300);
		mAnimTabDis.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mTabHost.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
			
		});
		
		// The reverse move, from 180 px back to 0. The bar is made visible before start in
		// onReceive, so it can be seen while it slides.
		mAnimTabApperar = (ObjectAnimator)ObjectAnimator.ofFloat(mTabHost, "translationY", 180f,0f).setDuration(300);
		mAnimTabApperar.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mTabHost.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
			
		});

		// The panel slides up from 180 px. When it ends, it takes the tab bar's current width and
		// height so it fills the same spot in the FrameLayout.
		mAnimAudioPanelApperar = (ObjectAnimator)ObjectAnimator.ofFloat(mAudioPlayPanel, "translationY", 180f,0f).setDuration(300);
		mAnimAudioPanelApperar.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mAudioPlayPanel.setLayoutParams(new FrameLayout.LayoutParams(mTabHost.getWidth(), mTabHost.getHeight()));
				mAudioPlayPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
			
		});
		
		// Slides the panel off by 180 px, then sets it to GONE so the tab bar underneath gets
		// touches again.
		mAnimAudioPanelDis = (ObjectAnimator)ObjectAnimator.ofFloat(mAudioPlayPanel, "translationY", 0f,-180f).setDuration(300);
		mAnimAudioPanelDis.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mAudioPlayPanel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
			
		});
	
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("display_audiopanel");
		filter.addAction("login_out");
		filter.addAction("signature_error");
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int flag, Bundle extras) {
		
		super.onReceive(action, flag, extras);
		
		// If "is_display_audiopanel" is missing, the default is false, so the panel is hidden and
		// the tabs come back.
		if (action.equalsIgnoreCase("display_audiopanel")) {
			boolean isdisplay = extras.getBoolean(
					"is_display_audiopanel", false);
			if (isdisplay) {
				// Fills the panel from the album currently held by MediaPlayManager. That album
				// and its current track must not be null.
				initAudioPanel(MediaPlayManager.getInstance().getMediaAlbum());
			
				mAudioPlayPanel.setVisibility(View.VISIBLE);
				// Sized before the animation starts so the panel matches the tab bar from the
				// first frame. onAnimationEnd applies the same size again.
				mAudioPlayPanel.setLayoutParams(new FrameLayout.LayoutParams(mTabHost.getWidth(), mTabHost.getHeight()));
				mAnimTabDis.start();
				mAnimAudioPanelApperar.start();
			} else {
				mTabHost.setVisibility(View.VISIBLE);
				mAnimTabApperar.start();
				mAnimAudioPanelDis.start();
			}
		} else if(action.equalsIgnoreCase("login_out")){
			finish();
		} else if("signature_error".equalsIgnoreCase(action)){
			//签名错误 直接登出， 并跳转到登录界面
			if(mAccountDbUtils.getCurrentLoginAccount() != null){
				mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());
				AppContext.getInstance().mAccountManager.LoginOut();
			}
			ToastUtils.showLongToast(this, R.string.tips_signature_error_loginout);
			startLoginActivity();
			finish();
		} 
	}
	
	private View getIndicatorView(int layoutid) {

		// Inflated with no parent; the tab host attaches the view when addTab is called.
		View v = getLayoutInflater().inflate(layoutid, null);
		return v;
	}

	private void inittabs() {
		for (Map.Entry<Integer, Integer> entry : sMapTabs.entrySet()) {
				// Each tab's tag string is its integer key, for example "2" for the professional
				// class tab.
				mTabHost.addTab(mTabHost.newTabSpec(entry.getKey().toString())
						.setIndicator(getIndicatorView(entry.getValue())),
						sMapTabsClass.get(entry.getKey()), null);
		}
		// Selects the first added tab by index. Because of the HashMap order, this is not always
		// the tab with tag 0.
		mTabHost.setCurrentTab(0);
	}

	private boolean mIsBackUseAnimation;
	private boolean doubleBackToExitPressedOnce;
	ObjectAnimator mAnimTabApperar;
	ObjectAnimator mAnimTabDis;
	ObjectAnimator mAnimAudioPanelApperar;
	ObjectAnimator mAnimAudioPanelDis;
	
	private void initAudioPanel(MediaAlbum album){
		// Shows the pause icon while audio is playing and the play icon otherwise, the same rule
		// onClick uses.
		mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause
					: R.drawable.jz_audio_play);
		mAudioPanelAlbumTitle.setText(album.getTitle());
		mAudioPanelTrackTitle.setText(album.getCurrentPlayingTrack().getTitle());
		
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.audio_play) {
			// Toggles playback, then reads isPlaying again to choose the icon, so the icon shows
			// the player's real state rather than the one that was requested.
			if (MediaPlayManager.getInstance().isPlaying()) {
				MediaPlayManager.getInstance().pause();
			} else {
				MediaPlayManager.getInstance().start();
			}
			mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause
					: R.drawable.jz_audio_play);
		}
	}

	Dialog mJoinClassDialog;
	private Children mNoClassKid;
	private AccountDbUtils mAccountDbUtils;

	private void showJoinClassDialog(String childname) {
		// A dialog that is still showing is cancelled before the field is replaced, so two
		// join-class dialogs never show at once.
		if (mJoinClassDialog != null && mJoinClassDialog.isShowing()) {
			mJoinClassDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setPositiveButton(
				R.string.maintabsactvity_joindialg_positivebtntitle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startKidInfoAcitivy();
					}
				});
		builder.setNegativeButton(
				R.string.maintabsactvity_joindialg_canceltitle,
				new DialogInterface.OnClickListener() {

					// Does nothing beyond the dismissal that the dialog already performs when a
					// button is pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setTitle(R.string.maintabsactvity_joindialg_title);
		// The message string is formatted with the child's name as its argument.
		builder.setMessage(getString(
				R.string.maintabsactvity_joindialg_content, childname));

		mJoinClassDialog = builder.create();
		mJoinClassDialog.show();

	}

	public void startKidInfoAcitivy() {
		Intent intent = new Intent(mCurrentActivity, KidInfoActivity.class);
		// Sends the child's id rather than the Children object. This needs mNoClassKid to have
		// been set in initData and a logged-in account to exist for the role lookup.
		intent.putExtra("kid", mNoClassKid.getKid_id());
		intent.putExtra("kid_parent_role", mAccountDbUtils.getCurrentLoginAccount().getRole());
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
	
	private void startLoginActivity(){
		Intent intent = new Intent(this, LoginActivity.class);
		UIUtils.startActivityWrapper(this, intent);
	}
	
}
