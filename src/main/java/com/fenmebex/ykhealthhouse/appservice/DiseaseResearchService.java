/*
 * Searches the local disease database for a page of matches and posts the list as a
 * DiseaseSerachResultEvent. Both methods run their query inside a MyAsyncTask with a fresh
 * DieaseSQLHelper that is opened and closed around the single call. They differ only in the query
 * used: by name, or by spelling with an extra index argument.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.content.Context;

import com.fenmebex.ykhealthhouse.db.DieaseSQLHelper;
import com.fenmebex.ykhealthhouse.event.DiseaseSerachResultEvent;
import com.fenmebex.ykhealthhouse.utils.MyAsyncTask;

import java.util.HashMap;
import java.util.List;

public class DiseaseResearchService extends AppService {
	// 获取疾病搜索结果
	public void getDataList(final Context context, final int pageNum, final int pageSize, final String text,
			final String gender, final String bodypart) {
		MyAsyncTask mt = new MyAsyncTask() {
			@Override
			public void onPostExecuteSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) reult;
				postEvent(new DiseaseSerachResultEvent(list));
			}

			@Override
			public Object doInBackgroundInner(Object Params) {
				DieaseSQLHelper sql = new DieaseSQLHelper(context);
				sql.openDB();
				List<HashMap<String, Object>> obj = sql.queryByName(pageNum, pageSize, text, gender, bodypart);
				sql.closeDB();
				return obj;
			}
		};
		mt.execute();
	}

	// 获取疾病搜索结果
	public void getDataListBySpell(final Context context, final int pageNum, final int pageSize, final String text,
			final String index, final String gender, final String bodypart) {
		// Posts the same event class as getDataList, so a listener receives both kinds of search
		// the same way and must itself know which one it started.
		MyAsyncTask mt = new MyAsyncTask() {
			@Override
			public void onPostExecuteSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) reult;
				postEvent(new DiseaseSerachResultEvent(list));
			}

			@Override
			public Object doInBackgroundInner(Object Params) {
				DieaseSQLHelper sql = new DieaseSQLHelper(context);
				sql.openDB();
				List<HashMap<String, Object>> obj = sql.queryBySpell(pageNum, pageSize, text, index, gender, bodypart);
				sql.closeDB();
				return obj;
			}
		};
		mt.execute();
	}

}
