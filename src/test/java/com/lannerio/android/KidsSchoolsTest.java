/*
 * Drives the kid, parent, school, class, weight and leave screens end to end and checks each
 * change in three places: the server's Store (read or edited through server.read), the local
 * database and the screens. Helpers chain screens by tapping a view and taking the activity it
 * started with next(), so every step needs the one before it to have launched its screen. Most
 * tests sign up a fresh number, and kidId, serverKid and storedKid then find that account's first
 * kid. Asynchronous results are polled through settle, and the tests assert its boolean result.
 */
package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannerio.android.db.account.Children;
import com.lannerio.android.db.account.ChildrenDbUtils;
import com.lannerio.android.db.account.ParentDbUtils;
import com.lannerio.android.db.common.Kid;
import com.lannerio.android.db.common.KidRecordDbUtils;
import com.lannerio.android.net.handler.LoginHandler;
import com.lannerio.android.ui.CalendarSelectActivity;
import com.lannerio.android.ui.CalendarWeightActivity;
import com.lannerio.android.ui.ClassInfoActivity;
import com.lannerio.android.ui.CreateChildActivity;
import com.lannerio.android.ui.EditKidInfoActivity;
import com.lannerio.android.ui.KidInfoActivity;
import com.lannerio.android.ui.KidsRecordActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.SelectChildActivity;
import com.lannerio.android.ui.SettingActivity;
import com.lannerio.android.ui.widget.calendarview.MonthCellDescriptor;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;
import stubstart.StartApp;

/** Kids, their parents, schools and classes, and the weight and leave calendars. */
public class KidsSchoolsTest extends AppTestBase {

	/** Splash → login → "register" → RegistActivity's three panels; returns the screen registration opens. */
	private static Activity register(String mobile, String name) {
		// Each tap starts the screen the next line takes, so the order is fixed; throughPanels
		// fills the registration panels with the given mobile, name and a fixed password.
		Activity login = loginScreen();
		tap(login, R.id.bt_create_account);
		Activity regist = next(login);
		throughPanels(regist, mobile, name, "secret1");
		return next(regist);
	}

	/** A signed-up parent: main screen → "my kid" tab → settings → his kid in the kid list. */
	private static KidInfoActivity kidInfo(String mobile) {
		// Row 0 of the settings kid list is tapped, so the info screen shows the account's first
		// kid, the same one kidId later reads.
		signUp(mobile, "secret1");
		Activity baby = tab(mainScreen(), R.id.babyrecord_tab, MainTabsActivity.TAB_BABYRECORD);
		tap(baby, R.id.setting);
		SettingActivity settings = (SettingActivity) next(baby);
		tapRow((ListView) settings.findViewById(R.id.baby_list), 0);
		return (KidInfoActivity) next(settings);
	}

	/** The kid's "add parent": the invitation screen, once a role and phone are sent from it. */
	private static Activity invite(KidInfoActivity info, String role, String mobile) {
		// The add button is looked up inside the parent module, because the class module holds its
		// own view with the same id (see schoolFoundClassPickedAndJoined).
		tap(info.findViewById(R.id.module_parent_list).findViewById(R.id.bt_kidinfo_add));
		Activity add = next(info);
		type(add, R.id.et_parent_role, role);
		type(add, R.id.et_parent_phone, mobile);
		// Returns without waiting, so a caller can either settle on isFinishing or check the
		// refusal toast the screen shows instead.
		tap(add, R.id.bt_sure);
		return add;
	}

	/**
	 * Takes the first kid of the account logged in now, which after kidInfo is the kid that row 0
	 * of the settings list opened.
	 */
	private static long kidId() {
		return AppContext.getInstance().mAccountManager.getCurrentAccount().kids.get(0).getKid_id();
	}

	/**
	 * Reads the server record at the moment of the call, so callers re-read it inside settle
	 * lambdas to see later changes.
	 */
	private static Store.Kid serverKid(long kidId) {
		return server.read(s -> s.kids.get(kidId));
	}

	/**
	 * Looks in the phone's database, not the server, and can give null while the phone has no such
	 * kid, which the invited-parent test waits on.
	 */
	private static Children storedKid(long kidId) {
		return new ChildrenDbUtils(AppContext.getInstance().mDbManager).queryChildById(kidId);
	}

	@Test
	public void editedNameAndBirthAreStoredAndServed() throws Exception {
		KidInfoActivity info = kidInfo("13800000072");
		long kidId = kidId();
		tap(info, R.id.rl_kid_birth);
		// The birth row opens a date picker; DatePicker months are zero-based, so month 5 here is
		// June, which the label shows below.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2019, 5, 1);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// Idling the main looper runs the picker's positive-button callback before the label is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2019年6月1日", text(info, R.id.tv_kid_birth));

		tap(info, R.id.rl_kid_name);
		// The name row starts its editor for a result; the test launches that intent itself and
		// later hands the editor's result back by hand.
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		Activity editor = StartApp.launch(edit.intent);
		assertTrue(editor instanceof EditKidInfoActivity);
		type(editor, R.id.et_info, "小刚");
		tap(editor, R.id.bt_sure);
		// Delivers the editor's result intent to the info screen as its activity result for the
		// name edit.
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		// The info screen finishing is the point after which the name and birth are checked on the
		// server, in the local database and in a fresh profile fetch.
		assertTrue(settle(info::isFinishing));
		assertEquals("小刚", serverKid(kidId).name);
		assertEquals("2019-06-01", serverKid(kidId).birth);
		assertEquals("小刚", storedKid(kidId).getName());
		// The profile is fetched through the app's own network manager and parsed as a login
		// response, which checks what a later login would receive.
		LoginHandler profile = new Gson().fromJson(
				AppContext.getInstance().mNetManager.sendHttpGetRequest("profile", null), LoginHandler.class);
		assertEquals("小刚", profile.data.kids.get(0).getName());
		assertEquals("2019-06-01", profile.data.kids.get(0).getBirth());
	}

	@Test
	public void avatarPickedAndCroppedIsUploaded() throws Exception {
		KidInfoActivity info = kidInfo("13800000073");
		long kidId = kidId();
		tap(info, R.id.iv_kid_avatar);
		// Tapping the avatar starts an ACTION_PICK for a result; the content URI handed back must
		// reach the crop intent unchanged.
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		// A 16x16 red bitmap is the crop result, delivered under the "data" extra.
		Bitmap cropped = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The upload is asynchronous: first the server's avatar_url becomes non-empty, then the
		// local record is polled until it holds the same URL.
		assertTrue(settle(() -> !serverKid(kidId).avatar_url.isEmpty()));
		String url = serverKid(kidId).avatar_url;
		assertTrue(settle(() -> url.equals(storedKid(kidId).avatar_url)));
		// The stored file's key is the text after "/files/" (7 characters skipped); its content
		// type shows the bitmap was sent as JPEG.
		assertEquals("image/jpeg", server.read(s -> s.files.get(url.substring(url.indexOf("/files/") + 7)).contentType));
	}

	@Test
	public void invitedParentSeesAndConfirmsTheKid() throws Exception {
		KidInfoActivity info = kidInfo("13800000074");
		// The settings screen has refreshed the kids before the parent invites.
		awaitRequests();
		long kidId = kidId();
		// The first invitation is saved locally as unconfirmed once the add screen finishes.
		Activity add = invite(info, "爸爸", "13800000075");
		assertTrue(settle(add::isFinishing));
		assertTrue(new ParentDbUtils(AppContext.getInstance().mDbManager).queryParentByKidAndMobile(kidId, "13800000075").getUnconfirm());
		// The same number again for this kid is refused on the phone.
		Activity again = invite(info, "爸爸", "13800000075");
		assertEquals(again.getString(R.string.tips_has_added), ShadowToast.getTextOfLatestToast());
		// One invitation for this kid on the server shows the refused second invite never reached
		// it.
		assertEquals(1L, (long) server.read(s -> s.invitations.stream().filter(i -> i.kid_id == kidId).count()));
		logOut();

		// After logout the invited number registers, and registration opens the child selection
		// listing the kid it was invited to.
		Activity select = register("13800000075", "爸爸75");
		assertTrue(select instanceof SelectChildActivity);
		ListView kids = (ListView) select.findViewById(R.id.child_panel);
		assertEquals(1, kids.getAdapter().getCount());
		View row = kids.getAdapter().getView(0, null, kids);
		assertEquals("小明", text(row, R.id.tv_kid_name));
		((CheckBox) row.findViewById(R.id.cb_ischecked)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		tap(select, R.id.bt_next);
		assertTrue(next(select) instanceof MainTabsActivity);

		// The new parent's user id keys the server kid's parents map, and its value is the role
		// given in the invite.
		int userId = AppContext.getInstance().mAccountManager.getCurrentAccount().getUser_id();
		assertTrue(settle(() -> storedKid(kidId) != null));
		// The kid was stored on this phone under the first parent already: wait for the confirmation itself.
		assertTrue(settle(() -> serverKid(kidId).parents.containsKey(userId)));
		assertEquals("爸爸", serverKid(kidId).parents.get(userId));
		assertEquals("小明", storedKid(kidId).getName());
	}

	@Test
	public void declinedInviteLeadsToCreatingOwnKid() throws Exception {
		// The first parent creates a kid and enters the second number, which leaves an invitation
		// for that number.
		Activity create = register("13800000081", "妈妈81");
		type(create, R.id.tv_babyname, "小兰");
		type(create, R.id.tv_mobilenumber, "13800000082");
		tap(create, R.id.bt_next);
		assertTrue(next(create) instanceof MainTabsActivity);
		logOut();

		Activity select = register("13800000082", "爸爸82");
		assertTrue(select instanceof SelectChildActivity);
		// Tapping next with nothing checked declines: the app opens kid creation, and the server's
		// invitation for this number reaches state 2.
		tap(select, R.id.bt_next);
		Activity own = next(select);
		assertTrue(own instanceof CreateChildActivity);
		assertTrue(settle(() -> server.read(s -> s.invitations.stream().anyMatch(i -> i.mobile.equals("13800000082") && i.state == 2))));
		type(own, R.id.tv_babyname, "小强");
		tap(own, R.id.bt_next);
		assertTrue(next(own) instanceof MainTabsActivity);
		int userId = AppContext.getInstance().mAccountManager.getCurrentAccount().getUser_id();
		// Only the kid created here is linked to the new user; the declined kid does not appear.
		assertEquals("[小强]", server.read(s -> s.kids.values().stream().filter(k -> k.parents.containsKey(userId)).map(k -> k.name)
				.collect(Collectors.toList())).toString());
	}

	@Test
	public void schoolFoundClassPickedAndJoined() throws Exception {
		KidInfoActivity info = kidInfo("13800000076");
		long kidId = kidId();
		// The class module's add button opens the school search.
		tap(info.findViewById(R.id.module_class_list).findViewById(R.id.bt_kidinfo_add));
		Activity search = next(info);
		type(search, R.id.et_info, "彩虹");
		tap(search, R.id.bt_search);
		ListView schools = (ListView) search.findViewById(R.id.lv_school_list);
		// Search results arrive asynchronously, so the list is polled until it is shown with
		// exactly one school.
		assertTrue(settle(() -> schools.isShown() && schools.getAdapter().getCount() == 1));
		tapRow(schools, 0);
		Activity classList = next(search);
		assertEquals("彩虹幼儿园", text(classList, R.id.title_name));
		ListView classes = (ListView) classList.findViewById(R.id.lv_class_list);
		assertTrue(settle(() -> classes.getAdapter().getCount() == 1));
		tapRow(classes, 0);
		Activity classInfo = next(classList);
		assertTrue(classInfo instanceof ClassInfoActivity);
		assertEquals("大一班", text(classInfo, R.id.tv_classes_name));
		tap(classInfo, R.id.bt_join_school);

		// Joining starts KidInfoActivity again and finishes the three screens above it; nextIntent
		// takes that intent without launching it.
		Intent back = nextIntent(classInfo);
		assertTrue(search.isFinishing() && classList.isFinishing() && classInfo.isFinishing());
		// KidInfoActivity is singleTop: the one below gets the intent, then comes back.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(info, back);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		// Two rows: the class the kid was placed in at sign-up plus the one just joined.
		assertEquals(2, ((ListView) info.findViewById(R.id.module_class_list).findViewById(R.id.lv_module_list)).getAdapter().getCount());
		AlertDialog joined = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.tips_joinschool_success), shadowOf(joined).getMessage().toString());
		// The server records the join for class 21, the class listed under the school found.
		assertTrue(server.read(s -> s.joins.stream().anyMatch(j -> j.kid_id == kidId && j.class_id == 21)));
	}

	@Test
	public void classKidsListShowsTheClassAndOpensOwnKid() throws Exception {
		// Two accounts are signed up so the class holds kids of different parents; only the second
		// stays logged in.
		long other = signUp("13800000077", "secret1").kids.get(0).getKid_id();
		logOut();
		long own = signUp("13800000078", "secret1").kids.get(0).getKid_id();
		Activity record = launch(KidsRecordActivity.class, null);
		ListView list = (ListView) record.findViewById(R.id.lv_content);
		// The expected count comes from all confirmed joins to class 11 in the store, not only
		// these two kids.
		long inClass = server.read(s -> s.joins.stream().filter(j -> j.class_id == 11 && !j.unconfirm).count());
		assertTrue(settle(() -> list.getAdapter().getCount() == inClass));
		List<Long> shown = new ArrayList<Long>();
		for (int i = 0; i < inClass; i++) {
			shown.add(((Kid) list.getAdapter().getItem(i)).getId());
		}
		assertTrue(shown.contains(own) && shown.contains(other));
		// The same number of rows is cached in the local kid-record table.
		assertTrue(settle(() -> new KidRecordDbUtils().queryAllDatas().size() == inClass));

		// Tapping the logged-in parent's own kid opens its info screen.
		tapRow(list, shown.indexOf(own));
		Activity info = next(record);
		assertTrue(info instanceof KidInfoActivity);
		assertEquals("小明", text(info, R.id.tv_babyname));
	}

	@Test
	public void aKidNotStoredOnThePhoneOpensItsScreenAllTheSame() throws Exception {
		signUp("13800000084", "secret1");
		Intent intent = new Intent();
		// An id that no account here holds; the screen has to stay open, not finish, when the
		// local record is missing.
		intent.putExtra("kid", 999999L);
		assertTrue(!launch(KidInfoActivity.class, intent).isFinishing());
	}

	@Test
	public void aClassChangedWithinTheSchoolReplacesTheStoredClass() throws Exception {
		signUp("13800000080", "secret1");
		long kidId = kidId();
		// After sign-up the local record starts with class 11.
		assertEquals(Long.valueOf(11), storedKid(kidId).schools.get(0).getClass_id());
		// The school moves the kid from 小一班 to its 中一班; the settings screen fetches the profile.
		server.read(s -> s.joins.stream().filter(j -> j.kid_id == kidId).findFirst().get().class_id = 12);
		launch(SettingActivity.class, null);
		// The old class goes before the new one is stored.
		assertTrue(settle(() -> storedKid(kidId).schools.stream().anyMatch(school -> school.getClass_id() == 12)));
		// Exactly one school entry remains, so the class-11 entry was replaced rather than kept
		// beside class 12.
		assertEquals(1, storedKid(kidId).schools.size());
	}

	@Test
	public void weightEnteredShowsOnTheCalendar() throws Exception {
		KidInfoActivity info = kidInfo("13800000079");
		long kidId = kidId();
		// A weight is added straight into the server store, dated now in Unix seconds so it falls
		// on today's cell.
		server.read(s -> {
			Store.Measure weight = new Store.Measure();
			weight.kid_id = kidId;
			weight.type = "weight";
			weight.value = 16.5f;
			weight.date = (int) (System.currentTimeMillis() / 1000);
			return s.measures.add(weight);
		});

		tap(info, R.id.rl_kid_weight);
		Activity calendar = next(info);
		assertTrue(calendar instanceof CalendarWeightActivity);
		// The expected text uses the app's own format string, and a cell shows its value after a
		// line break following the day.
		String shown = info.getString(R.string.calendar_weight_value, 16.5f);
		assertTrue(settle(() -> StartApp.visibleTexts(calendar).stream().anyMatch(t -> t.endsWith("\n" + shown))));
	}

	@Test
	public void leaveTakenAndCancelledOnTheClassCalendar() throws Exception {
		KidInfoActivity info = kidInfo("13800000083");
		long kidId = kidId();
		// Row 0 of the class module is the kid's class, and it opens the leave calendar.
		tapRow((ListView) info.findViewById(R.id.module_class_list).findViewById(R.id.lv_module_list), 0);
		Activity calendar = next(info);
		assertTrue(calendar instanceof CalendarSelectActivity);
		// A one-element array lets the settle lambda keep the cell it found for the later taps.
		TextView[] today = new TextView[1];
		assertTrue(settle(() -> (today[0] = todayCell(calendar.getWindow().getDecorView())) != null));
		String leave = info.getString(R.string.calendar_leave_mark);

		// The first tap takes leave for today; the server then holds one leave for this kid under
		// clase_id 11.
		tap(today[0]);
		assertTrue(settle(() -> today[0].getText().toString().endsWith("\n" + leave)));
		assertEquals(1, (int) server.read(s -> (int) s.leaves.stream().filter(l -> l.kid_id == kidId && l.clase_id == 11).count()));

		// A second tap on the same cell cancels it, removing the mark and every leave of this kid
		// from the server.
		tap(today[0]);
		assertTrue(settle(() -> !today[0].getText().toString().contains(leave)));
		assertTrue(server.read(s -> s.leaves.stream().noneMatch(l -> l.kid_id == kidId)));
	}

	/**
	 * Depth-first search for the cell whose descriptor is today and in the current month; a today
	 * cell outside the current month is skipped.
	 */
	private static TextView todayCell(View view) {
		Object tag = view.getTag();
		if (tag instanceof MonthCellDescriptor && ((MonthCellDescriptor) tag).isToday() && ((MonthCellDescriptor) tag).isCurrentMonth()) {
			return (TextView) view;
		}
		// The loop condition also checks for ViewGroup, so leaf views fall through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = todayCell(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
