/*
 * Runs once per process before any activity starts. It stores the singleton behind getContext and
 * getInstance, initialises ImageLoader with defaults and starts a background thread that copies
 * the disease database. When isLogin holds, it loads the saved account into Utilities and starts
 * push. getContext and getInstance work only after onCreate has set instance.
 */
package com.fenmebex.ykhealthhouse.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.messagepush.XGPushUtil;
import com.fenmebex.ykhealthhouse.utils.DBCopyManager;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;

/**
 * 应用入口: 初始化图片加载, 解压离线疾病库, 恢复登录用户, 登录时启动推送.
 */
public class AppApplication extends Application {
	private static AppApplication instance;
	// 再按一次退出的标志, 由旧的标签页读写
	public static boolean isChanghong = false;
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 离线疾病库: 每个版本从 assets 解压一次到本应用的数据库目录, 在后台进行 (Utilities.isCopyFinish)
		DBCopyManager.DB_PATH = getDatabasePath(DBCopyManager.DBNAME).getParent() + "/";
		new Thread() {
			@Override
			public void run() {
				DBCopyManager.copyDBFileFromAssert(AppApplication.this, null);
			}
		}.start();
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		// Only a saved session fills the Utilities account fields and starts push here; otherwise
		// both steps are skipped until a later login.
		if (isLogin()) {
			Utilities.CURRENR_ACCOUNT = sp.getString("userId", "");
			Utilities.CURRENT_USERNAME = sp.getString("userName", "");
			Utilities.CURRENT_ID_CARD = sp.getString("idCard", "");
			startMsgPushService();
		}
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public static AppApplication getInstance() {
		return instance;
	}

	/** 登录后 onlineState 为 on 且保存了密码 (第三方登录: openId); 退出登录时都被删除 */
	public boolean isLogin() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		// For example, onlineState "on" with an openId but an empty pwd counts as logged in, while
		// "on" with neither saved gives false.
		return "on".equals(sp.getString("onlineState", ""))
				&& (!TextUtils.isEmpty(sp.getString("pwd", ""))
						|| !TextUtils.isEmpty(sp.getString("openId", "")));
	}

	/** 弹出登录框, 登录成功后启动 callback (可为 null) */
	public void gotoLoginDialog(final Activity activity, final Intent callback) {
		new UserLoginService(activity).setSuccessListener(
				new UserLoginService.SuccessListener() {
					@Override
					public void onSuccess() {
						// With a null callback the dialog only logs in and starts nothing
						// afterwards.
						if (callback != null) {
							activity.startActivity(callback);
						}
					}
				}).dialogLogin();
	}

	public Activity currentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/** 注册推送并绑定当前账号 */
	public static void startMsgPushService() {
		XGPushUtil.register();
		// Binds the userName saved in preferences, so call it only after login has stored that
		// name.
		XGPushUtil.bind(SharedPreferencesUtil.getInstance(getContext()).getString("userName", ""));
	}

	public static void stopMsgPushService() {
		// Unbinds before unregistering, the reverse of the order in startMsgPushService.
		XGPushUtil.unBind();
		XGPushUtil.unRegister();
	}
}
