/*
 * Shows one expert studio's profile and lets the user apply for membership or go on to ask the
 * expert a question. onCreate reads the studio id and switch flags from the launching Intent,
 * loads the stored user name and decrypted password, shows a loading dialog and asks
 * ConsultorInfoService for the studio. The reply comes back as a ConsultorInfoEvent through
 * EventBus, and onEvent fills the views and keeps the fields that the ask button later forwards to
 * Consulation. The membership button sends an asynchronous mobileAddRelationship request; its
 * outcome becomes a message code that handler1 turns into a toast and button state. Both requests
 * share the one proDialog created in onCreate.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ConsultorInfoService;
import com.fenmebex.ykhealthhouse.event.ConsultorInfoEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 专家信息详情页
 *
 */
public class DoctorInfoDetail extends Activity implements View.OnClickListener{

	private final String TAG = getClass().getSimpleName();

	/**
	 * Message codes that the membership request's callbacks send to handler1; each code selects
	 * the toast and button change made there.
	 */
	public static final int FREE_RESULT_4 = 10004;
	public static final int FREE_GET_1 = 10005;
	public static final int FREE_GET_0 = 10006;
	public static final int FREE_GET_3 = 10007;
	public static final int FREE_RESULT_5 = 10009;

	private static final String activityStr = "toConsulation";

	private ImageButton common_return; 		   //返回按钮
	private TextView common_title;					//页面头标题
	private RelativeLayout personal_profile;       //个人简介
	private ImageView admininfo_detail_head;       //医生头像
	private TextView admininfo_detail_name;		   //医生名字
	private TextView admininfo_detail_count;	   //咨询次数
	private TextView admininfo_detail_hospital;	   //服务机构
	private TextView admininfo_detail_keshi;	  	   //科室
	private TextView admininfo_detail_zhicheng;		   //职称
	private TextView admininfo_detail_shanchang;	   //擅长
	private TextView admininfo_detail_info;		   //个人简介详情
	private Button admininfo_detail_get;		   //加入会员
	private Button admininfo_detail_consult;	   //我要提问按钮

	private SharedPreferencesUtil sp;
	private ConsultorInfoService adminInfoService;	//专家相关信息service

	private String userName;                     //用户名
	private String pwd;
	private String studioId;                       //工作室ID
	private String healthExpertType;

	private Dialog proDialog;					//加载页面
	private Context context;					//context

	private View vContent;                      //主体内容mainview

	private String healthguide;					//健康指导:off/on
	private String sms;							//短信：off/on
	private String message;						//站内信:off/on
	private String isMemberRelation; 			//人状态：0不是会员
	private String applyStatu;					//申请加入状态：0未申请

	//服务端返回的专家信息
	private String studioImg;					//专家头像
	private String studioName;					//工作室名称
	private String studioDep;					//专家科室
	private String studioOrg;   				//工作机构
	private String doctorName;                  //专家名字
	private String doctorGrade;					//专家职称
	private String expertId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_info_detail);
		findView();

		// context must be set before createLoadingDialog below, which receives it.
		context = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());

		// Registration comes before the info request so that onEvent can receive the
		// ConsultorInfoEvent reply; a failure to register is only logged.
		try{
			EventBus.getDefault().register(this);
			Log.i(TAG,getClass().getSimpleName()+" register EventBus");
		}catch(Exception e){
			Log.i(TAG,getClass().getSimpleName()+"    registerEventBus    error");
		}

		Intent intent= DoctorInfoDetail.this.getIntent();
		healthguide = intent.getStringExtra("healthguide");
		sms = intent.getStringExtra("sms");
		message = intent.getStringExtra("message");
		isMemberRelation = intent.getStringExtra("isMemberRelation");
		applyStatu = intent.getStringExtra("applyStatu");

		expertId = intent.getStringExtra("expertId");
		studioId = intent.getStringExtra("studioId");
		healthExpertType = intent.getStringExtra("healthExpertType");
		// A missing preference falls back to an empty string, and pwd stays null when Decrypt
		// returns null.
		userName = sp.getString("userName", "");

		byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));
		if(pwdByte != null){
			pwd = new String(pwdByte);
		}

		// The apply button is made visible only when health guidance is "on", the user is not a
		// member ("0") and has not applied ("0"); in every other case it keeps the visibility set
		// by the layout.
		if("on".equals(healthguide)){
			if (isMemberRelation.equals("0")) {
				if(applyStatu.equals("0")){
					//说明健康资讯可用并且还不是会员还没有申请过
					admininfo_detail_get.setVisibility(View.VISIBLE);
				}
			}
		}
		if("on".equals(message)){

		}
		if("on".equals(sms)){

		}
		// createLoadingDialog assigns proDialog, so it must run before show() here and before any
		// click or event handler touches the dialog.
		createLoadingDialog(context, "正在加载，请稍候···");
		proDialog.show();
		adminInfoService = new ConsultorInfoService();
		// The result is not returned here; it arrives later in onEvent.
		adminInfoService.getConsultorInfo(userName, pwd , studioId);

		//设置textview可滚动
		admininfo_detail_info.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void findView(){

		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		vContent = findViewById(R.id.vContent);
		admininfo_detail_head = (ImageView) findViewById(R.id.doctor_head);
		admininfo_detail_name = (TextView) findViewById(R.id.doctor_name);
		admininfo_detail_count = (TextView) findViewById(R.id.admininfo_detail_count);
		admininfo_detail_hospital = (TextView) findViewById(R.id.hospital_name);
		admininfo_detail_keshi = (TextView) findViewById(R.id.department);
		admininfo_detail_zhicheng = (TextView) findViewById(R.id.grade);
		admininfo_detail_shanchang = (TextView) findViewById(R.id.good_at);
		admininfo_detail_info = (TextView) findViewById(R.id.doctor_detail);
		admininfo_detail_get = (Button) findViewById(R.id.admininfo_detail_get);
		admininfo_detail_consult = (Button) findViewById(R.id.admininfo_detail_consult);
		personal_profile = (RelativeLayout)findViewById(R.id.personal_profile);
	}

	/**
	 * Builds a cancelable dialog from the loading layout showing the given text, stores it in
	 * proDialog and also returns it. Window animations are set to 0, so no animation resource is
	 * applied.
	 */
	public Dialog createLoadingDialog(Context context, String text) {
		// 首先得到整个View
		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);
		TextView tv = (TextView) v.findViewById(R.id.loading_content);

		tv.setText(text);
		// 创建自定义样式dialog
		proDialog = new Dialog(context);
		proDialog.setCancelable(true);
		proDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Window window = proDialog.getWindow();
		window.setWindowAnimations(0);
		return proDialog;

	}
	@Override
	protected void onResume() {
		super.onResume();

		// Setting a listener again replaces the earlier one, so repeated resumes leave one
		// listener per button. The title starts empty and is filled with the studio name in
		// onEvent.
		common_return.setOnClickListener(this);
		admininfo_detail_get.setOnClickListener(this);
		admininfo_detail_consult.setOnClickListener(this);
		common_title.setText("");
	}

	/**
	 * Handles the studio info reply. The loading dialog is always dismissed, but the views are
	 * filled only when "statu" is "1"; for any other status vContent keeps the visibility the
	 * layout gave it.
	 */
	public void onEvent(ConsultorInfoEvent event){
		proDialog.dismiss();
		HashMap<String, Object> map = event.getMap();
		String statu = (String) map.get("statu");
		HashMap<String, String> expertInfo = (HashMap<String, String>) map.get("studio");
		if(map != null && map.get("statu").toString().equals("1")){//成功
			studioImg = expertInfo.get("photoUrl");

			ImageLoader.getInstance().displayImage(studioImg, admininfo_detail_head);

			// Each field is used only when it is non-empty and not the literal text "null". For
			// example, a name of "null" leaves doctorName null and the name view unchanged, and
			// the ask button then forwards null for it.
			if(!TextUtils.isEmpty(expertInfo.get("name")) && !"null".equals(expertInfo.get("name")))
			{
				doctorName = expertInfo.get("name");
				admininfo_detail_name.setText(expertInfo.get("name"));
			}
			if(!TextUtils.isEmpty(expertInfo.get("hospital")) && !"null".equals(expertInfo.get("hospital")))
			{
				studioOrg = expertInfo.get("hospital");
				admininfo_detail_hospital.setText(expertInfo.get("hospital"));
			}
			if(!TextUtils.isEmpty(expertInfo.get("department")) && !"null".equals(expertInfo.get("department")))
			{
				studioDep = expertInfo.get("department");
				admininfo_detail_keshi.setText(expertInfo.get("department"));
			}
			if(!TextUtils.isEmpty(expertInfo.get("technicalTitle")) && !"null".equals(expertInfo.get("technicalTitle")))
			{
				doctorGrade = expertInfo.get("technicalTitle");
				admininfo_detail_zhicheng.setText(expertInfo.get("technicalTitle"));
			}
			if(!TextUtils.isEmpty(expertInfo.get("specialty")) && !"null".equals(expertInfo.get("specialty")))
			{
				admininfo_detail_shanchang.setText(expertInfo.get("specialty"));
			}

			if(!TextUtils.isEmpty(expertInfo.get("studioName")) && !"null".equals(expertInfo.get("studioName")))
			{
				studioName = expertInfo.get("studioName");
				common_title.setText(expertInfo.get("studioName"));
			}

			// Without an introduction, both the text and its profile section are hidden.
			if(!TextUtils.isEmpty(expertInfo.get("introduction")) && !"null".equals(expertInfo.get("introduction")))
			{
				admininfo_detail_info.setText(expertInfo.get("introduction"));
				personal_profile.setVisibility(View.VISIBLE);
			}
			else {
				admininfo_detail_info.setVisibility(View.GONE);
				personal_profile.setVisibility(View.GONE);
			}
			// The content is shown only after a successful load.
			vContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ib_common_return:
				finish();
				break;

			case R.id.admininfo_detail_get:

				// Reuses the loading dialog; handler1 dismisses it whenever it receives a message.
				proDialog.show();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("userName", userName);
				map.put("pwd", pwd);
				map.put("studioId", studioId);
				MyParcel parm = new MyParcel();
				parm.setMap(map);
				// Sends the user name, password and studioId to mobileAddRelationship. The
				// callbacks do not change views themselves; they only post a code to handler1.
				AsyncHttp ah = new AsyncHttp("mobileAddRelationship", parm, 1) {

					@Override
					public void onFail(Object reult) {
						handler1.sendEmptyMessage(FREE_GET_0);
					}

					@Override
					public void onSuccess(Object reult) {
						HashMap<String, Object> map = (HashMap<String, Object>) reult;
						String statuStr = (String) map.get("statu");
						//判断状态码是否返回正确
						byte status = Byte.parseByte(statuStr);

						switch (status) {
							case 0:
								handler1.sendEmptyMessage(FREE_GET_0);
								break;
							//申请成功
							case 1:
								proDialog.dismiss();
								handler1.sendEmptyMessage(FREE_GET_1);
								break;
							//已经是会员关系
							case 3:
								handler1.sendEmptyMessage(FREE_GET_3);
								break;
							//已拒绝
							case 4:
								handler1.sendEmptyMessage(FREE_RESULT_4);
								break;
							//审核中
							case 5:
								handler1.sendEmptyMessage(FREE_RESULT_5);
								break;
							default:
								break;
						}
					}
				};
				ah.execute();
				break;

			case R.id.admininfo_detail_consult:
				// Forwards the studio details captured in onEvent. A field that was absent or
				// "null" in that reply is passed on as null.
				Intent intent = new Intent(getApplicationContext(),Consulation.class);
				Bundle bundle = new Bundle();
				bundle.putString("studioId",studioId);
				bundle.putString("studioImg",studioImg);
				bundle.putString("studioName",studioName);
				bundle.putString("doctorName",doctorName);
				bundle.putString("studioDep",studioDep);
				bundle.putString("doctorGrade",doctorGrade);
				bundle.putString("studioOrg",studioOrg);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it uses the main looper and
	 * may change views. It dismisses the loading dialog before handling any code.
	 */
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			proDialog.dismiss();
			switch (msg.what) {

				case FREE_RESULT_4:
					Toast.makeText(getApplicationContext(),"顾问已拒绝",Toast.LENGTH_SHORT).show();

					break;
				case FREE_RESULT_5:
					Toast.makeText(getApplicationContext(), "正在审核···", Toast.LENGTH_SHORT).show();

					break;
				case FREE_GET_0:
					Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();

					break;
				case FREE_GET_1:
					// After a successful application, the button is marked selected and disabled,
					// so a second request cannot be sent from this screen.
					admininfo_detail_get.setSelected(true);
					admininfo_detail_get.setEnabled(false);
					admininfo_detail_get.setText("正在审核");
					Toast.makeText(getApplicationContext(), "发送成功，待审核···", Toast.LENGTH_SHORT).show();
					break;
				case FREE_GET_3:
					admininfo_detail_get.setText("已获取");
					Toast.makeText(getApplicationContext(), "您与 此顾问已是会员关系", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}

		}
	};
	@Override
	public void onBackPressed() {
		// Back goes through the return button, so both paths finish the activity the same way.
		common_return.performClick();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the EventBus registration made in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
