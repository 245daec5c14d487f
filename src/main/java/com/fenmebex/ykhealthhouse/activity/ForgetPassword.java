/*
 * Collects an account name and hands it to the MessageVertify screen. onCreate binds the views in
 * findView before attaching click listeners, and onResume sets the title each time the screen
 * returns. The return button closes the screen, and the next-step button passes the trimmed,
 * non-empty name on and closes this screen.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;

/**
 * 忘记密码page
 * 
 */
public class ForgetPassword extends Activity implements View.OnClickListener {
	private Button btn_next_step;// 下一步按钮
	private EditText et_username; // 用户名
	private ImageButton common_return; // 返回
	private TextView common_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		// findView must run first, because the listener calls below use the fields it assigns.
		findView();
		common_return.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
	}

	/**
	 * 获取的当View的实例
	 */
	private void findView() {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);

		et_username = (EditText) findViewById(R.id.et_username);
		btn_next_step = (Button) findViewById(R.id.btn_next_step);
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.setTitle("填入账号", true);
	}

	/**
	 * Sets the shared title bar text and shows or hides its return button; onResume always calls
	 * it with true.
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
		case R.id.btn_next_step:
			// 获取用户名
			String userName = et_username.getText().toString().trim();
			// Whitespace-only input trims to empty, so it is rejected here with a toast and no
			// navigation.
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(getApplicationContext(), "未输入账号", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent toMessageVertify = new Intent(ForgetPassword.this,
						MessageVertify.class);
				toMessageVertify.putExtra("userName", userName);
				this.startActivity(toMessageVertify);
				// Finishing removes this screen from the back stack, so backing out of
				// MessageVertify skips it.
				this.finish();
			}

			break;
		default:
			break;
		}
	}

}
