/*
 * Requests pages of received or system messages from the server and reports each result through
 * EventBus. Both methods send the same "mobileReceiveMessageList" request with identical
 * parameters, including the caller-supplied type. They differ only in whether the result arrives
 * as an AcceptFraEvent or a SystemFraEvent. Calls return at once; the event is posted from the
 * AsyncHttp callback and carries null on failure, so subscribers must check for a null map.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.AcceptFraEvent;
import com.fenmebex.ykhealthhouse.event.SystemFraEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 信息页逻辑处理类
 */
public class AcceptFraService extends AppService {

	/**
	 * 接收的消息List
	 * 
	 * @param userName
	 *            手机号
	 * @param pwd
	 *            加密密码
	 * 
	 * @param pageNum
	 *            第几页
	 * @param pagesize
	 *            每页条数
	 * @param type
	 *           1 接受的消息
	 *           2 系统消息
	 */
	public void getAcceptMessageList(String userName, String pwd,
			int pageNum, int pagesize,int type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// The server key is lowercase "pagenum" although the parameter is pageNum.
		map.put("pagenum", pageNum);
		map.put("pagesize", pagesize);
		map.put("type", type);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// 访问网络,成功返回response结果，失败返回null
		AsyncHttp ah = new AsyncHttp("mobileReceiveMessageList", parm, 1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new AcceptFraEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				// The result is cast to HashMap; any other result type throws ClassCastException
				// inside the callback.
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new AcceptFraEvent(map));
			}
		};
		ah.execute();
	}
	
	/**
	 * 系统消息列表List
	 * 
	 * @param userName
	 *            手机号
	 * @param pwd
	 *            加密密码
	 * 
	 * @param pageNum
	 *            第几页
	 * @param pagesize
	 *            每页条数
	 * @param type
	 *            1 接受的消息
	 *            2 系统消息
	 */
	public void getSystemMessageList(String userName, String pwd,
			int pageNum, int pagesize,int type) {
		// type is passed through as given, so calling this with 1 still yields a SystemFraEvent.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pagesize", pagesize);
		map.put("type", type);

		MyParcel parm = new MyParcel();
		parm.setMap(map);

		// 访问网络,成功返回response结果，失败返回null
		AsyncHttp ah = new AsyncHttp("mobileReceiveMessageList", parm, 1) {
			@Override
			public void onFail(Object reult) {
				postEvent(new SystemFraEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new SystemFraEvent(map));
			}
		};
		ah.execute();
	}
}
