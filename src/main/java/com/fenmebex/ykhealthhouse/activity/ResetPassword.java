/*
 * Lets a signed-in user change their password. The stored user name and encrypted password are
 * read from shared preferences, and the stored password is decrypted for comparison. Nested checks
 * run in a fixed order, and the first failing one shows a toast: the old password matches, no
 * field is empty, the new password differs from the old, the confirmation matches, and the new
 * password fits the allowed pattern. Only then is "mobileEditPwd" requested through AsyncHttp. On
 * status 1 the stored password is replaced with the encrypted new one and the screen closes.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPassword extends Activity implements View.OnClickListener {

	private EditText oldPassword;
	private EditText newPassword;
	private EditText rePassword;
	private Button btn_quick_search_submit;
	private ImageButton common_return;
	private TextView common_title;
	private SharedPreferencesUtil sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chang_password);
		findView();
		// The preferences helper is needed later, when onClick reads the stored credentials.
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// setTitle also attaches the return button's listener, so only the submit button is wired
		// up separately.
		setTitle("修改密码", true);

		btn_quick_search_submit.setOnClickListener(this);
	}

	private void findView() {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		btn_quick_search_submit = (Button) findViewById(R.id.btn_quick_search_submit);
		oldPassword = (EditText) findViewById(R.id.et_current_password);
		newPassword = (EditText) findViewById(R.id.et_new_password);
		rePassword = (EditText) findViewById(R.id.et_sure_password);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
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
			finish();
			break;

		case R.id.btn_quick_search_submit:
			final String newPasswordText = newPassword.getText().toString()
					.trim();
			final String oldPasswordText = oldPassword.getText().toString()
					.trim();
			final String rePasswordText = rePassword.getText().toString()
					.trim();
			String userName = sp.getString("userName", "");
			String pwd = sp.getString("pwd", "");
			// The whole string must be 6 to 20 characters, each a letter, digit, space or one of !
			// @ # $ % ? _ . For example, "abc123" matches, "abc12" is too short, and "abc-123"
			// fails on '-'.
			Pattern p = Pattern.compile("^([a-zA-Z0-9! @ # $ % ?_.]){6,20}$");
			Matcher m = p.matcher(newPasswordText);

			// The decrypted bytes become a String with the platform default charset before being
			// compared with the typed old password.
			String pwd1 = new String(Encryption.Decrypt(pwd));
			// An empty decrypted value gives the same "incorrect original password" toast as a
			// mismatch.
			if (!TextUtils.isEmpty(pwd1)) {
				// Because pwd1 is non-empty here, an empty old-password field already fails this
				// comparison before the emptiness check below.
				if (pwd1.equals(oldPasswordText)) {
					if (TextUtils.isEmpty(newPasswordText)
							|| TextUtils.isEmpty(oldPasswordText)
							|| TextUtils.isEmpty(rePasswordText)) {
						Toast.makeText(getApplicationContext(), "输入框内容不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						// A new password equal to the stored one is rejected before the
						// confirmation is compared.
						if (pwd1.equals(newPasswordText)) {
							Toast.makeText(getApplicationContext(), "新密码与旧密码一致",
									Toast.LENGTH_SHORT).show();
						} else {
							if (newPasswordText.equals(rePasswordText)) {

								// The matcher was built earlier from the new password; with ^ and
								// $ anchors, find() succeeds only when the entire text matches.
								boolean rs = m.find();	

								if (rs) {


									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("userName", userName);
									// The typed old and new passwords are sent as plain text.
									// Encryption applies only to the value stored in preferences.
									map.put("pwd", oldPasswordText);
									map.put("newPwd", newPasswordText);


									MyParcel parm = new MyParcel();
									parm.setMap(map);

									AsyncHttp ah = new AsyncHttp(
											"mobileEditPwd", parm, 0) {

										@Override
										public void onFail(Object reult) {
											Toast.makeText(
													getApplicationContext(),
													"修改失败", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onSuccess(Object reult) {
											Map<String, String> rs = (Map<String, String>) reult;
											String statuStr = rs.get("statu");

											byte status = Byte
													.parseByte(statuStr);

											// Only 1 and 5 are handled, so any other status gives
											// no feedback and leaves the screen open.
											switch (status) {

											case 1:
												Toast.makeText(
														getApplicationContext(),
														"密码修改成功", Toast.LENGTH_SHORT).show();
												// Storing the encrypted new password means a later
												// change on this device compares against it.
												// newPasswordText is final so this callback can
												// capture it.
												sp.addOrModify(
														"pwd",
														Encryption
																.Encrypt(newPasswordText
																		.getBytes()));

												finish();
												break;

											case 5:
												Toast.makeText(
														getApplicationContext(),
														"修改失败", Toast.LENGTH_SHORT).show();
												break;

											}
										}
									};
									ah.execute();

								} else {

									Toast.makeText(getApplicationContext(),
											"您输入的密码不符合要求,请按提示设置密码位数", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"新设置的密码两次输入不一致", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "您输入的原始密码不正确", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "您输入的原始密码不正确", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}
	}

}
