/*
 * Drives the letter and SMS screens reached from HealthHouseFirst. Letters from doctors are seeded
 * with ReplacementServer.doctorWrites, and letters the user sends are read back with doctorInbox.
 * open clicks an entry on the home screen and builds whatever activity that click started. back
 * runs the lifecycle from pause to resume, so a screen reloads as it does when a screen it opened
 * closes. List contents are read through the wrapped adapter inside the ListView's
 * HeaderViewListAdapter, so positions exclude header views and row views are built fresh, not
 * taken from the screen. Sent SMS are checked through Robolectric's SmsManager shadow, and
 * SendMessageDBHelper's static handle is cleared after each test.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.FamilySendSmsActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.SendMessage;
import com.fenmebex.ykhealthhouse.activity.ShortMessageActivity;
import com.fenmebex.ykhealthhouse.db.SendMessageDBHelper;

import stubs.server.ReplacementServer;

/** Letters and SMS: J45-J51, from the personal home, against the replacement server. */
public class LetterJobsTest extends AppTestBase {

	/**
	 * One account serves all tests that log in; j51 sends from the family screen without logging
	 * in.
	 */
	private static final String USER = "13800000045";

	/** The SMS log keeps its database handle in a static; each test has its own database. */
	@After
	public void forgetSmsLog() {
		// Runs after every test, including failed ones, so a failure cannot leave the handle set
		// for the next test.
		SendMessageDBHelper.dbInstance = null;
	}

	@Test
	public void j45ReadReplyToAndDeleteAReceivedLetter() throws Exception {
		login(USER, "pw1234");
		// The content contains HTML tags; the detail screen must show the words without the
		// markup.
		ReplacementServer.doctorWrites("401", USER, "复查提醒", "请下周来复查<b>血压</b>");
		ActivityController<Activity> inboxScreen = open(R.id.tv_healthhouse_message);
		Activity inbox = inboxScreen.get();
		ListView list = (ListView) inbox.findViewById(R.id.lv_receive_list);
		waitFor(rows(list, 1));
		assertEquals("王建国", text(row(list, 0), R.id.tv_from_who));
		// The unread marker is visible before the letter is opened and must be gone once it has
		// been read.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_have_message).getVisibility());
		row(list, 0).performClick();
		Activity detail = follow(inbox);
		waitFor(shows(detail, R.id.tv_back_content, "请下周来复查血压"));
		assertEquals("王建国", text(detail, R.id.tv_accepter));
		detail.findViewById(R.id.iv_back_submit).performClick();
		Activity reply = follow(detail);
		((EditText) reply.findViewById(R.id.et_reback_content)).setText("好的，下周二来");
		reply.findViewById(R.id.tv_reback_send).performClick();
		waitFor(finished(reply));
		// Only the reply's content was typed, yet the doctor receives it under the original
		// letter's title.
		assertEquals("复查提醒", ReplacementServer.doctorInbox("401").get(0));
		back(inboxScreen);
		list = (ListView) inbox.findViewById(R.id.lv_receive_list);
		waitFor(rows(list, 1));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_have_message).getVisibility());
		row(list, 0).performClick();
		detail = follow(inbox);
		detail.findViewById(R.id.iv_delete_accept).performClick();
		// button1 in the latest dialog confirms the delete, after which the detail screen
		// finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(finished(detail));
		back(inboxScreen);
		waitFor(rows((ListView) inbox.findViewById(R.id.lv_receive_list), 0));
	}

	@Test
	public void j46ReadAndDeleteASystemMessage() throws Exception {
		login(USER, "pw1234");
		ActivityController<Activity> managerScreen = open(R.id.tv_healthhouse_message);
		Activity manager = managerScreen.get();
		// rb_system switches the manager to system messages; settle lets that switch and its load
		// run first.
		manager.findViewById(R.id.rb_system).performClick();
		settle();
		ListView list = (ListView) manager.findViewById(R.id.lv_receive_list);
		waitFor(rows(list, 1));
		assertEquals("欢迎使用健康小屋", text(row(list, 0), R.id.tv_message_title));
		row(list, 0).performClick();
		Activity detail = follow(manager);
		// System messages show no reply bar at the bottom.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom_accept).getVisibility());
		waitFor(shows(detail, R.id.tv_accepter, "系统管理员"));
		detail.findViewById(R.id.iv_delete_system).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(finished(detail));
		back(managerScreen);
		waitFor(rows((ListView) manager.findViewById(R.id.lv_receive_list), 0));
	}

	@Test
	public void j46SwipingDownOnASystemMessageOpensNoReply() throws Exception {
		login(USER, "pw1234");
		Activity manager = open(R.id.tv_healthhouse_message).get();
		manager.findViewById(R.id.rb_system).performClick();
		settle();
		ListView list = (ListView) manager.findViewById(R.id.lv_receive_list);
		waitFor(rows(list, 1));
		row(list, 0).performClick();
		Activity detail = follow(manager);
		waitFor(shows(detail, R.id.tv_accepter, "系统管理员"));
		long down = SystemClock.uptimeMillis();
		// The two events share one down time and run from y=200 to y=500, a 300-pixel drag
		// downward over 200 ms.
		detail.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 200, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 200, 500, 0));
		// No activity may be started by the drag, so a system message opens no reply this way.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void j47WriteAndSendALetterToAChosenDoctor() throws Exception {
		login(USER, "pw1234");
		ReplacementServer.doctorWrites("401", USER, "你好", "有问题可以写信给我");
		// Two doctors have written, so the contact picker lists two entries before the search
		// narrows them.
		ReplacementServer.doctorWrites("402", USER, "你好", "血糖记得每天测");
		Activity manager = open(R.id.tv_healthhouse_message).get();
		manager.findViewById(R.id.to_write_message).performClick();
		Activity write = follow(manager);
		write.findViewById(R.id.iv_get_contracts).performClick();
		View contacts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) contacts.findViewById(R.id.lv_chosed);
		waitFor(rows(list, 2));
		((EditText) contacts.findViewById(R.id.et_adminreserach_content)).setText("李");
		contacts.findViewById(R.id.ib_adminreserach_icon).performClick();
		waitFor(rows(list, 1));
		// row builds a fresh item view, so this click reaches only listeners the adapter sets in
		// getView; it selects the one remaining contact.
		row(list, 0).performClick();
		contacts.findViewById(R.id.tv_sure_choose).performClick();
		assertEquals("李秀英", text(write, R.id.et_receiver));
		type(write, "血糖偏高", "最近空腹血糖7.8，需要调药吗？");
		write.findViewById(R.id.tv_send_msg).performClick();
		waitFor(finished(write));
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		// Exact list equality: the letter reaches doctor 402's inbox and no other letter is there.
		assertEquals(Arrays.asList("血糖偏高"), ReplacementServer.doctorInbox("402"));
	}

	@Test
	public void j48ReviewAndDeleteASentLetter() throws Exception {
		login(USER, "pw1234");
		Activity write = Robolectric.buildActivity(SendMessage.class, toDoctor("401", "王建国")).setup().get();
		type(write, "用药咨询", "降压药可以晚上吃吗？");
		write.findViewById(R.id.tv_send_msg).performClick();
		waitFor(finished(write));
		ActivityController<Activity> managerScreen = open(R.id.tv_healthhouse_message);
		Activity manager = managerScreen.get();
		manager.findViewById(R.id.rb_send).performClick();
		settle();
		ListView list = (ListView) manager.findViewById(R.id.lv_send_list);
		waitFor(rows(list, 1));
		assertEquals("王建国", text(row(list, 0), R.id.tv_from_who));
		row(list, 0).performClick();
		Activity detail = follow(manager);
		waitFor(shows(detail, R.id.tv_check_send_content, "降压药可以晚上吃吗？"));
		assertEquals("用药咨询", text(detail, R.id.tv_disease1_descrip));
		assertEquals("王建国", text(detail, R.id.tv_receiver1));
		detail.findViewById(R.id.iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(finished(detail));
		back(managerScreen);
		waitFor(rows((ListView) manager.findViewById(R.id.lv_send_list), 0));
	}

	@Test
	public void j49ADraftIsFinishedAndBecomesASentLetter() throws Exception {
		login(USER, "pw1234");
		Activity write = Robolectric.buildActivity(SendMessage.class, toDoctor("401", "王建国")).setup().get();
		type(write, "复诊时间", "想约下周三上午");
		// The cancel control saves a draft instead of sending, so nothing reaches the doctor.
		write.findViewById(R.id.tv_send_msg_cancel).performClick();
		waitFor(finished(write));
		assertEquals("已保存为草稿", ShadowToast.getTextOfLatestToast());
		assertTrue(ReplacementServer.doctorInbox("401").isEmpty());
		ActivityController<Activity> managerScreen = open(R.id.tv_healthhouse_message);
		Activity manager = managerScreen.get();
		manager.findViewById(R.id.rb_draft).performClick();
		settle();
		ListView list = (ListView) manager.findViewById(R.id.lv_draft_list);
		waitFor(rows(list, 1));
		row(list, 0).performClick();
		Activity draft = follow(manager);
		assertEquals("王建国", text(draft, R.id.et_receiver));
		// The reopened draft shows both its receiver and its content.
		assertEquals("想约下周三上午", text(draft, R.id.et_edit_content));
		((EditText) draft.findViewById(R.id.et_edit_content)).setText("想约下周三下午");
		draft.findViewById(R.id.tv_send_msg).performClick();
		waitFor(finished(draft));
		// The inbox receives the title, while the sent list below shows the edited content.
		assertEquals(Arrays.asList("复诊时间"), ReplacementServer.doctorInbox("401"));
		back(managerScreen);
		// A draft that has been sent must leave the draft list.
		waitFor(rows((ListView) manager.findViewById(R.id.lv_draft_list), 0));
		manager.findViewById(R.id.rb_send).performClick();
		settle();
		list = (ListView) manager.findViewById(R.id.lv_send_list);
		waitFor(rows(list, 1));
		assertEquals("想约下周三下午", text(row(list, 0), R.id.tv_message_content));
	}

	@Test
	public void lettersWithoutReceiverTitleOrContentAreRefused() throws Exception {
		login(USER, "pw1234");
		Activity manager = open(R.id.tv_healthhouse_message).get();
		manager.findViewById(R.id.to_write_message).performClick();
		Activity write = follow(manager);
		type(write, "问题", "内容");
		write.findViewById(R.id.tv_send_msg).performClick();
		// The writing screen opened from the manager has no receiver yet, so it is refused even
		// with a title and content.
		assertEquals("收件人、主题和内容不能为空", ShadowToast.getTextOfLatestToast());
		Activity toDoctor = Robolectric.buildActivity(SendMessage.class, toDoctor("401", "王建国")).setup().get();
		// With a receiver preset by the intent, the contact picker is hidden.
		assertEquals(View.GONE, toDoctor.findViewById(R.id.iv_get_contracts).getVisibility());
		type(toDoctor, "问题", "");
		toDoctor.findViewById(R.id.tv_send_msg).performClick();
		// An empty content is refused the same way as a missing receiver; both refusals happen at
		// once, so no waiting is needed.
		assertEquals("收件人、主题和内容不能为空", ShadowToast.getTextOfLatestToast());
		Activity unknown = Robolectric.buildActivity(SendMessage.class, toDoctor("999", "无此医生")).setup().get();
		type(unknown, "问题", "内容");
		unknown.findViewById(R.id.tv_send_msg).performClick();
		// An unknown studio id passes the local check and is refused only after a reply, so the
		// toast is waited for.
		waitFor(toast("您填写的联系人不存在或填写不完整"));
		assertTrue(ReplacementServer.doctorInbox("401").isEmpty());
	}

	@Test
	public void severalReceivedLettersAreDeletedAtOnce() throws Exception {
		login(USER, "pw1234");
		ReplacementServer.doctorWrites("401", USER, "第一封", "内容一");
		ReplacementServer.doctorWrites("402", USER, "第二封", "内容二");
		ReplacementServer.doctorWrites("402", USER, "第三封", "内容三");
		Activity inbox = open(R.id.tv_healthhouse_message).get();
		ListView list = (ListView) inbox.findViewById(R.id.lv_receive_list);
		waitFor(rows(list, 3));
		// settle makes sure the list has laid out its children before getChildAt is used.
		settle();
		// A long press on the first on-screen row (the child just after the headers) turns on
		// selection mode and shows the bottom bar.
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.ll_end_lv).getVisibility());
		row(list, 0).performClick();
		// Rows 0 and 2 are checked, so the delete leaves only the middle letter, assuming the list
		// keeps the order the letters were seeded in.
		row(list, 2).performClick();
		inbox.findViewById(R.id.iv_delete_checked).performClick();
		waitFor(toast("信息删除成功"));
		waitFor(rows(list, 1));
		assertEquals("第二封", text(row(list, 0), R.id.tv_message_title));
	}

	@Test
	public void j50TextADoctorAndFindItInTheSmsLog() throws Exception {
		login(USER, "pw1234");
		ReplacementServer.doctorWrites("401", USER, "你好", "有事可以发短信");
		Activity hub = open(R.id.tv_healthhouse_sms).get();
		Activity sms = smsTo(hub, "王建国");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals("您还没有输入短信内容", ShadowToast.getTextOfLatestToast());
		// The empty message is refused before anything reaches the SmsManager.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		((EditText) sms.findViewById(R.id.sms_content)).setText("明天上午方便打电话吗？");
		// The counter shows characters typed over the limit: the message typed here has 11
		// characters, so it reads 11/200.
		assertEquals("11/200", text(sms, R.id.sms_count));
		sms.findViewById(R.id.btn_send).performClick();
		// A successful send finishes the SMS screen straight away.
		assertTrue(sms.isFinishing());
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000301", sent.getDestinationAddress());
		// The SMS body is two lines: a header naming the doctor's studio, then the typed content.
		assertEquals("短信来自:王建国工作室\n内容：明天上午方便打电话吗？", sent.getText());
		hub.findViewById(R.id.btn_message_list).performClick();
		ActivityController<ShortMessageActivity> logScreen = Robolectric.buildActivity(ShortMessageActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		ListView list = (ListView) logScreen.get().findViewById(R.id.lv_short_message_list);
		waitFor(rows(list, 1));
		assertEquals("王建国", text(row(list, 0), R.id.tv_short_message_from));
		assertEquals(sent.getText(), text(row(list, 0), R.id.tv_short_message_content));
		// the sent SMS opened, changed and left: a draft is saved beside it, and a reused row shows 草稿
		row(list, 0).performClick();
		Activity opened = follow(logScreen.get());
		((EditText) opened.findViewById(R.id.sms_content)).setText("改天再说");
		opened.onBackPressed();
		back(logScreen);
		waitFor(rows(list, 2));
		// The rows may come in either order, so the draft's index is found by its content.
		int draft = "改天再说".equals(text(row(list, 0), R.id.tv_short_message_content)) ? 0 : 1;
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The view is built first for the sent row and then reused for the draft. If the draft is
		// at 0, the view built for position 1 is rebound to 0, and its label must still turn
		// visible.
		View reused = rows.getView(draft, rows.getView(1 - draft, null, list), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_short_message_isSend).getVisibility());
	}

	@Test
	public void j50ARecycledRowsTickDoesNotMarkTheRowItShowedBefore() throws Exception {
		login(USER, "pw1234");
		ReplacementServer.doctorWrites("401", USER, "你好", "有事可以发短信");
		Activity hub = open(R.id.tv_healthhouse_sms).get();
		for (String text : new String[] { "第一条草稿", "第二条草稿" }) {
			Activity sms = smsTo(hub, "王建国");
			((EditText) sms.findViewById(R.id.sms_content)).setText(text);
			sms.onBackPressed();
		}
		hub.findViewById(R.id.btn_message_list).performClick();
		ActivityController<ShortMessageActivity> logScreen = Robolectric.buildActivity(ShortMessageActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		ListView list = (ListView) logScreen.get().findViewById(R.id.lv_short_message_list);
		waitFor(rows(list, 2));
		// The long press turns on selection mode, which shows the row checkboxes.
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View firstRow = rows.getView(0, null, list);
		String kept = text(firstRow, R.id.tv_short_message_content);
		// Checks the box on a fresh view of position 1, so that position is selected.
		rows.getView(1, null, list).findViewById(R.id.chb_short_message_selector).performClick();
		// The view built for position 0 is rebound to position 1; binding the checkbox there must
		// not also select position 0.
		rows.getView(1, firstRow, list);
		logScreen.get().findViewById(R.id.btn_short_message_delete).performClick();
		waitFor(rows(list, 1));
		// Only position 1 was deleted, so the row that remains shows the text position 0 had.
		assertEquals(kept, text(row(list, 0), R.id.tv_short_message_content));
	}

	@Test
	public void j51TextARelative() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilySendSmsActivity.class);
		intent.putExtra("phone", "13800000099");
		intent.putExtra("name", "张三");
		intent.putExtra("shipstr", "爸爸");
		intent.putExtra("nickName", "老爸");
		Activity sms = Robolectric.buildActivity(FamilySendSmsActivity.class, intent).setup().get();
		assertEquals("老爸", text(sms, R.id.family_member_name));
		((EditText) sms.findViewById(R.id.family_member_sms)).setText("周末回家吃饭");
		// The message typed here has 6 characters, so the counter reads 6/200.
		assertEquals("6/200", text(sms, R.id.tv_family_count));
		sms.findViewById(R.id.tv_family_sms).performClick();
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000099", sent.getDestinationAddress());
		assertEquals("周末回家吃饭", sent.getText());
		// Sending the sent PendingIntent with RESULT_OK acts as the radio's report of success, and
		// that report produces the toast and finishes the screen.
		sent.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sms.isFinishing());
	}

	@Test
	public void smsDraftsAreResentFromTheLogAndRowsDeletedTogether() throws Exception {
		login(USER, "pw1234");
		ReplacementServer.doctorWrites("401", USER, "你好", "有事可以发短信");
		Activity hub = open(R.id.tv_healthhouse_sms).get();
		for (String text : new String[] { "第一条草稿", "第二条草稿" }) {
			Activity sms = smsTo(hub, "王建国");
			((EditText) sms.findViewById(R.id.sms_content)).setText(text);
			sms.onBackPressed();
			// Leaving the SMS screen with text in it saves that text as a draft.
			assertEquals("已保存为草稿", ShadowToast.getTextOfLatestToast());
		}
		hub.findViewById(R.id.btn_message_list).performClick();
		ActivityController<ShortMessageActivity> logScreen = Robolectric.buildActivity(ShortMessageActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		ListView list = (ListView) logScreen.get().findViewById(R.id.lv_short_message_list);
		waitFor(rows(list, 2));
		assertEquals("草稿", text(row(list, 0), R.id.tv_short_message_isSend));
		row(list, 0).performClick();
		Activity draft = follow(logScreen.get());
		((EditText) draft.findViewById(R.id.sms_content)).setText("改好的短信");
		draft.findViewById(R.id.btn_send).performClick();
		assertEquals("改好的短信", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		back(logScreen);
		waitFor(rows(list, 2));
		// the two rows may share a second, so either may come first: one is sent now, one is still a draft
		assertEquals(View.GONE + View.VISIBLE, row(list, 0).findViewById(R.id.tv_short_message_isSend).getVisibility()
				+ row(list, 1).findViewById(R.id.tv_short_message_isSend).getVisibility());
		list.getChildAt(list.getHeaderViewsCount()).performLongClick();
		// btn_short_message_all selects every row, so the delete empties the log.
		logScreen.get().findViewById(R.id.btn_short_message_all).performClick();
		logScreen.get().findViewById(R.id.btn_short_message_delete).performClick();
		waitFor(rows(list, 0));
	}

	@Test
	public void smsWithoutASimIsNotSent() throws Exception {
		login(USER, "pw1234");
		ReplacementServer.doctorWrites("401", USER, "你好", "有事可以发短信");
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// Clears any earlier send record so the assertNull at the end reflects this test only.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Activity sms = smsTo(open(R.id.tv_healthhouse_sms).get(), "王建国");
		((EditText) sms.findViewById(R.id.sms_content)).setText("在吗");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals("无手机卡", ShadowToast.getTextOfLatestToast());
		// Without a SIM the doctor SMS screen stays open, keeping the typed text.
		assertFalse(sms.isFinishing());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilySendSmsActivity.class);
		intent.putExtra("phone", "13800000099");
		intent.putExtra("name", "");
		intent.putExtra("shipstr", "妈妈");
		intent.putExtra("nickName", "");
		Activity family = Robolectric.buildActivity(FamilySendSmsActivity.class, intent).setup().get();
		((EditText) family.findViewById(R.id.family_member_sms)).setText("在吗");
		family.findViewById(R.id.tv_family_sms).performClick();
		// The family screen refuses with its own message, even though its name and nickname are
		// empty.
		assertEquals("未插入手机卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	// ---- helpers

	/** The personal home, after login, with the entry row clicked: the screen it opens. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(int entry) throws Exception {
		// Login state comes from the caller; the home screen is built fresh on each call.
		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		home.findViewById(entry).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The activity class is known only at run time, hence the unchecked cast. If the click
		// started nothing, intent is null and this line throws.
		Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Leaves the screen and comes back to it, as after a screen it opened is closed. */
	private static void back(ActivityController<?> screen) throws Exception {
		screen.pause().stop().restart().start().resume();
		// settle lets the reload that resuming triggers finish before the caller checks the list.
		settle();
	}

	/** SendSMS, opened from the SMS hub's row of this doctor. */
	private static Activity smsTo(Activity hub, String doctor) throws Exception {
		ListView list = (ListView) hub.findViewById(R.id.lv_admin_list);
		waitFor(rows(list, 1));
		// The doctor must be the first row of the SMS hub's list; the list waits for exactly one
		// row.
		assertEquals(doctor, text(row(list, 0), R.id.tv_admin_name));
		// The position is offset by the header count because performItemClick takes a list
		// position, while row takes an adapter position.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		return follow(hub);
	}

	private static Intent toDoctor(String studioId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendMessage.class);
		intent.putExtra("name", name);
		intent.putExtra("receiverId", studioId);
		// j47 and lettersWithoutReceiverTitleOrContentAreRefused show that an intent built this
		// way hides the contact picker and presets the receiver.
		intent.putExtra("flag", "1");
		return intent;
	}

	private static void type(Activity write, String title, String content) {
		((EditText) write.findViewById(R.id.et_title)).setText(title);
		((EditText) write.findViewById(R.id.et_edit_content)).setText(content);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares the latest toast exactly, so an earlier toast with the same text would
				// also satisfy it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static View row(ListView list, int i) {
		// Builds a new view for adapter position i with no view to reuse, not the on-screen child.
		// Its widgets reflect the adapter's data, and clicks reach only listeners set in getView.
		// The cast needs the list to wrap its adapter, which ListView does when it has header or
		// footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static int count(ListView list) {
		// The wrapped adapter's count leaves out header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return count(list) == n;
			}
		};
	}

	private static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Exact text match, unlike HospitalJobsTest's substring search.
				return text.equals(text(a, id));
			}
		};
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static String text(Activity a, int id) {
		// Throws if the id is missing from the layout or is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
