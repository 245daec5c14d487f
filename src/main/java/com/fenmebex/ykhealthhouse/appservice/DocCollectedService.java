/*
 * Requests one page of the user's collected items of a given collect type and reports the outcome
 * through a DoctorCollectedEvent carrying the server's result map.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.DoctorCollectedEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 收藏的医生服务类
 *
 */
public class DocCollectedService extends AppService {

	/** 工作室类型 **/
	public static final String STUDIO = "1";
	/** 机构类型 **/
	public static final String ORGANIZATION = "2";

	/**
	 * 得到收藏用户列表
	 * 
	 * @param userName
	 * @param pwd
	 * @param pageNum
	 * @param pageSize
	 * @param collectType
	 */
	public void getCollections(String userName, String pwd, int pageNum,
			int pageSize,String collectType ) {
		
		// Page number and page size are sent under the lowercase keys pagenum and pagesize.
		// collectType is sent as given, for example STUDIO or ORGANIZATION.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("collectType", collectType);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileCollectList",
				parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;

				DocCollectedService.this.postEvent(new DoctorCollectedEvent(map));

			}

			@Override
			public void onFail(Object reult) {

				// Failure posts an event with a null map, so any subscriber must check for null
				// before reading it.
				DocCollectedService.this.postEvent(new DoctorCollectedEvent(null));
			}
		};
		ah.execute();
	}

}
