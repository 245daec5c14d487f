/*
 * Sends the user's profile fields, namely sex, email, QQ, Weibo link, province and city, with
 * userName and pwd as one asynchronous update request. The result is reported only by posting a
 * CompleteInformationEvent that carries the reply map, or null on failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.CompleteInformationEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class CompleteInformationService extends AppService {

    public void getData(String userName, String pwd, String ed_sex, String ed_email, String ed_qq, String ed_weiboUrl, String strProvince, String strCity) {
        HashMap<String, Object> map = new HashMap<>();

        // Each value is stored in the map as given; a null argument becomes a null entry rather
        // than being left out, since HashMap accepts null values.
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("sex", ed_sex);
        map.put("email", ed_email);
        map.put("qq", ed_qq);
        map.put("weiboUrl", ed_weiboUrl);
        map.put("province", strProvince);
        map.put("city", strCity);


        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileUpdatePersonMember", parm, 1) {
            @Override
            public void onFail(Object reult) {
                CompleteInformationEvent completeInformationEvent = new CompleteInformationEvent(null);
                postEvent(completeInformationEvent);
            }

            @Override
            public void onSuccess(Object reult) {
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                CompleteInformationEvent completeInformationEvent = new CompleteInformationEvent(map);
                postEvent(completeInformationEvent);
            }
        };
        ah.execute();
    }
}
