/*
 * Lets the user pick which collected blood-sugar readings to keep and hands them back to the
 * collecting screen. The readings arrive as "listData" inside a MyParcel under "parm" in the
 * "intentBundle" extra, and each is shown with a checkbox. Selection is tracked twice and updated
 * together: the adapter's havechecked list drives what the checkboxes show, and noSameContentSugar
 * holds the maps that will be returned. Confirming copies that set into a list and returns it with
 * result code 30 in the same bundle layout; cancel or back just finishes.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BackFromBluetoothSugar extends Activity implements
		OnClickListener {
	private TextView common_title;// 标题
	private CheckBox chk_record;// 数据选择
	
	private ImageButton common_return;// 返回键
	/**
	 * The same list object is handed to the adapter, whose getCount and getView read resultList
	 * directly.
	 */
	private ArrayList<HashMap<String, Object>> resultList;//接收到的数据
	private ArrayList<HashMap<String, Object>> backPrePageData = new ArrayList<HashMap<String, Object>>();//返回上一页的数据
	private ListView lv_result_return;// 采集到的有效数据
	private TextView tv_get_howmany;// 测量到的数值
	private TextView tv_cancel_getsugar, tv_sure_getsugar;// 取消/确认采集数据
	private LinearLayout ll_checked;// 特定checkbox
	private BluetoothReturnSugar sugarRecordAdapter;// 结果适配器
	/**
	 * HashSet compares HashMaps by content, so two readings with equal keys and values are kept
	 * once; the returned order follows the set's iteration, not the list order.
	 */
	private HashSet<HashMap<String, Object>> noSameContentSugar = new HashSet<HashMap<String, Object>>(); //添加不重复数据，set内部无序
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_from_bluetooth);

		// 初始化控件
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		tv_get_howmany = (TextView) findViewById(R.id.tv_get_howmany);
		lv_result_return = (ListView) findViewById(R.id.lv_result_return);
		tv_cancel_getsugar = (TextView) findViewById(R.id.tv_cancel_getsugar);
		tv_sure_getsugar = (TextView) findViewById(R.id.tv_sure_getsugar);
		ll_checked = (LinearLayout) findViewById(R.id.ll_checked);
		chk_record = (CheckBox) findViewById(R.id.chk_record);
		
		// 接收从采集返回数据
		Bundle intentBundle = getIntent().getBundleExtra("intentBundle");// 获取到bundle包
		// The caller must supply the bundle, the parcel and a "listData" list; the size shown is
		// the count received.
		MyParcel parm = intentBundle.getParcelable("parm");// 获取到parcel对象
		HashMap<String, Object> map = parm.getMap();// 取出数据map

		resultList = (ArrayList<HashMap<String, Object>>) map.get("listData");// 从map中拿到存放数据的数组

		tv_get_howmany.setText("采集到" + resultList.size() + "条有效数据");// 采集到多少数据

		// 将所有数据状态都设置为false
		ArrayList<Boolean> iniStatus = new ArrayList<Boolean>(
				Collections.nCopies(resultList.size(), false));
		sugarRecordAdapter = new BluetoothReturnSugar(resultList, iniStatus);
		lv_result_return.setAdapter(sugarRecordAdapter);
		lv_result_return.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads time and value from the clicked row's views, and these texts are what the
				// removal loop matches against the set.
				ViewHolder holder = new ViewHolder();
				holder.tv_record_time = (TextView)arg1. findViewById(R.id.tv_record_time);
				holder.tv_record_value = (TextView) arg1.findViewById(R.id.tv_record_value);
				holder.checked_record=(CheckBox) arg1.findViewById(R.id.checked_record);
				String content=holder.tv_record_time.getText().toString();
				String value=holder.tv_record_value.getText().toString();
				
				if (holder.checked_record.isChecked()) {// 取消选中当前点选数据
					holder.checked_record.setChecked(false);
					sugarRecordAdapter.setSingle(arg2, false);
					// 从集合中删除当前点选数据
					Iterator<HashMap<String, Object>> iterator = noSameContentSugar
							.iterator();
					while (iterator.hasNext()) {
						HashMap<String, Object> singleRecord = iterator.next();
						String value2 = (String) singleRecord.get("value");
						String time2 = (String) singleRecord.get("measureTime");
						// Removes the first set entry whose measureTime and value strings equal
						// the row's text, then returns.
						if (content.equals(time2)&& value.equals(value2)) {
							iterator.remove();
							return;
						}
					}
				} else {// 将当前点选数据状态改为true
					((CheckBox) arg1.findViewById(R.id.checked_record)).setChecked(true);
					sugarRecordAdapter.setSingle(arg2, true);
					// Adds the list's own map for this position; adding it again after a
					// select-all has no effect because the set already holds it.
					noSameContentSugar.add(resultList.get(arg2));
				}
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title and click listeners are reapplied after returning
		// from another screen.
		setTitle("血糖采集", true);// 设置标题
		common_return.setOnClickListener(this);
		tv_sure_getsugar.setOnClickListener(this);
		tv_cancel_getsugar.setOnClickListener(this);
		ll_checked.setOnClickListener(this);

	}
	

	/**
	 * 设置标题传参
	 * 
	 * @param title
	 * @param isShowReturn
	 */
	protected void setTitle(String title, boolean isShowReturn) {
		common_title.setText(title);
		if (!isShowReturn) {// 需要隐藏返回键
			common_return.setVisibility(View.GONE);
		} else {// 不需要隐藏返回键
			common_return.setVisibility(View.VISIBLE);
		}
		common_return.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_checked:// 全选全不选
			// The master checkbox decides the direction: checked clears every row and the set,
			// unchecked marks every row and adds every reading.
			if (chk_record.isChecked()) {// 总checkbox已选中，全部取消选中
				chk_record.setChecked(false);// 设置未check
				sugarRecordAdapter.setAllCheck(false);// 设置未check
				sugarRecordAdapter.notifyDataSetChanged();// 提示数据改变
				noSameContentSugar.clear();
			} else {// 总checkbox未选中，全部选中
				chk_record.setChecked(true);// 设置为check
				sugarRecordAdapter.setAllCheck(true);// 设置check
				sugarRecordAdapter.notifyDataSetChanged();// 提示数据改变
				for (HashMap<String, Object>singleSugarRecord : resultList) {
					// 采集数据不能重复
					noSameContentSugar.add(singleSugarRecord);
				}
			}

			break;

		case R.id.ib_common_return:// 退出界面
		case R.id.tv_cancel_getsugar:// 取消采集血糖数据
			finish();
			break;

		case R.id.tv_sure_getsugar:// 确认采集血糖数据
			// Copies the selection into the list that is returned, then empties the set.
			for (HashMap<String, Object> singleRecord: noSameContentSugar) {
				backPrePageData.add(singleRecord);
			}
			//清空一次
			noSameContentSugar.clear();
			// 将采集数据返回给采集界面
			Intent backStartCollect = new Intent(BackFromBluetoothSugar.this,
					StartCollectBluetoothSugar.class);
			Bundle bundle = new Bundle();
			MyParcel parm = new MyParcel();
			HashMap<String, Object> listDataMap = new HashMap<String, Object>();
			listDataMap.put("listData", backPrePageData);
			parm.setMap(listDataMap);
			bundle.putParcelable("parm", parm);
			backStartCollect.putExtra("intentBundle", bundle);
			// Result code 30 and the "intentBundle"/"parm"/"listData" keys mirror the way the
			// readings came in, so the caller can read them the same way.
			setResult(30, backStartCollect);
			finish();
			break;
		}
	}

	class ViewHolder {
		CheckBox checked_record;
		TextView tv_record_time;
		TextView tv_record_value;
	}

	class BluetoothReturnSugar extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> list;// 存放数据
		private ArrayList<Boolean> havechecked;// 判断checkbox是选中状态

		public BluetoothReturnSugar(ArrayList<HashMap<String, Object>> list,
				ArrayList<Boolean> havechecked) {
			this.list = list;
			this.havechecked = havechecked;
		}

		/**
		 * 对checkbox进行全选操作
		 * 
		 * @param choose
		 *            false是未选中，true是选中
		 */
		public void setAllCheck(boolean choose) {
			// fill keeps the list's size, so positions still line up with resultList.
			Collections.fill(havechecked, choose);
		}

		public void setSingle(int position, boolean choose) {
			// Position must be within the list built in onCreate, one entry per reading.
			havechecked.set(position, choose);
		}

		@Override
		public int getCount() {
			return resultList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.history_bluetooth_sugar_record, null);
				holder = new ViewHolder();

				// 找到控件
				holder.tv_record_time = (TextView) convertView
						.findViewById(R.id.tv_record_time);
				holder.tv_record_value = (TextView) convertView
						.findViewById(R.id.tv_record_value);
				holder.checked_record = (CheckBox) convertView
						.findViewById(R.id.checked_record);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> hashMap = resultList.get(position);
			String measureTime = (String) hashMap.get("measureTime");// 测量时间
			String sugarValue = (String) hashMap.get("value");// 血糖值

			holder.tv_record_time.setText(measureTime);// 采集到的时间
			holder.tv_record_value.setText(sugarValue);// 采集到的血糖值
			// Restores each row's checkbox from havechecked, so recycled views do not carry
			// another row's checked state.
			holder.checked_record.setChecked(havechecked.get(position));
			
			return convertView;
		}

	}

}
