/*
 * Shows an inbox of received messages in a pull-to-refresh list, requesting pages through
 * AcceptFraService and getting the replies back as EventBus events in the onEvent methods. Each
 * message is a map of strings, and the adapter keeps per-position maps for checkbox selection,
 * checkbox visibility and the row last opened, all keyed by list position. A long press enters an
 * edit mode in which rows show checkboxes and a bar with select-all and delete appears; delete
 * sends the joined ids to DeleteAcceptMsgService. onPause saves the scroll position and list
 * length, so the refresh started in onResume can reload pages up to that length and then restore
 * the scroll.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.AcceptMessageDetail;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.AcceptFraService;
import com.fenmebex.ykhealthhouse.appservice.DeleteAcceptMsgService;
import com.fenmebex.ykhealthhouse.event.AcceptFraEvent;
import com.fenmebex.ykhealthhouse.event.DeleteAcceptMsgEvent;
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

public class AcceptFragment extends Fragment {

	private LinearLayout ll_contain_recive;
	private TextView iv_select_all;
	private ImageView iv_delete_checked;

	private PullToRefreshListView lv_receive_list;
	/**
	 * The adapter is built on this same list object, so clear and addAll here reach the adapter
	 * once notifyDataSetChanged is called.
	 */
	private List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	/**
	 * 删除时存储选中的对象以便删除
	 */
	private List<HashMap<String, String>> selectList = new ArrayList<HashMap<String, String>>();
	private AcceptFraService acceptFraService;
	private MessageReceiveListAdapter messageListAdapter;
	private SharedPreferencesUtil sp;
	private String userName;
	private String pwd;
	/**
	 * Reused buffer for the comma-joined ids of a delete request; every path that builds ids
	 * empties it first.
	 */
	private StringBuilder sbReceiveMessageId;
	private ImageButton ib_comm_return;
	/**
	 * 进入编辑模式
	 */
	private boolean isOperate = false;
	/**
	 * 是否是全选模式
	 */
	private boolean selectAll = false;
	private final String TAG = getClass().getSimpleName();
	/**
	 * One-based page index: reset to 1 on pull-down, raised before each load-more request, and
	 * lowered again when a load-more reply is empty so the same page is asked for next time.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private int type = 1;
	private int position=0;//刷新时需要的参数，记录界面刷新前listview显示最顶端的item的位置
	private int size=0;//刷新时需要的参数，记录界面刷新前list的大小
	private int top=0;//刷新时需要的参数，记录界面刷新前listview显示最顶端的item的顶部偏移
	private boolean isReturn = false;//是否是从详细页返回
	private HashMap<Integer, Integer> isVisibleList = new HashMap<Integer, Integer>();// 存储listView_item中选择框的可见性
	private HashMap<Integer, Boolean> currentItemChecked = new HashMap<Integer, Boolean>();// 当前item被选中的状态，为了满足listView中只能有一个item被选中
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();// key代表position,value代表是否选中

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {

			// Paired with the unregister in onDestroyView; the onEvent methods below are the
			// subscriber methods greenrobot EventBus finds by that name.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    "
					+ "error");

		}
		return inflater.inflate(R.layout.fragment_accept, container, false);
	}

	@Override
	public void onResume() {
		/**
		 * 触发下拉刷新
		 */
		lv_receive_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// In edit mode a pull-down only leaves edit mode: every row is unselected,
						// checkboxes are hidden, the action bar is removed, and no request is
						// sent.
						if (isOperate) {
							isOperate = false;
							for (int i = 0; i < messageListAdapter.getList()
									.size(); i++) {
								messageListAdapter.getIsSelected().put(i, false);
								messageListAdapter.isVisibleList
										.put(i, View.INVISIBLE);
							}
							ll_contain_recive.setVisibility(View.GONE);
							lv_receive_list.onRefreshComplete();
							messageListAdapter.notifyDataSetChanged();
							return;
						}
						// A normal pull-down restarts at page 1; the reply for page 1 clears
						// messages before new rows are added.
						pageNum = 1;
						acceptFraService.getAcceptMessageList(userName, pwd,
								pageNum, pageSize, type);

					}
				});

		/**
		 * 触发加载更多
		 */
		lv_receive_list
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Same rule as pull-down: in edit mode, load-more only leaves edit mode
						// and reports that more may follow.
						if (isOperate) {
							isOperate = false;
							for (int i = 0; i < messageListAdapter.getList()
									.size(); i++) {
								messageListAdapter.getIsSelected().put(i, false);
								messageListAdapter.isVisibleList
										.put(i, View.INVISIBLE);
							}
							ll_contain_recive.setVisibility(View.GONE);
							lv_receive_list.onLoadMoreComplete(false);
							messageListAdapter.notifyDataSetChanged();
							return;
						}
						pageNum++;
						acceptFraService.getAcceptMessageList(userName, pwd,
								pageNum, pageSize, type);

					}
				});

		iv_select_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles every position from 0 to messages.size()-1 together; the id buffer is
				// emptied because ids are only gathered when delete is pressed.
				int lenght = messages.size();
				selectAll = !selectAll;
				if (selectAll) {
					sbReceiveMessageId.delete(0, sbReceiveMessageId.length());
					for (int i = 0; i < lenght; i++) {
						messageListAdapter.getIsSelected().put(i, true);

					}
				} else {
					sbReceiveMessageId.delete(0, sbReceiveMessageId.length());
					for (int i = 0; i < lenght; i++) {
						messageListAdapter.getIsSelected().put(i, false);

					}
				}
				messageListAdapter.notifyDataSetChanged();
			}
		});

		iv_delete_checked.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the delete set from scratch: positions marked true are taken in list
				// order, and their maps kept in selectList so the success event can drop them from
				// messages.
				selectList.clear();
				sbReceiveMessageId.delete(0, sbReceiveMessageId.length());
				HashMap<Integer, Boolean> isSelected = messageListAdapter
						.getIsSelected();
				for (int i = 0; i < messages.size(); i++) {

					// Unboxing needs an entry for every position; onEvent and the long press put
					// one in for each row.
					if (isSelected.get(i)) {
						String id = messages.get(i).get("receiveMessageId");
						sbReceiveMessageId.append(id + ",");
						selectList.add(messages.get(i));
					}

				}

				// The ids are joined with a trailing comma, which the substring strips, so
				// "12,34," is sent as "12,34". The request goes out whenever at least one id was
				// collected, e.g. one id "5," (length 2) is sent as "5".
				if (sbReceiveMessageId.length() - 1 > 0) {
					String receiveIds = sbReceiveMessageId.toString()
							.substring(0, sbReceiveMessageId.length() - 1);

					DeleteAcceptMsgService deleteAcctpeMsgService = new DeleteAcceptMsgService();
					deleteAcctpeMsgService.delAcceptMessage(userName, pwd,
							receiveIds);
				}

			}
		});
		/**
		 * 退出此Fragment时使用
		 */
		ib_comm_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// In edit mode the return button only leaves edit mode, as the refresh handlers
				// do; otherwise it finishes the hosting activity.
				if (isOperate) {
					isOperate = false;
					isOperate = false;
					for (int i = 0; i < messageListAdapter.getList().size(); i++) {
						messageListAdapter.getIsSelected().put(i, false);
						messageListAdapter.isVisibleList
								.put(i, View.INVISIBLE);
					}
					ll_contain_recive.setVisibility(View.GONE);
					messageListAdapter.notifyDataSetChanged();
					return;
				}
				AcceptFragment.this.getActivity().finish();
			}
		});

		// refresh() runs after every listener above is in place.
		super.onResume();

		/**
		 * 自动触发下拉刷新
		 */
		lv_receive_list.refresh();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Fetched here rather than in onCreateView because getView() only returns the inflated
		// layout once onCreateView has finished.
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// Looked up in the fragment's own view: the inbox it replaces, whose widgets have the same
		// ids, is still attached to the activity at this point.
		ll_contain_recive = (LinearLayout) getView().findViewById(
				R.id.ll_end_lv);// 选择框
		lv_receive_list = (PullToRefreshListView) getView().findViewById(
				R.id.lv_receive_list);// 收件箱列表
		iv_select_all = (TextView) getView().findViewById(
				R.id.iv_select_all);// 全选按钮
		iv_delete_checked = (ImageView) getView().findViewById(
				R.id.iv_delete_checked);// 删除
		ib_comm_return = (ImageButton) getView().findViewById(
				R.id.ib_comm_return);

		// The stored password is decrypted with Encryption.Decrypt; pwd stays null when nothing is
		// stored or decryption returns null. Both values go with every list and delete request.
		userName = sp.getString("userName", "");
		if (!TextUtils.isEmpty(sp.getString("pwd", ""))) {
			byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
			if (decrypted != null) {
				pwd = new String(decrypted);
			}
		}
		sbReceiveMessageId = new StringBuilder();
		acceptFraService = new AcceptFraService();

		// The adapter is given the fragment's own maps, so both sides write to the same objects
		// until a long press gives the adapter a new selection map.
		messageListAdapter = new MessageReceiveListAdapter(messages,
				currentItemChecked, isSelected, isVisibleList);
		lv_receive_list.setAdapter(messageListAdapter);

	}

	/**
	 * 处理收件箱列表的事件
	 */
	public void onEvent(AcceptFraEvent event) {
		// A null map means no reply (network message shown); statu "1" is success; any other statu
		// shows the fetch-failure text.
		HashMap<String, Object> map = event.getMap();
		ArrayList<HashMap<String, String>> msgs=null;
		if (map != null) {
			if ("1".equals(map.get("statu").toString())) {
				// Page 1 replaces the content, so the old rows are dropped before the new ones
				// arrive.
				if (pageNum == 1) {
					messages.clear();
					messageListAdapter.notifyDataSetChanged();
				}
				msgs=(ArrayList<HashMap<String, String>>) map.get("messages");
				// An empty page 1 shows the empty-inbox text; an empty later page undoes the page
				// increment and marks the end of the data.
				if (msgs == null || msgs.size() == 0) {
					if (pageNum == 1) {
						lv_receive_list.setEmptyContent("收件箱为空");
						lv_receive_list.onRefreshComplete();
						
					}else{
						pageNum--;
						lv_receive_list.onLoadMoreComplete(true);
					}
				} else {
					ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map
							.get("messages");
					messages.addAll(newList);
					messageListAdapter.setList(messages);
					messageListAdapter.notifyDataSetChanged();
					/**
					 * 初始化各项数据
					 */
					for (int i = 0; i < messages.size(); i++) {
						messageListAdapter.getIsSelected().put(i, false);
						messageListAdapter.currentItemChecked.put(i, false);
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					currentItemChecked.put(0, true);
					// While restoring after a return, the scroll position waits until the saved
					// length is reached.
					if (!isReturn) {
						if (messageListAdapter == null) {
							messageListAdapter = new MessageReceiveListAdapter(
									messages, currentItemChecked, isSelected,
									isVisibleList);
							lv_receive_list.setAdapter(messageListAdapter);
						} else {
							messageListAdapter.notifyDataSetChanged();

						}
					}

				}

			} else {
				lv_receive_list
						.setEmptyContent(getString(R.string.failtoget_data_fromenet));
			}
		} else {
			lv_receive_list.setEmptyContent(getString(R.string.net_canot_touse));
		}
		// More data is assumed only when a full page came back: with pageSize 10, a reply of 7
		// rows stops load-more, while a reply of 10 allows another.
		if(map==null||msgs==null || msgs.size()!=pageSize){
			lv_receive_list.onLoadMoreComplete(true);
		}else{
			lv_receive_list.onLoadMoreComplete(false);
		}
		lv_receive_list.onRefreshComplete();
		
			/**
			 * 返回时刷新
			 */
			if (isReturn) {
				// Coming back with page 1 and no message list (failed or missing reply) empties
				// the list and ends restore mode.
				if (pageNum == 1 && msgs==null) {
					isReturn=false;
					messages.clear();
					messageListAdapter.setList(messages);
					messageListAdapter.notifyDataSetChanged();
					return;
				}else{
				// On return from the detail page, this keeps loading pages while full pages arrive
				// and the list is shorter than before the pause. It then restores the scroll offset.
				// With 30 rows saved, page 1 gives 10, two load-mores give 30, and since 30 >= 29
				// the position is restored.
				if (messageListAdapter.getList().size() < size-1 && msgs != null
						&& msgs.size() == pageSize) {
					lv_receive_list.loadMore();
				} else {
					isReturn = false;
					messageListAdapter.notifyDataSetChanged();
					lv_receive_list.setSelectionFromTop(position, top);
				}
				}
			}
		

	}

	/**
	 * 处理删除收件箱信息的结果
	 */
	public void onEvent(DeleteAcceptMsgEvent event) {
		// On statu "1" the selected maps are removed from messages by map equality, edit mode is
		// left, and the list is reloaded from page 1.
		String statu = (String) event.getMap().get("statu");
		if ("1".equals(statu)) {
			Toast.makeText(getActivity().getApplicationContext(), "信息删除成功",
					Toast.LENGTH_SHORT).show();

			for (int i = 0; i < selectList.size(); i++) {
				for (int j = 0; j < messages.size(); j++) {
					if (selectList.get(i).equals(messages.get(j))) {
						messages.remove(j);
					}
				}
			}
			// Cleared before refresh() so the pull-down handler reloads instead of treating the
			// refresh as leaving edit mode.
			isOperate = false;
			lv_receive_list.refresh();
			ll_contain_recive.setVisibility(View.INVISIBLE);
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "删除操作失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 格式化返回自己需要的时间格式
	 * 
	 * @param time
	 * @return String
	 */
	public String trunTimeFormat(String time) {
		// Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label: after today's midnight gives
		// "今天" plus the clock time, after yesterday's midnight gives "昨天", earlier this week gives
		// the weekday name, and any other time is returned unchanged.
		String[] week = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
		SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendarCurrent = Calendar.getInstance();// 当前时间
		Date parsetime = null;
		try {

			parsetime = formatAll.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendarReceive = Calendar.getInstance();// 获取接收到的信息的时间
		calendarReceive.setTime(parsetime);
		// 判断是否是今天
		Calendar today = Calendar.getInstance();
		// Calendar.set with a day outside the month rolls over, so on the 1st the yesterday
		// boundary below lands on the last day of the previous month.
		today.set(calendarCurrent.get(Calendar.YEAR),
				calendarCurrent.get(Calendar.MONTH),
				calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// 判断是否是昨天
		Calendar yestoday = Calendar.getInstance();
		yestoday.set(calendarCurrent.get(Calendar.YEAR),
				calendarCurrent.get(Calendar.MONTH),
				calendarCurrent.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
		Calendar currentWeek = Calendar.getInstance();// 本周

		// Day minus DAY_OF_WEEK plus 1 is this week's Sunday, since Sunday is 1: on Wednesday the
		// 15th (DAY_OF_WEEK 4) the week starts on Sunday the 12th.
		currentWeek.set(calendarCurrent.get(Calendar.YEAR),
				calendarCurrent.get(Calendar.MONTH),
				calendarCurrent.get(Calendar.DAY_OF_MONTH)
						- calendarCurrent.get(Calendar.DAY_OF_WEEK) + 1, 0, 0,
				0);

		// DAY_OF_WEEK above 2 means today is Tuesday or later, so a weekday label can only apply
		// then. Worked index: Monday (2) gives (2+5)%7 = 0, "星期一"; Sunday (1) gives 6, "星期天".
		if (calendarReceive.after(today)) {
			time = "今天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		} else if (calendarReceive.before(today)
				&& calendarReceive.after(yestoday)) {
			time = "昨天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);

		} else if (calendarCurrent.get(Calendar.DAY_OF_WEEK) > 2
				&& calendarReceive.before(yestoday)
				&& calendarReceive.after(currentWeek)) {
			// DAY_OF_WEEK 从周日(1)开始，week 数组从星期一开始
			time = week[(calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7] + " "
					+ new SimpleDateFormat("HH:mm:ss").format(parsetime);
		}

		return time;

	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView iv_message_header;
		ImageView iv_have_message;
		TextView tv_from_who;
		TextView tv_message_title;
		TextView tv_message_content;
		TextView tv_accept_time;
		CheckBox tv_message_selector;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the next resume as a return, so onEvent keeps loading pages until the saved length
		// is reached. With first visible position 12 and its top at -40 px,
		// setSelectionFromTop(12, -40) brings back the same scroll.
		isReturn=true;
		   View v = lv_receive_list.getChildAt(0); 
	     top = (v == null) ? 0 : v.getTop();   
	     position=lv_receive_list.getFirstVisiblePosition();
	     size=messageListAdapter.getList().size();
	  
	}
	
	@Override
	public void onDestroyView() {
		// Matches the register in onCreateView, so no events are delivered once the view is gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Rows are read straight from list by position; getItem returns null and getItemId returns 0,
	 * so neither is used to find a row.
	 */
	class MessageReceiveListAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;
		private HashMap<Integer, Boolean> currentItemChecked;
		private HashMap<Integer, Boolean> isSelected;
		public HashMap<Integer, Integer> isVisibleList;

		public MessageReceiveListAdapter(
				List<HashMap<String, String>> list,
				HashMap<Integer, Boolean> currentItemChecked,
				HashMap<Integer, Boolean> isSelected,
				HashMap<Integer, Integer> isVisibleList) {
			this.list = list;
			this.currentItemChecked = currentItemChecked;
			this.isSelected = isSelected;
			this.isVisibleList = isVisibleList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * A null argument is ignored, so the adapter always keeps a list to count.
		 */
		public void setList(List list) {
			if (list != null) {
				this.list = list;
			}
		}
		
		public List<HashMap<String, String>> getList() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.message_receive_item, null);

				viewHolder = new ViewHolder();
				viewHolder.iv_message_header = (ImageView) convertView
						.findViewById(R.id.iv_message_header);
				viewHolder.iv_have_message = (ImageView) convertView
						.findViewById(R.id.iv_have_message);
				viewHolder.tv_from_who = (TextView) convertView
						.findViewById(R.id.tv_from_who);
				viewHolder.tv_message_title = (TextView) convertView
						.findViewById(R.id.tv_message_title);
				viewHolder.tv_message_content = (TextView) convertView
						.findViewById(R.id.tv_message_content);
				viewHolder.tv_accept_time = (TextView) convertView
						.findViewById(R.id.tv_accept_time);
				viewHolder.tv_message_selector = (CheckBox) convertView
						.findViewById(R.id.tv_message_selector);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> singleMessage = list.get(position);
			// The old listener is detached before the checked state is set from the selection
			// map, since the view may be recycled.
			viewHolder.tv_message_selector.setOnCheckedChangeListener(null);
			viewHolder.tv_message_selector.setChecked(isSelected.get(position));
			// The unread marker is shown unless isRead is exactly "1".
			if ("1".equals(singleMessage.get("isRead"))) {
				viewHolder.iv_have_message.setVisibility(View.GONE);
			} else {
				viewHolder.iv_have_message.setVisibility(View.VISIBLE);
			}

			final String photoUrl = singleMessage.get("photoUrl");
			final String senderUserId = singleMessage.get("senderUserId");
			final String receiveMessageId = singleMessage.get("receiveMessageId");
			ImageLoader.getInstance().displayImage(photoUrl,
					viewHolder.iv_message_header);
			viewHolder.tv_from_who.setText(singleMessage.get("senderName"));
			viewHolder.tv_message_title.setText(singleMessage.get("title"));
			// Message content is rendered as HTML, not as plain text.
			viewHolder.tv_message_content.setText(Html.fromHtml(singleMessage
					.get("content")));
			// The time label is recomputed on every bind, so "today" and "yesterday" follow the
			// current date.
			String timeFormat = trunTimeFormat(singleMessage
					.get("receivedTime"));
			viewHolder.tv_accept_time.setText(timeFormat);
			viewHolder.tv_message_selector
					.setVisibility(isVisibleList.get(position));
			// The listener captures this bind's position, so a toggle writes to the entry for the
			// row currently shown in this recycled view.
			viewHolder.tv_message_selector
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								setPositionSelected(position, true);
							} else {
								setPositionSelected(position, false);
							}
						}
					});

			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press only enters edit mode when it is off: selectList is cleared, a
					// new selection map with false for every row replaces the old one, and
					// checkboxes and the action bar are shown.
					if (!isOperate) {
						isOperate = true;
						selectList.clear();
						// After this, getIsSelected returns the new map, which the select-all and
						// delete handlers then read.
						isSelected = new HashMap<Integer, Boolean>();
						for (int i = 0; i < list.size(); i++) {
							isSelected.put(i, false);
							isVisibleList.put(i, View.VISIBLE);
						}
						ll_contain_recive.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
						// Returning false leaves the long press unconsumed.
						return false;
					}

					return false;

				}
			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Outside edit mode a tap clears the first row marked as current, marks this
					// row instead, and opens AcceptMessageDetail with the message and sender ids;
					// onPause then saves the scroll for the return.
					if (!isOperate) {
						for (int i = 0; i < list.size(); i++) {
							if (currentItemChecked.get(i)) {
								currentItemChecked.put(i, false);
								messageListAdapter.notifyDataSetChanged();
								break;
							}
						}
						currentItemChecked.put(position, true);
						Intent toLookMessage = new Intent(getActivity(),
								AcceptMessageDetail.class);
						toLookMessage.putExtra("receiveMessageId", receiveMessageId);
						toLookMessage.putExtra("senderUserId", senderUserId);
						startActivity(toLookMessage);
						return;
					}

					// In edit mode a tap toggles both the checkbox and its selection entry.
					if (viewHolder.tv_message_selector.isChecked()) {
						isSelected.put(position, false);

						viewHolder.tv_message_selector.setChecked(false);
					} else {
						isSelected.put(position, true);
						viewHolder.tv_message_selector.setChecked(true);
					}

					// The recount keeps selectAll in step with the rows: with 10 rows all checked
					// it becomes true, so the next select-all tap clears every row rather than
					// selecting them again.
					int lenght = 0;
					for (int i = 0; i < messages.size(); i++) {
						if (isSelected.get(i)) {
							lenght++;
						}

					}
					if (lenght == messages.size()) {
						selectAll = true;
					} else {
						selectAll = false;
					}

				}
			});
			return convertView;
		}
	}

}
