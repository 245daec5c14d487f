/*
 * Fetches one sent message by sendMessageId for the account given by userName and pwd, and returns
 * at once. The outcome arrives later as a CheckSendMsgEvent, built from the reply map on success
 * and from null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.CheckSendMsgEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class CheckSendMsgService extends AppService {
	public void getSendMessage(String userName,String pwd,String sendMessageId) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("sendMessageId", sendMessageId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileViewSendMessage", parm, 1) {
			@Override
			public void onFail(Object reult) {
				// Failure also posts an event, just with null in place of the map.
				CheckSendMsgEvent checkSendMsgEvent = new CheckSendMsgEvent(null);
				postEvent(checkSendMsgEvent);
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				CheckSendMsgEvent checkSendMsgEvent = new CheckSendMsgEvent(map);
				postEvent(checkSendMsgEvent);
			}
		};
		ah.execute();
		
	}
}
