package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.manager.NetManager;
import com.lannerio.android.net.handler.ChildHandler;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.LoginActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.SplashActivity;
import com.lannerio.android.ui.widget.RefreshListView;

import javax.imageio.ImageIO;

import stubserver.BackendServer;
import stubstart.HostTestRunner;
import stubstart.StartApp;

/**
 * Tests run the real App (created by Robolectric from the manifest) against the backend
 * stand-in, started once per test class.
 */
@RunWith(HostTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(80, 443, 2014);
		keepTheTestJvm();
	}

	/**
	 * ACRA ends the app with System.exit(10) after a crash report. A thread that the last test's
	 * app left running (a service's loop, a pool task) can crash once AppContext is reset for the
	 * next test; that must not end the JVM that runs the remaining tests. The attempt is printed.
	 */
	@SuppressWarnings("removal")
	private static void keepTheTestJvm() {
		if (System.getSecurityManager() != null) {
			return;
		}
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkPermission(java.security.Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				if (status == 10) {
					new Throwable("the app's System.exit(10) is refused in tests").printStackTrace();
					throw new SecurityException("exit refused");
				}
			}
		});
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void prepareHost() {
		StartApp.prepareHost();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** The device's media store: the image rows added to it, newest first. */
	public static class MediaStoreProvider extends ContentProvider {
		private final List<String> mPaths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : mPaths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			mPaths.add(0, values.getAsString(MediaStore.Images.Media.DATA));
			return Uri.withAppendedPath(uri, String.valueOf(mPaths.size()));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A small real image in the camera folder, added to the media store as the camera app would. */
	protected static String photo(String name) throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, name.hashCode());
		ImageIO.write(image, "png", file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getAbsolutePath();
	}

	/**
	 * AppContext, the current account and the broadcast manager are static: each test starts
	 * from a fresh App, with the screens and services of the last one destroyed and no receiver
	 * left behind. The app's background tasks, which read AppContext and the login, finish first.
	 */
	@After
	public void resetAppContext() {
		awaitBackgroundTasks();
		StartApp.destroyLaunched();
		StartApp.stopServices();
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		AppContext context = AppContext.getInstance();
		if (context != null) {
			if (context.mAccountManager != null) {
				context.mAccountManager.LoginOut();
			}
			context.loginOut();
		}
	}

	private static void awaitBackgroundTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		settle(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

	/** The requests the app's screens sent are answered and handled, and the tasks those start are done. */
	protected static void awaitRequests() {
		Object queue = ReflectionHelpers.getField(AppContext.getInstance().mNetManager, "mRequestQueue");
		Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
		settle(() -> {
			synchronized (current) {
				return current.isEmpty();
			}
		});
		awaitBackgroundTasks();
	}

	protected static TreeMap<String, String> params(String... keysAndValues) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * A parent who registered (code, password), created a kid, joined that kid to class 11 and
	 * logged in, all through the app's own requests; the login is stored as LoginActivity stores
	 * it. Returns the stored account.
	 */
	protected static Account signUp(String mobile, String password) {
		NetManager net = AppContext.getInstance().mNetManager;
		Gson gson = new Gson();
		net.sendHttpGetRequest("auth/register", params("mobile", mobile));
		LoginHandler token = gson.fromJson(net.sendHttpPostRequest("auth/token",
				params("mobile", mobile, "code", server.lastCode(mobile))), LoginHandler.class);
		AppContext.getInstance().mAccountManager.LoginSuccess(token.data, false);
		net.sendHttpPostRequest("profile/set_password", params("password", password, "name", "家长" + mobile.substring(7)));
		ChildHandler kid = gson.fromJson(net.sendHttpPostRequest("kids",
				params("name", "小明", "role", "mother", "gender", "m", "birth", "2020-3-5")), ChildHandler.class);
		net.sendHttpPostRequest("school/register", params("kid_id", String.valueOf(kid.data.getKid_id()), "class_id", "11"));
		LoginHandler login = gson.fromJson(net.sendHttpPostRequest("auth/login",
				params("mobile", mobile, "password", password)), LoginHandler.class);
		login.data.setMobile(mobile);
		AppContext.getInstance().mAccountManager.LoginSuccess(login.data, false);
		return AppContext.getInstance().mAccountManager.getCurrentAccount();
	}

	/** The phone passes to the next user: the app's tasks end, its screens close, and the login is logged out as the settings screen does. */
	protected static void logOut() {
		awaitBackgroundTasks();
		StartApp.destroyLaunched();
		AccountDbUtils accounts = AppContext.getInstance().mAccountManager.getAccountDbUtils();
		accounts.loginOut(accounts.getCurrentLoginAccount());
		AppContext.getInstance().mAccountManager.LoginOut();
	}

	/** The login stored on the phone, or null. */
	protected static Account stored() {
		return new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount();
	}

	protected static boolean settle(BooleanSupplier done) {
		return StartApp.settle(done);
	}

	protected static Activity launch(Class<? extends Activity> type, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return StartApp.launch(intent);
	}

	/** The activity `from` starts next, waited for while the looper and background work run. */
	protected static Intent nextIntent(Activity from) {
		Intent[] next = new Intent[1];
		assertTrue("nothing started from " + from, settle(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
		return next[0];
	}

	/** The activity `from` starts next, launched as the system would. */
	protected static Activity next(Activity from) {
		return StartApp.launch(nextIntent(from));
	}

	/** The logged-in parent opens the app: the splash leads to the main screen. */
	protected static MainTabsActivity mainScreen() {
		return (MainTabsActivity) next(launch(SplashActivity.class, null));
	}

	/** The app opened without a stored login: the splash goes, the login screen comes. */
	protected static Activity loginScreen() {
		Activity splash = launch(SplashActivity.class, null);
		Activity login = next(splash);
		assertTrue(splash.isFinishing());
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	/** Runs RegistActivity's three panels: phone → code (as the SMS brings it) → password (and name). */
	protected static void throughPanels(Activity regist, String mobile, String name, String password) {
		type(regist, R.id.et_regist_phonenumber, mobile);
		tap(regist, R.id.bt_get_code);
		assertTrue(settle(() -> regist.findViewById(R.id.ll_checkcode_layout).isShown()));
		type(regist, R.id.et_auth_code, server.lastCode(mobile));
		tap(regist, R.id.bt_auth_code);
		assertTrue(settle(() -> regist.findViewById(R.id.ll_passwordset_layout).isShown()));
		if (name != null) {
			type(regist, R.id.et_username, name);
		}
		type(regist, R.id.et_password, password);
		tap(regist, R.id.bt_password_set);
	}

	/** A tap on one of the main screen's tabs; the screen it shows. */
	protected static Activity tab(MainTabsActivity main, int tabId, String tag) {
		tap(main, tabId);
		return main.getLocalActivityManager().getActivity(tag);
	}

	/** Runs the starts of these services that the app has asked for, as the system does; true if any ran. */
	@SafeVarargs
	protected static boolean runStarted(Class<? extends Service>... types) {
		return StartApp.runStarted(types);
	}

	/** A user's tap: only on a view that is there and enabled. */
	protected static void tap(View view) {
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.isEnabled());
		view.performClick();
	}

	protected static void tap(Activity screen, int id) {
		tap(screen.findViewById(id));
	}

	/** A tap on the row at position of the list's own items (below its header rows). */
	protected static void tapRow(ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The list with this id, inside its pull-to-refresh frame if it has one. */
	protected static ListView list(View root, int id) {
		View view = root.findViewById(id);
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	protected static ListView list(Activity screen, int id) {
		return list(screen.getWindow().getDecorView(), id);
	}

	/** The list's own adapter, inside the one that adds the header and footer rows. */
	protected static ListAdapter adapter(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	/** The first view of this type in the tree, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user scrolls the list to its end, drags it up past the end and lets go. */
	protected static void pullUp(PullToRefreshListView pull) {
		RefreshListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		settle(() -> {
			list.scrollListBy(list.getHeight());
			return list.isLastItemVisible();
		});
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
