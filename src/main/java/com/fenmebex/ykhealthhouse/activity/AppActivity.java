/*
 * Base activity that other screens extend for shared behaviour. onCreate registers the instance
 * with the default EventBus and onDestroy unregisters it, and postEvent posts through the same
 * bus. onResume and onPause report page start and end to StatService under the subclass's simple
 * name. setTitle fills the shared title bar when the layout has one. onClick handles the old
 * bottom tab bar by starting the target screen and finishing the current one.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import de.greenrobot.event.EventBus;

public class AppActivity extends Activity implements OnClickListener {
	Utilities utilities;
	protected SharedPreferencesUtil sp;
	// 旧版标签页 (DiseaseActivity, HealthListActivity) 的底部标签
	protected RadioButton disease, healthInfo, service, healthHome;
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// A failing register is only logged, and utilities is assigned only when registration
		// succeeds.
		try {
			EventBus.getDefault().register(this);
			Log.i(TAG, getClass().getSimpleName() + " register EventBus");
			utilities = Utilities.getInstance();
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}

	}

	/** 发出EventBus事件 */
	public void postEvent(Object event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * Looks up the shared title bar views in the current layout, so it must be called after
	 * setContentView. Without those views it returns quietly.
	 */
	protected void setTitle(String title, boolean isReturn) {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		if (common_title == null) {
			return;
		}
		common_title.setText(title);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		if (common_return == null) {
			return;
		}
		// Without a return button the title is centred; with one it is left-aligned beside the
		// button, which closes the screen.
		if (!isReturn) {
			common_return.setVisibility(View.INVISIBLE);
			common_title.setGravity(Gravity.CENTER);
		} else {
			common_return.setVisibility(View.VISIBLE);
			common_return.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
			common_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	private ImageButton common_return;
	private TextView common_title;

	/**
	 * 旧版底部标签: 在疾病百科, 健康资讯, 服务和健康小屋之间切换.
	 */
	@Override
	public void onClick(View v) {
		// Stays null when the tapped tab is already the current screen or the id is unknown, so
		// nothing happens.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rb_disease_all:
			if (!(this instanceof DiseaseActivity)) {
				intent = new Intent(this, DiseaseActivity.class);
			}
			break;
		case R.id.rb_health_info:
			if (!(this instanceof HealthListActivity)) {
				intent = new Intent(this, HealthListActivity.class);
			}
			break;
		case R.id.rb_service:
			intent = new Intent(this, ServiceMainActivity.class);
			break;
		// The target depends on the login state at tap time: HealthHouseFirst when logged in,
		// otherwise HealthHouseAcitivity.
		case R.id.rb_healthhome:
			intent = new Intent(this, AppApplication.getInstance().isLogin() ? HealthHouseFirst.class
					: HealthHouseAcitivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
			// A transition of (0, 0) switches tabs without animation, and finish() removes the old
			// tab screen from the back stack.
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * 统计进入
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The subclass's simple name is the page key, and onPause ends the page under the same
		// key.
		StatService.trackBeginPage(this, getClass().getSimpleName());
	}

	@Override
	protected void onPause() {

		super.onPause();
		StatService.onPause(this);
		StatService.trackEndPage(this, getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
