package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;

import stubs.server.ReplacementServer;

/** Letters and SMS (issue 12): J45-J51, from the personal home, against the replacement server. */
public class LetterJobsTest extends AppTestBase {

	private static final String USER = "13800000045";

	@Test
	public void j45ReadReplyToAReceivedLetter() throws Exception {
		login(USER, "pw1234");
		ReplacementServer.doctorWrites("401", USER, "复查提醒", "请下周来复查<b>血压</b>");
		Activity inbox = open(R.id.tv_healthhouse_message);
		final ListView list = (ListView) inbox.findViewById(R.id.lv_receive_list);
		waitFor(rows(list, 1));
		View row = row(list, 0);
		assertEquals("王建国", text(row, R.id.tv_from_who));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_have_message).getVisibility());
		row.performClick();
		final Activity detail = follow(inbox);
		waitFor(shows(detail, R.id.tv_back_content, "请下周来复查血压"));
		assertEquals("王建国", text(detail, R.id.tv_accepter));
		detail.findViewById(R.id.iv_back_submit).performClick();
		final Activity reply = follow(detail);
		((EditText) reply.findViewById(R.id.et_reback_content)).setText("好的，下周二来");
		reply.findViewById(R.id.tv_reback_send).performClick();
		waitFor(finished(reply));
		assertEquals("复查提醒", ReplacementServer.doctorInbox("401").get(0));
	}

	// ---- helpers

	/** The personal home, after login, with the entry row clicked: the screen it opens. */
	private static Activity open(int entry) throws Exception {
		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		home.findViewById(entry).performClick();
		return follow(home);
	}

	private static View row(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static int count(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return count(list) == n;
			}
		};
	}

	private static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		};
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
