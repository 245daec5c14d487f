/*
 * Fetches paged lists from "mobileSendMessageList" for two views. Both methods build the same
 * request from credentials, paging and type, and differ only in the event class they post:
 * SendFraEvent or DraftFraEvent. On failure each posts its event carrying null.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.DraftFraEvent;
import com.fenmebex.ykhealthhouse.event.SendFraEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class SendFraService extends AppService {
	// 已发送列表
	public void getSendMessageList(String userName, String pwd, int pagenum,
			int pagesize, int type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		// Apart from the event class, type is the only thing that can set the two calls apart,
		// since the server method and field names are identical.
		map.put("type", type);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSendMessageList", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new SendFraEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new SendFraEvent(map));
			}
		};
		ah.execute();

	}

	// 草稿箱
	public void getDraftMessageList(String userName, String pwd, int pagenum,
			int pagesize, int type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		map.put("type", type);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSendMessageList", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				// Posting DraftFraEvent rather than SendFraEvent lets listeners separate draft
				// replies from sent-list replies by event type alone.
				postEvent(new DraftFraEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new DraftFraEvent(map));
			}
		};
		ah.execute();

	}
}
