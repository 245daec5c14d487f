/*
 * Shows a Baidu map with a marker for the organization passed in the launching Intent, and centres
 * the map on the device's first valid location fix. onCreate runs initData before initView and
 * setMyOverlay, because the marker needs mContext, orgName, attachmentUrl and the coordinate
 * extras already read. The location listener updates the my-location layer, stops the client and
 * keeps the fix as strings. getCommunitys and setOverlay fetch nearby organizations and draw one
 * marker per entry. Tapping a marker opens SignStudioActivity, and onDestroy stops location,
 * destroys the map and unregisters the SDK receiver.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 机构入驻地图页面
 */
public class CommunityMapActivity extends AppActivity implements
		BaiduMap.OnMarkerClickListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	private LocationClient mLocClient;
	private String hospitalId;
	// 定位相关
	private MyLocationListenner myListener = new MyLocationListenner();
	private ImageButton ib_return;
	private TextView tv_title;
	private Context mContext;
	// 机构列表
	private ArrayList<HashMap<String, Object>> communitys = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reassigned for every marker built, so it only holds the most recent one.
	 */
	private BitmapDescriptor mBitmapDescriptor;
	private ViewStub vs_loading;
	private String userName;
	private String pwd;
	private String userId;
	// 存经纬度
	private String longitude;
	private String latitude;
	private String orgName;
	private String attachmentUrl;
	/**
	 * Raw coordinate extras for the single organization marker; they may be null, empty or the
	 * literal text "null", all of which setMyOverlay rejects.
	 */
	private String _longitude;
	private String _latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_community_map);
		init();
	}

	/**
	 * Order matters: initData sets mContext and reads the extras that setMyOverlay uses, and
	 * initView creates baiduMap, which setMyOverlay adds the marker to.
	 */
	private void init() {
		initData();
		initView();
		setMyOverlay();
	}
	
	private void setMyOverlay() {
		
		// The marker is a whole inflated layout (title plus logo) turned into a bitmap, not a
		// plain icon.
		View viewMarkerOptions = LayoutInflater.from(mContext).inflate(
				R.layout.map_view_marker, null);
		
		TextView tvTitle = (TextView)viewMarkerOptions.findViewById(R.id.tv_maker_title);
		CycleImageView ivLogo = (CycleImageView) viewMarkerOptions
				.findViewById(R.id.iv_maker_logo);
		
		
		tvTitle.setText(TextUtils.isEmpty(orgName) ? "" : orgName);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_empty) // 设置图片加载或解码过程中发生错误显示的图片
				.build(); // 构建完成
		
		ImageLoader.getInstance().displayImage(attachmentUrl,
				new ImageViewAware(ivLogo, false), options);
		
		
		mBitmapDescriptor = BitmapDescriptorFactory
				.fromView(viewMarkerOptions);
		
		// The marker is drawn only when both strings are non-null, non-empty and not the text
		// "null"; for example a latitude of "null" skips the marker without an error.
		if (null != _longitude&&null != _latitude&&!TextUtils.isEmpty(_longitude)&&!TextUtils.isEmpty(_latitude)&&!TextUtils.equals("null", _longitude)&&!TextUtils.equals("null", _latitude)) {
			Double la = null;
			Double lo = null;
			
			// A value such as "abc" throws NumberFormatException and the method returns, so no
			// marker is added for that organization.
			try { 
				la = Double.parseDouble(_latitude);
				lo = Double.parseDouble(_longitude);
			} catch(Exception e) { return; } 
			
			// LatLng takes latitude first, then longitude.
			final LatLng point = new LatLng(la, lo);
			final MarkerOptions option = new MarkerOptions().position(point)
					.icon(mBitmapDescriptor);

			// 设置marker动画
			option.animateType(MarkerOptions.MarkerAnimateType.drop);

			// The overlay is added through runOnUiThread, and the null check skips it if baiduMap
			// was never set.
			runOnUiThread(new Runnable() { // UI线程
						public void run() {
							// 向地图添加Marker覆盖物
							if (baiduMap != null && option != null) {
								baiduMap.addOverlay(option);
							}

						}
					});

		}
	}

	private void initData() {
		initSp();
		initIntent();
	}

	/**
	 * mContext must be set here because setMyOverlay and the toasts use it. pwd stays null when
	 * the stored "pwd" value cannot be decrypted; userName and userId default to empty strings.
	 */
	private void initSp() {
		mContext = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		byte[] decrypts = Encryption.Decrypt(sp.getString("pwd", ""));
		if (null != decrypts) {

			pwd = new String(decrypts);
		}
		userName = sp.getString("userName", "");
		userId = sp.getString("userId", "");
	}
	
	/**
	 * getStringExtra returns null for any extra the caller did not put, and the later code guards
	 * those nulls.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		hospitalId = intent.getStringExtra("hospitalId");
		orgName = intent.getStringExtra("orgName");
		attachmentUrl = intent.getStringExtra("attachmentUrl");
		
		_longitude = intent.getStringExtra("longitude");
		_latitude = intent.getStringExtra("latitude");
		
	}

	private void initView() {
		findView();
		initRegist();
		initMap();
		initReturn();
	}

	private void findView() {
		mapView = (MapView) findViewById(R.id.mapView);
		ib_return = (ImageButton) findViewById(R.id.ib_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		vs_loading = (ViewStub) findViewById(R.id.vs_loading);
	}

	/**
	 * Listens for three SDK action strings; the receiver is unregistered in onDestroy.
	 */
	private void initRegist() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

	}

	/**
	 * The client asks for GPS in bd09ll coordinates every 1000 ms; the repeat ends when the
	 * listener stops it after the first accepted fix.
	 */
	private void initMap() {
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/** 返回按钮事件 */
	private void initReturn() {
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViewStub() {
		// Inflates the loading layout only when the stub is not currently shown.
		if (!vs_loading.isShown()) {
			vs_loading.inflate();
			vs_loading.setVisibility(View.VISIBLE);

		}
	}

	// 获取周边机构
	private void getCommunitys(String latitude,
			String longitude) {

		// The request sends the stored credentials plus the given coordinates; note the parameters
		// arrive latitude first.
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("userId", userId);
		map.put("longitude", longitude);
		map.put("latitude", latitude);

		MyParcel parm = new MyParcel();
		parm.setMap(map);

		new AsyncHttp("mobileInfoPageAdminCenterList", parm, 1) {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {

				Map<String, Object> map = (Map<String, Object>) result;
				Object obj = map.get("centers");
				// The request counts as successful only when "statu" equals "1" and a "centers"
				// list is present; otherwise a generic failure toast is shown.
				if (map != null && "1".equals(map.get("statu")) && obj != null) {

					ArrayList<HashMap<String, Object>> centers = (ArrayList<HashMap<String, Object>>) obj;

					if (centers.size() > 0) {

						// The new entries are appended to, not swapped for, the existing list, and
						// setOverlay then draws every entry in communitys.
						communitys.addAll(centers);

						setOverlay();

					} else {
						Toast.makeText(mContext, "附近没有机构", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.failtoget_data_fromenet),
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFail(Object result) {
				// Transport failures only show a toast and leave communitys unchanged.
				Toast.makeText(mContext, mContext.getString(R.string.net_canot_touse),
						Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		// The MapView must receive the activity's lifecycle calls; onPause and onDestroy forward
		// theirs the same way.
		mapView.onResume(); // 生命周期管理
		super.onResume();
	}

	/** 设置园所点 */
	public void setOverlay() {
		// Runs on a background thread; each entry gets its own inflated view and bitmap
		// descriptor, and only the addOverlay call is posted to the UI thread.
		new Thread() {
			public void run() {
				for (int i = 0; i < communitys.size(); i++) {

					View viewMarkerOptions = LayoutInflater.from(mContext)
							.inflate(R.layout.map_view_marker, null);

					Map<String, Object> community = communitys.get(i);
					
					
					TextView tvTitle = (TextView)viewMarkerOptions.findViewById(R.id.tv_maker_title);
					ImageView ivLogo = (ImageView) viewMarkerOptions
							.findViewById(R.id.iv_maker_logo);
					
					
					
					String orgName = (String) community.get("orgName");
					tvTitle.setText(TextUtils.isEmpty(orgName) ? "" : orgName);
					
					
					String attachmentUrl = (String) community.get("attachmentUrl");
					
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(R.drawable.icon_empty) // 设置图片加载或解码过程中发生错误显示的图片
							.build(); // 构建完成
					
					ImageLoader.getInstance().displayImage(attachmentUrl,
							new ImageViewAware(ivLogo, false), options);
					
					
					mBitmapDescriptor = BitmapDescriptorFactory
							.fromView(viewMarkerOptions);
					
					String longitude = (String) community
							.get("longitude");
					String latitude = (String) community
							.get("latitude");
					
					// Entries with missing, empty or "null" coordinates fall to the else branch
					// and are skipped.
					if (null != longitude&&null != latitude&&!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)&&!TextUtils.equals("null", longitude)&&!TextUtils.equals("null", latitude)) {
						Double la = null;
						Double lo = null;
						
						// An unparseable coordinate skips just this entry with continue, so the
						// remaining organizations are still drawn.
						try { 
							  la = Double.parseDouble(latitude);
								lo = Double.parseDouble(longitude);
							} catch(Exception e) { continue; } 
						
						final LatLng point = new LatLng(la, lo);
						// The title is the list index, for example the third entry gets "2", which
						// maps a marker back to its position in communitys.
						final MarkerOptions option = new MarkerOptions().position(point)
								.title(String.valueOf(i))
								.icon(mBitmapDescriptor);

						// 设置marker动画
						option.animateType(MarkerOptions.MarkerAnimateType.drop);

						runOnUiThread(new Runnable() { // UI线程
									public void run() {
										// 向地图添加Marker覆盖物
										if (baiduMap != null && option != null) {
											baiduMap.addOverlay(option);
										}

									}
								});

					} else {
						continue;
					}
				}
			};
		}.start();
	}

	/**
	 * Whichever marker is tapped, the next screen receives the hospitalId from the launching
	 * Intent, not data from the marker.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// 跳转到机构签约页面
		Intent intent = new Intent(mContext, SignStudioActivity.class);
	    intent.putExtra("hospitalId", hospitalId);
		mContext.startActivity(intent);   
		return false;   
	}

	@Override 
	protected void onPause() { 
		mapView.onPause();  
		super.onPause(); 
	}    

	/**
	 * 点击手机物理返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ib_return.performLongClick();
	}

 

	@Override
	protected void onDestroy() {
		// Location is stopped and the map destroyed before mapView is set to null, which the
		// location listener checks. The receiver check covers the case where initRegist never ran.
		mLocClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		// 取消监听SDK广播
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is null once onDestroy has run. A callback arriving after that, or an error
			// result, only shows a toast.
			if (location == null || mapView == null
					|| (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation)) {
				Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Accuracy is the fix radius; the direction is a fixed 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			// The client is stopped after the first accepted fix, so the camera moves to it once
			// at zoom 13 instead of every second.
			mLocClient.stop();
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(ll).zoom(13.0f);
			baiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
			// Concatenation stores the coordinates as strings, for example 39.915 becomes
			// "39.915".
			CommunityMapActivity.this.longitude = location.getLongitude()+"";
			CommunityMapActivity.this.latitude = location.getLatitude()+"";
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * A "permission check ok" broadcast is accepted with no action; only the error and network
		 * actions show a toast.
		 */
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(context, "key 验证出错!", Toast.LENGTH_SHORT).show();
			} else if (s.equals("permission check ok")) {

			} else if (s.equals("network error")) {
				Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Null until initRegist runs; onDestroy checks for that.
	 */
	private SDKReceiver mReceiver;

}
