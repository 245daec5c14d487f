/*
 * Sends measurement records and queries to the server and posts each reply as a method-specific
 * event, with a null map meaning failure. Both add methods first map an hour of the day to a clock
 * value at the middle of a four-hour band, then build the request. Query methods send credentials
 * and paging, and getDynamic drops empty optional filters. Every call builds a HashMap, wraps it
 * in a MyParcel and runs AsyncHttp, keeping no state between calls.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.text.TextUtils;

import com.fenmebex.ykhealthhouse.event.AddDiabetesEvent;
import com.fenmebex.ykhealthhouse.event.AddPressureEvent;
import com.fenmebex.ykhealthhouse.event.GetBloodDiabetesEvent;
import com.fenmebex.ykhealthhouse.event.GetDiabetesChartEvent;
import com.fenmebex.ykhealthhouse.event.GetDiabetesEvent;
import com.fenmebex.ykhealthhouse.event.LastDataEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

/**
 * 血糖动态
 */
public class SugarService extends AppService {

	// 添加血糖动态
	public void addImageElement(String userName, String pwd, String date,
			String hour, String type, String value, String source) {
		// hour is parsed afresh in each test, and a non-numeric string throws
		// NumberFormatException before any request is built. Worked example: "7" gives 6, "13"
		// gives 14, and "0" or "25" matches no band, so clock stays 0.
		int clock = 0;
		if (Integer.parseInt(hour) > 0 && Integer.parseInt(hour) <= 4) {
			clock = 2;
		} else if (4 < Integer.parseInt(hour)
				&& Integer.parseInt(hour) <= 8) {
			clock = 6;
		} else if (8 < Integer.parseInt(hour)
				&& Integer.parseInt(hour) <= 12) {
			clock = 10;
		} else if (12 < Integer.parseInt(hour)
				&& Integer.parseInt(hour) <= 16) {
			clock = 14;
		} else if (16 < Integer.parseInt(hour)
				&& Integer.parseInt(hour) <= 20) {
			clock = 18;
		} else if (20 < Integer.parseInt(hour)
				&& Integer.parseInt(hour) <= 24) {
			clock = 22;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("date", date);
		map.put("clock", clock);
		// type and value are sent unchanged as the strings measureType and measureValue.
		map.put("measureType", type);
		map.put("measureValue", value);
		map.put("source", source);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileAddDiabetesDynamic", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				// A null map marks failure for subscribers.
				postEvent(new AddDiabetesEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new AddDiabetesEvent(map));
			}
		};
		ah.execute();
	}

	// 某人或自己动态
	public void getDynamic(String userName, String pwd, String userId,
			int pagenum, int pagesize, String expertName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// An empty or null userId leaves otherUserId out, so only the caller's credentials
		// identify whose records are meant; expertName is likewise omitted when empty.
		if (!TextUtils.isEmpty(userId)) {
			map.put("otherUserId", userId);
		}
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		if (!TextUtils.isEmpty(expertName)) {
			map.put("expertName", expertName);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileDiabetesDynamic", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new GetDiabetesEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new GetDiabetesEvent(map));
			}
		};
		ah.execute();
	}

	// 血糖曲线
	public void getDynamicChart(String userName, String pwd, int pagenum,
			int pagesize, String expertName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		// Unlike getDynamic, expertName is put in even when empty or null.
		map.put("expertName", expertName);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileDiabetesDynamicChart", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new GetDiabetesChartEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new GetDiabetesChartEvent(map));
			}
		};
		ah.execute();
	}

	// 血压曲线
	public void getDynamicBlood(String userName, String pwd, String userId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// otherUserId is added unconditionally here, even for an empty or null userId.
		map.put("otherUserId", userId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileHyperDynamicChart", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new GetBloodDiabetesEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new GetBloodDiabetesEvent(map));
			}
		};
		ah.execute();
	}

	// 添加血压动态
	public void addPressureElement(String userName, String pwd,
			String shrinkPressure, String relaxPressure, String mDate, int hour) {
		// This is the same banding as addImageElement, but hour arrives as an int: 24 gives 22,
		// while 0 or a negative hour leaves clock at 0.
		int clock = 0;
		if (hour > 0 && hour <= 4) {
			clock = 2;
		} else if (4 < hour && hour <= 8) {
			clock = 6;
		} else if (8 < hour && hour <= 12) {
			clock = 10;
		} else if (12 < hour && hour <= 16) {
			clock = 14;
		} else if (16 < hour && hour <= 20) {
			clock = 18;
		} else if (20 < hour && hour <= 24) {
			clock = 22;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("shrinkPressure", shrinkPressure);
		map.put("relaxPressure", relaxPressure);
		map.put("date", mDate);
		map.put("clock", clock);
		// source is fixed at "2" for pressure records, whereas addImageElement takes source from
		// the caller.
		map.put("source", "2");

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileAddHyperDynamic", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new AddPressureEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new AddPressureEvent(map));
			}
		};
		ah.execute();
	}

	// 上次记录
	public void getLastData(String userName, String pwd) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// Only the credentials are sent; there is no paging or filter.
		AsyncHttp ah = new AsyncHttp("mobileEntryDataList", parm,
				1) {

			@Override
			public void onFail(Object reult) {
				postEvent(new LastDataEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new LastDataEvent(map));
			}
		};
		ah.execute();
	}
}
