/*
 * Shows a paged, searchable list of studio rows and lets the user favourite a studio or apply to
 * join it. Opening, pull refresh, load more, search and clearing a search all call
 * ChooseAdministratorService.getDataList. The answer comes back through EventBus into onEvent,
 * which fills the shared list and ends the list view's refresh and load-more states. pagenum,
 * page, isLoadMore, isSearching and searchName are shared between the request paths and onEvent,
 * so each path sets them before it calls the service. Each row's favourite and apply buttons send
 * their own AsyncHttp request and write the outcome back into that row's map before redrawing.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 描述: 找顾问更多
 */
public class StudiosMoreActivity extends Activity implements View.OnClickListener{

	public static final int FREE_RESULT_1 = 10005;
	public static final int FREE_RESULT_4 = 10004;
	public static final int HEAD_RESULT = 10008; 
	public static final int FREE_RESULT_0 = 10006;
	public static final int FREE_RESULT_3 = 10007;
	public static final int FREE_RESULT_5 = 10009;
	private MoreStudiosAdapter adapter;
	/**
	 * Empty means an unfiltered listing. A non-empty value makes every paging and refresh request
	 * carry this term, and makes the return button clear the search instead of closing the screen.
	 */
	private String searchName = "";

	private EditText et_adminreserach_content;

	private PullToRefreshListView lv_administrator_list;
	private Handler handler;
	private Context context;
	/**
	 * Decides in onEvent whether results replace the list (refresh) or are appended (load more).
	 */
	private boolean isLoadMore;// 是否加载更多
	private ChooseAdministratorService chooseAdministratorService;
	private SharedPreferencesUtil sp;
	private String userName;
	private String pwd;
	private String personMemberId = "";// 申请人的id
	/**
	 * 是否正在执行搜索
	 */
	private boolean isSearching;
	/**
	 * Page to fall back to: onEvent copies it back into pagenum when a request returns no rows.
	 */
	private int page = 0;
	/**
	 * Number of pages loaded so far, starting at 1. Load more requests this page, and refresh uses
	 * it to size a single reload.
	 */
	private int pagenum = 1;// 页
	private int pagesize = 10;// 条
	/**
	 * Sort column and direction are sent with every request.
	 */
	private String orderColumn = "applyStatu";
	private String orderBy = "asc";

	private final String TAG = this.getClass().getSimpleName();
	/**
	 * The same instance is handed to the adapter, so clearing or filling it here changes what the
	 * list shows once notified.
	 */
	private List<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Kept so the return button can hide the empty-result view when it clears a search.
	 */
	private View mEmptyView;
	private ViewStub vsLoadView;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_doctor);
		// findView must run before init, because init and setListView use the views it looks up.
		findView();
		this.context = this;
		init(); 
	};

	private void findView() {
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		et_adminreserach_content = (EditText) findViewById(R.id.et_adminreserach_content);
		lv_administrator_list = (PullToRefreshListView) findViewById(R.id.lv_administrator_list);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);

	}

	// 公共标题栏 返回按钮
	private ImageButton common_return;

	private void init() {
		try {
			// If registration fails, the error is only logged and onEvent will never receive
			// results.
			EventBus.getDefault().register(this);
		} catch (Exception e1) {
			Log.i(TAG	, this.getClass().getSimpleName() + "    registerEventBus    error");
		}
		isLoadMore = false;// 是否加载更多
		// Starts true, so searc ignores input until the first result reaches onEvent and resets
		// it.
		isSearching = true;// 搜索情况
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		// If decryption returns null, pwd stays null and is sent as null in every request.
		byte[] bt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (bt != null) {
			pwd = new String(bt);
		}
		// The stub is inflated once. Later setVisibility calls on the stub show or hide the
		// inflated loading view.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		personMemberId = sp.getString("userId", "");
		if (chooseAdministratorService == null) {
			chooseAdministratorService = new ChooseAdministratorService();
		}
		adapter = new MoreStudiosAdapter(StudiosMoreActivity.this, list);
		setListView();
	}

	private void setListView() {

		lv_administrator_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				listRefresh();
			}
		});
		lv_administrator_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			/**
			 * 加载更多
			 */
			@Override
			public void onLoadMore() {
				// Example: with pagenum 1, page becomes 1 and pagenum 2, so page 2 is requested.
				// If it comes back empty, onEvent resets pagenum to 1.
				isLoadMore = true;
				page = pagenum;
				pagenum++;
				getDataList();
			}
		});
		et_adminreserach_content
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							searc();
						}
						// Every editor action is consumed, but only the search action starts a
						// search.
						return true;
					}
				});
		findViewById(R.id.ib_adminreserach_icon).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						searc();
					}
				});
		lv_administrator_list.setAdapter(adapter);
	}

	/**
	 * 搜索
	 */
	private void searc() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive())
			inputMethodManager.hideSoftInputFromWindow(
					et_adminreserach_content.getApplicationWindowToken(), 0);
		searchName = et_adminreserach_content.getText().toString().trim();
		// An empty term, or a request still in flight, leaves the current list untouched.
		// Otherwise the list is cleared and paging restarts from page 1.
		if (!TextUtils.isEmpty(searchName) && !isSearching) {
			list.clear();
			adapter.notifyDataSetChanged();
			pagenum = 1;
			// Setting page to 1 means an empty search result restores pagenum to 1 in onEvent.
			page = 1;
			isSearching = true;
			vsLoadView.setVisibility(View.VISIBLE);
			chooseAdministratorService.getDataList(userName, pwd, pagenum,
					pagesize,personMemberId, searchName, orderColumn, orderBy);
		}
	}

	protected void listRefresh() {
		isLoadMore = false;
		// Remembering pagenum here lets onEvent restore it if the reload returns nothing.
		page = pagenum;
		if (pagenum < 1) {
			pagenum = 1;
		}
		getDataList();
	}

	/**
	 * Load more fetches page pagenum with pagesize rows. Refresh fetches from page 1 with pagenum
	 * * pagesize rows, so everything loaded so far comes back in one call: pagenum 3 with pagesize
	 * 10 asks for page 1 with 30 rows. The overload with searchName is used whenever a search term
	 * is set.
	 */
	private void getDataList() {
		if (isLoadMore) {
			if (TextUtils.isEmpty(searchName)) {
				chooseAdministratorService.getDataList(userName, pwd, pagenum,
						pagesize,personMemberId, orderColumn, orderBy);
			} else {
				chooseAdministratorService.getDataList(userName, pwd, pagenum,
						pagesize,personMemberId, searchName, orderColumn, orderBy);
			}
		} else {
			if (TextUtils.isEmpty(searchName)) {
				chooseAdministratorService.getDataList(userName, pwd, 1,
						pagenum * pagesize,personMemberId, orderColumn, orderBy);
			} else {
				chooseAdministratorService.getDataList(userName, pwd, 1,
						pagenum * pagesize,personMemberId, searchName, orderColumn, orderBy);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		setTitle("找顾问", true);
		common_return.setOnClickListener(this);
		// The refresh listener set in setListView is what routes a pull refresh into listRefresh.
		lv_administrator_list.refresh();
	};

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the return button so that an active search is cleared before the
		// screen closes.
		common_return.performClick();
	}

	/**
	 * 
	 * 描述: 设置头部标题栏，是否显示返回键
	 */
	protected void setTitle(String s, boolean b) {
		if (!b) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
		}
		common_return.setOnClickListener(this);
	} 

	public void onEvent(ChooseAdministratorEvent event) {
		HashMap<String, Object> map = event.getMap();
		// Reset on every answer, success or not, so a new search may start.
		isSearching = false;
		if (map != null) {
			String statu = (String) map.get("statu");
			// Only statu "1" is treated as success, and its rows are read from "studios".
			if ("1".equals(statu)) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> listCount = (ArrayList<HashMap<String, String>>) map.get("studios");
				if (listCount == null || listCount.size() == 0) {
					// Undoes the page increment made by load more. Rows already shown stay in the
					// list.
					pagenum = page;
					mEmptyView = lv_administrator_list.setEmptyContent("搜索结果为空");
				} else {
					// Refresh replaces the rows, while load more appends them.
					if (!isLoadMore) {
						list.clear();
					}
					list.addAll(listCount);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
				if (isLoadMore) {
					// Only a load more that returned exactly pagesize rows passes false. A short
					// or empty page passes true, for example 7 rows when pagesize is 10.
					if (listCount != null && listCount.size() == pagesize) {
						lv_administrator_list.onLoadMoreComplete(false);
					} else {
						lv_administrator_list.onLoadMoreComplete(true);
					}
				} else {
					lv_administrator_list.onLoadMoreComplete(false);
				}
				lv_administrator_list.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			} else {
				// A non-success statu shows the fetch-failure text.
				mEmptyView = lv_administrator_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				lv_administrator_list.onLoadMoreComplete(false);
				lv_administrator_list.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}
		} else {
			// A null map shows the network-unavailable text.
			mEmptyView = lv_administrator_list.setEmptyContent(getString(R.string.net_canot_touse));
			lv_administrator_list.onLoadMoreComplete(false);
			lv_administrator_list.onRefreshComplete();
			vsLoadView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			// With no search active the screen closes. Otherwise the search is dropped and the
			// first unfiltered page is requested.
			if (TextUtils.isEmpty(searchName)) {
				finish();
			} else {
				pagenum = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				searchName = "";
				if (mEmptyView != null) {
					mEmptyView.setVisibility(View.GONE);
				}
				// Blocks searc until this reload answers.
				isSearching = true;
				vsLoadView.setVisibility(View.VISIBLE);
				et_adminreserach_content.setText("");
				chooseAdministratorService.getDataList(userName, pwd, pagenum,
						pagesize,personMemberId, orderColumn, orderBy);
			}
			break;
		}
	}

	/**
	 * Binds each studio map to a row and sends per-row favourite and join requests. Its list is
	 * the activity's own list instance.
	 */
	class MoreStudiosAdapter extends BaseAdapter {
		private Context context;
		private List<HashMap<String, String>> list;

		public MoreStudiosAdapter(Context context,
				List<HashMap<String, String>> dataList) {
			super();
			list = dataList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * @param list
		 *            the list to set
		 */
		public void setList(List<HashMap<String, String>> list) {
			// A null list is ignored, so the current list is kept.
			if (list != null) {
				this.list = list;
			}
		}

		/**
		 * @return the list
		 */
		public List<HashMap<String, String>> getList() {
			return list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// looked-up children are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = View.inflate(StudiosMoreActivity.this,
						R.layout.studios_more_item, null);
				holder = new ViewHolder();
				holder.tv_studio_name = (TextView) convertView.findViewById(R.id.tv_studio);
				holder.iv_administrator_pic = (CycleImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_administrator_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_administrator_grade = (TextView) convertView.findViewById(R.id.tv_grade);
				holder.tv_administrator_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.ll_administrator_freetoget = (LinearLayout) convertView.findViewById(R.id.ll_administrator_freetoget);
				holder.chb_administrator_get = (ImageView) convertView.findViewById(R.id.chb_administrator_get);
				holder.tv_administrator_freetoget = (TextView) convertView.findViewById(R.id.tv_administrator_freetoget);
				holder.tv_favor = (TextView) convertView.findViewById(R.id.tv_favor); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> studio = list.get(position);
			holder.tv_studio_name.setText(studio.get("studioName"));//工作室名称
			holder.tv_administrator_name.setText(studio.get("expertName"));
			//细化推荐专家类型
			holder.tv_administrator_grade.setText(studio.get("expertTypeName") + "\t"
							+ studio.get("technicalTitle")); 
			holder.ll_administrator_freetoget.setTag(position);// 把position参数传递进去
			String applyStatu = studio.get("applyStatu");// 申请状态
			String isMemberRelation= studio.get("isMemberRelation");
			String isCollect = studio.get( "isCollect");
			//添加处理是否显示　加入收藏或者我的收藏
			if(!TextUtils.isEmpty(isCollect)&&isCollect.equals("1")){
				holder.tv_favor.setText("已收藏");
				holder.tv_favor.setEnabled(false);
			}else{
				holder.tv_favor.setText("收藏");
				holder.tv_favor.setEnabled(true);
			}
			// Defaults are reset first because a recycled view still shows the previous row's
			// state.
			holder.ll_administrator_freetoget.setEnabled(true);
			holder.chb_administrator_get.setBackgroundResource(0);
			holder.tv_administrator_freetoget.setText(StudiosMoreActivity.this.getResources().getString(R.string.studio_statu0_1));
			// Membership wins over applyStatu: "1" shows joined and disables the button. Otherwise
			// "0" keeps it available and "2" shows waiting and disables it.
			if(isMemberRelation!=null){
				if(isMemberRelation.equals("1")){
					holder.chb_administrator_get.setBackgroundResource(R.drawable.choose_adinistrator_get);
					holder.tv_administrator_freetoget.setText(StudiosMoreActivity.this.getResources().getString(R.string.studio_statu2_1));
					holder.ll_administrator_freetoget.setEnabled(false);
				}else {
					if(applyStatu!=null){//申请状态 0可申请，2待审核
						if(applyStatu.equals("0")){
							holder.ll_administrator_freetoget.setEnabled(true);
							holder.chb_administrator_get.setBackgroundResource(0);
							holder.tv_administrator_freetoget.setText(StudiosMoreActivity.this.getResources().getString(R.string.studio_statu0_1));
						}else if(applyStatu.equals("2")){
							holder.chb_administrator_get.setBackgroundResource(R.drawable.choose_adinistrator_wait);
							holder.tv_administrator_freetoget.setText(StudiosMoreActivity.this.getResources().getString(R.string.studio_statu1));
							holder.ll_administrator_freetoget.setEnabled(false);
						}
					}
				}
			}
			String hospital = studio.get("orgName");
			// The literal text "null" is shown as a blank.
			if (hospital != null && hospital.equals("null")) {
				holder.tv_administrator_hospital.setText(" ");
			} else {
				holder.tv_administrator_hospital.setText(hospital);
			}
			
			final ViewHolder holder1 = holder ;
			String headUrl = studio.get("photoUrl");
			final String studioId = studio.get("studioId");
			ImageLoader.getInstance().displayImage(headUrl,
					holder.iv_administrator_pic);
			// The click handler reads the map from the tag rather than from the position.
			holder.iv_administrator_pic.setTag(studio);
			holder.iv_administrator_pic.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				public void onClick(View v) {
					HashMap<String, String> s = (HashMap<String, String>) v.getTag();
					Intent intent = new Intent(context,StudioViewer.class);  
					String studioId = s.get("studioId");
					String isMemberRelation = s.get("isMemberRelation");
					String applyStatu = s.get("applyStatu");
					intent.putExtra("healthguide", "on");
					intent.putExtra("isMemberRelation", isMemberRelation);
					intent.putExtra("applyStatu", applyStatu);
					intent.putExtra("studioId", studioId);
					startActivity(intent);
				}
			});
			
			holder.tv_favor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled at once so repeated taps don't send duplicate requests while one is
					// pending.
					holder1.tv_favor.setEnabled(false);
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("userName", userName);
					map.put("pwd", pwd);
					map.put("centerOrStudioId", studioId);
					map.put("collectType", "1");//收藏类型（0是健康中心；1是工作室（健康顾问））
					MyParcel parm = new MyParcel();
					parm.setMap(map);
					AsyncHttp ah = new AsyncHttp("mobileCollect", parm, 1) {

						public void onSuccess(Object reult) {
							HashMap<String, String> map = (HashMap<String, String>) reult;
							String statuStr = map.get("statu");
							// Only statu values 0, 1 and 3 are handled here.
							byte status = Byte.parseByte(statuStr);
							switch (status) {
							case 0://失败
								holder1.tv_favor.setEnabled(true);
								MoreStudiosAdapter.this.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(), "收藏失败",
										Toast.LENGTH_SHORT).show();
								break;
							case 1://成功
								holder1.tv_favor.setText("已收藏");
								holder1.tv_favor.setEnabled(false);
								// Writing isCollect into the row's map keeps the collected state
								// when the row is bound again.
								studio.put("isCollect", "1");
								MoreStudiosAdapter.this.notifyDataSetChanged();
								break;
							case 3://重复收藏
								holder1.tv_favor.setEnabled(true);
								MoreStudiosAdapter.this.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(), "重复收藏",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}

						public void onFail(Object reult) {
							holder1.tv_favor.setEnabled(true);
							MoreStudiosAdapter.this.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "收藏失败",
									Toast.LENGTH_SHORT).show();
						}

					};
					ah.execute();
				}
			});
			
			holder.ll_administrator_freetoget.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled at once so only one join request is sent per tap.
						holder1.ll_administrator_freetoget.setEnabled(false);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userName", userName);
						map.put("pwd", pwd);
						map.put("studioId", studioId);
						MyParcel parm = new MyParcel();
						parm.setMap(map);
						AsyncHttp ah = new AsyncHttp("mobileAddRelationship",
								parm, 1) {
							public void onSuccess(Object reult) {
								HashMap<String, String> map = (HashMap<String, String>) reult;
								String statuStr = map.get("statu");
								byte status = Byte.parseByte(statuStr);
								switch (status) {
								case 0://失败
									holder1.ll_administrator_freetoget.setEnabled(true);
									MoreStudiosAdapter.this.notifyDataSetChanged();
									Toast.makeText(getApplicationContext(), "发送失败",
											Toast.LENGTH_SHORT).show();
									break;
								case 1://成功
									holder1.tv_administrator_freetoget.setText("待审核");
									holder1.tv_administrator_freetoget.setEnabled(false);
									holder1.chb_administrator_get.setBackgroundResource(R.drawable.choose_adinistrator_wait);
									// applyStatu "2" makes the next bind show the waiting state
									// with the button disabled.
									studio.put("applyStatu", "2");
									MoreStudiosAdapter.this.notifyDataSetChanged();
									Toast.makeText(getApplicationContext(), "发送成功，待审核···",
											Toast.LENGTH_SHORT).show();
									break;
								case 3://已经是会员关系
									holder1.ll_administrator_freetoget.setEnabled(true);
									MoreStudiosAdapter.this.notifyDataSetChanged();
									Toast.makeText(getApplicationContext(), "您与 此顾问已是会员关系",
											Toast.LENGTH_SHORT).show();
									break;
								case 4://顾问已拒绝
									holder1.ll_administrator_freetoget.setEnabled(true);
									MoreStudiosAdapter.this.notifyDataSetChanged();
									Toast.makeText(getApplicationContext(), "顾问已拒绝",
											Toast.LENGTH_SHORT).show();
									break;
								case 5://正在审核
									holder1.ll_administrator_freetoget.setEnabled(true);
									MoreStudiosAdapter.this.notifyDataSetChanged();
									Toast.makeText(getApplicationContext(), "正在审核···",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}

							public void onFail(Object reult) {
								holder1.ll_administrator_freetoget.setEnabled(true);
								MoreStudiosAdapter.this.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(), "发送失败",
										Toast.LENGTH_SHORT).show();
							}

						};
						ah.execute();
					}
				});

			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_studio_name;
		TextView tv_administrator_grade;
		TextView tv_administrator_name;
		TextView tv_administrator_hospital;
		TextView tv_administrator_freetoget;
		TextView tv_favor;
		CycleImageView iv_administrator_pic;
		ImageView chb_administrator_get;
		LinearLayout ll_administrator_freetoget;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Closes the shared static database helper and clears it, so the next user opens a new
		// one.
		if (ChoosedAdministratorDBHelper.dbInstance != null) {
			ChoosedAdministratorDBHelper.dbInstance.close();
			ChoosedAdministratorDBHelper.dbInstance = null;
		}
	}
}
