/*
 * Runs one POST request per task off the UI thread and hands the parsed reply back on the UI
 * thread. doInBackground builds the JSON body, sends it, captures the session cookie and converts
 * the reply with toJava. onPostExecute then chooses onSuccess or onFail from the failed flag and
 * the type of the result. The cookie and the synSession switch are static, so every task shares
 * them.
 */
package com.fenmebex.ykhealthhouse.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.os.AsyncTask;
import android.util.Log;

import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.URLAddress;

/**
 * 访问服务器: 把 MyParcel 的参数以 JSON POST 到 URLAddress.BASE_URL + method,
 * 应答 JSON 转为 HashMap/ArrayList (标量都是 String), 在 UI 线程回调 onSuccess 或 onFail.
 * port 为 "80" 时请求同一主机的 80 端口.
 */
public abstract class AsyncHttp extends AsyncTask<Object, Object, Object> {
	private static final String TAG = "AsyncHttp";
	// 服务器会话, 由应答的 Set-Cookie 得到
	private static String sessionCookie;
	/**
	 * A false value makes the next request go without the cookie. doInBackground sets it back to
	 * true on each request, so the switch lasts for one request only.
	 */
	private static boolean synSession = true;

	private final String method;
	private final MyParcel parm;
	private final String port;
	private final int flag;
	private boolean failed;

	public AsyncHttp(String method, MyParcel parm, int flag) {
		this(method, parm, null, flag, false);
	}

	public AsyncHttp(String method, MyParcel parm, String port, int flag) {
		this(method, parm, port, flag, false);
	}

	public AsyncHttp(String method, MyParcel parm, int flag, boolean sign) {
		this(method, parm, null, flag, sign);
	}

	public AsyncHttp(String method, MyParcel parm, boolean sign) {
		this(method, parm, null, 1, sign);
	}

	public AsyncHttp(String method, MyParcel parm, String port, int flag, boolean sign) {
		this.method = method;
		this.parm = parm;
		this.port = port;
		this.flag = flag;
	}

	/** 下一次请求是否带上会话 */
	public static void resultSynSession(boolean syn) {
		synSession = syn;
	}

	public abstract void onSuccess(Object result);

	public abstract void onFail(Object result);

	protected String getUrl() {
		String base = URLAddress.BASE_URL;
		if (port != null) {
			base = base.replaceFirst(":\\d+/", ":" + port + "/");
		}
		return base + method.replace(" ", "%20");
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpURLConnection conn = null;
		try {
			Map<String, Object> map = parm == null ? null : parm.getMap();
			// A null parcel or a null map sends the empty object {}.
			byte[] body = new JSONObject(map == null ? new HashMap<String, Object>() : map)
					.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (synSession && sessionCookie != null) {
				conn.setRequestProperty("Cookie", sessionCookie);
			}
			// Reset before the request is sent, so one resultSynSession(false) call affects only
			// this request.
			synSession = true;
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Keeps only the name=value pair before the first semicolon, so "JSESSIONID=abc;
				// Path=/" gives "JSESSIONID=abc". This runs before the status check, so an error
				// reply can still replace the session.
				sessionCookie = cookie.split(";")[0];
			}
			if (code != HttpURLConnection.HTTP_OK) {
				failed = true;
				// onFail then receives this string; a thrown exception gives onFail the exception
				// object itself.
				return "HTTP " + code;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return toJava(new JSONTokener(buf.toString("UTF-8")).nextValue());
		} catch (Exception e) {
			Log.e(TAG, method + " flag " + flag + ": " + e);
			failed = true;
			return e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Only a JSON object reaches onSuccess. A top-level array or scalar goes to onFail even
		// with status 200.
		if (failed || !(result instanceof Map)) {
			onFail(result);
		} else {
			onSuccess(result);
		}
	}

	/** JSON 对象转 HashMap, 数组转 ArrayList, 其余转 String */
	static Object toJava(Object json) {
		if (json instanceof JSONObject) {
			JSONObject obj = (JSONObject) json;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toJava(obj.opt(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.opt(i)));
			}
			return list;
		}
		if (json == null || json == JSONObject.NULL) {
			return null;
		}
		// Numbers and booleans arrive as text, so {"n":1,"ok":[true]} becomes {n="1",
		// ok=["true"]}.
		return String.valueOf(json);
	}
}
