/*
 * Shows a paged list of consultor studios for the stored user and switches between two search
 * types, "1" (signed) and "2" (subscribed). Each request goes out through ConsultorListService,
 * and the reply comes back later as an EventBus event. All three event handlers pass the reply to
 * loadUpdateData, which appends rows to the shared studios list behind the adapter. init must run
 * before initView, because initView's first request needs the credentials, the adapter and the
 * service. The pendingRequests and staleReplies counters let a refresh or a type switch discard
 * replies to requests sent before it.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.ConsultorListAdapter;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ConsultorListService;
import com.fenmebex.ykhealthhouse.event.ConsultorContractListEvent;
import com.fenmebex.ykhealthhouse.event.ConsultorListEvent;
import com.fenmebex.ykhealthhouse.event.ConsultorSubscribeListEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class HealthHouseConsultor extends Activity {

	private final String TAG = this.getClass().getSimpleName();
	/**
	 * pageNum starts at 1, grows by one on each load-more, and goes back to 1 on refresh or on a
	 * type switch.
	 */
	private int pageNum = 1, pageSize = 10;
	ConsultorListAdapter adapter;
	PullToRefreshListView listView;
	/**
	 * The adapter holds this same list, so rows are added and cleared in place and then shown with
	 * notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, Object>> studios = new ArrayList<HashMap<String, Object>>();
	ConsultorListService service;
	ViewStub vsLoadView;
	private String userName, pwd;
	private String searchType;
	private SharedPreferencesUtil sp;
	// Requests still awaiting a reply, and how many of them belong to a list that was reset.
	private int pendingRequests, staleReplies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthhouse_consultor);
		try {
			EventBus.getDefault().register(this);
			Log.i(TAG, this.getClass().getSimpleName() + " register EventBus");
		} catch (Exception e) {
			Log.i(TAG, this.getClass().getSimpleName() + "    registerEventBus    error");
		}
		// init fills in sp, the credentials, the adapter and the service, all of which initView
		// uses.
		init();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		byte[] pwd1 = Encryption.Decrypt(sp.getString("pwd", ""));
		// If decryption gives null, pwd stays null and is sent to the service as null.
		if (pwd1 != null) {
			pwd = new String(pwd1);
		}
		userName = sp.getString("userName", "");
		adapter = new ConsultorListAdapter(this, studios);
		service = new ConsultorListService();
	}

	private void initView() {
		findViewById(R.id.ib_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent chooseintent = new Intent(HealthHouseConsultor.this.getBaseContext(),
						StudiosMoreActivity.class);
				startActivity(chooseintent);
			}
		});
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		// The stub is inflated only once; later setVisibility calls on the stub are passed on by
		// ViewStub to the inflated loading view.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
			vsLoadView.setVisibility(View.VISIBLE);
		}
		initListView();
		initRadioButton();
		// The starting type "2" matches rb_subscribed, so tapping that button first does nothing.
		searchType = "2";
		sp.getString("userId", "");
		pendingRequests++;
		service.getConsultorList(userName, pwd, pageNum, pageSize, null, null, searchType);
	}

	private void initRadioButton() {
		findViewById(R.id.rb_signed).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchingData("1");
			}
		});
		findViewById(R.id.rb_subscribed).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchingData("2");
			}
		});
	}

	private void switchingData(String type) {
		// Tapping the type that is already active sends no request and keeps the rows.
		if (!searchType.equals(type)) {
			pageNum = 1;
			studios.clear();
			searchType = type;
			adapter.notifyDataSetChanged();
			vsLoadView.setVisibility(View.VISIBLE);
			// Every request still in flight now belongs to the old list. For example, with
			// pendingRequests 2 (the first page and a load-more), staleReplies becomes 2 and
			// pendingRequests 3, so the next two replies are dropped and the third is shown.
			staleReplies = pendingRequests;
			pendingRequests++;
			service.getConsultorList(userName, pwd, pageNum, pageSize, null, null, searchType);
		}
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh does the same reset as a type switch but keeps the type and does not
				// show the loading view.
				pageNum = 1;
				studios.clear();
				adapter.notifyDataSetChanged();
				staleReplies = pendingRequests;
				pendingRequests++;
				service.getConsultorList(userName, pwd, pageNum, pageSize, null, null, searchType);
			}
		});
		listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more marks nothing as stale, so its reply is appended after the rows
				// already shown.
				pageNum++;
				pendingRequests++;
				service.getConsultorList(userName, pwd, pageNum, pageSize, null, null, searchType);
			}
		});
	}

	public void onEvent(ConsultorListEvent event) {
		HashMap<String, Object> map = event.getMap();
		// A plain ConsultorListEvent passes "", which chooses the general empty message in
		// loadUpdateData.
		loadUpdateData(map, "");
	}

	public void onEvent(ConsultorContractListEvent event) {
		HashMap<String, Object> map = event.getMap();
		loadUpdateData(map, "1");
	}

	public void onEvent(ConsultorSubscribeListEvent event) {
		HashMap<String, Object> map = event.getMap();
		loadUpdateData(map, "2");
	}

	@SuppressWarnings("unchecked")
	private void loadUpdateData(HashMap<String, Object> map, String type) {
		ArrayList<HashMap<String, Object>> newList = null;
		// The guard keeps the counter from going below zero if more replies arrive than were
		// counted.
		if (pendingRequests > 0) {
			pendingRequests--;
		}
		// Replies to requests sent before the list was reset are dropped.
		if (staleReplies > 0) {
			staleReplies--;
			return;
		}
		// A null map is shown as a network failure. An empty or missing list only sets the empty
		// text and keeps any rows already loaded.
		if (map != null) {
			newList = (ArrayList<HashMap<String, Object>>) map.get("studios");
			if (newList == null || newList.size() == 0) {
				if (type.equals("1")) {
					listView.setEmptyContent("无任何签约");
				} else if (type.equals("2")) {
					listView.setEmptyContent("无任何关注");
				} else {
					listView.setEmptyContent("未关联任何顾问");
				}
			} else {
				studios.addAll(newList);
				adapter.notifyDataSetChanged();
			}
		} else {
			listView.setEmptyContent("网络请求失败");
		}
		// a full page means more data may follow
		if (newList != null && newList.size() == pageSize) {
			listView.onLoadMoreComplete(false);
		} else {
			listView.onLoadMoreComplete(true);
		}
		// Both the refresh state and the load-more state are ended whichever action started the
		// request, and the loading view is hidden after every reply that is not dropped.
		listView.onRefreshComplete();
		vsLoadView.setVisibility(View.GONE);

	}
}
