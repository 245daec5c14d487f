/*
 * Runs one server call synchronously on the caller's thread. processPackage checks the package and
 * sends its content through SyncHttp, which calls AsyncHttp's doInBackground directly. It then
 * wraps a map reply in a new package. A missing method or a reply that is not a map surfaces as an
 * IOException.
 */
package com.fenmebex.ykhealthhouse.network;

import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.io.IOException;
import java.util.HashMap;

/**
 * 在调用线程上同步访问服务器 (SystemDataService 的工作线程):
 * 与 AsyncHttp 相同的地址和格式, 把请求包的 content 发给 method 接口, 返回应答包.
 */
public class Network {
	private static Network instance;

	private Network() {
	}

	/**
	 * Creates the single shared instance on first use; synchronized so two threads cannot each
	 * create one.
	 */
	public static synchronized Network getInstance() {
		if (instance == null) {
			instance = new Network();
		}
		return instance;
	}

	/**
	 * 返回 reqId、method 相同, content 为服务器应答的数据包; 访问失败时抛出 IOException.
	 */
	@SuppressWarnings("unchecked")
	public DataPackage processPackage(DataPackage pkg) throws IOException {
		if (pkg.method == null) {
			throw new IOException("no method in request " + pkg.reqId);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(pkg.content == null ? new HashMap<String, Object>() : pkg.content);
		Object reply = new SyncHttp(pkg.method, parm).request();
		// Any reply other than a map, null included, is reported as an IOException that carries
		// its text.
		if (!(reply instanceof HashMap)) {
			throw new IOException(pkg.method + ": " + reply);
		}
		return new DataPackage(pkg.reqId, pkg.method, (HashMap<String, Object>) reply);
	}

	/** 直接在当前线程执行 AsyncHttp 的请求部分 */
	private static class SyncHttp extends AsyncHttp {
		SyncHttp(String method, MyParcel parm) {
			super(method, parm, 1);
		}

		Object request() {
			return doInBackground();
		}

		@Override
		public void onSuccess(Object result) {
		}

		@Override
		public void onFail(Object result) {
		}
	}
}
