/*
 * Shows a user's family-doctor orders as two paginated pull-to-refresh lists behind two tabs,
 * loading each page through FamilyDoctorService with the stored user name and decrypted password.
 * Requests go out from init and from the refresh and load-more handlers. Results come back over
 * EventBus, one onEvent handler per list, which appends or replaces rows, hides the loading stub
 * and shows either the list or a message. Each list keeps its own page counter, previous-page copy
 * and append flag, and these are set before the request is sent. The fragment must stay registered
 * with EventBus from init until onDestroy for results to reach it.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.HospitalMyDetailActivity;
import com.fenmebex.ykhealthhouse.appservice.FamilyDoctorService;
import com.fenmebex.ykhealthhouse.event.FamilyDoctorOrderEvent;
import com.fenmebex.ykhealthhouse.event.FamilyDoctorOrderVideoEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener itself so both tab TextViews share onClick, which switches on the
 * view id.
 */
public class FamilyOrderFragment extends BaseFragment implements OnClickListener{


	/**
	 * Used only as the log tag when EventBus registration fails.
	 */
	private final String TAG = getClass().getSimpleName();
	PullToRefreshListView lv_hospital_doctor;
	PullToRefreshListView lv_hospital_doctor_video;
	TextView tv_type_shiping;
	TextView tv_type_yuyue;
	FamilyDoctorOrderAdapter adapter;
	FamilyDoctorOrderVideoAdapter vAdapter;
	private String userId;
	private Context context;
	private String studioId;
	String allStudioId;
	/**
	 * Rows of the order list, each a map keyed by the server field names read in getView. The
	 * adapter wraps this same object, so clear and addAll in onEvent change what it shows.
	 */
	public ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> vList = new ArrayList<HashMap<String, String>>();
	FamilyDoctorService reservationDocService;

	/**
	 * true appends the next response to list and false replaces it. It starts true, so the first
	 * response lands in an empty list either way.
	 */
	private boolean isLoadMore = true;
	private boolean isvLoadMore = true;
	/**
	 * Before any refresh or load-more, page is 0. An empty first order response therefore sets
	 * pageNum to 0, and the next load-more asks for page 1 again.
	 */
	int page = 0;
	/**
	 * Rows per request for both lists. A response with exactly this many rows passes false to
	 * onLoadMoreComplete; a shorter or missing one passes true.
	 */
	int pageSize = 10;
	int pageNum = 1;
	/**
	 * Same roles as page and pageNum, for the video list.
	 */
	int vPage = 0;
	int vPageNum = 1;
	TextView tv_tishi;
	SharedPreferencesUtil sp;
	private String pwd;
	private String userName;
	LinearLayout ll_order;
	/**
	 * Loading placeholder, inflated in createView and hidden by the first result of either kind.
	 */
	ViewStub vsLoadView;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init() runs before the views below are looked up: it reads the stored credentials and
		// registers this fragment with EventBus. It also sends both list requests.
		View view = View.inflate(getActivity(), R.layout.family_order_list, null);
		init();
		lv_hospital_doctor = (PullToRefreshListView) view.findViewById(R.id.lv_hospital_doctor);
		lv_hospital_doctor_video = (PullToRefreshListView) view.findViewById(R.id.lv_hospital_doctor_video);
		tv_type_shiping = (TextView) view.findViewById(R.id.tv_type_shiping);
		tv_type_yuyue = (TextView) view.findViewById(R.id.tv_type_yuyue);
		tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
		// Starts on the tv_type_shiping tab. The result handlers read this selection to decide
		// which list to show.
		tv_type_shiping.setSelected(true);
		vsLoadView = (ViewStub)view.findViewById(R.id.vsLoadView);
		// A ViewStub starts out GONE, so on a freshly inflated layout isShown is false and the
		// loading layout is inflated here.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		initView();
		return view;
	}

	private void init() {
		context = getActivity();
		sp =SharedPreferencesUtil.getInstance(getActivity());
		userName = sp.getString("userName", "");
		byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
		// If Decrypt returns null, pwd keeps its current value (null on first use) and the
		// requests are sent with it.
		if (decrypted!=null) {
			pwd = new String(decrypted);
		}
		// The fragment must be created with an argument bundle; without one this throws
		// NullPointerException. A missing key gives null, which is passed to every request.
		allStudioId = getArguments().getString("studioId");
		// Registration comes before the first requests so their result events reach this fragment.
		// A later createView on the same instance registers again; EventBus throws for an already
		// registered subscriber, and the catch logs it and carries on.
		try{
			EventBus.getDefault().register(this);
		}catch (Exception e){
			Log.i(TAG,getClass().getSimpleName()+"    registerEventBus    error");
		}
		// The first view sends both requests. A view recreated on the same fragment instance (the
		// tab is replaced and opened again) has new, empty lists, so both reload from page 1.
		if(reservationDocService==null){
			reservationDocService = new FamilyDoctorService();
			getDocDataList();
			getVideoDataList();
		}else{
			listDocRefresh();
			listDocVideoRefresh();
		}
	}

	private void initView() {
		tv_type_shiping.setOnClickListener(this);
		tv_type_yuyue.setOnClickListener(this);
		setListView();
	}
	/**
	 * Pulling down on either list reloads page 1 of that list, and reaching the end of a list
	 * requests its next page.
	 */
	private void setListView(){
		lv_hospital_doctor.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listDocRefresh();
			}
		});
		lv_hospital_doctor.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page and pageNum serve this list only. page keeps the number before the increment so
				// an empty response can roll back. For example, with pageNum 1, a load-more asks
				// for page 2; if page 2 is empty, pageNum returns to 1.
				isLoadMore = true;
				page = pageNum;
				pageNum++;
				getDocDataList();
			}
		});
		lv_hospital_doctor_video.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listDocVideoRefresh();
			}
		});
		lv_hospital_doctor_video.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isvLoadMore = true;
				vPage = vPageNum;
				vPageNum++;
				getVideoDataList();
			}
		});
	}
	protected void listDocVideoRefresh() {
		// false makes the response replace vList instead of appending to it. Refresh requests
		// page 1; the guard below only raises values under 1.
		isvLoadMore = false;
		vPageNum = 1;
		vPage = vPageNum;
		if(vPageNum < 1){
			vPageNum = 1;
		}
		getVideoDataList();
	}

	protected void listDocRefresh() {
		// false makes the response replace list instead of appending to it. Refresh requests
		// page 1.
		isLoadMore = false;
		pageNum = 1;
		page = pageNum;
		if(pageNum < 1){
			pageNum = 1;
		}
		getDocDataList();
	}

	protected void getDocDataList() {
		// Both request methods use the one service instance and the credentials read in init.
		// Their return is not used, so results reach the fragment only through the onEvent
		// handlers.
		reservationDocService.getDataList(userName, pwd, pageNum, pageSize, allStudioId);
	}
	protected void getVideoDataList() {
		// Shares pageSize with the order list but pages by vPageNum, through the seven-argument
		// overload.
		reservationDocService.getDataList(userName, pwd, vPageNum, pageSize, null, allStudioId,0);
	}

	/**
	 * Every order result shows the list that matches the selected tab.
	 */
	public void onEvent(FamilyDoctorOrderEvent event){
		HashMap<String, Object> map = event.getMap();
		// Visibility is reset before the status is checked: the selected tab's list shows and the
		// message hides. So a result for one list also shows the other list again when its tab is
		// selected.
		vsLoadView.setVisibility(View.GONE);
		ll_order.setVisibility(View.VISIBLE);
		lv_hospital_doctor.setVisibility(tv_type_shiping.isSelected() ? View.VISIBLE : View.GONE);
		lv_hospital_doctor_video.setVisibility(tv_type_shiping.isSelected() ? View.GONE : View.VISIBLE);
		tv_tishi.setVisibility(View.GONE);
		if(map!=null){
			String statu = (String) map.get("statu");
			// Only a statu equal to the string "1" counts as success. Any other value, a null
			// statu or a null map hides this list and shows the network message.
			if("1".equals(statu)){
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map.get("reservations");
				// For an empty page after a refresh, or when no rows exist yet, the list is
				// cleared and replaced by the no-reservation message. An empty load-more page
				// keeps the rows already shown.
				if(newList==null||newList.size()==0){
					pageNum = page;
					if(!isLoadMore||list.isEmpty()){
						list.clear();
						lv_hospital_doctor.setVisibility(View.GONE);
						tv_tishi.setVisibility(View.VISIBLE);
						tv_tishi.setText("暂无预约挂号信息");
					}
				}else{

					if(!isLoadMore){
						list.clear();
					}
					list.addAll(newList);
					// Each non-empty result sets a new adapter that wraps the same list object.
					adapter = new FamilyDoctorOrderAdapter(list);
					adapter.notifyDataSetChanged();
					lv_hospital_doctor.setAdapter(adapter);
				}
				// With pageSize 10, a page of 10 rows passes false to onLoadMoreComplete; 7 rows,
				// an empty page or null pass true.
				if(newList!=null&&newList.size()==pageSize){
					lv_hospital_doctor.onLoadMoreComplete(false);
				}else{
					lv_hospital_doctor.onLoadMoreComplete(true);
				}
				// Reached for every successful result, load-more included; the failure branches do
				// not end the refresh state.
				lv_hospital_doctor.onRefreshComplete();
			}else{
				lv_hospital_doctor.setVisibility(View.GONE);
				tv_tishi.setVisibility(View.VISIBLE);
				tv_tishi.setText("网络服务不可用");
			}
		}else{
			lv_hospital_doctor.setVisibility(View.GONE);
			tv_tishi.setVisibility(View.VISIBLE);
			tv_tishi.setText("网络服务不可用");
		}
	}

	/**
	 * Every video result shows the list that matches the selected tab.
	 */
	public void onEvent(FamilyDoctorOrderVideoEvent event){
		HashMap<String, Object> map = event.getMap();
		vsLoadView.setVisibility(View.GONE);
		ll_order.setVisibility(View.VISIBLE);
		lv_hospital_doctor.setVisibility(tv_type_shiping.isSelected() ? View.VISIBLE : View.GONE);
		lv_hospital_doctor_video.setVisibility(tv_type_shiping.isSelected() ? View.GONE : View.VISIBLE);
		tv_tishi.setVisibility(View.GONE);
		if(map!=null){
			String statu = (String) map.get("statu");
			if("1".equals(statu)){
				ArrayList<HashMap<String, String>> newVideoList = (ArrayList<HashMap<String, String>>) map.get("reservations");
				if(newVideoList==null||newVideoList.size()==0){
					// Undoes the vPageNum increment made by load-more for the video list.
					vPageNum = vPage;
					// Unlike the order list, an empty video result keeps the list view visible and
					// sets its own empty text instead of using tv_tishi. The adapter, if one
					// exists, is told the rows are gone.
					if(!isvLoadMore||vList.isEmpty()){
						vList.clear();
						if(vAdapter!=null){
							vAdapter.notifyDataSetChanged();
						}
						lv_hospital_doctor_video.setEmptyContent("无挂号顾问");
					}
				}else{
					if(!isvLoadMore){
						vList.clear();
					}
					vList.addAll(newVideoList);
					vAdapter = new FamilyDoctorOrderVideoAdapter(vList);
					vAdapter.notifyDataSetChanged();
					lv_hospital_doctor_video.setAdapter(vAdapter);
				}
				if(newVideoList!=null&&newVideoList.size()==pageSize){
					lv_hospital_doctor_video.onLoadMoreComplete(false);
				}else{
					lv_hospital_doctor_video.onLoadMoreComplete(true);
				}
				lv_hospital_doctor_video.onRefreshComplete();
			}else{
				lv_hospital_doctor_video.setVisibility(View.GONE);
				tv_tishi.setVisibility(View.VISIBLE);
				tv_tishi.setText("网络服务不可用");
			}
		}else{
			lv_hospital_doctor_video.setVisibility(View.GONE);
			tv_tishi.setVisibility(View.VISIBLE);
			tv_tishi.setText("网络服务不可用");
		}
	}



	/**
	 * Binds order rows into hospital_my_registering_item views. Its list field is the fragment's
	 * list, so changes made in onEvent show once the adapter is notified or replaced.
	 */
	class FamilyDoctorOrderAdapter extends BaseAdapter{
		private ArrayList<HashMap<String, String>> list;

		public FamilyDoctorOrderAdapter(ArrayList<HashMap<String, String>> list) {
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
			// Views are found once per inflated row and cached in a Hodler tag, which recycled
			// rows reuse.
			if (convertView == null) {
				hodler = new Hodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.hospital_my_registering_item, null);
				hodler.Id = (TextView) convertView.findViewById(R.id.tv_hospital_id);
				hodler.hospital = (TextView) convertView.findViewById(R.id.tv_hospital_add);
				hodler.time = (TextView) convertView.findViewById(R.id.tv_hospital_time);
				hodler.type = (TextView) convertView.findViewById(R.id.tv_hospital_type);
				hodler.ll_hospital = (LinearLayout) convertView.findViewById(R.id.ll_hospital);
				hodler.iv_register_im  = (ImageView) convertView.findViewById(R.id.iv_register_im);
				convertView.setTag(hodler);
			} else {
				hodler = (Hodler) convertView.getTag();
			}

			final HashMap<String, String> hashMap = list.get(position);
			hodler.Id.setText(hashMap.get("orderNo"));
			hodler.hospital.setText(hashMap.get("orgName"));
			hodler.time.setText(hashMap.get("reservationDate"));
			hodler.type.setText(hashMap.get("reservationStatuStr"));
			// reservationStatus must be a numeric string; a missing or non-numeric value throws
			// NumberFormatException while the row is drawn.
			final int mode = Integer.parseInt(hashMap.get("reservationStatus"));
			// Status 3 gets the success image and a red label; 8 and 9 share the fail image and a
			// gray label; any other value gets the in-progress image and a green label. Every
			// branch overwrites the reservationStatuStr text set above.
			if(mode==3){
				hodler.iv_register_im.setBackgroundResource(R.drawable.my_register_bk1);
				hodler.iv_register_im.setImageResource(R.drawable.my_register_success);
				hodler.type.setText("已挂号");
				hodler.type.setBackgroundResource(R.color.register_detail_red);
			}else if(mode==8){
				hodler.iv_register_im.setBackgroundResource(R.drawable.my_register_bk2);
				hodler.iv_register_im.setImageResource(R.drawable.my_register_fail);
				hodler.type.setText("挂号失败");
				hodler.type.setBackgroundResource(R.color.register_detail_gray);
			}else if(mode==9){
				hodler.iv_register_im.setBackgroundResource(R.drawable.my_register_bk2);
				hodler.iv_register_im.setImageResource(R.drawable.my_register_fail);
				hodler.type.setText("挂号已取消");
				hodler.type.setBackgroundResource(R.color.register_detail_gray);
			}else{
				hodler.iv_register_im.setBackgroundResource(R.drawable.my_register_bk3);
				hodler.iv_register_im.setImageResource(R.drawable.my_register_on);
				hodler.type.setText("挂号中");
				hodler.type.setBackgroundResource(R.color.register_detail_green);
			}
			// The listener is set again on each bind, so a recycled row opens the order it now
			// shows. The detail activity receives reservationId under both the reservationId and
			// orderNo keys, plus the parsed status.
			hodler.ll_hospital.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(context, HospitalMyDetailActivity.class);
					intent.putExtra("reservationId", hashMap.get("reservationId"));
					intent.putExtra("reservationStatus", mode);
					intent.putExtra("orderNo", hashMap.get("reservationId"));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Binds video rows without branching on status: every text comes straight from the row map.
	 */
	class FamilyDoctorOrderVideoAdapter extends BaseAdapter{
		private ArrayList<HashMap<String, String>> list;

		public FamilyDoctorOrderVideoAdapter(ArrayList<HashMap<String, String>> list) {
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
			PageHodler hodler;
			if (convertView == null) {
				hodler = new PageHodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.family_order_video_listitem, null);
				hodler.order_statu = (TextView) convertView.findViewById(R.id.order_statu);
				hodler.order_fee = (TextView) convertView.findViewById(R.id.order_fee);
				hodler.order_time = (TextView) convertView.findViewById(R.id.order_time);
				hodler.order_num = (TextView) convertView.findViewById(R.id.order_num);
				hodler.order_hospital = (TextView) convertView.findViewById(R.id.order_hospital);
				hodler.video_isonline = (TextView) convertView.findViewById(R.id.video_isonline);
				hodler.rl_video_list = (RelativeLayout) convertView.findViewById(R.id.rl_video_list);
				convertView.setTag(hodler);
			} else {
				hodler = (PageHodler) convertView.getTag();
			}

			final HashMap<String, String> hashMap = list.get(position);
			hodler.order_statu.setText(hashMap.get("reservationStatuStr"));
			hodler.order_fee.setText(hashMap.get("reservationAmt"));
			hodler.order_time.setText(hashMap.get("reservationDate"));
			hodler.order_num.setText(hashMap.get("orderNo"));
			hodler.order_hospital.setText(hashMap.get("orgName"));
			hodler.video_isonline.setText(hashMap.get("isVideoOnlie"));
			// Parsed only for the detail Intent. The same numeric rule applies: a missing or
			// non-numeric value throws while the row is drawn.
			final int mode = Integer.parseInt(hashMap.get("reservationStatus"));
			hodler.rl_video_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(context, HospitalMyDetailActivity.class);
					intent.putExtra("reservationId", hashMap.get("reservationId"));
					intent.putExtra("reservationStatus", mode);
					intent.putExtra("orderNo", hashMap.get("reservationId"));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Switching tabs changes only selection and visibility, and neither list is reloaded.
	 * tv_type_shiping shows lv_hospital_doctor and tv_type_yuyue shows lv_hospital_doctor_video.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_type_shiping:
			tv_type_shiping.setSelected(true);
			tv_type_yuyue.setSelected(false);
			ll_order.setVisibility(View.VISIBLE);
			lv_hospital_doctor.setVisibility(View.VISIBLE);
			lv_hospital_doctor_video.setVisibility(View.GONE);
			break;
		case R.id.tv_type_yuyue:
			tv_type_shiping.setSelected(false);
			tv_type_yuyue.setSelected(true);
			ll_order.setVisibility(View.VISIBLE);
			lv_hospital_doctor.setVisibility(View.GONE);
			lv_hospital_doctor_video.setVisibility(View.VISIBLE);
			break;
		}
	}





	/**
	 * Cached views of one order row, stored as that row's tag.
	 */
	class Hodler{
		TextView Id;
		TextView hospital;
		TextView time;
		TextView type;
		LinearLayout ll_hospital;
		ImageView iv_register_im;
	}

	/**
	 * Cached views of one video row, stored as that row's tag.
	 */
	class PageHodler{
		TextView order_statu;
		TextView order_fee;
		TextView order_time;
		TextView order_num;
		TextView order_hospital;
		TextView video_isonline;
		RelativeLayout rl_video_list;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init; after this, no result event reaches the fragment.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Plain bean with a getter and setter per field. time and type are declared at the end of the
	 * class but are ordinary private fields like the rest.
	 */
	class RegisterInfo{
		private String Id;
		private String userId;
		private String hospital;
		private String reservationId;
		private String reservationStatuStr;

		public String getReservationId() {
			return reservationId;
		}

		public void setReservationId(String reservationId) {
			this.reservationId = reservationId;
		}

		public String getReservationStatuStr() {
			return reservationStatuStr;
		}

		public void setReservationStatuStr(String reservationStatuStr) {
			this.reservationStatuStr = reservationStatuStr;
		}

		public String getId() {
			return Id;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public void setId(String id) {
			Id = id;
		}
		public String getHospital() {
			return hospital;
		}

		public void setHospital(String hospital) {
			this.hospital = hospital;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		private String time;
		private int type;
	}

}
