package com.lannerio.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.manager.NetManager;
import com.lannerio.android.net.handler.ChildHandler;
import com.lannerio.android.net.handler.LoginHandler;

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

	@Before
	public void prepareHost() {
		StartApp.prepareHost();
	}

	/**
	 * AppContext, the current account and the broadcast manager are static: each test starts
	 * from a fresh App, with the screens of the last one destroyed and no receiver left behind.
	 */
	@After
	public void resetAppContext() throws Exception {
		StartApp.destroyLaunched();
		java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		AppContext context = AppContext.getInstance();
		if (context != null) {
			if (context.mAccountManager != null) {
				context.mAccountManager.LoginOut();
			}
			context.loginOut();
		}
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
