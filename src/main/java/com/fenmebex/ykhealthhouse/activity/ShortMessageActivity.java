/*
 * Shows a paged, pull-to-refresh list of locally stored short messages read through
 * SendMessageDBHelper, and offers a selection mode for deleting them. onCreate opens the database
 * and attaches the adapter, and onResume triggers a refresh. The refresh listener reloads page 1,
 * while the load-more listener appends further pages of pageSize rows. The fields isOperate,
 * ischeck and selectAll are shared by the listeners, the adapter's getView and the long-click
 * handler: a long click sets isOperate and resets ischeck, getView then shows checkboxes bound to
 * ischeck by position, and the delete button removes the checked rows from both the database and
 * list. Tapping a row outside selection mode opens ShortMessageDetalActivity with that row's map.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.db.SendMessageDBHelper;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信管理器存储类
 * 
 */
public class ShortMessageActivity extends Activity implements View.OnClickListener {
	private TextView common_title;// 头文件标题
	private ImageButton common_return;//返回按钮
	private ImageView iv_reseach_icon;
	private EditText et_reserach_content;
	private TextView tv_short_message_tish;
	private Button btn_short_message_cancle;
	private Button btn_short_message_all;
	private Button btn_short_message_delete;
	private SharedPreferencesUtil sp;
	private Context context;
	private SendMessageDBHelper messageDBHelper;
	private PullToRefreshListView lv_short_message_list;
	private MessageAdapter messageAdapter;
	private LinearLayout ll_short_message_conturl;
	/**
	 * isOperate is true while the list is in selection mode. selectAll is recomputed after each
	 * checkbox change or row tap, and is true when every position in list is checked; the
	 * select-all button reads it to decide whether to check or uncheck everything.
	 */
	private boolean isOperate = false,selectAll=false;
	/**
	 * pageNum is the 1-based page last requested. Refresh resets it to 1 and load-more increments
	 * it, so after one refresh and one load, with pageSize 15, list holds up to 30 rows.
	 */
	private int pageNum = 1, pageSize = 15;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Rows shown by the adapter, in display order. getView reads the keys photoUrl, isSend, name,
	 * content and sendTime from each map, and delete reads _id.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows checked at the moment of deletion. It is cleared on entering selection mode, on cancel
	 * and before each delete.
	 */
	private List<HashMap<String, Object>> selectList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Keyed by list position; the return and cancel handlers write 4, the value of View.INVISIBLE,
	 * for every current position.
	 */
	public HashMap<Integer, Integer> visiblecheck = new HashMap<Integer, Integer>();
	/**
	 * Checked state keyed by list position rather than by row. The long-click handler writes an
	 * entry for every current position before checkboxes are shown, and getView and the selection
	 * counts read ischeck.get(i) for each i below list.size().
	 */
	public HashMap<Integer, Boolean> ischeck = new HashMap<Integer, Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_message);
		// Views are looked up first because the adapter setup and init dereference these fields.
		findViewById();
		context = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		messageDBHelper = new SendMessageDBHelper(getApplicationContext());
		// Opened once per activity; onDestroy closes the helper's static dbInstance.
		messageDBHelper.openDatabase();
		messageAdapter = new MessageAdapter(context);
		lv_short_message_list.setAdapter(messageAdapter);
		// Only registers listeners; the first data load comes from the refresh started in
		// onResume.
		init();
	}

	private void findViewById() {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		iv_reseach_icon = (ImageView) findViewById(R.id.iv_reseach_icon);
		et_reserach_content = (EditText) findViewById(R.id.et_reserach_content);
		tv_short_message_tish = (TextView) findViewById(R.id.tv_short_message_tish);
		lv_short_message_list = (PullToRefreshListView) findViewById(R.id.lv_short_message_list);
		btn_short_message_cancle = (Button) findViewById(R.id.btn_short_message_cancle);
		btn_short_message_all = (Button) findViewById(R.id.btn_short_message_all);
		btn_short_message_delete = (Button) findViewById(R.id.btn_short_message_delete);
		ll_short_message_conturl = (LinearLayout) findViewById(R.id.ll_short_message_conturl);

	}

	private void init() {
		setTitle("手机短信", true);
		iv_reseach_icon.setOnClickListener(this);
		common_return.setOnClickListener(this);
		btn_short_message_cancle.setOnClickListener(this);
		btn_short_message_all.setOnClickListener(this);
		btn_short_message_delete.setOnClickListener(this);

		// 设置刷新监听
		lv_short_message_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 判断是否是长按出现选择框状态
				if (!isOperate) {
					// 下拉刷新时也重新加载列表
					pageNum = 1;
					// Only the first page is reloaded and list is cleared first, so rows appended
					// earlier by load-more are dropped.
					List<HashMap<String, Object>> onRefreshItems = messageDBHelper.getAllItems(pageNum, pageSize);
					list.clear();
					if (onRefreshItems != null && onRefreshItems.size() > 0) {
						list.addAll(onRefreshItems);
						if (messageAdapter == null) {
							messageAdapter = new MessageAdapter(context);
							lv_short_message_list.setAdapter(messageAdapter);
						} else {
							messageAdapter.notifyDataSetChanged();
						}
						// A short page means there is nothing further to load; for example, 8 rows
						// against a pageSize of 15 passes true and marks loading as finished.
						if (onRefreshItems.size() < pageSize) {
							// 最后一页
							lv_short_message_list.onLoadMoreComplete(true);
						} else {
							lv_short_message_list.onLoadMoreComplete(false);
						}
					} else {// 列表没数据
						// A null or empty result still notifies the adapter, so the cleared list
						// is redrawn as empty.
						messageAdapter.notifyDataSetChanged();
						lv_short_message_list.onLoadMoreComplete(true);// 没有更多数据
						if (pageNum == 1){
							lv_short_message_list.setEmptyContent("暂无任何数据");
						}

					}
				}else{//如果是处于选择删除操作
					// In selection mode, a pull leaves selection mode without reloading, and the
					// entries in ischeck are kept.
					isOperate=false;
					ll_short_message_conturl.setVisibility(View.INVISIBLE);
					messageAdapter.notifyDataSetChanged();
				}
				// Runs on both branches so the pull header always returns to its idle state.
				lv_short_message_list.onRefreshComplete();
			}
		});
		lv_short_message_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// 判断是否是长按出现选择框状态
				if (!isOperate) {
					// 上拉刷新时加载更多数据
					pageNum++;
					// The page number is advanced before the query, so this fetches the next
					// unread page.
					List<HashMap<String, Object>> onLoadItems = messageDBHelper.getAllItems(pageNum, pageSize);
					if (onLoadItems != null) {
						list.addAll(onLoadItems);
						messageAdapter.notifyDataSetChanged();
						if (onLoadItems.size() < pageSize) {
							// 最后一页
							lv_short_message_list.onLoadMoreComplete(true);
						} else {
							lv_short_message_list.onLoadMoreComplete(false);
						}
					} else {
						// Undoes the increment so that a later attempt asks for the same page
						// again.
						pageNum--;
						lv_short_message_list.onLoadMoreComplete(true);// 没有更多数据
					}
				}else{
					// Reports false so that further loads stay possible after leaving selection
					// mode.
					isOperate=false;
					ll_short_message_conturl.setVisibility(View.INVISIBLE);
					lv_short_message_list.onLoadMoreComplete(false);
					messageAdapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity comes to the foreground, including first start and return from
		// the detail screen, the list is reloaded from page 1 through the refresh listener.
		lv_short_message_list.refresh();
	}
	
	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题
	 * @param isShowReturn
	 *            返回是否可见
	 */
	protected void setTitle(String title, boolean isShowReturn) {
		common_title.setText(title);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
		}
		// Same listener that init registers, so the return button works even if setTitle runs
		// before init.
		common_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return://返回按钮监听
			// In selection mode the return button exits selection mode instead of closing the
			// screen; the control bar is hidden with GONE here, whereas cancel uses INVISIBLE.
			if (isOperate) {
				isOperate = false;
				for (int i = 0; i < list.size(); i++) {
					ischeck.put(i, false);
					visiblecheck.put(i, 4);
				}
				ll_short_message_conturl.setVisibility(View.GONE);
				messageAdapter.notifyDataSetChanged();
			}else{
				finish();
			}
			break;
		case R.id.btn_short_message_cancle://删除操作界面上的取消按钮
			isOperate = false;
			selectList.clear();
			for (int i = 0; i < list.size(); i++) {
				ischeck.put(i, false);
				visiblecheck.put(i, 4);
			}
			ll_short_message_conturl.setVisibility(View.INVISIBLE);
			messageAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_short_message_all://选择所有
			// selectAll is only read here; it is set by the checkbox and row-click handlers.
			if(selectAll){
				for (int i = 0; i < list.size(); i++) {
					ischeck.put(i, false);
				}	
			}else{
				for (int i = 0; i < list.size(); i++) {
					ischeck.put(i, true);
				}
			}
			messageAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_short_message_delete://删除选择短信
			// The first pass collects the checked rows by position. The second pass finds each
			// collected map in list with equals, then removes it from the database by _id and from
			// list.
			selectList.clear();
			for (int i = 0; i < list.size(); i++) {
				if (ischeck.get(i)) {
					selectList.add(list.get(i));
				}
			}
			for (int i = 0; i < selectList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (selectList.get(i).equals(list.get(j))) {
						try {
							// _id must be stored as an Integer for this cast. A failure for one
							// row is printed and the loop continues with the next row.
							messageDBHelper.delete((Integer)list.get(j).get("_id"));//数据库中删除
							list.remove(j);//ListView中删除
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
			// isOperate is cleared before refresh so the refresh listener takes the reload branch
			// and rebuilds list from the database.
			isOperate = false;
			lv_short_message_list.refresh();
			ll_short_message_conturl.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes and clears the helper's shared static instance that openDatabase was given in
		// onCreate.
		if(SendMessageDBHelper.dbInstance != null) {
			SendMessageDBHelper.dbInstance.close();
			SendMessageDBHelper.dbInstance = null;
		}
	}

	/**
	 * Caches the row's child views on the recycled row view through setTag, so findViewById runs
	 * only when a row is first inflated.
	 */
	class ViewHolder {
		TextView tv_short_message_from;
		TextView tv_short_message_content;
		TextView tv_short_message_time;
		TextView tv_short_message_isSend;
		ImageView iv_short_message_header;
		CheckBox chb_short_message_selector;
	}

	class MessageAdapter extends BaseAdapter {
		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its holder is stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ShortMessageActivity.this, R.layout.activity_short_message_list_item, null);
				holder.tv_short_message_from = (TextView) convertView.findViewById(R.id.tv_short_message_from);
				holder.tv_short_message_content = (TextView) convertView.findViewById(R.id.tv_short_message_content);
				holder.tv_short_message_time = (TextView) convertView.findViewById(R.id.tv_short_message_time);
				holder.tv_short_message_isSend = (TextView) convertView.findViewById(R.id.tv_short_message_isSend);
				holder.iv_short_message_header = (ImageView) convertView.findViewById(R.id.iv_short_message_header);
				holder.chb_short_message_selector = (CheckBox) convertView.findViewById(R.id.chb_short_message_selector);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag(); 
			}

			// Rows are read straight from list by position. Each key used below must be present
			// and non-null, because toString is called on each value.
			Map<String, Object> message = list.get(position);
			//获取到到患者头像，
			String photoUrl=message.get("photoUrl").toString();
			String isSend=message.get("isSend").toString();
			holder.tv_short_message_from.setText(message.get("name").toString());
			holder.tv_short_message_content.setText(message.get("content").toString());
			holder.tv_short_message_time.setText(trunTimeFormat(message.get("sendTime").toString()));
			ImageLoader.getInstance().displayImage(photoUrl,holder.iv_short_message_header);
			//判断那种状态
			holder.tv_short_message_isSend.setVisibility(View.VISIBLE);
			// The isSend code "0" shows 失败, "2" shows 草稿, and "1" hides the label.
			if ("0".equals(isSend)) {
				holder.tv_short_message_isSend.setText("失败");
			} else if ("2".equals(isSend)) {
				holder.tv_short_message_isSend.setText("草稿");
			} else if ("1".equals(isSend)) {
				holder.tv_short_message_isSend.setVisibility(View.GONE);
			}
			// The old listener is removed before setChecked, so binding a recycled row does not
			// fire the listener of the position it showed before and overwrite that position's
			// entry in ischeck.
			holder.chb_short_message_selector.setOnCheckedChangeListener(null);
			if(isOperate){//操作状态
				
				holder.chb_short_message_selector.setVisibility(View.VISIBLE);
				holder.chb_short_message_selector.setChecked(ischeck.get(position));
			}else{
				holder.chb_short_message_selector.setVisibility(View.GONE);
			}
			
			//监听CheckeBox
			holder.chb_short_message_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						ischeck.put(position, true);
					} else {
						ischeck.put(position, false);
					}
					
					// Counts the checked positions; for example, with 3 rows all checked the count
					// is 3, which equals list.size(), so selectAll becomes true.
					int lenght=0;
					for (int i=0;i<list.size();i++){
						if(ischeck.get(i)){
							lenght++;
						}
						
					}
					if (lenght==list.size()){
						selectAll=true;
					}else{
						selectAll=false;
					}
				}
			});
			
			//使ListView具备长按事件
			convertView.setOnLongClickListener(new Onlongclick());
			
			// Final copy so the anonymous click listener can reach this row's checkbox.
			final ViewHolder itemHolder=holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In selection mode, a row tap toggles its checkbox and entry in ischeck;
					// setChecked also fires the checkbox listener, which writes the same value.
					if(isOperate){
						//当是checkBox状态时
						if (itemHolder.chb_short_message_selector.isChecked()) {//如果CheckBox为选中状态
							//将改变数据源里面数据的状态
							ischeck.put(position, false);
							itemHolder.chb_short_message_selector.setChecked(false);//更改改item的check状态，将其置为反被选中状态
						} else {
							ischeck.put(position, true);
							itemHolder.chb_short_message_selector.setChecked(true);
						}
						int lenght=0;
						for (int i=0;i<list.size();i++){
							if(ischeck.get(i)){
								lenght++;
							}
							
						}
						if (lenght==list.size()){
							selectAll=true;
						}else{
							selectAll=false;
						}
						
					}else{//当是正常浏览状态时
						// The row map is wrapped under key "message" in a MyParcel, stored in a
						// Bundle as "bundleMessageList", and passed as the extra "intentBundle".
						Intent intent= new Intent(getApplicationContext(),ShortMessageDetalActivity.class);
						Bundle bundle=new Bundle();
						MyParcel parm = new MyParcel();
						HashMap<String,Object> messageListMap=new HashMap<String,Object>();
						messageListMap.put("message", message);
						parm.setMap(messageListMap);
						bundle.putParcelable("bundleMessageList", parm);
						intent.putExtra("intentBundle", bundle);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * A long click on any row enters selection mode with every position unchecked. It returns true
	 * in both branches, consuming the event so the row's click listener does not also run.
	 */
	class Onlongclick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if(!isOperate){
				isOperate=true;
				selectList.clear();
				ll_short_message_conturl.setVisibility(View.VISIBLE);
				for (int i = 0; i < list.size(); i++) {
					ischeck.put(i, false);
				}
				messageAdapter.notifyDataSetChanged();
				return true;
			}else{
				return true;
			}
			
		}
	}
	
	/**
	 * 将时间按时间段转变为显示
	 * 
	 * @param time
	 * @return
	 */
	public String trunTimeFormat(String time) {
		// Array index 0 is Monday. Calendar.DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so
		// (day + 5) % 7 maps Sunday (1) to 6, 星期天, and Monday (2) to 0, 星期一.
		String[] week = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
		SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendarCurrent = Calendar.getInstance();
		Date parsetime = null;
		try {
			// On a parse failure the stack trace is printed and parsetime stays null.
			parsetime = formatAll.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendarReceive = Calendar.getInstance();
		calendarReceive.setTime(parsetime);
		//今天的时间
		Calendar today = Calendar.getInstance();
		// Midnight today; set leaves the millisecond field as it is.
		today.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		//昨天的时间
		Calendar yestoday = Calendar.getInstance();
		// Midnight yesterday; on the 1st of a month, day 0 rolls back to the last day of the
		// previous month because Calendar is lenient by default.
		yestoday.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);
		//本周第一天（星期天）的时间
		Calendar currentWeek = Calendar.getInstance();
		// Sunday midnight of the current week: day of month minus DAY_OF_WEEK plus 1; for example,
		// on Wednesday the 10th (DAY_OF_WEEK 4) this gives the 7th.
		currentWeek.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH) - calendarCurrent.get(Calendar.DAY_OF_WEEK) + 1, 0, 0, 0);

		// Times after midnight today become 今天 plus the clock time, and times within yesterday
		// become 昨天. Older times within this week become a weekday name, but only once today is
		// past Monday (DAY_OF_WEEK above 2).
		if (calendarReceive.after(today)) {// 今天
			time = "今天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		} else if (calendarReceive.before(today) && calendarReceive.after(yestoday)) {// 昨天
			time = "昨天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		} else if (calendarCurrent.get(Calendar.DAY_OF_WEEK) > 2 && calendarReceive.before(yestoday) && calendarReceive.after(currentWeek)) {// 本周
			// DAY_OF_WEEK从星期天(1)开始，数组从星期一开始
			time = week[(calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7] + " " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		}

		// Times matching none of the branches are returned as the original input string.
		return time;

	}
}
