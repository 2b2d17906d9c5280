/*
 * Keeps the logged-in account's switches as bits of one integer setting and reads or changes them.
 * Each switch has a one-bit mask. The getters test a mask against Account.getSetting through
 * getPreferenceTag. The setters compute a new value with getSettingCode, store it on the cached
 * account and write the account through AccountDbUtils.updateAccount. The account is looked up at
 * construction and reused by later calls.
 */
package com.lannerio.android.manager;

import com.lannerio.android.AppContext;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;

public class SettingManager {

	/**
	 * Each mask is a distinct single bit: image 1, video 2, uploaddata 4, gpush 8, ibeacon 16,
	 * gpush single 32, so switches can be combined with | without overlapping.
	 */
	public static final int MARK_NET_SWITCH_GPUSH_SINGLE = 0x1 << 5;
	public static final int MARK_NET_SWITCH_IMAGE = 0x1;
	public static final int MARK_NET_SWITCH_VIDEO = 0x1 << 1;
	public static final int MARK_NET_SWITCH_UPLOADDATA = 0x1 << 2;
	public static final int MARK_NET_SWITCH_GPUSH = 0x1 << 3;
	public static final int MARK_NET_SWITCH_IBEACON = 0x1 << 4;

	/**
	 * Cached login account. If it is null, getCurrentLoginAccount repeats the database lookup.
	 */
	private Account mAccount;
	private AccountDbUtils mAccountDbUtils;

	public SettingManager() {
		mAccountDbUtils = AppContext.getInstance().mAccountManager
				.getAccountDbUtils();
		mAccount = mAccountDbUtils.getCurrentLoginAccount();
	}

	public SettingManager(AccountManager mAccountManager) {
		mAccountDbUtils = mAccountManager.getAccountDbUtils();
		mAccount = mAccountDbUtils.getCurrentLoginAccount();
	}

	/**
	 * 获取帐号数据库的帮助类
	 * 
	 * @return
	 */
	public AccountDbUtils getAccountDbUtils() {
		if (mAccountDbUtils == null)
			mAccountDbUtils = new AccountDbUtils(
					AppContext.getInstance().mDbManager);
		return mAccountDbUtils;
	}

	/**
	 * 获取登陆帐号的属性信息
	 * 
	 * @return Account 帐号信息
	 */
	public Account getCurrentLoginAccount() {
		if (mAccount == null)
			mAccount = getAccountDbUtils().getCurrentLoginAccount();
		return mAccount;
	}

	/**
	 * 获取图片下载的开关状态
	 * 
	 * @return 开关状态
	 */
	public boolean getImageSwitchState() {
		// With no account or no stored setting, the image switch reads as on. The video, upload,
		// group push and iBeacon getters default to off, and the group push single getter to on,
		// matching the default in currentSetting.
		return getCurrentLoginAccount() != null
				&& getCurrentLoginAccount().getSetting() != null ? getPreferenceTag(
				getCurrentLoginAccount().getSetting(),
				SettingManager.MARK_NET_SWITCH_IMAGE) : true;
	}

	public boolean getVedioSwitchState() {
		return getCurrentLoginAccount() != null
				&& getCurrentLoginAccount().getSetting() != null ? getPreferenceTag(
				getCurrentLoginAccount().getSetting(),
				SettingManager.MARK_NET_SWITCH_VIDEO) : false;
	}

	public boolean getUploadDateSwitchState() {
		return getCurrentLoginAccount() != null
				&& getCurrentLoginAccount().getSetting() != null ? getPreferenceTag(
				getCurrentLoginAccount().getSetting(),
				SettingManager.MARK_NET_SWITCH_UPLOADDATA) : false;
	}

	public boolean getGroupPushSwitchState() {
		return getCurrentLoginAccount() != null
				&& getCurrentLoginAccount().getSetting() != null ? getPreferenceTag(
				getCurrentLoginAccount().getSetting(),
				SettingManager.MARK_NET_SWITCH_GPUSH) : false;
	}

	public boolean getGroupPushSingleSwitchState() {
		return getCurrentLoginAccount() != null
				&& getCurrentLoginAccount().getSetting() != null ? getPreferenceTag(
				getCurrentLoginAccount().getSetting(),
				SettingManager.MARK_NET_SWITCH_GPUSH_SINGLE) : true;
	}

	public boolean getIBeaconSwitchState() {
		return getCurrentLoginAccount() != null
				&& getCurrentLoginAccount().getSetting() != null ? getPreferenceTag(
				getCurrentLoginAccount().getSetting(),
				SettingManager.MARK_NET_SWITCH_IBEACON) : false;
	}

	/**
	 * 设置设定数值
	 * 
	 * @param flag
	 * @param mark
	 * @param setting
	 * @return
	 */
	public static int getSettingCode(boolean flag, int mark, int setting) {
		// Sets or clears the mark bits and leaves the others alone. Setting 33 with mark 4 and
		// flag true gives 37; with mark 1 and flag false it gives 33 & ~1 = 32.
		int result = 0;
		if (flag)
			result = setting | mark;
		else
			result = setting & ~mark;
		return result;
	}

	/**
	 * 获取当前登陆帐号的设置状态参数
	 * 
	 * @param setting
	 * @param mark
	 * @return
	 */
	public boolean getPreferenceTag(int setting, int mark) {
		// The result is compared with the mark itself, so a mask with several bits is true only
		// when all of them are set. For example, 37 & 4 = 4 is true, and 32 & 1 = 0 is false.
		int result = setting & mark;
		return result == mark;
	}

	/**
	 * 获取当前已经登陆的帐号信息
	 */
	public Account getCurrentAccount() {
		return getCurrentLoginAccount();
	}

	/**
	 * 设置图片下载的开关状态,并将当前的设置写入数据库
	 * 
	 * @param status
	 */
	public void setImageSwitchStatus(boolean status) {
		// Does nothing when there is no logged-in account. Otherwise the account is changed in
		// memory and written to the database straight away, the same steps every setter below
		// follows.
		if (getCurrentLoginAccount() == null)
			return;
		int code = getSettingCode(status,
				SettingManager.MARK_NET_SWITCH_IMAGE, currentSetting());
		mAccount.setSetting(code);
		mAccountDbUtils.updateAccount(mAccount);
	}

	/**
	 * 封装传入视频流量开关状态操作,并将当前的设置写入数据库
	 * 
	 * @param status
	 */
	public void setVideoSwitchStatus(boolean status) {
		if (getCurrentLoginAccount() == null)
			return;
		int code = getSettingCode(status,
				SettingManager.MARK_NET_SWITCH_VIDEO, currentSetting());
		mAccount.setSetting(code);
		mAccountDbUtils.updateAccount(mAccount);
	}

	/**
	 * 封装传入数据上传开关状态操作,并将当前的设置写入数据库
	 * 
	 * @param status
	 */
	public void setUploadDataSwitchStatus(boolean status) {
		if (getCurrentLoginAccount() == null)
			return;
		int code = getSettingCode(status,
				SettingManager.MARK_NET_SWITCH_UPLOADDATA,
				currentSetting());
		mAccount.setSetting(code);
		mAccountDbUtils.updateAccount(mAccount);
	}

	/**
	 * 封装传入群组推送开关状态,并将当前的设置写入数据库
	 * 
	 * @param status
	 */
	public void setGroupPushSwitchStatus(boolean status) {
		if (getCurrentLoginAccount() == null)
			return;
		int code = getSettingCode(status,
				SettingManager.MARK_NET_SWITCH_GPUSH, currentSetting());
		mAccount.setSetting(code);
		mAccountDbUtils.updateAccount(mAccount);
	}

	/**
	 * 封装传入推送单独开关状态,并将当前的设置写入数据库
	 * 
	 * @param status
	 */
	public void setGroupPushSingleSwitchStatus(boolean status) {
		if (getCurrentLoginAccount() == null)
			return;
		int code = getSettingCode(status,
				SettingManager.MARK_NET_SWITCH_GPUSH_SINGLE,
				currentSetting());
		mAccount.setSetting(code);
		mAccountDbUtils.updateAccount(mAccount);
	}

	/**
	 * 封装传入 iBeacon 开关状态,并将当前的设置写入数据库
	 * 
	 * @param status
	 */
	public void setIBeaconSwithStatus(boolean status) {
		if (getCurrentLoginAccount() == null)
			return;
		int code = getSettingCode(status,
				SettingManager.MARK_NET_SWITCH_IBEACON, currentSetting());
		mAccount.setSetting(code);
		mAccountDbUtils.updateAccount(mAccount);
	}

	private int currentSetting() {
		// A null stored setting is treated as image plus group push single (1 | 32 = 33), the same
		// defaults the getters report.
		return mAccount.getSetting() != null ? mAccount.getSetting()
				: MARK_NET_SWITCH_IMAGE | MARK_NET_SWITCH_GPUSH_SINGLE;
	}

}
