/*
 * Lists the signed-in user's family records in a pull-to-refresh list, each family shown with its
 * members. init reads the stored user name and decrypts the stored password. Both values are
 * posted to "mobileFaminyMember" by getFamilyDatas, which the refresh listener calls. A successful
 * reply replaces familyList and notifies the adapter, whose rows nest one inflated view per
 * member. Families flagged as signed get an edit button that opens SignInformation with the
 * family's id. The empty button doubles as the status message for empty, failed and offline
 * results.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.StringUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignFamilyActivity extends Activity {
	/**
	 * 家庭档案列表
	 */
	private PullToRefreshListView familyListView;
	/**
	 * 为空 家庭档案
	 */
	private Button familyEmpty;
	/**
	 * 加载页面 家庭档案
	 */
	private ViewStub familyVsLoadView;
	private String password;
	private String userName;
	/**
	 * Filled only in onSuccess, which clears it and adds the server's list; the adapter reads it
	 * directly.
	 */
	List<Map<String, Object>> familyList = new ArrayList<Map<String, Object>>();
	private BaseAdapter familyAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return familyList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			FamilyHolder holder;
			// Holder reuse: a recycled row keeps its looked-up views in its tag, so reuse only
			// rebinds data.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.family_list_item, null);
				holder = new FamilyHolder();
				holder.bianji = convertView.findViewById(R.id.btn_bianji);
				holder.num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.listView = (LinearLayout) convertView.findViewById(R.id.listView);
				convertView.setTag(holder);
			} else {
				holder = (FamilyHolder) convertView.getTag();
			}
			Map<String, Object> map = familyList.get(position);
			String faminyNo = (String) map.get("FAMINY_NO");
			if (StringUtil.isEmpty(faminyNo)) {
				faminyNo = "";
			}
			holder.num.setText("家庭编号：" + faminyNo);
			// Member views are rebuilt on each bind, because a recycled row may still hold the
			// previous family's members.
			resetListView(holder.listView, (List<Map<String, String>>) map.get("MEMBER_LIST"));
			if ("1".equals(map.get("IS_SIGN_FAMILY"))) {
				holder.bianji.setVisibility(View.VISIBLE);
				// The family id rides on the button's tag and the listener reads it back from v,
				// so a recycled button opens the family it is currently bound to.
				holder.bianji.setTag(map.get("FAMINY_ID"));
				holder.bianji.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getBaseContext(), SignInformation.class);
						i.putExtra("faminyId", (String) v.getTag());
						startActivity(i);
					}
				});
			} else {
				holder.bianji.setVisibility(View.GONE);
			}
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_family);
		init();
		initView();
	}

	private void init() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		// If Decrypt yields null, password stays null and is sent that way.
		byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypted != null) {
			password = new String(decrypted);
		}
		userName = sp.getString("userName", "");
	}

	private void initView() {
		// 点击返回
		findViewById(R.id.ib_common_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		familyEmpty = (Button) findViewById(R.id.empty);
		familyVsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
		familyListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Inflating the stub here means later setVisibility calls on it show or hide the inflated
		// loading layout.
		if (!familyVsLoadView.isShown()) {
			familyVsLoadView.inflate();
		}
		familyEmpty.setVisibility(View.GONE);
		familyVsLoadView.setVisibility(View.VISIBLE);
		// 下拉刷新数据
		familyListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFamilyDatas();
			}
		});
		familyListView.setAdapter(familyAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests a list refresh on every resume, not only after creation.
		familyListView.refresh();
	}

	private void getFamilyDatas() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", password);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// Both callbacks end by completing the refresh and hiding the loading view, whichever way
		// the request ends.
		new AsyncHttp("mobileFaminyMember", parm, 1) {
			@Override
			public void onFail(Object reult) {
				familyEmpty.setText("无网络服务");
				familyEmpty.setVisibility(View.VISIBLE);
				familyListView.onRefreshComplete();
				familyVsLoadView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> map = (Map<String, Object>) reult;
				Object obj = map.get("FAMILY_MEMBER_LIST");
				// With statu "1", a non-empty list shows the families, while a missing, "null" or
				// empty list shows the not-signed message; any other statu shows the
				// request-failed message.
				if (map != null && "1".equals(map.get("statu"))) {
					if (obj == null || "null".equals(obj)) {
						familyEmpty.setText("您还没签约家庭医生");
						familyEmpty.setVisibility(View.VISIBLE);
					} else {
						List<Map<String, Object>> centers = (List<Map<String, Object>>) obj;
						if (centers.size() > 0) {
							// An empty or missing list leaves familyList untouched, so earlier
							// families stay listed under the message.
							familyList.clear();
							familyList.addAll(centers);
							familyAdapter.notifyDataSetChanged();
							familyEmpty.setVisibility(View.GONE);
						} else {
							familyEmpty.setText("您还没签约家庭医生");
							familyEmpty.setVisibility(View.VISIBLE);
						}
					}
				} else {
					familyEmpty.setText("网络请求失败");
					familyEmpty.setVisibility(View.VISIBLE);
				}
				familyListView.onRefreshComplete();
				familyVsLoadView.setVisibility(View.GONE);

			}
		}.execute();
	}

	private class FamilyHolder {
		public View bianji;
		public TextView num;
		public LinearLayout listView;
	}

	private void resetListView(LinearLayout layout, List<Map<String, String>> list) {
		layout.removeAllViews();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// The flag is true only for the last member, e.g. with three members only index 2,
				// which hides that row's bottom divider.
				layout.addView(getListView(list.get(i), i == list.size() - 1));
			}
		}
	}

	public View getListView(Map<String, String> map, boolean isBottom) {
		View v = View.inflate(getApplicationContext(), R.layout.family_list_item_item, null);
		TextView isHz = (TextView) v.findViewById(R.id.ckb_ishz);
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		TextView tv_mobl = (TextView) v.findViewById(R.id.tv_mobile);
		TextView tv_ship = (TextView) v.findViewById(R.id.tv_ship);
		TextView tv_card = (TextView) v.findViewById(R.id.tv_idcard);
		View v_bottom = v.findViewById(R.id.v_bottom);
		View mobile_idcard = v.findViewById(R.id.mobile_idcard);
		String sex = map.get("SEX");
		String name = map.get("NAME");
		String ship = map.get("RELATIONSHIP");
		String idcard = map.get("IDCARD");
		String mobilePhone = map.get("MOBILE_PHONE");
		if (!StringUtil.isEmpty(sex)) {
			// With SEX "男", the name becomes NAME followed by two tabs and "男".
			name += "\t\t" + sex;
		}
		tv_name.setText(name);
		// An empty id card or phone leaves that view's layout text unchanged.
		if (!StringUtil.isEmpty(idcard)) {
			tv_card.setText(idcard);
		}
		if (!StringUtil.isEmpty(mobilePhone)) {
			tv_mobl.setText(mobilePhone);
		}
		if ("1".equals(map.get("IS_HOUSEHOLD"))) {
			isHz.setVisibility(View.VISIBLE);
		} else {
			isHz.setVisibility(View.GONE);
		}
		tv_ship.setText("与户主的关系：" + ship);
		// The relationship line is hidden when it is empty or "无"; it shows only when a real value
		// exists.
		if (StringUtil.isEmpty(ship) || "无".equals(ship)) {
			tv_ship.setVisibility(View.GONE);
		} else {
			tv_ship.setVisibility(View.VISIBLE);
		}
		// The phone and id block is hidden only when both values are empty.
		if (StringUtil.isEmpty(mobilePhone) && StringUtil.isEmpty(idcard)) {
			mobile_idcard.setVisibility(View.GONE);
		} else {
			mobile_idcard.setVisibility(View.VISIBLE);
		}
		v_bottom.setVisibility(isBottom ? View.GONE : View.VISIBLE);
		return v;
	}
}
