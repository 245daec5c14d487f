/*
 * Fetches one page of a user's visit records filtered by visitResultStatu and posts the response
 * as a WaitEvent. On failure it posts a WaitEvent holding null, so subscribers must check for
 * null.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.WaitEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 待就呼服务
 * 
 */
public class WaitService extends AppService {
	
	public void getData(String userName,String pwd,int pageNum,int pageSize,int visitResultStatu){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// The server expects the lowercase keys "pagenum" and "pagesize".
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("visitResultStatu", visitResultStatu);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		
		AsyncHttp ah = new AsyncHttp("mobileVisitRecords", parm, 1) {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>)reult;
				postEvent(new WaitEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				postEvent(new WaitEvent(null));
			}
		};
		ah.execute();
	}

}
