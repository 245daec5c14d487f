/*
 * Fetches the department list for an organization member, identified by orgMemberId, and posts a
 * ReservationDepEvent with the result map, or null when the request fails.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.ReservationDepEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 预约科室服务类
 *
 */
public class ReservationDepService extends AppService {
	
	/**
	 * 得到科室列表
	 * 
	 * @param userName
	 * @param pwd
	 * @param orgMemberId
	 */
	public void getData(String userName, String pwd, String orgMemberId) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("orgMemberId", orgMemberId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// This request passes 4 as AsyncHttp's third argument, a value no other request in these
		// services uses.
		AsyncHttp ah = new AsyncHttp(
				"mobileGetCenterDepartment", parm, 4) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;

				ReservationDepService.this.postEvent(new ReservationDepEvent(map));

			}

			@Override
			public void onFail(Object reult) {

				ReservationDepService.this.postEvent(new ReservationDepEvent(null));
			}
		};
		ah.execute();
	}
}
