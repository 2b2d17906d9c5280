package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannerio.android.bean.UpdateInfo;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.ui.CreateChildActivity;
import com.lannerio.android.ui.LoginActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.RegistActivity;
import com.lannerio.android.ui.SplashActivity;
import com.lannerio.android.utils.UIUtils;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The start, logging in, registering and resetting a password, and crash reports. */
public class StartLoginTest extends AppTestBase {

	/** The intent the activity started next, waited for while the looper and background work run. */
	private static Intent nextIntent(Activity from) {
		final Intent[] next = new Intent[1];
		assertTrue("nothing started from " + from, settle(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
		return next[0];
	}

	/** Screens opened here; destroyed after each test so their receivers do not hear the next one. */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	@After
	public void destroyScreens() {
		for (ActivityController<? extends Activity> screen : opened) {
			screen.pause().stop().destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		}
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		opened.add(screen);
		return screen.get();
	}

	private Activity next(Activity from) throws Exception {
		return open(nextIntent(from));
	}

	/** The launcher, without a stored login, reaches the login screen. */
	private Activity loginScreen() throws Exception {
		Activity login = next(open(new Intent()));
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	/** A registered parent who has logged out of this phone, as the settings screen logs out. */
	private static void registeredAndLoggedOut(String mobile, String password) {
		Account account = signUp(mobile, UIUtils.sha1Hash(password));
		AppContext.getInstance().mAccountManager.getAccountDbUtils().loginOut(account);
		AppContext.getInstance().mAccountManager.LoginOut();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String password(String mobile) {
		return user(mobile).password;
	}

	private static Store.User user(String mobile) {
		for (Store.User u : server.users()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	/** Runs the three panels of RegistActivity: phone → code (as the SMS brings it) → password (and name). */
	private static void throughPanels(Activity regist, String mobile, String name, String password) {
		type(regist, R.id.et_regist_phonenumber, mobile);
		click(regist, R.id.bt_get_code);
		assertTrue(settle(() -> visible(regist, R.id.ll_checkcode_layout)));
		type(regist, R.id.et_auth_code, server.lastCode(mobile));
		click(regist, R.id.bt_auth_code);
		assertTrue(settle(() -> visible(regist, R.id.ll_passwordset_layout)));
		if (name != null) {
			type(regist, R.id.et_username, name);
		}
		type(regist, R.id.et_password, password);
		click(regist, R.id.bt_password_set);
	}

	@Test
	public void startWithoutStoredLoginOpensTheLoginScreen() throws Exception {
		Activity splash = open(new Intent());
		Activity login = next(splash);
		assertTrue(splash.isFinishing());
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(string(R.string.title_login), text(login, R.id.title_name));
	}

	@Test
	public void startWithStoredLoginChecksTheVersionAndOpensTheMainScreen() throws Exception {
		signUp("13800000002", "secret2");
		server.read(s -> {
			s.version.addProperty("latest", "9.0");
			return null;
		});
		final UpdateInfo[] update = new UpdateInfo[1];
		Activity splash = open(new Intent());
		DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
		broadcast.registerReceiver(broadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
			@Override
			public void onReceive(String action, int status, Bundle extras) {
				update[0] = (UpdateInfo) extras.getSerializable("updateinfo");
			}
		}), new IntentFilter("check_update"));

		assertEquals(MainTabsActivity.class.getName(), nextIntent(splash).getComponent().getClassName());
		assertTrue(settle(() -> update[0] != null));
		assertTrue(update[0].url.endsWith("kidsapp-9.0.apk"));
	}

	@Test
	public void registerWithTheSmsCodeAndSetThePassword() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.bt_create_account);
		Activity regist = next(login);
		assertEquals(string(R.string.title_activite_accout), text(regist, R.id.title_name));

		throughPanels(regist, "13800000003", "王芳", "secret3");

		// A new parent has no kid yet: on to creating one.
		assertEquals(CreateChildActivity.class.getName(), nextIntent(regist).getComponent().getClassName());
		Store.User user = user("13800000003");
		assertEquals(UIUtils.sha1Hash("secret3"), user.password);
		assertEquals("王芳", user.name);
		Account stored = new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount();
		assertEquals(Integer.valueOf(user.user_id), stored.getUser_id());
		assertEquals(user.token, stored.getToken());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInWithThePasswordSetAtRegistration() throws Exception {
		registeredAndLoggedOut("13800000004", "secret4");
		Activity login = loginScreen();
		type(login, R.id.et_login_phone, "13800000004");
		type(login, R.id.et_login_password, "secret4");
		click(login, R.id.bt_login_login);

		assertEquals(MainTabsActivity.class.getName(), nextIntent(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		Account stored = new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount();
		assertEquals("13800000004", stored.getMobile());
		assertEquals(1, stored.kids.size());
	}

	@Test
	public void wrongPasswordAndEmptyPhoneShowTheirMessages() throws Exception {
		registeredAndLoggedOut("13800000005", "secret5");
		Activity login = loginScreen();
		type(login, R.id.et_login_phone, "13800000005");
		type(login, R.id.et_login_password, "wrong5");
		click(login, R.id.bt_login_login);
		assertTrue(settle(() -> string(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast())));

		type(login, R.id.et_login_phone, "");
		type(login, R.id.et_login_password, "secret5");
		click(login, R.id.bt_login_login);
		assertTrue(settle(() -> string(R.string.invalid_request).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!login.isFinishing() && shadowOf(login).getNextStartedActivity() == null);
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		registeredAndLoggedOut("13800000006", "secret6");
		Activity login = loginScreen();
		click(login, R.id.bt_forget_password);
		Activity regist = next(login);
		assertEquals(RegistActivity.class, regist.getClass());
		assertEquals(string(R.string.title_resetpassword), text(regist, R.id.title_name));

		throughPanels(regist, "13800000006", null, "newpass6");

		assertTrue(settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && string(R.string.tips_password_reset_success)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		assertEquals(UIUtils.sha1Hash("newpass6"), password("13800000006"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(settle(regist::isFinishing));
		// Back at the login screen, not logged in on this phone.
		assertNull(new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount());
	}

	@Test
	public void aCrashReportReachesTheServer() {
		// ACRA keeps the App of the first test in this JVM; its reporter still posts to the stand-in.
		ACRA.getErrorReporter().handleException(new IllegalStateException("test crash 7"));
		assertTrue(settle(() -> server.crashReports().stream().anyMatch(r -> r.contains("STACK_TRACE: java.lang.IllegalStateException: test crash 7"))));
	}
}
