/*
 * Loads images asynchronously into ImageViews. On a cache hit the image is shown at once.
 * Otherwise the view gets the loading drawable and is recorded with the key it waits for, and a
 * task on a shared pool calls the subclass's processBitmap. A non-null result is cached and posted
 * back to the main thread, where it is shown only if the view still waits for that key, so a
 * reused view never shows a stale image. Without setImageCache, every load decodes again.
 */
package com.lannerio.android.utils.localcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lannerio.android.utils.BitmapCache;
import com.lannerio.android.utils.ImageLoader;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程解码本地图片 (由子类的 processBitmap 完成)，结果放进 BitmapCache 再显示到 ImageView。
 * 原图和缩略图分开缓存：原图用 ImageData.key，缩略图用 key + "_thumb"。
 */
public abstract class ImageWorker {
	private static final String THUMB_SUFFIX = "_thumb";
	/**
	 * Static, so all instances share these two threads. At most two decodes run at once, and
	 * further requests wait in the queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	protected Context mContext;
	protected Resources mResources;
	private BitmapCache mImageCache;
	private boolean mFadeInBitmap = true;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// ImageView -> the cache key it is waiting for; a reused view only shows its latest request.
	private final Map<ImageView, String> mPendingViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageWorker(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	public void setImageCache(BitmapCache cache) {
		mImageCache = cache;
	}

	public BitmapCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void loadImage(String path, ImageView imageView, int loadingResId) {
		loadImage(path, imageView, loadingResId, false);
	}

	@SuppressWarnings("deprecation")
	public void loadImage(String path, ImageView imageView, int loadingResId,
			boolean isDisplaySourceImage) {
		// A resource id of 0 or below means no placeholder, so the view is set to null while
		// loading.
		Drawable loading = loadingResId > 0 ? mResources.getDrawable(loadingResId) : null;
		doLoadImage(path, imageView, loading, isDisplaySourceImage);
	}

	public void loadImage(String path, ImageView imageView, Bitmap loadingBitmap,
			boolean isDisplaySourceImage) {
		Drawable loading = loadingBitmap != null ? new BitmapDrawable(mResources, loadingBitmap)
				: null;
		doLoadImage(path, imageView, loading, isDisplaySourceImage);
	}

	private void doLoadImage(String path, final ImageView imageView, Drawable loading,
			final boolean isDisplaySourceImage) {
		if (imageView == null) {
			return;
		}
		final ImageData data = new ImageData(path);
		data.isDiaplaySourceImage = isDisplaySourceImage;
		// With no key from the path, nothing is loaded. The view's earlier pending request is
		// dropped so its result cannot replace the placeholder.
		if (data.key == null) {
			mPendingViews.remove(imageView);
			imageView.setImageDrawable(loading);
			return;
		}
		final String cacheKey = isDisplaySourceImage ? data.key : data.key + THUMB_SUFFIX;
		Bitmap cached = mImageCache != null ? mImageCache.getBitmap(cacheKey) : null;
		if (cached != null) {
			// Removing the entry on a cache hit also cancels an earlier request for this view that
			// is still running.
			mPendingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// put replaces any older key for the view, which makes older tasks give up at both key
		// checks.
		mPendingViews.put(imageView, cacheKey);
		imageView.setImageDrawable(loading);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The view was given another image before this task started.
				if (!cacheKey.equals(mPendingViews.get(imageView))) {
					return;
				}
				// Runs on a pool thread. A result that becomes stale during decoding is still
				// cached under its key for later requests.
				final Bitmap bitmap = processBitmap(data, isDisplaySourceImage);
				if (bitmap != null && mImageCache != null) {
					mImageCache.addBitmap(cacheKey, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, because the view may have been given
						// another request while decoding ran.
						if (!cacheKey.equals(mPendingViews.get(imageView))) {
							return;
						}
						mPendingViews.remove(imageView);
						// A null result leaves the loading drawable in place.
						if (bitmap != null) {
							ImageLoader.setImageBitmap(mResources, imageView, bitmap, mFadeInBitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 在后台线程调用。data 是 ImageData。
	 */
	protected abstract Bitmap processBitmap(Object data, boolean isDisplaySourceImage);
}
