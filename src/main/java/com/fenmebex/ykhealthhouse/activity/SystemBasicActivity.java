/*
 * A base activity that gets data from other parts of the app through broadcasts. While resumed,
 * and only if the subclass's isRegisterReceiver returns true, it registers a receiver on the
 * application context for its own intentAction plus any otherActions. Each broadcast's request id
 * and ActivityContext list go to the subclass's setReceiverData. onPause unregisters the receiver
 * and dismisses the loading dialog that createLoadingDialog shows.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.ActivityContext;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: SystemBasicActivity  
 * Description:   系统应用的基类Activity，需要和其它程序通信的都要继承这个类
 */
public abstract class SystemBasicActivity extends Activity implements View.OnClickListener,View.OnTouchListener {

	/**
	 * Read when the receiver is registered, so subclasses must set it before onResume.
	 */
	protected String[] otherActions = null;// 需要拦截别的程序发出的Action

	Utilities utilities;
	protected String intentAction; // 需要拦截的系统应用Intent的Action,可以变化
	private SystemBroadcastReceiver dataReceiver;
	Bundle currentBundle = null;
	public Dialog dialog;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		utilities = Utilities.getInstance();
		// Defaults to this instance's toString, which gives each activity instance its own action.
		// Senders obtain it through getIntentAction.
		intentAction = this.toString();
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(intentAction);
		if (otherActions != null) {
			for (String action : otherActions) {
				intentFilter.addAction(action);
			}
		}
		// Priority 1000 asks for early delivery among ordered-broadcast receivers.
		intentFilter.setPriority(1000);
		dataReceiver = new SystemBroadcastReceiver();
		AppApplication.getContext().registerReceiver(dataReceiver, intentFilter);
	}

	public String getIntentAction() {
		return intentAction;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		unregisterBroadcastReceiver();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void onResume() {
		// Registration is repeated on every resume and undone on every pause.
		if (isRegisterReceiver()) {
			registerBroadcastReceiver();
		}
		super.onResume();
	}
	
	private void unregisterBroadcastReceiver() {
		if (dataReceiver != null) {
			AppApplication.getContext().unregisterReceiver(dataReceiver);
		}
	}
	
	public abstract boolean isRegisterReceiver();

	class SystemBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast is expected to carry "requestID" and a "content" parcelable list.
			Bundle dataBundle = intent.getExtras();
			int id = dataBundle.getInt("requestID");
			ArrayList<ActivityContext> dataList = dataBundle.getParcelableArrayList("content");
			setReceiverData(id, dataList);
			// Removes the sticky copy so the same data is not delivered again on the next
			// registration.
			AppApplication.getContext().removeStickyBroadcast(intent);
		}
	}

	public abstract void setReceiverData(int requestID, ArrayList<ActivityContext> parcelableArrayList);

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	
	public ComponentName getTopActivity() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one running task and returns its top activity.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		return runningTaskInfos != null ? runningTaskInfos.get(0).topActivity : null;
	}

	public Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading, null);// 得到加载view
		TextView tipTextView = (TextView) v.findViewById(R.id.loading_content);// 提示文字
		tipTextView.setText(msg);// 设置加载信息
		// Only one loading dialog is kept: any previous one is dismissed first.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new MyDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The content view is set after show, and window animations are turned off.
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		dialog.getWindow().setWindowAnimations(0);
		return dialog;

	}

}
