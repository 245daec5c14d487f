/*
 * Shows a paged list of doctors found by disease, by region and hospital filters, or by keyword,
 * with the mode and criteria taken from the launching intent. onCreate reads the extras, wires the
 * list, then fires the first request. Pull-to-refresh and load-more both adjust the page counters
 * and call getDoctor again. Each request posts a parameter map through AsyncHttp, and its
 * callbacks replace or append rows in the shared studios list that backs the adapter. Tapping a
 * row opens StudioViewer with that row's studio and expert ids.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.ConsultorListAdapter;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.view.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SeekDoctorListActivity extends Activity {

	private SwipeMenuListView consultorList;

	private ViewStub vsLoadView;

	private ConsultorListAdapter adapter;

	/**
	 * Selects the request built in getDoctor: 3 is keyword search, 1 is disease search, and any
	 * other value takes the region/filter branch.
	 */
	private int searchMode;

	private String textCity;

	private String textType;

	private String textGrade;

	private String textTitle;

	private String textCounty;

	private String textOffice;

	private String diseaseName;

	private String textProvince;

	private String searchContent;

	/**
	 * Last page known to be good; both callbacks copy it back into pageNum when a request fails or
	 * returns nothing, so the same page number is asked for again next time.
	 */
	private int page = 0;

	/**
	 * Page number sent as pagenum, starting at 1; a successful reply while it is 1 also clears the
	 * old rows first.
	 */
	private int pageNum = 1;

	/**
	 * onSuccess compares the returned row count against this to choose the flag passed to
	 * onLoadMoreComplete.
	 */
	private final int pageSize = 10;

	/**
	 * Response maps are added here after key remapping, and the list is cleared only when page 1
	 * succeeds.
	 */
	private ArrayList<HashMap<String, Object>> studios = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.seek_doctor_list);

		init();
		initView();
		getDoctor();
	}

	private void init() {
		Intent intent = getIntent();

		// Defaults to 0 when the extra is absent, which logs the unspecified-mode message below
		// and is then sent as a region query.
		searchMode = intent.getIntExtra("searchMode", 0);
		textCity = intent.getStringExtra("textCity");
		textType = intent.getStringExtra("textType");
		textGrade = intent.getStringExtra("textGrade");
		textTitle = intent.getStringExtra("textTitle");
		textCounty = intent.getStringExtra("textCounty");
		textOffice = intent.getStringExtra("textOffice");
		diseaseName = intent.getStringExtra("diseaseName");
		textProvince = intent.getStringExtra("textProvince");
		searchContent = intent.getStringExtra("searchContent");

		Log.e("YYQ", "searchMode:" + searchMode);

		if (searchMode == 1) {// 按疾病查找
			Log.e("YYQ", "diseaseName:" + diseaseName);
		} else if (searchMode == 2) {// 按照地区分类
			Log.e("YYQ", "textCity:" + textCity);
			Log.e("YYQ", "textType:" + textType);
			Log.e("YYQ", "textGrade:" + textGrade);
			Log.e("YYQ", "textTitle:" + textTitle);
			Log.e("YYQ", "textCounty:" + textCounty);
			Log.e("YYQ", "textOffice:" + textOffice);
			Log.e("YYQ", "textProvince:" + textProvince);
		} else if (searchMode == 3) {// 关键词搜索
			Log.e("YYQ", "searchContent:" + searchContent);
		} else {
			Log.e("YYQ", "未指定查找方式");
		}
	}

	private void initView() {
		initTitle();
		initListVew();
	}

	private void initListVew() {
		// Inflates the loading stub so it is visible during the first request; both request
		// callbacks set it to GONE when they finish.
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		consultorList = (SwipeMenuListView) findViewById(R.id.consultor_list);
		consultorList.setOnRefreshListener(new SwipeMenuListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh goes back to page 1 with 0 as the fallback, so a successful reply clears
				// the rows before adding new ones.
				page = 0;
				pageNum = 1;
				getDoctor();
			}
		});

		consultorList.setOnLoadListener(new SwipeMenuListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Remembers the current page as the fallback before advancing; e.g. with page 2
				// loaded, page becomes 2 and pageNum 3, and a failure puts pageNum back to 2.
				page = pageNum;
				pageNum++;
				getDoctor();
			}
		});

		adapter = new ConsultorListAdapter(getBaseContext(), studios);
		consultorList.setAdapter(adapter);
		consultorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// List positions are one ahead of adapter indexes, so position 1 maps to item 0;
				// position 0 and positions past the last item are ignored.
				if (pos >= 1 && pos <= adapter.getCount()) {
					Intent intent = new Intent(SeekDoctorListActivity.this,
							StudioViewer.class);
					@SuppressWarnings("unchecked")
					HashMap<String, Object> data = (HashMap<String, Object>) adapter
							.getItem(pos - 1);
					// Both ids are cast to String, so a row holding either one as another type
					// throws ClassCastException here.
					String expertId = (String) data.get("expertId");
					String studioId = (String) data.get("studioId");
					intent.putExtra("studioId", studioId);
					intent.putExtra("expertId", expertId);
					SeekDoctorListActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds the parameters for the current mode and page, then starts one request whose callbacks
	 * update the rows, the page counters and the list's refresh and load states.
	 */
	private synchronized void getDoctor() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pwd", Utilities.CURRENR_PASSWORD);
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);

		String url = "mobileFindDoctor";
		boolean mark = true;

		if (searchMode == 3) {
			mark = false;
			url = "mobileSearchStudio";
			map.put("userName", Utilities.CURRENT_USERNAME);
			map.put("keyWord", searchContent);
		} else if (searchMode == 1) {
			map.put("userId", Utilities.CURRENR_ACCOUNT);
			if (!TextUtils.isEmpty(diseaseName)) {
				map.put("diseaseName", diseaseName);
			}
		} else {
			// Each filter is sent only when non-empty, so empty or missing filters are left out of
			// the request.
			map.put("userId", Utilities.CURRENR_ACCOUNT);
			if (!TextUtils.isEmpty(textProvince)) {
				map.put("province", textProvince);
			}
			if (!TextUtils.isEmpty(textCity)) {
				map.put("city", textCity);
			}
			if (!TextUtils.isEmpty(textCounty)) {
				map.put("county", textCounty);
			}
			if (!TextUtils.isEmpty(textTitle)) {
				map.put("technicalTitle", textTitle);
			}
			if (!TextUtils.isEmpty(textOffice)) {
				map.put("commonDeptType", textOffice);
			}
			if (!TextUtils.isEmpty(textType)) {
				// textType and textGrade must be numeric text, since Integer.valueOf throws
				// NumberFormatException on anything else before the request is sent.
				map.put("hospitalType", Integer.valueOf(textType));
			}
			if (!TextUtils.isEmpty(textGrade)) {
				map.put("hospitalLevel", Integer.valueOf(textGrade));
			}
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp(url, parm, 1, mark) {

			@Override
			public void onFail(Object result) {
				Log.e("YYQ", "onFail");
				// Rolls pageNum back to the last good page and ends both the refresh and the
				// load-more states, passing false to load-more.
				pageNum = page;

				consultorList.setEmptyContent("网络异常，请检查网络");
				consultorList.onRefreshComplete();
				consultorList.onLoadMoreComplete(false);
				vsLoadView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object result) {
				Log.e("YYQ", "onSuccess > " + result.toString());
				HashMap<String, Object> map = (HashMap<String, Object>) result;

				// The keyword endpoint uses other keys for its status and row list, so the names
				// are switched here to read either response shape.
				String state = "state";
				String keyIndex = "doctorList";
				if (searchMode == 3) {
					state = "statu";
					keyIndex = "studios";
				}

				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map
						.get(keyIndex);
				// Rows are taken only when the status is the string "1" and the list has at least
				// one entry; anything else rolls back the page and shows the no-result message.
				if ("1".equals(map.get(state)) && list != null
						&& list.size() > 0) {
					if (pageNum == 1) {
						studios.clear();
					}

					for (HashMap<String, Object> m : list) {
						// Copies doctorInfo, hospitalInfo and photo under expertName, orgHospital
						// and photoUrl so rows from both endpoints carry the same keys; the
						// original keys stay in the map.
						if (m.get("doctorInfo") != null) {
							m.put("expertName", m.get("doctorInfo"));
						}

						if (m.get("hospitalInfo") != null) {
							m.put("orgHospital", m.get("hospitalInfo"));
						}

						if (m.get("photo") != null) {
							m.put("photoUrl", m.get("photo"));
						}

						m.put("expertTypeName", "医生");
						studios.add(m);
					}
					adapter.notifyDataSetChanged();
				} else {
					pageNum = page;
					consultorList.setEmptyContent("没找到相应的医生");
				}

				// Exactly 10 rows passes false, while a shorter, empty or missing list passes
				// true; e.g. 7 rows on page 3 passes true.
				if (list != null && list.size() == pageSize) {
					consultorList.onLoadMoreComplete(false);
				} else {
					consultorList.onLoadMoreComplete(true);
				}
				consultorList.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}
		};
		ah.execute();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.tv_common_title_text)).setText("找医生");
		findViewById(R.id.ib_common_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeekDoctorListActivity.this.finish();
			}
		});
	}
}
