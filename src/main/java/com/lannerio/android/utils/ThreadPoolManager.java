/*
 * Lazily creates one process-wide cached thread pool and runs submitted tasks on it. Idle threads
 * are reused, a new thread is made when all are busy, and null tasks are ignored.
 */
package com.lannerio.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池。有些任务会长时间循环 (轮询服务)，所以线程数不设上限，任务不会互相等待。
 */
public class ThreadPoolManager {

	private static ThreadPoolManager sInstance;
	private final ExecutorService mExecutor;

	private ThreadPoolManager() {
		mExecutor = Executors.newCachedThreadPool();
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (sInstance == null) {
			sInstance = new ThreadPoolManager();
		}
		return sInstance;
	}

	public void addTask(Runnable runnable) {
		if (runnable != null) {
			mExecutor.execute(runnable);
		}
	}
}
