/*
 * Shows one sent message, either a locally stored failed message or one held on the server, and
 * lets the user resend or delete it. onCreate reads the saved user name and password, registers
 * for EventBus, then either asks CheckSendMsgService for the server copy or splits the local
 * record into its fields. Results of the check, resend and delete services come back as events to
 * the onEvent handlers, which fill the views or update the stored list of failed messages.
 * Registration in onCreate and unregistration in onDestroy bound the time these handlers can fire.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.CheckSendMsgService;
import com.fenmebex.ykhealthhouse.appservice.DeleteSendMsgService;
import com.fenmebex.ykhealthhouse.appservice.SendMessageService;
import com.fenmebex.ykhealthhouse.event.CheckSendMsgEvent;
import com.fenmebex.ykhealthhouse.event.DeleteSendMsgEvent;
import com.fenmebex.ykhealthhouse.event.SendMessageEvent;
import com.fenmebex.ykhealthhouse.fragment.SendFragment;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class SendMessageDetail extends Activity implements View.OnClickListener {
	
	private SharedPreferencesUtil sp;
	private ImageButton common_return;
	private TextView tv_again_send,tv_disease_descrip,tv_disease_time,tv_receiver,tv_check_send_content;
	/**
	 * sendMessageInfo is a local record of four fields joined by "messagecontentsplit" (receiver
	 * ids, receiver names, title, content); sendMessageIdfromNet is only set when the message came
	 * from the server.
	 */
	private String sendMessageInfo,sendMessageIdfromNet,userName,pwd;
	private boolean sendFlag;
	private ImageView iv_delete,iv_delete1;
	private LinearLayout ll_bot_btn;
	private final String TAG = getClass().getSimpleName();

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_send_message);
		findView();
		//2.获取本地存储的用户名和密码
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		// If decryption returns null, pwd stays null and is passed to the services as null.
		byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypted != null) {
			pwd = new String(decrypted);
		}
		
		//1.注册订阅者
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		try {
			// Registering before the service calls below lets their result events reach this
			// activity; a registration failure is only logged and the screen then gets no results.
			EventBus.getDefault().register(this);
			Log.i(TAG, getClass().getSimpleName() + " register EventBus");
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		//3.接收前一个界面的信息
		Intent intent = getIntent();
		sendFlag = intent.getBooleanExtra("sendFlag", false);
		sendMessageInfo =intent.getStringExtra("sendMessageInfo");
		
		// sendFlag true means a server message: resending is hidden and the details arrive later
		// through the CheckSendMsgEvent handler.
		if(sendFlag){
			tv_again_send.setVisibility(View.GONE);
			sendMessageIdfromNet = intent.getStringExtra("sendMessageId");
			CheckSendMsgService checkSendMsgService = new CheckSendMsgService();
			checkSendMsgService.getSendMessage(userName, pwd, sendMessageIdfromNet);
		}else{
			//对本地保存的信息字符串进行特殊分割，取出各字段显示出来
			ll_bot_btn.setVisibility(View.GONE);
			// A record such as
			// "id1messagecontentsplitAnnmessagecontentsplitTitlemessagecontentsplitBody" gives
			// four parts; with any other count the views stay empty.
			String[] split = sendMessageInfo.split("messagecontentsplit");
			if(split.length==4){
				tv_disease_descrip.setText(split[2]);
				tv_disease_time.setText("失败");
				tv_receiver.setText(split[1]);
				tv_check_send_content.setText(split[3]);
			}
		}
	}
	
	private void findView() {
		common_return = (ImageButton)findViewById(R.id.ib_common1_return);
		tv_again_send = (TextView) findViewById(R.id.tv_again_send);
		tv_check_send_content = (TextView) findViewById(R.id.tv_check_send_content);
		tv_disease_descrip = (TextView) findViewById(R.id.tv_disease1_descrip);
		tv_disease_time = (TextView) findViewById(R.id.tv_disease1_time);
		tv_receiver = (TextView) findViewById(R.id.tv_receiver1);
		ll_bot_btn = (LinearLayout) findViewById(R.id.ll_bot_btn);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete1 = (ImageView) findViewById(R.id.iv_delete1);
	}
	
	/**
	 * Handles the reply to a resend; only status "1" counts as success, and a null map is treated
	 * as failure.
	 */
	public void onEvent(SendMessageEvent event){
		HashMap<String,Object> map = event.getMap();
		String statu = map == null ? null : (String) map.get("statu");
		if("1".equals(statu)){
			Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
			//删除此短信并保存
			String allLocalMessages = sp.getString("FailureMessageToSend", "");
			// Records in "FailureMessageToSend" are joined by "multimessagecontentsplit"; for
			// "AmultimessagecontentsplitB", removing B deletes "multimessagecontentsplitB" and
			// leaves "A", while removing A falls to the else branch.
			if(allLocalMessages.contains("multimessagecontentsplit"+sendMessageInfo)){
				allLocalMessages = allLocalMessages.replace("multimessagecontentsplit"+sendMessageInfo, "");
			}else{
				allLocalMessages = allLocalMessages.replace(sendMessageInfo, "");
			}
			Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
			// After removing the first record, its following separator is left at the front, as in
			// "multimessagecontentsplitB", so it is stripped to give "B".
			if(allLocalMessages.startsWith("multimessagecontentsplit")){
				allLocalMessages = allLocalMessages.replaceFirst("multimessagecontentsplit", "");
			}
			sp.addOrModify("FailureMessageToSend", allLocalMessages);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onEvent(CheckSendMsgEvent event){
		int statu;
		HashMap<String,Object> map = event.getMap();
		// The status string is parsed as a byte; values other than 1, 0 and 3 fall through the
		// switch and change nothing.
		statu = Byte.parseByte((String) map.get("statu"));
		switch (statu){
			case 1:
				HashMap<String,String> sendMessage = (HashMap<String, String>) map.get("sendMessage");
				String receiverNames = sendMessage.get("receiverNames");
				String content = sendMessage.get("content");
				String title = sendMessage.get("title");
				String sendedTime = sendMessage.get("sendedTime");
				tv_disease_descrip.setText(title);
				tv_disease_time.setText(sendedTime);
				tv_receiver.setText(receiverNames);
				tv_check_send_content.setText(content);
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "无查看权限", Toast.LENGTH_SHORT).show();
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		tv_again_send.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		iv_delete1.setOnClickListener(this);
		common_return.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_common1_return:
				finish();
				break;
			// Only the receiver ids, title and content are resent; the receiver names in split[1]
			// are not passed on, and the outcome arrives as a SendMessageEvent.
			case R.id.tv_again_send:
				//重新发送，此时需要接收到原来所存储的信息，并重新发送
				
				String[] split = sendMessageInfo.split("messagecontentsplit");
				if(split.length==4){
					String ids = split[0];
					String title = split[2];
					String content = split[3];
					String s = split[1];
					
					SendMessageService sendMesageService = new SendMessageService();
					sendMesageService.getSendStatus(userName, pwd,ids, title, content, 1, "not null");
				}
				break;
			// Deletes the local failed record with the same separator handling as a successful
			// resend, then closes without asking for confirmation.
			case R.id.iv_delete1:
				//删除此短信并保存
				String allLocalMessages = sp.getString("FailureMessageToSend", "");
				if(allLocalMessages.contains("multimessagecontentsplit"+sendMessageInfo)){
					allLocalMessages = allLocalMessages.replace("multimessagecontentsplit"+sendMessageInfo, "");
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				}else{
					allLocalMessages = allLocalMessages.replace(sendMessageInfo, "");
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				}
				if(allLocalMessages.startsWith("multimessagecontentsplit")){
					allLocalMessages = allLocalMessages.replaceFirst("multimessagecontentsplit", "");
				}
				sp.addOrModify("FailureMessageToSend", allLocalMessages);
				finish();
				break;
			// Server-side delete: only after the user confirms is the request sent with
			// sendMessageIdfromNet, and the outcome arrives as a DeleteSendMsgEvent.
			case R.id.iv_delete:
				MyDialog builder = new MyDialog(this);
				builder.setTitle("提示：");
				builder.setMessage("您确认删除您当前所查看的信息吗？");
				builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DeleteSendMsgService deleteSendMsgService = new DeleteSendMsgService();
						deleteSendMsgService.doDeleteMessage(userName, pwd, sendMessageIdfromNet);
					}
				});
				builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				break;
		}
	
	}
	
	public void onEvent(DeleteSendMsgEvent event){
		HashMap<String,Object> map = event.getMap();
		int statu = Byte.parseByte((String) map.get("statu"));
		if(1==statu){
			//返回更新的列表的界面
			Intent goback = new Intent(SendMessageDetail.this, SendFragment.class);
			//用来标识信息是否删除
			goback.putExtra("doDelete", true);
			// Result code 77 with "doDelete" set tells the calling screen that the message was
			// deleted and its list needs refreshing.
			setResult(77, goback);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
