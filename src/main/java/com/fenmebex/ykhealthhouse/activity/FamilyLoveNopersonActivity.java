/*
 * Shows the signed-in user's list of relatives in a pull-to-refresh list, and lets the user add a
 * relative or open a video link to one. Credentials read in onCreate feed PullTo, which calls
 * "mobileKinships", refills the shared Friend list and refreshes the adapter; onResume and
 * pull-down refresh repeat that call. The footer's add link opens a FamilyDialog whose callback
 * runs addFriend, and a status 1 reply reloads the list through PullTo, which then closes that
 * dialog. The adapter's click callback runs getVideoOnline, and its other callback opens
 * FamilySugarActivity.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.FriendListAdapter;
import com.fenmebex.ykhealthhouse.entity.Friend;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.BackToClick;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.view.Dialog_Sample;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class FamilyLoveNopersonActivity extends RoboActivity implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	// 控件声明
	private ImageButton		ib_common_return;
	private LinearLayout	ll_family_add;
	private TextView		tv_family_no3, tv_family_no4;

	PullToRefreshListView	listView;
	ViewStub				vsLoadView;
	// 变量声明
	FriendListAdapter		adapter;
	private Context			context;

	private SharedPreferencesUtil sp;
	String					userName;
	String					pwd;
	/**
	 * Stays 0 until the first add-relative reply arrives and is 1 from then on; PullTo receives it
	 * so that a reload after an add also dismisses the add dialog.
	 */
	int						k			= 0;

	/**
	 * A new one is created on each tap of the add link; addFriend's callbacks and PullTo (when k
	 * is 1) dismiss it.
	 */
	FamilyDialog			dialog;
	/**
	 * The same instance is handed to the adapter in intiView, so PullTo clears and refills it
	 * rather than replacing it, and notifyDataSetChanged then shows the new rows.
	 */
	ArrayList<Friend>		list		= new ArrayList<Friend>();
	boolean					IsNet		= false;
	ArrayList<Map<String, String>>	arrayList1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before PullTo, whose callbacks use listView, vsLoadView, adapter and
		// ll_family_add.
		intiView();
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		// The password is stored encrypted in preferences; it is decrypted once here and reused by
		// PullTo and addFriend.
		pwd = new String(Encryption.Decrypt(sp.getString("pwd", "")));
		PullTo(k);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so a fresh launch issues two list requests; synchronized only
		// orders building and starting them, not their replies.
		PullTo(k);
	}

	/**
	 * The parameter shadows the field, so the callbacks see the value passed at call time.
	 */
	private synchronized void PullTo(int k) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah1 = new AsyncHttp("mobileKinships", parm, 0) {

			@Override
			public void onFail(Object reult) {
				listView.setEmptyContent("网络服务不可用");
				listView.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String) resultMap.get("statu");
				// "0" sets the request-failed empty text, "1" rebuilds the list, and any other
				// number leaves the rows unchanged; in every case the refresh below still
				// completes.
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 0:
					listView.setEmptyContent("网络请求失败");
					break;
				case 1:
					// Clearing before refilling keeps rows from doubling on repeated refreshes.
					list.clear();
					IsNet = true;

					List<Map<String, Object>> content = (List<Map<String, Object>>) resultMap.get("kinships");
					for (int i = 0; i < content.size(); i++) {
						Map<String, Object> map = content.get(i);
						Friend friend = new Friend();
						friend.setUserId((String) map.get("userId"));
						friend.setIsOnline((String) map.get("isOnline"));
						friend.setKingShipTypestr((String) map.get("kinshipTypeStr"));
						friend.setKinshipName((String) map.get("kinshipName"));
						friend.setLastLoginTime((String)map.get("lastLoginTime"));
						friend.setMeasureDate((String) map.get("measureDate"));
						friend.setMobilePhone((String) map.get("mobilePhone"));
						friend.setNickName((String) map.get("nickName"));
						friend.setOnlineWay((String) map.get("onlineWay"));
						friend.setPhotoUrl((String) map.get("photoUrl"));
						friend.setSex((String) map.get("sex"));
						friend.setIsVideoOnline((String) map.get("isVideoOnline"));
						friend.setIdcard((String) map.get("idCard"));
						list.add(friend);
					}
					// The footer's add area appears only after a successful load, and its hint
					// depends on whether any relative came back.
					ll_family_add.setVisibility(View.VISIBLE);
					if (list.size() == 0) {
						TextView tv_family_no4 = (TextView) findViewById(R.id.tv_family_no4);
						tv_family_no4.setText("您还没有添加亲友，增加亲友后，您可以随时随地关注亲人健康！");
					} else {
						TextView tv_family_no4 = (TextView) findViewById(R.id.tv_family_no4);
						tv_family_no4.setText("您还可以继续添加亲友！");
					}
					break;
				}
				// True only for calls made after an add reply; after a successful add this closes
				// the add dialog once the reloaded list arrives.
				if (k == 1) {

					dialog.dismiss();
				}
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}
		};
		ah1.execute();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tv_family_no3:
			dialog = new FamilyDialog(this);
			dialog.CreateDialog();
			dialog.setInterface(new FamilyLoveNopersonActivity.BackPerson() {
				@Override
				public void back(Person p) {
					addFriend(p);
				}
			});
			break;
		case R.id.ib_common_return:
			finish();
			break;
		default:
			break;
		}
	}

	public void addFriend(final Person p) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("nickName", p.getNickName());
		map.put("phone", p.getPhone());

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileAddAffection", parm, 0) {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {

				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String) resultMap.get("statu");
				// A null or non-numeric status is treated as an unlisted status.
				byte status = -1;
				try {
					status = Byte.parseByte(statuStr);
				} catch (NumberFormatException e) {
					Log.i(TAG, "mobileAddAffection    statu    " + statuStr);
				}

				// This is set before the switch, so every reply, successful or not, marks that an
				// add happened; later PullTo calls from onResume or refresh then also call
				// dialog.dismiss.
				k = 1;
				switch (status) {
				case 0:
					Toast.makeText(FamilyLoveNopersonActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "身份证不符合要求", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				case 4:
					Toast.makeText(getApplicationContext(), "手机号不符合要求", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				case 5:
					Toast.makeText(getApplicationContext(), "重复添加", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				case 1:
					Toast.makeText(FamilyLoveNopersonActivity.this, "恭喜你添加成功", Toast.LENGTH_SHORT).show();
					// Unlike the other branches, this one does not dismiss the dialog here; PullTo
					// does that when its reply arrives, because k is now 1.
					PullTo(k);
					break;
				default:
					Toast.makeText(FamilyLoveNopersonActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				}
			}

			@Override
			public void onFail(Object reult) {
				Toast.makeText(getApplicationContext(), "获取失败" + reult.toString(), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		};
		ah.execute();
	}

	public void intiView() {
		setContentView(R.layout.family_love_noperson);
		context = this;
		((TextView) findViewById(R.id.tv_common_title_text)).setText("亲情关爱");
		listView = (PullToRefreshListView) findViewById(R.id.family_listview);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);

		// Inflated without a parent and added as the list footer; it holds the add area and the
		// add link.
		View foot = LayoutInflater.from(this).inflate(R.layout.family_love_noperson_1, null);
		ll_family_add = (LinearLayout) foot.findViewById(R.id.ll_family_add);
		tv_family_no3 = (TextView) foot.findViewById(R.id.tv_family_no3);
		listView.addFooterView(foot);

		// Inflates the loading stub unless it is already showing; each list reply hides it with
		// GONE.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		adapter = new FriendListAdapter(this, list, 1);
		adapter.setBackToClick(new BackToClick(){

			@Override
			public void click(String userId, String monilePhone, String name,String idcard) {
				getVideoOnline(userId, monilePhone, name, idcard);
			}});
		adapter.setBackToDieaseActivity(new FamilyDieaseActivity.BackToDieaseActivity(){

			@Override
			public void back(String useId, String nickName, String ShipType) {
				Intent intent = new Intent(FamilyLoveNopersonActivity.this,
						FamilySugarActivity.class);
				// Only userId and nickName are forwarded; ShipType is not passed on.
				intent.putExtra("userId",useId);
				intent.putExtra("name",nickName);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		listView.setAdapter(adapter);
		tv_family_no3.setOnClickListener(this);
		ib_common_return.setOnClickListener(this);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PullTo(k);
			}
		});
	}
	
	/**
	 * Shows a loading dialog that outside touches cannot close, then asks "mobileGetUserInfo" for
	 * the relative's state. This request uses the credentials in Utilities, not the preference
	 * values used by the other requests.
	 */
	public void getVideoOnline(final String userId, final String monilePhone, final String name,final String idcard){
		View v=LayoutInflater.from(context).inflate(R.layout.loading, null);
		((TextView)v.findViewById(R.id.loading_content)).setText("正在连接视频");
		// This local variable shadows the field of the same name, so the add dialog is left alone.
		final Dialog dialog=new Dialog(context,R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		dialog.getWindow().setWindowAnimations(0);
		dialog.show();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName",Utilities.CURRENT_USERNAME);
		map.put("pwd",Utilities.CURRENR_PASSWORD);
		map.put("userId",userId);
	
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileGetUserInfo", parm, 1) {

			@Override
			public void onFail(Object reult) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object reult) {
				dialog.dismiss();
				// A null reply, a statu other than the string "1", and a missing user map each get
				// the same connection-failure toast.
				if(reult==null){
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String,Object> map=(HashMap<String,Object>)reult;
				if(map==null||!"1".equals(map.get("statu"))){
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String,Object> userInfo=(Map<String,Object>)map.get("user");
				if(userInfo==null){
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the string "1" opens the video screen; any other value, including a missing
				// one, shows a notice dialog instead.
				if("1".equals(userInfo.get("isVideoOnline"))){
					Intent intent=new Intent(FamilyLoveNopersonActivity.this,FamilyVideoActivity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("name", name);
					intent.putExtra("monilePhone", monilePhone);
					intent.putExtra("idcard", idcard);
					startActivity(intent);
				}else{
					Dialog_Sample dialogs = new Dialog_Sample(context,"您的亲人不在视频页面");
					dialogs.show();
				}
			}
		}.execute();
	}
	/**
	 * onClick implements this so that the Person entered in the add dialog is passed to addFriend.
	 */
	public interface BackPerson {
		public void back(Person p);
	}
}
