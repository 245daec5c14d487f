/*
 * Walks the app once from the splash screen through the first-run guide to the service tab,
 * calling show after each step. show lets the main looper finish its pending work, collects the
 * visible texts depth-first, prints them, draws the window's decor view into a bitmap and writes
 * it as a PNG named after the step.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.ServiceMainActivity;
import com.fenmebex.ykhealthhouse.activity.SplashActivity;

/**
 * The start: `mvn -B -ntp test -Dtest=StartApp` starts the replacement server and the app, goes launcher ->
 * first-run guide -> service tab, prints each screen's visible texts and saves a screenshot of each to
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash, "1-splash");
		// Moving the paused main looper's clock ahead three seconds runs the splash screen's
		// delayed work, which starts the next screen for follow to pick up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity guide = follow(splash);
		show(guide, "2-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage_main);
		// Jumps straight to the guide's last page without a smooth scroll, because the start
		// button is clicked only from there.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		show(guide, "3-guide-last-page");
		guide.findViewById(R.id.start_disease).performClick();
		Activity service = follow(guide);
		assertTrue(service instanceof ServiceMainActivity);
		show(service, "4-service");
	}

	/** Prints the screen's visible texts and saves its screenshot. */
	public static void show(Activity activity, String name) throws Exception {
		// Idling first runs posted layout and drawing work, so the texts and the screenshot show
		// the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("[screen " + name + "] " + activity.getClass().getSimpleName() + ": " + texts);
		// Bitmap.createBitmap throws on a width or height of zero, which a decor view that was
		// never laid out would give, so each side is held to at least one pixel.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collect(View view, List<String> texts) {
		// A view that is INVISIBLE or GONE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty TextView, such as an unfilled EditText, reports its hint instead, and a
			// view with neither text nor hint adds nothing.
			if (text == null || text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order, so the printed texts follow the view tree from
			// top to bottom.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
