/*
 * Shows blood glucose readings, and for a relative also blood pressure readings, as a chart plus a
 * newest-first table. onCreate reads the stored login and an optional relative id from the intent,
 * and intiView asks SugarService for both data sets. Results arrive through the onEvent overloads,
 * which sort each list by measureTime and keep it in list or list2. setData and setBloodData then
 * switch the shared table, header labels, tab backgrounds and chart visibility to one data set.
 * The two tab clicks re-run those methods on the stored lists. An empty relative id means the
 * user's own data: the blood pressure tab and chart stay hidden.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.SugarService;
import com.fenmebex.ykhealthhouse.entity.ImageEntity;
import com.fenmebex.ykhealthhouse.event.GetBloodDiabetesEvent;
import com.fenmebex.ykhealthhouse.event.GetDiabetesChartEvent;
import com.fenmebex.ykhealthhouse.event.GetDiabetesEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.WaterlineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import roboguice.inject.InjectView;

public class FamilySugarActivity extends AppActivity implements View.OnClickListener{
	
	@InjectView(R.id.tv_common_title_text)
	private TextView tv_common_title_text;
	
	@InjectView(R.id.img_type_name)
	private TextView img_type_name;
	/**
	 * Chart models for the glucose and pressure views; each is built once, on the first non-empty
	 * list, and a non-null value stops later rebuilds.
	 */
	private ImageEntity imageEntity,imageEntity2;
	
	@InjectView(R.id.tv_sugar_nodata)
	private TextView tv_sugar_nodata;
	
	@InjectView(R.id.family_blood_1)
	private TextView family_blood_1;
	
	@InjectView(R.id.family_blood_2)
	private TextView family_blood_2;
	
	@InjectView(R.id.ll_sugar_view)
	private LinearLayout ll_sugar_view;
	@InjectView(R.id.ll_family_list)
	private LinearLayout ll_family_list;
	@InjectView(R.id.ll_family_sugar_one)
	private LinearLayout ll_family_sugar_one;

	private ListView list_table;
	/**
	 * Glucose chart and pressure chart; only one is visible at a time, and the pressure chart is
	 * visible only for a relative.
	 */
	private WaterlineView waterlineView,waterlineView2;
	
	@InjectView(R.id.img_type_blood)
	private TextView img_type_blood;
	
	ViewStub vsLoadView;
	
	ImageButton ib_common_return;
	
	
	SharedPreferencesUtil sp; //存储用户账号和密码
	String userName; //登陆用户名
	String pwd; //登陆用户密码
	String userId;
	/**
	 * Empty or null when the screen shows the user's own data; otherwise the relative whose data
	 * is requested and who gets the pressure tab.
	 */
	String relativeId;

	GetDiabetesEvent event;
	
	/**
	 * Glucose readings from the last successful GetDiabetesEvent, sorted ascending by measureTime;
	 * the glucose tab click redraws from this list.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Pressure readings from the last successful GetBloodDiabetesEvent, sorted ascending; it is
	 * shown only once the pressure tab is clicked.
	 */
	private ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String, Object>>();
	private int pagenum=1;
	private int pagesize=15;
	/**
	 * Type code of the chart built most recently, copied into the matching view's imgType.
	 */
	int type=3;
	/**
	 * Created once in intiView; because of the null check, a repeated intiView sends no second
	 * request.
	 */
	SugarService sugarService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_list);
		
		tv_common_title_text.setText("血糖血压");
		ib_common_return = (ImageButton)findViewById(R.id.ib_common_return);
		ib_common_return.setOnClickListener(this);
		img_type_blood.setOnClickListener(this);
		
		sp = SharedPreferencesUtil.getInstance(FamilySugarActivity.this);
		userName = sp.getString("userName", "");
		userId = sp.getString("userId", "");
		pwd = new String(Encryption.Decrypt(sp.getString("pwd", "")));
		relativeId = getIntent().getStringExtra("userId");
		
		if (TextUtils.isEmpty(relativeId)) {
			tv_common_title_text.setText("血糖数据");
		
			img_type_name.setBackgroundResource(R.drawable.shap_box_style_b_head);
		} else {
			img_type_name.setOnClickListener(this);
		}
		// intiView must run before checkId, because checkId hides waterlineView2, which intiView
		// assigns.
		intiView();
		
		checkId();
	}
	
	private void checkId(){
		if(TextUtils.isEmpty(relativeId)){
			img_type_blood.setVisibility(View.GONE);
			waterlineView2.setVisibility(View.GONE);
		}
	}
	
	public void intiView(){
		list_table = (ListView)findViewById(R.id.family_list);

		TextView father_title = (TextView) findViewById(R.id.father_title);
	
		waterlineView = (WaterlineView)findViewById(R.id.family_waterlineView);
		waterlineView2 = (WaterlineView)findViewById(R.id.family_blood_waterlineView);
		

		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);

		// Inflates the loading stub on first use; the event handlers hide it again when any status
		// arrives.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		// 请求血压和血糖数据
		if(sugarService==null){
			sugarService = new SugarService();	
			// Both requests use the same credentials and relative id; each answer comes back on
			// its own event type, in either order.
			sugarService.getDynamicBlood(userName, pwd, relativeId);
			sugarService.getDynamic(userName, pwd, relativeId, pagenum, pagesize,null);
		}
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();	

	}

	
	/**
	 * Builds the glucose chart only on the first call; after that, imageEntity is set and new
	 * lists leave the drawn chart unchanged.
	 */
	public void updateView(ArrayList<HashMap<String, Object>> list2){
		try {
			if(imageEntity==null){
				type=3;
				img_type_name.setText("血糖动态检测图");
				imageEntity = new ImageEntity(3);
				imageEntity.setList(list2);
				waterlineView.imgType=type;
				waterlineView.setImageData(imageEntity);
				waterlineView.postInvalidate();
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pressure counterpart of updateView, with the same build-once rule keyed on imageEntity2.
	 */
	public void updateBloodView(ArrayList<HashMap<String, Object>> list2){
		try {
			if(imageEntity2==null){
				type=2;
				imageEntity2 = new ImageEntity(2);
				img_type_blood.setText("血压动态检测图");
				imageEntity2.setList(list2);
				waterlineView2.imgType=type;
				waterlineView2.setImageData(imageEntity2);
				waterlineView2.postInvalidate();
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Return closes the screen; each tab click redraws from the list already held, with no new
	 * request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			finish();
			break;
		case R.id.img_type_name:
			setData(list);
			break;
		case R.id.img_type_blood:
			setBloodData(list2);
			break;
		}		
	
	}
	
	
	/**
	 * Switches the shared table and header to pressure values: the first column holds diastolic
	 * and the second systolic.
	 */
	private void setBloodData(ArrayList<HashMap<String, Object>> list2){
		ll_family_list.setVisibility(View.VISIBLE);
		ll_sugar_view.setVisibility(View.VISIBLE);
		tv_sugar_nodata.setVisibility(View.GONE);
		
		waterlineView.setVisibility(View.GONE);	
		// For the user's own data the pressure views are hidden again, even on this pressure path.
		if(TextUtils.isEmpty(relativeId)){
			img_type_blood.setVisibility(View.GONE);
			waterlineView2.setVisibility(View.GONE);
		}else{
			waterlineView2.setVisibility(View.VISIBLE);
		}
		family_blood_1.setText("舒张压");
		family_blood_2.setText("收缩压");
		if (TextUtils.isEmpty(relativeId)) {
			img_type_name.setBackgroundResource(R.drawable.shap_box_style_b_head);
		} else {
			img_type_name
					.setBackgroundResource(R.drawable.family_sugar_bk1);
		}
		// The tab backgrounds mark which tab is selected; setData uses the other pair of
		// drawables.
		img_type_blood.setBackgroundResource(R.drawable.family_sugar_bk3);
		if (list2 != null && list2.size() != 0) {
		
			updateBloodView(list2);
			// The table gets a reversed copy, so the newest reading is on top, while list2 keeps
			// ascending order for the chart.
			ArrayList<HashMap<String, Object>> tableList2 = new ArrayList<HashMap<String, Object>>(list2);
			Collections.reverse(tableList2);// 将list顺序颠倒
			MyBloodAdapter mBloodAdapter = new MyBloodAdapter(
					getBaseContext(), tableList2);
			list_table.setAdapter(mBloodAdapter);;
		} else {
			
			// An empty or null list replaces table and chart with a no-data text, worded for a
			// relative or for the user.
			ll_family_list.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			tv_sugar_nodata.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(relativeId)) {// 亲友血压数据
				tv_sugar_nodata.setText("未录入亲友血压信息");
			} else {
				tv_sugar_nodata.setText("未录入血压信息");
			}
		}
	}
	
	
	/**
	 * Glucose counterpart of setBloodData, with random and fasting columns; it also runs straight
	 * after a successful glucose response.
	 */
	private void setData(ArrayList<HashMap<String, Object>> list){
		
		ll_family_list.setVisibility(View.VISIBLE);
		ll_sugar_view.setVisibility(View.VISIBLE);
		tv_sugar_nodata.setVisibility(View.GONE);
		if(TextUtils.isEmpty(relativeId)){
			img_type_blood.setVisibility(View.GONE);
			waterlineView2.setVisibility(View.GONE);
		}else{
			waterlineView2.setVisibility(View.GONE);
		}
		
		waterlineView.setVisibility(View.VISIBLE);
		family_blood_1.setText("  随机");
		family_blood_2.setText("  空腹");
		if (TextUtils.isEmpty(relativeId)) {
			img_type_name.setBackgroundResource(R.drawable.shap_box_style_b_head);
		} else {
			img_type_name.setBackgroundResource(R.drawable.family_sugar_bk2);
		}
		img_type_blood.setBackgroundResource(R.drawable.family_sugar_bk4);
		// Non-empty data draws the chart (first time only) and fills the table with a reversed
		// copy, newest first.
		if (list != null && list.size() != 0) {
			
			updateView(list);
			ArrayList<HashMap<String, Object>> tableList = new ArrayList<HashMap<String, Object>>(list);
			Collections.reverse(tableList);// 将list顺序颠倒
			MyGlucoseAdapter mAdapter = new MyGlucoseAdapter(
					getBaseContext(), tableList);
			list_table.setAdapter(mAdapter);;
		} else {
			
			ll_family_list.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			tv_sugar_nodata.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(relativeId)) {// 亲友血糖数据
				tv_sugar_nodata.setText("未录入亲友血糖信息");
			} else {
				tv_sugar_nodata.setText("未录入血糖信息");
			}
		}
	}
	
	//血压
	public void onEvent(GetBloodDiabetesEvent event){
		// Handles the pressure response: status 0 shows a network error, 1 stores and sorts
		// hbpDmList without redrawing, and 4 shows the unbound-card text; other codes change
		// nothing.
		HashMap<String, Object> map = event.getMap();
		String statuStr =(String)map.get("statu");
		 // Byte.parseByte throws NumberFormatException if the status text is not a whole number
		 // from -128 to 127.
		 byte statu = Byte.parseByte(statuStr);
		 	switch (statu) {
			case 0:
				vsLoadView.setVisibility(View.GONE);
				ll_family_sugar_one.setVisibility(View.VISIBLE);
				
				ll_family_list.setVisibility(View.GONE);
				ll_sugar_view.setVisibility(View.GONE);
				tv_sugar_nodata.setVisibility(View.VISIBLE);
				tv_sugar_nodata.setText("网络无连接或网络访问失败");

				break;
			case 1:
				vsLoadView.setVisibility(View.GONE);
				ll_family_sugar_one.setVisibility(View.VISIBLE);
				list2.clear();
				// list2 is replaced by the list from the map, so it can be null here; setBloodData
				// handles that case as no data.
				list2 = (ArrayList<HashMap<String, Object>>) map.get("hbpDmList");
				if(list2!=null&&list2.size()!=0){
					sortList(list2);
				}
				break;
			case 4:
				vsLoadView.setVisibility(View.GONE);
				ll_family_sugar_one.setVisibility(View.VISIBLE);
				ll_family_list.setVisibility(View.GONE);
				ll_sugar_view.setVisibility(View.GONE);
				tv_sugar_nodata.setVisibility(View.VISIBLE);
				tv_sugar_nodata.setText("未绑定示例卡");
				
				break;
			default:
				break;
			}
	}
	
	//对tiem排序
	/**
	 * 自定义显示vo类 的比较器
	 */
	class sortClass implements Comparator {
		/**
		 * Orders rows ascending by the text of measureTime, compared character by character, so it
		 * follows time order only for zero-padded fixed-width formats such as yyyy-MM-dd HH:mm;
		 * every row needs a String measureTime, and a null one throws NullPointerException.
		 */
		@SuppressWarnings("rawtypes")
		public int compare(Object a, Object b) {
			HashMap<String, Object> name1 = (HashMap<String, Object>) a;// 强制转化
			HashMap<String, Object> name2 = (HashMap<String, Object>) b;

			// 使用compareTo方法比较两个字符串大小,从而进行升序排序
			int flag = ((String) name1.get("measureTime"))
					.compareTo((String) name2.get("measureTime"));
			return flag;

		}
	}
	
	/**
	 * Sorts the given list in place, so the stored field itself ends up ordered.
	 */
	private void sortList(ArrayList<HashMap<String, Object>> list){
		Comparator comp = new  sortClass();
		Collections.sort(list, comp);
	}
	
	/**
	 * Handles the glucose response; a null map means no service answer, and both tab buttons are
	 * then hidden.
	 */
	public void onEvent(GetDiabetesEvent event) {
		HashMap<String, Object> map = event.getMap();
		if(map==null){
			vsLoadView.setVisibility(View.GONE);
			img_type_name.setVisibility(View.GONE);
			img_type_blood.setVisibility(View.GONE);
			ll_family_sugar_one.setVisibility(View.VISIBLE);
			ll_family_list.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			tv_sugar_nodata.setVisibility(View.VISIBLE);
			tv_sugar_nodata.setText("网络服务不可用");
		
		}else{
				String statuStr =(String)map.get("statu");
				 byte statu = Byte.parseByte(statuStr);
				 	switch (statu) {
					case 0:
						vsLoadView.setVisibility(View.GONE);
						ll_family_sugar_one.setVisibility(View.VISIBLE);
						ll_family_list.setVisibility(View.GONE);
						ll_sugar_view.setVisibility(View.GONE);
						tv_sugar_nodata.setVisibility(View.VISIBLE);
						tv_sugar_nodata.setText("网络无连接或网络访问失败");

						break;
					case 1:
						vsLoadView.setVisibility(View.GONE);
						ll_family_sugar_one.setVisibility(View.VISIBLE);
						list.clear();
						// list may become null here; setData below treats null like empty and
						// shows the no-data text.
						list = (ArrayList<HashMap<String, Object>>) map.get("diabetes_dm_list");
						if(list!=null&&list.size()!=0){
							sortList(list);
						}
						setData(list);
						break;
					case 4:
						vsLoadView.setVisibility(View.GONE);
						ll_family_sugar_one.setVisibility(View.VISIBLE);
						ll_family_list.setVisibility(View.GONE);
						ll_sugar_view.setVisibility(View.GONE);
						tv_sugar_nodata.setVisibility(View.VISIBLE);
						tv_sugar_nodata.setText("未绑定示例卡");
						
						break;

					default:
						break;
					}
		}		
	}

	
	
	/**
	 * Reads the status but takes no action for any value.
	 */
	public void onEvent(GetDiabetesChartEvent event) {// 血糖数据列表图
		String statu="";
		HashMap<String, Object> map = event.getMap();
		statu = map.get("statu").toString();
		if ("1".equals(statu)) {
		
		}
	}

	/**
	 * View holder for the family_item row; both adapters reuse it, with random as the first value
	 * column and sugar as the second.
	 */
	class Hodler{
		TextView date;
		TextView random;
		TextView sugar;
	}
	
	/**
	 * Table rows for glucose: time, random value and fasting value, each value with an mmol/L
	 * suffix.
	 */
	class MyGlucoseAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<HashMap<String, Object>> mDatas;
		
		MyGlucoseAdapter(Context context,ArrayList<HashMap<String, Object>> mDatas){
			this.mContext = context;
			this.mDatas = mDatas;
		}

		public int getCount() {
			
			return mDatas.size();
		}

		public Object getItem(int position) {
			return mDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Hodler holder;
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				holder = new Hodler();
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.family_item, parent, false);
				holder.date = (TextView) convertView.findViewById(R.id.date_1);
				holder.random = (TextView) convertView
						.findViewById(R.id.suiji_1);
				holder.sugar = (TextView) convertView
						.findViewById(R.id.boold_1);
				convertView.setTag(holder);
			} else {
				holder = (Hodler) convertView.getTag();
			}
			
			holder.date.setText((String) mDatas.get(position).get("measureTime"));
			// A missing or empty value must be set to an empty string, or a recycled row would
			// still show the previous row's number.
			if(!TextUtils.isEmpty((String) mDatas.get(position).get("randomBloodSugar"))){
				holder.random.setText((String) mDatas.get(position).get("randomBloodSugar")
						+ "mmol/L");
			}else{
				holder.random.setText("");
			}
			if(!TextUtils.isEmpty((String) mDatas.get(position).get("fbg"))){
				holder.sugar.setText((String) mDatas.get(position).get("fbg")
						+ "mmol/L");
			}else{
				holder.sugar.setText("");
			}
		
			return convertView;
		}
		
	}
	
	//血压

	class MyBloodAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<HashMap<String, Object>> mDatas;
		
		/**
		 * Same row layout as the glucose table, filled with diastolic and systolic values with an
		 * mmHg suffix.
		 */
		MyBloodAdapter(Context context,ArrayList<HashMap<String, Object>> mDatas){
			this.mContext = context;
			this.mDatas = mDatas;
		}

		public int getCount() {
			
			return mDatas.size();
		}

		public Object getItem(int position) {
			return mDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Hodler holder;
			if (convertView == null) {
				holder = new Hodler();
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.family_item, parent, false);
				holder.date = (TextView) convertView.findViewById(R.id.date_1);
				holder.random = (TextView) convertView
						.findViewById(R.id.suiji_1);
				holder.sugar = (TextView) convertView
						.findViewById(R.id.boold_1);
				convertView.setTag(holder);
			} else {
				holder = (Hodler) convertView.getTag();
			}
			
			holder.date.setText((String) mDatas.get(position).get("measureTime"));
			if (!TextUtils.isEmpty((String) mDatas.get(position).get(
					"relaxPressure"))) {
				holder.random.setText((String) mDatas.get(position).get(
						"relaxPressure")+ "mmHg");
			}else{
				holder.random.setText("");
			}
			// Clearing empty fields matters here for the same reason as in the glucose rows: rows
			// are reused.
			if (!TextUtils.isEmpty((String) mDatas.get(position).get(
					"shrinkPressure"))) {
				holder.sugar.setText((String) mDatas.get(position).get(
						"shrinkPressure") + "mmHg");
			}else{
				holder.sugar.setText("");
			}
		
			return convertView;
		}
		
	}
}
