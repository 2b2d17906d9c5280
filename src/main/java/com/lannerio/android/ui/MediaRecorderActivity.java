/*
 * Records a square video with sound while a button is held, then passes the video and a cover
 * image to SendAlbumActivity. Camera preview frames arrive in onPreviewFrame at 640x480, are cut
 * to 480x480 and written to an FFmpegFrameRecorder. At the same time, AudioRecordRunnable on its
 * own thread feeds microphone samples to the same recorder. The touch listener sets mRecording and
 * the press start time; each frame's timestamp is the sum of earlier presses plus the current one,
 * so pauses between presses leave no gap in the file. onResume starts a fresh recording through
 * InitTask, and onPause stops it and releases the camera.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.ui.widget.MediaRecordGlSurfaceView;
import com.lannerio.android.utils.CameraControler;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.ImageLoader;
import com.lannerio.android.utils.ImageUtils;
import com.lannerio.android.utils.LogUtils;
import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own preview callback, surface callback, media player listener and warning dialog
 * listener, so all of those events return to this one instance.
 */
public class MediaRecorderActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, SurfaceHolder.Callback,
        Camera.PreviewCallback, DialogFactory.WarningDialogListener {

    public static final String TAG = MediaRecorderActivity.class.getSimpleName();

    /**
     * Only an extension: initDir appends it to a millisecond timestamp to build the video path.
     */
    public static final String VIDEOFILE_NAME = ".mp4";
    public static final String VIDEOCAPTURE_NAME = ".png";
    /**
     * Limit in milliseconds (60 s); onPreviewFrame multiplies it by 1000 because its timestamps
     * are in microseconds.
     */
    private static final int RECORD_TIME = 60 * 1000;

    /**
     * In milliseconds: pressing save with under 5 s recorded shows a confirm dialog instead of
     * saving at once.
     */
    private static final int RECORD_TIME_TIPS = 5 * 1000;

    /**
     * 最小录制时间
     */
    private static final int RECORD_TIME_CAN_STOP = 500;
    private ImageButton mGoToCameraBtn;

    public static final String VIDEO_PATH = "video_path";
    private String mDirCachePath;

    private String mVideCapturePath;

    public static final int REFRESH_LEFTTIME = 0;
    public static final int COMPRESS_DIALOG_SHOW = 1;
    public static final int COMPRESS_DIALOG_DISMISS = 2;

    /**
     * Created on the main thread, so messages sent from the preview callback are handled here on
     * the UI thread, where views and dialogs may be touched.
     */
    Handler mRefershHanlder = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the recorded total in milliseconds.
                case REFRESH_LEFTTIME:
                    displayLeftTime(msg.arg1);
                    break;

                case COMPRESS_DIALOG_SHOW:
                    showProgress();
                    break;

                case COMPRESS_DIALOG_DISMISS:
                    hideProgress();
                    break;
            }
        }
    };

    private MediaRecordGlSurfaceView mSurfaceView;

    /**
     * Output video path, fixed once per instance by initDir and shared by the recorder, playback,
     * the media scan, deletion and SaveTask.
     */
    private String ffmpeg_link = "";

    /**
     * Wall-clock ms when the current press began; written by the touch handler and read on the
     * preview thread, hence volatile.
     */
    volatile long mStartTime = 0;

    /* audio data getting thread */
    private AudioRecord mAudioRecord;
    private AudioRecordRunnable mAudioRecordRunnable;
    private Thread mAudioThread;
    private TextView mRecordTipView;

    /**
     * Cleared by stopRecording to end the audio loop and to block further video writes; set again
     * by startRecording. Because it starts true, onPause stops recording even before any press.
     */
    volatile boolean mRunAudioThread = true;
    private RelativeLayout mLeftPanel;
    private RelativeLayout mCenterPanel;
    private RelativeLayout mRightPanel;

    private static RelativeLayout.LayoutParams mLeftPanelParams;
    private static RelativeLayout.LayoutParams mRightPanelParams;
    private static RelativeLayout.LayoutParams mSurfaceViewParams;
    private static RelativeLayout.LayoutParams mSurfaceCoverParams;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Whether the record button is held; read and written by the touch handler, the preview
     * callback and the audio thread.
     */
    AtomicBoolean mRecording = new AtomicBoolean(false);

    private boolean mIsPreviewOn = false;

    private int mSampleAudioRateInHz = 44100;

    public MediaPlayer mMediaPlayer;

    private int mImageWidth = 480;

    private int mImageHeight = 480;

    private int mFrameRate = 30;

    private RelativeLayout.LayoutParams mRecordTipParams;

    private volatile FFmpegFrameGrabber mGrabber;

    private volatile FFmpegFrameRecorder mRecorder;

    /**
     * Serialises video frame writes in onPreviewFrame against mRecorder.stop in stopRecording.
     */
    private final Object mRecorderLock = new Object();

    private TextView mRecordLeftTimeView;

    private Button mCancelButton;

    private Button mRecordButton;

    private Button mSaveButton;

    /**
     * 480x480 with 2 channels of 8 bits is 460,800 bytes, enough for the 345,600-byte cropped
     * frame copied into it each time.
     */
    private volatile opencv_core.IplImage yuvIplimage = null;
    private boolean mIsHaveSaved = false; // 是否已经保存
    private int mTipviewLeftMargin = 50;

    protected ProgressDialog mProgressDialog;
    protected ProgressDialog mInitProgressDialog;
    private PowerManager.WakeLock mWakeLock;
    public Dialog mQuitDialog;
    private boolean mSurfaceExist = false;

    /**
     * Hold to record: down opens a segment, and up or cancel closes it.
     */
    private View.OnTouchListener mOnVideoControllerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mRecordTipView.setVisibility(View.GONE);
                    // autoFocus uses mCamera directly, so the camera must be open when the button
                    // is pressed.
                    autoFocus();
                    mRecording.set(true);
                    // Segment start; onPreviewFrame measures the current segment from this
                    // instant.
                    mStartTime = System.currentTimeMillis();

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mRecordTipView.setVisibility(View.VISIBLE);
                    // Adds this press's length (µs) to the running total. mTimeDur is last set by
                    // onPreviewFrame and cleared here, so a press with no recorded frame adds
                    // nothing.
                    mTotalRecordMills += mTimeDur;
                    mTimeDur = 0;
                    mRecording.set(false);
                    break;
            }
            return true;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mediarecorder_layout;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Paths come first so the recorder, cover writer and dialogs share the same timestamped
        // names.
        initDir();
        initProgressDialog();
        // Confirmation shown before discarding a recording; this activity receives its OK and
        // cancel callbacks.
        mQuitDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0, R.string.common_alert,
                R.string.camera_alertdialg_warning, R.string.common_notsave, R.string.common_gooncapture, 0, 0, this,
                true);
        LogUtils.d(TAG, "initData");
    }

    private void initDir() {
        mDirCachePath = ImageLoader.getDCIMPath(MediaRecorderActivity.this);
        // One timestamp T names both outputs, giving <dir>/T.mp4 and <dir>/T.png.
        long timestamp = System.currentTimeMillis();
        ffmpeg_link = mDirCachePath + File.separator + timestamp + VIDEOFILE_NAME;

        mVideCapturePath = mDirCachePath + File.separator + timestamp + VIDEOCAPTURE_NAME;

        File dir = new File(mDirCachePath);
        // Creates the whole missing directory chain so the recorder and PNG writer can open their
        // files.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Subscribes to "album_save"; onReceive closes this screen when it arrives.
        filter.addAction("album_save");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before content is added, which is why these calls
        // precede super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Both use views and the output path, so they run after super.onCreate.
        initSurfaceView();
        initRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check acquires the lock once per resume; onPause releases it and nulls it.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
        // reopened here; otherwise surfaceCreated opens it.
        if (mSurfaceExist) {
            startCamera();
        }
        // Each resume begins a new recording run with counters reset, see init.
        new InitTask().execute();
        LogUtils.d(TAG, "onResume    mSurfaceExist = " + mSurfaceExist);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // Stops the recorder and joins the audio thread before the camera is released.
        if (mRunAudioThread) {
            stopRecording();
        }
        stopCamera();
        mSurfaceView.onPause();
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int filter, Bundle bundle) {
        super.onReceive(action, filter, bundle);
        if (action.equalsIgnoreCase("album_save")) {
            // Asks the media scanner to index the video, then closes the screen.
            ImageUtils.scanFile(mCurrentActivity, ffmpeg_link);
            finish();
        }
    }

    @Override
    protected void findViewById() {
        mRecordLeftTimeView = (TextView) findViewById(R.id.record_lefttime);
        mRecordButton = (Button) findViewById(R.id.record_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mSaveButton = (Button) findViewById(R.id.save_button);
        // Save stays disabled until displayLeftTime sees at least RECORD_TIME_CAN_STOP ms, or
        // until init resets it.
        mSaveButton.setEnabled(false);
        // A touch listener rather than a click listener, so both press and release are seen.
        mRecordButton.setOnTouchListener(mOnVideoControllerTouchListener);
        mCancelButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mSurfaceView = (MediaRecordGlSurfaceView) findViewById(R.id.record_preview);
        mSurfaceView.setDrawingCacheQuality(100);
        mSurfaceView.setDrawingCacheEnabled(true);
        mLeftPanel = (RelativeLayout) findViewById(R.id.left_panel);
        mCenterPanel = (RelativeLayout) findViewById(R.id.center_panel);
        mRightPanel = (RelativeLayout) findViewById(R.id.right_panel);
        mGoToCameraBtn = (ImageButton) findViewById(R.id.camera_button);
        mGoToCameraBtn.setOnClickListener(this);
        mRecordTipView = (TextView) findViewById(R.id.press_record_text);

    }

    public void playVideo() {

        // Tapping the preview toggles between pause and play.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    } else {
                        mMediaPlayer.start();
                    }
                }
            }
        });

        // The player is created once and reused: the first call prepares asynchronously and
        // onPrepared starts it, while later calls just resume.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // A failing setDataSource is only printed; the player is still configured and prepared
            // afterwards.
            try {
                mMediaPlayer.setDataSource(ffmpeg_link);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.setLooping(true);
            // Async preparation keeps the UI thread free; playback begins in onPrepared and loops.
            mMediaPlayer.prepareAsync();
        } else {
            mMediaPlayer.start();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtils.d(TAG, "onPrepared");
        mMediaPlayer = mp;
        mMediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.d(TAG, "onErrorwhat = " + what + "extra = " + extra);
        // Returning false makes MediaPlayer call onCompletion after the error.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.d(TAG, "onCompletion");
    }

    protected void showProgress() {
        // Guards against showing the same dialog twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void initProgressDialog() {

        // Dialogs are built once; their messages are reset on every call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.setMessage(getString(R.string.progressbar_message_preview_making));

        if (mInitProgressDialog == null) {
            mInitProgressDialog = new ProgressDialog(this);
            mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInitProgressDialog.setCanceledOnTouchOutside(false);
            mInitProgressDialog.setIndeterminate(true);

        }
        mInitProgressDialog.setMessage(getString(R.string.progressbar_deviceinit));

    }

    protected void hideProgress() {
        // Tolerates a null dialog, so onStop may call it before initProgressDialog has run.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
        LogUtils.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        try {
            // Frees the recorder's native resources.
            if (mRecorder != null) {
                mRecorder.release();
            }
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        // Any RuntimeException from removeCallback is swallowed so super.onDestroy still runs.
        try {
            mHolder.removeCallback(this);
        } catch (RuntimeException e) {
        }

        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    public void displayLeftTime(int hasrecordtime) {
        // hasrecordtime is in ms: for 12,345 ms, (60,000 − 12,345) / 1000 truncates to 47 and
        // shows 47''.
        String lefttime = ((RECORD_TIME - hasrecordtime) / 1000) + "''";
        mRecordLeftTimeView.setText(lefttime);
        // Once enabled, the button stays enabled until init disables it again.
        if (hasrecordtime >= RECORD_TIME_CAN_STOP) {
            mSaveButton.setEnabled(true);
        }
    }

    private void initSurfaceView() {

        mSurfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        int w = AppContext.mScreenWidth;

        // Height is the screen width and width is scaled 4:3 to match the 640x480 preview: a width
        // of 1080 gives 1080 x 1440.
        mSurfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        mSurfaceViewParams.height = w;
        mSurfaceViewParams.width = mSurfaceViewParams.height * 640 / 480;

        // Side panels split the rest of the long side: 1920 and 1080 give (1920 − 1080) / 2 = 420
        // each.
        int panelwidth = (AppContext.mScreenHeight - AppContext.mScreenWidth) / 2;

        mLeftPanelParams = (RelativeLayout.LayoutParams) mLeftPanel.getLayoutParams();
        mRightPanelParams = (RelativeLayout.LayoutParams) mRightPanel.getLayoutParams();
        mLeftPanelParams.height = w;
        mLeftPanelParams.width = panelwidth;
        mRightPanelParams.height = w;
        mRightPanelParams.width = panelwidth;

        mRecordTipParams = (RelativeLayout.LayoutParams) mRecordTipView.getLayoutParams();
        // The tip spans the preview height minus a 50-pixel margin on each side.
        mRecordTipParams.width = w - mTipviewLeftMargin * 2;
        mRecordTipParams.leftMargin = mTipviewLeftMargin;

        mHolder = mSurfaceView.getHolder();
        // surfaceCreated and surfaceDestroyed then open the camera and track mSurfaceExist.
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.setFormat(PixelFormat.TRANSPARENT);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_button) {
            // mTimestamp is in µs, so dividing by 1000 gives ms; anything under 5,000 ms asks for
            // confirmation first.
            if (mTimestamp / 1000 < RECORD_TIME_TIPS) {
                showCaptureTimeShortTips();
            } else {
                new SaveTask().execute();
            }
        } else if (id == R.id.camera_button) {
            // Remembered so the cancel path and dialog OK open the camera before finishing;
            // onWarningDialogCancel clears it.
            mIsGoToCamera = true;
            if (mTotalRecordMills > 0) {
                if (!mQuitDialog.isShowing()) {
                    mQuitDialog.show();
                }
            } else {
                goToCamera();
                finish();
            }
        } else if (id == R.id.cancel_button) {
            // When nothing is recorded, or the dialog is already showing, this falls through to
            // finishing.
            if (mTotalRecordMills > 0 && !mQuitDialog.isShowing()) {
                mQuitDialog.show();
            } else {
                if (mIsGoToCamera) {
                    goToCamera();
                }
                finish();
            }
        }
    }

    private void goToCamera() {
        Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
        startActivity(intent);
    }

    /**
     * Reused for every frame to hold the 480x480 NV21 crop: 480*480 luma bytes plus half as many
     * chroma bytes, 345,600 in all.
     */
    private byte[] buff = new byte[480 * 480 * 3 / 2];

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped unless the button is held and the image buffer exists.
        if (yuvIplimage != null && mRecording.get() && data != null) {
            // Crop the 640x480 NV21 preview to 480x480: both halves of the Y plane and the UV plane, row by row
            int yy = 0;
            int dy = 0;
            int vstr = 640;
            int vst = 480;
            int vu = 640 * 480;
            int du = 480 * 480;
            int vh = 640 * 240;
            int dh = 480 * 240;
            // Each pass copies one top-half luma row, one bottom-half luma row (240 rows further
            // on) and one chroma row, keeping the first 480 bytes of each 640-byte row; pass 1
            // reads from 640 and writes to 480.
            for (int y = 0; y < 240; y++) {
                System.arraycopy(data, yy, buff, dy, 480);
                System.arraycopy(data, vu + yy, buff, du + dy, 480);
                System.arraycopy(data, vh + yy, buff, dh + dy, 480);
                yy += vstr;
                dy += vst;
            }

            // Segment ms times 1000 gives µs: 2.5 s into a press after 3 s recorded earlier gives
            // 2,500,000 + 3,000,000 = 5,500,000.
            mTimeDur = System.currentTimeMillis() - mStartTime;
            mTimeDur = mTimeDur * 1000;
            mTimestamp = mTimeDur + mTotalRecordMills;

            // The cast applies before the division, so arg1 is the total in ms (5,500,000 becomes
            // 5,500); pending updates are removed so only the newest is shown.
            Message msg = mRefershHanlder.obtainMessage(REFRESH_LEFTTIME, (int) mTimestamp / 1000, 0);
            mRefershHanlder.removeMessages(REFRESH_LEFTTIME);
            mRefershHanlder.sendMessage(msg);

            // The recorder's clock only moves forward, so gaps between presses are skipped and
            // frames never go backwards.
            if (mTimestamp > mRecorder.getTimestamp()) {
                mRecorder.setTimestamp(mTimestamp);
            }

            // Copies the crop into the image's native buffer before it is encoded.
            yuvIplimage.getByteBuffer().put(buff);
            // The flag is checked under the lock, so once stopRecording has cleared it, no further
            // frame is written.
            synchronized (mRecorderLock) {
                try {
                    if (mRunAudioThread) {
                        mRecorder.record(yuvIplimage);
                    }
                } catch (FrameRecorder.Exception e) {
                    e.printStackTrace();
                }
            }

            // 60,000,000 µs is the cap; mIsHaveSaved makes the automatic save start only once,
            // however many frames follow.
            if (mTimestamp >= RECORD_TIME * 1000) {
                if (!mIsHaveSaved) {
                    mIsHaveSaved = true;
                    new SaveTask().execute();
                }
            } else if (mFrameCount == 0) {
                mFrameCount++;
                if (mFrameCount == 1) {
                    GetVideoCaptureTask task = new GetVideoCaptureTask();
                    task.execute(buff.clone());
                }
            }

        }
    }

    /**
     * Total recorded time in µs, including the current press.
     */
    long mTimestamp = 0;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera opens when the surface exists because the preview display needs the holder's
        // surface.
        startCamera();
        mSurfaceExist = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; onPause closes the camera.
        mSurfaceExist = false;
    }

    private void initRecorder() {

        if (yuvIplimage == null) {
            // Created once and reused across every re-init.
            yuvIplimage = opencv_core.IplImage.create(mImageWidth, mImageHeight, opencv_core.IPL_DEPTH_8U, 2);
        }

        // Records to ffmpeg_link at 480x480 with one audio channel, so initDir must already have
        // set the path.
        mRecorder = new FFmpegFrameRecorder(ffmpeg_link, mImageWidth, mImageHeight, 1);
        mRecorder.setFormat("mp4");

        mRecorder.setFrameRate(mFrameRate);
        // Codecs and pixel format are given as raw FFmpeg numeric ids.
        mRecorder.setAudioCodec(86018);
        mRecorder.setVideoCodec(28);
        // The ultrafast preset trades compression for encoding speed.
        mRecorder.setVideoOption("preset", "ultrafast");
        mRecorder.setPixelFormat(0);
        mRecorder.setVideoQuality(25);
        mRecorder.setAudioQuality(25);
        mRecorder.setVideoBitrate(400000);

        // This Thread is replaced in startRecording, since a Thread can be started only once.
        mAudioRecordRunnable = new AudioRecordRunnable();
        mAudioThread = new Thread(mAudioRecordRunnable);
    }

    private void startCamera() {
        // Opens camera 0; the 640x480 preview size must match the crop constants in
        // onPreviewFrame.
        mCamera = Camera.open(0);
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFrameRate(mFrameRate);
            // 连续对焦
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            parameters.setPreviewSize(640, 480);
            mCamera.setParameters(parameters);
            // Every preview frame is delivered to onPreviewFrame.
            mCamera.setPreviewCallback(this);
            try {
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
            startPreview();
        }
    }

    private void stopCamera() {
        // Stops the preview, detaches display and callback, then releases the camera so it can be
        // reopened on resume.
        stopPreview();
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    class AudioRecordRunnable implements Runnable {

        @Override
        public void run() {
            // Urgent audio priority helps the loop keep up with the microphone.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Audio
            int bufferSize;
            int bufferReadResult;
            short[] audioData;

            // bufferSize is in bytes, so the short array of that length is twice as large in
            // bytes; each read asks for the full array.
            bufferSize = AudioRecord.getMinBufferSize(mSampleAudioRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleAudioRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            audioData = new short[bufferSize];

            mAudioRecord.startRecording();

            /* ffmpeg_audio encoding loop */
            while (mRunAudioThread) {
                // While the button is up, the loop keeps polling the flags without reading, so no
                // audio is encoded between presses.
                if (mRecording.get()) {
                    bufferReadResult = mAudioRecord.read(audioData, 0, audioData.length);
                    // Only positive counts are encoded; zero and negative error codes are skipped.
                    if (bufferReadResult > 0) {
                        try {
                            mRecorder.record(ShortBuffer.wrap(audioData, 0, bufferReadResult));
                        } catch (FrameRecorder.Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            /* encoding finish, release mAudioRecord */
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }
    }

    public void startRecording() {
        try {
            // The flag is set before the thread starts so the loop does not exit at once; if
            // mRecorder.start throws, the audio thread is not started.
            mRunAudioThread = true;
            mAudioThread = new Thread(mAudioRecordRunnable);
            mRecorder.start();
            mAudioThread.start();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (mRecorder != null) {
            // This should stop the audio thread from running
            mRecording.set(false);
            mRunAudioThread = false;
            if (mAudioThread != null) {
                try {
                    mAudioThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt status instead of losing it.
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (mRecorderLock) {
                try {
                    mRecorder.stop();
                } catch (FrameRecorder.Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Start the camera preview
    public void startPreview() {
        // mIsPreviewOn makes repeated calls do nothing.
        if (!mIsPreviewOn && mCamera != null) {
            mIsPreviewOn = true;
            mCamera.startPreview();
        }
    }

    // Stop the camera preview
    public void stopPreview() {
        // Any error while stopping the preview is ignored so stopCamera still releases the camera.
        try {
            if (mIsPreviewOn && mCamera != null) {
                mIsPreviewOn = false;
                mCamera.stopPreview();
            }
        } catch (Throwable e) {
        }
    }

    private void deleteAllFile(String dirpath) {

        File dir = new File(dirpath);
        // Deletes only plain files directly in the directory; subdirectories and their contents
        // are left in place.
        if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
            File[] allfiles = dir.listFiles();
            for (File file : allfiles) {
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }

    }

    public void init() {
        // Starts the recorder and audio thread, then resets counters; runs on the UI thread from
        // InitTask.onPreExecute.
        startRecording();

        mFrameCount = 0;
        mTimestamp = 0;
        mTotalRecordMills = 0;

        // Shows the full 60''.
        mRecordLeftTimeView.setText(RECORD_TIME / 1000 + "''");

        mTimeDur = 0;

        mIsHaveSaved = false;
        mSaveButton.setEnabled(false);
    }

    public boolean getVideoCapture(String filepath, byte[] indata) {
        // Returns true only when the PNG compression succeeded; returns false if the file cannot
        // be opened.
        boolean compressresult = false;
        File file = new File(filepath);
        FileOutputStream outstream = null;

        try {
            outstream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (outstream != null) {
            int[] rgbdata = new int[480 * 480];
            // With no data, rgbdata stays all zeros and a blank bitmap is written.
            if (indata != null && indata.length > 0) {
                CameraControler.decodeYUV(rgbdata, indata, 480, 480);
            }
            // Builds a 480x480 ARGB bitmap from the converted pixels and recycles it right after
            // compressing to free its memory.
            Bitmap bitmap = Bitmap.createBitmap(rgbdata, 480, 480, Bitmap.Config.ARGB_8888);
            compressresult = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
            bitmap.recycle();
            try {
                outstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return compressresult;
    }

    private long mFrameCount;
    /**
     * Microseconds despite the name: the sum of finished presses. A value above zero means
     * something was recorded, which the quit paths check.
     */
    private long mTotalRecordMills = 0;
    /**
     * Length of the current press in µs, set per frame and folded into mTotalRecordMills on
     * release.
     */
    long mTimeDur = 0;

    @Override
    public void onBackPressed() {
        if (mTotalRecordMills > 0) { // 已经录制视频
            if (!mQuitDialog.isShowing())
                mQuitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWarningDialogOK(int from) {
        // Deletion runs off the UI thread and may finish after the activity has closed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Deletes only this session's video and cover.
                new File(ffmpeg_link).delete();
                new File(mVideCapturePath).delete();
            }
        }).start();
        if (mIsGoToCamera) {
            Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onWarningDialogCancel(int from) {

        // Choosing to keep recording clears the camera request, so a later cancel just finishes.
        mIsGoToCamera = false;
    }

    @Override
    public void onWarningDialogMiddle(int from) {
    }

    /**
     * Kept in a field so its negative button can dismiss it.
     */
    private AlertDialog mTips;

    private boolean mIsGoToCamera = false;

    /**
     * Lets the user keep recording or save a short clip anyway.
     */
    private void showCaptureTimeShortTips() {
        mTips = new AlertDialog.Builder(mCurrentActivity)
                .setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.tips_video_capture_short)
                .setNegativeButton(R.string.btn_dialog_continue_capture,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTips.dismiss();
                            }
                        })
                .setPositiveButton(R.string.btn_dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveTask().execute();
                    }
                })
                .create();
        mTips.show();
    }

    private void autoFocus() {
        // The focus result is ignored.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
            }
        });
    }

    /**
     * Stops recording off the UI thread because the join and recorder stop can block, then opens
     * SendAlbumActivity with the video and cover paths; this activity closes later on the
     * "album_save" broadcast.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set here too so the limit check in onPreviewFrame does not queue a second save.
            mIsHaveSaved = true;
            stopRecording();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgress();

            Intent intent = new Intent(mCurrentActivity, SendAlbumActivity.class);
            intent.putExtra("album_media_video_path", ffmpeg_link);
            intent.putExtra("album_media_video_capture", mVideCapturePath);
            mCurrentActivity.startActivity(intent);
        }

    }

    /**
     * Its work runs on the UI thread in onPreExecute and onPostExecute; the background step is
     * empty.
     */
    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            init();
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Resumes the GL view that onPause paused.
            mSurfaceView.onResume();
        }

    }

    /**
     * 获取视频封面
     */
    class GetVideoCaptureTask extends AsyncTask<byte[], Void, Boolean> {

        @Override
        protected Boolean doInBackground(byte[]... params) {

            // Writes the cover PNG to mVideCapturePath off the UI thread.
            return getVideoCapture(mVideCapturePath, params[0]);
        }
    }

}
