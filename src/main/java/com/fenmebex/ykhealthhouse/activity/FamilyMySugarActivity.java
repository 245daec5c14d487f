/*
 * Shows a user's seven-day glucose or blood-pressure records as a chart and a list. onCreate
 * registers with EventBus, reads stored credentials and the target user id, then intiView sends
 * one request through SugarService, chosen by the fromType extra. The answer arrives as a
 * GetDiabetesEvent or a GetBloodDiabetesEvent. Each handler sorts the records by measureTime and
 * passes them to setData or setBloodData, which feed WaterlineView through an ImageEntity and fill
 * the list through an adapter. Radio buttons re-filter the glucose records by measureType and
 * redraw the chart, and the two tabs swap the chart and the list.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.SugarService;
import com.fenmebex.ykhealthhouse.entity.ImageEntity;
import com.fenmebex.ykhealthhouse.event.GetBloodDiabetesEvent;
import com.fenmebex.ykhealthhouse.event.GetDiabetesEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.view.WaterlineView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 我的血糖，血压界面（七日记录）
 */
public class FamilyMySugarActivity extends AppActivity implements View.OnClickListener{
	private WaterlineView waterlineView;
	/**
	 * Chart data now drawn. updateView and updateBloodView only build a new one while it is null,
	 * so callers set it to null to force a redraw.
	 */
	private ImageEntity imageEntity;
	PullToRefreshListView family_list;
	private LinearLayout ll_family_list;
	private LinearLayout ll_sugar_view;
	
	private TextView tv_text;
	SugarService sugarService ;
	
	/**
	 * Cleared after the first reversal of list2 in setBloodData, so later calls leave its order
	 * alone.
	 */
	private boolean isSugarSort = true;
	/**
	 * Cleared after the first reversal of list in setData, so later calls leave its order alone.
	 */
	private boolean isBloodSort = true;
	/**
	 * Glucose records from the last success event: sorted ascending, then reversed once for the
	 * list, and the source the radio filters read from.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	/**
	 * Blood-pressure records from the last success event, handled the same way as list.
	 */
	private ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String,Object>>();
	/**
	 * Paging values sent with the single glucose request; nothing here changes them.
	 */
	private int pagenum = 1; 
	private int pagesize = 15;
	
	private TextView img_type_graphic; // 图形
	private TextView img_type_list; // 列表
	private LinearLayout ll_family_sugar_one; // 最外层布局的父LinearLayout
	
	private RadioGroup rg_sugar_switch; // 切换条件
	private RadioButton rb_all; //全部
	private RadioButton rb_kf; //空腹
	private RadioButton rb_sj; // 随机
	private RadioButton rb_ch; // 餐后
	
	ImageButton ib_common_return; // 返回
	private TextView tv_common_title_text; // 标题
	/**
	 * Chart kind handed to ImageEntity and WaterlineView: 3 for glucose, 2 for blood pressure.
	 */
	int type = 3;
	/**
	 * "1" selects glucose; any other value selects blood pressure.
	 */
	String fromType;
	String userName;
	String pwd;
	String userId;
	SharedPreferencesUtil sp;
	private final String TAG = getClass().getSimpleName();
	boolean isSaved = false;
	ViewStub vsLoadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugar_blood);
		findView(); // 找到控件
		try {
			// Registered before intiView sends the request, so the result event has a receiver; a
			// failure is only logged.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName()+"    registerEventBus    error");
		}
		
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		ib_common_return.setOnClickListener(this);
		img_type_graphic.setOnClickListener(this);
		img_type_list.setOnClickListener(this);
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		// The stored password is decrypted before use; if decryption yields null, pwd stays null.
		byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));
		if(pwdByte!=null)
		pwd = new String(pwdByte);
		Intent intent = getIntent();
		fromType = intent.getStringExtra("fromType");
		userId = intent.getStringExtra("otherUserId");
		
		// Without an otherUserId extra, the page shows the logged-in user's own records.
		if(TextUtils.isEmpty(userId))
			userId = sp.getString("userId", "");
		
		intiView();
	};
	
    /**
     * 查找控件
     */
    private void findView(){
    	img_type_graphic = (TextView) findViewById(R.id.img_type_graphic);
		img_type_list = (TextView) findViewById(R.id.img_type_list);
    	tv_common_title_text = (TextView) findViewById(R.id.tv_common_title_text);
    	tv_text = (TextView) findViewById(R.id.tv_text);
    	ll_family_sugar_one = (LinearLayout) findViewById(R.id.ll_family_sugar_one);
    	rg_sugar_switch = (RadioGroup) findViewById(R.id.rg_sugar_switch);
    	rb_all = (RadioButton) findViewById(R.id.rb_all);
    	rb_kf = (RadioButton) findViewById(R.id.rb_kf);
    	rb_sj = (RadioButton) findViewById(R.id.rb_sj);
    	rb_ch = (RadioButton) findViewById(R.id.rb_ch);
    	// Click listeners rather than a change listener, so tapping the already checked button
    	// also refilters and redraws.
    	rb_all.setOnClickListener(this);
    	rb_kf.setOnClickListener(this);
    	rb_sj.setOnClickListener(this);
    	rb_ch.setOnClickListener(this);
    }
    
	public void intiView() {
		waterlineView = (WaterlineView) findViewById(R.id.family_waterlineView);
		ll_family_list = (LinearLayout) findViewById(R.id.ll_family_list);
		ll_sugar_view = (LinearLayout) findViewById(R.id.ll_sugar_view);
		family_list = (PullToRefreshListView)findViewById(R.id.family_list);
		vsLoadView=(ViewStub) findViewById(R.id.vsLoadView);
		// The stub is inflated once to show the loading view. Later setVisibility calls on the
		// stub act on the inflated view, which is how the event handlers hide it.
		if(!vsLoadView.isShown()){
			vsLoadView.inflate();
		}
		// The guard keeps the request to one per activity instance, even if intiView runs again.
		if(sugarService==null){
			sugarService = new SugarService();
			if(fromType.equals("1")){
				tv_common_title_text.setText("血糖（七日记录）");
				// Results return through EventBus to onEvent(GetDiabetesEvent), not as a return
				// value.
				sugarService.getDynamic(userName, pwd, userId, pagenum, pagesize, null);
			}
			else{
				tv_common_title_text.setText("血压（七日记录）");
				// Results return through EventBus to onEvent(GetBloodDiabetesEvent).
				sugarService.getDynamicBlood(userName,pwd,userId);
			}
		}
	}

	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Draws glucose records limited to the newest seven distinct days. It works on a local copy of
	 * list1, so the field list and the adapter's order stay untouched. sugerType tells the chart
	 * which filter is active: 0 for all, 1 to 3 for one measureType. Nothing happens unless
	 * imageEntity is null.
	 */
	public void updateView(ArrayList<HashMap<String, Object>> list1,int sugerType){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		list.addAll(list1);
		try {
			if (imageEntity == null) {
				
			 // A second local copy is sorted ascending and reversed, so the caller's list keeps its
			 // order. The walk below then runs newest first, so the first seven distinct days met
			 // are the most recent ones.
			 list1 = new ArrayList<HashMap<String,Object>>(list1);
			 sortList(list1);
			 Collections.<HashMap<String, Object>>reverse(list1);
			 // 只保留最近七个不同日期的记录
			 ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String,Object>>();
			 // The newest record seeds the day set. An empty list throws here; the catch prints
			 // the exception and the chart keeps its last data.
			 tempList.add(list1.get(0));
			 for (HashMap<String, Object> map:list1) {
				
				 // Days are compared by the first ten characters of measureTime, which must be at
				 // least that long.
				 String date = ((String) map.get("measureTime")).substring(0,10);
				if(!isSaved(date,tempList)){
					if(tempList.size()<7){
						 tempList.add(map);
					}
					else{
						// Once seven days are held, each record whose day is not among them is
						// removed. Since that day is never added, every later record of the same
						// day is removed too. Example: with records over nine days, those of the
						// newest seven remain, and all records of days eight and nine go.
						list.remove(map);
					}
				}
			 }
			 // The chart receives the surviving records in ascending time order.
			 sortList(list);
				type = 3;
			 	imageEntity = new ImageEntity(type);
				imageEntity.setList(list);
				waterlineView.imgType = type;
				waterlineView.setImageData(imageEntity);
				waterlineView.setType(sugerType);
				waterlineView.postInvalidate();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断该日期是否已在列表中
	 * @param date
	 * @param tempList
	 * @return
	 */
	private boolean isSaved(String date,ArrayList<HashMap<String, Object>> tempList){
		// Linear scan of the day set, which holds at most seven entries when called from
		// updateView.
		for (HashMap<String, Object> map:tempList) {
			String strDate = ((String) map.get("measureTime")).substring(0,10);
			if(TextUtils.equals(date, strDate)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws the blood-pressure records without a day limit, only when imageEntity is null.
	 */
	public void updateBloodView(ArrayList<HashMap<String, Object>> mapDatas){
		try {
			if (imageEntity == null) {
					type = 2;
					imageEntity = new ImageEntity(type);
					imageEntity.setList(mapDatas);
					waterlineView.imgType = type;
					waterlineView.setImageData(imageEntity);
					waterlineView.postInvalidate();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			finish();
			break;
		case R.id.img_type_graphic:
			// The graphic tab shows the chart and filters and hides the list; the list tab below
			// does the reverse.
			img_type_graphic.setSelected(true);
			img_type_graphic.setTextColor(getResources().getColor(R.color.pink));
			img_type_list.setTextColor(getResources().getColor(R.color.gray));
			img_type_list.setSelected(false);
			rg_sugar_switch.setVisibility(View.VISIBLE);
			ll_sugar_view.setVisibility(View.VISIBLE);
			ll_family_list.setVisibility(View.GONE);
			break;
		case R.id.img_type_list:
			img_type_graphic.setSelected(false);
			img_type_graphic.setTextColor(getResources().getColor(R.color.gray));
			img_type_list.setSelected(true);
			img_type_list.setTextColor(getResources().getColor(R.color.pink));
			rg_sugar_switch.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			ll_family_list.setVisibility(View.VISIBLE);
			break;
			
		/***********切换条件、图**************/
			
		case R.id.rb_all:
			// Clearing imageEntity lets updateView build a new chart. When a filter below finds no
			// records, imageEntity stays null and the chart keeps its previous data.
			imageEntity = null;
			// The full list is passed. Its newest-first order does not matter, since updateView
			// sorts its own copy.
			updateView(list,0);
			break;
		case R.id.rb_kf:
			imageEntity = null;
			ArrayList<HashMap<String, Object>> kflist = new ArrayList<HashMap<String,Object>>();
			for (HashMap<String, Object> map : list) {
				// Only records whose measureType is exactly "1", shown as fasting in the list, go
				// to the chart, drawn with filter 1.
				if(TextUtils.equals((String) map.get("measureType"),"1")){
					kflist.add(map);
				}
			}
			if(kflist!=null&&kflist.size()>0){
				updateView(kflist,1);
			}
			break;
		case R.id.rb_sj:
			imageEntity = null;
			ArrayList<HashMap<String, Object>> sjlist = new ArrayList<HashMap<String,Object>>();
			for (HashMap<String, Object> map : list) {
				// measureType "2", shown as random in the list, drawn with filter 2.
				if(TextUtils.equals((String) map.get("measureType"),"2")){
					sjlist.add(map);
				}
			}
			if(sjlist!=null&&sjlist.size()>0){
				updateView(sjlist,2);
			}
			break;
		case R.id.rb_ch:
			imageEntity = null;
			ArrayList<HashMap<String, Object>> chlist = new ArrayList<HashMap<String,Object>>();
			for (HashMap<String, Object> map : list) {
				// measureType "3", shown as two hours after a meal in the list, drawn with filter
				// 3.
				if(TextUtils.equals((String) map.get("measureType"),"3")){
					chlist.add(map);
				}
			}
			if(chlist!=null&&chlist.size()>0){
				updateView(chlist,3);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Fills the chart and list for blood pressure. It reads the field list2; the event handler
	 * passes that same list as the argument.
	 */
	private void setBloodData(ArrayList<HashMap<String, Object>> list){
		ll_family_list.setVisibility(View.VISIBLE);
		ll_sugar_view.setVisibility(View.VISIBLE);
		tv_text.setVisibility(View.GONE);
		rg_sugar_switch.setVisibility(View.GONE);
		
		if (list2 != null && list2.size() != 0) {
			// The chart is handed list2 while it is still ascending. Only afterwards is the list
			// reversed, so rows show newest first.
			updateBloodView(list2);
			if (isSugarSort) {
				isSugarSort = false;
				Collections.<HashMap<String, Object>>reverse(list2);
			}
			MyBloodAdapter adapter = new MyBloodAdapter(getBaseContext(), list2);
			adapter.setList(list2);
			family_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else {
			ll_family_list.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			family_list.setVisibility(View.GONE);
			tv_text.setVisibility(View.VISIBLE);
			tv_text.setText("未录入您的血压信息");
		}
	}
	
	private void setData(ArrayList<HashMap<String, Object>> list){
		ll_family_list.setVisibility(View.VISIBLE);
		ll_sugar_view.setVisibility(View.VISIBLE);
		tv_text.setVisibility(View.GONE);
		rg_sugar_switch.setVisibility(View.VISIBLE);
		waterlineView.setVisibility(View.VISIBLE);
		if (list != null && list.size() != 0) {
			// updateView gives the chart its own list, so the reversal below does not change the
			// chart's ascending data.
			updateView(list,0);
			family_list.setVisibility(View.VISIBLE);
			if (isBloodSort) {
				isBloodSort = false;
				Collections.<HashMap<String, Object>>reverse(list);
			}
			MyGlucoseAdapter adapter = new MyGlucoseAdapter(getBaseContext(), list);
			family_list.setAdapter(adapter);
		} else {
			rg_sugar_switch.setVisibility(View.GONE);
			ll_family_list.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			tv_text.setVisibility(View.VISIBLE);
			tv_text.setText("未录入您的血糖信息");
		}
	}
	
	/**
	 * 血压
	 * @param event
	 */
	public void onEvent(GetBloodDiabetesEvent event) {
		HashMap<String, Object> map = event.getMap();
		String statu;
		if(map!=null){
			statu = (String) map.get("statu");
			// statu is parsed as a byte: 1 is success, 4 shows an empty-content text, and 0 a
			// no-service message. Other values leave the screen as it is, loading view included.
			switch (Byte.parseByte(statu)) {
			case 1:
				vsLoadView.setVisibility(View.GONE);
				ll_family_sugar_one.setVisibility(View.VISIBLE);
				// The previous list object is emptied before the field points at the new one.
				list2.clear();
				list2 = (ArrayList<HashMap<String, Object>>) map.get("hbpDmList");
				// A null or empty result skips sorting, and setBloodData then shows the no-data
				// message.
				if(list2!=null&&list2.size()!=0){
					sortList(list2);
				}
				setBloodData(list2);
				break;
			case 4:
				vsLoadView.setVisibility(View.GONE);
				ll_family_sugar_one.setVisibility(View.VISIBLE);
				ll_family_list.setVisibility(View.GONE);
				ll_sugar_view.setVisibility(View.GONE);
				rg_sugar_switch.setVisibility(View.GONE);
				family_list.setEmptyContent("未绑定佑康卡");
				break;
			case 0:
				vsLoadView.setVisibility(View.GONE);
				ll_family_list.setVisibility(View.GONE);
				ll_sugar_view.setVisibility(View.GONE);
				rg_sugar_switch.setVisibility(View.GONE);
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setText("网络无服务");
				break;
			default:
				break;
			}
		}
		else{
			// A missing map is shown like status 0.
			vsLoadView.setVisibility(View.GONE);
			ll_family_list.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			rg_sugar_switch.setVisibility(View.GONE);
			tv_text.setVisibility(View.VISIBLE);
			tv_text.setText("网络无服务");
		}
	}

	/**
	 * Sorts in place, ascending by measureTime through sortClass.
	 */
	private void sortList(ArrayList<HashMap<String, Object>> list){
        sortClass sort = new sortClass();
        Collections.sort(list, sort);
	}
	
	/**
	 * 血糖
	 * @param event
	 */
	public void onEvent(GetDiabetesEvent event) {
		HashMap<String, Object> map = event.getMap();
    	String statu;
		if(map!=null){
			statu = (String) map.get("statu");
			// Same status codes as the blood-pressure handler.
			switch (Byte.parseByte(statu)) {
			case 1:
				vsLoadView.setVisibility(View.GONE);
				ll_family_sugar_one.setVisibility(View.VISIBLE);
				list.clear();
				list = (ArrayList<HashMap<String, Object>>) map.get("diabetes_dm_list");
				if(list!=null&&list.size()!=0){
					sortList(list);
				}
				setData(list);
				break;
			// Status 4 hides the content but, unlike the blood-pressure handler, sets no empty
			// text.
			case 4:
				vsLoadView.setVisibility(View.GONE);
				ll_family_sugar_one.setVisibility(View.VISIBLE);
				ll_family_list.setVisibility(View.GONE);
				ll_sugar_view.setVisibility(View.GONE);
				rg_sugar_switch.setVisibility(View.GONE);
				break;
			case 0:
				vsLoadView.setVisibility(View.GONE);
				ll_family_list.setVisibility(View.GONE);
				ll_sugar_view.setVisibility(View.GONE);
				rg_sugar_switch.setVisibility(View.GONE);
				tv_text.setVisibility(View.VISIBLE);
				tv_text.setText("网络无服务");
				break;
			default:
				break;
			}
		}
		else{
			vsLoadView.setVisibility(View.GONE);
			ll_family_list.setVisibility(View.GONE);
			ll_sugar_view.setVisibility(View.GONE);
			rg_sugar_switch.setVisibility(View.GONE);
			tv_text.setVisibility(View.VISIBLE);
			tv_text.setText("网络无服务");
		}
	}
	
	/**
	 * Orders records by plain string comparison of measureTime, which is chronological only when
	 * every value uses one zero-padded layout. A record without measureTime makes compare throw.
	 */
	class sortClass implements Comparator {
		public int compare(Object a, Object b) {
			HashMap<String, Object> h_a = (HashMap) a;
			HashMap<String, Object> h_b = (HashMap) b;
			String str_a = (String) h_a.get("measureTime");
			String str_b = (String) h_b.get("measureTime");
			int flag = str_a.compareTo(str_b);
			return flag;
		}
	}

	/**
	 * 血糖七日记录适配器
	 */
	class MyGlucoseAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<HashMap<String, Object>> mDatas;

		MyGlucoseAdapter(Context context,ArrayList<HashMap<String, Object>> mapDatas) {
			mContext = context;
			mDatas = mapDatas;
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SugerHodler holder;
			// Rows are recycled; the holder in the view tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new SugerHodler();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.suger_item, parent, false);
				
				holder.suger_date = (TextView) convertView.findViewById(R.id.suger_date);
				holder.suger_type = (TextView) convertView.findViewById(R.id.suger_type);
				holder.suger_value = (TextView) convertView.findViewById(R.id.suger_value);
				holder.tv_image = (ImageView) convertView.findViewById(R.id.tv_image);
				convertView.setTag(holder);
			}else {
				holder = (SugerHodler) convertView.getTag();
			}
			String type = (String) mDatas.get(position).get("measureType");
			// Text and icon are reset first, because a recycled row still carries the previous
			// record's values. An unknown type leaves the text empty.
			holder.suger_type.setText("");
			if(!TextUtils.isEmpty(type)){
				if(TextUtils.equals(type, "1")){
					holder.suger_type.setText("空腹");
				}
				if (TextUtils.equals(type, "2")) {
					holder.suger_type.setText("随机");
				}
				if (TextUtils.equals(type, "3")) {
					holder.suger_type.setText("餐后2小时");
				}
			}
			holder.suger_date.setText((String) mDatas.get(position).get("measureTime"));
			holder.suger_value.setText((String) mDatas.get(position).get("measureValue") + "mmol/L");
			String sourceStr =(String) mDatas.get(position).get("source");
			holder.tv_image.setImageDrawable(null);
			// Source "4" gets the source_bt icon, any other non-empty source gets the hand-entry
			// icon, and an empty one gets none.
			if(!TextUtils.isEmpty(sourceStr)){
				if("4".equals((String)mDatas.get(position).get("source"))){
					holder.tv_image.setImageDrawable(getResources().getDrawable(R.drawable.source_bt));
				}else{
					holder.tv_image.setImageDrawable(getResources().getDrawable(R.drawable.source_handwrite));
				}
			}
			return convertView;
		}
	}
	/**
	 * 血压七日记录适配器
	 */
	class MyBloodAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<HashMap<String, Object>> mDatas;

		MyBloodAdapter(Context context,ArrayList<HashMap<String, Object>> mapDatas) {
			mContext = context;
			mDatas = mapDatas;
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}
		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A null list is ignored and the current data kept.
		 */
		public void setList(ArrayList<HashMap<String, Object>> list){
			if(list != null){
				mDatas = list;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Hodler holder;
			if (convertView == null) {
				holder = new Hodler();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.family_item, parent, false);
				holder.date = (TextView) convertView.findViewById(R.id.date_1);
				holder.random = (TextView) convertView.findViewById(R.id.suiji_1);
				holder.sugar = (TextView) convertView.findViewById(R.id.boold_1);
				holder.family_blood_1 = (TextView) convertView.findViewById(R.id.family_blood_1);
				holder.family_blood_2 = (TextView) convertView.findViewById(R.id.family_blood_2);
				holder.tv_image = (ImageView) convertView.findViewById(R.id.tv_image);
				convertView.setTag(holder);
			}else {
				holder = (Hodler) convertView.getTag();
			}
			// Labels are set on every bind. relaxPressure goes under the first label and
			// shrinkPressure under the second, each blank when missing.
			holder.family_blood_1.setText("舒张压");
			holder.family_blood_2.setText("收缩压");
			holder.date.setText((String) mDatas.get(position).get("measureTime"));
			String sbp = (String)mDatas.get(position).get("relaxPressure");
			if(!TextUtils.isEmpty(sbp))
				holder.random.setText((String)mDatas.get(position).get("relaxPressure") + "mmHg");
			else
				holder.random.setText("");
			String dbp = (String)mDatas.get(position).get("shrinkPressure");
			if(!TextUtils.isEmpty(dbp))
				holder.sugar.setText((String)mDatas.get(position).get("shrinkPressure") + "mmHg");
			else
				holder.sugar.setText("");
			String sourceStr =(String) mDatas.get(position).get("source");
			holder.tv_image.setImageDrawable(null);
			if(!TextUtils.isEmpty(sourceStr)){
				if("4".equals((String)mDatas.get(position).get("source"))){
					holder.tv_image.setImageDrawable(getResources().getDrawable(R.drawable.source_bt));
				}else{
					holder.tv_image.setImageDrawable(getResources().getDrawable(R.drawable.source_handwrite));
				}
			}
			return convertView;
		}
	}

	/**
	 * 这是血糖七日记录的holder
	 */
	class SugerHodler{
		TextView suger_date;
		TextView suger_type;
		TextView suger_value;
		ImageView tv_image;
	}

	/**
	 * 这是血压七日记录的holder
	 */
	class Hodler {
		TextView date;
		TextView random;
		TextView sugar;
		TextView family_blood_1;
		TextView family_blood_2;
		ImageView tv_image;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the finished activity receives no more
		// events.
		EventBus.getDefault().unregister(this);
	}
}
