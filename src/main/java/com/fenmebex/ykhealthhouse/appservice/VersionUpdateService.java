/*
 * Asks the server whether a newer app version exists, in two forms: a version check and a full
 * update check. Each sends the app and database version names plus the stored userType as
 * fromType, then posts a VersionUpdateEvent or VersionFullUpdateEvent. On failure each posts a map
 * holding only statu "3", so subscribers receive one event per request in both cases.
 */
package com.fenmebex.ykhealthhouse.appservice;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.event.VersionFullUpdateEvent;
import com.fenmebex.ykhealthhouse.event.VersionUpdateEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 版本更新
 * 
 */
public class VersionUpdateService extends AppService {
	
	public void getRequestVersionUpdate(String versionName,String dbVersionName){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("versionCode", versionName);
		map.put("disCode", dbVersionName);
		// Uses 11 when no "userType" has been stored, the same value the login service writes.
		map.put("fromType",SharedPreferencesUtil.getInstance(AppApplication.getContext()).getInt("userType",11));
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		String div="?";
		String div2="&";
		boolean sign=false;
		List<String> args = new ArrayList<String>();
		args.add(div2);
		args.add("=");
		args.add(div2);
		args.add("=");

		String sortVal = "80";
		// The path is built from args entries 1 to 3, and entry 0 is never read. For versionName
		// "1.2" the path becomes "versionUpdate?versionCode=1.2&appType=2".
		String path = String.format("versionUpdate%s%s%s%s%s%s", div,"versionCode",args.get(1),versionName,args.get(2),"appType"+args.get(3)+"2");		
		// Unlike the full update check, this uses the constructor that also takes sortVal and the
		// sign flag.
		AsyncHttp ah = new AsyncHttp(path, parm, sortVal, 1, sign) {

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> resultMap = (HashMap<String, Object>)reult;
				postEvent(new VersionUpdateEvent(resultMap));
			}

			@Override
			public void onFail(Object reult) {
				HashMap<String, Object> errorResultMap = new HashMap<String, Object>();
				errorResultMap.put("statu", "3");
				postEvent(new VersionUpdateEvent(errorResultMap));
			}
			
		};
		
		ah.execute();
		
	}
	
	public void getRequestVersionFullUpdate(String versionName,String dbVersionName){
		HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("versionCode", versionName);
        map.put("disCode", dbVersionName);
        map.put("fromType",SharedPreferencesUtil.getInstance(AppApplication.getContext()).getInt("userType",11));
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileVersionUpdate", parm, 1) {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> resultMap = (HashMap<String, Object>)reult;
				postEvent(new VersionFullUpdateEvent(resultMap));
			}
			
			@Override
			public void onFail(Object reult) {
				HashMap<String, Object> errorResultMap = new HashMap<String, Object>();
				errorResultMap.put("statu", "3");
				postEvent(new VersionFullUpdateEvent(errorResultMap));
			}
		};
		
		ah.execute();
		
	}

}
