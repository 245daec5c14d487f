/*
 * Binds a list of string-valued maps to rows of the combo_detail_item layout, one row per map.
 * getView inflates a row only when no recycled view is passed in, caches its five TextViews in a
 * ViewHolder stored as the view's tag, and reuses that holder when a row comes back for reuse.
 * setList swaps the backing list without notifying observers, so the caller must call
 * notifyDataSetChanged itself.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComboDetailsAdapter extends BaseAdapter {

	Context context;

	List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

	public ComboDetailsAdapter(Context context,
			List<HashMap<String, Object>> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of failing.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public void setList(List<HashMap<String, Object>> listss) {
		// A null argument is ignored and the current list is kept.
		if(listss!=null)
			datas = listss;
	}

	public List<HashMap<String, Object>> getList() {
		return datas;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder= null;
		if (view == null) {
			holder=new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.combo_detail_item,null);
			holder.tv_serviceName = (TextView) view.findViewById(R.id.tv_serviceName);
			holder.tv_serviceType = (TextView) view.findViewById(R.id.tv_serviceType);
			holder.tv_serviceNum = (TextView) view.findViewById(R.id.tv_serviceNum);
			holder.tv_serviceExplain = (TextView) view.findViewById(R.id.tv_serviceExplain);
			holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
			
			view.setTag(holder);
		} else {
			holder= (ViewHolder) view.getTag();
		}
		// 开始显示数据了
		HashMap<String, Object> data = datas.get(i);
		// Each value is cast to String, so the maps must hold Strings or nulls under these keys.
		String serviceName = (String) data.get("serviceName");
		String serviceType = (String) data.get("serviceType");
		String serviceNum = (String) data.get("serviceNum");
		String serviceExplain = (String) data.get("serviceExplain");
		String remark = (String) data.get("remark");
		// Type code "0" sets the online-service label and "1" the offline one; any other code sets
		// nothing here.
		if (!TextUtils.isEmpty(serviceType) && serviceType.equals("0"))
			holder.tv_serviceType.setText("线上服务");
		if (!TextUtils.isEmpty(serviceType) && serviceType.equals("1"))
			holder.tv_serviceType.setText("线下服务");
		holder.tv_serviceName.setText(serviceName);
		holder.tv_serviceNum.setText(serviceNum + "次");
		// An empty value and the literal text "null" both display as blank, e.g. "null" gives "".
		holder.tv_serviceExplain.setText(TextUtils.isEmpty(serviceExplain) || TextUtils.equals(serviceExplain, "null") ? "" : serviceExplain);
		// A present remark gets the "备注：" prefix, e.g. "fasting" becomes "备注：fasting"; an empty
		// value or "null" clears the field.
		holder.tv_remark.setText(!TextUtils.isEmpty(remark) && !TextUtils.equals(remark, "null") ? "备注：" + remark : "");
		return view;
	}

	class ViewHolder {
		TextView tv_serviceName;
		TextView tv_serviceType;
		TextView tv_serviceNum;
		TextView tv_serviceExplain;
		TextView tv_remark;
	}
}
