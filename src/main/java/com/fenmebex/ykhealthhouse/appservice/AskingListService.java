/*
 * Sends consultation and studio requests to the server and turns each response into an EventBus
 * event. Each method builds a parameter map, wraps it in a MyParcel and starts an AsyncHttp call.
 * Its success handler posts the response map, and its failure handler posts the same event type
 * with null. Callers get nothing back directly and must subscribe to AskingListEvent,
 * AskingDetailEvent, PostConsulationEvent or StudioListEvent to see results.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.event.AskingDetailEvent;
import com.fenmebex.ykhealthhouse.event.AskingListEvent;
import com.fenmebex.ykhealthhouse.event.PostConsulationEvent;
import com.fenmebex.ykhealthhouse.event.StudioListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.HashMap;

public class AskingListService extends AppService{
	/**
	 * 获取咨询列表
	 * @param userName
	 * @param pwd
	 * @param pagenum
	 * @param pagesize
	 */
	public void getAskingList(String userName,String pwd,
			 int pagenum, int pagesize){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// 追幅问诊列表请求数据
		AsyncHttp ah = new AsyncHttp("mobileConsultationList", parm, 1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new AskingListEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new AskingListEvent(map));
			}
		};
		ah.execute();
	}
	/**
	 * 获取指定工作室的咨询列表
	 * @param userName
	 * @param pwd
	 * @param pagenum
	 * @param pagesize
	 * @param studioIds
	 */
	public void getAskingList(String userName,String pwd,
			 int pagenum, int pagesize,String studioIds){
		// Same request as the overload above plus studioIds, so both overloads deliver
		// AskingListEvent and a subscriber cannot tell which one sent it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		map.put("studioIds", studioIds);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// 追幅问诊列表请求数据
		AsyncHttp ah = new AsyncHttp("mobileConsultationList", parm, 1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new AskingListEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new AskingListEvent(map));
			}
		};
		ah.execute();
	}
	
	/**
	 * 获取问诊详情
	 * @param userName
	 * @param pwd
	 * @param consultationId
	 */
	public void getAskingDetail(String userName,String pwd,
			String consultationId){ 
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("consultationId", consultationId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileGetConsultation", parm, 1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new AskingDetailEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new AskingDetailEvent(map));
			}
		};
		ah.execute();
	}
	
	/**
	 * 提交问题
	 * @param userName
	 * @param pwd
	 * @param content
	 * @param getHelp
	 * @param studioId
	 * @param type
	 * @param pics
	 * @param audios
	 * @param adminCenterId
	 * @param ipAddr
	 */
	public void postConsultaion(String userName, String pwd, String content,
			String getHelp, String studioId, String type, String pics,
			String audios, String adminCenterId, String ipAddr) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("content", content);
		// content and getHelp are always put, even when null or empty.
		map.put("getHelp", getHelp);
		// Optional fields are sent only when non-empty, so the server sees a missing key rather
		// than an empty string or null.
		if (!TextUtils.isEmpty(studioId)) {
			map.put("studioId", studioId);
		}
		if (!TextUtils.isEmpty(type)) {
			map.put("healthExpertType", type);
		}
		if (!TextUtils.isEmpty(pics)) {
			map.put("pics", pics);
		}
		if (!TextUtils.isEmpty(audios)) {
			map.put("audios", audios);
		}
		if (!TextUtils.isEmpty(adminCenterId)) {
			map.put("adminCenterId", adminCenterId);
		}
		if (!TextUtils.isEmpty(ipAddr)) {
			map.put("ipAddr", ipAddr);
		}
		// Reads the stored user type, defaulting to 11 when none is saved.
		int userType = SharedPreferencesUtil.getInstance(
				AppApplication.getContext()).getInt("userType", 11);
		// consuType is chosen in order: user type 10 gives 1 regardless of other fields; otherwise
		// a non-empty adminCenterId gives 2; else 0. E.g. the default user type 11 with
		// adminCenterId "7" sends 2, and the same user with no adminCenterId sends 0.
		if (userType == 10) {
			// 个人
			map.put("consuType", 1);
		} else if (!TextUtils.isEmpty(adminCenterId)) {
			// 签约工作室
			map.put("consuType", 2);
		} else {
			// 非签约
			map.put("consuType", 0);
		}

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSubmitQuestion", parm, 1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new PostConsulationEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				// The response is cast to HashMap; any other result type throws inside the
				// callback.
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new PostConsulationEvent(map));
			}
		};
		ah.execute();
	}
	
	/**
	 * 获取工作室list
	 * @param userName
	 * @param userId
	 * @param pwd
	 * @param pageNum
	 * @param pagesize
	 */
	public void getStudios(String userName,String userId,String pwd,
			 int pageNum, int pagesize){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("userId", userId);
		map.put("pagenum", pageNum);
		map.put("pagesize",pagesize);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchStudioForTraCst", parm, 1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new StudioListEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new StudioListEvent(map));
			}
		};
		ah.execute();
	
	}
}
