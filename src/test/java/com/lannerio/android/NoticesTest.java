/*
 * Checks the notices tab end to end: the paged list, the read counter after a notice is opened,
 * comment threads and their counts, and the background pull that raises a notification. Each test
 * signs up a new parent, opens the tab from the main screen kept in mMain, and waits for the first
 * page of ten rows. Helpers build each row view afresh from the adapter, so assertions see the
 * data it holds at that moment. The store is edited directly through server.read, and notices
 * added that way are removed again in finally blocks.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.RefreshMessageService;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.NotifyActivity;
import com.lannerio.android.ui.NotifyCommentActivity;
import com.lannerio.android.ui.NotifyDetailActivity;
import com.lannerio.android.ui.adapter.NotifyAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.Store;
import stubstart.StartApp;

public class NoticesTest extends AppTestBase {

	/**
	 * Kept so a test can pause and resume the main screen, which is how the tab's counters get
	 * refreshed.
	 */
	private MainTabsActivity mMain;

	/** The app launched from the start (a stored login) and its main screen's notices tab tapped. */
	private NotifyActivity noticesTab() {
		mMain = mainScreen();
		return (NotifyActivity) tab(mMain, R.id.notify_tab, MainTabsActivity.TAB_NOTIFY);
	}

	/** A parent in class 11 on the notices tab, once its first page has come. */
	private NotifyActivity openNotices(String mobile) {
		signUp(mobile, "secret");
		NotifyActivity notify = noticesTab();
		// Ten rows is the first page; the settle result isn't asserted here, so a short page
		// surfaces in the tests' own checks.
		settle(() -> adapter(notify).getCount() == 10);
		return notify;
	}

	private static NotifyAdapter adapter(NotifyActivity notify) {
		return (NotifyAdapter) adapter(list(notify, R.id.lv_notify));
	}

	/** The text a view of the row at position shows. */
	private static String row(NotifyActivity notify, int position, int id) {
		return text(adapter(notify).getView(position, null, list(notify, R.id.lv_notify)), id);
	}

	/**
	 * Linear search by server message id; throws AssertionError, failing the test, when the notice
	 * isn't in the adapter.
	 */
	private static int position(NotifyActivity notify, long messageId) {
		for (int i = 0; i < adapter(notify).getCount(); i++) {
			if (adapter(notify).getItem(i).getG_message_id() == messageId) {
				return i;
			}
		}
		throw new AssertionError("notice " + messageId + " not listed");
	}

	/** A tap on a notice's discussion count opens its thread. */
	private static Activity openThread(NotifyActivity notify, long messageId) {
		// The row view is inflated anew and its count view tapped, which starts the thread screen
		// that next returns.
		tap(adapter(notify).getView(position(notify, messageId), null, list(notify, R.id.lv_notify)).findViewById(R.id.tv_comment));
		return next(notify);
	}

	private static String comment(ListView comments, int position) {
		return text(adapter(comments).getView(position, null, comments), R.id.tv_comment_content);
	}

	/** The school publishes a notice to all (nothing in the app creates them); tests take it back. */
	private static void schoolPublishes(long id, String title) {
		server.read(s -> {
			Store.Notice n = new Store.Notice();
			n.g_message_id = id;
			// Title, summary and body share one text; image_url is the string "true", which the
			// list shows without a picture (see the first test).
			n.title = n.summary = n.body = title;
			n.image_url = "true";
			n.publish_time = 1710900000;
			return s.notices.put(id, n);
		});
	}

	@Test
	public void listShowsTheStandInsNoticesAndPagesToOlderOnes() throws Exception {
		NotifyActivity notify = openNotices("13800000051");
		NotifyAdapter adapter = adapter(notify);
		// Row 0 is the newest and row 9 the last of the first page; after it the highest stored id
		// is 11.
		assertEquals("夏季作息调整", row(notify, 0, R.id.tv_notify_item_title));
		assertEquals("小一班亲子活动", row(notify, 9, R.id.tv_notify_item_title));
		assertEquals("本周五下午举行亲子手工活动。", row(notify, 9, R.id.tv_notify_item_preview));
		assertEquals(11L, new NoticeDbUtils().getMaxNoticeId());

		// Pulling up requests the older page, which here adds exactly one notice, id 1, at row 10.
		pullUp((PullToRefreshListView) notify.findViewById(R.id.lv_notify));
		settle(() -> adapter.getCount() == 11);
		assertEquals(11, adapter.getCount());
		assertEquals("春季开学通知", row(notify, 10, R.id.tv_notify_item_title));
		assertEquals(1, new NoticeDbUtils().queryNoticeById(1).size());
		// A notice with a picture gets the row with the inset; the server's "true" the one without.
		ListView list = list(notify, R.id.lv_notify);
		assertNotNull(adapter.getView(10, null, list).findViewById(R.id.iv_notify_item_inset));
		assertEquals(null, adapter.getView(9, null, list).findViewById(R.id.iv_notify_item_inset));
	}

	@Test
	public void openingOneShowsItsPageAndMarksItRead() throws Exception {
		NotifyActivity notify = openNotices("13800000052");
		int uid = AppContext.getInstance().mAccountManager.getUUid();
		int at = position(notify, 4);
		// Before opening, the counter starts with 0 readers.
		assertTrue(row(notify, at, R.id.tv_hasread).startsWith("已读 0/"));

		tapRow(list(notify, R.id.lv_notify), at);
		Activity detail = next(notify);
		assertTrue(detail instanceof NotifyDetailActivity);
		// The detail page's WebView is found in its view tree, and its last loaded URL must be the
		// notice's own.
		String url = shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertEquals(adapter(notify).getItem(at).getUrl(), url);
		// The web view's load, which Robolectric does not make.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("小一班春游"));
		}
		// Opening the page marks the notice read on the server for this user id.
		assertTrue(server.read(s -> s.notices.get(4L).readers.contains(uid)));

		tap(detail, R.id.back_hasread);
		assertTrue(detail.isFinishing());
		// Back on the list: it resumes and refreshes its counters.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(mMain);
		// Resuming the main screen starts RefreshMessageService; runStarted runs it so the list
		// can update.
		assertTrue(runStarted(RefreshMessageService.class));
		settle(() -> row(notify, position(notify, 4), R.id.tv_hasread).startsWith("已读 1/"));
		assertTrue(row(notify, position(notify, 4), R.id.tv_hasread).startsWith("已读 1/"));
		// The local notice row also records it as read, with value 1.
		assertEquals(Integer.valueOf(1), new NoticeDbUtils().queryNoticeById(4).get(0).getRead());
	}

	@Test
	public void aCommentPostedShowsInItsThreadAndInTheCount() throws Exception {
		NotifyActivity notify = openNotices("13800000053");
		int at = position(notify, 6);
		assertEquals("0回复", row(notify, at, R.id.tv_comment));

		Activity thread = openThread(notify, 6);
		assertTrue(thread instanceof NotifyCommentActivity);
		// An empty thread shows the no-comment tip before anything is posted.
		settle(() -> thread.getString(R.string.tips_comment_null).equals(text(thread, R.id.tv_tips_cartoon)));

		// The message is typed with a trailing newline, yet the comment shown below has none.
		type(thread, R.id.et_sendmessage, "我们准时参加\n");
		tap(thread, R.id.btn_send);
		ListView comments = list(thread, R.id.lv_content);
		settle(() -> comments.getAdapter().getCount() == 3); // header, the comment, footer
		assertEquals("我们准时参加", comment(comments, 0));
		assertEquals(Integer.valueOf(1), server.read(s -> s.notices.get(6L).discussions.size()));

		// The list row's count goes from 0 to 1 once the comment is stored, and the local row
		// agrees.
		settle(() -> row(notify, position(notify, 6), R.id.tv_comment).equals("1回复"));
		assertEquals("1回复", row(notify, position(notify, 6), R.id.tv_comment));
		assertEquals(Integer.valueOf(1), new NoticeDbUtils().queryNoticeById(6).get(0).getDiscussions());
	}

	@Test
	public void pullServiceStoresANewNoticeAndItsNotificationOpensTheNoticesTab() throws Exception {
		openNotices("13800000054");
		// Notice 12 is newer than any stored id, so the pull treats it as new.
		schoolPublishes(12, "园长信箱开通");
		try {
			assertTrue(runStarted(PullService.class));
			// Its first pull comes ten minutes after the start.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
			NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is looked up under id 2; its title and text carry the notice's
			// title.
			settle(() -> shadowOf(manager).getNotification(2) != null);
			Notification notification = shadowOf(manager).getNotification(2);
			assertNotNull(notification);
			assertEquals("新通知 !", shadowOf(notification).getContentTitle().toString());
			assertEquals("园长信箱开通", shadowOf(notification).getContentText().toString());
			assertEquals(1, new NoticeDbUtils().queryNoticeById(12).size());

			// The notification's content intent is launched by hand, and it opens the main screen
			// with the notices tab current and selected.
			Activity opened = StartApp.launch(shadowOf(notification.contentIntent).getSavedIntent());
			assertTrue(((MainTabsActivity) opened).getLocalActivityManager().getCurrentActivity() instanceof NotifyActivity);
			assertTrue(opened.findViewById(R.id.notify_tab).isSelected());
		} finally {
			// Removing it keeps later tests' first page and highest id unchanged.
			server.read(s -> s.notices.remove(12L));
		}
	}

	@Test
	public void aSecondVisitShowsTheStoredNoticesAtOnceAndOnlyTheNewOneOnTop() throws Exception {
		openNotices("13800000055");
		schoolPublishes(13, "端午节放假");
		try {
			NotifyActivity notify = noticesTab();
			NotifyAdapter adapter = adapter(notify);
			// The second visit shows five notices from the local database at once, newest id 11,
			// before any answer arrives.
			assertEquals(5, adapter.getCount());
			assertEquals(Long.valueOf(11), adapter.getItem(0).getG_message_id());
			settle(() -> adapter.getCount() > 5);
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); i++) {
				ids.append(adapter.getItem(i).getG_message_id()).append(' ');
			}
			// Only notice 13 is added, on top of the five stored rows.
			assertEquals("13 11 10 9 8 7 ", ids.toString());
		} finally {
			server.read(s -> s.notices.remove(13L));
		}
	}

	@Test
	public void aThreadPagesToOlderCommentsUntilTheEnd() throws Exception {
		NotifyActivity notify = openNotices("13800000056");
		// Eleven comments posted through the app's network manager make the thread longer than one
		// page of ten.
		for (int i = 1; i <= 11; i++) {
			AppContext.getInstance().mNetManager.sendHttpPostRequest("messages/discussions",
					params("message_id", "7", "content", "第" + i + "条"));
		}
		Activity thread = openThread(notify, 7);
		ListView comments = list(thread, R.id.lv_content);
		settle(() -> comments.getAdapter().getCount() == 12); // the newest ten, header and footer
		// Newest first: the last comment posted is row 0.
		assertEquals("第11条", comment(comments, 0));

		pullUp((PullToRefreshListView) thread.findViewById(R.id.lv_content));
		settle(() -> comments.getAdapter().getCount() == 13);
		// The older page adds the one comment left, the first posted, at row 10 after the ten.
		assertEquals("第1条", comment(comments, 10));

		pullUp((PullToRefreshListView) thread.findViewById(R.id.lv_content));
		// A third pull finds nothing, shows only the no-more toast and leaves the count at 13.
		settle(() -> thread.getString(R.string.response_pulltorefresh_no_more).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(thread.getString(R.string.response_pulltorefresh_no_more), ShadowToast.getTextOfLatestToast());
		assertEquals(13, comments.getAdapter().getCount());
	}
}
