/*
 * Robolectric tests that drive the health news list, the disease encyclopedia and the health
 * guidance screens against a stub server. The encyclopedia covers the bundled database unpacked at
 * start, keyword, body-part and letter search, and a downloaded update. The helpers find views by
 * their exact visible text, poll by idling the main looper in short virtual slices, tap the
 * nearest clickable ancestor, and read the unpacked SQLite file directly. Tests share static
 * state: the news helper's connection, Utilities.isCopyFinish, shared preferences and the
 * ReplacementServer releases. Encyclopedia tests call awaitBundledDb before opening screens so the
 * database file is in place.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.DiseaseInfoActivity;
import com.fenmebex.ykhealthhouse.activity.DiseaseRerachActivity;
import com.fenmebex.ykhealthhouse.activity.EncyclopediaActivity;
import com.fenmebex.ykhealthhouse.activity.HealthGuideListActivity;
import com.fenmebex.ykhealthhouse.activity.HealthGuide_DetailActivity;
import com.fenmebex.ykhealthhouse.activity.HealthInfo_DetailActivity;
import com.fenmebex.ykhealthhouse.activity.ServiceMainActivity;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;
import com.fenmebex.ykhealthhouse.activity.StudiosMoreActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.db.HealthInfoListDBHelper;
import com.fenmebex.ykhealthhouse.utils.DBCopyManager;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import stubs.server.ReplacementServer;
import stubs.server.Store;

/** Health news, the disease encyclopedia with its bundled and downloaded database, health guidance. */
public class NewsJobsTest extends AppTestBase {

	/**
	 * The news helper keeps its connection in a static field, so it outlives a test; closing and
	 * clearing it here makes the next test's helper open a fresh one.
	 */
	@After
	public void closeNewsDb() {
		if (HealthInfoListDBHelper.dbInstance != null) {
			HealthInfoListDBHelper.dbInstance.close();
			HealthInfoListDBHelper.dbInstance = null;
		}
	}

	/** The visible view under root showing exactly this text, or null. */
	static View text(View root, String text) {
		// A hidden view ends the search for its whole subtree, so a child marked VISIBLE inside a
		// GONE layout never matches.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match, so the tag "饮食营养" does not match a longer title containing
		// it; the search is depth-first and returns the first match in child order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the screen (or its latest dialog) shows the text; returns the view showing it. */
	static View waitText(final Activity activity, final String text) throws Exception {
		// A one-element array carries the result out of the anonymous Callable, which can only
		// capture final locals.
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper by 20 ms of virtual time, so posted callbacks
				// and results handed back to the main thread get to run between checks.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A showing dialog is searched first, so its text wins over the same text on the
				// activity behind it; a dismissed latest dialog is ignored.
				if (dialog != null && dialog.isShowing()) {
					found[0] = text(dialog.getWindow().getDecorView(), text);
				}
				if (found[0] == null) {
					found[0] = text(activity.getWindow().getDecorView(), text);
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Clicks what shows this text: the text itself or the nearest parent that listens for clicks. */
	static void tap(Activity activity, String text) throws Exception {
		View v = waitText(activity, text);
		// Climbs until a view has a click listener or its parent is no longer a View; if nothing
		// listens, the top view is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Unlike waitText this does not wait and looks only at the activity window, not dialogs, so it
	 * suits negative checks right after a wait.
	 */
	static boolean shows(Activity activity, String text) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return text(activity.getWindow().getDecorView(), text) != null;
	}

	/** The start unpacks the bundled database in the background; wait until it is in place. */
	static void awaitBundledDb() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Needs both the flag and the file on disk before any screen reads the database.
				return Utilities.isCopyFinish && AppApplication.getContext().getDatabasePath(DBCopyManager.DBNAME).exists();
			}
		});
	}

	/** Diseases in the unpacked database (of this name, or all); -1 when it has no disease table. */
	static long diseases(String name) {
		// Opens the unpacked file read-only and apart from the app's own helpers; the finally
		// block closes it on every path.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppApplication.getContext().getDatabasePath(DBCopyManager.DBNAME)
				.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// Looking the table up in sqlite_master tells an emptied database (-1) apart from one
			// with zero matching rows; j73 relies on that -1.
			if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'dis_disease_info'") == 0) {
				return -1;
			}
			// A null name gives a null selection, counting every row; otherwise the name is bound
			// as a parameter.
			return DatabaseUtils.queryNumEntries(db, "dis_disease_info", name == null ? null : "DISEASE_NAME = ?",
					name == null ? null : new String[] { name });
		} finally {
			db.close();
		}
	}

	/** The disease names the search screen lists. */
	@SuppressWarnings("unchecked")
	static List<String> found(DiseaseRerachActivity search) {
		// Each adapter item is a map keyed by column name; a null adapter yields an empty list.
		ListAdapter adapter = ((ListView) search.findViewById(R.id.pr_disease_reserach_list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add((String) ((Map<String, Object>) adapter.getItem(i)).get("DISEASE_NAME"));
		}
		return names;
	}

	/** The service tab, its 百科 tab button, and the wiki screen's own tab (资讯 or 百科). */
	static EncyclopediaActivity wiki(int tab) throws Exception {
		// setup() takes the service screen through create, start and resume before its button is
		// clicked.
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		service.findViewById(R.id.rb_health_wiki).performClick();
		EncyclopediaActivity wiki = follow(service);
		wiki.findViewById(tab).performClick();
		// Runs queued main-thread work so the tab switch has taken effect before the caller looks
		// at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return wiki;
	}

	/** The newer disease database the server has in its data; a test publishes it (ReplacementServer.publishRelease). */
	static byte[] newerDiseaseDb() throws Exception {
		// Read from the test classpath, so the file must sit among the test resources.
		return Files.readAllBytes(new File(NewsJobsTest.class.getResource("/_YKHealthHouse-1.0.2.db").toURI()).toPath());
	}

	@Test
	public void j65HealthNewsByTag() throws Exception {
		EncyclopediaActivity wiki = wiki(R.id.rb_information);
		waitText(wiki, "糖尿病患者如何监测血糖");
		tap(wiki, "饮食营养");
		waitText(wiki, "早餐怎样吃更健康");
		assertTrue(!shows(wiki, "糖尿病患者如何监测血糖"));
		tap(wiki, "每天吃多少盐合适");

		HealthInfo_DetailActivity detail = follow(wiki);
		// The detail header shows the title and the numbers 203 and 31 from the stub data for news
		// 603.
		assertTrue(shows(detail, "每天吃多少盐合适") && shows(detail, "203") && shows(detail, "31"));
		WebView web = (WebView) detail.findViewById(R.id.webView);
		assertEquals(Store.BASE + "newsPage?newsId=603", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void offlineRefreshEndsTheRefreshSpinner() throws Exception {
		EncyclopediaActivity wiki = wiki(R.id.rb_information);
		waitText(wiki, "糖尿病患者如何监测血糖");
		// Stopping the server only after the first page loaded makes the refresh fail while the
		// list still holds rows.
		ReplacementServer.stop();
		ListView list = (ListView) wiki.findViewById(R.id.pr_health_info_list);
		((com.fenmebex.ykhealthhouse.view.PullToRefreshListView) list).refresh();
		waitText(wiki, "网络不可用，请检查网络设置");
		// A failed refresh must still reset the pull header to its idle text and hide its spinner.
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.head_tips)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.head_progress).getVisibility());
	}

	@Test
	public void articleOpensOfflineFromTheLocalList() throws Exception {
		EncyclopediaActivity wiki = wiki(R.id.rb_information);
		waitText(wiki, "糖尿病患者如何监测血糖");
		ReplacementServer.stop();
		((com.fenmebex.ykhealthhouse.view.PullToRefreshListView) wiki.findViewById(R.id.pr_health_info_list)).refresh();
		waitText(wiki, "网络不可用，请检查网络设置");
		// The row is still there after the failed refresh, so the article opens from locally kept
		// data.
		tap(wiki, "糖尿病患者如何监测血糖");

		HealthInfo_DetailActivity detail = follow(wiki);
		assertTrue(shows(detail, "糖尿病患者如何监测血糖") && shows(detail, "97"));
		assertEquals(Store.BASE + "newsPage?newsId=605",
				shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void j73BundledDiseaseDbUnpackedOncePerVersion() throws Exception {
		awaitBundledDb();
		File db = AppApplication.getContext().getDatabasePath(DBCopyManager.DBNAME);
		// DB_PATH is the database directory with a trailing slash.
		assertEquals(db.getParent() + "/", DBCopyManager.DB_PATH);
		// The bundled database holds 10 diseases.
		assertEquals(10, diseases(null));

		// The first unpack records the version; later starts of this version keep the file.
		assertEquals("1.0", SharedPreferencesUtil.getInstance(AppApplication.getContext())
				.getString(DBCopyManager.DB_COPY_ON_VERSION_KEY + "1.0", ""));
		// The file is replaced by an empty database; because this version is already recorded, the
		// copy leaves it alone and the count reads -1 (no disease table).
		assertTrue(db.delete());
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		DBCopyManager.copyDBFileFromAssert(AppApplication.getContext(), null);
		assertEquals(-1, diseases(null));
	}

	@Test
	public void j66DiseaseByBodyFigureAndPart() throws Exception {
		awaitBundledDb();
		EncyclopediaActivity wiki = wiki(R.id.rb_encyclopedia);
		tap(wiki, "切换性别");
		assertTrue(shows(wiki, "女"));
		wiki.findViewById(R.id.ib_disease_women_body).performClick();
		DiseaseRerachActivity search = follow(wiki);
		waitText(search, "感冒");
		// The female figure lists 9 of the 10 diseases, with 乳腺增生 in and 前列腺炎 out.
		assertEquals(9, found(search).size());
		assertTrue(found(search).contains("乳腺增生") && !found(search).contains("前列腺炎"));

		tap(search, "全部");
		// The part picker is a popup whose content is a ListView; the test expects row 7 to narrow
		// the list to 胸部.
		ListView parts = (ListView) shadowOf(AppApplication.getInstance()).getLatestPopupWindow().getContentView();
		parts.performItemClick(null, 7, 0);
		waitText(search, "冠心病");
		assertTrue(shows(search, "胸部"));
		assertEquals(Arrays.asList("冠心病", "乳腺增生"), found(search));
		tap(search, "乳腺增生");

		// The info screen is built from the intent the search screen started, so it gets the same
		// extras.
		ActivityController<DiseaseInfoActivity> infoScreen = Robolectric.buildActivity(DiseaseInfoActivity.class,
				shadowOf(search).getNextStartedActivity()).setup();
		DiseaseInfoActivity info = infoScreen.get();
		waitText(info, "乳腺增生是女性最常见的乳腺疾病，多见于中青年女性，与月经周期关系密切。");
		// Pausing and resuming must not replace the title with anything but the disease's name.
		infoScreen.pause().resume();
		assertTrue(shows(info, "乳腺增生")); // the title stays the disease's name
		tap(info, "并发症");
		waitText(info, "一般不会癌变，但少数不典型增生需密切随访。");
	}

	@Test
	public void keywordSearchListsMatchesOrSaysNoneFound() throws Exception {
		awaitBundledDb();
		EncyclopediaActivity wiki = wiki(R.id.rb_encyclopedia);
		wiki.findViewById(R.id.iv_disease_reseach_icon).performClick();
		// An empty keyword only raises a toast; no search screen is started.
		assertEquals("您尚未输入需要查询的内容", ShadowToast.getTextOfLatestToast());
		((EditText) wiki.findViewById(R.id.et_disease_reserach)).setText("炎");
		wiki.findViewById(R.id.iv_disease_reseach_icon).performClick();
		DiseaseRerachActivity search = follow(wiki);
		waitText(search, "慢性咽炎");
		assertEquals(Arrays.asList("慢性咽炎", "慢性胃炎", "前列腺炎"), found(search));

		EditText keyword = (EditText) search.findViewById(R.id.et_disease_reserach);
		keyword.setText("肺炎"); // no field has the focus
		search.findViewById(R.id.iv_disease_reseach_icon).performClick();
		// A keyword with no match shows a message in place of rows.
		waitText(search, "未找到相关的疾病");
	}

	@Test
	public void letterIndexJumpsToItsFirstDiseaseAndStaysForALetterWithNone() throws Exception {
		awaitBundledDb();
		EncyclopediaActivity wiki = wiki(R.id.rb_encyclopedia);
		tap(wiki, "离线疾病库：按性别和部位查找");
		DiseaseRerachActivity search = follow(wiki);
		waitText(search, "感冒");
		// Two seconds of virtual time pass before the index bar is measured and touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView list = (ListView) search.findViewById(R.id.pr_disease_reserach_list);
		View index = search.findViewById(R.id.ll_dis_res_layout);
		// The index bar is treated as 26 equal rows; with a height of 520 a row is 20 px and the
		// touch at 12 * 20 + 10 = 250 lands mid-row 12, which selects list position 1.
		int row = index.getHeight() / 26;
		touch(index, 12 * row + row / 2);
		assertEquals(1, list.getSelectedItemPosition());
		// Row 0 has no disease, so the selection stays where it was.
		touch(index, row / 2);
		assertEquals(1, list.getSelectedItemPosition());
		// After the touch ends the letter overlay is hidden again.
		assertEquals(View.GONE, search.findViewById(R.id.research_show_tv).getVisibility());
	}

	/**
	 * Sends a down and an up at the same point, 4 px from the left edge, then runs the resulting
	 * main-thread work.
	 */
	private static void touch(View index, float y) {
		long now = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, y, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 4, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void j67DiseaseDbUpdateDownloadedAndUsed() throws Exception {
		// Registers 50000 free and available blocks for the data directory, enough for the 50M
		// download; the next test registers none, so the download is refused.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ReplacementServer.publishRelease("1.0", "", "1.0.2", newerDiseaseDb());
		awaitBundledDb();
		EncyclopediaActivity wiki = wiki(R.id.rb_encyclopedia);
		tap(wiki, "离线疾病库：按性别和部位查找");
		DiseaseRerachActivity search = follow(wiki);
		waitText(search, "有新的疾病库，约50M，是否更新？");
		tap(search, "确认");
		waitText(search, "更新成功！");
		tap(search, "确定");
		waitText(search, "感冒");
		// The update adds one disease, listed tenth at index 9, giving 11 rows.
		assertEquals("腰椎间盘突出症", found(search).get(9));
		// The downloaded version is stored under DiseaseVersionName.
		assertEquals("1.0.2", SharedPreferencesUtil.getInstance(AppApplication.getContext()).getString("DiseaseVersionName", ""));
		assertEquals(11, diseases(null));
		// the next start of the app unpacks nothing over the downloaded database
		DBCopyManager.copyDBFileFromAssert(AppApplication.getContext(), null);
		assertEquals(11, diseases(null));

		// Up to date now: the next visit searches at once.
		tap(wiki, "离线疾病库：按性别和部位查找");
		search = follow(wiki);
		waitText(search, "感冒");
		assertEquals(10, found(search).size());
	}

	@Test
	public void diseaseDbDownloadNeedsFreeStorage() throws Exception {
		ReplacementServer.publishRelease("1.0", "", "1.0.2", newerDiseaseDb());
		awaitBundledDb();
		EncyclopediaActivity wiki = wiki(R.id.rb_encyclopedia);
		tap(wiki, "离线疾病库：按性别和部位查找");
		DiseaseRerachActivity search = follow(wiki);
		tap(search, "确认");
		waitText(search, "您的手机内存不够，需清理内存！");
		// A refused download leaves the version preference unset and the database without the new
		// disease.
		assertEquals("0", SharedPreferencesUtil.getInstance(AppApplication.getContext()).getString("DiseaseVersionName", "0"));
		assertEquals(0, diseases("腰椎间盘突出症"));
	}

	@Test
	public void j68HealthGuidanceListDetailFontAndDoctor() throws Exception {
		login("13800000065", "pw1234");
		// The studioId extra is what the list is opened with from outside.
		Intent fromPackage = new Intent(AppApplication.getContext(), HealthGuideListActivity.class).putExtra("studioId", "401");
		HealthGuideListActivity list = Robolectric.buildActivity(HealthGuideListActivity.class, fromPackage).setup().get();
		waitText(list, "王建国");
		// Rows show the doctor's name and time but not the guidance title.
		assertTrue(shows(list, "2017-04-12 14:00:00") && !shows(list, "糖尿病饮食控制要点"));
		ListView rows = (ListView) list.findViewById(R.id.lv_health_guide_list);
		rows.performItemClick(rows.getChildAt(1), 1, 0);

		HealthGuide_DetailActivity detail = follow(list);
		final WebView web = (WebView) detail.findViewById(R.id.guide_detail_web);
		// The page URL is set once the detail has loaded, so the test waits for guidance 701's
		// URL.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (Store.BASE + "guidePage?healthGuidanceId=701").equals(shadowOf(web).getLastLoadedUrl());
			}
		});
		// Each button moves one size step: NORMAL to LARGER, then two shrinks go through NORMAL to
		// SMALLER.
		detail.findViewById(R.id.main_btn_enlarge).performClick();
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		detail.findViewById(R.id.main_btn_shrink).performClick();
		detail.findViewById(R.id.main_btn_shrink).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, web.getSettings().getTextSize());
		tap(detail, "医生工作室");
		Intent studio = shadowOf(detail).getNextStartedActivity();
		// The studio button opens StudioViewer with the same studioId 401 the list was given.
		assertEquals(StudioViewer.class.getName(), studio.getComponent().getClassName());
		assertEquals("401", studio.getStringExtra("studioId"));
	}

	@Test
	public void noGuidanceOffersToFindAnAdviser() throws Exception {
		login("13800000066", "pw1234");
		// Without a studioId or any guidance, the screen offers 找顾问, which opens the studio list.
		HealthGuideListActivity list = Robolectric.buildActivity(HealthGuideListActivity.class).setup().get();
		tap(list, "找顾问");
		assertEquals(StudiosMoreActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
