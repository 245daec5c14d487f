/*
 * Composes a message prefilled from the launching intent (recipient names and ids, title, content
 * and an optional draft id) and sends it through SendMessageService. The result comes back as a
 * SendMessageEvent on EventBus and is handled in onEvent; registration in onCreate is paired with
 * unregistration in onDestroy. Cancel and back both save changed, unsent text as a new draft in
 * MessageDBManager and delete the old draft row named by id. isSendSuccess records that the
 * current text was already sent or saved, so it is not stored twice. Recipients are picked in
 * ChooseContracts with request code 100, and the picker answers with result code 200.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.SendMessageService;
import com.fenmebex.ykhealthhouse.db.MessageDBManager;
import com.fenmebex.ykhealthhouse.event.SendMessageEvent;
import com.fenmebex.ykhealthhouse.utils.MessageBean;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 编写消息
 * 
 */

public class EditMessageToSend extends RoboActivity implements View.OnClickListener {
	@InjectView(R.id.tv_send_msg_cancel)
	private TextView send_msg_cancel;
	@InjectView(R.id.tv_send_msg)
	private TextView tv_send_msg;
	@InjectView(R.id.et_receiver)
	private EditText et_receiver;
	@InjectView(R.id.et_title)
	private EditText et_title;// 标题
	@InjectView(R.id.et_edit_content)
	private EditText et_edit_content;
	@InjectView(R.id.iv_get_contracts) // 点击打开联系人列表
	private ImageView iv_get_contracts;
	/**
	 * When the intent carries no "intentBundle", onResume hides the contact picker icon.
	 */
	private Bundle bundleExtra;
	private String receiverId,messageTitle,messageContent;
	private String userName, pwd;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private String name;
	/**
	 * names and ids hold the current recipients, starting from the intent's name and receiverId
	 * and replaced by picker results; id is the draft row to delete, kept as a string.
	 */
	private String id, names, ids;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Set true after a send, a save or a dialog choice, and cleared again by any edit to the
	 * content; edits to the title do not clear it.
	 */
	private boolean isSendSuccess = false;
	private SharedPreferencesUtil sp;
	private SimpleDateFormat formatAll;
	private MessageDBManager messageDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_message_tosend);
		try {
			// A failed registration is only logged, and in that case onEvent never receives send
			// results.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		Intent fromWrite = getIntent();
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		bundleExtra = fromWrite.getBundleExtra("intentBundle");
		userName = fromWrite.getStringExtra("userName");
		pwd = fromWrite.getStringExtra("pwd");
		name = fromWrite.getStringExtra("name");
		names = name;
		receiverId = fromWrite.getStringExtra("receiverId");
		ids = receiverId;
		id =fromWrite.getStringExtra("id");
		et_receiver.setText(names);
		messageTitle = fromWrite.getStringExtra("title");
		if(!TextUtils.isEmpty(messageTitle)){
			et_title.setText(messageTitle);
		}
		messageContent = fromWrite.getStringExtra("content");
		if(!TextUtils.isEmpty(messageContent)){
			et_edit_content.setText(messageContent);
		}
		messageDB = new MessageDBManager(this);
		// Timestamp format for the drafts that MessageBean stores.
		formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	protected void onResume() {
		super.onResume();
		send_msg_cancel.setOnClickListener(this);// 取消
		iv_get_contracts.setOnClickListener(this);// 打开联系人列表
		tv_send_msg.setOnClickListener(this);// 发送信息
		et_edit_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isSendSuccess = false;
			}
		});
		if(bundleExtra==null){
			iv_get_contracts.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_msg_cancel:
			String title = et_title.getText().toString().trim();
			String content = et_edit_content.getText().toString().trim();
			// A draft is considered only when the trimmed title or the trimmed content is
			// non-empty.
			if (!(TextUtils.isEmpty(content) && TextUtils.isEmpty(title))) {
				// Prefixing "" lets null originals compare without an exception. For example,
				// opening a draft with title "A" and content "B" and leaving both unchanged saves
				// nothing.
				if(!(isSendSuccess||((""+messageContent).equals(""+content)&&(""+messageTitle).equals(""+title)))){
					// 发送到草稿箱
					MessageBean message = new MessageBean(ids, names, title,
							content, formatAll.format(new Date()));
					// The new row is added before the old draft id is deleted, so editing a draft
					// replaces it rather than duplicating it.
					messageDB.add(message);
					if(!TextUtils.isEmpty(id)){
					messageDB.deleteForId(Integer.parseInt(id));
					}
					isSendSuccess = true;
					Toast.makeText(this, "已保存到草稿箱", Toast.LENGTH_SHORT).show();
				}
			}
			// The screen closes whether or not a draft was saved.
			finish();
			break;
		case R.id.tv_send_msg:
			String receiverName = et_receiver.getText().toString();
			String madeTitle = et_title.getText().toString();// 标题
			String madeContent = et_edit_content.getText().toString();
			int senderStatus = 2;
			// The stored row stays until the send succeeds or the user saves the failed message.
			SendMessageService sendMesageService = new SendMessageService();// 调用发送信息服务
			// Sends to ids (the intent's or the picker's), not to the text in et_receiver; the
			// outcome arrives later in onEvent.
			sendMesageService.getSendStatus(userName, pwd,ids,madeTitle,madeContent,senderStatus,null);
			break;
		case R.id.iv_get_contracts: // 跳转至联系人
			Intent getContracts = new Intent(this, ChooseContracts.class);
			getContracts.putExtra("intentBundle", bundleExtra);
			getContracts.putExtra("ids", ids);
			getContracts.putExtra("names", names);
			// The picker receives the current selection so it can show it, and its answer is
			// handled in onActivityResult.
			startActivityForResult(getContracts, 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 replaces the recipients, and the request code is not checked.
		if (resultCode == 200) {
			names = data.getStringExtra("names");
			ids = data.getStringExtra("ids");
			et_receiver.setText(names);
		}
	}

	/**
	 * 处理发送信息的结果
	 */
	public void onEvent(SendMessageEvent event) {
		// A missing map or missing "statu" is reported as a network problem.
		if (event.getMap() == null || event.getMap().get("statu") == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.net_canot_touse), Toast.LENGTH_SHORT).show();
			return;
		}
		String statu = (String) event.getMap().get("statu");
		// Throws NumberFormatException if "statu" is not numeric; statuses other than
		// 0, 1 and 3 are ignored.
		final byte status = Byte.parseByte(statu);
		// On success the draft this message came from is deleted and the screen closes.
		if (status == 1) {
			Toast.makeText(getApplicationContext(), "信息发送成功", Toast.LENGTH_SHORT).show();
			if(!TextUtils.isEmpty(id)){
				messageDB.deleteForId(Integer.parseInt(id));
			}
			finish();
			isSendSuccess = true;
		} else if (status == 0) {
			// Offers to store the failed message, using the same add-then-delete draft steps as
			// cancel.
			builder = new AlertDialog.Builder(this);
			builder.setTitle("提示：");
			builder.setMessage("您的信息未发送成功，是否需要保存为草稿");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String title = et_title.getText().toString().trim();
							String content = et_edit_content.getText().toString().trim();
							MessageBean message = new MessageBean(ids, names, title, content, formatAll.format(new Date()));
							messageDB.add(message);
							if(!TextUtils.isEmpty(id)){
								messageDB.deleteForId(Integer.parseInt(id));
							}
							isSendSuccess = true;
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Setting isSendSuccess here keeps a later cancel from saving the same
							// text again.
							isSendSuccess = true;
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			dialog.show();
		} else if (status == 3) {// 收件人不存在
			// Shown for status 3 only; the screen stays open so the recipients can be corrected.
			Toast.makeText(getApplicationContext(), "您填写的联系人不存在或填写不完整", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 存储对应消息
	 */
	public void storgeMessage(String ids, String names, String title,
			String content) {
		// Appends one record to the "FailureMessageToSend" preference: fields are joined by
		// "messagecontentsplit" and records by "multimessagecontentsplit". The first record writes
		// empty fields as " ", so ("1","a","","") gives "1messagecontentsplitamessagecontentsplit
		// messagecontentsplit "; later records append fields as given.
		StringBuilder sb = new StringBuilder();
		String splitFlag = "messagecontentsplit";
		if (TextUtils.isEmpty(sp.getString("FailureMessageToSend", ""))) {// 首次存储
			sb.append((TextUtils.isEmpty(ids) ? " " : ids) + splitFlag
					+ (TextUtils.isEmpty(names) ? " " : names) + splitFlag
					+ (TextUtils.isEmpty(title) ? " " : title) + splitFlag
					+ (TextUtils.isEmpty(content) ? " " : content));
			sp.addOrModify("FailureMessageToSend", sb.toString());
		} else {// 再次存储
			String divider = "multimessagecontentsplit";
			String preInfo = sp.getString("FailureMessageToSend", "");
			sb.append(preInfo + divider + ids + splitFlag + names + splitFlag
					+ title + splitFlag + content);
			sb.toString();
			sp.addOrModify("FailureMessageToSend", sb.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); 
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the cancel handler, so it gets the same draft-saving and finish
		// behaviour.
		send_msg_cancel.performClick();
	}
}
