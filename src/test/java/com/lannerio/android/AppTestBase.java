package com.lannerio.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;
import stubstart.StartApp;

/**
 * Tests run the real App (created by Robolectric from the manifest) against the backend
 * stand-in, started once per test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(80, 2014);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** AppContext and the current account are static: each test starts from a fresh App. */
	@After
	public void resetAppContext() {
		AppContext context = AppContext.getInstance();
		if (context != null) {
			if (context.mAccountManager != null) {
				context.mAccountManager.LoginOut();
			}
			context.loginOut();
		}
	}

	protected static boolean settle(BooleanSupplier done) {
		return StartApp.settle(done);
	}

	protected static Activity launch(Class<? extends Activity> type, Intent intent) throws Exception {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return StartApp.launch(intent);
	}

	protected static Activity follow(Activity activity) throws Exception {
		return StartApp.follow(activity);
	}
}
