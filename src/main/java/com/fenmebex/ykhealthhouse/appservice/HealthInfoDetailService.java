/*
 * Asks the mobileNewsContent endpoint for the content of one news item by newsId and posts a
 * HealthInfoDetailEvent with the server's map, or null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.HealthInfoDetailEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 健康资讯详情服务
 *
 */
public class HealthInfoDetailService extends AppService {

	
	/**
	 * 得到url
	 * 
	 * @param newsId
	 */
	public void getUrl(String newsId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// newsId is the only parameter; no user name or password is sent with this request.
		map.put("newsId", newsId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah1 = new AsyncHttp("mobileNewsContent",
				parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				HealthInfoDetailService.this.postEvent(new HealthInfoDetailEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				HealthInfoDetailService.this.postEvent(new HealthInfoDetailEvent(null));
			}
		};
		ah1.execute();
	}
}
