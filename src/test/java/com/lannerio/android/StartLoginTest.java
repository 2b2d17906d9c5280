/*
 * Exercises the app's first screens under Robolectric: the login screen with no stored login,
 * logging in, registering through RegistActivity's panels and creating the first kid, resetting a
 * password, and sending a crash report. Each test uses its own mobile number and checks the
 * screens, the account stored on the phone (stored()) and the server's records, found by mobile
 * with user(String). registeredAndLoggedOut prepares a parent who exists on the server but has no
 * login on the phone, for the login and reset tests.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.lannerio.android.db.account.Account;
import com.lannerio.android.ui.CreateChildActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.RegistActivity;
import com.lannerio.android.utils.UIUtils;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The start, logging in, registering and resetting a password, and crash reports. */
public class StartLoginTest extends AppTestBase {

	/** A registered parent who has logged out of this phone, as the settings screen logs out. */
	private static void registeredAndLoggedOut(String mobile, String password) {
		// signUp gets the SHA-1 hash, the form a registration through the app leaves on the server
		// (see the password check in the register test), so logging in with the plain password
		// matches it.
		signUp(mobile, UIUtils.sha1Hash(password));
		// Clears the login on the phone, as the settings screen's logout does.
		logOut();
	}

	/** The phone and password typed on the login screen, and "log in" tapped. */
	private static void logIn(Activity login, String mobile, String password) {
		type(login, R.id.et_login_phone, mobile);
		type(login, R.id.et_login_password, password);
		tap(login, R.id.bt_login_login);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static Store.User user(String mobile) {
		// Linear search of the server's users by mobile; the first match wins, and null means
		// none.
		return server.users().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
	}

	@Test
	public void startWithoutStoredLoginOpensTheLoginScreen() throws Exception {
		assertEquals(string(R.string.title_login), text(loginScreen(), R.id.title_name));
	}

	@Test
	public void registerWithTheSmsCodeSetThePasswordAndCreateTheFirstKid() throws Exception {
		Activity login = loginScreen();
		tap(login, R.id.bt_create_account);
		Activity regist = next(login);
		// The title tells RegistActivity's registration mode from its reset mode, which the reset
		// test checks against another title.
		assertEquals(string(R.string.title_activite_accout), text(regist, R.id.title_name));

		// A name is given here; the reset test passes null, as a reset sets only the password.
		throughPanels(regist, "13800000003", "王芳", "secret3");

		// A new parent has no kid yet: on to creating one.
		Activity create = next(regist);
		assertEquals(CreateChildActivity.class, create.getClass());
		Store.User user = user("13800000003");
		assertEquals(UIUtils.sha1Hash("secret3"), user.password);
		assertEquals("王芳", user.name);
		// The stored account carries the user id and token the server issued.
		assertEquals(Integer.valueOf(user.user_id), stored().getUser_id());
		assertEquals(user.token, stored().getToken());
		// The login screen finishes once registration has gone through.
		assertTrue(login.isFinishing());

		type(create, R.id.tv_babyname, "小红");
		tap(create, R.id.bt_next);
		assertTrue(next(create) instanceof MainTabsActivity);
		Account account = stored();
		assertEquals(1, account.kids.size());
		assertEquals("小红", account.kids.get(0).getName());
		// The kid is looked up on the server by the id the stored account got, and must list this
		// parent among its parents.
		Store.Kid kid = server.read(s -> s.kids.get(account.kids.get(0).getKid_id()));
		assertEquals("小红", kid.name);
		assertTrue(kid.parents.containsKey(account.getUser_id()));
		// The birth shown may lack leading zeros: a month of 3 and a day of 5 are padded to 03 and
		// 05 before comparing with the server's birth.
		String[] shown = text(create, R.id.tv_birthday).split("-");
		assertEquals("the birth shown is the one sent, as a date", String.format("%s-%02d-%02d", shown[0],
				Integer.parseInt(shown[1]), Integer.parseInt(shown[2])), kid.birth);
	}

	@Test
	public void logInWithThePasswordSetAtRegistration() throws Exception {
		registeredAndLoggedOut("13800000004", "secret4");
		Activity login = loginScreen();
		logIn(login, "13800000004", "secret4");

		// An account that already has a kid goes straight to MainTabsActivity.
		assertEquals(MainTabsActivity.class.getName(), nextIntent(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("13800000004", stored().getMobile());
		// The login brings the account's kids; one is expected.
		assertEquals(1, stored().kids.size());
		// The password and the token it brings go over HTTPS only.
		assertTrue(!server.plainApiCalls().contains("/api/1403/auth/login"));
	}

	@Test
	public void wrongPasswordAndEmptyPhoneShowTheirMessages() throws Exception {
		registeredAndLoggedOut("13800000005", "secret5");
		Activity login = loginScreen();
		logIn(login, "13800000005", "wrong5");
		// Each check reads the latest toast; the second logIn replaces it, so the empty-phone
		// message is checked against the newer toast.
		assertTrue(settle(() -> string(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast())));

		logIn(login, "", "secret5");
		assertTrue(settle(() -> string(R.string.invalid_request).equals(ShadowToast.getTextOfLatestToast())));
		// After both failures the login screen stays open and has started nothing.
		assertTrue(!login.isFinishing() && shadowOf(login).getNextStartedActivity() == null);
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		registeredAndLoggedOut("13800000006", "secret6");
		Activity login = loginScreen();
		tap(login, R.id.bt_forget_password);
		Activity regist = next(login);
		assertEquals(RegistActivity.class, regist.getClass());
		assertEquals(string(R.string.title_resetpassword), text(regist, R.id.title_name));

		throughPanels(regist, "13800000006", null, "newpass6");

		// String.valueOf turns the dialog's CharSequence message, or null, into a string to
		// compare.
		assertTrue(settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && string(R.string.tips_password_reset_success)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		// The new hash is on the server before the dialog's OK is tapped; tapping it must then
		// finish the reset screen.
		assertEquals(UIUtils.sha1Hash("newpass6"), user("13800000006").password);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(settle(regist::isFinishing));
		// Back at the login screen, not logged in on this phone.
		assertNull(stored());
	}

	@Test
	public void aCrashReportReachesTheServer() {
		// ACRA keeps the App of the first test in this JVM; its reporter still posts to the stand-in.
		ACRA.getErrorReporter().handleException(new IllegalStateException("test crash 7"));
		// Matches any report holding the exception's class and message on its stack-trace line.
		assertTrue(settle(() -> server.crashReports().stream().anyMatch(r -> r.contains("STACK_TRACE: java.lang.IllegalStateException: test crash 7"))));
	}
}
