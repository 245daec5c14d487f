/*
 * Builds a fixed list of maps through MyAsyncTask and posts it as a TestEvent, making no network
 * call. doInBackgroundInner produces the list and onPostExecuteSuccess casts it back and posts it.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.event.TestEvent;
import com.fenmebex.ykhealthhouse.utils.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestService extends AppService{
	public void getData(){
		MyAsyncTask mt = new MyAsyncTask(){

			@Override
			public void onPostExecuteSuccess(Object reult) {
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) reult;
				postEvent(new TestEvent(list));
			}

			@Override
			public Object doInBackgroundInner(Object Params) {
				List<HashMap<String, Object>> obj = getDataList();
				return obj;
			}
			
		};
		mt.execute();
	}
	
	private List<HashMap<String, Object>> getDataList(){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		// i runs from 0 to 10 inclusive, so the list holds 11 maps whose values run from "value_0"
		// to "value_10".
		for(int i = 0 ; i <= 10 ; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("key", "value_"+i);
			list.add(map);
		}
		return list;
	}
}
