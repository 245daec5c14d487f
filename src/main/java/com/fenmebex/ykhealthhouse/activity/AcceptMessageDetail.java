/*
 * Shows one received message. onCreate reads the message id, sender id and flag from the intent,
 * loads the stored user name and decrypted password, picks a bottom bar from the flag and asks
 * CheckAcceptMsgService for the message. Results arrive through EventBus: CheckAcceptMsgEvent
 * fills the views and stores receiveMessage, while DeleteAcceptMsgEvent closes the screen with
 * result code 40. Replying, by button or by a downward swipe, starts RebackAcceptMessage with the
 * message as JSON, and deleting asks for confirmation first. Registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.CheckAcceptMsgService;
import com.fenmebex.ykhealthhouse.appservice.DeleteAcceptMsgService;
import com.fenmebex.ykhealthhouse.event.CheckAcceptMsgEvent;
import com.fenmebex.ykhealthhouse.event.DeleteAcceptMsgEvent;
import com.fenmebex.ykhealthhouse.fragment.AcceptFragment;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.JsonUtils;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

//查看接收信息详情界面
public class AcceptMessageDetail extends Activity implements
		View.OnClickListener
{
	
	
	/** 返回 */
	private ImageButton common_return;
	/** 标题 */
	private TextView tv_title_descrip;
	/** 接收时间 */
	private TextView tv_accept_time;
	/** 发件人 */
	private TextView tv_accepter;
	/** 内容 */
	private TextView tv_back_content;
	/** 回复 */
	private Button iv_back_submit;
	/** 删除按钮 */
	private ImageView iv_delete_accept;
	/** 用户名 */
	private String userName;
	/** 密码 */
	private String pwd;
	/** 下滑快速回复需要的变量  */
	private int firstX;
	/**
	 * Together with firstX, holds the ACTION_DOWN point that dispatchTouchEvent compares against
	 * the ACTION_UP point.
	 */
	private int firstY;
	/** 收件箱Id */
	private String receiveMessageId;
	/** 发件人的用户Id */
	private String senderUserId;
	/** SharedPreferences工具类 */
	private SharedPreferencesUtil sp;
	/** 收件人是医生 */
	private LinearLayout ll_bottom_accept;
	/** 收件人是系统管理员 */
	private LinearLayout ll_bottom_system;
	/** 接收信息数据 */
	private HashMap<String, String> receiveMessage;
	/** 删除系统回复 */
	private ImageView iv_delete_system;
	/**
	 * Copied from the intent extra "flag"; the value "10001" selects the system bottom bar and
	 * turns off the swipe reply.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_receive_message);
		// Registered before the request at the end of onCreate so the answering event can be
		// delivered here; EventBus finds the onEvent methods by their name and parameter type.
		EventBus.getDefault().register(this);
		findView();
		// 接收受传递过来的数据
		Intent fromAcceptIntent = getIntent();
		senderUserId = fromAcceptIntent.getStringExtra("senderUserId");
		receiveMessageId = fromAcceptIntent.getStringExtra("receiveMessageId");
		flag = fromAcceptIntent.getStringExtra("flag");
		// 获取用户名和密码
		sp = SharedPreferencesUtil.getInstance(AppApplication
				.getContext());
		userName = sp.getString("userName", "");
		// When Decrypt returns null, pwd stays null and is sent that way to every service call and
		// reply intent.
		byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypted != null)
		{
			pwd = new String(decrypted);// 获取解密密码
		}
		// Exactly one bottom bar is visible: the system bar for flag "10001", and the accept bar
		// for anything else, including a missing flag.
		if(!TextUtils.isEmpty(flag) && flag.equals("10001")){
			ll_bottom_accept.setVisibility(View.GONE);
			ll_bottom_system.setVisibility(View.VISIBLE);
		}else{
			ll_bottom_accept.setVisibility(View.VISIBLE);
			ll_bottom_system.setVisibility(View.GONE);
		}
		CheckAcceptMsgService checkAcceptMsgService = new CheckAcceptMsgService();
		// Nothing is returned here; the result comes back later as a CheckAcceptMsgEvent handled
		// by onEvent.
		checkAcceptMsgService.getAcceptMessage(userName, pwd, receiveMessageId);
	}

	private void findView()
	{
		common_return = (ImageButton) findViewById(R.id.ib_common11_return);
		tv_title_descrip = (TextView) findViewById(R.id.tv_title_descrip);
		tv_accept_time = (TextView) findViewById(R.id.tv_accept_time);
		tv_accepter = (TextView) findViewById(R.id.tv_accepter);
		tv_back_content = (TextView) findViewById(R.id.tv_back_content);
		iv_back_submit = (Button) findViewById(R.id.iv_back_submit);
		iv_delete_accept = (ImageView) findViewById(R.id.iv_delete_accept);
		ll_bottom_accept = (LinearLayout) findViewById(R.id.ll_bottom_accept);
		ll_bottom_system = (LinearLayout) findViewById(R.id.ll_bottom_system);
		iv_delete_system = (ImageView) findViewById(R.id.iv_delete_system);
	}
	
	public void onEvent(DeleteAcceptMsgEvent event)
	{
		// Only status "1" counts as success; any other value, including a missing key, shows the
		// failure toast and keeps the screen open.
		String statu = (String) event.getMap().get("statu");
		if ("1".equals(statu))// 删除成功
		{
			Intent reback = new Intent(AcceptMessageDetail.this, AcceptFragment.class);
			// Result code 40 tells the launching screen that the message was deleted before finish
			// closes this one.
			setResult(40,reback);
			AcceptMessageDetail.this.finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "删除失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onEvent(CheckAcceptMsgEvent event)
	{
		HashMap<String, Object> map = event.getMap();
		String statu = (String) map.get("statu");
		// The status string is parsed as a byte; codes 0, 1 and 3 are handled and any other code
		// is ignored silently.
		switch (Byte.parseByte(statu))
		{
		case 0:// 异常
			Toast.makeText(getApplicationContext(), "请求失败，请稍后重试",
					Toast.LENGTH_LONG).show();
			break;
		case 1:// 查看成功
			// Kept in a field because both reply paths serialize it to JSON, and the swipe check
			// requires it to be non-null.
			receiveMessage = (HashMap<String, String>) map.get("receiveMessage");
			tv_title_descrip.setText(receiveMessage.get("title"));
			tv_accept_time.setText(receiveMessage.get("receivedTime"));
			tv_accepter.setText(receiveMessage.get("sendName"));
			// The content is rendered as HTML, so markup in the message body shows up formatted
			// rather than as raw tags.
			tv_back_content.setText(Html.fromHtml(receiveMessage.get("content")));
			break;
		case 3:// 无信件
			Toast.makeText(getApplicationContext(), "信件不存在或非本人信件，无法查看",
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			firstX = (int) ev.getX();
			firstY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			int lastX = (int) ev.getX();
			int lastY = (int) ev.getY();

			// Downward-swipe check: e.g. down at (200,300) and up at (250,480) gives a horizontal
			// change of 50 < 100 and a vertical change of 180 > 150, which opens quick reply. An
			// upward drag gives a negative vertical change and never triggers it.
			if (Math.abs(lastX - firstX) < 100 && (lastY - firstY) > 150
					&& receiveMessage != null && !"10001".equals(flag))
			{
				Intent toQuickReply = new Intent(AcceptMessageDetail.this,
						RebackAcceptMessage.class);
				// "quick" here versus "noquick" for the reply button tells RebackAcceptMessage
				// which path opened it.
				toQuickReply.putExtra("flag", "quick");
				toQuickReply.putExtra("receiveMessageJson",
						JsonUtils.mapTojson(receiveMessage));
				toQuickReply.putExtra("senderUserId", senderUserId);
				toQuickReply.putExtra("userName", userName);
				toQuickReply.putExtra("pwd", pwd);
				startActivity(toQuickReply);
			}
			break;
		}
		// Always passes the event on, so the swipe check never consumes taps or other touch
		// handling.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set on every resume; setting the same listener again only replaces it, so repeated
		// resumes are harmless.
		iv_back_submit.setOnClickListener(this);
		iv_delete_accept.setOnClickListener(this);
		iv_delete_system.setOnClickListener(this);
		common_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ib_common11_return:
			AcceptMessageDetail.this.finish();
			break;
		case R.id.iv_back_submit:
			Intent toReplyMessage = new Intent(AcceptMessageDetail.this, RebackAcceptMessage.class);
			toReplyMessage.putExtra("receiveMessageJson",
					JsonUtils.mapTojson(receiveMessage));
			toReplyMessage.putExtra("senderUserId", senderUserId);
			toReplyMessage.putExtra("userName", userName);
			toReplyMessage.putExtra("pwd", pwd);
			toReplyMessage.putExtra("flag", "noquick");
			startActivity(toReplyMessage);
			break;
		case R.id.iv_delete_accept:
			MyDialog dialog = new MyDialog(AcceptMessageDetail.this);
			dialog.setTitle("提示：");
			dialog.setMessage("您确定删除该条信息");
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}

					});
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							DeleteAcceptMsgService deleteAcceptMsgService = new DeleteAcceptMsgService();
							// Deletion completes asynchronously, and its outcome arrives as a
							// DeleteAcceptMsgEvent. The system-message delete below sends the same
							// request with the same receiveMessageId.
							deleteAcceptMsgService.delAcceptMessage(userName, pwd,receiveMessageId);
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
			case R.id.iv_delete_system:
			//删除系统信息
			MyDialog systemDialog = new MyDialog(AcceptMessageDetail.this);
			systemDialog.setTitle("提示：");
			systemDialog.setMessage("您确定删除该条信息");
			systemDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}

					});
			systemDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							DeleteAcceptMsgService deleteAcceptMsgService = new DeleteAcceptMsgService();
							deleteAcceptMsgService.delAcceptMessage(userName, pwd,receiveMessageId);
							dialog.dismiss();
						}
					});
			systemDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the register call in onCreate, so a destroyed activity receives no later
		// events.
		EventBus.getDefault().unregister(this);
	}
	


}
