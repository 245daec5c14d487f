/*
 * Collects a blood-glucose reading from a Bluetooth meter and hands it to a result screen. A
 * button press starts a Timer whose ticks switch the adapter on and start discovery. A broadcast
 * receiver watches discovery and bonding for a device with the expected name, requests bonding
 * when needed, and once the device is bonded starts BluetoothThread. That thread opens an RFCOMM
 * socket, writes a frame built by requestData, reads the reply and parses it with
 * getPresscureData. Timer and worker report to the UI through mHandelr codes 6 (read error), 7 (no
 * device), 8 (data ready) and 9 (timeout), which run on the main thread and restore the button's
 * listener where the attempt ends.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.BluetoothUtils;
import com.fenmebex.ykhealthhouse.utils.DataAlgorithm;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class StartCollectBluetoothSugar extends Activity implements
		View.OnClickListener {
	private TextView common_title;
	private ImageButton common_return;
	private ListView lv_history_record;
	private Button btn_start_record;
	private ProgressBar pb_load;
	// 超时计数
	private int timeOut = 0;
	/**
	 * Timer and task are created in onClick, and cancelled then nulled by the receiver once a
	 * bonded device is found, by handler codes 6 and 9, and in onDestroy.
	 */
	private Timer timer = null;
	private MyTimerTask task;
	/**
	 * BluetoothThread opens these streams and the socket; disconnect closes and nulls them after
	 * each attempt.
	 */
	private InputStream in;
	/**
	 * Parsed records accumulate here across reads: getPresscureData appends to it and returns it,
	 * and only clear() in onDestroy empties it.
	 */
	ArrayList<HashMap<String, Object>> list;
	// 存储历史测量数据
	ArrayList<HashMap<String, Object>> preList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set once openBlutooth has started discovery; while it is true, timer ticks skip
	 * openBlutooth.
	 */
	private boolean destroyFlag = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Addresses of matching devices in the order they were seen; address is set from index 0 in
	 * both receiver branches, so later sightings do not change the target.
	 */
	private List<String> addList = null;
	private String address = null; // 蓝牙设备地址
	private BluetoothDevice mBluetoothDevice = null;
	private BluetoothSocket mBluetoothSocket = null;
	// 标识蓝牙开启前的状态
	private boolean defaultBT = false;
	private static final String BUID = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * In requestData, values 1, 2 and 3 select command bytes 0x41, 0x51 and 0x61 (0x40, 0x50, 0x60
	 * for requestType 3).
	 */
	private int requestDataType = 1; // 标识用户
	/**
	 * Selects the frame layout in requestData; only value 2 has a read path in BluetoothThread.
	 */
	private int requestType = 2; // 类型
	private OutputStream out;
	private ArrayList<HashMap<String, Object>> resultList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_from_bluetooth);
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		lv_history_record = (ListView) findViewById(R.id.lv_history_record);
		btn_start_record = (Button) findViewById(R.id.btn_start_record);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);

		// The receiver is registered before the adapter check, so the unregister in onDestroy also
		// matches when finish() is called for missing hardware.
		IntentFilter intent = new IntentFilter();
		// 发现设备
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		// 设备连接状态改变
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// 蓝牙设备可见性改变
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		// 蓝牙设备状态改变
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 蓝牙设备信息设置开始搜索
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// 蓝牙设备信息设置结束搜索
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(bluetoothReciever, intent);
		addList = new ArrayList<String>();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getApplicationContext(), "本机无蓝牙硬件支持,不能进行开展血糖自测功能！", Toast.LENGTH_SHORT).show();
			finish();
		} else if (!mBluetoothAdapter.isEnabled()) {
			// 未打开蓝牙
			defaultBT = false;
			// enable() returns before the adapter is on; the timer ticks check again in
			// openBlutooth. defaultBT lets onDestroy switch Bluetooth off again only in this case.
			mBluetoothAdapter.enable();
		} else {
			// 蓝牙已开启
			defaultBT = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("血糖采集", true);
		// Re-attached on every resume, so returning to this screen makes the button clickable
		// again even while onClick has it detached.
		btn_start_record.setOnClickListener(this);
		common_return.setOnClickListener(this);
	}

	/**
	 * @param title
	 *            标题
	 * @param isShowReturn
	 *            是否显示返回键
	 */
	protected void setTitle(String title, boolean isShowReturn) {
		common_title.setText(title);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
		}
		// The return button gets this activity as listener here too, whether shown or hidden.
		common_return.setOnClickListener(this);
	}

	/**
	 * 开启蓝牙搜索功能
	 * 
	 */
	private void openBlutooth() {
		// This runs on the Timer thread and blocks it for up to one second while the adapter
		// turns on. If it is still off, a later tick tries again.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
			// 等待蓝牙启动
			if (!mBluetoothAdapter.isEnabled()) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
		// Discovery results arrive through bluetoothReciever's ACTION_FOUND and
		// ACTION_DISCOVERY_FINISHED branches.
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.startDiscovery();
			destroyFlag = true;
		}
	}

	/**
	 * Opens the system request to make this phone discoverable for 300 seconds, unless it is
	 * already connectable and discoverable.
	 */
	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * An IOException is only logged, so the caller continues to read as if the request had been
	 * sent.
	 */
	public void requestPresscureData(OutputStream out, int requestDataType,
			int requestType) {
		try {
			out.write(requestData(requestDataType, requestType));
			out.flush();
		} catch (IOException e) {
			Log.e("蓝牙",
					"Request Belter Presscure device data caught exception :: "
							+ e.getMessage());
		}
	}

	/**
	 * Builds a command frame: four header bytes, a command byte, padding or parameter bytes, and a
	 * last byte holding the low 8 bits of the sum of bytes 1 to 4 (byte 0 excluded). For the
	 * defaults requestType 2 and requestDataType 1 that is 0x50+0x43+0x4C+0x41 = 288, stored as
	 * 288 − 256 = 32 (0x20). An unknown requestType returns an empty array; an unknown
	 * requestDataType leaves the command byte 0.
	 */
	public byte[] requestData(int requestDataType, int requestType) {
		byte[] data = new byte[0];
		switch (requestType) {
		case 0:
			data = new byte[11];
			data[0] = 0x24; // $
			data[1] = 0x50; // P
			data[2] = 0x43; // C
			data[3] = 0x4C; // L
			data[4] = 0x01; // 指令
			data[5] = 0x00; // 补位指令
			data[6] = 0x00; // 补位指令
			data[7] = 0x00; // 补位指令
			data[8] = 0x00; // 补位指令
			data[9] = 0x00; // 补位指令
			// Check byte for this frame: 80+67+76+1 = 224, which the byte cast stores as −32
			// (0xE0).
			data[10] = (byte) (data[1] + data[2] + data[3] + data[4]);
			break;
		case 1:
			data = new byte[15];
			data[0] = 0x24;
			data[1] = 0x50;
			data[2] = 0x43;
			data[3] = 0x4C;
			switch (requestDataType) {
			case 1:
				data[4] = (byte) (0x41);
				break;
			case 2:
				data[4] = (byte) (0x51);
				break;
			case 3:
				data[4] = (byte) (0x61);
				break;

			default:
				break;
			}
			data[5] = 0x00;
			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x04;
			data[9] = 0x00;
			data[10] = 0x01; // 分前
			data[11] = 0; // 最近
			data[12] = 0; // 总数
			data[13] = 0;
			data[14] = (byte) (data[1] + data[2] + data[3] + data[4]);
			break;
		// Same 15-byte layout as type 1 except bytes 11 and 12.
		case 2:
			data = new byte[15];
			data[0] = 0x24;
			data[1] = 0x50;
			data[2] = 0x43;
			data[3] = 0x4C;
			switch (requestDataType) {
			case 1:
				data[4] = 0x41;
				break;
			case 2:
				data[4] = 0x51;
				break;
			case 3:
				data[4] = 0x61;
				break;

			default:
				break;
			}
			data[5] = 0x00;
			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x04;
			data[9] = 0x00;
			data[10] = 0x01;
			data[11] = 0x00; // 最近条数
			data[12] = 0x01; // 总条数
			data[13] = 0;
			data[14] = (byte) (data[1] + data[2] + data[3] + data[4]);
			break;
		// Eleven-byte frame with no parameters; its command bytes are one less than those of types
		// 1 and 2.
		case 3:
			data = new byte[11];
			data[0] = 0x24;
			data[1] = 0x50;
			data[2] = 0x43;
			data[3] = 0x4C;
			switch (requestDataType) {
			case 1:
				data[4] = 0x40;
				break;
			case 2:
				data[4] = 0x50;
				break;
			case 3:
				data[4] = 0x60;
				break;

			default:
				break;
			}
			data[5] = 0x00;
			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x00;
			data[9] = 0x00;
			data[10] = (byte) (data[1] + data[2] + data[3] + data[4]);
			break;
		case 4:
			data = new byte[11];
			data[0] = 0x24;
			data[1] = 0x50;
			data[2] = 0x43;
			data[3] = 0x4C;
			data[4] = 0x30; // 指令关机
			data[5] = 0x00;
			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x00;
			data[9] = 0x00;
			data[10] = (byte) (data[1] + data[2] + data[3] + data[4]);
			break;

		default:
			break;
		}
		return data;
	}

	/**
	 * 关闭连接
	 */
	private void disconnect() {
		// A failing close skips the remaining closes, but finally still nulls all three fields, so
		// a second call does nothing.
		try {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (mBluetoothSocket != null) {
				mBluetoothSocket.close();
			}
		} catch (Exception e) {
		} finally {
			out = null;
			in = null;
			mBluetoothSocket = null;
		}
	}

	/**
	 * Turns the reply into a hex string and cuts it into 40-character (20-byte) records, dropping
	 * any trailing partial record: 64 bytes give 128 characters, three records and 8 leftover
	 * characters. Each record becomes a map with value and measureTime and is appended to list,
	 * which is returned. A null array returns null.
	 */
	public ArrayList<HashMap<String, Object>> getPresscureData(byte[] data) {
		String retMsg, strs[];
		if (data != null && !data.equals("")) {
			retMsg = DataAlgorithm.bytesToHexString(data);
			int num = retMsg.length() / 40;
			strs = new String[num];
			for (int i = 1; i <= num; i++) {
				// Both branches take substring(40*(i−1), 40*i); for i = 1 that is 0 to 40.
				if (i == 1) {
					strs[i - 1] = retMsg.substring(i - 1, 40 * i);
				} else {
					strs[i - 1] = retMsg.substring(40 * (i - 1), 40 * i);
				}

			}
			if (list == null) {
				list = new ArrayList<HashMap<String, Object>>();
			}
			HashMap<String, Object> temp;
			for (int i = 0; i < strs.length; i++) {
				temp = new HashMap<String, Object>();
				// The byte at hex positions 34–35 is divided by 18 and rounded to one decimal:
				// 0x6C = 108 gives 6.0, stored as "6.0"; 100 gives 55.56 after ×10, rounded to 56,
				// so "5.6".
				temp.put("value",
						String.valueOf((double) Math.round(Integer.parseInt(
								strs[i].substring(34, 36), 16) / 18f * 10) / 10));
				// Built from the bytes at hex 24–31 as "20" plus the year byte unpadded, then
				// month, day and hour, each zero-padded below 10: a month byte 0x03 becomes "03"
				// and 0x0C becomes "12". Minutes are not included.
				temp.put(
						"measureTime",
						new StringBuilder("20")
								.append(Integer.parseInt(strs[i].substring(24,
										26), 16))
								.append("-")
								.append((Integer.parseInt(
										strs[i].substring(26, 28), 16) < 10 ? ("0" + Integer
										.parseInt(strs[i].substring(26, 28), 16))
										: Integer.parseInt(
												strs[i].substring(26, 28), 16)))
								.append("-")
								.append((Integer.parseInt(
										strs[i].substring(28, 30), 16) < 10 ? ("0" + Integer
										.parseInt(strs[i].substring(28, 30), 16))
										: Integer.parseInt(
												strs[i].substring(28, 30), 16)))
								.append(" ")
								.append((Integer.parseInt(
										strs[i].substring(30, 32), 16) < 10 ? ("0" + Integer
										.parseInt(strs[i].substring(30, 32), 16))
										: Integer.parseInt(
												strs[i].substring(30, 32), 16)))
								.toString());
				list.add(temp);
			}
		} else {
			return null;
		}
		return list;
	}

	/**
	 * Pairs with and connects to the first device whose name matches, and reports an empty search.
	 */
	private BroadcastReceiver bluetoothReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action:" + action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 查找设备
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					// 百捷设备sn=BeneCheck
					if ("BeneCheck".equals(device.getName())) {
						mBluetoothAdapter.cancelDiscovery();
						Log.d("蓝牙", "找到百捷,正在检查配对状况");
						addList.add(device.getAddress());
						address = addList.get(0);
						// The bond state is read before bluetoothPar requests bonding. An unbonded
						// device therefore falls to default here, and the connection waits for the
						// ACTION_BOND_STATE_CHANGED branch to report BOND_BONDED.
						int connectState = device.getBondState();
						bluetoothPar();
						switch (connectState) {
						case BluetoothDevice.BOND_BONDED: {
							// 取消定时器
							try {
								// Stopping the timer ends the retry and timeout ticks before the
								// worker connects.
								if (timer != null) {
									if (task != null) {
										task.cancel();
									}
									timer.cancel();
									task = null;
									timer = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.d("蓝牙", "新配对");
							BluetoothThread bluetoothThread = new BluetoothThread();
							bluetoothThread.start();
						}
							break;
						default:
							break;
						}
					}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
					.equals(action)) {
				// 设备连接状态改变
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					if ("BeneCheck".equals(device.getName())) {
						mBluetoothAdapter.cancelDiscovery();
						Log.d("蓝牙", "找到百捷,已配对状态，正在试图连接");
						addList.add(device.getAddress());
						address = addList.get(0);
						int state = device.getBondState();
						// While the device is not yet bonded this requests bonding again; once it
						// is bonded it only resolves mBluetoothDevice.
						bluetoothPar();
						switch (state) {
						case BluetoothDevice.BOND_BONDED: {
							// 取消定时器
							try {
								if (timer != null) {
									if (task != null) {
										task.cancel();
									}
									timer.cancel();
									task = null;
									timer = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Log.d("蓝牙", "已配对");
							BluetoothThread bluetoothThread = new BluetoothThread();
							bluetoothThread.start();
						}
							break;
						default:
							break;
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// 搜索结束
				if (addList.size() == 0) {
					Toast.makeText(context, "未找到蓝牙设备，请确认您的百捷蓝牙设备是否打开",
							Toast.LENGTH_LONG).show();
					Message mess = mHandelr.obtainMessage();
					mess.what = 7;
					mess.sendToTarget();
				}
			}
		}
	};

	public Handler mHandelr = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs on the thread that created the activity, so the timer and worker threads reach
			// the views only through these codes.
			switch (msg.what) {
			case 6:
				Toast.makeText(StartCollectBluetoothSugar.this, "数据读取异常,请重新操作.",
						Toast.LENGTH_LONG).show();
				if (timer != null && task != null) {
					// 取消定时器
					task.cancel();
					timer.cancel();
					task = null;
					timer = null;
				}
				pb_load.setVisibility(View.GONE);
				btn_start_record.setOnClickListener(StartCollectBluetoothSugar.this);
				break;
			case 7:
				Toast.makeText(StartCollectBluetoothSugar.this,
						"未找到可用设备，请确认您的百捷分析仪是否打开。", Toast.LENGTH_LONG).show();
				break;
			// resultList is the accumulating list, so element 0 is the oldest record parsed since
			// onCreate. A value starting with "0" (below 1.0) or "-" is rejected. Otherwise the
			// list is wrapped in a MyParcel under listData and sent to BackFromBluetoothSugar with
			// request code 20.
			case 8:
				timeOut = 0;
				pb_load.setVisibility(View.GONE);
				btn_start_record.setOnClickListener(StartCollectBluetoothSugar.this);
				if (resultList != null) {
					String strFirst = resultList.get(0).get("value")
							.toString().substring(0, 1);
					if (strFirst.equals("0") || strFirst.equals("-")) {
						Toast.makeText(StartCollectBluetoothSugar.this,
								"对不起，采集的血糖数据异常，请您重新采集！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent toShowSugarData = new Intent(
								StartCollectBluetoothSugar.this,
								BackFromBluetoothSugar.class);
						Bundle bundle = new Bundle();
						MyParcel parm = new MyParcel();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("listData", resultList);
						parm.setMap(map);
						bundle.putParcelable("parm", parm);
						toShowSugarData.putExtra("intentBundle", bundle);
						startActivityForResult(toShowSugarData, 20);
					}
				}
				break;
			case 9:
				// Posted on the sixth timer tick, when no bonded device has stopped the timer.
				if (timer != null && task != null) {
					// 取消定时器
					task.cancel();
					timer.cancel();
					task = null;
					timer = null;
				}
				pb_load.setVisibility(View.GONE);
				btn_start_record.setOnClickListener(StartCollectBluetoothSugar.this);
				Toast.makeText(StartCollectBluetoothSugar.this,
						"对不起，获取数据失败，请您先开启血糖仪再进行连接。", Toast.LENGTH_SHORT)
						.show();
				timeOut = 0;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Resolves address to a device and, if it is not bonded, sets the PIN and requests bonding
	 * through BluetoothUtils. Failures are only printed, and the outcome arrives as
	 * ACTION_BOND_STATE_CHANGED.
	 */
	private void bluetoothPar() {
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		Log.i("蓝牙：", "配对中...");
		if (mBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
				// 设置pin为0000
				BluetoothUtils.setPin(mBluetoothDevice.getClass(),
						mBluetoothDevice, "0000");
				BluetoothUtils.createBond(mBluetoothDevice.getClass(),
						mBluetoothDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts one collection attempt: removing the listener makes further taps do nothing until
	 * handler code 6, 8 or 9 restores it. Any earlier timer is replaced, and ticks start after 1 s
	 * and repeat every 5 s.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_record:
			pb_load.setVisibility(View.VISIBLE);
			btn_start_record.setOnClickListener(null);
			// 取消定时器
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			task = new MyTimerTask();
			timeOut = 0;
			destroyFlag = false;
			timer.schedule(task, 1000, 5000);
			break;
		}
	}

	/**
	 * Tick n runs with timeOut = n − 1, at about 1, 6, 11, 16, 21 and 26 s. From the fourth tick
	 * (16 s) each tick posts code 7. The sixth tick (26 s) posts 9 before 7, and the handler for 9
	 * cancels the timer.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (timeOut >= 5) {
				Message mess = mHandelr.obtainMessage();
				mess.what = 9;
				mess.sendToTarget();
			}
			if (timeOut >= 3) {
				Message mess = mHandelr.obtainMessage();
				mess.what = 7;
				mess.sendToTarget();
			}
			// destroyFlag is reset in onClick. Discovery therefore starts once per collection,
			// on the first tick that finds the adapter enabled.
			if (!destroyFlag) {
				openBlutooth();
			}
			timeOut += 1;
		}
	}

	/**
	 * Only resultCode 30 is handled: the list returned under the same intentBundle/parm/listData
	 * keys is appended to preList.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 30:
			MyParcel parm = data.getBundleExtra("intentBundle").getParcelable(
					"parm");
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> newSugarList = (ArrayList<HashMap<String, Object>>) parm
					.getMap().get("listData");
			preList.addAll(newSugarList);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Bluetooth is switched off only if it was off when onCreate ran; then the receiver and
		// timer are released and the parsed records cleared.
		if (!defaultBT && mBluetoothAdapter != null) {
			mBluetoothAdapter.disable();
		}
		unregisterReceiver(bluetoothReciever);
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		clear();
		super.onDestroy();
	}

	private void clear() {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Connects and reads off the main thread. It first gets an RFCOMM socket on channel 1 through
	 * the createRfcommSocket(int) method found by reflection. If that throws, it falls back to a
	 * UUID service-record socket. The 1 s, 2 s and 2 s sleeps space out the connect, the request
	 * and the read. Any exception posts code 6, and finally disconnects after each attempt.
	 */
	class BluetoothThread extends Thread {
		public void run() {
			in = null;
			out = null;
			try {
				mBluetoothSocket = null;
				Thread.sleep(1000);
				Log.i("蓝牙：", "开启获取蓝牙数据线程");
				try {
					Method mm = mBluetoothDevice.getClass().getMethod(
							"createRfcommSocket", new Class[] { int.class });
					mBluetoothSocket = (BluetoothSocket) mm.invoke(
							mBluetoothDevice, 1);
				} catch (Exception e) {
					System.out.println("获取socket对象异常");
					UUID uuid = UUID
							.fromString("00001101-0000-1000-8000-00805F9B34FB");
					// Build.VERSION.SDK is a string and is parsed to an int; API 10 and above get
					// the insecure socket.
					if (Integer.parseInt(Build.VERSION.SDK) >= 10) { // gingerbread
																		// 2.3.3以上版本
						mBluetoothSocket = mBluetoothDevice
								.createInsecureRfcommSocketToServiceRecord(uuid);
					} else {
						mBluetoothSocket = mBluetoothDevice
								.createRfcommSocketToServiceRecord(uuid);
					}
				}
				mBluetoothSocket.connect();
				out = mBluetoothSocket.getOutputStream();
				Thread.sleep(2000);
				requestPresscureData(out, requestDataType, requestType);
				Log.i("蓝牙：", "获取数据指令已发出");
				Thread.sleep(2000);
				in = mBluetoothSocket.getInputStream();
				byte[] tmpData;
				Message msg = mHandelr.obtainMessage();
				// The message is obtained once and sent at most once. Only requestType 2 reads and
				// reports; the other types send nothing.
				if (in == null) {
					msg.what = 6;
					msg.sendToTarget();
					return;
				}
				switch (requestType) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					// The bytes that DataAlgorithm.readComBytes returns for a limit of 64 are
					// parsed. An empty result posts code 6 instead of 8.
					tmpData = DataAlgorithm.readComBytes(in, 64);
					if (tmpData.length > 0) {
						resultList = StartCollectBluetoothSugar.this
								.getPresscureData(tmpData);
						Log.d("血糖数据：",
								"血糖值："
										+ resultList.get(0).get("value")
												.toString() + "\n测试时间measureTime："
										+ resultList.get(0).get("measureTime"));
						msg.what = 8;
						msg.sendToTarget();
					} else {
						msg.what = 6;
						msg.sendToTarget();
					}
					break;
				case 3:
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Message msg = mHandelr.obtainMessage();
				msg.what = 6;
				msg.sendToTarget();
				disconnect();
			} finally {
				disconnect();
			}
		}
	}
}
