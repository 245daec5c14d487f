/*
 * Lets the user type a text message and send it by SMS to a family member whose phone, names and
 * relationship arrive as intent extras. onCreate fills the header from those extras. onResume
 * registers the result receiver and a watcher that copies the typed text into msg. The send button
 * checks the SIM before sendSms hands msg to SmsManager. Once sendSms accepts a non-empty message,
 * isSend blocks further sends until SmsServiceReceiver gets a result broadcast, which turns
 * sending back on and, on success, closes the page.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;

import java.util.List;

/**
 * 发送短信的页面
 * 
 */
public class FamilySendSmsActivity extends Activity implements View.OnClickListener {
	TextView tv_family_sms;

	TextView tv_family_count;

	EditText edittext;

	String mString; // Toast 中显示的字符串

	ImageButton ib_common_return;

	TextView tv_sms_back;

	TelephonyManager mTelephonyManager; // SIM卡管理器

	/**
	 * The same action strings name the PendingIntents in sendSms and the IntentFilter in onResume;
	 * they must match for results to reach the receiver.
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";

	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	private SmsServiceReceiver mReceiver01; // 短信发送状态广播接收器

	/**
	 * Shown as the denominator of the character counter, e.g. 12/200.
	 */
	private static int MAX_LENGTH = 200; // 短信内容上限值

	TextView family_member_name;

	TextView family_member;
	String phone = "";
	String name = "";
	String shipstr = "";
	String nickName = "";
	String msg = ""; // 短信内容
    /**
     * False while a send is pending; the send button ignores taps until the receiver sets it back
     * to true.
     */
    private boolean isSend=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_love_sms);

		tv_family_sms = (TextView) findViewById(R.id.tv_family_sms);
		family_member = (TextView) findViewById(R.id.family_member);
		family_member_name = (TextView) findViewById(R.id.family_member_name);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		tv_sms_back = (TextView) findViewById(R.id.tv_sms_back);
		edittext = (EditText) findViewById(R.id.family_member_sms);
		tv_family_count = (TextView) findViewById(R.id.tv_family_count);

		tv_family_sms.setOnClickListener(this);
		ib_common_return.setOnClickListener(this);
		tv_sms_back.setOnClickListener(this);

		// 得到数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// All four extras must be present, because the equals calls below dereference them.
		phone = bundle.getString("phone");
		name = bundle.getString("name");
		shipstr = bundle.getString("shipstr");
		nickName = bundle.getString("nickName");

		// Display priority is the nickname, then the name, then the phone number when both are
		// empty.
		if (nickName.equals("")) {
			if (name.equals("")) {
				family_member_name.setText(phone);
			} else {
				family_member_name.setText(name);
			}
		} else {
			family_member_name.setText(nickName);
		}
		// The second line shows the phone number, or the relationship text when there is no
		// number.
		if (phone.equals("")) {
			family_member.setText(shipstr);
		} else {
			family_member.setText(phone);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册短信状态广播接收器
		IntentFilter mFilter01;
		mFilter01 = new IntentFilter(SMS_SEND_ACTIOIN);
		mFilter01.addAction(SMS_DELIVERED_ACTION);
		mReceiver01 = new SmsServiceReceiver();
		this.registerReceiver(mReceiver01, mFilter01);
		// Keeps msg in step with the edit box; sendSms reads msg, not the EditText, so typed text
		// reaches it only through this watcher.
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				msg = edittext.getText().toString();
				tv_family_count.setText(msg.length() + "/" + MAX_LENGTH);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			finish();
			break;
		case R.id.tv_family_sms:

			mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// Only SIM_STATE_READY leads to sending; the listed lock and absence states show a
			// toast, and any state not listed does nothing.
			switch (mTelephonyManager.getSimState()) {
			// SIM卡状态
			case TelephonyManager.SIM_STATE_UNKNOWN:
				mString = "SIM卡处于未知状态";
				Toast.makeText(this, mString, Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
				mString = "未插入手机卡";
				Toast.makeText(this, mString, Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				mString = "需要PIN解锁";
				Toast.makeText(this, mString, Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				mString = "需要PUN解锁";
				Toast.makeText(this, mString, Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				mString = "需要NetworkPIN解锁";
				Toast.makeText(this, mString, Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_READY:
				mString = "良好";
				if (isSend) {
					sendSms();
				}
				break;
			}
			break;
		case R.id.tv_sms_back:
			finish();
			break;
		}
	}

	// 设置发送短信部分
	private void sendSms() {
		// Blank or whitespace-only text gets a reminder toast and leaves isSend true.
		if (msg != null && !msg.trim().equals("")) {
            // From here on the send button is ignored until SmsServiceReceiver receives a result
            // broadcast.
            isSend=false;
			// 发送短信部分
			if (!TextUtils.isEmpty(phone)) {
				// 创建SmsManager对象
				SmsManager smsManager = SmsManager.getDefault();
				// 创建发送短信的Intent和PendingIntent
				Intent itSend = new Intent(SMS_SEND_ACTIOIN);
				Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
				// Both PendingIntents use request code 0 and broadcast to this app's receiver; the
				// system fires them with a result code once the message is sent or delivered.
				PendingIntent mSendPI = PendingIntent.getBroadcast(
						getApplicationContext(), 0, itSend, 0);
				PendingIntent mDeliverPI = PendingIntent.getBroadcast(
						getApplicationContext(), 0, itDeliver, 0);
				// 当短信内容超出70字时，会被当作长信息，这时程序会按照规则将信息分割成几条进行发送
				if (msg.length() > 70) {
					// 拆分短信内容（手机短信长度限制）
					List<String> msgs = smsManager.divideMessage(msg);
					// divideMessage splits text too long for one SMS. Each part goes to the same
					// number with the same send and delivery PendingIntents, so a result broadcast
					// may arrive for more than one part.
					for (String msgText : msgs) {
						smsManager.sendTextMessage(phone, null, msgText,
								mSendPI, mDeliverPI);
					}
					Toast.makeText(this, "短信已发送", Toast.LENGTH_SHORT).show();
				} else {
					// A message of 70 characters or fewer goes as one part with no delivery
					// PendingIntent, so only the send action reports back, and no toast shows
					// until that result arrives.
					smsManager.sendTextMessage(phone, null, msg, mSendPI, null);
				}
			}
		} else {
			Toast.makeText(this, "您还未编辑短信", Toast.LENGTH_SHORT).show();
		}
	}

	// 短信发送状态广播接收器
	public class SmsServiceReceiver extends BroadcastReceiver {
		/**
		 * RESULT_OK on either action shows success, re-enables sending and closes the page; any
		 * other code is a failure, which shows a toast and re-enables sending.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// 判断是否是我们所发的短信
			if (arg1.getAction().equals(SMS_SEND_ACTIOIN)) {
				// getResultCode returns the code the system set when it fired the PendingIntent;
				// the three named error codes fall through to default and share the failure toast.
				try {
					// 判断短信发送是否成功
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(arg0, "发送成功", Toast.LENGTH_SHORT).show();
						isSend=true;
						finish();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					default:
						Toast.makeText(arg0, "发送失败", Toast.LENGTH_SHORT).show();
						isSend=true;
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else if (arg1.getAction().equals(SMS_DELIVERED_ACTION)) {
				// 判断是否是我们发的短信
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(arg0, "发送成功", Toast.LENGTH_SHORT).show();
						isSend=true;
						finish();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					default:
						Toast.makeText(arg0, "发送失败", Toast.LENGTH_SHORT).show();
						isSend=true;
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}
	}

	// Toast显示的方法
	public void mMakeTextToast(String str, boolean isLong) {
		// Picks LENGTH_LONG when isLong is true, otherwise LENGTH_SHORT.
		if (isLong == true) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; each resume creates and registers a new
		// receiver, so each registration has one matching unregister here.
		super.onPause();
		// 注销短信接收器
		this.unregisterReceiver(mReceiver01);
	}
}
