/*
 * Lists a user's case records page by page, grouped by time, with each group showing its records
 * as a grid of tiles that open either an HTML report or an image viewer. createView wires the
 * pull-to-refresh list, reads the stored credentials and the "otherUserId" argument. onResume
 * hides the empty button and asks the list to refresh, and the refresh listener resets to page 1.
 * getData sends the page request, and onSuccess either replaces or appends to list depending on
 * isLoadMore, then updates the empty button, the load-more state and the loading stub. list,
 * pagenum and isLoadMore are shared between the listeners and the async callbacks.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyGridView;
import com.fenmebex.ykhealthhouse.activity.ExamReportAvtivity;
import com.fenmebex.ykhealthhouse.activity.FamilyCasebookTp;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看其他家属的病历
 */
public class FamilyCasebookFragment extends BaseFragment {

	private ViewStub vsLoadView;
	private PullToRefreshListView listView;
	private SharedPreferencesUtil sp;
	private String userName, pwd;
	private Context context;
	private List<Casebook> list = new ArrayList<Casebook>();
	/**
	 * Page numbers start at 1; refresh resets this to 1 and load-more increments it before
	 * requesting.
	 */
	private int pagenum = 1;
	/**
	 * A page with at least this many groups keeps load-more open.
	 */
	private int pagesize = 10;
	/**
	 * Decides whether a successful response replaces list (false) or appends to it (true).
	 */
	private boolean isLoadMore;
	/**
	 * Sent to the server only when non-empty.
	 */
	private String otherUserId;
	/**
	 * One row per Casebook; getCount falls back to 0 if list is null, and getItem/getItemId return
	 * fixed placeholders.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ListHolder lh = null;
			// Recycled rows reuse their ListHolder from the tag, and new rows build and store one.
			if (convertView != null) {
				lh = (ListHolder) convertView.getTag();
			} else {
				lh = new ListHolder();
				convertView = View.inflate(context,
						R.layout.family_casebook_list_item, null);
				lh.time = (TextView) convertView.findViewById(R.id.tv_time);
				lh.gridView = (MyGridView) convertView
						.findViewById(R.id.myGridView);
				convertView.setTag(lh);
			}
			Casebook cas = list.get(position);
			lh.time.setText(cas.getTime());
			// A fresh grid adapter is attached on every bind, so a recycled row always shows its
			// current group's records.
			lh.gridView.setAdapter(new MyGridAdapter(cas.getLMS()));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
	};
	private Button empty;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.family_casebook_list, null);
		// This button also serves as the message area for failures and empty results.
		empty = (Button) view.findViewById(R.id.empty);
		vsLoadView = (ViewStub) view.findViewById(R.id.vsLoadView);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// The stub is inflated only while it is not shown, then kept visible as a loading view
		// until a request callback hides it.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		vsLoadView.setVisibility(View.VISIBLE);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				pagenum = 1;
				getData(1);
			}
		});
		listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				pagenum++;
				getData(pagenum);
			}
		});
		listView.setAdapter(adapter);
		sp = SharedPreferencesUtil.getInstance(getActivity());
		userName = sp.getString("userName", "");
		// If decryption returns null, pwd keeps its previous value, which is null on first
		// creation, and that value is sent in the request.
		byte[] bypwd = Encryption.Decrypt(sp.getString("pwd",""));
		if(bypwd != null){
		    pwd = new String(bypwd);
		}
		context = getActivity();
		// Requires the fragment to have been given an arguments bundle; without one getArguments()
		// is null and this line throws.
		otherUserId = getArguments().getString("otherUserId");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		empty.setVisibility(View.GONE);
		listView.refresh();
	}
	
	class GridHolder {
		public TextView title;
		public View tp;
		public View tj;
	}

	/**
	 * Every request carries the stored credentials and the paging values, with otherUserId added
	 * only when present.
	 */
	private void getData(int pagenum) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		if(!TextUtils.isEmpty(otherUserId)){
		    map.put("otherUserId", otherUserId);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileCaseInfoList", parm, 1) {
			@Override
			public void onFail(Object reult) {
				// On failure both the refresh and load-more indicators are closed, with true
				// passed to onLoadMoreComplete, and the loading stub is hidden.
				empty.setText("无网络服务");
				empty.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
				listView.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				Map<String,Object> map = (Map<String, Object>) reult;
				// Only a non-null map whose "statu" equals the string "1" counts as success; any
				// other value takes the "网络请求失败" branch.
				if(map != null && "1".equals(map.get("statu"))){
					List<Map<String, Object>> CASE_INFO_MAP = (List<Map<String, Object>>) map.get("CASE_INFO_MAP");
					if (CASE_INFO_MAP != null && CASE_INFO_MAP.size() > 0) {
						// On refresh the old rows are cleared before the new page is appended; on
						// load-more the page is appended to the existing rows.
						if (!isLoadMore) {
							list.clear();
							empty.setVisibility(View.GONE);
						}
						listToCasebook(CASE_INFO_MAP);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page during load-more leaves the current rows untouched and
						// shows no message.
						if (!isLoadMore) {
							list.clear();
							adapter.notifyDataSetChanged();
							empty.setText("您还没有上传过病历资料");
							empty.setVisibility(View.VISIBLE);
						}
					}
					// A full page suggests more data. For example, 10 groups with pagesize 10
					// passes false, while 7 groups or a null list passes true.
					if (CASE_INFO_MAP != null && CASE_INFO_MAP.size() >= pagesize)
						listView.onLoadMoreComplete(false);
					else
						listView.onLoadMoreComplete(true);
				}else{
					empty.setText("网络请求失败");
					empty.setVisibility(View.VISIBLE);
					listView.onLoadMoreComplete(true);
				}
				// Reached on every success-path outcome, so the refresh header and the loading
				// stub are always cleared.
				listView.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}

		};
		ah.execute();
	}

	/**
	 * Backs one row's grid, one tile per record map of that time group.
	 */
	class MyGridAdapter extends BaseAdapter {

		private List<Map<String, String>> lms;

		public MyGridAdapter(List<Map<String, String>> lms) {
			this.lms = lms;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder gh = null;
			if (convertView != null) {
				gh = (GridHolder) convertView.getTag();
			} else {
				gh = new GridHolder();
				convertView = View.inflate(context, R.layout.family_casebook_grid_item, null);
				gh.tp = convertView.findViewById(R.id.tv_tp);
				gh.tj = convertView.findViewById(R.id.tv_tj);
				gh.title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(gh);
			}
			Map<String, String> map = lms.get(position);
			String title = map.get("CASE_TITLE");
			gh.title.setText(title);
			// The id, URL and title are stored as view tags under resource ids, and the click
			// handlers read them back from v, so a recycled tile opens whatever it was last bound
			// to.
			convertView.setTag(R.id.auto_focus, map.get("CASE_ID"));
			convertView.setTag(R.id.restart_preview,map.get("ATTACHMENT_URL"));
			// Records whose EXT_NAME is "html" show the tj marker and open ExamReportAvtivity with
			// the URL. All other records show tp and open FamilyCasebookTp with the id and title.
			if ("html".equals(map.get("EXT_NAME"))) {
				gh.tp.setVisibility(View.GONE);
				gh.tj.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ExamReportAvtivity.class);
						i.putExtra("url", (String) v.getTag(R.id.restart_preview));
						startActivity(i);
					}
				});
			} else {
				gh.tj.setVisibility(View.GONE);
				gh.tp.setVisibility(View.VISIBLE);
				convertView.setTag(R.id.return_scan_result, title);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, FamilyCasebookTp.class);
						i.putExtra("caseId",(String)v.getTag(R.id.auto_focus));
						i.putExtra("title",(String)v.getTag(R.id.return_scan_result));
						startActivity(i);
					}
				});
			}
			return convertView;
		}
		@Override
		public int getCount() {
			return lms != null ? lms.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Appends one Casebook per response map without clearing; a "time" or "list" value of another
	 * type throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private void listToCasebook(List<Map<String, Object>> ls) {
		for (Map<String, Object> map : ls) {
			list.add(new Casebook((String) map.get("time"), (List<Map<String, String>>) map.get("list")));
		}
	}

	class ListHolder {
		public TextView time;
		public MyGridView gridView;
	}

	/**
	 * Holds one time group and the raw record maps shown in its grid.
	 */
	class Casebook {
		private String time;
		private List<Map<String, String>> lms;

		public Casebook() {
		}

		public Casebook(String time, List<Map<String, String>> lms) {
			this.lms = lms;
			this.time = time;
		}

		public List<Map<String, String>> getLMS() {
			return lms;
		}

		public void setLMS(List<Map<String, String>> lms) {
			this.lms = lms;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
