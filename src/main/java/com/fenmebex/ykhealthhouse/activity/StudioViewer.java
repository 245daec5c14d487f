/*
 * Shows a doctor's studio profile: it loads the studio details and package list, shows any
 * consultation fee, and opens the screens for messaging, consultation, video, package purchase,
 * bookmarking and following. onCreate gets the credentials and shows a loading dialog before
 * asking ConsultorInfoService for the studio; the ConsultorInfoEvent handler dismisses that
 * dialog, fills the views and the shared DoctorBean, builds the package rows and starts a
 * ten-second poll of the video-online state. The poll runs through the handler and runnable, and
 * online decides whether onResume restarts it. onPause, the back button and the back key all
 * remove the pending callback. Click handling sends the stored studio fields on to other
 * activities.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.BindingService;
import com.fenmebex.ykhealthhouse.appservice.ConsultorInfoService;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.event.BindingEvent;
import com.fenmebex.ykhealthhouse.event.ConsultorInfoEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.DoctorBean;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.FreeVideoRequest;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作室简介
 *
 */
public class StudioViewer extends AppActivity implements OnClickListener {

	private Context mContext;// 上下文

	// **********************控件*****************************//
	private TextView tv_guanzhu;// 关注
	private TextView tv_cancle;// 收藏
	private TextView tv_name;
	private LinearLayout ll_menu_consult;
	private LinearLayout ll_menu_voice;
	private LinearLayout ll_menu_video;
	private ImageView iv_voice;
	private ImageView iv_tovideo;
	private TextView tv_voice;
	private TextView tv_tovideo;
	private ImageButton ib_studio_return;
	private TextView tv_studio_message;
	private TextView hospital;// 医院
	private TextView department;// 科室
	private TextView technicalTitle;// 职称
	private TextView specialty;// 专长
	private TextView introduction;// 简介
	private ImageView photoUrl;// 头像
	private LinearLayout ll_combo;// 套餐列表的父布局
	private TextView tv_atmfree;// 咨询费用
	private SharedPreferencesUtil sp;
	private ConsultorInfoService mService;

	private Dialog dialog;// 加载对话框

	private String userName;
	private String pwd;
	private String doctorName;
	private String studioName;
	private String studioImg;
	private String studioDep;
	private String doctorGrade;
	private String studioOrg;
	private String studioId;
	private String expertId;
	/**
	 * Holds the raw isVideoOnline value from the server; only "1" enables the video menu, and any
	 * other value, including empty, is treated as offline.
	 */
	private String isVideoOnline;// 是否在线

	/**
	 * Filled in the ConsultorInfoEvent handler and passed to FreeVideoRequest.request when video
	 * is tapped; the poll in updateOnlineInfo refreshes only its online state.
	 */
	private DoctorBean doctor = new DoctorBean();
	
	/**
	 * Set from the "catelogs" field of the fee request in onResume; it stays "" when the user is
	 * not logged in or the request fails.
	 */
	private String FEEAMT = "";// 获取该工作室的医生问诊基本费用
	/**
	 * Stays true unless the fee request returns a non-empty amount that is not the literal text
	 * "null".
	 */
	private boolean isFREE = true;
	/**
	 * Replaced by each load and each successful poll, so it always holds the latest "studio" map
	 * returned by the server.
	 */
	private HashMap<String, Object> expertInfo = new HashMap<String, Object>();// 专家信息
	
	private List<HashMap<String, String>> combos = new ArrayList<HashMap<String, String>>();// 套餐列表

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and the
	 * runnable runs on the same thread as the views.
	 */
	Handler handler = new Handler();
	
	/**
	 * Polls the online state: a run at 10 s schedules the next at 20 s before it calls
	 * updateOnlineInfo, so the chain continues even if that call throws.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				handler.postDelayed(this, TIME);  
				updateOnlineInfo();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Delay in milliseconds, 10 * 1000 = 10000; the runnable reads it only when it runs, after
	 * field initialisation has finished.
	 */
	private int TIME = 10 * 1000;// 更新频率（10秒）
	/**
	 * Despite its comment, false here means polling should run: onResume posts the runnable only
	 * when it is false, and nothing in this class sets it back to true after the first load.
	 */
	private boolean online;// 不在线标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.studio_viewer);// 加载页面
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());// SharedPreferences

		// **********************控件*****************************//
		ib_studio_return = (ImageButton) findViewById(R.id.ib_studio_return);
		tv_studio_message = (TextView) findViewById(R.id.tv_studio_message);
		tv_name = (TextView) findViewById(R.id.tv_name);
		photoUrl = (ImageView) findViewById(R.id.photoUrl);
		hospital = (TextView) findViewById(R.id.hospital);
		department = (TextView) findViewById(R.id.department);
		technicalTitle = (TextView) findViewById(R.id.technicalTitle);
		specialty = (TextView) findViewById(R.id.specialty);
		introduction = (TextView) findViewById(R.id.introduction);

		ll_menu_consult = (LinearLayout) findViewById(R.id.ll_menu_consult);
		ll_menu_voice = (LinearLayout) findViewById(R.id.ll_menu_voice);
		
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		
		ll_menu_video = (LinearLayout) findViewById(R.id.ll_menu_video);
		iv_tovideo = (ImageView) findViewById(R.id.iv_tovideo);
		tv_tovideo = (TextView) findViewById(R.id.tv_tovideo);
		
		ll_combo = (LinearLayout) findViewById(R.id.ll_combo);

		// 收藏
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		// 关注
		tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);

		tv_atmfree = (TextView) findViewById(R.id.tv_atmfree);
		
		mContext = StudioViewer.this;
		
		// Starting as true makes the onResume that follows onCreate remove callbacks instead of
		// polling before any studio data has arrived.
		online = true;


		Intent intent = getIntent();
		studioId = intent.getStringExtra("studioId");
		expertId = intent.getStringExtra("expertId");
		
		// The bookmark and follow row appears, and its click listeners are set, only when the
		// caller passes flag "SeekDoctorsActivity"; otherwise those two cases in onClick are never
		// reached.
		if("SeekDoctorsActivity".equals(intent.getStringExtra("flag"))){
			findViewById(R.id.ll_menu_shouchang).setVisibility(View.VISIBLE);
			//收藏
			tv_cancle.setOnClickListener(StudioViewer.this);
			//关注
			tv_guanzhu.setOnClickListener(StudioViewer.this);
		}else{
			findViewById(R.id.ll_menu_shouchang).setVisibility(View.GONE);
		}
		
		//点过去要取的
		userName = intent.getStringExtra("userName");
		pwd = intent.getStringExtra("pwd");
		//没传过来，从本地取
		if (TextUtils.isEmpty(userName)) {
			userName = sp.getString("userName", "");
			byte[] pswbyte = Encryption.Decrypt(sp.getString("pwd", ""));
			if (pswbyte != null) {
				pwd = new String(pswbyte);
			}
		}
		
		// The dialog stays up until the ConsultorInfoEvent handler dismisses it, so it must exist
		// before the request starts.
		createLoadingDialog(mContext);
		dialog.show();

		mService = new ConsultorInfoService();
		mService.getConsultorInfo(userName, pwd, studioId);
		
	}
	
	
	/**
	 * 创建对话框
	 * @param mContext
	 */
	private void createLoadingDialog(Context mContext) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.loading, null);
		TextView tv = (TextView) v.findViewById(R.id.loading_content);
		tv.setText("正在加载，请稍等.....");

		if (dialog != null) {
			dialog = null;
		}
		dialog = new Dialog(mContext);// 创建自定义样式dialog
		dialog.setCanceledOnTouchOutside(false);// 点击外部不可取消
		// Back can still cancel the dialog even though a touch outside cannot.
		dialog.setCancelable(true);
		dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		Window window = dialog.getWindow();
		// Passing 0 turns off the window's enter and exit animations.
		window.setWindowAnimations(0);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 返回
		ib_studio_return.setOnClickListener(this);
		// 发送消息
		tv_studio_message.setOnClickListener(this);
		// 发起咨询
		ll_menu_consult.setOnClickListener(this);
		// 语音回访
		ll_menu_voice.setOnClickListener(this);
		//视频会诊
		ll_menu_video.setOnClickListener(this);
		
		// 不在线，定时更新
		 if(online){
			 handler.removeCallbacks(runnable);
		 }else{
			 handler.postDelayed(runnable, TIME);  
		 }
		

		// 初始化隐藏工作室费用
		tv_atmfree.setVisibility(View.GONE);

		if (AppApplication.getInstance().isLogin()) {

			// 个人用户登录可调用该接口判断专家工作室是否免费
			HashMap<String, Object> map = new HashMap<>();
			map.put("userName", userName);
			map.put("pwd", pwd);
			map.put("studioId", studioId);
			map.put("personMemberId", sp.getString("userId", ""));// 用户ID

			MyParcel parm = new MyParcel();
			parm.setMap(map);

			new AsyncHttp("mobilePageStudioGetObeject", parm, 1) {

				public void onFail(Object reult) {
					tv_atmfree.setVisibility(View.GONE);
				};

				public void onSuccess(Object result) {
					HashMap<String, Object> map = (HashMap<String, Object>) result;

					tv_atmfree.setVisibility(View.GONE);

					if (map != null && "1".equals(map.get("statu"))) {
						FEEAMT = (String) map.get("catelogs");
						// Example: catelogs "50" gives isFREE false and the label reads 咨询需支付50元
						// with the amount in red; catelogs null, "" or "null" leaves the studio
						// free.
						isFREE = TextUtils.isEmpty(FEEAMT) || "null".equals(FEEAMT);
						if (!isFREE) {
							tv_atmfree.setVisibility(View.VISIBLE);
							String html = "咨询需支付<font color=\"#ff0000\">" + FEEAMT + "</font>元";
							tv_atmfree.setText(Html.fromHtml(html));
						}
					}
				};
			}.execute();
		}

	}
	
	
	/**
	 * Closes the loading dialog first, so it is dismissed whatever the response holds.
	 */
	public void onEvent(ConsultorInfoEvent event) {
		dialog.dismiss();
		// 获取数据
		HashMap<String, Object> map = event.getMap();
		// Expects "statu" to be present. A missing studio field below shows as blank.
		if (map != null && "1".equals(map.get("statu").toString())) {
			expertInfo = (HashMap<String, Object>) map.get("studio");
			isVideoOnline = (String) expertInfo.get("isVideoOnline");
			// 设置专家姓名到跳转到发消息时
			doctorName = (String) expertInfo.get("name");
			studioName = (String) expertInfo.get("studioName");
			studioImg = (String) expertInfo.get("photoUrl");
			ImageLoader.getInstance().displayImage(studioImg, photoUrl);
			studioDep = (String) expertInfo.get("department");
			doctorGrade = (String) expertInfo.get("technicalTitle");
			studioOrg = (String) expertInfo.get("hospital");
			tv_name.setText(textOf(expertInfo.get("name")));
			hospital.setText(textOf(expertInfo.get("hospital")));
			department.setText(textOf(expertInfo.get("department")));
			technicalTitle.setText(textOf(expertInfo.get("technicalTitle")));
			specialty.setText(textOf(expertInfo.get("specialty")));
			introduction.setText(textOf(expertInfo.get("introduction")));
			// An empty or missing studio name sets an empty title.
			setTitle(!TextUtils.isEmpty(studioName) ? studioName : "",true);
			
			//医生对象
			doctor.setID(expertId);
			doctor.setNAME(textOf(expertInfo.get("name")));
			doctor.setHEAD_URL(textOf(expertInfo.get("photoUrl")));
			doctor.setEXPERT_TYPE_NAME(textOf(expertInfo.get("expertTypeName")));
			doctor.setHOSPITAL(textOf(expertInfo.get("hospital")));
			doctor.setDEPARTMENT(textOf(expertInfo.get("department")));
			doctor.setTECHNICAL(textOf(expertInfo.get("technicalTitle")));
			doctor.setSPECIALTY(textOf(expertInfo.get("specialty")));
			// Only "1" maps to 在线 (online); null, empty or any other value maps to 离线 (offline).
			doctor.setONLINE_STATE(!TextUtils.isEmpty(isVideoOnline) && "1".equals(isVideoOnline) ? "在线" : "离线");
			doctor.setINTRODUCTION(textOf(expertInfo.get("introduction")));
			doctor.setSTUDIO_ID(studioId);
			
			// Adds the ids from the intent to the server map, so later readers of expertInfo see
			// them next to the studio fields.
			expertInfo.put("expertId", expertId);
			expertInfo.put("receiverId", studioId);
			
			
			
			// 视频会诊是否可用
			if (!TextUtils.isEmpty(isVideoOnline) && isVideoOnline.equals("1")) {// 可以在线

				ll_menu_video.setEnabled(true);
				iv_tovideo.setImageResource(R.drawable.stdio_viewer_tovideo);
				// If the selector cannot be loaded, the exception is dropped and the text keeps
				// its previous color.
				try {
					@SuppressWarnings("deprecation")
					ColorStateList csl = this.getResources().getColorStateList(R.color.selector_studio);
					tv_tovideo.setTextColor(csl);
				} catch (Exception ex) {
					
				}
				
			} else {// 不在线

				ll_menu_video.setEnabled(false);
				tv_tovideo.setTextColor(this.getResources().getColor(R.color.gray));
				iv_tovideo.setImageResource(R.drawable.stdio_viewer_notonline);
				
			}
			
			//离线再定期取状态
			online = false;
			handler.postDelayed(runnable, TIME);  
		}
		
		
		// Package rows are built whenever PACKAGE_LIST is present, even when statu is not "1".
		if(map != null && map.get("PACKAGE_LIST") != null){
			//获取套餐
			combos = (ArrayList<HashMap<String, String>>) map.get("PACKAGE_LIST");// 套餐列表
			setCombos(combos);
		}
	}

	/**
	 * Turns a null map value into "" so views and bean fields never get null; other values use
	 * toString.
	 */
	private String textOf(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * 展示套餐列表
	 * @param combos
	 */
	private void setCombos(List<HashMap<String, String>> combos) {

		//先清空
		ll_combo.removeAllViews();
		
		// Clearing first stops a second load from duplicating rows; the "more" footer is added
		// even when the list is empty.
		if(combos.size() > 0){
			
			for(int i = 0 ; i < combos.size(); i++){
				View v = createComboView(combos.get(i));
				ll_combo.addView(v);
			}
		}
		
		//增加“查看更多”效果
		View v = createFootComboView();
		ll_combo.addView(v);
	}

	/**
	 * Inflates one package row, fills its texts and image, and wires two taps: buy opens
	 * GetOrderActivity and the row opens ComboInfoActivity.
	 */
	private View createComboView(HashMap<String, String> map) {
		
		View v = LayoutInflater.from(mContext).inflate(R.layout.lv_combo_item, null);
		ImageView iv_combo_pic 		= (ImageView) v.findViewById(R.id.iv_combo_pic);
		TextView tv_combo_name 	= (TextView) v.findViewById(R.id.tv_combo_name);
		TextView tv_combo_ntro = (TextView) v.findViewById(R.id.tv_combo_ntro);
		TextView tv_combo_price = (TextView) v.findViewById(R.id.tv_combo_price);
		TextView tv_combo_date = (TextView) v.findViewById(R.id.tv_combo_date);
		TextView tv_combo_buy = (TextView) v.findViewById(R.id.tv_combo_buy);
		
		// Final so the anonymous click listeners below can capture them.
		final String packageId = map.get("PACKAGE_ID");
		final String package_name = map.get("PACKAGE_NAME");
		final String introduction = map.get("INTRODUCTION");
		final String package_price = map.get("PACKAGE_PRICE");
		
		String validity_time =  map.get("VALIDITY_TIME");
		
		tv_combo_name.setText(!TextUtils.isEmpty(package_name) ? package_name :"");
		tv_combo_ntro.setText(!TextUtils.isEmpty(introduction)? introduction :"");
		// The price gets a ￥ prefix only when present; an empty price shows nothing.
		tv_combo_price.setText(!TextUtils.isEmpty(package_price)? "￥" + package_price :"");
		tv_combo_date.setText(TextUtils.isEmpty(validity_time) ? "" : validity_time);
		
		// The image key is "photoUrl", unlike the upper-case keys used for the other package
		// fields.
		ImageLoader.getInstance().displayImage(map.get("photoUrl"), iv_combo_pic);
	
		
		tv_combo_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {// 套餐购买
				
				// The order screen receives the package name as "subject", the introduction as
				// "body" and the price string as it came from the server.
				Intent intent = new Intent(mContext, GetOrderActivity.class);
				intent.putExtra("studioId", studioId);
				intent.putExtra("packageId", packageId);
				intent.putExtra("subject", package_name);
				intent.putExtra("body", introduction);
				intent.putExtra("price", package_price);
				
				startActivity(intent);
				
			}
		});
		
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				//跳转到详情
				Intent intent = new Intent(mContext, ComboInfoActivity.class);
				intent.putExtra("packageId", packageId);
				intent.putExtra("studioId", studioId);
				startActivity(intent);
			}
		});
		
		
		return v;
	}

	/**
	 * 创建查看更多视图
	 * @return
	 */
	private View createFootComboView() {
		// Only the "more" text in the footer is clickable; it opens the full package list for this
		// studio.
		View view = LayoutInflater.from(mContext).inflate(R.layout.lv_combo_footer, null);
	
		view.findViewById(R.id.tv_combo_footer_more).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				Intent toDoctorInfo = new Intent(mContext, CombosActivity.class);
				toDoctorInfo.putExtra("studioId", studioId);
				
				startActivity(toDoctorInfo);
			}
		});
		
		return view;
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {

		case R.id.tv_cancle:// 收藏

			collectCancle();// 收藏

			break;

		case R.id.ib_studio_return:
			// Removing the pending poll before finishing stops another update from running after
			// the screen closes.
			handler.removeCallbacks(runnable);
			finish();
			break;

		case R.id.tv_studio_message:
			// Built before the login check and kept final so the login success callback can start
			// it later.
			final Intent toSendMessage = new Intent(getApplicationContext(), SendMessage.class);
			toSendMessage.putExtra("name", doctorName);
			toSendMessage.putExtra("receiverId", studioId);// 工作室ID
			toSendMessage.putExtra("flag", "1");
			
			// 判断是否登录
			// If the user is not logged in, the send-message screen opens only from the login
			// success callback.
			if (!AppApplication.getInstance().isLogin()) {
				new UserLoginService(this).setSuccessListener(new UserLoginService.SuccessListener() {
					@Override
					public void onSuccess() {
						startActivity(toSendMessage);
					}
				}).dialogLogin();
			} else {
				startActivity(toSendMessage);
			}
			break;

		case R.id.tv_guanzhu:
			onClickGuanzhu();
			break;
		case R.id.ll_menu_consult:// 发起咨询
			// The fee values sent here are whatever onResume has set so far; before the fee
			// response arrives they are "" and true.
			Intent toconsultintent = new Intent(getApplicationContext(), Consulation.class);
			Bundle toconsultbundle = new Bundle();
			toconsultbundle.putString("studioId", studioId);
			toconsultbundle.putString("studioImg", studioImg);
			toconsultbundle.putString("studioName", studioName);
			toconsultbundle.putString("doctorName", doctorName);
			toconsultbundle.putString("studioDep", studioDep);
			toconsultbundle.putString("doctorGrade", doctorGrade);
			toconsultbundle.putString("studioOrg", studioOrg);
			toconsultbundle.putBoolean("isFREE", isFREE);
			toconsultbundle.putString("FEEAMT", FEEAMT);
			toconsultintent.putExtras(toconsultbundle);
			startActivity(toconsultintent);
			break;
		case R.id.ll_menu_video://视频会诊
			if (!AppApplication.getInstance().isLogin()) {
				// Video needs a logged-in user; the bean it sends is the one filled by the
				// ConsultorInfoEvent handler.
				AppApplication.getInstance().gotoLoginDialog(this, null);
			} else{
				FreeVideoRequest.request(mContext,doctor);
			}
			break;
			
		}
	}

	// 关注
	
	private void onClickGuanzhu() {
		// Asks BindingService to follow this studio for the stored user id; the result arrives as
		// a BindingEvent.
		new BindingService().binding(userName, pwd, studioId, "2", "1", sp.getString("userId", ""), null);
	}

	// 关注结果
	public void onEvent(BindingEvent event) {
		HashMap<String, Object> tempMap = event.getMap();
		if (tempMap != null) {
			// Both statu "1" and "4" count as success, and the follow button is then disabled so
			// it cannot be sent twice.
			if (tempMap.get("statu").toString().equals("1") || tempMap.get("statu").toString().equals("4")) {
				Toast.makeText(getBaseContext(), "关注成功", Toast.LENGTH_SHORT).show();
				tv_guanzhu.setText("已关注");
				tv_guanzhu.setEnabled(false);
			} else {
				Toast.makeText(getBaseContext(), "关注失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	// 收藏工作室
	private void collectCancle() {
		// 添加收藏
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// The studio id is sent as centerOrStudioId with collectType "1".
		map.put("centerOrStudioId", studioId);
		map.put("collectType", "1");
		MyParcel parm = new MyParcel();
		 
		parm.setMap(map);
 
	 
		AsyncHttp ah = new AsyncHttp("mobileCollect", parm, 1) {

			public void onFail(Object reult) {
				Toast.makeText(getApplicationContext(), "无网络服务", Toast.LENGTH_SHORT).show();
			};

			public void onSuccess(Object reult) {
				// 获取收藏结果
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String statuStr = (String) map.get("statu");
 
	 

				// The statu string is parsed to a byte: 0 shows a failure toast, 1 and 3 both mark
				// the studio bookmarked and disable the button, and any other value does nothing.
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 0:// 收藏失败
 
	 
					Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:// 收藏成功
				case 3:// 该医生已收藏
 
	 
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					tv_cancle.setText("已收藏");
					tv_cancle.setEnabled(false);
					break;

				default:
					break;
				}
			};
		};
 
	 
		ah.execute();

		
	}
	
	
	
	/**
	 * 刷新专家信息（只刷新是否在线信息）
	 */
	private void updateOnlineInfo(){

		// Sends the same credentials and studio id as a fresh page request, but only the online
		// fields of the reply are used; a failure is ignored silently.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("studioId", studioId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobilePageStudio", parm, 1) {

			public void onFail(Object reult) {
			};

			public void onSuccess(Object result) {
				// 获取服务端数据
				Map<String, Object> resultMap = (Map<String, Object>) result;
		
				//加入hashMap中
				String statuStr = (String) resultMap.get("statu");
				// Any statu other than "1" becomes 0 and falls to default, leaving the current
				// state unchanged.
				byte status = "1".equals(statuStr) ? (byte) 1 : (byte) 0;
				switch (status) {
				case 1:// 获取成功
					expertInfo = (HashMap<String, Object>) resultMap
							.get("studio");
					
					// textOf turns a missing value into "", which the checks below treat as
					// offline.
					isVideoOnline = textOf(expertInfo.get("isVideoOnline"));
					doctor.setONLINE_STATE("1".equals(isVideoOnline) ? "在线" : "离线");
					
					if (!TextUtils.isEmpty(isVideoOnline)&& isVideoOnline.equals("1")) {// 可以在线
						
						ll_menu_video.setEnabled(true);
						iv_tovideo.setImageResource(R.drawable.stdio_viewer_tovideo);
						try {
							@SuppressWarnings("deprecation")
							ColorStateList csl = getResources().getColorStateList(
									R.color.selector_studio);
							tv_tovideo.setTextColor(csl);
						} catch (Exception ex) {

						}
					} else {// 不在线
						// Offline replies keep online false, so onResume will go on restarting the
						// poll.
						online = false;
						
						ll_menu_video.setEnabled(false);
						tv_tovideo.setTextColor(getResources().getColor(R.color.gray));
						iv_tovideo.setImageResource(R.drawable.stdio_viewer_notonline);
					}

					break;

				default:
					break;

				}
			};

		};

		ah.execute();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event closes the screen and stops the poll; auto-repeated key
		// events go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			handler.removeCallbacks(runnable);
			finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is hidden; onResume posts it again when online is false.
		handler.removeCallbacks(runnable);
	}

}
