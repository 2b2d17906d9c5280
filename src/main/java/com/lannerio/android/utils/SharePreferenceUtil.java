/*
 * Wraps one private SharedPreferences file, named at construction, with boolean and string getters
 * and setters. Writes use commit, which stores the value synchronously on the calling thread
 * before returning.
 */
package com.lannerio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences
 */
public class SharePreferenceUtil {

	private SharedPreferences mSharedPreferences;

	public SharePreferenceUtil(Context context, String fileName) {
		mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public void writeBooleanValue(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public String getStringValue(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public void writeStringValue(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
