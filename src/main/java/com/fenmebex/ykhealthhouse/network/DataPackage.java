package com.fenmebex.ykhealthhouse.network;

import java.util.HashMap;

/**
 * 系统服务 (SystemDataService) 的一次请求或应答.
 * reqId: 请求命令号, 应答中原样带回 (广播的 requestID);
 * method: 服务器接口名 (如 mobileGetUserInfo);
 * content: 请求参数, 应答中为服务器返回的数据.
 */
public class DataPackage {
	public int reqId;
	public String method;
	public HashMap<String, Object> content;

	public DataPackage() {
	}

	public DataPackage(int reqId, String method, HashMap<String, Object> content) {
		this.reqId = reqId;
		this.method = method;
		this.content = content;
	}
}
