/*
 * Shows the picture attachments of one case in a grid, and opens a full-screen swipeable viewer
 * when a picture is tapped. The stored user name and decrypted password are read once in onCreate.
 * Each incoming intent, the first one or any later one from onNewIntent, sets the title and caseId
 * and starts a fresh mobileCaseAttachment request. The reply drives the views: either the grid
 * gets a MyGridAdapter, or the empty button shows a message. The grid and the dialog pager use the
 * same URL list, so a grid position is also a pager page index.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyCasebookTp extends Activity {
	private ViewStub vsLoadView;
	private TextView tv_title_text;

	private Button empty;
	private GridView gridView;

	private String caseId;
	private String pwd;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familycasebooktp);
		init();
		initView();
		getIntentData(getIntent());
	}

	// 获取登录参数
	private void init() {
		SharedPreferencesUtil sp = SharedPreferencesUtil
				.getInstance(AppApplication.getContext());
		// The password is stored encrypted. If Decrypt returns null, pwd stays null and is still
		// sent as null in every request.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName", "");
	}

	private void initView() {
		findViewById(R.id.ib_common_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		empty = (Button) findViewById(R.id.empty);
		gridView = (GridView) findViewById(R.id.gridView);

		vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		// A fresh ViewStub is not shown, so it is inflated here. Later visibility calls on
		// vsLoadView then act on the inflated loading view.
		if (!vsLoadView.isShown())
			vsLoadView.inflate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	/**
	 * Each call hides any earlier message, shows the loader and requests the case named in the
	 * extras. A missing caseId extra is sent as null.
	 */
	private void getIntentData(Intent intent) {
		caseId = intent.getStringExtra("caseId");
		tv_title_text.setText(intent.getStringExtra("title"));

		empty.setVisibility(View.GONE);
		vsLoadView.setVisibility(View.VISIBLE);
		getDatas();
	}

	private void getDatas() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("caseId", caseId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);

		// Both callbacks end with the loader hidden. A failed transport shows a message on the
		// empty button instead of the grid.
		new AsyncHttp("mobileCaseAttachment", parm, 1) {
			@Override
			public void onFail(Object reult) {
				empty.setText("无网络服务");
				empty.setVisibility(View.VISIBLE);
				vsLoadView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> map = (Map<String, Object>) reult;
				Object obj = map != null ? map.get("CASE_ATTACHMENT") : null;
				// Success needs a non-null map whose statu equals the string "1" and a
				// CASE_ATTACHMENT entry. A numeric 1 or a missing list falls to the failure text.
				if (map == null || !"1".equals(map.get("statu")) || obj == null) {
					empty.setText("网络请求失败");
					empty.setVisibility(View.VISIBLE);
				} else {
					List<Map<String, String>> caseList = (List<Map<String, String>>) obj;
					// An empty attachment list counts as a valid reply but shows its own message
					// instead of an adapter.
					if (caseList.size() > 0) {
						gridView.setAdapter(new MyGridAdapter(caseList));
					} else {
						empty.setText("没有病历附件");
						empty.setVisibility(View.VISIBLE);
					}
				}
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}

	/**
	 * Binds one thumbnail per attachment map. pics holds the ATTACHMENT_URL values in list order,
	 * so position n in the grid is URL n.
	 */
	class MyGridAdapter extends BaseAdapter {
		private List<Map<String, String>> lms;
		private List<String> pics;

		public MyGridAdapter(List<Map<String, String>> lms) {
			this.lms = lms;
			pics = new ArrayList<String>();
			// A map without ATTACHMENT_URL adds a null entry, which keeps the list the same length
			// as lms.
			for (Map<String, String> map : lms) {
				pics.add(map.get("ATTACHMENT_URL"));
			}
		}

		@Override
		public int getCount() {
			return lms != null ? lms.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView holder;
			// Recycled cells keep their ImageView in the tag, so findViewById runs only once per
			// inflated cell.
			if (convertView != null) {
				holder = (ImageView) convertView.getTag();
			} else {
				convertView = View.inflate(FamilyCasebookTp.this,
						R.layout.family_casebooktp_grid_item, null);
				holder = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			}

			ImageLoader.getInstance().displayImage(pics.get(position), holder);
			// The listener is replaced on every bind, because a recycled cell may now stand for a
			// different position.
			convertView.setOnClickListener(new MyClickListener(pics, position));
			return convertView;
		}
	}

	/**
	 * Opens a dialog that pages through every picture in the shared list, starting at the one that
	 * was tapped.
	 */
	private class MyClickListener implements View.OnClickListener {
		private int index;
		private List<String> pics;

		public MyClickListener(List<String> pics, int i) {
			this.pics = pics;
			index = i;
		}

		@Override
		public void onClick(View v) {
			final Dialog dialog = new Dialog(FamilyCasebookTp.this,
					R.style.myDialogTheme);
			View vg = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.consult_chat_viewpager, null);

			ViewPager vp = (ViewPager) vg.findViewById(R.id.vp_attach);
			vp.setAdapter(new MyPagerAdapter(pics));

			Button del = (Button) vg.findViewById(R.id.item_del);
			// The item_del button only closes the dialog; it does not change pics or the grid.
			del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});

			dialog.setContentView(vg);
			Window win = dialog.getWindow();
			// Removing the decor padding and setting MATCH_PARENT on both sides makes the dialog
			// fill the window.
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
			dialog.show();

			// The page is set after show. Because pics has the grid's order, index picks the
			// tapped picture.
			vp.setCurrentItem(index);
		}
	}

	/**
	 * Builds pager pages on demand. Each page is a new PhotoView, and the view itself is returned
	 * as the page key.
	 */
	class MyPagerAdapter extends PagerAdapter {

		List<String> datas;

		public MyPagerAdapter(List<String> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			ImageLoader.getInstance().displayImage(datas.get(position),
					photoView);
			((ViewPager) container).addView(photoView,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches by identity, since instantiateItem returns the view it added.
			return view == object;
		}

	}
}
