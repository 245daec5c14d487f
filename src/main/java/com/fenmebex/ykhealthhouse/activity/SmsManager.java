/*
 * Shows a paged, pull-to-refresh list of message receivers, fetched through ContractListService
 * with the stored user name and decrypted password. Replies arrive asynchronously as
 * ContractListEvent through EventBus into onEvent, which merges each page into the list shared
 * with ContractAdapter and reports refresh and load-more completion back to the list view.
 * onResume wires the listeners and starts a refresh; tapping a row marks it as the single checked
 * row and opens SendSMS with that receiver. onPause saves the scroll offset and row count, and the
 * isReturn flag makes onEvent keep loading pages after resuming until that count is restored, then
 * scroll back.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ContractListService;
import com.fenmebex.ykhealthhouse.event.ContractListEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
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

public class SmsManager extends Activity implements View.OnClickListener {
	
	private ImageView iv_reseach_icon; // 搜索图标
	private ImageButton ib_message_return; // 返回按钮
	private EditText et_reserach_content; // 搜索输入框内容
	private PullToRefreshListView lv_admin_list; // 自定义刷新listview
	private View btn_message_list; // 查看短信列表
	private ViewStub vsLoadView; // 没有数据的视图
	private ContractAdapter adapter;
	/**
	 * Current 1-based page: reset to 1 by pull-to-refresh, raised by load-more, and stepped back
	 * in onEvent when a later page comes back empty or fails.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private String pwd;// 用户密码
	/**
	 * position, size and top are captured in onPause and used by onEvent to rebuild the same
	 * number of rows and restore the scroll offset after returning.
	 */
	private int position = 0; // 记住位置
	private int size = 0; // 记住大小
	private int top = 0; // 记住距离顶部多少距离
	private ContractListService contractListService; // 联系人业务层
	private String userName;
	/**
	 * Set in onPause and cleared in onEvent once the earlier row count is reached again.
	 */
	private boolean isReturn = false; // 是否从其它页面返回
	private final String TAG = getClass().getSimpleName();
	private RotateAnimation animationUp; // 控制图片的动画
	/**
	 * This same instance is handed to the adapter and passed back through setList, so the activity
	 * and the adapter share one backing list.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private SharedPreferencesUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_manager);

		findViewById();
		// A registration failure is only logged, and in that case no ContractListEvent would reach
		// onEvent.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, new StringBuilder(getClass().getSimpleName())
					.append("    registerEventBus    error").toString());
		}
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		if (contractListService == null) {
			contractListService = new ContractListService();
		}
		userName = sp.getString("userName", "");
		// The stored password is decrypted; if Decrypt returns null, pwd stays null and is sent as
		// null in requests.
		byte[] pwString = Encryption.Decrypt(sp.getString("pwd", ""));
		if (null != pwString) {
			// 获取本地密码
			pwd = new String(pwString);
		}
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}

		contractListService = new ContractListService();
		// The adapter starts over the still-empty list, so its checked-flag array has length zero
		// until setList is first called.
		adapter = new ContractAdapter(list);

		lv_admin_list.setAdapter(adapter);
		
		initAnimation();
		
	}

	/***
	 * 获取View
	 */
	private void findViewById() {
		ib_message_return = (ImageButton) findViewById(R.id.ib_message_return);// 返回按钮
		btn_message_list = findViewById(R.id.btn_message_list);// 短信列表
		iv_reseach_icon = (ImageView) findViewById(R.id.iv_reseach_icon);// 搜索医生图标
		et_reserach_content = (EditText) findViewById(R.id.et_reserach_content);// 搜索框
		lv_admin_list = (PullToRefreshListView) findViewById(R.id.lv_admin_list);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);// 加载没有数据的视图
	}

	/***
	 * 转化服务器返回来的时间
	 * @param dataTime 格式为 yyyy-MM-dd HH:mm:ss 的时间
	 * @return 转化后的时间文字
	 */
	public String trunTimeFormat(String dataTime){
		
		// Monday comes first here, which matches the (DAY_OF_WEEK + 5) % 7 index used below.
		String[] week = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期天"};
		SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendarCurrent = Calendar.getInstance();
		Date parsetime = null;
        try {
			parsetime = formatAll.parse(dataTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        Calendar calendarReceive = Calendar.getInstance();
        calendarReceive.setTime(parsetime);
        //获取今天0点时间
        Calendar today = Calendar.getInstance();
        today.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DATE),0, 0, 0);
        //获取昨天0点时间
        Calendar yestoday = Calendar.getInstance();
        yestoday.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DATE)-1, 0, 0, 0);
        //获得本周第一天0点时间
        Calendar currentWeek = Calendar.getInstance();
        // DATE minus DAY_OF_WEEK plus 1 lands on this week's Sunday at midnight, since
        // Calendar.SUNDAY is 1; the lenient Calendar rolls a day of zero or below into the
        // previous month.
        currentWeek.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DATE)-calendarCurrent.get(Calendar.DAY_OF_WEEK)+1, 0, 0, 0);
		
        // Times after today's midnight become "今天 HH:mm:ss", and times between yesterday's
        // midnight and today's become "昨天 HH:mm:ss"; anything not matched is returned as passed
        // in.
        if(calendarReceive.after(today)){
        	dataTime = "今天  "+ new SimpleDateFormat("HH:mm:ss").format(parsetime);
        }else if(calendarReceive.before(today)&&calendarReceive.after(yestoday)){
        	dataTime = "昨天  "+ new SimpleDateFormat("HH:mm:ss").format(parsetime);
        }else{
        	// Weekday names are used only when today is Tuesday or later and the time falls after
        	// this week's Sunday midnight but before yesterday. For example, on a Thursday,
        	// Tuesday 10:00 yields "星期二 10:00:00".
        	if(calendarCurrent.get(Calendar.DAY_OF_WEEK)>2&&calendarReceive.before(yestoday)&&calendarReceive.after(currentWeek)){
        		// The index maps Sunday (1) to 6 ("星期天"), Monday (2) to 0 and Saturday (7) to 5.
        		dataTime = week[(calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7] +" "+new SimpleDateFormat("HH:mm:ss").format(parsetime);
        	}
        }
		
		return dataTime;
	}
	
	public void login() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listeners are attached again on every resume, which replaces the previous ones.
		iv_reseach_icon.setOnClickListener(this); // 搜索事件
		ib_message_return.setOnClickListener(this); // 返回事件
		btn_message_list.setOnClickListener(this);// 短信列表事件
		
		// 设置 刷新事件
		lv_admin_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageNum = 1;
						contractListService.getContractList(userName, pwd,
								pageNum, pageSize);
					}

				});

		// 设置 加载更多事件
		lv_admin_list
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						pageNum++;
						contractListService.getContractList(userName, pwd,
								pageNum, pageSize);
					}

				});

		// 设置点击 Item 事件
		lv_admin_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Every flag is cleared before the clicked row is set, so at most one row shows as
				// checked.
				boolean ischecked[] = adapter.getCheckedList();
				int x = 0;
				for (boolean bool : ischecked) {
					if (bool) {
						adapter.setCheckedList(x, false);
					}

					x++;
				}

				// Click positions are one ahead of adapter indices, so position - 1 selects the
				// row both here and in the lookup below.
				adapter.setCheckedList(position - 1, true);
				adapter.notifyDataSetChanged();
				
				//点击item跳转到SendSms页面
				List<HashMap<String, String>> adapterList = adapter.getList();
				if(null != adapterList){
					// The receiver map is wrapped in MyParcel under "receiver" and sent with the
					// credentials, so SendSMS can send without asking for them again.
					final HashMap<String,String> receiver = adapterList.get(position-1);

						Intent toSendSMStoAdmin = new Intent(getApplicationContext(), SendSMS.class);
						Bundle bundle = new Bundle();
						MyParcel parm = new MyParcel();
						HashMap<String, Object> contractListMap = new HashMap<String, Object>();
						contractListMap.put("receiver",receiver);
						parm.setMap(contractListMap);
						bundle.putParcelable("bundleContractList", parm);
						toSendSMStoAdmin.putExtra("intentBundle", bundle);
						toSendSMStoAdmin.putExtra("userName", userName);
						toSendSMStoAdmin.putExtra("pwd", pwd);
						startActivity(toSendSMStoAdmin);
				}
			
			}
			
		});
		
		// Each resume reloads from page one; after a pause, onEvent then pages forward until the
		// saved size is reached.
		lv_admin_list.refresh();
		
	}

	/**
	 * 获取图片旋转动画
	 */
	private void initAnimation(){

		animationUp = new RotateAnimation(0f, 359f, // 首先加载动画播放完了是什么样子,0度=359度位置
				Animation.RELATIVE_TO_SELF, 0.5f, // 当前控件的x轴方式
				Animation.RELATIVE_TO_SELF, 0.5f);
		animationUp.setDuration(500); // 设置播放的时间
		animationUp.setRepeatCount(Animation.INFINITE); // 设置重复运行动画的次数
		animationUp.setInterpolator(new LinearInterpolator());// 匀速旋转
	}
	
	/**
	 * 联系人列表回调事件
	 * 
	 * @param event
	 */
	public void onEvent(ContractListEvent event) {
		vsLoadView.setVisibility(View.GONE); // 隐藏加载视图
		int receiverSize = 0; // 记录接收回来的数据集大小
		
		HashMap<String, Object> map = event.getMap();

		// A reply counts as successful only when its "statu" value is the string "1"; anything
		// else, or a null map, takes the failure branch.
		if (null != map && "1".equals(map.get("statu"))) {

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> receivers = (ArrayList<HashMap<String, String>>) map.get("receivers");
			// An empty first page shows the empty view, whose "more" link opens
			// StudiosMoreActivity. An empty later page steps pageNum back so the next load-more
			// asks for the same page again.
			if (null == receivers || receivers.size() == 0) {
				// 判断是否是第一页
				if (pageNum == 1) {
					View v = View.inflate(this.getBaseContext(), R.layout.contract_item_empty, null);
					v.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent chooseintent = new Intent(getBaseContext(), StudiosMoreActivity.class);
							startActivity(chooseintent);
						}
					});

					lv_admin_list.setEmptyContentView(v);

				} else {
					pageNum--;
				}
				lv_admin_list.onRefreshComplete();
				lv_admin_list.onLoadMoreComplete(true);

			} else {
				// 获取接收到的数据集大小
				receiverSize = receivers.size();
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map.get("receivers");
				// Page one replaces the rows and later pages append. setList then reallocates the
				// checked flags to the new size, which clears any selection.
				if (pageNum == 1) {
					list.clear();
				}
				list.addAll(newList);
				adapter.setList(list);
				// 判断 是否执行 changeData方法
				if (!isReturn) {
					adapter.notifyDataSetChanged();
				}

				// 刷新完成
				lv_admin_list.onRefreshComplete();

				//判断是否已加载全部数据
				if(receiverSize<pageSize){
					lv_admin_list.onLoadMoreComplete(true);
				}else{
					lv_admin_list.onLoadMoreComplete(false);
				}

			}

		} else {
			// A failed load-more steps the page back so the same page is asked for again.
			if (pageNum > 1) {
				pageNum--;
			}
			lv_admin_list.setEmptyContent("网络请求失败");
			lv_admin_list.onRefreshComplete();
			lv_admin_list.onLoadMoreComplete(false);
		}

		// 判断是否是从别的页面返回上来的
		if (isReturn) {
			// If the pause recorded 40 rows, the reloaded pages give 15, then 30, then 45. The
			// third page reaches the saved count, so the list is redrawn and scrolled to the saved
			// position and offset. A failed or empty reply leaves receiverSize at 0, which also
			// ends the restore.
			if (adapter.getList().size() < size && receiverSize >= pageSize) {
				lv_admin_list.loadMore();
			} else {
				isReturn = false;
				adapter.notifyDataSetChanged(); // 更新数据集
				lv_admin_list.setSelectionFromTop(position, top);
			}

		}

	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ib_message_return:  //返回事件
			// The keyboard is hidden before finish so it does not stay open over the previous
			// screen.
			UIHelper.hideKeyboard(this, getCurrentFocus());
			finish();
			break;
			
			
		case R.id.btn_message_list:  //短信息列表事件
			Intent intent = new Intent(getApplicationContext(),
					ShortMessageActivity.class);
			startActivity(intent);
			break;
			
		default:
			break;
		}
		
	}
	
	
	/**
	 * Keeps a reference to the rows and a parallel array of checked flags. getView indexes both
	 * arrays with the same position, so their lengths must match; setList keeps them in step.
	 */
	class ContractAdapter extends BaseAdapter {
		private List<HashMap<String, String>> list;
		private boolean[] ischeckedList;

		public ContractAdapter(List<HashMap<String, String>> list) {
			this.list = list;
			ischeckedList = new boolean[list.size()];
		}

		/**
		 * Returns the live array, so callers that change it affect what getView draws.
		 */
		public boolean[] getCheckedList() {
			return ischeckedList;
		}

		public void setCheckedList(int index, boolean flags) {
			ischeckedList[index] = flags;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return list == null ? 0 : list.size();
		}

		public void setList(List<HashMap<String, String>> list) {
			if (null != list) {
				this.list = list;
				this.ischeckedList = new boolean[list.size()];
			}
		}

		public List<HashMap<String, String>> getList() {
			return list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(SmsManager.this, R.layout.sms_administrator_list_item, null);
				holder = new ViewHolder();
				holder.tv_doc_header = (ImageView) convertView.findViewById(R.id.docotor_header);
				holder.tv_admin_grade = (TextView) convertView.findViewById(R.id.tv_admin_grade);
				holder.tv_admin_name = (TextView) convertView	.findViewById(R.id.tv_admin_name);
				holder.tv_from_hospital = (TextView) convertView.findViewById(R.id.tv_from_hospital);
				holder.tv_admin_studio_name = (TextView) convertView.findViewById(R.id.tv_admin_studio_name);
				holder.chb_img = (CheckBox) convertView.findViewById(R.id.chb_img);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//绑定显示数据
			final Map<String, String> receiver = list.get(position);

			ImageLoader.getInstance().displayImage(receiver.get("photoUrl"),holder.tv_doc_header);
			holder.tv_admin_grade.setText(!TextUtils.isEmpty(receiver.get("receiverTypeName")) ?  receiver.get("receiverTypeName") : "");
			holder.tv_admin_name.setText(!TextUtils.isEmpty(receiver.get("name")) ?  receiver.get("name") : "");
			holder.tv_admin_studio_name.setText(!TextUtils.isEmpty(receiver.get("studioName")) ?  receiver.get("studioName") : "");

			// Relies on the flags array being at least as long as the list; that holds because
			// setList rebuilds it whenever rows are added.
			holder.chb_img.setChecked(ischeckedList[position]);
			String hospital = receiver.get("orgHospital");
			// Besides empty values, the literal text "null" is treated as a missing hospital and
			// shown as a blank.
			if (!TextUtils.isEmpty(hospital) && !hospital.equals("null")) {
				holder.tv_from_hospital.setText(hospital);
			}else{
				holder.tv_from_hospital.setText(" ");
			}

			//为头像添加 点击事件,并传递数据
			holder.tv_doc_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toDoctorInfo = new Intent(SmsManager.this, StudioViewer.class);
					toDoctorInfo.putExtra("studioId", receiver.get("receiverId")); // 跳转时传递 studioId
					startActivity(toDoctorInfo);
				}
			});
			return convertView;
		}
	}


	class ViewHolder {
		TextView tv_admin_name; // 联系人姓名
		TextView tv_admin_grade; // 联系人等级
		TextView tv_from_hospital; // 联系人所属医院
		TextView tv_admin_studio_name; // 联系人所属工作室
		ImageView tv_doc_header; // 联系人头像
		CheckBox chb_img;// 医生选择
	}

	@Override
	public void onPause() {
		super.onPause();
		isReturn = true;// 当生命周期调用onPause时，就将这个初始值赋为true
		// 获取listView 的第一个可见元素的 top
		View v = lv_admin_list.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		position = lv_admin_list.getFirstVisiblePosition(); // 记住此时的位置
		size = adapter.getList().size(); // 记住数据集大小

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
}
