/*
 * Lets the user bind or unbind a phone number. The intent extra isMobilePhoneVerify picks the
 * mode: "0" binds and "1" unbinds. The code button asks CertificateService.getBindCode for a code.
 * The Next button sends PhoneAuth or PhoneUnAuth with the stored user name, the decrypted
 * password, the typed code, the phone and the sessionId that came back with the code. The onEvent
 * overloads each read a numeric "statu" from an event map and either show a message or, on
 * success, save the new flag to preferences and close. A 60-second TimeCount blocks repeated code
 * requests.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.CertificateService;
import com.fenmebex.ykhealthhouse.event.BindCodeEvent;
import com.fenmebex.ykhealthhouse.event.PhoneAuthEvent;
import com.fenmebex.ykhealthhouse.event.PhoneUnAuthEvent;
import com.fenmebex.ykhealthhouse.event.VerifyCodeEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertificateActivity extends AppActivity {

	private Context mContext;
	private EditText et_phone, et_code;
	private Button btn_get, btn_next;
	/**
	 * Both values are read from shared preferences in initData and are sent unchanged with every
	 * bind or unbind request.
	 */
	private String userName, pwd;
	private SharedPreferencesUtil sp;
	private CertificateService certificateService;
	/**
	 * Created in initGet and cancelled in onDestroy, so initView must have run before the activity
	 * is destroyed.
	 */
	private TimeCount time;
	/**
	 * code is read from the input field when Next is pressed; sessionId is set only by the
	 * BindCodeEvent handler, so it stays null until a code request has been answered.
	 */
	private String code, sessionId;

	/**
	 * Mode flag from the intent: "0" binds and "1" unbinds; any other value leaves the title unset
	 * and makes both buttons send no request.
	 */
	private String isMobilePhoneVerify;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate);
		init();
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	private void init() {

		// The order matters: initData and initIntent must run before initView, because initPhone
		// fills the field from phone and the click handlers read the flag and credentials.
		initData();
		initIntent();
		initView();
		if (TextUtils.equals(isMobilePhoneVerify, "1")) {
			setTitle("手机解绑", true);
		} else if (TextUtils.equals(isMobilePhoneVerify, "0")) {
			setTitle("手机绑定", true);
		}
	}


	private void initData() {

		mContext = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// If decryption returns null, pwd stays null and is sent as null.
		byte[] decrypt1 = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt1 != null)
			pwd = new String(decrypt1);
		userName = sp.getString("userName", "");

		certificateService = new CertificateService();
	}

	private void initIntent() {
		Intent intent = getIntent();
		isMobilePhoneVerify = intent.getStringExtra("isMobilePhoneVerify");
		phone = intent.getStringExtra("phone");
	}


	private void initView() {

		findView();
		initPhone();
		initGet();
		initNext();
	}

	private void findView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_get = (Button) findViewById(R.id.btn_get);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	private void initPhone() {
		et_phone.setText(phone);
		// Puts the cursor after the prefilled number; a null or empty phone gives position 0.
		int length = !TextUtils.isEmpty(phone) ? phone.length() : 0;
		et_phone.setSelection(length);
	}

	private void initGet() {

		// 60000 ms with 1000 ms ticks, so the label counts down in whole seconds, e.g. 59000 ms
		// left shows 59.
		time = new TimeCount(60000, 1000);
		btn_get.setText("获取验证码");
		btn_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				phone = et_phone.getText().toString().trim();
				// The pattern requires 11 digits: a leading 1, then one of 3 to 9, then
				// nine more digits.
				Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$");
				Matcher m = p.matcher(phone);
				// With the ^ and $ anchors, find() only succeeds when the whole trimmed text
				// matches; "13812345678" passes and "12812345678" fails at the second digit.
				if (TextUtils.isEmpty(phone) || !m.find()) {
					Toast.makeText(mContext, "手机号格式不对", Toast.LENGTH_SHORT).show();
				} else {

					// The timer starts before the request, so the button stays locked even if
					// sending fails; both modes request the code with the same "2" argument.
					time.start();
					if (TextUtils.equals(isMobilePhoneVerify, "1")) {
						certificateService.getBindCode(phone, "2");
					} else if (TextUtils.equals(isMobilePhoneVerify, "0")) {
						certificateService.getBindCode(phone, "2");
					}
				}

			}
		});
	}

	private void initNext() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				UIHelper.hideKeyboard(CertificateActivity.this,
						getCurrentFocus());
				// Only emptiness is checked here; the code goes straight into the bind or unbind
				// request.
				code = et_code.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					if (TextUtils.equals(isMobilePhoneVerify, "1")) {
						certificateService.PhoneUnAuth(userName, pwd, code,
								phone, sessionId);
					} else if (TextUtils.equals(isMobilePhoneVerify, "0")) {
						certificateService.PhoneAuth(userName, pwd, code,
								phone, sessionId);
					}
				} else {
					Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * sessionId is stored before the status is read, so it is kept even when sending failed; a
	 * statu outside 0, 3, 4 and 5, including success, shows nothing.
	 */
	public void onEvent(BindCodeEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			sessionId = map.get("sessionId").toString();
			String statuStr = (String) map.get("statu");
			// Byte.parseByte needs a decimal string from -128 to 127; a null or non-numeric value
			// throws NumberFormatException.
			byte statu = Byte.parseByte(statuStr);
			switch (statu) {
			case 0:
				Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(mContext, "用户未注册", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "用户未绑定手机号", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		} else {

			Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void onEvent(VerifyCodeEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {

			String statuStr = (String) map.get("statu");
			byte statu = Byte.parseByte(statuStr);
			switch (statu) {
			case 0:
				Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// On status 1, the same request the Next button sends is sent again with the
				// current code, phone and sessionId.
				if (TextUtils.equals(isMobilePhoneVerify, "1")) {
					certificateService.PhoneUnAuth(userName, pwd, code, phone,
							sessionId);

				} else if (TextUtils.equals(isMobilePhoneVerify, "0")) {
					certificateService.PhoneAuth(userName, pwd, code, phone,
							sessionId);

				}
				break;
			case 3:
				Toast.makeText(mContext, "手机号未发送验证码", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(mContext, "验证码已过期", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "验证码输入错误", Toast.LENGTH_SHORT).show();
				break;
			}
		} else {

			Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void onEvent(PhoneAuthEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {

			String statuStr = (String) map.get("statu");
			byte statu = Byte.parseByte(statuStr);
			switch (statu) {
			case 0:
				Toast.makeText(mContext, "绑定失败,请重试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Stores the bound state under the same key name as the intent flag, then closes
				// the screen.
				sp.addOrModify("isMobilePhoneVerify", "1");
				Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(mContext, "手机号未发送验证码", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(mContext, "验证码已过期", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "验证码输入错误", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(mContext, "手机号已被其它用户绑定", Toast.LENGTH_SHORT)
						.show();
				break;
			case 7:
				Toast.makeText(mContext, "重复绑定", Toast.LENGTH_SHORT).show();
				break;
			}
		} else {

			Toast.makeText(mContext, "绑定失败,请重试！", Toast.LENGTH_SHORT).show();
		}
	}

	public void onEvent(PhoneUnAuthEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			String statuStr = (String) map.get("statu");
			byte statu = Byte.parseByte(statuStr);
			switch (statu) {
			case 0:
				Toast.makeText(mContext, "解绑失败,请重试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Stores the unbound state ("0") under the same key, then closes the screen.
				sp.addOrModify("isMobilePhoneVerify", "0");
				Toast.makeText(mContext, "解绑成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(mContext, "未绑定过手机", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, "手机号未发送验证码", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(mContext, "验证码已过期", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "验证码输入错误", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(mContext, "手机号错误", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(mContext, "手机号错误", Toast.LENGTH_SHORT).show();
				break;
			}
		} else {

			Toast.makeText(mContext, "解绑失败,请重试！", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Disables and greys btn_get on every tick, and restores its clickability with a new label and
	 * colour when the 60 seconds end.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get.setText("重新验证");
			btn_get.setClickable(true);
			btn_get.setBackgroundColor(Color.parseColor("#00B9AF"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_get.setClickable(false);
			btn_get.setText(millisUntilFinished / 1000 + "秒后重发");
			btn_get.setBackgroundColor(Color.parseColor("#AEAEAE"));
		}
	}
}
