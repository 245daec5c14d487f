/*
 * Shows a grid of audio entries followed by one extra "add" cell. Positions below datas.size()
 * show an audio icon and a delete button. The delete button opens a confirmation dialog, and
 * confirming removes the entry from the shared list and invalidates the grid. The final position
 * yields a synthetic item and shows the add icon with no delete button.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;

import java.util.HashMap;
import java.util.List;

public class GridAudiosAdapter extends BaseAdapter {
	private final Context myContext;
	private List<HashMap<String, Object>> datas;

	public class ViewHolder {
		public ImageView iv;

		public Button del;
	}

	public GridAudiosAdapter(Context context,
			List<HashMap<String, Object>> datas) {
		super();
		myContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// One extra cell for the add tile. For example, 2 audios give 3 cells, positions 0 and 1
		// for audio and 2 for add, and an empty list gives just the add cell.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		Object object;
		// The add cell's item is a new map built on each call with audioUrl "start"; it is never
		// stored in datas.
		if (position == datas.size()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("audioUrl", "start");
			object = item;
		} else {
			object = datas.get(position);
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(myContext).inflate(
					R.layout.gridadapter_item, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.thumbnail);
			vh.del = (Button) convertView.findViewById(R.id.grid_item_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (position == datas.size()) {
			vh.iv.setImageResource(R.drawable.add_image_jia);
			// Hiding the button and clearing its listener stops a recycled audio cell from keeping
			// a working delete action in the add position.
			vh.del.setVisibility(View.GONE);
			vh.del.setOnClickListener(null);
		} else {
			HashMap<String, Object> item = datas.get(position);
			vh.iv.setImageResource(R.drawable.audio);
			vh.del.setVisibility(View.VISIBLE);
			// The position is captured when the cell is bound, and the dialog uses it to choose
			// which entry to remove.
			final int pos = position;
			vh.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog delDialog = buildDialog(pos);
					delDialog.show();
				}
			});
		}

		return convertView;
	}

	/**
	 * 生成Dialog
	 * 
	 * @param position
	 *            对象位置
	 * @return 返回构造Dialog
	 */
	private Dialog buildDialog(final int position) {
		// Confirming removes the entry from the caller's list itself and invalidates the grid so
		// every cell rebinds against the shorter list; cancelling does nothing.
		MyDialog builder = new MyDialog(myContext);
		builder.setMessage("确定要删除吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						datas.remove(position);
						notifyDataSetInvalidated();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		return builder;
	}
}
