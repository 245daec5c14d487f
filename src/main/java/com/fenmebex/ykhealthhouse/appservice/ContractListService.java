/*
 * Loads the residents signed to the current account from the mobileGetReceivers endpoint. The
 * result is announced as a ContractListEvent, carrying the response map on success and null on
 * failure.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.ContractListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class ContractListService extends AppService {
    public ContractListService() {
    }

    // 获取签约居民
    public void getContractList(String userName, String pwd, int pageNum, int pageSize) {
        // Paging values go to the server under the lowercase keys pagenum and pagesize.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("pagenum", pageNum);
        map.put("pagesize", pageSize);

        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileGetReceivers", parm, 1) {
            @Override
            public void onFail(Object reult) {
                // A null map in the event marks a failed request, and listeners must check for it
                // before reading results.
                postEvent(new ContractListEvent(null));
            }

            @Override
            public void onSuccess(Object reult) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                postEvent(new ContractListEvent(map));
            }
        };
        ah.execute();
    }

    /**
     * Adds a name filter to the same request. Both methods post ContractListEvent, so a listener
     * cannot tell which method an event answers.
     */
    public void getContracts(String userName, String pwd, int pageNum, int pagesize, String name) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("pagenum", pageNum);
        map.put("name", name);

        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileGetReceivers", parm, 1) {
            @Override
            public void onFail(Object reult) {
                postEvent(new ContractListEvent(null));
            }

            @Override
            public void onSuccess(Object reult) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                postEvent(new ContractListEvent(map));
            }
        };
        ah.execute();
    }
}
