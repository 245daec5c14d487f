/*
 * Lets the user enter a blood pressure reading and the hour it was taken, sends it through
 * SugarService, and closes when an AddPressureEvent reports success. Two bottom dialogs feed the
 * screen, a pressure picker and a date-hour picker. Each keeps the latest wheel values in pending
 * fields and moves them into the committed fields when its confirm button is pressed. The screen's
 * confirm button sends the committed shrinkPressure, relaxPressure, mDate and mHour. The activity
 * registers with the default EventBus in initData and unregisters in onDestroy.
 */
package com.fenmebex.ykhealthhouse.activity.datacollect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.SugarService;
import com.fenmebex.ykhealthhouse.event.AddPressureEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.wheelview.DateTimePicker;
import com.fenmebex.ykhealthhouse.wheelview.PressureValuePicker;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class PressureGetActivity extends Activity {
	private final String TAG = getClass().getSimpleName();
	
	private SharedPreferencesUtil sp;
	private String userName;// 用户名
	private String pwd;// 密码
	private SugarService sugarService;
	
	private Context context;
	
	private TextView tv_pressure;
	//血压
	private String shrinkPressure;
	private String relaxPressure;
	private TextView tv_timePicker;
	
	//时间选择
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	
	/**
	 * Hour chosen on the time wheel. It is copied into mHour only on confirm and starts at 0.
	 */
	private int pHour;
	private String mDate;
	private String mDateTime;
	
	/**
	 * Pending wheel values, written by the pressure picker on each change and moved into
	 * shrinkPressure and relaxPressure on confirm.
	 */
	private String mrelaxPressure;	
	private String mshrinkPressure;
	
	/**
	 * Display text built as shrink/relax; for example, 120 and 80 give "120/80".
	 */
	private String mPressure;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pressure_retrive_data);
		init();
	}
	
	private void init() {
		initData();
		initView();
	}
	
	private void initData() {
		try {
			// A failed registration is only logged, and the screen still opens.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName()+"    registerEventBus    error");
		}
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName","");
		// The password is decrypted only when one is stored. Otherwise, or when Decrypt returns
		// null, pwd stays null.
		if (!TextUtils.isEmpty(sp.getString("pwd", ""))) {
			byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
			if (decrypt!=null) {
				pwd = new String(decrypt);
			}
		}
		context = this;
		if(sugarService == null){
			sugarService = new SugarService();
		}
		// onlineState defaults to "off", so a missing setting also closes the screen. finish only
		// schedules the close, so initView still runs afterward.
		if("off".equals(sp.getString("onlineState", "off"))){//未联网
			finish();
		}
	}
	
	private void initView() {
		initPressure();
		initTime();
		initSure();
		initCancle();
	}
	
	private void initPressure() {
		// The asset typeface is applied only to the pressure text.
		Typeface tf = Typeface.createFromAsset(getAssets(), "DS-DIGIB.TTF");
		tv_pressure = (TextView)findViewById(R.id.tv_pressure);
		tv_pressure.setTypeface(tf);
		tv_pressure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPressurePicker();
			}

			// A new dialog is built on each tap. The pending fields in the activity keep whatever
			// the last picker reported, even after a cancel.
			private void showPressurePicker() {
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.dialog_pressure_picker);
				PressureValuePicker dpicker = (PressureValuePicker)dialog.findViewById(R.id.pressurepicker_layout);
				Button pressurepicker_btsure = (Button)dialog.findViewById(R.id.pressurepicker_btsure);
				Button pressurepicker_btcancel = (Button)dialog.findViewById(R.id.pressurepicker_btcancel);
				
				//血压
				dpicker.setOnChangeListener(new PressureValuePicker.OnChangeListener() {
					
					@Override
					public void onChange(String shrink, String relax) {
						mshrinkPressure = shrink;
						mrelaxPressure = relax;
						mPressure = String.format("%s/%s", shrink,relax);
					}
				});
				
				pressurepicker_btsure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Confirm copies the pending values even if the picker never reported a
						// change, and in that case they are null. The text changes only once
						// mPressure has been set.
						shrinkPressure = mshrinkPressure;
						relaxPressure = mrelaxPressure;
						if(!TextUtils.isEmpty(mPressure)){
							tv_pressure.setText(mPressure);
						}
						dialog.dismiss();
					}
				});
				pressurepicker_btcancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// The dialog is not cancelable and the back key is consumed below, so only the two
				// buttons close it.
				dialog.setCancelable(false);
				// 设置点击按键的时候是否让dialog消失
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return true;
						default:
							return false;
						}
					}
				});
				
				// 设置宽度为屏幕的宽度
				Window win = dialog.getWindow();
				win.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = win.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				win.setAttributes(lp);
				win.setGravity(Gravity.BOTTOM);
				win.setWindowAnimations(R.style.YkOptionsMenu);
				dialog.show();
			}
		});
	}

	private void initTime() {
		tv_timePicker = (TextView)findViewById(R.id.tv_timePicker);
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1. Month 3 and hour 9 are then padded to 03 and
		// 09 in mDate and mDateTime.
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mDate = String.format("%04d-%02d-%02d", mYear,mMonth,mDay);
		mDateTime = String.format("%04d-%02d-%02d %02d点", mYear,mMonth,mDay,mHour);
		tv_timePicker.setText(mDateTime);
		
		tv_timePicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
			
			
			private void showTimePicker() {
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.dialog_time_picker);
				DateTimePicker dpicker = (DateTimePicker)dialog.findViewById(R.id.datepicker_layout);
				TextView dateAndWeekdayText = (TextView)dialog.findViewById(R.id.datepicker_date_and_weekday);
				Button btBeDown = (Button)dialog.findViewById(R.id.datepicker_btsure);
				Button btCancel = (Button)dialog.findViewById(R.id.datepicker_btcancel);
				
				// Year, month and day go straight into the committed fields on each change, while
				// the hour waits in pHour. A cancel therefore leaves mDate and mDateTime as they
				// were, but the next confirm uses the last picked day.
				dpicker.setOnChangeListener(new DateTimePicker.OnChangeListener() {
					@Override
					public void onChange(int year, int month, int day,
							int day_of_week, int hour) {
						mYear = year;
						mMonth = month;
						mDay = day;
						pHour = hour;
					}
				});
				
				btBeDown.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// pHour starts at 0, so confirming before the wheel reports any change
						// sets the hour to 0.
						mHour = pHour;
						if(mMonth < 10 && mDay < 10){
							tv_timePicker.setText(mYear+"-0"+mMonth+"-0"+mDay+" "+mHour+"点");
						}else if(mMonth >= 10 && mDay < 10){
							tv_timePicker.setText(mYear+"-"+mMonth+"-0"+mDay+" "+mHour+"点");
						}else if(mMonth < 10 && mDay >= 10){
							tv_timePicker.setText(mYear+"-0"+mMonth+"-"+mDay+" "+mHour+"点");
						}else{
							tv_timePicker.setText(mYear+"-"+mMonth+"-"+mDay+" "+mHour+"点");
						}
						
						// The date strings are rebuilt from the chosen values, and the zero-padded
						// mDateTime is the text that ends up shown.
						mDate = String.format("%04d-%02d-%02d", mYear,mMonth,mDay);
						mDateTime = String.format("%04d-%02d-%02d %02d点", mYear,mMonth,mDay,mHour);
						tv_timePicker.setText(mDateTime);
						dialog.dismiss();
					}
				});
				btCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.setCancelable(false);
				// 设置点击按键的时候是否让dialog消失
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return true;
						default:
							return false;
						}
					}
				});
				
				// 设置宽度为屏幕的宽度
				Window win = dialog.getWindow();
				win.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = win.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				win.setAttributes(lp);
				win.setGravity(Gravity.BOTTOM);
				win.setWindowAnimations(R.style.YkOptionsMenu);
				dialog.show();
			}
		});	
	}
	
	private TextView btn_sure;
	
	private void initSure() {
		btn_sure = (TextView)findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the committed values, with the date and hour as separate arguments.
				// Pressure fields never confirmed go as null, and mDate stays at today's date from
				// initTime unless a time was confirmed.
				sugarService.addPressureElement(userName, pwd, shrinkPressure, relaxPressure, mDate, mHour);
			}
		});
	}
	
	private TextView btn_return;
	
	private void initCancle() {
		btn_return = (TextView)findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * statu "1" closes the screen, and any other value shows a short toast
	 * and keeps the entered values.
	 */
	public void onEvent(AddPressureEvent event) {
		if ("1".equals(event.getMap().get("statu").toString())) {
			finish();
		} else {
			Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData, so the finished activity no longer receives
		// events.
		EventBus.getDefault().unregister(this);
	}
	
}
