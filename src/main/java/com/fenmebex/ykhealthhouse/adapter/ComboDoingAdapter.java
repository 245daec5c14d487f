/*
 * Shows each service item of a purchased combo as a row, reusing the combo_detail_item layout and
 * also revealing its completed-count field. A row is inflated only when no recycled view is passed
 * in, and its views are kept in a ViewHolder tag for reuse. Data come from maps with uppercase
 * keys such as SERVICE_NAME and FINSH_COUNT. setList replaces the list without notifying the
 * widget, so the caller must refresh it.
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

/**
 * 已购的服务套餐详细项 适配器
 */
public class ComboDoingAdapter extends BaseAdapter {
	Context context;
	List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	public ComboDoingAdapter(Context context,List<HashMap<String, Object>> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
			//显示已完成数量
			holder.tv_servicedonum=(TextView) view.findViewById(R.id.tv_servicedonum);
			holder.tv_serviceExplain = (TextView) view.findViewById(R.id.tv_serviceExplain);
			holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
			// The completed-count view is made visible only at inflation; recycled rows keep that
			// visibility from here.
			holder.tv_servicedonum.setVisibility(View.VISIBLE);
			view.setTag(holder);
		} else {
			holder= (ViewHolder) view.getTag();
		}
		// 开始显示数据了
		HashMap<String, Object> data = datas.get(i);
		//SERVICE_NAME,SERVICE_TYPE,SERVICE_NUM,FINSH_COUNT,SERVICE_EXPLAIN
		String serviceName = (String) data.get("SERVICE_NAME");
		// Each value is cast to String, so a non-String value under these keys throws
		// ClassCastException.
		String serviceType = (String) data.get("SERVICE_TYPE");
		String serviceNum = (String) data.get("SERVICE_NUM");
		String finshCount = (String) data.get("FINSH_COUNT");
		String serviceExplain = (String) data.get("SERVICE_EXPLAIN");
		// "0" and "1" select the online and offline labels; any other code leaves the text
		// untouched.
		if (!TextUtils.isEmpty(serviceType) && serviceType.equals("0"))
			holder.tv_serviceType.setText("线上服务");
		if (!TextUtils.isEmpty(serviceType) && serviceType.equals("1"))
			holder.tv_serviceType.setText("线下服务");

			holder.tv_serviceName.setText(serviceName);
			holder.tv_serviceNum.setText(serviceNum + "次");
			//已完成次数 
			holder.tv_servicedonum.setText("已完成："+finshCount+"次");
			// The explanation is set as given, without the empty/"null" blanking that
			// ComboDetailsAdapter applies.
			holder.tv_serviceExplain.setText(serviceExplain);
		
		return view;
	}

	class ViewHolder {
		TextView tv_serviceName;
		TextView tv_serviceType;
		TextView tv_serviceNum;
		TextView tv_servicedonum;
		TextView tv_serviceExplain;
		TextView tv_remark;
	}
}
