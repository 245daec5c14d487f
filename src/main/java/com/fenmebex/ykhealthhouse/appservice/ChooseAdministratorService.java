/*
 * Searches studios page by page through the mobileSearchStudio action, in four variants that
 * differ only in what they send. The two getDataList overloads send the account credentials,
 * personMemberId and a sort column and direction, with bizType "2". The two getList overloads send
 * no credentials and use bizType "3". In each pair the second overload adds a keyWord filter.
 * Every variant posts a ChooseAdministratorEvent, with the reply map on success or null on
 * failure, so the event type alone does not show which variant answered.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.ChooseAdministratorEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class ChooseAdministratorService extends AppService {

    /**
     * Page number and size go out under the lower-case keys pagenum and pagesize as boxed
     * Integers; for example pageNum 2 and pageSize 10 become pagenum=2 and pagesize=10 in the map.
     */
    public void getDataList(String userName, String pwd, int pageNum, int pageSize, String personMemberId, String orderColumn, String orderBy) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("personMemberId", personMemberId);
        map.put("orderColumn", orderColumn);
        map.put("orderBy", orderBy);
        // bizType is a fixed string rather than an argument, so every getDataList call searches
        // with "2".
        map.put("bizType", "2");
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileSearchStudio", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(null);
                postEvent(chooseAdministratorEvent);
            }

            @Override
            public void onSuccess(Object reult) {
                // All four variants post this same event type, so the events from overlapping
                // searches can only be told apart by their contents.
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(map);
                postEvent(chooseAdministratorEvent);

            }
        };
        ah.execute();
    }
    /**
     * Same request as the overload above, plus searchName under keyWord. A null searchName is
     * still put into the map as a null value, since HashMap accepts nulls.
     */
    public void getDataList(String userName, String pwd, int pageNum, int pageSize, String personMemberId,String searchName, String orderColumn, String orderBy) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("personMemberId", personMemberId);
        map.put("keyWord", searchName);
        map.put("orderColumn", orderColumn);
        map.put("orderBy", orderBy);
        map.put("bizType", "2");
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileSearchStudio", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(null);
                postEvent(chooseAdministratorEvent);
            }

            @Override
            public void onSuccess(Object reult) {
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(map);
                postEvent(chooseAdministratorEvent);

            }
        };
        ah.execute();
    }

    /**
     * Sends no userName or pwd. personMemberId is filled with a fixed string rather than an
     * argument, and bizType is "3".
     */
    public void getList(int pageNum, int pageSize) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);
        map.put("personMemberId", "personMemberId");
        map.put("bizType", "3");
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileSearchStudio", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(null);
                postEvent(chooseAdministratorEvent);
            }

            @Override
            public void onSuccess(Object reult) {
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(map);
                postEvent(chooseAdministratorEvent);

            }
        };
        ah.execute();
    }
    /**
     * Adds searchName under keyWord to the getList request. The order of the put calls has no
     * effect, since HashMap keeps no insertion order.
     */
    public void getList(int pageNum, int pageSize,String searchName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);
        map.put("keyWord", searchName);
        map.put("personMemberId", "personMemberId");
        map.put("bizType", "3");
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileSearchStudio", parm, 1) {
            @Override
            public void onFail(Object reult) {
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(null);
                postEvent(chooseAdministratorEvent);
            }

            @Override
            public void onSuccess(Object reult) {
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                ChooseAdministratorEvent chooseAdministratorEvent = new ChooseAdministratorEvent(map);
                postEvent(chooseAdministratorEvent);

            }
        };
        ah.execute();
    }
}
