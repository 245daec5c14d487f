/*
 * Shows a pull-to-refresh list of health advisers and lets the user search them, open one, or ask
 * to be linked to one. List requests go through ChooseAdministratorService, and their results come
 * back as a ChooseAdministratorEvent to onEvent, which fills the shared list that the inner
 * adapter draws. The fields pagenum, page, isLoadMore and searchName are shared by the refresh,
 * load-more, search and event paths, and onEvent reads them to decide whether to replace or append
 * rows and whether more pages may exist. Each row's free-get button posts a mobileAddRelationship
 * request through AsyncHttp, and its result code is passed as a Message to the Handler built in
 * getView, which shows a toast or marks the row pending.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ChooseAdministratorService;
import com.fenmebex.ykhealthhouse.db.ChoosedAdministratorDBHelper;
import com.fenmebex.ykhealthhouse.event.ChooseAdministratorEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 
 * 路径：找顾问主Activity
 */
public class ChooseAdministratorActivity extends RoboActivity implements
		View.OnClickListener {

	/**
	 * Message codes for the free-get Handler; each AsyncHttp status code maps to one of these as
	 * msg.what.
	 */
	public static final int FREE_RESULT_0 = 10006;
	public static final int FREE_RESULT_1 = 10005;
	public static final int FREE_RESULT_3 = 10007;
	public static final int FREE_RESULT_4 = 10004;
	public static final int FREE_RESULT_5 = 10009;
	public static final int HEAD_RESULT = 10008;
	private Handler handler;// 免费获取用的handler
	private ChooseAdministratorAdapter adapter; // 适配器
	private Context context; // 应用程序上下文
	// 标题栏
	@InjectView(R.id.ib_common_return)
	private ImageButton common_return; // 返回键

	@InjectView(R.id.tv_common_title_text)
	private TextView common_title; // 标题文字
	@InjectView(R.id.et_adminreserach_content)
	private EditText et_adminreserach_content; // 搜索内容
	@InjectView(R.id.ib_adminreserach_icon)
	private ImageButton ib_adminreserach_icon; // 搜索按钮
	@InjectView(R.id.lv_administrator_list)
	// 下拉刷新和上拉加载更多列表
	private PullToRefreshListView lv_administrator_list;

	@InjectView(R.id.vsLoadView)
	private ViewStub vsLoadView; // 点击查询搜索结果用的ViewStub

	// 用户名和密码信息
	private String userName; // 用户名
	private String pwd; // 密码
	private String searchName = ""; // 搜索关键字
	private String personMemberId = ""; // 用户ID
	private String expertName = "";
	/**
	 * Holds pagenum from before a load-more, so that an empty response can roll pagenum back to
	 * it.
	 */
	private int page = 0; // 页标
	/**
	 * Number of pages loaded so far; a load-more fetches this page after incrementing it, and a
	 * refresh fetches pagenum times pagesize rows from page 1.
	 */
	private int pagenum = 1; // 默认起始页数
	private int pagesize = 10; // 默认每页显示的条数
	private int studioSize = 0; // studioList的长度
	private int position = 0;
	private int size = 0;
	private int top = 0;
	private boolean isLoadMore; // 上拉是否加载更多
	private boolean isReturn = false;

	private ChooseAdministratorService chooseAdministratorService; // 接口调用
	private SharedPreferencesUtil sp;

	// 排序字段
	private String orderColumn = "applyStatu";
	private String orderBy = "asc"; // 排序方式，取值有asc和desc两种值

	private final String TAG = getClass().getSimpleName(); // 初始化子类名
	/**
	 * The one backing list for the adapter; onEvent clears or appends to it, and adapter.setList
	 * is handed this same object.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chooseadministrator);
		context = this;
		init(); // 初始化
	}

	/**
	 * 功能描述:初始化
	 */
	private void init() {
		// 注册EventBus
		try {
			// If registration fails the error is only logged, and onEvent then never receives list
			// results.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus"
					+ "    error");
		}
		// False here so that the first response replaces the list instead of appending to it.
		isLoadMore = false; // 跳转页面后重置状态
		// 初始化sp
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// 从SharedPreferences中获取用户名或密码
		userName = sp.getString("userName", "");
		sp.getString("userId", "");
		// Decrypt returning null leaves pwd null, and null is then sent with every request.
		byte[] temp = Encryption.Decrypt(sp.getString("pwd", ""));
		if (temp != null) {
			pwd = new String(temp);
		}
		// vsLoadView未显示时加载
		if (!vsLoadView.isShown()) {
			// Inflating the stub shows the loading view during the first load; later setVisibility
			// calls on the inflated ViewStub are forwarded by Android to the inflated layout.
			vsLoadView.inflate();
		}
		personMemberId = sp.getString("userId", "");
		// 初始化接口调用
		if (chooseAdministratorService == null) {
			// Created only once, even if init runs again.
			chooseAdministratorService = new ChooseAdministratorService();
		}
		// 初始化adapter
		adapter = new ChooseAdministratorAdapter(this, list);
		// 设置PullToRefreshListView的一系列操作
		setListView();
	}

	/**
	 * 功能描述:设置PullToRefreshListView的刷新监听、加载更多监听和适配器
	 */
	private void setListView() {
		// 刷新
		lv_administrator_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 执行刷新操作
				listRefresh();
			}
		});
		// 加载更多
		lv_administrator_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// 执行加载更多
				isLoadMore = true;
				// Example: after a refresh pagenum is 1, so this sets page to 1 and pagenum to 2,
				// and getDataList asks for page 2, rows 11 to 20.
				page = pagenum;
				pagenum++;
				getDataList();
			}
		});
		// 设置适配器
		lv_administrator_list.setAdapter(adapter);

	}

	/**
	 * 功能描述:刷新
	 */
	protected void listRefresh() {
		isLoadMore = false; // 重置下拉刷新状态
		// page equals pagenum on refresh, so the rollback in onEvent on an empty result leaves
		// pagenum unchanged.
		page = pagenum;
		if (pagenum < 1) {
			pagenum = 1;
		}
		// 请求接口获取数据
		getDataList();
	}

	/**
	 * 
	 * 功能描述:请求接口获取数据
	 */
	private void getDataList() { // 判断是否是上拉加载更多.上拉获取出最后一页面数据就行.
		if (isLoadMore) {
			// The two service overloads differ only in whether searchName is sent as a filter.
			if (TextUtils.isEmpty(searchName)) {
				chooseAdministratorService.getDataList(userName, pwd, pagenum,
						pagesize, personMemberId, orderColumn, orderBy); // 获取数据列表
			} else {
				chooseAdministratorService.getDataList(userName, pwd, pagenum,
						pagesize, personMemberId, searchName, orderColumn,
						orderBy);
			}

		} else { // 获取全部数据
			if (TextUtils.isEmpty(searchName)) {
				// Reloads every page already shown in one request, e.g. pagenum 3 and pagesize 10
				// ask for 30 rows from page 1, so onEvent can replace the whole list at once.
				chooseAdministratorService.getDataList(userName, pwd, 1,
						pagenum * pagesize, personMemberId, orderColumn,
						orderBy);
			} else {
				chooseAdministratorService.getDataList(userName, pwd, 1,
						pagenum * pagesize, personMemberId, searchName,
						orderColumn, orderBy);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set again on every resume, and the list refreshes each time the screen
		// comes back into view, such as on return from the detail screen.
		setTitle("找顾问", true);

		ib_adminreserach_icon.setOnClickListener(this);
		common_return.setOnClickListener(this);

		setOnlistener();

		// 自动刷新
		lv_administrator_list.refresh();
	}

	/**
	 * 
	 * 功能描述:设置点击进入顾问详情页
	 */
	private void setOnlistener() {
		// 注册点击事件
		lv_administrator_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(ChooseAdministratorActivity.this,
								DoctorInfoDetail.class);

						// Positions in this list are offset by one, with position 0 not being a
						// data row, so arg2 - 1 indexes the adapter's list.
						String expertId = adapter.getList().get(arg2 - 1)
								.get("expertId");
						String studioId = adapter.getList().get(arg2 - 1)
								.get("studioId");
						String isMemberRelation = adapter.getList()
								.get(arg2 - 1).get("isMemberRelation");
						String applyStatu = adapter.getList().get(arg2 - 1)
								.get("applyStatu");
						// The detail screen receives the row's relation and apply status together
						// with the stored credentials.
						intent.putExtra("healthguide", "on");
						intent.putExtra("isMemberRelation", isMemberRelation);
						intent.putExtra("applyStatu", applyStatu);
						intent.putExtra("studioId", studioId);
						intent.putExtra("expertId", expertId);
						intent.putExtra("userName", userName);
						intent.putExtra("pwd", pwd);
						startActivity(intent);
					}
				});

	}

	/**
	 * 功能描述:设置标题
	 * 
	 * @param content
	 *            需要显示的标题文字
	 * @param showReturn
	 *            是否显示返回键
	 * 
	 */
	protected void setTitle(String content, boolean showReturn) {
		common_title.setText(content);
		// With showReturn false the return button is hidden; otherwise it gets this activity as
		// its click listener.
		if (!showReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setOnClickListener(this);
		}
	}

	// 监听接口调用结束方法
	public void onEvent(ChooseAdministratorEvent event) {
		HashMap<String, Object> resultMap = event.getMap();

		if (resultMap != null) {
			String str = (String) resultMap.get("statu");

			// Only statu "1" counts as success; any other value, or a null map, falls through to
			// an error text.
			if ("1".equals(str)) {

				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> studios = (ArrayList<HashMap<String, String>>) resultMap
						.get("studios");

				// 返回的studios集合是否为空
				if (studios != null && studios.size() != 0) {
					// 若不是加载更多,则清空原有的数据
					if (!isLoadMore) {
						list.clear();
					}
					list.addAll(studios);

					adapter.setList(list);
					// 将数据设置给PullToRefreshListView
					adapter.notifyDataSetChanged();
				} else {
					// 设置空集合时显示的文字
					pagenum = page;
					lv_administrator_list.setEmptyContent("暂无健康顾问");
				}

				// A full page, studios.size() equal to pagesize, means more rows may exist; a
				// short or empty page passes true, which the list takes as no more to load.
				if (isLoadMore) {
					// 判断该页面是否获取满数量
					if (studios != null && studios.size() == pagesize) {
						// 满一页,可以继续加载更多
						lv_administrator_list.onLoadMoreComplete(false);
					} else {
						// 不满一页,设置不可加载更多
						lv_administrator_list.onLoadMoreComplete(true);
					}
				} else {
					// 刷新状态下加载更多默认为可以加载更多
					lv_administrator_list.onLoadMoreComplete(false);
				}
				// 结束刷新
				lv_administrator_list.onRefreshComplete();
				// 设置刷新的进度条圆圈消失
				vsLoadView.setVisibility(View.GONE);
			} else { // 当statu不为1时
				// 设置空集合时显示的文字
				lv_administrator_list
						.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				// The failure paths also end both loading states and hide the loader, so the list
				// does not stay stuck in a spinner.
				lv_administrator_list.onLoadMoreComplete(false);
				lv_administrator_list.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}
		} else {
			// 设置空集合时显示的文字
			lv_administrator_list.setEmptyContent(getString(R.string.net_canot_touse));
			lv_administrator_list.onLoadMoreComplete(false);
			lv_administrator_list.onRefreshComplete();
			vsLoadView.setVisibility(View.GONE);
		}
	}

	// 监听各个按钮的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索按钮
		case R.id.ib_adminreserach_icon:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			// 获取搜索框内的文本
			searchName = et_adminreserach_content.getText().toString().trim();
			// 判断搜索框内文本是否为空
			if (!TextUtils.isEmpty(searchName)) {
				// A new search starts from page 1 and calls the service directly rather than
				// through getDataList, showing the loader while it waits.
				list.clear();
				adapter.notifyDataSetChanged();
				pagenum = 1;
				// 显示加载视图
				vsLoadView.setVisibility(View.VISIBLE);

				chooseAdministratorService.getDataList(userName, pwd, pagenum,
						pagesize, personMemberId, searchName, orderColumn,
						orderBy);
			}
			break;
		// 返回按钮
		case R.id.ib_common_return:
			// 判断是否点击了搜索按钮
			if (!TextUtils.isEmpty(searchName)) {
				pagenum = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				searchName = "";
				vsLoadView.setVisibility(View.VISIBLE); // "正在加载" 在服务器获取资源时显示
				chooseAdministratorService.getDataList(userName, pwd, pagenum,
						pagesize, personMemberId, orderColumn, orderBy); // 获取数据列表

			} else { // 如果没有点击，跳转到serviceMainActivity里面了
				// With no search active, leaving opens ServiceMainActivity and finishes this one.
				Intent intent = new Intent(this, ServiceMainActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 设置标题栏的返回键为android的返回键
	@Override
	public void onBackPressed() {
		// Routes the system back key through the return button, so back also clears an active
		// search before leaving.
		common_return.performClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 解绑
		EventBus.getDefault().unregister(this);
		// The helper instance is static, so it is closed and its reference cleared when this
		// screen is destroyed.
		if (ChoosedAdministratorDBHelper.dbInstance != null) {
			ChoosedAdministratorDBHelper.dbInstance.close();
			ChoosedAdministratorDBHelper.dbInstance = null;
		}
	}

	// ViewHolder
	class ViewHolder {
		// 头像
		CycleImageView iv_administrator_pic;
		// 顾问姓名
		TextView tv_administrator_name;
		// 顾问级别
		TextView tv_administrator_grade;
		// 顾问所属医院
		TextView tv_administrator_hospital;
		// 满足条件的4个字显示
		TextView tv_administrator_freetoget;
		// 免费获取布局
		LinearLayout ll_administrator_freetoget;
		// 获取状态图标
		ImageView chb_administrator_get;
	}

	// Adapter
	class ChooseAdministratorAdapter extends BaseAdapter {

		/**
		 * 操作的数据源
		 */
		private List<HashMap<String, String>> list;

		/**
		 * 应用程序上下文
		 */
		private Context context;

		/**
		 * 初始化数据的方法
		 */
		public ChooseAdministratorAdapter(Context context,
				List<HashMap<String, String>> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		public void setList(List list) {
			// A null argument is ignored and the current list is kept.
			if (list != null) {
				this.list = list;
			}

		}

		public List<HashMap<String, String>> getList() {
			return list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the rows have no stable ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; recycled views reuse their
			// ViewHolder from the tag.
			if (convertView == null) {
				convertView = View.inflate(ChooseAdministratorActivity.this,
						R.layout.activity_chooseadministrator_item, null);
				holder = new ViewHolder();
				holder.iv_administrator_pic = (CycleImageView) convertView
						.findViewById(R.id.iv_administrator_pic);
				holder.tv_administrator_name = (TextView) convertView
						.findViewById(R.id.tv_administrator_name);
				holder.tv_administrator_grade = (TextView) convertView
						.findViewById(R.id.tv_administrator_grade);
				holder.tv_administrator_hospital = (TextView) convertView
						.findViewById(R.id.tv_administrator_hospital);
				holder.ll_administrator_freetoget = (LinearLayout) convertView
						.findViewById(R.id.ll_administrator_freetoget);
				holder.chb_administrator_get = (ImageView) convertView
						.findViewById(R.id.chb_administrator_get);
				holder.tv_administrator_freetoget = (TextView) convertView.findViewById(
						R.id.tv_administrator_freetoget);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// studio表示第position条数据
			final HashMap<String, String> studio = list.get(position);

			// 打印isMemberRelation值
			System.out.println(studio.get("isMemberRelation"));

			// 顾问级别
			holder.tv_administrator_grade.setText(studio.get("expertTypeName"));
			// 顾问姓名
			holder.tv_administrator_name.setText(studio.get("expertName"));
			holder.ll_administrator_freetoget.setTag((Integer) position);

			String applyStatu = studio.get("applyStatu");
			String isMemberRelation = studio.get("isMemberRelation");

			// 判断获取状态
			if (isMemberRelation != null) {
				// isMemberRelation "1" means already linked and takes precedence over applyStatu;
				// otherwise applyStatu "0" shows free-get and "2" shows pending review.
				if (isMemberRelation.equals("1")) {
					holder.chb_administrator_get.setBackground(getResources()
							.getDrawable(R.drawable.choose_adinistrator_get));
					holder.tv_administrator_freetoget.setText("已获取");
					holder.ll_administrator_freetoget.setClickable(false);
				} else if (applyStatu != null){
					// 判断0 可免费获取
					if (applyStatu.equals("0")) {
						holder.chb_administrator_get.setBackground(getResources()
								.getDrawable(R.drawable.choose_adinistrator_none));
						holder.tv_administrator_freetoget.setText("免费获取");
					} else
					// 判断2 审核中
					if (applyStatu.equals("2")) {
						holder.chb_administrator_get.setBackground(getResources()
								.getDrawable(R.drawable.choose_adinistrator_wait));
						holder.tv_administrator_freetoget.setText("待审核");
						holder.ll_administrator_freetoget.setClickable(false);
					}
				}
			}

			// 顾问所属医院
			String orgHospital = studio.get("orgHospital");
			// A hospital value of the literal text "null" is shown as a single space.
			if (orgHospital.equals("null")) {
				holder.tv_administrator_hospital.setText(" ");
			} else {
				holder.tv_administrator_hospital.setText(orgHospital);
			}

			final String expertName = studio.get("expertName");
			String photoUrl = studio.get("photoUrl");
			final String expertId = studio.get("expertId");
			final String studioId = studio.get("studioId");

			// 设置头像
			ImageLoader.getInstance().displayImage(photoUrl,
					holder.iv_administrator_pic);

			final ViewHolder viewHolder = holder;
			// 免费获取点击事件
			holder.ll_administrator_freetoget
					.setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View arg0) {
							// The request carries the stored credentials and this row's studioId.
							HashMap<String, Object> requestParam = new HashMap<String, Object>();
							requestParam.put("userName", userName);
							requestParam.put("pwd", pwd);
							requestParam.put("studioId", studioId);
							MyParcel parm = new MyParcel();
							parm.setMap(requestParam);
							AsyncHttp ah = new AsyncHttp(
									"mobileAddRelationship", parm, 1) {

								@Override
								public void onSuccess(Object reult) {

									String statusStr = ((HashMap<String, String>) reult)
											.get("statu");
									// statu must be a numeric string in byte range, or parseByte
									// throws.
									byte status = Byte.parseByte(statusStr);

									// Codes other than 0, 1, 3, 4 and 5 send no message, so the
									// user sees nothing for them.
									switch (status) {
									// 1.发送成功
									case 1:
										Message msg = Message.obtain();
										// The row's data travels with the message so the handler
										// can mark that adviser as pending.
										msg.obj = studio;
										msg.what = FREE_RESULT_1;
										handler.sendMessage(msg);
										break;
									case 0:
										handler.sendEmptyMessage(FREE_RESULT_0);
										break;
									case 3:
										handler.sendEmptyMessage(FREE_RESULT_3);
										break;
									case 4:
										handler.sendEmptyMessage(FREE_RESULT_4);
										break;
									case 5:
										// 正在审核...
										handler.sendEmptyMessage(FREE_RESULT_5);
										break;

									}
								}

								@Override
								public void onFail(Object reult) {
								}
							};
							ah.execute();
						}
					});
			// Set after setOnClickListener because that call makes the view clickable again and
			// overrides the setClickable(false) above. Example: isMemberRelation "0" with
			// applyStatu "2" is not clickable, while a null isMemberRelation stays clickable
			// whatever the status.
			holder.ll_administrator_freetoget.setClickable(!(isMemberRelation != null
					&& (isMemberRelation.equals("1") || "2".equals(applyStatu))));

			// A new Handler is made on every getView and stored in the shared field, so the most
			// recent one handles all results; it is created on the thread running getView, and its
			// messages are handled there.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// 发送失败
					case FREE_RESULT_0:
						Toast.makeText(getApplicationContext(), "发送失败",
								Toast.LENGTH_SHORT).show();
						break;

					// 1.发送成功
					case FREE_RESULT_1:
						@SuppressWarnings("unchecked")
						HashMap<String, String> item = (HashMap<String, String>) msg.obj;
						// 改变事件
						item.put("applyStatu", "2");
						adapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), "发送成功，待审核···",
								Toast.LENGTH_SHORT).show();
						break;

					// 3.与此顾问已是会员
					case FREE_RESULT_3:
						Toast.makeText(getApplicationContext(),
								"您与 此顾问已是会员关系", Toast.LENGTH_SHORT).show();
						break;

					// 4.顾问已拒绝
					case FREE_RESULT_4:
						Toast.makeText(getApplicationContext(), "顾问已拒绝",
								Toast.LENGTH_SHORT).show();
						break;
					// 5.正在审核...
					case FREE_RESULT_5:
						Toast.makeText(getApplicationContext(), "正在审核···",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};

			return convertView;
		}
	}

}
