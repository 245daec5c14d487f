/*
 * Tests three building blocks the screens rely on: how the pull-to-refresh list gates its
 * listeners, how the glucose wheel picker reports a drag, and conversion of raw PCM to MP3. Each
 * widget or utility is built directly on the application context, with no activity.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.wheelview.GlucoseValuePicker;
import com.fenmebex.ykhealthhouse.wheelview.WheelView;
import com.pocketdigi.utils.FLameUtils;

/** What the list screens, the pickers and the voice clips rest on. */
public class WidgetsTest extends AppTestBase {

	@Test
	public void pullListRefreshesAndLoadsOnePageAtATimeUntilTheLast() {
		PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		final List<String> calls = new ArrayList<String>();
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				calls.add("refresh");
			}
		});
		list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.refresh();
		list.loadMore();
		// While a page is loading, a second loadMore call fires nothing.
		list.loadMore(); // a page is still loading
		list.onLoadMoreComplete(false);
		list.loadMore();
		list.onLoadMoreComplete(true);
		// onLoadMoreComplete(true) marks the last page, so later loadMore calls fire nothing. The
		// trace is refresh, more, skipped, more, skipped, which gives three entries.
		list.loadMore(); // the last page has arrived
		assertEquals("[refresh, more, more]", calls.toString());
	}

	@Test
	public void glucoseWheelsReportTheReadingWhenDragged() {
		GlucoseValuePicker picker = new GlucoseValuePicker(RuntimeEnvironment.getApplication());
		final String[] seen = new String[1];
		picker.setOnChangeListener(new GlucoseValuePicker.OnChangeListener() {
			public void onChange(String value, String decimal) {
				seen[0] = value + "." + decimal;
			}
		});
		// The picker starts at the reading 10.9.
		assertEquals("10.9", picker.getValue() + "." + picker.getDecimal());
		WheelView whole = (WheelView) picker.getChildAt(0);
		// Measures and lays out the picker at 300×300 so its wheels have row heights a drag can
		// move through.
		picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 300, 300);
		// drag the whole-number wheel upwards by a few rows: the value grows
		long t = SystemClock.uptimeMillis();
		// Presses at y=200 and moves up in 10 px steps to y=60, a 140 px drag, with each step 10
		// ms later than the one before.
		whole.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		for (int y = 190; y >= 60; y -= 10) {
			whole.dispatchTouchEvent(MotionEvent.obtain(t, t + (200 - y), MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		whole.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 60, 0));
		assertTrue(Integer.parseInt(picker.getValue()) > 10);
		// Only the whole-number wheel moved, so the decimal stays 9 and the listener's last report
		// equals the picker's new value.
		assertEquals(picker.getValue() + ".9", seen[0]);
	}

	@Test
	public void voiceClipPcmBecomesAnMp3() throws Exception {
		File raw = File.createTempFile("clip", ".raw");
		File mp3 = new File(raw.getPath() + ".mp3");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(raw));
		// Writes 8000 samples, each as its low byte then its high byte, so the file holds 16000
		// bytes.
		for (int i = 0; i < 8000; i++) { // one second of 440 Hz, 16-bit little-endian mono at 8 kHz
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			out.writeByte(s & 0xff);
			out.writeByte((s >> 8) & 0xff);
		}
		out.close();
		assertTrue(new FLameUtils(1, 8000, 96).raw2mp3(raw.getPath(), mp3.getPath()));
		byte[] head = new byte[3];
		FileInputStream in = new FileInputStream(mp3);
		in.read(head);
		in.close();
		// An MP3 frame starts with eleven set sync bits: all of the first byte and the top three
		// bits of the second. Otherwise the file must start with an ID3 tag.
		boolean frameSync = (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0;
		assertTrue(frameSync || new String(head, "ISO-8859-1").equals("ID3"));
		// More than 1000 bytes shows that audio frames were written, not just a header.
		assertTrue(mp3.length() > 1000);
	}
}
