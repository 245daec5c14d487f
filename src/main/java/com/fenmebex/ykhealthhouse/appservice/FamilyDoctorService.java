/*
 * Four request methods for family doctor data, each of which builds a parameter map, sends it
 * through AsyncHttp to its own endpoint and posts its own event type through the inherited
 * postEvent. Every event carries the server's result map on success and null on failure, so a
 * subscriber tells the outcomes apart by null. The two getDataList overloads differ only in their
 * parameters, yet they call different endpoints and post different events, so the argument list
 * chosen decides which list is loaded.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.event.FamilyDocEvent;
import com.fenmebex.ykhealthhouse.event.FamilyDoctorOrderEvent;
import com.fenmebex.ykhealthhouse.event.FamilyDoctorOrderVideoEvent;
import com.fenmebex.ykhealthhouse.event.FamilyDoctorTaocanEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class FamilyDoctorService extends AppService {
	/**
	 * 得到家庭医生预约列表
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void getDataList(String userName, String pwd, int pageNum,
			int pageSize, String studioId) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		// Page size is sent here under pageSize with a capital S, while the video list overload
		// uses pagesize.
		map.put("pageSize", pageSize);
		map.put("studioId", studioId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp(
				"mobileMyReservation", parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				// The cast assumes AsyncHttp delivers a HashMap on success; any other type would
				// throw ClassCastException inside this callback.
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				FamilyDoctorService.this.postEvent(new FamilyDoctorOrderEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				FamilyDoctorService.this.postEvent(new FamilyDoctorOrderEvent(null));
			}
		};
		ah.execute();
	}
	
	/**
	 * 得到家庭医生视频预约列表
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void getDataList(String userName, String pwd, int pageNum,
		int pageSize, String reservationStatu, String studioIds, int type) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("studioIds", studioIds);
		// reservationStatu is added only when it is non-empty. Passing null or an empty string
		// leaves the key out entirely.
		if (!TextUtils.isEmpty(reservationStatu)) {
			map.put("reservationStatu", reservationStatu);
		}

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp(
				"mobileReservationVideoList", parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				FamilyDoctorService.this.postEvent(new FamilyDoctorOrderVideoEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				FamilyDoctorService.this.postEvent(new FamilyDoctorOrderVideoEvent(null));
			}
		};
		ah.execute();
	}
	
	/**
	 * 得到家庭医生套餐列表
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void getDataTaocanList(String userName, String pwd, int pageNum,
			int pageSize, String userId) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pageSize", pageSize);
		// The package list identifies the user both by credentials and by userId; all of these are
		// sent as given, even null.
		map.put("userId", userId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp(
				"mobilePersonSignContract", parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				FamilyDoctorService.this.postEvent(new FamilyDoctorTaocanEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				FamilyDoctorService.this.postEvent(new FamilyDoctorTaocanEvent(null));
			}
		};
		ah.execute();
	}
	
	/**
	 * 得到家庭医生医生列表
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void getDataDocList(String userName, String pwd, int pageNum,
			int pageSize, String searchType) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pageSize", pageSize);
		// searchType is sent unchanged, and the same FamilyDocEvent type is posted whatever its
		// value.
		map.put("searchType", searchType);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp(
				"mobileSearchStudio", parm, 1) {

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				FamilyDoctorService.this.postEvent(new FamilyDocEvent(map));
			}

			@Override
			public void onFail(Object reult) {
				FamilyDoctorService.this.postEvent(new FamilyDocEvent(null));
			}
		};
		ah.execute();
	}
}
