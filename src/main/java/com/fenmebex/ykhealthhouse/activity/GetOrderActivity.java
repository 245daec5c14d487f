/*
 * Shows an order summary for a package before payment, combining the package details passed in the
 * starting Intent with the user's saved name, ID number and mobile number, masked for display.
 * onCreate reads stored credentials and profile first, then the Intent, then binds views, because
 * the view code hides rows based on both sources. Tapping submit shows a loading dialog and asks
 * ComboService for an order. The result arrives in onEvent, which dismisses that dialog and either
 * opens MyPayActivity with the server's order details or shows a failure toast.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.GetOrderEvent;
import com.fenmebex.ykhealthhouse.utils.AlipayUtil;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * 
 * This class is used to get order.
 *
 */
public class GetOrderActivity extends AppActivity {
	/**
	 * Package identifiers and display text copied from the starting Intent; studioId and packageId
	 * are sent with the order request.
	 */
	private String studioId;
	private String packageId;
	private String subject;
	private String body;
	private String price;
	/**
	 * Profile values from shared preferences; identification and phone are overwritten with masked
	 * copies in findView.
	 */
	private String person;
	private String identification;
	private String phone;

	private Context context;
	/**
	 * Login credentials read from preferences and passed with the order request; pwd stays null
	 * when decryption returns null.
	 */
	private String userName;
	private String pwd;

	private ImageButton ib_return;
	private Button submit;
	private LinearLayout ll_body;
	private LinearLayout ll_price;
	private LinearLayout ll_person;
	private LinearLayout ll_identification;
	private LinearLayout ll_phone;
	private TextView tv_subject;
	private TextView tv_body;
	private TextView tv_price;
	private TextView tv_person;
	private TextView tv_identification;
	private TextView tv_phone;
	/**
	 * Created on each submit tap and dismissed in onEvent.
	 */
	Dialog payDialog;

	private Intent intent;
	private ComboService comboService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		init();
	}

	/**
	 * Order matters: findView reads both the Intent extras and the preference values, so initData
	 * and initIntent must run before initView.
	 */
	private void init() {
		initData();
		initIntent();
		initView();
	}

	/**
	 * init data from last activity
	 */
	private void initIntent() {
		intent = getIntent();
		studioId = intent.getStringExtra("studioId");
		packageId = intent.getStringExtra("packageId");
		subject = intent.getStringExtra("subject");
		body = intent.getStringExtra("body");
		price = intent.getStringExtra("price");
	}

	/**
	 * init data from local
	 */
	private void initData() {
		context = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		// The stored password is kept encrypted and is only turned into a String when Decrypt
		// yields bytes.
		byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));
		if (pwdByte != null) {
			pwd = new String(pwdByte);
		}
		person = sp.getString("name", "");
		identification = sp.getString("idCard", "");
		phone = sp.getString("mobilePhone", "");
		comboService = new ComboService();
	}

	/**
	 * init the view
	 */
	private void initView() {
		findView();
		initReturn();
		initSubmit();
	}

	/**
	 * Find the view from the layout
	 */
	private void findView() {
		ib_return = (ImageButton) findViewById(R.id.ib_return);
		ll_body = (LinearLayout) findViewById(R.id.ll_body);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		ll_person = (LinearLayout) findViewById(R.id.ll_person);
		ll_identification = (LinearLayout) findViewById(R.id.ll_identification);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_body = (TextView) findViewById(R.id.tv_body);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_identification = (TextView) findViewById(R.id.tv_identification);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		submit = (Button) findViewById(R.id.submit);

		// Rows with no value are hidden rather than shown blank.
		if (TextUtils.isEmpty(body)) {
			ll_body.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(price)) {
			ll_price.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(person)) {
			ll_person.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(identification)) {
			ll_identification.setVisibility(View.GONE);
		} else {
			// Masks the ID number, keeping only the first and last character around sixteen
			// asterisks, e.g. 110101199001011234 becomes 1****************4.
			StringBuffer sb = new StringBuffer();
			sb.append(identification.substring(0, 1));
			sb.append("****************");
			sb.append(identification.substring(identification.length() - 1));
			identification = sb.toString();
		}
		if (TextUtils.isEmpty(phone)) {
			ll_phone.setVisibility(View.GONE);
		} else {
			// Keeps the first three and last four digits, e.g. 13812345678 becomes 138****5678.
			StringBuffer sb = new StringBuffer();
			sb.append(phone.substring(0, 3));
			sb.append("****");
			sb.append(phone.substring(phone.length() - 4));
			phone = sb.toString();
		}

		tv_subject.setText(TextUtils.isEmpty(subject) ? "" : subject);
		tv_body.setText(TextUtils.isEmpty(body) ? "" : body);
		// Appends the yuan suffix to the price, e.g. 199 shows as 199元.
		tv_price.setText(TextUtils.isEmpty(price) ? "" : (price + "元"));
		tv_person.setText(TextUtils.isEmpty(person) ? "" : person);
		tv_identification.setText(TextUtils.isEmpty(identification) ? ""
				: identification);
		tv_phone.setText(TextUtils.isEmpty(phone) ? "" : phone);
	}

	/**
	 * set the return button event
	 */
	private void initReturn() {
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * set the submit button event
	 */
	private void initSubmit() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays up until onEvent dismisses it when the order result arrives.
				payDialog = AlipayUtil.loadingDialog(context, "正在生成订单");
				payDialog.show();
				comboService.getOrder(userName, pwd, packageId,
						studioId);
			}
		});
	}

	/**
	 * handle the order result
	 */
	public void onEvent(GetOrderEvent event) {
		HashMap<String, Object> map = event.getMap();
		// Dismissing before checking the result means the loading dialog closes on every outcome,
		// success or failure.
		payDialog.dismiss();
		if (map != null) {
			String statuStr = (String) map.get("statu");
			// statu is a numeric string: 1 means the order was created and 0 means failure; any
			// other value closes the dialog with no message.
			byte statu = Byte.parseByte(statuStr);
			switch (statu) {
			case 1:
				// The payment screen gets the order number plus the package name, introduction and
				// price as returned by the server, not the values this screen received; this
				// screen then finishes, so going back from payment skips it.
				String out_trade_no = (String) map.get("ORDER_NO");
				String subject_serv = (String) map.get("PACKAGE_NAME");
				String body_serv = (String) map.get("PACKAGE_INTRODUCTION");
				String price_serv = (String) map.get("PACKAGE_PRICE");

				Intent intent = new Intent(context, MyPayActivity.class);
				intent.putExtra("orderno", out_trade_no);
				intent.putExtra("subject", subject_serv);
				intent.putExtra("body", body_serv);
				intent.putExtra("price", price_serv);
				startActivity(intent);
				finish();
				break;
			case 0:
				Toast.makeText(context, "生成订单失败！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		} else {
			// A null map also reports order creation failure.
			Toast.makeText(context, "生成订单失败！", Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	public void onBackPressed() {
		// Back behaves exactly like the return button, which finishes the activity.
		ib_return.performClick();
	}
}
