/*
 * Loads paged news titles for a tag and, separately, the list of user tags. Each goes through
 * AsyncHttp and posts a HealthInfoListEvent or a HealthInfoTagEvent respectively, holding the
 * result map or null on failure. The two requests are independent and can be issued in any order.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.HealthInfoListEvent;
import com.fenmebex.ykhealthhouse.event.HealthInfoTagEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 健康资讯列表
 * 
 */
public class HealthInfoListService extends AppService {

	/**
	 * 得到健康资讯列表
	 * 
	 * @param tag
	 * @param pageNum
	 * @param pageSize
	 */
	public void getDataList(String tag, int pageNum, int pageSize) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The tag is sent under tagName together with the lowercase paging keys pagenum and
		// pagesize.
		map.put("tagName", tag);
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah1 = new AsyncHttp("mobileNewsTitle",
				parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				HealthInfoListService.this.postEvent(new HealthInfoListEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				HealthInfoListService.this.postEvent(new HealthInfoListEvent(null));
			}
		};
		ah1.execute();
	}

	/**
	 * 得到用户标签
	 */
	public void getUserTag() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The request map holds a single entry whose key and value are both empty strings, and no
		// other parameter is sent.
		map.put("", "");
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// This request passes 0 as AsyncHttp's third argument, while getDataList passes 1.
		AsyncHttp ah = new AsyncHttp("mobileUserTags", parm,
				0) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				HealthInfoListService.this.postEvent(new HealthInfoTagEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				HealthInfoListService.this.postEvent(new HealthInfoTagEvent(null));
			}
		};
		ah.execute();
	}
}
