/*
 * Checks with the server whether the local disease database needs updating, and downloads a new
 * one. The update check runs through AsyncHttp and answers only through EventBus: it posts a
 * DiseaseUpdeteEvent holding the server's result map, or a map whose statu is "3" on failure. The
 * download runs on its own thread and reports only through Handler messages with fixed what codes,
 * which arrive on whatever thread the caller's Handler belongs to. getRomAvailable supplies the
 * free-space figure that the download compares against the server's content length before writing
 * anything.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.event.DiseaseUpdeteEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.DBCopyManager;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 类描述：检测疾病库是否需要更新
 * 
 */
public class DiseaseUpdeteService {

	/**
	 * 检测疾病库是否需要更新
	 * @param sp
	 */
	public static void getRequestDiseaseUpdate(SharedPreferencesUtil sp) {
		// The request carries the app's version name under versionCode and the last stored disease
		// library version, which is "0" when none has been saved. It also carries the user type,
		// which is 11 when none is stored.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("versionCode", getVersionName());
		map.put("disCode", sp.getString("DiseaseVersionName", "0"));
		map.put("fromType", sp.getInt("userType",11));
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileVersionUpdate", parm, 1) {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object reult) {
            // The cast assumes AsyncHttp hands back a HashMap on success; any other type would
            // throw ClassCastException inside this callback.
            HashMap<String, Object> resultMap = (HashMap<String, Object>) reult;
            DiseaseUpdeteService.postEvent(new DiseaseUpdeteEvent(resultMap));
        }

        @Override
        public void onFail(Object reult) {
            // Failure still posts an event, with a map holding only statu set to "3", so
            // subscribers get a map rather than null here.
            HashMap<String, Object> errorResultMap = new HashMap<String, Object>();
            errorResultMap.put("statu", "3");
            DiseaseUpdeteService.postEvent(new DiseaseUpdeteEvent(errorResultMap));
        }
		};
		ah.execute();
	}

	/**
	 * 
	 * 发送事件
	 * 
	 * @param event
	 */
	private static void postEvent(Object event) {
		// Events go to the default EventBus instance, so only subscribers registered there receive
		// DiseaseUpdeteEvent.
		EventBus.getDefault().post(event);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本名称
	 */
	private static String getVersionName() {

		// Flag 0 asks for no extra package details; if the lookup fails, the stack trace is
		// printed and an empty string is returned instead of throwing.
		PackageManager packageManager = AppApplication.getContext()
				.getPackageManager();
		PackageInfo packInfo = null;
		String versionName = "";
		try {
			packInfo = packageManager.getPackageInfo(AppApplication
					.getContext().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 
	 * 下载疾病库
	 * 
	 * @param mHandler
	 * @param downloadAddress
	 *            :下载路径
	 */
	public static void downloadDisease(final Handler mHandler, final String downloadAddress) {
		// Code 103 is sent on the caller's thread before the download thread starts, so the
		// Handler sees it ahead of any progress or result message.
		mHandler.sendEmptyMessage(103);
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// 获取内部存储可用大小
					long sdAvailable = getRomAvailable();
					// The zip is written to a download subfolder of the app's private files
					// directory, which is created with mkdir if it is absent.
					String sdpath = AppApplication.getContext().getFilesDir()
							.getPath();
					String mdbSavePath = sdpath + "/download";
					URL url = new URL(downloadAddress);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(1000 * 5);
					conn.setReadTimeout(1000 * 5);
					// 如果采用Post方法，必须设置下面两行代码
					conn.setDoOutput(true);// 表明URL连接用于输出
					conn.setDoInput(true);
					conn.setUseCaches(false); // Post请求不能使用缓存

					conn.setRequestMethod("POST");
					conn.setInstanceFollowRedirects(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
					conn.connect();
					// getContentLength returns -1 when the server sends no length. That value
					// passes this space check, so the download proceeds without progress messages.
					long length = conn.getContentLength();
					if (length <= sdAvailable) {
						is = conn.getInputStream();
						File file = new File(mdbSavePath);
						if (!file.exists()) {
							file.mkdir();
						}
						File dbFile = new File(mdbSavePath, "_YKHealthHouse.zip");
						fos = new FileOutputStream(dbFile);
						byte[] buf = new byte[1024 * 1024];
						int numread = is.read(buf);
						long count = numread;
						while (numread > 0) {
							Message msg = new Message();
							msg.what = 104;
							// Progress is in thousandths. For example, 524288 bytes read of
							// 2097152 gives 1000*524288/2097152 = 250. The message is sent only
							// when the length is positive.
							msg.arg1 = (int) (1000 * count / length);
							if (length > 0) mHandler.sendMessage(msg);
							fos.write(buf, 0, numread);
							numread = is.read(buf);
							count += numread;
						}
						// The streams are closed before the file is handed to DBCopyManager so
						// that the zip is fully written. The temporary zip is then deleted and
						// code 100 is sent.
						fos.close();
						is.close();
						DBCopyManager.copyDBFileFromAssert(AppApplication
								.getContext(), dbFile);
						dbFile.delete();
						mHandler.sendEmptyMessage(100);
					} else {
						// Code 102 is sent when the reported length exceeds the free internal
						// space; in that case nothing is written.
						mHandler.sendEmptyMessage(102);
					}
				} catch (Exception e) {
					// Any exception, including a timeout past the 5-second connect or read limit,
					// ends with code 101.
					e.printStackTrace();
					//下载失败
					mHandler.sendEmptyMessage(101);
				} finally {
					// Closing an already closed stream again does nothing, and any error from
					// these closes is ignored so that disconnect still runs.
					try { if (fos != null) fos.close(); } catch (Exception ignored) { }
					try { if (is != null) is.close(); } catch (Exception ignored) { }
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}

	/**
	 * 取得内部存储可用空间大小
	 * 
	 * @return
	 */
	public static long getRomAvailable() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Free space in bytes is the available block count times the block size. For example, 1000
		// blocks of 4096 bytes give 4096000. Both values are held as long, so the product uses
		// long arithmetic.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
}
