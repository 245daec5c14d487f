/*
 * Three getDataList overloads load health guidance lists from the same mobileGuideList endpoint
 * and post a HealthGuideListEvent carrying the result map on success and null on failure. They
 * differ only in the filter added to the paging and credential parameters: none, a studio id list,
 * or an expert name. Java picks the overload from the argument types and their order, so placing
 * the String before or after the two ints decides whether studio filtering or expert search runs.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.event.HealthGuideListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 健康指导列表的服务
 *
 */
public class HealthGuideListService extends AppService {

	/**
	 * 得到健康指导列表
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void getDataList(String userName, String pwd, int pageNum,
			int pageSize ) {
		// Only paging and credentials are sent; no filter key is added.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("userName", userName);
		map.put("pwd", pwd);
		
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileGuideList",
				parm, 1) {

			@Override
			public void onSuccess(Object reult) {

				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				HealthGuideListService.this.postEvent(new HealthGuideListEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				HealthGuideListService.this.postEvent(new HealthGuideListEvent(null));
			}
		};
		ah.execute();
	}
	
	/**
	 * 得到健康指导列表(根据预约工作室)
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void getDataList(String userName, String pwd, String studioIds, int pageNum,
			int pageSize) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("userName", userName);
		map.put("pwd", pwd);
		// studioIds is added only when it is non-empty, so a null or empty value makes this
		// request send the same keys as the unfiltered overload.
		if(!TextUtils.isEmpty(studioIds)) {
			map.put("studioIds", studioIds);
		}
		
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileGuideList",
				parm, 1) {

			@Override
			public void onSuccess(Object reult) {

				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				HealthGuideListService.this.postEvent(new HealthGuideListEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				HealthGuideListService.this.postEvent(new HealthGuideListEvent(null));
			}
		};
		ah.execute();
	}
	
	/**
	 * 搜索健康指导(按专家名字关键词)查询
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void getDataList(String userName, String pwd, int pageNum,
			int pageSize, String searchName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("userName", userName);
		map.put("pwd", pwd);
		// The search keyword goes under expertName and is sent even when null or empty, unlike
		// studioIds in the overload above.
		map.put("expertName", searchName);
		
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileGuideList",
				parm, 1) {

			@Override
			public void onSuccess(Object reult) {

				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				// All three overloads post the same event type, so a subscriber cannot tell from
				// the event which overload produced it.
				HealthGuideListService.this.postEvent(new HealthGuideListEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				HealthGuideListService.this.postEvent(new HealthGuideListEvent(null));
			}
		};
		ah.execute();
	}

}
