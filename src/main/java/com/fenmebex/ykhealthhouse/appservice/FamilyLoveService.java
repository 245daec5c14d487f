/*
 * Requests the user's kinship list using only the user name and password, and posts a
 * FamilyListEvent with the result map, or null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.FamilyListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class FamilyLoveService extends AppService {
	/**
	 * 家庭健康列表
	 * @param userName
	 * @param pwd
	 */
	public void getDataList(String userName, String pwd) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// This request passes 0 as AsyncHttp's third argument, where the list requests in the
		// other services pass 1.
		AsyncHttp ah1 = new AsyncHttp("mobileKinships",
				parm, 0) {

			@Override
			public void onSuccess(Object reult) {

				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				FamilyLoveService.this.postEvent(new FamilyListEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				FamilyLoveService.this.postEvent(new FamilyListEvent(null));
			}
		};
		ah1.execute();
	}
}
