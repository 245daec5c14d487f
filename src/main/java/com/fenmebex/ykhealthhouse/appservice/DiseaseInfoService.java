/*
 * Looks up one disease's details by ID in the local database through DieaseSQLHelper, inside a
 * MyAsyncTask, and posts the resulting map as a DiseaseInfoEvent.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.content.Context;

import com.fenmebex.ykhealthhouse.db.DieaseSQLHelper;
import com.fenmebex.ykhealthhouse.event.DiseaseInfoEvent;
import com.fenmebex.ykhealthhouse.utils.MyAsyncTask;

import java.util.HashMap;

public class DiseaseInfoService extends AppService {
    // 根据疾病ID，返回疾病详细信息
    public void getDiseaseInfo(final Context context, final String DISEASE_ID) {
        MyAsyncTask mt = new MyAsyncTask() {
            @Override
            public void onPostExecuteSuccess(Object reult) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                postEvent(new DiseaseInfoEvent(map));
            }

            @Override
            public Object doInBackgroundInner(Object Params) {
                // A new helper is created, opened and closed within this one lookup rather than
                // kept by the service between calls.
                DieaseSQLHelper sql = new DieaseSQLHelper(context);
                sql.openDB();
                HashMap<String, Object> obj = sql.getDiseaseInfo(DISEASE_ID);
                sql.closeDB();
                return obj;
            }
        };
        mt.execute();
    }
}
