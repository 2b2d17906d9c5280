package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.lannerio.android.db.common.NoticeDbUtils;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.PullService;
import com.lannerio.android.service.RefreshMessageService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.NotifyActivity;
import com.lannerio.android.ui.NotifyCommentActivity;
import com.lannerio.android.ui.NotifyDetailActivity;
import com.lannerio.android.ui.SplashActivity;
import com.lannerio.android.ui.adapter.NotifyAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.Store;
import stubstart.StartApp;

public class NoticesTest extends AppTestBase {

	private MainTabsActivity mMain;

	/**
	 * The main screen's tabs start through LocalActivityManager → ActivityThread.startActivityNow,
	 * which on API 35 asks the system context, never made under Robolectric, whether the intent is an
	 * SDK-sandbox one: that flag is turned off. The push service the main screen binds is created as
	 * the system would.
	 */
	@Before
	public void letTheMainScreenStart() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class),
				Robolectric.buildService(WebSocketService.class).create().get().onBind(null));
	}

	/**
	 * LocalBroadcastManager keeps its instance in a static field, so the screens of an earlier test
	 * (never destroyed) would get this test's broadcasts and write into that test's databases.
	 */
	@After
	public void forgetTheBroadcastsOfThisTest() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** The app launched from the start (a stored login) and its main screen's notices tab tapped. */
	private NotifyActivity noticesTab() throws Exception {
		Activity splash = launch(SplashActivity.class, null);
		Intent[] next = new Intent[1];
		settle(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		mMain = (MainTabsActivity) StartApp.launch(next[0]);
		mMain.findViewById(R.id.notify_tab).performClick();
		return (NotifyActivity) mMain.getLocalActivityManager().getActivity(MainTabsActivity.TAB_NOTIFY);
	}

	/** A parent in class 11 on the notices tab, once its first page has come. */
	private NotifyActivity openNotices(String mobile) throws Exception {
		signUp(mobile, "secret");
		NotifyActivity notify = noticesTab();
		settle(() -> adapter(notify).getCount() == 10);
		return notify;
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static NotifyAdapter adapter(NotifyActivity notify) {
		return (NotifyAdapter) ((HeaderViewListAdapter) list(notify, R.id.lv_notify).getAdapter()).getWrappedAdapter();
	}

	/** The text a view of the row at position shows. */
	private static String row(NotifyActivity notify, int position, int id) {
		View row = adapter(notify).getView(position, null, list(notify, R.id.lv_notify));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int position(NotifyActivity notify, long messageId) {
		for (int i = 0; i < adapter(notify).getCount(); i++) {
			if (adapter(notify).getItem(i).getG_message_id() == messageId) {
				return i;
			}
		}
		throw new AssertionError("notice " + messageId + " not listed");
	}

	/** A tap on a notice's discussion count opens its thread. */
	private static Activity openThread(NotifyActivity notify, long messageId) throws Exception {
		adapter(notify).getView(position(notify, messageId), null, list(notify, R.id.lv_notify)).findViewById(R.id.tv_comment)
				.performClick();
		return StartApp.launch(shadowOf(notify).getNextStartedActivity());
	}

	private static String comment(ListView comments, int position) {
		View item = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getView(position, null, comments);
		return ((TextView) item.findViewById(R.id.tv_comment_content)).getText().toString();
	}

	/** A finger pulling the list up from its end. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 2); // the last row above the footer
		settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 600 - 40 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** Runs, as the system would, the last start of a service the app asked for. */
	private static <T extends Service> T runStarted(Class<T> type) {
		Intent intent = null;
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (next.getComponent().getClassName().equals(type.getName())) {
				intent = next;
			}
		}
		assertNotNull(type.getSimpleName() + " was not started", intent);
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The school publishes a notice to all (nothing in the app creates them); tests take it back. */
	private static void schoolPublishes(long id, String title) {
		server.read(s -> {
			Store.Notice n = new Store.Notice();
			n.g_message_id = id;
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
		assertEquals("夏季作息调整", row(notify, 0, R.id.tv_notify_item_title));
		assertEquals("小一班亲子活动", row(notify, 9, R.id.tv_notify_item_title));
		assertEquals("本周五下午举行亲子手工活动。", row(notify, 9, R.id.tv_notify_item_preview));
		assertEquals(11L, new NoticeDbUtils().getMaxNoticeId());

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
		assertTrue(row(notify, at, R.id.tv_hasread).startsWith("已读 0/"));

		ListView list = list(notify, R.id.lv_notify);
		list.performItemClick(list.getChildAt(0), at + 1, at + 1);
		Activity detail = StartApp.launch(shadowOf(notify).getNextStartedActivity());
		assertTrue(detail instanceof NotifyDetailActivity);
		String url = shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertEquals(adapter(notify).getItem(at).getUrl(), url);
		// The web view's load, which Robolectric does not make.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("小一班春游"));
		}
		assertTrue(server.read(s -> s.notices.get(4L).readers.contains(uid)));

		detail.findViewById(R.id.back_hasread).performClick();
		assertTrue(detail.isFinishing());
		// Back on the list: it resumes and refreshes its counters.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(mMain);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(mMain);
		runStarted(RefreshMessageService.class);
		settle(() -> row(notify, position(notify, 4), R.id.tv_hasread).startsWith("已读 1/"));
		assertTrue(row(notify, position(notify, 4), R.id.tv_hasread).startsWith("已读 1/"));
		assertEquals(Integer.valueOf(1), new NoticeDbUtils().queryNoticeById(4).get(0).getRead());
	}

	@Test
	public void aCommentPostedShowsInItsThreadAndInTheCount() throws Exception {
		NotifyActivity notify = openNotices("13800000053");
		int at = position(notify, 6);
		assertEquals("0回复", row(notify, at, R.id.tv_comment));

		Activity thread = openThread(notify, 6);
		assertTrue(thread instanceof NotifyCommentActivity);
		TextView emptyTip = (TextView) thread.findViewById(R.id.tv_tips_cartoon);
		settle(() -> thread.getString(R.string.tips_comment_null).equals(emptyTip.getText().toString()));

		((EditText) thread.findViewById(R.id.et_sendmessage)).setText("我们准时参加\n");
		thread.findViewById(R.id.btn_send).performClick();
		ListView comments = list(thread, R.id.lv_content);
		settle(() -> comments.getAdapter().getCount() == 3); // header, the comment, footer
		assertEquals("我们准时参加", comment(comments, 0));
		assertEquals(Integer.valueOf(1), server.read(s -> s.notices.get(6L).discussions.size()));

		settle(() -> row(notify, position(notify, 6), R.id.tv_comment).equals("1回复"));
		assertEquals("1回复", row(notify, position(notify, 6), R.id.tv_comment));
		assertEquals(Integer.valueOf(1), new NoticeDbUtils().queryNoticeById(6).get(0).getDiscussions());
	}

	@Test
	public void pullServiceStoresANewNoticeAndItsNotificationOpensTheNoticesTab() throws Exception {
		openNotices("13800000054");
		schoolPublishes(12, "园长信箱开通");
		try {
			runStarted(PullService.class);
			// Its first pull comes ten minutes after the start.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
			NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			settle(() -> shadowOf(manager).getNotification(2) != null);
			Notification notification = shadowOf(manager).getNotification(2);
			assertNotNull(notification);
			assertEquals("新通知 !", shadowOf(notification).getContentTitle().toString());
			assertEquals("园长信箱开通", shadowOf(notification).getContentText().toString());
			assertEquals(1, new NoticeDbUtils().queryNoticeById(12).size());

			Activity opened = StartApp.launch(shadowOf(notification.contentIntent).getSavedIntent());
			assertTrue(((MainTabsActivity) opened).getLocalActivityManager().getCurrentActivity() instanceof NotifyActivity);
			assertTrue(opened.findViewById(R.id.notify_tab).isSelected());
		} finally {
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
			assertEquals(5, adapter.getCount());
			assertEquals(Long.valueOf(11), adapter.getItem(0).getG_message_id());
			settle(() -> adapter.getCount() > 5);
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); i++) {
				ids.append(adapter.getItem(i).getG_message_id()).append(' ');
			}
			assertEquals("13 11 10 9 8 7 ", ids.toString());
		} finally {
			server.read(s -> s.notices.remove(13L));
		}
	}

	@Test
	public void aThreadPagesToOlderCommentsUntilTheEnd() throws Exception {
		NotifyActivity notify = openNotices("13800000056");
		for (int i = 1; i <= 11; i++) {
			AppContext.getInstance().mNetManager.sendHttpPostRequest("messages/discussions",
					params("message_id", "7", "content", "第" + i + "条"));
		}
		Activity thread = openThread(notify, 7);
		ListView comments = list(thread, R.id.lv_content);
		settle(() -> comments.getAdapter().getCount() == 12); // the newest ten, header and footer
		assertEquals("第11条", comment(comments, 0));

		pullUp((PullToRefreshListView) thread.findViewById(R.id.lv_content));
		settle(() -> comments.getAdapter().getCount() == 13);
		assertEquals("第1条", comment(comments, 10));

		pullUp((PullToRefreshListView) thread.findViewById(R.id.lv_content));
		settle(() -> thread.getString(R.string.response_pulltorefresh_no_more).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(thread.getString(R.string.response_pulltorefresh_no_more), ShadowToast.getTextOfLatestToast());
		assertEquals(13, comments.getAdapter().getCount());
	}
}
