/*
 * Shows the disease encyclopedia screen, with a search box, an offline-search link and a male or
 * female body figure, and opens DiseaseRerachActivity carrying the current gender and, for a
 * search, the typed text. onCreate binds the layout and registers a connectivity receiver, which
 * onDestroy unregisters; onResume attaches the click listeners that route to onClick or
 * GenderChoose. When the network becomes available, the receiver decrypts the saved credentials
 * and logs in again through AsyncHttp. On success it writes the returned user to DBManager, the
 * static fields on Utilities and SharedPreferencesUtil, then restarts the message push service.
 * Two back presses within three seconds close the screen.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.db.DBManager;
import com.fenmebex.ykhealthhouse.entity.User;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * 用于管理疾病百科的Activity
 *
 */
public class DiseaseActivity extends AppActivity {
	@InjectView(R.id.et_disease_reserach) 
	private EditText et_disease_reserach;//疾病查询
	@InjectView(R.id.iv_disease_reseach_icon) 
	private ImageView iv_disease_reseach_icon;	//搜索图标 
	@InjectView(R.id.tv_disease_lixian) 
	private TextView tv_disease_lixian; //我要离线查询
	@InjectView(R.id.btn_change_gender) 
	private Button btn_change_gender;	//改变性别
	@InjectView(R.id.ib_disease_women_body) 
	private ImageButton ib_disease_women_body;//女性身体形体
	@InjectView(R.id.ib_disease_man_body) 
	private ImageButton ib_disease_man_body; //男性身体形体
	@InjectView(R.id.tv_gender_nan) 
	private TextView tv_gender_nan; //男性身体性别文字
	@InjectView(R.id.tv_gender_nv) 
	private TextView tv_gender_nv; //女性身体性别文字
	@InjectView(R.id.iv_choose_man)
	private ImageView iv_choose_man;//男性选中
	@InjectView(R.id.iv_choose_women)
	private ImageView iv_choose_women;//女性选中
	/**
	 * Only changeGender writes this field, and it only ever holds "男" or "女"; every launch of the
	 * search screen passes its current value as the "gender" extra.
	 */
	private String gender="男"; //默认性别
	private ConnectivityManager connectivityManager;
	/**
	 * A snapshot taken in onCreate; the receiver replaces it on each connectivity broadcast.
	 */
	private NetworkInfo info;
	private  SharedPreferencesUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_main);
		// The tab radio buttons are looked up after setContentView, because findViewById can only
		// find views once the layout is inflated.
		disease = (RadioButton) findViewById(R.id.rb_disease_all);
		healthInfo = (RadioButton) findViewById(R.id.rb_health_info);
		service = (RadioButton) findViewById(R.id.rb_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		info=connectivityManager.getActiveNetworkInfo();
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This registration must stay paired with the unregisterReceiver call in onDestroy, or the
		// receiver outlives the activity.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set again on every resume; the tabs, gender button, search icon and
		// offline link all go to this class's onClick.
		disease.setOnClickListener(this);
		healthInfo.setOnClickListener(this);
		service.setOnClickListener(this);
		healthHome.setOnClickListener(this);
		btn_change_gender.setOnClickListener(this);
		iv_disease_reseach_icon.setOnClickListener(this);
		tv_disease_lixian.setOnClickListener(this);
		setTitle("疾病百科",false);
		// Tapping either body figure opens the search screen with the gender only and no search
		// text.
		ib_disease_man_body.setOnClickListener(new GenderChoose());
		ib_disease_women_body.setOnClickListener(new GenderChoose());
	}
/**注册广播接收网路状态广播，如果重连，则进行登录**/	
private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	private String userName;
	// Starts empty and keeps the last decrypted value, so a later Decrypt that returns null leaves
	// the previous password in place.
	private String password="";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络状态发生变化,登陆
				info = connectivityManager.getActiveNetworkInfo();
				// The login is attempted only when an active network exists and reports itself
				// available.
				if (null != info && info.isAvailable()) {
					 userName = sp.getString("userName", "");
					 String enword = sp.getString("pwd", "");
					 Encryption encryption = new Encryption();
					 byte[] byteword = encryption.Decrypt(enword);
					 if(byteword!=null){
					 password = new String(byteword); }
					 // Login needs both a user name and a password; otherwise the else branch
					 // either stores the device phone number as userName or marks onlineState as
					 // "off".
					 if ((!TextUtils.isEmpty(userName)) && (!TextUtils .isEmpty(password))) {
						 
						// 2.准备提交的数据
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("userName", userName);
						map.put("pwd", password);
						// fromType comes from the saved userType and defaults to 11 when none is
						// stored.
						map.put("fromType", sp.getInt("userType", 11));
						// 3.把要提交的数据封装的待发送的Parcel中
						MyParcel parm = new MyParcel();
						parm.setMap(map);
						// 4.实例化异步对象
						AsyncHttp ah = new AsyncHttp("mobileRegisterUser",parm, 1) {
							
							public void onSuccess(Object reult) {  
								Map<String, Object> resultMap = (Map<String, Object>) reult;
								String statuStr = (String) resultMap.get("statu");
								// The "statu" string is parsed as a byte, so a non-numeric value
								// throws NumberFormatException; values outside 0 to 4 match no
								// case and nothing happens.
								byte status = Byte.parseByte(statuStr);
								switch (status) {
								case 1:// 登录成功：则获取到userId需要持久化，
									Map<String, Object> userInfo = (Map<String, Object>) resultMap
											.get("user");
									Map<String, String> userSafe = (Map<String, String>) userInfo
											.get("userSafe");
									String userId = (String) userInfo
											.get("userId");
									String mobilePhone = (String) userInfo
											.get("mobilePhone");
									String idCard = (String) userInfo
											.get("idCard");
									// The plain password is encrypted again, and this same string
									// goes into the User row and into the "pwd" preference.
									String pwd = Encryption.Encrypt(password.getBytes());
									
									DBManager db = new DBManager(getBaseContext());
									User user = new User();
									user.setPassword(Encryption.Encrypt(password.getBytes()));
									user.setType(1);
									user.setUsername(userName);
									user.setUserId(userId);
									user.setIdcard(idCard);
									user.setPhone(mobilePhone);
									user.setPassword(pwd);
									db.updateUser(user);
									db.closeDB();
									
									// Sets the static current-session fields on Utilities from
									// this login's results.
									Utilities.CURRENT_ID_CARD = idCard;
									Utilities.CURRENR_ACCOUNT = userId;
									Utilities.CURRENR_PASSWORD = password;
									Utilities.CURRENT_USERNAME = userName;
									
									sp.addOrModify("onlineState", "on");
									sp.addOrModify("userName", userName);
									sp.addOrModify("pwd", pwd);
									// Writes userType back with its own value, so the default 11
									// gets persisted if none was stored.
									sp.addOrModifyInt("userType", sp.getInt("userType", 11));

									// Copies every key of the returned user map into preferences;
									// the nested userSafe entries are flattened into top-level
									// keys, and any other value that is not a String throws
									// ClassCastException.
									Set<String> basicInfo=userInfo.keySet();
									for (String singleInfo : basicInfo) {
										if (singleInfo.equals("userSafe")) {
											Set<String> keySet = userSafe
													.keySet();
											for (String key : keySet) {
												String value = userSafe
														.get(key);
												sp.addOrModify(key, value);
											}
										} else {
											String values = (String) userInfo
													.get(singleInfo);
											sp.addOrModify(singleInfo, values);
										}
									}

									// Stopping and then starting the push service restarts it
									// after the stored credentials have changed.
									AppApplication.stopMsgPushService();
									AppApplication.startMsgPushService();

									break;
								case 0:
									Toast.makeText(
											getApplicationContext(),"登录失败，请检查网络状态", Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(
											getApplicationContext(),
											"您输入的账号有误，请重新输入", Toast.LENGTH_SHORT)
											.show();
									break;
								case 3:
									Toast.makeText(
											getApplicationContext(),"此账号已被禁用",Toast.LENGTH_SHORT).show();
									break;
								case 4:
									Toast.makeText(
											getApplicationContext(), 
											"非小屋账号登陆",Toast.LENGTH_SHORT).show();
									break;
								}
							}

							// A failed request is ignored, with no message and no change to the
							// stored state.
							@Override
							public void onFail(Object result) {
							}

						};
						// 5.执行请求
						ah.execute();
					} else {
						String tel = APIUtils.getPhoneNumber(context);
						if (!TextUtils.isEmpty(tel)) {
							sp.addOrModify("userName", tel);
						} else {
							sp.addOrModify("onlineState", "off");
						}
					}
			}
		}
	}
};

	@Override
	public void onClick(View v) {
		// AppActivity.onClick sees every click first; this switch handles only this screen's own
		// views, and other ids fall through to default.
		super.onClick(v);
		int id = v.getId();
		Intent intent = null;
		switch (id) {
		case R.id.tv_disease_lixian: //我要离线查询
			intent = new Intent(DiseaseActivity.this, DiseaseRerachActivity.class);
			intent.putExtra("gender", gender);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.iv_disease_reseach_icon://查询图标
			// Input is trimmed, so text made only of spaces counts as empty and shows the prompt
			// instead of opening the search.
			String searchContent = et_disease_reserach.getText().toString().trim();
			if(!TextUtils.isEmpty(searchContent)){
				intent = new Intent(DiseaseActivity.this, DiseaseRerachActivity.class);
				intent.putExtra("gender", gender);
				intent.putExtra("text", searchContent);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}else {
				Toast.makeText(getApplicationContext(), "您尚未输入需要查询的内容", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_change_gender: // 改变性别
			changeGender();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 切换性别
	 */
	private void changeGender() {
		// Toggles the gender; any value other than "男" also becomes "男".
		if (gender.equals("男")) {
			gender = "女";
		} else {
			gender = "男";
		}
		displayGender(gender);
	}
	
	/**
	 * 显示性别
	 * @param s
	 */
	private void displayGender(String s){
		// Shows exactly one body figure, check mark and label for the given gender; any other
		// string hides all six views.
		if(s.equals("男")) {
			ib_disease_women_body.setVisibility(View.GONE);
			ib_disease_man_body.setVisibility(View.VISIBLE);
			iv_choose_man.setVisibility(View.VISIBLE);
			iv_choose_women.setVisibility(View.GONE);
			tv_gender_nan.setVisibility(View.VISIBLE);
			tv_gender_nv.setVisibility(View.GONE);
		}else if(s.equals("女")) {
			ib_disease_women_body.setVisibility(View.VISIBLE);
			ib_disease_man_body.setVisibility(View.GONE);
			iv_choose_man.setVisibility(View.GONE);
			iv_choose_women.setVisibility(View.VISIBLE);
			tv_gender_nan.setVisibility(View.GONE);
			tv_gender_nv.setVisibility(View.VISIBLE);
		}else {
			ib_disease_women_body.setVisibility(View.GONE);
			ib_disease_man_body.setVisibility(View.GONE);
			iv_choose_man.setVisibility(View.GONE);
			iv_choose_women.setVisibility(View.GONE);
			tv_gender_nan.setVisibility(View.GONE);
			tv_gender_nv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 点击男性女性
	 *
	 */
	class GenderChoose implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Uses the gender at the moment of the click, so a toggle made just before is
			// honoured.
			Intent intent = new Intent(DiseaseActivity.this, DiseaseRerachActivity.class);
			intent.putExtra("gender", gender);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}
	
	//判断是否退出程序
	private volatile boolean isSecond =  false;
	/**
	 * 按一次返回按钮给出提示，三秒内再次按返回按钮则退出程序
	 */
	@Override
	public void onBackPressed() {
		// The first press, unless AppActivity's isChanghong flag is set, only arms isSecond and
		// shows a toast; a second press inside the window falls to the else branch. isSecond is
		// volatile because the background thread resets it.
		if (!isSecond && !AppApplication.isChanghong) {
			isSecond = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			new Thread(){
			@Override
			public void run() {
				try {
					// After 3000 ms the finally block clears isSecond even if the sleep is
					// interrupted, so a later press shows the prompt again.
					Thread.sleep(3000); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally {
					isSecond = false;
				}
				
			}
			}.start();
		}else {
			// Clearing isChanghong means the next visit asks for the second press again.
			AppApplication.isChanghong = false;
			super.onBackPressed();
		}
	}
}
