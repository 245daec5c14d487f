/*
 * Lists community centers near the device's current location, with a search radius the user can
 * pick. On creation it reads stored credentials from shared preferences, wires up the views and
 * starts a location client that reports every second. The first usable fix stops the client, saves
 * latitude and longitude in fields and requests the center list. Pull-to-refresh and the radius
 * popup send the request again with the saved coordinates and the current range field. Each
 * response replaces the shared communitys list that the anonymous adapter draws, and tapping a row
 * or its map label opens another activity keyed by the center's adminCenterId.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommunityActivity extends AppActivity {

	private Context mContext;
	private String pwd;
	private String userName;
	private String userId;
	private RelativeLayout rel_bar;
	private ImageButton ib_return;
	private TextView tv_switch;
	private PullToRefreshListView lv_community;
	/**
	 * Radius sent with each request. It is empty until the popup sets it to "1000", "10000",
	 * "20000" or "100000", and while empty no range entry is sent.
	 */
	private String range="";
	private ViewStub vs_loading;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Set only by the location listener, so these stay null until the first fix; a pull-to-refresh
	 * before that sends null coordinates.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Backing list for the adapter. Request callbacks replace its whole content on each response
	 * and never append to it.
	 */
	private ArrayList<HashMap<String, Object>> communitys=new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_community);
		init();
	}

	/**
	 * If Decrypt returns null, pwd stays null and the request map later carries a null pwd.
	 */
	private void init() {
		mContext = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		byte[] pwdByte = Encryption
				.Decrypt(sp.getString("pwd", ""));
		if (pwdByte != null) {
			pwd = new String(pwdByte);
		}
		userName = sp.getString("userName", "");
		userId = sp.getString("userId", "");
		// Views must be set up before the location client starts, because a fix calls
		// getCommunitys, which uses vs_loading and lv_community.
		initView();
		initLocClient();
		
	}

	private void initLocClient() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a report every 1000 ms. The client keeps reporting until the listener stops it
		// after a usable fix, or until onDestroy stops it.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}

	private void initView() {
		// Must run first, since every following init step uses the fields it fills in.
		findView();
		initReturn();
		initSwitch();
		initViewStub();
		initListView();
	}

	private void findView() {
		rel_bar = (RelativeLayout) findViewById(R.id.rel_bar);
		lv_community=(PullToRefreshListView) findViewById(R.id.lv_community);
		ib_return = (ImageButton) findViewById(R.id.ib_return);
		tv_switch = (TextView) findViewById(R.id.tv_switch);
		vs_loading = (ViewStub) findViewById(R.id.vs_loading);

	}
	private void initReturn() {
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommunityActivity.this.finish();
			}
		});
	}
	
	private void initViewStub() {
		// A ViewStub is GONE by default, so it is not shown and gets inflated once here and then
		// hidden. After inflation, ViewStub.setVisibility applies to the inflated view, which is
		// how getCommunitys shows and hides the loading view.
		if (!vs_loading.isShown()) {
			vs_loading.inflate();
			vs_loading.setVisibility(View.GONE);
		}
	}
	private void initListView() {
		lv_community.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Uses the saved fields, so a refresh keeps the last fix and the chosen radius.
				getCommunitys(latitude, longitude, range);
				
			}
		});
		lv_community.setAdapter(adapter);
		
	}
	private BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Standard holder pattern: row views are looked up only when a new row is inflated,
			// and recycled rows get them back from the tag.
			if(convertView==null){
				convertView=View.inflate(mContext, R.layout.dialog_communitys_item, null);
				holder=new ViewHolder();
				holder.iv_community_pic=	(ImageView) convertView.findViewById(R.id.iv_community_pic);
				holder.tv_community_name=	(TextView) convertView.findViewById(R.id.tv_community_name);
				holder.tv_community_site=	(TextView) convertView.findViewById(R.id.tv_community_site);
				holder.ll_map=	(LinearLayout) convertView.findViewById(R.id.ll_map);
				holder.tv_distance=	(TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_map=	(TextView) convertView.findViewById(R.id.tv_map);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// All values are read as Strings from the center map that the server response put into
			// communitys.
			Map<String , Object> community=	communitys.get(position);
			final String adminCenterId=(String) community.get("adminCenterId");
			final String orgName=(String) community.get("orgName");
			final	String attachmentUrl=(String) community.get("attachmentUrl");
			final String address=(String) community.get("address");
			final String distance=(String) community.get("distance");
			final String longitude=(String) community.get("longitude");
			final String latitude=(String) community.get("latitude");
			ImageLoader.getInstance().displayImage(attachmentUrl, holder.iv_community_pic);
			// An empty value and the literal text "null" both show as blank, and the same rule
			// applies to address and distance.
			holder.tv_community_name.setText((TextUtils.isEmpty(orgName)||TextUtils.equals(orgName, "null"))?"":orgName);
			holder.tv_community_site.setText((TextUtils.isEmpty(address)||TextUtils.equals(address, "null"))?"":address);
			// Distance gets a metre suffix, so "350" shows as "350m".
			holder.tv_distance.setText((TextUtils.isEmpty(distance)||TextUtils.equals(distance, "null"))?"":distance+"m");
			// The map label is shown only when both coordinates are present and not "null".
			if(TextUtils.isEmpty(longitude)||TextUtils.equals(longitude, "null")||TextUtils.isEmpty(latitude)||TextUtils.equals(latitude, "null")){
				holder.tv_map.setVisibility(View.GONE);
			}else{
				holder.tv_map.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind, so a recycled row opens the center it now
			// shows, not the one it was first built for.
			holder.tv_map.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, CommunityMapActivity.class);
					intent.putExtra("hospitalId", adminCenterId);
					intent.putExtra("orgName", orgName);
					intent.putExtra("attachmentUrl", attachmentUrl);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
					CommunityActivity.this.mContext.startActivity(intent);
				}
			});
			// Tapping anywhere else on the row opens SignStudioActivity with only the center id.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, SignStudioActivity.class);
					intent.putExtra("hospitalId", adminCenterId);
					CommunityActivity.this.mContext.startActivity(intent);
				}
			});
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			
			// The position doubles as the id, because items have no stable numeric key.
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			
			return communitys.get(position);
		}
		
		@Override
		public int getCount() {
			return communitys.size();
		}
	};
	private void initSwitch() {
		tv_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchPopWindow();
			}
		});
	}
	protected void switchPopWindow() {
		// A new popup is built on every tap of tv_switch.
		final PopupWindow popupWindow=new PopupWindow();
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable, which makes a tap outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View v=LayoutInflater.from(this).inflate(R.layout.popuwindow_community, null);
		final TextView tv_1=(TextView) v.findViewById(R.id.tv_1);
		final TextView tv_10=(TextView) v.findViewById(R.id.tv_10);
		final TextView tv_20=(TextView) v.findViewById(R.id.tv_20);
		final TextView tv_100=(TextView) v.findViewById(R.id.tv_100);
		// Marks the option that matches the current range. An empty or unknown range leaves every
		// option unselected, as at startup.
		if(TextUtils.equals(range, "1000")){
			tv_1.setSelected(true);
			tv_10.setSelected(false);
			tv_20.setSelected(false);
			tv_100.setSelected(false);
		}else if(TextUtils.equals(range, "10000")){
			tv_1.setSelected(false);
			tv_10.setSelected(true);
			tv_20.setSelected(false);
			tv_100.setSelected(false);
		}else if(TextUtils.equals(range, "20000")){
			tv_1.setSelected(false);
			tv_10.setSelected(false);
			tv_20.setSelected(true);
			tv_100.setSelected(false);
		}else if(TextUtils.equals(range, "100000")){
			tv_1.setSelected(false);
			tv_10.setSelected(false);
			tv_20.setSelected(false);
			tv_100.setSelected(true);
		}else{
			tv_1.setSelected(false);
			tv_10.setSelected(false);
			tv_20.setSelected(false);
			tv_100.setSelected(false);
		}
		// Each option saves its radius in meters to range, updates the selection, fetches again
		// with the saved coordinates and closes the popup.
		tv_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				range="1000";
				tv_1.setSelected(true);
				tv_10.setSelected(false);
				tv_20.setSelected(false);
				tv_100.setSelected(false);
				getCommunitys(latitude, longitude, range);
				popupWindow.dismiss();
			}
		});
		tv_10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				range="10000";
				tv_1.setSelected(false);
				tv_10.setSelected(true);
				tv_20.setSelected(false);
				tv_100.setSelected(false);
				getCommunitys(latitude, longitude, range);
				popupWindow.dismiss();
			}
		});
		tv_20.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				range="20000";
				tv_1.setSelected(false);
				tv_10.setSelected(false);
				tv_20.setSelected(true);
				tv_100.setSelected(false);
				getCommunitys(latitude, longitude, range);
				popupWindow.dismiss();
			}
		});
		tv_100.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				range="100000";
				tv_1.setSelected(false);
				tv_10.setSelected(false);
				tv_20.setSelected(false);
				tv_100.setSelected(true);
				getCommunitys(latitude, longitude, range);
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(v);
		popupWindow.update();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// Shows the popup right under tv_switch with no offset.
			popupWindow.showAsDropDown(tv_switch,0,0);
		}
	}

	private void getCommunitys(String latitude, String longitude, String range) {
		// Request parameters: the stored credentials plus the coordinates passed in as strings.
		HashMap<String,Object> map=new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("userId", userId);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		// The range entry is left out when range is empty, so the first fetch after a fix sends no
		// radius.
		if(range!=null&&!TextUtils.isEmpty(range)){
			map.put("range", range);
		}
		// Shows the loading view. Both callbacks hide it again.
		vs_loading.setVisibility(View.VISIBLE);
		MyParcel	parm=new MyParcel ();
		parm .setMap(map);
		// Runs the "mobileInfoPageAdminCenterList" request and returns the result through
		// onSuccess or onFail.
		new AsyncHttp("mobileInfoPageAdminCenterList", parm, 1){

			@Override
			public void onFail(Object reult) {
				vs_loading.setVisibility(View.GONE);
				lv_community.onRefreshComplete();
				// On failure the list keeps its old rows; only the empty-state text changes.
				lv_community.setEmptyContent(mContext.getString(R.string.net_canot_touse));
			}

			@Override
			public void onSuccess(Object reult) {
				vs_loading.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				Map<String , Object> map=(Map<String, Object>) reult;
				Object obj = map != null ? map.get("centers") : null;
                // Success requires statu to equal the String "1" and centers to be present, so a
                // numeric 1 in statu counts as failure.
                if (map != null && "1".equals(map.get("statu"))&&obj!=null) {	
                    @SuppressWarnings("unchecked")
                    ArrayList<HashMap<String,Object>> centers =(ArrayList<HashMap<String,Object>>) obj;
                    // A non-empty list replaces the old rows. An empty list clears them and shows
                    // the "no centers nearby" text.
                    if(centers.size()>0){
                    	communitys.clear();
                    	communitys.addAll(centers);
                    	adapter.notifyDataSetChanged();
                    }else{
                    	communitys.clear();
                    	adapter.notifyDataSetChanged();
                    	lv_community.setEmptyContent("附近没有机构");
                    }
                    
                } else {    
                	// Any other response also clears the list, so old results are not shown next
                	// to the failure message.
                	communitys.clear();
                	adapter.notifyDataSetChanged();
            		lv_community.setEmptyContent(mContext.getString(R.string.failtoget_data_fromenet));
                }
                // Ends the pull-to-refresh spinner on every success path, whichever branch ran.
                lv_community.onRefreshComplete();
			}}.execute();
		
	}

	/**
	 * Receives fixes from mLocClient on the one-second schedule set in initLocClient.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// On a null location or an error result the client is not stopped, so it keeps trying
			// at the scan span until a fix arrives.
			if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation)){
				Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
			}else{
				new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
						// Stopping after the first usable fix means only one automatic fetch;
						// later fetches come from refresh or the popup.
						mLocClient.stop();
						LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(ll).zoom(13.0f);
						// Coordinates are saved as strings through concatenation, for example
						// 31.23 becomes "31.23", and are reused by refresh and the popup.
						longitude=location.getLongitude()+"";
						latitude=location.getLatitude()+"";
						// Passes the current range, which is empty at startup, so the first
						// request has no radius.
						getCommunitys(location.getLatitude()+"", location.getLongitude()+"", range);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * 控件复用
	 */
	private class ViewHolder {
		 public ImageView iv_community_pic;
		 public TextView tv_community_name;
		 public TextView tv_community_site;
		 public LinearLayout ll_map;
		 public TextView tv_distance;
		 public TextView tv_map;
		 
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ib_return.performLongClick();
	}

	@Override
	protected void onDestroy() {
		// Stops the client in case no usable fix came, so it does not keep reporting to a
		// destroyed activity.
		mLocClient.stop();
		super.onDestroy();
	}

}
