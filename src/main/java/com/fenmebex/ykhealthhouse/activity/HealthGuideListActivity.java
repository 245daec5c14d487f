/*
 * Shows a paged, pull-to-refresh list of health guidance entries for one studio and opens a detail
 * screen when an entry is tapped. Requests go through HealthGuideListService with the saved
 * credentials. Results come back as HealthGuideListEvent through EventBus into onEvent, which
 * fills the shared list that the adapter displays. pageNum tracks the highest page loaded and page
 * holds its previous value, so a failed or empty response can roll pageNum back. The activity
 * registers with EventBus in init and unregisters in onDestroy.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.HealthGuideListAdapter;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.HealthGuideListService;
import com.fenmebex.ykhealthhouse.event.HealthGuideListEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class HealthGuideListActivity extends Activity implements View.OnClickListener {

	private Context context;
	private String studioId;
	private ImageButton health_guide_return;
	private PullToRefreshListView lv_health_guide_list;
	private HealthGuideListAdapter adapter;
	private HealthGuideListService healthGuideListService;
	private ViewStub vsLoadView;
	private String searchName = "";
	private String expertName = "";
	private int page = 0;
	/**
	 * Highest page loaded so far; load-more increments it, and a refresh re-fetches pages 1 to
	 * pageNum in a single request.
	 */
	private int pageNum = 1;// 本次查询到第一页
	private int pageSize = 15;// 一次加载15条
	private int position = 0;
	private int size = 0;
	private int top = 0;
	private boolean isReturn = false;
	/**
	 * Rows shown by the adapter; refresh results replace them and load-more results are appended.
	 */
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private final String TAG = getClass().getSimpleName();
	private boolean isLoadMore = false;
	private SharedPreferencesUtil sp;
	private String userName;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_guide);
		init();
		initView();
	}

	private void init() {
		Intent intent = getIntent(); 
		studioId = intent.getStringExtra("studioId");
		context = this;
		isLoadMore = false;
		// Registration routes HealthGuideListEvent results to onEvent; a failure here is only
		// logged.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));
		if (pwdByte != null) {
			pwd = new String(pwdByte);
		}
		if (healthGuideListService == null)
			healthGuideListService = new HealthGuideListService();
		adapter = new HealthGuideListAdapter(this, list, userName, pwd);
	}

	private void initView() {
		health_guide_return = (ImageButton) findViewById(R.id.health_guide_return);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		lv_health_guide_list = (PullToRefreshListView) findViewById(R.id.lv_health_guide_list);
		// The ViewStub loading view is inflated once and shown until a response hides it in
		// onEvent.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
			vsLoadView.setVisibility(View.VISIBLE);
		}
		setListView();
	}

	/**
	 * This method is used for set listview
	 */
	private void setListView() {

		lv_health_guide_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listRefresh();
			}

		});
		lv_health_guide_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Saves the current page before advancing, so onEvent can restore pageNum if the
				// next page fails or comes back empty.
				page = pageNum;
				pageNum++;
				getDataList();
			}
		});
		lv_health_guide_list.refresh();
		lv_health_guide_list.setAdapter(adapter);
	}

	/**
	 * This method is used for get data
	 */
	protected void getDataList() {
		// Load-more fetches just the next page, while refresh asks for page 1 with size
		// pageNum*pageSize so all loaded rows come back in one response, e.g. pageNum 3 requests
		// 45 rows.
		if (isLoadMore) {
			healthGuideListService.getDataList(userName, pwd, studioId, pageNum, pageSize);// 加载更多
		} else {
			healthGuideListService.getDataList(userName, pwd, studioId, 1, pageNum * pageSize);// 刷新
		}
	}

	protected void listRefresh() {
		isLoadMore = false;
		// page is set to pageNum here too, so a failed refresh leaves pageNum where it was.
		page = pageNum;
		if (pageNum < 1)
			pageNum = 1;
		getDataList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		health_guide_return.setOnClickListener(this);
		// The clicked position is reduced by one before indexing the adapter's list, so position 1
		// maps to the first entry.
		lv_health_guide_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HealthGuideListActivity.this, HealthGuide_DetailActivity.class);
				String expertId = (String) adapter.getList().get(position - 1).get("expertId");
				String healthGuidanceId = (String) adapter.getList().get(position - 1).get("healthGuidanceId");
				String studioId = (String) adapter.getList().get(position - 1).get("studioId");
				intent.putExtra("studioId", studioId);
				intent.putExtra("expertId", expertId);
				intent.putExtra("healthGuidanceId", healthGuidanceId);
				startActivity(intent);

			}
		});
		// The list is refreshed each time the screen resumes, so returning from the detail screen
		// reloads it.
		lv_health_guide_list.refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(HealthGuideListEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			String statu = (String) map.get("statu");
			// Only statu "1" counts as success; any other value shows the fetch-failure message.
			if ("1".equals(statu)) {
				ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>) map
						.get("guidances");
				if (newList != null && newList.size() != 0) {
					// A refresh replaces the list because it re-fetched every loaded page;
					// load-more appends.
					if (!isLoadMore) {
						list.clear();
					}
					list.addAll(newList);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page undoes the load-more increment and shows an empty view whose
					// more button opens StudiosMoreActivity.
					pageNum = page;
					View v = View.inflate(getBaseContext(), R.layout.activity_health_guide_item_empty, null);
					v.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getBaseContext(), StudiosMoreActivity.class);
							startActivity(i);
						}
					});
					lv_health_guide_list.setEmptyContentView(v);
				}

				// 加载更多收尾
				if (isLoadMore) {
					// A full page of pageSize rows passes false to onLoadMoreComplete, and a
					// shorter or missing page passes true, e.g. 15 rows gives false and 9 gives
					// true.
					if (newList != null && newList.size() == pageSize) {
						lv_health_guide_list.onLoadMoreComplete(false);
					} else {
						lv_health_guide_list.onLoadMoreComplete(true);
					}
				} else {
					lv_health_guide_list.onLoadMoreComplete(false);
				}
				lv_health_guide_list.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			} else {
				pageNum = page;
				lv_health_guide_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				lv_health_guide_list.onLoadMoreComplete(false);
				lv_health_guide_list.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}
		} else {
			// A null map rolls back the page count and shows the network-unavailable message.
			pageNum = page;
			lv_health_guide_list.setEmptyContent(getString(R.string.net_canot_touse));
			lv_health_guide_list.onLoadMoreComplete(false);
			lv_health_guide_list.onRefreshComplete();
			vsLoadView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_guide_return:
			// With searchName empty the button finishes the activity; otherwise it clears the
			// search and reloads the first page through the overload that takes no studioId.
			if (TextUtils.isEmpty(searchName)) {
				finish();
			} else {
				pageNum = 1;
				list.clear();
				searchName = "";
				healthGuideListService.getDataList(userName, pwd, pageNum, pageSize);
			}
			break;
		default:
			break;
		}
	}

}
