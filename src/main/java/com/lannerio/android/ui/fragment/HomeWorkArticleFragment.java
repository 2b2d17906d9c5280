/*
 * Shows one article of the Homework passed under the "homework" argument, with a cover image, its
 * text and an audio play button. The fragment tag "tag_say", "tag_together" or "tag_skill" picks
 * article 0, 1 or 2. The "say" article also shows a tips dialog once and sends a page-view request
 * in AddPvTask, whose result is stored by HomeworkDbUtils and announced with a "refresh_homework"
 * broadcast. Playback uses the shared MediaPlayerHelper: a Runnable on the main-thread Handler
 * polls progress while playFlag is set, and onPause resets the player and the controls.
 */
package com.lannerio.android.ui.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.jz.Homework;
import com.lannerio.android.db.jz.HomeworkArticle;
import com.lannerio.android.db.jz.HomeworkDbUtils;
import com.lannerio.android.net.handler.PvResultHomeworkHandler;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.MediaPlayerHelper;
import com.lannerio.android.utils.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

@TargetApi(19)
public class HomeWorkArticleFragment extends BaseFragment implements View.OnClickListener {
    private Handler handler = new Handler();

    private HomeworkArticle mCurrentArticle;

    private MediaPlayerHelper mMediaPlayerHelper;

    private ProgressBar mPlaygressBar;
    private ImageView mArticleBg;

    private ImageView mPlayBtn;

    private TextView mContentTv;

    private AlertDialog mDialog;

    private ImageLoader mImageLoader;

    private Homework mHomework;

    protected ProgressDialog progressDialog;

    private HomeworkDbUtils mDbUtils;

    private static final String TYPE_CP_ESR_HOMEWORK = "esr_homework";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_homeworkarticle_detail_layout;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        mArticleBg = (ImageView) viewcontainer.findViewById(R.id.iv_article_bg);
        mPlayBtn = (ImageView) viewcontainer.findViewById(R.id.iv_play);
        mPlaygressBar = (ProgressBar) viewcontainer.findViewById(R.id.pb_play_progress);
        // The maximum of 100 matches the percentage that updateProgress computes.
        mPlaygressBar.setMax(100);
        mContentTv = (TextView) viewcontainer.findViewById(R.id.tv_article_content);

        mPlayBtn.setOnClickListener(this);
        mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mHomework = (Homework) getArguments().getSerializable("homework");

        SharePreferenceUtil mPreferenceUtil = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
        // The flag defaults to true and is written false right after the dialog is shown, so the
        // tips appear only on the first open of a "say" article.
        boolean isFirstStart = mPreferenceUtil.getBooleanValue("is_first_start", true);
        String tag = getTag();
        // Tags are matched ignoring case, and the article's position in mHomework.data is fixed
        // per tag, so data needs at least three entries for the skill tag.
        if ("tag_say".equalsIgnoreCase(tag)) {
            if (isFirstStart) {
                showDialog();
                mPreferenceUtil.writeBooleanValue("is_first_start", false);
            }
            mCurrentArticle = mHomework.data.get(0);
            new AddPvTask().execute();
        } else if ("tag_together".equalsIgnoreCase(tag)) {
            mCurrentArticle = mHomework.data.get(1);
        } else if ("tag_skill".equalsIgnoreCase(tag)) {
            mCurrentArticle = mHomework.data.get(2);
        }

        mImageLoader = new ImageLoader(getActivity(), -1);
        mImageLoader.get(mHomework.getCover_url(), mArticleBg);
        ImageUtils.setImageViewSize(mArticleBg, mHomework.getImage_h(), mHomework.getImage_w(), AppContext.mScreenWidth);

        mContentTv.setText(mCurrentArticle.text);

        mMediaPlayerHelper = MediaPlayerHelper.getInstance();

        mDbUtils = new HomeworkDbUtils();

    }

    /**
     * True while the button shows the pause icon; each click flips it, and completion or pausing
     * sets it back to false.
     */
    private boolean playFlag = false;

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground, and returns the icon and the
        // progress bar to their idle state so a later click starts fresh.
        mMediaPlayerHelper.resetMediaPlayer();
        playFlag = false;
        mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
        mPlaygressBar.setProgress(0);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter paramIntentFilter) {
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Closes the tips dialog, if one was shown, as the fragment is destroyed.
        dismissDialog();
        super.onDestroy();
    }

    public void showDialog() {
        mDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(getString(R.string.jz_dialog_title_tips))
                .setMessage(getString(R.string.jz_tips_homeworkarticle_detail)).setPositiveButton(getString(R.string.jz_dialog_button_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();

                    }
                }).create();
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Every click calls play with the same url. The polling starts 100 ms later and
                // then continues from the runnable.
                mMediaPlayerHelper.play(mCurrentArticle.audio_url);
                handler.postDelayed(runnable, 100);
                // The icon is chosen from the flag's value before it flips. For example, when
                // playFlag is false the pause icon is shown and the flag becomes true, so polling
                // continues.
                if (playFlag) {
                    mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
                } else {
                    mPlayBtn.setImageResource(R.drawable.jz_audio_pause_blue);
                }
                playFlag = !playFlag;
                break;
            default:
                break;
        }
    }

    /**
     * Repeats every 500 ms only while playFlag is set. On completion it restores the play icon and
     * stops by clearing the flag and not reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mMediaPlayerHelper.isCompletion()) {
                mPlayBtn.setImageResource(R.drawable.jz_audio_play_blue);
                playFlag = false;
            } else {
                if (playFlag) {
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    /**
     * Converts the player position to a percentage; for example, 30000 of 120000 gives 0.25 and a
     * progress of 25.
     */
    private void updateProgress() {
        int current = mMediaPlayerHelper.getCurrentPosition();
        int length = mMediaPlayerHelper.getMediaDuration();

        float tmp = 0;
        // A zero length leaves the progress at 0 and avoids a division by zero before the media
        // reports its duration.
        if (length == 0) {
           tmp = 0;
        } else {
           tmp = (float) current / (float) length;
        }
        mPlaygressBar.setProgress((int) (tmp * 100));
    }

    /**
     * Posts a page view for the current article to "cp/add_pv" off the main thread. onPostExecute
     * then saves the returned Homework and broadcasts it for list refresh.
     */
    class AddPvTask extends AsyncTask<Void, Void, Homework> {

        @Override
        protected Homework doInBackground(Void... params) {
            // The TreeMap keeps the parameters ordered by key, so "id" is sent before "type".
            TreeMap<String, String> param = new TreeMap<String, String>();
            param.put("type", TYPE_CP_ESR_HOMEWORK);
            param.put("id", mCurrentArticle.getCp_esr_homework_id() + "");
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("cp/add_pv", param);
            LogUtils.e("Qa", result);
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                try {
                    // Only the data field of the parsed response is used, and a malformed body is
                    // logged and ends in null.
                    PvResultHomeworkHandler handler = gson.fromJson(result, PvResultHomeworkHandler.class);
                    Homework homework = handler.data;
                    return homework;
                } catch (JsonParseException e) {
                    LogUtils.e("Qa", e.toString());
                }
            }
            // Returns null when the response is empty or cannot be parsed.
            return null;
        }

        @Override
        protected void onPostExecute(Homework homework) {
            super.onPostExecute(homework);
            // Without a homework there is nothing to store or to refresh in the list.
            if (homework == null) return;
            mDbUtils.updateHomework(homework);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pv_homework", homework);
            // The updated homework travels in the bundle under "pv_homework" for receivers of the
            // "refresh_homework" event.
            AppContext.getInstance().sendBroadcast("refresh_homework", 1048578, bundle);
        }

    }
}
