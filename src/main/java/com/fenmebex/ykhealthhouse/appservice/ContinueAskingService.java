/*
 * Sends follow-up consultation content and uploads the audio and image files that such content
 * refers to. submitNewAsking posts a reply through AsyncHttp and reports through a
 * ContinueAskingEvent. upAudioToNet and upPicToNet each run on a new thread, send one file as a
 * multipart POST over HttpURLConnection, and report to the caller's Handler with the SUBMIT_*
 * message codes. Audio URLs are written into the caller's item map before the message is sent,
 * while the picture URL travels in the message itself.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fenmebex.ykhealthhouse.event.ContinueAskingEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.JsonUtils;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ContinueAskingService extends AppService {
	/**
	 * Handler message codes. Audio uploads report SUBMIT_PREPARED_OK or SUBMIT_FAILED, and picture
	 * uploads report SUBMIT_OK_PIC or SUBMIT_FAILED_PIC. The four values differ, so one Handler
	 * can serve both kinds of upload.
	 */
	public static final int SUBMIT_OK_PIC = 9;
	public static final int SUBMIT_PREPARED_OK = 8;
	public static final int SUBMIT_FAILED = 10;
	public static final int SUBMIT_FAILED_PIC = 11;
	public static final String TAG = "upload";

	// 咨询续问or追问
	public void submitNewAsking(String userName, String pwd, String consultationId, String data, String studioId) {
		// Defaults askingtype to 1, so data is sent as text under the constants key.
		submitNewAsking(userName, pwd, consultationId, data, studioId, 1);

	}

	public void submitNewAsking(String userName, String pwd, String consultationId, String data, String studioId, int askingtype) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("consultationId", consultationId);
		map.put("studioId", studioId);
		// askingtype picks the key the data goes under: 1 for constants, 2 for audios, 3 for pics.
		// Any other value sends the request with no content key at all.
		switch (askingtype) {
		case 1:
			map.put("constants", data);
			break;
		case 2:
			map.put("audios", data);
			break;
		case 3:
			map.put("pics", data);
			break;
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileAddConsultationReply", parm, 0) {

			@Override
			public void onFail(Object reult) {
				postEvent(new ContinueAskingEvent(null));
			}

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				postEvent(new ContinueAskingEvent(map));
			}
		};
		ah.execute();
	}

	// 上传声音到互联网
	public void upAudioToNet(final Handler mHandler, final String api, final HashMap<String, Object> item) {
		// An item that already has a non-empty audioUrl was uploaded earlier, so the Handler is
		// told at once that it is ready and no thread is started.
		if (!TextUtils.isEmpty((String) item.get("audioUrl"))) {
			mHandler.sendEmptyMessage(SUBMIT_PREPARED_OK);
			return;
		}
		new Thread() {

			@Override
			public void run() {
				Log.d(TAG, APIUtils.getNowTims() + " ==> 音频开始上传...");
				long time = System.currentTimeMillis();
				String end = "\r\n";
				String twoHyphens = "--";
				// A random boundary for the multipart body. The boundary must not occur inside the
				// file bytes, and a fresh UUID each time keeps that unlikely.
				String boundary = UUID.randomUUID().toString();
				HttpURLConnection con = null;
				DataOutputStream ds = null;
				FileInputStream fStream = null;
				InputStream response = null;
				try {
					String newName = "audio.mp3";
					URL url = new URL(api);
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true); // 允许输入流
					con.setDoOutput(true); // 允许输出流
					con.setUseCaches(false); // 不允许使用缓存
					con.setRequestMethod("POST"); // 请求方式
					con.setRequestProperty("Charset", "UTF-8"); // 设置编码
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

					ds = new DataOutputStream(con.getOutputStream());
					ds.writeBytes(twoHyphens + boundary + end);// 标示开始边界
					ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";" + "filename=\"" + newName + "\"" + end);
					ds.writeBytes(end);

					// local_uri must hold a file path for this item. A missing key or a missing
					// file throws, lands in the catch block and reports SUBMIT_FAILED.
					File f = new File((String) item.get("local_uri"));
					fStream = new FileInputStream(f);
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;

					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
					// The closing delimiter is the boundary followed by two hyphens, which tells
					// the server the single file part is complete.
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

					fStream.close();
					ds.flush();
					ds.close();

					// The response is read only after the body is flushed and closed.
					// getInputStream completes the request and waits for the server's reply.
					response = con.getInputStream();

					int ch;
					StringBuffer b = new StringBuffer();
					while ((ch = response.read()) != -1) {
						b.append((char) ch);
					}
					String json = b.toString().trim();
					Map<String, String> map = JsonUtils.jsonToMap(json);
					// Only a statu of "1" counts as success. The URLs are stored into item before
					// the message is sent, so the Handler finds them when it reads the item.
					if ("1".equals(map.get("statu"))) {
						item.put("audioUrl", map.get("audioUrl"));
						item.put("audioRelativeUrl", map.get("audioRelativeUrl"));
						mHandler.sendEmptyMessage(SUBMIT_PREPARED_OK);
						Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 音频上传成功...");
					}else{
						mHandler.sendEmptyMessage(SUBMIT_FAILED);
						Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 音频上传失败...");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SUBMIT_FAILED);
					Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 音频上传失败...");
				} finally {
					// On some paths these streams were already closed or never opened.
					// closeQuietly skips null streams and only logs an IOException, and the
					// connection is released last.
					closeQuietly(fStream);
					closeQuietly(ds);
					closeQuietly(response);
					if (con != null) {
						con.disconnect();
					}
				}
			}

		}.start();
	}
	
	/**
	 * Closes c when it is non-null and prints, rather than throws, any IOException, so cleanup in
	 * a finally block cannot replace the upload's own outcome.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//上传图片接口
	public void upPicToNet(final Handler mHandler,final String api,final String path){
		new Thread() {

			@Override
			public void run() {
				long time = System.currentTimeMillis();
				// 要上传的文件
				File file = new File(path);
				String name = file.getName();
				Log.d(TAG, APIUtils.getNowTims() + " ==> 图片:" + name + " 大小：" + file.length());
				Log.d(TAG, APIUtils.getNowTims() + " ==> 图片：" + name + " 开始上传...");
				FileInputStream is = null;
				HttpURLConnection con = null;
				DataOutputStream ds = null;
				InputStream response = null;

				try {
					// 换行符
					String end = "\r\n";
					String twoHyphens = "--";
					// A fixed boundary, so the header and trailer built from it have lengths that
					// can be counted exactly for Content-Length.
					String boundary = "*****";
					// 文件类型
					String newName = "attachment.jpg";

					// 输入流
					is = new FileInputStream(file);

					URL url = new URL(api);
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true); // 允许输入流
					con.setDoOutput(true); // 允许输出流
					con.setUseCaches(false); // 不允许使用缓存
					con.setRequestMethod("POST"); // 请求方式
					con.setRequestProperty("Connection", "Keep-Alive"); // 保持联接
					con.setRequestProperty("Charset", "UTF-8"); // 设置编码
					con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

					StringBuffer sb = new StringBuffer();
					sb.append(twoHyphens + boundary + end); // 标示开始
					sb.append("Content-Disposition: form-data;" + " name=\"file1\";filename=\"" + newName + "\"" + end);
					sb.append(end);

					// sb1 is the trailer: CRLF, then --*****--, then CRLF, 13 characters in all.
					// The declared length adds the header length, the stream's available() byte
					// count and this trailer. writeBytes writes one byte per char, so these ASCII
					// lengths equal the bytes sent.
					StringBuffer sb1 = new StringBuffer();
					sb1.append(end);
					sb1.append(twoHyphens + boundary + twoHyphens + end);// 标示结束
					// 设置文件总体长度
					con.setRequestProperty("Content-Length", String.valueOf(sb.length() + is.available() + sb1.length()));
					// 上传文件
					ds = new DataOutputStream(con.getOutputStream());

					ds.writeBytes(sb.toString());

					// 每次上传的内容大小
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					while ((length = is.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
					ds.writeBytes(sb1.toString());
					is.close();
					ds.flush();

					response = con.getInputStream();
					int ch;
					StringBuffer b = new StringBuffer();
					while ((ch = response.read()) != -1) {
						b.append((char) ch);
					}

					// 解析json
					Map<String, String> map = JsonUtils.jsonToMap(b.toString().trim());
					// Success needs statu "1" and both URLs non-empty. Only the relative URL is
					// passed on, as msg.obj of a SUBMIT_OK_PIC message.
					if ("1".equals(map.get("statu"))) {
						String photoUrl = map.get("photoUrl");
						String photoRelativeUrl = map.get("photoRelativeUrl");
						if (!TextUtils.isEmpty(photoUrl) && !TextUtils.isEmpty(photoRelativeUrl)) {
							Message msg = new Message();
							msg.what = SUBMIT_OK_PIC;
							msg.obj = photoRelativeUrl;
							mHandler.sendMessage(msg);
							Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 图片：" + name + " 上传成功...");
						} else {
							mHandler.sendEmptyMessage(SUBMIT_FAILED_PIC);
							Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 图片：" + name + " 上传失败...");
						}
					} else {
						mHandler.sendEmptyMessage(SUBMIT_FAILED_PIC);
						Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 图片：" + name + " 上传失败...");
					}

					ds.close();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(SUBMIT_FAILED_PIC);
					Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 图片：" + name + " 上传失败...");
				} finally {
					closeQuietly(is);
					closeQuietly(ds);
					closeQuietly(response);
					if (con != null) {
						con.disconnect();
					}
				}
			}

		}.start();
	}

}
