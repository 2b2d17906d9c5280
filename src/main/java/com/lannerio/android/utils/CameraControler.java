/*
 * Drives a single back-facing camera for the capture screen and reports progress to the screen's
 * Handler. configCamera opens the camera if needed and shows the init dialog, picks preview and
 * picture sizes, then posts the preview view size. startCameraPreview attaches the surface, starts
 * preview and dismisses the dialog. startImageCapture needs a running preview: it restarts preview
 * in the picture callback and rotates and saves the JPEG on the thread pool. uiPause releases the
 * camera, so configCamera must run again before the next preview; mDisplayOrientation from
 * configCamera and the UI-set mDefaultOrientation together decide the photo rotation.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.lannerio.android.ui.CameraActivity;
import com.lannerio.android.ui.widget.MediaRecordGlSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照界面的相机控制：打开后置摄像头、预览、拍照并把照片存到 DCIM 目录。
 * 结果通过 Handler 发给 CameraActivity（what 见 CameraActivity.WHAT_*）。
 */
public class CameraControler {

	private static final String TAG = "CameraControler";

	/** 照片长边不超过这个像素数，解码和旋转时不至于占用太多内存 */
	private static final int MAX_PICTURE_SIDE = 1600;

	private static final int JPEG_QUALITY = 90;

	private Handler mHandler;

	private Activity mActivity;

	private Camera mCamera;

	/**
	 * Replaced by openBackCamera with the info of the opened camera; its facing and sensor
	 * orientation feed both getDisplayOrientation and getPictureRotation.
	 */
	private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

	/** 预览画面相对屏幕的旋转角度 */
	private int mDisplayOrientation = 0;

	/** 设备相对当前界面的方向 0/90/180/270，由界面根据重力感应设置 */
	private volatile int mDefaultOrientation = 0;

	/**
	 * Guards against starting preview twice and against capturing while no preview runs; set false
	 * on release and while a picture is being taken.
	 */
	private boolean mIsPreviewing = false;

	/** 本次拍摄保存下来的所有照片路径 */
	public List<String> mAllPicPaths = new ArrayList<String>();

	public CameraControler(Handler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	/**
	 * 打开摄像头（未打开时）并设置预览尺寸、照片尺寸和对焦方式，然后把预览控件应有的宽高发给界面
	 */
	public void configCamera(SurfaceHolder holder) {
		// The init dialog is shown only when a camera actually has to be opened; on a later call
		// the open camera is just reconfigured.
		if (mCamera == null) {
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_INITDIALOG_SHOW);
			try {
				mCamera = openBackCamera();
			} catch (RuntimeException e) {
				LogUtils.e(TAG, "open camera failed: " + e);
				mCamera = null;
			}
			// Open failed: the dialog is dismissed here, because startCameraPreview returns early
			// without a camera and would never dismiss it.
			if (mCamera == null) {
				mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_INITDIALOG_DISMISS);
				return;
			}
			// A freshly opened camera has no preview yet, so startCameraPreview must attach the
			// surface again.
			mIsPreviewing = false;
		}

		mDisplayOrientation = getDisplayOrientation();
		mCamera.setDisplayOrientation(mDisplayOrientation);

		Camera.Parameters parameters = mCamera.getParameters();
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		int screenLongSide = Math.max(metrics.widthPixels, metrics.heightPixels);

		// Preview size is capped by the screen's long side, e.g. sizes 1920x1080, 1280x720 and
		// 640x480 on a 1280-pixel-long screen give 1280x720.
		Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes(), screenLongSide);
		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
		Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes(), MAX_PICTURE_SIDE);
		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
		}
		// Focus falls back from continuous picture to auto; if neither is supported the camera's
		// own mode is left unchanged.
		parameters.setPictureFormat(ImageFormat.JPEG);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}
		// A rejected parameter set is only logged; the preview size is then read back from the
		// camera, so the view size still matches what it really uses.
		try {
			mCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			LogUtils.e(TAG, "setParameters failed: " + e);
		}

		// 预览控件宽度占满屏幕，高度按预览画面（转过之后）的宽高比算
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		if (size != null && size.width > 0 && size.height > 0) {
			int viewWidth = metrics.widthPixels;
			int viewHeight;
			// At 90 or 270 degrees the preview is shown rotated, so width and height swap: a
			// 1280x720 preview on a 1080-wide view gives 1080*1280/720 = 1920; at 0 degrees it
			// gives 1080*720/1280 = 607 after integer division.
			if (mDisplayOrientation == 90 || mDisplayOrientation == 270) {
				viewHeight = viewWidth * size.width / size.height;
			} else {
				viewHeight = viewWidth * size.height / size.width;
			}
			mHandler.obtainMessage(CameraActivity.WHAT_SET_PREVIEW_IMAGE, viewWidth, viewHeight).sendToTarget();
		}
	}

	/**
	 * 把预览画面显示到 holder 上并开始预览
	 */
	public void startCameraPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		if (!mIsPreviewing) {
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
				mIsPreviewing = true;
			} catch (IOException e) {
				LogUtils.e(TAG, "setPreviewDisplay failed: " + e);
			} catch (RuntimeException e) {
				LogUtils.e(TAG, "startPreview failed: " + e);
			}
		}
		// The dialog is dismissed even if starting preview failed, so the screen is never left
		// blocked by it.
		mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_INITDIALOG_DISMISS);
	}

	/**
	 * 拍一张照片；保存成功发 what 1（obj 为路径），失败发 what 2
	 */
	public void startImageCapture() {
		if (mCamera == null || !mIsPreviewing) {
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
			return;
		}
		// Rotation is taken at the moment of the tap, so turning the device while the picture is
		// saved does not change it.
		final int rotation = getPictureRotation();
		try {
			// Cleared before takePicture so a second tap before the callback fails at once instead
			// of calling takePicture twice.
			mIsPreviewing = false;
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(final byte[] data, Camera camera) {
					// 拍照后预览会停止，重新开始预览以便继续拍
					if (mCamera != null) {
						try {
							mCamera.startPreview();
							mIsPreviewing = true;
						} catch (RuntimeException e) {
							LogUtils.e(TAG, "restart preview failed: " + e);
						}
					}
					// Decoding, rotating and writing the JPEG run on the pool to keep them off the
					// thread that delivers camera callbacks.
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						@Override
						public void run() {
							String path = savePicture(data, rotation);
							if (path != null) {
								// Several saves can finish on different pool threads, so additions
								// to the shared path list are synchronized on the list.
								synchronized (mAllPicPaths) {
									mAllPicPaths.add(path);
								}
								ImageUtils.scanFile(mActivity, path);
								mHandler.obtainMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE, path).sendToTarget();
							} else {
								mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
							}
						}
					});
				}
			});
		} catch (RuntimeException e) {
			LogUtils.e(TAG, "takePicture failed: " + e);
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
		}
	}

	public void uiResume(MediaRecordGlSurfaceView surfaceView) {
		surfaceView.onResume();
	}

	/**
	 * 界面暂停时停止预览并释放摄像头，回到界面时由 configCamera 重新打开
	 */
	public void uiPause(MediaRecordGlSurfaceView surfaceView) {
		// Preview is stopped before release, and mCamera is nulled so later calls see there is no
		// camera until configCamera reopens it.
		if (mCamera != null) {
			if (mIsPreviewing) {
				mCamera.stopPreview();
				mIsPreviewing = false;
			}
			mCamera.release();
			mCamera = null;
		}
		surfaceView.onPause();
	}

	/**
	 * 设备相对界面的方向（0/90/180/270），拍照时照片按它转正
	 */
	public void setDefautOrientation(int degrees) {
		mDefaultOrientation = degrees;
	}

	/**
	 * NV21（Y 平面后跟交错的 VU）转成 ARGB 像素
	 */
	public static void decodeYUV(int[] rgb, byte[] yuv420sp, int width, int height) {
		// Y occupies the first width*height bytes; each following row of interleaved V,U bytes
		// serves two image rows, hence the offset uses j >> 1.
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & yuv420sp[yp]) - 16;
				if (y < 0) {
					y = 0;
				}
				// One V,U pair is read per even column and reused for the odd column after it, so
				// each pair covers a 2x2 block of pixels.
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				int r = y1192 + 1634 * v;
				int g = y1192 - 833 * v - 400 * u;
				int b = y1192 + 2066 * u;
				// Clamping to 0..262143 keeps each value within 18 bits, so the shifts below take
				// its top 8 bits into the red, green and blue bytes.
				r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
				g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
				b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
				rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	private Camera openBackCamera() {
		int count = Camera.getNumberOfCameras();
		// Returns the first back-facing camera and keeps its info; if none is found the default
		// Camera.open() is used and mCameraInfo keeps its previous value.
		for (int i = 0; i < count; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mCameraInfo = info;
				return Camera.open(i);
			}
		}
		return Camera.open();
	}

	private int getDisplayOrientation() {
		// getRotation returns 0..3 quarter turns, multiplied here into degrees, e.g. ROTATION_90
		// gives 90.
		int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: the preview is mirrored, so the sum is negated, e.g. sensor 270 at
			// display 0 gives (360 - 270) % 360 = 90.
			return (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
		}
		// Back camera: sensor 90 at display 0 gives 90, at display 90 gives 0; adding 360 keeps
		// the result non-negative.
		return (mCameraInfo.orientation - degrees + 360) % 360;
	}

	/**
	 * 照片要转的角度：预览的转角加上设备相对界面的转角
	 */
	private int getPictureRotation() {
		// For the front camera the device turn is subtracted because the image is mirrored, e.g.
		// 90 and 90 give 0; for the back camera they add, giving 180.
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (mDisplayOrientation - mDefaultOrientation + 360) % 360;
		}
		return (mDisplayOrientation + mDefaultOrientation) % 360;
	}

	/**
	 * 取长边不超过 maxSide 的最大尺寸；都超过时取最小的
	 */
	private Camera.Size chooseSize(List<Camera.Size> sizes, int maxSide) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Camera.Size best = null;
		Camera.Size smallest = null;
		for (Camera.Size size : sizes) {
			int area = size.width * size.height;
			// The smallest size by area is tracked alongside, as the fallback when every size is
			// longer than maxSide.
			if (smallest == null || area < smallest.width * smallest.height) {
				smallest = size;
			}
			// Among sizes whose long side fits, the largest area wins, e.g. 1920x1080, 1280x720
			// and 640x480 with maxSide 1600 give 1280x720.
			if (Math.max(size.width, size.height) <= maxSide
					&& (best == null || area > best.width * best.height)) {
				best = size;
			}
		}
		return best != null ? best : smallest;
	}

	/**
	 * 把 JPEG 数据按 rotation 转正后存为 DCIM 目录下的 <毫秒>.jpg，失败返回 null
	 */
	private String savePicture(byte[] data, int rotation) {
		if (data == null || data.length == 0) {
			return null;
		}
		Bitmap bitmap = null;
		FileOutputStream out = null;
		try {
			// The full JPEG is decoded; an OutOfMemoryError here or in the rotation is caught
			// below and turns into a null result.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap can return the source itself, so the original is recycled only when
				// a new bitmap was made.
				if (rotated != bitmap) {
					bitmap.recycle();
					bitmap = rotated;
				}
			}
			File dir = new File(ImageLoader.getDCIMPath(mActivity));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			// On a failed compress the stream is closed before the partial file is deleted, and
			// nulled so finally does not close it twice.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				out.close();
				out = null;
				file.delete();
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.e(TAG, "save picture failed: " + e);
			return null;
		} catch (OutOfMemoryError e) {
			LogUtils.e(TAG, "save picture out of memory");
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Whichever bitmap is current, original or rotated, is recycled once the file is
			// written or the save failed.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
}
