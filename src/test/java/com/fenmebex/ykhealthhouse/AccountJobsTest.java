/*
 * Robolectric tests that drive the account and settings screens end to end. Each test logs in
 * through the inherited helper, opens screens by clicking their entries and following the activity
 * started, types into fields, and checks toasts, dialog texts, stored preferences and the status a
 * fresh login gets from the server. ReplacementServer's state is read and changed directly for
 * verification codes, code age, paid orders and releases. Replies arrive asynchronously, so checks
 * on them sit behind waitFor or awaitToast with a condition the reply makes true.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.AccountInformation;
import com.fenmebex.ykhealthhouse.activity.CertificateActivity;
import com.fenmebex.ykhealthhouse.activity.EditSettings;
import com.fenmebex.ykhealthhouse.activity.EmpowerActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseAcitivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.MessageVertify;
import com.fenmebex.ykhealthhouse.activity.UserManageActivity;
import com.fenmebex.ykhealthhouse.appservice.CertificateService;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.event.VerifyCodeEvent;
import com.fenmebex.ykhealthhouse.utils.DBCopyManager;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.ImageUtilsHead;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;
import stubs.server.ReplacementServer;

/** The account and settings jobs J3-J12, from the personal home (or the login page) on. */
public class AccountJobsTest extends AppTestBase {

	private static final String USER = "13800000011";
	private static final String PWD = "pw1234";

	/**
	 * Reads what the app stored after each step, such as the encrypted password, the user id and
	 * the account list.
	 */
	private final SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());

	/** Logs in and opens the personal home, then the screen behind the entry with this id. */
	private <T extends Activity> T fromHome(int entry) throws Exception {
		// Login comes before the home screen is built, and the home then runs its full setup from
		// create to resume.
		login(USER, PWD);
		return click(Robolectric.buildActivity(HealthHouseFirst.class).setup().get(), entry);
	}

	/** Clicks the view with this id and starts the screen it asked for. */
	private static <T extends Activity> T click(Activity on, int id) throws Exception {
		on.findViewById(id).performClick();
		// settle lets the click's posted work run before follow reads the activity it started; the
		// cast to T is unchecked and set by the caller's variable type.
		settle();
		return follow(on);
	}

	private static void type(Activity on, int id, String text) {
		((EditText) on.findViewById(id)).setText(text);
	}

	private static String text(Activity on, int id) {
		return ((TextView) on.findViewById(id)).getText().toString();
	}

	/** Clicks a button of the dialog shown last. */
	private static void dialogButton(int id) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		settle();
	}

	private static void awaitToast(final String text) throws Exception {
		// Only the latest toast counts, so a matching toast that was followed by another one does
		// not end the wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Clicks the screen's "获取验证码" and returns the code the server texted to USER once the screen has its reply. */
	private static String requestCode(Activity on, int button) throws Exception {
		// String.valueOf turns a missing code into the text null, so the wait also ends when the
		// first code for USER appears; the condition only becomes true once the server has made a
		// new code.
		final String before = String.valueOf(ReplacementServer.lastVerifyCode(USER));
		on.findViewById(button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(String.valueOf(ReplacementServer.lastVerifyCode(USER)));
			}
		});
		// The reply (with its sessionId) reaches the screen a moment after the server has made the code.
		settle();
		settle();
		return ReplacementServer.lastVerifyCode(USER);
	}

	private HashMap<String, Object> verified;

	public void onEvent(VerifyCodeEvent event) {
		// EventBus delivers VerifyCodeEvent here by the onEvent name once the test has registered
		// this object; checkCode waits on this field.
		verified = event.getMap();
	}

	/** The statu of CertificateService.verifyCode for USER's phone and this code, from the event it posts. */
	private String checkCode(String code) throws Exception {
		// Cleared first so that the wait is ended by this call's event and not by an earlier one.
		verified = null;
		new CertificateService().verifyCode(USER, code, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return verified != null;
			}
		});
		return (String) verified.get("statu");
	}

	/** The status the server gives this login, through the app's own login call. */
	private static int loginStatus(String user, String pwd) throws Exception {
		// 99 marks no answer yet; success is stored as 1 and a failure keeps the server's status,
		// so the tests read 1 for a working password and 2 for one the server rejects.
		final int[] status = { 99 };
		new UserLoginService(AppApplication.getContext(), user, pwd).setLoginListener(new UserLoginService.LoginListener() {
			public void onStart() {
			}

			public void onSuccess(boolean isLogin) {
				status[0] = 1;
			}

			public void onFailure(int statu) {
				status[0] = statu;
			}
		}).login();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return status[0] != 99;
			}
		});
		return status[0];
	}

	@Test
	public void j03ThirdPartyLogin() throws Exception {
		System.setProperty("umeng.qq.name", "王小明");
		System.setProperty("umeng.qq.openId", "qq-7788");
		// The properties are set before the login page is built and cleared only at the end of the
		// test.
		Activity page = Robolectric.buildActivity(HealthHouseAcitivity.class).setup().get();
		page.findViewById(R.id.btn_login_qq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppApplication.getInstance().isLogin();
			}
		});
		Activity home = follow(page);
		assertEquals("王小明", text(home, R.id.tv_healthhouse_name));
		assertEquals("QQ", sp.getString("platform", ""));
		assertEquals(11, sp.getInt("userType", 0));
		// no stored password: 修改密码 (J5) says the old one is wrong
		Activity reset = click(click(home, R.id.tv_healthhouse_settings), R.id.rl_change_pwd);
		type(reset, R.id.et_current_password, PWD);
		reset.findViewById(R.id.btn_quick_search_submit).performClick();
		assertEquals("您输入的原始密码不正确", ShadowToast.getTextOfLatestToast());
		String userId = sp.getString("userId", "");
		// The same openId signs in to the same account.
		click(home, R.id.tv_healthhouse_settings).findViewById(R.id.rl_exit).performClick();
		// button1 confirms the exit dialog.
		dialogButton(R.id.button1);
		page = Robolectric.buildActivity(HealthHouseAcitivity.class).setup().get();
		page.findViewById(R.id.btn_login_qq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppApplication.getInstance().isLogin();
			}
		});
		assertEquals(userId, sp.getString("userId", ""));
		System.clearProperty("umeng.qq.name");
		System.clearProperty("umeng.qq.openId");
	}

	@Test
	public void j04ForgotPassword() throws Exception {
		MessageVertify verify = forgotPassword();
		String code = requestCode(verify, R.id.btn_next_code);
		type(verify, R.id.et_verify_code, code);
		type(verify, R.id.et_new_password, "reset.2017");
		verify.findViewById(R.id.btn_next_step).performClick();
		awaitToast("新密码设置成功");
		assertTrue(verify.isFinishing());
		// The status codes show that the reset reached the server: the old password now gets 2 and
		// the new one gets 1.
		assertEquals(2, loginStatus(USER, PWD));
		assertEquals(1, loginStatus(USER, "reset.2017"));
	}

	/** Registers USER, logs out, and goes login page -> 忘记密码 -> account -> the code screen. */
	private MessageVertify forgotPassword() throws Exception {
		login(USER, PWD);
		new UserLoginService(AppApplication.getContext()).logout();
		Activity forget = click(Robolectric.buildActivity(HealthHouseAcitivity.class).setup().get(), R.id.tv_forget_password);
		type(forget, R.id.et_username, USER);
		return click(forget, R.id.btn_next_step);
	}

	@Test
	public void verifyCodeErrorsAreShown() throws Exception {
		MessageVertify verify = forgotPassword();
		String code = requestCode(verify, R.id.btn_next_code);
		EventBus.getDefault().register(this);
		// CertificateService is called directly, outside the screen, to see the server's verdict
		// on a wrong code and on a right one.
		assertEquals("5", checkCode("x" + code));
		assertEquals("1", checkCode(code));
		type(verify, R.id.et_new_password, "reset.2017");
		// An empty code is refused on the screen itself, so its toast is read without waiting.
		type(verify, R.id.et_verify_code, "");
		verify.findViewById(R.id.btn_next_step).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_verify_code, "x" + code);
		verify.findViewById(R.id.btn_next_step).performClick();
		awaitToast("验证码输入错误");
		// Moving the server's codes eleven minutes into the past makes the right code stale, so
		// the screen must now refuse it as expired.
		ReplacementServer.ageVerifyCodes(11 * 60 * 1000L);
		type(verify, R.id.et_verify_code, code);
		verify.findViewById(R.id.btn_next_step).performClick();
		awaitToast("验证码已过期");
		// None of the failed attempts changed the password.
		assertEquals(1, loginStatus(USER, PWD));

		// A phone number the server does not know, passed as the userName extra, must get the
		// unregistered message.
		Intent unknown = new Intent(verify, MessageVertify.class).putExtra("userName", "13899999999");
		MessageVertify other = Robolectric.buildActivity(MessageVertify.class, unknown).setup().get();
		other.findViewById(R.id.btn_next_code).performClick();
		awaitToast("用户未注册");
	}

	@Test
	public void j05ChangePassword() throws Exception {
		EditSettings settings = fromHome(R.id.tv_healthhouse_settings);
		Activity reset = click(settings, R.id.rl_change_pwd);
		type(reset, R.id.et_current_password, PWD);
		type(reset, R.id.et_new_password, "new_pw.2017");
		type(reset, R.id.et_sure_password, "new_pw.2017");
		reset.findViewById(R.id.btn_quick_search_submit).performClick();
		awaitToast("密码修改成功");
		assertTrue(reset.isFinishing());
		// The stored password is encrypted; decrypting it must give the new password, so the app
		// updated its own copy.
		assertEquals("new_pw.2017", new String(Encryption.Decrypt(sp.getString("pwd", ""))));
		assertEquals(2, loginStatus(USER, PWD));
		assertEquals(1, loginStatus(USER, "new_pw.2017"));
	}

	/** Adds an account on the user list screen through its add dialog; returns the dialog's tip. */
	private static String addAccount(UserManageActivity manage, String user, String pwd) throws Exception {
		manage.findViewById(R.id.btn_add_user).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tv_login_username)).setText(user);
		((EditText) dialog.findViewById(R.id.tv_login_password)).setText(pwd);
		dialog.findViewById(R.id.btn_login_create).performClick();
		final TextView tip = (TextView) dialog.findViewById(R.id.tip);
		// Waits for either outcome: a success closes the dialog and leaves the tip empty, while a
		// refusal writes the tip and keeps the dialog open.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing() || tip.length() > 0;
			}
		});
		return tip.getText().toString();
	}

	/** The list row at this position, as laid out. */
	private static View row(Activity on, int position) throws Exception {
		ListView list = (ListView) on.findViewById(R.id.listView);
		// populateItems lays the adapter's rows out so that getChildAt returns a view for the
		// position.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void passwordRulesInResetPassword() throws Exception {
		Activity reset = click(fromHome(R.id.tv_healthhouse_settings), R.id.rl_change_pwd);
		// Each case gives the current, new and repeated password and the expected toast: a wrong
		// current password, two differing entries, a new password equal to the old one, a
		// 5-character and a 21-character password, one containing &, and empty fields.
		String[][] cases = { { "wrong1", "abcdef", "abcdef", "您输入的原始密码不正确" },
				{ PWD, "abcdef", "abcdeg", "新设置的密码两次输入不一致" },
				{ PWD, PWD, PWD, "新密码与旧密码一致" },
				{ PWD, "abc12", "abc12", "您输入的密码不符合要求,请按提示设置密码位数" },
				{ PWD, "abcdefghij0123456789x", "abcdefghij0123456789x", "您输入的密码不符合要求,请按提示设置密码位数" },
				{ PWD, "abc&def", "abc&def", "您输入的密码不符合要求,请按提示设置密码位数" },
				{ PWD, "", "", "输入框内容不能为空" } };
		for (String[] c : cases) {
			type(reset, R.id.et_current_password, c[0]);
			type(reset, R.id.et_new_password, c[1]);
			type(reset, R.id.et_sure_password, c[2]);
			reset.findViewById(R.id.btn_quick_search_submit).performClick();
			// The new password is the assertion message, so a failure names its case.
			assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
		}
		// No case may have changed the password on the server.
		assertEquals(1, loginStatus(USER, PWD));
	}

	@Test
	public void addAccountAndPhoneBindingCheckThePhoneNumber() throws Exception {
		UserManageActivity manage = click(fromHome(R.id.tv_healthhouse_settings), R.id.rl_user_manage);
		// Each refusal is read from the dialog's tip: empty user, bad phone format, wrong
		// password, and an account already in the list.
		assertEquals("用户名不能为空", addAccount(manage, "", "pw2222"));
		assertEquals("手机号格式不对", addAccount(manage, "12800000022", "pw2222"));
		assertEquals("账号或密码有误", addAccount(manage, USER, "wrong1"));
		assertEquals("不可重复添加", addAccount(manage, USER, PWD));
		// Only the logged-in account is in the stored list.
		assertEquals(1, sp.getListMap("userManager").size());

		// A 7-digit phone on an unverified account must be refused on the screen, which is why the
		// toast is read without waiting.
		Intent bind = new Intent().putExtra("isMobilePhoneVerify", "0").putExtra("phone", "1380000");
		Activity certificate = Robolectric.buildActivity(CertificateActivity.class, bind).setup().get();
		certificate.findViewById(R.id.btn_get).performClick();
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j06SeveralAccounts() throws Exception {
		UserManageActivity manage = click(fromHome(R.id.tv_healthhouse_settings), R.id.rl_user_manage);
		assertEquals("", addAccount(manage, "13800000022", "pw2222"));
		assertEquals("", addAccount(manage, "13800000033", "pw3333"));
		// USER plus the two added accounts.
		assertEquals(3, sp.getListMap("userManager").size());
		// Long-pressing the third row and confirming removes it from both the stored list and the
		// shown list.
		row(manage, 2).performLongClick();
		dialogButton(R.id.button1);
		assertEquals(2, sp.getListMap("userManager").size());
		assertEquals(2, ((ListView) manage.findViewById(R.id.listView)).getAdapter().getCount());

		// The other account's password changed elsewhere: switching asks for it again.
		new UserLoginService(AppApplication.getContext()).logout();
		login("13800000022", "pw2222");
		// The second account's password is changed while it is logged in, so the copy saved in
		// USER's list no longer matches.
		Activity reset = click(Robolectric.buildActivity(EditSettings.class).setup().get(), R.id.rl_change_pwd);
		type(reset, R.id.et_current_password, "pw2222");
		type(reset, R.id.et_new_password, "pw2323");
		type(reset, R.id.et_sure_password, "pw2323");
		reset.findViewById(R.id.btn_quick_search_submit).performClick();
		awaitToast("密码修改成功");
		new UserLoginService(AppApplication.getContext()).logout();
		login(USER, PWD);

		manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		// Row 1 is the remaining other account; confirming the switch leads to the password
		// dialog, which the wait recognises by its create button.
		row(manage, 1).performClick();
		dialogButton(R.id.button1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog pwd = ShadowDialog.getLatestDialog();
				return pwd.isShowing() && pwd.findViewById(R.id.btn_login_create) != null;
			}
		});
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_password)).setText("pw2323");
		dialogButton(R.id.btn_login_create);
		awaitToast("切换账号成功");
		// A successful switch returns to the personal home with the other user's name stored.
		assertTrue(follow(manage) instanceof HealthHouseFirst);
		assertEquals("13800000022", sp.getString("userName", ""));
	}

	/** Personal home -> settings -> user list -> its header: the account screen, once its data is shown. */
	private AccountInformation accountInformation() throws Exception {
		UserManageActivity manage = click(fromHome(R.id.tv_healthhouse_settings), R.id.rl_user_manage);
		// Row 0 opens the current account's screen; its username showing means the profile reply
		// has arrived.
		row(manage, 0).performClick();
		final AccountInformation info = follow(manage);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return USER.equals(text(info, R.id.tv_username));
			}
		});
		return info;
	}

	@Test
	public void j07AccountDataAndPhoto() throws Exception {
		AccountInformation info = accountInformation();
		// The edit button toggles: the first click opens the fields and the second saves, after
		// which it reads 编辑 again.
		info.findViewById(R.id.certification_edit).performClick();
		type(info, R.id.tv_setting_mail_ed, "wang@example.com");
		type(info, R.id.tv_setting_qq_ed, "123456");
		type(info, R.id.tv_setting_weibo_ed, "weibo.com/wang");
		info.findViewById(R.id.certification_edit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The stored qq value is taken as the sign that the save has finished.
				return "123456".equals(sp.getString("qq", ""));
			}
		});
		assertEquals("编辑", text(info, R.id.certification_edit));

		info.findViewById(R.id.rl_change_header).performClick();
		// menu2 chooses a picture from the gallery; the test answers the pick, then answers the
		// crop request itself by writing a 120x120 JPEG to the crop path and returning RESULT_OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu2).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(ImageUtilsHead.cropImageUri.getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		awaitToast("头像上传成功");
		String photoUrl = sp.getString("photoUrl", "");
		assertTrue(photoUrl.startsWith("http://www.health-portal.example:8084/upload/photo"));

		// A fresh screen reads the server's values back.
		sp.addOrModify("photoUrl", "");
		info = Robolectric.buildActivity(AccountInformation.class).setup().get();
		final AccountInformation again = info;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "wang@example.com".equals(text(again, R.id.tv_setting_mail_dis));
			}
		});
		assertEquals("weibo.com/wang", text(info, R.id.tv_setting_weibo_dis));
		assertEquals(1, loginStatus(USER, PWD));
		assertEquals(photoUrl, sp.getString("photoUrl", ""));
	}

	@Test
	public void j08BasicInformation() throws Exception {
		Activity info = accountInformation();
		// The marker lets the wait below tell when the edit screen's profile reply has been
		// stored.
		sp.addOrModify("isMobilePhoneVerify", "?");
		final Activity edit = click(info, R.id.rl_basicinfo);
		// the screen reloads itself when its own profile request answers: wait for that before editing
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"?".equals(sp.getString("isMobilePhoneVerify", "?"));
			}
		});
		edit.findViewById(R.id.certification_edit).performClick();
		type(edit, R.id.tv_setting_name_ed, "王小明");
		edit.findViewById(R.id.rb_setting_female).performClick();
		// Rows 5, 1 and 4 of the province, city and county lists give the area asserted below.
		pickArea(edit, R.id.tv_setting_province, 5);
		pickArea(edit, R.id.tv_setting_city, 1);
		pickArea(edit, R.id.tv_setting_county, 4);
		edit.findViewById(R.id.certification_edit).performClick();
		awaitToast("资料修改成功");
		assertEquals("四川省 - 成都市 - 武侯区", text(edit, R.id.tv_setting_area_dis));
		assertEquals("女", text(edit, R.id.tv_setting_sex_dis));
		assertEquals("王小明", text(edit, R.id.tv_setting_name_dis));

		// County and name are cleared so that only the login's profile reply can put them back;
		// sex is stored as F.
		sp.addOrModify("county", "");
		sp.addOrModify("name", "");
		assertEquals(1, loginStatus(USER, PWD));
		assertEquals("王小明 F 武侯区", sp.getString("name", "") + " " + sp.getString("sex", "") + " " + sp.getString("county", ""));
	}

	private static void pickArea(Activity on, int id, int row) throws Exception {
		on.findViewById(id).performClick();
		// The area list opens in a popup whose content is a ListView; the item click passes no
		// view and id 0.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, row, 0);
	}

	/** Binds (or unbinds) USER's phone on the screen the account screen's phone row opens. */
	private static void bindPhone(AccountInformation info, String done) throws Exception {
		// The same flow binds an unverified phone and unbinds a verified one; done is the toast
		// expected for the current state.
		info.findViewById(R.id.tv_setting_phone_dis).performClick();
		dialogButton(R.id.button1);
		Activity certificate = follow(info);
		type(certificate, R.id.et_phone, USER);
		type(certificate, R.id.et_code, requestCode(certificate, R.id.btn_get));
		certificate.findViewById(R.id.btn_next).performClick();
		awaitToast(done);
		assertTrue(certificate.isFinishing());
	}

	@Test
	public void j09BindAndUnbindPhone() throws Exception {
		AccountInformation info = accountInformation();
		assertEquals("未认证", text(info, R.id.tv_setting_phone_dis));
		bindPhone(info, "绑定成功");
		assertEquals("1", sp.getString("isMobilePhoneVerify", ""));

		final AccountInformation again = Robolectric.buildActivity(AccountInformation.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After binding, the number is shown masked in place of 未认证.
				return "138****0011".equals(text(again, R.id.tv_setting_phone_dis));
			}
		});
		bindPhone(again, "解绑成功");
		assertEquals("0", sp.getString("isMobilePhoneVerify", ""));
	}

	@Test
	public void j10Authorisation() throws Exception {
		UserManageActivity manage = click(fromHome(R.id.tv_healthhouse_settings), R.id.rl_user_manage);
		TextView member = (TextView) row(manage, 0).findViewById(R.id.tv_ismember);
		assertEquals("未授权", member.getText().toString());
		member.performClick();
		final Activity empower = follow(manage);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// This text shows while the account has no authorisation.
				return "您还没有购买授权！".equals(text(empower, R.id.empty));
			}
		});
		empower.findViewById(R.id.btn_purchase).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(empower).peekNextStartedActivity() != null;
			}
		});
		Activity pay = follow(empower);
		// Purchase creates an order and opens the pay screen, whose order number is later used to
		// mark the order paid.
		String orderNo = text(pay, R.id.tv_pay_orderno);
		assertEquals("120.00元", text(pay, R.id.tv_pay_price));

		// Billing: unpaid, no card.
		assertEquals("您还没有购买授权！", text(reopen(EmpowerActivity.class), R.id.empty));
		// Until ReplacementServer marks the order paid the list stays empty; afterwards row 0 is a
		// valid card.
		assertTrue(ReplacementServer.markOrderPaid(orderNo));
		View card = row(reopen(EmpowerActivity.class), 0);
		assertEquals("有效", ((TextView) card.findViewById(R.id.emp_enabled)).getText().toString());
		// A fresh login refreshes the account's data, so a new list screen shows it as authorised.
		assertEquals(1, loginStatus(USER, PWD));
		manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		assertEquals("已授权", ((TextView) row(manage, 0).findViewById(R.id.tv_ismember)).getText().toString());
	}

	/** Opens the screen anew and waits until its list request has been answered. */
	private static Activity reopen(Class<? extends Activity> screen) throws Exception {
		final Activity a = Robolectric.buildActivity(screen).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The purchase button turning visible is taken as the sign that the list reply has
				// arrived.
				return a.findViewById(R.id.btn_purchase).getVisibility() == View.VISIBLE;
			}
		});
		return a;
	}

	@Test
	public void j11LogOut() throws Exception {
		EditSettings settings = fromHome(R.id.tv_healthhouse_settings);
		settings.findViewById(R.id.rl_exit).performClick();
		dialogButton(R.id.button1);
		// Exit leads to the personal home, which goes straight on to the login page.
		Activity home = follow(settings);
		assertTrue(home instanceof HealthHouseFirst);
		assertTrue(follow(home) instanceof HealthHouseAcitivity);
		// Joined into one string, the three values are empty only if every one of them was
		// cleared.
		assertEquals("", sp.getString("pwd", "") + sp.getString("userId", "") + sp.getString("onlineState", ""));
	}

	@Test
	public void j12CheckForUpdates() throws Exception {
		final EditSettings settings = fromHome(R.id.tv_healthhouse_settings);
		// The label carries the installed version, 1.0 in the test package.
		assertEquals("检查版本(1.0)", text(settings, R.id.account_number));
		settings.findViewById(R.id.rl_version).performClick();
		awaitToast("已经是最新版本");

		// Publishes app 1.1 with its notes and a disease database 1.0.2 with these bytes, so the
		// next check offers an update.
		ReplacementServer.publishRelease("1.1", "修复已知问题", "1.0.2", "disease db 1.0.2".getBytes("UTF-8"));
		// External storage is reported mounted and with space, and DB_PATH points into the test
		// app's database directory, where the database download is expected.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		DBCopyManager.DB_PATH = settings.getDatabasePath("x").getParent() + "/";
		settings.findViewById(R.id.rl_version).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
				.startsWith("版本号：1.1\n更新说明：\n修复已知问题"));
		dialogButton(R.id.button1);
		final File db = new File(DBCopyManager.DB_PATH, "_YKHealthHouse.db");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(settings).peekNextStartedActivity();
				// Both the database file and the install intent must appear before the downloads
				// are checked.
				return db.exists() && next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("YKHealthHouse 1.1", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		assertEquals("disease db 1.0.2", new String(Files.readAllBytes(db.toPath()), "UTF-8"));

		// with the app installed and the DB's version recorded, the next check offers nothing
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1.0.2".equals(sp.getString("DiseaseVersionName", ""));
			}
		});
		// With the recorded database version and the installed version both matching the release,
		// the check must report no update and show no dialog.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.1";
		// Resetting toasts keeps the earlier identical toast from ending the wait at once.
		ShadowToast.reset();
		settings.findViewById(R.id.rl_version).performClick();
		awaitToast("已经是最新版本");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
