/*
 * Shows the signed-in user's latest measurements as a list with one row per data type, and links
 * each row to a history screen and a measuring screen. initData loads the stored user name, user
 * ID and decrypted password. onResume asks SugarService for the latest data with the name and
 * password each time the screen comes forward. onEvent takes a LastDataEvent map, swaps in its
 * dataList and updates the tip text. The anonymous BaseAdapter reads the list field on every call,
 * so replacing the field and calling notifyDataSetChanged is enough to redraw. Rows with type 1
 * show blood sugar and rows with type 2 show blood pressure.
 */
package com.fenmebex.ykhealthhouse.activity.datacollect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.AppActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyMySugarActivity;
import com.fenmebex.ykhealthhouse.appservice.SugarService;
import com.fenmebex.ykhealthhouse.event.LastDataEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataCollectMain extends AppActivity {
	private TextView tip;
	private ListView lv_comm_funcs;
	
	private SharedPreferencesUtil sp;
	private Context mContext;// 上下文
	private String pwd;// 密码
	private String userName;// 用户名

	private String userId;// 用户ID
	private SugarService sugarService;
	/**
	 * Replaced as a whole by onEvent rather than edited in place. It starts empty, so getCount
	 * returns 0 until a successful result arrives.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * The views must be found before init runs, because initView hands the adapter to
	 * lv_comm_funcs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_collect_main);
		tip = (TextView)findViewById(R.id.tip);
		lv_comm_funcs = (ListView)findViewById(R.id.lv_comm_funcs);
		init();
	}

	private void init() {
		initData();
		initView();
	}
	
	/**
	 * If Encryption.Decrypt returns null for the stored pwd, pwd stays null and is passed that way
	 * to getLastData. userName and userId fall back to empty strings.
	 */
	private void initData() {
		mContext = this;
		sp=SharedPreferencesUtil.getInstance(getBaseContext());
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt!=null) {
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName","");
		userId = sp.getString("userId","");
		if(sugarService == null){
			sugarService = new SugarService();
		}
	}
	
	private void initView() {
		setTitle("数据采集", true);
		lv_comm_funcs.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, so a new request goes out each time the user
		// comes back from a measuring screen.
		sugarService.getLastData(userName, pwd);
	}
	
	/**
	 * A null map shows the service-unavailable tip. A statu of "1" replaces the rows. Any other
	 * statu shows the request-failed tip and keeps the current rows.
	 */
	public void onEvent(LastDataEvent event) {
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			if ("1".equals(map.get("statu").toString())) {// 网络请求成功
				// The cast expects dataList to hold string maps. A missing entry gives null and is
				// replaced by an empty list, so getCount never reads a null list.
				list = (ArrayList<HashMap<String, String>>) map.get("dataList");
				if (list == null) {
					list = new ArrayList<HashMap<String, String>>();
				}
				// An empty or missing dataList clears the list and shows the "no history" tip.
				if (list == null||list.size() == 0) {
					adapter.notifyDataSetChanged();
					tip.setVisibility(View.VISIBLE);
					tip.setText("暂无历史数据");
				} else {
					tip.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			} else {// 网络请求失败
				tip.setVisibility(View.VISIBLE);
				tip.setText("网络请求失败");
			}
		} else {
			tip.setVisibility(View.VISIBLE);
			tip.setText("网络服务不可用");
		}
	}
	
	/**
	 * Each row's content is picked by its type field. Views are inflated only when convertView is
	 * null, and are then reused through the Holder stored as the view's tag.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			String dataType = map.get("type");
			// A missing or empty type leaves mdataType at 0. A non-numeric type makes parseInt
			// throw NumberFormatException.
			int mdataType = 0;
			if(!TextUtils.isEmpty(dataType)){
				mdataType = Integer.parseInt(dataType);
			}
			Holder holder;
			// Both known types inflate the same item layout, so a recycled view of either type can
			// be rebound to the other.
			if (convertView == null) {
				holder = new Holder();
				switch (mdataType) {
				case 1:// type == 1
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.data_collect_main_listview_item, parent, false);
					holder = new Holder();
					holder.func_img = (ImageView) convertView.findViewById(R.id.func_img);
					holder.func_text = (TextView) convertView.findViewById(R.id.func_text);
					holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
					holder.first_str_text = (TextView) convertView.findViewById(R.id.first_str_text);
					holder.second_str_text = (TextView) convertView.findViewById(R.id.second_str_text);
					holder.get_history = (Button) convertView.findViewById(R.id.get_history);
					holder.get_test = (Button) convertView.findViewById(R.id.get_test);
					convertView.setTag(holder);
					break;
				case 2:// type == 2
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.data_collect_main_listview_item, parent, false);
					holder = new Holder();
					holder.func_img = (ImageView) convertView.findViewById(R.id.func_img);
					holder.func_text = (TextView) convertView.findViewById(R.id.func_text);
					holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
					holder.first_str_text = (TextView) convertView.findViewById(R.id.first_str_text);
					holder.second_str_text = (TextView) convertView.findViewById(R.id.second_str_text);
					holder.get_history = (Button) convertView.findViewById(R.id.get_history);
					holder.get_test = (Button) convertView.findViewById(R.id.get_test);
					convertView.setTag(holder);
					break;
				}
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (map != null) {
				if(!TextUtils.isEmpty(dataType)&&dataType.equals("1")){
					String lastMeasureTime = map.get("lastMeasureTime");
					String measureType = map.get("measureType");
					String measureValue = map.get("measureValue");
					
					holder.func_img.setImageResource(R.drawable.sugar_collect);
					holder.func_text.setText("血糖采集");
					// Cleared because a recycled row may still show a pressure reading in this
					// field.
					holder.first_str_text.setText("");
					holder.time_text.setText(!TextUtils.isEmpty(lastMeasureTime)?String.format("最后测量时间：\n%s", lastMeasureTime):"");
					// measureType picks the label: "1" is fasting, "2" is random and "3" is two
					// hours after a meal. With no measureType the fasting label is used. For
					// example, measureType "2" with measureValue "6.5" shows "随机：6.5 mmol/L".
					if(!TextUtils.isEmpty(measureType)){
						if(TextUtils.equals(measureType, "1")){//空腹
							holder.second_str_text.setText(!TextUtils.isEmpty(measureValue)?String.format("空腹：%s mmol/L", measureValue):"");
						}
						if(TextUtils.equals(measureType, "2")){//随机
							holder.second_str_text.setText(!TextUtils.isEmpty(measureValue)?String.format("随机：%s mmol/L", measureValue):"");
						}
						if(TextUtils.equals(measureType, "3")){//餐后两小时
							holder.second_str_text.setText(!TextUtils.isEmpty(measureValue)?String.format("餐后两小时：%s mmol/L", measureValue):"");
						}
					} else {
						holder.second_str_text.setText(!TextUtils.isEmpty(measureValue)?String.format("空腹：%s mmol/L", measureValue):"");
					}
					
					// Listeners are set again on every bind, so a recycled row's buttons act for
					// the type it shows now.
					holder.get_history.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DataCollectMain.this,FamilyMySugarActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// fromType "1" opens the history screen for sugar. The pressure row
							// passes "2" together with the user's own ID.
							intent.putExtra("fromType", "1");
							mContext.startActivity(intent);
						}
					});
					
					holder.get_test.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DataCollectMain.this,SugarGetActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
					
				}else if(!TextUtils.isEmpty(dataType)&&dataType.equals("2")){
					String lastMeasureTime = map.get("lastMeasureTime");
					String shrinkPressure = map.get("shrinkPressure");
					String relaxPressure = map.get("relaxPressure");
					
					holder.func_img.setImageResource(R.drawable.pressure_collect);
					holder.func_text.setText("血压采集");
					holder.time_text.setText(!TextUtils.isEmpty(lastMeasureTime)?String.format("最后测量时间：\n%s", lastMeasureTime):"");
					// For example, shrinkPressure "120" gives "收缩压： 120 mmHg". An empty value
					// blanks the field.
					holder.first_str_text.setText(!TextUtils.isEmpty(shrinkPressure)?String.format("收缩压： %s mmHg", shrinkPressure):"");
					holder.second_str_text.setText(!TextUtils.isEmpty(relaxPressure)?String.format("舒张压：%s mmHg", relaxPressure):"");
					
					holder.get_history.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DataCollectMain.this,FamilyMySugarActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("fromType", "2");
							intent.putExtra("otherUserId", userId);//自己的ID
							mContext.startActivity(intent);
						}
					});
					
					holder.get_test.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DataCollectMain.this,PressureGetActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
				}
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// Positions double as IDs, so rows keep no stable identity when the list is swapped.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
	};
	
	/**
	 * Caches a row's child views so that rebinding a recycled row skips findViewById.
	 */
	private class Holder {
		ImageView func_img;
		TextView func_text;
		TextView time_text;
		TextView first_str_text;
		TextView second_str_text;
		Button get_history;
		Button get_test;
	}
	
}
