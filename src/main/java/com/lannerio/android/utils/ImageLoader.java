/*
 * Loads network images into ImageViews through three levels: the shared BitmapCache in memory, a
 * file cache keyed by URL, then an HTTP download. get checks memory on the calling thread and
 * registers the view in mPendingViews; a pool thread reads the file cache or downloads and stores
 * the bytes, decodes them by size and fills memory; a main-thread post then shows the bitmap only
 * if the view still waits for that key. The memory key includes this loader's max size, while the
 * file cache holds raw bytes keyed by URL alone, so loaders of different sizes share downloads but
 * not decoded bitmaps.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存 (BitmapCache) -> 磁盘缓存 (getDiskCache) -> HTTP 下载。
 * 下载和解码在后台线程，结果在主线程设置到 ImageView。
 */
public class ImageLoader {
	private static final int FADE_IN_TIME = 200;
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final String DISK_CACHE_DIR = "images";
	private static final String DCIM_DIR = "lannerio";
	/**
	 * At most three downloads or decodes run at once, shared by every ImageLoader instance.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Created once by getDiskCache and shared by all instances.
	 */
	private static DiskCache sDiskCache;

	private Context mContext;
	// -1 means no default image.
	private int mDefaultImageRes;
	private boolean mFadeInImage = false;
	private int mMaxImageSize = 0;
	/**
	 * The same cache ImageWorker uses, so local and network images compete for one memory budget.
	 */
	private final BitmapCache mMemoryCache = BitmapCache.getInstance();
	/**
	 * Bound to the main looper so results reach views on the UI thread whatever thread called get.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// ImageView -> the cache key it is waiting for; a reused view only shows its latest request.
	private final Map<ImageView, String> mPendingViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public interface ImageLoaderProvider {
		ImageLoader getImageLoaderInstance();
	}

	public ImageLoader(Context context, int defaultImageRes) {
		mContext = context;
		mDefaultImageRes = defaultImageRes;
	}

	public ImageLoader setFadeInImage(boolean fadeInImage) {
		mFadeInImage = fadeInImage;
		return this;
	}

	/**
	 * 解码后的最长边不超过 size 像素；不设置时以屏幕长边为限
	 */
	public void setMaxImageSize(int size) {
		mMaxImageSize = size;
	}

	public void get(String url, ImageView imageView) {
		get(url, imageView, null);
	}

	/**
	 * progressBar 可为 null；加载中显示，结束 (成功或失败) 后隐藏
	 */
	public void get(final String url, final ImageView imageView, final ProgressBar progressBar) {
		if (imageView == null) {
			return;
		}
		// An empty URL also drops any earlier request for this view, so a late result cannot
		// overwrite the default image.
		if (TextUtils.isEmpty(url)) {
			mPendingViews.remove(imageView);
			setDefaultImage(imageView);
			hideProgress(progressBar);
			return;
		}
		final String cacheKey = getCacheKey(url);
		Bitmap cached = mMemoryCache.getBitmap(cacheKey);
		if (cached != null) {
			mPendingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			hideProgress(progressBar);
			return;
		}
		// Registering the key before queuing lets both the worker and the result check whether
		// this view has since been given another request.
		mPendingViews.put(imageView, cacheKey);
		setDefaultImage(imageView);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// The application context goes to the worker so a long download does not hold the
		// Activity.
		final Context appContext = mContext.getApplicationContext();
		final int maxSize = getMaxSize();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// If the view was reused for another URL before the task ran, loading is skipped
				// and nothing is cached.
				if (cacheKey.equals(mPendingViews.get(imageView))) {
					bitmap = loadBitmap(appContext, url, maxSize);
					if (bitmap != null) {
						mMemoryCache.addBitmap(cacheKey, bitmap);
					}
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread: the newer request owns the view and
						// its progress bar, so this result is dropped.
						if (!cacheKey.equals(mPendingViews.get(imageView))) {
							return;
						}
						mPendingViews.remove(imageView);
						hideProgress(progressBar);
						if (result != null) {
							setImageBitmap(mContext.getResources(), imageView, result, mFadeInImage);
						}
					}
				});
			}
		});
	}

	/**
	 * 只查内存缓存 (按本加载器的尺寸)
	 */
	public Bitmap getBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return mMemoryCache.getBitmap(getCacheKey(url));
	}

	private String getCacheKey(String url) {
		return url + "#" + mMaxImageSize;
	}

	/**
	 * With no size set the screen's long side is used, e.g. 2340 on a 1080x2340 screen; the cache
	 * key still ends in "#0".
	 */
	private int getMaxSize() {
		if (mMaxImageSize > 0) {
			return mMaxImageSize;
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	private void setDefaultImage(ImageView imageView) {
		if (mDefaultImageRes != -1) {
			imageView.setImageResource(mDefaultImageRes);
		}
	}

	private static void hideProgress(ProgressBar progressBar) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示加载好的图片；fadeIn 时从透明渐入（ImageWorker 也用）
	 */
	public static void setImageBitmap(Resources res, ImageView imageView, Bitmap bitmap,
			boolean fadeIn) {
		if (fadeIn) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(res, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 后台线程：先读磁盘缓存，没有就下载并写入磁盘缓存，再按 maxSize 解码
	 */
	private static Bitmap loadBitmap(Context context, String url, int maxSize) {
		// File-cache bytes are used as they are; only a fresh download is written back, and a
		// failed download caches nothing.
		DiskCache diskCache = getDiskCache(context);
		byte[] data = diskCache.getFileBytes(url);
		if (data == null) {
			data = download(url);
			if (data == null) {
				return null;
			}
			diskCache.putFileBytes(url, data);
		}
		return decode(data, maxSize);
	}

	private static byte[] download(String url) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			// Any status other than 200 yields null, so error pages are never decoded or written
			// to the file cache.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			input = connection.getInputStream();
			return readAll(input);
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(input);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		return output.toByteArray();
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	private static Bitmap decode(byte[] data, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The power-of-two sample keeps the decoded long side at or above maxSize, e.g. 4000 with
		// maxSize 1000 gives 4 and 1000 pixels, while 3000 gives 2 and 1500 pixels.
		int sampleSize = 1;
		if (maxSize > 0) {
			int longest = Math.max(options.outWidth, options.outHeight);
			// Undecodable data leaves outWidth and outHeight at -1, so the loop does not run and
			// the real decode below returns null.
			while (longest / (sampleSize * 2) >= maxSize) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 应用的缓存目录：优先外部存储上的，没有时用内部的
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = null;
		// External cache is used only when storage is mounted; getExternalCacheDir can still
		// return null, which falls back to internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	/**
	 * 网络图片的磁盘缓存目录
	 */
	public static String getDiskCacheDirPath(Context context) {
		return getExternalCacheDir(context).getAbsolutePath() + File.separator + DISK_CACHE_DIR;
	}

	/**
	 * 拍摄的照片、视频保存目录：DCIM/lannerio (存储卡不可用时放在缓存目录下)
	 */
	public static String getDCIMPath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (dcim != null) {
				return dcim.getAbsolutePath() + File.separator + DCIM_DIR;
			}
		}
		// Without mounted storage or a DCIM folder, photos go under the cache directory instead.
		return getExternalCacheDir(context).getAbsolutePath() + File.separator + DCIM_DIR;
	}

	public static synchronized DiskCache getDiskCache(Context context) {
		if (sDiskCache == null) {
			// The application context is used so the shared cache does not hold an Activity.
			sDiskCache = new DiskCache(new File(getDiskCacheDirPath(context.getApplicationContext())));
		}
		return sDiskCache;
	}

	/**
	 * 以 URL 的 hashKeyForDisk 为文件名的磁盘缓存
	 */
	public static class DiskCache {
		private final File mDir;

		DiskCache(File dir) {
			mDir = dir;
		}

		/**
		 * File names come from UIUtils.hashKeyForDisk, so the same URL always maps to the same
		 * file.
		 */
		private File getFile(String url) {
			return new File(mDir, UIUtils.hashKeyForDisk(url));
		}

		/**
		 * 没有缓存时返回 null
		 */
		public byte[] getFileBytes(String url) {
			File file = getFile(url);
			if (!file.isFile()) {
				return null;
			}
			FileInputStream input = null;
			try {
				input = new FileInputStream(file);
				return readAll(input);
			} catch (IOException e) {
				return null;
			} finally {
				closeQuietly(input);
			}
		}

		public synchronized void putFileBytes(String url, byte[] data) {
			// If the directory cannot be created, the bytes are not cached and the next load
			// downloads again.
			if (!mDir.exists() && !mDir.mkdirs()) {
				return;
			}
			File file = getFile(url);
			// Written to a temporary file first, so a reader never sees half a file.
			File tmp = new File(mDir, file.getName() + ".tmp");
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(tmp);
				output.write(data);
				output.close();
				output = null;
				// If the rename fails the temp file is removed and the URL simply stays uncached.
				if (!tmp.renameTo(file)) {
					tmp.delete();
				}
			} catch (IOException e) {
				tmp.delete();
			} finally {
				closeQuietly(output);
			}
		}
	}
}
