/*
 * Shows one service package's details. initData reads packageId and studioId from the launching
 * Intent and calls ComboService.getComboInfo, and the view setup inflates a loading stub. onEvent
 * hides that stub and, when the reply map's statu is "1", fills the name, introduction, price and
 * validity views and binds packageDetails to a ComboDetailsAdapter. The buy button forwards both
 * ids plus the loaded name, introduction and price to GetOrderActivity, so those extras stay null
 * until a successful reply has been handled.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.ComboDetailsAdapter;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.ComboInfoEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class ComboInfoActivity extends AppActivity {
	
	private TextView tv_combo_info_name,tv_combo_info_introduction,tv_combo_info_price,tv_combo_info_time;
	private ListView lv_combo_info;
	private ViewStub combo_info_LoadView;
	
	private ComboService comboService;
	private ComboDetailsAdapter comboDetailsAdapter;
	private Context mContext;
	private String packageId,studioId;

	/*存放套餐详情数据*/
	ArrayList<HashMap<String, Object>> infos = new ArrayList<HashMap<String,Object>>();

	String packageName,introduction,packagePrice,validityTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combo_info);
		init();
		
	}
	
	/**
	 * initData issues the info request before initView looks up the text views and list that
	 * onEvent later writes to.
	 */
	private void init() {
		initData();
		initView();
	}
	
	private void initData() {
		mContext = this;
		Intent intent = getIntent();
		packageId = intent.getStringExtra("packageId");
		studioId = intent.getStringExtra("studioId");
		comboService = new ComboService();
		comboService.getComboInfo(packageId);
	}
	
	private void initView() {
		findView();
		initReturn();
		initOrder();
		initViewStub();
		initListView();
	}
	
	private void findView() {
		tv_combo_info_name = (TextView) findViewById(R.id.tv_combo_info_name);
		tv_combo_info_introduction = (TextView) findViewById(R.id.tv_combo_info_introduction);
		tv_combo_info_price = (TextView) findViewById(R.id.tv_combo_info_price);
		tv_combo_info_time = (TextView) findViewById(R.id.tv_combo_info_time);
	}
	
	private void initReturn() {
		findViewById(R.id.ib_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ComboInfoActivity.this.finish();
			}
		});
	}
	
	private void initOrder() {
		findViewById(R.id.tv_combo_info_buy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// subject, body and price come from the fields onEvent filled; studioId is the one
				// this screen was opened with.
				Intent intent = new Intent(mContext, GetOrderActivity.class);
				intent.putExtra("studioId", studioId);
				intent.putExtra("packageId", packageId);
				intent.putExtra("subject", packageName);
				intent.putExtra("body", introduction);
				intent.putExtra("price", packagePrice);
				startActivity(intent);
			}
		});
	}
	
	private void initViewStub() {
		combo_info_LoadView = (ViewStub) findViewById(R.id.combo_info_LoadView);
		// The loading layout is inflated at start and hidden again in onEvent; after inflate,
		// setVisibility on the stub is applied to the inflated layout.
		if (!combo_info_LoadView.isShown()) {
			combo_info_LoadView.inflate();
			combo_info_LoadView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListView() {
		lv_combo_info = (ListView) findViewById(R.id.lv_combo_info);
	}
	
	/**
	 * Hides the loading view for any reply, including a null map, so a failed load leaves the
	 * screen with empty fields and no indicator.
	 */
	public void onEvent(ComboInfoEvent event) {
		HashMap<String,Object> map = event.getMap();
		combo_info_LoadView.setVisibility(View.GONE);
		if (map != null) {
			String statu = (String)map.get("statu");
			// Only statu "1" fills the screen; any other value leaves the views untouched.
			if ("1".equals(statu)) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>)map.get("PACKAGE_INFO");
				
				packageName = (String)data.get("packageName");
				introduction = (String)data.get("introduction");
				packagePrice = (String)data.get("packagePrice");
				validityTime = (String)data.get("validityTime");
				/**
				 * 上面的变量也用于跳转下单页面
				 */
				
				tv_combo_info_name.setText(!TextUtils.isEmpty(packageName) ? packageName : "");
				// Null or empty values are shown as an empty string.
				tv_combo_info_introduction.setText(!TextUtils.isEmpty(introduction) ? introduction : "");
				tv_combo_info_price.setText(!TextUtils.isEmpty(packagePrice) ? packagePrice : "");
				tv_combo_info_time.setText(!TextUtils.isEmpty(validityTime) ? validityTime : "");
				
				// The details list replaces infos and gets a new adapter on each successful reply.
				infos = (ArrayList<HashMap<String, Object>>)data.get("packageDetails");
				comboDetailsAdapter = new ComboDetailsAdapter(mContext, infos);
				lv_combo_info.setAdapter(comboDetailsAdapter);
			}
		}
	}

}
