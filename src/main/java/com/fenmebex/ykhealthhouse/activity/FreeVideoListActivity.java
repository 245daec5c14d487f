/*
 * Lists free-video doctors fetched page by page from the "mobileFreeVideoList" request, with
 * pull-to-refresh, load-more and a name search. Refresh, load-more and search all funnel into
 * getDataList. It builds the request map from the stored userId and decrypted password plus paging
 * and filter values. Its callbacks rebuild or extend dataList and tell the list view whether more
 * pages can load. The fields page and pageNum are shared by these paths: pageNum counts loaded
 * pages, and page saves the previous count so a failed request can roll it back.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.DoctorBean;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.FreeVideoRequest;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeVideoListActivity extends Activity {
	/**
	 * Rows per page; a refresh asks for pageNum * pageSize rows at once.
	 */
	private static final int pageSize = 10;
	private PullToRefreshListView listView;
	private ArrayList<DoctorBean> dataList;
	private LayoutInflater inflater;
	private Context mContext;
	private View ib_video_search;
	private EditText et_video_search;
	/**
	 * isSearch lasts for one request: the search button sets it and both callbacks clear it.
	 */
	private boolean isSearch;
	private boolean isLoadMore;
	private boolean isChoiceAll;
	private ViewStub vsLoadView;
	/**
	 * page holds pageNum from before the current request and is restored into pageNum when a
	 * request fails or returns no data.
	 */
	private int page = 0;
	private int pageNum = 0;
	private String search = "";
	private String password;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.free_video_consultation_list);
		init();
		initView();

	}

	private void init() {
		mContext = FreeVideoListActivity.this;
		isSearch = false;
		isLoadMore = false;
		isChoiceAll = true;
		SharedPreferencesUtil sp = SharedPreferencesUtil
				.getInstance(AppApplication.getContext());
		userId = sp.getString("userId", "");
		// When decryption returns null, password stays null and is put into the request map as
		// null.
		byte[] b = Encryption.Decrypt(sp.getString("pwd", ""));
		if (b != null)
			password = new String(b);
		inflater = LayoutInflater.from(mContext);
		dataList = new ArrayList<DoctorBean>();
	}

	private void initView() {
		setTitle("免费视频", true);

		initVsLoadView();
		setListView();
		setCenterSearch();

	}

	private void initVsLoadView() {
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		// The stub is inflated only while not shown; the response callbacks hide it once a request
		// finishes.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
	}

	private void setCenterSearch() {
		ib_video_search = findViewById(R.id.ib_video_search);
		et_video_search = (EditText) findViewById(R.id.et_video_search);
		ib_video_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty search term drops the expertName filter, so searching with a blank box
				// lists all doctors again.
				search = et_video_search.getText().toString().trim();
				isSearch = true;
				// Clearing and notifying before the refresh empties the visible list, so stale
				// rows do not remain while the search runs.
				dataList.clear();
				listAdapter.notifyDataSetChanged();
				listView.refresh();
				UIHelper.hideKeyboard(FreeVideoListActivity.this,
						getCurrentFocus());
			}
		});

	}

	private void setTitle(String title, boolean isShowReturn) {
		((TextView) this.findViewById(R.id.tv_common_title_text)).setText(title);
		View common_return = findViewById(R.id.ib_common_return);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
			common_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private void setListView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listRefresh();
			}
		});
		listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: after the first refresh pageNum is 1, so load-more sets page to 1 and
				// pageNum to 2 and requests page 2 with 10 rows.
				isLoadMore = true;
				page = pageNum;
				pageNum++;
				getDataList();
			}
		});

		// Loading starts before the adapter is attached; the adapter reads dataList, which stays
		// empty until a response fills it.
		listView.refresh();
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Intent itt = new Intent(mContext, FreeVideoDoctorActivity.class);
				// Positions are offset by one from dataList indexes, so position 1 opens
				// dataList.get(0).
				itt.putExtra("doctor", (Parcelable) dataList.get(position - 1));
				mContext.startActivity(itt);
			}
		});
	}

	protected void listRefresh() {
		isLoadMore = false;
		// 下拉刷新时，page记录原页数，pageNum至少置为1
		page = pageNum;
		if (pageNum < 1) {
			pageNum = 1;
		}
		getDataList();
	}

	private void getDataList() {
		if (isLoadMore) {
			getDataList(pageNum, pageSize);
		} else {
			getDataList(1, pageNum * pageSize);
		}

	}

	/**
	 * size is final so the success callback can compare the number of returned doctors against it.
	 */
	private synchronized void getDataList(int num, final int size) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pwd", password);
		map.put("pagenum", num);
		map.put("pagesize", size);
		// init sets isChoiceAll to true, so the isOnline filter is added only if that flag is
		// cleared.
		if (!isChoiceAll) {
			map.put("isOnline", "1");
		}
		if (search != null && search.length() > 0) {
			map.put("expertName", search);
		}

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileFreeVideoList", parm, "80", 1) {
			@Override
			public void onFail(Object reult) {
				System.out.println("onFail");
				// Failure rolls pageNum back, ends both the refresh and load-more states, and
				// shows the network error text as the empty-list message.
				pageNum = page;
				isSearch = false;
				listView.onLoadMoreComplete(true);
				listView.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
				listView.setEmptyContent(getString(R.string.net_canot_touse));
			}

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state = (String) map.get("state");
				List<Map<String, String>> doctors = (List<Map<String, String>>) map
						.get("DOCTORS");
				// Only state "1" with a non-null DOCTORS list counts as data; a refresh replaces
				// dataList, while load-more appends to it.
				if ("1".equals(state) && doctors != null) {
					if (!isLoadMore) {
						dataList.clear();
					}
					listToBean(doctors);
					listAdapter.notifyDataSetChanged();
				} else {
					// Any other response also rolls pageNum back and picks the empty-list message
					// by whether this was a search.
					pageNum = page;
					if (isSearch) {
						listView.setEmptyContent("未搜索到顾问！");
					} else {
						listView.setEmptyContent(getString(R.string.failtoget_data_fromenet));
					}
				}
				// After a search or load-more, any result size other than exactly the requested
				// size ends loading more. A plain refresh always leaves load-more enabled.
				if (isLoadMore || isSearch) {
					if (doctors == null || doctors.size() != size) {
						listView.onLoadMoreComplete(true);
					} else {
						listView.onLoadMoreComplete(false);
					}

				} else {
					listView.onLoadMoreComplete(false);
				}
				listView.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
				isSearch = false;
			}
		};
		ah.execute();

	}

	/**
	 * Copies each server map into a DoctorBean by fixed keys; ORG_NAME fills both the hospital and
	 * org name fields, and missing keys pass null to the setters.
	 */
	private void listToBean(List<Map<String, String>> list) {
		for (Map<String, String> map : list) {
			DoctorBean doctor = new DoctorBean();
			doctor.setID(map.get("USER_ID"));
			doctor.setNAME(map.get("NAME"));
			doctor.setHEAD_URL(map.get("PHOTO_URL"));
			doctor.setSEX(map.get("SEX"));
			doctor.setQUEUE_LENGTH(map.get("QUEUE_LENGTH"));
			doctor.setEXPERT_TYPE_NAME(map.get("EXPERT_TYPE_NAME"));
			doctor.setHOSPITAL(map.get("ORG_NAME"));
			doctor.setHOSPITAL_LEVEL(map.get("HOSPITAL_LEVEL"));
			doctor.setDEPARTMENT(map.get("DEPARTMENT"));
			doctor.setTECHNICAL(map.get("TECHNICAL_TITLE"));
			doctor.setSPECIALTY(map.get("SPECIALTY"));
			doctor.setIS_ONLINE(map.get("IS_ONLINE"));
			doctor.setONLINE_STATE(map.get("ONLINE_STATE"));
			doctor.setINTRODUCTION(map.get("INTRODUCTION"));
			doctor.setSTUDIO_ID(map.get("STUDIO_ID"));
			doctor.setSTUDIO_NAME(map.get("STUDIO_NAME"));
			doctor.setORG_NAME(map.get("ORG_NAME"));
			dataList.add(doctor);
		}
	}

	private BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View convertView = null;
			Tag tag = null;
			// Recycled rows reuse the holder stored in the view tag; new rows inflate the item
			// layout and cache their child views.
			if (view != null) {
				convertView = view;
				tag = (Tag) convertView.getTag();
			} else {
				convertView = inflater.inflate(
						R.layout.free_video_list_item, null);
				tag = new Tag();
				tag.video = convertView.findViewById(R.id.video_icon);
				tag.doctor_head = (ImageView) convertView
						.findViewById(R.id.doctor_head);
				tag.doctor_cover = convertView
						.findViewById(R.id.doctor_cover);
				tag.tv_studio = (TextView) convertView
						.findViewById(R.id.tv_studio);
				tag.doctor_name = (TextView) convertView
						.findViewById(R.id.doctor_name);
				tag.doctor_unit = (TextView) convertView
						.findViewById(R.id.doctor_unit);
				tag.doctor_queue = (TextView) convertView
						.findViewById(R.id.doctor_queue);
				tag.doctor_number = (TextView) convertView
						.findViewById(R.id.doctor_number);
				tag.doctor_orgname = (TextView) convertView
						.findViewById(R.id.doctor_orgname);
				convertView.setTag(tag);
			}

			if (tag != null) {
				DoctorBean doctor = dataList.get(i);
				if ("M".equals(doctor.getSEX())) {
					tag.doctor_head.setImageResource(R.drawable.head_man);
				} else if ("F".equals(doctor.getSEX())) {
					tag.doctor_head.setImageResource(R.drawable.head_woman);
				}
				ImageLoader.getInstance().displayImage(doctor.getHEAD_URL(),
						tag.doctor_head);
				tag.doctor_name.setText(doctor.getNAME());
				tag.tv_studio.setText(doctor.getSTUDIO_NAME());
				tag.doctor_orgname.setText(doctor.getORG_NAME());
				tag.doctor_unit.setText(doctor.getEXPERT_TYPE_NAME() + "\t"
						+ doctor.getTECHNICAL());
				// Both branches set every styled property, including clearing the click listener,
				// because a recycled row may still carry the previous doctor's state.
				if (doctor.isVedioOnLine()) {
					tag.video.setClickable(true);
					tag.video.setOnClickListener(new MyClickListener(doctor));
					tag.tv_studio.setTextColor(0xFF098AC1);
					tag.doctor_queue.setText("当前排队：");
					tag.doctor_cover.setVisibility(View.GONE);
					tag.doctor_number.setText(doctor.getQUEUE_LENGTH() + "人");
					tag.video.setBackgroundResource(R.drawable.btn_free_video_list_item_bg);
				} else {
					tag.video.setClickable(false);
					tag.video.setOnClickListener(null);
					tag.tv_studio.setTextColor(0xFF222222);
					tag.doctor_queue.setText("不在线");
					tag.doctor_cover.setVisibility(View.VISIBLE);
					tag.doctor_number.setText("");
					tag.video.setBackgroundResource(R.drawable.btn_free_video_no_line);
				}
			}

			return convertView;
		}
	};

	/**
	 * View holder for one row, stored as the row view's tag so getView finds child views without
	 * repeated lookups.
	 */
	private class Tag {
		View video;
		ImageView doctor_head;
		View doctor_cover;
		TextView tv_studio;
		TextView doctor_name;
		TextView doctor_unit;
		TextView doctor_queue;
		TextView doctor_number;
		TextView doctor_orgname;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication.getInstance().setCurrentActivity(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads when the activity restarts from the stopped state, for example after returning
		// from FreeVideoDoctorActivity.
		listView.refresh();
	}

	/**
	 * Binds one doctor to a video icon click, so each row requests a video for its own doctor.
	 */
	private class MyClickListener implements View.OnClickListener {
		private DoctorBean doctor;

		public MyClickListener(DoctorBean d) {
			doctor = d;
		}

		public void onClick(View v) {
			FreeVideoRequest.request(mContext, doctor);
		}
	}
}
