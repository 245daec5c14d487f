/*
 * Waits SPLASH_DELAY (1500 ms) on a handler, then reads firstuse (default "on") and starts either
 * the guide or the service tab. It finishes itself so that Back does not return here. onDestroy
 * removes the pending runnable, so leaving the splash early does not launch the next screen
 * afterwards.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

/**
 * 启动页: 显示片刻后, 首次使用(firstuse 不是 "off")进入引导页, 否则进入服务首页.
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_DELAY = 1500;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();

	private Runnable goNext = new Runnable() {

		@Override
		public void run() {
			String firstuse = SharedPreferencesUtil.getInstance(
					AppApplication.getContext()).getString("firstuse", "on");
			Intent intent;
			// NavigationActivity writes "off" when its guide is finished.
			if (!"off".equals(firstuse)) {
				intent = new Intent(SplashActivity.this, NavigationActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, ServiceMainActivity.class);
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_show);
		handler.postDelayed(goNext, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(goNext);
	}
}
