/*
 * Loads the content of one special archive, identified by specArchiveId, for the logged-in user.
 * It posts a FamilyHeathListDetailEvent with the result map, or with null when the request fails.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.FamilyHeathListDetailEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class FamilyHeathListDetailService extends AppService {
	/**
	 * 得到家庭健康档案
	 * 
	 * @param userName
	 * @param pwd
	 * @param specArchiveId
	 */
	public void getDataList(String userName, String pwd, String specArchiveId) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		// The archive id is sent as given; a null id is still placed in the map under its key.
		map.put("specArchiveId", specArchiveId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp(
				"mobileSpecialContent", parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				FamilyHeathListDetailService.this.postEvent(new FamilyHeathListDetailEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				FamilyHeathListDetailService.this.postEvent(new FamilyHeathListDetailEvent(null));
			}
		};
		ah.execute();
	}
}
