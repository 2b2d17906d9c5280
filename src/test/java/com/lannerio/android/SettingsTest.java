/*
 * Drives the app's settings screen under Robolectric and checks each action in three places: the
 * screen, the account stored on the phone (stored()) and the test server's record (server.read).
 * openApp counts "profile" broadcasts and can route the bind of WebSocketService to a test binder.
 * It then opens the main screen and keeps it in mMain. openSettings must come after openApp, since
 * it goes through that screen's kid tab and waits on the counter openApp set up. Each test signs
 * up its own mobile number, and the update test restores the server's version in a finally block
 * because the static server's state outlives one test.
 */
package com.lannerio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.common.GroupDbUtils;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.manager.SettingManager;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.LoginActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.SettingActivity;
import com.lannerio.android.utils.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntSupplier;

import stubserver.Store;

/** The settings screen, reached from the main screen's "my kid" tab. */
public class SettingsTest extends AppTestBase {

	/**
	 * Set by openApp; the logout and update tests deliver intents to it and read the activities it
	 * started.
	 */
	private MainTabsActivity mMain;
	/**
	 * Counts every broadcast that matches the "profile" filter; JUnit makes a new instance for
	 * each test, so it starts at 0 each time.
	 */
	private int mProfiles;

	/** Splash → main screen, handed this binder, if any, when it binds WebSocketService. */
	private MainTabsActivity openApp(IBinder push) {
		Application app = RuntimeEnvironment.getApplication();
		if (push != null) {
			// Robolectric then answers a bindService for WebSocketService with this binder, so
			// what the app sends that service reaches the test's handler.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class), push);
		}
		DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
		// Registered before the main screen opens, so no profile broadcast sent while the screens
		// load is missed; the lambda ignores action, status and extras and only counts.
		broadcast.registerReceiver(broadcast.getReceiver((action, status, extras) -> mProfiles++), new IntentFilter("profile"));
		// The stand-in answers once the main screen is up (it waits for its lock), as over a real
		// network: no reply, such as the splash's version check, comes before the screen listens.
		mMain = server.read(store -> mainScreen());
		// Makes the shadow treat the activity hosted by the main screen's local activity manager,
		// the shown tab, as the current activity.
		shadowOf(mMain).setCurrentActivity(mMain.getLocalActivityManager().getCurrentActivity());
		return mMain;
	}

	/** The main screen's "my kid" tab → its settings button; returns once both screens have their profile. */
	private SettingActivity openSettings(MainTabsActivity main) {
		Activity baby = tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD);
		tap(baby, R.id.setting);
		SettingActivity settings = (SettingActivity) next(baby);
		// settle's result is asserted, so fewer than two profile broadcasts fail the test here
		// rather than letting it act on a screen still loading.
		assertTrue(settle(() -> mProfiles >= 2));
		return settings;
	}

	private static Store.User user(int userId) {
		return server.read(s -> s.users.get(userId));
	}

	@Test
	public void nameChangeReachesTheAccountAndTheServer() throws Exception {
		int userId = signUp("13800000801", "secret1").getUser_id();
		SettingActivity settings = openSettings(openApp(null));

		tap(settings, R.id.gp_user_name);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Typed into the first EditText in the dialog's view tree; the positive button then
		// confirms the name.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("王芳");
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

		// The label is polled until it shows the new name; then the stored account and the
		// server's user must hold it too.
		assertTrue(settle(() -> "王芳".equals(text(settings, R.id.tv_babyname))));
		assertEquals("王芳", stored().getName());
		assertEquals("王芳", user(userId).name);
	}

	@Test
	public void groupPushSwitchedOffOnTheAccountAndTheServer() throws Exception {
		int userId = signUp("13800000802", "secret2").getUser_id();
		SettingActivity settings = openSettings(openApp(null));
		ImageView push = (ImageView) settings.findViewById(R.id.iv_gpush_switch);
		// Drawable level 1 goes with the server's switch on and 0 with it off: before the tap the
		// icon must show 1, after it both read 0.
		assertTrue("on, as the server holds it", settle(() -> push.getDrawable().getLevel() == 1));

		tap(push);

		assertTrue(settle(() -> user(userId).group_chat_push_sw == 0 && push.getDrawable().getLevel() == 0));
		// With the group push bit cleared in the stored setting mask the AND gives 0; with it set
		// it would give the bit's value.
		assertEquals(0, stored().getSetting() & SettingManager.MARK_NET_SWITCH_GPUSH);
		// The kid chat switch stays 1, so only the group switch changed.
		assertEquals(1, user(userId).kid_chat_push_sw);
	}

	@Test
	public void clearCacheEmptiesTheCachedTables() throws Exception {
		signUp("13800000803", "secret3");
		MainTabsActivity main = openApp(null);
		ListView noticeList = list(tab(main, R.id.notify_tab, MainTabsActivity.TAB_NOTIFY), R.id.lv_notify);
		// Re-reads the adapter's count on each call, so the conditions below see the list as it
		// changes.
		IntSupplier shown = () -> adapter(noticeList).getCount();
		// Waits until there is something to clear: without shown notices and rows in both tables,
		// the emptiness checks after the tap would pass with the button doing nothing.
		assertTrue("notices and chat groups fetched", settle(() -> shown.getAsInt() > 0
				&& !new NoticeDbUtils().queryLatestNotice().isEmpty() && !new GroupDbUtils().queryAllDatas().isEmpty()));
		SettingActivity settings = openSettings(main);

		tap(settings, R.id.bt_setting_deleteCache);

		assertTrue(settle(() -> new NoticeDbUtils().queryLatestNotice().isEmpty() && shown.getAsInt() == 0));
		assertTrue(new GroupDbUtils().queryAllDatas().isEmpty());
		// Clearing the cache keeps the login.
		assertEquals("the account stays", "13800000803", stored().getMobile());
	}

	@Test
	public void logoutReturnsToLoginWithNoStoredLoginAndTheServicesStopped() throws Exception {
		int userId = signUp("13800000804", "secret4").getUser_id();
		// WebSocketService runs in its own process: seen from here, the messages it is sent.
		List<Integer> told = new ArrayList<Integer>();
		// A Messenger on a main-looper Handler: its binder goes to openApp, and each message the
		// app sends the service adds its what code to told.
		SettingActivity settings = openSettings(openApp(new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		}).getBinder()));

		tap(settings, R.id.bt_setting_exit);
		// A missing extra reads as the default 0 and fails this check.
		Intent toMain = nextIntent(settings);
		assertEquals(1, toMain.getIntExtra("login_out", 0));
		// MainTabsActivity is singleTask: the running one gets the intent.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(mMain, toMain);
		// Not asserted here; the check on told below prints the codes received if MSG_LOGIN_OUT
		// never came.
		settle(() -> told.contains(WebSocketService.MSG_LOGIN_OUT));

		assertEquals(LoginActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing() && mMain.isFinishing());
		// Both the login stored on the phone and the server's token for this user must be gone.
		assertNull(stored());
		assertNull("logged out on the server too", user(userId).token);
		assertTrue(told.toString(), told.contains(WebSocketService.MSG_LOGIN_OUT));
		Set<String> stopped = new HashSet<String>();
		// Drains Robolectric's queue of stopped services until it gives null; the set ignores
		// order and repeats, and containsAll lets other services be stopped too.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.toString(), stopped.containsAll(Arrays.asList(UploadService.class.getName(),
				WebSocketService.class.getName(), SendChatMessageService.class.getName(), PullService.class.getName())));
	}

	@Test
	public void updateOfferedByTheServerIsDownloaded() throws Exception {
		// Saved so the finally block can put the server's "latest" back for later tests.
		String current = server.read(s -> s.version.get("latest").getAsString());
		server.read(s -> {
			// The download is later expected to be the server file gen/kidsapp-99.0.apk, so this
			// value also picks the file served.
			s.version.addProperty("latest", "99.0");
			return null;
		});
		try {
			signUp("13800000805", "secret5");
			openApp(null);
			String message = server.read(s -> s.version.get("message").getAsString());
			// Waits until the latest dialog is an AlertDialog showing the server's version
			// message; textOf's null for a dialog without a message view keeps the condition
			// false.
			assertTrue("update offered", settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& message.equals(textOf((AlertDialog) ShadowDialog.getLatestDialog()))));
			AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();

			// The package manager reads the downloaded archive as this app, signed as installed.
			Application app = RuntimeEnvironment.getApplication();
			File apk = new File(ImageLoader.getExternalCacheDir(app), "download_apk/lannerio.apk");
			// The installed package and the archive get the same package name and the same
			// signature object, so both read as one app signed the same way.
			PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
			installed.signatures = new Signature[] { new Signature("0a0b0c") };
			PackageInfo archive = new PackageInfo();
			archive.packageName = app.getPackageName();
			archive.signatures = installed.signatures;
			shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

			tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));

			// A one-element array lets the lambda below keep the intent it found, as a lambda
			// cannot assign a local variable.
			Intent[] install = new Intent[1];
			// Each getNextStartedActivity call takes one intent off the queue, so activities
			// started earlier with another action are passed over by later polls until a VIEW
			// intent comes.
			assertTrue(settle(() -> (install[0] = shadowOf(mMain).getNextStartedActivity()) != null
					&& Intent.ACTION_VIEW.equals(install[0].getAction())));
			assertEquals(Uri.fromFile(apk), install[0].getData());
			// The file written to the cache must match the bytes the server holds byte for byte.
			assertArrayEquals(server.read(s -> s.files.get("gen/kidsapp-99.0.apk").data), Files.readAllBytes(apk.toPath()));
		} finally {
			// Runs even when an assertion failed, so "99.0" is not left for other tests.
			server.read(s -> {
				s.version.addProperty("latest", current);
				return null;
			});
		}
	}

	/**
	 * Reads the dialog's android.R.id.message view; null when the dialog has none.
	 */
	private static String textOf(AlertDialog dialog) {
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
