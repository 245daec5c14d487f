/*
 * Deletes received messages through the mobileDelReceiveMessage endpoint, sending the ids in
 * receiveMessageIds along with the account credentials. The result is reported as an event holding
 * the response map, or null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.DeleteAcceptMsgEvent;
import com.fenmebex.ykhealthhouse.event.DeleteSystemMsgEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * @function 收件箱删除消息
 */
public class DeleteAcceptMsgService extends AppService {
    public DeleteAcceptMsgService() {
    }

    /**
     * Posts DeleteAcceptMsgEvent so the inbox listener learns the outcome.
     */
    public void delAcceptMessage(String userName, String pwd, String receiveMessageIds) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        // receiveMessageIds goes to the server unchanged as one string, so several ids must
        // already be joined in the form the endpoint expects.
        map.put("receiveMessageIds", receiveMessageIds);

        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileDelReceiveMessage", parm, 0) {
            @Override
            public void onFail(Object reult) {
                postEvent(new DeleteAcceptMsgEvent(null));
            }

            @Override
            public void onSuccess(Object reult) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                postEvent(new DeleteAcceptMsgEvent(map));
            }
        };
        ah.execute();
    }
    
    /**
     * Sends exactly the same request as delAcceptMessage. The only difference is that it posts
     * DeleteSystemMsgEvent, which lets a separate system-message listener subscribe to its own
     * result.
     */
    public void delSystemMessage(String userName, String pwd, String receiveMessageIds) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("receiveMessageIds", receiveMessageIds);

        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileDelReceiveMessage", parm, 0) {
            @Override
            public void onFail(Object reult) {
                postEvent(new DeleteSystemMsgEvent(null));
            }

            @Override
            public void onSuccess(Object reult) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                postEvent(new DeleteSystemMsgEvent(map));
            }
        };
        ah.execute();
    }
}
