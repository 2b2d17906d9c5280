package com.lannerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.lannerio.android.manager.MediaPlayManager;
import com.lannerio.android.manager.NetManager;
import com.lannerio.android.pulltolistview.PullToRefreshListView;
import com.lannerio.android.ui.ArticleDetailActivity;
import com.lannerio.android.ui.HomeworkArticleDetailActivity;
import com.lannerio.android.ui.MainTabsActivity;
import com.lannerio.android.ui.MainTabsFragmentActivity;
import com.lannerio.android.ui.ParentAskActivity;
import com.lannerio.android.ui.ProfessionClassDetailActivity;
import com.lannerio.android.ui.QaDetailActivity;
import com.lannerio.android.ui.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContentQaTest extends AppTestBase {

	private static final String GEN = "http://backend.example/files/gen/";

	/** The stand-in serves all the class's tests: the questions and replies they post go again. */
	@After
	public void takeAwayPostedQuestions() {
		server.read(s -> {
			s.qas.values().forEach(q -> q.replies.removeIf(r -> r.post_by_id != 0));
			return s.qas.values().removeIf(q -> q.post_by_id != 0);
		});
	}

	/** A parent from the start: signed up, the app launched, the notices tab's jingzhun button tapped. */
	private static MainTabsFragmentActivity openJingzhun(String mobile) {
		signUp(mobile, "secret");
		Activity notify = tab(mainScreen(), R.id.notify_tab, MainTabsActivity.TAB_NOTIFY);
		tap(notify, R.id.jingzhun);
		return (MainTabsFragmentActivity) next(notify);
	}

	/**
	 * Selects tab i, as a tap on its indicator does (Robolectric's TabHost keeps the indicators out of
	 * the TabWidget, so they take no taps), and returns the fragment it shows.
	 */
	private static View tab(View root, int hostId, FragmentManager fm, int i) {
		FragmentTabHost host = (FragmentTabHost) root.findViewById(hostId);
		host.setCurrentTab(i);
		fm.executePendingTransactions();
		return fm.findFragmentByTag(host.getCurrentTabTag()).getView();
	}

	/** The jingzhun screen's tab i. */
	private static View tab(MainTabsFragmentActivity jz, int i) {
		return tab(jz.getWindow().getDecorView(), android.R.id.tabhost, jz.getSupportFragmentManager(), i);
	}

	/** The Q&A tab's inner tab i: newest, mine, search. */
	private static View qaTab(MainTabsFragmentActivity jz, int i) {
		tab(jz, 3);
		Fragment qa = jz.getSupportFragmentManager().findFragmentByTag("3");
		return tab(qa.getView(), R.id.tabhost, qa.getChildFragmentManager(), i);
	}

	private static ListAdapter adapter(View root, int id) {
		return adapter(list(root, id));
	}

	/** What the view with this id shows in each row of the list. */
	private static List<String> rows(ListAdapter adapter, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(text(adapter.getView(i, null, null), id));
		}
		return texts;
	}

	private static List<String> settleRows(View root, int listId, int rowId, int count) {
		settle(() -> adapter(root, listId).getCount() == count);
		return rows(adapter(root, listId), rowId);
	}

	private static Fragment fragment(FragmentActivity activity, String tag) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void playable(String... urls) {
		for (String url : urls) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
	}

	/** The professional classes tab (newest first: the video class, then the audio class) → class i's screen. */
	private static ProfessionClassDetailActivity openClass(MainTabsFragmentActivity jz, int i) {
		View classes = tab(jz, 2);
		settle(() -> adapter(classes, R.id.mediaalbum_listview).getCount() == 2);
		tapRow(list(classes, R.id.mediaalbum_listview), i);
		ProfessionClassDetailActivity detail = (ProfessionClassDetailActivity) next(jz);
		detail.getSupportFragmentManager().executePendingTransactions();
		return detail;
	}

	/** The class screen's track list fragment. */
	private static View tracks(ProfessionClassDetailActivity detail) {
		return detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	@Test
	public void eachTabShowsTheStandInsItems() throws Exception {
		MainTabsFragmentActivity jz = openJingzhun("13800000901");
		View info = tab(jz, 0);
		settle(() -> adapter(info, R.id.jz_lv_information).getCount() == 1);
		// The row: its first article as the headline, the others below it.
		ViewGroup articles = (ViewGroup) adapter(info, R.id.jz_lv_information).getView(0, null, null)
				.findViewById(R.id.jz_information_content);
		assertEquals("如何培养孩子的阅读习惯",
				text(articles.getChildAt(0), R.id.jz_tv_hot_article_title));
		assertEquals("春季常见病预防", text(articles.getChildAt(1), R.id.jz_tv_article_title));

		View homework = tab(jz, 1);
		Fragment homeworkTabs = fragment(jz, "1");
		assertEquals("[整理自己的玩具]", settleRows(homeworkTabs.getChildFragmentManager().findFragmentByTag("爱生活").getView(),
				R.id.jz_lv_homework, R.id.jz_homework_title, 1).toString());
		tap(homework.findViewById(R.id.bt_outdoors));
		homeworkTabs.getChildFragmentManager().executePendingTransactions();
		assertEquals("[观察一片树叶]", settleRows(homeworkTabs.getChildFragmentManager().findFragmentByTag("大自然").getView(),
				R.id.jz_lv_homework, R.id.jz_homework_title, 1).toString());

		assertEquals("[亲子手工, 睡前故事]", settleRows(tab(jz, 2), R.id.mediaalbum_listview, R.id.pc_title, 2).toString());
		assertEquals("[入园焦虑, 孩子挑食怎么办？]", settleRows(qaTab(jz, 0), R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 2).toString());
	}

	@Test
	public void anArticleOpensInTheWebView() throws Exception {
		MainTabsFragmentActivity jz = openJingzhun("13800000902");
		View info = tab(jz, 0);
		settle(() -> adapter(info, R.id.jz_lv_information).getCount() == 1);
		View row = adapter(info, R.id.jz_lv_information).getView(0, null, null);
		tap(row.findViewById(R.id.jz_fl_hot_article));
		Activity article = next(jz);
		assertTrue(article instanceof ArticleDetailActivity);
		assertEquals("http://backend.example/pages/article/1",
				shadowOf(find(article.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void aHomeworkArticlePlaysItsAudio() throws Exception {
		playable(GEN + "homework-1.wav");
		MainTabsFragmentActivity jz = openJingzhun("13800000903");
		tab(jz, 1);
		View life = fragment(jz, "1").getChildFragmentManager().findFragmentByTag("爱生活").getView();
		settle(() -> adapter(life, R.id.jz_lv_homework).getCount() == 1);
		tapRow(list(life, R.id.jz_lv_homework), 0);
		HomeworkArticleDetailActivity detail = (HomeworkArticleDetailActivity) next(jz);
		View say = fragment(detail, "tag_say").getView();
		assertEquals("说说你的玩具都放在哪里。", text(say, R.id.tv_article_content));

		tap(say.findViewById(R.id.iv_play));
		ProgressBar progress = (ProgressBar) say.findViewById(R.id.pb_play_progress);
		assertTrue(settle(() -> progress.getProgress() >= 25));
		// Opening the first article counts the homework's attendance.
		assertEquals(1, (int) server.read(s -> s.cp.getAsJsonArray("esr_homework").get(0).getAsJsonObject().get("attendences").getAsInt()));

		// The other two articles of the homework, on their own tabs.
		FragmentTabHost host = (FragmentTabHost) detail.findViewById(R.id.homework_tabhost);
		host.setCurrentTab(2);
		View skill = fragment(detail, "tag_skill").getView();
		assertEquals("给每种玩具找一个固定的家。", text(skill, R.id.tv_article_content));
	}

	@Test
	public void aProfessionalClassTrackPlaysAndThePanelShowsIt() throws Exception {
		playable(GEN + "track-1.wav", GEN + "track-2.wav");
		MainTabsFragmentActivity jz = openJingzhun("13800000904");
		ProfessionClassDetailActivity detail = openClass(jz, 1);
		View tracks = tracks(detail);
		assertEquals("[小兔子乖乖, 三只小猪]", rows(adapter(tracks, R.id.special_listview), R.id.track_title).toString());

		tapRow(list(tracks, R.id.special_listview), 0);
		assertTrue(settle(() -> MediaPlayManager.getInstance().isPlaying()));
		tap(detail, R.id.showAudioPanel);
		View panel = tracks.findViewById(R.id.audio_panel);
		settle(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("睡前故事", text(panel, R.id.mediaalbum_title));
		assertEquals("小兔子乖乖", text(panel, R.id.mediatrack_title));

		// Tapped again the track pauses; tapped once more it goes on at once, not starting over.
		tapRow(list(tracks, R.id.special_listview), 0);
		assertTrue(MediaPlayManager.getInstance().isPaused());
		tapRow(list(tracks, R.id.special_listview), 0);
		assertTrue(MediaPlayManager.getInstance().isPlaying());
	}

	@Test
	public void aVideoClassTrackOpensTheVideoScreen() throws Exception {
		MainTabsFragmentActivity jz = openJingzhun("13800000909");
		ProfessionClassDetailActivity detail = openClass(jz, 0);
		View tracks = tracks(detail);
		tapRow(list(tracks, R.id.special_listview), 1);
		Activity video = next(detail);
		assertTrue(video instanceof VideoPlayActivity);
		assertEquals(GEN + "track-4.mp4", video.getIntent().getStringExtra("video_path"));
	}

	@Test
	public void searchFindsQuestionsAndPagesOn() throws Exception {
		signUp("13800000905", "secret");
		NetManager net = AppContext.getInstance().mNetManager;
		for (int i = 1; i <= 11; i++) {
			net.sendHttpPostRequest("qa", params("title", "午睡问题" + i, "text", "孩子中午不肯睡觉"));
		}
		MainTabsFragmentActivity jz = openJingzhun("13800000906");
		View search = qaTab(jz, 2);
		((EditText) search.findViewById(R.id.jz_et_search_key)).setText("午睡");
		tap(search.findViewById(R.id.jz_bt_search));
		List<String> first = settleRows(search, R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 10);
		assertEquals(10, first.size());
		assertTrue(first.contains("午睡问题11") && !first.contains("午睡问题1"));

		pullUp((PullToRefreshListView) search.findViewById(R.id.jz_lv_qa_content));
		assertTrue(settleRows(search, R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 11).contains("午睡问题1"));
	}

	@Test
	public void newestQuestionsPageOnAfterABadAnswerAndAfterTheScreenComesBack() throws Exception {
		signUp("13800000910", "secret");
		for (int i = 1; i <= 25; i++) {
			AppContext.getInstance().mNetManager.sendHttpPostRequest("qa", params("title", "分页问题" + i, "text", "孩子不肯分享玩具"));
		}
		MainTabsFragmentActivity jz = openJingzhun("13800000911");
		View newest = qaTab(jz, 0);
		PullToRefreshListView pull = (PullToRefreshListView) newest.findViewById(R.id.jz_lv_qa_content);
		assertEquals(10, settleRows(newest, R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 10).size());
		// A page that is not the server's answer (a network's login page) ends that pull only.
		server.answerOnce("qa", "<html><body>请先登录无线网络</body></html>");
		assertTrue(settle(() -> {
			if (adapter(newest, R.id.jz_lv_qa_content).getCount() == 20) {
				return true;
			}
			pullUp(pull);
			return false;
		}));

		// Back from another screen the newest question comes on top; the next pull goes on after the last row.
		AppContext.getInstance().mNetManager.sendHttpPostRequest("qa", params("title", "分页问题26", "text", "孩子不肯分享玩具"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(jz);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(jz);
		settleRows(newest, R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 21);
		pullUp(pull);
		List<String> all = settleRows(newest, R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 28);
		assertEquals(28, all.size());
		assertTrue(all.contains("分页问题1"));
	}

	@Test
	public void anAskedQuestionShowsUnderMineAndItsDetailTellsTheKidsAge() throws Exception {
		MainTabsFragmentActivity jz = openJingzhun("13800000907");
		// The kid was born on 1 January of this year, sent as CreateChildActivity sends it.
		Calendar now = Calendar.getInstance();
		AppContext.getInstance().mNetManager.sendHttpPostRequest("kids", params("kid_id",
				String.valueOf(AppContext.getInstance().mAccountManager.getCurrentAccount().kids.get(0).getKid_id()),
				"birth", now.get(Calendar.YEAR) + "-1-1"));
		View newest = qaTab(jz, 0);
		settle(() -> adapter(newest, R.id.jz_lv_qa_content).getCount() == 2);
		tap(fragment(jz, "3").getView().findViewById(R.id.jz_ask));
		ParentAskActivity ask = (ParentAskActivity) next(jz);
		type(ask, R.id.et_ask_title, "怎样让孩子早睡？");
		type(ask, R.id.et_ask_text, "每天都要十点以后才睡。");
		tap(ask, R.id.jz_ask_public);
		assertTrue(settle(() -> ask.isFinishing()));
		// The question is about the parent's kid.
		assertEquals(now.get(Calendar.YEAR) + "-01-01", server.read(s -> s.qas.values().stream().filter(q -> q.title.equals("怎样让孩子早睡？")).findFirst().get().birth));

		assertEquals("[怎样让孩子早睡？]", settleRows(qaTab(jz, 1), R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 1).toString());
		// Each list stores a post once however often it is fetched: 3 newest (fetched twice), 1 mine.
		assertEquals(3, settleRows(qaTab(jz, 0), R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 3).size());
		assertEquals(4, AppContext.getInstance().mDbManager.getJzDaoSession().getQaDao().count());

		// Its detail gives the kid's age in months.
		View mine = qaTab(jz, 1);
		settleRows(mine, R.id.jz_lv_qa_content, R.id.jz_tv_qa_title, 1);
		tapRow(list(mine, R.id.jz_lv_qa_content), 0);
		View detail = next(jz).getWindow().getDecorView();
		settle(() -> adapter(detail, R.id.jz_lv_qadetail).getCount() == 1);
		assertTrue(text(adapter(detail, R.id.jz_lv_qadetail).getView(0, null, null), R.id.jz_tv_counter)
				.startsWith(now.get(Calendar.MONTH) + "个月"));
	}

	@Test
	public void aReplyShowsInTheQuestionsDetail() throws Exception {
		MainTabsFragmentActivity jz = openJingzhun("13800000908");
		View newest = qaTab(jz, 0);
		settle(() -> adapter(newest, R.id.jz_lv_qa_content).getCount() == 2);
		tapRow(list(newest, R.id.jz_lv_qa_content), 1);
		QaDetailActivity detail = (QaDetailActivity) next(jz);
		View root = detail.getWindow().getDecorView();
		assertEquals("[三岁的孩子不爱吃蔬菜，有什么好办法？, 可以把蔬菜做成孩子喜欢的形状，多鼓励少强迫。]",
				settleRows(root, R.id.jz_lv_qadetail, R.id.jz_tv_qa_content, 2).toString());

		type(detail, R.id.et_sendmessage, "我家孩子喜欢吃蔬菜饺子。");
		tap(detail, R.id.btn_send);
		assertTrue(settleRows(root, R.id.jz_lv_qadetail, R.id.jz_tv_qa_content, 3).contains("我家孩子喜欢吃蔬菜饺子。"));
		assertEquals(2, (int) server.read(s -> s.qas.get(1L).replies.size()));
	}
}
