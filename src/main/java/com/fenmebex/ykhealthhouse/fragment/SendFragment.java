/*
 * Shows the user's sent-message box as a pull-to-refresh list that pages through results from
 * SendFraService, whose replies come back as SendFraEvent on EventBus and are appended to the
 * shared messages list. A long press switches the list into a selection mode (isOperate) in which
 * checkboxes and a select-all/delete bar appear. Delete sends the chosen ids through
 * DeleteSendMsgService, and the DeleteSendMsgEvent reply prunes the list. Refresh, load-more and
 * the return button all leave selection mode first instead of doing their usual work. onPause
 * saves the scroll spot, and the page handler reloads pages until it can restore it.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.SendMessageDetail;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.DeleteSendMsgService;
import com.fenmebex.ykhealthhouse.appservice.SendFraService;
import com.fenmebex.ykhealthhouse.event.DeleteSendMsgEvent;
import com.fenmebex.ykhealthhouse.event.SendFraEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 发件箱 主界面
 *
 */
public class SendFragment extends Fragment{
	
	private String userName;
	private String pwd;
	private SharedPreferencesUtil sp;
	/**
	 * 发件箱 listview
	 */
	private PullToRefreshListView lv_send_list;
	private MessageSendListAdapter messageListAdapter;
	/**
	 * Scratch buffer for the comma-joined ids sent to the delete service; it is rebuilt from
	 * scratch on every delete press.
	 */
	private StringBuilder sbSendMessageId;

	/**
	 * Rows of the outbox, each a field map read by keys such as sendMessageId, title and
	 * sendedTime. The adapter holds this same list object, so edits here show after
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> messages = new ArrayList<HashMap<String,String>>();
	/**
	 * Rows chosen in the last delete press, kept so the delete reply can drop exactly those maps
	 * from messages.
	 */
	private List<HashMap<String, String>> selectList = new ArrayList<HashMap<String, String>>();
	
	private LinearLayout ll_send_lv;
	private TextView iv_send_select_all;
	private ImageView iv__send_delete_checked;
	private ImageButton ib_comm_return;
	
	private SendFraService sendFraService;
	
	/**
	 * True while the list is in selection mode; a long press on a row sets it, and refresh,
	 * load-more, return or a successful delete clear it.
	 */
	private boolean isOperate = false;
	/**
	 * Current state of the select-all toggle. Row clicks keep it in step, so the next press flips
	 * to the opposite of what the rows show.
	 */
	private boolean selectAll = false;
	
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Page last requested. It starts at 1, is reset to 1 on refresh, is raised on load-more, and
	 * is lowered again when a later page comes back empty.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private int type = 2;
	
	/**
	 * Scroll spot captured in onPause: the first visible row, that row's pixel offset from the
	 * list top, and how many rows were loaded. They are used after a reload to put the user back
	 * in place.
	 */
	private int position = 0;
	private int size = 0;
	private int top = 0;
	
	/**
	 * Set in onPause so the next page replies know they are rebuilding the list after a return.
	 */
	private boolean isReturn = false;
	
	/**
	 * Per-row maps keyed by list position: checkbox visibility as a View constant, the row last
	 * opened, and each row's checked state. Every position needs an entry before getView runs,
	 * since the Boolean and Integer values are unboxed there.
	 */
	private HashMap<Integer, Integer> isVisibleList = new HashMap<Integer, Integer>();
	private HashMap<Integer, Boolean> currentItemChecked = new HashMap<Integer, Boolean>();
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Registered here and unregistered in onDestroy so the onEvent methods receive service
			// replies while the fragment exists; a failed register is only logged.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, this.getClass().getSimpleName()+"    registerEventBus    error");
		}
		return inflater.inflate(R.layout.fragment_send, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		lv_send_list = (PullToRefreshListView) getView().findViewById(R.id.lv_send_list);
		ll_send_lv = (LinearLayout) getView().findViewById(R.id.ll_send_lv);
		iv_send_select_all = (TextView) getView().findViewById(R.id.iv_send_select_all);
		iv__send_delete_checked = (ImageView) getView().findViewById(R.id.iv__send_delete_checked);
		ib_comm_return = (ImageButton) getView().findViewById(R.id.ib_comm_return);
		
		sendFraService = new SendFraService();
		userName=	sp.getString("userName", "");
		sbSendMessageId= new StringBuilder();
		// The stored password is decrypted once; if decryption yields null, pwd stays null and is
		// passed to the services as is.
		byte[] encryption = Encryption.Decrypt(sp.getString("pwd", ""));
		if (encryption !=null) {
			pwd = new String(encryption);
		}
		// The adapter gets the fragment's own list and maps rather than copies, so later writes
		// from the fragment reach it directly.
		messageListAdapter = new MessageSendListAdapter(messages, currentItemChecked, isSelected, isVisibleList);
		lv_send_list.setAdapter(messageListAdapter);
	}

	@Override
	public void onResume() {
		// Listeners are attached on every resume, replacing earlier ones, before refresh() at the
		// end starts a reload.
		lv_send_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// In selection mode a pull only leaves that mode: all rows are unchecked,
				// checkboxes hidden and the action bar removed, and no request is sent.
				if (isOperate) {
					isOperate = false;
					for (int i = 0; i < messageListAdapter.getList().size(); i++) {
						messageListAdapter.getIsSelected().put( i, false );
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					ll_send_lv.setVisibility(View.GONE);
					lv_send_list.onRefreshComplete();
					messageListAdapter.notifyDataSetChanged();
				}else{ 
					// A real refresh always restarts from page 1; the reply handler clears
					// messages when pageNum is 1.
					pageNum = 1;
					sendFraService.getSendMessageList(userName, pwd, pageNum, pageSize, type);
				}
			}
		});
		lv_send_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (isOperate) {
					isOperate = false;
					for (int i = 0; i < messageListAdapter.getList().size(); i++) {
						messageListAdapter.getIsSelected().put( i, false );
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					ll_send_lv.setVisibility(View.GONE);
					lv_send_list.onLoadMoreComplete(false);
					messageListAdapter.notifyDataSetChanged();
				}else{
					// Requests the next page; if it comes back empty, the reply handler steps
					// pageNum back so the same page is asked for again.
					pageNum ++;
					sendFraService.getSendMessageList(userName, pwd, pageNum, pageSize, type);
				}
			}
		});
		
		//全选
		iv_send_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only rows already loaded are marked. The id buffer is cleared either way because
				// the delete button rebuilds it from the flags.
				int lenght = messages.size();
				selectAll = !selectAll ;
				if (selectAll) {
					sbSendMessageId.delete(0, sbSendMessageId.length());
					for (int i = 0; i < lenght; i++) {
						messageListAdapter.getIsSelected().put(i, true);
					}
				}else{
					sbSendMessageId.delete(0, sbSendMessageId.length());
					for (int i = 0; i < lenght; i++) {
						messageListAdapter.getIsSelected().put(i, false);
					}
				}
				messageListAdapter.notifyDataSetChanged();
			}
		});
		//删除选中
		iv__send_delete_checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectList.clear();
				sbSendMessageId.delete(0, sbSendMessageId.length());
				HashMap<Integer, Boolean> isSelected = messageListAdapter.getIsSelected();
				for (int i = 0; i < messages.size(); i++) {
					// Collects the id of every checked row as id plus comma, e.g. rows with ids 5
					// and 9 give "5,9,".
					if ( isSelected.get(i) ) {
						String id = messages.get(i).get("sendMessageId");
						sbSendMessageId.append(id+",");
						selectList.add(messages.get(i));
					}
				}
				// A length above 1 means at least one id was appended. The trailing comma is cut,
				// so "5,9," is sent as "5,9"; with nothing checked, no request is made.
				if (sbSendMessageId.length()>1) {
					String receiveIds = sbSendMessageId.toString().substring(0,sbSendMessageId.length()-1);
					DeleteSendMsgService deleteSendMsgService = new DeleteSendMsgService();
					deleteSendMsgService.doDeleteMessage(userName, pwd, receiveIds);
				}
			}
		});
		//返回
		ib_comm_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The return button first leaves selection mode; only outside it does it finish
				// the hosting activity.
				if (isOperate) {
					isOperate = false;
					for (int i = 0; i < messageListAdapter.getList().size(); i++) {
						messageListAdapter.getIsSelected().put( i, false );
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					ll_send_lv.setVisibility(View.GONE);
					messageListAdapter.notifyDataSetChanged();
				}else{
					getActivity().finish();
				}
			}
		});
		
		super.onResume();
		// Triggers the refresh that reloads page 1 each time the fragment comes back into view.
		lv_send_list.refresh();
	}
	
	/**
	 * Handles the delete reply, where a statu of "1" counts as success.
	 */
	public void onEvent( DeleteSendMsgEvent event ){
		String statu = (String) event.getMap().get("statu");
		if ("1".equals(statu)) {
			Toast.makeText(getActivity().getApplicationContext(), "信息删除成功", Toast.LENGTH_SHORT).show();
			for (int i = 0; i < selectList.size(); i++) {
				for (int j = 0; j < messages.size(); j++) {
					// Rows are matched by map equality, so a row is removed when its keys and
					// values equal a selected one.
					if ( selectList.get(i).equals(messages.get(j))) {
						messages.remove(j);
					}
				}
			}
			messageListAdapter.notifyDataSetChanged();
			isOperate = false;
			// After pruning, a refresh reloads page 1 from the server and the action bar is
			// hidden.
			lv_send_list.refresh();
			ll_send_lv.setVisibility(View.INVISIBLE);
		}else{
			Toast.makeText(getActivity().getApplicationContext(), "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles a page reply: a null map is shown as no network and a statu other than "1" as a
	 * fetch failure; otherwise the rows are added.
	 */
	public void onEvent(SendFraEvent event){
		HashMap<String, Object> map = event.getMap();
		ArrayList<HashMap<String, String>> msgs = null;
		if (map!=null) {
			if ("1".equals(map.get("statu").toString())) {
				if ( pageNum == 1 ) {
					messages.clear();
				}
				msgs = (ArrayList<HashMap<String, String>>) map.get("messages");
				// An empty page 1 shows the empty-outbox text; an empty later page undoes the
				// pageNum increment from load-more.
				if (msgs==null || msgs.size()==0) {
					if ( pageNum == 1 ) {
						messageListAdapter.notifyDataSetChanged();
						lv_send_list.setEmptyContent("发件箱为空");
						lv_send_list.onRefreshComplete();
					}else{
						pageNum --;
						lv_send_list.onLoadMoreComplete(true);
					}
				}else{
					ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map.get("messages");//获取当前页数据
					messages.addAll(newList);
					messageListAdapter.setList(messages);
					// After each append, every loaded row is reset to unchecked, not opened and
					// checkbox hidden, so the maps cover every position getView may ask for.
					for (int i = 0; i < messages.size(); i++) {
						messageListAdapter.getIsSelected().put( i, false );
						messageListAdapter.currentItemChecked.put(i, false);
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					// The fragment's currentItemChecked is also the adapter's map, so this marks
					// row 0 as the opened row.
					currentItemChecked.put(0, true);
					//数据适配器
					if (messageListAdapter == null) {
						messageListAdapter = new MessageSendListAdapter(messages, currentItemChecked, isSelected, isVisibleList);
						lv_send_list.setAdapter(messageListAdapter);
					}else {
						messageListAdapter.notifyDataSetChanged();
					}
				}
			}else{
				lv_send_list.setEmptyContent(getString( R.string.failtoget_data_fromenet ));
			}
		}else{
			lv_send_list.setEmptyContent(getString( R.string.net_canot_touse ));
		}
		if (map!=null) {
			// Load-more completion gets false only when this reply held a full page (pageSize, 10
			// rows); a short, empty, failed or missing reply passes true.
			if (msgs!=null && msgs.size() == pageSize) {
				lv_send_list.onLoadMoreComplete(false);
			}else{
				lv_send_list.onLoadMoreComplete(true);
			}
		}else{
			lv_send_list.onLoadMoreComplete(true);
		}
		lv_send_list.onRefreshComplete();
		
		// Restoring scroll after returning: onResume reloads from page 1, so pages keep loading
		// until the list is back near the row count saved in onPause or a page comes back short,
		// and only then is the old scroll offset applied. With size 25 and pageSize 10, pages 1
		// and 2 give 10 and 20 rows, both under 24, so load-more runs again; page 3 brings 25 and
		// scrolling is restored.
		if(isReturn){
			// When page 1 returns no row list at all, restoring stops and the list is emptied.
			if (pageNum == 1&&msgs==null) {
				isReturn = false;
				messages.clear();
				messageListAdapter.setList(messages);
				messageListAdapter.notifyDataSetChanged();
			}else if(messages.size()<size-1 && msgs!=null && msgs.size()==pageSize){
				lv_send_list.loadMore();
			}else{
				isReturn = false;
				messageListAdapter.notifyDataSetChanged();
				lv_send_list.setSelectionFromTop(position, top);
			}
		}
		
	}
	
	/**
	 * 将时间转换为指定的格式
	 */
	public String trunTimeFormat(String time) {
		// Turns a "yyyy-MM-dd HH:mm:ss" string into a friendlier label by comparing it with
		// midnight today, midnight yesterday and this week's Sunday. Today gives "今天" plus the
		// time, yesterday gives "昨天" plus the time, and an earlier day this week gives the weekday
		// name plus the time.
		String[] week = {"星期一","星期二","星期三","星期四","星期五","星期六","星期天"};
		java.text.SimpleDateFormat formatAll = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendarCurrent = Calendar.getInstance();
		Date parsetime = null;
		try {
			parsetime = formatAll.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendarReceive = Calendar.getInstance();
		calendarReceive.setTime(parsetime);
		//获取今天凌晨的时间
		Calendar today = Calendar.getInstance();
		today.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		//获取昨天凌晨的时间
		Calendar yestoday = Calendar.getInstance();
		yestoday.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH)-1, 0, 0, 0);
		//获得星期日凌晨的时间
		Calendar currentWeek = Calendar.getInstance();
		// Day of month minus DAY_OF_WEEK plus 1 lands on this week's Sunday, since Calendar
		// numbers Sunday 1; on Wednesday the 10th, DAY_OF_WEEK is 4 and 10 - 4 + 1 = 7. A result
		// below 1 rolls back into the previous month under the default lenient Calendar.
		currentWeek.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH)-calendarCurrent.get(Calendar.DAY_OF_WEEK)+1, 0, 0, 0);
		// Anything strictly after midnight today counts as today.
		if (calendarReceive.after(today)) {
			time = "今天  "+new java.text.SimpleDateFormat("HH:mm:ss").format(parsetime);
		}else if(calendarReceive.before(today)&&calendarReceive.after(yestoday)){
			time = "昨天  "+new java.text.SimpleDateFormat("HH:mm:ss").format(parsetime);
		}else{
			// Weekday names are used only from Tuesday to Saturday, since Calendar.SUNDAY is 1 and
			// MONDAY is 2. On Sunday or Monday, anything before yesterday keeps its raw string.
			if (calendarCurrent.get(Calendar.DAY_OF_WEEK) > Calendar.MONDAY) {
				if(calendarReceive.before(yestoday)&&calendarReceive.after(currentWeek)){
					// 星期一对应下标0，星期天对应下标6
					int weekIndex = (calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7;
					// For example, a Tuesday is DAY_OF_WEEK 3, and (3 + 5) % 7 = 1 picks 星期二.
					time = week[weekIndex]+" "+new java.text.SimpleDateFormat("HH:mm:ss").format(parsetime);
				}
			}
		}
		// Messages from before this week's Sunday come back as the unchanged input.
		return time;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isReturn = true;
		// The top of the first visible child is its pixel offset, negative when partly scrolled
		// off; with no child it is taken as 0.
		View v = lv_send_list.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		position = lv_send_list.getFirstVisiblePosition();
		size = messages.size();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Adapter over the outbox rows. It reads the shared position maps to draw each checkbox and
	 * switches selection mode through the fragment's isOperate.
	 */
	class MessageSendListAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;// 集合
		private int length;
		
        private HashMap<Integer, Boolean> currentItemChecked;
        private HashMap<Integer, Boolean> isSelected;
        public HashMap<Integer, Integer> isVisibleList;

		public MessageSendListAdapter(List<HashMap<String, String>> list, HashMap<Integer, Boolean> currentItemChecked, HashMap<Integer, Boolean> isSelected, HashMap<Integer, Integer> isVisibleList) {// 自定义一个构造方法
			this.list = list;// 传递一个集合
			this.currentItemChecked = currentItemChecked;
			this.isSelected = isSelected;
			this.isVisibleList = isVisibleList;
		}
		
		@Override
		public int getCount() { // 返回数据集合中的个数
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setList( List list ){
			this.list = list;
		}
		public List<HashMap<String, String>> getList(){
			return list;
		}
		public HashMap<Integer, Boolean> getIsSelected() {
	        return isSelected;
	    }
	    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
	        this.isSelected = isSelected;
	    }
	    public void setPositionSelected(int position, boolean flag) {
	        isSelected.put(position, flag);
	    }
	    public void deletePositionSelected(int position) {
	        isSelected.remove(position);
	    }
	    
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;//先声明
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.message_send_item, null);
				holder = new ViewHolder();
				holder.iv_message_header = (ImageView) convertView.findViewById(R.id.iv_message_header);
				holder.tv_from_who = (TextView) convertView.findViewById(R.id.tv_from_who);
				holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
				holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
				holder.tv_accept_time = (TextView) convertView.findViewById(R.id.tv_accept_time);
				holder.tv_message_selector = (CheckBox) convertView.findViewById(R.id.tv_message_selector);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String,String> singleMessage=list.get(position);
			//根据选中状态设置复选框
			holder.tv_message_selector.setOnCheckedChangeListener(null);
			holder.tv_message_selector.setChecked(isSelected.get(position));
			
			//将集合中的头像地址转换成为可以识别的地址
			String images = singleMessage.get("photoUrl");
			// Takes the first comma-separated piece longer than 10 characters as the photo URL, or
			// an empty string when none qualifies.
			String[] urlSplits = images.split(",");
			String photoUrl = "";
			for (String url : urlSplits) {
				
				if (url.length()>10) {
					photoUrl = url;
					break;
				}
				
			}
			if (photoUrl.length()>100) {
				String[] split = photoUrl.split("jpghttp");
				for (String url : split) {
					if (url.length()>10) {
						photoUrl = url+"jpg";
						break;
					}
				}
			}
			
			ImageLoader.getInstance().displayImage(photoUrl, holder.iv_message_header);
			
			holder.tv_from_who.setText(singleMessage.get("receiverName"));
			holder.tv_message_title.setText(singleMessage.get("title"));
			holder.tv_message_content.setText(singleMessage.get("content"));
			holder.tv_accept_time.setText(trunTimeFormat(singleMessage.get("sendedTime")));
			// Checkbox visibility comes from isVisibleList: VISIBLE in selection mode, INVISIBLE
			// otherwise.
			holder.tv_message_selector.setVisibility(isVisibleList.get(position));
			holder.tv_message_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean arg1) {
					if (arg1) {
						setPositionSelected(position, true);
					}else{
						setPositionSelected(position, false);
					}
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Entering selection mode gives the adapter a fresh isSelected map with every
					// row false, and shows every checkbox and the action bar.
					if (!isOperate) {
						isOperate = true;
						selectList.clear();
						isSelected = new HashMap<Integer, Boolean>();
						for (int i = 0; i < list.size(); i++) {
							isSelected.put( i, false );
							isVisibleList.put(i, View.VISIBLE);
						}
						ll_send_lv.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
						// Returning false leaves the long press unconsumed, so on release Android
						// also delivers the click. That click now sees isOperate true and toggles
						// the pressed row.
						return false;
					}
					return false;
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isOperate) {
						// Outside selection mode, a click clears the first row still marked as
						// opened and marks this one. It then opens SendMessageDetail with the
						// row's sendMessageId, sendFlag true and its position.
						for (int i = 0; i < list.size(); i++) {
							if (currentItemChecked.get(i)) {
								currentItemChecked.put(i, false);
								messageListAdapter.notifyDataSetChanged();
								break;
							}
						}
						currentItemChecked.put(position, true);
						String sendMessageId = messages.get(position).get("sendMessageId");
						String s = messages.get(position).get("senderUserId");
						
						Intent toSendMessageDetail = new Intent(getActivity(), SendMessageDetail.class);
						toSendMessageDetail.putExtra("sendMessageId",sendMessageId);
						toSendMessageDetail.putExtra("sendFlag",true);
						toSendMessageDetail.putExtra("position",position);
						startActivity(toSendMessageDetail);
					}else{
						if (holder.tv_message_selector.isChecked()) {
							isSelected.put( position, false );
							holder.tv_message_selector.setChecked(false);
						}else{
							isSelected.put( position, true );
							holder.tv_message_selector.setChecked(true);
						}
						// Counts checked rows so that selectAll is true only when every loaded row
						// is checked, e.g. 3 of 3; the next select-all press then clears them all.
						int lenght = 0;
						for (int i = 0; i < messages.size(); i++) {
							if (isSelected.get(i)) {
								lenght++;
							}
						}
						if (lenght == messages.size()) {
							selectAll = true;
						}else{
							selectAll = false;
						}
					}
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Caches a row's subviews on its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_message_header;
		TextView tv_from_who;
		TextView tv_message_title;
		TextView tv_message_content;
		TextView tv_accept_time;
		CheckBox tv_message_selector;
	}
	
	
}
