/*
 * Pays one order whose number, subject, body and price arrive as intent extras. Each pay button
 * sends the order number, with the stored user id and password, to the matching ComboService call
 * and locks all three buttons. The result comes back as a PayEvent, AliPayEvent or WxPayEvent,
 * each handled by showPayResult, which unlocks the buttons and either finishes on success or shows
 * why not.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.AliPayEvent;
import com.fenmebex.ykhealthhouse.event.PayEvent;
import com.fenmebex.ykhealthhouse.event.WxPayEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;

import java.util.HashMap;

/**
 * 支付订单: 显示订单信息, 选择支付宝/银联/微信支付. 订单已支付时以结果码 0xC002 返回
 * (Consulation 以此判断咨询费已付).
 */
public class MyPayActivity extends AppActivity implements View.OnClickListener {

	/** Consulation.onActivityResult treats 49154 as paid. */
	public static final int RESULT_PAID = 0xC002;

	private String orderNo, subject, body, price;
	private String userId, pwd;
	private TextView tv_pay_result;
	private Button btn_alipay, btn_unionpay, btn_wxpay;
	private ComboService comboService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setTitle("支付", true);

		orderNo = getIntent().getStringExtra("orderno");
		subject = getIntent().getStringExtra("subject");
		body = getIntent().getStringExtra("body");
		price = getIntent().getStringExtra("price");

		userId = sp.getString("userId", "");
		// The password is stored encrypted; if Decrypt returns null, pwd stays null and is sent as
		// such.
		byte[] tmp = Encryption.Decrypt(sp.getString("pwd", ""));
		if (tmp != null) {
			pwd = new String(tmp);
		}
		comboService = new ComboService();

		((TextView) findViewById(R.id.tv_pay_orderno)).setText(orderNo);
		((TextView) findViewById(R.id.tv_pay_subject)).setText(subject);
		((TextView) findViewById(R.id.tv_pay_body)).setText(body);
		((TextView) findViewById(R.id.tv_pay_price)).setText(price + "元");
		tv_pay_result = (TextView) findViewById(R.id.tv_pay_result);
		btn_alipay = (Button) findViewById(R.id.btn_alipay);
		btn_unionpay = (Button) findViewById(R.id.btn_unionpay);
		btn_wxpay = (Button) findViewById(R.id.btn_wxpay);
		btn_alipay.setOnClickListener(this);
		btn_unionpay.setOnClickListener(this);
		btn_wxpay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alipay:
			// Locks all buttons first, so only one payment request runs until a result event
			// unlocks them.
			setPaying(true);
			comboService.alipay(userId, pwd, orderNo);
			break;
		case R.id.btn_unionpay:
			setPaying(true);
			comboService.unionPay(userId, pwd, orderNo);
			break;
		case R.id.btn_wxpay:
			setPaying(true);
			comboService.wechatpay(userId, pwd, orderNo);
			break;
		default:
			break;
		}
	}

	/** 银联支付结果 */
	public void onEvent(PayEvent event) {
		// The three events share one handler; only their origin differs.
		showPayResult(event.getMap());
	}

	/** 支付宝支付结果 */
	public void onEvent(AliPayEvent event) {
		showPayResult(event.getMap());
	}

	/** 微信支付结果 */
	public void onEvent(WxPayEvent event) {
		showPayResult(event.getMap());
	}

	private void setPaying(boolean paying) {
		btn_alipay.setEnabled(!paying);
		btn_unionpay.setEnabled(!paying);
		btn_wxpay.setEnabled(!paying);
		// Unlocking leaves the text alone; showPayResult replaces it.
		if (paying) {
			tv_pay_result.setText("正在支付...");
		}
	}

	/**
	 * statu "1": the order is paid; "2": the order is still unpaid; anything else: refused. A null
	 * map means the request failed.
	 */
	private void showPayResult(HashMap<String, Object> map) {
		// Unlocks first on every path, including a failed request.
		setPaying(false);
		String message;
		if (map == null) {
			message = "网络请求失败";
		} else {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				// Only this branch sets a result; on any other exit, the caller gets the default
				// RESULT_CANCELED.
				setResult(RESULT_PAID);
				finish();
				// return skips the tip text, since the page is closing.
				return;
			} else if ("2".equals(statu)) {
				message = "订单未支付";
			} else {
				message = "支付失败";
			}
		}
		// For example, statu "2" shows 订单未支付 both in the tip line and as a toast.
		tv_pay_result.setText(message);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
