/*
 * Checks the app's core plumbing against the stub server: the stored login and per-user databases,
 * the DataBroadcast channel, request signing with the account token, and album de-duplication in
 * the local database. listen registers a DataBroadcast receiver that appends each broadcast it
 * gets to received. await polls through settle for the first entry with an action, removes it and
 * returns it, so one broadcast is never matched twice. Broadcasts are recorded only after listen
 * has run, so tests call it before sending anything.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.IntentFilter;
import android.os.Bundle;

import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.net.handler.LoginHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class CoreTest extends AppTestBase {

	/** Every broadcast the app sends, in order: action, status, extras. */
	private final List<Object[]> received = new ArrayList<Object[]>();

	private void listen(String... actions) {
		DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		broadcast.registerReceiver(broadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
			@Override
			public void onReceive(String action, int status, Bundle extras) {
				// Each entry is {action, status, extras}, which callers read as indexes 0, 1 and
				// 2.
				received.add(new Object[] { action, status, extras });
			}
		}), filter);
	}

	private Object[] await(final String action) {
		// The settle result is not checked; the assertNotNull below reports the missing action by
		// name.
		settle(() -> find(action) != null);
		Object[] got = find(action);
		assertNotNull("no broadcast " + action, got);
		// Removing the entry lets a later await on the same action wait for a new broadcast.
		received.remove(got);
		return got;
	}

	private Object[] find(String action) {
		for (Object[] r : received) {
			if (r[0].equals(action)) {
				return r;
			}
		}
		return null;
	}

	private static Account account(int userId, String token) {
		Account account = new Account();
		account.setUser_id(userId);
		account.setToken(token);
		account.setName("家长" + userId);
		Children kid = new Children(7L);
		kid.setName("小明");
		account.kids = new ArrayList<Children>(Arrays.asList(kid));
		return account;
	}

	@Test
	public void initializeOpensDatabasesAndFindsTheStoredLogin() {
		AppContext context = AppContext.getInstance();
		assertNotNull("App.onCreate initializes AppContext", context);
		// No account is logged in when a test starts.
		assertNull(new AccountDbUtils(context.mDbManager).getCurrentLoginAccount());

		// LoginSuccess stores the account with its kid; the false argument is passed as the
		// network tests pass it.
		context.mAccountManager.LoginSuccess(account(42, "token-42"), false);

		Account stored = new AccountDbUtils(context.mDbManager).getCurrentLoginAccount();
		assertEquals(Integer.valueOf(42), stored.getUser_id());
		assertEquals("token-42", stored.getToken());
		assertEquals(1, stored.kids.size());
		assertEquals("小明", stored.kids.get(0).getName());
		assertEquals(42, context.mAccountManager.getUUid());
		// Logging in opens per-user databases named by the user id with the _common and _jz
		// suffixes.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("42_common").exists());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("42_jz").exists());
	}

	@Test
	public void broadcastCarriesActionStatusAndExtras() {
		listen("albumwall_refresh");
		Bundle extras = new Bundle();
		extras.putString("key", "value");
		AppContext.getInstance().sendBroadcast("albumwall_refresh", 1048582, extras);
		// The action not listened for must never reach the receiver, which the last assertion
		// checks.
		AppContext.getInstance().sendBroadcast("not_listened", 1048581);

		Object[] got = await("albumwall_refresh");
		assertEquals(1048582, got[1]);
		assertEquals("value", ((Bundle) got[2]).getString("key"));
		assertNull(find("not_listened"));
	}

	@Test
	public void requestsAreSignedWithTheAccountToken() {
		AppContext context = AppContext.getInstance();
		listen("auth_request_authcode", "auth_check_authcode", "profile", "signature_error");
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", "13800000001");
		context.mNetManager.sendGetRequest("auth/register", params);
		assertEquals("e0000", ((JsonHandler) ((Bundle) await("auth_request_authcode")[2]).getSerializable("result_code")).code);

		// lastCode reads the code the server issued for this mobile, as the user would type it.
		params.put("code", server.lastCode("13800000001"));
		context.mNetManager.sendPostRequest("auth/token", params);
		LoginHandler login = (LoginHandler) ((Bundle) await("auth_check_authcode")[2]).getSerializable("authresult");
		assertEquals("e0000", login.code);
		// Storing the returned account makes its token the key that signs later requests.
		context.mAccountManager.LoginSuccess(login.data, false);

		// Signed with the token the server gave: accepted, and the profile comes back.
		context.mNetManager.sendGetRequest("profile", null);
		Object[] profile = await("profile");
		assertEquals(1048581, profile[1]);
		assertEquals("e0000", ((LoginHandler) ((Bundle) profile[2]).getSerializable("account_profile")).code);

		// Signed with another key: the server refuses it as a bad signature.
		context.mAccountManager.getCurrentAccount().setToken("not-the-token");
		context.mNetManager.sendGetRequest("statuses", new TreeMap<String, String>());
		assertEquals(1048580, await("signature_error")[1]);
	}

	@Test
	public void albumsAreStoredOnceByServerOrClientId() {
		AlbumDbUtils albums = new AlbumDbUtils();
		Album wall = new Album(null, Album.PHOTO_TYPE, 501, 0, "春游", "", 100, 1, 0, Album.OWNED_PUBLIC, 1, Album.OWNED_PUBLIC);
		albums.insertAlbum(wall);
		// A second album with the same global id 501 adds no row.
		albums.insertAlbum(new Album(null, Album.PHOTO_TYPE, 501, 0, "春游", "", 100, 1, 0, Album.OWNED_PUBLIC, 1, Album.OWNED_PUBLIC));
		assertEquals(1, albums.queryAlbumByGlobalId(501, false).size());

		// A private album found by its client id is not stored again once the server names it.
		albums.insertAlbum(new Album(null, Album.PHOTO_TYPE, 0, 9, "本地", "", 100, 1, 0, Album.OWNED_PRIVATE, 0, Album.OWNED_PUBLIC));
		// Same client id 9 with a server id now set: the existing row is matched by client id, not
		// stored again.
		albums.insertAlbum(new Album(null, Album.PHOTO_TYPE, 777, 9, "本地", "", 100, 1, 0, Album.OWNED_PRIVATE, 1, Album.OWNED_PUBLIC));
		assertEquals(1, albums.queryAlbumByClientId(9, true).size());
		assertEquals(0, albums.queryAlbumByGlobalId(501, true).size());
	}
}
