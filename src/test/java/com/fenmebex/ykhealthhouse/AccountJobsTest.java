package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.EditSettings;
import com.fenmebex.ykhealthhouse.activity.HealthHouseAcitivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.application.AppApplication;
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
		EditSettings settings = fromHome(R.id.tv_healthhouse_settings);
		assertEquals("检查版本(1.0)", text(settings, R.id.account_number));
		settings.findViewById(R.id.rl_version).performClick();
		awaitToast("已经是最新版本");
	}
}
