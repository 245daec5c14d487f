/*
 * Lists the packages published by one studio, whose id comes from the "studioId" intent extra, in
 * a pull-to-refresh list. Pulling reloads the list and scrolling appends pages. Requests go
 * through ComboService.getComboList, and their replies return asynchronously in onEvent as a
 * ComboEvent, which fills combos and ends the list's refresh or load-more state. The paging fields
 * are set before each request and read again when the reply arrives. The list loads once when the
 * activity is created, and tapping a row opens ComboInfoActivity for that package and studio.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.ComboEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 诊所套餐Activity
 */
public class CombosActivity extends AppActivity {
	private ViewStub combos_LoadView;
	private PullToRefreshListView lv_combos;
	private Context mContext;
	/**
	 * pageNum counts the loaded pages, page holds its value from before a request so a failed or
	 * empty reply can restore it, and pageSize is the row count per page.
	 */
	private int page = 0, pageNum = 1, pageSize = 10;
	private boolean isLoadMore;
	private SharedPreferencesUtil sp;
	private String userName, pwd;
	private LayoutInflater inflater;
	private ComboService comboService;
	/**
	 * Null when the extra is absent; it is passed unchanged to every request and to
	 * ComboInfoActivity.
	 */
	private String studioId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combos);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initData();
		initView();
		// Loading starts once here, after initListView has created lv_combos; this activity does
		// not reload on resume.
		lv_combos.refresh();
	}

	/**
	 * 加载本地数据
	 */
	private void initData() {
		mContext = this;
		studioId = getIntent().getStringExtra("studioId");
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName", "");
		inflater = LayoutInflater.from(mContext);
		comboService = new ComboService();
	}

	/**
	 * VIEW控件初始化
	 */
	private void initView() {
		// 返回
		initReturn();
		// 加载中
		initViewStub();
		// 列表
		initListView();
	}

	private void initReturn() {
		findViewById(R.id.ib_return).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 加载中
	private void initViewStub() {
		combos_LoadView = (ViewStub) findViewById(R.id.combos_LoadView);
		// The stub is inflated once, and after that its setVisibility applies to the inflated
		// layout, which onEvent hides.
		if (!combos_LoadView.isShown()) {
			combos_LoadView.inflate();
			combos_LoadView.setVisibility(View.VISIBLE);
		}
	}

	// 列表
	private void initListView() {
		lv_combos = (PullToRefreshListView) findViewById(R.id.lv_combos);
		lv_combos.setAdapter(adapter);
		lv_combos.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listRefresh();
			}
		});
		lv_combos
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						listLoadMore();
					}
				});
	}

	/**
	 * 下拉刷新
	 */
	protected void listRefresh() {
		isLoadMore = false;
		// A refresh keeps pageNum, so page equals pageNum and a rollback on failure changes
		// nothing.
		page = pageNum;
		if (pageNum < 1) {
			pageNum = 1;
		}
		getDataList();
	}

	/**
	 * 上拉加载
	 */
	protected void listLoadMore() {
		isLoadMore = true;
		page = pageNum;
		// page keeps the old count so an empty or failed reply can undo this increment. From
		// pageNum 1 the request asks for page 2.
		pageNum++;
		getDataList();
	}

	/**
	 * 加载数据
	 */
	private void getDataList() {
		if (isLoadMore) {
			comboService.getComboList(pageNum, pageSize, studioId);
		} else {
			// A refresh re-fetches all loaded rows in one request from page 1. With pageNum 2 and
			// pageSize 10 it asks for 20 rows.
			comboService.getComboList(1, pageNum * pageSize, studioId);
		}
	}

	/**
	 * 接收数据
	 * 
	 * @param event
	 */
	public void onEvent(ComboEvent event) {
		HashMap<String, Object> map = event.getMap();
		// Every ComboEvent is accepted here with no status check, and the placeholder is hidden
		// whatever the outcome.
		combos_LoadView.setVisibility(View.GONE);
		if (map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>) map
						.get("PACKAGE_LIST");
				// A refresh reply holds every loaded page, so it replaces the list; a load-more
				// reply is appended.
				if (!isLoadMore) {
					combos.clear();
				}
				if (newList != null && newList.size() != 0) {
					combos.addAll(newList);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page is not counted, so the next load-more requests the same page
					// number again.
					pageNum = page;
					lv_combos.setEmptyContent("未发布套餐");
					adapter.notifyDataSetChanged();
				}
				if (isLoadMore) {
					// Exactly pageSize rows passes false and anything shorter passes true; for
					// example, 4 rows with pageSize 10 passes true. Refreshes always pass false.
					if (newList != null && newList.size() == pageSize) {
						lv_combos.onLoadMoreComplete(false);
					} else {
						lv_combos.onLoadMoreComplete(true);
					}
				} else {
					lv_combos.onLoadMoreComplete(false);
				}
				lv_combos.onRefreshComplete();
			} else {
				lv_combos.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				// On a non-"1" result the page count is rolled back and both loading states are
				// ended, as in the null-map branch below.
				pageNum = page;
				lv_combos.onLoadMoreComplete(false);
				lv_combos.onRefreshComplete();
			}
		} else {
			lv_combos.setEmptyContent(getString(R.string.net_canot_touse));
			pageNum = page;
			lv_combos.onLoadMoreComplete(false);
			lv_combos.onRefreshComplete();
		}
	}

	/**
	 * 数据
	 */
	ArrayList<HashMap<String, Object>> combos = new ArrayList<HashMap<String, Object>>();
	/**
	 * 适配器
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			Tag tag;
			if (view != null) {
				// A recycled row view already carries its Tag, so the child lookups below run only
				// once per inflated row.
				tag = (Tag) view.getTag();
			} else {
				view = inflater.inflate(R.layout.combos_item, null);
				tag = new Tag();
				tag.iv_combo_docpic = (CycleImageView) view.findViewById(R.id.iv_combo_docpic);
				tag.tv_combo_name = (TextView) view.findViewById(R.id.tv_combo_name);
				tag.tv_combo_price = (TextView) view.findViewById(R.id.tv_combo_price);
				tag.tv_combo_time = (TextView) view.findViewById(R.id.tv_combo_time);
				tag.tv_combo_volume = (TextView) view.findViewById(R.id.tv_combo_volume);
				tag.tv_combo_profle = (TextView) view.findViewById(R.id.tv_combo_profle);
				tag.tv_combo_docname = (TextView) view.findViewById(R.id.tv_combo_docname);
				view.setTag(tag);
			}
			if (tag != null) {
				// 直接取数据
				Map<String, Object> map = combos.get(position);
				// 图片
				String photo_url = (String) map.get("PHOTO_URL");
				// 名字
				String name = (String) map.get("NAME");
				// 套餐名字
				String package_name = (String) map.get("PACKAGE_NAME");
				// 套餐价格
				String package_price = (String) map.get("PACKAGE_PRICE");
				// 有效期
				String validity_time = (String) map.get("VALIDITY_TIME");

				// Declared final so the row click listener can capture it.
				final String package_id = (String) map.get("PACKAGE_ID");
				// 套餐描述
				String introduction = (String) map.get("INTRODUCTION");
				// 销量
				final String contract_num = (String) map.get("CONTRACT_NUM");

				// 套餐名字
				tag.tv_combo_name.setText(TextUtils.isEmpty(package_name) ? ""
						: package_name);
				// 套餐价格
				tag.tv_combo_price.setText(!TextUtils.isEmpty(package_price) ? "￥ "
						+ package_price : "");
				// 有效期
				tag.tv_combo_time.setText(TextUtils.isEmpty(validity_time) ? ""
						: validity_time);
				// 销量
				tag.tv_combo_volume.setText(!TextUtils.isEmpty(contract_num) ? "销量："
						+ contract_num : "");
				// 套餐描述
				tag.tv_combo_profle.setText(TextUtils.isEmpty(introduction) ? ""
						: introduction);
				// 名字
				tag.tv_combo_docname.setText(TextUtils.isEmpty(name) ? ""
						: name);
				// 图片
				ImageLoader.getInstance().displayImage(photo_url,
						tag.iv_combo_docpic);
				// The listener covers the whole row and is replaced on every bind, so a recycled
				// row opens the package of its current position.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						toComboInfo(package_id,studioId);
					}
				});
			}
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return combos.get(position);
		}
		
		@Override
		public int getCount() {
			return combos.size();
		}
	};

	/**
	 * View holder kept as each row view's tag so getView can reuse the child views it found once.
	 */
	private class Tag {
		CycleImageView iv_combo_docpic;
		TextView tv_combo_name;
		TextView tv_combo_price;
		TextView tv_combo_time;
		TextView tv_combo_volume;
		TextView tv_combo_profle;
		TextView tv_combo_docname;
	}
	
	private void toComboInfo(String package_id,String studioId) {
		Intent combo_info = new Intent(mContext,ComboInfoActivity.class);
		combo_info.putExtra("packageId", package_id);
		combo_info.putExtra("studioId",studioId);
		startActivity(combo_info);
	}

}
