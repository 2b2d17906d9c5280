/*
 * Static helpers for images that leave the app: downloading a small share thumbnail, shrinking and
 * saving gallery photos with their thumbnails for sending, writing JPEG files, adding to the media
 * store or gallery, and starting the system picker and crop screens. Decoding follows one path:
 * read bounds, pick a power-of-two sample with getSampleSize, decode, then scaleToMax for an exact
 * size cap. Files written here are named by the current time in milliseconds.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lannerio.android.db.common.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片处理：缩略图、保存、相册、裁剪
 */
public class ImageUtils {
	// 发送的图片最长边
	private static final int MAX_IMAGE_SIZE = 1280;
	// 本地缩略图最长边
	private static final int MAX_THUMB_SIZE = 200;
	// 分享缩略图最长边
	private static final int SHARE_THUMB_SIZE = 150;
	private static final int CROP_SIZE = 300;
	private static final String AVATAR_DIR = "avatar";

	/**
	 * 下载图片并缩成分享用的小缩略图
	 */
	public static Bitmap getThumbBitmap(String url) throws MalformedURLException, IOException {
		// Opening, reading and decoding errors reach the caller as exceptions; the stream and
		// connection are closed in finally either way.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		InputStream input = null;
		try {
			input = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			byte[] data = output.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// Bounds are read first so the full image is never decoded just to make a 150-pixel
			// thumbnail.
			options.inSampleSize = getSampleSize(options.outWidth, options.outHeight,
					SHARE_THUMB_SIZE);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// Sampling only halves, so scaleToMax finishes the job, e.g. 4000x3000 samples to 2
			// (2000x1500) and then scales to 150x113.
			return scaleToMax(bitmap, SHARE_THUMB_SIZE);
		} finally {
			if (input != null) {
				input.close();
			}
			connection.disconnect();
		}
	}

	/**
	 * 压缩成 JPEG 字节；needRecycle 为 true 时回收 bmp
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 把相册里的一张照片缩放 (按 EXIF 方向转正) 后存到 outDir，并生成缩略图，返回待发送的 Image；
	 * 失败返回 null
	 */
	public static Image getImageByPhotoPath(String path, String outDir) {
		File dir = new File(outDir);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file BitmapFactory cannot read leaves both dimensions at -1 and is rejected here.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// E.g. 4000x3000 with limit 1280: 4000/2 = 2000 passes, 4000/4 = 1000 does not, so the
		// decode is 2000x1500.
		options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, MAX_IMAGE_SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		// Rotation comes before scaling, so the stored width and height describe the upright
		// image.
		bitmap = rotate(bitmap, getExifDegrees(path));
		// Continuing the example, 2000x1500 scales by 0.64 to 1280x960.
		bitmap = scaleToMax(bitmap, MAX_IMAGE_SIZE);

		long timestamp = System.currentTimeMillis();
		File imageFile = new File(dir, timestamp + ".jpg");
		File thumbFile = new File(dir, timestamp + "_thumb.jpg");
		// The thumbnail is made from the already-scaled bitmap, e.g. 1280x960 becomes 200x150.
		Bitmap thumb = scaleToMax(bitmap, MAX_THUMB_SIZE);
		// Image and thumbnail share one timestamp, so "<ms>.jpg" and "<ms>_thumb.jpg" pair up; if
		// either write fails nothing is returned.
		if (!writeJpeg(bitmap, imageFile, 85) || !writeJpeg(thumb, thumbFile, 85)) {
			return null;
		}
		Image image = new Image();
		image.setLocalpath(imageFile.getAbsolutePath());
		image.setLocal_thumb_path(thumbFile.getAbsolutePath());
		image.setWidth(bitmap.getWidth());
		image.setHeight(bitmap.getHeight());
		// Length is read after writing, so it is the size of the compressed JPEG, not of the
		// source photo.
		image.filelength = imageFile.length();
		return image;
	}

	/**
	 * 插入系统相册；bitmap 为 null 或插入失败时返回 false
	 */
	public static boolean insertImageToAllbum(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return false;
		}
		try {
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
					String.valueOf(System.currentTimeMillis()), "");
			// insertImage returns the new entry's URI as text, or null when the insert did not
			// happen.
			return uri != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 把图片存为 JPEG 文件 (缓存目录下 avatar/)，返回路径；失败返回 null
	 */
	public static String saveImage(Bitmap bitmap, Context context) {
		File dir = new File(ImageLoader.getExternalCacheDir(context), AVATAR_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		// Quality 100 is used here, unlike the 85 used for images prepared for sending.
		return writeJpeg(bitmap, file, 100) ? file.getAbsolutePath() : null;
	}

	/**
	 * 通知媒体库扫描文件，使其出现在相册中
	 */
	public static void scanFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	public static void setImageViewSize(ImageView imageView, int height, int width, int maxWidth) {
		UIUtils.setImageViewSize(imageView, height, width, maxWidth);
	}

	/**
	 * 打开系统相册选图，结果回到 onActivityResult(requestCode)
	 */
	public static void startActivityGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开系统裁剪 (正方形)，结果 Bitmap 放在返回 Intent 的 "data" 中
	 */
	public static void startActivityCropImage(Activity activity, int requestCode, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with 300x300 output yields a square bitmap, returned inline because of
		// "return-data".
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns the largest power of two that keeps longest/sampleSize at or above maxSize; for
	 * longest below 2*maxSize it is 1.
	 */
	private static int getSampleSize(int width, int height, int maxSize) {
		int sampleSize = 1;
		int longest = Math.max(width, height);
		while (longest / (sampleSize * 2) >= maxSize) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	private static Bitmap scaleToMax(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		// Bitmaps that already fit are returned unchanged, not copied, so callers may get the same
		// object back.
		if (longest <= maxSize) {
			return bitmap;
		}
		float scale = (float) maxSize / longest;
		// Each side is rounded and kept at least 1, e.g. 3000x10 to 300 gives 300x1 rather than
		// 300x0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	private static int getExifDegrees(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three rotation values are mapped; flipped or unknown orientations and
			// unreadable EXIF all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

	private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			// The result of compress is returned, so a bitmap that could not be encoded counts as
			// a failed write.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
		} catch (IOException e) {
			return false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
