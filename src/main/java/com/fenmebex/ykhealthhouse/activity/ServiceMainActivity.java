/*
 * Shows the service tab as a grid of six entries built from three parallel arrays indexed by grid
 * position: names gives the label, icons the picture and targets the activity to open.
 * ServiceAdapter reads names and icons for each cell, and the click listener reads targets at the
 * same position, so the three arrays must keep the same length and order. onCreate binds the
 * inherited title and bottom-tab fields to this screen's own layout before calling setTitle, then
 * sets up the grid.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.datacollect.DataCollectMain;

/**
 * 服务主界面 (底部标签 "服务"): 服务入口的宫格. 每个入口都要用到登录账号, 所以经 checkPermissions 打开.
 */
public class ServiceMainActivity extends MainActivity {

	private GridView gv_service;

	/**
	 * names decides the cell count through getCount. A new entry needs an icon and a target at the
	 * same index, or getView or the click fails with an index out of bounds.
	 */
	private final String[] names = { "免费视频", "亲情关爱", "数据采集", "快速咨询", "找顾问", "找医生" };
	private final int[] icons = { R.drawable.service_free_video,
			R.drawable.service_family, R.drawable.service_getdate,
			R.drawable.service_quick_imagebackground, R.drawable.service_consultors,
			R.drawable.service_seek_doctor };
	private final Class<?>[] targets = { FreeVideoListActivity.class,
			FamilyLoveActivity.class, DataCollectMain.class,
			Consulation.class, StudiosMoreActivity.class,
			SeekDoctorsActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_main);
		// These fields are inherited from MainActivity and are looked up here because this screen
		// inflates its own layout, service_main.
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		healthWiki = (RadioButton) findViewById(R.id.rb_health_wiki);
		healthHospital = (RadioButton) findViewById(R.id.rb_health_hospital);
		familydoctor = (RadioButton) findViewById(R.id.rb_family_doctor);
		healthService = (RadioButton) findViewById(R.id.rb_health_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);
		setTitle("服务", false);

		gv_service = (GridView) findViewById(R.id.gv_service);
		gv_service.setAdapter(new ServiceAdapter());
		gv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No entry passes extras; Consulation without extras opens the quick consult.
				Intent intent = new Intent(ServiceMainActivity.this,
						targets[position]);
				checkPermissions(ServiceMainActivity.this, intent);
			}
		});
	}

	class ServiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles cells: a new cell inflates service_main_gridview and keeps its holder in
			// the tag, while a reused cell takes the holder back. Both image and text are set on
			// every call so a reused cell no longer shows its previous position.
			if (convertView == null) {
				convertView = View.inflate(ServiceMainActivity.this,
						R.layout.service_main_gridview, null);
				holder = new ViewHolder();
				holder.iv_service_icon = (ImageView) convertView
						.findViewById(R.id.iv_service_icon);
				holder.tv_service_name = (TextView) convertView
						.findViewById(R.id.tv_service_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_service_icon.setImageResource(icons[position]);
			holder.tv_service_name.setText(names[position]);
			return convertView;
		}
	}

	/**
	 * Keeps a cell's two child views, so findViewById runs once per inflated cell rather than on
	 * every getView.
	 */
	class ViewHolder {
		ImageView iv_service_icon;
		TextView tv_service_name;
	}
}
