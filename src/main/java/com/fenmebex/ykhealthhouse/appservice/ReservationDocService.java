/*
 * Sends paged doctor-studio list and search requests for reservations and posts each reply as a
 * ReservationDocEvent. Each method fills a HashMap of request fields, wraps it in a MyParcel and
 * runs an AsyncHttp call naming a server method. The anonymous callbacks turn success into an
 * event carrying the reply map and failure into an event carrying null, so subscribers tell the
 * two apart only by that null. Three methods share "mobileSearchStudioFromReservation" and differ
 * only in which filter fields they add; getDocData uses its own server method. No state is kept
 * between calls.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.event.ReservationDocEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class ReservationDocService extends AppService {

	/**
	 * 列表
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param adminCenterId
	 *            是医院id
	 * @param orderColumn
	 * @param orderBy
	 * @param isPartner
	 *            是否筛选签约
	 */
	public void getData(int pageNum, int pageSize, String adminCenterId,
			String orderColumn, String orderBy, String isPartner) {

		// String fields go into the map as passed, null or empty included; getDocData's technical
		// field is the only one in this service that is ever left out.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("adminCenterId", adminCenterId);
		map.put("orderColumn", orderColumn);
		map.put("orderBy", orderBy);
		// bizType is fixed at "1" in every request of this service, so callers cannot change it.
		map.put("bizType", "1");
		map.put("isPartner", isPartner);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchStudioFromReservation", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				// A null map is the only failure signal; success and failure share this event
				// type.
				postEvent(new ReservationDocEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				// The reply is assumed to be a HashMap; any other type would throw
				// ClassCastException at this cast.
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationDocEvent(map));
			}
		};
		// The request starts here and the method returns at once; results arrive later through the
		// callbacks, never as a return value.
		ah.execute();
	}

	/**
	 * 筛选列表
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param adminCenterId
	 *            是医院id
	 * @param orderColumn
	 * @param orderBy
	 * @param isPartner
	 *            是否筛选签约
	 * @param departMentName
	 *            筛选科室
	 */
	public void getData(int pageNum, int pageSize, String adminCenterId,
			String departMentName, String orderColumn, String orderBy,
			String isPartner) {

		// departMentName comes before orderColumn, so this overload takes five String arguments
		// after the ints where the other takes four.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("adminCenterId", adminCenterId);
		map.put("departMentName", departMentName);
		map.put("orderColumn", orderColumn);
		map.put("orderBy", orderBy);
		map.put("bizType", "1");
		map.put("isPartner", isPartner);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchStudioFromReservation", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ReservationDocEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationDocEvent(map));
			}
		};
		ah.execute();
	}

	// 搜索列表
	public void getSearchData(int pageNum, int pageSize, String content,
			String orderColumn, String orderBy, String isPartner) {

		// keyWord replaces adminCenterId, so no adminCenterId field is sent with this search.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("keyWord", content);
		map.put("orderColumn", orderColumn);
		map.put("orderBy", orderBy);
		map.put("bizType", "1");
		map.put("isPartner", isPartner);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchStudioFromReservation", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ReservationDocEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationDocEvent(map));
			}
		};
		ah.execute();
	}

	// 医生搜索列表
	public void getDocData(int pageNum, int pageSize, String adminCenterId,
			String departMentName, String technical, String content,
			String orderColumn, String orderBy, String isPartner) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("adminCenterId", adminCenterId);
		map.put("departMentName", departMentName);
		// An empty or null title, or the placeholder "全部职称", leaves the technical key out
		// entirely; any other value is sent as given.
		if (!TextUtils.isEmpty(technical) && !technical.equals("全部职称")) {
			map.put("technical", technical);
		}
		map.put("keyWord", content);
		map.put("orderColumn", orderColumn);
		map.put("orderBy", orderBy);
		map.put("bizType", "1");
		map.put("isPartner", isPartner);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// This call goes to a different server method from the other three list requests.
		AsyncHttp ah = new AsyncHttp(
				"mobileSearchStudioByOrgMemberIDFromReservation", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ReservationDocEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ReservationDocEvent(map));
			}
		};
		ah.execute();
	}
}
