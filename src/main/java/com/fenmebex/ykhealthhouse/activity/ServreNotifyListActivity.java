/*
 * Shows a paged list of service notices that the server returns for the user saved in shared
 * preferences, with the password decrypted first. Each onResume triggers a pull-to-refresh that
 * requests page 1, and scrolling to the end requests the next page. Both go through getDatas,
 * whose AsyncHttp callback either replaces or extends the shared list, depending on isLoadMore,
 * and then notifies the adapter. Tapping a row opens ServerNotifyActivity with that row's notice
 * id.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnLoadMoreListener;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServreNotifyListActivity extends Activity {

	private Context mContext;
	/**
	 * Backing data for the adapter, one map per notice row, read by keys noticeId, noticeTitle,
	 * noticeTime and isReaded; a refresh replaces it and a load-more appends to it.
	 */
	private List<Map<String, String>> list;
	/**
	 * 加载视图
	 */
	private ViewStub vsLoadView;
	/**
	 * 空提示
	 */
	private Button empty;

	private PullToRefreshListView listView;

	/**
	 * Last requested page: refresh resets it to 1 and each load-more adds 1 before requesting, so
	 * after two load-mores it is 3.
	 */
	private int pagenum = 1;
	/**
	 * Sent as the page size and also used as the threshold: a returned page shorter than this
	 * marks the list as fully loaded.
	 */
	private int pagesize = 10;
	/**
	 * Set by the listeners just before each request and read in onSuccess to choose clear-then-add
	 * or append; being a single flag, it reflects only the latest request.
	 */
	private boolean isLoadMore;
	private String pwd;
	private String userName;
	private String userId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_notify_list);
		init();
		initView();
	}

	private void init() {
		mContext = this;
		list = new ArrayList<Map<String, String>>();
		SharedPreferencesUtil sp = SharedPreferencesUtil
				.getInstance(AppApplication.getContext());
		// When Decrypt returns null, pwd stays null and is sent that way.
		byte[] decrypt1 = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt1 != null)
			pwd = new String(decrypt1);
		userName = sp.getString("userName", "");
        userId=sp.getString("userId", "");
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_common_title_text)).setText("服务通知");
		findViewById(R.id.ib_common_return)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		empty = (Button) findViewById(R.id.empty);
		vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		vsLoadView.setVisibility(View.VISIBLE);
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				pagenum = 1;
				getDatas(1);
			}
		});
		listView.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				pagenum += 1;
				getDatas(pagenum);
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		empty.setVisibility(View.GONE);
		// Hides the empty hint, then refreshes, which reloads page 1 through the OnRefreshListener
		// and replaces the rows.
		listView.refresh();
	}

	private void getDatas(int num) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("userId", userId);
		map.put("pwd", pwd);
		// Uses the argument rather than the field; refresh passes the literal 1.
		map.put("pagenum", num);
		map.put("pagesize", pagesize);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileGetNoticeList", parm, 1) {
			@SuppressWarnings("unchecked")
			public void onSuccess(Object reult) {
				Map<String, Object> map = (Map<String, Object>) reult;
				Object obj = map != null ? map.get("noticeList") : null;
				// Success needs statu equal to the string "1" and a non-null noticeList; anything
				// else shows a failure hint and stops further loading.
				if (map != null && "1".equals(map.get("statu")) && obj != null) {
					List<Map<String, String>> noticeList = (List<Map<String, String>>) obj;
					if (noticeList.size() > 0) {
						if (!isLoadMore)
							list.clear();
						list.addAll(noticeList);
						adapter.notifyDataSetChanged();
						empty.setVisibility(View.GONE);
					} else {
						// An empty page during load-more leaves the existing rows and hint alone;
						// only an empty first page shows the hint.
						if (!isLoadMore) {
							empty.setText("没有服务通知");
							empty.setVisibility(View.VISIBLE);
						}
					}
					// With pagesize 10, a page of 7 rows marks everything loaded, while 10 rows
					// leave load-more enabled.
					if (noticeList.size() < pagesize) {
						listView.onLoadMoreComplete(true);// 加载全部
					} else {
						listView.onLoadMoreComplete(false);
					}
				} else {
					empty.setText("网络请求失败");
					empty.setVisibility(View.VISIBLE);
					listView.onLoadMoreComplete(true);
				}
				// Ending the refresh and hiding the loading view on every success path keeps the
				// spinner from staying up; onFail does the same.
				listView.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}

			// On failure the existing rows stay, a hint is shown and further loading is disabled.
			public void onFail(Object reult) {
				empty.setText("无网络服务");
				empty.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
				listView.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from list directly, so these two results are not used for data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their ViewHolder in the default tag, so lookups run only
			// once per inflated view.
			ViewHolder holder = null;
			/* 如果数据适配器没有为我们填充好item */
			if (convertView == null) {
				/* 填充并获取要绑定数据的视图 */
				convertView = View.inflate(mContext,
						R.layout.servre_notify_item, null);
				/* 创建holder对象并实例化其内部组件 */
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.isRead = (TextView) convertView
						.findViewById(R.id.is_yuedu);
				holder.context = (TextView) convertView
						.findViewById(R.id.context);

				/* 将holder与其父容器关联 */
				convertView.setTag(holder);

			} else {
				/* 直接从itemView中获取holder对象 */
				holder = (ViewHolder) convertView.getTag();
			}
			/* list中存储的是所有要显示的数据 */
			Map<String, String> map = list.get(position);
			holder.type.setVisibility(View.GONE);
			// Only the value "1" counts as read; a missing or other value shows unread.
			if ("1".equals(map.get("isReaded"))) {
				holder.isRead.setText("已阅读");
				holder.isRead.setTextColor(0xff666666);
			} else {
				holder.isRead.setText("未阅读");
				holder.isRead.setTextColor(0xffe64d3d);
			}
			holder.context.setText(map.get("noticeTitle"));
			holder.time.setText(timeLong(map.get("noticeTime")));
			// The id is stored under a separate tag key so that the click listener, set again on
			// each bind, reads the row currently bound to this recycled view.
			convertView.setTag(R.id.auto_focus, map.get("noticeId"));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ServreNotifyListActivity.this,ServerNotifyActivity.class);
					intent.putExtra("visitRecordId", (String) v.getTag(R.id.auto_focus));
					startActivity(intent);
				}
			});
			return convertView;
		}
	};

	@SuppressLint("SimpleDateFormat")
	private String timeLong(String time) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			time = sdf.format(new Date(Long.parseLong(time)));
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Holds the four TextViews of one row view.
	 */
	class ViewHolder {
		public TextView time;
		public TextView type;
		public TextView isRead;
		public TextView context;
	}

}
