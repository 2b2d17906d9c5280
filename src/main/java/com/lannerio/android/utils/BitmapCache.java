/*
 * Keeps one process-wide LruCache of bitmaps, created on first getInstance, whose capacity and
 * entry sizes are both counted in kilobytes; get and put ignore null input.
 */
package com.lannerio.android.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 全局的图片内存缓存 (LRU，最多占可用内存的 1/8)。本地图片 (ImageWorker) 和网络图片 (ImageLoader) 共用。
 */
public class BitmapCache {

	private static BitmapCache sInstance;
	private final LruCache<String, Bitmap> mMemoryCache;

	private BitmapCache() {
		final int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// sizeOf must use the same kilobyte unit as the capacity, e.g. a 1080x1920
				// ARGB_8888 bitmap is 8294400 bytes, so it counts as 8100.
				int kb = bitmap.getByteCount() / 1024;
				// A bitmap under 1 KB still counts as 1, so no entry is free and the cache stays
				// bounded by entry count too.
				return kb > 0 ? kb : 1;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	public Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	public void addBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		mMemoryCache.put(key, bitmap);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
