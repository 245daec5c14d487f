/*
 * Fetches a studio's reservation schedule for a date range and posts a DocDetalEvent carrying the
 * server's map on success, or null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.DocDetalEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 医生主页服务类
 *
 */
public class DocDetalService extends AppService {
	/**
	 * 得到医生预约排班数据
	 * 
	 * @param studioId
	 * @param beginSchedulingDate
	 * @param endSchedulingDate
	 * @param schedulingType
	 */
	public void getData(String studioId, long beginSchedulingDate,
			long endSchedulingDate, String schedulingType) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("studioId", studioId);
		// The begin and end dates are sent as the raw long values the caller passes; no conversion
		// or ordering check is done here.
		map.put("beginSchedulingDate", beginSchedulingDate);
		map.put("endSchedulingDate", endSchedulingDate);
		map.put("schedulingType", schedulingType);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp(
				"mobileReservationExpert", parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;

				DocDetalService.this.postEvent(new DocDetalEvent(map));

			}

			@Override
			public void onFail(Object reult) {

				DocDetalService.this.postEvent(new DocDetalEvent(null));
			}
		};
		ah.execute();
	}

}
