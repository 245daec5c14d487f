/*
 * Covers app start-up under Robolectric: the splash screen, the first-run guide, which appears
 * only on the first launch, switching between the five bottom tabs, and logging in. Logging in is
 * tested both on the full login page and in the dialog that the service grid opens when an entry
 * needs a login. Each test reads the results from the screens that were started, from stored
 * preferences and from AppApplication's login state.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.Consulation;
import com.fenmebex.ykhealthhouse.activity.EncyclopediaActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyDoctorActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseAcitivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.HospitalActivity;
import com.fenmebex.ykhealthhouse.activity.NavigationActivity;
import com.fenmebex.ykhealthhouse.activity.ServiceMainActivity;
import com.fenmebex.ykhealthhouse.activity.SplashActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

/** The start: launcher, first-run guide, the five tabs and logging in. */
public class StartJobsTest extends AppTestBase {

	/**
	 * Three seconds of main-looper time let the splash screen finish and start its successor,
	 * which follow returns.
	 */
	private static Activity launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return follow(splash);
	}

	@Test
	public void j01GuideOnceThenStraightToTheServiceTab() throws Exception {
		// On the first launch the splash screen leads to the guide screen, NavigationActivity.
		Activity guide = launch();
		assertTrue(guide instanceof NavigationActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage_main);
		// The guide has four pages. Index 3 is the last one, and the start button is clicked from
		// there.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		guide.findViewById(R.id.start_disease).performClick();
		assertTrue(follow(guide) instanceof ServiceMainActivity);

		// A second launch goes straight to the service tab, so the app remembers that the guide
		// was seen.
		assertTrue(launch() instanceof ServiceMainActivity);
	}

	/**
	 * Clicks a tab and returns the activity that click started.
	 */
	private static Activity tab(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return follow(from);
	}

	@Test
	public void tabsMoveBetweenTheFiveScreens() throws Exception {
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		assertTrue(((android.widget.RadioButton) service.findViewById(R.id.rb_health_service)).isChecked());
		Activity wiki = tab(service, R.id.rb_health_wiki);
		assertTrue(wiki instanceof EncyclopediaActivity);
		// Switching tabs finishes the screen being left, so only one tab screen stays open.
		assertTrue(service.isFinishing());
		assertTrue(tab(wiki, R.id.rb_health_hospital) instanceof HospitalActivity);

		// logged out: the doctor tab opens the login page and keeps this screen; so does the home tab
		Activity login = tab(wiki, R.id.rb_family_doctor);
		assertTrue(login instanceof HealthHouseAcitivity);
		assertTrue(tab(service, R.id.rb_healthhome) instanceof HealthHouseAcitivity);

		// The login page opened from the doctor tab stays open instead of finishing.
		assertFalse(login.isFinishing());

		login("13800000001", "pw1234");
		// A fresh service screen is built after login because the tabs' destinations are now
		// different.
		Activity again = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		assertTrue(tab(again, R.id.rb_healthhome) instanceof HealthHouseFirst);
		assertTrue(tab(again, R.id.rb_family_doctor) instanceof FamilyDoctorActivity);
	}

	@Test
	public void userType10HidesHospitalDoctorAndHomeTabs() throws Exception {
		// The user type is stored before the screen is built, so it is read when the tab bar is
		// set up. Of the tabs checked here, only the wiki tab stays visible.
		SharedPreferencesUtil.getInstance(AppApplication.getContext()).addOrModifyInt("userType", 10);
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		assertEquals(View.GONE, service.findViewById(R.id.rb_health_hospital).getVisibility());
		assertEquals(View.GONE, service.findViewById(R.id.rb_family_doctor).getVisibility());
		assertEquals(View.GONE, service.findViewById(R.id.rb_healthhome).getVisibility());
		assertEquals(View.VISIBLE, service.findViewById(R.id.rb_health_wiki).getVisibility());
	}

	/**
	 * Only fills in the fields and presses the button. Callers must wait for the asynchronous
	 * login result themselves.
	 */
	private static void loginOnPage(final Activity page, String user, String pwd) throws Exception {
		((EditText) page.findViewById(R.id.et_login_username)).setText(user);
		((EditText) page.findViewById(R.id.et_login_password)).setText(pwd);
		page.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void j02RegisterThenLogInAndAWrongPasswordIsRefused() throws Exception {
		final Activity page = Robolectric.buildActivity(HealthHouseAcitivity.class).setup().get();
		loginOnPage(page, "13800000002", "pw1234");
		// A successful login finishes the login page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.isFinishing();
			}
		});
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		assertEquals("13800000002", sp.getString("userName", ""));
		// The stored password is encrypted, and Encryption.Decrypt gives back the original
		// characters.
		assertEquals("pw1234", new String(Encryption.Decrypt(sp.getString("pwd", ""))));
		assertFalse(sp.getString("userId", "").isEmpty());
		HealthHouseFirst home = follow(page);
		assertNotNull(home);
		assertFalse(home.isFinishing());

		// After logout, the same account with a wrong password must leave a tip on the page, and
		// no user may be logged in.
		new com.fenmebex.ykhealthhouse.appservice.UserLoginService(page).logout();
		final Activity again = Robolectric.buildActivity(HealthHouseAcitivity.class).setup().get();
		loginOnPage(again, "13800000002", "wrong1");
		final TextView tip = (TextView) again.findViewById(R.id.tv_login_tip);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getText().length() > 0;
			}
		});
		assertEquals("密码错误，可以重新输入或重置密码", tip.getText().toString());
		assertFalse(AppApplication.getInstance().isLogin());
	}

	@Test
	public void j02j77LoginGateOpensTheLoginDialogThenTheScreen() throws Exception {
		// the phone's own number fills the account field
		shadowOf((TelephonyManager) AppApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000003");
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		// the quick consult entry needs login: the login dialog opens
		android.widget.GridView grid = (android.widget.GridView) service.findViewById(R.id.gv_service);
		// Grid position 3 is the quick-consult entry, and the fourth child view is passed as the
		// clicked cell.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// settle is called before reading the dialog, so the phone number has been filled into the
		// account field and the password field has a laid-out width.
		settle();
		assertEquals("13800000003", ((EditText) dialog.findViewById(R.id.tv_login_username)).getText().toString());
		assertTrue(dialog.findViewById(R.id.tv_login_password).getWidth() > 0);
		((EditText) dialog.findViewById(R.id.tv_login_password)).setText("pw1234");
		dialog.findViewById(R.id.btn_login_create).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		assertTrue(AppApplication.getInstance().isLogin());
		assertEquals("13800000003", SharedPreferencesUtil.getInstance(AppApplication.getContext()).getString("userName", ""));
		// the gate hands on to the screen that was asked for; once logged in it opens it straight away
		assertEquals(Consulation.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		// The second click opens no new dialog: the latest dialog is still the first one, and
		// Consulation starts at once.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertEquals(Consulation.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j02AClearedAccountFieldIsRefusedInsteadOfLoggingInTheOldNumber() throws Exception {
		shadowOf((TelephonyManager) AppApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000004");
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		android.widget.GridView grid = (android.widget.GridView) service.findViewById(R.id.gv_service);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		settle();
		((EditText) dialog.findViewById(R.id.tv_login_username)).setText("");
		((EditText) dialog.findViewById(R.id.tv_login_password)).setText("pw1234");
		dialog.findViewById(R.id.btn_login_create).performClick();
		settle();
		assertEquals("用户名不能为空", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
		assertTrue(dialog.isShowing());
		assertFalse(AppApplication.getInstance().isLogin());
	}

	@Test
	public void j02PasswordModeWithAnAccountShorterThanSixCharactersDoesNotCrash() throws Exception {
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		android.widget.GridView grid = (android.widget.GridView) service.findViewById(R.id.gv_service);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		settle();
		((android.widget.CompoundButton) dialog.findViewById(R.id.password_mode)).setChecked(true);
		((EditText) dialog.findViewById(R.id.tv_login_username)).setText("12345");
		dialog.findViewById(R.id.btn_login_create).performClick();
		final TextView tip = (TextView) dialog.findViewById(R.id.tip);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getText().length() > 0;
			}
		});
		assertEquals("密码错误，可以重新输入或重置密码", tip.getText().toString());
		assertFalse(AppApplication.getInstance().isLogin());
	}

	@Test
	public void homeSendsALoggedOutUserToTheLoginPage() throws Exception {
		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		// A logged-out user who opens the home screen finds it finishing at once, and the login
		// page started in its place.
		assertTrue(home.isFinishing());
		assertTrue(follow(home) instanceof HealthHouseAcitivity);
	}
}
