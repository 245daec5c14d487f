/*
 * Asks the server for a free video consultation with a doctor and, when the server accepts, opens
 * the queue screen. request first shows a shared loading dialog and stops early if there is no
 * network. Otherwise it posts the current account, the password and the doctor's STUDIO_ID through
 * AsyncHttp. Both callbacks close the dialog before reacting.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.FreeVideoQueueActivity;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;

import java.util.HashMap;

public class FreeVideoRequest {
	
	/**
	 * Static, so only one loading dialog exists at a time; showDialog dismisses any earlier one
	 * first.
	 */
	private static Dialog dialog;
	
	public static void request(final Context context,final DoctorBean doctor){
		request(context,doctor,false);
	}
	
	public static void request(final Context context,final DoctorBean doctor,final boolean isClossActivity){
		// The dialog is shown before the network check, so the early exit must dismiss it as well.
		showDialog(context);
		if(!APIUtils.isNetworkAvailable(context)){
			Toast.makeText(context, "无可用网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
			dismissDialog();
			return;
		}
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("userId", Utilities.CURRENR_ACCOUNT);
		map.put("pwd", Utilities.CURRENR_PASSWORD);
		// The server's expertId is filled from the doctor's STUDIO_ID, not from ID.
		map.put("expertId", doctor.getSTUDIO_ID());
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileVideoCstPersonFree",parm,"80",0) {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				dismissDialog();
				HashMap<String, Object> map=(HashMap<String, Object>) reult;
				String state = (String) map.get("state");
				String queue = (String) map.get("QUEUE_LENGTH");
				// Only state 1 counts as accepted; any other value, or none, shows the failure
				// toast. DoctorBean is Parcelable, which lets it travel in the Intent.
				if("1".equals(state)){
					Intent itt = new Intent(context, FreeVideoQueueActivity.class);
					itt.putExtra("doctor", doctor);
					itt.putExtra("queue",queue);
					context.startActivity(itt);
					// When requested, finishes the calling screen after starting the queue screen;
					// a context that is not an Activity is left open.
					if(isClossActivity){
						if(context instanceof Activity){
							((Activity)context).finish();
						}
					}
				}else{
					Toast.makeText(context, "目前无法与该医生视频，请稍后再试！", Toast.LENGTH_LONG).show();
			     }
			}
			
			@Override
			public void onFail(Object reult) {
				dismissDialog();
				Toast.makeText(context, "目前无法与该医生视频，请稍后再试！", Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
	
	private static void showDialog(Context context){
		View layout = LayoutInflater.from(context).inflate(R.layout.loading, null);
		TextView tv=(TextView) layout.findViewById(R.id.loading_content);
		tv.setText("正在请求视频，请稍等.....");
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog=new Dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.getWindow().setWindowAnimations(0);
		dialog.show();
	}
	
	private static void dismissDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
	}
}
