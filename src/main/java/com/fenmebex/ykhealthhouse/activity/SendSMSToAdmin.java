/*
 * Lets the user write an SMS to a doctor, send it from the device, and record each sent message or
 * unsent draft in a local database. onCreate pulls the receiver's phone number and expert id from
 * a parcel in the intent, opens the database and asks ConsultorInfoService for the doctor's
 * details. Those come back through EventBus to onEvent, which fills the name, photo and other
 * fields stored with each record. The send button checks the SIM and number, sends, stores the
 * message as sent and finishes; the return button and back key store non-empty text as a draft
 * instead. onDestroy unregisters from EventBus and closes the shared database handle.
 */
package com.fenmebex.ykhealthhouse.activity;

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
import com.fenmebex.ykhealthhouse.appservice.ConsultorInfoService;
import com.fenmebex.ykhealthhouse.db.SendMessageDBHelper;
import com.fenmebex.ykhealthhouse.event.ConsultorInfoEvent;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SendSMSToAdmin extends RoboActivity implements View.OnClickListener {
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";// 短信发送广播
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";// 短信送达广播
	/**
	 * Used only in the counter text, e.g. 15 typed characters display as 15/200.
	 */
	private static int MAX_LENGTH = 200;// 信息最长字数

	@InjectView(R.id.ib_common_return)
	private ImageButton common_return;// 顶栏返回按钮
	@InjectView(R.id.tv_common_title_text)
	private TextView common_title;// 顶栏title
	@InjectView(R.id.doctor_head)
	private ImageView ivDoctorHeader;// 医生头像
	@InjectView(R.id.doctor_name)
	private TextView tvAdministraName;// 医生姓名
	@InjectView(R.id.sms_content)
	private EditText etSmsContent;// 发送内容
	@InjectView(R.id.btn_send)
	private TextView btnSmsSend;// 发送按钮
	@InjectView(R.id.sms_count)
	private TextView tv_count;// 字数统计

	/**
	 * Opened in onCreate and used for the duplicate check and every record insert; onDestroy
	 * closes the helper's static dbInstance.
	 */
	private SendMessageDBHelper sendMessageDBHelper;
	private String userName;// 用户名
	private String pwd;// 密码
	private String mobilePhone;// 手机号码
	private String expertId;// 医生的ID
	private String content;// 发送信息内容
	private String photoUrl;// 医生头像链接
	/**
	 * These doctor fields stay null until onEvent gets a successful reply, so a message sent or
	 * saved before then is stored without them.
	 */
	private String name;// 医生姓名
	private String specialty;// 专业特长
	private String department;// 所在科室
	private String hospital;// 所在医院
	private String technicalTitle;// 技术职称
	private Context context;
	private Dialog proDialog = null;
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_message_detal);
		// Registration errors are only logged; without registration onEvent is not called and the
		// doctor details stay unset.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {

			Log.i(TAG,
					this.getClass().getSimpleName()
							+ "    registerEventBus    error");
		}
		context = this;
		createLoadingDialog(context, "正在发送，请稍候···");
		etSmsContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		Intent mIntent = getIntent();
		// The intent must carry intentBundle with a MyParcel under bundleContractList whose map
		// holds a receiver map; if any of these is missing, the lookups below throw
		// NullPointerException.
		Bundle intentBundle = mIntent.getBundleExtra("intentBundle");
		MyParcel parm = intentBundle.getParcelable("bundleContractList");
		HashMap<String, String> adminInfo = (HashMap<String, String>) parm.getMap().get("receiver");
		userName = mIntent.getStringExtra("userName");
		pwd = mIntent.getStringExtra("pwd");
		mobilePhone = adminInfo.get("mobilePhone");
		expertId = adminInfo.get("expertId");

		sendMessageDBHelper = new SendMessageDBHelper(getApplicationContext());
		sendMessageDBHelper.openDatabase();

		// 发送给服务器请求医生信息
		ConsultorInfoService doctorInfoService = new ConsultorInfoService();
		// The reply is expected back as a ConsultorInfoEvent handled by onEvent.
		doctorInfoService.getConsultorInfo(userName, pwd, expertId);

	}

	/**
	 * Fills the doctor fields and shows the photo and name only when statu is "1"; any other reply
	 * leaves them as they were.
	 */
	public void onEvent(ConsultorInfoEvent event) {
		HashMap<String, Object> map = event.getMap();
		String s = (String) map.get("statu");
		HashMap map1 = (HashMap) map.get("expert");
		if (map != null && map.get("statu").toString().equals("1")) {
			Map<String, String> doctorInfo = (Map<String, String>) map.get("expert");
			photoUrl = doctorInfo.get("photoUrl");
			hospital = doctorInfo.get("hospital");
			department = doctorInfo.get("department");
			name = doctorInfo.get("name");
			technicalTitle = doctorInfo.get("technicalTitle");
			specialty = doctorInfo.get("specialty");

			ImageLoader.getInstance().displayImage(photoUrl, ivDoctorHeader);
			tvAdministraName.setText(doctorInfo.get("name"));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("编辑短信息", true);
		btnSmsSend.setOnClickListener(this);
		// After every edit the counter is recomputed from the untrimmed text length.
		etSmsContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = etSmsContent.getText().toString();
				tv_count.setText(content.length() + "/" + MAX_LENGTH);
			}
		});
	}

	/**
	 * With isShowReturn false the return button is hidden; otherwise its clicks go to onClick,
	 * which saves a draft.
	 */
	protected void setTitle(String title, boolean isShowReturn) {
		common_title.setText(title);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			UIHelper.hideKeyboard(this, this.getCurrentFocus());
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// An absent SIM shows a message and a ready SIM sends; any other SIM state makes the
			// button do nothing.
			switch (tm.getSimState()) {
			case TelephonyManager.SIM_STATE_ABSENT:
				Toast.makeText(this, "无手机卡", Toast.LENGTH_SHORT).show();
				break;
			case TelephonyManager.SIM_STATE_READY:
				{
					// 电话号码为空或者不是手机号码则返回
					if (TextUtils.isEmpty(mobilePhone) || !isMobileNO(mobilePhone)) {
						Toast.makeText(this, "手机号码错误", Toast.LENGTH_SHORT).show();
						return;
					}
					// Text is trimmed before sending and saving, so leading and trailing spaces
					// are neither sent nor stored.
					content = etSmsContent.getText().toString().trim();
					SmsManager smsManager = SmsManager.getDefault();

					Intent itSend = new Intent(SMS_SEND_ACTIOIN);
					Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);

					// Both PendingIntents use request code 0 and no flags, and the same pair is
					// passed for every part of a split message.
					PendingIntent mSendPI = PendingIntent.getBroadcast(this.getApplicationContext(), 0, itSend, 0);
					PendingIntent mDeliverPI = PendingIntent.getBroadcast(this.getApplicationContext(), 0, itDeliver, 0);

					// 70 characters is the single-SMS limit for UCS-2 text such as Chinese; longer
					// text is split by divideMessage and each part is sent separately. The empty
					// check sits in the other branch because text over 70 characters cannot be
					// empty.
					if (content.length() > 70) {
						List<String> msgs = smsManager.divideMessage(content);
						for (String msg : msgs) {
							smsManager.sendTextMessage(mobilePhone, null, msg, mSendPI, mDeliverPI);
						}
					} else {

						if (content.length() == 0) {

							Toast.makeText(this.getApplicationContext(), "您还没有输入短信内容", Toast.LENGTH_SHORT).show();
							return;
						}
						smsManager.sendTextMessage(mobilePhone, null, content, mSendPI, mDeliverPI);
					}
					// 发送日期
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					// Name, number, content and this second-resolution time go to searchOneInfo,
					// and the record is inserted only when it returns false.
					String sendTime = formatter.format(curDate);
					String isSend = "1";// 已发送
					if (!sendMessageDBHelper.searchOneInfo(name, mobilePhone, content, sendTime)) {
						HashMap<String, String> map = new HashMap<>();
						map.put("name", name);
						map.put("photoUrl", photoUrl);
						map.put("expertId", expertId);
						map.put("mobilePhone", mobilePhone);
						map.put("department", department);
						map.put("hospital", hospital);
						map.put("specialty", specialty);
						map.put("technicalTitle", technicalTitle);
						map.put("content", content);
						map.put("sendTime", sendTime);
						map.put("isSend", isSend);
						// 保存
						sendMessageDBHelper.insert(map);

					}
					// The activity closes right after sending; send and delivery results arrive
					// later as broadcasts through the PendingIntents.
					finish();
				}
				break;
			default:
				break;
			}
			break;
		case R.id.ib_common_return:
			{
				// Empty text closes without saving; otherwise the text is stored as a new draft
				// with no duplicate check, and the activity closes.
				content = etSmsContent.getText().toString().trim();
				UIHelper.hideKeyboard(this, this.getCurrentFocus());
				if (TextUtils.isEmpty(content)) {
					finish();
					return;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String sendTime = formatter.format(curDate);
				String isSend = "2";// 未发送
				HashMap<String, String> map = new HashMap<>();
				map.put("name", name);
				map.put("photoUrl", photoUrl);
				map.put("expertId", expertId);
				map.put("mobilePhone", mobilePhone);
				map.put("department", department);
				map.put("hospital", hospital);
				map.put("specialty", specialty);
				map.put("technicalTitle", technicalTitle);
				map.put("content", content);
				map.put("sendTime", sendTime);
				map.put("isSend", isSend);
				// 保存
				sendMessageDBHelper.insert(map);
				Toast.makeText(this, "已保存为草稿", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}

	public void mMakeTextToast(String str, boolean isLong) {
		if (isLong) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 匹配手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: 1, then 3 to 9, then nine digits.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3至9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

		// isEmpty covers null, so null returns false before matches is called; matches needs the
		// whole string, e.g. 13812345678 passes while +8613812345678 or 1381234567 fails.
		if (TextUtils.isEmpty(mobiles))
			return false;
		return mobiles.matches(telRegex);
	}

	/**
	 * Builds a cancelable loading dialog from the loading layout with the given text and window
	 * animations turned off, storing it in proDialog as well as returning it.
	 */
	private Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(this);// 得到加载view
		View v = inflater.inflate(R.layout.loading, null);// 得到加载整个布局界面
		TextView tv = (TextView) v.findViewById(R.id.loading_content);// 得到加载显示的文字

		tv.setText(msg);// 设置加载信息

		proDialog = new Dialog(context, R.style.AlertDialogTheme);// 创建自定义样式的对话框

		proDialog.setCancelable(true);
		proDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		proDialog.getWindow().setWindowAnimations(0);
		return proDialog;
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through the return button so unsent text is saved as a draft the
		// same way.
		common_return.performClick();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes the helper's static database handle and clears it so this code does not close the
		// same handle again.
		EventBus.getDefault().unregister(this);
		if (SendMessageDBHelper.dbInstance != null) {

			SendMessageDBHelper.dbInstance.close();

			SendMessageDBHelper.dbInstance = null;
		}
	}
}
