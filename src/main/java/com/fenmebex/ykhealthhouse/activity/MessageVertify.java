/*
 * Lets a user set a new password with an SMS verification code. userName comes from the launching
 * Intent. The code button starts a 60-second countdown and asks CertificateService for a code, and
 * the BindCodeEvent result supplies sessionId and mobilePhone. The next-step button sends name,
 * password, phone, code and session to modifyPwd, and the ModifyPwdEvent result either shows a
 * toast or, on status 1, closes the screen.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.CertificateService;
import com.fenmebex.ykhealthhouse.event.BindCodeEvent;
import com.fenmebex.ykhealthhouse.event.ModifyPwdEvent;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import java.util.HashMap;

public class MessageVertify extends AppActivity {
	private Context mContext;
	private CertificateService certificateService;

	private TextView tv_have_send;
	private EditText et_verify_code;
	private Button btn_next_code;
	private EditText et_new_password;
	private Button btn_next_step;
	/** 倒计时 */
	private TimeCount time;
	/** 用户名 */
	private String userName;
	/** session */
	private String sessionId;
	/** 手机号 */
	private String mobilePhone;
	/** 验证码 */
	private String code;
	/** 新密码 */
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_verify);
		init();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating the button after the screen is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/** 初始化 */
	private void init() {
		initData();
		// Must run before initView, because initName displays userName.
		initIntent();
		initView();
		setTitle("设置新密码", true);

	}

	/** 初始化数据 */
	private void initData() {
		mContext = this;
		certificateService = new CertificateService();
	}

	/** 初始化页面跳转数据 */
	private void initIntent() {
		userName = getIntent().getStringExtra("userName");
	}

	/** 初始化页面 */
	private void initView() {
		findView();
		initName();
		initGet();
		initNext();
	}

	/** 获取页面组件 */
	private void findView() {
		tv_have_send = (TextView) findViewById(R.id.tv_have_send);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		btn_next_code = (Button) findViewById(R.id.btn_next_code);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
	}

	/** 初始化名字 */
	private void initName() {
		tv_have_send.setText(userName);
	}

	/** 获取验证码 */
	private void initGet() {
		// The total is 60000 ms and each tick is 1000 ms; the same timer object is restarted on
		// each click.
		time = new TimeCount(60000, 1000);
		btn_next_code.setText("获取验证码");
		btn_next_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The countdown starts before any result arrives, so the button locks even if the
				// request later fails.
				time.start();
				certificateService.getBindCode(userName, "1");
			}
		});
	}

	/** 下一步 */
	private void initNext() {
		btn_next_step.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UIHelper.hideKeyboard(MessageVertify.this, getCurrentFocus());
				newPassword = et_new_password.getText().toString().trim();
				code = et_verify_code.getText().toString().trim();
				// Both inputs are trimmed. The code is checked first, so with both empty only the
				// code prompt appears.
				if (!TextUtils.isEmpty(code)) {
					if (!TextUtils.isEmpty(newPassword)) {
						// sessionId and mobilePhone stay null until a BindCodeEvent with a map has
						// arrived, and they are passed on as they are.
						certificateService.modifyPwd(userName, newPassword, mobilePhone, code, sessionId);
					} else {
						Toast.makeText(mContext, "请输入新密码！", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 发送验证码返回
	 * 
	 * @param event
	 */
	public void onEvent(BindCodeEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			// Calling toString on a missing key throws a NullPointerException.
			sessionId = map.get("sessionId").toString();
			mobilePhone = map.get("mobilePhone").toString();

			String statuStr = (String) map.get("statu");
			// parseByte throws NumberFormatException for a missing or non-numeric statu. Statuses
			// not listed, such as 1 or 2, show no message.
			byte status = Byte.parseByte(statuStr);
			switch (status) {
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
				Toast.makeText(mContext, "用户未绑定手机号", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		} else {
			Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送新密码返回
	 * 
	 * @param event
	 */
	public void onEvent(ModifyPwdEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {

			String statuStr = (String) map.get("statu");
			byte status = Byte.parseByte(statuStr);
			switch (status) {
			case 0:
				Toast.makeText(mContext, "新密码设置请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "新密码设置成功", Toast.LENGTH_SHORT).show();
				// Status 1 is the only result that closes the screen.
				finish();
				break;
			case 2:
				Toast.makeText(mContext, "您输入的账号有误，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, "手机号未发送验证码", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(mContext, "验证码已过期", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, "验证码输入错误", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(mContext, "此用户不存在", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(mContext, "新密码设置请求失败", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * 这里是验证码倒计时重放的内部函数
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs when the 60 seconds end and makes the button clickable again.
			btn_next_code.setText("重新验证");
			btn_next_code.setClickable(true);
			btn_next_code.setBackgroundColor(Color.parseColor("#00B9AF"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_next_code.setClickable(false);
			// Uses integer division. Example: 59400 ms left shows "59秒后重发".
			btn_next_code.setText(millisUntilFinished / 1000 + "秒后重发");
			btn_next_code.setBackgroundColor(Color.parseColor("#AEAEAE"));
		}
	}
}
