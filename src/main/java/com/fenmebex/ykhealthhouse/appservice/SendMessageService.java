/*
 * Submits one message with the user's credentials to "mobileSendMessage" and posts the reply, or
 * null on failure, as a SendMessageEvent.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.SendMessageEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class SendMessageService extends AppService {
	public void getSendStatus(String userName, String pwd, String receivers,
			String title, String content, int senderStatus,
			String sendMessageId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("receivers", receivers);
		map.put("title", title);
		map.put("content", content);
		// senderStatus and sendMessageId are put in as given, sendMessageId even when null.
		map.put("senderStatus", senderStatus);
		map.put("sendMessageId", sendMessageId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// Unlike the other services here, this call passes 0 as the third AsyncHttp argument.
		AsyncHttp ah = new AsyncHttp("mobileSendMessage", parm,
				0) {

			@Override
			public void onFail(Object reult) {
				postEvent(new SendMessageEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new SendMessageEvent(map));
			}
		};
		ah.execute();
	}
}
