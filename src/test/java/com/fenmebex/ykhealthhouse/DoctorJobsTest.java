/*
 * Robolectric tests that drive the app's doctor search, studio pages, favourites, following and QR
 * scanning through real activities, checking both on-screen text and the rows the
 * ReplacementServer tables hold afterwards. Most tests log in with PHONE and PW, open a screen by
 * tapping a view or a service-grid position, then wait with waitFor, because server replies arrive
 * asynchronously. The static helpers (rows, row, text, waitForText, waitForRows, tap, openStudio,
 * scan) are shared by the tests and build on one another; for example, openStudio searches by name
 * and opens the first doctor row. Before each test, every media clip the app plays is described to
 * Robolectric as one second long.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.FreeVideoQueueActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.HospitalActivity;
import com.fenmebex.ykhealthhouse.activity.SendMessage;
import com.fenmebex.ykhealthhouse.activity.ServiceMainActivity;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.zxing.activity.CaptureActivity;
import com.fenmebex.ykhealthhouse.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stubs.server.ReplacementServer;
import stubs.server.Store;

/** Finding doctors, studio pages, favourites and following (J23, J25-J30, J74). */
public class DoctorJobsTest extends AppTestBase {

	/**
	 * The account all tests but the last log in with; the QR test also expects PHONE prefilled in
	 * its form, and the studio test types both values into the login dialog.
	 */
	static final String PHONE = "13800000031";
	static final String PW = "pw1234";

	/** Robolectric's media player plays every clip (the scanner's beep, voice clips) as one second of sound. */
	@Before
	public void mediaPlays() {
		playMedia();
	}

	static void playMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Duration 1000 ms and preparation delay 0, so a clip is ready at once and lasts
				// one second.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	/** The rows of a list (without the pull-to-refresh header and footers); -1 while it is not there. */
	static int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the wrapped
		// adapter's count leaves out header and footers; -1 keeps "list not yet there" apart from
		// an empty list (0), so waitForRows(..., 0) passes only once an adapter is set.
		return list == null || list.getAdapter() == null ? -1
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A row of a list as its adapter builds it (the rows set their own click listeners). */
	static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// With a null convertView the adapter builds a fresh row each call, so a second call
		// rebinds the same data; clicks on the returned row go to the listeners the adapter set on
		// it.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		// Converts to String so assertions compare plain text; an id that is missing or not a
		// TextView fails here.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void waitForText(Activity a, int id, String text) throws Exception {
		// Uses the window's decor view so an id anywhere on the screen matches.
		waitForText(a.getWindow().getDecorView(), id, text);
	}

	static void waitForText(final View parent, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// contains rather than equals, so a fragment such as a fee phrase matches inside
				// longer text.
				return text(parent, id).contains(text);
			}
		});
	}

	/** Service tab -> 找医生 -> SeekDoctorsActivity. */
	static Activity openSeekDoctors() throws Exception {
		// Position 5 of the service grid is 找医生.
		return serviceEntry(5);
	}

	/** Service tab -> 快速咨询 (Consulation) -> 找医生 (shown while no doctor is followed) -> SeekDoctorsActivity. */
	static Activity openSeekDoctorsFromQuickConsult() throws Exception {
		// A fresh service screen; grid position 3 is 快速咨询.
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		GridView grid = (GridView) service.findViewById(R.id.gv_service);
		shadowOf(grid).performItemClick(3);
		final Activity consult = follow(service);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The not_gxys panel is made visible only after the screen has heard from the
				// server, so its visibility is polled.
				return consult.findViewById(R.id.not_gxys).getVisibility() == View.VISIBLE;
			}
		});
		consult.findViewById(R.id.btn_not_gxys).performClick();
		return follow(consult);
	}

	/**
	 * The keyword is typed before the search icon is clicked, so the search sees it.
	 */
	static void search(Activity seek, String keyword) {
		((EditText) seek.findViewById(R.id.et_adminreserach_content)).setText(keyword);
		seek.findViewById(R.id.ib_adminreserach_icon).performClick();
	}

	@Test
	public void j23SearchDoctorsHospitalsAndDepartmentsByKeyword() throws Exception {
		login(PHONE, PW);
		final Activity seek = openSeekDoctors();
		search(seek, "第一人民医院");
		final ViewGroup doctors = (ViewGroup) seek.findViewById(R.id.doctors);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The header alone is one child, so more than one means results have arrived.
				return doctors.getChildCount() > 1;
			}
		});
		ViewGroup hospitals = (ViewGroup) seek.findViewById(R.id.hospitals);
		ViewGroup keshi = (ViewGroup) seek.findViewById(R.id.keshi);
		// header + at most 5 rows + "more"
		assertEquals(7, doctors.getChildCount());
		assertEquals("查看更多相关医生", ((TextView) doctors.getChildAt(6)).getText().toString());
		assertEquals(3, hospitals.getChildCount());
		assertEquals("市第一人民医院", text(hospitals.getChildAt(1), R.id.tv_hos_name));
		assertEquals(5, keshi.getChildCount());

		// a department -> its doctors
		keshi.getChildAt(2).performClick();
		// Tapping the third department child loads its doctor list on the same screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(seek, R.id.keshi_doct_list) > 0;
			}
		});
		assertEquals("内分泌科", ((TextView) seek.findViewById(R.id.title)).getText().toString());
		assertEquals(3, rows(seek, R.id.keshi_doct_list));
		// Goes back to the result groups, which the hospital step below taps on the same seek
		// screen.
		seek.findViewById(R.id.ib_common_return).performClick();

		// the hospital -> its doctors -> a doctor's studio
		hospitals.getChildAt(1).performClick();
		// Tapping the hospital fills its own doctor list, again on the seek screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(seek, R.id.doct_hosp_list) > 0;
			}
		});
		// Ten rows arrive for the first page.
		assertEquals(10, rows(seek, R.id.doct_hosp_list));
		View first = row(seek, R.id.doct_hosp_list, 0);
		assertEquals("王建国", text(first, R.id.tv_doc_name));
		first.performClick();
		Activity studio = follow(seek);
		assertTrue(studio instanceof StudioViewer);
		waitForText(studio, R.id.tv_name, "王建国");
		assertEquals(View.VISIBLE, studio.findViewById(R.id.ll_menu_shouchang).getVisibility());
	}

	/** Searches the doctor by name and opens the first doctor row's studio page. */
	static Activity openStudio(String doctorName) throws Exception {
		Activity seek = openSeekDoctors();
		search(seek, doctorName);
		final ViewGroup doctors = (ViewGroup) seek.findViewById(R.id.doctors);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return doctors.getChildCount() > 1;
			}
		});
		// Child 0 is the header, so child 1 is the first doctor row.
		doctors.getChildAt(1).performClick();
		Activity studio = follow(seek);
		waitForText(studio, R.id.tv_name, doctorName);
		return studio;
	}

	/** A screen reached by tapping a view, once the app has started it (replies may come first). */
	static Activity tap(final Activity from, int viewId) throws Exception {
		from.findViewById(viewId).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return follow(from);
	}

	/** The service tab's grid entry (0 免费视频 ... 3 快速咨询, 4 找顾问, 5 找医生). */
	static Activity serviceEntry(int position) throws Exception {
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		shadowOf((GridView) service.findViewById(R.id.gv_service)).performItemClick(position);
		return follow(service);
	}

	/**
	 * Waits for an exact count, so it also waits out paging (10 to 13) and an emptied list (0).
	 */
	static void waitForRows(final Activity a, final int listId, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, listId) == count;
			}
		});
	}

	@Test
	public void j25StudioPageShowsProfileFeePackagesAndActions() throws Exception {
		login(PHONE, PW);
		Activity studio = openStudio("张明");
		assertEquals("主治医师", text(studio.getWindow().getDecorView(), R.id.technicalTitle));
		assertEquals("神经内科", text(studio.getWindow().getDecorView(), R.id.department));
		waitForText(studio, R.id.tv_atmfree, "咨询需支付10元");
		assertFalse(studio.findViewById(R.id.ll_menu_video).isEnabled());
		ViewGroup combos = (ViewGroup) studio.findViewById(R.id.ll_combo);
		assertEquals("头痛失眠调理套餐", text(combos.getChildAt(0), R.id.tv_combo_name));

		studio.findViewById(R.id.tv_studio_message).performClick();
		// getNextStartedActivity consumes this intent, so the tap below waits for a new one.
		Intent letter = shadowOf(studio).getNextStartedActivity();
		assertEquals(SendMessage.class.getName(), letter.getComponent().getClassName());
		assertEquals("403", letter.getStringExtra("receiverId"));

		Activity consult = tap(studio, R.id.ll_menu_consult);
		assertEquals("张明", text(consult.getWindow().getDecorView(), R.id.doctor_name));
		assertTrue(text(consult.getWindow().getDecorView(), R.id.instructions).contains("本次咨询需支付10元"));

		// logged out, 发消息 (J47) opens one login dialog, then the letter screen
		new com.fenmebex.ykhealthhouse.appservice.UserLoginService(studio).logout();
		// Counts shown dialogs first so exactly one new dialog, the login dialog, can be asserted.
		int shown = ShadowDialog.getShownDialogs().size();
		studio.findViewById(R.id.tv_studio_message).performClick();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		final Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.tv_login_username)).setText(PHONE);
		((EditText) login.findViewById(R.id.tv_login_password)).setText(PW);
		login.findViewById(R.id.btn_login_create).performClick();
		// The dialog closing marks a completed login.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !login.isShowing();
			}
		});
		// After the login, the same tap goes on to the letter screen.
		assertEquals(SendMessage.class.getName(), shadowOf(studio).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j74StudioPagePollsTheOfflineDoctorEveryTenSeconds() throws Exception {
		login(PHONE, PW);
		final Activity studio = openStudio("李秀英");
		assertFalse(studio.findViewById(R.id.ll_menu_video).isEnabled());
		// The server now reports doctor 402 online, but the page learns of it only on its next
		// poll.
		ReplacementServer.setVideoOnline("402", true);
		// Running the main looper ten seconds ahead fires the tasks due in that time, the poll
		// among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return studio.findViewById(R.id.ll_menu_video).isEnabled();
			}
		});
		// online: 视频会诊 joins the doctor's free-video queue
		Activity queue = tap(studio, R.id.ll_menu_video);
		assertTrue(queue instanceof FreeVideoQueueActivity);
	}

	@Test
	public void j26FavouritesFromStudioPageAndDirectoryShowInTheFavouritesTab() throws Exception {
		login(PHONE, PW);
		Activity studio = openStudio("王建国");
		// tv_cancle is the favourite toggle on the studio page; its text becomes 已收藏 once the
		// server agrees.
		studio.findViewById(R.id.tv_cancle).performClick();
		waitForText(studio, R.id.tv_cancle, "已收藏");

		// Position 4 is the consultant directory; its first row is 王建国, favourited just above.
		Activity more = serviceEntry(4);
		waitForRows(more, R.id.lv_administrator_list, 10);
		assertEquals("已收藏", text(row(more, R.id.lv_administrator_list, 0), R.id.tv_favor));
		View li = row(more, R.id.lv_administrator_list, 1);
		assertEquals("李秀英", text(li, R.id.tv_name));
		li.findViewById(R.id.tv_favor).performClick();
		waitForText(li, R.id.tv_favor, "已收藏");

		// The counseling screen is reached from the hospital screen's consultors view.
		Activity counseling = tap(Robolectric.buildActivity(HospitalActivity.class).setup().get(), R.id.consultors);
		counseling.findViewById(R.id.rb_counseling_col).performClick();
		// Both favourites, one from the studio page and one from the directory, show in the
		// favourites tab, in the order asserted below.
		waitForRows(counseling, R.id.lv_collected_list, 2);
		assertEquals("李秀英", text(row(counseling, R.id.lv_collected_list, 0), R.id.tv_name));
		assertEquals("王建国", text(row(counseling, R.id.lv_collected_list, 1), R.id.tv_name));
	}

	@Test
	public void j27FollowFromStudioPageAndApplyInTheDirectory() throws Exception {
		login(PHONE, PW);
		Activity studio = openStudio("陈静");
		studio.findViewById(R.id.tv_guanzhu).performClick();
		waitForText(studio, R.id.tv_guanzhu, "已关注");
		// Following disables the button, so a doctor cannot be followed twice from the page.
		assertFalse(studio.findViewById(R.id.tv_guanzhu).isEnabled());

		Activity more = serviceEntry(4);
		waitForRows(more, R.id.lv_administrator_list, 10);
		View wang = row(more, R.id.lv_administrator_list, 0);
		assertEquals("免费获取", text(wang, R.id.tv_administrator_freetoget));
		// Applying from the directory sets the row to 待审核 and stores applyStatu "2" in the second
		// relations row, after the follow above.
		wang.findViewById(R.id.ll_administrator_freetoget).performClick();
		waitForText(wang, R.id.tv_administrator_freetoget, "待审核");
		assertEquals("发送成功，待审核···", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ReplacementServer.table("relations").get(1).get("applyStatu"));

		((EditText) more.findViewById(R.id.et_adminreserach_content)).setText("陈静");
		more.findViewById(R.id.ib_adminreserach_icon).performClick();
		waitForRows(more, R.id.lv_administrator_list, 1);
		View chen = row(more, R.id.lv_administrator_list, 0);
		// A followed doctor shows as a member and cannot be applied for again.
		assertEquals("已是会员", text(chen, R.id.tv_administrator_freetoget));
		assertFalse(chen.findViewById(R.id.ll_administrator_freetoget).isEnabled());
	}

	@Test
	public void j27AnApplicationStillShowsWhenItsRowIsBoundAgain() throws Exception {
		login(PHONE, PW);
		Activity more = serviceEntry(4);
		waitForRows(more, R.id.lv_administrator_list, 10);
		View wang = row(more, R.id.lv_administrator_list, 0);
		wang.findViewById(R.id.ll_administrator_freetoget).performClick();
		waitForText(wang, R.id.tv_administrator_freetoget, "待审核");
		// Rebuilding row 0 from the adapter shows that the pending state is kept in the row's
		// data, not only in the old view.
		View again = row(more, R.id.lv_administrator_list, 0);
		assertEquals("待审核", text(again, R.id.tv_administrator_freetoget));
		assertFalse(again.findViewById(R.id.ll_administrator_freetoget).isEnabled());
	}

	@Test
	public void j28ConsultantDirectoryPagesAndSearches() throws Exception {
		login(PHONE, PW);
		Activity more = serviceEntry(4);
		waitForRows(more, R.id.lv_administrator_list, 10);
		((PullToRefreshListView) more.findViewById(R.id.lv_administrator_list)).loadMore();
		waitForRows(more, R.id.lv_administrator_list, 13);

		((EditText) more.findViewById(R.id.et_adminreserach_content)).setText("糖尿病");
		more.findViewById(R.id.ib_adminreserach_icon).performClick();
		waitForRows(more, R.id.lv_administrator_list, 2);
		View xu = row(more, R.id.lv_administrator_list, 1);
		assertEquals("徐敏", text(xu, R.id.tv_name));
		// The photo opens the doctor's studio page.
		xu.findViewById(R.id.iv_pic).performClick();
		Activity studio = follow(more);
		waitForText(studio, R.id.tv_name, "徐敏");
	}

	@Test
	public void j29MyConsultantsListTheFollowedDoctor() throws Exception {
		login(PHONE, PW);
		Activity studio = openStudio("刘洋");
		studio.findViewById(R.id.tv_guanzhu).performClick();
		waitForText(studio, R.id.tv_guanzhu, "已关注");

		// The personal home's consultor entry lists followed doctors; the signed tab is empty for
		// this account.
		Activity mine = tap(Robolectric.buildActivity(HealthHouseFirst.class).setup().get(), R.id.tv_healthhouse_consultor);
		waitForRows(mine, R.id.listView, 1);
		assertEquals("刘洋", text(row(mine, R.id.listView, 0), R.id.tv_name));
		mine.findViewById(R.id.rb_signed).performClick();
		waitForRows(mine, R.id.listView, 0);

		Activity counseling = tap(Robolectric.buildActivity(HospitalActivity.class).setup().get(), R.id.consultors);
		// The counseling screen's subscribed list names the followed doctor's studio.
		waitForRows(counseling, R.id.lv_subscribed_list, 1);
		assertEquals("刘洋家庭医生工作室", text(row(counseling, R.id.lv_subscribed_list, 0), R.id.tv_studio));
	}

	/**
	 * Opens the QR scanner (intent null: plain mode, from the personal home's 扫一扫; BabyActivity's intent carries a
	 * baby's personMemberId) and shows it this QR code.
	 */
	static Activity scan(Intent intent, String text) throws Exception {
		// the phone is on silent, so the scanner only vibrates (no beep to load)
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// With an intent the scanner starts directly; without one it is reached by tapping 扫一扫 on
		// the personal home.
		Activity capture = intent != null ? Robolectric.buildActivity(CaptureActivity.class, intent).setup().get()
				: tap(Robolectric.buildActivity(HealthHouseFirst.class).setup().get(), R.id.tv_healthhouse_scan);
		assertTrue(capture instanceof CaptureActivity);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// The fake surface holder does not announce a surface by itself, so each registered
		// callback is told one was created, which lets the scanner start its camera preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		// The camera sits in a private field of CameraManager's shared instance, so reflection is
		// the only way to reach it.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// an NV21 frame: the luminance plane with the code in its middle, then neutral colour
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// The luminance starts all white, and 0x80 chroma adds no colour.
		Arrays.fill(frame, (byte) 0xFF);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
		// The code takes half the shorter side; for 640x480 that is 240, centred at left
		// (640-240)/2 = 200 and top (480-240)/2 = 120.
		int side = Math.min(size.width, size.height) / 2;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int left = (size.width - side) / 2;
		int top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (qr.get(x, y)) {
					// Dark modules set luminance 0 at row-major index (top+y)*width + left+x.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		// Hands the frame to the scanner's preview callback as if the camera had captured it.
		shadowOf(camera).invokePreviewCallback(frame);
		return capture;
	}

	@Test
	public void j30FollowByScanningTheDoctorsQrCode() throws Exception {
		login(PHONE, PW);
		// The code carries the doctor's id 405 as its userId parameter.
		final Activity capture = scan(null, Store.BASE + "userToScanCode?userId=405&type=2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The follow form opens as a dialog after the scan is decoded.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals(PHONE, ((EditText) form.findViewById(R.id.info_mobile)).getText().toString());
		((EditText) form.findViewById(R.id.info_name)).setText("张三");
		((RadioButton) form.findViewById(R.id.rb_info_male)).setChecked(true);
		form.findViewById(R.id.info_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return capture.isFinishing();
			}
		});
		// The scanner returns OK with the doctor's id to its caller, and the server stores one
		// relation with the typed name.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("405", shadowOf(capture).getResultIntent().getStringExtra("id"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> relation = ReplacementServer.table("relations").get(0);
		assertEquals("405", relation.get("studioId"));
		assertEquals("张三", relation.get("uName"));
	}

	@Test
	public void searchSkipsAnEmptyKeywordAndStopsAfterTheLastPage() throws Exception {
		login(PHONE, PW);
		final Activity seek = openSeekDoctorsFromQuickConsult();
		// A keyword of only spaces must not start a search.
		search(seek, "  ");
		// Lets any pending work finish so the assertions see the end state.
		settle();
		assertEquals(View.GONE, seek.findViewById(R.id.doctors).getVisibility());
		assertEquals("", text(seek.getWindow().getDecorView(), R.id.emptyContent));

		search(seek, "第一人民医院");
		final ViewGroup doctors = (ViewGroup) seek.findViewById(R.id.doctors);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return doctors.getChildCount() == 7;
			}
		});
		// Child 6 is the "more" entry, which opens the full doctor list.
		doctors.getChildAt(6).performClick();
		waitForRows(seek, R.id.doctors_list, 10);
		PullToRefreshListView list = (PullToRefreshListView) seek.findViewById(R.id.doctors_list);
		list.loadMore();
		// This keyword has only ten doctors, so loading more adds no rows and leaves the empty
		// text blank.
		settle();
		assertEquals(10, rows(seek, R.id.doctors_list));
		assertEquals("", text(seek.getWindow().getDecorView(), R.id.emptyContent));
	}

	@Test
	public void removingAFavouriteEmptiesTheFavouritesTab() throws Exception {
		login(PHONE, PW);
		Activity more = serviceEntry(4);
		waitForRows(more, R.id.lv_administrator_list, 10);
		View wang = row(more, R.id.lv_administrator_list, 0);
		wang.findViewById(R.id.tv_favor).performClick();
		waitForText(wang, R.id.tv_favor, "已收藏");

		Activity counseling = tap(Robolectric.buildActivity(HospitalActivity.class).setup().get(), R.id.consultors);
		counseling.findViewById(R.id.rb_counseling_col).performClick();
		waitForRows(counseling, R.id.lv_collected_list, 1);
		// In the favourites tab tv_cancle removes the favourite, behind a confirm dialog.
		row(counseling, R.id.lv_collected_list, 0).findViewById(R.id.tv_cancle).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The message view is looked up under the dialog's content view; button1 is the app's own
		// id, not android.R's.
		assertEquals("确定取消收藏", text(confirm.findViewById(android.R.id.content), R.id.message));
		confirm.findViewById(R.id.button1).performClick();
		waitForRows(counseling, R.id.lv_collected_list, 0);
		// Confirming deletes the favourite on the server as well.
		assertTrue(ReplacementServer.table("collects").isEmpty());
	}

	@Test
	public void scanningAFollowedDoctorOrAForeignCodeOpensNoForm() throws Exception {
		login(PHONE, PW);
		Activity studio = openStudio("刘洋");
		studio.findViewById(R.id.tv_guanzhu).performClick();
		waitForText(studio, R.id.tv_guanzhu, "已关注");

		// An already followed doctor's code returns at once with no form, and no second relation
		// is stored.
		final Activity again = scan(null, Store.BASE + "userToScanCode?userId=405&type=2");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals("405", shadowOf(again).getResultIntent().getStringExtra("id"));
		assertEquals(1, ReplacementServer.table("relations").size());

		// A code that is not the app's own link is opened as a VIEW intent on its URL.
		final Activity foreign = scan(null, "https://example.org/page");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(foreign).peekNextStartedActivity() != null;
			}
		});
		Intent browser = shadowOf(foreign).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/page", browser.getDataString());
	}

	@Test
	public void foreignCodeOpensAnyBrowserWhenTheStockBrowserIsMissing() throws Exception {
		login(PHONE, PW);
		ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		// Registers another activity that takes https VIEW intents.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, web);
		// With activity checking on, startActivity fails unless some registered activity matches
		// the intent, so the browser intent must resolve to the one added above.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		final Activity foreign = scan(null, "https://example.org/page");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(foreign).peekNextStartedActivity() != null;
			}
		});
		Intent browser = shadowOf(foreign).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/page", browser.getDataString());
	}

	@Test
	public void directoryAndQuickConsultAskForALoginFirst() throws Exception {
		// No login in this test.
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		// Position 3 is 快速咨询 and 4 is the directory; both only show the login dialog.
		for (int entry : new int[] { 3, 4 }) {
			shadowOf((GridView) service.findViewById(R.id.gv_service)).performItemClick(entry);
			assertEquals(null, shadowOf(service).getNextStartedActivity());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_username) != null);
			// Dismissing keeps the next entry's check on a fresh dialog.
			ShadowDialog.getLatestDialog().dismiss();
		}
	}
}
