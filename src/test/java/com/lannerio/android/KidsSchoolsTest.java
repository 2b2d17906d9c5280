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
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannerio.android.db.account.Account;
import com.lannerio.android.db.account.AccountDbUtils;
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
import com.lannerio.android.ui.LoginActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.SelectChildActivity;
import com.lannerio.android.ui.SettingActivity;
import com.lannerio.android.ui.SplashActivity;
import com.lannerio.android.ui.widget.calendarview.MonthCellDescriptor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import stubserver.Store;
import stubstart.StartApp;

/** Step 7: kids, their parents, schools and classes, and the weight and leave calendars. */
public class KidsSchoolsTest extends AppTestBase {

	/** The app's background tasks read AppContext and the login, which go when a test ends: they finish first. */
	@After
	public void awaitBackgroundTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		settle(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

	/** The phone passes to the next user: its screens are closed and the stored login is logged out. */
	private void nextUser() {
		awaitBackgroundTasks();
		StartApp.destroyLaunched();
		AccountDbUtils accounts = AppContext.getInstance().mAccountManager.getAccountDbUtils();
		accounts.loginOut(accounts.getCurrentLoginAccount());
		AppContext.getInstance().mAccountManager.LoginOut();
	}

	private static Activity next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		assertTrue("nothing started from " + from, settle(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
		return StartApp.launch(next[0]);
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Splash → login → "register" → RegistActivity's three panels; returns the screen registration opens. */
	private static Activity register(String mobile, String name) throws Exception {
		Activity login = next(launch(SplashActivity.class, null));
		assertTrue(login instanceof LoginActivity);
		login.findViewById(R.id.bt_create_account).performClick();
		Activity regist = next(login);
		((EditText) regist.findViewById(R.id.et_regist_phonenumber)).setText(mobile);
		regist.findViewById(R.id.bt_get_code).performClick();
		assertTrue(settle(() -> regist.findViewById(R.id.ll_checkcode_layout).isShown()));
		((EditText) regist.findViewById(R.id.et_auth_code)).setText(server.lastCode(mobile));
		regist.findViewById(R.id.bt_auth_code).performClick();
		assertTrue(settle(() -> regist.findViewById(R.id.ll_passwordset_layout).isShown()));
		((EditText) regist.findViewById(R.id.et_password)).setText("secret1");
		((EditText) regist.findViewById(R.id.et_username)).setText(name);
		regist.findViewById(R.id.bt_password_set).performClick();
		return next(regist);
	}

	/** A signed-up parent: main screen → "my kid" tab → settings → his kid in the kid list. */
	private static KidInfoActivity kidInfo(String mobile) throws Exception {
		signUp(mobile, "secret1");
		MainTabsActivity main = (MainTabsActivity) next(launch(SplashActivity.class, null));
		Activity baby = main.getLocalActivityManager().getActivity("tab_babyrecord");
		baby.findViewById(R.id.setting).performClick();
		SettingActivity settings = (SettingActivity) next(baby);
		click((ListView) settings.findViewById(R.id.baby_list), 0);
		return (KidInfoActivity) next(settings);
	}

	private static long kidId() {
		return AppContext.getInstance().mAccountManager.getCurrentAccount().kids.get(0).getKid_id();
	}

	private static Store.Kid serverKid(long kidId) {
		return server.read(s -> s.kids.get(kidId));
	}

	private static Children storedKid(long kidId) {
		return new ChildrenDbUtils(AppContext.getInstance().mDbManager).queryChildById(kidId);
	}

	@Test
	public void registrationCreatesTheFirstKid() throws Exception {
		Activity create = register("13800000071", "妈妈71");
		assertTrue(create instanceof CreateChildActivity);
		((EditText) create.findViewById(R.id.tv_babyname)).setText("小红");
		create.findViewById(R.id.bt_next).performClick();
		assertTrue(next(create) instanceof MainTabsActivity);

		Account account = new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount();
		assertEquals(1, account.kids.size());
		assertEquals("小红", account.kids.get(0).getName());
		Store.Kid kid = serverKid(account.kids.get(0).getKid_id());
		assertEquals("小红", kid.name);
		assertTrue(kid.parents.containsKey(account.getUser_id()));
		assertEquals("the birth shown is the one sent", text(create, R.id.tv_birthday), kid.birth);
	}

	@Test
	public void editedNameAndBirthAreStoredAndServed() throws Exception {
		KidInfoActivity info = kidInfo("13800000072");
		long kidId = kidId();
		info.findViewById(R.id.rl_kid_birth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2019, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2019年6月1日", text(info, R.id.tv_kid_birth));

		info.findViewById(R.id.rl_kid_name).performClick();
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		Activity editor = StartApp.launch(edit.intent);
		assertTrue(editor instanceof EditKidInfoActivity);
		((EditText) editor.findViewById(R.id.et_info)).setText("小刚");
		editor.findViewById(R.id.bt_sure).performClick();
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		assertTrue(settle(info::isFinishing));
		assertEquals("小刚", serverKid(kidId).name);
		assertEquals("2019年6月1日", serverKid(kidId).birth);
		assertEquals("小刚", storedKid(kidId).getName());
		LoginHandler profile = new Gson().fromJson(
				AppContext.getInstance().mNetManager.sendHttpGetRequest("profile", null), LoginHandler.class);
		assertEquals("小刚", profile.data.kids.get(0).getName());
		assertEquals("2019年6月1日", profile.data.kids.get(0).getBirth());
	}

	@Test
	public void avatarPickedAndCroppedIsUploaded() throws Exception {
		KidInfoActivity info = kidInfo("13800000073");
		long kidId = kidId();
		info.findViewById(R.id.iv_kid_avatar).performClick();
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		Bitmap cropped = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		assertTrue(settle(() -> !serverKid(kidId).avatar_url.isEmpty()));
		String url = serverKid(kidId).avatar_url;
		assertTrue(settle(() -> url.equals(storedKid(kidId).avatar_url)));
		assertEquals("image/jpeg", server.read(s -> s.files.get(url.substring(url.indexOf("/files/") + 7)).contentType));
	}

	@Test
	public void invitedParentSeesAndConfirmsTheKid() throws Exception {
		KidInfoActivity info = kidInfo("13800000074");
		long kidId = kidId();
		info.findViewById(R.id.module_parent_list).findViewById(R.id.bt_kidinfo_add).performClick();
		Activity add = next(info);
		((EditText) add.findViewById(R.id.et_parent_role)).setText("爸爸");
		((EditText) add.findViewById(R.id.et_parent_phone)).setText("13800000075");
		add.findViewById(R.id.bt_sure).performClick();
		assertTrue(settle(add::isFinishing));
		assertTrue(new ParentDbUtils(AppContext.getInstance().mDbManager).queryParentByKidAndMobile(kidId, "13800000075").getUnconfirm());
		// The same number again for this kid is refused on the phone.
		info.findViewById(R.id.module_parent_list).findViewById(R.id.bt_kidinfo_add).performClick();
		Activity again = next(info);
		((EditText) again.findViewById(R.id.et_parent_role)).setText("爸爸");
		((EditText) again.findViewById(R.id.et_parent_phone)).setText("13800000075");
		again.findViewById(R.id.bt_sure).performClick();
		assertEquals(again.getString(R.string.tips_has_added), ShadowToast.getTextOfLatestToast());
		assertEquals(1L, (long) server.read(s -> s.invitations.stream().filter(i -> i.kid_id == kidId).count()));
		nextUser();

		Activity select = register("13800000075", "爸爸75");
		assertTrue(select instanceof SelectChildActivity);
		ListView kids = (ListView) select.findViewById(R.id.child_panel);
		assertEquals(1, kids.getAdapter().getCount());
		View row = kids.getAdapter().getView(0, null, kids);
		assertEquals("小明", ((TextView) row.findViewById(R.id.tv_kid_name)).getText().toString());
		((CheckBox) row.findViewById(R.id.cb_ischecked)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		select.findViewById(R.id.bt_next).performClick();
		assertTrue(next(select) instanceof MainTabsActivity);

		int userId = AppContext.getInstance().mAccountManager.getCurrentAccount().getUser_id();
		assertTrue(settle(() -> storedKid(kidId) != null));
		assertEquals("爸爸", serverKid(kidId).parents.get(userId));
		assertEquals("小明", storedKid(kidId).getName());
	}

	@Test
	public void declinedInviteLeadsToCreatingOwnKid() throws Exception {
		Activity create = register("13800000081", "妈妈81");
		((EditText) create.findViewById(R.id.tv_babyname)).setText("小兰");
		((EditText) create.findViewById(R.id.tv_mobilenumber)).setText("13800000082");
		create.findViewById(R.id.bt_next).performClick();
		assertTrue(next(create) instanceof MainTabsActivity);
		nextUser();

		Activity select = register("13800000082", "爸爸82");
		assertTrue(select instanceof SelectChildActivity);
		select.findViewById(R.id.bt_next).performClick();
		Activity own = next(select);
		assertTrue(own instanceof CreateChildActivity);
		assertTrue(settle(() -> server.read(s -> s.invitations.stream().anyMatch(i -> i.mobile.equals("13800000082") && i.state == 2))));
		((EditText) own.findViewById(R.id.tv_babyname)).setText("小强");
		own.findViewById(R.id.bt_next).performClick();
		assertTrue(next(own) instanceof MainTabsActivity);
		int userId = AppContext.getInstance().mAccountManager.getCurrentAccount().getUser_id();
		assertEquals("[小强]", server.read(s -> s.kids.values().stream().filter(k -> k.parents.containsKey(userId)).map(k -> k.name)
				.collect(Collectors.toList())).toString());
	}

	@Test
	public void schoolFoundClassPickedAndJoined() throws Exception {
		KidInfoActivity info = kidInfo("13800000076");
		long kidId = kidId();
		info.findViewById(R.id.module_class_list).findViewById(R.id.bt_kidinfo_add).performClick();
		Activity search = next(info);
		((EditText) search.findViewById(R.id.et_info)).setText("彩虹");
		search.findViewById(R.id.bt_search).performClick();
		ListView schools = (ListView) search.findViewById(R.id.lv_school_list);
		assertTrue(settle(() -> schools.isShown() && schools.getAdapter().getCount() == 1));
		click(schools, 0);
		Activity classList = next(search);
		assertEquals("彩虹幼儿园", text(classList, R.id.title_name));
		ListView classes = (ListView) classList.findViewById(R.id.lv_class_list);
		assertTrue(settle(() -> classes.getAdapter().getCount() == 1));
		click(classes, 0);
		Activity classInfo = next(classList);
		assertTrue(classInfo instanceof ClassInfoActivity);
		assertEquals("大一班", text(classInfo, R.id.tv_classes_name));
		classInfo.findViewById(R.id.bt_join_school).performClick();

		Intent[] back = new Intent[1];
		assertTrue(settle(() -> (back[0] = shadowOf(classInfo).getNextStartedActivity()) != null));
		assertTrue(search.isFinishing() && classList.isFinishing() && classInfo.isFinishing());
		// KidInfoActivity is singleTop: the one below gets the intent, then comes back.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(info, back[0]);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		assertEquals(2, ((ListView) info.findViewById(R.id.module_class_list).findViewById(R.id.lv_module_list)).getAdapter().getCount());
		AlertDialog joined = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.tips_joinschool_success), shadowOf(joined).getMessage().toString());
		assertTrue(server.read(s -> s.joins.stream().anyMatch(j -> j.kid_id == kidId && j.class_id == 21)));
	}

	@Test
	public void classKidsListShowsTheClassAndOpensOwnKid() throws Exception {
		long other = signUp("13800000077", "secret1").kids.get(0).getKid_id();
		nextUser();
		long own = signUp("13800000078", "secret1").kids.get(0).getKid_id();
		Activity record = launch(KidsRecordActivity.class, null);
		ListView list = (ListView) record.findViewById(R.id.lv_content);
		long inClass = server.read(s -> s.joins.stream().filter(j -> j.class_id == 11 && !j.unconfirm).count());
		assertTrue(settle(() -> list.getAdapter().getCount() == inClass));
		List<Long> shown = new ArrayList<Long>();
		for (int i = 0; i < inClass; i++) {
			shown.add(((Kid) list.getAdapter().getItem(i)).getId());
		}
		assertTrue(shown.contains(own) && shown.contains(other));
		assertTrue(settle(() -> new KidRecordDbUtils().queryAllDatas().size() == inClass));

		click(list, shown.indexOf(own));
		Activity info = next(record);
		assertTrue(info instanceof KidInfoActivity);
		assertEquals("小明", text(info, R.id.tv_babyname));
	}

	@Test
	public void weightEnteredShowsOnTheCalendar() throws Exception {
		KidInfoActivity info = kidInfo("13800000079");
		long kidId = kidId();
		server.read(s -> {
			Store.Measure weight = new Store.Measure();
			weight.kid_id = kidId;
			weight.type = "weight";
			weight.value = 16.5f;
			weight.date = (int) (System.currentTimeMillis() / 1000);
			return s.measures.add(weight);
		});

		info.findViewById(R.id.rl_kid_weight).performClick();
		Activity calendar = next(info);
		assertTrue(calendar instanceof CalendarWeightActivity);
		String shown = info.getString(R.string.calendar_weight_value, 16.5f);
		assertTrue(settle(() -> StartApp.visibleTexts(calendar).stream().anyMatch(t -> t.endsWith("\n" + shown))));
	}

	@Test
	public void leaveTakenAndCancelledOnTheClassCalendar() throws Exception {
		KidInfoActivity info = kidInfo("13800000083");
		long kidId = kidId();
		click((ListView) info.findViewById(R.id.module_class_list).findViewById(R.id.lv_module_list), 0);
		Activity calendar = next(info);
		assertTrue(calendar instanceof CalendarSelectActivity);
		TextView[] today = new TextView[1];
		assertTrue(settle(() -> (today[0] = todayCell(calendar.getWindow().getDecorView())) != null));
		String leave = info.getString(R.string.calendar_leave_mark);

		today[0].performClick();
		assertTrue(settle(() -> today[0].getText().toString().endsWith("\n" + leave)));
		assertEquals(1, (int) server.read(s -> (int) s.leaves.stream().filter(l -> l.kid_id == kidId && l.clase_id == 11).count()));

		today[0].performClick();
		assertTrue(settle(() -> !today[0].getText().toString().contains(leave)));
		assertTrue(server.read(s -> s.leaves.stream().noneMatch(l -> l.kid_id == kidId)));
	}

	private static TextView todayCell(View view) {
		Object tag = view.getTag();
		if (tag instanceof MonthCellDescriptor && ((MonthCellDescriptor) tag).isToday() && ((MonthCellDescriptor) tag).isCurrentMonth()) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = todayCell(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
