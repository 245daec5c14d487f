/*
 * Drives the hospital tab's screens under Robolectric and checks what they show, finding most list
 * content by searching the view tree for text rather than by resource id. text walks the tree
 * depth first for a visible TextView containing a fragment. row climbs from that TextView to the
 * item view of the enclosing AdapterView, and tapRow clicks that item. shows and gone wrap text in
 * Callables that waitFor can test. expertSchedule and bookingForm build the shared path from login
 * through hospital, expert and period to the booking dialog, and fill submits that dialog. Each
 * test starts a fresh HospitalActivity and builds later screens from the intents the earlier ones
 * started.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.Consulation;
import com.fenmebex.ykhealthhouse.activity.HospitalActivity;
import com.fenmebex.ykhealthhouse.activity.HospitalMyDetailActivity;
import com.fenmebex.ykhealthhouse.activity.HospitalMyRegisterActivity;
import com.fenmebex.ykhealthhouse.activity.ReservationActivity;
import com.fenmebex.ykhealthhouse.activity.SeekHospitalActivity;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

/** The hospital tab: search hospitals, book an appointment, my appointments (J35-J37). A tall screen shows whole lists. */
@Config(qualifiers = "w360dp-h1600dp")
public class HospitalJobsTest extends AppTestBase {

	/** The first visible TextView under root whose text contains this, or null. */
	static TextView text(View root, String part) {
		// A view that is not VISIBLE (INVISIBLE as well as GONE) stops the search for its whole
		// subtree, so text inside a hidden container is never found.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Uses contains, so a fragment such as a period label matches longer text; the first match
		// in child order, depth first, wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), part);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Condition for waitFor: true once some visible TextView under root contains part.
	 */
	static Callable<Boolean> shows(final View root, final String part) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(root, part) != null;
			}
		};
	}

	/** The list row (or grid cell) that shows this text. */
	static View row(View root, String part) {
		// If nothing matches, v is null and getParent throws NullPointerException, so callers
		// first wait with shows.
		View v = text(root, part);
		ViewParent p = v.getParent();
		// Stops when the parent is an AdapterView, leaving v as the item view the adapter gave the
		// list (a row, or a cell of a grid). Text outside any AdapterView runs out of parents and
		// throws NullPointerException.
		while (!(p instanceof AdapterView)) {
			v = (View) p;
			p = p.getParent();
		}
		return v;
	}

	/** Clicks the list row (or grid cell) that shows this text, as a tap on it would. */
	static void tapRow(View root, String part) {
		View v = row(root, part);
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		// getPositionForView gives the adapter position, headers included, which is what
		// performItemClick expects.
		int pos = list.getPositionForView(v);
		// performClick returns false when the item view has no click listener of its own, and only
		// then is the list's item-click listener called with that position and its id.
		if (!v.performClick()) {
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
	}

	/**
	 * Inverse of shows: true when no visible TextView under root contains part, which also holds
	 * while the container is hidden.
	 */
	static Callable<Boolean> gone(final View root, final String part) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(root, part) == null;
			}
		};
	}

	static View popup() {
		// Fails here, rather than later on a wrong view, if the click did not leave the latest
		// popup window showing.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	@Test
	public void j35SearchHospitalsByLocatedCityKeywordAndProvinceThenConsultOne() throws Exception {
		HospitalActivity tab = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		// The strip under myhospitals already shows this hospital before any screen is opened.
		assertTrue(text(tab.findViewById(R.id.myhospitals), "示例医院") != null); // the fragment's strip
		tab.findViewById(R.id.hospital_consultation).performClick();
		// The controller is kept so the test can later run the screen's lifecycle back to resumed.
		ActivityController<SeekHospitalActivity> screen = Robolectric.buildActivity(SeekHospitalActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup();
		final SeekHospitalActivity seek = screen.get();
		View root = seek.getWindow().getDecorView();
		waitFor(shows(root, "市第一人民医院"));

		seek.findViewById(R.id.reservation_area).performClick();
		View area = popup();
		waitFor(shows(area, "杭州市"));
		area.findViewById(R.id.reservation_lng_city).performClick();
		// Waiting for the old hospital to go before waiting for the new one keeps rows left over
		// from the previous city from satisfying the check.
		waitFor(gone(root, "市第一人民医院"));
		waitFor(shows(root, "西湖区人民医院"));

		((EditText) seek.findViewById(R.id.et_adminreserach_content)).setText("中医");
		seek.findViewById(R.id.ib_adminreserach_icon).performClick();
		waitFor(gone(root, "西湖区人民医院"));
		waitFor(shows(root, "市中医医院"));
		((EditText) seek.findViewById(R.id.et_adminreserach_content)).setText("无此医院");
		seek.findViewById(R.id.ib_adminreserach_icon).performClick();
		waitFor(shows(root, "搜索结果为空"));
		assertTrue(text(root, "市中医医院") == null);
		// The screen stays open; clearing the keyword brings back the located city's hospitals.
		seek.onBackPressed(); // back with a keyword clears it
		waitFor(shows(root, "西湖区人民医院"));

		seek.findViewById(R.id.reservation_area).performClick();
		area = popup();
		waitFor(shows(area, "四川省"));
		// The popup first lists provinces, then that province's cities, both as adapter rows, so
		// tapRow is used instead of a view id.
		tapRow(area, "四川省");
		waitFor(shows(area, "成都市"));
		tapRow(area, "成都市");
		waitFor(gone(root, "西湖区人民医院"));
		waitFor(shows(root, "城南社区卫生服务中心"));
		PullToRefreshListView list = (PullToRefreshListView) seek.findViewById(R.id.lv_administrator_list);
		// With no further page, loadMore must not add rows; settle lets any queued work finish
		// before the count is checked.
		list.loadMore(); // no second page
		settle();
		tapRow(root, "城南社区卫生服务中心");
		Intent consult = shadowOf(seek).getNextStartedActivity();
		assertEquals(Consulation.class.getName(), consult.getComponent().getClassName());
		// The consultation intent carries the chosen hospital's id under adminCenterId.
		assertEquals("103", consult.getStringExtra("adminCenterId"));
		screen.pause().stop().restart().start().resume(); // back from the consultation: each hospital once
		settle();
		// Header and footer views of the pull-to-refresh list are subtracted, so 4 is the number
		// of hospital rows; a reload on resume that appended to the list instead of replacing it
		// would raise the count.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void aHotCityPickedAfterTheLocatedCityDropsTheLocatedProvince() throws Exception {
		HospitalActivity tab = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		tab.findViewById(R.id.hospital_consultation).performClick();
		SeekHospitalActivity seek = follow(tab);
		View root = seek.getWindow().getDecorView();
		waitFor(shows(root, "市第一人民医院"));
		seek.findViewById(R.id.reservation_area).performClick();
		View area = popup();
		waitFor(shows(area, "杭州市"));
		area.findViewById(R.id.reservation_lng_city).performClick();
		waitFor(shows(root, "西湖区人民医院"));

		seek.findViewById(R.id.reservation_area).performClick();
		// The hot-city block is an AdapterView inside the same popup, so tapRow works on its
		// cells.
		View hotCities = popup().findViewById(R.id.reservation_hot_city);
		waitFor(shows(hotCities, "成都市"));
		tapRow(hotCities, "成都市");
		waitFor(shows(root, "城南社区卫生服务中心"));
		assertTrue(text(root, "西湖区人民医院") == null);
	}

	/** Logs in, opens the booking screen from the hospital tab and shows the first expert of the first hospital. */
	static ReservationActivity expertSchedule(String phone) throws Exception {
		// The phone becomes the logged-in account, and j36 checks that the booking form offers it
		// as the default mobile.
		login(phone, "pw1234");
		HospitalActivity tab = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		tab.findViewById(R.id.hospital_reservation).performClick();
		ReservationActivity book = follow(tab);
		View root = book.getWindow().getDecorView();
		waitFor(shows(root, "市第一人民医院"));
		tapRow(root, "市第一人民医院");
		waitFor(shows(root, "王建国"));
		tapRow(root, "王建国");
		// Waiting for the afternoon label means the expert's period rows are present before
		// callers look them up.
		waitFor(shows(root, "下午 14:00-17:00"));
		return book;
	}

	static Dialog bookingForm(ReservationActivity book, String period) {
		// Clicks the button inside the period's row, not the row itself. Each call opens a new
		// dialog and returns the latest one, so two calls give two separate forms.
		row(book.getWindow().getDecorView(), period).findViewById(R.id.reservation_detal_pact).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void fill(Dialog form, String name, String mobile, String idCard) {
		((EditText) form.findViewById(R.id.pact_name)).setText(name);
		((EditText) form.findViewById(R.id.pact_mobile)).setText(mobile);
		((EditText) form.findViewById(R.id.pact_ID)).setText(idCard);
		// Submits all three fields together; a refused field shows a toast and leaves the dialog
		// open.
		form.findViewById(R.id.pact_submit).performClick();
	}

	@Test
	public void j36BookAnExpertsPeriodByHospitalThenItIsTaken() throws Exception {
		final ReservationActivity book = expertSchedule("13800000036");
		final View root = book.getWindow().getDecorView();
		assertTrue(text(root, "请于就诊当日") != null);
		View afternoon = row(root, "下午 14:00-17:00");
		// The count reads taken over available: 0/1 before this booking and 1/1 after it.
		assertEquals("0/1", ((TextView) afternoon.findViewById(R.id.reservation_reservationPeopleCount)).getText().toString());
		Dialog form = bookingForm(book, "下午 14:00-17:00");
		assertEquals("13800000036", ((EditText) form.findViewById(R.id.pact_mobile)).getText().toString());
		assertEquals("王建国", ((TextView) form.findViewById(R.id.pact_doc)).getText().toString());
		fill(form, "张三", "13800000036", "11010519491231002X");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The row is looked up again on each poll because the list may rebuild its rows
				// after the booking.
				return "约满".equals(((TextView) row(root, "下午 14:00-17:00").findViewById(R.id.reservation_detal_pact)).getText());
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isShowing());
		assertEquals("1/1", ((TextView) row(root, "下午 14:00-17:00").findViewById(R.id.reservation_reservationPeopleCount)).getText().toString());

		// by expert: the 专家 tab searches all hospitals' bookable experts
		book.findViewById(R.id.reservation_return).performClick();
		// Two presses of the return control step back out of the expert's schedule before the
		// expert tab is chosen.
		book.findViewById(R.id.reservation_return).performClick();
		book.findViewById(R.id.tv_reservation_doc).performClick();
		((EditText) book.findViewById(R.id.et_adminreserach_content)).setText("脾胃");
		book.findViewById(R.id.ib_adminreserach_icon).performClick();
		// The keyword search on the expert tab replaces the previous list, so the earlier expert
		// must disappear.
		waitFor(gone(root, "王建国"));
		waitFor(shows(root, "陈静"));
	}

	@Test
	public void j37MyAppointmentsShowTheBookingJustMadeAndItsDetail() throws Exception {
		final ReservationActivity book = expertSchedule("13800000037");
		// The mobile differs from the login phone, and the detail screen later shows the mobile
		// from this form, not the account's.
		fill(bookingForm(book, "上午 08:00-12:00"), "李四", "13900000037", "110105800101003");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		HospitalActivity tab = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		tab.findViewById(R.id.hospital_myReservation).performClick();
		HospitalMyRegisterActivity mine = follow(tab);
		View list = mine.getWindow().getDecorView();
		waitFor(shows(list, "市第一人民医院"));
		assertTrue(text(list, "挂号中") != null);
		assertTrue(text(list, "上午 08:00-12:00") != null);
		// The click goes to the ll_hospital view inside the row; that view opens the detail
		// screen.
		row(list, "市第一人民医院").findViewById(R.id.ll_hospital).performClick();
		HospitalMyDetailActivity detail = follow(mine);
		View root = detail.getWindow().getDecorView();
		waitFor(shows(root, "李四"));
		assertEquals("挂号中", ((TextView) detail.findViewById(R.id.tv_text_select)).getText().toString());
		assertEquals("男", ((TextView) detail.findViewById(R.id.tv_family_re_6)).getText().toString());
		assertEquals("13900000037", ((TextView) detail.findViewById(R.id.tv_family_re_5)).getText().toString());
		assertEquals("心血管内科", ((TextView) detail.findViewById(R.id.tv_family_re_10)).getText().toString());
		assertEquals("20元", ((TextView) detail.findViewById(R.id.tv_family_re_13)).getText().toString());
	}

	@Test
	public void myAppointmentsAskALoggedOutUserToLogInFirst() throws Exception {
		HospitalActivity tab = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		tab.findViewById(R.id.hospital_myReservation).performClick();
		// While logged out, the entry starts no activity and opens a login dialog instead.
		assertEquals(null, shadowOf(tab).getNextStartedActivity());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tv_login_username)).setText("13800000038");
		((EditText) dialog.findViewById(R.id.tv_login_password)).setText("pw1234");
		dialog.findViewById(R.id.btn_login_create).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The dialog closing is the sign that login finished; only then does the tab start
				// the appointments screen.
				return !dialog.isShowing();
			}
		});
		HospitalMyRegisterActivity mine = follow(tab);
		waitFor(shows(mine.getWindow().getDecorView(), "您还没有任何挂号记录"));
	}

	@Test
	public void bookingFormChecksNameMobileAndIdCardAndAFullPeriodIsRefused() throws Exception {
		ReservationActivity book = expertSchedule("13800000039");
		Dialog first = bookingForm(book, "下午 14:00-17:00");
		// Both forms are opened while the period is still free. The second form is used to check
		// validation, and the first one then takes the period.
		Dialog second = bookingForm(book, "下午 14:00-17:00");
		fill(second, "", "13800000039", "110105800101003");
		assertEquals("就诊人不能为空", ShadowToast.getTextOfLatestToast());
		// A mobile beginning with 12 is refused.
		fill(second, "王五", "12800000039", "110105800101003");
		assertEquals("请正确输入手机号", ShadowToast.getTextOfLatestToast());
		// A 14-digit ID card number is refused.
		fill(second, "王五", "13800000039", "11010580010100");
		assertEquals("请正确输入身份证号", ShadowToast.getTextOfLatestToast());
		fill(second, "王五", "13800000039", "110105198013010039"); // 18 digits, month 13
		assertEquals("请正确输入身份证号", ShadowToast.getTextOfLatestToast());
		// None of the four refused submits closes the form.
		assertTrue(second.isShowing());

		fill(first, "赵六", "13800000039", "110105800101003");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// This ID card number has the right shape, so the refusal now comes from the period being
		// full, and this time the form closes.
		fill(second, "王五", "13800000039", "11010519800101003X");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该时段已约满，请选择其他时段".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(second.isShowing());
	}
}
