/*
 * Shows a pull-to-refresh list of follow-up visit records fetched through CompleteService, and
 * opens a questionnaire or evaluation screen for a tapped record. onActivityCreated looks up the
 * views and reads the stored user name and decrypted password. onResume wires the listeners and
 * starts a refresh, and both refresh and load-more go through getDataList. Results arrive as a
 * CompleteEvent through greenrobot EventBus, and onEvent either replaces or extends the list that
 * the fragment and adapter share. pageNum counts the pages loaded, and page keeps the value to
 * roll back to when a request returns nothing or fails.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.CallbackEvaluateActivity;
import com.fenmebex.ykhealthhouse.activity.CallbackQuestActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.CompleteService;
import com.fenmebex.ykhealthhouse.event.CompleteEvent;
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

public class CompleteFragment extends Fragment {
	
	// PullToRefreshListView
	private PullToRefreshListView lv_complete_list;
	
	// ListView Adapter
	private CompleteAdapter adapter;
	
	// 数据列表
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	/**
	 * True only while a load-more request is outstanding; onEvent reads it to choose between
	 * appending rows and replacing them.
	 */
	private boolean isLoadMore;
	
	// 数据列表来源标示
	private int pageNum = 1;
	/**
	 * Rows per page; onEvent also compares each load-more result size against it to decide whether
	 * more pages remain.
	 */
	private int pageSize = 10;
	/**
	 * Passed unchanged as the last argument of every getData call.
	 */
	private int visitResultStatu = 1;
	
	// 重置页码参数
	private int page = 0;
	
	private ImageButton ib_visit_return;
	
	// Service
	private CompleteService completeService;
	
	private SharedPreferencesUtil sp ; 
	
	private String userName;
	
	/**
	 * Stays null when no password is stored or when decryption returns null.
	 */
	private String pwd;
	
	private final String TAG = this.getClass().getSimpleName();

	// ***************************************** onCreate **********************************************************
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// EventBus
		try { EventBus.getDefault().register(this); } catch (Exception e) { Log.i(TAG, new StringBuilder(this.getClass().getSimpleName()).append("    registerEventBus    error").toString()); }
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.visit_complete_list, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		lv_complete_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listRefresh();
			}
		});
		lv_complete_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// page remembers the last page that loaded successfully so onEvent can roll back;
				// with pageNum 2 this requests page 3, and an empty or failed result sets pageNum
				// back to 2.
				page = pageNum;
				pageNum += 1;
				getDataList();
			}
		});
		
		ib_visit_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
				
			}
		});
		
		// Runs on every resume, so coming back from the questionnaire or evaluation screen reloads
		// the list.
		lv_complete_list.refresh();
	}
	
	protected void listRefresh() {
		isLoadMore = false;
		// A refresh leaves pageNum unchanged, so saving it here makes the rollback in onEvent a
		// no-op for refreshes.
		page = pageNum;
		if (pageNum < 1) {
			pageNum = 1;
		}
		getDataList();
	}
	
	/*
	 * 功能描述:获取数据
	 */
	protected void getDataList() {
		if (isLoadMore) {
			completeService.getData(userName, pwd, pageNum, pageSize, visitResultStatu);
		} else {
			// A refresh fetches everything loaded so far in one request starting at page 1. With
			// pageNum 3 and pageSize 10 it asks for page 1 with 30 rows, so the loaded depth
			// survives a refresh.
			completeService.getData(userName, pwd, 1, pageNum*pageSize, visitResultStatu);
		}
	}

	// ************************************** onActivityCreated ****************************************************
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run before init, because init attaches the adapter to the list view that
		// initView looks up.
		super.onActivityCreated(savedInstanceState);
		
		// 初始化视图
		initView();
		
		// 初始化数据
		init();
	}
	
	private void init() {
		
		isLoadMore = false;
		
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext()) ;
		
		userName = sp.getString("userName", "") ;
		
		// 非空判断
		if (!TextUtils.isEmpty(sp.getString("pwd", ""))) {
			// 解密
			byte[] byteSec = Encryption.Decrypt(sp.getString("pwd", "")) ;
			
			// 获取明文密码
			if (byteSec != null) {
				// The stored value is decrypted with Encryption.Decrypt, and its bytes are turned
				// into a String with the platform default charset.
				pwd = new String(byteSec) ;
			}
		}
		
		// adapter is given the fragment's own list object, so later changes to list show up after
		// notifyDataSetChanged.
		completeService = new CompleteService() ;
		
		adapter = new CompleteAdapter(list) ;
		// ListView设置adapter
		lv_complete_list.setAdapter(adapter) ;
	}

	/*
	 * 功能描述：初始化视图
	 */
	private void initView() {
		
		lv_complete_list = (PullToRefreshListView) getActivity().findViewById(R.id.lv_complete_list);
		
		ib_visit_return = (ImageButton) getActivity().findViewById(R.id.ib_visit_return);
	}

	// ************************************** Event ****************************************************************
	
	public void onEvent(CompleteEvent e) {
		
		// params
		HashMap<String, Object> map = e.getMap() ;
		
		if (map != null) {
			
			// 数据请求状态是否成功
			String statu = (String) map.get("statu") ;
			
			// Only the string "1" counts as success; any other status, including null, goes to the
			// failure branch.
			if ("1".equals(statu)) {
				// 获取list
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map.get("visitRecords") ;
				
				if (newList != null && newList.size() != 0) {
					
					// 若非加载模式  清空列表
					if (!isLoadMore) {
						// Clearing only on refresh is safe because a refresh returned pages 1 to
						// pageNum in one response, so clear followed by addAll rebuilds the list
						// without duplicates.
						list.clear() ;
					}
					
					// 追加数据
					list.addAll(newList) ;
					
					// 刷新数据
					adapter.setList(list) ;
					// setList receives the same list object the adapter already holds, so this
					// call mainly redraws the rows.
					adapter.notifyDataSetChanged(); 
				} else {
					// 恢复页码
					pageNum = page ;
					
					// An empty load-more keeps the rows already shown, while an empty refresh
					// empties the list before the empty text is set.
					if (!isLoadMore) {
						list.clear() ;
						adapter.notifyDataSetChanged();
					}
					// 设置emptyView - NO Data
					lv_complete_list.setEmptyContent("没有正在进行的回访") ;
				}
				
				if (isLoadMore) {
					// A load-more that returns exactly pageSize rows passes false. A shorter
					// result passes true, for example 7 of 10 rows, and so does an empty one.
					if (newList != null && newList.size() == pageSize) {
						lv_complete_list.onLoadMoreComplete(false) ;
					} else {
						lv_complete_list.onLoadMoreComplete(true);
					}
				} else {
					lv_complete_list.onLoadMoreComplete(false);
				}
				
				lv_complete_list.onRefreshComplete();
				
			} else {
				// 设置emptyView - Fail to Get Data From Enet
				lv_complete_list.setEmptyContent(getString(R.string.failtoget_data_fromenet)) ;
				// On a server failure pageNum is restored, and both the load-more and refresh
				// states are ended so the list view does not stay busy.
				pageNum = page ;
				lv_complete_list.onLoadMoreComplete(false);
				lv_complete_list.onRefreshComplete();
			}
		} else {
			// 设置emptyView - 网络无法访问
			lv_complete_list.setEmptyContent(getString(R.string.net_canot_touse)) ;
			// A null map is handled like a failure but shows the network-unavailable text.
			pageNum = page ;
			lv_complete_list.onLoadMoreComplete(false);
			lv_complete_list.onRefreshComplete();
		}
	}

	// ************************************** 自定义方法 ****************************************************************
	
	private ArrayList<HashMap<String, String>> getdata() {
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		// Builds three maps keyed "0", "1" and "2", each mapping to its own key.
		for (int i = 0; i < 3; i++) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			// 内容
			map.put(""+i, ""+i);
			list.add(map);
		}
		return list;
	}

	/*
	 * 功能描述：显示点评dialog
	 */
	protected void showToevalDialog() {
		final Dialog dialog = new Dialog(getActivity());
		// 绑定布局文件
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.visit_toeval_dialog, null);
		
		// 内容控件
		EditText tv_content = (EditText) v.findViewById(R.id.toeval_dialog_content);
		
		// 添加点击事件
		v.findViewById(R.id.toeval_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		// 设置布局
		dialog.setContentView(v);
		
		// 设置显示View
		Window win = dialog.getWindow();
		// 完全填充dialog
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		// Together with the zero decor padding, the dialog spans the full window width and is as
		// tall as its content.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// 添加动画效果
		win.setWindowAnimations(R.style.YkOptionsMenu);
		
		// 显示dialog
		dialog.show();
		
	}
	
	/** 
     * Description:时间格式改为 今天 HH:mm:ss 、 昨天 HH:mm:ss 、 星期X HH:mm:ss，其他时间原样返回
     * @param time 输入时间  输入格式为yyyy-MM-dd HH:mm:ss
     * 
     * @return 转换后的时间字符串
     */ 
	public String trunTimeFormat(String time){  
		final String[] week = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期天"};
		Date date = null;
		SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Calendar calendarCurrent = Calendar.getInstance();   
		try {  
			// On a ParseException date stays null and is still passed to setTime below.
			date = formatAll.parse(time);  
		} catch (ParseException e) {  
			e.printStackTrace();  
		}  
		Calendar calendarReceive = Calendar.getInstance();  
		calendarReceive.setTime(date);  
		//今天年、月、日  
		Calendar today = Calendar.getInstance();  
		// Midnight at the start of today, built from the current year, month and day.
		today.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH),calendarCurrent.get(Calendar.DAY_OF_MONTH),0,0,0);  

		//昨天  
		Calendar yestoday = Calendar.getInstance();  
		// The day-of-month minus one relies on Calendar leniency, so on the 1st it rolls back to
		// the last day of the previous month.
		yestoday.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH),calendarCurrent.get(Calendar.DAY_OF_MONTH)-1,0,0,0);  

		//本星期  
		Calendar currentWeek = Calendar.getInstance();  
		// Subtracting DAY_OF_WEEK minus one days lands on this week's Sunday at midnight; on
		// Wednesday the 15th (DAY_OF_WEEK 4) it gives Sunday the 12th.
		currentWeek.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH),calendarCurrent.get(Calendar.DAY_OF_MONTH) - calendarCurrent.get(Calendar.DAY_OF_WEEK) + 1,0,0,0);  

		// The branches are tried in order: after today's midnight gives today, and between
		// yesterday's and today's midnight gives yesterday. The weekday label applies only from
		// Tuesday on (DAY_OF_WEEK above 2), for times between this week's Sunday and yesterday.
		// Its index maps Monday (2) to (2+5)%7 = 0 and Sunday (1) to 6.
		if(calendarReceive.after(today)){  
			time="今天  "+ (new SimpleDateFormat("HH:mm:ss")).format(date);  
		}else if(calendarReceive.before(today) && calendarReceive.after(yestoday)){  
			time="昨天  "+ (new SimpleDateFormat("HH:mm:ss")).format(date);   
		}else if(calendarCurrent.get(Calendar.DAY_OF_WEEK)>2 && calendarReceive.before(yestoday) && calendarReceive.after(currentWeek)){  
			// DAY_OF_WEEK: 星期天=1 ... 星期六=7，对应 week 数组下标
			time = week[(calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7] + " " + (new SimpleDateFormat("HH:mm:ss")).format(date);  
		}  
		// When no branch matches, the original input string is returned unchanged.
		return time;  
	} 

	// ************************************** EventBus注销 ****************************************************************
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView so EventBus stops delivering CompleteEvent
		// to this fragment.
		EventBus.getDefault().unregister(this);
	}
	
	// ************************************** 内部类 **************************************
	
	class CompleteAdapter extends BaseAdapter {

		/**
		 * Starts as the fragment's list; setList can replace it, but the fragment always passes
		 * that same object.
		 */
		private List<HashMap<String, String>> list;

		// 构造函数
		public CompleteAdapter(List<HashMap<String, String>> list) {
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
			if (list != null) {
				this.list = list;
			}
		}

		public List<HashMap<String, String>> getList() {
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new view is inflated and given a ViewHolder only when there is
			// no convertView, and otherwise the holder is read back from its tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.visit_complete_list_item, null);
				holder = new ViewHolder();
				
				// 未完成回访内容
				holder.tv_complete_note = (TextView) convertView.findViewById(R.id.tv_complete_note);
				
				// 未完成回访方式
				holder.tv_complete_way = (TextView) convertView.findViewById(R.id.tv_complete_way);
				
				// 处理按钮
				holder.ll_complete_deal = (LinearLayout) convertView.findViewById(R.id.ll_complete_deal);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 设置数据
			Map<String, String> map = list.get(position);
			
			// visitName,visitRecordId,visitPatientId,studioOrCenterId,visitTime,visitWay,visitWayStr,visitTimeSecond,visitResultWay
			// ,visitResultContent,visitResultEval,visitPatientLeaveTime
			
			// 获取回显数据
			final String visitName = map.get("visitName");
			final String visitRecordId = map.get("visitRecordId");
			final String visitPatientId = map.get("visitPatientId");
			final String studioOrCenterId = map.get("studioOrCenterId");
			final String visitTime = map.get("visitTime");
			final String visitWay = map.get("visitWay");
			final String visitWayStr = map.get("visitWayStr");
			final String visitTimeSecond = map.get("visitTimeSecond");
			final String visitResultWay = map.get("visitResultWay");
			final String visitResultContent = map.get("visitResultContent");
			final String visitResultEval = map.get("visitResultEval");
			final String visitPatientLeaveTime = map.get("visitPatientLeaveTime");
			
			// 显示数据的工具变量
			String visitType = "";
			
			// The server can send the literal text "null", which is treated like a missing value.
			if (!TextUtils.isEmpty(visitWay) && !"null".equals(visitWay)) {
				// Values outside 1 to 5 leave the label empty but still fill the note text.
				if(visitWay.equals("1")){
					visitType = "信息";
				}
				if (visitWay.equals("2")) {
					visitType = "短信";
				}
				if (visitWay.equals("3")) {
					visitType = "语音";
				}
				if (visitWay.equals("4")) {
					visitType = "问卷";
				}
				if (visitWay.equals("5")) {
					visitType = "电话";
				}
				// 回访方式
				holder.tv_complete_way.setText(visitType);
				// 回访内容
				holder.tv_complete_note.setText(new StringBuilder(String.valueOf(visitName)).append(",于").append(visitTime).append("对您进行了的").append(visitType).append("回访，您还没进行反馈，回访未完成").toString());
			} else {
				holder.tv_complete_way.setText("");
				holder.tv_complete_note.setText("");
			}
			
			
			
			// 判断进行点评或者填写问卷
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent ;
					// Way "4" opens CallbackQuestActivity; every other value, including null,
					// opens CallbackEvaluateActivity with the same three extras.
					if ("4".equals(visitWay)) {
						intent = new Intent(getActivity(), CallbackQuestActivity.class) ;
					} else {
						intent = new Intent(getActivity(), CallbackEvaluateActivity.class) ;
					}
					intent.putExtra("visitRecordId", visitRecordId) ;
					intent.putExtra("visitPatientLeaveTime", visitPatientLeaveTime) ;
					intent.putExtra("visitName", visitName) ;
					
					startActivity(intent) ;
					
				}
			});
			
			// 点评
			holder.ll_complete_deal.setTag(visitWay) ;
			holder.ll_complete_deal.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent ;
					
					// The way is read from the button's tag, which is reset on every bind, so a
					// recycled row opens the screen for its current record.
					if ("4".equals(v.getTag())) {
						intent = new Intent(getActivity(), CallbackQuestActivity.class) ;
					} else {
						intent = new Intent(getActivity(), CallbackEvaluateActivity.class) ;
					}
					intent.putExtra("visitRecordId", visitRecordId) ;
					intent.putExtra("visitPatientLeaveTime", visitPatientLeaveTime) ;
					intent.putExtra("visitName", visitName) ;
					
					startActivity(intent) ;
				}
			});

			// Listeners are replaced on every bind, so a reused view never keeps callbacks for an
			// earlier position.
			return convertView;
		}
	}

	// View缓存
	class ViewHolder {
		
		// 未完成回访内容
		TextView tv_complete_note;
		
		// 未完成回访方式
		TextView tv_complete_way;
		
		// 内容布局,处理按钮
		LinearLayout ll_complete_deal;

	}
	
}
