/*
 * Drives the class group chat end to end under Robolectric against the stub server, checking what
 * the chat list shows against the server's stored chats and the local database. Each test signs up
 * accounts and reaches the GroupsChatActivity through openGroup. The shown, shownTexts, last and
 * row helpers read the chat list's adapter. await wraps settle so that the WebSocket, send and
 * poll services the app started get run between checks of a condition. postAs posts as another
 * member by turning signature checks off for one request. The teacher test sets the static
 * Config.isTeacher, and the After method puts it back.
 */
package com.lannerio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.common.GroupsChat;
import com.lannerio.android.db.common.GroupsChatDbUtils;
import com.lannerio.android.service.PollService;
import com.lannerio.android.service.SendChatMessageService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.AddFilterActivity;
import com.lannerio.android.ui.ChatImageBrowerActivity;
import com.lannerio.android.ui.GroupsChatActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.MyLocalPhotosActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.Store;
import stubstart.StartApp;

/** Class group chat, from the main screen's chat tab, against the stand-in. */
public class ChatTest extends AppTestBase {

	/** 小一班家长群 (seed): the group of class 11, which signUp joins */
	private static final int GROUP = 101;

	/** the seeded teacher of class 11 */
	private static final String TEACHER = "13900000011";

	/**
	 * Config.isTeacher is static and outlives a test, so without this reset a teacher test would
	 * leave every later test in the class running as a teacher.
	 */
	@After
	public void asAParent() {
		Config.isTeacher = false;
	}

	/** Waits, the system running the chat services the app starts meanwhile. */
	private static boolean await(BooleanSupplier done) {
		// settle repeats this lambda; each round first runs the socket, message-sending and
		// polling services the app has started, so their work happens between checks, and only
		// then tests the condition.
		return settle(() -> {
			runStarted(WebSocketService.class, SendChatMessageService.class, PollService.class);
			return done.getAsBoolean();
		});
	}

	/** From the start to the main screen, its chat tab, and a tap on the class group there. */
	private static GroupsChatActivity openGroup() {
		Activity tab = tab(mainScreen(), R.id.chat_tab, MainTabsActivity.TAB_CHAT);
		ListView groups = (ListView) tab.findViewById(R.id.lv_content);
		// The group list fills asynchronously, so its count is awaited before row 0 is tapped; the
		// test takes row 0 to be the class group.
		assertTrue("the chat tab lists the class group", await(() -> groups.getAdapter().getCount() > 0));
		tapRow(groups, 0);
		return (GroupsChatActivity) next(tab);
	}

	private static ListAdapter chatList(Activity chat) {
		return list(chat, R.id.chat_groupmsg_list).getAdapter();
	}

	/** the messages the chat list shows */
	private static List<GroupsChat> shown(Activity chat) {
		ListAdapter adapter = chatList(chat);
		List<GroupsChat> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only GroupsChat items are collected, in adapter order, so an index into the result
			// need not equal a position in the list.
			if (adapter.getItem(i) instanceof GroupsChat) {
				out.add((GroupsChat) adapter.getItem(i));
			}
		}
		return out;
	}

	/** the list row that shows the message */
	private static View row(Activity chat, GroupsChat message) {
		ListAdapter adapter = chatList(chat);
		// The message must be in the adapter; the loop has no upper bound and only stops on a
		// match.
		for (int i = 0;; i++) {
			if (message.equals(adapter.getItem(i))) {
				// A fresh row is built through getView with no convertView, so its child views
				// reflect the message's current state.
				return adapter.getView(i, null, null);
			}
		}
	}

	private static List<String> shownTexts(Activity chat) {
		return shown(chat).stream().map(GroupsChat::getText).collect(Collectors.toList());
	}

	private static List<String> serverTexts() {
		return server.chats(GROUP).stream().map(c -> c.text).collect(Collectors.toList());
	}

	/** Another member's phone posts a text to the group (the stand-in trusts u= meanwhile). */
	private static void postAs(Account member, String text) throws Exception {
		// Checks are off for this one request only; the finally block turns them back on even when
		// the request or the status assertion throws.
		server.setCheckSignatures(false);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/api/1403/chat_groups/chats").openConnection();
			c.setDoOutput(true);
			// The header carries the member's user id with a placeholder signature, which the
			// server accepts only while checks are off.
			c.setRequestProperty("KS-Sig", "u=" + member.getUser_id() + ",sig=-");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				// The body is form-encoded, with the message URL-encoded as UTF-8 so non-ASCII
				// text reaches the server intact.
				out.write(("cgroup_id=" + GROUP + "&message=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
			}
			assertEquals(200, c.getResponseCode());
		} finally {
			server.setCheckSignatures(true);
		}
	}

	private static GroupsChat last(Activity chat) {
		// Throws when the list shows no message.
		return shown(chat).get(shown(chat).size() - 1);
	}

	/** the message as the database holds it, not the DAO session's cached object */
	private static GroupsChat stored(GroupsChat chat) {
		// Clearing the DAO session drops its cached objects, so the query builds a new object from
		// the stored row; otherwise the check could compare the shown object with itself.
		AppContext.getInstance().mDbManager.getCommonDaoSession().clear();
		return new GroupsChatDbUtils().queryGroupsChat(chat);
	}

	@Test
	public void aGroupOpensFromTheChatTabWithItsHistory() throws Exception {
		signUp("13800000061", "secret61");
		// The first parent posts two messages through the app's own network manager, signed as
		// that account, before a second parent signs up and opens the group.
		AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params("cgroup_id", "" + GROUP, "message", "明天春游"));
		AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params("cgroup_id", "" + GROUP, "message", "记得带水"));
		logOut();
		signUp("13800000062", "secret62");

		GroupsChatActivity chat = openGroup();
		// Waits until the list equals the server's chats for the group in the same order, not
		// merely a superset.
		assertTrue(await(() -> shownTexts(chat).equals(serverTexts())));
		assertTrue(shownTexts(chat).containsAll(Arrays.asList("明天春游", "记得带水")));
		assertEquals("小一班家长群", text(chat, R.id.title_name));
		for (GroupsChat c : shown(chat)) {
			// Each shown message is read back from the database, proving the history was stored as
			// well as shown.
			assertEquals(c.getText(), stored(c).getText());
		}
	}

	@Test
	public void aTextAndAnImageAreSentStoredAndServed() throws Exception {
		Account me = signUp("13800000063", "secret63");
		GroupsChatActivity chat = openGroup();
		assertTrue(await(() -> shownTexts(chat).equals(serverTexts())));

		type(chat, R.id.message_view, "老师辛苦了");
		tap(chat, R.id.btn_send);
		GroupsChat text = last(chat);
		assertEquals("老师辛苦了", text.getText());
		// The stored row's status reaching 0 is what the test treats as the send being done; the
		// server's newest chat is then compared with it.
		assertTrue(await(() -> stored(text).getStatus() == 0));
		Store.Chat onServer = server.chats(GROUP).get(server.chats(GROUP).size() - 1);
		assertEquals("老师辛苦了", onServer.text);
		// The server's sender id must equal the signed-up account's id, showing the send was made
		// as that user.
		assertEquals((int) me.getUser_id(), onServer.sender_id);

		// A photo on the phone, picked from the chat's image button.
		photo("a.png");
		tap(chat, R.id.btn_send_img);
		// The image button starts the photo picker for a result; the test launches that intent
		// itself and later hands the result back with receiveResult.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MyLocalPhotosActivity.class.getName(), pick.intent.getComponent().getClassName());
		Activity photos = launch(MyLocalPhotosActivity.class, pick.intent);
		AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.gv_local_photos);
		// One photo on the phone gives exactly one grid cell; the adapter may still be unset at
		// first, hence the null check.
		assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		grid.performItemClick(null, 0, 0);
		tap(photos, R.id.sure);
		assertTrue(await(photos::isFinishing));
		// Passes the picker's result code and intent to the chat, as the system would when the
		// picker returns.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

		GroupsChat image = last(chat);
		// Type 1 marks an image message, on the phone here and on the server below.
		assertEquals(1, (int) image.getType());
		assertTrue(await(() -> stored(image).getStatus() == 0));
		onServer = server.chats(GROUP).get(server.chats(GROUP).size() - 1);
		assertEquals(1, onServer.type);
		// The local file the stored image points to must match, byte for byte, what the server
		// serves at its image URL.
		byte[] sent = Files.readAllBytes(new File(stored(image).image.getLocalpath()).toPath());
		try (InputStream in = new URL(onServer.image_url).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}

		// Tapped, it opens in the browser of the group's chat images.
		tap(row(chat, image).findViewById(R.id.session_item_iamge_right_context));
		Activity browser = next(chat);
		assertTrue(browser instanceof ChatImageBrowerActivity);
		ViewPager pager = (ViewPager) browser.findViewById(R.id.album_viewpager);
		// The pager holds one page because the group has one image message at this point.
		assertTrue(await(() -> pager.getAdapter().getCount() == 1));
	}

	@Test
	public void anotherMembersMessageArrivesOverTheSocket() throws Exception {
		Account other = signUp("13800000064", "secret64");
		logOut();
		Account me = signUp("13800000065", "secret65");
		GroupsChatActivity chat = openGroup();
		// The socket connection is awaited before posting, so the message can be pushed to this
		// phone.
		assertTrue(await(() -> server.isSocketConnected(me.getUser_id())));

		postAs(other, "今天放学早");
		assertTrue(await(() -> shownTexts(chat).contains("今天放学早")));

		// Paused and resumed, the open chat still takes its group's messages without a notification.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
		postAs(other, "下午有雨");
		assertTrue(await(() -> shownTexts(chat).contains("下午有雨")));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are looked up by the group id, which the app is expected to use as the
		// notification id.
		assertNull(shadowOf(notifications).getNotification(GROUP));

		// The chat closed, the next message shows as a notification of the group.
		tap(chat, R.id.back);
		// After the back tap finishes the chat, destroying finished activities and idling the main
		// looper lets its teardown run before the next post, so the post arrives with no chat
		// open.
		StartApp.destroyFinished();
		shadowOf(Looper.getMainLooper()).idle();
		postAs(other, "别忘了接孩子");
		assertTrue(await(() -> shadowOf(notifications).getNotification(GROUP) != null));
		Notification notification = shadowOf(notifications).getNotification(GROUP);
		assertEquals("别忘了接孩子", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("小一班家长群", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void aTeacherAddsAFilterWordAndApprovesAFilteredMessage() throws Exception {
		Account parent = signUp("13800000066", "secret66");
		logOut();
		Account teacher = signUp(TEACHER, "secret11");
		// Set after signUp and before the group opens, so the group screen is built with the
		// teacher's controls such as the add-filter button.
		Config.isTeacher = true;
		GroupsChatActivity chat = openGroup();
		assertTrue(await(() -> server.isSocketConnected(teacher.getUser_id())));

		tap(chat, R.id.add_filter);
		Activity filters = next(chat);
		assertTrue(filters instanceof AddFilterActivity);
		ListView words = (ListView) filters.findViewById(R.id.filter_list);
		// The list's tips view showing is awaited before a word is typed.
		assertTrue(await(() -> filters.findViewById(R.id.filter_list_tips).isShown()));
		type(filters, R.id.et_filter, "代购");
		tap(filters, R.id.bt_commit_filter);
		assertTrue(await(() -> words.getAdapter().getCount() == 1));
		// server.read runs the lambda on the server's state; exactly one filter word with this
		// name must exist.
		assertEquals(1L, (long) server.read(s -> s.filterWords.stream().filter(w -> w.name.equals("代购")).count()));

		postAs(parent, "有人要代购奶粉吗");
		assertTrue(await(() -> shownTexts(chat).contains("有人要代购奶粉吗")));
		// get() would throw if the message were missing, but the await above has already shown it
		// is listed.
		GroupsChat filtered = shown(chat).stream().filter(c -> "有人要代购奶粉吗".equals(c.getText())).findFirst().get();
		assertEquals(View.VISIBLE, row(chat, filtered).findViewById(R.id.session_deny_tips).getVisibility());
		tap(row(chat, filtered).findViewById(R.id.iv_left_status));
		// Item 0 of the dialog that the status icon opens is taken as approval; the shown
		// message's filtered flag must then clear, and the server's copy is checked too.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(await(() -> !filtered.getFiltered()));
		assertEquals(View.GONE, row(chat, filtered).findViewById(R.id.session_deny_tips).getVisibility());
		assertFalse(server.read(s -> s.groups.get((long) GROUP).chats.stream().filter(c -> c.text.equals("有人要代购奶粉吗")).findFirst().get().filtered));
	}
}
