/*
 * Tests the class cameras and a camera settings command. The first test signs up a parent with a
 * kid in class 11, opens the class wall tab, and checks the camera list and its taps. The second
 * builds the camera menu's package-private command classes by reflection and runs the
 * read-then-set sequence against the ShadowBaiduCam shadow, which records the commands each camera
 * receives.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cms.cmsCmdStruct;
import com.lannerio.android.bean.CameraInfo;
import com.lannerio.android.ui.CameraInfoListActvity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.VideoViewPlayingActivity;
import com.lannerio.android.ui.adapter.CameraListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import stubstart.ShadowBaiduCam;

/** The class cameras from the class wall, and the camera settings commands (library part). */
@Config(shadows = ShadowBaiduCam.class)
public class CamerasTest extends AppTestBase {

	@Test
	public void theClassWallsLiveButtonListsTheCamerasAndPlaysAnAvailableOne() throws Exception {
		signUp("13800001001", "secret");
		Activity wall = tab(mainScreen(), R.id.albumwall_tab, MainTabsActivity.TAB_ALBUMWALL);
		tap(wall, R.id.live);
		CameraInfoListActvity cameras = (CameraInfoListActvity) next(wall);
		ListView list = (ListView) cameras.findViewById(R.id.camera_listview);
		CameraListAdapter adapter = (CameraListAdapter) list.getAdapter();
		// The list fills after the camera request is answered, so the test waits for all three
		// rows.
		assertTrue(settle(() -> adapter.getCount() == 3));

		// The stand-in's cameras of the school and of class 11, each with its state.
		String[][] shown = { { "阳光幼儿园", "操场", "在线" }, { "小一班", "小一班教室", "在线" }, { "", "小一班午睡室", "已关闭" } };
		for (int i = 0; i < shown.length; i++) {
			View row = adapter.getView(i, null, list);
			// Only rows 0 and 1 show a section header; row 2's is gone, so its expected header
			// text is empty and is never compared.
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.section_header).getVisibility());
			if (i < 2) {
				assertEquals(shown[i][0], text(row, R.id.section_header));
			}
			assertEquals(shown[i][1], text(row, R.id.tv_cameradescr));
			assertEquals(shown[i][2], text(row, R.id.tv_camera_status));
		}

		// A tap on the class camera plays its stream from the stand-in.
		tapRow(list, 1);
		VideoViewPlayingActivity player = (VideoViewPlayingActivity) next(cameras);
		CameraInfo classCamera = adapter.getItem(1);
		assertEquals("http://backend.example/streams/cam-011", classCamera.url);
		assertEquals(classCamera.url,
				shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());

		// The powered-off one opens nothing and says so.
		tapRow(list, 2);
		// The closed camera starts no screen; only a toast is shown.
		assertNull(shadowOf(cameras).getNextStartedActivity());
		assertEquals(cameras.getString(R.string.camera_live_hasstoped), ShadowToast.getTextOfLatestToast());
	}

	/** The cms classes are package-private, as the vendor's menu creating them was: built by their one constructor. */
	private static Object cms(String name, Object... args) throws Exception {
		// Relies on each of these classes declaring exactly one constructor; args must follow its
		// parameter order.
		Constructor<?> constructor = Class.forName("com.cms.iermu.cms." + name).getDeclaredConstructors()[0];
		// Needed because the constructors are not public.
		constructor.setAccessible(true);
		return constructor.newInstance(args);
	}

	@Test
	public void recordOffReadsTheCameraThenSendsByteThreeOneAndLeavesTheRest() throws Exception {
		// A bare activity is enough as the context for the command's runnable and dialogs.
		Activity screen = launch(Activity.class, null);
		BaiduCam cam = new BaiduCam();
		List<Message> replies = new ArrayList<Message>();
		// Message.obtain(msg) keeps a copy, because the looper recycles the original message once
		// it has been dispatched.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg)));

		// The camera's parameters (74/40), as the settings menu reads them first.
		new Thread((Runnable) cms("FetchCmdRunnable", cam, "cam-011", screen, handler)).start();
		assertTrue(settle(() -> !replies.isEmpty()));
		assertEquals(0, replies.get(0).what);
		cmsCmdStruct cached = (cmsCmdStruct) replies.get(0).obj;
		// Before the change, byte 3 of the cached parameters is 0.
		assertEquals(0, cached.bParams[3]);

		// Recording off chosen and confirmed.
		RadioButton rbOn = new RadioButton(screen);
		// Unchecked "on" means recording off is the choice.
		rbOn.setChecked(false);
		((DialogInterface.OnClickListener) cms("RecordOnOffClickListener", cached, rbOn, screen, cam, "cam-011"))
				.onClick(null, DialogInterface.BUTTON_POSITIVE);
		// The first click only asks for confirmation; tapping the dialog's positive button sends
		// the command.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Two commands reach the camera: the parameter fetch, then the set.
		assertTrue(settle(() -> ShadowBaiduCam.received("cam-011").size() == 2));

		JSONObject sent = new JSONObject(ShadowBaiduCam.received("cam-011").get(1));
		assertEquals(75, sent.getInt("main_cmd"));
		assertEquals(43, sent.getInt("sub_cmd"));
		// Only the fourth byte carries a value (01); every other byte is FF.
		assertEquals("FFFFFF01FFFFFFFF", sent.getString("params"));
		// The camera's stored byte 3 has moved from the 0 read earlier to 1.
		assertEquals(1, ShadowBaiduCam.params("cam-011")[3]);
	}
}
