/*
 * Shows a paged, pull-to-refresh list of health articles, filtered by a tag chosen from a
 * horizontal tag bar. On first resume it fetches the tag names, builds one TagView per tag and
 * selects the first one; tapping another tag resets paging and reloads. Requests go through
 * HealthInfoListService, and results arrive asynchronously through EventBus as a
 * HealthInfoListEvent in onEvent. onEvent merges them into a local database and then reads the
 * requested page range back from it into the adapter's list. page and pageNum are shared by the
 * load methods and onEvent, which rolls pageNum back to page when a request yields nothing.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.HealthInfoListAdapter;
import com.fenmebex.ykhealthhouse.appservice.HealthInfoListService;
import com.fenmebex.ykhealthhouse.db.HealthInfoListDBHelper;
import com.fenmebex.ykhealthhouse.event.HealthInfoListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthListFragment extends Fragment {

	private final String TAG = getClass().getSimpleName();

	private View view = null;
	/** 当前界面所属的Activity **/
	private Activity mActivity = null;
	/** 记录页数 **/
	private int page = 0;
	/** 记录获取到的最大页数 **/
	private int pageNum = 0;
	/**
	 * Items per page. onEvent also divides by this value to decide whether another page may exist.
	 */
	private int pageSize = 10;
	/** 是否加载更多 **/
	private boolean isLoadMore;
	/** 是否获取过TAG **/
	private boolean isGetTag;
	/** 获取到的列表数据 **/
	private PullToRefreshListView pr_health_info_list;
	private HealthInfoListAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter. onEvent clears or appends to it and then hands it back
	 * through setList.
	 */
	public ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/** 一级导航tag **/
	private LinearLayout ll_navigation;
	private HorizontalScrollView hsv_navigation;
	private int size;
	/**
	 * The currently selected tag. TagView clicks compare against it so that tapping the tag
	 * already selected does nothing.
	 */
	private TagView clickTv;

	private String navigationTag;
	private TextView tv_empty;
	private ViewStub vsLoadView;
	private HealthInfoListService healthInfoListService;
	private Resources resources;
	private HealthInfoListDBHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册事件对象
		try {
			// Registration must happen before any request, because results reach this fragment
			// only through onEvent. A failure here is only logged.
			EventBus.getDefault().register(this);
			Log.i(TAG, getClass().getSimpleName() + " register EventBus");
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.health_info, container, false);
		init();
		initView();
		return view;
	}
	
	private void init(){
		isGetTag = false;
		isLoadMore = false;
		navigationTag = "全部";
		mActivity = getActivity();
		resources  = getResources();
		if (healthInfoListService == null) {
			healthInfoListService = new HealthInfoListService();
		}
		// The database is opened each time the view is created, and the adapter receives the same
		// list and dbHelper that onEvent later writes through.
		dbHelper = new HealthInfoListDBHelper(mActivity);
		dbHelper.openDatabase();
		mAdapter = new HealthInfoListAdapter(mActivity, list,dbHelper,resources);
	}
	
	private void initView() {
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		vsLoadView = (ViewStub) view.findViewById(R.id.vsLoadView);
		ll_navigation = (LinearLayout) view.findViewById(R.id.ll_navigation);
		hsv_navigation = (HorizontalScrollView) view
				.findViewById(R.id.hsv_navigation);
		pr_health_info_list = (PullToRefreshListView) view
				.findViewById(R.id.pr_health_info_list);
		// The loading stub is inflated on first layout and stays visible until onEvent hides it.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
			vsLoadView.setVisibility(View.VISIBLE);
		}
		setListView();
	}
	
	private void setListView() {
		pr_health_info_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listRefresh();
			}
		});

		pr_health_info_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// For load more, page remembers the current page count and pageNum advances. For
				// example, pageNum 1 becomes page 1 and pageNum 2, which requests page 2 of 10
				// items.
				isLoadMore = true;
				page = pageNum;
				pageNum++;
				getDataList();
			}
		});

		pr_health_info_list.setAdapter(mAdapter);
	}

	protected void listRefresh() {
		isLoadMore = false;
		// A refresh keeps the number of loaded pages but reloads all of them starting from page 1.
		// pageNum is raised to 1 so that the first refresh after start, with pageNum 0, still asks
		// for 10 items, while page stays 0 for rollback.
		page = pageNum;
		if (pageNum < 1) {
			pageNum = 1;
		}
		getDataList();
	}
	
	private void getDataList() {
		// With pageNum 3, load more asks for page 3 of 10 items, while a refresh asks for page 1
		// with 30 items, covering everything already shown.
		if (isLoadMore) {
			// 下一页,在原来基础上(网络连接、无网络)
			healthInfoListService.getDataList(navigationTag, pageNum, pageSize);
		} else {
			// 刷新，重新获取pageNum*pageSize条数(网络连接、无网络)
			healthInfoListService.getDataList(navigationTag, 1, pageNum * pageSize);
		}
	}
	
	private List<HashMap<String, String>> getDataListFD() {
		List<HashMap<String, String>> items;
		// This follows the same paging as getDataList, so the database read returns the same slice
		// that the network request asked for.
		if (isLoadMore) {
			// 下一页,在原来基础上
			items = dbHelper.getAllItems(navigationTag, pageNum,pageSize);
		} else {
			// 刷新，重新获取pageNum*pageSize条数
			items = dbHelper.getAllItems(navigationTag,1, pageNum*pageSize);
		}
		return items;
	}

	@Override
	public void onResume() {
		super.onResume();
		// isGetTag is set as soon as the tag request starts, so every later resume only refreshes
		// the list, even if the tags never loaded.
		if (isGetTag) {
			pr_health_info_list.refresh();
		} else {
			getTagName();
		}
	}
	
	/**
	 * 获取一级导航数据
	 */
	private void getTagName() {
		isGetTag = true;
		new AsyncHttp("mobileNewsTagAll", new MyParcel(), 1) {
			@Override
			public void onFail(Object reult) {
				// 如果获取不到导航，默认"全部"
				listRefresh();
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				ArrayList<String> tags = (ArrayList<String>) map.get("tags");
				// The tags are used only when statu is the string "1" and a tags list is present;
				// otherwise the default tag "全部" is loaded.
				if ("1".equals(map.get("statu")) && tags != null) {
					setNavigation(tags);
				} else {
					// 如果获取不到导航，默认"全部"
					listRefresh();
				}
			}
		}.execute();
	}
	
	private void setNavigation(ArrayList<String> tags) {
		// size is kept for the scroll arithmetic in onClickTextView, which divides by it.
		size = tags.size();
		// 加载第一条
		if (size > 0) {
			TagView tv = new TagView(mActivity, tags.get(0));
			tv.i = 0;
			ll_navigation.addView(tv.view);
			// Selecting the first tag also starts its first load.
			onClickTextView(tv);
		} else {
			// 如果获取不到导航，默认"全部"
			listRefresh();
		}

		// 加载第一条以外
		for (int i = 1; i < size; i++) {
			// 添加一个与"|"
			createLine();

			// Each tag after the first is added unselected with a divider in front of it, and
			// keeps its index in i for scrolling.
			TagView tv = new TagView(mActivity, tags.get(i));
			tv.i = i;
			ll_navigation.addView(tv.view);
		}
	}
	
	/**
	 * 点击事件
	 */
	private void onClickTextView(TagView tv) {
		// Paging is reset to one page and the shown list is emptied before listRefresh, so items
		// from the previous tag do not mix with the new tag's items.
		vsLoadView.setVisibility(View.VISIBLE);
		clickTv=tv;
		clickTv.setSelected(true);
		navigationTag = tv.textView.getText().toString();// 获取点击的导航
		this.pageNum=1;
		this.page=1;
		list.clear();
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
		tv_empty.setVisibility(View.GONE);
		listRefresh();
		// 通过水平居中,来方便点击
		int p = tv.i;
		// Scrolls in proportion to the tag's index. For example, with 5 tags, index 2 and a max
		// scroll amount of 400, the target x is 400*2/5 = 160; multiplying before dividing keeps
		// integer division from truncating the result to 0.
		hsv_navigation.smoothScrollTo(hsv_navigation.getMaxScrollAmount() * p
				/ size, 0);
	}

	/**
	 * 添加一个与"|"
	 */
	private void createLine() {
		// Creates a 1px-wide, 20dp-tall colored view that serves as the separator between tags.
		View v = new View(mActivity);
		v.setBackgroundColor(0xabababab);
		v.setLayoutParams(new ViewGroup.LayoutParams(1, DensityUtil.dp2px(
				mActivity, 20.0F)));
		ll_navigation.addView(v);
	}

	private class TagView {
		View view = null;
		View line;
		TextView textView;
		int i;
		/**
		 * This self reference lets the click listener below compare and pass this TagView instead
		 * of the anonymous listener.
		 */
		TagView tv=this;

		/**
		 * 一级导航标题
		 * 
		 * @param context
		 * @param tag
		 *            文字内容
		 */
		public TagView(Context context, String tag) {
			view = View.inflate(context, R.layout.health_info_tag, null);
			line = view.findViewById(R.id.tag_line);
			textView = (TextView) view.findViewById(R.id.tag_text);
			textView.setText(tag);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the tag already selected does nothing; otherwise the old tag is
					// deselected before the new one is selected.
					if(clickTv!=tv){
						clickTv.setSelected(false);
						onClickTextView(tv);
					}
				}
			});
		}

		/**
		 * 设置点击后是否被选中
		 * 
		 * @param isSelected
		 *            true 选中 false 未选中
		 */
		public void setSelected(boolean isSelected) {
			if (isSelected) {
				line.setVisibility(View.VISIBLE);
				textView.setTextColor(0xff3baeda);
			} else {
				// The underline is made invisible rather than gone, so a deselected tag keeps the
				// same size.
				line.setVisibility(View.INVISIBLE);
				textView.setTextColor(0xff000000);
			}
		}
	}

	/**
	 * FD
	 * 
	 * @param event
	 */
	public void onEvent(HealthInfoListEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map.get("newsTitles");
				if (newList != null && newList.size() != 0) {
					// A refresh replaces the list, while load more appends to it.
					if (!isLoadMore) {
						list.clear();// 不是加载更多清空
					}
					try {
						// 数据库操作
						for (HashMap<String, String> hashMap : newList) {
							String healthInfoId=hashMap.get("healthInfoId");
							String viewCnt=hashMap.get("viewCnt");
							String okCnt=hashMap.get("okCnt");
							//如果没有这条记录，进行插入
							if(!dbHelper.searchOneInfo(healthInfoId)){
								hashMap.put("classify", navigationTag);
								dbHelper.insert(hashMap);
							}else{
								dbHelper.okCntModify(healthInfoId,okCnt);
								dbHelper.viewCntModify(healthInfoId,viewCnt);
								dbHelper.upClassify(healthInfoId,navigationTag);
							}
						}
						// The items shown come from this database read, not directly from newList.
						List<HashMap<String, String>> newItems=getDataListFD();
						list.addAll(newItems);
						mAdapter.setList(list);
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.getMessage();
						e.getClass();
					}
				} else {
					// 从来没有数据
					pageNum = page;// 没有数据的话页恢复
					// An empty response shows the failure text but keeps any items already in the
					// list, because the list is cleared only when new items arrived.
					setEmptyContent(getString(R.string.failtoget_data_fromenet));
				}
				// 如果列表得到的新数据不满包含1页,则循环完成
				if (newList != null && newList.size() != 0 && newList.size() % pageSize == 0) {
					pr_health_info_list.onLoadMoreComplete(false);
				} else {
					pr_health_info_list.onLoadMoreComplete(true);
				}
				pr_health_info_list.onRefreshComplete();
			} else {
				// A statu other than "1" rolls paging back and shows the fetch failure text. A
				// null map, handled below, shows the no-network text instead.
				pageNum = page;
				pr_health_info_list.onLoadMoreComplete(false);
				pr_health_info_list.onRefreshComplete();
				setEmptyContent(getString(R.string.failtoget_data_fromenet));
			}
		} else {
			pageNum = page;
			pr_health_info_list.onLoadMoreComplete(false);
			pr_health_info_list.onRefreshComplete();
			setEmptyContent(getString(R.string.net_canot_touse));
		}
		// Every path ends by hiding the loading view.
		vsLoadView.setVisibility(View.GONE);
	}

	/**
	 * 设置空内容
	 * 
	 * @param empty
	 *            显示的输入
	 */
	private void setEmptyContent(String empty) {
		tv_empty.setText(empty);
		tv_empty.setVisibility(View.VISIBLE);
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销事件对象
		EventBus.getDefault().unregister(this);
		// 关闭数据库
		if (HealthInfoListDBHelper.dbInstance != null) {
			// Closes the static database instance held by HealthInfoListDBHelper and clears the
			// reference.
			HealthInfoListDBHelper.dbInstance.close();
			HealthInfoListDBHelper.dbInstance = null;
		}
	}

}
