/*
 * Sends binding requests to the server and reports results on EventBus as BindingEvent or
 * BindingInfoEvent, with null on failure. binding puts the scan parameters both in the request map
 * and in the query string of the request path. submitInfo maps form fields onto the server's field
 * names.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.event.BindingEvent;
import com.fenmebex.ykhealthhouse.event.BindingInfoEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class BindingService extends AppService {

	public void binding(String userName, String pwd, String userId,
			String type, String qrCodeType, String targetUserId, Handler handler) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("userId", userId);
		map.put("type", type);
		map.put("qrCodeType", qrCodeType);
		map.put("targetUserId", targetUserId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// Builds the path from the four scan values in a fixed order; e.g. userId "u1" and type
		// "2" give "userToScanCode?userId=u1&type=2&…". Values are inserted as given, so a null
		// becomes the text "null".
		String path = String.format("userToScanCode?%s=%s&%s=%s&%s=%s&%s=%s",
				"userId", userId, "type", type, "qrCodeType", qrCodeType,
				"targetUserId", targetUserId);
		// Uses the AsyncHttp constructor that takes an extra string argument, unlike the other
		// requests in these services.
		AsyncHttp ah = new AsyncHttp(path, parm, "80",
				1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new BindingEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new BindingEvent(map));
			}
		};
		ah.execute();

	}
	/**
	 * 提交个人信息/绑定信息 和绑定关系
	 * @param userName
	 * @param pwd
	 * @param studioId
	 * @param type
	 * @param extra
	 * @param targetUserId
	 * @param infoname
	 * @param infomobilePhone
	 * @param infoidCard
	 * @param infosex
	 * @param gurdianType
	 * @param guardianname
	 * @param guardiandate
	 * @param guardianmobilePhone
	 * @param guardiansex
	 * @param dialog
	 */
	public void submitInfo(String userName, String pwd, String studioId,
			String type, String extra, String targetUserId, String infoname,
			String infomobilePhone, String infoidCard, String infosex,
			String gurdianType,String guardianname,
			String guardiandate,String guardianmobilePhone,
			String guardiansex,Dialog dialog){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("studioId", studioId);
		// Personal fields go under u-prefixed keys and guardian fields under their own keys, e.g.
		// infoname becomes uName and guardianname becomes guardianName.
		map.put("uName", infoname);
		map.put("uMobilePhone", infomobilePhone);
		map.put("uCardNo", infoidCard);
		map.put("uSex", infosex);
		map.put("gurdianType", gurdianType);
		map.put("guardianName", guardianname);
		// birthDay is omitted when empty, while the other fields put here are sent even if null.
		if (!TextUtils.isEmpty(guardiandate)) {
			map.put("birthDay", guardiandate);
		}
		map.put("mobilePhone", guardianmobilePhone);
		map.put("userSex", guardiansex);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileAddConcern", parm,1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new BindingInfoEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new BindingInfoEvent(map));
			}
		};
		ah.execute();
	}
}
