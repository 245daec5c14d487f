/*
 * Checks the app's handling of the push service. It covers registering and binding the account at
 * login and unbinding at logout, and turning each known push title into a notification whose
 * content intent opens a screen with the right extra. It also covers forwarding a queue push as a
 * broadcast only while the queue page is in front, dropping pushes with unknown titles or missing
 * fields, and what the update engine reports when a data download or a version check fails. push
 * delivers one message through XGPushManager.broadcast and reads back the first notification
 * posted after clearing earlier ones. Receipts that the app sends back for pushes are collected on
 * ReplacementServer by their pushRecordId. Disease database helpers and dialog tapping come from
 * NewsJobsTest.
 */
package com.fenmebex.ykhealthhouse;

import static com.fenmebex.ykhealthhouse.NewsJobsTest.awaitBundledDb;
import static com.fenmebex.ykhealthhouse.NewsJobsTest.diseases;
import static com.fenmebex.ykhealthhouse.NewsJobsTest.newerDiseaseDb;
import static com.fenmebex.ykhealthhouse.NewsJobsTest.tap;
import static com.fenmebex.ykhealthhouse.NewsJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.fenmebex.ykhealthhouse.activity.EditSettings;
import com.fenmebex.ykhealthhouse.activity.FreeVideoQueueActivity;
import com.fenmebex.ykhealthhouse.activity.HealthGuide_DetailActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.ActivityContext;
import com.tencent.android.tpush.XGPushManager;

import stubs.server.ReplacementServer;
import stubs.server.Store;

/** Push registration, pushes turned into notifications or screen broadcasts, and the update engine. */
public class PushJobsTest extends AppTestBase {

	/** title, content, notification title, screen it opens, an extra that screen reads, its value */
	private static final String[][] NOTIFIED = {
			{ "kinshipVideo", "{'kinshipIdcard':'510100199001011234','name':'李梅'}", "亲情视频", "FamilyVideoActivity", "userId", "510100199001011234" },
			{ "sendGuidances", "{'bizUserId':'401','bizId':'701','bizUserName':'王建国','pushRecordId':'9001'}", "健康指导", "HealthGuide_DetailActivity", "healthGuidanceId", "701" },
			{ "newMessages", "{'bizUserId':'10002','bizId':'5001','bizUserName':'王建国','pushRecordId':'9002'}", "站内信", "AcceptMessageDetail", "receiveMessageId", "5001" },
			{ "consultationAnswer", "{'bizId':'6001','bizUserName':'王建国','pushRecordId':'9003'}", "咨询回复", "AskingDetailActivity", "consultationId", "6001" },
			{ "visitMessages", "{'bizId':'7001','bizUserName':'市第一人民医院','pushRecordId':'9004'}", "回访邀请", "CallbackEvaluateActivity", "visitRecordId", "7001" },
			{ "visitVoice", "{'studioId':'401','name':'王建国','recordId':'7101','visitRecordId':'7002','photoUrl':''}", "回访邀请", "CallbackVoiceActivity", "recordId", "7101" },
			{ "visitQuest", "{'bizId':'7003','bizUserName':'市第一人民医院','pushRecordId':'9005'}", "回访邀请", "CallbackQuestActivity", "visitRecordId", "7003" },
			{ "serverNotify", "{'bizId':'801','bizUserName':'城南社区卫生服务中心','pushRecordId':'9006'}", "服务通知", "ServerNotifyActivity", "visitRecordId", "801" },
			{ "questFollow", "{'bizId':'7201','bizUserName':'王建国','pushRecordId':'9007'}", "即时随访", "FollowInfoActivity", "followId", "7201" },
			{ "examReport", "{'url':'http://www.health-portal.example:8084/img/report.png','bizUserName':'市第一人民医院','pushRecordId':'9008'}", "体检报告", "ExamReportAvtivity", "url", "http://www.health-portal.example:8084/img/report.png" } };

	private static Context app() {
		// This is the application context: the push receiver runs in it and the notification
		// manager is taken from it.
		return AppApplication.getContext();
	}

	/** The push as the service hands it to the app: a broadcast that the manifest's receiver gets. */
	private static Notification push(String title, String content) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cancelled first, so the notification read back is the one this
		// push made, or there is none.
		manager.cancelAll();
		// Single quotes in the table become double quotes, so the content the app parses is JSON.
		XGPushManager.broadcast(app(), title, content.replace('\'', '"'));
		// Idling the main looper delivers the broadcast and runs the receiver before the manager
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager shadow = shadowOf(manager);
		// null means the push made no notification, which is how the tests detect a dropped push.
		return shadow.size() == 0 ? null : shadow.getAllNotifications().get(0);
	}

	@Test
	public void j69PushRegistersAndBindsAtLoginUnbindsAtLogout() throws Exception {
		login("13800000069", "pw1234");
		// Login registers with the push service, binds the phone number as the account and adds
		// tags for the app, the device model and the OS release.
		assertTrue(XGPushManager.isRegistered());
		assertEquals("13800000069", XGPushManager.getAccount());
		assertTrue(XGPushManager.getTags().containsAll(Arrays.asList("house-android", Build.MODEL, "android" + Build.VERSION.RELEASE)));

		EditSettings settings = Robolectric.buildActivity(EditSettings.class).setup().get();
		// The exit row opens a dialog, and its 退出 button logs out.
		settings.findViewById(R.id.rl_exit).performClick();
		tap(settings, "退出");
		// Logout clears both the bound account and the registration.
		assertNull(XGPushManager.getAccount());
		assertFalse(XGPushManager.isRegistered());
	}

	@Test
	public void j70PushesBecomeNotificationsThatOpenTheirScreens() throws Exception {
		login("13800000070", "pw1234");
		Notification guidance = null;
		// Every row is pushed in turn. The row's title is passed as the assertion message, so a
		// failure names the push.
		for (String[] p : NOTIFIED) {
			Notification n = push(p[0], p[1]);
			assertEquals(p[0], p[2], n.extras.getString(Notification.EXTRA_TITLE));
			// getSavedIntent gives the intent that the notification's pending intent wraps.
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(p[0], "com.fenmebex.ykhealthhouse.activity." + p[3], opens.getComponent().getClassName());
			assertEquals(p[0], p[5], opens.getStringExtra(p[4]));
			// The guidance notification is kept so its screen can be opened after the loop.
			if ("sendGuidances".equals(p[0])) {
				guidance = n;
			}
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Eight of the ten rows carry a pushRecordId, and a receipt is expected for each
				// of them, in push order. The video and voice rows carry none.
				return ReplacementServer.pushReceipts().size() == 8;
			}
		});
		assertEquals(Arrays.asList("9001", "9002", "9003", "9004", "9005", "9006", "9007", "9008"), ReplacementServer.pushReceipts());

		HealthGuide_DetailActivity screen = Robolectric.buildActivity(HealthGuide_DetailActivity.class,
				shadowOf(guidance.contentIntent).getSavedIntent()).setup().get();
		final WebView web = (WebView) screen.findViewById(R.id.guide_detail_web);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The web view is expected to load the guide page for bizId 701, taken from the
				// sendGuidances row.
				return (Store.BASE + "guidePage?healthGuidanceId=701").equals(shadowOf(web).getLastLoadedUrl());
			}
		});
	}

	@Test
	@SuppressWarnings("deprecation")
	public void j70QueuePushIsBroadcastToTheQueuePageInFront() throws Exception {
		login("13800000071", "pw1234");
		// The queue page as it stands in front (its own layout belongs to the free-video screens).
		AppApplication.getInstance().setCurrentActivity(Robolectric.buildActivity(FreeVideoQueueActivity.class).get());
		// A queue push makes no notification and goes to the page as a broadcast instead.
		assertNull(push("queueNumberFree", "{'queueNumber':'2'}"));
		List<Intent> sent = shadowOf(AppApplication.getInstance()).getBroadcastIntents();
		// The last broadcast sent is the one meant for the page.
		Intent toPage = sent.get(sent.size() - 1);
		assertEquals("queueNumberFree", toPage.getAction());
		assertEquals(232, toPage.getIntExtra("requestID", 0));
		// content holds ActivityContext entries, and the first one's map carries the push's
		// fields.
		ArrayList<ActivityContext> content = toPage.getParcelableArrayListExtra("content");
		assertEquals("2", content.get(0).getMap().get("queueNumber"));
	}

	@Test
	public void unknownTitlesAndPushesForPagesNotInFrontAreDropped() throws Exception {
		login("13800000072", "pw1234");
		// An unknown title, queue or video-end pushes with no such page in front, and a guidance
		// push without a bizId should each make no notification.
		assertNull(push("noSuchTitle", "{'bizId':'1','pushRecordId':'9100'}"));
		assertNull(push("queueNumberFree", "{'queueNumber':'2'}"));
		assertNull(push("expertFinishVideoCstFree", "{'studioId':'401'}"));
		assertNull(push("sendGuidances", "{'bizUserName':'王建国','pushRecordId':'9101'}"));
		settle();
		// settle lets any receipt requests finish. None are expected, even for the two pushes that
		// carry a pushRecordId.
		assertTrue(ReplacementServer.pushReceipts().isEmpty());
	}

	@Test
	public void j72UpdateEngineReportsAFailedDownloadAndReadsAFailedCheckAsUpToDate() throws Exception {
		// Stats are registered for the data directory (100000 blocks, 50000 free and 50000
		// available), so space queries there do not report an empty disk.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// The release offers data version 1.0.2 with the newer disease database.
		ReplacementServer.publishRelease("1.0", "", "1.0.2", newerDiseaseDb());
		// The bundled database must be in place before the version check compares against it.
		awaitBundledDb();
		EditSettings settings = Robolectric.buildActivity(EditSettings.class).setup().get();
		settings.findViewById(R.id.rl_version).performClick();
		waitText(settings, "数据库将更新至版本：1.0.2");
		// Withdrawing the zip leaves the download with no file to fetch.
		ReplacementServer.withdrawDownload("download/_YKHealthHouse.zip");
		tap(settings, "下载");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "对不起，下载失败！服务器出现异常，未能找到有效下载文件。".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The count of a disease from the newer database stays 0, showing the failed download
		// changed nothing.
		assertEquals(0, diseases("腰椎间盘突出症"));

		// With the server stopped, the version check fails, and the engine reads that failure as
		// already up to date.
		ReplacementServer.stop();
		settings.findViewById(R.id.rl_version).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void j72UpdateEngineReportsADownloadCutOffByTheNetwork() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ReplacementServer.publishRelease("1.0", "", "1.0.2", newerDiseaseDb());
		awaitBundledDb();
		EditSettings settings = Robolectric.buildActivity(EditSettings.class).setup().get();
		settings.findViewById(R.id.rl_version).performClick();
		waitText(settings, "数据库将更新至版本：1.0.2");
		// The server stops after the update dialog is shown but before the download starts, so the
		// download is cut off.
		ReplacementServer.stop();
		tap(settings, "下载");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "对不起，下载失败！服务器出现异常，未能找到有效下载文件。".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure, the engine's progress dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
