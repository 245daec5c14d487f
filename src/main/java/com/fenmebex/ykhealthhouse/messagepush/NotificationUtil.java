/*
 * Shows a push message as a status-bar notification and reports a received push record back to the
 * server. sendNotification wraps the caller's intent in a PendingIntent and posts the notification
 * under notifyId. noticePlatformReceived reads the user name and stored password from the given
 * preferences, decrypts the password and sends both with the record id through AsyncHttp. The two
 * methods share no state.
 */
package com.fenmebex.ykhealthhouse.messagepush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * 推送消息的通知栏提示, 以及向服务器确认收到推送.
 */
public class NotificationUtil {
	// Android 8.0 起通知需要的渠道
	public static final String CHANNEL_ID = "push_message";

	/**
	 * 在通知栏显示一条通知, 点击后打开 intent 指向的界面并清除通知.
	 * notifyId 相同的通知互相替换; 它也是 PendingIntent 的 requestCode, 所以各通知保留自己的 extras.
	 */
	public static void sendNotification(Context context, Intent intent, String title, String text, int notifyId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// PendingIntent.getActivity starts the activity from outside any existing task, so the
		// intent needs the new-task flag to launch.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// From Android 8.0 a notification posted without a channel is not shown; creating a
		// channel id that already exists does nothing, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息通知",
					NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(notifyId, builder.build());
	}

	/**
	 * 告诉服务器这条推送 (pushRecordId) 已送达: 接口 mobileNoticePlatformReceived,
	 * 参数 userName、pwd (明文) 和 pushRecordId. 结果不影响界面.
	 */
	public static void noticePlatformReceived(String pushRecordId, SharedPreferencesUtil sp) {
		String pwd = "";
		// Decrypt gives null for stored text it cannot read, which leaves pwd as ""; an empty
		// stored value decrypts to no bytes and also gives "".
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", sp.getString("userName", ""));
		map.put("pwd", pwd);
		map.put("pushRecordId", pushRecordId);
		MyParcel parcel = new MyParcel();
		parcel.setMap(map);
		new AsyncHttp("mobileNoticePlatformReceived", parcel, 1) {
			@Override
			public void onSuccess(Object reult) {
			}

			@Override
			public void onFail(Object reult) {
			}
		}.execute();
	}
}
