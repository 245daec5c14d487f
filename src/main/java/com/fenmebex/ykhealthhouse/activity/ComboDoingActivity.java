/*
 * Shows the details of one signed service package and its detail list, using the package id passed
 * in the launching Intent. onCreate sets the layout, then initData reads the stored login, creates
 * a ComboService and asks it for the package info. initView then binds the views and inflates a
 * loading stub that stays visible until the ComboDoingEvent handler runs. That handler hides the
 * stub and, only when the reply's "statu" is "1", fills the header text views and attaches a
 * ComboDoingAdapter over the reply's "DETAIL_LIST".
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.ComboDoingAdapter;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.ComboDoingEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ComboDoingActivity extends AppActivity {
	/**工作室id**/
	private String studioId;
	/**服务套餐id**/
	private String packageId;
	/**用户请求**/
	private ComboService comboService;
	/**sharedpreferences**/
	private SharedPreferencesUtil sp;	
	/**登陆密码**/
	private String pwd;
	/**登陆用户名**/
	private String userName;	
	/**头像**/
	private CycleImageView iv_combo_doing_header;
	/**工作室名**/
	private TextView tv_combo_doing_stdname;
	/**套餐名**/
	private TextView tv_combo_doing_comboname;
	/**价格**/
	private TextView tv_combo_doing_price;
	private TextView tv_combo_doing_time;
	/**开始时间**/
	private TextView tv_combo_doing_predate;
	/**结束时间**/
	private TextView tv_combo_doing_enddate;
	private TextView tv_combo_doing_state;
	/**套餐名**/
	private TextView tv_combo_doing_name;
	/**套餐介绍**/
	private TextView tv_combo_doing_introduction;
	/**套餐明细**/
	private ListView lv_combo_doing;
	/**详情套餐适配器**/
	private ComboDoingAdapter comboDetailsAdapter;
	/**
	 * Starts empty and is replaced by the reply's "DETAIL_LIST" on a successful event, so the list
	 * has no adapter until then.
	 */
	private  ArrayList<HashMap<String,Object>> infos=new ArrayList<HashMap<String,Object>>();
	/** context **/
	private Context mContext;
	/**加载页**/
	private ViewStub combo_doing_LoadView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combo_doing);
		init();
	}
	
	
	private void init() {
		// The request is issued here, before initView binds the views, so the event handler relies
		// on those views being assigned by the time the reply is delivered.
		initData();
		initView();
	}
	
	private void initData() {
		mContext=this;
		Intent i=getIntent();//得到Intent对象
		packageId=i.getStringExtra("packageId");
		studioId=i.getStringExtra("studioId");
		sp=SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// The stored value is decrypted; if Decrypt returns null, pwd stays null and null is what
		// the request sends.
		byte[] temp=Encryption.Decrypt(sp.getString("pwd", ""));
		if(temp!=null){
			pwd=new String(temp);
		}
		userName=sp.getString("userName", "");	
		comboService=new ComboService();
		comboService.getComboDoingInfo(userName, pwd, packageId);
	}

	private void initView() {
		findView();
		initReturn();	
		initViewStub();
		initListView();
	}
	
	private void findView() {
		iv_combo_doing_header=(CycleImageView) this.findViewById(R.id.iv_combo_doing_header);
		tv_combo_doing_stdname=(TextView) this.findViewById(R.id.tv_combo_doing_stdname);
		tv_combo_doing_comboname=(TextView) this.findViewById(R.id.tv_combo_doing_comboname);
		tv_combo_doing_price=(TextView) this.findViewById(R.id.tv_combo_doing_price);
		tv_combo_doing_time=(TextView) this.findViewById(R.id.tv_combo_doing_time);
		tv_combo_doing_predate=(TextView) this.findViewById(R.id.tv_combo_doing_predate);
		tv_combo_doing_enddate=(TextView) this.findViewById(R.id.tv_combo_doing_enddate);
		tv_combo_doing_state=(TextView) this.findViewById(R.id.tv_combo_doing_state);
		tv_combo_doing_name=(TextView) this.findViewById(R.id.tv_combo_doing_name);
		tv_combo_doing_introduction=(TextView) this.findViewById(R.id.tv_combo_doing_introduction);
	}
	
	/**返回**/
	private void initReturn(){
		findViewById(R.id.ib_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**初始化加载页**/
	private void initViewStub(){		
		combo_doing_LoadView=(ViewStub) findViewById(R.id.combo_doing_LoadView);
		// A not-yet-inflated stub is not shown, so the first call always inflates it; after
		// inflation the stub forwards setVisibility to the inflated layout, which is what lets the
		// event handler hide it with GONE.
		if(!combo_doing_LoadView.isShown()){
			combo_doing_LoadView.inflate();
			combo_doing_LoadView.setVisibility(View.VISIBLE);
		}	
	}
	
	
	/**初始化listview**/
	private void initListView() {
		lv_combo_doing=(ListView) findViewById(R.id.lv_combo_doing);
	}

	
	/**接受套餐内容事件**/
	@SuppressWarnings("unchecked")
	public void onEvent(ComboDoingEvent event){
		HashMap<String,Object> map=event.getMap();
		// Hidden before any check, so a null map or a non-"1" status still removes the loading
		// page but leaves the fields blank.
		combo_doing_LoadView.setVisibility(View.GONE);//隐藏加载页
		if(map!=null){
			String str=(String) map.get("statu");
			// Comparing on the literal keeps a null "statu" from throwing; any value other than
			// "1" skips all view updates.
			if("1".equals(str)){
				HashMap<String,Object> info=(HashMap<String, Object>) map.get("SIGN_PACKAGE_INFO");
				String service_studio_id=(String) info.get("SERVICE_STUDIO_ID");
				String studio_name=(String) info.get("STUDIO_NAME");
				String sign_status=(String) info.get("SIGN_STATUS");
				String package_name=(String) info.get("PACKAGE_NAME");
				String introduction=(String) info.get("INTRODUCTION");
				String sign_time=(String) info.get("SIGN_TIME");
				String photo_url=(String) info.get("PHOTO_URL");
				String pack_service_end_time=(String) info.get("PACK_SERVICE_END_TIME");
				String package_price =(String) info.get("PACKAGE_PRICE");
				
				//设置图片
				ImageLoader.getInstance().displayImage(photo_url, iv_combo_doing_header);
				// Each empty or null field shows as an empty string, so TextView never displays
				// "null".
				tv_combo_doing_stdname.setText(TextUtils.isEmpty(studio_name)?"":studio_name);
				tv_combo_doing_comboname.setText(TextUtils.isEmpty(package_name)?"":package_name);
				// The currency sign is appended after the number, e.g. "120" becomes "120￥"; an
				// empty price shows nothing and gets no sign.
				tv_combo_doing_price.setText(TextUtils.isEmpty(package_price)?"":package_price+"￥");
				tv_combo_doing_predate.setText(TextUtils.isEmpty(sign_time)?"":sign_time);
				// The end value gets a "- " prefix, so "X" is shown as "- X" next to the start
				// value; an empty end value shows nothing and gets no dash.
				tv_combo_doing_enddate.setText(TextUtils.isEmpty(pack_service_end_time)?"":"- "+pack_service_end_time);
				tv_combo_doing_name.setText(TextUtils.isEmpty(package_name)?"":package_name);
				tv_combo_doing_introduction.setText(TextUtils.isEmpty(introduction)?"":introduction);
				
				
				infos=(ArrayList<HashMap<String, Object>>) map.get("DETAIL_LIST");
				// A new adapter is built on every successful event, so a repeated reply replaces
				// the old list.
				comboDetailsAdapter=new ComboDoingAdapter(mContext, infos);
				lv_combo_doing.setAdapter(comboDetailsAdapter);
			}
		}
	}

}
