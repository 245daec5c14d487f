/*
 * Shows one stored short message to a doctor contact, lets the user edit it, and then either sends
 * it as SMS or, on leaving, saves the edited text as a draft. onCreate unpacks the message map
 * from the launching intent's bundle into fields and opens the database helper. onResume wires the
 * send button and a length counter, and onClick drives both exits. Both exits write a new row
 * through SendMessageDBHelper rather than updating the old one. The old row is deleted only when
 * its isSend flag is "2", the value the draft path writes. The back key goes through the same
 * return handling.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.db.SendMessageDBHelper;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ShortMessageDetalActivity extends Activity implements
		View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Action strings for the sent and delivered PendingIntents; nothing in this class registers a
	 * receiver for them.
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	private EditText et_sm_sms_content1;
	private TextView btn_sm_sms_send1, tv_sm_administra_name1, tv_sm_count;
	private ImageView iv_sm_doctor_header1;

	private String name, mobilePhone, isSend, department, hospital, specialty,
			technicalTitle, content;
	private int _id;
	private ImageButton common_return;// 最左边的返回键
	private TextView common_title;
	private String content1;
	/**
	 * Used only as the denominator of the counter, e.g. "37/200"; nothing here limits input to it.
	 */
	private static int SMS_MAX_LENGTH = 200;
	private String expertId, photoUrl, userName, pwd;
	private SendMessageDBHelper sendMessageDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_message_detal);
		findViewById();

		et_sm_sms_content1.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// Expects an "intentBundle" extra holding a MyParcel under "bundleMessageList", whose map
		// holds the message under "message"; a missing bundle extra fails here with an exception.
		MyParcel parm = getIntent().getBundleExtra("intentBundle").getParcelable(
				"bundleMessageList");
		
		// The casts fix the expected types: "_id" must be an Integer and the rest Strings, and
		// isSend must be non-null because onClick calls equals on it.
		HashMap<String, Object> temp = (HashMap<String, Object>) parm.getMap().get("message");
		_id = (Integer) temp.get("_id");
		mobilePhone = (String) temp.get("mobilePhone");
		expertId = (String) temp.get("expertId");
		name = (String) temp.get("name");
		photoUrl = (String) temp.get("photoUrl");
		hospital = (String) temp.get("hospital");
		department = (String) temp.get("department");
		technicalTitle = (String) temp.get("technicalTitle");
		specialty = (String) temp.get("specialty");
		content = (String) temp.get("content");
		isSend = (String) temp.get("isSend");
		
		tv_sm_administra_name1.setText(name);
		// The opening text stays in content so onClick can tell whether the user changed it.
		et_sm_sms_content1.setText(content);
	
		sendMessageDBHelper = new SendMessageDBHelper(getApplicationContext());
		sendMessageDBHelper.openDatabase();
	}

	private void findViewById() {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);

		tv_sm_administra_name1 = (TextView) findViewById(R.id.doctor_name);
		btn_sm_sms_send1 = (TextView) findViewById(R.id.btn_send);
		et_sm_sms_content1 = (EditText) findViewById(R.id.sms_content);
		iv_sm_doctor_header1 = (ImageView) findViewById(R.id.doctor_head);
		tv_sm_count = (TextView) findViewById(R.id.sms_count);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// setTitle also attaches this activity as the return button's click listener, which the
		// back key relies on through performClick.
		setTitle("短信", true);
		btn_sm_sms_send1.setOnClickListener(this);
		// 监听发送短信内容是否变化，统计短信字数
		et_sm_sms_content1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			// Recounts the whole field after each edit, so it counts characters, not SMS parts;
			// the text set in onCreate is not counted until the first edit, because the watcher is
			// added later.
			@Override
			public void afterTextChanged(Editable s) {
				// 得到当前的内容长度
				String currentContent = et_sm_sms_content1.getText().toString();
				int currentLenght = currentContent.length();
				tv_sm_count.setText(currentLenght + "/" + SMS_MAX_LENGTH);
			}
		});

	}

	protected void setTitle(String title, boolean isShowReturn) {
		common_title.setText(title);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
		}
		common_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_common_return:
				// Trimmed before comparing, so adding only trailing spaces to the original text
				// counts as unchanged and nothing is saved.
				content1 = et_sm_sms_content1.getText().toString().trim();
				UIHelper.hideKeyboard(this, this.getCurrentFocus());

				// A draft is saved only when the trimmed text is non-empty and differs from the
				// opening text; otherwise the screen just closes.
				if (!TextUtils.isEmpty(content1)&&!content1.equals(content)) {
					// 保存草稿
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String sendTime = formatter.format(curDate);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("photoUrl",photoUrl);
					map.put("expertId",expertId);
					map.put("mobilePhone", mobilePhone);
					map.put("department", department);
					map.put("hospital", hospital);
					map.put("specialty", specialty);
					map.put("technicalTitle", technicalTitle);
					map.put("content", content1);
					map.put("sendTime", sendTime);
					// "2" marks the row as a draft; the send path stores "1".
					map.put("isSend", "2");

					// Insert first, then delete: an edited draft is replaced by a new row carrying
					// the new time, while an edited sent message ("1") stays and gets a draft
					// beside it.
					sendMessageDBHelper.insert(map);
					if(isSend.equals("2")){
						sendMessageDBHelper.delete((_id));
					}

					Toast.makeText(this, "已保存为草稿", Toast.LENGTH_SHORT)
							.show();
					this.finish();
				}else {
					this.finish();
				}
				break;
			case R.id.btn_send:
				UIHelper.hideKeyboard(this, this.getCurrentFocus());
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Only SIM_STATE_ABSENT and SIM_STATE_READY act; every other state ends the click
				// without sending or feedback.
				switch (tm.getSimState()) { // getSimState()取得sim的状态
					case TelephonyManager.SIM_STATE_ABSENT:
						Toast.makeText(this, "无手机卡", Toast.LENGTH_SHORT).show();

						break;
					case TelephonyManager.SIM_STATE_UNKNOWN:
						break;
					case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
						break;
					case TelephonyManager.SIM_STATE_PIN_REQUIRED:
						break;
					case TelephonyManager.SIM_STATE_PUK_REQUIRED:
						break;
					case TelephonyManager.SIM_STATE_READY:
						// The number must pass isMobileNO, so a stored "+8615000000000" gets the
						// error toast instead of being sent.
						if (!TextUtils.isEmpty(mobilePhone)&& isMobileNO(mobilePhone)) {

							// 发送短信
							content1 = et_sm_sms_content1.getText().toString().trim();
							SmsManager smsManager = SmsManager.getDefault();
							Intent itSend = new Intent(SMS_SEND_ACTIOIN);
							Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
							// Both broadcasts use request code 0 and flags 0, and the same two
							// PendingIntents are passed for every part of a split message.
							PendingIntent mSendPI = PendingIntent
									.getBroadcast(this.getApplicationContext(), 0, itSend, 0);
							PendingIntent mDeliverPI = PendingIntent.getBroadcast(
											this.getApplicationContext(), 0, itDeliver, 0);
							// 短信内容超过70个字符时拆分发送
							if (content1.length() > 70) {
								ArrayList<String> contents = smsManager
										.divideMessage(content1);
								for (String sms : contents) {
									smsManager.sendTextMessage(mobilePhone, null, sms,
											mSendPI, mDeliverPI);
								}
							} else {
								// This check is reached only in the short branch; its break leaves
								// the SIM switch, skipping the database writes and finish, so the
								// screen stays open.
								if (content1.length() == 0) {
									Toast.makeText(getApplicationContext(), "您还没有输入短信内容",
											Toast.LENGTH_SHORT).show();
									break;
								}
								smsManager.sendTextMessage(mobilePhone, null, content1,
										mSendPI, mDeliverPI);

							}

							// 再保存一条短信
							if(isSend.equals("2")){
								sendMessageDBHelper.delete((_id));
							}

							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							String sendTime = formatter.format(curDate);
							// This local shadows the field, so the map below stores "1" while the
							// field keeps the opened message's flag.
							String isSend = "1";

							// The insert is skipped when searchOneInfo returns true for the same
							// name, number, content and second-resolution time.
							if(!sendMessageDBHelper.searchOneInfo(name,mobilePhone,content1,sendTime)){
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", name);
								map.put("photoUrl",photoUrl);
								map.put("expertId",expertId);
								map.put("mobilePhone", mobilePhone);
								map.put("department", department);
								map.put("hospital", hospital);
								map.put("specialty", specialty);
								map.put("technicalTitle", technicalTitle);
								map.put("content", content1);
								map.put("sendTime", sendTime);
								map.put("isSend", isSend);
								sendMessageDBHelper.insert(map);
							}

							this.finish();

							break;
						} else {
							Toast.makeText(this, "手机号码错误", Toast.LENGTH_SHORT).show();
							break;
						}

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 正则表达式：验证手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits: 1, then 3 to 9, then nine more. matches() needs the whole string, so
		// "15000000000" passes but a "+86" prefix or spaces fail.
		String telRegex = "[1][3-9]\\d{9}";

		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * 使用Toast方式显示信息
	 *
	 * @param str
	 *            需要显示的信息
	 * @param isLong
	 *            显示的时间是否长些
	 */
	public void mMakeTextToast(final String str, final boolean isLong) {
		if (isLong)
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through the return branch of onClick, so backing out also saves a
		// changed draft.
		common_return.performClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
