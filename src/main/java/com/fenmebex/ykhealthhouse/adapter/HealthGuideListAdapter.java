/*
 * Binds health-guidance records, each a map from String to Object, to list rows showing the expert
 * name, guidance title, time and photo. Tapping the photo opens StudioViewer with that row's
 * studioId and a marker naming HealthGuideListActivity as the caller. setList swaps in a new data
 * list, and getList hands back the list currently bound. The constructor registers the adapter
 * with the default EventBus and ignores any exception from that call.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/** 
* @Description: 健康指导页，list适配器 
* 
*/
public class HealthGuideListAdapter extends BaseAdapter{
	public static final int HEAD_IMG = 10008;
	private final Context context;
	private List<HashMap<String, Object>> list;
	private String userName;
	private String pwd;
	
	public HealthGuideListAdapter(Context context, List<HashMap<String, Object>> list
			, String userName, String pwd) {
		this.context = context;
		this.list = list;
		this.userName = userName;
		this.pwd = pwd;
		
		// Registration failures are swallowed so the adapter is still built.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row and caches its views only when no recycled view is offered; otherwise it
		// reuses the cached ViewHolder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_health_guide_item, null);
			holder = new ViewHolder();
			holder.iv_guide_item_pic = (CycleImageView) convertView.findViewById(R.id.iv_guide_item_pic);
			holder.tv_guide_item_name = (TextView) convertView.findViewById(R.id.tv_guide_item_name);
			holder.tv_administrator_date = (TextView) convertView.findViewById(R.id.tv_administrator_date);
			holder.tv_guide_item_title = (TextView) convertView.findViewById(R.id.tv_guide_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is read by key and cast to String, so a non-String value under these keys
		// throws ClassCastException.
		HashMap<String, Object> guidance = list.get(position);
		
		holder.tv_guide_item_name.setText((String) guidance.get("expertName"));
		holder.tv_guide_item_title.setText((String) guidance.get("healthGuidanceName"));
		holder.tv_administrator_date.setText((String) guidance.get("healthGuidanceTime"));
		final String expertId = (String) guidance.get("expertId");
		final String url = (String) guidance.get("url");
		
		final String photoUrl = (String) guidance.get("photoUrl");
		final String studioId = (String) guidance.get("studioId");
		ImageLoader.getInstance().displayImage(photoUrl, holder.iv_guide_item_pic);
		// The listener is reinstalled on each bind so it captures this row's studioId rather than
		// one from the view's earlier use.
		holder.iv_guide_item_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,StudioViewer.class);
				intent.putExtra("studioId",studioId);
				intent.putExtra("activity","HealthGuideListActivity");
				context.startActivity(intent);
			}
		});
		
		ImageLoader.getInstance().displayImage(photoUrl, holder.iv_guide_item_pic);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		CycleImageView iv_guide_item_pic;
		TextView tv_guide_item_name;
		TextView tv_administrator_date;
		TextView tv_guide_item_title;
	}
	
	/**
	 * A null list is ignored and the old one kept. The method does not notify, so the caller must
	 * call notifyDataSetChanged afterwards, and the raw List is accepted without element checks.
	 */
	public void setList(List list) {
		if (list != null) {
			this.list = list ;
		}
	}
	
	/**
	 * Returns the held reference, so changes made through it change what the adapter shows on its
	 * next refresh.
	 */
	public List<HashMap<String,Object>> getList() {
		return this.list;
	}

}
