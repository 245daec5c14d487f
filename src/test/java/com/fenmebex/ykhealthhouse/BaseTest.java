/*
 * Tests the app's networking base against the replacement server that the base class starts for
 * each test. An app service posts its reply as an event, and the raw AsyncHttp client turns a
 * reply into maps and lists or sends a failure to onFail. Other tests cover the stored-password
 * encryption round trip and MyParcel carrying nested maps through a Parcel. The fields box and
 * failed are written by the event handler and the client callbacks, and the tests poll them with
 * waitFor.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import android.os.Parcel;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.HealthInfoListService;
import com.fenmebex.ykhealthhouse.event.HealthInfoListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import de.greenrobot.event.EventBus;
import stubs.server.ReplacementServer;

/** The base every screen stands on: the client, its parameters, the stored password. */
public class BaseTest extends AppTestBase {

	/**
	 * Holds the first result delivered, either the event's map or the client's success value; null
	 * means nothing has arrived yet, which is what the wait conditions poll. JUnit 4 makes a new
	 * instance for each test, so it starts null every time.
	 */
	private final Object[] box = new Object[1];
	/**
	 * Set only by onFail, so await can stop on a failure instead of running into the 20 s timeout.
	 */
	private boolean failed;

	/**
	 * The bus calls this on the instance registered in the first test.
	 */
	public void onEvent(HealthInfoListEvent event) {
		box[0] = event.getMap();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appServicePostsTheServersNewsAsItsEvent() throws Exception {
		// Registers before sending the request so the posted event cannot be missed; the base
		// class clears the default bus after each test.
		EventBus.getDefault().register(this);
		new HealthInfoListService().getDataList("全部", 1, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return box[0] != null;
			}
		});
		HashMap<String, Object> map = (HashMap<String, Object>) box[0];
		assertEquals("1", map.get("statu"));
		List<HashMap<String, Object>> rows = (List<HashMap<String, Object>>) map.get("newsTitles");
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).get("healthInfoTitle") instanceof String);
	}

	/**
	 * Builds the same request that call's map describes for any server method: tag 全部, page 1,
	 * three rows a page. A success goes into box and a failure sets failed.
	 */
	private AsyncHttp call(String method) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("tagName", "全部");
		map.put("pagenum", 1);
		map.put("pagesize", 3);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		return new AsyncHttp(method, parm, 1) {
			@Override
			public void onSuccess(Object result) {
				box[0] = result;
			}

			@Override
			public void onFail(Object result) {
				failed = true;
			}
		};
	}

	private void await() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed || box[0] != null;
			}
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void replyBecomesMapsAndListsOfStrings() throws Exception {
		call("mobileNewsTitle").execute();
		await();
		HashMap<String, Object> map = (HashMap<String, Object>) box[0];
		ArrayList<Object> rows = (ArrayList<Object>) map.get("newsTitles");
		assertEquals(3, rows.size());
		// Every value in a parsed row must be a String or null, so the reply's values come back as
		// text.
		for (Object value : ((HashMap<String, Object>) rows.get(0)).values()) {
			assertTrue(value == null || value instanceof String);
		}
	}

	@Test
	public void unknownMethodAndUnreachableServerReachOnFail() throws Exception {
		call("mobileNoSuchMethod").execute();
		await();
		assertTrue(failed);
		assertNull(box[0]);

		// Resets the flag so the second await waits for the new call; box is still null from the
		// first half.
		failed = false;
		// With the server stopped, the same call that succeeded in the test above must now reach
		// onFail.
		ReplacementServer.stop();
		call("mobileNewsTitle").execute();
		await();
		assertTrue(failed);
	}

	@Test
	public void storedPasswordRoundTripsAndBadTextDecryptsToNull() {
		String stored = Encryption.Encrypt("pw-123456".getBytes());
		assertTrue(!stored.contains("pw-123456"));
		assertEquals("pw-123456", new String(Encryption.Decrypt(stored)));
		assertEquals(0, Encryption.Decrypt("").length);
		// Text that was never encrypted decrypts to null rather than throwing.
		assertNull(Encryption.Decrypt("not encrypted"));
		// Text stored by the earlier fixed-key form is still read.
		assertEquals("pw-123456", new String(Encryption.Decrypt("6k7Wz3LVJfGMLLpzlsiLDA==")));
		// Another install (its own key) cannot read it.
		AppApplication.getContext().getSharedPreferences("encryption", 0).edit().clear().commit();
		byte[] elsewhere = Encryption.Decrypt(stored);
		// With the key gone, decrypting either fails (null) or yields something other than the
		// password.
		assertTrue(elsewhere == null || !"pw-123456".equals(new String(elsewhere)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parcelCarriesNestedValues() {
		HashMap<String, Object> inner = new HashMap<String, Object>();
		inner.put("name", "张三");
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(inner);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", 2);
		map.put("receiver", inner);
		map.put("contractList", list);
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(parm, 0);
		// Rewinds to the start so the read sees what writeParcelable wrote.
		parcel.setDataPosition(0);
		MyParcel back = parcel.readParcelable(MyParcel.class.getClassLoader());
		parcel.recycle();

		// The Integer 2 comes back as an Integer, so it equals the boxed int.
		assertEquals(2, back.getMap().get("pagenum"));
		assertEquals("张三", ((HashMap<String, Object>) back.getMap().get("receiver")).get("name"));
		assertEquals(1, ((List<Object>) back.getMap().get("contractList")).size());
	}
}
