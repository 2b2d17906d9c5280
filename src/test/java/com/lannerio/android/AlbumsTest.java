/*
 * Drives the album, wall, comment, collect, delete, share and unread-marker flows end to end,
 * checking screens against server state read through server.read. Albums are made by uploading
 * photos and publishing over the app's NetManager. Other parents' albums come from signing up,
 * publishing and logging out. Helpers turn a list's adapter into album ids, scroll a row on screen
 * before returning it, and compute from server state which albums the wall should list. Each test
 * signs up its own mobile numbers so accounts do not collide.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.manager.NetManager;
import com.lannerio.android.net.handler.MediaHandler;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.ChatRefreshService;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.widget.CustomImageView;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public class AlbumsTest extends AppTestBase {

	/**
	 * Starts 100,000 seconds (about 28 hours) before class load and rises by one per published
	 * album, so every album gets a distinct, increasing client_created_at in seconds.
	 */
	private static int sCreatedAt = (int) (System.currentTimeMillis() / 1000) - 100000;

	/** Uploads photos as the current account and publishes them, as UploadService does; the album's g_album_id. */
	private static int publish(int clientAlbumId, String title, int photos) throws Exception {
		NetManager net = AppContext.getInstance().mNetManager;
		// The same 8x8 PNG is rewritten on each call and uploaded once per photo.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int created = sCreatedAt++;
		MediaHandler media = null;
		// Photos are numbered 1..photos under one client_album_id and share one creation time.
		// photos must be at least 1, since g_album_id is taken from the last upload reply.
		for (int i = 1; i <= photos; i++) {
			media = new Gson().fromJson(net.uploadMedia("album/upload", params("client_album_id", "" + clientAlbumId,
					"client_media_id", "" + i, "type", "photo", "title", title, "text", "", "client_created_at", "" + created,
					"scope", "public"), file.getPath()), MediaHandler.class);
		}
		int id = media.data.getG_album_id();
		// Photos only reach the server's published state after publish_new is called with the
		// album id from the upload reply.
		net.sendHttpPostRequest("album/publish_new", params("g_album_id", "" + id));
		return id;
	}

	/** What another parent of class 11 publishes from another phone. */
	private static int[] publishedBy(String mobile, String... titles) throws Exception {
		signUp(mobile, "secret");
		int[] ids = new int[titles.length];
		for (int i = 0; i < titles.length; i++) {
			// Client album ids restart at 1 for each account.
			ids[i] = publish(i + 1, titles[i], 1);
		}
		// After logging out, the next signUp becomes the account the app acts as.
		logOut();
		return ids;
	}

	private static List<Integer> albumIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			ids.add(((Album) adapter(list).getItem(i)).getG_album_id());
		}
		return ids;
	}

	private static View row(ListView list, int position) {
		// Adapter positions are shifted by header views. The settle condition requires a finished
		// layout with the row between the first and last visible positions, so getChildAt can
		// index from the first visible child.
		int at = position + list.getHeaderViewsCount();
		list.setSelection(at);
		settle(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition());
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** Public albums of class 11 as the stand-in lists them on the wall, newest first. */
	private static List<Integer> wallOnServer() {
		// Filters to status 1, public scope, class 11, and at least one undeleted photo, then
		// sorts by descending g_album_id.
		return server.read(s -> s.albums.values().stream()
				.filter(a -> a.status == 1 && "public".equals(a.scope) && a.clase_id == 11 && a.media.stream().anyMatch(m -> !m.deleted))
				.map(a -> a.g_album_id).sorted((x, y) -> y - x).collect(Collectors.toList()));
	}

	private static int liveMedia(int albumId) {
		return server.read(s -> (int) s.albums.get(albumId).media.stream().filter(m -> !m.deleted).count());
	}

	/** album_new on every return to a list: only what is new comes, and each album is stored once per list. */
	@Test
	public void theKidAndWallTabsListTheAlbumsAndAReturnAddsOnlyNewOnes() throws Exception {
		// Two albums by another parent and one of mine with two photos. The kid tab must list only
		// mine, while the wall shows the server's first page of up to ten.
		int[] theirs = publishedBy("13800000301", "春游", "画画");
		signUp("13800000302", "secret");
		int mine = publish(1, "全家福", 2);
		MainTabsActivity main = mainScreen();

		ListView kid = list(tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD), R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(mine));
		assertEquals(Arrays.asList(mine), albumIds(kid));

		ListView wall = list(tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL), R.id.albumwall_listview);
		// The expected first page is the server's ten highest ids, or fewer when fewer exist.
		List<Integer> firstPage = wallOnServer().subList(0, Math.min(10, wallOnServer().size()));
		settle(() -> albumIds(wall).equals(firstPage));
		assertEquals(firstPage, albumIds(wall));
		assertTrue(firstPage.containsAll(Arrays.asList(mine, theirs[0], theirs[1])));
		View row = row(wall, albumIds(wall).indexOf(mine));
		assertEquals("全家福", text(row, R.id.tv_item_title));
		// The count shows "2" because this album was published with two uploaded photos.
		assertEquals("2", text(row, R.id.tv_photo_photo_count));

		// An album published while the screen is open must appear after leaving each tab and
		// returning.
		int second = publish(2, "第二本", 1);
		tab(main, R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD);
		settle(() -> albumIds(kid).contains(second));
		tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		settle(() -> albumIds(wall).contains(second));

		assertEquals(Arrays.asList(second, mine), albumIds(kid));
		// Passing the ids through a LinkedHashSet keeps their order and drops repeats, so equality
		// proves no id appears twice.
		assertEquals(new ArrayList<Integer>(new LinkedHashSet<Integer>(albumIds(wall))), albumIds(wall));
		assertEquals(second, (int) albumIds(wall).get(0));
		AlbumDbUtils stored = new AlbumDbUtils();
		for (int album : new int[] { mine, second }) {
			// The local database must hold exactly one row for each album under each value of the
			// second argument.
			assertEquals(1, stored.queryAlbumByGlobalId(album, true).size());
			assertEquals(1, stored.queryAlbumByGlobalId(album, false).size());
		}
	}

	@Test
	public void pullingUpTheWallAddsTheOlderPage() throws Exception {
		// Eleven albums exceed one page of ten, so pulling up has an older page to load.
		publishedBy("13800000311", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
		signUp("13800000312", "secret");
		Activity wallScreen = tab(mainScreen(), R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		ListView wall = list(wallScreen, R.id.albumwall_listview);
		List<Integer> all = wallOnServer();
		settle(() -> albumIds(wall).equals(all.subList(0, 10)));
		assertEquals(all.subList(0, 10), albumIds(wall));

		pullUp((PullToRefreshListView) wallScreen.findViewById(R.id.albumwall_listview));
		List<Integer> twoPages = all.subList(0, Math.min(20, all.size()));
		AlbumDbUtils stored = new AlbumDbUtils();
		// Waits until both the list and the local store hold the two pages, so neither can pass
		// while the other is still loading.
		settle(() -> albumIds(wall).equals(twoPages) && stored.getAllDataGtGlobalId(0).size() == twoPages.size());
		assertEquals(twoPages, albumIds(wall));
		assertEquals(twoPages.size(), stored.getAllDataGtGlobalId(0).size());
	}

	@Test
	public void aCommentShowsInTheThreadAndInTheWallCount() throws Exception {
		int album = publishedBy("13800000321", "运动会")[0];
		signUp("13800000322", "secret");
		Activity wallScreen = tab(mainScreen(), R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		ListView wall = list(wallScreen, R.id.albumwall_listview);
		settle(() -> albumIds(wall).contains(album));
		// Tapping the comment count opens the album's comment thread as the next activity.
		tap(row(wall, albumIds(wall).indexOf(album)).findViewById(R.id.tv_comment_count));

		Activity thread = next(wallScreen);
		ListView comments = list(thread, R.id.lv_content);
		type(thread, R.id.et_sendmessage, "跑得真快");
		tap(thread, R.id.btn_send);
		settle(() -> adapter(comments).getCount() == 1);
		assertEquals("跑得真快", text(row(comments, 0), R.id.tv_comment_content));
		// The server stores the comment on the album's first photo.
		assertEquals(1, (int) server.read(s -> s.albums.get(album).media.get(0).discussions.size()));

		// The wall's album object must pick up the new total before the row text is checked.
		settle(() -> ((Album) adapter(wall).getItem(albumIds(wall).indexOf(album))).getTotal_discussions() == 1);
		assertEquals("1", text(row(wall, albumIds(wall).indexOf(album)), R.id.tv_comment_count));
	}

	@Test
	public void collectingAPhotoAddsItToMyKid() throws Exception {
		int album = publishedBy("13800000331", "采摘")[0];
		int me = signUp("13800000332", "secret").getUser_id();
		MainTabsActivity main = mainScreen();
		Activity wallScreen = tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		ListView wall = list(wallScreen, R.id.albumwall_listview);
		settle(() -> albumIds(wall).contains(album));
		// Tapping the row's image opens the photo browser.
		tap(find(row(wall, albumIds(wall).indexOf(album)), CustomImageView.class));

		Activity browser = next(wallScreen);
		View collect = browser.findViewById(R.id.btn_collect);
		tap(collect);
		int media = server.read(s -> s.albums.get(album).media.get(0).g_media_id);
		// The collect button hiding marks the end of the request. After that, the server must hold
		// an album of mine whose first photo records the original photo's id as its source.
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
		Activity kidScreen = tab(mainScreen(), R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD);
		ListView kid = list(kidScreen, R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(album));
		tap(find(row(kid, albumIds(kid).indexOf(album)), CustomImageView.class));

		Activity browser = next(kidScreen);
		// The browser title "1/2" shows the first of the album's two photos.
		assertEquals("1/2", text(browser.findViewById(R.id.title_bar), R.id.title_name));
		tap(browser, R.id.btn_deleate_photo);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The user swipes on before the reply: the photo confirmed is the one that goes.
		ViewPager pages = (ViewPager) browser.findViewById(R.id.album_viewpager);
		pages.setCurrentItem(1);
		settle(() -> pages.getAdapter().getCount() == 1);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(1, liveMedia(album));
		// Reads the id of the photo left on the server, which must match the single photo kept by
		// the kid list's album object.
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
		ListView kid = list(tab(mainScreen(), R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD), R.id.albumwall_listview);
		settle(() -> albumIds(kid).contains(album));
		// Cleared so a share recorded by an earlier test cannot satisfy the wait below.
		Tencent.lastShare = null;
		tap(row(kid, albumIds(kid).indexOf(album)).findViewById(R.id.tv_transmit));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_shared_QQ));

		settle(() -> Tencent.lastShare != null);
		// The server keeps one share id per album and target. The link sent through the SDK must
		// carry that id, and the title must be the album's.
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
		// A message posted into chat group 101 by the first account leaves the second account with
		// something unread.
		AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/chats", params("cgroup_id", "101", "message", "明天见"));
		logOut();
		signUp("13800000362", "secret");
		MainTabsActivity main = mainScreen();
		View marker = main.findViewById(R.id.tv_unread_count);
		assertEquals(View.GONE, marker.getVisibility());

		// The marker is only expected to appear once ChatRefreshService has been started.
		assertTrue("ChatRefreshService not started", runStarted(ChatRefreshService.class));
		settle(() -> marker.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, marker.getVisibility());

		// Reading the group's chats clears the marker at the next refresh.
		Activity sessions = tab(main, R.id.chat_tab, MainTabsActivity.TAB_CHAT);
		ListView groups = list(sessions, R.id.lv_content);
		settle(() -> adapter(groups).getCount() == 1);
		// Opening the group's chat screen reads its messages.
		tapRow(groups, 0);
		next(sessions);
		settle(() -> marker.getVisibility() == View.GONE);
		assertEquals(View.GONE, marker.getVisibility());
	}
}
