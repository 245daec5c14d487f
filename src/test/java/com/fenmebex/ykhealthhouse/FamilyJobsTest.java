/*
 * Robolectric tests for relatives, babies, family SMS and family video, driven through the app's
 * screens while logged in as account A. Before each test both accounts log in, B first and then A,
 * so A ends up as the app's current user and both user ids are known. Whatever B's own phone would
 * do (add A, share an archive, open the video page, log out) is posted straight to the server with
 * call(), using B's credentials. The screens stay logged in as A while that happens. The row
 * helpers shift every index by one, because child 0 of each pull-to-refresh list is its pull
 * header.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.fenmebex.ykhealthhouse.activity.AddBabyActivity;
import com.fenmebex.ykhealthhouse.activity.BabyActivity;
import com.fenmebex.ykhealthhouse.activity.CounselingActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyLoveAccountsActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyLoveActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyMySugarActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyRecordActivity;
import com.fenmebex.ykhealthhouse.activity.FamilySendSmsActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyVideoActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.ServiceMainActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.DatePicker;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.zxing.activity.CaptureActivity;

import stubs.server.Store;

/**
 * Relatives, babies and family video (J51, J60-J64), reached from the service grid (亲情关爱) and the personal home
 * (我的宝宝). A relative is a second account: B is registered first, then A logs in. What the relative's own phone
 * does meanwhile (share his archive, be on the video page, log out) is sent to the server as his phone would send it.
 */
public class FamilyJobsTest extends AppTestBase {

	static final String A = "13800000001";
	static final String B = "13800000002";
	static final String PW = "pw1234";
	/**
	 * User ids of the two accounts, read from preferences after each login; the tests compare them
	 * with intent extras.
	 */
	private String idA;
	private String idB;

	@Before
	public void twoAccounts() throws Exception {
		AnyChatCoreSDK.ResetServer();
		// B logs in before A, so A is the app's logged-in account when each test starts.
		idB = loginAs(B);
		idA = loginAs(A);
	}

	/** Logs this account in on the app (registering it the first time); its user id. */
	private static String loginAs(final String phone) throws Exception {
		login(phone, PW);
		// Login completes asynchronously; the stored userName switching to this phone shows that
		// it has finished, and only then is userId read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return phone.equals(sp("userName"));
			}
		});
		return sp("userId");
	}

	private static String sp(String key) {
		// Returns an empty string when the key has never been stored.
		return SharedPreferencesUtil.getInstance(AppApplication.getContext()).getString(key, "");
	}

	/** A request as the account's own phone sends it, answered before this returns. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> call(String method, String userName, Object... keysAndValues) throws Exception {
		// Credentials go in first, so a pair with the key "userName" or "pwd" would override them.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", PW);
		// Arguments are read in key/value pairs, e.g. ("kinshipId", idA) puts kinshipId → idA. An
		// odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
		// ClassCastException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		final Object[] reply = new Object[1];
		new AsyncHttp(method, parm, 0) {
			public void onSuccess(Object result) {
				reply[0] = result;
			}

			public void onFail(Object result) {
				// Unlike the other file's helper, a failure hands back whatever reply came with
				// it, so callers see the server's answer either way.
				reply[0] = result;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return (Map<String, Object>) reply[0];
	}

	/** The service grid's 亲情关爱 entry, once the list has arrived. */
	private static FamilyLoveActivity openFamilyList() throws Exception {
		ServiceMainActivity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		GridView grid = (GridView) service.findViewById(R.id.gv_service);
		// Position 1 of the service grid is the 亲情关爱 entry; the click passes that cell's view and
		// its position.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		FamilyLoveActivity family = follow(service);
		// settle lets the relatives list's request finish before the test reads rows.
		settle();
		return family;
	}

	/** The personal home's 我的宝宝 entry, once the list has arrived. */
	private static BabyActivity openBabies() throws Exception {
		HealthHouseFirst home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		home.findViewById(R.id.tv_healthhouse_baby).performClick();
		BabyActivity babies = follow(home);
		settle();
		return babies;
	}

	/** Row i of a pull-to-refresh list (its child 0 is the pull header). */
	private static View row(Activity activity, int listId, int i) {
		// Only rows currently laid out are children; getChildAt returns null when row i is absent,
		// which j60 relies on while waiting.
		return ((ListView) activity.findViewById(listId)).getChildAt(1 + i);
	}

	private static int rows(Activity activity, int listId) {
		// The wrapped adapter's count leaves out the header, so an empty list gives 0.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(listId)).getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the add-a-relative dialog (nickName null: keep the preset one) and confirms. */
	private static void addInDialog(String nickName, String phone) {
		// A null nickname keeps whatever the dialog already holds, such as the 妈妈 preset from the
		// relation buttons.
		if (nickName != null) {
			((EditText) dialog().findViewById(R.id.tv_family_nicheng)).setText(nickName);
		}
		((EditText) dialog().findViewById(R.id.tv_family_phone)).setText(phone);
		// Every lookup goes through the latest dialog, so this must be the add dialog opened just
		// before.
		dialog().findViewById(R.id.bt_family_ok).performClick();
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// settle after the toast lets work that follows it, such as a list reload, complete.
		settle();
	}

	private static Intent next(Activity activity) {
		// Taking the intent removes it from the queue; null means nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Fills the add-baby form through its pickers; the city is the one the location stand-in reports. */
	private static void fillBaby(AddBabyActivity add, String name, int year, int month, int day) throws Exception {
		((EditText) add.findViewById(R.id.et_name)).setText(name);
		// Each picker opens its own dialog, and dialog() returns the newest one, so every lookup
		// must follow the click that opened it.
		add.findViewById(R.id.ll_sex).performClick();
		dialog().findViewById(R.id.btn_female).performClick();
		add.findViewById(R.id.ll_birthday).performClick();
		DatePicker picker = (DatePicker) dialog().findViewById(R.id.dp_date);
		// Months are one-based here: month 5 produces "5月" on the form.
		picker.setYear(year);
		picker.setMonth(month);
		picker.setDay(day);
		dialog().findViewById(R.id.bt_sure).performClick();
		add.findViewById(R.id.ll_thatsaid).performClick();
		dialog().findViewById(R.id.btn_mama).performClick();
		add.findViewById(R.id.ll_city).performClick();
		// The city dialog waits on the location result before reservation_lng_city, the
		// located-city entry, can be tapped.
		settle();
		dialog().findViewById(R.id.reservation_lng_city).performClick();
		// The add button submits the form; the result arrives later as a toast.
		add.findViewById(R.id.btn_add_baby).performClick();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void j60FamilyListAndAddRelative() throws Exception {
		final FamilyLoveActivity family = openFamilyList();
		// The more link is visible on the relatives screen.
		assertTrue(family.findViewById(R.id.tv_more).isShown());
		family.findViewById(R.id.add_person).performClick();
		addInDialog("老爸", B);
		waitToast("恭喜你添加成功");
		// the list reloads after the toast
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(family, R.id.family_listview, 0) != null;
			}
		});
		View row = row(family, R.id.family_listview, 0);
		assertEquals("老爸", text(row, R.id.family_person_name));
		// "发送短信" on the button means B is not on the video page, so the row offers SMS instead of
		// video.
		assertEquals("发送短信", text(row, R.id.is_online));
		row.findViewById(R.id.glu_image).performClick();
		// B has not shared his archive yet, so tapping the sugar tile starts nothing.
		assertNull(next(family));

		// B, on his phone, adds A and shares his archive with him: A's sugar, pressure and archive open.
		call("mobileAddAffection", B, "nickName", "儿子", "phone", A);
		// B's first kinship is the one to A just created; its personKinshipId names the link being
		// shared.
		Map<String, Object> kin = ((List<Map<String, Object>>) call("mobileKinships", B).get("kinships")).get(0);
		// shareStatus "1" turns sharing on for A.
		call("mobileKinShipArchives", B, "kinshipId", idA, "personKinshipId", kin.get("personKinshipId"), "shareStatus", "1");
		((PullToRefreshListView) family.findViewById(R.id.family_listview)).refresh();
		// the tiles open once the refreshed list knows the share
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tap is repeated on every poll until the refreshed row knows about the share;
				// peek leaves the intent queued for next() below.
				row(family, R.id.family_listview, 0).findViewById(R.id.bp_image).performClick();
				return shadowOf(family).peekNextStartedActivity() != null;
			}
		});
		row = row(family, R.id.family_listview, 0);
		Intent sugar = next(family);
		assertEquals(FamilyMySugarActivity.class.getName(), sugar.getComponent().getClassName());
		assertEquals(idB, sugar.getStringExtra("otherUserId"));
		// fromType "2" marks data opened from a relative's row.
		assertEquals("2", sugar.getStringExtra("fromType"));
		// The row is fetched again because the refresh may have rebuilt the row views.
		row.findViewById(R.id.start_record).performClick();
		Intent record = next(family);
		assertEquals(FamilyRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(idB, record.getStringExtra("otherUserId"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void j61ManageRelativesAndBabies() throws Exception {
		FamilyLoveActivity family = openFamilyList();
		family.findViewById(R.id.tv_more).performClick();
		// The more link opens the account management list, which loads on its own request.
		FamilyLoveAccountsActivity accounts = follow(family);
		settle();
		accounts.findViewById(R.id.add_person).performClick();
		// The relation buttons preset the nickname field; choosing 妈妈 fills it with 妈妈.
		dialog().findViewById(R.id.btn_mama).performClick();
		assertEquals("妈妈", text(dialog().getWindow().getDecorView(), R.id.tv_family_nicheng));
		addInDialog(null, B);
		waitToast("亲友关系建立成功");
		View mother = row(accounts, R.id.family_listview, 0);
		// Names on this screen are shown with two leading spaces.
		assertEquals("  妈妈", text(mother, R.id.family_person_name));

		// share my archive with her: she sees it as shared with her
		mother.findViewById(R.id.ll_record_share).performClick();
		waitToast("已共享档案");
		call("mobileAddAffection", B, "nickName", "儿子", "phone", A);
		Map<String, Object> kin = ((List<Map<String, Object>>) call("mobileKinships", B).get("kinships")).get(0);
		// A's share shows on B's side as kinShipStareStuatus "1".
		assertEquals("1", kin.get("kinShipStareStuatus"));
		mother.findViewById(R.id.ll_record_noshare).performClick();
		waitToast("已取消共享档案");
		mother.findViewById(R.id.is_image).performClick(); // no screen takes this tap: nothing opens
		assertNull(next(accounts));

		// a baby (added as in J62): link a doctor from my consultants, then delete it; unbind her
		call("mobileAddChildren", A, "childrenName", "小宝", "birthDay", "2022-3-4", "sex", "M", "city", "杭州市", "guardianType", 2);
		((PullToRefreshListView) accounts.findViewById(R.id.family_listview)).refresh();
		settle();
		View baby = row(accounts, R.id.family_listview, 1);
		baby.findViewById(R.id.baby_studio_add).performClick();
		// The second menu entry links a doctor from the user's consultants, opening the counseling
		// screen.
		dialog().findViewById(R.id.menu2).performClick();
		Intent counseling = next(accounts);
		assertEquals(CounselingActivity.class.getName(), counseling.getComponent().getClassName());
		longPress(accounts, 1);
		// Deletion asks for confirmation with the baby's name; button1 confirms it.
		assertEquals("您将要删除宝宝 小宝", text(dialog().getWindow().getDecorView(), R.id.message));
		dialog().findViewById(R.id.button1).performClick();
		waitToast("删除成功");
		longPress(accounts, 0);
		dialog().findViewById(R.id.button1).performClick();
		waitToast("关系解绑成功");
		// Once the baby is deleted and the relative unbound, the list holds no data rows.
		assertEquals(0, rows(accounts, R.id.family_listview));
		accounts.findViewById(R.id.add_baby).performClick();
		assertEquals(AddBabyActivity.class.getName(), next(accounts).getComponent().getClassName());
	}

	/** A long press on row i, as the list reports it to its listener. */
	private static void longPress(Activity activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.family_listview);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		// The listener is called directly with position and id shifted past the header, skipping
		// touch handling.
		listener.onItemLongClick(list, list.getChildAt(1 + i), 1 + i, 1 + i);
	}

	@Test
	public void j62AddBaby() throws Exception {
		// The location reports this city; fillBaby picks it as the baby's city.
		System.setProperty("baidu.location.city", "宁波市");
		BabyActivity babies = openBabies();
		babies.findViewById(R.id.btn_add_baby).performClick();
		AddBabyActivity add = follow(babies);
		fillBaby(add, "小花", 2023, 5, 6);
		assertEquals("女", text(add, R.id.tv_sex));
		// The form shows the date unpadded with 年月日, while the list later shows it zero-padded as
		// 2023-05-06.
		assertEquals("2023年5月6日", text(add, R.id.tv_birthday));
		assertEquals("妈妈", text(add, R.id.tv_thatsaid));
		// Cleared before the check, since the city has already been copied into the form.
		System.clearProperty("baidu.location.city");
		assertEquals("宁波市", text(add, R.id.tv_city));
		waitToast("添加宝宝成功");
		// A successful add closes the form.
		assertTrue(add.isFinishing());

		babies = openBabies();
		View row = row(babies, R.id.listView, 0);
		assertEquals("小花", text(row, R.id.baby_name));
		assertEquals("2023-05-06", text(row, R.id.baby_age));
	}

	@Test
	public void j62BirthdayMonthStaysWhenTheDayIsPastItsEnd() throws Exception {
		BabyActivity babies = openBabies();
		babies.findViewById(R.id.btn_add_baby).performClick();
		AddBabyActivity add = follow(babies);
		add.findViewById(R.id.ll_birthday).performClick();
		DatePicker picker = (DatePicker) dialog().findViewById(R.id.dp_date);
		picker.setYear(2023);
		// January 31 is picked first; moving to February must clamp the day to February's last
		// day, 28 in 2023, rather than roll the date into March.
		picker.setMonth(1);
		picker.setDay(31);
		picker.setMonth(2);
		dialog().findViewById(R.id.bt_sure).performClick();
		assertEquals("2023年2月28日", text(add, R.id.tv_birthday));
	}

	@Test
	public void j63BabiesDeleteAndLinkDoctor() throws Exception {
		// guardianType 1 here; in j61 the baby was added with 2.
		call("mobileAddChildren", A, "childrenName", "小宝", "birthDay", "2022-3-4", "sex", "M", "city", "杭州市", "guardianType", 1);
		BabyActivity babies = openBabies();
		View row = row(babies, R.id.listView, 0);
		assertEquals("小宝", text(row, R.id.baby_name));
		// With no doctor linked, the row shows a prompt in place of a doctor name.
		assertEquals("您还没给宝宝关联医生", text(row, R.id.baby_studio));
		row.findViewById(R.id.baby_studio_add).performClick();
		// The first menu entry links by scanning a code, opening the capture screen with the
		// baby's member id.
		dialog().findViewById(R.id.menu1).performClick();
		Intent scan = next(babies);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		String personMemberId = scan.getStringExtra("personMemberId");
		assertTrue(!personMemberId.isEmpty());
		// Feeds the capture screen a scan of the doctor's code for user 403, type 2.
		DoctorJobsTest.scan(scan, Store.BASE + "userToScanCode?userId=403&type=2");
		waitToast("关注医生成功");
		// A fresh list shows the linked doctor's name in place of the prompt.
		assertEquals("张明", text(row(openBabies(), R.id.listView, 0), R.id.baby_studio));

		// The original list's row is still used; a long press on it opens the delete confirmation.
		row.performLongClick();
		dialog().findViewById(R.id.button1).performClick();
		waitToast("删除成功");
		// Once the only baby is deleted, the empty-list text shows.
		assertEquals("亲，这里没有宝宝记录。", text(babies, R.id.empty));
		assertEquals(0, rows(babies, R.id.listView));
	}

	@Test
	public void j64FamilyVideoWithRelativeOnTheVideoPage() throws Exception {
		// B, on his phone, opens the family video page for A (as A's invitation push opens it: userId and name)
		loginAs(B);
		Intent invite = new Intent(AppApplication.getContext(), FamilyVideoActivity.class);
		invite.putExtra("userId", idA);
		invite.putExtra("name", "儿子");
		final FamilyVideoActivity bPage = Robolectric.buildActivity(FamilyVideoActivity.class, invite).setup().get();
		// The page first shows that it is waiting for the other side.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "等待对方进入…".equals(text(bPage, R.id.tv_video_status));
			}
		});
		// The wait goes on until the server records B as present on the video page.
		waitFor(new Callable<Boolean>() {
			@SuppressWarnings("unchecked")
			public Boolean call() throws Exception {
				return "1".equals(((Map<String, Object>) FamilyJobsTest.call("mobileGetUserInfo", B).get("user")).get("isVideoOnline"));
			}
		});
		// Logging back in as A leaves B's page running in the same process.
		loginAs(A);

		call("mobileAddAffection", A, "nickName", "老爸", "phone", B);
		FamilyLoveActivity family = openFamilyList();
		View row = row(family, R.id.family_listview, 0);
		// With B marked present, the row offers a video call instead of SMS.
		assertEquals("视频通话", text(row, R.id.is_online));
		row.findViewById(R.id.start_chat).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(family).peekNextStartedActivity() != null;
			}
		});
		final FamilyVideoActivity aPage = follow(family);
		assertEquals("老爸", text(aPage, R.id.tv_family_name));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both pages must show 通话中 before hanging up.
				return "通话中".equals(text(aPage, R.id.tv_video_status)) && "通话中".equals(text(bPage, R.id.tv_video_status));
			}
		});
		aPage.findViewById(R.id.btn_hangup).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A's hang-up reaches B's page as 对方已离开.
				return "对方已离开".equals(text(bPage, R.id.tv_video_status));
			}
		});
		assertTrue(aPage.isFinishing());
	}

	@Test
	public void videoToARelativeWhoLeftTheVideoPageIsRefused() throws Exception {
		// B is marked present on the video page without any page being open.
		call("mobileUpdatePersonMember", B, "isVideoOnline", 1);
		call("mobileAddAffection", A, "nickName", "老爸", "phone", B);
		FamilyLoveActivity family = openFamilyList();
		View row = row(family, R.id.family_listview, 0);
		assertEquals("视频通话", text(row, R.id.is_online));
		// B's logout clears that presence after A's list was drawn, so the row still offers video.
		call("mobileUserLoginOut", B);
		row.findViewById(R.id.start_chat).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View message = dialog().findViewById(R.id.message);
				// The latest dialog may lack a message view, so null is checked before reading its
				// text.
				return message != null && "您的亲人不在视频页面".equals(((TextView) message).getText().toString());
			}
		});
		// The refusal opens no video screen.
		assertNull(next(family));
	}

	@Test
	public void j51SmsToRelative() throws Exception {
		call("mobileAddAffection", A, "nickName", "老爸", "phone", B);
		FamilyLoveActivity family = openFamilyList();
		// B is not on the video page, so the row's chat button opens the SMS screen.
		row(family, R.id.family_listview, 0).findViewById(R.id.start_chat).performClick();
		FamilySendSmsActivity sms = follow(family);
		assertEquals("老爸", text(sms, R.id.family_member_name));
		assertEquals(B, text(sms, R.id.family_member));
		((EditText) sms.findViewById(R.id.family_member_sms)).setText("晚上回家吃饭");
		// The counter shows characters typed out of 200; the six-character message gives 6/200.
		assertEquals("6/200", text(sms, R.id.tv_family_count));
		sms.findViewById(R.id.tv_family_sms).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(B, sent.getDestinationAddress());
		assertEquals("晚上回家吃饭", sent.getText());
		// The PendingIntent's saved intent is the broadcast the app waits for; resending it with a
		// chosen result code stands for the network's answer.
		Intent answer = shadowOf(sent.getSentIntent()).getSavedIntent();
		sms.sendOrderedBroadcast(answer, null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		waitToast("发送失败");
		// Clearing the last params makes the next assertion prove that a new message was sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		sms.findViewById(R.id.tv_family_sms).performClick(); // sent again
		assertEquals("晚上回家吃饭", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// a code the receiver does not list (no service) is a failure too
		sms.sendOrderedBroadcast(answer, null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		waitToast("发送失败");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		sms.findViewById(R.id.tv_family_sms).performClick();
		assertEquals("晚上回家吃饭", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// RESULT_OK reports success, and the SMS screen then closes.
		sms.sendOrderedBroadcast(answer, null, null, null, Activity.RESULT_OK, null, null);
		waitToast("发送成功");
		assertTrue(sms.isFinishing());
	}

	@Test
	public void addingARelativeRefusesOwnPhoneUnknownPhoneAndRepeat() throws Exception {
		FamilyLoveActivity family = openFamilyList();
		family.findViewById(R.id.add_person).performClick();
		addInDialog("我", A);
		// Adding one's own phone is rejected in the dialog's hint line, and the dialog stays open
		// for the next entry.
		assertEquals("* 您不能添加自己为好友", text(dialog().getWindow().getDecorView(), R.id.family_tishi));
		addInDialog("陌生人", "13900000009");
		// An unknown phone is refused by the server with a toast.
		waitToast("手机号不符合要求");
		// A new add dialog is opened, since the toast may have followed the old one closing.
		family.findViewById(R.id.add_person).performClick();
		addInDialog("老爸", B);
		waitToast("恭喜你添加成功");
		family.findViewById(R.id.add_person).performClick();
		addInDialog("爸", B);
		// A second link to the same phone, even under a new nickname, is refused.
		waitToast("重复添加");
	}

	@Test
	public void addingABabyRefusesFutureBirthdayAndSameName() throws Exception {
		BabyActivity babies = openBabies();
		babies.findViewById(R.id.btn_add_baby).performClick();
		AddBabyActivity add = follow(babies);
		// Any date next year is a future birthday, and the form refuses it at once with a toast,
		// before any request.
		fillBaby(add, "小宝", Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
		assertEquals("宝宝生日不能是未来时间", ShadowToast.getTextOfLatestToast());
		// The same form, with a past date, is accepted.
		fillBaby(add, "小宝", 2020, 1, 1);
		waitToast("添加宝宝成功");
		babies.findViewById(R.id.btn_add_baby).performClick();
		add = follow(babies);
		fillBaby(add, "小宝", 2021, 2, 2);
		// A second baby with the same name is refused even with a different birthday.
		waitToast("你已经添加过名字一样的宝宝");
	}
}
