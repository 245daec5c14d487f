/*
 * Logs a user in with an identity from another platform by sending name, sex, openId and device
 * details to "mobileOtherLogin" through AsyncHttp. On status 1 it copies the returned user and
 * userSafe fields into SharedPreferencesUtil, sets the static current-user fields in Utilities,
 * reports to the listener and starts the message push service. The other known statuses go either
 * to LoginListener.onFailure or to a Toast. The listener has to be set before login() is called
 * for its callbacks to be used.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.content.Context;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *	第三方登录服务
 *
 */
public class UserOtherLoginService {
	
	private Context mContext;
	private String name;//姓名
	private String sex;//性别
	private String openId;//openId
	private String platform;//平台
	private SharedPreferencesUtil sp;

	/**
	 * Optional; when null, results are shown as Toasts instead of callbacks.
	 */
	private LoginListener loginListener;
	
	public interface LoginListener{
		/**
		 * 登录成功
		 * @param isLogin 判断是否登录过
		 */
		public void onSuccess(boolean isLogin);
		
		/**
		 *
		 * @param status 失败标识<br>
		 * 0.服务器拒绝<br>
		 * 2.用户名有误<br>
		 * 3.用户被禁用<br>
		 * 4.非小屋用户登录<br>
		 * 5.小屋被禁用<br>
		 * -1.请求失败<br>
		 */
		public void onFailure(int status);
	}
	
	public UserOtherLoginService(Context context,String name,String sex,String openId,String platform){
		mContext = context;
		this.name = name;
		this.sex = sex;
		this.openId = openId;
		this.platform = platform;
		sp = SharedPreferencesUtil.getInstance(context);
	}
	
	public void login(){
		// Captured once, so the choice between callbacks and Toasts is fixed at call time; a
		// listener set after login() does not switch the response handling to callbacks.
		final boolean isSetListener = loginListener != null;
		HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("sex", sex);
        map.put("openId", openId);
        // Sends the OS version with an "android" prefix, e.g. release "9" becomes "android9".
        map.put("os", "android"+android.os.Build.VERSION.RELEASE);
		map.put("model", android.os.Build.MODEL);
		map.put("client", "house-android");
        MyParcel parm = new MyParcel();
        parm.setMap(map);
		new AsyncHttp("mobileOtherLogin", parm, 1) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String)resultMap.get("statu");
				String token=(String)resultMap.get("token");
                // "statu" arrives as a string; a missing or non-numeric value makes Byte.parseByte
                // throw before any branch runs.
                byte status = Byte.parseByte(statuStr);
				String userId = null;
				String sex = null;
				String sexStr = null;
				String onlineWay = null;
				String onlineWayStr = null;
				String mobilePhone = null;
				String email = "";
				String name = "";
				String qq="";
				String telephone="";
				String weiboUrl="";
				String photoUrl="";
				String province="";
				String city="";
				String county="";
				String activeTime="";
				String username = "";
				String lastLoginTime = "";
				String isMember="";
				String loginDayCount="";

				String safeLevel="";
				String isMobilePhoneVerify="";
				String isEmailVerify="";
				String isRealName="";
				String idCard="";

				// Any status other than 0 to 5 matches no case, so neither the listener nor a
				// Toast is triggered.
				switch(status){
					case 1:
						Map<String, Object> userInfo = (Map<String, Object>)resultMap.get("user");
						// userSafe is a nested map inside the user map; its fields are stored as
						// flat preference keys next to the user fields.
						Map<String, String> userSafe = (Map<String, String>) userInfo.get("userSafe");
						userId = (String)userInfo.get("userId");
						sex = (String)userInfo.get("sex");
						sexStr = (String)userInfo.get("sexStr");
						onlineWay = (String)userInfo.get("onlineWay");
						onlineWayStr = (String)userInfo.get("onlineWayStr");
						mobilePhone = (String)userInfo.get("mobilePhone");
						email = (String)userInfo.get("email");
						name = (String)userInfo.get("name");
						qq=(String)userInfo.get("qq");
						telephone=(String)userInfo.get("telephone");
						weiboUrl=(String)userInfo.get("weiboUrl");
						photoUrl=(String)userInfo.get("photoUrl");
						province=(String)userInfo.get("province");
						city=(String)userInfo.get("city");
						county=(String)userInfo.get("county");
						activeTime=(String)userInfo.get("activeTime");
						username = (String)userInfo.get("username");
						lastLoginTime = (String)userInfo.get("lastLoginTime");
						isMember=(String)userInfo.get("isMember");
						loginDayCount=(String)userInfo.get("loginDayCount");

						safeLevel=userSafe.get("safeLevel");
						isMobilePhoneVerify=userSafe.get("isMobilePhoneVerify");
						isEmailVerify=userSafe.get("isEmailVerify");
						isRealName=userSafe.get("isRealName");
						idCard=userSafe.get("idCard");

						sp.addOrModify("platform", platform);
						sp.addOrModify("openId", openId);
						sp.addOrModify("token", token);
						// The same username value is stored under both "userName" and "username".
						sp.addOrModify("userName", username);
						sp.addOrModify("sex", sex);
						sp.addOrModify("sexStr", sexStr);
						sp.addOrModify("onlineWay", onlineWay);
						sp.addOrModify("onlineWayStr", onlineWayStr);
						sp.addOrModify("mobilePhone", mobilePhone);
						sp.addOrModify("email", email);
						sp.addOrModify("name", name);
						sp.addOrModify("qq",qq);
						sp.addOrModify("telephone",telephone);
						sp.addOrModify("weiboUrl",weiboUrl);
						sp.addOrModify("photoUrl",photoUrl);
						sp.addOrModify("province",province);
						sp.addOrModify("city",city);
						sp.addOrModify("county",county);
						sp.addOrModify("activeTime",activeTime);
						sp.addOrModify("username", username);
						sp.addOrModify("lastLoginTime", lastLoginTime);
						sp.addOrModify("isMember",isMember);
						sp.addOrModify("loginDayCount",loginDayCount);

						sp.addOrModify("safeLevel",safeLevel);
						sp.addOrModify("isMobilePhoneVerify",isMobilePhoneVerify);
						sp.addOrModify("isEmailVerify",isEmailVerify);
						sp.addOrModify("isRealName",isRealName);
						sp.addOrModify("idCard",idCard);

						sp.addOrModify("userId",userId);

						sp.addOrModify("onlineState", "on");
						// Marks the session type; VersionUpdateService reads "userType" back as
						// fromType, with 11 as its default.
						sp.addOrModifyInt("userType", 11);
						Utilities.CURRENT_ID_CARD = idCard;
						Utilities.CURRENR_ACCOUNT = userId;
						Utilities.CURRENT_USERNAME = username;

						// Stores every key of the user map again, so fields not listed above also
						// reach preferences. The nested "userSafe" entry is expanded into its own
						// key/value pairs instead of being stored as one value.
						Set<String> basicInfo = userInfo.keySet();
						Set<String> keySet;
						for(String singleInfo:basicInfo){
							if(singleInfo.equals("userSafe")){
								keySet = userSafe.keySet();
								for(String key:keySet){
									String value = userSafe.get(key);
									sp.addOrModify(key, value);
								}
							}else{
								String values = (String)userInfo.get(singleInfo);
								sp.addOrModify(singleInfo,values);
							}
						}

						if(isSetListener)
							loginListener.onSuccess("1".equals(resultMap.get("isLogin")));
						// Runs after preferences are written, whether or not a listener is set.
						AppApplication.startMsgPushService();
						break;
					case 0:
						if(isSetListener)
							loginListener.onFailure(0);
						else
							Toast.makeText(mContext, "服务器拒绝", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						if(isSetListener)
							loginListener.onFailure(2);
						else
							Toast.makeText(mContext, "您输入的账号有误，请重新输入", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						if(isSetListener)
							loginListener.onFailure(3);
						else
							Toast.makeText(mContext, "此账号已被禁用", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						if(isSetListener)
							loginListener.onFailure(4);
						else
							Toast.makeText(mContext, "非小屋账号登录", Toast.LENGTH_SHORT).show();
						break;
					case 5:
						if(isSetListener)
							loginListener.onFailure(5);
						else
							Toast.makeText(mContext, "此小屋已被禁用", Toast.LENGTH_SHORT).show();
						break;
				}
			}
			@Override
			public void onFail(Object reult) {
				if(isSetListener)
					loginListener.onFailure(-1);
				else
					Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}.execute();
		
	}
	
	/**
	 * Returns this so calls can chain, e.g. new UserOtherLoginService(ctx, n, s, id,
	 * p).setLoginListener(l).login().
	 */
	public UserOtherLoginService setLoginListener(LoginListener listener){
		this.loginListener = listener;
		return this;
	}
	
}
