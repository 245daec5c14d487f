/*
 * Shows one hospital registration order. On create it reads the stored user name, the decrypted
 * password, and the reservation id and status passed in the Intent. It sets the header's icon,
 * text and colour from that status, then fetches the order from the "mobileReservationDetail"
 * service and fills the detail rows. The header look is set from the Intent before the reply
 * arrives, while the rows and the order number wait for it. A loading stub inflated in initView
 * stays visible until either callback hides it. The scroll view and header are made visible only
 * when the reply's status is 1.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class HospitalMyDetailActivity extends Activity implements
		OnClickListener {
	private Context context;
	private ImageButton ib_common_return;
	private TextView tv_family_re_1,tv_family_re_2,tv_family_re_3,tv_family_re_4,tv_family_re_5,tv_family_re_6,tv_family_re_7,tv_family_re_8,tv_family_re_9,tv_family_re_10,tv_family_re_11,tv_family_re_12,tv_family_re_13;
	private TextView tv_re_a,tv_re_b;
	/**
	 * Sent as the request's reservationId; it is null if the Intent carried none.
	 */
	private String reservationId;
	private ScrollView sv_re_a;
	private LinearLayout ll_register_back;
	private ImageView iv_register_image;
	private TextView tv_text_select;
	private ViewStub vsLoadView;
	/**
	 * Status taken from the Intent, 0 when absent; initView treats 3, 8 and 9 specially and every
	 * other value as in progress.
	 */
	private int reservationStatus;
	private SharedPreferencesUtil sp;
	private String userName;
	/**
	 * Holds the decrypted stored password; it stays null when Encryption.Decrypt returns null and
	 * is then sent as null.
	 */
	private String pwd;
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_my_detail);
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		Intent intent = getIntent();
		reservationId = intent.getStringExtra("reservationId");
		reservationStatus = intent.getIntExtra("reservationStatus", 0);
		// Decrypts the saved "pwd" preference; a missing preference reaches Decrypt as an empty
		// string.
		byte[] buffer = Encryption.Decrypt(sp.getString("pwd", ""));
		if (buffer != null) {
			pwd = new String(buffer);
		}
		context = this;
		// Order matters: findView must fill the view fields before initView uses them, and
		// getData's callbacks write into those same fields.
		findView();
		initView();
		getData();
	}

	// 找控件
	private void findView() {
		tv_family_re_1 = (TextView) findViewById(R.id.tv_family_re_1);
		tv_family_re_2 = (TextView) findViewById(R.id.tv_family_re_2);
		tv_family_re_3 = (TextView) findViewById(R.id.tv_family_re_3);
		tv_family_re_4 = (TextView) findViewById(R.id.tv_family_re_4);
		tv_family_re_5 = (TextView) findViewById(R.id.tv_family_re_5);
		tv_family_re_6 = (TextView) findViewById(R.id.tv_family_re_6);
		tv_family_re_7 = (TextView) findViewById(R.id.tv_family_re_7);
		tv_family_re_8 = (TextView) findViewById(R.id.tv_family_re_8);
		tv_family_re_9 = (TextView) findViewById(R.id.tv_family_re_9);
		tv_family_re_10 = (TextView) findViewById(R.id.tv_family_re_10);
		tv_family_re_11 = (TextView) findViewById(R.id.tv_family_re_11);
		tv_family_re_12 = (TextView) findViewById(R.id.tv_family_re_12);
		tv_family_re_13 = (TextView) findViewById(R.id.tv_family_re_13);
		
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		ll_register_back = (LinearLayout) findViewById(R.id.ll_register_back);
		iv_register_image = (ImageView) findViewById(R.id.iv_register_image);
		tv_text_select = (TextView) findViewById(R.id.tv_text_select);
		tv_re_a = (TextView) findViewById(R.id.tv_re_a);
		tv_re_b = (TextView) findViewById(R.id.tv_re_b);
		sv_re_a = (ScrollView) findViewById(R.id.sv_re_a);
	}

	// 初始化
	private void initView() {
		ib_common_return.setOnClickListener(this);
		// The stub is looked up here rather than in findView; inflate runs only while it is not
		// shown, because a ViewStub can be inflated only once.
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		// 根据订单状态切换图标、文字和背景
		if (reservationStatus == 3) {
			iv_register_image.setImageResource(R.drawable.callback_white_do);
			tv_text_select.setText("已挂号");
			ll_register_back.setBackgroundResource(R.color.register_detail_red);

		} else if (reservationStatus == 8) {
			iv_register_image.setImageResource(R.drawable.callback_white_no);
			tv_text_select.setText("挂号失败");
			ll_register_back
					.setBackgroundResource(R.color.register_detail_gray);

		} else if (reservationStatus == 9) {
			iv_register_image.setImageResource(R.drawable.callback_white_no);
			tv_text_select.setText("挂号已取消");
			ll_register_back
					.setBackgroundResource(R.color.register_detail_gray);

		} else {
			iv_register_image.setImageResource(R.drawable.callback_white_in);
			tv_text_select.setText("挂号中");
			ll_register_back.setBackgroundResource(R.color.register_detail_green);
		}

	}

	/**
	 * Sends userName, pwd and reservationId through AsyncHttp. The reply comes back in onFail or
	 * onSuccess, and both hide the loading stub.
	 */
	private synchronized void getData() {
		@SuppressWarnings("rawtypes")
		HashMap map = new HashMap();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("reservationId", reservationId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		@SuppressWarnings("rawtypes")
		AsyncHttp ah1 = new AsyncHttp("mobileReservationDetail", parm, 1) {

			@Override
			public void onFail(Object reult) {
				vsLoadView.setVisibility(View.GONE);
				tv_re_b.setVisibility(View.VISIBLE);
				tv_re_b.setText("网络无连接");
			}

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String) resultMap.get("statu");
				// The reply's "statu" string picks the branch. Byte.parseByte throws
				// NumberFormatException if it is missing or not a number. Values other than 1 and
				// 0 only hide the loader.
				byte status = Byte.parseByte(statuStr);
				vsLoadView.setVisibility(View.GONE);
				switch (status) {
				case 1:
					ll_register_back.setVisibility(View.VISIBLE);
					sv_re_a.setVisibility(View.VISIBLE);
					// Every field is read from the nested "reservation" map and cast to String, so
					// each entry must be a String or null. The order number fills both the header
					// text and the first row.
					HashMap<String, Object> map = (HashMap<String, Object>) resultMap
							.get("reservation");
					String orderCreateTime = (String) map
							.get("orderCreateTime");
					String reservationAmt = (String) map.get("reservationAmt");
					String reservationDateStr = (String) map
							.get("reservationDateStr");
					String orderNo = (String) map.get("orderNo");
					String reservationSex = (String) map.get("reservationSex");
					String reservationStatuStr = (String) map
							.get("reservationStatuStr");
					String reservationIdcard = (String) map
							.get("reservationIdcard");
					String reservationName = (String) map
							.get("reservationName");
					String address = (String) map.get("address");
					String department = (String) map.get("department");
					String name = (String) map.get("name");
					String reservationMobile = (String) map
							.get("reservationMobile");
					String hospital = (String) map.get("hospital");
					tv_re_a.setText(orderNo);
					tv_family_re_1.setText(orderNo);
					tv_family_re_2.setText(orderCreateTime);
					tv_family_re_3.setText(reservationStatuStr);
					tv_family_re_4.setText(reservationName);
					tv_family_re_5.setText(reservationMobile);
					tv_family_re_6.setText(reservationSex);
					tv_family_re_7.setText(reservationIdcard);
					tv_family_re_8.setText(hospital);
					tv_family_re_9.setText(address);
					tv_family_re_10.setText(department);
					tv_family_re_11.setText(name);
					tv_family_re_12.setText(reservationDateStr);
					tv_family_re_13.setText(reservationAmt);
					break;
				// When the server reports a failure, a failure message goes into tv_re_b and a
				// short toast is shown.
				case 0:
					vsLoadView.setVisibility(View.GONE);
					tv_re_b.setVisibility(View.VISIBLE);
					tv_re_b.setText("信息获取失败");
					Toast.makeText(getApplicationContext(), "获取失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		ah1.execute();
	}

	/**
	 * Maps 1 to the grey "no" look, 2 to the green "in" look, and any other value to the red "do"
	 * look.
	 */
	private void changeView(int type) {
		if (type == 1) {
			ll_register_back.setBackgroundColor(R.color.register_detail_gray);
			iv_register_image.setImageResource(R.drawable.callback_white_no);
		} else if (type == 2) {
			ll_register_back.setBackgroundColor(R.color.register_detail_green);
			iv_register_image.setImageResource(R.drawable.callback_white_in);
		} else {
			ll_register_back.setBackgroundColor(R.color.register_detail_red);
			iv_register_image.setImageResource(R.drawable.callback_white_do);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			finish();
			break;
		}
	}

}
