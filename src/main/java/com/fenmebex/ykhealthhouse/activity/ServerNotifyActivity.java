package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * One service notice. Extra visitRecordId = the notice id (from the notice list, or bizId of a
 * service-notice push). mobileGetNotice returns the notice and marks it read on the server.
 */
public class ServerNotifyActivity extends AppActivity {

	private TextView tv_notice_title;
	private TextView tv_notice_time;
	private TextView tv_notice_content;
	private String noticeId;
	private String userName;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_notify);
		setTitle("服务通知", true);
		noticeId = getIntent().getStringExtra("visitRecordId");
		userName = sp.getString("userName", "");
		// pwd stays null when decryption returns null.
		byte[] decrypt1 = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt1 != null)
			pwd = new String(decrypt1);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_notice_time = (TextView) findViewById(R.id.tv_notice_time);
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
		getNotice();
	}

	private void getNotice() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("noticeId", noticeId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileGetNotice", parm, 1) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> map = (Map<String, Object>) reult;
				Object obj = map != null ? map.get("notice") : null;
				// Shown only when statu is "1" and the notice is present.
				if (map != null && "1".equals(map.get("statu")) && obj != null) {
					Map<String, String> notice = (Map<String, String>) obj;
					tv_notice_title.setText(notice.get("noticeTitle"));
					tv_notice_time.setText(timeLong(notice.get("noticeTime")));
					tv_notice_content.setText(notice.get("noticeContent"));
				} else {
					tv_notice_content.setText("网络请求失败");
				}
			}

			@Override
			public void onFail(Object reult) {
				tv_notice_content.setText("无网络服务");
			}
		}.execute();
	}

	/**
	 * Epoch milliseconds shown in GMT+8 as in the notice list, e.g. "0" gives "1970-01-01 08:00".
	 * Null or non-numeric input is returned unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	private String timeLong(String time) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			time = sdf.format(new Date(Long.parseLong(time)));
		} catch (Exception e) {
		}
		return time;
	}
}
