/*
 * Finishes the given activity once five minutes pass without a call to onActivity; the constructor
 * starts the first countdown and shutdown cancels it.
 */
package com.fenmebex.ykhealthhouse.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面 5 分钟无操作 (没有 onActivity 调用) 时结束该界面.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishActivity;

	public InactivityTimer(final Activity activity) {
		finishActivity = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/** 重新开始计时 */
	public void onActivity() {
		// Removing first keeps at most one finish pending.
		handler.removeCallbacks(finishActivity);
		handler.postDelayed(finishActivity, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishActivity);
	}
}
