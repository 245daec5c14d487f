/*
 * Shows the signed-in user's health-house authorization records and lets them buy a one-year
 * authorization. Stored credentials are read once in onCreate, and every onResume sends them to
 * mobileGetPersonYkcardList. A successful reply fills a header view from the first record plus one
 * row per record; failures or an empty list show the empty button instead. Tapping purchase opens
 * a blocking loading dialog and requests mobileBugYkcard, and on success the returned order number
 * and amount are passed to MyPayActivity. Two date helpers turn record dates into a validity label
 * and a years/months/days length.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpowerActivity extends Activity {
	
	/**
	 * Loaded by init from shared preferences and sent with both requests; pwd stays null when
	 * Encryption.Decrypt returns null.
	 */
	private String userName;
	private String pwd;
	
	/**
	 * Made visible only after a list request reports success and hidden on any failure, so
	 * purchasing is offered only after a working list load.
	 */
	private View btn_purchase;
	/**
	 * Empty-state button whose text is switched between the no-authorization message and the two
	 * network error messages.
	 */
	private Button empty;
	private ListView listView;
	/**
	 * Loading placeholder inflated in initListView and hidden once the list request finishes,
	 * whether it succeeds or fails.
	 */
	private ViewStub vsLoadView;
	
	/**
	 * Header row rebuilt on each successful load from the first record; MyAdapter returns it for
	 * position 0, so initEmpTop must run before setAdapter.
	 */
	private View empTop;
	
	/**
	 * Loading dialog for the purchase request, replaced with a new instance on each tap.
	 */
	private MyDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empower);
		init();
		initView();
	}
	/**
	 * The password is stored encrypted and decrypted here; userName falls back to an empty string
	 * when missing.
	 */
	private void init() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null){
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName", "");
	}
	private void initView() {
		initListView();
		findViewById(R.id.ib_common_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_purchase = findViewById(R.id.btn_purchase);
		btn_purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog();
				getBugYkcard();
			}
		});
	}
	
	/**
	 * Sends the same credentials map as getDatas. When "statu" equals "1", the nested orderInfo
	 * map supplies orderNo and orderActualAmt for the payment screen. The subject is fixed text
	 * and the body is empty. The dialog is dismissed in both the success and failure callbacks.
	 */
	private void getBugYkcard() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileBugYkcard", parm, 1) {
			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)reult;
				if (map != null && "1".equals(map.get("statu"))) {
					@SuppressWarnings("unchecked")
					Map<String, String> orderInfo = (Map<String, String>) map.get("orderInfo");
					Intent intent = new Intent(EmpowerActivity.this, MyPayActivity.class);
					intent.putExtra("orderno", orderInfo.get("orderNo"));
					intent.putExtra("subject", "健康小屋使用授权(1年)");
					intent.putExtra("body", "");
					intent.putExtra("price", orderInfo.get("orderActualAmt"));
					startActivity(intent);
				}else {
					Toast.makeText(EmpowerActivity.this, "获取订单失败", Toast.LENGTH_SHORT).show();
				}
				dismissDialog();
			}
			@Override
			public void onFail(Object reult) {
				Toast.makeText(EmpowerActivity.this, "无网络服务", Toast.LENGTH_SHORT).show();
				dismissDialog();
			}
		}.execute();
	}
	
	/**
	 * Builds a dialog that cannot be cancelled by touch or Back, so the user waits until
	 * dismissDialog runs from a request callback.
	 */
	private void initDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);
		TextView tv = (TextView) v.findViewById(R.id.loading_content);
		tv.setText("获取订单...");
		if (dialog != null){
			dialog = null;
		}
		dialog = new MyDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setWindowAnimations(0);
		dialog.show();
	}
	
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	private void initListView() {
		empty = (Button)findViewById(R.id.empty);
		listView = (ListView)findViewById(R.id.listView);
		vsLoadView = (ViewStub)findViewById(R.id.vs_loadView);
		// Inflating a ViewStub a second time throws, so the stub is inflated only when it is not
		// already shown.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		vsLoadView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any earlier error before reloading; because the list reloads on every resume,
		// returning from MyPayActivity refreshes the records.
		empty.setVisibility(View.GONE);
		getDatas();
	}
	private void getDatas() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileGetPersonYkcardList", parm, 1) {
			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)reult;
				if (map != null && "1".equals(map.get("statu"))) {
					@SuppressWarnings("unchecked")
					List<Map<String, String>> objs = (List<Map<String, String>>) map.get("objs");
					// The header is built from objs.get(0), so a non-empty list is required before
					// initEmpTop runs.
					if (objs != null && objs.size() > 0) {
						initEmpTop(objs.get(0));
						listView.setAdapter(new MyAdapter(objs));
						empty.setVisibility(View.GONE);
					}else {
						empty.setText("您还没有购买授权！");
						empty.setVisibility(View.VISIBLE);
					}
					// A successful reply, even one with no records, enables purchasing.
					btn_purchase.setVisibility(View.VISIBLE);
				}else {
					empty.setText("网络请求失败");
					empty.setVisibility(View.VISIBLE);
					btn_purchase.setVisibility(View.GONE);
				}
				vsLoadView.setVisibility(View.GONE);
			}
			@Override
			public void onFail(Object reult) {
				empty.setText("无网络服务");
				empty.setVisibility(View.VISIBLE);
				vsLoadView.setVisibility(View.GONE);
				btn_purchase.setVisibility(View.GONE);
			}
		}.execute();
	}
	
	/**
	 * END_DATE is used both for the validity label and the expiry text; an unparseable or missing
	 * date is labelled expired because isYouXiao returns false.
	 */
	private void initEmpTop(Map<String, String> map) {
		empTop = View.inflate(this, R.layout.empower_top, null);
		TextView emp_id = (TextView) empTop.findViewById(R.id.emp_id);
		TextView emp_enabled = (TextView) empTop.findViewById(R.id.emp_enabled);
		TextView emp_failure = (TextView) empTop.findViewById(R.id.emp_failure);
		String end_date = map.get("END_DATE");
		if (isYouXiao(end_date)) {
			emp_enabled.setText("有效");
		}else {
			emp_enabled.setText("已失效");
		}
		emp_id.setText(map.get("YKCARD_NO"));
		emp_failure.setText(end_date);
	}
	/**
	 * Lists the header view followed by one row per authorization record.
	 */
	class MyAdapter extends BaseAdapter{
		private List<Map<String, String>> list;
		public MyAdapter(List<Map<String, String>> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			// One extra position for the header: three records give a count of 4, and positions 1
			// to 3 map to list indices 0 to 2.
			return list.size() + 1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position == 0) {
				view = empTop;
			}else {
				ViewHolder holder;
				// The header view carries no ViewHolder tag, so when it comes back as convertView
				// a fresh row is inflated instead of reading its tag.
				if (convertView == null || convertView == empTop) {
					convertView = View.inflate(EmpowerActivity.this, R.layout.empower_item, null);
					holder = new ViewHolder();
					holder.emp_mode = (TextView) convertView.findViewById(R.id.emp_mode);
					holder.emp_time = (TextView) convertView.findViewById(R.id.emp_time);
					holder.emp_length = (TextView) convertView.findViewById(R.id.emp_length);
					holder.emp_operat = (TextView) convertView.findViewById(R.id.emp_operat);
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				Map<String, String> map = list.get(position-1);
				// Source codes "1" to "5" map to fixed labels; any other value, including null,
				// leaves the label blank.
				String card = (String) map.get("CARD_SOURCE");
				if ("1".equals(card)) {
					holder.emp_mode.setText("机构授权");
				}else if("2".equals(card)){
					holder.emp_mode.setText("顾问授权");
				}else if("3".equals(card)){
					holder.emp_mode.setText("自己续费");
				}else if("4".equals(card)){
					holder.emp_mode.setText("抽奖");
				}else if("5".equals(card)){
					holder.emp_mode.setText("抢健康");
				}else {
					holder.emp_mode.setText("");
				}
				holder.emp_length.setText(strToDateLength(map.get("BEGIN_DATE"), map.get("END_DATE")));
				holder.emp_time.setText(map.get("BIND_TIME"));
				holder.emp_operat.setText(map.get("AGENT_NAME"));
				view = convertView;
			}
			return view;
		}
		
	}
	class ViewHolder{
		public TextView emp_mode;
		public TextView emp_time;
		public TextView emp_length;
		public TextView emp_operat;
	}
	
	/**
	 * 比较时间差
	 */
	@SuppressLint("SimpleDateFormat")
	private String strToDateLength(String begin,String end){
		// Subtracts the year, month and day fields of begin from those of end; any parse failure,
		// including a null date, returns "".
		String s = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(end));
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			cal.setTime(format.parse(begin));
			year = year - cal.get(Calendar.YEAR);
			month = month - cal.get(Calendar.MONTH);
			day = day - cal.get(Calendar.DAY_OF_MONTH);
			// A negative day borrows 30 days from the month. Example: a year difference of 1,
			// month fields 2 and 0, and day fields 10 and 15 give day -5, which becomes 25, while
			// month 2 drops to 1, producing "1年1个月25天".
			if (day < 0){
				day += 30;
				if (month < 0) {
					year--;
					month += 11;
				}else {
					month--;
				}
			}
			if (month < 0) {
				year--;
				month += 12;
			}
			// An end before begin gives an empty string; equal dates fall through to "0天".
			if (year < 0) {
				s = "";
			} else if (year > 0) {
				if (month > 0) {
					if (day > 0) {
						s = year + "年" + month + "个月" + day + "天";
					} else {
						s = year + "年" + month + "个月";
					}
				} else {
					if (day > 0) {
						s = year + "年零" + day + "天";
					} else {
						s = year + "年";
					}
				}
			} else {
				if (month > 0) {
					if (day > 0) {
						s = month + "个月" + day + "天";
					} else {
						s = month + "个月";
					}
				} else {
					s = day + "天";
				}
			}
		} catch (Exception e) {}
		return s;
	}
	
	/**
	 * 比较时间
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean isYouXiao(String date){
		// Returns true when the date falls on today or later, comparing year, then month, then day
		// of month and ignoring the time of day; a null or unparseable date gives false.
		boolean b = false;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(format.parse(date));
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(new Date());
			if (cal1.get(Calendar.YEAR) >= cal2.get(Calendar.YEAR)){
				if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)){
					b = true;
				}else {
					if (cal1.get(Calendar.MONTH) >= cal2.get(Calendar.MONTH)){
						if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)){
							b = true;
						}else {
							if (cal1.get(Calendar.DAY_OF_MONTH) >= cal2.get(Calendar.DAY_OF_MONTH)){
								b = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {}
		return b;
	}
}
