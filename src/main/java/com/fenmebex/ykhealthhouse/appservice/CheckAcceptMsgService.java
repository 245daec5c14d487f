/*
 * Fetches one received message by receiveMessageId for the account given by userName and pwd, in a
 * single asynchronous request. The outcome is reported only as a CheckAcceptMsgEvent, carrying the
 * reply map on success or null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.CheckAcceptMsgEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class CheckAcceptMsgService extends AppService {
    public void getAcceptMessage(String userName, String pwd, String receiveMessageId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("receiveMessageId", receiveMessageId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileViewReceiveMessage", parm, 1) {
            @Override
            public void onFail(Object reult) {
                CheckAcceptMsgEvent checkAcceptMsgEvent = new CheckAcceptMsgEvent(null);
                postEvent(checkAcceptMsgEvent);
            }

            @Override
            public void onSuccess(Object reult) {
                // The unchecked cast assumes the reply is a HashMap; another type would throw
                // ClassCastException before any event is posted.
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                CheckAcceptMsgEvent checkAcceptMsgEvent = new CheckAcceptMsgEvent(map);
                postEvent(checkAcceptMsgEvent);
            }
        };
        ah.execute();
    }

}
