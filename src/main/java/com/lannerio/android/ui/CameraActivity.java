/*
 * Runs a photo-capture screen: it previews the camera on a GL surface view, takes pictures through
 * a CameraControler, and collects the saved file paths in a pending list that is sent on to
 * SendAlbumActivity once it reaches 30. The controller reports back through the Handler built in
 * initData, whose message codes resize the preview, record a captured path, report a failed
 * capture, or show and hide the init progress dialog. The accelerometer listener turns gravity
 * into one of four right-angle orientations and rotates the controls and the controller's default
 * orientation to match. A warning dialog guards leaving while photos are pending; confirming it
 * clears the list and deletes the controller's captured files on a background thread.
 */
package com.lannerio.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.ui.widget.MediaRecordGlSurfaceView;
import com.lannerio.android.ui.widget.RotateLayout;
import com.lannerio.android.utils.CameraControler;
import com.lannerio.android.utils.DialogFactory;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.ToastUtils;
import com.lannerio.android.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener,
        DialogFactory.WarningDialogListener, SensorEventListener {



    private final static String TAG = CameraActivity.class.getSimpleName();

    /**
     * Message codes dispatched by the Handler in initData; this one carries the preview width in
     * arg1 and the height in arg2.
     */
    public static final int WHAT_SET_PREVIEW_IMAGE = 0;

    /**
     * Carries the saved photo path in obj; the handler adds it to the pending list only if it is
     * not already there.
     */
    public static final int WHAT_SET_CAPTURE_IAMGE = 1;

    /**
     * Sent when a capture fails; the handler re-enables the capture button and picks a toast by
     * the free space left.
     */
    public static final int WHAT_SET_CAPTURE_IAMGE_FAIL = 2;

    /**
     * This code and the next show or dismiss mInitProgressDialog, and each does nothing if the
     * dialog is null or already in the target state.
     */
    public static final int WHAT_SET_INITDIALOG_SHOW = 3;

    public static final int WHAT_SET_INITDIALOG_DISMISS = 4;

    // surfaceview的布局容器
    private MediaRecordGlSurfaceView mSurfaceView;

    // 拍照
    private Button mCaptureBtn;

    // surfaceview的surfaceholder
    private SurfaceHolder mSurfaceHolder;

    // 相机控制器
    private CameraControler mCameraControler;

    // 拍摄照片的预览图
    private ImageView mCameraPictureView;

    // 保存到云相册的按钮
    private Button mSaveBtn;

    // 取消的按钮
    private Button mCancelBtn;

    // 照片数量的控件
    private TextView mLeftPictureView;

    // 快门
    private View mCover;

    // 拍视频的布局控件
    private ImageButton mVideoBtn;

    // 从本地添加照片
    private ImageView mLocalAlbumBtn;

    /**
     * 选择，退出拍摄界面的对话框
     */
    private Dialog mQuitCameraDialog = null;

    /**
     * Handed to CameraControler in initData so the controller can post the WHAT_ codes above back
     * to this screen.
     */
    private Handler mHandler;

    // 快门动画
    Animation animation = new AlphaAnimation(0.8f, 0f);

    /**
     * Screen width times screen height, used as a free-space threshold in bytes; for example, a
     * 1080x1920 screen gives 2,073,600.
     */
    private int mLeftSmallestBytes;

    /**
     * Built once in initDialog and only shown or dismissed through the handler codes.
     */
    protected ProgressDialog mInitProgressDialog;

    // 待发照片的路径
    private ArrayList<String> mAllWantSendPhotosPath = null;

    /** surface是否存在 **/
    boolean mSurfaceIsExist = false;

    /**
     * Wrappers around the controls, rotated together in rotateViews so the controls stay upright
     * as the phone turns.
     */
    private RotateLayout mRotateCaptre, mRotateVideo, mRotateAlbum,
            mRotateSave, mRotateCancel, mRotateCount;

    /**
     * Request code for LocalPhotosActivity; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_CODE = 200;

    /**
     * Plays the shutter sound when the cover animation starts, and is released in onDestroy.
     */
    private SoundPool mSoundPool;

    private int soundId;

    /**
     * Acquired in onResume and released and nulled in onPause, so each resume creates a fresh
     * lock.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_layout;
    }

    @Override
    protected void findViewById() {
        mCaptureBtn = (Button) findViewById(R.id.capture);
        mCaptureBtn.setOnClickListener(this);
        mSurfaceView = (MediaRecordGlSurfaceView) this.findViewById(R.id.surfaceview);
        mSurfaceView.setDrawingCacheQuality(100);
        mSurfaceView.setDrawingCacheEnabled(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering the callback here is what later drives surfaceCreated and surfaceDestroyed.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mCameraPictureView = (ImageView) this
                .findViewById(R.id.camera_picture);
        mSaveBtn = (Button) this.findViewById(R.id.camera_save);
        mCancelBtn = (Button) this.findViewById(R.id.camera_cancel);
        mLeftPictureView = (TextView) this
                .findViewById(R.id.camera_leftpiccount);
        // Must come after the capture, save and count views are found because it uses all three;
        // with count 0 it shows zero and leaves the save button's state alone.
        setCaptureImageAndLeftCount(null, 0);
        mSaveBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCover = findViewById(R.id.cover);
        mVideoBtn = (ImageButton) findViewById(R.id.video_button);
        mVideoBtn.setOnClickListener(this);
        mLocalAlbumBtn = (ImageView) findViewById(R.id.camera_goto_localalbum);
        mLocalAlbumBtn.setOnClickListener(this);
        mRotateCaptre = (RotateLayout) findViewById(R.id.rotate_capture);
        mRotateVideo = (RotateLayout) findViewById(R.id.rotate_video);
        mRotateCount = (RotateLayout) findViewById(R.id.rotate_count);
        mRotateSave = (RotateLayout) findViewById(R.id.rotate_save);
        mRotateCancel = (RotateLayout) findViewById(R.id.rotate_cancel);
        mRotateAlbum = (RotateLayout) findViewById(R.id.rotate_album);
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created before the handler so that the capture messages always have a list to add to.
        mAllWantSendPhotosPath = new ArrayList<String>();
        mSensorManger = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mLeftSmallestBytes = AppContext.mScreenWidth
                * AppContext.mScreenHeight;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to half its maximum using integer division (a maximum of 15 gives
        // 7), because the shutter sound plays on that stream.
        int volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // One simultaneous stream is enough for the single shutter sound; the id returned by load
        // is what onAnimationStart plays.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = mSoundPool.load(mCurrentActivity,R.raw.camera_sound,1);
        // Its button callbacks come back to onWarningDialogOK, onWarningDialogCancel and
        // onWarningDialogMiddle on this activity.
        mQuitCameraDialog = DialogFactory
                .createWarningDialog(
                        mCurrentActivity,
                        0,
                        R.string.common_alert,
                        R.string.camera_alertdialg_warning
                        ,
                        R.string.common_notsave, R.string.common_gooncapture,
                        0, 0, CameraActivity.this, true);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                switch (what) {
                    case WHAT_SET_PREVIEW_IMAGE:
                        setPreviewImage(msg.arg1, msg.arg2);
                        break;
                    case WHAT_SET_CAPTURE_IAMGE:
                        // The duplicate check keeps a repeated message for the same file from
                        // raising the count.
                        if (!mAllWantSendPhotosPath.contains((String) msg.obj)) {
                            mAllWantSendPhotosPath.add((String) msg.obj);
                        }
                        // This count drives both the label and the automatic hand-off at 30 in
                        // setCaptureImageAndLeftCount.
                        int count = mAllWantSendPhotosPath.size();
                        setCaptureImageAndLeftCount((String) msg.obj, count);
                        break;
                    case WHAT_SET_CAPTURE_IAMGE_FAIL:
                        mCaptureBtn.setEnabled(true);
                        // If free space is larger than the screen-pixel threshold, the failure is
                        // reported as a bitmap error; otherwise it is reported as full storage.
                        if (UIUtils.getAvailableSpaceInBytes() > mLeftSmallestBytes) {
                            ToastUtils.showLongToast(mCurrentActivity,
                                    R.string.camera_bitmapcreatefail);
                        } else {
                            ToastUtils.showLongToast(mCurrentActivity,
                                    R.string.camera_sdcardfull);
                        }
                        break;
                    case WHAT_SET_INITDIALOG_SHOW:
                        if (mInitProgressDialog != null
                                && !mInitProgressDialog.isShowing()) {
                            mInitProgressDialog.show();
                        }
                        break;
                    case WHAT_SET_INITDIALOG_DISMISS:
                        if (mInitProgressDialog != null
                                && mInitProgressDialog.isShowing()) {
                            mInitProgressDialog.dismiss();
                        }
                        break;
                }
            }
        };

        // Built after mHandler is assigned so the controller receives a non-null handler.
        mCameraControler = new CameraControler(mHandler, mCurrentActivity);
        initDialog();
        // A 60 ms linear fade of the cover from 0.8 to 0 alpha acts as the shutter flash.
        animation.setDuration(60);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mSoundPool.play(soundId,1,1,0,0,1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the cover again so it does not stay over the preview after the flash.
                mCover.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("album_save");
        filter.addAction("send_album_delete_all_photo");// 清空待发照片
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        // Finishes this screen when the album has been saved elsewhere.
        if (action.equalsIgnoreCase("album_save")) {
            finish();
        } else if (action.equalsIgnoreCase("send_album_delete_all_photo")) {
            // Clears both the controller's captured paths and the pending list, then resets the
            // label to 0.
            if (mAllWantSendPhotosPath != null) {
                if (mCameraControler.mAllPicPaths != null) {
                    mCameraControler.mAllPicPaths.clear();
                }
                mAllWantSendPhotosPath.clear();
                setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.d("CameraControler", "surfaceCreated");
        // Records that the surface exists so onResume can restart the preview directly without
        // waiting for this callback.
        mSurfaceIsExist = true;
        // The camera is configured before the preview starts, both here and in onResume.
        mCameraControler.configCamera(mSurfaceHolder);
        mCameraControler.startCameraPreview(mSurfaceHolder);
        mSurfaceView.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        LogUtils.d("CameraControler", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.d("CameraControler", "surfaceChanged");
        // Cleared so that onResume waits for surfaceCreated instead of starting a preview with no
        // surface.
        mSurfaceIsExist = false;
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.capture) {// 拍照
            // At 30 or more pending photos, pressing the button opens the send screen instead of
            // taking another picture.
            if (mAllWantSendPhotosPath.size() >= 30) {
                Intent intent = new Intent(CameraActivity.this,
                        SendAlbumActivity.class);
                intent.putExtra("allpics", mAllWantSendPhotosPath);
                UIUtils.startActivityWrapper(mCurrentActivity, intent);
            } else {
                // Shows the cover and starts the flash; the button stays disabled until the
                // handler receives a success or a failure code.
                mCover.setVisibility(View.VISIBLE);
                mCover.startAnimation(animation);
                mCameraControler.startImageCapture();
                mCaptureBtn.setEnabled(false);
            }
        } else if (viewid == R.id.video_button) {// 拍摄视频
            // Set before the dialog opens so onWarningDialogOK knows to start the recorder;
            // onWarningDialogCancel resets it.
            mIsGoToVideoRecorder = true;
            // With pending photos the user is asked first; otherwise the recorder opens at once
            // and this screen finishes.
            if (mAllWantSendPhotosPath != null
                    && mAllWantSendPhotosPath.size() > 0) {
                if (!mQuitCameraDialog.isShowing()) {
                    mQuitCameraDialog.show();
                }
            } else {
                Intent intent = new Intent(CameraActivity.this,
                        MediaRecorderActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (viewid == R.id.camera_cancel) {// 取消照片上传
            // Leaving with pending photos goes through the same warning dialog; with none, the
            // screen simply finishes.
            if (mAllWantSendPhotosPath != null
                    && mAllWantSendPhotosPath.size() > 0) {
                if (!mQuitCameraDialog.isShowing()) {
                    mQuitCameraDialog.show();
                }
            } else {
                finish();
            }
        } else if (viewid == R.id.camera_save) {// 添加到云相册
            Intent intent = new Intent(CameraActivity.this,
                    SendAlbumActivity.class);
            intent.putExtra("allpics", mAllWantSendPhotosPath);
            UIUtils.startActivityWrapper(mCurrentActivity, intent);
        } else if (viewid == R.id.camera_goto_localalbum) {
            // Opens the local picker only when there are at most 30 pending photos; above that it
            // shows a toast.
            if (mAllWantSendPhotosPath.size() > 30) {
                ToastUtils.showShortToast(mCurrentActivity,
                        R.string.tips_over_maxcount);
            } else {
                // Merges the controller's captured paths into the pending list first, so the
                // picker receives every photo taken so far as already chosen.
                addPaths(mCameraControler.mAllPicPaths);
                Intent intent = new Intent(this, LocalPhotosActivity.class);
                intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created only when none is held, so repeated resumes do not stack locks.
        if(mWakeLock==null) {//保持屏幕常亮
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        LogUtils.e("onresume");
        // The controller resumes before the preview restarts; the restart happens only if the
        // surface survived the pause.
        mCameraControler.uiResume(mSurfaceView);
        if (mSurfaceIsExist) {
            mCameraControler.configCamera(mSurfaceHolder);
            mCameraControler.startCameraPreview(mSurfaceHolder);
            mSurfaceView.onResume();
        }
        // Accelerometer updates drive control rotation, and the listener is removed again in
        // onPause.
        mSensorManger.registerListener(this,
                mSensorManger.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("onPause");
        if (mWakeLock!=null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        mCameraControler.uiPause(mSurfaceView);
        mSensorManger.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sound pool and nulls it so a second onDestroy does not release it twice.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Resizes the surface view to the preview size in pixels that the controller reports.
     */
    private void setPreviewImage(int width, int height) {
        LogUtils.d(TAG, "setPreviewImage(width:" + width + ",height:" + height
                + ")");
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        mSurfaceView.setLayoutParams(params);
        mSurfaceView.invalidate();
    }

    private void setCaptureImageAndLeftCount(String filepath, int count) {
        // Only ever enables the save button; a count of 0 leaves its state as it was.
        if (count > 0) {
            mSaveBtn.setEnabled(true);
        }
        mCaptureBtn.setEnabled(true);// 拍照按钮必须设置为可点击,主要是第一次照片的时候拍完了不可点击了
        mLeftPictureView.setText(getString(R.string.camera_leftcount, count));

        // A null path leaves the current thumbnail in place.
        if (filepath != null) {
            AppContext.getInstance().mImageFetcher
                    .loadImage(filepath, mCameraPictureView, null, true);
        }

        // Reaching 30 opens the send screen automatically, so the 30th capture goes straight to
        // sending.
        if (count >= 30) {
            Intent intent = new Intent(CameraActivity.this,
                    SendAlbumActivity.class);
            intent.putExtra("allpics", mAllWantSendPhotosPath);
            UIUtils.startActivityWrapper(mCurrentActivity, intent);
        }
    }

    // -----------------------------对话框
    @Override
    public void onWarningDialogOK(int id) {
        // Confirming discards the pending list before leaving the screen.
        if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
            mAllWantSendPhotosPath.clear();
        }
        // Deletes on a background thread, and only the files in the controller's own captured
        // list, not photos picked from the local album.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFile(mCameraControler.mAllPicPaths);
            }
        }).start();
        // Both branches finish this screen; the recorder is started first only when the video
        // button opened the dialog.
        if (mIsGoToVideoRecorder) {
            Intent intent = new Intent(this, MediaRecorderActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private boolean mIsGoToVideoRecorder = false;

    @Override
    public void onWarningDialogCancel(int id) {
        mIsGoToVideoRecorder = false;
    }

    @Override
    public void onWarningDialogMiddle(int id) {

    }

    @Override
    public void onBackPressed() {
        // Back with pending photos asks for confirmation instead of leaving.
        if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
            if (!mQuitCameraDialog.isShowing()) {
                mQuitCameraDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    // ------------------------------------------------end

    // 文件删除
    private void deleteFile(List<String> allfilepaths) {
        // Holds the list's monitor while iterating over it.
        synchronized (allfilepaths) {
            if (allfilepaths != null && allfilepaths.size() > 0) {
                for (String string : allfilepaths) {
                    File file = new File(string);
                    // Paths whose files no longer exist are skipped, and the result of delete is
                    // ignored.
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Creates the spinner dialog only once, but sets its message again on every call.
     */
    public void initDialog() {
        if (mInitProgressDialog == null) {
            mInitProgressDialog = new ProgressDialog(this);
            mInitProgressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInitProgressDialog.setCanceledOnTouchOutside(false);
            mInitProgressDialog.setIndeterminate(true);
        }
        mInitProgressDialog
                .setMessage(getString(R.string.progressbar_deviceinit));
    }

    private SensorManager mSensorManger;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Reads gravity along the device's x, y and z axes from the accelerometer.
        float[] values = event.values;
        float ax = values[0];
        float ay = values[1];
        float az = values[2];

        // Skips updates while the phone lies almost flat facing up, where z takes nearly all of
        // gravity (about 9.81) and x and y give no stable direction.
        if (az <= 9.7) {
            double mag = Math.sqrt(ax * ax + ay * ay);
            // This is the cosine of the angle between gravity in the screen plane and the y axis;
            // it is clamped to [-1, 1] so that rounding cannot push acos out of its domain.
            double tempValue = ay / mag;
            if (tempValue > 1.0) {
                tempValue = 1.0;
            } else if (tempValue < -1.0) {
                tempValue = -1.0;
            }
            double rad = Math.acos(tempValue);// 弧度制
            // acos only returns values from 0 to π, so a negative x mirrors the angle into π to 2π
            // to cover the full circle; for example, upright portrait (x 0, y 9.8) gives 0 and
            // landscape (x 9.8, y 0) gives π/2.
            if (ax < 0.0f) {
                rad = 2 * Math.PI - rad;
            }
            // Subtracts the display rotation (0 to 3 quarter turns) so the angle is measured
            // relative to how the UI is drawn.
            double uiRad = Math.PI / 2 * getWindowManager().getDefaultDisplay()
                    .getRotation();
            rad -= uiRad;
            int degrees = getUsableDegrees(rad);
            rotateViews(degrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Converts radians to whole degrees and snaps them to quarter turns: 45 to 134 becomes 270,
     * 135 to 224 becomes 180, 225 to 314 becomes 90, and anything else, including negative values,
     * becomes 0. For example, π/2 gives 90, which becomes 270.
     */
    public int getUsableDegrees(double acosRad) {
        int degrees = (int) (180.0 * acosRad / Math.PI);
        if (degrees >= 45 && degrees < 135) {
            degrees = 270;
        } else if (degrees >= 135 && degrees < 225) {
            degrees = 180;
        } else if (degrees >= 225 && degrees < 315) {
            degrees = 90;
        } else {
            degrees = 0;
        }
        return degrees;
    }

    /**
     * Gives the controller the snapped angle as its default orientation, then rotates each control
     * wrapper by the same angle.
     */
    public void rotateViews(int rotateDegree) {
        mCameraControler.setDefautOrientation(rotateDegree);
        mRotateCaptre.setOrientation(rotateDegree, false);
        mRotateVideo.setOrientation(rotateDegree, true);
        mRotateCount.setOrientation(rotateDegree, true);
        mRotateCancel.setOrientation(rotateDegree, true);
        mRotateSave.setOrientation(rotateDegree, true);
        mRotateAlbum.setOrientation(rotateDegree, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

            // Replaces the pending list with the selection returned by the picker.
            mAllWantSendPhotosPath =  data.getStringArrayListExtra("allpics");
            if (mCameraControler.mAllPicPaths != null) {
                // Keeps only the captured paths that are still selected, so later deletions skip
                // photos the user chose to keep.
                mCameraControler.mAllPicPaths.retainAll(mAllWantSendPhotosPath);
            }
            setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An album passed in a new intent replaces the pending list with the local paths of its
        // media; only the count label is updated, not the thumbnail or the buttons.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Album mAlbum = (Album) bundle.get("album");
            if (mAlbum.data != null && mAlbum.data.size() > 0) {
                ArrayList<String> picPaths = new ArrayList<String>();
                for (Media media : mAlbum.data) {
                    picPaths.add(media.getLocalpath());
                }
                mAllWantSendPhotosPath = picPaths;
                mLeftPictureView.setText(getString(
                        R.string.camera_leftcount,
                        mAllWantSendPhotosPath.size()));
            }
        }
    }

    /**
     * Appends each path that is not already present, keeping the existing order with no
     * duplicates.
     */
    private void addPaths(List<String> currentFile){
        for (String filepath : currentFile) {
            if(!mAllWantSendPhotosPath.contains(filepath)){
                mAllWantSendPhotosPath.add(filepath);
            }
        }
    }
}
