/*
 * Shows a paged, pull-to-refresh list of hospitals that the user narrows by keyword, by province
 * and city, and by hospital level. Each filter control writes the shared fields province, city,
 * keyWord, level and pagenum, then reloads through listFirstRefresh or the list view's own
 * refresh. getDataList passes those fields to ReservationHosService. The results arrive later
 * through EventBus in onEvent, which fills the shared list behind ReservationHosAdapter. The area
 * popup also starts a Baidu LocationClient, so the user can search by the city the device is in.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.ReservationHosService;
import com.fenmebex.ykhealthhouse.event.ReservationHosEvent;
import com.fenmebex.ykhealthhouse.utils.AreaHelp;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnLoadMoreListener;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeekHospitalActivity extends Activity implements OnClickListener {

	/**
	 * Read by the click handler on the located-city label: state 2 searches by the located city,
	 * state 3 restarts location, and state 1 ignores the tap.
	 */
	private int locateProcess = 1; //1:正在定位 2:定位成功 3:定位失败
	/**
	 * Holds the page number from before a load-more, so onEvent can roll pagenum back if that page
	 * comes back empty. Example: pagenum 2, load more gives page=2 and pagenum=3; an empty result
	 * sets pagenum back to 2.
	 */
	private int page = 0;		//加载更多前的页号
	private int pagenum = 1;	//页号
	/**
	 * Also used in onEvent to tell whether a load-more page was full: exactly 5 rows counts as a
	 * full page.
	 */
	private int pagesize = 5;	//页面大小
	
	private PullToRefreshListView lv_administrator_list;
	private TextView tv_reservation_area;
	private ImageButton ib_common_return;
	private LinearLayout reservation_area;
	private EditText et_adminreserach_content;
	private ImageView ib_adminreserach_icon;
	/**
	 * Tells onEvent whether to append the incoming rows (true) or replace the list (false).
	 */
	private boolean isLoadMore;
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	/**
	 * Together with city, this is the area filter sent by getDataList; an empty string or null
	 * means no filter.
	 */
	private String province;
	private String city;
	/**
	 * Set by the location callback only when a fix includes a city; read when the user taps the
	 * located-city label.
	 */
	private String currentProvince;
	private String currentCity;
	private String keyWord;
	/**
	 * Cities of the province now shown in the city list; the city click handler indexes this array
	 * by row position.
	 */
	private String[] citys;
	private int selectedPosition;
	String isRsvReg;
	ReservationHosService reservationHosService;
	ReservationHosAdapter docAdapter;
	CityAdapter cityAdapter;
	PopupWindow areaDialog;
	PopupWindow levelDialog;
	/**
	 * Index into levels and sent as-is to the service. 0 is the header entry, and a keyword search
	 * sets it to -1.
	 */
	private int level=0;
	private ViewStub vsLoading1;
	private ImageView iv_reservation_area;
	private TextView tv_reservation_level;
	private LinearLayout reservation_level;
	private ImageView iv_reservation_level;
	private FragmentManager mFragmentManager;
	private Fragment[] fragments;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Result rows shared by onEvent, which fills it, and ReservationHosAdapter, which reads it.
	 * Each map is keyed by field names such as orgName, address and photoUrl.
	 */
	private List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	private ArrayList<String> city_hot=new ArrayList<String>();
	private ArrayList<String> levels=new ArrayList<String>();
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run first because init and initView use the views it looks up. initView
		// creates docAdapter, which the search click handler in init relies on at click time. No
		// data is fetched here; onResume does the first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_doc_activity);
		findView();
		init();
		initLevel();
		initView();
	}

	private void findView() {
		tv_reservation_area = (TextView) findViewById(R.id.tv_reservation_area);
		reservation_area = (LinearLayout)findViewById(R.id.reservation_area);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		et_adminreserach_content = (EditText) findViewById(R.id.et_adminreserach_content);
		ib_adminreserach_icon = (ImageView) findViewById(R.id.ib_adminreserach_icon);
		lv_administrator_list = (PullToRefreshListView) findViewById(R.id.lv_administrator_list);
		vsLoading1 = (ViewStub)findViewById(R.id.vsLoading1);
		iv_reservation_area = (ImageView) findViewById(R.id.iv_reservation_area);
		tv_reservation_level=(TextView) findViewById(R.id.tv_reservation_level);
		reservation_level = (LinearLayout) findViewById(R.id.reservation_level);
		iv_reservation_level = (ImageView) findViewById(R.id.iv_reservation_level);
	}
	
	/**
	 * A level's position in this list is the value sent to the service, so the order matters.
	 * Entry 0 is the label the level tab shows by default.
	 */
	private void initLevel() {
		levels.add("医院等级");
		levels.add("一级丙等");
		levels.add("一级乙等 ");
		levels.add("一级甲等 ");
		levels.add("二级丙等 ");
		levels.add("二级乙等 ");
		levels.add("二级甲等 ");
		levels.add("三级丙等 ");
		levels.add("三级乙等 ");
		levels.add("三级甲等 ");
		levels.add("三级特等");
		
	}
	private void initCityHot(){
		city_hot.add("成都市");
		city_hot.add("西安市");
		city_hot.add("北京市");
		city_hot.add("遵义市");
		city_hot.add("昆明市");
		
	}
	/**
	 * Only configures the client; location starts each time showAreaDialog runs. The 1000 ms scan
	 * span matters little because the listener stops the client after its first result.
	 */
	private void InitLocation(){
		mLocationClient = new LocationClient(getApplicationContext());//声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
		option.setScanSpan(1000);// 1000ms定位一次
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		option.setOpenGps(true);	//打开GPS
		option.setLocationNotify(true);		//GPS有效时按1秒一次输出结果
		option.setIgnoreKillProcess(true);	//设置退出时是否关闭定位的服务
		option.setEnableSimulateGps(false);		//设置是否需要过滤gps仿真结果
		option.setIsNeedLocationDescribe(true);		//需要附近位置名
		option.setIsNeedLocationPoiList(true);		//需要附近的POI
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Wires the tabs and the return button to onClick, and routes the keyboard's search action to
	 * the search icon. Then fills the hot cities, sets up location and inflates the loading view.
	 */
	private void init() {
		context = this;
		reservation_area.setOnClickListener(this);
		reservation_level.setOnClickListener(this);
		ib_common_return.setOnClickListener(this);
		
		et_adminreserach_content.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// The keyboard's search key goes through the same path as tapping the search
					// icon.
					ib_adminreserach_icon.performClick();
				}
				
				// Returns true for every editor action, so all of them are consumed here, not only
				// search.
				return true;
			}
		});
		ib_adminreserach_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the reload so it does not cover the results.
				InputMethodManager imm = (InputMethodManager) v
						.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(), 0);
				}
				// A keyword search drops the area and level filters and resets both tab labels, so
				// results match only the keyword.
				province="";
				city="";
				// -1 falls outside the 0–10 range that showLevelDialog checks, so no level row is
				// highlighted afterwards.
				level = -1;
				tv_reservation_area.setText("地区");
				tv_reservation_level.setText("医院等级");
				keyWord = et_adminreserach_content.getText()
						.toString().trim();
				list.clear();
				docAdapter.notifyDataSetChanged();
				// 刷新
				listFirstRefresh();
			}

		});
		initCityHot();
		InitLocation();
		// The stub is inflated once here. Later calls to vsLoading1.setVisibility show or hide the
		// inflated loading view.
		if (!vsLoading1.isShown()) {
			vsLoading1.inflate();
		}
	}

	private void initView() {
		// If registration fails, the error is only logged; onEvent would then never be called and
		// the list would stay empty.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG,new StringBuilder(String.valueOf(getClass().getSimpleName())).append("    registerEventBus    error").toString());
		}
		isLoadMore = false;
		// One service instance is kept for the activity's lifetime and reused for every page
		// request.
		if (reservationHosService == null) {
			reservationHosService = new ReservationHosService();
		}
		docAdapter = new ReservationHosAdapter();
		setListView();
		
	}

	@Override
	public void onClick(View v) {
		// The area and level tabs turn highlighted before their popup opens. Each popup's dismiss
		// listener sets the colour and arrow back to normal.
		switch (v.getId()) {
		case R.id.ib_common_return:
			isFinish();
			break;
		case R.id.reservation_area:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			tv_reservation_area.setTextColor(Color.parseColor("#ff7d8d"));

			iv_reservation_area.setBackgroundResource(R.drawable.reservation_area_right_pink);
			showAreaDialog();
			break;
		case R.id.reservation_level:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			tv_reservation_level.setTextColor(Color.parseColor("#ff7d8d"));

			iv_reservation_level.setBackgroundResource(R.drawable.reservation_area_right_pink);
			showLevelDialog();
			break;
		}
	}

	/**
	 * Back and return first clear a non-empty keyword and reload; only an empty search box closes
	 * the screen. Example: with "abc" typed, the first back press clears it and reloads, and the
	 * second finishes. Province and level are left as they were.
	 */
	private void isFinish() {
		UIHelper.hideKeyboard(this, getCurrentFocus());
		String content = et_adminreserach_content.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			et_adminreserach_content.setText("");
			keyWord = null;
			city = null;
			listFirstRefresh();
		} else {
			finish();
		}
	}
	
	private void setListView() {

		// A pull-down reloads from page 1 with the current filters.
		lv_administrator_list.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				listFirstRefresh();
			}
		});
		// Load-more moves forward one page. Example: with pagenum 1, page becomes 1, pagenum 2,
		// and page 2 is requested.
		lv_administrator_list.setOnLoadListener(new OnLoadMoreListener() {
			public void onLoadMore() {
				isLoadMore = true;
				page = pagenum;
				pagenum++;
				getDataList();
			}

		});
		lv_administrator_list.setAdapter(docAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads from the first page with the current filters.
		listFirstRefresh();
	}

	/**
	 * Puts the list back into replace mode at page 1, so onEvent drops the old rows when the
	 * answer arrives.
	 */
	void listFirstRefresh() {
		isLoadMore = false;
		pagenum = 1;
		listRefresh();
	}

	protected void listRefresh() {
		// Keeps the page at least 1. pagenum can reach 0 when onEvent rolls back to page 0 after
		// an empty first load.
		if (pagenum < 1) {
			pagenum = 1;
		}
		getDataList();
	}

	private void getDataList(){
		// Either of these two city names is sent as an empty city, so only the province filter
		// applies. The field itself is overwritten, so the change persists.
		if ("县".equals(city)||"市辖区".equals(city)) {
			city = "";
		}
		// Returns nothing. The result is posted later as a ReservationHosEvent and handled in
		// onEvent.
		reservationHosService.getSearchData(pagenum, pagesize, isRsvReg, province, city, keyWord, level);

	}
	
	/**
	 * A null map shows the no-network message. A "statu" of "1" means success, with rows under
	 * "centers". Any other status shows the fetch-failed message. The loading view is hidden in
	 * every case.
	 */
	public void onEvent(ReservationHosEvent event) {
		HashMap<String, Object> map = event.getMap();
		vsLoading1.setVisibility(View.GONE);
		if (map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map.get("centers");
				if (newList != null && newList.size()!=0) {
					// A refresh replaces the rows; a load-more appends them.
					if (!isLoadMore) {
						list.clear();
					}
					list.addAll(newList);
					docAdapter.notifyDataSetChanged();

				} else {
					// An empty first page still clears the old rows, so stale results are not left
					// under the empty message.
					if (!isLoadMore) {
						list.clear();
						docAdapter.notifyDataSetChanged();
					}
					// Rolls back the page advance from load-more, so the next load-more asks for
					// the same page again.
					pagenum=page;
					lv_administrator_list.setEmptyContent("搜索结果为空");
				}
				// After a load-more, true is passed when the page held fewer than pagesize rows or
				// none, and false when it was full. A refresh always passes false.
				if (isLoadMore) {
					if (newList != null && newList.size() == pagesize) {
						lv_administrator_list.onLoadMoreComplete(false);
					} else {
						lv_administrator_list.onLoadMoreComplete(true);
					}
				} else {
					lv_administrator_list.onLoadMoreComplete(false);
				}
				lv_administrator_list.onRefreshComplete();
			} else {
				lv_administrator_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				lv_administrator_list.onLoadMoreComplete(false);
				lv_administrator_list.onRefreshComplete();
			}
		} else {
			lv_administrator_list.setEmptyContent(getString(R.string.net_canot_touse));
			lv_administrator_list.onLoadMoreComplete(false);
			lv_administrator_list.onRefreshComplete();
		}

	}
	/**
	 * A new popup and adapter are built each time, so the highlighted level always reflects the
	 * current level field.
	 */
	private void showLevelDialog(){
		levelDialog=new PopupWindow();
		levelDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		levelDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the next two calls, this lets a tap outside the popup dismiss it.
		levelDialog.setFocusable(true);// 如果不加上这句，popupwindow中的ListView无法点击。
		levelDialog.setOutsideTouchable(true);// 在空白处单击，自动关闭
		levelDialog.setBackgroundDrawable(new BitmapDrawable());
		View v = LayoutInflater.from(this).inflate(
				R.layout.reservation_dep_dialog, null);
		final ListView lv_reservation_dep=(ListView) v.findViewById(R.id.lv_reservation_dep);
		final SeekHospitalActivity.LevelAdapter levelAdapter=new LevelAdapter(levels);
		lv_reservation_dep.setAdapter(levelAdapter);
		// Only the 11 valid indices, 0 to 10, are highlighted and scrolled to. After a keyword
		// search, level -1 shows no highlight.
		if(level>=0&&level<=10){
			lv_reservation_dep.setSelection(level);
			levelAdapter.setSelectedPosition(level);
			levelAdapter.notifyDataSetInvalidated();
		}
		lv_reservation_dep.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position becomes the level filter, so tapping the header entry sends
				// level 0.
				level=position;
				tv_reservation_level.setText(levels.get(position));
				if (levelDialog != null && levelDialog.isShowing()) {
					levelDialog.dismiss();
				}
				// 选择等级后，刷新页面
				vsLoading1.setVisibility(View.VISIBLE);
				// The old rows are cleared and pagenum reset before the list view's own refresh
				// runs, so the new level's results start on page 1.
				list.clear();
				pagenum = 1;
				lv_administrator_list.onRefresh();
			}
		});
		levelDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_reservation_level.setTextColor(Color.parseColor("#666666"));
				iv_reservation_level.setBackgroundResource(R.drawable.reservation_area_right);
			}
		});
		levelDialog.setContentView(v);

		levelDialog.update();
		if (levelDialog.isShowing()) {
			levelDialog.dismiss();
		} else {
			levelDialog.showAsDropDown(reservation_level);
		}
	}
	/**
	 * Builds the area popup with three parts: a located-city row driven by LocationClient, a
	 * province list with a city list for the chosen province, and a hot-city grid. It also
	 * restores the highlight for the current area filter.
	 */
	private void showAreaDialog() {
		areaDialog = new PopupWindow();
		areaDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		areaDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		areaDialog.setFocusable(true);// 如果不加上这句，popupwindow中的ListView无法点击。
		areaDialog.setOutsideTouchable(true);// 在空白处单击，自动关闭
		areaDialog.setBackgroundDrawable(new BitmapDrawable());
		View v = LayoutInflater.from(this).inflate(
				R.layout.reservation_area_dialog, null);
		final TextView reservation_lng_city=(TextView) v.findViewById(R.id.reservation_lng_city);
		final ProgressBar reservation_pbLocate= (ProgressBar) v.findViewById(R.id.reservation_pbLocate);
		final TextView reservation_locateHint=(TextView) v.findViewById(R.id.reservation_locateHint);
		RelativeLayout reservation_locate=(RelativeLayout) v.findViewById(R.id.reservation_locate);
		LinearLayout layout= (LinearLayout) v.findViewById(R.id.ll_reservation_hotCity);
		final ListView reservation_area_provice=(ListView) v.findViewById(R.id.reservation_area_provice);
		final ListView reservation_area_city=(ListView) v.findViewById(R.id.reservation_area_city);
		final GridView reservation_hot_city=(GridView) v.findViewById(R.id.reservation_hot_city);
		reservation_locate.setVisibility(View.VISIBLE);
		//注册定位监听
		if (mLocationListener != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
		mLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stops after the first result, so each start() gives one update to the popup.
				mLocationClient.stop();		
				reservation_pbLocate.setVisibility(View.GONE);
				reservation_lng_city.setVisibility(View.VISIBLE);
				// A fix with no city counts as failure (state 3), and the label becomes a retry
				// button.
				if (location.getCity() == null) {
					locateProcess = 3;
					reservation_locateHint.setText("未定位到城市");
					reservation_lng_city.setText("重新定位");
				} else {
					currentProvince = location.getProvince();
					currentCity = location.getCity();
					locateProcess = 2;
					reservation_locateHint.setText("当前定位城市");
					reservation_lng_city.setText(currentCity);
					
				}
			}
		};
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();//启动locationClient，报告应用的位置
		
		//定位
		locateProcess = 1;
		
		reservation_pbLocate.setVisibility(View.VISIBLE);
		reservation_lng_city.setVisibility(View.GONE);
		reservation_locateHint.setText("正在定位");
		// Tapped in state 2, it searches the located city; in state 3 it restarts location and
		// shows the progress bar again.
		reservation_lng_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 定位成功时按定位城市搜索，定位失败时重新定位
				if (locateProcess == 2) {
					
					province=currentProvince;
					city=currentCity;
					tv_reservation_area.setText(city);
					if (areaDialog != null && areaDialog.isShowing()) {
						areaDialog.dismiss();
					}
					vsLoading1.setVisibility(View.VISIBLE);
					list.clear();
					docAdapter.notifyDataSetChanged();
					lv_administrator_list.onRefresh();
				} else if (locateProcess == 3) {
					mLocationClient.start();
					locateProcess = 1;
					reservation_pbLocate.setVisibility(View.VISIBLE);
					reservation_lng_city.setVisibility(View.GONE);
					reservation_locateHint.setText("正在定位");
					
				}

			}
		});
		
		//显示省份
		final String[] provinces=AreaHelp.getMyProvinces();
		final ProviceAdapter proviceAdapter=new ProviceAdapter(provinces);
		reservation_area_provice.setAdapter(proviceAdapter);
		HotCityAdapter hotCityAdapter=new HotCityAdapter(context,city_hot);
		reservation_hot_city.setAdapter(hotCityAdapter);
		//选中当前省份
		if (!TextUtils.isEmpty(province)) {
			for (int i = 0; i < provinces.length; i++) {
				if(province.equals(provinces[i])){
					reservation_area_provice.setSelection(i);
					proviceAdapter.setSelectedPosition(i);
					proviceAdapter.notifyDataSetInvalidated();
						//显示省份对应的市
						citys=AreaHelp.getMyCity(province);
						cityAdapter=new CityAdapter(citys);
							//选中当前城市
							if (!TextUtils.isEmpty(city)) {
								for (int j = 0; j < citys.length; j++) {
									if(city.equals(citys[j])){
										reservation_area_city.setSelection(j);
										cityAdapter.setSelectedPosition(j);
									}
								}
							}
						reservation_area_city.setAdapter(cityAdapter);
				}
			}
		}else{
			// With no province filter, the first province is highlighted and its cities are
			// listed. province is then set back to "" so the search filter stays unset.
			proviceAdapter.setSelectedPosition(0);
			proviceAdapter.notifyDataSetInvalidated();
			province=(String) proviceAdapter.getItem(0);
			citys=AreaHelp.getMyCity(province);
			province="";
			cityAdapter=new CityAdapter(citys);
			reservation_area_city.setAdapter(cityAdapter);
		}
			
		
		reservation_hot_city.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				list.clear();
				city=city_hot.get(position);
				// For these two placeholder city names, the tab shows the province name instead.
				if(city.equals("市辖区")||city.equals("县")){
					tv_reservation_area.setText(province);
				}else{
					tv_reservation_area.setText(city);
				}
				if (areaDialog != null && areaDialog.isShowing()) {
					areaDialog.dismiss();
				}
				// A hot-city search filters by city alone, so any province chosen earlier is
				// cleared.
				province="";
				// 选择热门城市后刷新
				vsLoading1.setVisibility(View.VISIBLE);
				list.clear();
				docAdapter.notifyDataSetChanged();
				pagenum = 1;
				lv_administrator_list.onRefresh();
			}
		});
		reservation_area_provice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPosition=position;
				proviceAdapter.setSelectedPosition(selectedPosition);
				proviceAdapter.notifyDataSetInvalidated();
				province=provinces[position];
				// Tapping the first province shows its name on the tab, clears both filters,
				// closes the popup and reloads. Its cities are still loaded into the city list
				// below.
				if(position==0){
					tv_reservation_area.setText(province);
					province="";
					city="";
					if (areaDialog != null && areaDialog.isShowing()) {
						areaDialog.dismiss();
					}
					vsLoading1.setVisibility(View.VISIBLE);
					lv_administrator_list.onRefresh();
				}
				citys=AreaHelp.getMyCity(province);
				cityAdapter=new CityAdapter(citys);
				reservation_area_city.setAdapter(cityAdapter);
			}
		});

		reservation_area_city
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						list.clear();
						docAdapter.notifyDataSetChanged();
						// Reads from citys, the array loaded for the province tapped last, which
						// is the same array the current city adapter shows.
						city=citys[position];
						cityAdapter.setSelectedPosition(position);
						cityAdapter.notifyDataSetInvalidated();
						// For a province whose name ends in "市", the tab shows the province name
						// rather than the chosen city.
						if(!TextUtils.isEmpty(province)&&province.endsWith("市")){
							tv_reservation_area.setText(province);
						}else{
							tv_reservation_area.setText(city);
						}
						// 关闭view
						if (areaDialog != null && areaDialog.isShowing()) {
							areaDialog.dismiss();
						}
						// 选择市之后刷新
						vsLoading1.setVisibility(View.VISIBLE);
						lv_administrator_list.onRefresh();
						
					}
				});

		areaDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_reservation_area.setTextColor(Color.parseColor("#666666"));
				iv_reservation_area.setBackgroundResource(R.drawable.reservation_area_right);
			}
		});
		areaDialog.setContentView(v);
		areaDialog.update();
		// The popup was just created, so it is shown below the area tab.
		if (areaDialog.isShowing()) {
			areaDialog.dismiss();
		} else {
			areaDialog.showAsDropDown(reservation_area);
		}
	}
	class ViewAreaHolder {
		TextView tv_area_item;
	}
	/**
	 * Binds each result row to a recycled view through a ViewHosHolder. Text fields that are empty
	 * or the string "null" are shown blank.
	 */
	class ReservationHosAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return  list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHosHolder hosholder;
			
			if (convertView==null) {
				convertView = View.inflate(SeekHospitalActivity.this, R.layout.reservation_hos_item, null);
				hosholder=new ViewHosHolder();
				hosholder.iv_reservation_pic = (ImageView) convertView.findViewById(R.id.iv_reservation_pic);
				hosholder.tv_reservation_hospital = (TextView) convertView.findViewById(R.id.tv_reservation_hospital);
				hosholder.tv_reservation_site = (TextView) convertView.findViewById(R.id.tv_reservation_site);
				hosholder.tv_reservation_count = (TextView) convertView.findViewById(R.id.tv_reservation_count);
				
				convertView.setTag(hosholder);
			} else {
				hosholder = (ViewHosHolder) convertView.getTag();
			}
			Map<String, String> map = list.get(position);
			final String photoUrl=map.get("photoUrl");
			final String orgName=map.get("orgName");
			final String address=map.get("address");
			final String adminCenterId=map.get("adminCenterId");
			// The formatted count label is passed to the next screen under the "doctorName" key.
			final String expertCount="医生总人数："+map.get("expertCount")+"人";
			final String expertCount2=map.get("expertCount2");
			String orgMemberId=map.get("orgMemberId");
			String isPartner=map.get("isPartner");
			
			ImageLoader.getInstance().displayImage(photoUrl,
					hosholder.iv_reservation_pic);
			hosholder.tv_reservation_hospital.setText(TextUtils.isEmpty(orgName)||orgName.equals("null")?"":orgName);
			hosholder.tv_reservation_site.setText(TextUtils.isEmpty(address)||address.equals("null")?"":address);
			hosholder.tv_reservation_count.setText(TextUtils.isEmpty(expertCount2)||expertCount2.equals("null")?"":expertCount2);
			// The listener is set again on every bind because recycled views would otherwise open
			// the hospital they showed before.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent toconsultintent=new Intent(SeekHospitalActivity.this,Consulation.class);
					Bundle toconsultbundle=new Bundle();
					toconsultbundle.putString("adminCenterId", adminCenterId);
					toconsultbundle.putString("studioImg", photoUrl);
					toconsultbundle.putString("studioName", orgName);
					toconsultbundle.putString("doctorName", expertCount);
					toconsultbundle.putString("studioDep", "");
					toconsultbundle.putString("doctorGrade", "接诊医生人数："+expertCount2+"人");
					toconsultbundle.putString("studioOrg", address);
					toconsultintent.putExtras(toconsultbundle);
					startActivity(toconsultintent);
				}
			});
			return convertView;
		}
		
	}

	class ViewHosHolder{
		ImageView iv_reservation_pic;
		TextView tv_reservation_hospital;
		TextView tv_reservation_site;
		TextView tv_reservation_count;
	}
	/**
	 * Inflates a new view on every call, with no recycling. getItem returns the position, not the
	 * city name.
	 */
	class HotCityAdapter extends BaseAdapter{

		private List<String> hotCitys;
		private LayoutInflater inflater;
		private Context context;
		
		public HotCityAdapter(Context context,List<String> hotCitys) {
			this.context=context;
			inflater=LayoutInflater.from(this.context);
			this.hotCitys = hotCitys;
		}
		@Override
		public int getCount() {
			return hotCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_hot_city, null);
			TextView hot_city=(TextView) view.findViewById(R.id.hot_city);
			hot_city.setText(hotCitys.get(position));
			return view;
		}
		
	}
	class ProviceAdapter extends BaseAdapter{
		private String[] provinces;
		/**
		 * -1 means no province is highlighted until setSelectedPosition is called.
		 */
		private int selectedPosition=-1;
		public ProviceAdapter(String[] provinces) {
			this.provinces = provinces;
		}

		@Override
		public int getCount() {
			return provinces.length;
		}

		@Override
		public Object getItem(int position) {
			return provinces[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setSelectedPosition(int position) {
			selectedPosition=position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewAreaHolder areaHolder;
			if (convertView == null) {
				convertView = View.inflate(SeekHospitalActivity.this, R.layout.reservation_area_item, null);
				areaHolder = new ViewAreaHolder();
				areaHolder.tv_area_item = (TextView) convertView
						.findViewById(R.id.tv_area_item);
				convertView.setTag(areaHolder);
			} else {
				areaHolder = (ViewAreaHolder) convertView.getTag();
			}
			String provice=provinces[position];
			areaHolder.tv_area_item.setText(provice);
			if(selectedPosition==position){
				areaHolder.tv_area_item.setTextColor(Color.parseColor("#ff7d8d"));
			}else{
				areaHolder.tv_area_item.setTextColor(Color.BLACK);
			}
			return convertView;
			
		}

	}
	class ViewCityHolder {
		TextView tv_city_item;
	}
	/**
	 * A null city array gives a count of 0. getItem and getItemId return placeholders, so click
	 * handlers read citys directly.
	 */
	class CityAdapter extends BaseAdapter{
		private String[] citys;
		private int selectedCityPosition=-1;
		
		public CityAdapter(String[] citys) {
			this.citys = citys;
		}
		@Override
		public int getCount() {
			return citys!=null?citys.length:0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public void setSelectedPosition(int position){
			selectedCityPosition=position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewCityHolder cityHolder;
			if (convertView == null) {
				convertView = View.inflate(SeekHospitalActivity.this, R.layout.reservation_city_item, null);
				cityHolder = new ViewCityHolder();
				cityHolder.tv_city_item = (TextView) convertView
						.findViewById(R.id.tv_city_item);
				convertView.setTag(cityHolder);
			} else {
				cityHolder = (ViewCityHolder) convertView.getTag();
			}
			String city=citys[position];
			cityHolder.tv_city_item.setText(city);
			if(selectedCityPosition==position){
				cityHolder.tv_city_item.setTextColor(Color.parseColor("#ff7d8d"));
			}else{
				cityHolder.tv_city_item.setTextColor(Color.BLACK);
			}
			return convertView;
			
		}

	}
	class LevelHolder {
		TextView tv_dep_item;
		ImageView iv_dep_chk;
	}
	/**
	 * The selected row gets highlight text and a visible check icon. Other rows use INVISIBLE,
	 * which keeps the icon's space so the text stays aligned.
	 */
	class LevelAdapter extends BaseAdapter {
		private ArrayList<String> levels;
		private int selectedPosition=-1;

		public LevelAdapter(ArrayList<String> levels) {
			this.levels = levels;
		}

		@Override
		public int getCount() {
			return levels.size();
		}

		@Override
		public Object getItem(int position) {
			return levels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectedPosition(int selectedPosition){
			this.selectedPosition=selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelHolder levelHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.reservation_dep_item,
						null);
				levelHolder = new LevelHolder();
				levelHolder.tv_dep_item = (TextView) convertView
						.findViewById(R.id.tv_dep_item);
				levelHolder.iv_dep_chk = (ImageView) convertView
						.findViewById(R.id.iv_dep_chk);
				convertView.setTag(levelHolder);
			} else {
				levelHolder = (LevelHolder) convertView.getTag();
			}
			String levelstr=levels.get(position);
			levelHolder.tv_dep_item.setText(TextUtils.isEmpty(levelstr) ? "": levelstr);
			if(selectedPosition==position){
				levelHolder.tv_dep_item.setTextColor(Color.parseColor("#ff7d8d"));
				levelHolder.iv_dep_chk.setVisibility(View.VISIBLE);
			}else{
				levelHolder.tv_dep_item.setTextColor(Color.BLACK);
				levelHolder.iv_dep_chk.setVisibility(View.INVISIBLE);
			}
			return convertView;

		}

	}

	/**
	 * Unregisters from EventBus and stops the location client created in init, so no callbacks
	 * reach the destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mLocationListener != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
		mLocationClient.stop();
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through the same clear-keyword-or-finish logic as the return
		// button.
		isFinish();
	}
	
}
