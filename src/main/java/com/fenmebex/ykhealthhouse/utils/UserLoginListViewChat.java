/*
 * Builds a drop-down account switcher for a login screen. When more than one user is given, the
 * constructor shows an arrow ImageView and creates a PopupWindow that holds a ListView of user
 * names. Tapping the arrow toggles the popup below userView. Tapping a row closes the popup and
 * passes that row's map to the registered OnChingListener. The arrow turns pink while the popup
 * shows, and the dismiss listener restores it however the popup closes.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

import java.util.List;
import java.util.Map;

/**
 * @描述: 封装用户登录时，切换用户用到控件及其点击事件的功能
 */
public class UserLoginListViewChat {
	// 上下文
	private Context context;
	// 要显示控件在的父容器
	private View userView;
	// 显示控件PopupWindow
	private PopupWindow listViewWindow;
	// 用户信息
	private List<Map<String, String>> userListMap;
	// 用户的显示控件
	private ListView listView;
	// 行高
	private int height;

	/**
	 * Arrow icon that doubles as the toggle button; its image tracks whether the popup is open.
	 */
	private ImageView iv_isPwd;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param userView
	 *            显示控件在的父容器
	 * @param ivispwd
	 *            弹出/隐藏容器时显示箭头
	 * @param userListMap
	 *            要显示的用户信息
	 */
	public UserLoginListViewChat(Context context, View userView, ImageView ivispwd,
			List<Map<String, String>> userListMap) {
		this.context = context;
		this.userView = userView;
		this.iv_isPwd = ivispwd;
		this.userListMap = userListMap;
		// Pixel size of 30dp, reused as the row height, the popup height unit and the horizontal
		// inset.
		height = DensityUtil.dp2px(context, 30);
		// 如果有多个用户信息
		if (userListMap.size() > 1) {
			// 初始化onListViewWindow
			initListViewWindow();
			// With one user or none, no popup is created and no click listener is set. In that
			// case listViewWindow stays null and the arrow keeps the visibility the layout gave
			// it.
			ivispwd.setVisibility(View.VISIBLE);
			// 设置隐藏/显示的点击事件
			ivispwd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 显示/隐藏listViewWindow
					showListViewWindow();

				}
			});
		}
	}

	/**
	 * 将listView封装在PopupWindow中
	 */
	private void initListViewWindow() {
		// 实例化listViewWindow
		listViewWindow = new PopupWindow(context);
		// 设置windowlistViewWindow的宽
		listViewWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置listViewWindow的高 . 用户超过3个，那么控件为4个位置高，其余超出部分可滑动，少于3个，就包裹；
		if (userListMap.size() > 3) {
			// With more than three users the window is four rows tall and the list scrolls the
			// rest. For example, 60px rows give a 240px window.
			listViewWindow.setHeight(height * 4);
		} else {
			listViewWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 设置窗口可获取焦点
		listViewWindow.setFocusable(true);
		// 设置点击外部时关闭窗口
		listViewWindow.setOutsideTouchable(true);
		// 设置背景颜色透明
		listViewWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 实例化listView
		listView = new ListView(context);
		// 禁用越界滚动效果
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// 设置背景
		listView.setBackgroundResource(R.drawable.login_listview_bg);
		// 禁用分割线
		listView.setDivider(null);
		// 设置listview的选中背景
		listView.setSelector(R.color.transparent);
		// 设置listView的适配器
		listView.setAdapter(new LoginAdapter());
		// 设置listview的LayoutParams
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// 为listViewWindow设置要添加的View
		listViewWindow.setContentView(listView);
		// 设置窗口消失取消时的事件监听
		listViewWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_isPwd.setImageResource(R.drawable.reservation_area_right);
			}
		});

	}

	/**
	 * 显示/取消 listViewWindow
	 */
	private void showListViewWindow() {
		// 如果窗口是打开的
		if (listViewWindow.isShowing()) {
			dismissSFWindow();
			// 如果窗口不是打开的
		} else {
			// 显示listviewwindow

			int[] position = new int[2];
			// 获取要显示的 父容器 的位置
			userView.getLocationOnScreen(position);
			iv_isPwd.setImageResource(R.drawable.reservation_area_right_pink);
			// 设置宽 为 父容器宽度减去两个行高
			listViewWindow.setWidth(userView.getWidth() - height * 2);
			listViewWindow.update();
			// 显示在 父容器 下边，且向右偏移 height
			listViewWindow.showAsDropDown(userView, height, 0);

		}
	}

	/**
	 * 取消listViewWindow
	 */
	private void dismissSFWindow() {
		// 如果listviewwindow不为空并且是打开的
		if (listViewWindow != null && listViewWindow.isShowing()) {
			// 取消listviewwindow
			listViewWindow.dismiss();

		}
	}

	/**
	 * @描述:listView的适配器
	 */
	public class LoginAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userListMap.size();
		}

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
			// Only newly inflated rows get the fixed height and a new ViewHolder; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.reservation_area_item, null);
				holder = new ViewHolder();
				holder.tv_item = (TextView) convertView.findViewById(R.id.tv_area_item);
				ViewGroup.LayoutParams params = holder.tv_item.getLayoutParams();
				params.height = height;
				holder.tv_item.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The map is captured as final, and each bind replaces the row's click listener. A
			// recycled view therefore always reports the user of its current position.
			final Map<String, String> map = userListMap.get(position);
			String userNameType = map.get("userNameType");
			String userName = map.get("userName");
			userName = IdCardUtils.editUserName(userName, userNameType);

			holder.tv_item.setText(userName);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup closes before the callback runs, and the callback is skipped when
					// no listener is registered.
					dismissSFWindow();

					if (onChingListener != null) {
						onChingListener.onChing(map);
					}
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tv_item;
	}

	/**
	 * Optional receiver for the chosen user's map. It is read at click time, so it can be set
	 * after construction.
	 */
	private OnChingListener onChingListener;

	public interface OnChingListener {
		void onChing(Map<String, String> map);
	}

	public void setOnChingListener(OnChingListener onChingListener) {
		this.onChingListener = onChingListener;
	}
}
