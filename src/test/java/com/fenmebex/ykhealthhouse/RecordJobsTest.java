/*
 * Exercises the record area under Robolectric. It covers the 数据采集 screen and its sugar and
 * pressure entry rows, and readings entered by hand through wheel pickers or taken from a
 * Bluetooth meter simulated on a socket. It also covers the history and chart screens, and the
 * health archive with its basic, special and case-book pages. dataCollect logs in PHONE and keeps
 * the DataCollectMain controller in collect; sugarScreen, history and savePressure read that
 * controller, and tests pause and resume it so the entry rows reload. send posts requests straight
 * to the server with the stored credentials, which lets tests seed readings without the screens.
 * The test registers itself on EventBus to catch the maps that service classes post, and stores
 * them in posted.
 */
package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.ExamReportAvtivity;
import com.fenmebex.ykhealthhouse.activity.FamilyCasebookTp;
import com.fenmebex.ykhealthhouse.activity.FamilyHeathListDetailActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyMySugarActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyRecordActivity;
import com.fenmebex.ykhealthhouse.activity.HealthHouseFirst;
import com.fenmebex.ykhealthhouse.activity.ServiceMainActivity;
import com.fenmebex.ykhealthhouse.activity.datacollect.DataCollectMain;
import com.fenmebex.ykhealthhouse.activity.datacollect.PressureGetActivity;
import com.fenmebex.ykhealthhouse.activity.datacollect.SugarGetActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.HealthInfoListService;
import com.fenmebex.ykhealthhouse.appservice.SugarService;
import com.fenmebex.ykhealthhouse.event.GetDiabetesChartEvent;
import com.fenmebex.ykhealthhouse.event.HealthInfoTagEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.WaterlineView;
import com.fenmebex.ykhealthhouse.wheelview.DateTimePicker;
import com.fenmebex.ykhealthhouse.wheelview.GlucoseValuePicker;
import com.fenmebex.ykhealthhouse.wheelview.PressureValuePicker;
import com.fenmebex.ykhealthhouse.wheelview.WheelView;

import de.greenrobot.event.EventBus;

/** Area F: blood sugar and pressure readings, history, the health archive. */
public class RecordJobsTest extends AppTestBase {

	/**
	 * This is the account that readings are taken for. Its archive starts blank, so the tests
	 * expect 不详 and empty fields for it.
	 */
	private static final String PHONE = "13800000031";
	/** The seed's patient, whose health archive the seed holds. */
	private static final String PATIENT = "13800000061";

	/**
	 * Set only by dataCollect, so helpers that read it must run after dataCollect.
	 */
	private ActivityController<DataCollectMain> collect;

	/** Logs in and opens 数据采集 from the service grid; waits for its two entry rows. */
	private DataCollectMain dataCollect() throws Exception {
		login(PHONE, "pw1234");
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		GridView grid = (GridView) service.findViewById(R.id.gv_service);
		// The third grid cell is clicked; the view argument is null. The test then checks that the
		// cell started DataCollectMain.
		grid.performItemClick(null, 2, 2);
		Intent intent = shadowOf(service).getNextStartedActivity();
		assertEquals(DataCollectMain.class.getName(), intent.getComponent().getClassName());
		collect = Robolectric.buildActivity(DataCollectMain.class, intent).setup();
		final DataCollectMain main = collect.get();
		final ListView list = (ListView) main.findViewById(R.id.lv_comm_funcs);
		// The screen is ready once both entry rows, sugar at 0 and pressure at 1, are bound.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		return main;
	}

	/** The list's own rows (without the header and footer views a pull list adds). */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A pull list wraps its adapter in HeaderViewListAdapter, whose positions count the header
		// views. Unwrapping it makes position 0 the first data row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Row i of a list, as its adapter binds it now. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row from its current data, so
		// repeated calls see reloaded values.
		return rows(list).getView(i, null, list);
	}

	/** The reply map of the event a service last posted to this test (registered on the app's EventBus). */
	private HashMap<String, Object> posted;

	/**
	 * EventBus calls methods named onEvent by their parameter type. Both handlers keep only the
	 * reply map, so a later event overwrites an earlier one.
	 */
	public void onEvent(GetDiabetesChartEvent event) {
		posted = event.getMap();
	}

	public void onEvent(HealthInfoTagEvent event) {
		posted = event.getMap();
	}

	/** Waits until a service has posted its event to this test; its reply map. */
	private HashMap<String, Object> awaitPosted() throws Exception {
		// posted is never reset, so this returns the first event a test receives. Each test here
		// waits for only one.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posted != null;
			}
		});
		return posted;
	}

	/** Sends one request of the logged-in user to the server, as the app's services do, and waits for its reply. */
	private static void send(String method, Object... keysAndValues) throws Exception {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The user name comes from preferences as login stored it. The password is stored
		// encrypted and decrypted here.
		map.put("userName", sp.getString("userName", ""));
		map.put("pwd", new String(Encryption.Decrypt(sp.getString("pwd", ""))));
		// Arguments alternate key and value. For example, the pair clock, 10 becomes the map entry
		// clock=10.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// A one-element array lets the anonymous callbacks hand the reply back to the waiting
		// code.
		final Object[] reply = new Object[1];
		new AsyncHttp(method, parm, 1) {
			@Override
			public void onSuccess(Object result) {
				reply[0] = result;
			}

			@Override
			public void onFail(Object result) {
				reply[0] = result;
			}
		}.execute();
		// Either callback fills the reply, so a refused request also ends the wait, and its result
		// is not checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
	}

	private static void sugarReading(String date, int clock, String type, String value, String source) throws Exception {
		// measureType, measureValue and source are sent as given. The tests expect type 2 to show
		// as 随机 and source 4 to show the Bluetooth icon.
		send("mobileAddDiabetesDynamic", "date", date, "clock", clock, "measureType", type, "measureValue", value, "source", source);
	}

	/** Opens the history from an entry row of 数据采集 and waits until its list holds count rows. */
	private FamilyMySugarActivity history(int entry, final int count) throws Exception {
		DataCollectMain main = collect.get();
		// Entry 0 is the sugar row and entry 1 is the pressure row.
		row((ListView) main.findViewById(R.id.lv_comm_funcs), entry).findViewById(R.id.get_history).performClick();
		FamilyMySugarActivity history = follow(main);
		final ListView list = (ListView) history.findViewById(R.id.family_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rows can be null before the history list has an adapter, and the wait needs the
				// exact count.
				return rows(list) != null && rows(list).getCount() == count;
			}
		});
		return history;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void j52LatestReadingsWithHistoryAndMeasureButtons() throws Exception {
		DataCollectMain main = dataCollect();
		ListView list = (ListView) main.findViewById(R.id.lv_comm_funcs);
		View sugar = row(list, 0);
		assertEquals("血糖采集", text(sugar, R.id.func_text));
		// The time is empty because PHONE has no sugar reading yet.
		assertEquals("", text(sugar, R.id.time_text));
		View pressure = row(list, 1);
		assertEquals("血压采集", text(pressure, R.id.func_text));
		sugar.findViewById(R.id.get_history).performClick();
		Intent history = shadowOf(main).getNextStartedActivity();
		assertEquals(FamilyMySugarActivity.class.getName(), history.getComponent().getClassName());
		// The sugar history is opened with fromType 1.
		assertEquals("1", history.getStringExtra("fromType"));
		pressure.findViewById(R.id.get_test).performClick();
		assertEquals(PressureGetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The dialog the last click opened. */
	private static Dialog dialog() {
		// Idling runs the click's posted work, so the dialog exists before getLatestDialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks March 8th of the year and the hour slot that holds hourOfDay in the time picker the view opens; confirms. */
	private static void pickTime(View timeView, int year, int hourOfDay) {
		timeView.performClick();
		Dialog d = dialog();
		DateTimePicker picker = (DateTimePicker) d.findViewById(R.id.datepicker_layout);
		picker.setYear(year);
		// Month and day are set to 3 and 8 before the hour. The hour picks a slot, not an exact
		// time: hour 9 in the sugar test shows 10点 and saves 10:00:00, and hour 20 in the pressure
		// test saves 18:00:00.
		picker.setMonth(3);
		picker.setDay(8);
		picker.setHour(hourOfDay);
		// Confirming writes the picked time into the view that opened the picker.
		d.findViewById(R.id.datepicker_btsure).performClick();
	}

	/** Waits until the activity has finished (a saved reading closes its screen). */
	private static void awaitFinish(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void j53SugarByHand() throws Exception {
		final ListView list = (ListView) dataCollect().findViewById(R.id.lv_comm_funcs);
		SugarGetActivity sugar = sugarScreen().get();
		// Manual mode shows the hand-entry layout with its value and time fields.
		sugar.findViewById(R.id.sugar_get_mode_manual).performClick();
		assertEquals(View.VISIBLE, sugar.findViewById(R.id.hand_operate_ly).getVisibility());

		sugar.findViewById(R.id.tvGlucose).performClick();
		Dialog d = dialog();
		GlucoseValuePicker picker = (GlucoseValuePicker) d.findViewById(R.id.datepicker_layout);
		((WheelView) picker.getChildAt(0)).setCurrentItem(1); // 6
		((WheelView) picker.getChildAt(1)).setCurrentItem(5); // .5
		d.findViewById(R.id.sure).performClick();
		// text needs a root view, and the decor view holds the screen's whole layout.
		assertEquals("6.5", text(sugar.getWindow().getDecorView(), R.id.tvGlucose));
		// Choosing fasting makes the row later show 空腹 in front of the value.
		sugar.findViewById(R.id.fasting_sugar_rbtn).performClick();
		pickTime(sugar.findViewById(R.id.tvTimePicker), 2017, 9);
		assertEquals("2017-03-08 10点", text(sugar.getWindow().getDecorView(), R.id.tvTimePicker));

		sugar.findViewById(R.id.sure_btn).performClick();
		awaitFinish(sugar);
		// Saving finishes the screen. Pausing and resuming 数据采集 makes its rows reload the latest
		// reading.
		collect.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(list, 0), R.id.second_str_text).equals("空腹：6.5 mmol/L");
			}
		});
		assertEquals("最后测量时间：\n2017-03-08 10:00:00", text(row(list, 0), R.id.time_text));
	}

	/** Opens 血糖采集 from the sugar row's 测量 button of 数据采集. */
	private ActivityController<SugarGetActivity> sugarScreen() throws Exception {
		DataCollectMain main = collect.get();
		// The get_test button of row 0 starts the sugar screen, which is built from the started
		// intent.
		row((ListView) main.findViewById(R.id.lv_comm_funcs), 0).findViewById(R.id.get_test).performClick();
		return Robolectric.buildActivity(SugarGetActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * The host's Bluetooth: the adapter is on; once the screen scans, a meter named BeneCheck is found, asks for
	 * pairing and is paired; on the socket the screen opens, the meter answers the record count and then its latest
	 * record (mg/dL, taken 2017-03-09 at hour:25).
	 */
	private static void meter(final SugarGetActivity sugar, final int mgdl, final int hour) throws Exception {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is turned on so the screen goes straight to scanning.
		shadowOf(adapter).setEnabled(true);
		sugar.findViewById(R.id.sugar_bluetooth_trigger_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.isDiscovering();
			}
		});
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("BeneCheck");
		// The found broadcast hands the device to the screen's receiver.
		sugar.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		// The screen is expected to have set PIN 0000 on the device while pairing.
		assertEquals("0000", new String(shadowOf(device).getPin()));
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// This bond change, from bonding to bonded, is what lets the screen go on to open its
		// socket.
		sugar.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

		// The socket is a private field of the screen. It is read by reflection once the screen
		// has connected.
		final Field field = SugarGetActivity.class.getDeclaredField("mBluetoothSocket");
		field.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field.get(sugar) != null;
			}
		});
		final ShadowBluetoothSocket socket = shadowOf((BluetoothSocket) field.get(sugar));
		// The talk runs on its own thread because reading the sink blocks until the screen writes
		// a command.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream commands = socket.getOutputStreamSink();
					OutputStream replies = socket.getInputStreamFeeder();
					// Each read takes exactly the length of the command the screen is expected to
					// send: 11, then 15, then 17 bytes.
					commands.read(new byte[11]); // how many records
					replies.write(new byte[] { '$', 'P', 'C', 'L', 0x40, 0, 0, 0, 3, 0, 1, 0, 0, 0 });
					commands.read(new byte[15]); // the latest record
					// The value is written low byte first, then high byte, and the hour byte comes
					// from the argument. For example, 126 gives 126 and 0, and hour 13 gives 13.
					replies.write(new byte[] { '$', 'P', 'C', 'L', 0x41, 0, 0, 0, 9, 0, 1, 0, 17, 3, 9, (byte) hour, 25,
							(byte) mgdl, (byte) (mgdl >> 8), 0 });
					replies.flush();
					commands.read(new byte[17]); // set the clock
					replies.write(new byte[] { '$', 'P', 'C', 'L', 0x11, 0, 0, 0, 0, 0, 0x30 });
				} catch (Exception e) {
					// A failure here is only printed, and the test then stops at its next wait.
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Test
	public void j54SugarFromTheBluetoothMeter() throws Exception {
		final ListView list = (ListView) dataCollect().findViewById(R.id.lv_comm_funcs);
		ActivityController<SugarGetActivity> controller = sugarScreen();
		final SugarGetActivity sugar = controller.get();
		// The meter reports 126 mg/dL at hour 13.
		meter(sugar, 126, 13);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 126 mg/dL shows as 7.0 mmol/L, rounded to one decimal.
				return text(sugar.getWindow().getDecorView(), R.id.sugar_get_value).equals("7.0");
			}
		});
		assertEquals("2017-03-09 13:25", text(sugar.getWindow().getDecorView(), R.id.sugar_get_time));
		// The sugar screen is torn down before 数据采集 reloads its rows.
		controller.pause().stop().destroy();
		collect.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A meter reading is stored as the random type.
				return text(row(list, 0), R.id.second_str_text).equals("随机：7.0 mmol/L");
			}
		});
		// the meter's hour 13 goes in the 4-hour block 13-16, stored at its middle
		assertEquals("最后测量时间：\n2017-03-09 14:00:00", text(row(list, 0), R.id.time_text));
	}

	@Test
	public void meterValueBelowOneIsRefusedAndNotSent() throws Exception {
		ListView list = (ListView) dataCollect().findViewById(R.id.lv_comm_funcs);
		ActivityController<SugarGetActivity> controller = sugarScreen();
		final SugarGetActivity sugar = controller.get();
		meter(sugar, 15, 8); // 15 mg/dL is 0.8 mmol/L
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A value under one is refused, the notes show the error, and the value field
				// stays empty.
				return text(sugar.getWindow().getDecorView(), R.id.notes).equals("对不起，采集的血糖数据异常，请您重新采集！");
			}
		});
		assertEquals("", text(sugar.getWindow().getDecorView(), R.id.sugar_get_value));
		controller.pause().stop().destroy();
		collect.pause().resume();
		settle();
		// No reading was saved, so the sugar row's time stays empty.
		assertEquals("", text(row(list, 0), R.id.time_text));
	}

	@Test
	public void readingDatedInTheFutureIsRefusedAndTheScreenStays() throws Exception {
		ListView list = (ListView) dataCollect().findViewById(R.id.lv_comm_funcs);
		// Next year's date makes the reading lie in the future.
		PressureGetActivity pressure = savePressure(Calendar.getInstance().get(Calendar.YEAR) + 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server refuses the reading, and the screen shows the generic request-failed
				// toast.
				return "网络请求失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused save leaves the screen open.
		assertFalse(pressure.isFinishing());
		collect.pause().resume();
		settle();
		assertEquals("", text(row(list, 1), R.id.time_text));
	}

	@Test
	public void j56HistoryAndTrendsShowTheRecordedReadings() throws Exception {
		dataCollect();
		sugarReading("2017-03-08", 10, "1", "6.5", "2");
		sugarReading("2017-03-09", 14, "2", "7.0", "4");
		// Sugar readings go through mobileAddDiabetesDynamic and pressure through
		// mobileAddHyperDynamic, with systolic and diastolic as separate fields.
		send("mobileAddHyperDynamic", "shrinkPressure", "135", "relaxPressure", "85", "date", "2017-03-08", "clock", 18, "source", "2");

		FamilyMySugarActivity sugar = history(0, 2);
		assertEquals("血糖（七日记录）", text(sugar.getWindow().getDecorView(), R.id.tv_common_title_text));
		sugar.findViewById(R.id.rb_all).performClick();
		sugar.findViewById(R.id.rb_all).performClick(); // 全部 redraws the chart; the list keeps its order
		View newest = row((ListView) sugar.findViewById(R.id.family_list), 0); // the list runs newest first
		assertEquals("2017-03-09 14:00:00", text(newest, R.id.suger_date));
		assertEquals("随机", text(newest, R.id.suger_type));
		assertEquals("7.0mmol/L", text(newest, R.id.suger_value));
		// Source 4 of the second reading shows the source_bt drawable.
		assertEquals(R.drawable.source_bt, shadowOf(((ImageView) newest.findViewById(R.id.tv_image)).getDrawable()).getCreatedFromResId());
		// The chart type is expected to be 3 for sugar and 2 for pressure.
		assertEquals(3, ((WaterlineView) sugar.findViewById(R.id.family_waterlineView)).imgType);

		FamilyMySugarActivity pressure = history(1, 1);
		assertEquals("血压（七日记录）", text(pressure.getWindow().getDecorView(), R.id.tv_common_title_text));
		View reading = row((ListView) pressure.findViewById(R.id.family_list), 0);
		assertEquals("135mmHg", text(reading, R.id.boold_1));
		assertEquals("85mmHg", text(reading, R.id.suiji_1));
		assertEquals(2, ((WaterlineView) pressure.findViewById(R.id.family_waterlineView)).imgType);

		EventBus.getDefault().register(this);
		// Calling the service directly checks its reply apart from the screens. The list holds
		// both sugar readings.
		new SugarService().getDynamicChart(PHONE, "pw1234", 1, 10, null);
		assertEquals(2, ((List<?>) awaitPosted().get("diabetes_dm_list")).size());
	}

	@Test
	public void sugarChartRedrawnByAFilterKeepsTheNewestSevenDaysNotTheOldest() throws Exception {
		dataCollect();
		// Day is added as one digit after 0, which only forms valid days from 1 to 9.
		for (int day = 1; day <= 8; day++) {
			sugarReading("2017-03-0" + day, 10, "1", "6.5", "2");
		}
		FamilyMySugarActivity sugar = history(0, 8);
		sugar.findViewById(R.id.rb_all).performClick();
		String all = drawn(sugar.findViewById(R.id.family_waterlineView));
		// Eight days were recorded, but the redrawn chart shows the newest seven, so the last day
		// is in and the first day is out.
		assertTrue(all, all.contains("2017-03-08") && !all.contains("2017-03-01"));
	}

	@Test
	public void sugarFilterChartsOnlyThatKindOfReading() throws Exception {
		dataCollect();
		sugarReading("2017-03-08", 10, "1", "6.5", "2");
		sugarReading("2017-03-09", 14, "2", "7.0", "2");
		FamilyMySugarActivity sugar = history(0, 2);
		WaterlineView chart = (WaterlineView) sugar.findViewById(R.id.family_waterlineView);
		String all = drawn(chart);
		assertTrue(all, all.contains("全部血糖") && all.contains("2017-03-08") && all.contains("2017-03-09"));

		sugar.findViewById(R.id.rb_kf).performClick();
		String fasting = drawn(chart);
		// The fasting filter keeps only the type-1 reading and drops the random one.
		assertTrue(fasting, fasting.contains("空腹血糖") && fasting.contains("2017-03-08") && !fasting.contains("2017-03-09"));

		sugar.findViewById(R.id.rb_ch).performClick(); // no reading after a meal: the chart stays
		assertEquals(fasting, drawn(chart));
	}

	/** What the view draws (legacy graphics keep the texts drawn on a canvas). */
	private static String drawn(View view) {
		// The bitmap takes the view's laid-out size. createBitmap throws for a width or height of
		// 0, so the view must have been laid out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		StringBuilder texts = new StringBuilder();
		// The shadow canvas records each drawText call in order, and the texts are joined with
		// spaces.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append(' ');
		}
		return texts.toString();
	}

	/** Opens 血压采集 from 数据采集, picks 135/85 in the wheels and March 8th of the year at hour 20, and saves. */
	private PressureGetActivity savePressure(int year) throws Exception {
		DataCollectMain main = collect.get();
		row((ListView) main.findViewById(R.id.lv_comm_funcs), 1).findViewById(R.id.get_test).performClick();
		PressureGetActivity pressure = follow(main);
		pressure.findViewById(R.id.tv_pressure).performClick();
		Dialog d = dialog();
		PressureValuePicker picker = (PressureValuePicker) d.findViewById(R.id.pressurepicker_layout);
		((WheelView) picker.getChildAt(0)).setCurrentItem(135);
		((WheelView) picker.getChildAt(1)).setCurrentItem(85);
		d.findViewById(R.id.pressurepicker_btsure).performClick();
		// Wheel positions equal the values, so positions 135 and 85 give 135/85.
		assertEquals("135/85", text(pressure.getWindow().getDecorView(), R.id.tv_pressure));
		pickTime(pressure.findViewById(R.id.tv_timePicker), year, 20);
		// Tests that need a saved reading wait for the screen to finish; the refused case checks
		// that it stays open.
		pressure.findViewById(R.id.btn_sure).performClick();
		return pressure;
	}

	@Test
	public void j55PressureByHand() throws Exception {
		final ListView list = (ListView) dataCollect().findViewById(R.id.lv_comm_funcs);
		PressureGetActivity pressure = savePressure(2017);
		awaitFinish(pressure);
		collect.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The systolic text has a space after the colon and the diastolic text has none,
				// so both are compared exactly.
				return text(row(list, 1), R.id.first_str_text).equals("收缩压： 135 mmHg");
			}
		});
		assertEquals("舒张压：85 mmHg", text(row(list, 1), R.id.second_str_text));
		// The hour 20 picked in savePressure is saved as 18:00:00.
		assertEquals("最后测量时间：\n2017-03-08 18:00:00", text(row(list, 1), R.id.time_text));
	}

	/** Logs this account in and opens 我的档案 from the personal home's health entry; waits for the basic archive. */
	private static FamilyRecordActivity archive(final String phone) throws Exception {
		login(phone, "pw1234");
		// Login may store the user name after it returns. Waiting on it matters when one test
		// switches accounts, as the archive tests do.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return phone.equals(SharedPreferencesUtil.getInstance(AppApplication.getContext()).getString("userName", ""));
			}
		});
		Activity home = Robolectric.buildActivity(HealthHouseFirst.class).setup().get();
		// The health entry opens a screen whose my_record button opens the archive.
		home.findViewById(R.id.tv_healthhouse_health).performClick();
		Activity health = follow(home);
		health.findViewById(R.id.my_record).performClick();
		final FamilyRecordActivity record = follow(health);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The edit button appears only once the basic archive has loaded.
				return record.findViewById(R.id.btn_edit).getVisibility() == View.VISIBLE;
			}
		});
		return record;
	}

	@Test
	public void j57BasicArchiveIsShownEditedAndReadBack() throws Exception {
		View seed = archive(PATIENT).getWindow().getDecorView();
		assertEquals("汉族", text(seed, R.id.tv_family_re_5));
		assertEquals("已婚", text(seed, R.id.tv_family_re_6));
		assertEquals("A型", text(seed, R.id.tv_family_re_8));
		// The fourth section is expanded to show the disease tags.
		seed.findViewById(R.id.ib_family_record_4).performClick();
		assertEquals("高血压,2型糖尿病", text(seed, R.id.tv_family_re_13));
		EventBus.getDefault().register(this);
		new HealthInfoListService().getUserTag();
		// The tag service returns the same two tags as a list in the posted map.
		assertEquals(Arrays.asList("高血压", "2型糖尿病"), awaitPosted().get("tags"));

		final FamilyRecordActivity record = archive(PHONE);
		final View root = record.getWindow().getDecorView();
		assertEquals("不详", text(root, R.id.tv_family_re_6));
		assertEquals("不详", text(root, R.id.tv_family_re_8));
		root.findViewById(R.id.ib_family_record_4).performClick();
		assertEquals("", text(root, R.id.tv_family_re_13));

		// Edit mode switches the button to 保存, and the fields become editable.
		root.findViewById(R.id.btn_edit).performClick();
		assertEquals("保存", text(root, R.id.btn_edit));
		root.findViewById(R.id.ll_nation).performClick();
		ListView nations = (ListView) dialog().findViewById(R.id.lv_nation);
		// Position 2 of the nation list is expected to give 回族.
		nations.performItemClick(null, 2, 2);
		assertEquals("回族", text(root, R.id.tv_nation));
		((RadioButton) root.findViewById(R.id.rb_blood_4)).setChecked(true);
		((RadioButton) root.findViewById(R.id.rb_blood_rh_2)).setChecked(true);
		((RadioButton) root.findViewById(R.id.rb_marriage_1)).setChecked(true);
		// Saving sends the edits, and once the reply arrives the read-only fields show them.
		root.findViewById(R.id.btn_edit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root, R.id.tv_family_re_5).equals("回族");
			}
		});
		assertEquals("编辑", text(root, R.id.btn_edit));
		assertEquals("未婚", text(root, R.id.tv_family_re_6));
		// Blood type option 4 reads AB, Rh option 2 reads negative, and marriage option 1 reads
		// unmarried.
		assertEquals("AB型", text(root, R.id.tv_family_re_8));
		assertEquals("Rh阴性", text(root, R.id.tv_family_re_9));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Reopening the archive loads it again, so these values come back from the server.
		View again = archive(PHONE).getWindow().getDecorView();
		assertEquals("回族", text(again, R.id.tv_family_re_5));
		assertEquals("AB型", text(again, R.id.tv_family_re_8));
	}

	@Test
	public void j58SpecialArchivesAndTheirPages() throws Exception {
		FamilyRecordActivity fresh = archive(PHONE);
		fresh.findViewById(R.id.family_record_page_2).performClick();
		// Fragment 1 is the special archive page, and its hint shows when the account has no
		// special archive.
		final View none = fresh.getSupportFragmentManager().getFragments().get(1).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(none, R.id.fm_tv_hint).equals("未录入专项健康档案");
			}
		});

		FamilyRecordActivity record = archive(PATIENT);
		record.findViewById(R.id.family_record_page_2).performClick();
		final ListView list = (ListView) record.findViewById(R.id.family_special_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		// The newest special record is first.
		assertEquals("2017-03-15", text(row(list, 0), R.id.file_record_1));
		list.performItemClick(null, 0, 0);
		final FamilyHeathListDetailActivity detail = follow(record);
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.pvr_user_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail is ready once its pager has an adapter and three page fragments
				// exist.
				return pager.getAdapter() != null && detail.getSupportFragmentManager().getFragments().size() == 3;
			}
		});
		List<Fragment> pages = detail.getSupportFragmentManager().getFragments();
		assertEquals("76次/分钟", text(pages.get(0).getView(), R.id.normal_pulseRate));
		assertEquals("146 mmHg", text(pages.get(1).getView(), R.id.leftArmShrinkPressure));
		// Each page shows its own set of values with units: pulse, then pressure, then sugar.
		assertEquals("7.8 mmol/L", text(pages.get(2).getView(), R.id.rightArmShrinkPressure));
	}

	@Test
	public void specialArchiveLeftWhileLoadingLoadsOnReturn() throws Exception {
		FamilyRecordActivity record = archive(PATIENT);
		record.findViewById(R.id.family_record_page_2).performClick();
		final ListView list = (ListView) record.findViewById(R.id.family_special_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		list.performItemClick(null, 0, 0);
		final PausedExecutorService requests = new PausedExecutorService();
		// Requests started from here are held until runAll, so the detail screen can be left
		// before its archive arrives.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<FamilyHeathListDetailActivity> screen = Robolectric
				.buildActivity(FamilyHeathListDetailActivity.class, shadowOf(record).getNextStartedActivity()).setup();
		screen.pause().stop(); // left before the archive has arrived; it arrives meanwhile
		// The held request runs while the screen is stopped.
		requests.runAll();
		settle();
		screen.restart().start().resume();
		final ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pvr_user_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// runAll also runs inside the wait, because resuming may start another request on
				// the held executor.
				requests.runAll();
				return pager.getAdapter() != null;
			}
		});
	}

	@Test
	public void j59CaseBookPicturesAndReport() throws Exception {
		final FamilyRecordActivity fresh = archive(PHONE);
		fresh.findViewById(R.id.family_record_page_3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An account with no case book shows the empty text.
				return text(fresh.getWindow().getDecorView(), R.id.empty).equals("您还没有上传过病历资料");
			}
		});

		FamilyRecordActivity record = archive(PATIENT);
		record.findViewById(R.id.family_record_page_3).performClick();
		final ListView list = (ListView) record.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == 2;
			}
		});
		View day = row(list, 0);
		assertEquals("2017-04-10", text(day, R.id.tv_time));
		GridView cases = (GridView) day.findViewById(R.id.myGridView);
		// Position 1 of the day's grid is the report, and position 0 is the outpatient record.
		View report = cases.getAdapter().getView(1, null, cases);
		assertEquals("年度体检报告", text(report, R.id.tv_title));
		report.performClick();
		ExamReportAvtivity page = follow(record);
		// The report opens a web page whose address carries the case id.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.guide_detail_web)).getLastLoadedUrl().contains("caseReport?caseId="));

		View outpatient = cases.getAdapter().getView(0, null, cases);
		assertEquals("门诊病历", text(outpatient, R.id.tv_title));
		outpatient.performClick();
		FamilyCasebookTp pictures = follow(record);
		final GridView grid = (GridView) pictures.findViewById(R.id.gridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		});
		// Clicking the second picture opens a dialog pager over both pictures, starting at that
		// picture.
		grid.getAdapter().getView(1, null, grid).performClick();
		ViewPager pager = (ViewPager) dialog().findViewById(R.id.vp_attach);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}
