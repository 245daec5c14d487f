/*
 * Updates the user's profile and fetches basic user information. The update posts an
 * AccountInfoEvent and the fetch posts a BasicInfoEvent, each holding the server's map on success
 * or null on failure. The update adds optional fields only when the caller supplies them, so a
 * field can be left out by passing null.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.event.AccountInfoEvent;
import com.fenmebex.ykhealthhouse.event.BasicInfoEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 编辑用户资料 服务类
 * 
 */
public class ModifyPersonInfoService extends AppService {

	/**
	 * 更新用户信息
	 * 
	 * @param userName
	 * @param pwd
	 * @param sex
	 * @param phone
	 * @param name
	 * @param province
	 * @param email
	 * @param city
	 * @param qq
	 * @param weiboUrl
	 * @param county
	 */
	public void updateUserInfo(String userName, String pwd, String sex,
			String phone, String name, 
			String province, String email,String city,String qq,
			String weiboUrl,String county) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// sex, phone, name, email, qq and weiboUrl are sent only when non-empty, so an empty
		// string is never sent for any of them.
		if (!TextUtils.isEmpty(sex)) {
			map.put("sex", sex);
		}
		if (!TextUtils.isEmpty(phone)) {
			map.put("phone", phone);
		}
		if (!TextUtils.isEmpty(name)) {
			map.put("name", name);
		}
		// province, city and county are checked only for null. An empty string is still sent for
		// them, while null leaves the key out.
		if (province != null) {
			map.put("province", province);
		}
		if (!TextUtils.isEmpty(email)) {
			map.put("email", email);
		}
		if (city != null) {
			map.put("city", city);
		}
		if (!TextUtils.isEmpty(qq)) {
			map.put("qq", qq);
		}
		if (county != null) {
			map.put("county", county);
		}
		if (!TextUtils.isEmpty(weiboUrl)) {
			map.put("weiboUrl", weiboUrl);
		}

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// The update passes 0 as AsyncHttp's third argument, while getUserInfo passes 1.
		AsyncHttp ah = new AsyncHttp(
				"mobileUpdatePersonMember", parm, 0) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				ModifyPersonInfoService.this.postEvent(new AccountInfoEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				ModifyPersonInfoService.this.postEvent(new AccountInfoEvent(null));
			}
		};
		ah.execute();
	}

	/**
	 * 得到用户基本信息
	 * 
	 * @param userName
	 * @param pwd
	 * @param userId
	 */
	public void getUserInfo(String userName, String pwd, String userId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// userId is sent alongside the credentials and is placed in the map even when it is null.
		map.put("userId", userId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileGetUserInfo",
				parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				ModifyPersonInfoService.this.postEvent(new BasicInfoEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				ModifyPersonInfoService.this.postEvent(new BasicInfoEvent(null));
			}
		};
		ah.execute();
	}
}
