package com.fenmebex.ykhealthhouse.network;

import com.fenmebex.ykhealthhouse.utils.ActivityContext;

import java.util.ArrayList;

/**
 * 请求参数与数据包之间的转换.
 */
public interface DataResolveInterface {
	/** 把界面的请求组成数据包, 交给 cb.processPackage */
	void setRequestPackage(SystemNetworkInterface cb, int command, ActivityContext parm);

	/** 把应答包转成广播给界面的数据 */
	ArrayList<ActivityContext> getData(DataPackage pkg);
}
