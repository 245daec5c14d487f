/*
 * Sends paged admin-center list and search requests and posts each reply as a ReservationHosEvent,
 * with a null map standing for failure. Each method builds a request HashMap, wraps it in a
 * MyParcel and runs AsyncHttp against "mobileSearchAdminCenter"; getHosData alone uses
 * "mobileSearchAdminCenterFromReservation". The overloads differ in which filters they put in the
 * map and in how they treat empty values. The seven-argument getSearchData drops empty strings and
 * out-of-range levels, while the other methods put string values in as given. No state is shared
 * between calls.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.event.ReservationHosEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class ReservationHosService extends AppService {

	/**
	 * 列表
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param isRsvReg
	 *            是否接受预约挂号 0或1
	 * 
	 */
	public void getData(int pageNum, int pageSize, String isRsvReg) {
		// isRsvReg is sent as passed; although documented as 0 or 1, no check is made here.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("isRsvReg", isRsvReg);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchAdminCenter", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				// A null map tells subscribers the request failed.
				postEvent(new ReservationHosEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				// The reply is assumed to be a HashMap; another type would throw
				// ClassCastException.
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationHosEvent(map));
			}
		};
		ah.execute();
	}

	/**
	 * 列表
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param isRsvReg
	 *            是否接受预约挂号 0或1
	 * @param province
	 *            筛选省
	 * @param city
	 *            筛选城市
	 */
	public void getData(int pageNum, int pageSize, String isRsvReg,
			String province, String city) {
		// province and city are added even when null or empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("isRsvReg", isRsvReg);
		map.put("province", province);
		map.put("city", city);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchAdminCenter", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ReservationHosEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationHosEvent(map));
			}
		};
		ah.execute();
	}

	public void getSearchData(int pageNum, int pageSize, String isRsvReg,
			String content) {
		// keyWord is sent as given, even when empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("keyWord", content);
		map.put("isRsvReg", isRsvReg);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchAdminCenter", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ReservationHosEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationHosEvent(map));
			}
		};
		ah.execute();
	}

	/**
	 * 医院搜索，空条件不提交
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param isRsvReg
	 *            不提交
	 * @param province
	 *            省
	 * @param city
	 *            城市
	 * @param keyWord
	 *            关键字
	 * @param level
	 *            医院等级，1到10之间才提交
	 */
	public void getSearchData(int pageNum, int pageSize, String isRsvReg,
			String province, String city, String keyWord, int level) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		// An empty or null keyword is left out rather than sent as an empty string; city and
		// province below follow the same rule.
		if (!TextUtils.isEmpty(keyWord)) {
			map.put("keyWord", keyWord);
		}
		// Worked example: level 0 or 11 omits the key, while level 3 is sent as the int 3.
		if (level >= 1 && level <= 10) {
			map.put("level", level);
		}
		if (!TextUtils.isEmpty(city)) {
			map.put("city", city);
		}
		if (!TextUtils.isEmpty(province)) {
			map.put("province", province);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchAdminCenter", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ReservationHosEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationHosEvent(map));
			}
		};
		ah.execute();
	}

	// 医院搜索列表
	public void getHosData(int pageNum, int pageSize, String isRsvReg,
			String province, String city, String content, int level) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		// Unlike the seven-argument getSearchData, strings go in unfiltered here; only level is
		// range-checked, with the same 1–10 rule.
		map.put("keyWord", content);
		map.put("isRsvReg", isRsvReg);
		map.put("province", province);
		map.put("city", city);
		if (level >= 1 && level <= 10) {
			map.put("level", level);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// This method alone targets a different server method from the rest of this service.
		AsyncHttp ah = new AsyncHttp("mobileSearchAdminCenterFromReservation",
				parm, 1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ReservationHosEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationHosEvent(map));
			}
		};
		ah.execute();
	}
}
