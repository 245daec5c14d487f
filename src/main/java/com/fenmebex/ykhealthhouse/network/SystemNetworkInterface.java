/*
 * Receiver of the packages that DataResolveInterface.setRequestPackage builds, one per request.
 */
package com.fenmebex.ykhealthhouse.network;

/**
 * 接收组好的请求包并交给网络处理 (SystemDataService 实现).
 */
public interface SystemNetworkInterface {
	void processPackage(DataPackage pkg);
}
