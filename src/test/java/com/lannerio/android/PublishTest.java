package com.lannerio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.lannerio.android.broadcast.DataBroadcast;
import com.lannerio.android.db.common.Album;
import com.lannerio.android.db.common.AlbumDbUtils;
import com.lannerio.android.db.common.Media;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.service.UploadService;
import com.lannerio.android.service.WebSocketService;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.MediaRecorderActivity;
import com.lannerio.android.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Store;

/** Step 4: publishing photos and a video from the main screen's camera button. */
public class PublishTest extends AppTestBase {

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

	private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<ActivityController<? extends Activity>>();
	private ServiceController<UploadService> mUploads;
	private int mStarts;
	private final List<Object[]> mReceived = new ArrayList<Object[]>();
	private BroadcastReceiver mListener;

	/**
	 * The device: a media store, Wi-Fi, the push service's binder that the main screen binds, and
	 * (SDK 35 under Robolectric) the SDK-sandbox flag off, since LocalActivityManager's tab start
	 * asks the system context, never made here, about it.
	 */
	@Before
	public void setUpDevice() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class),
				Robolectric.buildService(WebSocketService.class).create().get().onBind(null));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** Screens, the service and listeners end with each test, so they do not hear the next one. */
	@After
	public void destroyScreens() {
		for (ActivityController<? extends Activity> screen : mScreens) {
			screen.pause().stop().destroy();
		}
		if (mUploads != null) {
			mUploads.destroy();
		}
		if (mListener != null) {
			AppContext.getInstance().getBroadcast().unregisterReceiver(mListener);
		}
	}

	@Test
	public void photosPickedFromTheLocalStoreAppearOnTheClassWall() throws Exception {
		int user = signUp("13800000401", "secret1").getUser_id();
		String first = photo("spring1.png"), second = photo("spring2.png");
		Activity main = mainScreen();

		publishPhotos(main, "春游", 2);
		runUploadService();
		assertTrue(settle(() -> published(user) != null));

		Store.Album album = published(user);
		assertEquals("春游", album.title);
		assertEquals(2, album.media.size());
		// The grid lists the newest first, and the photos go up in the order they were picked.
		assertArrayEquals(Files.readAllBytes(new File(second).toPath()), uploaded(album.media.get(0).url));
		assertArrayEquals(Files.readAllBytes(new File(first).toPath()), uploaded(album.media.get(1).url));

		main.findViewById(R.id.albumwall_tab).performClick();
		Activity wall = ((MainTabsActivity) main).getLocalActivityManager().getActivity("tab_albumwall");
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.albumwall_listview)).getRefreshableView();
		assertTrue(settle(() -> albums(list).size() > 0));
		assertEquals(album.g_album_id, albums(list).get(0).getG_album_id().intValue());
		assertEquals("春游", albums(list).get(0).getTitle());
	}

	@Test
	public void recordedVideoIsPublishedWithItsCover() throws Exception {
		int user = signUp("13800000402", "secret2").getUser_id();
		Activity main = mainScreen();
		Activity camera = click(main, R.id.camera_tab);
		MediaRecorderActivity recorder = (MediaRecorderActivity) click(camera, R.id.video_button);

		// The preview surface comes up and the camera streams red 640x480 NV21 frames while the
		// record button is held.
		recorder.surfaceCreated(((SurfaceView) recorder.findViewById(R.id.record_preview)).getHolder());
		Camera device = ReflectionHelpers.getField(recorder, "mCamera");
		byte[] red = new byte[640 * 480 * 3 / 2];
		Arrays.fill(red, 0, 640 * 480, (byte) 81);
		for (int i = 640 * 480; i < red.length; i += 2) {
			red[i] = (byte) 240;
			red[i + 1] = (byte) 90;
		}
		TextView save = recorder.findViewById(R.id.save_button);
		recorder.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(settle(() -> {
			shadowOf(device).invokePreviewCallback(red);
			return save.isEnabled();
		}));
		recorder.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		save.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(settle(() -> shadowOf(recorder).peekNextStartedActivity() != null));

		Intent next = shadowOf(recorder).getNextStartedActivity();
		String video = next.getStringExtra("album_media_video_path");
		String cover = next.getStringExtra("album_media_video_capture");
		assertTrue(new File(cover).length() > 0);

		Activity send = open(next);
		((EditText) send.findViewById(R.id.et_title)).setText("宝宝学走路");
		send.findViewById(R.id.send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorder.isFinishing());
		runUploadService();
		assertTrue(settle(() -> published(user) != null));

		Store.Album album = published(user);
		assertEquals("video_album", album.type);
		assertArrayEquals(Files.readAllBytes(new File(video).toPath()), uploaded(album.media.get(0).url));
		Media stored = new AlbumDbUtils().queryAlbumByGlobalId(album.g_album_id, true).get(0).data.get(0);
		assertEquals(album.media.get(0).cover_url, stored.getCover_url());
	}

	@Test
	public void uploadCutByALostNetworkResumesWhenTheNetworkReturns() throws Exception {
		int user = signUp("13800000403", "secret3").getUser_id();
		photo("rain1.png");
		photo("rain2.png");
		Activity main = mainScreen();

		network(-1);
		server.setReachable(false);
		publishPhotos(main, "下雨天", 2);
		runUploadService();
		assertTrue(settle(() -> server.unreached().stream().filter(p -> p.endsWith("album/upload")).count() == 2));
		assertNull(published(user));
		assertEquals(1, new AlbumDbUtils().queryAlbumByStatusLocal().size());

		server.setReachable(true);
		network(ConnectivityManager.TYPE_WIFI);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		runUploadService();
		assertTrue(settle(() -> published(user) != null));
		assertEquals("下雨天", published(user).title);
		assertEquals(2, published(user).media.size());
		assertTrue(settle(() -> new AlbumDbUtils().queryAlbumByStatusLocal().isEmpty()));
	}

	@Test
	public void mediaUploadInOrderThenTheAlbumIsPublishedAndMarkedDone() throws Exception {
		int user = signUp("13800000404", "secret4").getUser_id();
		Album album = Album.getLocalAlbumByLocalMedia(Arrays.asList(photo("o1.png"), photo("o2.png"), photo("o3.png")));
		album.setTitle("顺序");
		album.setText("");
		new AlbumDbUtils().insertAlbum(album, true);
		listen("media_upload_success", "album_upload_success");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
		intent.putExtra("album", album);
		RuntimeEnvironment.getApplication().startService(intent);
		runUploadService();
		assertTrue(settle(() -> mReceived.size() == 4));

		List<Integer> order = new ArrayList<Integer>();
		for (Object[] r : mReceived.subList(0, 3)) {
			assertEquals("media_upload_success", r[0]);
			Media media = (Media) ((Bundle) r[1]).getSerializable("uplaod_success_media");
			assertEquals(1, media.getStatus().intValue());
			order.add(media.getClient_media_id());
		}
		assertEquals(Arrays.asList(1, 2, 3), order);
		Store.Album published = published(user);
		assertEquals("album_upload_success", mReceived.get(3)[0]);
		assertEquals(published.g_album_id, ((Bundle) mReceived.get(3)[1]).getInt("upload_success_global_albumid"));
		assertEquals(3, published.media.size());

		Album stored = new AlbumDbUtils().queryAlbumByGlobalId(published.g_album_id, true).get(0);
		assertEquals(1, stored.getStatus().intValue());
		for (Media media : stored.data) {
			assertEquals(1, media.getStatus().intValue());
			assertEquals(published.g_album_id, media.getG_album_id().intValue());
		}
	}

	// ---------------------------------------------------------------- the user's steps

	/** Camera button, local photos (the newest count), back to the camera, then send with a title. */
	private void publishPhotos(Activity main, String title, int count) throws Exception {
		Activity camera = click(main, R.id.camera_tab);
		camera.findViewById(R.id.camera_goto_localalbum).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		Activity local = open(pick.intent);
		GridView grid = local.findViewById(R.id.gv_local_photos);
		assertTrue(settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= count));
		for (int i = 0; i < count; i++) {
			grid.performItemClick(null, i, i);
		}
		local.findViewById(R.id.sure).performClick();
		shadowOf(camera).receiveResult(pick.intent, shadowOf(local).getResultCode(), shadowOf(local).getResultIntent());
		assertEquals(count + "/30", ((TextView) camera.findViewById(R.id.camera_leftpiccount)).getText().toString());

		Activity send = click(camera, R.id.camera_save);
		((EditText) send.findViewById(R.id.et_title)).setText(title);
		send.findViewById(R.id.send).performClick();
		assertTrue(send.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
	}

	private Activity click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return open(shadowOf(activity).getNextStartedActivity());
	}

	/** The splash, then the main screen it opens, with the UploadService it starts. */
	private Activity mainScreen() throws Exception {
		Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		settle(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity main = open(shadowOf(splash).getNextStartedActivity());
		runUploadService();
		return main;
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		mScreens.add(screen);
		return screen.get();
	}

	/** A small real image in the camera folder, added to the media store as the camera app would. */
	private static String photo(String name) throws Exception {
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

	// ---------------------------------------------------------------- the system's part

	/** The active network: a ConnectivityManager.TYPE_*, or -1 for none. */
	private static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	/** Delivers the UploadService starts asked for so far, to one running service, as the system does. */
	private void runUploadService() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(UploadService.class.getName())) {
				if (mUploads == null) {
					mUploads = Robolectric.buildService(UploadService.class, intent).create();
				}
				mUploads.withIntent(intent).startCommand(0, ++mStarts);
			}
		}
	}

	private void listen(String... actions) {
		DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		mListener = broadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
			@Override
			public void onReceive(String action, int status, Bundle extras) {
				mReceived.add(new Object[] { action, extras });
			}
		});
		broadcast.registerReceiver(mListener, filter);
	}

	// ---------------------------------------------------------------- what is seen

	/** The user's published album on the stand-in, or null. */
	private static Store.Album published(int user) {
		return server.read(s -> {
			for (Store.Album a : s.albums.values()) {
				if (a.user_id == user && a.status == 1) {
					return a;
				}
			}
			return null;
		});
	}

	private static byte[] uploaded(String url) {
		return server.read(s -> s.files.get(url.substring(url.indexOf("/files/") + "/files/".length())).data);
	}

	private static List<Album> albums(ListView list) {
		List<Album> shown = new ArrayList<Album>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Album) {
				shown.add((Album) adapter.getItem(i));
			}
		}
		return shown;
	}
}
