/*
 * Shows a pull-to-refresh list of health articles that is paged through HealthInfoListService.
 * Each network batch, delivered as a HealthInfoListEvent, is merged into a local database: new
 * items are inserted and known items get fresh counters. The same page is then read back from the
 * database into the adapter's list. page and pageNum track the paging, and each failure rolls
 * pageNum back. A second back press within three seconds exits, and onDestroy closes the shared
 * database instance.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.HealthInfoListAdapter;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.HealthInfoListService;
import com.fenmebex.ykhealthhouse.db.HealthInfoListDBHelper;
import com.fenmebex.ykhealthhouse.event.HealthInfoListEvent;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

// 健康资讯
public class HealthListActivity extends AppActivity {
	private Context context;
	private HealthInfoListService healthInfoListService;
	
	@InjectView(R.id.pr_health_info_list)
	private PullToRefreshListView pr_health_info_list;
	
	@InjectView(R.id.vsLoadView)
	private ViewStub vsLoadView;
	
	/**
	 * True while a load-more request is pending; it decides whether results are appended, or
	 * replace the list and are reloaded as one block.
	 */
	private boolean isLoadMore;// 是否是加载更多标识
	/**
	 * Value of pageNum before the current request, so a failed or empty response can roll pageNum
	 * back.
	 */
	private int page = 0;
	/**
	 * Number of pages loaded so far; it starts at 0 and is raised to 1 by the first refresh.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	
	private Resources resources;
	private HealthInfoListAdapter healthInfoListAdapter;
	public ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private HealthInfoListDBHelper healthInfoListSQLHelper;
	private boolean isSecond = false;// 执行2次退出
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_info);
		init();// 初始化
		initView();
	}

	private void init() {
		context = HealthListActivity.this;
		isLoadMore = false;
		resources = getResources();
		
		if (healthInfoListService == null) {
			healthInfoListService = new HealthInfoListService();
		}
		
		// The database is opened before the adapter gets it, because the adapter receives the
		// helper at construction.
		healthInfoListSQLHelper = new HealthInfoListDBHelper(getApplicationContext());
		healthInfoListSQLHelper.openDatabase();
		healthInfoListAdapter = new HealthInfoListAdapter(context, list, healthInfoListSQLHelper, resources);
	}

	private void initView() {
		disease = (RadioButton) findViewById(R.id.rb_disease_all);
		healthInfo = (RadioButton) findViewById(R.id.rb_health_info);
		service = (RadioButton) findViewById(R.id.rb_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);
		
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
		
		// Load more requests page pageNum+1 alone; e.g. with pageNum 1, page becomes 1, pageNum 2,
		// and the request is page 2 of 10 rows.
		pr_health_info_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				page = pageNum;
				pageNum++;
				getDataList();
			}
		});
		
		pr_health_info_list.setAdapter(healthInfoListAdapter);
	}
	
	/**
	 * A refresh re-requests everything loaded so far in one block: with pageNum 3 it asks for page
	 * 1 with 30 rows, so the list keeps its length.
	 */
	protected void listRefresh() {
		isLoadMore = false;
		page = pageNum;
		
		// On the first refresh pageNum is 0, which would request 0 rows; raising it to 1 makes the
		// request page 1 of 10.
		if (pageNum < 1) {
			pageNum = 1;
		}
		
		getDataList();
	}
	
	private void getDataList() {
		if (isLoadMore) {
			healthInfoListService.getDataList("全部", pageNum, pageSize);
		} else {
			healthInfoListService.getDataList("全部", 1, pageNum * pageSize);
		}
	}
	
	/**
	 * Reads the same window from the database as getDataList asked from the network, so the shown
	 * rows come from the merged local copy.
	 */
	private List<HashMap<String, String>> getDataListFD() {
		List<HashMap<String, String>> list = null;
		
		if (isLoadMore) {
			list = healthInfoListSQLHelper.getAllItems(pageNum, pageSize);
		} else {
			list = healthInfoListSQLHelper.getAllItems(1, pageNum * pageSize);
		}
		
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("健康资讯", false);
		disease.setOnClickListener(this);
		healthInfo.setOnClickListener(this);
		service.setOnClickListener(this);
		healthHome.setOnClickListener(this);
		// Each resume starts a refresh, which is also how the first page is loaded.
		pr_health_info_list.refresh();
	}

	public void onEvent(HealthInfoListEvent event) {
		HashMap<String, Object> map = event.getMap();
		
		if (map != null) {
			String statu = (String) map.get("statu");
			
			if ("1".equals(statu)) {
				ArrayList<HashMap<String, String>> newsTitleList = (ArrayList<HashMap<String, String>>) map.get("newsTitles");
					
				if (newsTitleList == null || newsTitleList.size() == 0) {
					// An empty batch undoes the pageNum step, so the next load more asks for the
					// same page again.
					pageNum = page;
					pr_health_info_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				} else {
					if (!isLoadMore) {
						list.clear();
					}
						
					for (HashMap<String, String> healthInfo : newsTitleList) {
						String healthInfoId = healthInfo.get("healthInfoId");
						String viewCnt = healthInfo.get("viewCnt");
						String okCnt = healthInfo.get("okCnt");
						
						// Known items keep their stored row and only get the new okCnt and viewCnt
						// values.
						if (!healthInfoListSQLHelper.searchOneInfo(healthInfoId)) {// 该条资讯不在数据库中
							healthInfoListSQLHelper.insert(healthInfo);
						} else {// 该条资讯在数据中
							healthInfoListSQLHelper.okCntModify(healthInfoId, okCnt);
							healthInfoListSQLHelper.viewCntModify(healthInfoId, viewCnt);
						}
					}
						
					List<HashMap<String, String>> data = getDataListFD();
					list.addAll(data);
					healthInfoListAdapter.setList(list);
					healthInfoListAdapter.notifyDataSetChanged();
				}
					
				// Load more is marked finished with true when the batch size differs from
				// pageSize, e.g. 7 rows of 10.
				if (isLoadMore) {
					if (newsTitleList == null || newsTitleList.size() != pageSize) {
						pr_health_info_list.onLoadMoreComplete(true);
					} else {
						pr_health_info_list.onLoadMoreComplete(false);
					}
				} else {
					pr_health_info_list.onLoadMoreComplete(false);
				}
				
				pr_health_info_list.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			} else {
				// Any status other than "1" rolls back paging and ends both the refresh and
				// load-more indicators.
				pageNum = page;
				pr_health_info_list.onLoadMoreComplete(false);
				pr_health_info_list.onRefreshComplete();
				pr_health_info_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
			}
		} else {
			pageNum = page;
			pr_health_info_list.onLoadMoreComplete(false);
			pr_health_info_list.onRefreshComplete();
			pr_health_info_list.setEmptyContent(getString(R.string.net_canot_touse));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
    public void onBackPressed() {
		// The first press only arms isSecond; a background thread clears it after 3000 ms, so only
		// a second press within that time exits. A set isChanghong flag exits at once and is
		// cleared.
		if (isSecond || AppApplication.isChanghong) {
			AppApplication.isChanghong = false;
			super.onBackPressed();
	    } else {
			isSecond = true;
	    	Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
	    	new Thread() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						isSecond = false;
					}
				}
			}.start();
	    }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
		// dbInstance is static, so nulling it after closing lets the next helper open a fresh
		// connection instead of reusing a closed one.
		if (HealthInfoListDBHelper.dbInstance != null) {
			HealthInfoListDBHelper.dbInstance.close();
			HealthInfoListDBHelper.dbInstance = null;
		}
	}
}
