/*
 * Shows a received message and lets the user send a reply to its sender. onCreate reads the extras
 * flag, receiveMessageJson, userName, pwd and senderUserId, and parses the JSON into a string map.
 * When flag is "quick", the previous-message and reply sections are hidden and only the sender and
 * title are shown. Otherwise the previous message's title, time and HTML content are filled in.
 * The send button posts the typed reply to the "mobileSendMessage" request through AsyncHttp, and
 * the numeric "statu" field of the result decides the feedback.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.JsonUtils;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class RebackAcceptMessage extends Activity implements View.OnClickListener {

	private TextView tv_reback_cancel, tv_reback_send, tv_reback_title,
			tv_receiver_top, tv_pre_time, tv_pre_title, tv_my_content,
			tv_pre_content, tv_pre_flag;
	private EditText et_reback_content;
	private HashMap<String, String> receiveMessage;
	private String userName;
	private String pwd;
	private String senderUserId;
	private RelativeLayout rl_reply;
	private View v_my_view1,v_my_view2;
	private ScrollView v_my_view3;
	/**
	 * findView must run first because both branches below set the visibility or text of the
	 * looked-up views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reback_accept_message);
		findView();

		Intent fromAcceptMessage = getIntent();
		String flag = fromAcceptMessage.getStringExtra("flag");
		/** 当界面是从快速问诊跳转过来 **/
		if("quick".equals(flag)){
			tv_pre_flag.setVisibility(View.INVISIBLE);
			rl_reply.setVisibility(View.INVISIBLE);
			tv_my_content.setVisibility(View.INVISIBLE);
			tv_pre_content.setVisibility(View.INVISIBLE);
			v_my_view1.setVisibility(View.INVISIBLE);
			v_my_view2.setVisibility(View.INVISIBLE);
			v_my_view3.setVisibility(View.INVISIBLE);
			
			String receiveMessageJson = fromAcceptMessage
					.getStringExtra("receiveMessageJson");
			// The parsed map supplies the keys sendName, title, receivedTime, content and
			// receiveMessageId. onClick reads it too, so it must be set before the send button is
			// pressed.
			receiveMessage = (HashMap<String, String>) JsonUtils
					.jsonToMap(receiveMessageJson);
			userName = fromAcceptMessage.getStringExtra("userName");
			pwd = fromAcceptMessage.getStringExtra("pwd");
			senderUserId = fromAcceptMessage.getStringExtra("senderUserId");
			
			tv_receiver_top.setText(receiveMessage.get("sendName"));
			tv_reback_title.setText(receiveMessage.get("title"));
		}else{
			/** 当界面是从消息跳转过来时的 **/
			String receiveMessageJson = fromAcceptMessage
					.getStringExtra("receiveMessageJson");
			senderUserId = fromAcceptMessage.getStringExtra("senderUserId");
			userName = fromAcceptMessage.getStringExtra("userName");
			pwd = fromAcceptMessage.getStringExtra("pwd");
			
			receiveMessage = (HashMap<String, String>) JsonUtils
					.jsonToMap(receiveMessageJson);
			tv_reback_title.setText(receiveMessage.get("title"));
			tv_pre_title.setText(receiveMessage.get("title"));
			tv_pre_time.setText(receiveMessage.get("receivedTime"));
			tv_receiver_top.setText(receiveMessage.get("sendName"));
			// Html.fromHtml turns markup in the message content into styled text instead of
			// showing the tags literally.
			tv_pre_content.setText(Html.fromHtml(receiveMessage.get("content")));
		}

	}

	private void findView() {

		tv_reback_cancel = (TextView) findViewById(R.id.tv_reback_cancel);
		tv_reback_send = (TextView) findViewById(R.id.tv_reback_send);
		tv_reback_title = (TextView) findViewById(R.id.tv_reback_title);
		tv_receiver_top = (TextView) findViewById(R.id.tv_receiver_top);
		et_reback_content = (EditText) findViewById(R.id.et_reback_content);
		tv_pre_time = (TextView) findViewById(R.id.tv_pre_time);
		tv_pre_title = (TextView) findViewById(R.id.tv_pre_title);
		tv_my_content = (TextView) findViewById(R.id.tv_my_content);
		tv_pre_content = (TextView) findViewById(R.id.tv_pre_content);
		tv_pre_flag = (TextView) findViewById(R.id.tv_pre_flag);
		rl_reply = (RelativeLayout) findViewById(R.id.rl_reply);
		v_my_view1 = findViewById(R.id.v_my_view1);
		v_my_view2 = findViewById(R.id.v_my_view2);
		v_my_view3 = (ScrollView) findViewById(R.id.v_my_view3);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Click listeners are attached on every resume. Setting the same listener again only
		// replaces it.
		tv_reback_cancel.setOnClickListener(this);
		tv_reback_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reback_cancel:
			finish();
			break;
		case R.id.tv_reback_send:
			String receiveMessageId = receiveMessage.get("receiveMessageId");
			String title = receiveMessage.get("title");
			// The reply text is trimmed, so leading and trailing spaces are not sent.
			String content = et_reback_content.getText().toString().trim();

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userName", userName);
			map.put("pwd", pwd);
			map.put("senderStatus", 2);
			// The reply is addressed to the original sender, whose id came in through the intent,
			// and it reuses the original message's title.
			map.put("receivers", senderUserId);
			map.put("title", title);
			map.put("content", content);

			MyParcel parm = new MyParcel();
			parm.setMap(map);

			// The anonymous subclass supplies the two callbacks. onFail shows a retry toast, and
			// onSuccess receives the parsed response map.
			AsyncHttp ah = new AsyncHttp("mobileSendMessage", parm, 0) {

				@Override
				public void onFail(Object reult) {
					Toast.makeText(getApplicationContext(), "请求失败，请稍后重试", Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onSuccess(Object reult) {

					HashMap<String, String> rs = (HashMap<String, String>) reult;
					String statuStr = rs.get("statu");
					// Byte.parseByte throws NumberFormatException if "statu" is missing or not
					// numeric.
					byte status = Byte.parseByte(statuStr);

					// Only 0, 1 and 3 are handled. For example, a status of 2 leaves the screen
					// open with no message. On 1 the screen finishes and then a success toast is
					// shown.
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), "请求失败，请稍后重试", Toast.LENGTH_LONG)
								.show();
						break;

					case 1:
						finish();
						Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
						break;

					case 3:
						Toast.makeText(getApplicationContext(), "参数为空或者接受人不存在", Toast.LENGTH_SHORT)
								.show();
						break;
					}

				}

			};
			ah.execute();
			break;
		}
	}
}
