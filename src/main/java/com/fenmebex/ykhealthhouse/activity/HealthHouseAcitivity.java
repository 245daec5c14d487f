/*
 * Login page shown under the 健康小屋 tab while no user is logged in. A name/password login goes
 * through UserLoginService; a QQ or WeChat login goes first through UMSignIn, then through
 * UserOtherLoginService. Either success opens HealthHouseFirst and finishes this page, so back
 * does not return to it. Failures are shown as text in tv_login_tip, which each new attempt clears
 * first.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.appservice.UserOtherLoginService;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.umeng.socialize.UMSignIn;

/**
 * 健康小屋 (未登录): 登录页. 登录成功后进入个人主页 HealthHouseFirst.
 */
public class HealthHouseAcitivity extends MainActivity {

	private EditText et_login_username, et_login_password;
	private Button btn_login;
	private TextView tv_login_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthhouse_main);
		// The title bar and bottom-tab fields are inherited; this page binds them from its own
		// layout before setTitle.
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		healthWiki = (RadioButton) findViewById(R.id.rb_health_wiki);
		healthHospital = (RadioButton) findViewById(R.id.rb_health_hospital);
		familydoctor = (RadioButton) findViewById(R.id.rb_family_doctor);
		healthService = (RadioButton) findViewById(R.id.rb_health_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);
		setTitle("健康小屋", false);

		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		tv_login_tip = (TextView) findViewById(R.id.tv_login_tip);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.btn_login_qq).setOnClickListener(this);
		findViewById(R.id.btn_login_weixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The shared bottom tabs are handled first, as in EncyclopediaActivity.
		super.onClick(v);
		// Tab ids are not in this switch and fall to default.
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_forget_password:
			Intent toForgetPassword = new Intent(this, ForgetPassword.class);
			startActivity(toForgetPassword);
			break;
		case R.id.btn_login_qq:
			otherLogin(UMSignIn.QQ);
			break;
		case R.id.btn_login_weixin:
			otherLogin(UMSignIn.WEIXIN);
			break;
		default:
			break;
		}
	}

	private void login() {
		// Hidden before validation, so it also closes when a field is empty.
		UIHelper.hideKeyboard(this, et_login_password);
		// Trimmed, so input of only spaces counts as empty and is stopped below.
		String userName = et_login_username.getText().toString().trim();
		String password = et_login_password.getText().toString().trim();
		// Checked in order: with both fields empty, only the user name message is shown.
		if (TextUtils.isEmpty(userName)) {
			tv_login_tip.setText("用户名不能为空");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			tv_login_tip.setText("密码不能为空");
			return;
		}
		tv_login_tip.setText("");
		// mobileRegisterUser registers an unknown user name, so the button reads "注册/登录".
		new UserLoginService(this, userName, password).setLoginListener(
				new UserLoginService.LoginListener() {

					@Override
					public void onStart() {
						// The button stays disabled until onSuccess or onFailure, so repeated taps
						// cannot start a second login.
						btn_login.setText("登录中...");
						btn_login.setEnabled(false);
					}

					@Override
					public void onSuccess(boolean isLogin) {
						btn_login.setText("登录成功");
						btn_login.setEnabled(true);
						Intent intent = new Intent(HealthHouseAcitivity.this,
								HealthHouseFirst.class);
						startActivity(intent);
						// No transition animation, and finish drops the login page from the back
						// stack.
						overridePendingTransition(0, 0);
						finish();
					}

					@Override
					public void onFailure(int statu) {
						// Status codes without a case, such as 1, leave the tip empty, since it
						// was cleared before the request.
						switch (statu) {
						case -1:
							tv_login_tip.setText("登录失败");
							break;
						case 0:
							tv_login_tip.setText("服务器拒绝");
							break;
						case 2:
							tv_login_tip.setText("密码错误，可以重新输入或重置密码");
							break;
						case 3:
							tv_login_tip.setText("此账号已被禁用");
							break;
						case 4:
							tv_login_tip.setText("非小屋账号登录");
							break;
						case 5:
							tv_login_tip.setText("此小屋已被禁用");
							break;
						default:
							break;
						}
						// Restores the idle label and re-enables the button for another try.
						btn_login.setText("注册/登录");
						btn_login.setEnabled(true);
					}
				}).login();
	}

	/** 第三方登录: 社会化登录给出姓名、性别、openId 和平台, 再由 UserOtherLoginService 登录 */
	private void otherLogin(String platform) {
		// Clears any message left by an earlier attempt before the sign-in starts.
		tv_login_tip.setText("");
		UMSignIn.signIn(platform, new UMSignIn.SignInListener() {

			@Override
			public void onComplete(String name, String sex, String openId, String platform) {
				new UserOtherLoginService(HealthHouseAcitivity.this, name, sex, openId, platform).setLoginListener(
						new UserOtherLoginService.LoginListener() {

							@Override
							public void onSuccess(boolean isLogin) {
								startActivity(new Intent(HealthHouseAcitivity.this, HealthHouseFirst.class));
								overridePendingTransition(0, 0);
								finish();
							}

							@Override
							public void onFailure(int status) {
								// The QQ and WeChat buttons are never disabled, so only the tip
								// needs setting here.
								tv_login_tip.setText("登录失败");
							}
						}).login();
			}
		});
	}
}
