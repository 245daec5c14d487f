package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.EditSettings;
import com.fenmebex.ykhealthhouse.activity.HealthHouseAcitivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.MessageVertify;
import com.fenmebex.ykhealthhouse.activity.UserManageActivity;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.DBCopyManager;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import stubs.server.ReplacementServer;

/** The account and settings jobs J3-J12, from the personal home (or the login page) on. */
public class AccountJobsTest extends AppTestBase {

	private static final String USER = "13800000011";
	private static final String PWD = "pw1234";

	private final SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());

	/** Logs in and opens the personal home, then the screen behind the entry with this id. */
	private <T extends Activity> T fromHome(int entry) throws Exception {
		login(USER, PWD);
		return click(Robolectric.buildActivity(HealthHouseFirst.class).setup().get(), entry);
	}

	/** Clicks the view with this id and starts the screen it asked for. */
	private static <T extends Activity> T click(Activity on, int id) throws Exception {
		on.findViewById(id).performClick();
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
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The status the server gives this login, through the app's own login call. */
	private static int loginStatus(String user, String pwd) throws Exception {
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
		String userId = sp.getString("userId", "");
		// The same openId signs in to the same account.
		click(home, R.id.tv_healthhouse_settings).findViewById(R.id.rl_exit).performClick();
		dialogButton(R.id.button1);
		page = Robolectric.buildActivity(HealthHouseAcitivity.class).setup().get();
		page.findViewById(R.id.btn_login_qq).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppApplication.getInstance().isLogin();
			}
		});
		assertEquals(userId, sp.getString("userId", ""));
	}

	@Test
	public void j04ForgotPassword() throws Exception {
		MessageVertify verify = forgotPassword();
		verify.findViewById(R.id.btn_next_code).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReplacementServer.lastVerifyCode(USER) != null;
			}
		});
		type(verify, R.id.et_verify_code, ReplacementServer.lastVerifyCode(USER));
		type(verify, R.id.et_new_password, "reset.2017");
		verify.findViewById(R.id.btn_next_step).performClick();
		awaitToast("新密码设置成功");
		assertTrue(verify.isFinishing());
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
		verify.findViewById(R.id.btn_next_code).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReplacementServer.lastVerifyCode(USER) != null;
			}
		});
		type(verify, R.id.et_new_password, "reset.2017");
		type(verify, R.id.et_verify_code, "");
		verify.findViewById(R.id.btn_next_step).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_verify_code, "x" + ReplacementServer.lastVerifyCode(USER));
		verify.findViewById(R.id.btn_next_step).performClick();
		awaitToast("验证码输入错误");
		ReplacementServer.ageVerifyCodes(11 * 60 * 1000L);
		type(verify, R.id.et_verify_code, ReplacementServer.lastVerifyCode(USER));
		verify.findViewById(R.id.btn_next_step).performClick();
		awaitToast("验证码已过期");
		assertEquals(1, loginStatus(USER, PWD));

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
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void j06SeveralAccounts() throws Exception {
		UserManageActivity manage = click(fromHome(R.id.tv_healthhouse_settings), R.id.rl_user_manage);
		assertEquals("", addAccount(manage, "13800000022", "pw2222"));
		assertEquals("", addAccount(manage, "13800000033", "pw3333"));
		assertEquals(3, sp.getListMap("userManager").size());
		row(manage, 2).performLongClick();
		dialogButton(R.id.button1);
		assertEquals(2, sp.getListMap("userManager").size());
		assertEquals(2, ((ListView) manage.findViewById(R.id.listView)).getAdapter().getCount());

		// The other account's password changed elsewhere: switching asks for it again.
		new UserLoginService(AppApplication.getContext()).logout();
		login("13800000022", "pw2222");
		Activity reset = click(Robolectric.buildActivity(EditSettings.class).setup().get(), R.id.rl_change_pwd);
		type(reset, R.id.et_current_password, "pw2222");
		type(reset, R.id.et_new_password, "pw2323");
		type(reset, R.id.et_sure_password, "pw2323");
		reset.findViewById(R.id.btn_quick_search_submit).performClick();
		awaitToast("密码修改成功");
		new UserLoginService(AppApplication.getContext()).logout();
		login(USER, PWD);

		manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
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
		assertTrue(follow(manage) instanceof HealthHouseFirst);
		assertEquals("13800000022", sp.getString("userName", ""));
	}

	@Test
	public void j11LogOut() throws Exception {
		EditSettings settings = fromHome(R.id.tv_healthhouse_settings);
		settings.findViewById(R.id.rl_exit).performClick();
		dialogButton(R.id.button1);
		Activity home = follow(settings);
		assertTrue(home instanceof HealthHouseFirst);
		assertTrue(follow(home) instanceof HealthHouseAcitivity);
		assertEquals("", sp.getString("pwd", "") + sp.getString("userId", "") + sp.getString("onlineState", ""));
	}

	@Test
	public void j12CheckForUpdates() throws Exception {
		final EditSettings settings = fromHome(R.id.tv_healthhouse_settings);
		assertEquals("检查版本(1.0)", text(settings, R.id.account_number));
		settings.findViewById(R.id.rl_version).performClick();
		awaitToast("已经是最新版本");

		ReplacementServer.publishRelease("1.1", "修复已知问题", "1.0.2", "disease db 1.0.2".getBytes("UTF-8"));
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
				return db.exists() && next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("YKHealthHouse 1.1", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		assertEquals("disease db 1.0.2", new String(Files.readAllBytes(db.toPath()), "UTF-8"));
	}
}
