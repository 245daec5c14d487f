/*
 * Drives the family-doctor hub (HealthHouseDoctor) under Robolectric, opened from the personal
 * home screen. Each test logs in, signs the user to a team, and seeds server data with call(...)
 * requests built by mine before opening the hub, because the hub loads its lists when it is
 * created. The tests then check the consult, booking, video, guide and package lists behind each
 * tab, including paging. The last test holds back the hub's AsyncTask work until the screen has
 * saved its state and stopped, then checks that its pages are still built.
 */
package com.fenmebex.ykhealthhouse;

import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.call;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.row;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.rows;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.shown;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.AskingDetailActivity;
import com.fenmebex.ykhealthhouse.activity.HealthGuide_DetailActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseDoctor;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.HospitalMyDetailActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

/** The family-doctor records hub (J21). */
public class RecordsHubTest extends AppTestBase {

	/**
	 * Account shared by all four tests; mine puts it into every seeded request together with the
	 * password used at login.
	 */
	static final String USER = "13800000021";

	/** A request of the test's user with these keys and values added. */
	static HashMap<String, Object> mine(Object... keysAndValues) {
		// Starts from the user's credentials, so a later pair with the key "userName" or "pwd"
		// overwrites them.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", USER);
		map.put("pwd", "pw1234");
		// Arguments are read two at a time: an even index is a String key and the next index is
		// its value. For example, mine("studioId", "401") gives a map of three entries. An
		// odd-length array throws ArrayIndexOutOfBoundsException on its last key, and a non-String
		// key throws ClassCastException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** 我的家庭医生, from the personal home. */
	static HealthHouseDoctor hub() throws Exception {
		// setup() runs the home screen through create, start and resume, so the click on the
		// doctor entry starts the hub, and follow returns it typed as HealthHouseDoctor.
		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		home.findViewById(R.id.tv_healthhouse_doctor).performClick();
		final HealthHouseDoctor hub = follow(home);
		// its pages are made once the doctor list has arrived
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// findViewById gives null until the hub's pages have been added, so a non-null
				// list marks the point where the hub can be used.
				return hub.findViewById(R.id.lv_hospital_house) != null;
			}
		});
		return hub;
	}

	@Test
	public void j21FamilyDoctorRecordsHub() throws Exception {
		login(USER, "pw1234");
		FamilyDoctorJobsTest.signTeam(USER);
		// The schedule id is built as studio-yyyyMMdd-1 from tomorrow's date, so the booking falls
		// on a future slot, for example "405-<tomorrow>-1".
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		// Both studios get a question and a booking, so the assertions below also show that the
		// hub lists only studio 405's items.
		for (String studio : new String[] { "401", "405" }) {
			call("mobileSubmitQuestion", mine("studioId", studio, "content", "问" + studio));
			// A booking is accepted only when the reply's "statu" is "1".
			assertEquals("1", call("mobileAddReservation", mine("studioId", studio, "shedulingId", studio + "-"
					+ new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "-1", "reservationName", "张伟",
					"reservationMobile", USER, "reservationIdcard", FamilyDoctorJobsTest.ID_SELF)).get("statu"));
		}
		PackageJobsTest.order(USER, "405", "503");

		HealthHouseDoctor hub = hub();
		ListView consults = (ListView) hub.findViewById(R.id.lv_hospital_house);
		waitFor(rows(consults, 1));
		// Row 0 must be the 405 question, which shows that the question sent to studio 401 is not
		// listed first.
		assertEquals("问405", text(row(consults, 0), R.id.tv_asking_content));
		row(consults, 0).performClick();
		// The click's result is read from the next intent the hub started, not from a running
		// activity.
		assertEquals(AskingDetailActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		// the video list's (empty) reply comes last; the bookings of the selected tab stay shown
		hub.findViewById(R.id.rb_yuyue).performClick();
		settle();
		ListView noVideos = (ListView) hub.findViewById(R.id.lv_hospital_doctor_video);
		waitFor(PackageJobsTest.says((TextView) noVideos.findViewById(R.id.tv_no_data), "无挂号顾问"));
		waitFor(shown(hub, R.id.lv_hospital_doctor));
		hub.findViewById(R.id.tv_type_shiping).performClick();
		ListView bookings = (ListView) hub.findViewById(R.id.lv_hospital_doctor);
		// One booking row is expected even though a booking was made for each of the two studios.
		assertEquals(1, FamilyDoctorJobsTest.count(bookings));
		row(bookings, 0).findViewById(R.id.ll_hospital).performClick();
		// The booking detail must show a name from the server's data, not the reservationName sent
		// above.
		HospitalMyDetailActivity booking = follow(hub);
		waitFor(PackageJobsTest.says((TextView) booking.findViewById(R.id.tv_family_re_11), "刘洋"));

		hub.findViewById(R.id.rb_zhidao).performClick();
		settle();
		ListView guides = (ListView) hub.findViewById(R.id.lv_hospital_house);
		waitFor(rows(guides, 1));
		assertEquals("春季慢病随访提醒", text(row(guides, 0), R.id.tv_guide_item_title));
		// The list holds a header, since head_tips is found inside it. Adapter position 1 is
		// therefore the first data row, the guide whose title is read from row(guides, 0).
		shadowOf(guides).performItemClick(1);
		Intent guide = shadowOf(hub).getNextStartedActivity();
		assertEquals(HealthGuide_DetailActivity.class.getName(), guide.getComponent().getClassName());
		// The guide's id travels to the detail screen as the "healthGuidanceId" extra.
		assertEquals("703", guide.getStringExtra("healthGuidanceId"));

		hub.findViewById(R.id.rb_taocan).performClick();
		settle();
		// Packages reuse the list that showed bookings, so the tab switch must replace its rows.
		ListView packages = (ListView) hub.findViewById(R.id.lv_hospital_doctor);
		waitFor(rows(packages, 1));
		assertEquals("家庭健康管理套餐", text(row(packages, 0), R.id.tv_package_name));
		// the bookings tab opened again shows its bookings again
		hub.findViewById(R.id.rb_yuyue).performClick();
		settle();
		waitFor(rows((ListView) hub.findViewById(R.id.lv_hospital_doctor), 1));

		// a free video call with the family doctor (J34's calls), then the hub again
		HashMap<String, Object> call = mine("userId", SharedPreferencesUtil.getInstance(AppApplication.getContext()).getString("userId", ""));
		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("studioId", "405");
		call.put("record", record);
		// The recordId returned when the video call begins is stored in the same map, so the
		// finish request below names that record.
		call.put("recordId", call("mobileBeginVideoCstFree", call).get("recordId"));
		call("mobilePersonFinishVideoFree", call);
		// A fresh hub is opened so that its lists are loaded again and include the finished video
		// call.
		hub = hub();
		hub.findViewById(R.id.rb_yuyue).performClick();
		settle();
		ListView videos = (ListView) hub.findViewById(R.id.lv_hospital_doctor_video);
		waitFor(rows(videos, 1));
		// After the video list has rows, the tv_type_yuyue switch is clicked, and the first video
		// row's status and hospital texts are checked.
		hub.findViewById(R.id.tv_type_yuyue).performClick();
		assertEquals("已结束", text(row(videos, 0), R.id.order_statu));
		assertEquals("城南社区卫生服务中心", text(row(videos, 0), R.id.order_hospital));
	}

	@Test
	public void refreshAfterTwoPagesOfConsultationsStillLoadsMore() throws Exception {
		login(USER, "pw1234");
		FamilyDoctorJobsTest.signTeam(USER);
		// Twenty-one questions give two full pages of ten and a last page of one, so the third
		// load must bring the list to 21 rows.
		for (int i = 1; i <= 21; i++) {
			call("mobileSubmitQuestion", mine("studioId", "405", "content", "问" + i));
		}
		ListView consults = (ListView) hub().findViewById(R.id.lv_hospital_house);
		waitFor(rows(consults, 10));
		((PullToRefreshListView) consults).loadMore();
		waitFor(rows(consults, 20));
		((PullToRefreshListView) consults).refresh();
		// After the refresh, the header's tip must return to the text checked here before loading
		// more is tried again.
		waitFor(PackageJobsTest.says((TextView) consults.findViewById(R.id.head_tips), "下拉刷新"));
		((PullToRefreshListView) consults).loadMore();
		waitFor(rows(consults, 21));
		// The question sent first, "问1", ends up in the last row, so the list runs from newest to
		// oldest.
		assertEquals("问1", text(row(consults, 20), R.id.tv_asking_content));
	}

	@Test
	public void bookingsStayWhenLoadingMorePastTheLastFullPage() throws Exception {
		login(USER, "pw1234");
		FamilyDoctorJobsTest.signTeam(USER);
		Calendar day = Calendar.getInstance();
		// The day moves forward before each use, so the ten bookings take ten different days
		// starting tomorrow, exactly one full page of ten.
		for (int i = 0; i < 10; i++) {
			day.add(Calendar.DATE, 1);
			assertEquals("1", call("mobileAddReservation", mine("studioId", "405", "shedulingId", "405-"
					+ new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "-1", "reservationName", "张伟",
					"reservationMobile", USER, "reservationIdcard", FamilyDoctorJobsTest.ID_SELF)).get("statu"));
		}
		HealthHouseDoctor hub = hub();
		hub.findViewById(R.id.rb_yuyue).performClick();
		settle();
		ListView bookings = (ListView) hub.findViewById(R.id.lv_hospital_doctor);
		waitFor(rows(bookings, 10));
		((PullToRefreshListView) bookings).loadMore();
		// Loading past the last full page brings no rows. The test waits for the footer to stop
		// being visible, then checks that the ten rows and the list itself are still shown.
		final View footer = bookings.findViewById(R.id.ll_foot_more);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return footer.getVisibility() != View.VISIBLE;
			}
		});
		assertEquals(10, FamilyDoctorJobsTest.count(bookings));
		assertEquals(View.VISIBLE, bookings.getVisibility());
	}

	@Test
	public void theDoctorListArrivingAfterTheHubsStateWasSavedStillShowsItsPages() throws Exception {
		login(USER, "pw1234");
		FamilyDoctorJobsTest.signTeam(USER);
		// the request leaves only once the hub has gone to the background
		final List<Runnable> requests = new ArrayList<Runnable>();
		// Tasks handed to AsyncTask are stored here instead of run, so the hub's request cannot
		// finish while the screen is in the foreground.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable request) {
				requests.add(request);
			}
		});
		ActivityController<HealthHouseDoctor> screen = Robolectric.buildActivity(HealthHouseDoctor.class).setup();
		// Pausing, saving state and stopping puts the hub in the background before any reply
		// arrives.
		screen.pause().saveInstanceState(new Bundle()).stop();
		// reset drops the executor override, so the stored requests and any tasks they start run
		// on the real thread pool.
		ShadowPausedAsyncTask.reset();
		for (Runnable request : requests) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
		}
		settle();
		// The hub is brought back to the foreground, and its pages must exist once the late reply
		// has been handled.
		final HealthHouseDoctor hub = screen.restart().start().resume().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hub.findViewById(R.id.lv_hospital_house) != null;
			}
		});
	}
}
