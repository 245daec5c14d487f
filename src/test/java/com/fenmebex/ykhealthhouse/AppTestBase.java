package com.fenmebex.ykhealthhouse;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import stubs.server.ReplacementServer;

/** Starts the replacement server for each test and clears the app's static singletons afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
	}

	@After
	public void clearStatics() throws Exception {
		ReplacementServer.stop();
		ImageLoader.getInstance().destroy();
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Idles the main looper until the condition holds (replies arrive on background threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Registers (first time) or logs in this account through the app's own login call; waits until logged in. */
	public static void login(String userName, String pwd) throws Exception {
		new UserLoginService(AppApplication.getContext(), userName, pwd).login();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppApplication.getInstance().isLogin();
			}
		});
	}

	/** Starts the activity that the given one asked for, as the system would (null when it asked for none). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(target, intent).setup().get();
	}

	/** Lets pending work (AsyncTask replies, posted runnables) finish. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
