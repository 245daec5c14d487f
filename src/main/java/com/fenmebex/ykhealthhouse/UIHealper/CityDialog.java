/*
 * Shows a bottom-anchored dialog for picking a province and then a city, with a location row above
 * the lists that offers the device's current city. onCreate starts a location request, then fills
 * the province list and the matching city list. The location listener, the two list click handlers
 * and the location row's click handler all share the province, city and locateProcess fields.
 * Every path that completes a choice ends in change(), which closes the dialog and passes the
 * province and city to the registered CityChangeListener.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.AreaHelp;

public class CityDialog extends Dialog {
	/**
	 * Chosen province and city, passed to the listener by change(); they are written only by the
	 * click handlers.
	 */
	private String province;
	private String city;
	/**
	 * Province and city from the last successful location fix, copied into province and city when
	 * the location row is tapped.
	 */
	private String currentProvince;
	private String currentCity;
	private String[] provinces;
	private String[] citys;
	private ProviceAdapter proviceAdapter;
	private CityAdapter cityAdapter;
	private ListView lvProvince;
	private ListView lvCity;
	private Context mContext;
	private CityChangeListener mListener;
	private LocationClient mLocationClient;
	/**
	 * Location state: 1 while a request runs, 2 once a city was found, 3 when the fix had no city;
	 * the location row's click handler branches on it.
	 */
	private int locateProcess;
	public CityDialog(Context context) {
		super(context);
		mContext=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_city);
		initDingwei();
		initListView();
		// Removes the decor padding, makes the window full width and pins it to the bottom, so the
		// dialog spans the screen edge to edge.
		Window win=getWindow();
		win.getDecorView().setPadding(0,0,0,0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
	}
	private void initDingwei() {
		mLocationClient=new LocationClient(mContext);
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// A scan span of 1000 ms asks for repeated fixes, but the listener stops the client on its
		// first result, so each start() yields one fix.
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option);
		findViewById(R.id.reservation_locate).setVisibility(View.VISIBLE);
		final TextView reservation_lng_city=(TextView) findViewById(R.id.reservation_lng_city);
		final ProgressBar reservation_pbLocate=(ProgressBar) findViewById(R.id.reservation_pbLocate);
		final TextView reservation_locateHint=(TextView) findViewById(R.id.reservation_locateHint);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stops the client before anything else so later periodic fixes do not overwrite
				// the result shown to the user.
				mLocationClient.stop();
				reservation_pbLocate.setVisibility(View.GONE);
				reservation_lng_city.setVisibility(View.VISIBLE);
				// A fix without a city switches to state 3 and turns the city label into a retry
				// button instead of a selectable city.
				if (null==location.getCity()) {
					locateProcess=3;
					reservation_locateHint.setText("未定位到城市");
					reservation_lng_city.setText("重新定位");
				}else{
					currentCity=location.getCity();
					currentProvince=location.getProvince();
					locateProcess=2;
					reservation_locateHint.setText("当前定位城市");
					reservation_lng_city.setText(currentCity);
				}
			}
		});
		// The UI is set to the locating state right after start(), before any result can arrive on
		// the listener.
		mLocationClient.start();
		locateProcess=1;
		reservation_pbLocate.setVisibility(View.VISIBLE);
		reservation_lng_city.setVisibility(View.GONE);
		reservation_locateHint.setText("正在定位");
		reservation_lng_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In state 2 a tap picks the located city at once; in state 3 it starts a new
				// request; in state 1 (still locating) the tap does nothing.
				if (locateProcess==2) {
					province=currentProvince;
					city=currentCity;
					change();
				}else if (locateProcess==3) {
					//重新定位
					mLocationClient.start();
					locateProcess=1;
					reservation_pbLocate.setVisibility(View.VISIBLE);
					reservation_lng_city.setVisibility(View.GONE);
					reservation_locateHint.setText("正在定位");
				}
			}
		});
	}
	private void initListView() {
		lvCity = (ListView) findViewById(R.id.lv_city);
		lvProvince = (ListView) findViewById(R.id.lv_province);
		provinces=AreaHelp.getDialogProvinces();
		proviceAdapter = new ProviceAdapter(provinces);
		lvProvince.setAdapter(proviceAdapter);
		// If a province is already set, it is selected and highlighted and its cities are loaded,
		// with the matching city highlighted too; otherwise the first province is preselected and
		// its cities are shown.
		if (!TextUtils.isEmpty(province)) {
			for(int i=0;i<provinces.length;i++){
				if (province.equals(provinces[i])) {
					lvProvince.setSelection(i);
					proviceAdapter.setSelectedPosition(i);
					proviceAdapter.notifyDataSetInvalidated();
					// The city adapter is built, and lvCity gets an adapter, only when the stored
					// province appears in the list.
					citys=AreaHelp.getMyCity(province);
					cityAdapter = new CityAdapter(citys);
					if (!TextUtils.isEmpty(city)) {
						for(int j=0;j<citys.length;j++){
							if (city.equals(citys[j])) {
								lvCity.setSelection(j);
								cityAdapter.setSelectedPosition(j);
							}
						}
					}
					lvCity.setAdapter(cityAdapter);
				}
			}
		}else{
			proviceAdapter.setSelectedPosition(0);
			proviceAdapter.notifyDataSetInvalidated();
			// Clears any earlier city so that only a tap in the city list, or the shortcut below,
			// can set one.
			city="";
			province=provinces[0];
			citys=AreaHelp.getMyCity(province);
			cityAdapter = new CityAdapter(citys);
			lvCity.setAdapter(cityAdapter);
		}
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				proviceAdapter.setSelectedPosition(position);
				proviceAdapter.notifyDataSetInvalidated();
				city="";
				province=provinces[position];
				citys=AreaHelp.getMyCity(province);
				// A null or empty city array is replaced with an empty one, so the adapter shows
				// no rows rather than failing.
				if (citys==null||citys.length==0) {
					citys=new String[]{};
				}
				cityAdapter = new CityAdapter(citys);
				lvCity.setAdapter(cityAdapter);
				// For these four province names, picking the province alone sets city to the
				// province name and closes the dialog without waiting for a city tap.
				if("北京市".equals(province)||"上海市".equals(province)||"重庆市".equals(province)||"天津市".equals(province)){
					city=province;
					change();
				}
			}
		});
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// For the four province names checked below, the city sent to the listener is
				// replaced with the province name, whatever row was tapped.
				city=citys[position];
				if("北京市".equals(province)||"上海市".equals(province)||"重庆市".equals(province)||"天津市".equals(province)){
					city=province;
				}
				change();
			}
		});
	}
	/**
	 * Dismisses first, then notifies; without a registered listener the choice is simply dropped.
	 */
	private void change(){
		dismiss();
		if (null!=mListener) {
			mListener.onChange(province, city);
		}
	}
	/**
	 * Row view holder kept in the row's tag, so each recycled row looks up its TextView only once.
	 */
	private class ViewAreaHolder {
		TextView tv_area_item;
	}
	private class ProviceAdapter extends BaseAdapter {
		private String[] provinces;
		/**
		 * -1 means no row is highlighted; setSelectedPosition only stores the index, so the caller
		 * must refresh the list (notifyDataSetInvalidated) to repaint.
		 */
		private int selectedPosition = -1;
		public ProviceAdapter(String[] provinces) {
			this.provinces = provinces;
		}
		@Override
		public int getCount() {
			return provinces.length;
		}
		@Override
		public String getItem(int position) {
			return provinces[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewAreaHolder areaHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.reservation_area_item, null);
				areaHolder = new ViewAreaHolder();
				areaHolder.tv_area_item = (TextView) convertView.findViewById(R.id.tv_area_item);
				convertView.setTag(areaHolder);
			} else {
				areaHolder = (ViewAreaHolder) convertView.getTag();
			}
			String provice = provinces[position];
			areaHolder.tv_area_item.setText(provice);
			// The selected row gets the opaque ARGB highlight colour and every other row is reset
			// to black, which matters because recycled rows keep their old colour.
			if (selectedPosition == position) {
				areaHolder.tv_area_item.setTextColor(0xFFFF7D8D);
			} else {
				areaHolder.tv_area_item.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}
	private class ViewCityHolder {
		TextView tv_city_item;
	}
	private class CityAdapter extends BaseAdapter {
		private String[] citys;
		/**
		 * -1 means no city is highlighted until setSelectedPosition is called while the list is
		 * being set up.
		 */
		private int selectedPosition = -1;
		public CityAdapter(String[] citys) {
			this.citys = citys;
		}
		@Override
		public int getCount() {
			// A null array counts as zero rows, so getView is never asked for a position in a null
			// array.
			return citys != null ? citys.length : 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCityHolder cityHolder;
			if (convertView == null) {
				convertView= View.inflate(mContext,R.layout.reservation_city_item, null);
				cityHolder = new ViewCityHolder();
				cityHolder.tv_city_item = (TextView) convertView.findViewById(R.id.tv_city_item);
				convertView.setTag(cityHolder);
			} else {
				cityHolder = (ViewCityHolder) convertView.getTag();
			}
			String city = citys[position];
			cityHolder.tv_city_item.setText(city);
			// Same highlight rule as the province rows: the selected position is coloured and the
			// others are reset to black for recycled rows.
			if (selectedPosition == position) {
				cityHolder.tv_city_item.setTextColor(0xFFFF7D8D);
			} else {
				cityHolder.tv_city_item.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	/**
	 * Must be set before a choice is made, because change() reads the listener only at that
	 * moment.
	 */
	public void setCityChangeListener(CityChangeListener l){
		mListener=l;
	}
	public interface CityChangeListener{
		public void onChange(String province,String city);
	}
}
