package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannerio.android.db.account.AccountDbUtils;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.manager.NetManager;
import com.lannerio.android.net.handler.MediaHandler;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.ChatRefreshService;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.SplashActivity;
import com.lannerio.android.ui.widget.CustomImageView;
import com.lannerio.android.ui.widget.RefreshListView;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubstart.StartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public class AlbumsTest extends AppTestBase {

	private static int sCreatedAt = (int) (System.currentTimeMillis() / 1000) - 100000;

	/** Uploads photos as the current account and publishes them, as UploadService does; the album's g_album_id. */
	private static int publish(int clientAlbumId, String title, int photos) throws Exception {
		NetManager net = AppContext.getInstance().mNetManager;
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int created = sCreatedAt++;
		MediaHandler media = null;
		for (int i = 1; i <= photos; i++) {
			media = new Gson().fromJson(net.uploadMedia("album/upload", params("client_album_id", "" + clientAlbumId,
					"client_media_id", "" + i, "type", "photo", "title", title, "text", "", "client_created_at", "" + created,
					"scope", "public"), file.getPath()), MediaHandler.class);
		}
		int id = media.data.getG_album_id();
		net.sendHttpPostRequest("album/publish_new", params("g_album_id", "" + id));
		return id;
	}

	/** Ends the current session as SettingActivity's logout does (another parent's, on "another phone"). */
	private static void signOut() {
		AccountDbUtils accounts = new AccountDbUtils(AppContext.getInstance().mDbManager);
		accounts.loginOut(accounts.getCurrentLoginAccount());
		AppContext.getInstance().mAccountManager.LoginOut();
	}

	/** Services this test started, destroyed after it (the base destroys its screens). */
	private final List<ServiceController<?>> mServices = new ArrayList<ServiceController<?>>();

	@After
	public void stopServices() {
		for (ServiceController<?> service : mServices) {
			service.destroy();
		}
	}

	/** The logged-in parent opens the app: the splash leads to the main screen. */
	private static MainTabsActivity openApp() throws Exception {
		return (MainTabsActivity) StartApp.launch(next(launch(SplashActivity.class, null)));
	}

	/** What another parent of class 11 publishes from another phone. */
	private static int[] publishedBy(String mobile, String... titles) throws Exception {
		signUp(mobile, "secret");
		int[] ids = new int[titles.length];
		for (int i = 0; i < titles.length; i++) {
			ids[i] = publish(i + 1, titles[i], 1);
		}
		signOut();
		return ids;
	}

	private static Intent next(Activity from) {
		Intent[] next = new Intent[1];
		settle(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull("no activity started", next[0]);
		return next[0];
	}

	private static Activity tab(MainTabsActivity main, int tabId, String tag) {
		main.findViewById(tabId).performClick();
		return main.getLocalActivityManager().getActivity(tag);
	}

	private static ListView list(Activity screen, int id) {
		View view = screen.findViewById(id);
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** The list's own adapter, inside the one that adds the header and footer rows. */
	private static Adapter adapter(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	private static List<Integer> albumIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ids.add(((Album) adapter(list).getItem(i)).getG_album_id());
		}
		return ids;
	}

	private static View row(ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.setSelection(at);
		settle(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Public albums of class 11 as the stand-in lists them on the wall, newest first. */
	private static List<Integer> wallOnServer() {
		return server.read(s -> s.albums.values().stream()
				.filter(a -> a.status == 1 && "public".equals(a.scope) && a.clase_id == 11 && a.media.stream().anyMatch(m -> !m.deleted))
				.map(a -> a.g_album_id).sorted((x, y) -> y - x).collect(Collectors.toList()));
	}

	/** The user drags the list up past its end and lets go. */
	private static void pullUp(ListView list) {
		list.setSelection(list.getCount() - 2);
		settle(() -> {
			list.scrollListBy(list.getHeight());
			return ((RefreshListView) list).isLastItemVisible();
		});
		View pull = (View) list.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	private static int liveMedia(int albumId) {
		return server.read(s -> (int) s.albums.get(albumId).media.stream().filter(m -> !m.deleted).count());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theFourTabsShowTheirLists() throws Exception {
		int[] theirs = publishedBy("13800000301", "春游", "画画");
		signUp("13800000302", "secret");
		int mine = publish(1, "全家福", 2);
		MainTabsActivity main = openApp();

		ListView kid = list(tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD), R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(mine));
		assertEquals(Arrays.asList(mine), albumIds(kid));

		ListView wall = list(tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL), R.id.albumwall_listview);
		List<Integer> firstPage = wallOnServer().subList(0, Math.min(10, wallOnServer().size()));
		settle(() -> albumIds(wall).equals(firstPage));
		assertEquals(firstPage, albumIds(wall));
		assertTrue(firstPage.containsAll(Arrays.asList(mine, theirs[0], theirs[1])));
		View row = row(wall, albumIds(wall).indexOf(mine));
		assertEquals("全家福", text(row, R.id.tv_item_title));
		assertEquals("2", text(row, R.id.tv_photo_photo_count));

		List<String> noticesOnServer = server.read(s -> s.notices.values().stream().filter(n -> n.class_id == 0 || n.class_id == 11)
				.sorted((x, y) -> Long.compare(y.g_message_id, x.g_message_id)).map(n -> n.title).collect(Collectors.toList()));
		ListView notices = list(tab(main, R.id.notify_tab, MainTabsActivity.TAB_NOTIFY), R.id.lv_notify);
		settle(() -> adapter(notices).getCount() == Math.min(10, noticesOnServer.size()));
		assertEquals(Math.min(10, noticesOnServer.size()), adapter(notices).getCount());
		assertEquals(noticesOnServer.get(0), text(row(notices, 0), R.id.tv_notify_item_title));

		ListView groups = list(tab(main, R.id.chat_tab, MainTabsActivity.TAB_CHAT), R.id.lv_content);
		settle(() -> adapter(groups).getCount() == 1);
		assertEquals("小一班家长群", text(row(groups, 0), R.id.tv_group_name));
	}

	@Test
	public void pullingUpTheWallAddsTheOlderPage() throws Exception {
		publishedBy("13800000311", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
		signUp("13800000312", "secret");
		MainTabsActivity main = openApp();
		ListView wall = list(tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL), R.id.albumwall_listview);
		List<Integer> all = wallOnServer();
		settle(() -> albumIds(wall).equals(all.subList(0, 10)));
		assertEquals(all.subList(0, 10), albumIds(wall));

		pullUp(wall);
		List<Integer> twoPages = all.subList(0, Math.min(20, all.size()));
		AlbumDbUtils stored = new AlbumDbUtils();
		settle(() -> albumIds(wall).equals(twoPages) && stored.getAllDataGtGlobalId(0).size() == twoPages.size());
		assertEquals(twoPages, albumIds(wall));
		assertEquals(twoPages.size(), stored.getAllDataGtGlobalId(0).size());
	}

	@Test
	public void aCommentShowsInTheThreadAndInTheWallCount() throws Exception {
		int album = publishedBy("13800000321", "运动会")[0];
		signUp("13800000322", "secret");
		MainTabsActivity main = openApp();
		Activity wallScreen = tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		ListView wall = list(wallScreen, R.id.albumwall_listview);
		settle(() -> albumIds(wall).contains(album));
		row(wall, albumIds(wall).indexOf(album)).findViewById(R.id.tv_comment_count).performClick();

		Activity thread = StartApp.launch(next(wallScreen));
		ListView comments = list(thread, R.id.lv_content);
		((EditText) thread.findViewById(R.id.et_sendmessage)).setText("跑得真快");
		thread.findViewById(R.id.btn_send).performClick();
		settle(() -> adapter(comments).getCount() == 1);
		assertEquals("跑得真快", text(row(comments, 0), R.id.tv_comment_content));
		assertEquals(1, (int) server.read(s -> s.albums.get(album).media.get(0).discussions.size()));

		settle(() -> ((Album) adapter(wall).getItem(albumIds(wall).indexOf(album))).getTotal_discussions() == 1);
		assertEquals("1", text(row(wall, albumIds(wall).indexOf(album)), R.id.tv_comment_count));
	}

	@Test
	public void collectingAPhotoAddsItToMyKid() throws Exception {
		int album = publishedBy("13800000331", "采摘")[0];
		int me = signUp("13800000332", "secret").getUser_id();
		MainTabsActivity main = openApp();
		Activity wallScreen = tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		ListView wall = list(wallScreen, R.id.albumwall_listview);
		settle(() -> albumIds(wall).contains(album));
		find(row(wall, albumIds(wall).indexOf(album)), CustomImageView.class).performClick();

		Activity browser = StartApp.launch(next(wallScreen));
		View collect = browser.findViewById(R.id.btn_collect);
		assertEquals(View.VISIBLE, collect.getVisibility());
		collect.performClick();
		int media = server.read(s -> s.albums.get(album).media.get(0).g_media_id);
		settle(() -> collect.getVisibility() == View.GONE);
		Integer copy = server.read(s -> s.albums.values().stream()
				.filter(a -> a.user_id == me && a.media.get(0).copied_from == media).map(a -> a.g_album_id).findFirst().orElse(null));
		assertNotNull("no copy of the photo in my kid's albums", copy);

		ListView kid = list(tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD), R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(copy));
		assertEquals("采摘", text(row(kid, albumIds(kid).indexOf(copy)), R.id.tv_item_title));
	}

	@Test
	public void deletingOwnPhotoRemovesItEverywhere() throws Exception {
		signUp("13800000341", "secret");
		int album = publish(1, "我的相册", 2);
		MainTabsActivity main = openApp();
		Activity kidScreen = tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD);
		ListView kid = list(kidScreen, R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(album));
		find(row(kid, albumIds(kid).indexOf(album)), CustomImageView.class).performClick();

		Activity browser = StartApp.launch(next(kidScreen));
		TextView title = (TextView) browser.findViewById(R.id.title_bar).findViewById(R.id.title_name);
		assertEquals("1/2", title.getText().toString());
		View delete = browser.findViewById(R.id.btn_deleate_photo);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The user swipes on before the reply: the photo confirmed is the one that goes.
		ViewPager pages = (ViewPager) browser.findViewById(R.id.album_viewpager);
		pages.setCurrentItem(1);
		settle(() -> pages.getAdapter().getCount() == 1);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(1, liveMedia(album));
		int left = server.read(s -> s.albums.get(album).media.stream().filter(m -> !m.deleted).findFirst().get().g_media_id);
		Album shown = (Album) adapter(kid).getItem(albumIds(kid).indexOf(album));
		settle(() -> shown.data.size() == 1);
		assertEquals(1, shown.data.size());
		assertEquals(left, (int) shown.data.get(0).getG_media_id());
	}

	@Test
	public void sharingToQQSendsTheShareLink() throws Exception {
		signUp("13800000351", "secret");
		int album = publish(1, "毕业照", 1);
		MainTabsActivity main = openApp();
		ListView kid = list(tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD), R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(album));
		Tencent.lastShare = null;
		row(kid, albumIds(kid).indexOf(album)).findViewById(R.id.tv_transmit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_shared_QQ).performClick();

		settle(() -> Tencent.lastShare != null);
		String shareId = server.read(s -> s.shares.get(album + "|qq"));
		assertNotNull(shareId);
		assertEquals(Tencent.TARGET_QQ, Tencent.lastShare.target);
		assertEquals("http://www.share-site.example/shares/album?shareid=" + shareId,
				Tencent.lastShare.params.getString("targetUrl"));
		assertEquals("毕业照", Tencent.lastShare.params.getString("title"));
	}

	@Test
	public void theUnreadMarkerFollowsTheChatGroups() throws Exception {
		signUp("13800000361", "secret");
		AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params("cgroup_id", "101", "message", "明天见"));
		signOut();
		signUp("13800000362", "secret");
		MainTabsActivity main = openApp();
		View marker = main.findViewById(R.id.tv_unread_count);
		assertEquals(View.GONE, marker.getVisibility());

		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !started.getComponent().getClassName().equals(ChatRefreshService.class.getName())) {
		}
		assertNotNull("ChatRefreshService not started", started);
		mServices.add(Robolectric.buildService(ChatRefreshService.class, started).create().startCommand(0, 1));
		settle(() -> marker.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, marker.getVisibility());

		// Reading the group's chats clears the marker at the next refresh.
		Activity sessions = tab(main, R.id.chat_tab, MainTabsActivity.TAB_CHAT);
		ListView groups = list(sessions, R.id.lv_content);
		settle(() -> adapter(groups).getCount() == 1);
		groups.performItemClick(row(groups, 0), groups.getHeaderViewsCount(), adapter(groups).getItemId(0));
		StartApp.launch(next(sessions));
		settle(() -> marker.getVisibility() == View.GONE);
		assertEquals(View.GONE, marker.getVisibility());
	}

	/** album_new on every return to a list: only what is new comes, and each album is stored once per list. */
	@Test
	public void refetchingAddsOnlyNewAlbumsOncePerList() throws Exception {
		signUp("13800000371", "secret");
		int first = publish(1, "第一本", 1);
		MainTabsActivity main = openApp();
		ListView kid = list(tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD), R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(first));
		ListView wall = list(tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL), R.id.albumwall_listview);
		settle(() -> albumIds(wall).contains(first));

		int second = publish(2, "第二本", 1);
		tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD);
		settle(() -> albumIds(kid).contains(second));
		tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		settle(() -> albumIds(wall).contains(second));

		assertEquals(Arrays.asList(second, first), albumIds(kid));
		assertEquals(new ArrayList<Integer>(new LinkedHashSet<Integer>(albumIds(wall))), albumIds(wall));
		assertEquals(second, (int) albumIds(wall).get(0));
		AlbumDbUtils stored = new AlbumDbUtils();
		for (int album : new int[] { first, second }) {
			assertEquals(1, stored.queryAlbumByGlobalId(album, true).size());
			assertEquals(1, stored.queryAlbumByGlobalId(album, false).size());
		}
	}
}
