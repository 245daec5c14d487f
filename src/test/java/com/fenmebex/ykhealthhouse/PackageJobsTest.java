/*
 * Drives the package screens under Robolectric against ReplacementServer. It covers browsing a
 * studio's packages and buying one through to the payment screen, and a payment screen that
 * reports the order unpaid until markOrderPaid flips it on the server. It also covers listing,
 * paying and cancelling pending orders, and following a paid package through its service, its end
 * and an evaluation. Row, count and text helpers come from FamilyDoctorJobsTest, while login,
 * follow, waitFor and settle are inherited. Each test logs in its own phone number before placing
 * orders. order places orders through the same server call the app uses, so tests can skip the
 * purchase screens, and myPackages reaches the in-service list by clicking through the personal
 * home.
 */
package com.fenmebex.ykhealthhouse;

import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.call;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.count;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.row;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.rows;
import static com.fenmebex.ykhealthhouse.FamilyDoctorJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.ComboDoingActivity;
import com.fenmebex.ykhealthhouse.activity.ComboEvaluateActivity;
import com.fenmebex.ykhealthhouse.activity.ComboInfoActivity;
import com.fenmebex.ykhealthhouse.activity.ComboInservice;
import com.fenmebex.ykhealthhouse.activity.ComboPending;
import com.fenmebex.ykhealthhouse.activity.CombosActivity;
import com.fenmebex.ykhealthhouse.activity.Consulation;
import com.fenmebex.ykhealthhouse.activity.GetOrderActivity;
import com.fenmebex.ykhealthhouse.activity.HealthGuideListActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.MyPayActivity;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;
import com.fenmebex.ykhealthhouse.view.ScoreView;

import stubs.server.ReplacementServer;

/** Service packages, orders and payment (J17-J20). */
public class PackageJobsTest extends AppTestBase {

	/** Orders a package through the app's own call; the order number. */
	static String order(String userName, String studioId, String packageId) throws Exception {
		// Builds the fields the app sends for mobileSignOrderConfirm. The password is fixed at
		// pw1234, the one every test here logs in with. The reply's ORDER_NO entry is cast to
		// String, so a reply without it gives null.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", "pw1234");
		map.put("sellStudioId", studioId);
		map.put("packageId", packageId);
		return (String) call("mobileSignOrderConfirm", map).get("ORDER_NO");
	}

	static Callable<Boolean> says(final TextView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The text is read anew each time call runs, so the condition sees text set after
				// the callable was made, for example by a reply that arrives later.
				return text.equals(view.getText().toString());
			}
		};
	}

	/** Item i of the list, as it is bound now, shows the view id. */
	static Callable<Boolean> rowShows(final ListView list, final int i, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checking count first keeps row from asking for a position the adapter does not
				// hold yet, for example while the list is still empty during a reload.
				return count(list) > i && row(list, i).findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/** My packages (ComboInservice), from the personal home. */
	static ActivityController<ComboInservice> myPackages() throws Exception {
		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		// The home screen's package entry only starts an intent. The intent is taken from the
		// shadow and used to build ComboInservice. The controller is returned so tests can pause
		// and resume the screen to make it reload.
		home.findViewById(R.id.tv_healthhouse_combo).performClick();
		return Robolectric.buildActivity(ComboInservice.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void j17BuyAPackage() throws Exception {
		login("13800000017", "pw1234");
		// CombosActivity reads the studio from the studioId extra. The rest of the test expects
		// studio 401's first package.
		Intent more = new Intent(RuntimeEnvironment.getApplication(), CombosActivity.class).putExtra("studioId", "401");
		CombosActivity combos = Robolectric.buildActivity(CombosActivity.class, more).setup().get();
		ListView list = (ListView) combos.findViewById(R.id.lv_combos);
		waitFor(rows(list, 1));
		View pkg = row(list, 0);
		assertEquals("高血压管理套餐", text(pkg, R.id.tv_combo_name));
		assertEquals("￥ 199", text(pkg, R.id.tv_combo_price));
		assertEquals("王建国", text(pkg, R.id.tv_combo_docname));
		// Clicking the row starts ComboInfoActivity, which follow builds from the started intent.
		pkg.performClick();

		final ComboInfoActivity info = follow(combos);
		// The detail fields are filled only when the detail request returns, so the test waits on
		// the price before reading duration and item count.
		waitFor(says((TextView) info.findViewById(R.id.tv_combo_info_price), "199"));
		assertEquals("3个月", text(info, R.id.tv_combo_info_time));
		assertEquals(2, ((ListView) info.findViewById(R.id.lv_combo_info)).getAdapter().getCount());
		info.findViewById(R.id.tv_combo_info_buy).performClick();

		final GetOrderActivity confirm = follow(info);
		assertEquals("高血压管理套餐", text(confirm, R.id.tv_subject));
		assertEquals("199元", text(confirm, R.id.tv_price));
		// The phone is masked on the confirm screen, keeping the first three and last four digits:
		// 13800000017 shows as 138****0017.
		assertEquals("138****0017", text(confirm, R.id.tv_phone));
		confirm.findViewById(R.id.submit).performClick();
		// The payment screen is followed only after the confirm screen is finishing, which is when
		// the submitted order has been placed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.isFinishing();
			}
		});
		MyPayActivity pay = follow(confirm);
		// The order number comes from the server and is expected to start with PS.
		assertTrue(text(pay, R.id.tv_pay_orderno).startsWith("PS"));
		assertEquals("高血压管理套餐", text(pay, R.id.tv_pay_subject));
		assertEquals("199元", text(pay, R.id.tv_pay_price));
	}

	@Test
	public void j18PayAnswersUnpaidUntilTheOrderIsPaidThenResultC002() throws Exception {
		login("13800000018", "pw1234");
		// The order is placed directly, and the payment screen is built from the extras it reads:
		// orderno, subject, body and price.
		String orderNo = order("13800000018", "402", "502");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPayActivity.class).putExtra("orderno", orderNo)
				.putExtra("subject", "糖尿病随访套餐").putExtra("body", "").putExtra("price", "299");
		final MyPayActivity pay = Robolectric.buildActivity(MyPayActivity.class, intent).setup().get();
		TextView result = (TextView) pay.findViewById(R.id.tv_pay_result);
		// While the order is unpaid, the first pay button asks the server and shows the unpaid
		// text.
		pay.findViewById(R.id.btn_alipay).performClick();
		waitFor(says(result, "订单未支付"));
		// Clearing the text makes the next wait prove that the second button set it again, not the
		// earlier click.
		result.setText("");
		pay.findViewById(R.id.btn_unionpay).performClick();
		waitFor(says(result, "订单未支付"));
		// An unpaid answer leaves the payment screen open.
		assertTrue(!pay.isFinishing());

		// markOrderPaid returns true when it finds the order. From here the server reports the
		// order paid.
		assertTrue(ReplacementServer.markOrderPaid(orderNo));
		// With the order paid, the third button's check finishes the screen with a result code.
		pay.findViewById(R.id.btn_wxpay).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		// Consulation.onActivityResult takes 49154 (0xC002) as the fee paid
		assertEquals(49154, shadowOf(pay).getResultCode());
	}

	@Test
	public void j19PendingOrdersPayOrCancel() throws Exception {
		login("13800000019", "pw1234");
		// Two unpaid orders are placed, and the second is the newest.
		order("13800000019", "401", "501");
		String orderNo = order("13800000019", "402", "502");
		ActivityController<ComboInservice> inService = myPackages();
		ListView inServiceList = (ListView) inService.get().findViewById(R.id.lv_combo_inservice);
		// settle lets the in-service list finish its first load, so the later count of 0 is its
		// loaded result.
		settle();
		inService.get().findViewById(R.id.combo_pending).performClick();
		ComboPending pending = follow(inService.get());
		ListView list = (ListView) pending.findViewById(R.id.lv_combo_pending);
		waitFor(rows(list, 2));
		// Unpaid orders stay out of the in-service list, and the pending list holds both of them.
		assertEquals(0, count(inServiceList));
		// The pending list runs newest first, so the second order, package 502, is row 0.
		View newest = row(list, 0);
		assertEquals("糖尿病随访套餐", text(newest, R.id.tv_pending_comboname));
		assertEquals("待付款", text(newest, R.id.tv_pending_state));

		newest.findViewById(R.id.tv_pending_pay).performClick();
		// Pay only starts MyPayActivity, carrying the order's number and price. The activity is
		// not built here.
		Intent pay = shadowOf(pending).getNextStartedActivity();
		assertEquals(MyPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orderNo, pay.getStringExtra("orderno"));
		assertEquals("299", pay.getStringExtra("price"));
		// The studio area opens StudioViewer, and details carries the row's packageId.
		newest.findViewById(R.id.ll_pending_std).performClick();
		assertEquals(StudioViewer.class.getName(), shadowOf(pending).getNextStartedActivity().getComponent().getClassName());
		newest.findViewById(R.id.tv_pending_details).performClick();
		assertEquals("502", shadowOf(pending).getNextStartedActivity().getStringExtra("packageId"));

		newest.findViewById(R.id.tv_pending_cancle).performClick();
		// button1 confirms the cancel dialog. The list reloads without the cancelled order,
		// leaving only the first one.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(rows(list, 1));
		assertEquals("高血压管理套餐", text(row(list, 0), R.id.tv_pending_comboname));
	}

	@Test
	public void j20PackageInServiceProgressDoneAndEvaluated() throws Exception {
		login("13800000020", "pw1234");
		// The order is paid at once, so the package shows as in service.
		String orderNo = order("13800000020", "405", "503");
		assertTrue(ReplacementServer.markOrderPaid(orderNo));
		ActivityController<ComboInservice> mine = myPackages();
		ComboInservice screen = mine.get();
		ListView list = (ListView) screen.findViewById(R.id.lv_combo_inservice);
		waitFor(rows(list, 1));
		View pkg = row(list, 0);
		assertEquals("家庭健康管理套餐", text(pkg, R.id.tv_inservice_comboname));
		assertEquals("服务中", text(pkg, R.id.tv_inservice_state));
		// Counsel and guide each only start their screen, which is checked by class name.
		pkg.findViewById(R.id.tv_inservice_counsel).performClick();
		assertEquals(Consulation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		pkg.findViewById(R.id.tv_inservice_guide).performClick();
		assertEquals(HealthGuideListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		pkg.findViewById(R.id.tv_inservice_details).performClick();
		final ComboDoingActivity doing = follow(screen);
		final ListView items = (ListView) doing.findViewById(R.id.lv_combo_doing);
		// The adapter stays null until the progress request returns with the package's two items.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items.getAdapter() != null && items.getAdapter().getCount() == 2;
			}
		});
		// No service has been done yet, so the done count of the first item is 0.
		assertEquals("已完成：0次", text(items.getAdapter().getView(0, null, items), R.id.tv_servicedonum));

		// After the server ends the service period, pausing and resuming the list screen makes it
		// reload and show the over button.
		ReplacementServer.endServicePeriod(orderNo);
		mine.pause().resume();
		waitFor(rowShows(list, 0, R.id.tv_inservice_over));
		// Clicking over marks the package done, and the row then swaps in the evaluate button.
		row(list, 0).findViewById(R.id.tv_inservice_over).performClick();
		waitFor(rowShows(list, 0, R.id.tv_inservice_eval));
		assertEquals("去评价", text(row(list, 0), R.id.tv_inservice_eval));

		row(list, 0).findViewById(R.id.tv_inservice_eval).performClick();
		final ComboEvaluateActivity eval = follow(screen);
		assertEquals("添加评价", text(eval, R.id.eval_title));
		// 刘洋 of studio 405 was born on 1982-07-15 (the seed)
		assertEquals(Period.between(LocalDate.of(1982, 7, 15), LocalDate.now()).getYears() + "岁", text(eval, R.id.age));
		((ScoreView) eval.findViewById(R.id.personScore)).setScore(8);
		eval.findViewById(R.id.checkBox0).performClick();
		((EditText) eval.findViewById(R.id.content)).append("上门很及时");
		eval.findViewById(R.id.anonymous).performClick();
		eval.findViewById(R.id.toeval).performClick();
		final ViewGroup mineEvals = (ViewGroup) eval.findViewById(R.id.evaluate_person);
		// Submitting turns the screen into the detail view. The person's evaluation list gains one
		// child once that child has a time field.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mineEvals.getChildCount() == 1 && mineEvals.getChildAt(0).findViewById(R.id.time) != null;
			}
		});
		assertEquals("评价详情", text(eval, R.id.eval_title));
		assertEquals("初次评价：", text(mineEvals.getChildAt(0), R.id.content_t));
		// The saved content is checkBox0's phrase joined to the typed text with a full-width
		// comma.
		assertEquals("态度非常好，上门很及时", text(mineEvals.getChildAt(0), R.id.content));
		assertEquals(8, ((ScoreView) eval.findViewById(R.id.personScore)).getScore());
	}
}
