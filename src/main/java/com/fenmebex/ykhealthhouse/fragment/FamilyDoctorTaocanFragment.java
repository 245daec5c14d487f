/*
 * Shows a paged, pull-to-refresh list of family-doctor package orders for the stored user.
 * createView runs init, which reads the stored user name, decrypted password and user id and asks
 * FamilyDoctorService for page 1. It then runs initView, which attaches the adapter and the
 * refresh and load-more listeners that request page 1 again or the next page. Replies arrive over
 * the EventBus as FamilyDoctorTaocanEvent. onEvent merges them into the shared studios list that
 * the inner adapter renders, and onDestroy unregisters from the bus.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.FamilyDoctorService;
import com.fenmebex.ykhealthhouse.event.FamilyDoctorTaocanEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyDoctorTaocanFragment extends BaseFragment implements
		View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	/**
	 * pageNum is the page last requested; refresh sets it to 1 and each load-more raises it by
	 * one, and onEvent reads it to decide whether a reply replaces or extends studios.
	 */
	int pageNum = 1;
	int pageSize = 10;
	String allStudioId;
	PullToRefreshListView lv_hospital_doctor;
	private Context context;
	SharedPreferencesUtil sp;
	private String userName;
	private String pwd;

	/**
	 * Rows shown by the adapter; the adapter holds this same list object, so onEvent edits it in
	 * place and then calls notifyDataSetChanged instead of handing over a new list.
	 */
	ArrayList<HashMap<String, Object>> studios = new ArrayList<HashMap<String, Object>>();

	FamilyDoctorTaocanAdapter adapter;
	private String userId;
	FamilyDoctorService service;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.family_combo_list,
				null);
		lv_hospital_doctor = (PullToRefreshListView) view
				.findViewById(R.id.lv_hospital_doctor);
		context = getActivity();
		init();
		initView();
		return view;
	}

	private void init() {

		sp = SharedPreferencesUtil.getInstance(getActivity());
		userName = sp.getString("userName", "");
		// If Decrypt returns null, pwd stays null and is passed as null in every request.
		byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));
		if (pwdByte != null)
			pwd = new String(pwdByte);
		userId = sp.getString("userId", "");
		// getArguments() must return a bundle here, otherwise this line throws, so the fragment
		// has to be created with arguments set.
		allStudioId = getArguments().getString("studioId");
		try {
			// Registration lets EventBus deliver FamilyDoctorTaocanEvent to onEvent, and onDestroy
			// undoes it; a failure here is only logged.
			EventBus.getDefault().register(this);
			Log.i(TAG, getClass().getSimpleName() + " register EventBus");
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}

		// The null check sends this first request only when no service exists yet; it goes out
		// before initView creates adapter, which onEvent uses.
		if (service == null) {
			service = new FamilyDoctorService();
			service.getDataTaocanList(userName,
					pwd, pageNum,
					pageSize,userId);
		}

	}


	private void initView() {
		adapter = new FamilyDoctorTaocanAdapter(studios);
		lv_hospital_doctor.setAdapter(adapter);
		lv_hospital_doctor
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Resetting to 1 makes onEvent treat the reply as a first page and clear
						// studios before adding it.
						pageNum = 1;
						service.getDataTaocanList(userName, pwd, pageNum,
								pageSize,userId);
					}

				});
		lv_hospital_doctor
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Raising pageNum before the request makes onEvent see a value above 1 and
						// append the reply to studios.
						pageNum++;
						service.getDataTaocanList(userName, pwd, pageNum,
								pageSize,userId);
					}
				});

	}

	public void onEvent(FamilyDoctorTaocanEvent event) {

		HashMap<String, Object> tempMap = event.getMap();
		ArrayList<HashMap<String, Object>> newList = null;
		// A null map changes no rows and only ends the refresh and load-more states.
		if (tempMap != null) {

			// A status of "1" marks success; any other value leaves studios as it is and sets the
			// failure text.
			if (tempMap.get("statu").toString().equals("1")) {
				newList = (ArrayList<HashMap<String, Object>>) (tempMap
						.get("PERSON_SIGN"));

				// An empty or missing list on page 1 clears studios so old rows disappear; on
				// later pages the current rows stay and only the empty text is set.
				if (newList == null || newList.size() == 0) {
					if (pageNum == 1) {
						studios.clear();
						adapter.notifyDataSetChanged();
					}
					lv_hospital_doctor.setEmptyContent("没有历史");
				} else {
					// a first page replaces the list instead of appending to it
					if (pageNum == 1) {
						studios.clear();
					}
					studios.addAll(newList);
					adapter.notifyDataSetChanged();
				}
			} else {
				lv_hospital_doctor.setEmptyContent("网络请求失败");
			}

			// Only a reply of exactly pageSize rows passes false: with pageSize 10, a reply of 10
			// rows passes false, while 7 rows, an empty reply or a failed status pass true.
			if (newList != null && newList.size() == pageSize) {
				lv_hospital_doctor.onLoadMoreComplete(false);
			} else {
				lv_hospital_doctor.onLoadMoreComplete(true);
			}
			lv_hospital_doctor.onRefreshComplete();
		} else {
			lv_hospital_doctor.onLoadMoreComplete(true);
			lv_hospital_doctor.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(
				this);
	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * Renders each HashMap in the list as one order row; it reads the list object the fragment
	 * passes in, so it follows studios as onEvent edits it.
	 */
	class FamilyDoctorTaocanAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list;

		public FamilyDoctorTaocanAdapter(List<HashMap<String, Object>> list) {
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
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
			Hodler hodler;
			// A recycled row carries its Hodler as the tag, so findViewById runs only when a new
			// row is inflated.
			if (convertView == null) {
				hodler = new Hodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.family_combo_list_item, null);
				hodler.tv_name_01 = (TextView) convertView.findViewById(R.id.tv_name_01);
				hodler.tv_name_02 = (TextView) convertView.findViewById(R.id.tv_name_02);
				hodler.order_create_day = (TextView) convertView.findViewById(R.id.order_create_day);
				hodler.order_no = (TextView) convertView.findViewById(R.id.order_no);
				hodler.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				hodler.iv_org = (ImageView) convertView.findViewById(R.id.iv_org);
				hodler.tv_package_name = (TextView) convertView.findViewById(R.id.tv_package_name);
				hodler.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
				hodler.tv_is_online = (TextView) convertView.findViewById(R.id.tv_is_online);
				hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				hodler.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				hodler.tv_org = (TextView) convertView.findViewById(R.id.tv_org);
				convertView.setTag(hodler);
			} else {
				hodler = (Hodler) convertView.getTag();
			}

			// Each value below is cast to String, so a non-String value under any of these keys
			// throws ClassCastException, while a missing key sets null text.
			HashMap<String, Object> map = list.get(position);

			hodler.order_create_day.setText((String) map.get("ORDER_CREATE_TIME"));//订单时间
			hodler.order_no.setText((String) map.get("ORDER_NO"));
			hodler.tv_name_01.setText((String) map.get("ORDER_ACTUAL_AMT"));//费用
			hodler.tv_name_02.setText((String) map.get("SEVICE_EXPERT_NAME"));
			hodler.tv_status.setText((String) map.get("ORDER_STATUS"));//订单状态

			hodler.tv_package_name.setText((String) map.get("PACKAGE_NAME"));//套餐名
			String statu = (String) map.get("IS_ONLINE");
			// IS_ONLINE "0" shows one label and any other non-empty value the other; an empty or
			// missing value sets blank text so a recycled row does not keep its old label.
			if (!TextUtils.isEmpty(statu)) {
				if (statu.equals("0")) {
					hodler.tv_is_online.setText("否");
				} else {
					hodler.tv_is_online.setText("是");
				}
			} else
				hodler.tv_is_online.setText("");

			String photoUrl = (String) map.get("ORG_PHOTO_URL");
			ImageLoader.getInstance()
					.displayImage(photoUrl, hodler.iv_org);
			hodler.tv_name.setText((String) (map.get("NAME")));
			hodler.tv_title.setText((String) map.get("TECHNICAL_TITLE"));
			hodler.tv_duration.setText((String) map.get("VALIDITY_TIME"));//有效期
			hodler.tv_org.setText((String) map.get("PACKAGE_ORG_NAME"));//所属医院
			return convertView;
		}

	}

	/**
	 * Holds the looked-up child views of one row so getView can refill a recycled row without
	 * searching the layout again.
	 */
	class Hodler {
		TextView order_no;
		TextView order_create_day;//订单时间
		TextView tv_name_01;//费用
		TextView tv_name_02;
		TextView tv_status;//状态
		ImageView iv_org;
		TextView tv_package_name;
		TextView tv_duration;
		TextView tv_is_online;
		TextView tv_name;
		TextView tv_title;
		TextView tv_org;
	}
}
