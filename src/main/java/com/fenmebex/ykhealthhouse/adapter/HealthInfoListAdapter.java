/*
 * Binds a list of health-article rows, each a string map, to item views and opens an article's
 * detail screen when a row is tapped. A boolean array parallel to the row list holds each row's
 * read state. getView rebuilds that entry from the row's "isChecked" value on every bind and
 * colours the title from it. A tap writes the state back into both the map and the array, so a
 * recycled view shows the right colour when the row scrolls back. Rows must be swapped through
 * setList, since it reallocates the array to the new size.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.HealthInfo_DetailActivity;
import com.fenmebex.ykhealthhouse.db.HealthInfoListDBHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 健康资讯列表adapter
 */
public class HealthInfoListAdapter extends BaseAdapter {
	private final Context myContext;
	private List<HashMap<String, String>> data;
	/**
	 * Read flags indexed like data; its length must match data's size, or getView and
	 * setCheckedList index past its end.
	 */
	private boolean[] ischeckedList;
	private HealthInfoListDBHelper healthInfoListSQLHelper;
	private Resources resources;

	// 构造适配器
	public HealthInfoListAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList,
			HealthInfoListDBHelper healthInfoListSQLHelper, Resources resources) {
		myContext = context;
		data = dataList;
		this.resources=resources;
		this.healthInfoListSQLHelper = healthInfoListSQLHelper;
		// Sized from the initial list; a null dataList throws here.
		ischeckedList = new boolean[dataList.size()];
		// Any exception from EventBus registration is swallowed, so construction does not fail on
		// it.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	public boolean[] getCheckedList() {
		return this.ischeckedList;

	}

	/**
	 * Position must lie inside the current array; this changes only the flag, not the row map, so
	 * the next getView resets it from the map's "isChecked" value.
	 */
	public void  setCheckedList(int position,boolean isChecked ){
		this.ischeckedList[position] = isChecked;
		
	}
	public void setList(List<HashMap<String, String>> medList) {
		// A null list is ignored and keeps the old rows and flags; a new list clears every read
		// flag until its rows are bound.
		if (medList != null) {
			this.data = medList;
			ischeckedList = new boolean[medList.size()];
		}
	}

	public List<HashMap<String, String>> getList() {

		return this.data;
	}

	class ViewHolder {
		ImageView iv_health_info_item_pic;
		TextView tv_health_info_list_item;
		TextView tv_health_info_introduce;
		TextView tv_publish_time;
		TextView tv_health_item_read;
		TextView tv_health_item_like;
		FrameLayout rel_health_info_list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int mPosition = position;
		ViewHolder h = null;
		// Inflates and caches child views only for a new row; a recycled view reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.health_info_list_item,
					null);
			h = new ViewHolder();
			h.iv_health_info_item_pic = (ImageView) convertView
					.findViewById(R.id.iv_health_info_item_pic);
			h.tv_health_info_list_item = (TextView) convertView
					.findViewById(R.id.tv_health_info_list_item);
			h.tv_health_info_introduce = (TextView) convertView
					.findViewById(R.id.tv_health_info_introduce);
			h.tv_publish_time = (TextView) convertView
					.findViewById(R.id.tv_publish_time);
			h.tv_health_item_read = (TextView) convertView
					.findViewById(R.id.tv_health_item_read);
			h.tv_health_item_like = (TextView) convertView
					.findViewById(R.id.tv_health_item_like);
			h.rel_health_info_list = (FrameLayout) convertView
					.findViewById(R.id.rel_health_info_list);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, String> medMap = data.get(position);
		final String healthInfoId = medMap.get("healthInfoId");
		final String okCnt =  medMap.get("okCnt");
		final String isChecked =  medMap.get("isChecked");
		String healthInfoTitle =  medMap.get("healthInfoTitle");
		String introduce = medMap.get("introduce");
		String viewCnt =  medMap.get("viewCnt");
		String picUrl = medMap.get("picUrl");
		setPic(picUrl,h);
		setCnt(viewCnt,okCnt,h);
		setChecked( isChecked,position,h);
		h.tv_health_info_introduce.setText(introduce);
		h.tv_health_info_list_item.setText(healthInfoTitle);
		// Shows the first ten characters of publishTime; a missing value or one shorter than ten
		// characters throws.
		h.tv_publish_time.setText(medMap.get("publishTime").toString().subSequence(0, 10));
		final ViewHolder itemHolder = h;
		// A new listener is set on every bind, so it captures this position's map and holder
		// rather than those of an earlier row shown in the recycled view.
		h.rel_health_info_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the row read in both the array and the map so later binds keep the gray
				// title, even though nothing here calls notifyDataSetChanged.
				ischeckedList[mPosition] = true;
				medMap.put("isChecked", "true");
				itemHolder.tv_health_info_list_item.setTextColor(resources.getColor(R.color.gray));
				// 数据库操作
				healthInfoListSQLHelper.modify(healthInfoId);
				Intent intent = new Intent(myContext,
						HealthInfo_DetailActivity.class);
                intent.putExtra("url", medMap.get("url"));
                intent.putExtra("healthInfoId", medMap.get("healthInfoId"));
                intent.putExtra("viewCnt", medMap.get("viewCnt"));
                intent.putExtra("okCnt", medMap.get("okCnt"));
                intent.putExtra("isOk", medMap.get("isOk"));
                intent.putExtra("healthInfoTitle", medMap.get("healthInfoTitle"));
                // Records a custom analytics event named "health_info" whose "sum_read" property
                // is the article id, before the detail screen starts.
                Properties prop = new Properties();
				prop.setProperty("sum_read", medMap.get("healthInfoId"));
				StatService.trackCustomKVEvent(myContext, "health_info",
						prop);
				myContext.startActivity(intent);
			}
		});

		return convertView;
	}

	private void setPic(String picUrl,ViewHolder h) { 
		// Rows without a picture hide the image view; the else branch makes it visible again when
		// a recycled view binds a row that has a URL.
		if (TextUtils.isEmpty(picUrl)) {
			h.iv_health_info_item_pic.setVisibility(View.GONE);
		} else {
			h.iv_health_info_item_pic.setVisibility(View.VISIBLE);
			DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.stub_empty)
					.showImageForEmptyUri(R.drawable.stub_empty)
					.showImageOnFail(R.drawable.stub_default).build();
			ImageLoader.getInstance().displayImage(picUrl,
					h.iv_health_info_item_pic, defaultDisplayImageOptions);
		}
	}
	
	private void setCnt(String viewCnt, String okCnt, ViewHolder h){
		// A value of the literal string "null", an empty string or null all display as "0"; e.g.
		// viewCnt "null" shows 0, "12" shows 12.
		if (!"null".equals(viewCnt) && !TextUtils.isEmpty(viewCnt)) {
			h.tv_health_item_read.setText(viewCnt);
		}else{
			h.tv_health_item_read.setText("0");
		}
		if (!"null".equals(okCnt) && !TextUtils.isEmpty(okCnt)) {
			h.tv_health_item_like.setText(okCnt);
		}else{
			h.tv_health_item_like.setText("0");
		}
	}
	
	private void setChecked(String isChecked, int position ,ViewHolder h){
		// Only the exact string "true" counts as read; anything else, including "TRUE", "null" or
		// empty, resets the flag to false.
		if (!TextUtils.isEmpty(isChecked) && !"null".equals(isChecked)) {
			if("true".equals(isChecked)){
				ischeckedList[position] = true;
			}else{
				ischeckedList[position] = false;
			}
		}else{
			ischeckedList[position] = false;
		}
		// Read rows gray the title; the introduction is gray in both branches, so only the title
		// colour reflects read state.
		if(ischeckedList[position] == true){
			h.tv_health_info_list_item.setTextColor(resources.getColor(R.color.health_gray));
			h.tv_health_info_introduce.setTextColor(resources.getColor(R.color.health_gray));
		}else{
			h.tv_health_info_list_item.setTextColor(resources.getColor(R.color.black));		
			h.tv_health_info_introduce.setTextColor(resources.getColor(R.color.health_gray));
		}
	}
}
