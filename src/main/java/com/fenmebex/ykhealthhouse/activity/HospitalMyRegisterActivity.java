/*
 * Lists the user's hospital registration orders in a pull-to-refresh list with paging, fetched
 * from the "mobileMyReservation" service. The refresh and load-more listeners adjust the page
 * counters and call getDataList. Each reply either replaces the shared list or appends to it, and
 * showListView binds a single adapter over that list. onResume calls the list view's refresh each
 * time the screen comes back. Tapping a row opens HospitalMyDetailActivity with that order's
 * reservation id, status and order number.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnLoadMoreListener;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalMyRegisterActivity extends Activity implements
		OnClickListener {
	private Context context;
	private ImageButton ib_common_return;
	/**
	 * Backing data shared by the request callbacks and the adapter. Callbacks clear or append to
	 * this same object, so the adapter reflects changes after notifyDataSetChanged.
	 */
	private List<RegisterInfo> list;
	/**
	 * This is null when setListView first runs. showListView creates it on the first non-empty
	 * reply and reuses it afterwards.
	 */
	ArrayAdapter<RegisterInfo> adapter;
	// 下拉刷新控件
	private PullToRefreshListView lv_hospital_listview1;

	/**
	 * Set before each request and read in the reply: true appends a page, false replaces the whole
	 * list.
	 */
	private boolean isLoadMore;
	private SharedPreferencesUtil sp;
	private String userName;
	private String pwd;
	// 页码
	private int page = 0;
	ViewStub vsLoadView;
	/**
	 * Counts the pages loaded so far and is also the page number that load-more asks for. page
	 * keeps its value from before the change so that failures can restore it.
	 */
	private int pagenum = 0;
	/**
	 * Rows per load-more request; a refresh asks for pagenum times this.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_my_registering);
		context = this;
		initView();
		setListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate.
		lv_hospital_listview1.refresh();
	}

	private void initView() {
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		lv_hospital_listview1 = (PullToRefreshListView) findViewById(R.id.lv_hospital_listview1);
		ib_common_return.setOnClickListener(this);
		sp = SharedPreferencesUtil.getInstance(HospitalMyRegisterActivity.this);
		userName = sp.getString("userName", "");
		// The password preference is stored encrypted; when decryption returns null, pwd stays
		// null and goes into every request as null.
		byte[] buffer = Encryption.Decrypt(sp.getString("pwd", ""));
		if (buffer != null) {
			pwd = new String(buffer);
		}
		isLoadMore = false;
		list = new ArrayList<RegisterInfo>();
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
	}

	/**
	 * Registers both listeners and binds adapter, which is still null on the first call;
	 * showListView calls this again once the adapter exists.
	 */
	private void setListView() {
		lv_hospital_listview1
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						listRefresh();
					}
				});
		lv_hospital_listview1
				.setOnLoadListener(new OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Load-more example: with pagenum 2, page becomes 2 and pagenum becomes 3,
						// so page 3 with 10 rows is requested; a failure sets pagenum back to 2.
						isLoadMore = true;
						page = pagenum;
						pagenum++;
						getDataList();
					}
				});
		lv_hospital_listview1.setAdapter(adapter);
	}

	/**
	 * Refresh example: after three pages, pagenum is 3 and page saves 3, so the request is page 1
	 * with 30 rows, reloading every row shown so far in one call. On the first refresh pagenum is
	 * 0 and is raised to 1, so 10 rows are requested.
	 */
	protected void listRefresh() {
		isLoadMore = false;
		page = pagenum;
		pagenum = pagenum < 1 ? 1 : pagenum;
		getDataList();
	}

	// 获取信息列表
	private void getDataList() {
		if (isLoadMore) {
			getDataList(pagenum, pageSize);
		} else {
			getDataList(1, pagenum * pageSize);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized void getDataList(int pageNum, final int pageSize) {
		@SuppressWarnings("rawtypes")
		HashMap map = new HashMap();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah1 = new AsyncHttp("mobileMyReservation", parm, 1) {

			@Override
			public void onFail(Object reult) {
				vsLoadView.setVisibility(View.GONE);
				pagenum = page;
				lv_hospital_listview1.setVisibility(View.VISIBLE);
				lv_hospital_listview1.setEmptyContent("网络服务不可用");
				lv_hospital_listview1.onLoadMoreComplete(false);
				lv_hospital_listview1.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String) resultMap.get("statu");
				// Byte.parseByte throws if "statu" is missing or not numeric. Statuses other than
				// 1 and 0 only hide the loader and show the list, without calling
				// onLoadMoreComplete or onRefreshComplete.
				byte status = Byte.parseByte(statuStr);
				vsLoadView.setVisibility(View.GONE);
				lv_hospital_listview1.setVisibility(View.VISIBLE);
				switch (status) {
				case 1:
					ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("reservations");
					if (!isLoadMore) {
						// 不是加载更多时清空原有数据
						list.clear();
					}
					// An empty reply during a refresh leaves the list cleared and notifies any
					// existing adapter; during load-more nothing is added.
					if (arrayList == null || arrayList.size() == 0) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						lv_hospital_listview1.setEmptyContent("您还没有任何挂号记录");
					} else {
						for (int i = 0; i < arrayList.size(); i++) {
							RegisterInfo info = new RegisterInfo();
							HashMap<String, Object> temp_map = arrayList.get(i);
							// Each row needs all seven keys with non-null values, because toString
							// on a missing one throws NullPointerException; reservationStatus must
							// also parse as an int.
							info.setHospital(temp_map.get("orgName").toString());
							info.setId(temp_map.get("orderNo").toString());
							info.setUserId(temp_map.get("orderId").toString());
							info.setTime(temp_map.get("reservationDate")
									.toString());
							info.setReservationId(temp_map.get("reservationId")
									.toString());
							info.setReservationStatuStr(temp_map.get(
									"reservationStatuStr").toString());
							info.setType(Integer.parseInt(temp_map.get(
									"reservationStatus").toString()));
							list.add(info);
						}
						showListView(list);
					}
					if (isLoadMore) {
						// A load-more reply with exactly pageSize rows passes false, for example
						// 10 of 10; a shorter or absent reply passes true, for example 4 of 10. A
						// refresh always passes false.
						if (arrayList != null && arrayList.size() == pageSize) {
							lv_hospital_listview1.onLoadMoreComplete(false);
						} else {
							lv_hospital_listview1.onLoadMoreComplete(true);
						}
					} else {
						lv_hospital_listview1.onLoadMoreComplete(false);
					}
					lv_hospital_listview1.onRefreshComplete();
					break;
				case 0:
					// A server-reported failure restores pagenum just like the network failure
					// path, so the next attempt repeats the same page.
					pagenum = page;
					lv_hospital_listview1.onLoadMoreComplete(false);
					lv_hospital_listview1.onRefreshComplete();
					lv_hospital_listview1.setEmptyContent("数据异常");
					Toast.makeText(getApplicationContext(), "获取失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		ah1.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			finish();
			break;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void showListView(final List<RegisterInfo> list) {
		if (list != null && list.size() > 0) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				return;
			}
			// Layout id 0 is passed because getView inflates its own row layout.
			adapter = new ArrayAdapter(this, 0, list) {

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					RegisterInfo info = list.get(position);
					Hodler hodler = null;
					// Rows are recycled: a new view stores its child views in a Hodler tag, and a
					// reused view reads them back.
					if (convertView == null) {
						hodler = new Hodler();
						convertView = LayoutInflater.from(context).inflate(
								R.layout.hospital_my_registering_item, null);
						hodler.Id = (TextView) convertView
								.findViewById(R.id.tv_hospital_id);
						hodler.hospital = (TextView) convertView
								.findViewById(R.id.tv_hospital_add);
						hodler.time = (TextView) convertView
								.findViewById(R.id.tv_hospital_time);
						hodler.type = (TextView) convertView
								.findViewById(R.id.tv_hospital_type);
						hodler.ll_hospital = (LinearLayout) convertView
								.findViewById(R.id.ll_hospital);
						hodler.iv_register_im = (ImageView) convertView
								.findViewById(R.id.iv_register_im);
						hodler.ll_register_im = (LinearLayout) convertView
								.findViewById(R.id.ll_register_im);

						convertView.setTag(hodler);
					} else {
						hodler = (Hodler) convertView.getTag();
					}

					hodler.Id.setText(list.get(position).getId());
					hodler.hospital.setText(list.get(position).getHospital());
					hodler.time.setText(list.get(position).getTime());
					hodler.type.setText(list.get(position).getReservationStatuStr());

					// 判断状态
					int type = list.get(position).getType();
					// Statuses 3, 8 and 9 overwrite the server's status text with fixed labels and
					// colours; any other value gets the in-progress look.
					if (type == 3) {
						// 已挂号
						hodler.ll_register_im
								.setBackgroundResource(R.drawable.my_register_bk1);
						hodler.iv_register_im
								.setImageResource(R.drawable.my_register_success);
						hodler.type.setText("已挂号");
						hodler.type
								.setBackgroundResource(R.color.register_detail_red);
					} else if (type == 8) {
						// 挂号失败
						hodler.ll_register_im
								.setBackgroundResource(R.drawable.my_register_bk2);
						hodler.iv_register_im
								.setImageResource(R.drawable.my_register_fail);
						hodler.type.setText("挂号失败");
						hodler.type
								.setBackgroundResource(R.color.register_detail_gray);
					} else if (type == 9) {
						// 挂号已取消
						hodler.ll_register_im
								.setBackgroundResource(R.drawable.my_register_bk2);
						hodler.iv_register_im
								.setImageResource(R.drawable.my_register_fail);
						hodler.type.setText("挂号已取消");
						hodler.type
								.setBackgroundResource(R.color.register_detail_gray);
					} else {
						// 其他的是挂号中
						hodler.ll_register_im
								.setBackgroundResource(R.drawable.my_register_bk3);
						hodler.iv_register_im
								.setImageResource(R.drawable.my_register_on);
						hodler.type
								.setBackgroundResource(R.color.register_detail_green);
						hodler.type.setText("挂号中");

					}
					// A new listener is set on every bind, so a recycled row opens the order at
					// its current position.
					hodler.ll_hospital.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									HospitalMyDetailActivity.class);
							intent.putExtra("reservationId", list.get(position)
									.getReservationId());
							intent.putExtra("reservationStatus",
									list.get(position).getType());
							intent.putExtra("orderNo", list.get(position)
									.getId());
							startActivity(intent);
						}
					});
					return convertView;
				}
			};
			adapter.notifyDataSetChanged();
			lv_hospital_listview1.setAdapter(adapter);
			// Calling setListView again re-registers both listeners and binds the same adapter
			// once more.
			setListView();
		}
	}

	/**
	 * Holds one row's child views so that getView skips findViewById on recycled rows.
	 */
	class Hodler {
		ImageView iv_register_im;
		LinearLayout ll_hospital, ll_register_im;
		TextView Id, hospital, time, type;
	}
}
