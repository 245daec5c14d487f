/*
 * Deletes sent messages through the mobileDelSendMessage endpoint and posts a DeleteSendMsgEvent
 * holding the response map, or null when the request fails.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.DeleteSendMsgEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * @function 发件箱删除消息
 */
public class DeleteSendMsgService extends AppService {
	public DeleteSendMsgService() {
	}

	//发件箱删除
	public void doDeleteMessage(String userName, String pwd, String sendMessageIds) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// sendMessageIds is passed through as one string. The method neither splits nor checks it,
		// so its format is whatever the endpoint accepts.
		map.put("sendMessageIds", sendMessageIds);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileDelSendMessage", parm, 0) {
			@Override
			public void onFail(Object reult) {
				postEvent(new DeleteSendMsgEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new DeleteSendMsgEvent(map));
			}
		};
		ah.execute();
	}
}
