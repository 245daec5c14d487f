/*
 * Shows a list of expert rows, each a string map, as a name with an optional gender label, an
 * introduction and a photo loaded by ImageLoader. Row views are recycled through a holder kept in
 * each view's tag.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class SignStudioDialogExpert extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context mContext;

	public SignStudioDialogExpert(Context context, List<Map<String, String>> data) {
		list = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null, and getItemId returns 0, so callers must read rows from their own list by
	 * position.
	 */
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
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.sign_studio_item_list,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.specialty = (TextView) convertView
					.findViewById(R.id.tv_specialty);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		}

		Map<String, String> map = list.get(position);
		String sex = map.get("SERV_SEX");
		String expertName = map.get("SERV_NAME");
		String serviceTemIntro = map.get("INTRO");
		// A missing name or introduction is shown as empty text, so a recycled view does not keep
		// the previous row's text.
		if(StringUtil.isEmpty(expertName)){
			expertName = "";
		} if(StringUtil.isEmpty(serviceTemIntro)){
			serviceTemIntro = "";
		}
		// Only the exact codes "F" and "M" add two tabs and a gender label; e.g. name "A" with "F"
		// becomes "A\t\t女", and any other code leaves the name unchanged.
		if ("F".equals(sex)) {
			expertName = expertName + "\t\t女";
		} else if("M".equals(sex)){
			expertName = expertName + "\t\t男";
		}
		holder.name.setText(expertName);
		holder.specialty.setText(serviceTemIntro);
		// No display options are passed, so no placeholder or failure image is set here.
		ImageLoader.getInstance().displayImage(map.get("PHOTO_URL"),
				holder.iv_head);

		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_head;
		public TextView name;
		public TextView specialty;
	}

}
