/*
 * Base activity that records itself as the application's current activity while in the foreground:
 * onResume sets it and onPause clears it to null. It also answers true to isRegisterReceiver and
 * ignores data passed to setReceiverData.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.ActivityContext;

import java.util.ArrayList;

public class MeunBasicActivity extends SystemBasicActivity implements
		View.OnClickListener {
	protected Context mContext;
	protected Button currentName;
	protected  ImageButton returnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for subclasses that need a Context reference to this activity.
		mContext = this;
	}

	@Override
	public void setReceiverData(int requestId,
			ArrayList<ActivityContext> paramArrayList) {

	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.getInstance().setCurrentActivity(this);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Clearing on pause means the application holds no current activity while this screen is
		// in the background.
		AppApplication.getInstance().setCurrentActivity(null);
	}
	
}
