/*
 * Shows the user's collected studios (collect type "1") in a pull-to-refresh list that loads pages
 * and lets each row be uncollected or opened. The lifecycle sets things up in order: onCreateView
 * registers with EventBus, onActivityCreated finds the views and loads credentials, the service
 * and the adapter, and onResume attaches the list listeners and starts a refresh. Each refresh or
 * load-more goes through getDataList to DocCollectedService, whose reply comes back as a
 * DoctorCollectedEvent to onEvent, which updates the shared collects list and the list's state.
 * Cancelling a row posts "mobileUnCollect" and refreshes the list if the reply reports success.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.DocCollectedService;
import com.fenmebex.ykhealthhouse.event.DoctorCollectedEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能介绍：已收藏问诊页面
 ***/
public class CollectedFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();
	private ViewStub collected_LoadView;
	private PullToRefreshListView lv_collected_list;// 收藏列表
	private LayoutInflater inflater;// 生成view
	private SharedPreferencesUtil sp;

	private String userName, pwd;

	private DocCollectedService docCollectedService;// 收藏请求服务
	/**
	 * Counts the pages currently shown; refresh uses it to size its request and load-more advances
	 * it.
	 */
	private int pageNum = 1;// 初始页面为1
	private int pageSize = 10;// 每页记录数
	private int page = 0;// 无新数据时恢复的页码
	private String collectType;// 收藏类型
	private boolean isLoadMore;// 是否是上拉加载数据

	/**
	 * Row data shared by the adapter and onEvent; each map is keyed by names such as "studioId"
	 * and "photoUrl".
	 */
	private List<HashMap<String, String>> collects = new ArrayList<HashMap<String, String>>();// 存放请求到的数据
	private BaseAdapter adapter = new BaseAdapter() {
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse their Tag holder, so findViewById runs only when a row view is first
			// inflated.
			final Tag tag;
			if (null != convertView) {
				tag = (Tag) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.doctor_collected_item,
						null);
				tag = new Tag();
				tag.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				tag.tv_studio = (TextView) convertView
						.findViewById(R.id.tv_studio);
				tag.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				tag.tv_grade = (TextView) convertView
						.findViewById(R.id.tv_grade);
				tag.tv_hospital = (TextView) convertView
						.findViewById(R.id.tv_hospital);
				tag.tv_specialty = (TextView) convertView
						.findViewById(R.id.tv_specialty);
				tag.tv_cancle = (TextView) convertView
						.findViewById(R.id.tv_cancle);
				convertView.setTag(tag);
			}

			if (null != tag) {

				Map<String, String> map = collects.get(position);

				final String studioId = map.get("studioId");

				String studioName = map.get("studioName");
				String expertName = map.get("expertName");
				String expertTypeName = map.get("expertTypeName");// 职称
				String specialty = map.get("specialty");// 擅长
				String orgName = map.get("orgName");// 所属机构

				tag.tv_studio.setText(TextUtils.isEmpty(studioName) ? ""
						: studioName);
				tag.tv_name.setText(TextUtils.isEmpty(expertName) ? ""
						: expertName);
				tag.tv_grade.setText(TextUtils.isEmpty(expertTypeName) ? ""
						: expertTypeName);
				tag.tv_hospital
						.setText(TextUtils.isEmpty(orgName) ? "" : orgName);
				tag.tv_specialty.setText(Html
						.fromHtml("<font color=\"#555555\">擅长：</font>"
								+ (TextUtils.isEmpty(specialty) ? "" : specialty)));
				ImageLoader.getInstance().displayImage(
						map.get("photoUrl"),
						tag.iv_pic);
				// Listeners are reset on every bind so that a recycled row acts on its current
				// studioId, not the one it was first built for.
				tag.tv_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MyDialog dialog = new MyDialog(getContext());
						dialog.setTitle("提示：");
						dialog.setMessage("确定取消收藏");
						dialog.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										collectCancle(tag, studioId);
									}
								});
						dialog.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						dialog.show();

					}
				});

				tag.iv_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						toStudioViewer(studioId);
					}
				});

			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {

			return collects.get(position);
		}

		@Override
		public int getCount() {
			return collects.size();
		}
	};

	/**
	 * View holder stored on each row view through setTag.
	 */
	private class Tag {
		ImageView iv_pic;
		TextView tv_studio;
		TextView tv_name;
		TextView tv_grade;
		TextView tv_hospital;
		TextView tv_specialty;
		TextView tv_cancle;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any exception from registering, such as registering twice if the view is recreated, is
		// logged rather than thrown.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}

		return inflater.inflate(R.layout.counseling_collected_list, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached here, after init has set up the service and adapter in
		// onActivityCreated, and a refresh starts on every resume.
		lv_collected_list
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						listRefresh();
					}
				});

		lv_collected_list
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// page keeps the old count so onEvent can roll back if the next page is
						// empty or fails. Example: with 2 pages shown, page becomes 2, pageNum
						// becomes 3, and page 3 is requested.
						isLoadMore = true;
						page = pageNum;
						pageNum++;
						getDataList();
					}
				});

		lv_collected_list.refresh();// 默认刷新列表
	}

	/**
	 * A refresh keeps the current depth instead of returning to one page, and saves pageNum in
	 * page for rollback.
	 */
	protected void listRefresh() {
		isLoadMore = false;
		page = pageNum;
		// Keeps the refresh request size at least pageSize, since it is pageNum times pageSize.
		if(pageNum<1) pageNum=1;
		getDataList();

	}

	protected void getDataList() {
		if (isLoadMore) {
			docCollectedService.getCollections(userName, pwd, pageNum,
					pageSize, collectType);
		} else {
			// Refresh reloads everything from page 1 in one request. For example, pageNum 3 and
			// pageSize 10 ask for 30 rows, so a refresh after two load-mores still shows all three
			// pages.
			docCollectedService
					.getCollections(userName, pwd, 1, pageNum * pageSize,
							collectType);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
		init();
	}

	private void init() {

		isLoadMore = false;

		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		// pwd is set only if a stored value exists and decrypts to non-null; otherwise it stays
		// null and is sent that way.
		if (!TextUtils.isEmpty(sp.getString("pwd", ""))) {
			byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));
			if (null != pwdByte) {
				pwd = new String(pwdByte);
			}
		}

		collectType = "1";// 默认收藏类型

		inflater = LayoutInflater.from(getContext());
		docCollectedService = new DocCollectedService();

		lv_collected_list.setAdapter(adapter);// 设置适配器
	}

	private void initView() {
		// Both views are looked up through the activity, which finds them here because the
		// fragment's layout is attached by onActivityCreated.
		collected_LoadView = (ViewStub) getActivity().findViewById(
				R.id.collected_LoadView);

		if (!collected_LoadView.isShown()) {
			collected_LoadView.inflate();// 加载loadview
			collected_LoadView.setVisibility(View.VISIBLE);
		}
		lv_collected_list = (PullToRefreshListView) getActivity()
				.findViewById(R.id.lv_collected_list);
	}

	/**
	 * Runs for every DoctorCollectedEvent. A null map is treated as no network, statu "1" as
	 * success, and any other statu as a failed fetch; each failure path restores pageNum from
	 * page.
	 */
	public void onEvent(DoctorCollectedEvent event) {

		HashMap<String, Object> map = event.getMap();
		collected_LoadView.setVisibility(View.GONE);

		if (null != map) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {

				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map
						.get("collects");
				// A refresh replaces the list, while load-more appends to it.
				if (!isLoadMore) {
					collects.clear();
				}
				// An empty result undoes the page advance. After a refresh this leaves the list
				// empty, so the "无任何收藏" text shows.
				if ((null == newList) || newList.size() == 0) {

					pageNum = page;

					lv_collected_list.setEmptyContent("无任何收藏");
					adapter.notifyDataSetChanged();
				} else {
					collects.addAll(newList);
					adapter.notifyDataSetChanged();
				}

				if (isLoadMore) {
					// Load-more passes true when the page came back shorter than pageSize, and
					// false only when it was full. Refresh always passes false.
					if ((null != newList) && newList.size() == pageSize) {
						lv_collected_list.onLoadMoreComplete(false);
					} else {
						lv_collected_list.onLoadMoreComplete(true);
					}
				} else {
					lv_collected_list.onLoadMoreComplete(false);
				}

				lv_collected_list.onRefreshComplete();

			} else {
				pageNum = page;
				lv_collected_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				lv_collected_list.onLoadMoreComplete(false);
				lv_collected_list.onRefreshComplete();
			}
		} else {
			pageNum = page;
			lv_collected_list.setEmptyContent(getString(R.string.net_canot_touse));
			lv_collected_list.onLoadMoreComplete(false);
			lv_collected_list.onRefreshComplete();
		}
	}

	/** 取消收藏 **/
	private void collectCancle(final Tag tag, String studioId) {
		// The request identifies the item by studioId under the key "centerOrStudioId" and
		// authenticates with the stored userName and pwd.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("centerOrStudioId", studioId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileUnCollect", parm, 1) {

			@Override
			public void onSuccess(Object reult) {

				HashMap<String, String> map = (HashMap<String, String>) reult;
				String statuStr = map.get("statu");
				// "statu" is parsed as a byte. Only 1 triggers a refresh, which reloads the list
				// without the removed item; other values do nothing.
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 1:
					// 成功
					lv_collected_list.refresh();
					break;

				default:
					break;
				}

			}

			@Override
			public void onFail(Object reult) {
			}

		};

		ah.execute();

	}

	private void toStudioViewer(String studioId) {
		Intent intent = new Intent(getContext(), StudioViewer.class);
		// NEW_TASK is set so the start does not depend on the fragment's context being an
		// activity; StudioViewer reads the studio from the "studioId" extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("studioId", studioId);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreateView so no events reach this fragment after it
		// is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
