/*
 * Runs a screen for composing a message with receivers, a subject and a body, prefilled from the
 * launching intent, and either sends it or saves it as a draft through a service whose reply
 * arrives as an event. The chosen receivers are held in two parallel forms: names, joined by
 * semicolons and shown in the receiver field, and ids, joined by commas and handed to the service.
 * A popup contact list, paged through a contact service, fills list and the isChecked flags, which
 * the adapter reads and the confirm button turns into names and ids. Both services reply on the
 * event bus, which is registered in onCreate and unregistered in onDestroy, and the back key takes
 * the same path as the cancel button.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ContractListService;
import com.fenmebex.ykhealthhouse.appservice.SendMessageService;
import com.fenmebex.ykhealthhouse.event.ContractListEvent;
import com.fenmebex.ykhealthhouse.event.SendMessageEvent;
import com.fenmebex.ykhealthhouse.utils.AlipayUtil;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送消息界面
 * 
 */
@SuppressLint("ViewHolder")
public class SendMessage extends Activity implements OnClickListener{

	private TextView send_msg_cancel;
	private TextView tv_send_msg;
	private ImageView iv_get_contracts;
	private EditText  et_receiver;
	private EditText et_title;
	private EditText et_edit_content;
	private Bundle bundleExtra;
	private String userName;
	/**
	 * Decrypted password from preferences, passed with userName to every service call; it stays
	 * null when decryption returns null.
	 */
	private String pwd;
	
	private String name;
	private String studioName;
	/**
	 * Receiver id from the intent; onCreate copies it into ids.
	 */
	private String receiverId;
	
	private PopupWindow contracts;
	private Dialog proDialog = null;
	private ContractListService contractListService;
	/**
	 * Contact page index: reset to 1 on refresh, raised on load more, and lowered back when a
	 * later page comes back empty.
	 */
	private int pagenum = 1;
	/**
	 * A returned page shorter than this marks the end of the contact list.
	 */
	private int pagesize = 100;
	private final String TAG = getClass().getSimpleName();
	private ContractListAdapter adapter;
	/**
	 * The adapter is built on this same list instance, so clearing or adding here is what the
	 * popup shows.
	 */
	private List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	PullToRefreshListView lv_chosed;
	private SharedPreferencesUtil sp;
	private String receivers;
	private String id;
	/**
	 * 1 saves as a draft and 2 sends; it is kept so the send reply handler knows which toast to
	 * show.
	 */
	private int senderStatus;
	private String title;
	private String content;
	private Context context;
	/**
	 * Semicolon-joined receiver names shown in the receiver field.
	 */
	private String names;
	/**
	 * Comma-joined receiver ids sent to the service and used to pre-tick contact rows.
	 */
	private String ids;
	private String messageTitle;
	private String messageContent;
	/**
	 * Passed on cancel and send; the draft retry after a failed send passes null instead.
	 */
	private String sendMessageId;
	/**
	 * The value "1" hides the contacts button in onResume.
	 */
	private String flag;
	private SendMessageService sendMesageService;
	private MyDialog dialog;
	Dialog loadDialog = null;
	Dialog saveDialog = null;
	/**
	 * Filter sent with each contact page request; empty when not searching, and cleared when the
	 * popup closes.
	 */
	private String searchName = "";
	/**
	 * Blocks a new search until the contact reply arrives.
	 */
	private boolean isSearching = false;
	/**
	 * Reused buffers, emptied before each confirm, to build names and ids.
	 */
	private StringBuffer sbName = new StringBuffer();
	private StringBuffer sbReceiverId = new StringBuffer();
	/*
	 * 是否被选中
	 */
	boolean[] isChecked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_message_tosend);
		
		findView();
		// A registration failure is only logged, so the screen still opens but would then receive
		// no service replies.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, this.getClass().getSimpleName()+"    registerEventBus    error");
		}
		context = SendMessage.this;
		// Builds proDialog, which the contacts button shows and the contact reply dismisses.
		createLoadingDialog(context, "正在获取···");
	
		Intent intent = getIntent();
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		bundleExtra = intent.getBundleExtra("intentBundle");
		userName = sp.getString("userName", "");
		String pwdTemp = sp.getString("pwd", "");
		byte[] decryptStringTemp = Encryption.Decrypt(pwdTemp);
		if(decryptStringTemp != null) {
			pwd = new String(decryptStringTemp);
		}
		
		name = intent.getStringExtra("name");
		studioName = intent.getStringExtra("studioName");
		receiverId = intent.getStringExtra("receiverId");
		sendMessageId = intent.getStringExtra("sendMessageId");
		flag = intent.getStringExtra("flag");
		
		// Selection starts from the intent values, so a screen opened with a receiver can send
		// without opening the contacts popup.
		names = name;
		ids = receiverId;
		
		et_receiver.setText(names);
		
		// The original title and content are kept so the cancel path can tell whether anything was
		// edited.
		messageTitle = intent.getStringExtra("title");
		if(!TextUtils.isEmpty(messageTitle)) {
			et_title.setText(messageTitle);
			et_title.setSelection(messageTitle.length());
		}
		
		
		messageContent = intent.getStringExtra("content");
		if(!TextUtils.isEmpty(messageContent)) {
			et_edit_content.setText(messageContent);
		}
		
		
		contractListService = new ContractListService();
		adapter = new ContractListAdapter(list);
		sendMesageService = new SendMessageService();
		
		
	}

	/**
	 * 初始化View的方法
	 */
	private void findView() {
		
		send_msg_cancel = (TextView) findViewById(R.id.tv_send_msg_cancel);
		tv_send_msg = (TextView) findViewById(R.id.tv_send_msg);
		iv_get_contracts = (ImageView) findViewById(R.id.iv_get_contracts);
		et_receiver = (EditText) findViewById(R.id.et_receiver);
		et_title = (EditText) findViewById(R.id.et_title);
		et_edit_content = (EditText) findViewById(R.id.et_edit_content);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		send_msg_cancel.setOnClickListener(this);
		iv_get_contracts.setOnClickListener(this);
		tv_send_msg.setOnClickListener(this);
		if (!TextUtils.isEmpty(flag)) {
			if ("1".equals(flag)) {
				iv_get_contracts.setVisibility(View.GONE);
			}
		}
		// Only a save dialog created before this resume gets the listener that closes the screen
		// once it is dismissed.
		if (saveDialog != null) {
			saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					SendMessage.this.finish();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_msg_cancel:
			UIHelper.hideKeyboard(SendMessage.this, getCurrentFocus());
			receivers = et_receiver.getText().toString().trim();
			title = et_title.getText().toString().trim();
			content = et_edit_content.getText().toString().trim();
			senderStatus = 1;
			
			// With any field empty or no ids, cancel just closes the screen and saves nothing.
			if (!TextUtils.isEmpty(receivers) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(ids)) {
				// String.valueOf turns a missing extra into the text "null". For example, if
				// messageContent is null and content is "hi", "null" differs from "hi", so the
				// draft is saved.
				if (!new StringBuilder(String.valueOf(messageContent)).toString().equals(new StringBuilder(String.valueOf(content)).toString()) || !new StringBuilder(String.valueOf(messageTitle)).toString().equals(new StringBuilder(String.valueOf(title)).toString())){
					saveDialog = AlipayUtil.loadingDialog(context, "正在保存");
					saveDialog.show();
					// The screen stays open here; the SendMessageEvent reply finishes it when the
					// service reports success.
					sendMesageService.getSendStatus(userName, pwd, ids, title, content, senderStatus, sendMessageId);
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.tv_send_msg:
			receivers = et_receiver.getText().toString().trim();
			title = et_title.getText().toString().trim();
			content = et_edit_content.getText().toString().trim();
			senderStatus = 2;
			// Sending needs the same four values as saving; otherwise a toast asks for the
			// receiver, subject and content.
			if (!TextUtils.isEmpty(receivers) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(ids)) {
				loadDialog = AlipayUtil.loadingDialog(context, "正在发送");
				loadDialog.show();
				sendMesageService.getSendStatus(userName, pwd, ids, title, content, senderStatus, sendMessageId);
			} else {
				Toast.makeText(context, "收件人、主题和内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_get_contracts:
			// A new popup is built on every click, so proDialog is shown over a freshly inflated
			// list.
			initContracts();
			proDialog.show();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 通信录的popwindow
	 */
	private void initContracts() {
		contracts = new PopupWindow();
		contracts.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		contracts.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		contracts.setFocusable(true);
		contracts.setOutsideTouchable(true);
		// An empty background drawable lets outside touches dismiss the popup on older platform
		// versions.
		contracts.setBackgroundDrawable(new BitmapDrawable());
		
		View v = LayoutInflater.from(this).inflate(R.layout.message_contract_list, null);
	
		TextView tv_cancel_choose = (TextView) v.findViewById(R.id.tv_cancel_choose);
		TextView tv_sure_choose = (TextView) v.findViewById(R.id.tv_sure_choose);
		lv_chosed = (PullToRefreshListView) v.findViewById(R.id.lv_chosed);
		EditText serachView = (EditText) v.findViewById(R.id.et_adminreserach_content);
		View serachImg = v.findViewById(R.id.ib_adminreserach_icon);
		// initSerach sets the dismiss listener on contracts, so the popup must already exist.
		// initView must run before refresh so the refresh listener is in place.
		initSerach(serachView, serachImg, v);
		initView(tv_sure_choose, tv_cancel_choose, v);
		lv_chosed.setAdapter(adapter);
		contracts.setContentView(v);
		contracts.update();
		// Refreshing fires onRefresh, which requests page 1 with the current searchName.
		lv_chosed.refresh();
		
		// A freshly built popup is not yet showing, so this branch shows it centered.
		if(contracts.isShowing()){
			contracts.dismiss();
		}else{
			contracts.showAtLocation(iv_get_contracts, Gravity.CENTER, 0, 0);
		}
		
	}
	
	private void initSerach(final EditText serachView,final View serachImg,final View pwView){
		serachView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action is routed to the search icon; returning true
				// consumes every editor action.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					serachImg.performClick();
				}
				return true;
			}
		});
		serachImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(SendMessage.this, pwView);
				searchName = serachView.getText().toString().trim();
				// Empty text and clicks made while a request is pending are ignored. The list is
				// cleared first so that page 1 of the results replaces it.
				if(!isSearching && !TextUtils.isEmpty(searchName)){
					list.clear();
					isSearching = true;
					adapter.notifyDataSetChanged();
					lv_chosed.refresh();
				}
			}
		});
		// Clearing the filter on dismiss makes the next opening list all contacts again.
		contracts.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				searchName = "";
				serachView.setText("");
			}
		});
	}

	/**
	 * 初始化联系人的方法
	 * @param tv_sure_choose
	 * @param tv_cancel_choose
	 */
	private void initView(TextView tv_sure_choose, TextView tv_cancel_choose,final View pwView) {
		lv_chosed.setOnRefreshListener (new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1 with the current filter.
				pagenum = 1;
				contractListService.getContracts(userName, pwd, pagenum, pagesize,searchName);
			}
		});
		lv_chosed.setOnLoadListener (new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				pagenum++;
				contractListService.getContracts(userName, pwd, pagenum, pagesize,searchName);
			}
		});
		tv_cancel_choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.hideKeyboard(SendMessage.this, pwView);
				contracts.dismiss();
			}
		});
		
		// Rebuilds names and ids from the ticked rows in list order. Rows A (id 5) and C (id 9)
		// give "A;C;" and "5,9,", which are trimmed to "A;C" and "5,9". With nothing ticked both
		// become empty, and sending is then refused.
		tv_sure_choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UIHelper.hideKeyboard(SendMessage.this, pwView);
				sbName.delete(0, sbName.length());
				sbReceiverId.delete(0, sbReceiverId.length());
				for (int i = 0; i < list.size(); i++) {
					// isChecked has the list's size because the contact reply handler rebuilds it
					// after each non-empty page.
					if(isChecked[i]) {
						sbName.append(list.get(i).get("name")).append(";");
						sbReceiverId.append(list.get(i).get("receiverId")).append(",");
					} 
				}
				if (sbName.length() != 0) {
					names = sbName.substring(0, sbName.length()-1);
				} else {
					names = "";
				}
				if (sbReceiverId.length() != 0) {
					ids = sbReceiverId.substring(0, sbReceiverId.length()-1);
				} else {
					ids = "";
				}
				et_receiver.setText(names);
				contracts.dismiss();	
			}
		});
	}
	
	/**
	 * Handles a contact page reply, dismissing the progress dialog and releasing the search lock
	 * whatever the outcome.
	 */
	public  void onEvent(ContractListEvent event){
		if(proDialog != null){
			proDialog.dismiss();
		}
		isSearching = false;
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			
			String statu= (String) map.get("statu");
			
			// Only a statu of "1" carries a receivers list; any other value shows the load-failure
			// text.
			if("1".equals(statu)){
				ArrayList<?>receivers= (ArrayList<?>) map.get("receivers");
				int receiverSize = receivers.size();
				if(receiverSize!=0){
					ArrayList<HashMap<String,String>> newList = (ArrayList<HashMap<String, String>>) map.get("receivers");
					// Page 1 replaces the list and later pages append to it.
					if(pagenum==1){
						list.clear();
					}
					list.addAll(newList);
					lv_chosed.onRefreshComplete();
					// With pagesize 100, a page of 40 rows ends load more; a full page of 100
					// leaves it open.
					if(receiverSize<pagesize){
						lv_chosed.onLoadMoreComplete(true);
					}else{
						lv_chosed.onLoadMoreComplete(false);
					}
					
					// The selection array is rebuilt at the list's size after every non-empty
					// page, and only rows whose receiverId appears in the comma-separated ids start
					// ticked, so ticks not confirmed with the sure button are reset.
					isChecked = new boolean[list.size()];
					int poi = 0;
					for (HashMap<String, String> receiversMap : list) {
						// A null ids yields no ticked rows.
						String[] idsArray = ids != null ? ids.split(",") : new String[0];
						for (String studioId : idsArray) {
							if (studioId.equals(receiversMap.get("receiverId"))){
								isChecked[poi] = true;
							}
						}
						poi++;
					}
					
					adapter.notifyDataSetChanged();
				}else{
					// An empty first page shows the empty-list text. An empty later page undoes
					// the increment, so a further load asks for the same page again.
					if(pagenum==1){
						lv_chosed.onRefreshComplete();
						Resources res = getResources();
						String healthConsultEmpty = res.getString(R.string.health_consultor_empty);
						lv_chosed.setEmptyContent(healthConsultEmpty);
					}else{
						pagenum--;

						lv_chosed.onLoadMoreComplete(true);
						
					}
					
				}
				
			}else{
				lv_chosed.setEmptyContent(getString(R.string.failtoget_data_fromenet));
			}
		} else {
			// A null map is treated as having no network.
			lv_chosed.setEmptyContent(getString(R.string.net_canot_touse));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with code 200 replaces the whole selection with the names and ids it carries.
		if (resultCode == 200) {
			names = data.getStringExtra("names");
			ids = data.getStringExtra("ids");
			et_receiver.setText(names);
		}
	}
	
	/**
	 * Handles the send or save reply, first closing whichever progress dialog is open.
	 */
	public  void onEvent(SendMessageEvent event) {
		if (saveDialog != null) {
			saveDialog.dismiss();
		}
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		// A missing map or statu shows the network toast and leaves the screen open for another
		// try.
		if (event.getMap() == null || event.getMap().get("statu") == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.net_canot_touse), Toast.LENGTH_SHORT).show();
			return;
		}
		String statu = (String) event.getMap().get("statu");
		// Byte.parseByte throws on a non-numeric statu. 1 means done, 0 offers a draft
		// save, 3 means an unknown or incomplete contact, and any other value does nothing.
		byte status = Byte.parseByte(statu);
		if (status == 1) {
			// The toast follows senderStatus: 2 reports the message sent and 1 reports it saved as
			// a draft.
			if (senderStatus == 2) {
				Toast.makeText(getApplicationContext(), "信息发送成功", Toast.LENGTH_SHORT).show();
			} else if (senderStatus == 1) {
				Toast.makeText(getApplicationContext(), "已保存为草稿", Toast.LENGTH_SHORT).show();
			}
			finish();
		} else if (status == 0) {
			dialog = new MyDialog(this);
			dialog.setTitle("提示：");
			dialog.setMessage("您的信息未发送成功，是否需要保存为草稿");
			dialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					senderStatus = 1;
					// The retry saves as a new draft with a null sendMessageId. Its reply comes
					// back to this handler, and a status of 1 then closes the screen.
					sendMesageService.getSendStatus(userName, pwd, ids, title, content, senderStatus, null);
					dialog.dismiss();
					// This dialog is created after onResume, so dismissing it does not close the
					// screen; the reply's finish does.
					saveDialog = AlipayUtil.loadingDialog(context, "正在保存");
					saveDialog.show();
				}
			});
			dialog.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if(status == 3){
			Toast.makeText(getApplicationContext(), "您填写的联系人不存在或填写不完整", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 加载页面的方法
	 * @param context
	 * @param msg
	 * @return
	 */
	private Dialog createLoadingDialog(Context context,String msg) {
		// Shows msg in a cancelable dialog with window animations turned off, and stores it in
		// proDialog as well as returning it.
		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);
		TextView tv = (TextView) v.findViewById(R.id.loading_content);
		tv.setText(msg);

		proDialog = new Dialog(context);
		proDialog.setCancelable(true);
		proDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		proDialog.getWindow().setWindowAnimations(0);
		return proDialog;    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops service replies from reaching a destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 适配器
	 *
	 */
	class ContractListAdapter extends BaseAdapter{

		/**
		 * Shares the outer list, so its size and contents follow the contact replies without
		 * copying.
		 */
		private List<Map<String, String>> list;
		public ContractListAdapter(List list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from list, so getItem and getItemId return fixed
			// placeholder values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view tag, so the inner views are looked
			// up only once per inflated row.
			if (convertView == null ) {
				convertView = View.inflate(getApplicationContext(), R.layout.contract_item_checkbox, null);
				holder = new ViewHolder();
				holder.tv_doctor_studio = (TextView) convertView.findViewById(R.id.tv_doctor_studio);
				holder.tv_doctor_technicalTitle = (TextView) convertView.findViewById(R.id.tv_doctor_technicalTitle);
				holder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
				holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.ckb_selector = (CheckBox) convertView.findViewById(R.id.ckb_selector);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> receiver = list.get(position);
			holder.tv_doctor_name.setText(!TextUtils.isEmpty(receiver.get("name"))?receiver.get("name"):"");
			// A technical title "X" is shown as "(X)"; an empty one shows nothing.
			holder.tv_doctor_technicalTitle.setText(!TextUtils.isEmpty(receiver.get("technicalTitle"))?"("+receiver.get("technicalTitle")+")":"");
			holder.tv_doctor_studio.setText(!TextUtils.isEmpty(receiver.get("studioName"))?receiver.get("studioName"):"");
			holder.tv_hospital.setText(!TextUtils.isEmpty(receiver.get("orgName"))?receiver.get("orgName"):"");
			// The tick comes from isChecked rather than the checkbox, so a recycled row never
			// carries another row's state.
			holder.ckb_selector.setChecked(isChecked[position]);
			final ViewHolder itemHolder = holder;
			// Tapping the row flips isChecked and the checkbox together for the position bound in
			// this call.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(isChecked[position]) {
						isChecked[position] = false;
						itemHolder.ckb_selector.setChecked(false);
					} else {
						isChecked[position] = true;
						itemHolder.ckb_selector.setChecked(true);
					}
					
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds one row's views so getView can refill recycled rows without new lookups.
	 */
	class ViewHolder{

		TextView tv_doctor_studio ;
		TextView tv_doctor_technicalTitle ;
		TextView tv_doctor_name ;
		TextView tv_hospital ;
		CheckBox ckb_selector ;
	}

	@Override
	public void onBackPressed() {
		// Back runs the cancel path, so edited text may be saved as a draft before the screen
		// closes.
		send_msg_cancel.performClick();
	}
	
	
}
