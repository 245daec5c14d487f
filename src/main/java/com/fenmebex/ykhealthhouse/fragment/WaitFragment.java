/*
 * Shows the stored user's visit records in a paged pull-to-refresh list and opens a record's
 * details on tap. EventBus registration happens in onCreateView. onActivityCreated finds the views
 * and then builds the service and adapter, and onResume wires the listeners and calls refresh.
 * Each request goes through WaitService.getData, and the reply comes back as a WaitEvent to
 * onEvent, which edits the shared list that the adapter reads. The page and pageNum pair lets an
 * empty or failed reply undo the page advance.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.VisitInfoActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.WaitService;
import com.fenmebex.ykhealthhouse.event.WaitEvent;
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

public class WaitFragment extends Fragment{

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		View visitContent;
		TextView tv_wait_eval;
		TextView tv_wait_note;
		TextView tv_wait_comment;
	}
	
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private WaitListAdapter adapter;
	private SharedPreferencesUtil sp;
	private String userName;
	private String pwd;
	private WaitService waitService;
	private PullToRefreshListView lv_wait_list;
	/**
	 * Set before every request and read in onEvent: true appends the returned page, false replaces
	 * the whole list.
	 */
	private boolean isLoadMore;
	/**
	 * Holds the pageNum value from before the current request; onEvent copies it back into pageNum
	 * when a reply is empty or fails.
	 */
	private int page = 0;
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Sent unchanged as the last argument of every getData call.
	 */
	private int visitResultStatu = 2;
	private ImageButton ib_visit_return;
	private final String TAG = this.getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// EventBus 注册
		try {
			// A failure is only logged, so the fragment then gets no onEvent calls.
			EventBus.getDefault().register(this);
		}catch(Exception e) {
			Log.i(TAG, this.getClass().getSimpleName() + "    registerEventBus    error");
		}
		return inflater.inflate(R.layout.visit_wait_list, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Relies on initView having assigned lv_wait_list in onActivityCreated, which runs before
		// onResume; the listeners are set again on every resume.
		lv_wait_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				//listview内容的刷新
				listRefresh();
				
			}
		});

		lv_wait_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Example: after a refresh pageNum is 1; load more sets page to 1 and pageNum to 2
				// and asks for page 2 of 10 rows; an empty reply puts pageNum back to 1.
				page = pageNum;
				pageNum++;
				getDataList();
			}
		});
		
		ib_visit_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		lv_wait_list.refresh();
		
	}
	
	//listview内容的刷新
	protected void listRefresh() {
		isLoadMore = false;
		// Saved so onEvent can restore pageNum if this refresh fails.
		page = pageNum;
		if (pageNum < 1) {
			pageNum = 1;
		}
		getDataList();
	}
	
	//从后台获取数据内容
	protected void getDataList() {
		if(isLoadMore == true) {
			waitService.getData(userName, pwd, pageNum, pageSize, visitResultStatu);
		} else {
			// A refresh reloads everything loaded so far in one request, page 1 with pageNum *
			// pageSize rows; with pageNum 3 that is 30 rows, so the list keeps its length.
			waitService.getData(userName, pwd, 1, pageNum * pageSize, visitResultStatu);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
		init();

	}

	private void init() {
		isLoadMore = false;
		// pwd stays null when no password is stored or Decrypt returns null, and is passed to
		// getData as it is.
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		String passwordStr = sp.getString("pwd", "");
		if (!TextUtils.isEmpty(passwordStr)) {
			byte[] bb = Encryption.Decrypt(sp.getString("pwd",
					""));
			if (bb != null) {
				pwd = new String(bb);
			}
		}
		
		// 获取网络数据类
		waitService = new WaitService();
		
		// 设置wait界面的listview的适配器
		adapter = new WaitListAdapter(list);
		lv_wait_list.setAdapter(adapter);

	}

	private void initView() {
		lv_wait_list = (PullToRefreshListView) getActivity().findViewById(R.id.lv_wait_list);
		ib_visit_return = (ImageButton)getActivity().findViewById(R.id.ib_visit_return);
	}
	
	/**
	 * EventBus 方式监听网络请求返回的回访列表结果
	 */
	public void onEvent(final WaitEvent event) {
		// A null map is shown as the network-unavailable message, and a statu other than "1" as
		// the fetch-failed message; both roll back pageNum and end the refresh and load-more
		// indicators.
		HashMap<String, Object> map = event.getMap();
		if(map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {	
				
				// 设置查询结果
				ArrayList<HashMap<String, String>> servicePack_ids = (ArrayList<HashMap<String, String>>)map.get("visitRecords");	
				if(servicePack_ids != null && servicePack_ids.size() != 0) {
					// On refresh the old rows go first; on load more the new page is appended.
					if (isLoadMore == false) {
						list.clear();
					}
					list.addAll(servicePack_ids);
					// list is the same object the adapter already holds, so notifyDataSetChanged
					// is what makes the change show.
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page undoes the pageNum advance, so the next load more asks for the
					// same page again.
					pageNum = page;
					if (isLoadMore == false) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					lv_wait_list.setEmptyContent("没有历史回访");
				}
				
				// For load more, true is passed when fewer than pageSize rows came back or none
				// did; a full page passes false.
				if (isLoadMore == true) {
					if (servicePack_ids != null && servicePack_ids.size() == pageSize) {
						lv_wait_list.onLoadMoreComplete(false);
					} else {
						lv_wait_list.onLoadMoreComplete(true);
					}
				} else {
					lv_wait_list.onLoadMoreComplete(false);
				}
				
				lv_wait_list.onRefreshComplete();
								
			} else {
				lv_wait_list.setEmptyContent(this.getString(R.string.failtoget_data_fromenet));
				pageNum = page;
				lv_wait_list.onLoadMoreComplete(false);
				lv_wait_list.onRefreshComplete();
			} 
		} else {
			lv_wait_list.setEmptyContent(this.getString(R.string.net_canot_touse));
			pageNum = page;
			lv_wait_list.onLoadMoreComplete(false);
			lv_wait_list.onRefreshComplete();
			
		}				
	}
	
	// 回访列表的适配器
	class WaitListAdapter extends BaseAdapter {

		/**
		 * Starts as the fragment's own list object, so rows that onEvent adds are seen here
		 * without copying.
		 */
		private List<HashMap<String, String>> list;
		
		public WaitListAdapter(List<HashMap<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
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

		/**
		 * A null argument is ignored and the current list is kept.
		 */
		public void setList(List list) {
			if(list != null) {
				this.list = list;
			}
		}
		
		public List<HashMap<String, String>> getList() {
			return list;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (null == convertView) {
				convertView = View.inflate(getActivity(),
						R.layout.visit_wait_list_item, null);
				holder = new ViewHolder();
				holder.visitContent = convertView.findViewById(R.id.visitContent);
				holder.tv_wait_note = (TextView) convertView.findViewById(R.id.tv_wait_note);
				holder.tv_wait_eval = (TextView) convertView.findViewById(R.id.tv_wait_eval);
				holder.tv_wait_comment = (TextView) convertView.findViewById(R.id.tv_wait_comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> m = list.get(position);
			String visitName = m.get("visitName");
			String visitRecordId = m.get("visitRecordId");
			final String visitPatientId = m.get("visitPatientId");
			final String studioOrCenterId = m.get("studioOrCenterId");
			String visitTime = m.get("visitTime");
			String visitWay = m.get("visitWay");
			String visitWayStr = m.get("visitWayStr");
			String visitTimeSecond = m.get("visitTimeSecond");
			String visitResultWay = m.get("visitResultWay");
			String visitResultContent = m.get("visitResultContent");
			String visitResultEval = m.get("visitResultEval");
			
			// Only "1" selects the first label; empty, the text "null" or any other value all give
			// the second label.
			if(!TextUtils.isEmpty(visitResultEval) && !"null".equals(visitResultEval)) {
				if(visitResultEval.equals("1")) {
					holder.tv_wait_eval.setText("非常满意");
				} else {
					holder.tv_wait_eval.setText("不满意");
				}
			} else {
				holder.tv_wait_eval.setText("不满意");
			}
			
			holder.tv_wait_comment.setText(visitResultContent);
			// 设置消息的内容
			if("1".equals(visitWay)) {
				holder.tv_wait_note.setText(new StringBuilder().append(visitName).append(",于").append(visitTime).append("对您进行了信息回访").toString());
			} else if("2".equals(visitWay)) {
				holder.tv_wait_note.setText(new StringBuilder().append(visitName).append(",于").append(visitTime).append("对您进行了短信回访").toString());
			} else if("3".equals(visitWay)) {
				holder.tv_wait_note.setText(new StringBuilder().append(visitName).append(",于").append(visitTime).append("对您进行了").append(visitTimeSecond).append("的语音回访").toString());
			} else if("4".equals(visitWay)) {
				holder.tv_wait_note.setText(new StringBuilder().append(visitName).append(",于").append(visitTime).append("对您进行了问卷回访").toString());
			} else if("5".equals(visitWay)) {
				holder.tv_wait_note.setText(new StringBuilder().append(visitName).append(",于").append(visitTime).append("对您进行了电话回访").toString());
			} else {
				holder.tv_wait_note.setText("");
			}
			
			// Resets to two lines on every bind because a recycled row may have been left
			// expanded.
			holder.tv_wait_comment.setLines(2);
			
			// A new listener is made on each bind, so flag starts true: the first tap calls
			// setSingleLine(false) to expand, and the next restores two lines.
			holder.tv_wait_comment.setOnClickListener(new View.OnClickListener() {
				
				Boolean flag = true;
				@Override
				public void onClick(View v) {
					if (flag) {
						flag = false;
			            holder.tv_wait_comment.setSingleLine(flag);  
			        } else {  
			        	flag = true;
			        	holder.tv_wait_comment.setLines(2); 
			        }
				}
			});

			// 给每一个item绑定一个监听器
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), VisitInfoActivity.class);
					intent.putExtra("visitPatientId", visitPatientId);
					intent.putExtra("studioOrCenterId", studioOrCenterId);
					startActivity(intent);	
				}
			});
			return convertView;
		}

	}
	
	/**
	 * 将时间转换为“今天”、“昨天”或星期的显示格式
	 */
	public String trunTimeFormat(String time) {
		
		// Index 0 is Monday and index 6 is Sunday, matching the index formula in the weekday
		// branch.
		String [] week = {"星期一", "星期二", "星期三", "星期四",
				"星期五", "星期六", "星期天"};	
		
		SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar calendarCurrent = Calendar.getInstance();
		
		Date parsetime = null;
		try {
		    parsetime = formatAll.parse(time);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		
		Calendar calendarReceive = Calendar.getInstance();
		calendarReceive.setTime(parsetime);
		
		Calendar today = Calendar.getInstance();
		// Midnight at the start of the current day; later times get the today label.
		today.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DATE), 0, 0, 0);
		
		Calendar yestoday = Calendar.getInstance();
		yestoday.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DATE) - 1, 0, 0, 0);
		
		
		Calendar currentWeek = Calendar.getInstance();
		// Midnight on the Sunday that starts the current week, because Calendar numbers SUNDAY as
		// 1; for Wednesday (4) the 10th this gives the 7th.
		currentWeek.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DATE) - calendarCurrent.get(Calendar.DAY_OF_WEEK) + 1, 0, 0, 0);
		
		
		if (calendarReceive.after(today)) {
		    time = "今天" + "  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		} else if (calendarReceive.before(today)
		        && calendarReceive.after(yestoday)) {
		    time = "昨天" + "  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		} else if (calendarCurrent.get(Calendar.DAY_OF_WEEK) > 2 && calendarReceive.before(yestoday) && calendarReceive.after(currentWeek)) {
		    // Maps Calendar days to the array: Monday (2) gives (2+5)%7 = 0, and Sunday (1) gives
		    // 6. This branch runs only when today is later than Monday; older times return the
		    // input string unchanged.
		    time = week[(calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7] + " " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		} 
		return time;
	}
	
	@Override
	public void onDestroy() {
		// Matches the registration in onCreateView so the bus stops delivering events to a
		// destroyed fragment.
		super.onDestroy();
		// EventBus 去注册
		EventBus.getDefault().unregister(this);
	}
	
}
