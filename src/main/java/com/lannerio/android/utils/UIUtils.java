/*
 * Static helpers with no shared state except a cached device id. They cover request signing
 * (HMAC-SHA1 to Base64), MD5 and SHA-1 hex digests, device and app info, free storage, mobile
 * number checks, dp-to-pixel conversion, view sizing, duration and relative-time text, gender
 * labels, and starting activities from any Context.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannerio.android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 界面、设备信息和签名相关的工具方法
 */
public class UIUtils {

	private static final String PREFS_DEVICE = "device_uid";
	private static final String KEY_DEVICE_UID = "uid";
	/**
	 * Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. A number whose
	 * second digit is 0, 1 or 2 is rejected.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Filled on the first getPhoneUid call and kept for the life of the process. It is only read
	 * and written inside that synchronized method.
	 */
	private static String sPhoneUid;

	/**
	 * HmacSHA1(data, key)，结果为 Base64 (无换行)。调用方会再做 URL 编码后放进 KS-Sig 头。
	 */
	public static String hmac_sha1(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// Both key and data are encoded as UTF-8. Any exception, including the
			// NullPointerException from a null argument, yields an empty string.
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			byte[] raw = mac.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(raw, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设备唯一标识：ANDROID_ID；取不到时生成一个 UUID 并保存，之后一直使用它。
	 */
	public static synchronized String getPhoneUid(Context context) {
		if (sPhoneUid != null) {
			return sPhoneUid;
		}
		String uid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The stored fallback is consulted only when ANDROID_ID is null or empty. A new UUID
		// without dashes (32 hex chars) is committed so later processes read the same value.
		if (TextUtils.isEmpty(uid)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_DEVICE,
					Context.MODE_PRIVATE);
			uid = sp.getString(KEY_DEVICE_UID, null);
			if (TextUtils.isEmpty(uid)) {
				uid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_DEVICE_UID, uid).commit();
			}
		}
		sPhoneUid = uid;
		return sPhoneUid;
	}

	/**
	 * 把任意字符串转换成可作文件名的 MD5 十六进制串
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes("UTF-8"));
			return bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// If MD5 or UTF-8 is unavailable, the result is String.hashCode in decimal. That value
			// may start with a minus sign and is not unique.
			return String.valueOf(key.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * SHA-1 的小写十六进制串 (用于密码)
	 */
	public static String sha1Hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(text.getBytes("UTF-8"));
			return bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when one of the exceptions above was caught.
		return "";
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// 0xFF & b maps the signed byte to 0..255, so byte -1 becomes "ff" rather than
			// "ffffffff". Single digits get a leading zero, so 10 becomes "0a".
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOs() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 存储卡 (没有挂载时为内部存储) 的可用字节数
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableSpaceInBytes() {
		File path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory();
		} else {
			path = Environment.getDataDirectory();
		}
		StatFs stat = new StatFs(path.getPath());
		// getAvailableBytes exists from API 18. Before that, blocks times block size is computed
		// in long. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which would
		// overflow int.
		if (Build.VERSION.SDK_INT >= 18) {
			return stat.getAvailableBytes();
		}
		return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean validateMobilePhonenumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		return MOBILE_PATTERN.matcher(number).matches();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
		// 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设置为 width x width 的正方形
	 */
	public static void setImageViewSize(View view, int width) {
		setViewSize(view, width, width);
	}

	/**
	 * 按原图高宽比例缩放到 maxWidth 宽，例如 (144, 255, 1000) 得到 1000 x 564
	 */
	public static void setImageViewSize(View view, int height, int width, int maxWidth) {
		// A width of zero or below would divide by zero or produce a negative height, so the view
		// is left unchanged.
		if (width <= 0) {
			return;
		}
		// Note the argument order: height comes before width, and the view becomes maxWidth wide.
		// The multiplication is done in long before dividing, so large sizes do not overflow int,
		// and the result is truncated.
		setViewSize(view, maxWidth, (int) ((long) height * maxWidth / width));
	}

	/**
	 * 设置为 size x size 的正方形
	 */
	public static void setViewSize(View view, int size) {
		setViewSize(view, size, size);
	}

	private static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view that has no layout params yet receives a plain ViewGroup.LayoutParams of the
		// requested size.
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	/**
	 * 把秒数显示为 "X分XX秒" (超过一小时为 "X小时XX分XX秒")
	 */
	public static void setTime(TextView textView, int seconds, Context context) {
		// For example, 3725 seconds gives 1, 2, 5 and uses the hours form, while 125 seconds gives
		// 0 hours and uses the minutes form with 2 and 5.
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			textView.setText(context.getString(R.string.utils_duration_hms, hours, minutes, secs));
		} else {
			textView.setText(context.getString(R.string.utils_duration_ms, minutes, secs));
		}
	}

	/**
	 * 距现在多久："刚刚"、"X分钟前"、"X小时前"、"X天前"。
	 * 服务器时间一般为秒；小于 10^11 的值按秒处理，否则按毫秒。
	 */
	public static String getTimeAgo(long time, Context context) {
		// For example, 1,400,000,000 is below the threshold, so it is taken as seconds and becomes
		// 1,400,000,000,000 ms.
		long millis = time < 100000000000L ? time * 1000L : time;
		long diff = System.currentTimeMillis() - millis;
		// A time in the future gives a negative difference and also shows "just now".
		if (diff < 60 * 1000L) {
			return context.getString(R.string.utils_time_just_now);
		}
		// Integer division truncates at each step. 90 minutes shows 1 hour, and 49 hours shows 2
		// days.
		long minutes = diff / (60 * 1000L);
		if (minutes < 60) {
			return context.getString(R.string.utils_time_minutes_ago, minutes);
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return context.getString(R.string.utils_time_hours_ago, hours);
		}
		return context.getString(R.string.utils_time_days_ago, hours / 24);
	}

	/**
	 * "m" 为男孩，"f" 为女孩，其他为空串
	 */
	public static String getGender(String gender, Context context) {
		// equalsIgnoreCase returns false for null, so a null gender also yields an empty string.
		if ("m".equalsIgnoreCase(gender)) {
			return context.getString(R.string.utils_gender_boy);
		} else if ("f".equalsIgnoreCase(gender)) {
			return context.getString(R.string.utils_gender_girl);
		}
		return "";
	}

	/**
	 * 启动 Activity；不是从 Activity 启动时加 FLAG_ACTIVITY_NEW_TASK
	 */
	public static void startActivityWrapper(Context context, Intent intent) {
		// The caller's intent is modified in place. Starting an activity from a non-Activity
		// context without NEW_TASK is rejected by the platform.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
