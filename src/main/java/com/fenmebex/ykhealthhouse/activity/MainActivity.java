/*
 * Base screen behaviour for the app's bottom-tab activities. onCreate loads the preferences
 * helper, registers with EventBus and reads the APP_TYPE manifest meta-data. onResume starts stat
 * tracking and calls initTabs to wire and check the five tab buttons, so those button fields must
 * be assigned before the first resume. Tab clicks go through radioGroupClick, which opens the
 * target screen and usually finishes the current one. The login checks and gotoVersionFull send
 * lite builds to an upgrade dialog whose VersionUpdate reports back through handle.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.utils.VersionUpdate;

import de.greenrobot.event.EventBus;

public class MainActivity extends Activity implements View.OnClickListener{
	private final String TAG = getClass().getSimpleName();
	
	Utilities utilities;
	
	protected RadioButton healthWiki,healthHospital,familydoctor,healthService,healthHome;
	/**
	 * Rebuilt on every initTabs call in the fixed order wiki, hospital, family doctor, service,
	 * home.
	 */
	protected RadioButton[] mButtons;
	protected ImageButton common_return;

	 String app_type;

	 protected TextView common_title;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Assigned before the try block, so sp is set even when EventBus registration throws; the
		 // upgrade dialog passes it to VersionUpdate.
		 sp= SharedPreferencesUtil.getInstance(AppApplication.getContext());
		 try{
			 // 注册EventBus
			 EventBus.getDefault().register(this);
			 Log.i(TAG, this.getClass().getSimpleName()+" register EventBus");

			 // If register throws, this line is skipped and utilities stays null.
			 utilities = Utilities.getInstance();
		 }catch(Exception e){
			 Log.i(TAG, this.getClass().getSimpleName()+"    registerEventBus    error");
		 }


	     // app_type stays null if the lookup fails. Every later check compares with
	     // "fenmebex_lite".equals(app_type), so null counts as not lite.
	     try {  
            PackageManager pm = getPackageManager();  
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(),  
                    PackageManager.GET_META_DATA);   
            app_type = info.metaData.getString("APP_TYPE");  

        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
	}
	
	 protected MyDialog tipsDialog;

	 /**
	  * 版本更新
	  * */
	protected Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Toast.makeText(getApplicationContext(),
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 50:
				 Toast.makeText(getApplicationContext(),
					"对不起，下载失败！服务器出现异常，未能找到有效下载文件。",
					Toast.LENGTH_LONG).show();
			default:
				break;
			}
		}

	};
	/**
	 * Builds a new dialog on every call; the positive button creates a VersionUpdate with this
	 * activity, handle and sp and requests the full version before dismissing.
	 */
	private   void  initipsDialog(){
		tipsDialog = new MyDialog(this);
	    tipsDialog.setTitle("温馨提示：");
	    tipsDialog.setMessage("亲，应用此功能须升级到完整版（大约10M流量），建议在WIFI环境升级，土豪请随意！");
	    tipsDialog.setPositiveButton("切换到完整版", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				    VersionUpdate  v1=new VersionUpdate(MainActivity.this,handle,sp);
					v1.getFullRequestVersion();
	           
	            dialog.dismiss();
			}
		});
	    tipsDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		            dialog.dismiss();
			}
		});  	
	}
	protected SharedPreferencesUtil sp;
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Paired with trackEndPage in onPause under the same class-name key.
		StatService.trackBeginPage(this, getClass().getSimpleName());
		// Runs on every resume, so the checked tab and the userType-based hiding are re-applied
		// each time the screen returns.
		initTabs(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		StatService.trackEndPage(this, getClass().getSimpleName());
	}

    public void postEvent(Object obj){
         EventBus.getDefault().post(obj);
	}
     
	/**
	 * Does nothing when common_title is null; when it is set, common_return must also be set. A
	 * visible return button routes its click through onClick to radioGroupClick, which finishes
	 * the screen.
	 */
	protected void setTitle(String title, boolean isShowReturn) {
		if (common_title != null) { // 标题栏存在
			common_title.setText(title);
			if (!isShowReturn) { // 不需要返回键
				common_return.setVisibility(View.INVISIBLE);
				common_title.setGravity(Gravity.CENTER); // 隐藏返回图标后文字居中
			} else {
				common_return.setVisibility(View.VISIBLE); // 需要返回键
				common_return.setOnClickListener(this);
				common_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); // 设置文字居左
			}
		}
	}

	/**
	 * Returns the login state. If logged out, it opens the login dialog with callback (only when
	 * activity is non-null); if logged in, it starts callback right away when it is non-null.
	 */
	public boolean checkPermissions(Activity activity,final Intent callback) {
		boolean isLogin = false;

		if (!AppApplication.getInstance().isLogin()) {
			isLogin = false;
			if (activity != null) {
				AppApplication.getInstance().gotoLoginDialog(activity, callback);
			}
		} else {
			isLogin = true;
			if (callback != null) {
				startActivity(callback);
			}
		}

		return isLogin;

	}

	/**
	 * Like checkPermissions, except that lite builds pass a null callback to the login dialog, and
	 * a logged-in user on a lite build gets the upgrade dialog instead of callback. Example: lite
	 * build and logged in means gotoVersionFull returns true, so callback is not started and false
	 * is returned.
	 */
	public boolean checkPermissions2(Activity activity,final Intent callback) {
		boolean isLogin = false;
		if (!AppApplication.getInstance().isLogin()) {
			if (activity != null) {
			    if("fenmebex_lite".equals(app_type)){
					AppApplication.getInstance().gotoLoginDialog(activity, null);//这个地方的回调是为null
			    }else{
				    AppApplication.getInstance().gotoLoginDialog(activity, callback);
			    }
			}
		} else {
			if(!gotoVersionFull()){
				if (callback != null) {
					startActivity(callback);
				}
				isLogin = true;
			}
			
		}
		return isLogin;
	}
	
	/**
	 * Returns true, after showing the upgrade dialog, only when app_type is "fenmebex_lite".
	 */
	public boolean gotoVersionFull(){
		boolean flag=false;
        if("fenmebex_lite".equals(app_type)){
        	 initipsDialog();
        	 tipsDialog.show();
			     flag=true;
			}
		     return flag;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		 EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
	  	final int id = v.getId();
	  	radioGroupClick(id);
	}
	/**
	 * 处理底部标签按钮和返回键的点击.
	 * **/
	public void radioGroupClick(final int id){
	  	Intent intent = new Intent();
        switch(id) {
        // Closes the current screen with no transition animation.
        case R.id.ib_common_return://停掉当前activity
        	this.finish();
        	overridePendingTransition(0, 0);
			 break;
        case R.id.rb_health_service: 
    		 // Each tab branch does nothing when this screen is already the target type. Otherwise
    		 // it starts the target without animation and finishes the current one, so one tab
    		 // screen replaces another.
    		 if(!(this instanceof ServiceMainActivity)){
    			  intent = new Intent(MainActivity.this, ServiceMainActivity.class);
    			  startActivity(intent);
    			  overridePendingTransition(0, 0);
   			      finish();
    		 }
           break;	
        case R.id.rb_health_hospital:
    		 if(!(this instanceof HospitalActivity)){
    			  intent = new Intent(this, HospitalActivity.class);
    			  startActivity(intent);
    			  overridePendingTransition(0, 0);
   			      finish();
    		 }
            break;
        case R.id.rb_family_doctor:
			 if(!(this instanceof FamilyDoctorActivity)){
				 // A logged-out user is sent to HealthHouseAcitivity instead, and this branch
				 // leaves the current screen running.
				 if(!AppApplication.getInstance().isLogin()){
						  intent = new Intent(MainActivity.this, HealthHouseAcitivity.class);
						  startActivity(intent);
						  overridePendingTransition(0, 0);
				 }else{
					  intent = new Intent(MainActivity.this, FamilyDoctorActivity.class);
					  startActivity(intent);
					  overridePendingTransition(0, 0);
					      finish();
				 }

			 }
           break;
        case R.id.rb_health_wiki:
        	 if(!(this instanceof EncyclopediaActivity)){
        		  intent = new Intent(this,EncyclopediaActivity.class);
        		  startActivity(intent);
        		  overridePendingTransition(0, 0);
			      finish();
        	 }
           break;
     
        case R.id.rb_healthhome:
			  // Both HealthHouseAcitivity and HealthHouseFirst count as the home tab. Logged-out
			  // users go to the former and logged-in users go to the latter.
			  if(!(this instanceof HealthHouseAcitivity) &&!(this instanceof HealthHouseFirst)){
				  if(!AppApplication.getInstance().isLogin()){	  
						  intent = new Intent(MainActivity.this, HealthHouseAcitivity.class);
						  startActivity(intent);
						  overridePendingTransition(0, 0);
				          finish();
				  }else{
					  intent = new Intent(MainActivity.this, HealthHouseFirst.class);
					  startActivity(intent);
					  overridePendingTransition(0, 0);
			          finish();
				  }
			  } 
        	break;
        default:
        	break;
        }
	}
	

	
	 private void initTabs(Activity activity) {
		  mButtons = new RadioButton[] { healthWiki, healthHospital,
				  familydoctor, healthService, healthHome};
		  // userType defaults to 11 when unset. Only the value 10 hides hospital, family doctor
		  // and home, leaving wiki and service visible.
		  int usertype=SharedPreferencesUtil.getInstance(AppApplication.getContext()).getInt("userType", 11);
		  if(usertype==10){
		    	healthHospital.setVisibility(View.GONE);
		  		familydoctor.setVisibility(View.GONE);
		  		healthHome.setVisibility(View.GONE);
		      
		  }
	      healthWiki.setOnClickListener(this);
		  healthHospital.setOnClickListener(this);
		  familydoctor.setOnClickListener(this);
		  healthService.setOnClickListener(this);
		  healthHome.setOnClickListener(this);

		  // tmp stays null for any other activity type, and then the loop unchecks every tab.
		  RadioButton tmp = null;
		  
		  if (activity instanceof EncyclopediaActivity) {
			  tmp = healthWiki;
		  } else if (activity instanceof HospitalActivity) {
			  tmp = healthHospital;
		  } else if (activity instanceof FamilyDoctorActivity) {
			  tmp = familydoctor;
		  } else if (activity instanceof ServiceMainActivity) {
			  tmp = healthService;
		  } else if (activity instanceof HealthHouseAcitivity) {
			  tmp = healthHome;
		  }else if(activity instanceof HealthHouseFirst){
			  tmp=healthHome;
		  }

		  for (int i = 0; i < mButtons.length; i++) {
			  if (mButtons[i] == tmp) {
				  mButtons[i].setChecked(true);
			  } else {
				  mButtons[i].setChecked(false);
			  }
		  }

	 }
}
