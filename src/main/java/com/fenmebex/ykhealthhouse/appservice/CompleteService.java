/*
 * Pages through the account's visit records, filtered by visitResultStatu, in one asynchronous
 * request. The reply map, or null on failure, is delivered as a CompleteEvent.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.CompleteEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class CompleteService extends AppService {

    /**
     * pageNum, pageSize and visitResultStatu are boxed to Integer; for example 1, 20 and 2 go out
     * as pagenum=1, pagesize=20 and visitResultStatu=2.
     */
    public void getData(String userName, String pwd, int pageNum, int pageSize, int visitResultStatu) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);
        map.put("visitResultStatu", visitResultStatu);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileVisitRecords", parm, 1) {
            @Override
            public void onFail(Object reult) {
                CompleteEvent completeEvent = new CompleteEvent(null);
                postEvent(completeEvent);
            }

            @Override
            public void onSuccess(Object reult) {
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                CompleteEvent completeEvent = new CompleteEvent(map);
                postEvent(completeEvent);
            }
        };
        ah.execute();
    }
}
