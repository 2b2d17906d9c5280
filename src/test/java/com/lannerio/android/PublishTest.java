/*
 * Exercises publishing from the camera button: photos chosen from the local store, a recorded
 * video with its cover, and an upload held back until the network returns. Tests drive the screens
 * in order, run UploadService once it has been started, and wait for the user's album with status
 * 1 on the server. They then compare the bytes the server stored with the local files and check
 * the local album and media, whose status becomes 1 once sent. Each test starts with a connected
 * Wi-Fi network set in onWifi.
 */
package com.lannerio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.MediaRecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;
import stubstart.StartApp;

/** Publishing photos and a video from the main screen's camera button. */
public class PublishTest extends AppTestBase {

	@Before
	public void onWifi() {
		// Runs before each test so uploads see a connected Wi-Fi network unless the test changes
		// it.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void photosPickedFromTheLocalStoreAppearOnTheClassWall() throws Exception {
		int user = signUp("13800000401", "secret1").getUser_id();
		// Two photo files are created for the local photo grid; their paths are kept to compare
		// bytes after upload.
		String first = photo("spring1.png"), second = photo("spring2.png");
		MainTabsActivity main = openApp();

		publishPhotos(main, "春游", 2);
		// Sending starts UploadService, and runStarted runs it, because Robolectric does not run
		// started services by itself.
		runStarted(UploadService.class);
		assertTrue(settle(() -> published(user) != null));

		Store.Album album = published(user);
		assertEquals("春游", album.title);
		assertEquals(2, album.media.size());
		// The grid lists the newest first, and the photos go up in the order they were picked.
		assertArrayEquals(Files.readAllBytes(new File(second).toPath()), uploaded(album.media.get(0).url));
		assertArrayEquals(Files.readAllBytes(new File(first).toPath()), uploaded(album.media.get(1).url));

		// Stored as published: the album and each photo with its server id.
		assertTrue(settle(() -> new AlbumDbUtils().queryAlbumByStatusLocal().isEmpty()));
		Album stored = new AlbumDbUtils().queryAlbumByGlobalId(album.g_album_id, true).get(0);
		assertEquals(1, stored.getStatus().intValue());
		assertEquals(2, stored.data.size());
		for (Media media : stored.data) {
			assertEquals(1, media.getStatus().intValue());
			assertEquals(album.g_album_id, media.getG_album_id().intValue());
		}

		// Switches to the album wall tab and waits for its list to hold albums.
		ListView list = list(tab(main, R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL), R.id.albumwall_listview);
		assertTrue(settle(() -> albums(list).size() > 0));
		assertEquals(album.g_album_id, albums(list).get(0).getG_album_id().intValue());
		assertEquals("春游", albums(list).get(0).getTitle());
	}

	@Test
	public void recordedVideoIsPublishedWithItsCover() throws Exception {
		int user = signUp("13800000402", "secret2").getUser_id();
		MainTabsActivity main = openApp();
		// Camera button, then video button, each opening the next screen.
		Activity camera = click(main, R.id.camera_tab);
		MediaRecorderActivity recorder = (MediaRecorderActivity) click(camera, R.id.video_button);
		record(recorder);
		tap(recorder, R.id.save_button);
		// The positive button confirms saving; the next screen starts after asynchronous work, so
		// the test waits for its intent.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(settle(() -> shadowOf(recorder).peekNextStartedActivity() != null));

		Intent next = shadowOf(recorder).getNextStartedActivity();
		// The intent carries the video path and its cover frame path, and the cover must be a
		// non-empty file.
		String video = next.getStringExtra("album_media_video_path");
		String cover = next.getStringExtra("album_media_video_capture");
		assertTrue(new File(cover).length() > 0);

		Activity send = StartApp.launch(next);
		type(send, R.id.et_title, "宝宝学走路");
		tap(send, R.id.send);
		shadowOf(Looper.getMainLooper()).idle();
		// Sending from that screen also finishes the recorder.
		assertTrue(recorder.isFinishing());
		runStarted(UploadService.class);
		assertTrue(settle(() -> published(user) != null));

		Store.Album album = published(user);
		assertEquals("video_album", album.type);
		assertArrayEquals(Files.readAllBytes(new File(video).toPath()), uploaded(album.media.get(0).url));
		Media stored = new AlbumDbUtils().queryAlbumByGlobalId(album.g_album_id, true).get(0).data.get(0);
		assertEquals(album.media.get(0).cover_url, stored.getCover_url());

		// A second recording thrown away takes its own file with it, not the published video.
		MediaRecorderActivity again = (MediaRecorderActivity) click(click(main, R.id.camera_tab), R.id.video_button);
		record(again);
		tap(again, R.id.cancel_button);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The discarded recording's path is read from the recorder's ffmpeg_link field.
		File discarded = new File((String) ReflectionHelpers.getField(again, "ffmpeg_link"));
		assertTrue(settle(() -> !discarded.exists()));
		// The published video's file is still there.
		assertTrue(new File(video).exists());
	}

	/**
	 * The preview surface comes up and the camera streams red 640x480 NV21 frames while the record
	 * button is held, until saving is possible.
	 */
	private static void record(MediaRecorderActivity recorder) {
		// surfaceCreated is called by hand to bring up the preview; the camera is then taken from
		// the recorder's mCamera field.
		recorder.surfaceCreated(((SurfaceView) recorder.findViewById(R.id.record_preview)).getHolder());
		Camera device = ReflectionHelpers.getField(recorder, "mCamera");
		// An NV21 frame of 640x480: 307200 luma bytes followed by 153600 bytes of interleaved
		// chroma pairs, 460800 bytes in all.
		byte[] red = new byte[640 * 480 * 3 / 2];
		Arrays.fill(red, 0, 640 * 480, (byte) 81);
		for (int i = 640 * 480; i < red.length; i += 2) {
			red[i] = (byte) 240;
			red[i + 1] = (byte) 90;
		}
		TextView save = recorder.findViewById(R.id.save_button);
		// With the record button held down, one frame is fed per settle check until the save
		// button becomes enabled.
		recorder.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(settle(() -> {
			shadowOf(device).invokePreviewCallback(red);
			return save.isEnabled();
		}));
		// Releasing the button ends the hold.
		recorder.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void uploadCutByALostNetworkResumesWhenTheNetworkReturns() throws Exception {
		int user = signUp("13800000403", "secret3").getUser_id();
		photo("rain1.png");
		photo("rain2.png");
		MainTabsActivity main = openApp();

		// No active network and an unreachable server make both photo uploads fail.
		network(-1);
		server.setReachable(false);
		publishPhotos(main, "下雨天", 2);
		runStarted(UploadService.class);
		// Two failed requests to album/upload, one per photo; nothing is published and the album
		// stays local.
		assertTrue(settle(() -> server.unreached().stream().filter(p -> p.endsWith("album/upload")).count() == 2));
		assertNull(published(user));
		assertEquals(1, new AlbumDbUtils().queryAlbumByStatusLocal().size());

		server.setReachable(true);
		network(ConnectivityManager.TYPE_WIFI);
		// The connectivity broadcast after the network returns is what starts UploadService again;
		// runStarted then runs it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runStarted(UploadService.class);
		assertTrue(settle(() -> published(user) != null));
		assertEquals("下雨天", published(user).title);
		assertEquals(2, published(user).media.size());
		assertTrue(settle(() -> new AlbumDbUtils().queryAlbumByStatusLocal().isEmpty()));
	}

	// ---------------------------------------------------------------- the user's steps

	/** Camera button, local photos (the newest count), back to the camera, then send with a title. */
	private static void publishPhotos(MainTabsActivity main, String title, int count) throws Exception {
		Activity camera = click(main, R.id.camera_tab);
		tap(camera, R.id.camera_goto_localalbum);
		// The local album picker is started for a result, launched by hand, and its result code
		// and intent are fed back to the camera screen.
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		Activity local = StartApp.launch(pick.intent);
		GridView grid = local.findViewById(R.id.gv_local_photos);
		// Waits until the grid has at least count photos.
		assertTrue(settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= count));
		for (int i = 0; i < count; i++) {
			// Clicks the first count grid items, the newest photos.
			grid.performItemClick(null, i, i);
		}
		tap(local, R.id.sure);
		shadowOf(camera).receiveResult(pick.intent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
		// The counter shows count picked out of a limit of 30.
		assertEquals(count + "/30", text(camera, R.id.camera_leftpiccount));

		Activity send = click(camera, R.id.camera_save);
		type(send, R.id.et_title, title);
		tap(send, R.id.send);
		// Sending finishes the send screen at once, and the camera screen after the looper idles.
		assertTrue(send.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
	}

	/** The main screen, and the UploadService it starts, run at once as the system does. */
	private static MainTabsActivity openApp() {
		MainTabsActivity main = mainScreen();
		runStarted(UploadService.class);
		return main;
	}

	private static Activity click(Activity activity, int id) {
		tap(activity, id);
		return next(activity);
	}

	// ---------------------------------------------------------------- the system's part

	/** The active network: a ConnectivityManager.TYPE_*, or -1 for none. */
	private static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type gives no active network, that is offline; otherwise a connected
		// NetworkInfo of that type.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	// ---------------------------------------------------------------- what is seen

	/** The user's published album on the stand-in, or null. */
	private static Store.Album published(int user) {
		return server.read(s -> {
			for (Store.Album a : s.albums.values()) {
				// The first album of this user with status 1, or null while none is published.
				if (a.user_id == user && a.status == 1) {
					return a;
				}
			}
			return null;
		});
	}

	private static byte[] uploaded(String url) {
		// The file key is everything after "/files/" in the URL.
		return server.read(s -> s.files.get(url.substring(url.indexOf("/files/") + "/files/".length())).data);
	}

	private static List<Album> albums(ListView list) {
		List<Album> shown = new ArrayList<Album>();
		Adapter adapter = list.getAdapter();
		// A null adapter gives an empty list; rows that aren't Album are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Album) {
				shown.add((Album) adapter.getItem(i));
			}
		}
		return shown;
	}
}
