/*
 * Shows a grid of picked images followed by one extra "add" cell. Each image cell loads its
 * local_uri through Universal Image Loader and has a delete button. The delete button opens a
 * confirmation dialog, and confirming removes the entry from the shared list and invalidates the
 * grid. The final position yields a synthetic item with photoUrl "add" and shows the add icon
 * through the same loader.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;

import java.util.HashMap;
import java.util.List;

public class GridImagesAdapter extends BaseAdapter {
	private final Context myContext;
	private List<HashMap<String, Object>> datas;

	public class ViewHolder {
		public ImageView iv;

		public Button del;
	}

	public GridImagesAdapter(Context context,
			List<HashMap<String, Object>> datas) {
		super();
		myContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// One extra cell for the add tile. For example, 3 images give 4 cells, with position 3
		// being add, and an empty list shows only the add cell.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		Object object;
		// The placeholder map is created fresh on each call and is not part of datas.
		if (position == datas.size()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("photoUrl", "add");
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
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.add_image_jia, vh.iv);
			vh.del.setVisibility(View.GONE);
			vh.del.setOnClickListener(null);
		} else {
			HashMap<String, Object> item = datas.get(position);
			// Clears the recycled cell's old picture before the asynchronous load of this entry's
			// local_uri.
			vh.iv.setImageResource(0);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(false).build();
			ImageLoader.getInstance().displayImage(
					(String) item.get("local_uri"), vh.iv);
			vh.del.setVisibility(View.VISIBLE);
			// The position is captured when the cell is bound, and the dialog later removes the
			// entry at that index.
			final int pos = position;
			vh.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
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
		// Confirming removes the entry from the caller's list and invalidates the grid so
		// positions are recomputed; cancelling does nothing.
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
