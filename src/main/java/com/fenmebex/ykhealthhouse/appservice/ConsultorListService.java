/*
 * Requests a paged doctor list from the mobileSearchStudio endpoint and reports the outcome as an
 * event instead of a return value. Each method packs its arguments into a map inside a MyParcel
 * and starts an AsyncHttp request. The failure or success callback then posts an event, with a
 * null map on failure. Listeners pick a list by the event class they subscribe to.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.ConsultorContractListEvent;
import com.fenmebex.ykhealthhouse.event.ConsultorListEvent;
import com.fenmebex.ykhealthhouse.event.ConsultorSubscribeListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class ConsultorListService extends AppService {

	/**
	 * Values for the searchType argument. SIGNED and SUBSCRIBED are the two strings the callbacks
	 * in getConsultorList test to choose an event class.
	 */
	public static final String ALL = "";
	public static final String SIGNED = "1";//，签约的医生
	public static final String SUBSCRIBED = "2";//订阅的名医
	
	
//	mobileSearchStudio	查询名医	keyWord --关键字
//	 * 订阅名医列表：personMemberId -用户id; searchType --为2
//	 * 签约医生列表：personMemberId -用户id; searchType --为1
	public void getConsultorList(String userName, String pwd, int pageNum, int pageSize, String keyWord, String personMemberId, String searchType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("keyWord", keyWord);
		map.put("personMemberId", personMemberId);
		map.put("searchType", searchType);
		// Copied into a final local so the anonymous callbacks can read it. It picks the event
		// class: "1" gives ConsultorContractListEvent, "2" gives ConsultorSubscribeListEvent, and
		// any other value, null included, gives ConsultorListEvent.
		final String type = searchType;
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchStudio", parm, 1) {

			@Override
			public void onFail(Object reult) {
				// Failure uses the same routing as success, so the listener for that list gets an
				// event with a null map rather than no event.
				if(type != null && type.equals("1")){
					postEvent(new ConsultorContractListEvent(null));
				}else if(type != null && type.equals("2")){
					postEvent(new ConsultorSubscribeListEvent(null));
				}else{
				    postEvent(new ConsultorListEvent(null));
				}
			}

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				if(type != null && type.equals("1")){
					postEvent(new ConsultorContractListEvent(map));
				}else if(type != null && type.equals("2")){
					postEvent(new ConsultorSubscribeListEvent(map));
				}else{
					postEvent(new ConsultorListEvent(map));
				}
			}
		};
		ah.execute();
	}
//	mobileSearchStudio	查询名医	keyWord --关键字
//	 * 订阅名医列表：personMemberId -用户id; searchType --为2
//	 * 签约医生列表：personMemberId -用户id; searchType --为1
	  public void getConsultors(String userName, String pwd, int pageNum, int pageSize, String keyWord, String personMemberId, String searchType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		map.put("keyWord", keyWord);
		map.put("personMemberId", personMemberId);
		map.put("searchType", searchType);
		// Unlike getConsultorList, this adds bizType "2" and posts ConsultorSubscribeListEvent
		// whatever searchType holds, so both its results and its failures arrive as the subscribed
		// list.
		map.put("bizType", "2");
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSearchStudio", parm, 1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new ConsultorSubscribeListEvent(null));
			}
			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ConsultorSubscribeListEvent(map));
			}
		};
		ah.execute();
		}

}
