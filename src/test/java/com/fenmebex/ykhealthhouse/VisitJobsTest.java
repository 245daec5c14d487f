/*
 * Robolectric tests that take the seeded patient through callback visits, questionnaires, ratings,
 * the voice callback, follow-ups, service notices and an exam report. Each test logs in, opens a
 * screen from a tab, the home page or a simulated push, waits for server data to appear in the
 * views, acts on them, and then checks toasts, whether the screen finishes, and a reopened list.
 * The static helpers chain together: visits() opens the manager, pending() selects a row in it,
 * and rating() and submitRating() drive the page that row starts. Server state carries over from
 * step to step within a test, so later steps reopen lists to see the effect of earlier ones.
 */
package com.fenmebex.ykhealthhouse;

import static com.fenmebex.ykhealthhouse.HospitalJobsTest.row;
import static com.fenmebex.ykhealthhouse.HospitalJobsTest.shows;
import static com.fenmebex.ykhealthhouse.HospitalJobsTest.tapRow;
import static com.fenmebex.ykhealthhouse.HospitalJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.time.Duration;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.fenmebex.ykhealthhouse.activity.CallbackEvaluateActivity;
import com.fenmebex.ykhealthhouse.activity.CallbackQuestActivity;
import com.fenmebex.ykhealthhouse.activity.CallbackVoiceActivity;
import com.fenmebex.ykhealthhouse.activity.ExamReportAvtivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.HospitalActivity;
import com.fenmebex.ykhealthhouse.activity.VisitInfoActivity;
import com.fenmebex.ykhealthhouse.activity.VisitManagerActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.messagepush.PushChatUtils;
import com.fenmebex.ykhealthhouse.view.RecordingView;

/** Callback visits, questionnaires, ratings, the voice callback, follow-ups, notices and reports (J38-J44). */
@Config(qualifiers = "w360dp-h1600dp")
public class VisitJobsTest extends AppTestBase {

	/** The seed's visit patient, follow-ups, notices and report belong to this phone. */
	static final String PATIENT = "13800000061";

	/**
	 * Goes through the same entry a user takes, the callback button on the hospital tab, and
	 * returns the visit manager that the tap started.
	 */
	static VisitManagerActivity visits() throws Exception {
		HospitalActivity tab = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		tab.findViewById(R.id.hospital_callback).performClick();
		return follow(tab);
	}

	/** The pending visits tab, showing the row of this visit way (e.g. "问卷"). */
	static View pending(VisitManagerActivity manager, String way) throws Exception {
		// Switches the manager to its pending tab. The caller's decor view is the same root, so
		// later lookups on it see the pending rows.
		manager.findViewById(R.id.visit_manager_complete).performClick();
		View root = manager.getWindow().getDecorView();
		// Rows are filled only once data arrives, so the row lookup waits for this pending marker
		// first.
		waitFor(shows(root, "您还没进行反馈"));
		// Pending rows read "对您进行了的" plus the way, while history rows lack the "的". For way "问卷"
		// the key "对您进行了的问卷" therefore matches only the pending entry.
		return row(root, "对您进行了的" + way);
	}

	@Test
	public void j38VisitHistoryAndOneVisitsRecords() throws Exception {
		login(PATIENT, "pw1234");
		VisitManagerActivity manager = visits();
		View root = manager.getWindow().getDecorView();
		// The history row arrives from the server, so the test waits for it before checking the
		// rating and reply shown beside it.
		waitFor(shows(root, "王建国,于2017-04-12 10:00:00对您进行了信息回访"));
		assertTrue(text(root, "非常满意") != null);
		assertTrue(text(root, "谢谢医生的提醒") != null);
		// Opening a history row leads to the info page, which lists the hospital, the department
		// and each record of the visit with its state.
		tapRow(root, "对您进行了信息回访");
		VisitInfoActivity info = follow(manager);
		View page = info.getWindow().getDecorView();
		waitFor(shows(page, "心血管内科"));
		assertTrue(text(page, "市第一人民医院") != null);
		assertTrue(text(page, "回访成功\t满意") != null);
		assertTrue(text(page, "问卷《出院患者满意度问卷》") != null);
		assertTrue(text(page, "问卷回访\t未阅读") != null);
		assertTrue(text(page, "开始：2017-04-18 15:00:00\t未接通") != null);

		pending(manager, "问卷");
		assertTrue(text(root, "对您进行了的语音回访") != null);
		assertTrue(text(root, "对您进行了的信息回访") != null);
	}

	@Test
	public void j38TheVisitScreenKeepsOneListWhenRecreatedAndIsLeftByBack() throws Exception {
		login(PATIENT, "pw1234");
		HospitalActivity tab = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		tab.findViewById(R.id.hospital_callback).performClick();
		// The manager is built from the intent the tab started so that its controller can recreate
		// it.
		ActivityController<VisitManagerActivity> screen = Robolectric.buildActivity(VisitManagerActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup();
		// After recreation the fragment container must hold exactly one child, which shows that
		// restoring the screen does not stack a second list fragment.
		screen.recreate();
		VisitManagerActivity manager = screen.get();
		assertEquals(1, ((ViewGroup) manager.findViewById(R.id.fl_frament_visit)).getChildCount());
		// Back finishes the manager instead of leaving it open.
		manager.onBackPressed();
		assertTrue(manager.isFinishing());
	}

	/**
	 * Walks the direct children of the questionnaire's list. It picks the first button of every
	 * single-choice group and ticks only the checkbox labelled "就医环境". It types into text
	 * questions only when all is true, so with all false every text answer stays empty.
	 */
	static void answerQuestionnaire(Activity quest, boolean all) {
		LinearLayout list = (LinearLayout) quest.findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof RadioGroup) {
				((RadioButton) ((RadioGroup) v).getChildAt(0)).performClick();
			} else if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals("就医环境")) {
				v.performClick();
			} else if (v instanceof EditText && all) {
				((EditText) v).setText("候诊区的座位可以再多一些");
			}
		}
	}

	@Test
	public void j39FillTheCallbackQuestionnaireThenTheVisitIsAnswered() throws Exception {
		login(PATIENT, "pw1234");
		VisitManagerActivity manager = visits();
		// Tapping the pending questionnaire row starts the questionnaire page.
		pending(manager, "问卷").performClick();
		final CallbackQuestActivity quest = follow(manager);
		// Waits for the header of the third, free-text question, so every question view exists
		// before answerQuestionnaire walks them.
		waitFor(shows(quest.getWindow().getDecorView(), "3、您还有什么意见和建议（问答）"));
		answerQuestionnaire(quest, true);
		((EditText) quest.findViewById(R.id.et_callback_info)).setText("医生很耐心");
		// Submission waits for the server, so the test polls until the page finishes and only then
		// reads the toast.
		quest.findViewById(R.id.tv_callback_event).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return quest.isFinishing();
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// A fresh manager lists the answered visit in its history together with the reply typed
		// into et_callback_info.
		View root = visits().getWindow().getDecorView();
		waitFor(shows(root, "对您进行了问卷回访"));
		assertTrue(text(root, "医生很耐心") != null);
	}

	@Test
	public void questionnaireWithAnAnswerMissingIsNotSent() throws Exception {
		login(PATIENT, "pw1234");
		VisitManagerActivity manager = visits();
		pending(manager, "问卷").performClick();
		CallbackQuestActivity quest = follow(manager);
		waitFor(shows(quest.getWindow().getDecorView(), "（问答）"));
		answerQuestionnaire(quest, false);
		// The missing text answer is caught on the click itself: the toast is read without
		// waiting, and the page must stay open.
		quest.findViewById(R.id.tv_callback_event).performClick();
		assertEquals("您还没有完成问卷", ShadowToast.getTextOfLatestToast());
		assertFalse(quest.isFinishing());
	}

	static CallbackEvaluateActivity rating(Activity from) throws Exception {
		CallbackEvaluateActivity rate = follow(from);
		// The page is treated as loaded once the greeting line to the patient appears.
		waitFor(shows(rate.getWindow().getDecorView(), "尊敬的陈立新"));
		return rate;
	}

	static void submitRating(CallbackEvaluateActivity rate, final String toast) throws Exception {
		// The result arrives after a server reply, so this polls until the latest toast equals the
		// expected text rather than asserting at once.
		rate.findViewById(R.id.tv_callback_event).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void j40RateAVisitAfterKeepingADraftThenASecondRatingIsRefused() throws Exception {
		login(PATIENT, "pw1234");
		VisitManagerActivity manager = visits();
		pending(manager, "信息").performClick();
		CallbackEvaluateActivity rate = rating(manager);
		View page = rate.getWindow().getDecorView();
		assertTrue(text(page, "请于下周一上午到心血管内科门诊复查") != null);
		// Picks the disagree option and types a reply, then the later-reply button closes the page
		// without submitting.
		rate.findViewById(R.id.ll_callback_disagree).performClick();
		((EditText) rate.findViewById(R.id.et_callback_info)).setText("复查时间想改到周二");
		rate.findViewById(R.id.tv_callback_wait).performClick(); // 稍后回复
		assertTrue(rate.isFinishing());

		// Reopening the same visit must restore the draft: the typed text and the disagree
		// selection both come back.
		pending(manager, "信息").performClick();
		rate = rating(manager);
		assertEquals("复查时间想改到周二", ((EditText) rate.findViewById(R.id.et_callback_info)).getText().toString());
		assertTrue(rate.findViewById(R.id.iv_callback_disagree).isSelected());
		submitRating(rate, "评价成功");
		// After a successful rating the page shows its reply panel instead of closing.
		assertEquals(View.VISIBLE, rate.findViewById(R.id.ll_callback_show).getVisibility());

		// The record is still listed as pending, so it can be opened again; the second attempt
		// picks agree and must be refused with "该记录已评价".
		pending(manager, "信息").performClick(); // the list still shows it until refreshed
		rate = rating(manager);
		rate.findViewById(R.id.ll_callback_agree).performClick();
		submitRating(rate, "该记录已评价");
		// A fresh history list shows the draft text with the first rating, "不满意", which proves the
		// refused attempt changed nothing.
		View root = visits().getWindow().getDecorView();
		waitFor(shows(root, "复查时间想改到周二"));
		assertTrue(text(row(root, "复查时间想改到周二"), "不满意") != null);
	}

	@Test
	public void j40APauseDoesNotResetThePickedRatingOrTheTypedReply() throws Exception {
		login(PATIENT, "pw1234");
		VisitManagerActivity manager = visits();
		pending(manager, "信息").performClick();
		// The page is built through a controller so the test can drive pause and resume on it.
		ActivityController<CallbackEvaluateActivity> screen = Robolectric.buildActivity(CallbackEvaluateActivity.class,
				shadowOf(manager).getNextStartedActivity()).setup();
		CallbackEvaluateActivity rate = screen.get();
		waitFor(shows(rate.getWindow().getDecorView(), "尊敬的陈立新"));
		rate.findViewById(R.id.ll_callback_agree).performClick();
		((EditText) rate.findViewById(R.id.et_callback_info)).setText("已按时复查");
		// The agree pick and the typed text must survive a pause and resume, and the rating can
		// still be sent afterwards.
		screen.pause().resume();
		assertEquals("已按时复查", ((EditText) rate.findViewById(R.id.et_callback_info)).getText().toString());
		submitRating(rate, "评价成功");
	}

	/** A request to the replacement server as the app makes it; the reply's text. */
	static String post(String path, String json) throws Exception {
		// Calls the same host and port the app uses, with the path appended.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.health-portal.example:8084/" + path).openConnection();
		// Enabling output makes HttpURLConnection send the request as a POST with the JSON as its
		// body, even when the body is empty.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The "\\A" delimiter makes Scanner return the whole reply as one token. An empty reply
		// would make next() throw.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	static Intent pushedIntent(String title, String json) {
		Context app = AppApplication.getContext();
		// Hands the title and JSON to the app's push handler, which posts a notification.
		PushChatUtils.pushChat(app, title, json);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first posted notification is read, so the test expects this push to be the only
		// notification; its content intent is the one a tap would fire.
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	/** Whether the server has the patient's isVideoOnline at this value. */
	static Callable<Boolean> videoOnline(final String value) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Logs in again through the API and matches the JSON text. The match needs the
				// exact form "isVideoOnline":"1" with a quoted value and no spaces.
				return post("mobileGetUserInfo", "{\"userName\":\"" + PATIENT + "\",\"pwd\":\"pw1234\"}")
						.contains("\"isVideoOnline\":\"" + value + "\"");
			}
		};
	}

	@Test
	public void j41VoiceCallbackFromItsPushAcceptMuteAndEndToTheRating() throws Exception {
		login(PATIENT, "pw1234");
		AnyChatCoreSDK.ResetServer();
		Intent call = pushedIntent("visitVoice", "{\"studioId\":\"401\",\"name\":\"王建国\",\"recordId\":\"9131\","
				+ "\"visitRecordId\":\"913\",\"photoUrl\":\"\"}");
		// The voice screen starts from the intent of the pushed "visitVoice" message.
		ActivityController<CallbackVoiceActivity> controller = Robolectric.buildActivity(CallbackVoiceActivity.class, call).setup();
		CallbackVoiceActivity voice = controller.get();
		settle();
		// Opening the voice screen must mark the patient online on the server, so the test waits
		// until isVideoOnline reads "1".
		waitFor(videoOnline("1"));

		// A second SDK instance acts as the doctor: it logs in with the push's studioId "401",
		// enters room 3 and sends a private chat request to the first online user it sees.
		AnyChatCoreSDK doctor = new AnyChatCoreSDK();
		doctor.Connect("", 0);
		doctor.Login("401", "");
		doctor.EnterRoom(3, "");
		settle();
		doctor.PrivateChatRequest(doctor.GetOnlineUser()[0]);
		settle();
		// The invitation arrives as the latest dialog, naming the doctor from the push. Confirming
		// it must close the dialog.
		Dialog invite = ShadowDialog.getLatestDialog();
		assertEquals("您的医生王建国发起了语音邀请...", ((TextView) invite.findViewById(R.id.dialog_choiceText)).getText().toString());
		invite.findViewById(R.id.dialog_choice_confirm).performClick();
		settle();
		assertFalse(invite.isShowing());

		android.media.AudioManager audio = (android.media.AudioManager) voice.getSystemService(Context.AUDIO_SERVICE);
		// Muting sets the system microphone mute. The speaker switch that follows must leave it
		// set.
		voice.findViewById(R.id.callback_novoice).performClick();
		assertTrue(audio.isMicrophoneMute());
		voice.findViewById(R.id.ll_callback_voice).performClick(); // the speaker switch keeps the mute
		// Reflection reads the screen's private SDK instance to check that its volume reading for
		// argument 0 is still 0 after the speaker switch.
		java.lang.reflect.Field sdk = CallbackVoiceActivity.class.getDeclaredField("anychat");
		sdk.setAccessible(true);
		assertEquals(0, ((AnyChatCoreSDK) sdk.get(voice)).AudioGetVolume(0));
		// Ending the call and tearing the screen down leads to the rating page.
		voice.findViewById(R.id.voice_end).performClick();
		controller.pause().stop().destroy();
		CallbackEvaluateActivity rate = rating(voice);
		// The rating page carries the push's visitRecordId "913", not its recordId "9131".
		assertEquals("913", rate.getIntent().getStringExtra("visitRecordId"));
		// Once the call has ended the server must show the patient offline again, with
		// isVideoOnline "0".
		waitFor(videoOnline("0"));
		doctor.Release();
	}

	static Activity home(int entry) throws Exception {
		login(PATIENT, "pw1234");
		// Logs in first so that the home page loads the patient's own follow-ups and notices.
		HealthHouseFirst home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		home.findViewById(entry).performClick();
		return follow(home);
	}

	/** Holds the record button for a few seconds with a 440 Hz tone at the microphone. */
	static void record(RecordingView recorder) throws Exception {
		// Replaces the microphone input with a generated sine wave at 8000 samples a second.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int n;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					// Sleeps size/8 milliseconds, so reads pace like real audio; for example, 800
					// samples take 100 ms.
					Thread.sleep(size / 8); // 8000 samples a second
				} catch (InterruptedException e) {
					// An interrupted read reports no samples.
					return 0;
				}
				// n keeps counting across reads, so the wave stays continuous from one buffer to
				// the next.
				for (int i = 0; i < size; i++, n++) {
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
				}
				return size;
			}
		});
		View button = recorder.findViewById(R.id.record);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advances the main looper past the long-press timeout plus 100 ms, so the held button
		// counts as a long press and recording starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// Real time passes while the recording thread reads about 3.6 s of audio, which yields the
		// 3–9 s duration checked later.
		Thread.sleep(3600);
		long up = SystemClock.uptimeMillis();
		// The up event keeps the down time t, so it ends the same gesture.
		button.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void j42AnswerAnInstantFollowUpQuestionnaireAndAVoiceFollowUp() throws Exception {
		Activity list = home(R.id.tv_healthhouse_follow);
		View root = list.getWindow().getDecorView();
		waitFor(shows(root, "高血压随访问卷"));
		// The questionnaire row must carry the "即时随访" label.
		assertTrue(text(row(root, "高血压随访问卷"), "即时随访") != null);
		tapRow(root, "高血压随访问卷");
		final Activity quest = follow(list);
		waitFor(shows(quest.getWindow().getDecorView(), "2、最近一次测量的血压是多少（问答）"));
		assertTrue(text(quest.getWindow().getDecorView(), "服务医生：刘洋") != null);
		answerQuestionnaire(quest, true);
		// Submitting the answered follow-up questionnaire must finish its page.
		quest.findViewById(R.id.tv_submit).performClick();
		waitFor(finished(quest));

		tapRow(root, "语音随访：近期身体情况");
		final Activity voice = follow(list);
		// The voice follow-up page is treated as loaded once its duration line shows.
		waitFor(shows(voice.getWindow().getDecorView(), "时长：6秒"));
		final RecordingView recorder = (RecordingView) voice.findViewById(R.id.recorder);
		record(recorder);
		// Submits only after the recorder has a saved clip and shows its play button.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return recorder.getPathUri() != null && recorder.findViewById(R.id.play).getVisibility() == View.VISIBLE;
			}
		});
		voice.findViewById(R.id.tv_submit).performClick();
		waitFor(finished(voice));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// A new list of the same class reloads statuses from the server, so both follow-ups must
		// now read "已反馈".
		Activity again = Robolectric.buildActivity(list.getClass()).setup().get();
		View rows = again.getWindow().getDecorView();
		waitFor(shows(rows, "已反馈"));
		assertTrue(text(row(rows, "高血压随访问卷"), "已反馈") != null);
		assertTrue(text(row(rows, "语音随访：近期身体情况"), "已反馈") != null);
		tapRow(rows, "语音随访：近期身体情况");
		Activity answered = follow(again);
		View page = answered.getWindow().getDecorView();
		waitFor(shows(page, "我的回答"));
		// The answered voice follow-up shows the recorded length, which must be 3–9 s to match the
		// roughly 3.6 s hold. Its submit button must be hidden.
		assertTrue(((TextView) answered.findViewById(R.id.tvhf_audio)).getText().toString().matches("时长：[3-9]秒"));
		assertEquals(View.GONE, answered.findViewById(R.id.tv_submit).getVisibility());
	}

	static Callable<Boolean> finished(final Activity activity) {
		// Wrapped as a Callable so that waitFor can poll it.
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	@Test
	public void j43ServiceNoticesOfTheUsersHospitalAndReadingOneMarksIt() throws Exception {
		Activity list = home(R.id.tv_healthhouse_notify);
		View root = list.getWindow().getDecorView();
		waitFor(shows(root, "出院患者复查提醒"));
		assertTrue(text(root, "五一期间门诊安排") != null);
		// A notice belonging to other centres must not be listed for this patient's hospital.
		assertNull(text(root, "家庭医生签约服务开始预约")); // a notice of other centres
		assertTrue(text(row(root, "出院患者复查提醒"), "未阅读") != null);
		tapRow(root, "出院患者复查提醒");
		Activity notice = follow(list);
		waitFor(shows(notice.getWindow().getDecorView(), "近期出院的患者请在出院后一个月内"));
		// The notice page shows the time to the minute.
		assertEquals("2017-05-08 08:30", ((TextView) notice.findViewById(R.id.tv_notice_time)).getText().toString());

		// A reopened list marks only the notice that was opened as read; the other one stays
		// unread.
		Activity again = Robolectric.buildActivity(list.getClass()).setup().get();
		final View root2 = again.getWindow().getDecorView();
		waitFor(shows(root2, "已阅读"));
		assertTrue(text(row(root2, "出院患者复查提醒"), "已阅读") != null);
		assertTrue(text(row(root2, "五一期间门诊安排"), "未阅读") != null);
	}

	@Test
	public void serviceNoticesOfAUserWithoutAHospitalAreEmpty() throws Exception {
		// A seeded account without a hospital sees the empty state instead of notices.
		login("13800000043", "pw1234");
		HealthHouseFirst home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		home.findViewById(R.id.tv_healthhouse_notify).performClick();
		Activity list = follow(home);
		waitFor(shows(list.getWindow().getDecorView(), "没有服务通知"));
	}

	@Test
	public void j44ExamReportFromItsPushShowsTheServersPage() throws Exception {
		login(PATIENT, "pw1234");
		String url = "http://www.health-portal.example:8084/examReport?reportId=981";
		Intent open = pushedIntent("examReport", "{\"url\":\"" + url + "\",\"pushRecordId\":\"71\",\"bizUserName\":\"市第一人民医院\"}");
		// The report push must open the exam report activity.
		assertEquals(ExamReportAvtivity.class.getName(), open.getComponent().getClassName());
		Activity report = Robolectric.buildActivity(ExamReportAvtivity.class, open).setup().get();
		assertEquals("体检报告", ((TextView) report.findViewById(R.id.guide_detail_text)).getText().toString());
		// The WebView must load exactly the URL from the push.
		assertEquals(url, shadowOf((android.webkit.WebView) report.findViewById(R.id.guide_detail_web)).getLastLoadedUrl());
		// The shadowed WebView only records the URL, so the page content is checked by fetching
		// the same address directly.
		String page = post("examReport?reportId=981", "");
		assertTrue(page.contains("2017年度健康体检报告"));
		assertTrue(page.contains("总胆固醇"));
	}
}
