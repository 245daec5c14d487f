/*
 * Shows the user's system messages in a pull-to-refresh list that loads more pages on demand, with
 * a multi-select mode for deleting them. onActivityCreated binds the views, reads the stored
 * credentials and builds the adapter, and onResume then attaches the refresh, load-more,
 * select-all, delete and back listeners and starts a refresh. Page requests go out through
 * AcceptFraService, and results arrive as EventBus events handled by onEvent(SystemFraEvent).
 * Deletes go through DeleteAcceptMsgService and return to onEvent(DeleteSystemMsgEvent). The
 * fragment and its inner adapter share the message list, three maps keyed by row position and the
 * isOperate flag, which decides whether a row tap opens the message or toggles its checkbox.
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
import com.fenmebex.ykhealthhouse.activity.AcceptMessageDetail;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.AcceptFraService;
import com.fenmebex.ykhealthhouse.appservice.DeleteAcceptMsgService;
import com.fenmebex.ykhealthhouse.event.DeleteSystemMsgEvent;
import com.fenmebex.ykhealthhouse.event.SystemFraEvent;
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

public class SystemFragment extends Fragment
{

	private PullToRefreshListView lv_receive_list;

	/**
	 * Row data, one map per message with keys such as receiveMessageId, isRead, title and
	 * receivedTime. The adapter is handed this same list object, so changing it here changes what
	 * the adapter draws once it is notified.
	 */
	private List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();

	/**
	 * 存放选中的HashMap对象到集合
	 */
	private List<HashMap<String, String>> selectList = new ArrayList<HashMap<String, String>>();

	/**
	 * True while selection (delete) mode is on. It is set by a long press on a row and cleared by
	 * refresh, load-more, the back button or a successful delete.
	 */
	private boolean isOperate = false;

	/**
	 * Flipped by each tap on select-all, and recomputed after every row toggle in selection mode
	 * so that the next tap goes the right way.
	 */
	private boolean selectAll = false;
	private ImageButton ib_comm_return;

	private SharedPreferencesUtil sp;

	private MessageReceiveListAdapter messageListAdapter;

	/**
	 * Scratch buffer for the comma-joined message ids of a delete request. It is emptied before
	 * each use.
	 */
	private StringBuilder sbReceiveMessageId;

	private AcceptFraService acceptFraService;

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Page index sent to the service. Refresh resets it to 1, load-more increments it, and an
	 * empty later page decrements it again so the same page is asked for next time.
	 */
	private int pageNum = 1;

	private int pageSize = 10;

	/**
	 * Fixed type argument passed with every list request.
	 */
	private int type = 2;

	/**
	 * Index of the first visible row, saved in onPause and restored by setSelectionFromTop.
	 */
	private int position = 0;

	/**
	 * Row count at the moment of onPause. It is the target length the list pages back up to on
	 * return.
	 */
	private int size = 0;

	/**
	 * Pixel offset of the first visible child's top edge, saved in onPause so the restore lands on
	 * the same partial row.
	 */
	private int top = 0;

	/**
	 * Set in onPause and cleared once the scroll position has been restored or given up.
	 */
	private boolean isReturn = false;

	/**
	 * 删除时多选框的切换
	 */
	private HashMap<Integer, Integer> isVisibleList = new HashMap<Integer, Integer>();

	/**
	 * 条目的点击
	 */
	private HashMap<Integer, Boolean> currentItemChecked = new HashMap<Integer, Boolean>();

	/**
	 * Selection state passed to the adapter. A long press replaces the adapter's map with a new
	 * one, so code here reads selection through getIsSelected() rather than this field.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private LinearLayout ll_contain_recive;

	private TextView iv_select_all;

	private ImageView iv_delete_checked;

	private String userName;

	private String pwd;

	@Override
	public void onDestroyView()
	{
		// Unregisters before the view goes away so that later events do not touch widgets that are
		// no longer attached.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		try
		{
			// If registration throws, the error is only logged, and neither the list nor the
			// delete result will reach the onEvent methods.
			EventBus.getDefault().register(this);
		}
		catch (Exception e)
		{
			Log.i(TAG, getClass().getSimpleName()+"    registerEventBus    error");
		}

		return inflater.inflate(R.layout.fragment_accept, container, false);
	}

	/**
	 * All listeners are attached here because the views and adapter they use are only set up in
	 * onActivityCreated, which runs first.
	 */
	@Override
	public void onResume()
	{
		// 下拉刷新
		lv_receive_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{

				// In selection mode a pull does not reload. It leaves the mode, unchecks and hides
				// every checkbox, hides the delete bar and ends the refresh at once.
				if (isOperate)
				{
					isOperate = false;
					for (int i = 0; i < messageListAdapter.getList().size(); i++)
					{
						messageListAdapter.getIsSelected().put(i, false);
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					ll_contain_recive.setVisibility(View.GONE);
					lv_receive_list.onRefreshComplete();
				
					messageListAdapter.notifyDataSetChanged();
					return;
				}

				// A refresh always restarts from page 1, and onEvent clears the list when that
				// page arrives.
				pageNum = 1;
				acceptFraService.getSystemMessageList(userName, pwd, pageNum,
						pageSize, type);

			}
		});

		// 上拉加载更多
		lv_receive_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener()
		{

			@Override
			public void onLoadMore()
			{
				// Same exit from selection mode as the pull-down, and no further page is
				// requested.
				if (isOperate)
				{
					isOperate = false;
					for (int i = 0; i < messageListAdapter.getList().size(); i++)
					{
						messageListAdapter.getIsSelected().put(i, false);
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					ll_contain_recive.setVisibility(View.GONE);
					lv_receive_list.onLoadMoreComplete(false);
					messageListAdapter.notifyDataSetChanged();
					return;
				}

				pageNum++;
				acceptFraService.getSystemMessageList(userName, pwd, pageNum,
						pageSize, type);
			}
		});

		iv_select_all.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				// Each tap sets every row to the new selectAll value. The id buffer is cleared
				// only because delete rebuilds it from the selection map.
				int lenght = messages.size();
				selectAll = !selectAll;
				if (selectAll)
				{
					sbReceiveMessageId.delete(0, sbReceiveMessageId.length());
					for (int i = 0; i < lenght; i++)
					{

						messageListAdapter.getIsSelected().put(i, true);
					}
				}
				else
				{

					sbReceiveMessageId.delete(0, sbReceiveMessageId.length());
					for (int i = 0; i < lenght; i++)
					{
						messageListAdapter.getIsSelected().put(i, false);
					}
				}
				messageListAdapter.notifyDataSetChanged();
			}
		});

		iv_delete_checked.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				// Rebuilds both the id string and the selected rows from the current selection
				// map, so the same rows can be matched and removed once the server confirms.
				selectList.clear();
				sbReceiveMessageId.delete(0, sbReceiveMessageId.length());
				HashMap<Integer, Boolean> isSelected = messageListAdapter
						.getIsSelected();

				for (int i = 0; i < messages.size(); i++)
				{
					// Unboxes the stored Boolean, so each row index below messages.size() must
					// already have an entry, which onEvent and the long press put in.
					if (isSelected.get(i))
					{
						String id = messages.get(i).get("receiveMessageId");
						sbReceiveMessageId.append(id + ",");
						selectList.add(messages.get(i));
					}
				}

				// Sends only when the built string is longer than one character. The trailing
				// comma is cut, so "12,34," becomes "12,34".
				if (sbReceiveMessageId.length() > 1)
				{
					String receiveIds = sbReceiveMessageId.toString()
							.substring(0, sbReceiveMessageId.length() - 1);
					DeleteAcceptMsgService deleteAcctpeMsgService = new DeleteAcceptMsgService();
					deleteAcctpeMsgService.delSystemMessage(userName, pwd,
							receiveIds);
				}
			}
		});

		// 在操作状态 再次点击左上角的退回按钮 退出删除状态
		ib_comm_return.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Back leaves selection mode if it is on. Otherwise it closes the hosting
				// activity.
				if (isOperate)
				{
					isOperate = false;
					isOperate = false;
					for (int i = 0; i < messageListAdapter.getList().size(); i++)
					{
						messageListAdapter.getIsSelected().put(i, false);
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}
					ll_contain_recive.setVisibility(View.GONE);
					messageListAdapter.notifyDataSetChanged();
				}
				else
				{
					getActivity().finish();
				}
			}
		});

		super.onResume();
		// Called after the listeners are in place, so the refresh goes through the pull-down
		// handler set above.
		lv_receive_list.refresh();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());

		// Looked up in the fragment's own view: the inbox it replaces, whose widgets have the same
		// ids, is still attached to the activity at this point.
		ll_contain_recive = (LinearLayout) getView().findViewById(
				R.id.ll_end_lv);
		lv_receive_list = (PullToRefreshListView) getView().findViewById(
				R.id.lv_receive_list);

		iv_select_all = (TextView) getView().findViewById(
				R.id.iv_select_all);

		iv_delete_checked = (ImageView) getView().findViewById(
				R.id.iv_delete_checked);

		ib_comm_return = (ImageButton) getView().findViewById(
				R.id.ib_comm_return);

		// An empty default is used when no user name has been stored.
		userName = sp.getString("userName", "");
		// The password is stored encrypted. It is decrypted only when a value exists and Decrypt
		// returns bytes, and otherwise pwd stays null and is sent as null.
		if (!TextUtils.isEmpty(sp.getString("pwd", "")))
		{
			byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
			if (decrypted != null)
			{
				pwd = new String(decrypted);
			}
		}

		sbReceiveMessageId = new StringBuilder();

		acceptFraService = new AcceptFraService();

		// The adapter gets references to the fragment's list and maps, not copies, so later puts
		// on these maps show up in the rows.
		messageListAdapter = new MessageReceiveListAdapter(messages,
				currentItemChecked, isSelected, isVisibleList);

		lv_receive_list.setAdapter(messageListAdapter);

	}

	/**
	 * EventBus 回调方法 用于加载消息数据
	 * 
	 * @param event
	 */
	public void onEvent(SystemFraEvent event)
	{
		HashMap<String, Object> map = event.getMap();
		ArrayList<HashMap<String, String>> msgs = null;

		if (map != null)
		{

			// Status "1" marks success. Any other value leaves the list as it is and only sets the
			// failure text.
			if ("1".equals(map.get("statu").toString()))
			{
				// Page 1 replaces the whole list, and later pages append to it.
				if (pageNum == 1)
					messages.clear();

				msgs = (ArrayList<HashMap<String, String>>) map
						.get("messages");

				if (msgs != null && msgs.size() != 0)
				{

					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map
							.get("messages");

					messages.addAll(newList);

					messageListAdapter.setList(messages);

					// Every selection, checkbox-visibility and opened-row entry is reset for all
					// rows, old and new, because getView unboxes these maps by position. This also
					// ends any selection that was in progress.
					for (int i = 0; i < messages.size(); i++)
					{
						messageListAdapter.getIsSelected().put(i, false);
						messageListAdapter.currentItemChecked.put(i, false);
						messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
					}

					currentItemChecked.put(0, true);

					// While a scroll restore is pending, the adapter is still told of the new rows;
					// the scroll position is applied when the restore finishes below.
					if (messageListAdapter == null)
					{
						messageListAdapter = new MessageReceiveListAdapter(
								messages, currentItemChecked, isSelected,
								isVisibleList);
						lv_receive_list.setAdapter(messageListAdapter);
					}
					else
					{
						messageListAdapter.notifyDataSetChanged();
					}
					
				}
				else
				{
					// An empty first page shows the empty-inbox text. An empty later page undoes
					// the pageNum increment from load-more.
					if (pageNum == 1)
					{
						messageListAdapter.notifyDataSetChanged();
						lv_receive_list.setEmptyContent("收件箱为空");

						lv_receive_list.onRefreshComplete();
						
					}
					else
					{
						pageNum--;
						lv_receive_list.onLoadMoreComplete(true);
					}
				}
			}
			else
			{
				lv_receive_list
						.setEmptyContent(getString(R.string.failtoget_data_fromenet));
			}
		}
		else
		{
			lv_receive_list.setEmptyContent(getString(R.string.net_canot_touse));

		}

		
		// A page with exactly pageSize rows passes false, as more may follow. A short page, a
		// missing page or a failed request passes true. With pageSize 10, a reply of 7 rows passes
		// true.
		if (map != null && msgs != null && msgs.size() == pageSize)
		{
			lv_receive_list.onLoadMoreComplete(false);
		}
		else
		{
			lv_receive_list.onLoadMoreComplete(true);
		}

		lv_receive_list.onRefreshComplete();

		/**
		 * 收件箱刷新后 恢复上次看到的位置
		 */
		
		if (isReturn)
		{
			// On return, when page 1 failed or held no message list, the old rows are dropped and
			// no scroll position is restored.
			if (pageNum == 1&&msgs==null)
			{
				isReturn = false;
				messages.clear();
				messageListAdapter.setList(messages);
				messageListAdapter.notifyDataSetChanged();
			}
			else
			{
				// Restores the scroll position saved in onPause by loading more pages until the
				// list is back near its old length or a page comes back short. For example, with
				// size 25 the list grows 10, 20, 30 and stops at 30, because 30 is not below 24.
				// Only then is setSelectionFromTop applied.
				if (messageListAdapter.getList().size() < size - 1 && msgs != null
						&& msgs.size() == pageSize)
				{
					lv_receive_list.loadMore();
				}
				else
				{
					isReturn = false;
					messageListAdapter.notifyDataSetChanged();
					lv_receive_list.setSelectionFromTop(position, top);
				}
			}
		}
		
	}

	/**
	 * EventBus回调方法 用于删除消息
	 * 
	 * @param event
	 */
	public void onEvent(DeleteSystemMsgEvent event)
	{

		// The server status is read as a String, and "1" means the delete succeeded.
		String statu = (String) event.getMap().get("statu");

		if ("1".equals(statu))
		{
			Toast.makeText(getActivity().getApplicationContext(), "信息删除成功",
					Toast.LENGTH_SHORT).show();

			// HashMap.equals compares contents, so a row is removed when all its keys and values
			// match a selected row.
			for (int i = 0; i < selectList.size(); i++)
			{
				for (int j = 0; j < messages.size(); j++)
				{
					if (selectList.get(i).equals(messages.get(j)))
					{
						messages.remove(j);
					}
				}
			}
			messageListAdapter.notifyDataSetChanged();
			isOperate = false;

			// Reloads from the server after the local removal, which also resets the per-row maps
			// to the new row count.
			lv_receive_list.refresh();
			// INVISIBLE hides the delete bar but keeps its space, whereas the other exits from
			// selection mode use GONE.
			ll_contain_recive.setVisibility(View.INVISIBLE);
		}
		else
		{
			Toast.makeText(getActivity().getApplicationContext(), "删除操作失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 将时间字符串 转化成不同格式
	 * 
	 * @param time
	 * @return
	 */
	public String trunTimeFormat(String time)
	{

		String[] week = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
		SimpleDateFormat formatAll = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Calendar calendarCurrent = Calendar.getInstance();

		Date parsetime = null;
		try
		{
			parsetime = formatAll.parse(time);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		Calendar calendarReceive = Calendar.getInstance();
		calendarReceive.setTime(parsetime);

		// 设置今天0点
		Calendar today = Calendar.getInstance();
		// Calendar is lenient by default, so a day of 0 or less rolls back into the previous
		// month. On the 1st of a month, yesterday's day 0 becomes the last day of the previous
		// month.
		today.set(calendarCurrent.get(Calendar.YEAR),
				calendarCurrent.get(Calendar.MONTH),
				calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// 设置昨天0点
		Calendar yestoday = Calendar.getInstance();
		yestoday.set(calendarCurrent.get(Calendar.YEAR),
				calendarCurrent.get(Calendar.MONTH),
				calendarCurrent.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);

		// 设置本周第一天
		Calendar currentWeek = Calendar.getInstance();
		// Subtracting DAY_OF_WEEK and adding 1 gives the Sunday that starts this week. For a
		// Wednesday the 10th (DAY_OF_WEEK 4), that is 10 - 4 + 1 = the 7th at 0:00.
		currentWeek.set(calendarCurrent.get(Calendar.YEAR),
				calendarCurrent.get(Calendar.MONTH),
				calendarCurrent.get(Calendar.DAY_OF_MONTH)
						- calendarCurrent.get(Calendar.DAY_OF_WEEK) + 1, 0, 0,
				0);

		if (calendarReceive.after(today))
			time = "今天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);

		else if (calendarReceive.before(today)
				&& calendarReceive.after(yestoday))
			time = "昨天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);

		else if (calendarCurrent.get(Calendar.DAY_OF_WEEK) > 2
				&& calendarReceive.before(yestoday)
				&& calendarReceive.after(currentWeek))
			// DAY_OF_WEEK 从周日(1)开始，数组从周一开始
			time = week[(calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7] + " "
					+ new SimpleDateFormat("HH:mm:ss").format(parsetime);

		return time;
	}

	/**
	 * Draws one row per message map and handles the row taps. The selection mode it switches on
	 * and off is kept in the fragment's isOperate flag and its maps.
	 */
	class MessageReceiveListAdapter extends BaseAdapter
	{
		private List<HashMap<String, String>> list;

		private HashMap<Integer, Boolean> currentItemChecked;

		private HashMap<Integer, Boolean> isSelected;

		public HashMap<Integer, Integer> isVisibleList;

		public MessageReceiveListAdapter(
				List<HashMap<String, String>> list,
				HashMap<Integer, Boolean> currentItemChecked,
				HashMap<Integer, Boolean> isSelected,
				HashMap<Integer, Integer> isVisibleList)
		{

			this.list = list;

			this.currentItemChecked = currentItemChecked;

			this.isSelected = isSelected;

			this.isVisibleList = isVisibleList;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * A null argument is ignored, and the previous list stays in use.
		 */
		public void setList(List list)
		{
			if (list != null)
				this.list = list;
		}

		public List<HashMap<String, String>> getList()
		{
			return list;
		}

		public HashMap<Integer, Boolean> getIsSelected()
		{
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected)
		{
			this.isSelected = isSelected;
		}

		public void setPositionSelected(int position, boolean flag)
		{
			isSelected.put(position, flag);
		}

		public void deletePositionSelected(int position)
		{
			isSelected.remove(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{

			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = View
						.inflate(getActivity(), R.layout.message_receive_item,
								null);
				holder = new ViewHolder();
				holder.iv_message_header = (ImageView) convertView
						.findViewById(R.id.iv_message_header);
				holder.iv_have_message = (ImageView) convertView
						.findViewById(R.id.iv_have_message);
				holder.tv_from_who = (TextView) convertView
						.findViewById(R.id.tv_from_who);
				holder.tv_message_title = (TextView) convertView
						.findViewById(R.id.tv_message_title);
				holder.tv_message_content = (TextView) convertView
						.findViewById(R.id.tv_message_content);
				holder.tv_accept_time = (TextView) convertView
						.findViewById(R.id.tv_accept_time);
				holder.tv_message_selector = (CheckBox) convertView
						.findViewById(R.id.tv_message_selector);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows are read straight from the list by position, not through getItem.
			final Map<String, String> singleMessage = list.get(position);

			// The old listener is removed before setChecked, so a recycled row's listener, still
			// bound to its previous position, does not write this state into the wrong entry.
			holder.tv_message_selector.setOnCheckedChangeListener(null);
			holder.tv_message_selector.setChecked(isSelected.get(position));

			if ("1".equals(singleMessage.get("isRead")))
			{
				holder.iv_have_message.setVisibility(View.GONE);
			}
			else
			{
				holder.iv_have_message.setVisibility(View.VISIBLE);
			}

			final String photoUrl = singleMessage.get("photoUrl");
			final String senderUserId = singleMessage.get("senderUserId");
			final String receiveMessageId = singleMessage
					.get("receiveMessageId");

			ImageLoader.getInstance().displayImage(photoUrl,
					holder.iv_message_header);
			holder.tv_from_who.setText(singleMessage.get("senderName"));
			holder.tv_message_title.setText(singleMessage.get("title"));

			// 将文字中的标签去除后展示
			holder.tv_message_content.setText(Html.fromHtml(singleMessage
					.get("content")));
			String timeFormat = trunTimeFormat(singleMessage.get("receivedTime"));
			holder.tv_accept_time.setText(timeFormat);

			// 多选框的显示状态
			holder.tv_message_selector.setVisibility(isVisibleList.get(position));

			// Keeps the selection map in step with direct taps on the checkbox itself.
			holder.tv_message_selector
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1)
						{
							if (arg1)
							{
								setPositionSelected(position, true);
							}
							else
							{
								setPositionSelected(position, false);
							}

						}
					});

			convertView.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// Entering selection mode gives the adapter a fresh selection map with every
					// row unchecked, and makes every checkbox visible.
					if (!isOperate)
					{
						isOperate = true;
						selectList.clear();
						isSelected = new HashMap<Integer, Boolean>();
						for (int i = 0; i < list.size(); i++)
						{
							isSelected.put(i, false);

							isVisibleList.put(i, View.VISIBLE);

						}
						ll_contain_recive.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
						// Returning false leaves the long press unconsumed, so the framework also
						// delivers a click on release, which in the now-active mode toggles this
						// row's checkbox.
						return false;
					}
					return false;
				}
			});
			final ViewHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!isOperate)
					{
						// Outside selection mode, the first row marked as opened is unmarked and
						// this row is marked before the detail screen starts. This unboxes each
						// entry, so every row needs one.
						for (int i = 0; i < list.size(); i++)
						{
							if (currentItemChecked.get(i))
							{
								currentItemChecked.put(i, false);
								messageListAdapter.notifyDataSetChanged();
								break;
							}
						}

						currentItemChecked.put(position, true);


						Intent toLookMessage = new Intent(getActivity(),
								AcceptMessageDetail.class);
						toLookMessage.putExtra("receiveMessageId",
								receiveMessageId);
						toLookMessage.putExtra("senderUserId", senderUserId);
						toLookMessage.putExtra("flag", "10001");

						startActivity(toLookMessage);


						return;
					}
					else
					{
						// Flips the row from its checkbox's current state. setChecked also fires
						// the listener bound above, which writes the same value.
						if (holder1.tv_message_selector.isChecked())
						{

							isSelected.put(position, false);
							holder1.tv_message_selector.setChecked(false);
						}
						else
						{
							isSelected.put(position, true);
							holder1.tv_message_selector.setChecked(true);
						}

						// Counts the checked rows so that selectAll is true only when every row is
						// checked. With 10 rows and 9 checked it becomes false, and the next
						// select-all tap checks all of them.
						int lenght = 0;
						for (int i = 0; i < messages.size(); i++)
						{
							if (isSelected.get(i))
								lenght++;
						}

						if (lenght == messages.size())
						{
							selectAll = true;
						}
						else
						{
							selectAll = false;
						}

					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views on the row, so findViewById runs only when a new row is inflated.
	 */
	class ViewHolder
	{
		ImageView iv_have_message;
		ImageView iv_message_header;
		TextView tv_from_who;
		TextView tv_message_title;
		TextView tv_message_content;
		TextView tv_accept_time;
		CheckBox tv_message_selector;
	}

	@Override
	public void onPause()
	{

		/**
		 * 离开时记录列表位置
		 */

		super.onPause();
		// Marks that the next loaded page should restore this position. onEvent then keeps loading
		// pages until the list is long enough.
		isReturn = true;
		View v = lv_receive_list.getChildAt(0);
		// A null first child, as in an empty list, counts as offset 0.
		top = (v == null) ? 0 : v.getTop();
		position = lv_receive_list.getFirstVisiblePosition();
		size = messageListAdapter.getList().size();

	}
}
