/*
 * Lets the user record a blood glucose reading either by hand or by pulling the newest stored
 * reading from a Bluetooth meter, and passes each reading to SugarService.addImageElement with the
 * saved user name and decrypted password. In Bluetooth mode a Timer tick enables the adapter and
 * starts discovery while standbyFlag is set. The broadcast receiver picks out the meter by name,
 * pairs it if needed, and once it is bonded starts BluetoothThread. That thread opens an RFCOMM
 * socket, asks for the record count and then the newest record, parses it with getGlucoseData into
 * the shared list, and reports to the UI through mHandelr codes 1, 8, 9 and 10; only after a
 * reading does it set the meter's clock. In manual mode two bottom dialogs fill mGlucose and the
 * date and hour fields, the sure button uploads them, and upload results come back as
 * AddDiabetesEvent through EventBus.
 */
package com.fenmebex.ykhealthhouse.activity.datacollect;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.SugarService;
import com.fenmebex.ykhealthhouse.event.AddDiabetesEvent;
import com.fenmebex.ykhealthhouse.utils.BluetoothUtils;
import com.fenmebex.ykhealthhouse.utils.DataAlgorithm;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.wheelview.DateTimePicker;
import com.fenmebex.ykhealthhouse.wheelview.GlucoseValuePicker;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SugarGetActivity extends Activity implements View.OnClickListener {

	private static String TAG = "SugarGetActivity";

	/**
	 * UUID string parsed in BluetoothThread to open the RFCOMM socket to the meter.
	 */
	private static final String BUID = "00001101-0000-1000-8000-00805F9B34FB";

	/**
	 * Entry modes held in defaultGetMode: 1 shows the Bluetooth panel and trigger button, 2 shows
	 * the manual panel and sure button.
	 */
	private static int BLUETOOTH_GET_MODE = 1;
	private static int HAND_OPERATE_MODE = 2;
	/**
	 * Measurement kinds held in defaultSugarMode; each maps to one of the three check boxes, which
	 * changeSugarModeRadio keeps mutually exclusive.
	 */
	private static int SUGAR_FASTING = 1;
	private static int SUGAR_RANDOM = 2;
	private static int SUGAR_HOURS = 3;
	
	/**
	 * Date and hour for manual entry, with mMonth 1-based; changeSugarGetUI sets them to the
	 * current time and the date picker overwrites them.
	 */
	private  int mYear;
    private  int mMonth;
    private  int mDay;
    private int mHour;
    
    /**
     * Built by updateDatetimeLabel; mDate is the yyyy-MM-dd string sent on manual upload, and
     * mDateTime is the label text.
     */
    private String mDateTime;
    private String mDate;
    
    /**
     * Manual glucose value as text, e.g. "6.5" or "6"; while it is null or empty the manual upload
     * is refused.
     */
    private String mGlucose;
    private String mGlucoseDecimal;

    
	
	private int defaultGetMode = BLUETOOTH_GET_MODE;
	private int defaultSugarMode = SUGAR_FASTING;

	private Button ib_comm_return;

	private LinearLayout bluetooth_get_ly;

	private View hand_operate_ly;

	private TextView sugar_get_mode_manual;

	private CheckBox fasting_sugar_rbtn, random_sugar_rbtn, hours_sugar_rbtn;

	private TextView sugar_explain_text;

	private Button sure_btn;

	private TextView sugar_get_mode_bt;

	private Button sugar_bluetooth_trigger_btn;

	private TextView notes;

	private ViewGroup sugar_test_result;

	private TextView sugar_get_value, sugar_get_time;
	private TextView tvGlucose;
	private TextView tvTimePicker;

	private BluetoothAdapter mBluetoothAdapter = null;

	private BluetoothDevice mBluetoothDevice = null;

	/**
	 * Counts timer ticks since autoCollect; the handler resets it to 0 whenever a collection
	 * attempt ends.
	 */
	private int timeOut = 0;// 计时器执行次数
	private Timer timer = null;// 计时
	/**
	 * list holds the parsed newest meter reading: BluetoothThread replaces it, and the handler's
	 * case 8 reads its first entry on the UI thread.
	 */
	ArrayList<HashMap<String, Object>> preList = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * Set before a BluetoothThread starts and cleared in its finally block, so the receiver does
	 * not start a second thread while one is talking to the meter.
	 */
	private boolean isCommucating = false;

	private BluetoothSocket mBluetoothSocket = null;

	private OutputStream bluetoothOutStream;

	private InputStream bluetoothInStream;

	@SuppressWarnings("unused")
	private int requestDataType = 1;

	@SuppressWarnings("unused")
	private int requestType = 2;

	/**
	 * Addresses of matching devices seen, duplicates included; only its emptiness is checked, when
	 * discovery finishes.
	 */
	private List<String> bluetoothAddList = new ArrayList<String>();

	/**
	 * Address of the last matching device, read by bluetoothPar and BluetoothThread.
	 */
	private String bluetoothAddress = null;

	private ArrayList<HashMap<String, Object>> resultList = null;

	/**
	 * True when the adapter was already on at first use; clear() turns the adapter off only when
	 * this is false.
	 */
	private boolean defaultBT = false;

	/**
	 * While true, each timer tick re-runs enabling and discovery. It is cleared when a matching
	 * device is found or an attempt ends, and set again if a bond is lost.
	 */
	private boolean standbyFlag = false;

	/**
	 * Measurement type sent on manual upload: "1", "2" or "3" for the fasting, random or hours
	 * box, taken from whichever is checked.
	 */
	String type = "2";

	private SharedPreferencesUtil sp;

	SugarService sugarService;

	/**
	 * Decrypted in onCreate from the stored "pwd" preference; stays null if decryption returns
	 * null.
	 */
	private String pwd;

	/**
	 * 广播接收器到远程设备
	 * **/
	private BroadcastReceiver bluetoothReciever = new BroadcastReceiver() {
		// Runs on the main thread for the actions registered in init; found devices and bond
		// changes drive pairing and the start of BluetoothThread.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();
			System.out.println("action:" + action);
			// Name changes are handled as well, so a device first found without a name is still
			// matched once its name arrives.
			if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)
					|| BluetoothDevice.ACTION_NAME_CHANGED
							.equalsIgnoreCase(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					String deviceName = device.getName();
					Log.d(TAG, "..... found device : " + device.getName());
					// The double negation reads as: the name is not null and equals the fixed
					// meter name, ignoring case.
					if (!(deviceName == null || !(deviceName
							.equalsIgnoreCase("BeneCheck")))) {
						// 找到我们的BeneCheck设备
						if (mBluetoothAdapter.isDiscovering()) {
							// 如果正在扫描设备，停止扫描
							mBluetoothAdapter.cancelDiscovery();
						}
						standbyFlag = false;
						Log.d(TAG, "find BeneCheck bluetooth...");
						// 发现测量仪
						notes.setText("发现测量仪...");
						// The address recorded here is the one bluetoothPar and BluetoothThread
						// connect to.
						bluetoothAddList.add(device.getAddress());
						bluetoothAddress = device.getAddress();
						int connectState = device.getBondState();
						// BOND_BONDING does nothing here; the outcome arrives later as
						// ACTION_BOND_STATE_CHANGED, handled below.
						switch (connectState) {
						case BluetoothDevice.BOND_NONE:
							// 设备未绑定，开始绑定（配对）
							Log.d(TAG, "connect state bond none...");
							bluetoothPar();
							break;
						case BluetoothDevice.BOND_BONDING:
							Log.d(TAG, "bond bonding...");
							break;
						case BluetoothDevice.BOND_BONDED:
							Log.d(TAG, "bonded ready write and read..");
							// Guard so repeated FOUND broadcasts for an already bonded device do
							// not start a second thread.
							if (!isCommucating) {
								isCommucating = true;
								// 如果设备已经配对
								BluetoothThread bluetoothThread = new BluetoothThread();
								bluetoothThread.start();
							}
							break;
						}
					}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
					.equalsIgnoreCase(action)) {
				Bundle b = intent.getExtras();
				int pre = b
						.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
				int cur = b
						.getInt(BluetoothDevice.EXTRA_BOND_STATE);
				Log.d(TAG, "ACTION_BOND_STATE_CHANGED bond state changed:" + pre
						+ " -> " + cur);
				if ((pre == BluetoothDevice.BOND_BONDING && cur == BluetoothDevice.BOND_NONE)
						|| (pre == BluetoothDevice.BOND_BONDED && cur == BluetoothDevice.BOND_NONE)) {
					// 配对失败或被解除，重新进入待机搜索
					standbyFlag = true;
				}

				// Reaching BOND_BONDED here is the path after bluetoothPar, so a successful
				// pairing leads straight into communication.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					String deviceName = device.getName();
					if (!(deviceName == null || !(deviceName
							.equalsIgnoreCase("BeneCheck")))) {
						Log.d(TAG, "BeneCheck bond state change ...");
						bluetoothAddList.add(device.getAddress());
						bluetoothAddress = device.getAddress();
						int connectState = device.getBondState();
						switch (connectState) {
						case BluetoothDevice.BOND_BONDED:
							// 设备已经配对完成
							Log.d(TAG, "bonded ready write and read..");
							notes.setText("配对成功");
							if (!isCommucating) {
								isCommucating = true;
								// 尝试连接
								BluetoothThread bluetoothThread = new BluetoothThread();
								bluetoothThread.start();
							}
							break;
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.d(TAG, "ACTION_DISCOVERY_STARTED ");
				notes.setText("寻找百捷中...");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				Log.d(TAG, "ACTION_DISCOVERY_FINISHED ");
				// An empty list means no matching device turned up this round; the next timer tick
				// starts another discovery while standbyFlag is still set.
				if (bluetoothAddList.size() == 0) {
					notes.setText("重新搜索设备中...");
				}
			} else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED
					.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(TAG, "local name has changed" + device.getName());
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(TAG, "ACL_CONNECTED" + device.getName());
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(TAG, "ACL_DISCONNECTED" + device.getName());
			}
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there and is where the worker and timer
	 * threads get view changes made. Codes: 1 shows text, 8 shows and uploads a reading, 9 ends
	 * with a message, 10 ends with a failure text.
	 */
	public Handler mHandelr = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				notes.setText((String) msg.obj);
				break;
			case 8:
				notes.setText((String) msg.obj);
				// Reads list.get(0), which BluetoothThread wrote before it sent this message.
				if (list != null && list.size() > 0) {
					String strFirst = list.get(0).get("value").toString()
							.substring(0, 1);
					// Values whose text starts with "0" or "-" are refused. For example, raw 10
					// gives "0.6" and is rejected, while raw 100 gives "5.6" and is uploaded.
					if (!strFirst.equals("0") && !strFirst.equals("-")) {
						sugar_get_value
								.setText((String) list.get(0).get("value"));

						sugar_get_time.setText((String) list.get(0).get(
								"measureTime"));

						// 自动采集 添加接口
						sugarService.addImageElement(
								sp.getString("userName", ""), pwd, list.get(0)
										.get("date").toString(), list.get(0)
										.get("hour").toString(), "2", list
										.get(0).get("value").toString(), "4");

					} else {
						notes.setText("对不起，采集的血糖数据异常，请您重新采集！");
					}
				}
				// Ending a collection stops further scanning and un-highlights the trigger button;
				// the Timer keeps ticking, but each tick only increments timeOut.
				standbyFlag = false;
				sugar_bluetooth_trigger_btn.setSelected(false);
				timeOut = 0;
				break;
			case 9:
				notes.setText((String) msg.obj);
				// 停止待机搜索
				standbyFlag = false;
				sugar_bluetooth_trigger_btn.setSelected(false);
				timeOut = 0;
				break;
			case 10:
				notes.setText("通信失败，请重试...");
				// 停止待机搜索
				standbyFlag = false;
				sugar_bluetooth_trigger_btn.setSelected(false);
				timeOut = 0;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Views must be found before init, clickListenerInit and defaultSettings use them. sp and pwd
	 * are set after the UI setup and are first read later, from click and handler paths.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sugar_retrive_data);

		findView();
		init();

		clickListenerInit();

		defaultSettings();

		EventBus.getDefault().register(this);
		sp = SharedPreferencesUtil.getInstance(this);
		String psd = sp.getString("pwd", "");
		byte[] temp = Encryption.Decrypt(psd);
		if (temp != null)
			pwd = new String(temp);

		if (sugarService == null) {
			sugarService = new SugarService();
		}

		// When the stored onlineState is "off", which is also the default when unset, the activity
		// closes right after setup; onDestroy still unregisters the receiver and EventBus.
		if ("off".equals(SharedPreferencesUtil.getInstance(getBaseContext())
				.getString("onlineState", "off"))) {
			finish();
		}
	}

	private void findView() {
		ib_comm_return = (Button) findViewById(R.id.ib_comm_return);
		bluetooth_get_ly = (LinearLayout) findViewById(R.id.bluetooth_get_ly);
		hand_operate_ly = findViewById(R.id.hand_operate_ly);
		sugar_get_mode_manual = (TextView) findViewById(R.id.sugar_get_mode_manual);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sugar_get_mode_bt = (TextView) findViewById(R.id.sugar_get_mode_bt);
		notes = (TextView) findViewById(R.id.notes);
		sugar_test_result = (ViewGroup) findViewById(R.id.sugar_test_result);
		tvTimePicker = (TextView) findViewById(R.id.tvTimePicker);
		sugar_explain_text = (TextView) findViewById(R.id.sugar_explain_text);
		sugar_get_value = (TextView) findViewById(R.id.sugar_get_value);
		sugar_get_time = (TextView) findViewById(R.id.sugar_get_time);
		sugar_bluetooth_trigger_btn = (Button) findViewById(R.id.sugar_bluetooth_trigger_btn);
		tvGlucose = (TextView) findViewById(R.id.tvGlucose);
		fasting_sugar_rbtn = (CheckBox) findViewById(R.id.fasting_sugar_rbtn);
		random_sugar_rbtn = (CheckBox) findViewById(R.id.random_sugar_rbtn);
		hours_sugar_rbtn = (CheckBox) findViewById(R.id.hours_sugar_rbtn);
	}
	
	/**
	 * Receives upload results from EventBus. Status "1" closes the screen only in manual mode, so
	 * in Bluetooth mode it stays open.
	 */
	public void onEvent(AddDiabetesEvent event) {
		if ("1".equals(event.getMap().get("statu").toString())) {
			if (HAND_OPERATE_MODE == defaultGetMode) {
				finish();
			}
		}
		else {
			// 网络请求失败提示
			Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The receiver is nulled after unregistering so it is not unregistered twice; clear() then
	 * cancels the timer and may switch the adapter off.
	 */
	@Override
	protected void onDestroy() {
		if (bluetoothReciever != null) {
			unregisterReceiver(bluetoothReciever);
			bluetoothReciever = null;
		}
		EventBus.getDefault().unregister(this);

		Log.d(TAG, "....onDestory.....");
		clear();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// Tapping the mode that is already active does nothing. Switching modes calls
		// changeSugarGetUI, which also resets the manual date and hour to now.
		switch (v.getId()) {
		case R.id.ib_comm_return:
			// 返回
			Log.d(TAG, "SugarGetActivity.java finish()");
			finish();
			break;
		case R.id.sugar_get_mode_bt:
			if (BLUETOOTH_GET_MODE == defaultGetMode) {
				defaultGetMode = BLUETOOTH_GET_MODE;
			} else if (HAND_OPERATE_MODE == defaultGetMode) {
				defaultGetMode = BLUETOOTH_GET_MODE;
				changeSugarGetUI();
			}
			break;
		case R.id.sugar_get_mode_manual:
			if (HAND_OPERATE_MODE == defaultGetMode) {
				defaultGetMode = HAND_OPERATE_MODE;
			} else if (BLUETOOTH_GET_MODE == defaultGetMode) {
				defaultGetMode = HAND_OPERATE_MODE;
				changeSugarGetUI();
			}
			break;
		case R.id.tvGlucose:
			glucosePickerShow(tvGlucose);
			break;
		// If the box tapped is already the current kind, nothing changes; otherwise
		// changeSugarModeRadio unchecks the other two.
		case R.id.fasting_sugar_rbtn:
			if (defaultSugarMode != SUGAR_FASTING) {
				defaultSugarMode = SUGAR_FASTING;
				changeSugarModeRadio();
			}
			break;
		case R.id.random_sugar_rbtn:
			if (defaultSugarMode != SUGAR_RANDOM) {
				defaultSugarMode = SUGAR_RANDOM;
				changeSugarModeRadio();
			}
			break;
		case R.id.hours_sugar_rbtn:
			if (defaultSugarMode != SUGAR_HOURS) {
				defaultSugarMode = SUGAR_HOURS;
				changeSugarModeRadio();
			}
			break;
		case R.id.tvTimePicker:
			datePickerShow(tvTimePicker);
			break;
		case R.id.sugar_bluetooth_trigger_btn:
			// 自动采集
			autoCollect();
			break;
		case R.id.sure_btn:
			// 点击发送按钮
			dataChangeCollect();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除所用数据集、缓存
	 **/
	private void clear() {
		// Cancels the timer first so no tick restarts discovery during cleanup. The adapter is
		// disabled only if it was off before this screen enabled it.
		cancelTimer();
		if (list != null && list.size() > 0) {
			list.clear();
		}
		if (resultList != null && resultList.size() > 0) {
			resultList.clear();
		}
		if (preList != null && preList.size() > 0) {
			preList.clear();
		}
		if (bluetoothAddList != null && bluetoothAddList.size() > 0) {
			bluetoothAddList.clear();
		}
		if (!defaultBT) {
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}
		}

	}

	/**
	 * 初始化变量 注册广播到远程设备
	 **/
	private void init() {
		// Registered in onCreate and unregistered in onDestroy; these actions feed
		// bluetoothReciever.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		registerReceiver(bluetoothReciever, intent);
	}

	/**
	 * 绑定选中监听
	 **/
	private void clickListenerInit() {
		ib_comm_return.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		sugar_get_mode_manual.setOnClickListener(this);
		sugar_get_mode_bt.setOnClickListener(this);
		sugar_bluetooth_trigger_btn.setOnClickListener(this);
		fasting_sugar_rbtn.setOnClickListener(this);
		random_sugar_rbtn.setOnClickListener(this);
		hours_sugar_rbtn.setOnClickListener(this);
		tvTimePicker.setOnClickListener(this);
		// The font comes from assets. If loading fails, the exception is printed and tvGlucose
		// gets no click listener, because its setOnClickListener comes after the font call.
		try {
			Typeface tf = Typeface.createFromAsset(getAssets(), "DS-DIGIB.TTF");
			sugar_get_value.setTypeface(tf);
			sugar_get_time.setTypeface(tf);
			tvGlucose.setOnClickListener(this);
			tvGlucose.setTypeface(tf);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 默认血糖采集方式及软件
	 **/
	private void defaultSettings() {
		// Bluetooth mode with the random kind is the starting state each time the screen is
		// created.
		defaultGetMode = BLUETOOTH_GET_MODE;
		changeSugarGetUI();
		defaultSugarMode = SUGAR_RANDOM;
		changeSugarModeRadio();
	}

	/**
	 * 更改血糖值采集模式
	 **/
	private void changeSugarModeRadio() {
		// Only changes boxes whose state differs, leaving exactly the box for defaultSugarMode
		// checked.
		if (SUGAR_FASTING == defaultSugarMode) {
			if (random_sugar_rbtn.isChecked()) {
				random_sugar_rbtn.setChecked(false);
			}
			if (!fasting_sugar_rbtn.isChecked()) {
				fasting_sugar_rbtn.setChecked(true);
			}
			if (hours_sugar_rbtn.isChecked()) {
				hours_sugar_rbtn.setChecked(false);
			}
		} else if (SUGAR_RANDOM == defaultSugarMode) {
			if (!random_sugar_rbtn.isChecked()) {
				random_sugar_rbtn.setChecked(true);
			}
			if (fasting_sugar_rbtn.isChecked()) {
				fasting_sugar_rbtn.setChecked(false);
			}
			if (hours_sugar_rbtn.isChecked()) {
				hours_sugar_rbtn.setChecked(false);
			}
		} else if (SUGAR_HOURS == defaultSugarMode) {
			if (!hours_sugar_rbtn.isChecked()) {
				hours_sugar_rbtn.setChecked(true);
			}
			if (fasting_sugar_rbtn.isChecked()) {
				fasting_sugar_rbtn.setChecked(false);
			}
			if (random_sugar_rbtn.isChecked()) {
				random_sugar_rbtn.setChecked(false);
			}
		}
	}

	void updateDatetimeLabel() {
		// mMonth is 1-based, so month 3, day 5, hour 9 gives "-03-05" in mDate and a label ending
		// "09点"; mDate is what dataChangeCollect uploads.
		mDate = String.format("%04d-%02d-%02d", mYear, mMonth, mDay);
		mDateTime = String.format("%04d-%02d-%02d %02d点", mYear, mMonth, mDay,
				mHour);
		tvTimePicker.setText(mDateTime);
	}
	
	/**
	 * 更改血糖采集UI界面
	 **/
	private void changeSugarGetUI() {
		
		// Each mode switch resets the manual date and hour to the current time; Calendar.MONTH is
		// 0-based, hence the +1.
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		
		updateDatetimeLabel();
		if (HAND_OPERATE_MODE == defaultGetMode) {
			sugar_get_mode_bt.setSelected(false);
			sugar_get_mode_manual.setSelected(true);
			hand_operate_ly.setVisibility(View.VISIBLE);
			bluetooth_get_ly.setVisibility(View.GONE);
			sugar_bluetooth_trigger_btn.setVisibility(View.GONE);
			sure_btn.setVisibility(View.VISIBLE);
		} else if (BLUETOOTH_GET_MODE == defaultGetMode) {
			sugar_get_mode_manual.setSelected(false);
			sugar_get_mode_bt.setSelected(true);
			bluetooth_get_ly.setVisibility(View.VISIBLE);
			hand_operate_ly.setVisibility(View.GONE);
			sugar_bluetooth_trigger_btn.setVisibility(View.VISIBLE);
			sure_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * 手动操作
	 **/
	private void dataChangeCollect() {
		// mGlucose is set only through the glucose picker. If no box is checked, type keeps its
		// previous value, initially "2". mHour is sent unpadded, e.g. "9", unlike the automatic
		// path's "09".
		if (!TextUtils.isEmpty(mGlucose)) {
			if (fasting_sugar_rbtn.isChecked()) {
				type = "1";
			} else if (random_sugar_rbtn.isChecked()) {
				type = "2";
			} else if (hours_sugar_rbtn.isChecked()) {
				type = "3";
			}
			sugarService.addImageElement(sp.getString("userName", ""), pwd,
					mDate, String.valueOf(mHour), type,
					mGlucose, "2");
		} else {
			Toast.makeText(getBaseContext(), "请输入有效数值", Toast.LENGTH_SHORT)
			.show();
		}
	}

	/**
	 * 测量仪自动采集
	 **/
	private void autoCollect() {
		// Cancelling first keeps repeated taps from stacking timers. The first tick comes after 1
		// s and then every 5 s, on the Timer's own thread.
		cancelTimer();
		timer = new Timer();
		MyTimerTask task = new MyTimerTask();
		// 设置多少秒循环一次
		int myTimer = 5 * 1000;
		standbyFlag = true;
		sugar_bluetooth_trigger_btn.setSelected(true);
		timeOut = 0;
		timer.schedule(task, 1000, myTimer);
	}

	/**
	 * 打开蓝牙，然后扫描设备
	 **/
	private void openBlutoothAndDiscovery() {
		// Runs on the Timer thread. The first call records in defaultBT whether the adapter was
		// already on.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				// The message goes through the handler because this method does not run on the UI
				// thread.
				mHandelr.obtainMessage(1, "蓝牙不可用...").sendToTarget();
				finish();
				return;
			} else {
				if (!mBluetoothAdapter.isEnabled()) {
					defaultBT = false;
					mBluetoothAdapter.enable();
				} else {
					defaultBT = true;
				}
			}
		}
		// enable() returns without waiting for the adapter. After one 1 s sleep, discovery starts
		// only if the adapter is on; otherwise a later tick tries again.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
			// 延迟启动，等待打开蓝牙
			if (!mBluetoothAdapter.isEnabled()) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
		if (mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isDiscovering()) {
			// 尝试启动其它设备的搜索
			mBluetoothAdapter.startDiscovery();
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Ticks keep firing after a reading; only standbyFlag decides whether a tick scans.
			if (standbyFlag == true) {
				openBlutoothAndDiscovery();
			}
			timeOut++;
		}
	}

	/**
	 * 创建绑定（配对）
	 **/
	private void bluetoothPar() {
		// Uses the address the receiver just stored; the bond outcome arrives later as
		// ACTION_BOND_STATE_CHANGED.
		String mac = bluetoothAddress;
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);
		Log.d(TAG, "bluetoothPar connecting...");
		notes.setText("配对中...");
		if (mBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
				// The PIN "0000" is set before createBond. Failures are only logged, and scanning
				// is not restarted from here.
				BluetoothUtils.setPin(mBluetoothDevice.getClass(),
						mBluetoothDevice, "0000");
				BluetoothUtils.createBond(mBluetoothDevice.getClass(),
						mBluetoothDevice);
			} catch (Exception e) {
				Log.d(TAG, "bluetoothPar connecting error...");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 蓝牙通信线程
	 **/
	class BluetoothThread extends Thread {
		/**
		 * Runs on this worker thread in order: create the socket, connect, ask for the record
		 * count, fetch the newest record, report it, then set the meter clock. Every exit passes
		 * through finally, which closes the socket and clears isCommucating.
		 */
		@Override
		public void run() {
			isCommucating = true;
			setName("蓝牙通信" + this.getId());
			String mac = bluetoothAddress;

			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mac);

			bluetoothInStream = null;
			bluetoothOutStream = null;
			Message msg;
			try {
				mBluetoothSocket = null;
				Thread.sleep(1000);
				Log.d(TAG, "open bluetooth thread ...");
				try {
					UUID uuid = UUID.fromString(BUID);
					int sdk = Build.VERSION.SDK_INT;
					// API 10 and later use the insecure RFCOMM socket. If creation throws, the
					// fallback calls createRfcommSocket on channel 1 by reflection.
					if (sdk >= 10) {
						mBluetoothSocket = mBluetoothDevice
								.createInsecureRfcommSocketToServiceRecord(uuid);
						Log.d(TAG,
								"open bluetooth socket  createInsecureRfcommSocketToServiceRecord");
					} else {
						mBluetoothSocket = mBluetoothDevice
								.createRfcommSocketToServiceRecord(uuid);
						Log.d(TAG,
								"open bluetooth socket  createRfcommSocketToServiceRecord");
					}
				} catch (Exception e1) {
					// 创建失败时通过反射获取socket
					Method mm = mBluetoothDevice.getClass().getMethod(
							"createRfcommSocket", int.class);
					Log.d(TAG, "open bluetooth socket  createRfcommSocket");
					mBluetoothSocket = (BluetoothSocket) mm.invoke(
							mBluetoothDevice, 1);
				}

				if (mBluetoothSocket == null) {
					// bluetooth socket defined unsuccessfully
					msg = mHandelr.obtainMessage();
					msg.what = 9;
					msg.sendToTarget();
					return;
				}
				// connect() blocks until it connects or throws; a throw is reported as code 10.
				mBluetoothSocket.connect();
				bluetoothOutStream = mBluetoothSocket.getOutputStream();
				bluetoothInStream = mBluetoothSocket.getInputStream();

				msg = mHandelr.obtainMessage();
				msg.what = 1;
				msg.obj = "数据传输中...";
				msg.sendToTarget();

				// A -1 from cmdGetGluN covers both an empty meter and a failed exchange; both end
				// with code 9.
				int size = cmdGetGluN(bluetoothOutStream, bluetoothInStream);
				if (size != -1) {
					// 查询最新血糖数据命令
					list = cmdGetLatestGlu(bluetoothOutStream);
					if (list == null || list.size() <= 0) {
						// 没有查询到最近血糖值
						msg = mHandelr.obtainMessage();
						msg.what = 9;
						msg.obj = "没有新数据...";
						msg.sendToTarget();
					} else {
						msg = mHandelr.obtainMessage();
						msg.what = 8;
						msg.obj = "";
						msg.sendToTarget();
						// 发送校时命令
						cmdSetTime(bluetoothOutStream, bluetoothInStream);
					}
				} else {
					msg = mHandelr.obtainMessage();
					msg.what = 9;
					msg.obj = "没有新数据...";
					msg.sendToTarget();
				}
			} catch (Exception e) {
				msg = mHandelr.obtainMessage();
				msg.what = 10;
				msg.sendToTarget();
				e.printStackTrace();
				return;
			} finally {
				// 关闭端口
				disconnect();
				// Clearing the flag lets the receiver start a new thread on the next matching
				// broadcast.
				isCommucating = false;
			}
		}
	}

	/**
	 * Sends a fixed 11-byte command, waits 1 s and reads up to 64 bytes; any exception, including
	 * a reply too short to index, returns false.
	 */
	public boolean clearAllGlu(OutputStream out, InputStream is) {
		byte[] data;
		byte[] response;

		boolean result = false;
		data = new byte[] { 0x24, 0x50, 0x43, 0x4C, 0x20, 0x00, 0x01, 0x00,
				0x00, 0x00, 0x00 };

		try {
			Log.d(TAG,
					String.format("BeneCheck send : %s",
							DataAlgorithm.bytesToHexStr(data)));
			out.write(data);
			out.flush();
			Thread.sleep(1000);
			// 1. get response
			response = DataAlgorithm.readComBytes(is, 64);

			Log.d(TAG,
					String.format("BeneCheck recv : %s",
							DataAlgorithm.bytesToHexStr(response)));
			if (response[4] == 0x01 && data[10] == 0x1F) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * 关闭端口
	 */
	private void disconnect() {
		// The streams close before the socket. An IOException stops the closing early, but finally
		// nulls all three fields either way.
		try {
			if (bluetoothOutStream != null) {
				bluetoothOutStream.close();
			}
			if (bluetoothInStream != null) {
				bluetoothInStream.close();
			}
			if (mBluetoothSocket != null) {
				mBluetoothSocket.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "bluetooth disconnect erro ...");
		} finally {
			bluetoothOutStream = null;
			bluetoothInStream = null;
			mBluetoothSocket = null;
		}
	}

	/**
	 * Uses the same fixed send, 1 s wait and 64-byte read as the other commands; returns true only
	 * if reply byte 4 is 0x01 and byte 10 is 0x1F.
	 */
	public boolean cmdEcho(OutputStream out, InputStream is) {
		byte[] data;
		byte[] response;

		boolean result = false;
		data = new byte[] { 0x24, 0x50, 0x43, 0x4C, 0x10, 0x00, 0x00, 0x00,
				0x00, 0x00, (byte) 0xE0 };

		try {
			Log.d(TAG,
					String.format("BeneCheck send : %s",
							DataAlgorithm.bytesToHexStr(data)));
			out.write(data);
			out.flush();
			Thread.sleep(1000);
			// 1. get response
			response = DataAlgorithm.readComBytes(is, 64);

			Log.d(TAG,
					String.format("BeneCheck recv : %s",
							DataAlgorithm.bytesToHexStr(response)));
			if (response[4] == 0x01 && response[10] == 0x1F) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * Builds a 17-byte frame whose bytes 10 to 14 hold year minus 2000, 1-based month, day, hour
	 * and minute, followed by a one-byte checksum. Success means reply byte 4 is 0x11 and byte 10
	 * is 0xF0.
	 */
	public boolean cmdSetTime(OutputStream out, InputStream is) {
		byte[] data;
		byte[] response;
		byte cmdSize = 17;
		boolean result = false;
		data = new byte[cmdSize];

		// 当前时间 卡-》手机
		int year, month, day, hour, minute;
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR) - 2000;
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		int i = 0;
		data[0] = '$';
		data[1] = 'P';
		data[2] = 'C';
		data[3] = 'L';
		data[4] = 0x11;
		data[5] = 0x00;
		data[6] = 0x00;
		data[7] = 0x00;
		data[8] = 0x06;
		data[9] = 0x00;
		data[10] = (byte) year;
		data[11] = (byte) month;
		data[12] = (byte) day;
		data[13] = (byte) hour;
		data[14] = (byte) minute;
		data[15] = 0x31;
		data[16] = 0x00;

		// 校验和：data[1]到data[15]之和
		for (i = 1; i < cmdSize - 1; i++) {
			data[cmdSize - 1] += data[i];
		}

		try {
			Log.d(TAG,
					String.format("BeneCheck send : %s",
							DataAlgorithm.bytesToHexStr(data)));
			out.write(data);
			out.flush();
			Thread.sleep(1000);
			// 1. get response
			response = DataAlgorithm.readComBytes(is, 64);

			Log.d(TAG,
					String.format("BeneCheck recv : %s",
							DataAlgorithm.bytesToHexStr(response)));
			if (response[4] == 0x11 && response[10] == (byte) 0xF0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * Returns the stored record count as a little-endian 16-bit value from reply bytes 10 (low)
	 * and 11 (high); for example, 0x05, 0x01 gives 261. Zero in bytes 10 to 12, or any exception,
	 * gives -1.
	 */
	public int cmdGetGluN(OutputStream out, InputStream is) {
		int result = 0;

		byte[] data;
		byte[] response;

		data = new byte[] { 0x24, 0x50, 0x43, 0x4C, 0x40, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x1F };
		try {
			Log.d(TAG,
					String.format("BeneCheck send : %s",
							DataAlgorithm.bytesToHexStr(data)));
			out.write(data);
			out.flush();
			Thread.sleep(1000);
			// 1. get response
			response = DataAlgorithm.readComBytes(is, 64);
			Log.d(TAG,
					String.format("BeneCheck recv : %s",
							DataAlgorithm.bytesToHexStr(response)));
			if (response[10] == 0 && response[11] == 0 && response[12] == 0) {
				result = -1;
			} else {
				result = (0x00FF & response[11]) << 8 | (0x00FF & response[10])
						<< 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		Log.d(TAG, "BeneCheck number " + String.valueOf(result));
		return result;
	}

	/**
	 * Requests the newest record and parses the reply. It reads from the bluetoothInStream field,
	 * not a parameter, so it needs the socket BluetoothThread opened; the list stays empty if the
	 * exchange or parsing throws.
	 */
	public ArrayList<HashMap<String, Object>> cmdGetLatestGlu(OutputStream out) {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		byte[] data;
		byte[] response;
		byte cmdSize = 7 + 4 + 4;
		data = new byte[cmdSize];

		int i = 0;
		data[0] = '$';
		data[1] = 'P';
		data[2] = 'C';
		data[3] = 'L';
		data[4] = 0x41;
		data[5] = 0x00;
		data[6] = 0x00;
		data[7] = 0x00;
		data[8] = 0x04;
		data[9] = 0x00;
		data[10] = 0x01;
		data[11] = 0x00;
		data[12] = 0x01;
		data[13] = 0x00;
		data[14] = 0x00;

		// 校验和：data[1]到data[13]之和
		for (i = 1; i < cmdSize - 1; i++) {
			data[cmdSize - 1] += data[i];
		}

		try {
			Log.d(TAG,
					String.format("BeneCheck send : %s",
							DataAlgorithm.bytesToHexStr(data)));
			out.write(data);
			out.flush();
			Thread.sleep(1000);
			// 1. get response
			response = DataAlgorithm.readComBytes(bluetoothInStream, 64);
			Log.d(TAG,
					String.format("BeneCheck recv : %s",
							DataAlgorithm.bytesToHexStr(response)));
			if (response.length > 0) {
				list = getGlucoseData(response);
				Log.d(TAG,
						"value："
								+ list.get(0).get("value").toString()
								+ "  && measureTime："
								+ list.get(0).get("measureTime"));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// Parse glucose data from bluetooth
	public ArrayList<HashMap<String, Object>> getGlucoseData(byte[] data) {
		// Reads a fixed layout: byte 12 holds years past 2000, bytes 13 to 16 month, day, hour and
		// minute, and bytes 17 to 18 the raw value, low byte first. A reply shorter than 19 bytes
		// throws, and cmdGetLatestGlu catches it.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (data != null && !data.equals("")) {
			int index = (0x00FF & data[11]) << 8 | (0x00FF & data[10]) << 0;

			int value = 0;
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int minute = 0;

			String measureTime = "";
			HashMap<String, Object> temp = new HashMap<String, Object>();

			if (true) {
				// 原始值单位 mg/dl，换算为 mmol/L 并保留一位小数
				value = (0x00FF & data[18]) << 8 | (0x00FF & data[17]) << 0;
				// Rounds to one decimal: raw 100 gives 100/18 = 5.56, times 10 rounds to 56,
				// giving "5.6"; the Double formatting yields e.g. "6.0" for raw 108.
				temp.put("value",
						String.valueOf(Math
								.round(((float) value / 18.0f) * 10) / 10.0));
				year = (0x00FF & data[12]) + 2000;
				month = (0x00FF & data[13]);
				day = (0x00FF & data[14]);
				hour = (0x00FF & data[15]);
				minute = (0x00FF & data[16]);
				// measureTime is what case 8 displays; date and the two-digit hour feed the
				// automatic upload.
				measureTime = String.format("%04d-%02d-%02d %02d:%02d", year,
						month, day, hour, minute);

				temp.put("measureTime", measureTime);

				String date = String.format("%04d-%02d-%02d", year, month, day);

				temp.put("date", date);
				temp.put("year", String.format("%04d", year));
				temp.put("month", String.format("%02d", month));
				temp.put("day", String.format("%02d", day));
				temp.put("hour", String.format("%02d", hour));
				temp.put("minute", String.format("%02d", minute));
				list.add(temp);
				Log.d(TAG, "sugar get value == " + temp.get("value").toString()
						+ " | get time == " + temp.get("measureTime").toString());
			}
		}
		return list;
	}
	
	/**
	 * Opens a full-width dialog at the bottom that neither the back key nor an outside touch can
	 * dismiss, so only Sure or Cancel closes it.
	 */
	protected void glucosePickerShow(final TextView textView) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_glucose_picker);

		GlucoseValuePicker dpicker = (GlucoseValuePicker) dialog.findViewById(R.id.datepicker_layout);
        final TextView tvShow = (TextView) dialog.findViewById(R.id.tv_show);
        Button btBeDown = (Button) dialog.findViewById(R.id.sure);
        Button btCancel = (Button) dialog.findViewById(R.id.cancel);
        final String previousGlucose = mGlucose;
        dpicker.setOnChangeListener(new GlucoseValuePicker.OnChangeListener() {
            // mGlucose changes on every wheel move, not on Sure. Cancel restores the value held
            // before the dialog opened, and dataChangeCollect reads mGlucose rather than the label.
            public void onChange(String i, String d) {
                
                // A decimal part that is empty or "0" is dropped: "6" with "0" gives "6", and "6"
                // with "5" gives "6.5".
                if (!TextUtils.isEmpty(d)&&!"0".equals(d)) {
                	mGlucose = String.format("%s.%s", i, d);
				}
                else {
                	mGlucose = i;
				}
                tvShow.setText(mGlucose);
            }
        });

        btBeDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Sure copies the already updated mGlucose to the label; if the wheel never moved,
            	// the label keeps its old text.
            	if (!TextUtils.isEmpty(mGlucose)) {
					textView.setText(mGlucose);
				}
            	
                dialog.dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mGlucose = previousGlucose;
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Returning true for BACK consumes the key, so the dialog stays open.
                boolean isBackKey = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    isBackKey = true;
                    break;
                }
                return isBackKey;
            }
        });

        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.YkOptionsMenu);
        
        dialog.show();
	}
	
	/**
	 * Wheel moves write mYear, mMonth, mDay and mHour at once, and Cancel does not restore them.
	 * mDate is rebuilt only on Sure, while dataChangeCollect reads mHour directly.
	 */
	protected void datePickerShow(final TextView textView) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_time_picker);

		DateTimePicker dpicker = (DateTimePicker) dialog.findViewById(R.id.datepicker_layout);
        final TextView txDateAndWeekDay = (TextView) dialog.findViewById(R.id.datepicker_date_and_weekday);
        Button btBeDown = (Button) dialog.findViewById(R.id.datepicker_btsure);
        Button btCancel = (Button) dialog.findViewById(R.id.datepicker_btcancel);
        dpicker.setOnChangeListener(new DateTimePicker.OnChangeListener() {
            public void onChange(int year, int month, int day, int day_of_week, int hour) {
                mYear = year;
                mMonth = month;
                mDay = day;
                mHour = hour;
                // The preview pads only month and day with a leading zero, e.g. month 3, day 12
                // gives "-03-12"; the hour is not padded.
                if (mMonth < 10 && mDay < 10) {
					txDateAndWeekDay.setText(mYear + "-0" + mMonth + "-0" + mDay
					        + " 星期" + DateTimePicker.getDayOfWeekCN(day_of_week)+" "+mHour);
                }else if (mMonth >= 10 && mDay < 10) {
                	txDateAndWeekDay.setText(mYear + "-" + mMonth + "-0" + mDay
                            + " 星期" + DateTimePicker.getDayOfWeekCN(day_of_week)+" "+mHour);
				}else if (mMonth < 10 && mDay >= 10) {
                	txDateAndWeekDay.setText(mYear + "-0" + mMonth + "-" + mDay
                            + " 星期" + DateTimePicker.getDayOfWeekCN(day_of_week)+" "+mHour);
				}
                else {
                	txDateAndWeekDay.setText(mYear + "-" + mMonth + "-" + mDay
                            + " 星期" + DateTimePicker.getDayOfWeekCN(day_of_week)+" "+mHour);
				}
            }
        });

        btBeDown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mMonth < 10 && mDay < 10) {
					textView.setText(mYear + "-0" + mMonth + "-0" + mDay
					         +" "+ mHour + "点");
				}else if (mMonth >= 10 && mDay < 10) {
					textView.setText(mYear + "-" + mMonth + "-0" + mDay
                            +" "+ mHour + "点");
				}else if (mMonth < 10 && mDay >= 10) {
					textView.setText(mYear + "-0" + mMonth + "-" + mDay
                            +" "+ mHour + "点");
				}
                else {
					textView.setText(mYear + "-" + mMonth + "-" + mDay
                            +" "+ mHour + "点");
				}
            	// updateDatetimeLabel then overwrites the text just set on tvTimePicker with its
            	// own format and rebuilds mDate for upload.
            	updateDatetimeLabel();
                dialog.dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        // Handles the back key the same way as the glucose dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                boolean isBackKey = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    isBackKey = true;
                    break;
                }
                return isBackKey;
            }
        });

        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.YkOptionsMenu);
        
        dialog.show();
	}
}
