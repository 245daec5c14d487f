/*
 * Lets the user write an SMS to a receiver passed in by the previous screen, send it through the
 * phone's SIM, and keep a record of it in a local database. onCreate unpacks the receiver details
 * from a parcel in the intent bundle, reads the saved login, and opens SendMessageDBHelper.
 * Pressing send checks the SIM, the number and the text, sends the message and stores it with
 * isSend "1". Returning or pressing back instead stores non-empty text as a draft with isSend "2".
 * onDestroy closes the shared database instance.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.db.SendMessageDBHelper;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SendSMS extends Activity implements View.OnClickListener {
	
	private Context context;
	/**
	 * Broadcast actions attached to the send and delivery pending intents.
	 */
	private static String SMS_SEND_ACTIOIN= "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION= "SMS_DELIVERED_ACTION";
	
	private TextView common_title,tv_administra_name1 ,tv_count,btn_sms_send1;
	private ImageView iv_doctor_header1;
	private EditText et_sms_content1;
	private ImageButton common_return;
	private String name,photoUrl,expertId,mobilePhone,department,hospital,specialty,technicalTitle,studioName
		,studioId,userName,pwd,content;
	private SendMessageDBHelper sendMessageDBHelper;
	/**
	 * Shown as the limit in the character counter, for example "15/200".
	 */
	private static int MAX_LENGTH=200;
	
	private SharedPreferencesUtil sp ;
	private final String TAG = getClass().getSimpleName();
	private Dialog proDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_message_detal);
		findView();
		//注册订阅者
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		// Has to be set before createLoadingDialog, which builds its Dialog from this field rather
		// than from its parameter.
		context = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
			
		createLoadingDialog(context, "正在发送，请稍候···");
		//设置输入框可滑动
		et_sms_content1.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("intentBundle");
		//获取从上个界面传过来的intent
		MyParcel parm  = (MyParcel) bundle.getParcelable("bundleContractList");
		// The bundle must hold a MyParcel whose map has a "receiver" entry; a missing bundle or
		// entry leads to a NullPointerException here.
		HashMap<String,String> adminInfo = (HashMap<String,String>) parm.getMap().get("receiver");
		
		userName = sp.getString("userName", "");
		// If decryption returns null, pwd stays null.
		byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypted != null) {
			pwd = new String(decrypted);
		}
		//1.String mobilePhone;2.String studioName;
		//3.String studioId;4.String expertId;5.String photoUrl;
		mobilePhone = adminInfo.get("mobilePhone");
		studioId = adminInfo.get("receiverId");
		expertId = adminInfo.get("expertId");
		studioName = adminInfo.get("studioName");
		photoUrl = adminInfo.get("photoUrl");
		hospital = adminInfo.get("hospital");
		department = adminInfo.get("department");
		name = adminInfo.get("name");
		technicalTitle = adminInfo.get("technicalTitle");
		specialty = adminInfo.get("specialty");
		ImageLoader.getInstance().displayImage(photoUrl, iv_doctor_header1);
		tv_administra_name1.setText(!TextUtils.isEmpty(studioName)?studioName:"");
		sendMessageDBHelper = new SendMessageDBHelper(getApplicationContext());
		// The database opened here stays open until onDestroy closes
		// SendMessageDBHelper.dbInstance.
		sendMessageDBHelper.openDatabase();
	}

	private void findView() { 
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		iv_doctor_header1 = (ImageView) findViewById(R.id.doctor_head);
		tv_administra_name1 = (TextView) findViewById(R.id.doctor_name);
		et_sms_content1 = (EditText) findViewById(R.id.sms_content);
		tv_count = (TextView) findViewById(R.id.sms_count);
		btn_sms_send1 = (TextView) findViewById(R.id.btn_send);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("编辑短信息", true);
		btn_sms_send1.setOnClickListener(this);
		// After each edit the counter shows the untrimmed length against MAX_LENGTH.
		et_sms_content1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String content1 = et_sms_content1.getText().toString();
				tv_count.setText(content1.length()+"/"+MAX_LENGTH);
			}
		});
	}
	
	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	protected void setTitle(String title, boolean isShowReturn) {
		common_title.setText(title);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
		}
		// The return button's listener is set here, so it only responds once onResume has called
		// setTitle.
		common_return.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			// Whitespace-only text counts as empty, so nothing is saved as a draft and the screen
			// just closes.
			content = et_sms_content1.getText().toString().trim();
			UIHelper.hideKeyboard(this, getCurrentFocus());
			//文本信息不为空时，保存文本信息至草稿箱
			if (TextUtils.isEmpty(content)) {
				finish();
			} else {
				// The time is recorded to the second in local time, e.g. "yyyy-MM-dd HH:mm:ss".
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String sendTime = formatter.format(curDate);
				String isSend = "2";
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("name", name);
				map.put("photoUrl", photoUrl);
				map.put("expertId", expertId);
				map.put("mobilePhone", mobilePhone);
				map.put("department", department);
				map.put("hospital",hospital);
				map.put("specialty", specialty);
				map.put("technicalTitle",technicalTitle);
				map.put("content", content);
				map.put("sendTime", sendTime);
				map.put("isSend", isSend);
				
				sendMessageDBHelper.insert(map);
				Toast.makeText(this, "已保存为草稿", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case R.id.btn_send:
			UIHelper.hideKeyboard(this, getCurrentFocus());
				//发送短信
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The values are TelephonyManager states: 1 is SIM_STATE_ABSENT and 5 is
			// SIM_STATE_READY; any other state leaves the screen open and shows nothing.
			switch (tm.getSimState()) {
			case 1:
				Toast.makeText(SendSMS.this, "无手机卡", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// The number must be 11 digits starting with 1 and then 3 to 9; otherwise a toast
				// is shown and nothing is sent.
				if(TextUtils.isEmpty(mobilePhone) ||!isMobileNO(mobilePhone)){
					Toast.makeText(SendSMS.this, "手机号码错误", Toast.LENGTH_SHORT).show();
					break;
				}
				content = et_sms_content1.getText().toString().trim();
				if (content.length()==0) {
					Toast.makeText(getApplicationContext(), "您还没有输入短信内容", Toast.LENGTH_SHORT).show();
					break;
				}
				SmsManager smsManager = SmsManager.getDefault();
				Intent itSend = new Intent(SMS_SEND_ACTIOIN);
				Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
				// Both use request code 0, but their actions differ, so they are separate pending
				// intents.
				PendingIntent mSendPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itSend, 0);
				PendingIntent mDeliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itDeliver, 0);
				// The sender prefix is added before the length check, so it counts toward the
				// 70-character limit and is also what gets stored.
				content = "短信来自:"+studioName+"\n内容："+content;
				// Seventy characters is the size of one SMS in 16-bit encoding, which the Chinese
				// text needs; longer text is split by divideMessage and each part is sent with the
				// same pending intents.
				if (content.length() > 70) {
					List<String> msgs = smsManager.divideMessage(content);
					for (String msg : msgs) {
						smsManager.sendTextMessage(mobilePhone, null, msg, mSendPI, mDeliverPI);
					}
				} else {
					smsManager.sendTextMessage(mobilePhone, null, content, mSendPI, mDeliverPI);
				}
				//将该消息内容插入到数据库
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String sendTime = formatter.format(curDate);
				String isSend = "1";
				// The insert is skipped when a row with the same name, number, prefixed content
				// and time to the second already exists.
				if(!sendMessageDBHelper.searchOneInfo(name, mobilePhone, content, sendTime)){
					
					HashMap<String,String> map = new HashMap<String, String>();
					map.put("name", name);
					map.put("photoUrl", photoUrl);
					map.put("expertId", expertId);
					map.put("mobilePhone", mobilePhone);
					map.put("department", department);
					map.put("hospital",hospital);
					map.put("specialty", specialty);
					map.put("technicalTitle",technicalTitle);
					map.put("content", content);
					map.put("sendTime", sendTime);
					map.put("isSend", isSend);
					
					sendMessageDBHelper.insert(map);
				}
				
				// The screen closes right after handing the message to SmsManager, so the send and
				// delivery results are not waited for here.
				finish();
				break;
			default:
				break;
			}
			
			break;
		default:
			break;
		}
	}
	
	public void mMakeTextToast(String text, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns false for null or empty input before matching; matches needs the whole string to fit
	 * the pattern.
	 */
	public static boolean isMobileNO(String mobiles) {
		// For example, "13812345678" and "14712345678" match, and ten digits fail on length.
		String telRegex = "[1][3-9]\\d{9}"; // "[1]"代表第1位为数字1，第2位为3至9之一，共11位数字 
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	// 加载消息对话框
	private Dialog createLoadingDialog(Context ctx, String msg) {
		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);
		TextView tv = (TextView) v.findViewById(R.id.loading_content);
		tv.setText(msg);
		// Cancelable with the back key; the dialog is returned and kept in proDialog, but this
		// code does not show it.
		proDialog = new Dialog(context);
		proDialog.setCancelable(true); // 设置可以通过返回键取消
		proDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		proDialog.getWindow().setWindowAnimations(0);
		return proDialog;
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the return button, so unsent text is also saved as a draft.
		common_return.performClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The static instance is nulled after closing so that it is not used again once closed.
		if (SendMessageDBHelper.dbInstance != null) {
			SendMessageDBHelper.dbInstance.close();
			SendMessageDBHelper.dbInstance = null;
		}
		
	
	}
}
