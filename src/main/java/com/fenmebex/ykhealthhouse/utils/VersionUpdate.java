/*
 * Checks whether a newer app package or disease database is available, lets the user download
 * either, and reports each outcome to a Handler supplied by the caller. A request method registers
 * this object on EventBus and asks VersionUpdateService for version data. The matching onEvent
 * handler reads the result map, sets per-item need flags, then either shows a confirm dialog
 * (simple path) or starts downloads at once (full path), and unregisters. Downloads run on
 * background threads that post percentages to an internal Handler for the progress bars: the APK
 * goes to external storage and is handed to the installer, while the database zip is saved under
 * app files, copied by DBCopyManager and its version stored in preferences. Flag arrays indexed 0
 * for APK and 1 for database track finished downloads and installs, and one cancel flag stops both
 * loops.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.appservice.VersionUpdateService;
import com.fenmebex.ykhealthhouse.event.VersionFullUpdateEvent;
import com.fenmebex.ykhealthhouse.event.VersionUpdateEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 软件版本更新
 */
public class VersionUpdate {
	/**
	 * Used only to log EventBus registration failures.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * 下载更新失败-文件不存在
	 */
	public static final int FILE_NO_FIND = 50;// 表示遇到错误
	/**
	 * Sent to the caller's handler when neither item needs updating, when the result status is not
	 * "1", and after the database install once both installFinish flags are set.
	 */
	public static final int NO_NEED_UPDATE = 60;// 不需要更新
	/**
	 * Sent when the user presses cancel in the progress dialog, after cancelUpdate is raised.
	 */
	public static final int CANCEL_DOWNLOAD_RESTART = 70;//返回后需要重新启动应用
	/**
	 * Sent when the user declines in the confirm dialog.
	 */
	public static final int CANCEL_UPDATE = 100;// 不更新

	/**
	 * Sent with a text in msg.obj when the content length exceeds free space; installApk also
	 * reuses this value as its activity request code.
	 */
	public static final int SD_STORTE_ONENOUGH = 10;// SD卡内存不够
	/**
	 * The two progress codes go to mHandler, not to the caller's handler, and carry the percentage
	 * in arg1.
	 */
	public static final int UPDATE_APK_PROGRESS = 20;// 更新APK进度
	public static final int UPDATE_DB_PROGRESS = 30;// 更新DB进度

	// apk版本信息
	private Map<String, String> apkVersionInfo;
	// 病症版本
	private Map<String, String> diseaseVersionInfo;
	private ProgressBar mProgress;
	/**
	 * Assigned by the APK download thread and read by installApk, so installApk needs downloadApk
	 * to have run first.
	 */
	private String mSavePath;

	// index0:apk,index1:db
	public static boolean[] installFinish = new boolean[2];
	/**
	 * Supplies package info, dialogs, the internal files directory and the installer launch; the
	 * no-argument constructor leaves this, handler and sp null.
	 */
	private Activity context;
	// 更新版本时使用
	private Handler handler;
	/**
	 * Holds the stored "DiseaseVersionName" and the "firstuse" marker.
	 */
	private SharedPreferencesUtil sp;

	// index0:apk,index1:db
	 private boolean isNeedUpdate[]=new boolean[2];
	//用户选择更新后的下载进度dialog
	private MyDialog dialog;
	/**
	 * Assigned only in showDownloadProgressDialog; mHandler writes to the bars, so that dialog
	 * must be built before any download starts.
	 */
	private ProgressBar apk_update_progress, db_update_progress;
	private TextView tv_apk, tv_db;
	private Button btn_cancel_download;

	/**
	 * Leaves context, handler and sp null, so the request and download methods need the
	 * three-argument constructor.
	 */
	public VersionUpdate() {
		super();
	}
	

	  

	public VersionUpdate(Activity context, Handler handler,
			SharedPreferencesUtil sp) {
		super();
		this.context = context;
		this.handler = handler;
		this.sp = sp;
	}



	/**
	 * Registration comes before the request so the resulting VersionUpdateEvent reaches onEvent; a
	 * failed registration, such as a repeat one, is only logged. An unset database version is sent
	 * as "0".
	 */
	public void getRequestVersion() {
		
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		String versionName = getVersionName();
		String db_versionName = sp.getString("DiseaseVersionName", "0");
		VersionUpdateService versionUpdateService = new VersionUpdateService();
		versionUpdateService.getRequestVersionUpdate(versionName,db_versionName);
	}
	//请求全量数据更新接口
	public void getFullRequestVersion() {
		// Sends a fixed app version and a null database version instead of the installed ones; the
		// answer arrives as a VersionFullUpdateEvent.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		String versionName = "1.0.0";
		String db_versionName = null;
		VersionUpdateService versionUpdateService = new VersionUpdateService();
		versionUpdateService.getRequestVersionFullUpdate(versionName,db_versionName);
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup fails.
	 */
	public String getVersionName() {
		String versionName = null;
	    PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName="";
		}
		return versionName;
	}

	/**
	 * 版本更新结果返回 简单更新
	 * @param event
	 */
	public void onEvent(VersionUpdateEvent event) {
		//1.获取事件返回的map
		HashMap<String, Object> resultMap = event.getMap();
		//2.判断返回数据的状态
		if ("1".equals(resultMap.get("statu"))) {
			//3.判断apk状态，值为：1：可下载，3：已安装版本最新不需更新
			if("1".equals(resultMap.get("apkStatu"))){
				// The map is read later for "appVersionCode", "description" and "downloadAddress".
				apkVersionInfo = (Map<String, String>) resultMap.get("apkVersion");
				isNeedUpdate[0]=true;
			}else if("3".equals(resultMap.get("apkStatu"))){
				// Clearing the map keeps a value from an earlier event on this instance from
				// triggering the dialog.
				apkVersionInfo=null;
				isNeedUpdate[0]=false;
				installFinish[0]=true;
			}
			//4.判断数据库状态，值为：1：可下载，3：已安装版本最新不需更新
			if("1".equals(resultMap.get("dirStatu"))){
				diseaseVersionInfo=(Map<String, String>) resultMap.get("diseaseVersion");
				isNeedUpdate[1]=true;
			}else if("3".equals(resultMap.get("dirStatu"))){
				diseaseVersionInfo=null;
				isNeedUpdate[1]=false;
				installFinish[1]=true;
			}
			//5.判断是否需要更新
			if (apkVersionInfo != null || diseaseVersionInfo != null) {
				StringBuilder sb = new StringBuilder();
				if(apkVersionInfo != null){
					sb.append("版本号：" + apkVersionInfo.get("appVersionCode"));
					sb.append("\n");
					sb.append("更新说明：");
					sb.append("\n");
					sb.append(apkVersionInfo.get("description"));
				}
				
				if(diseaseVersionInfo != null){
					sb.append("数据库将更新至版本："+ diseaseVersionInfo.get("disVersionCode"));
				}
				// 通知用户更新
				showDownloadDialog(sb.toString());
			}
			// Reached after the dialog branch too, so NO_NEED_UPDATE is sent only when no item is
			// flagged for update.
			if(!isNeedUpdate[1]&&!isNeedUpdate[0]){
				handler.sendEmptyMessage(NO_NEED_UPDATE);
			}
			
		}else{
			handler.sendEmptyMessage(NO_NEED_UPDATE);
		}
		//事件响应后注销EventBus
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 版本更新结果返回 全量更新
	 * @param event
	 */
	public void onEvent(VersionFullUpdateEvent event) {
		//1.获取事件返回的map
		HashMap<String, Object> resultMap = event.getMap();
		//2.判断返回数据的状态
		if ("1".equals(resultMap.get("statu"))) {
			//3.判断apk状态，值为：1：可下载，3：已安装版本最新不需更新
			if("1".equals(resultMap.get("apkStatu"))){
				// Unlike the simple handler, status "3" does not clear the maps here, so a map
				// from an earlier event on this instance still counts below.
				apkVersionInfo = (Map<String, String>) resultMap.get("apkVersion");
				isNeedUpdate[0]=true;
			}else if("3".equals(resultMap.get("apkStatu"))){
				isNeedUpdate[0]=false;
				installFinish[0]=true;
			}
			//4.判断数据库状态，值为：1：可下载，3：已安装版本最新不需更新
			if("1".equals(resultMap.get("dirStatu"))){
				diseaseVersionInfo=(Map<String, String>) resultMap.get("diseaseVersion");
				isNeedUpdate[1]=true;
			}else if("3".equals(resultMap.get("dirStatu"))){
				isNeedUpdate[1]=false;
				installFinish[1]=true;
			}
			//5.判断是否需要更新
			if (apkVersionInfo != null || diseaseVersionInfo != null) {
				StringBuilder sb = new StringBuilder();
				if(apkVersionInfo != null){
					sb.append("版本号：" + apkVersionInfo.get("appVersionCode"));
					sb.append("\n");
					sb.append("更新说明：");
					sb.append("\n");
					sb.append(apkVersionInfo.get("description"));
				}
				
				if(diseaseVersionInfo != null){
					sb.append("数据库将更新至版本："+ diseaseVersionInfo.get("disVersionCode"));
				}
				//6.显示下载进度条
				showDownloadProgressDialog();
				//7.全量更新 需要更新apk
				if(apkVersionInfo != null){
					downloadApk(apkVersionInfo.get("downloadAddress"));
				}
				//8.全量更新 需要更新数据库
				if(diseaseVersionInfo != null){
					downloadDB(diseaseVersionInfo.get("downloadAddress"));
				}
			}
			// Same rule as the simple path: a message goes out only when neither item is flagged.
			if(!isNeedUpdate[1]&&!isNeedUpdate[0]){
				handler.sendEmptyMessage(NO_NEED_UPDATE);
			}
			
		}else{
			//9.没有更新
			handler.sendEmptyMessage(NO_NEED_UPDATE);
		}
		//事件响应后注销EventBus
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 显示提示更新对话框 简单更新
	 * @param description
	 */
	private void showDownloadDialog(String description) {
		// 构造软件下载对话框
		MyDialog dialog = new MyDialog(context);
		dialog.setTitle("版本更新描述信息：");
		// Touch-outside and back are both disabled, so the user must pick one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContent(description);
		dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The progress dialog is built before the downloads so mHandler has bars to
				// update.
				showDownloadProgressDialog();
				if(apkVersionInfo != null){
					downloadApk(apkVersionInfo.get("downloadAddress"));
				}
				if(diseaseVersionInfo != null){
					downloadDB(diseaseVersionInfo.get("downloadAddress"));
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The caller decides what a declined update means; nothing is downloaded.
				handler.sendEmptyMessage(CANCEL_UPDATE);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 用户选择更新后的下载进度
	 */
	private void showDownloadProgressDialog() {
		// Replaces the shared dialog field; the download threads and the cancel button dismiss
		// this instance.
		dialog = new MyDialog(context);
		dialog.setTitle("佑康小屋版本更新进度信息");
		dialog.setCancelable(false);
		
		//获取布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.softupdate_progress, null);
		tv_apk=(TextView)view.findViewById(R.id.tv_apk);
		tv_db=(TextView)view.findViewById(R.id.tv_db);
		apk_update_progress=(ProgressBar)view.findViewById(R.id.apk_update_progress);
		db_update_progress=(ProgressBar)view.findViewById(R.id.db_update_progress);
		btn_cancel_download = (Button)view.findViewById(R.id.btn_cancel_download);
		// An item not being updated has its row hidden and its allFinish flag pre-set, so the
		// other download alone can close the dialog when it ends.
		if(!isNeedUpdate[0]){
			tv_apk.setVisibility(View.GONE);
			apk_update_progress.setVisibility(View.GONE);
			allFinish[0]=true;
		}
		if(!isNeedUpdate[1]){
			tv_db.setVisibility(View.GONE);
			db_update_progress.setVisibility(View.GONE);
			allFinish[1]=true;
		}
		
		// Raising cancelUpdate stops each loop at its next condition check, so a read already in
		// progress still completes and its bytes are written.
		btn_cancel_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//中断文件下载
				cancelUpdate = true;
				dialog.dismiss();
				//通知需要重启应用
				handler.sendEmptyMessage(CANCEL_DOWNLOAD_RESTART);
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}


	/**
	 * 数据库下载
	 * @param downloadAddress
	 */
	public void downloadDB(final String downloadAddress) {
		// Network and file work run off the calling thread; results reach the UI only through the
		// two handlers.
		new Thread() {
			public void run() {
				try {
					// Free bytes on the data partition, compared below with the server's content
					// length.
					long romAvailable = getRomAvailable();
					// data/data/com.fenmebex.ykhealthhouse/files/
					String sdpath = context.getFilesDir().getPath() + "/";
					String mdbSavePath = sdpath + "download";
					URL url = new URL(downloadAddress);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Five-second connect and read timeouts; a timeout surfaces as an IOException
					// and ends in FILE_NO_FIND.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setInstanceFollowRedirects(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
					conn.connect();
					
					// getContentLength returns -1 when the server sends no length, and -1 passes
					// the space check below.
					int length = conn.getContentLength();
					// 判断手机内存是否足够
					if (length <= romAvailable) {
						InputStream is = conn.getInputStream();
						FileOutputStream fos = null;
						try {
						File file = new File(mdbSavePath);
						// 切记需要判断文件夹是否存在
						if (!file.exists()) {
							// mkdir creates only the last directory, which is enough here because
							// the files directory already exists.
							file.mkdir();
						}
						File dbFile = new File(mdbSavePath, "_YKHealthHouse.zip");
						fos = new FileOutputStream(dbFile);
						int count = 0;
						// 缓存 1M
						byte buf[] = new byte[1024 * 1024];

						// Each pass reads up to 1 MB, posts the running percentage and writes the
						// bytes. For example, a length of 3,000,000 and a first read of 1,048,576
						// bytes gives (1048576/3000000)*100 = 34.
						do {
							int numread = is.read(buf);
							// The progress is computed before the end check, so on the last pass
							// count also takes in the -1 that read returns.
							count += numread;
							// 更新进度
							int progress = (int) (((float) count / length) * 100);
							Message msg = Message.obtain();
							msg.what = UPDATE_DB_PROGRESS;
							msg.arg1 = progress;
							mHandler.sendMessage(msg);
							// End of stream: the download is marked done, then the zip is copied,
							// the version is recorded and the file is deleted, in that order.
							if (numread <= 0) {
								// 下载完成标记
								allFinish[1]=true;
								// The dialog closes only once the APK side is also finished or was
								// never needed.
								if(allFinish[0]&&allFinish[1]){
									if(dialog!=null){
										dialog.dismiss();
									}
								}
								DBCopyManager.copyDBFileFromAssert(context,dbFile);
								// The version is stored only after the copy returns without
								// throwing, so a failed copy keeps the old version for the next
								// check.
								sp.addOrModify("DiseaseVersionName", diseaseVersionInfo.get("disVersionCode"));
								//下载文件删除
								dbFile.delete();
								installFinish[1]=true;
								// apk和数据库都安装完成后标记并通知
								if(installFinish[0]&&installFinish[1]){
									sp.addOrModify("firstuse", "on");
									handler.sendEmptyMessage(NO_NEED_UPDATE);
								}
								
								break;
							}
							fos.write(buf, 0, numread);
						} while (!cancelUpdate);// 点击取消就停止下载.
						} finally {
							// The nested finally closes the input stream even if closing the file
							// stream throws.
							try {
								if (fos != null) {
									fos.close();
								}
							} finally {
								is.close();
							}
						}
					}else {
						// Not enough space: the caller gets the code plus a text in msg.obj, and
						// nothing is downloaded.
						Message msg = Message.obtain();
						msg.what=SD_STORTE_ONENOUGH;
						msg.obj = "您的手机内存不够需要，需清理内存后才能下载此应用";
						handler.sendMessage(msg);
					}
				} catch (MalformedURLException e) {
					// Only logged; no message reaches the handler and the progress dialog stays
					// open.
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					// 下载对话框取消
					dialog.dismiss();
					// 给Handler发送一个错误通知
					handler.sendEmptyMessage(FILE_NO_FIND);
				} catch (IOException e) {
					// Any other I/O failure, including timeouts, closes the dialog and reports
					// FILE_NO_FIND.
					e.printStackTrace();
					if (dialog != null) {
						dialog.dismiss();
					}
					handler.sendEmptyMessage(FILE_NO_FIND);
				}
			};
		}.start();
	}
	
	// 更新下载进度条
	private Handler mHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds this object, so
		// the bars update on that thread rather than on the download threads.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_APK_PROGRESS:
				// 设置进度条按读取的progress长度更新
				apk_update_progress.setProgress(msg.arg1);
				break;
			case UPDATE_DB_PROGRESS:
				db_update_progress.setProgress(msg.arg1);
				break;
			default:
				break;
			}

		};
	};
	/**
	 *  下载完成更新apk和db标记 两个都完成可做下一步
	 */
	private boolean[] allFinish = new boolean[2];
	/**
	 * 下载取消标记
	 */
	private boolean cancelUpdate=false;
	/**
	 * APK下载
	 * @param downloadAddress
	 */
	private void downloadApk(final String downloadAddress) {
		// 启动新线程下载软件
		new Thread() {
			@Override
			public void run() {
				// If external storage is not mounted, the thread ends without sending any message.
				try {

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						long sdAvailable = getSDAvailable();
						String sdpath = Environment.getExternalStorageDirectory() + "/";
						// Shared with installApk, which rebuilds the same file path from it.
						mSavePath = sdpath + "download";
						URL url = new URL(downloadAddress);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setInstanceFollowRedirects(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
						conn.connect();
						int length = conn.getContentLength();
						// 判断SD卡内存是否足够
						if (length <= sdAvailable) {
							InputStream is = conn.getInputStream();
							FileOutputStream fos = null;
							try {
							File file = new File(mSavePath);
							// 切记需要判断文件夹是否存在
							if (!file.exists()) {
								file.mkdir();
							}
							File apkFile = new File(mSavePath,"YKHealthHouse.apk");
							fos = new FileOutputStream(apkFile);
							int count = 0;
							// 缓存 0.5M
							byte buf[] = new byte[1024 * 512];

							// Same loop as the database download but with a 512 KB buffer; the
							// percentage is computed the same way.
							do {
								int numread = is.read(buf);
								count += numread;
								// 计算进度条的当前位置
								int progress = (int) (((float) count / length) * 100);
								// 更新进度条
								Message msg = Message.obtain();
								msg.what = UPDATE_APK_PROGRESS;
								msg.arg1 = progress;
								mHandler.sendMessage(msg);

								// 下载完成通知安装
								if (numread <= 0) {
									// 下载完成标记
									allFinish[0]=true;
									// After the flag and dialog check, installApk is called
									// straight from this download thread.
									if(allFinish[0]&&allFinish[1]){
										if(dialog!=null){
											dialog.dismiss();
										}
									}
									// 下载完成通知安装
									installApk();
									break;
								}
								fos.write(buf, 0, numread);
							} while (!cancelUpdate);// 点击取消就停止下载.
							} finally {
								try {
									if (fos != null) {
										fos.close();
									}
								} finally {
									is.close();
								}
							}
						} else {
							Message msg = Message.obtain();
							msg.what = SD_STORTE_ONENOUGH;
							msg.obj = "您的手机内存不够需要，需清理内存后才能下载此应用";
							handler.sendMessage(msg);
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					//下载对话框取消
					dialog.dismiss();
					// 给Handler发送一个错误通知
					handler.sendEmptyMessage(FILE_NO_FIND);
				} catch (IOException e) {
					e.printStackTrace();
					if (dialog != null) {
						dialog.dismiss();
					}
					handler.sendEmptyMessage(FILE_NO_FIND);
				}
			}
		}.start();
	}

	/**
	 * 下载完成后 安装
	 */
	public void installApk() {
		File apkFile = new File(mSavePath, "YKHealthHouse.apk");
		apkFile.getPath();
		// The installer is started only if the downloaded file exists; otherwise nothing happens.
		if (apkFile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// A file URI with the package-archive MIME type hands the APK to the system installer.
			i.setDataAndType(Uri.parse("file://" + apkFile.getPath()),
					"application/vnd.android.package-archive");
			// The request code is 10 (SD_STORTE_ONENOUGH), which the activity's result callback
			// receives.
			context.startActivityForResult(i, SD_STORTE_ONENOUGH);
		}
	}

	/**
	 *  获取SD卡剩余空间
	 *  @return 剩余字节数
	 */
	@SuppressWarnings("deprecation")
	public long getSDAvailable() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		// StatFs reports the file system that holds the external storage directory.
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are available blocks times block size; both are widened to long first, so
		// 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without int overflow.
		long iAvaileble = availableBlocks * blockSize;
		return iAvaileble;
	}

	/**
	 * 获取手机内存存储空间：返回剩余空间
	 * @return 剩余字节数
	 */
	@SuppressWarnings("deprecation")
	public long getRomAvailable() {
		// 取得data目录路径
		File path = Environment.getDataDirectory();
		// Measures the data partition, where context.getFilesDir() lives for the database
		// download.
		StatFs stat = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		// 空闲的数据块的数量
		long availableBlocks = stat.getAvailableBlocks();
		// Same block arithmetic as getSDAvailable, kept in long to avoid overflow on large
		// partitions.
		long iAvaileble = availableBlocks * blockSize;
		return iAvaileble;
	}
}
