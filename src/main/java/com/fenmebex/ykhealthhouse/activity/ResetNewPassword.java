/*
 * Lets the user set a new password after a verification code was issued, using the verifyCode and
 * userName passed in the intent. Submitting sends the trimmed new password, the code and the user
 * name (also used as the phone) to the "mobileReturnPwd" request through AsyncHttp. The submit
 * button is disabled while the request runs and re-enabled by either callback. A status of 1 opens
 * HealthHouseAcitivity and closes this screen, while other known statuses show a toast.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class ResetNewPassword extends Activity implements View.OnClickListener {

	private EditText et_new_password;
	private TextView tv_back_login;
	private SharedPreferencesUtil sp;
	private String verifyCode;
	private String userName;
	private String newPassword;
	private ImageButton common_return;
	private TextView common_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		setContentView(R.layout.set_new_password);

		Intent intent = getIntent();
		// Both extras are sent back unchanged in the request built in onClick.
		verifyCode = intent.getStringExtra("verifyCode");
		userName = intent.getStringExtra("userName");

		findView();
	}

	private void findView() {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		tv_back_login = (TextView) findViewById(R.id.tv_back_login);

	}

	protected void onResume() {

		super.onResume();
		setTitle("设置新密码", true);
		tv_back_login.setText("提交新密码");
		common_return.setOnClickListener(this);
		tv_back_login.setOnClickListener(this);
	}

	/**
	 * Shows or hides the return button and attaches this activity as its click handler.
	 */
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
			finish();
			break;
		case R.id.tv_back_login:
			// Disabling the button blocks repeated submissions until onFail or onSuccess
			// re-enables it.
			tv_back_login.setEnabled(false);

			newPassword = et_new_password.getText().toString().trim();

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userName", userName);
			// The same user name value fills both the "userName" and "phone" fields.
			map.put("phone", userName);
			map.put("newPwd", newPassword);
			map.put("sendVerifyCode", verifyCode);

			MyParcel parm = new MyParcel();
			parm.setMap(map);

			AsyncHttp ah = new AsyncHttp("mobileReturnPwd", parm, 0) {
				@Override
				protected void onPreExecute() {
					// AsyncHttp.resultSynSession(false) is called before the base class's
					// onPreExecute runs.
					AsyncHttp.resultSynSession(false);
					super.onPreExecute();
				}

				@Override
				public void onFail(Object reult) {
					tv_back_login.setEnabled(true);
					// A duration of 0 equals Toast.LENGTH_SHORT, and the same holds for the toasts
					// below.
					Toast.makeText(getApplicationContext(),
							"未获取到网络数据", 0).show();
				}

				@Override
				public void onSuccess(Object reult) {
					Map<String, String> rs = (Map<String, String>) reult;
					String statuStr = rs.get("statu");
					byte status = Byte.parseByte(statuStr);
					// Re-enabling happens before the switch, so the button becomes usable again
					// for every status, including unlisted ones.
					tv_back_login.setEnabled(true);

					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(),
								"新密码设置请求失败", 0).show();
						break;

					case 1:
						// On status 1 the app moves to HealthHouseAcitivity, and finish() drops
						// this screen from the back stack.
						Intent toForgetPassword = new Intent(
								ResetNewPassword.this,
								HealthHouseAcitivity.class);
						startActivity(toForgetPassword);
						finish();

						break;
					case 2:
						Toast.makeText(getApplicationContext(),
								"您输入的账号有误，请重新输入", 0).show();
						break;
					case 3:
						Toast.makeText(getApplicationContext(),
								"手机号未发送验证码", 0).show();
						break;
					case 4:
						Toast.makeText(getApplicationContext(),
								"验证码已过期", 0).show();
						break;
					case 5:
						Toast.makeText(getApplicationContext(),
								"验证码输入错误", 0).show();
						break;
					case 6:
						Toast.makeText(getApplicationContext(),
								"此用户不存在", 0).show();
						break;
					}
				}

			};
			ah.execute();
			break;
		}

	}

}
