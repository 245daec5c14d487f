/*
 * Turns a screen's parameter map into a request package, and a reply package into the one-item
 * list broadcast to the screens.
 */
package com.fenmebex.ykhealthhouse.network;

import com.fenmebex.ykhealthhouse.utils.ActivityContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请求: parm 的 map 中 "method" 为服务器接口名, 其余各项为请求参数.
 * 应答: 一个 ActivityContext, 其 map 为服务器返回的数据 (与推送转发的格式相同).
 */
public class DataResolveInterfaceImpl implements DataResolveInterface {

	public static final String KEY_METHOD = "method";

	@Override
	public void setRequestPackage(SystemNetworkInterface cb, int command, ActivityContext parm) {
		// Copying first lets the next step take out "method" without changing the caller's map; a
		// null parm or map gives empty content.
		HashMap<String, Object> content = new HashMap<String, Object>();
		if (parm != null && parm.getMap() != null) {
			content.putAll(parm.getMap());
		}
		Object method = content.remove(KEY_METHOD);
		// E.g. {method=mobileGetUserInfo, userName=a} with command 3 gives DataPackage(3,
		// "mobileGetUserInfo", {userName=a}).
		cb.processPackage(new DataPackage(command, method == null ? null : method.toString(), content));
	}

	@Override
	public ArrayList<ActivityContext> getData(DataPackage pkg) {
		ArrayList<ActivityContext> list = new ArrayList<ActivityContext>();
		ActivityContext data = new ActivityContext();
		data.setMap(pkg.content);
		list.add(data);
		return list;
	}
}
