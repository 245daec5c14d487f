/*
 * Robolectric tests that walk the family-doctor flow: the doctor tab, nearby centres with their
 * range filter and map, choosing a team and its services, the signing form, and editing a signed
 * household. Several tests first put the account into a signed state on the server. They post the
 * signing request through the app's own AsyncHttp client (call, signTeam) and only then open the
 * screens, so every such test must log in before signing. The small helpers read ListView rows and
 * build Callable conditions. waitFor polls these conditions until the asynchronous replies have
 * reached the views.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.fenmebex.ykhealthhouse.activity.CommunityActivity;
import com.fenmebex.ykhealthhouse.activity.CommunityMapActivity;
import com.fenmebex.ykhealthhouse.activity.Consulation;
import com.fenmebex.ykhealthhouse.activity.ExamReportAvtivity;
import com.fenmebex.ykhealthhouse.activity.FamilyDoctorActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.SendMessage;
import com.fenmebex.ykhealthhouse.activity.SignFamilyActivity;
import com.fenmebex.ykhealthhouse.activity.SignInformation;
import com.fenmebex.ykhealthhouse.activity.SignStudioActivity;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import stubs.server.ReplacementServer;

/** Family-doctor teams and signing (J13-J16, J22). */
public class FamilyDoctorJobsTest extends AppTestBase {

	/**
	 * Identity numbers for the household. The tests expect the form to derive sex 女 and birthday
	 * 1982-03-15 from ID_WIFE. The signing form rejects ID_SELF with its last character changed
	 * from 5 to 4.
	 */
	static final String ID_SELF = "510107198001011235", ID_WIFE = "510107198203152343", ID_CHILD = "510107201006013453";

	/** The row the list's adapter makes for item i (header rows left out). */
	static View row(ListView list, int i) {
		// Adapter positions count header rows first, so item i sits at i plus the header count;
		// with one header, item 0 is position 1. Passing a null convertView makes the adapter
		// build a new row, which is not the view on screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static int count(ListView list) {
		// Only data rows are counted. For example, an adapter count of 4 with one header and one
		// footer gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Condition for waitFor: true once exactly n data rows are present, not n or more.
	 */
	static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return count(list) == n;
			}
		};
	}

	/**
	 * Condition for waitFor that is true once the view with this id under root is VISIBLE.
	 */
	static Callable<Boolean> shown(final View root, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return root.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/**
	 * The expected text is on the left of equals, so the condition stays false, without throwing,
	 * while no toast has been shown.
	 */
	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * The cast to TextView also serves EditText fields, since EditText extends TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searching from the decor view finds ids anywhere in the window, not only in the content
	 * layout.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Same visibility condition, rooted at the activity's whole window.
	 */
	static Callable<Boolean> shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	/**
	 * setText replaces the whole content at once, so the field's text watchers see only the final
	 * string, unlike the key-by-key test below.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Calls the server through the app's client and waits for the reply. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> call(String method, HashMap<String, Object> map) throws Exception {
		// A one-slot array lets the anonymous callbacks hand the reply back to this method;
		// waitFor below blocks until one of them has filled it.
		final Object[] box = new Object[1];
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp(method, parm, 1) {
			@Override
			public void onSuccess(Object result) {
				box[0] = result;
			}

			@Override
			public void onFail(Object result) {
				// A failure stores an empty map so the wait still ends; a caller reading "statu"
				// then gets null and its assertion fails instead of hanging.
				box[0] = new HashMap<String, Object>();
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return box[0] != null;
			}
		});
		// Unchecked cast: the success reply is taken to be a map of field names to values.
		return (Map<String, Object>) box[0];
	}

	/**
	 * One member entry for the signing request; all fields are strings, and the address is the
	 * same for each member.
	 */
	static HashMap<String, Object> person(String name, String sex, String phone, String idcard, String relationship) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("name", name);
		p.put("sex", sex);
		p.put("mobilePhone", phone);
		p.put("idcard", idcard);
		p.put("relationship", relationship);
		// The member whose relationship is "1" gets isHz "1", all others "0"; in signTeam the
		// account holder gets "1" and the wife, with "2", gets "0".
		p.put("isHz", "1".equals(relationship) ? "1" : "0");
		p.put("homeAddress", "武侯区南苑路1号");
		return p;
	}

	/** Signs the logged-in user's household (self and wife) with 城南家庭医生一队 through the app's own call. */
	static void signTeam(String userName) throws Exception {
		// Credentials plus the team and centre being signed. Studio 405 and centre 103 are the ids
		// the tests later find in the consult intent and in the map's hospitalId.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", "pw1234");
		map.put("studioId", "405");
		map.put("adminCenterId", "103");
		map.put("personMap", person("张伟", "M", userName, ID_SELF, "1"));
		map.put("familyList", new ArrayList<Object>(Arrays.asList(person("李娜", "F", "", ID_WIFE, "2"))));
		map.put("serviceList", new ArrayList<Object>(Arrays.asList("901")));
		// A signing that fails or is refused leaves "statu" missing or other than "1", and the
		// test stops here.
		assertEquals("1", call("mobileSgnFamilyDr", map).get("statu"));
	}

	/** The doctor tab, from the personal home. */
	static FamilyDoctorActivity doctorTab() throws Exception {
		// setup() takes the home activity through create, start and resume, so its views and click
		// listeners are live.
		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		// The click on the doctor radio button starts the tab; follow returns that started
		// activity.
		home.findViewById(R.id.rb_family_doctor).performClick();
		return follow(home);
	}

	@Test
	public void j13MySignedTeamMembersAgreementAndConsult() throws Exception {
		login("13800000013", "pw1234");
		signTeam("13800000013");
		final FamilyDoctorActivity tab = doctorTab();
		// The family button becomes visible only after the signed data has arrived, so it marks
		// the end of loading.
		waitFor(shown(tab, R.id.btn_to_family));
		assertEquals(View.GONE, tab.findViewById(R.id.not_sign).getVisibility());
		assertEquals(1, ((RecyclerView) tab.findViewById(R.id.mydoctors)).getAdapter().getItemCount());
		assertEquals("城南家庭医生一队", text(tab, R.id.tv_studio_name));
		assertEquals("刘洋", text(tab, R.id.tv_doctor_name));
		assertEquals("城南社区卫生服务中心", text(tab, R.id.tv_org_name));
		// "3人" is the team's head count as the tab formats it, a number followed by 人.
		assertEquals("3人", text(tab, R.id.tv_number));
		((RecyclerView) tab.findViewById(R.id.mydoctors)).getChildAt(0).performClick();
		// Tapping the only team in the strip must leave its details in place.
		assertEquals("城南家庭医生一队", text(tab, R.id.tv_studio_name));

		tab.findViewById(R.id.btn_tdcy).performClick();
		Dialog members = ShadowDialog.getLatestDialog();
		ListView list = (ListView) members.findViewById(R.id.listView);
		// The member list fills asynchronously, so the test waits for both rows before reading the
		// first one.
		waitFor(rows(list, 2));
		assertTrue(text(row(list, 0), R.id.tv_name).startsWith("赵丽"));
		members.dismiss();

		tab.findViewById(R.id.btn_ckxy).performClick();
		ExamReportAvtivity agreement = follow(tab);
		assertEquals("服务协议", text(agreement, R.id.guide_detail_text));
		// The WebView shadow records the URL the agreement page loaded; that URL is then fetched
		// directly.
		String url = shadowOf((WebView) agreement.findViewById(R.id.guide_detail_web)).getLastLoadedUrl();
		InputStream page = new URL(url).openStream();
		// The "\A" delimiter makes Scanner return the whole stream as one token, so the check
		// covers the full page body.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("城南家庭医生一队"));
		page.close();

		tab.findViewById(R.id.tv_toconsult).performClick();
		Intent consult = shadowOf(tab).getNextStartedActivity();
		assertEquals(Consulation.class.getName(), consult.getComponent().getClassName());
		// The consult screen receives the studio id that was signed in signTeam.
		assertEquals("405", consult.getStringExtra("studioId"));
	}

	@Test
	public void j14NearbyCentresRangeAndMap() throws Exception {
		// The location is read from these system properties; the finally block clears them so
		// later tests do not inherit the position.
		System.setProperty("baidu.location.lat", "30.6450");
		System.setProperty("baidu.location.lng", "104.0450");
		try {
			login("13800000014", "pw1234");
			FamilyDoctorActivity tab = doctorTab();
			waitFor(shown(tab, R.id.not_sign));
			// This account is not signed, so the tab shows the not-signed panel and its sign
			// button leads to the centres list.
			tab.findViewById(R.id.btn_to_sign).performClick();
			CommunityActivity centres = follow(tab);
			ListView list = (ListView) centres.findViewById(R.id.lv_community);
			waitFor(rows(list, 2));
			View near = row(list, 0);
			assertEquals("城南社区卫生服务中心", text(near, R.id.tv_community_name));
			// Distance is shown as whole metres with an "m" suffix, with the nearer centre listed
			// first.
			assertEquals("733m", text(near, R.id.tv_distance));
			assertEquals("城西社区卫生服务中心", text(row(list, 1), R.id.tv_community_name));

			centres.findViewById(R.id.tv_switch).performClick();
			// The range picker is a PopupWindow, found through the application shadow rather than
			// through a dialog.
			PopupWindow ranges = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ranges.getContentView().findViewById(R.id.tv_1).performClick();
			// Picking the first range entry narrows the list to the single nearer centre.
			waitFor(rows(list, 1));
			assertEquals("城南社区卫生服务中心", text(row(list, 0), R.id.tv_community_name));

			row(list, 0).findViewById(R.id.tv_map).performClick();
			CommunityMapActivity map = follow(centres);
			BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
			// The map shows one marker for each listed centre, so after filtering there is exactly
			// one.
			assertEquals(1, baiduMap.getMarkers().size());
			baiduMap.performMarkerClick(baiduMap.getMarkers().get(0));
			SignStudioActivity teams = follow(map);
			// Tapping the marker opens that centre's teams with its id, 103, as hospitalId.
			assertEquals("103", teams.getIntent().getStringExtra("hospitalId"));
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
	}

	/** Picks a choice in the dialog that a tap on the view opened (sex, relationship). */
	static void choose(View field, int choice) {
		// The tap must open the dialog first, because the choice is looked up in the latest
		// dialog.
		field.performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	@Test
	public void j15SignATeamFromACentre() throws Exception {
		login("13800000015", "pw1234");
		// Built directly, without the location properties, yet both centres are still expected in
		// the list.
		CommunityActivity centres = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		ListView list = (ListView) centres.findViewById(R.id.lv_community);
		waitFor(rows(list, 2));
		row(list, 0).performClick();
		SignStudioActivity teams = follow(centres);
		ListView teamList = (ListView) teams.findViewById(R.id.listView);
		waitFor(rows(teamList, 1));
		View team = row(teamList, 0);
		assertEquals("城南家庭医生一队(3人)", text(team, R.id.tv_studio));
		team.findViewById(R.id.btn_ckcy).performClick();
		ListView members = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// The member dialog here is read at once, without waitFor, so its two rows must already be
		// present when it opens.
		assertEquals(2, count(members));
		ShadowDialog.getLatestDialog().dismiss();

		team.performClick();
		Dialog services = ShadowDialog.getLatestDialog();
		ListView items = (ListView) services.findViewById(R.id.listView);
		// Five service packages are listed; index 3 is the hypertension package at 30 yuan.
		waitFor(rows(items, 5));
		View hypertension = row(items, 3);
		assertEquals("高血压患者", text(hypertension, R.id.tv_type));
		assertEquals("收费：30元", text(hypertension, R.id.tv_amount));
		hypertension.performClick();
		// Submitting the selected service moves on to the signing form.
		services.findViewById(R.id.btn_submit).performClick();
		SignInformation info = follow(teams);

		EditText mobile = (EditText) info.findViewById(R.id.et_mobile);
		assertEquals("13800000015", mobile.getText().toString());
		// The form prefills the signer's mobile from the logged-in account and locks it.
		assertTrue(!mobile.isEnabled());
		type(info.getWindow().getDecorView(), R.id.et_name, "王芳");
		type(info.getWindow().getDecorView(), R.id.et_idcard, ID_WIFE);
		// Sex and birthday are filled from the typed identity number; there is no separate entry
		// for them.
		assertEquals("女", text(info, R.id.tv_sex));
		assertEquals("1982-03-15", text(info, R.id.tv_birthday));
		type(info.getWindow().getDecorView(), R.id.et_jtaddses, "武侯区南苑路9号2栋");
		choose(info.findViewById(R.id.tv_relationship), R.id.btn_benren);
		// Each tap on add appends one member block to ll_jtcy; the first tap creates child 0.
		info.findViewById(R.id.btn_add).performClick();
		View child = ((ViewGroup) info.findViewById(R.id.ll_jtcy)).getChildAt(0);
		type(child, R.id.et_name, "王小明");
		type(child, R.id.et_idcard, ID_CHILD);
		choose(child.findViewById(R.id.tv_relationship), R.id.btn_muzi);
		info.findViewById(R.id.btn_submit).performClick();
		// After a successful submit the app returns to the doctor tab, which now shows the signed
		// team.
		waitFor(toast("提交成功"));

		FamilyDoctorActivity tab = follow(info);
		waitFor(shown(tab, R.id.btn_to_family));
		assertEquals("城南家庭医生一队", text(tab, R.id.tv_studio_name));
	}

	@Test
	public void j15IdCardTypedKeyByKeyIsNotLeftWithTheBirthdayOfItsFirstFifteen() throws Exception {
		login("13800000015", "pw1234");
		SignInformation form = signForm();
		EditText idCard = (EditText) form.findViewById(R.id.et_idcard);
		for (char c : ID_WIFE.toCharArray()) {
			idCard.append(String.valueOf(c));
		}
		assertEquals("女", text(form, R.id.tv_sex));
		assertEquals("1982-03-15", text(form, R.id.tv_birthday));
	}

	@Test
	public void j16EditTheSignedHousehold() throws Exception {
		login("13800000016", "pw1234");
		signTeam("13800000016");
		FamilyDoctorActivity tab = doctorTab();
		waitFor(shown(tab, R.id.btn_to_family));
		tab.findViewById(R.id.btn_to_family).performClick();
		// The controller is kept so the list can later be paused and resumed to make it reload.
		ActivityController<SignFamilyActivity> households = Robolectric.buildActivity(
				SignFamilyActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
		final ListView list = (ListView) households.get().findViewById(R.id.listView);
		waitFor(rows(list, 1));
		View household = row(list, 0);
		// Each household row holds its own container of people; the account holder is child 0 and
		// the wife, signed second, is child 1.
		ViewGroup people = (ViewGroup) household.findViewById(R.id.listView);
		assertEquals(2, people.getChildCount());
		// A person's name and sex are joined by two tab characters.
		assertEquals("李娜\t\t女", text(people.getChildAt(1), R.id.tv_name));

		household.findViewById(R.id.btn_bianji).performClick();
		final SignInformation edit = follow(households.get());
		// The edit form loads the existing family asynchronously; one extra member block means the
		// wife has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) edit.findViewById(R.id.ll_jtcy)).getChildCount() == 1;
			}
		});
		assertEquals("编辑家庭信息", text(edit, R.id.tv_common_title_text));
		assertEquals("张伟", text(edit, R.id.et_name));
		assertEquals("本人", text(edit, R.id.tv_relationship));
		edit.findViewById(R.id.btn_add).performClick();
		// The new block goes after the wife's, at index 1.
		View child = ((ViewGroup) edit.findViewById(R.id.ll_jtcy)).getChildAt(1);
		type(child, R.id.et_name, "张小明");
		type(child, R.id.et_idcard, ID_CHILD);
		edit.findViewById(R.id.btn_submit).performClick();
		waitFor(toast("提交成功"));
		// A successful edit closes the form.
		assertTrue(edit.isFinishing());

		// Pausing and resuming the household list makes it fetch again; the household must then
		// list three people.
		households.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) row(list, 0).findViewById(R.id.listView)).getChildCount() == 3;
			}
		});
	}

	@Test
	public void j22MyDoctorsStripOnThePersonalHome() throws Exception {
		login("13800000022", "pw1234");
		signTeam("13800000022");
		HashMap<String, Object> order = new HashMap<String, Object>();
		order.put("userName", "13800000022");
		order.put("pwd", "pw1234");
		// A paid order for studio 401 is added on top of the signed team, so the home strip has
		// data on both of its tabs.
		order.put("sellStudioId", "401");
		order.put("packageId", "501");
		// The confirm call returns the order number, which the stub server then marks as paid.
		assertTrue(ReplacementServer.markOrderPaid((String) call("mobileSignOrderConfirm", order).get("ORDER_NO")));

		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		// The doctor strip is a fragment inside the home screen, found by its tag.
		View strip = home.getFragmentManager().findFragmentByTag("FamilyDoctorFragment").getView();
		final RecyclerView doctors = (RecyclerView) strip.findViewById(R.id.mydoctors);
		waitFor(shown(strip, R.id.doctor_item));
		assertEquals(1, doctors.getAdapter().getItemCount());
		assertEquals("刘洋家庭医生工作室", text(strip, R.id.tv_studio_name));
		// The first menu tab is checked on opening, and it lists one doctor.
		assertTrue(((RadioButton) strip.findViewById(R.id.rb_menu1)).isChecked());
		doctors.getChildAt(0).performClick();
		assertEquals("刘洋家庭医生工作室", text(strip, R.id.tv_studio_name));

		strip.findViewById(R.id.rb_menu2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The second tab's list is loaded asynchronously and holds two entries.
				return doctors.getAdapter().getItemCount() == 2;
			}
		});
		strip.findViewById(R.id.rb_menu1).performClick();
		// Returning to the first tab brings back its single entry.
		waitFor(shown(strip, R.id.doctor_item));
		assertEquals(1, doctors.getAdapter().getItemCount());

		strip.findViewById(R.id.tv_toconsult_1).performClick();
		Intent consult = shadowOf(home).getNextStartedActivity();
		assertEquals(Consulation.class.getName(), consult.getComponent().getClassName());
		assertEquals("405", consult.getStringExtra("studioId"));
		strip.findViewById(R.id.tv_tomessage_1).performClick();
		Intent letter = shadowOf(home).getNextStartedActivity();
		assertEquals(SendMessage.class.getName(), letter.getComponent().getClassName());
		// The message screen gets flag "1" and the studio id as receiverId.
		assertEquals("1", letter.getStringExtra("flag"));
		assertEquals("405", letter.getStringExtra("receiverId"));
	}

	static SignInformation signForm() throws Exception {
		// The same centre, studio and clause ids that signTeam uses, so the form submits for the
		// same team.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SignInformation.class);
		i.putExtra("hospitalId", "103");
		i.putExtra("studioId", "405");
		i.putStringArrayListExtra("clausIdList", new ArrayList<String>(Arrays.asList("901")));
		return Robolectric.buildActivity(SignInformation.class, i).setup().get();
	}

	@Test
	public void signInformationChecksNameIdCardPhoneAndTheServersRefusal() throws Exception {
		login("13800000023", "pw1234");
		SignInformation form = signForm();
		View root = form.getWindow().getDecorView();
		// Submitting an empty form stops at the first check, the signer's name.
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("签约人姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(root, R.id.et_name, "张伟");
		// An 18-character number that differs from ID_SELF only in its last character fails the
		// format check.
		type(root, R.id.et_idcard, "510107198001011234");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("签约人身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		type(root, R.id.et_idcard, ID_SELF);
		type(root, R.id.et_jtaddses, "武侯区南苑路1号");
		form.findViewById(R.id.btn_add).performClick();
		View wife = ((ViewGroup) form.findViewById(R.id.ll_jtcy)).getChildAt(0);
		type(wife, R.id.et_name, "李娜");
		// The member's phone equals the logged-in number already prefilled for the signer, so
		// submit reports a duplicate phone.
		type(wife, R.id.et_mobile, "13800000023");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("家人 李娜 手机号码跟其他家庭成员相同", ShadowToast.getTextOfLatestToast());

		// Once the household is signed on the server, submitting the form again (with the wife
		// removed) is refused by the server, and its reason arrives as a toast.
		signTeam("13800000023");
		wife.findViewById(R.id.iv_del).performClick();
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(toast("张伟\t已经签约了一所机构"));

		// Logging in with an identity number as the user name; the wait ends when that number is
		// stored as idCard in the preferences.
		login(ID_CHILD, "pw1234");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ID_CHILD.equals(SharedPreferencesUtil.getInstance(AppApplication.getContext()).getString("idCard", ""));
			}
		});
		form = signForm();
		root = form.getWindow().getDecorView();
		// The form prefills the id field from the stored idCard.
		assertEquals(ID_CHILD, text(root, R.id.et_idcard));
		type(root, R.id.et_name, "王小明");
		// A seven-digit mobile fails the phone format check.
		type(root, R.id.et_mobile, "1380000");
		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("签约人手机号码格式不正确", ShadowToast.getTextOfLatestToast());
	}
}
