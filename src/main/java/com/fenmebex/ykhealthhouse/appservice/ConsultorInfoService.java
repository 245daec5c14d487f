/*
 * Loads one studio's page by studioId for the account given by userName and pwd, in a single
 * asynchronous request. The outcome is posted as a ConsultorInfoEvent, with the reply map on
 * success or null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.ConsultorInfoEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class ConsultorInfoService extends AppService {

    public void getConsultorInfo(String userName, String pwd, String studioId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("studioId", studioId);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobilePageStudio", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ConsultorInfoEvent consultorInfoEvent = new ConsultorInfoEvent(null);
                postEvent(consultorInfoEvent);
            }

            @Override
            public void onSuccess(Object result) {
                // The unchecked cast expects a HashMap reply; any other type throws
                // ClassCastException and no event is posted.
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                ConsultorInfoEvent consultorInfoEvent = new ConsultorInfoEvent(map);
                postEvent(consultorInfoEvent);
            }
        };
        ah.execute();
    }
}
