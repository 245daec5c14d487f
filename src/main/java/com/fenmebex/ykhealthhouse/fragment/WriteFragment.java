/*
 * Lists the receivers the user has signed with, page by page, in a pull-to-refresh list.
 * onActivityCreated reads the stored user name and decrypted password and binds the adapter to the
 * list field. onResume sets refresh and load-more listeners that call ContractListService with
 * pageNum and pageSize, and each result arrives through EventBus in onEvent, which fills the list
 * and finishes the list view's loading states. onPause saves the scroll state and item count, so
 * that after a return onEvent can page back up to them.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.DoctorInfoDetail;
import com.fenmebex.ykhealthhouse.activity.EditMessageToSend;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ContractListService;
import com.fenmebex.ykhealthhouse.event.ContractListEvent;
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
 * 签约
 */
public class WriteFragment extends Fragment {

	/**
	 * 输出日志标签
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * 签约的list
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * 用户名和密码
	 */
	private String userName, pwd;
	/**
	 * 向服务器发送请求
	 */
	private ContractListService contractListService;
	/**
	 * SharedPreferences单例模式
	 */
	private SharedPreferencesUtil sp;
	/**
	 * 签约的展示的listview
	 */
	private PullToRefreshListView lv_contract_doc;
	/**
	 * 签约的adapter
	 */
	private ContractAdapter adapter;
	/**
	 * 服务器请求参数页码 和每页大小
	 */
	private int pageNum = 1, pageSize = 15;

	/**
	 * 离开后返回时列表要保持刚才滑动的位置
	 */
	private int position=0;
	/**
	 * Item count in the adapter at pause time; after a return, onEvent keeps loading pages until
	 * the list reaches it.
	 */
	private int size=0;
	/**
	 * Pixel offset of the first visible row's top edge at pause time, or 0 when no row is shown;
	 * it is used together with position.
	 */
	private int top=0;
	
	/**
	 * Set in onPause and cleared in onEvent once the saved scroll state is restored; while it is
	 * true, each result may start another page load.
	 */
	private boolean isReturn=false;
	/**
	 * 一、初始化View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 注册eventbus事件
		try {
			// A failed registration is only logged, so the view is still inflated, but onEvent
			// would then receive no results.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, this.getClass().getSimpleName()
					+ "    registerEventBus    error");
		}
		return inflater.inflate(R.layout.fragment_write, container, false);
	}

	/**
	 * 二、依附的活动已经创建好，进行列表初始化等相关操作
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// Found through the activity's view tree, which holds the fragment's inflated layout by
		// this point.
		lv_contract_doc = (PullToRefreshListView) getActivity().findViewById(
				R.id.lv_contract_doc);
		contractListService = new ContractListService();
		// 用户的id和pwd
		userName = sp.getString("userName", "");
		// The stored password is decrypted once here and kept in pwd for every request and for the
		// activities started from this list.
		pwd = new String(Encryption.Decrypt(sp.getString("pwd", "")));
		// Starts empty; rows appear only after the first successful onEvent.
		adapter = new ContractAdapter(list);
		lv_contract_doc.setAdapter(adapter);

	}

	/**
	 * 三、服务器返回结果 并以参数的形式传递 ，进行相关处理。
	 */
	public void onEvent(ContractListEvent event) {
		// A null map is handled by the last else branch, which shows the network-unavailable text
		// and ends both refresh and load-more with false.
		HashMap<String, Object> map = event.getMap();
		boolean hasMore = false;

		if (map != null) {
				
			String statu = (String) map.get("statu");
			ArrayList receivers = (ArrayList) map.get("receivers");
			int receiverSize = 0;
			// receiverSize stays 0 when the key is absent, so that case is handled like an empty
			// page.
			if (receivers != null) {
				receiverSize = ((List<String>) map.get("receivers")).size();
			}
			// Only statu "1" counts as success; any other value, including null, shows the
			// fetch-failed text.
			if ("1".equals(statu)) {
				// 当服务器无数据的时候 如果是加载处理方式
				if (receiverSize == 0) {
					// On the first page, an empty result clears the list and shows the empty
					// message.
					if (pageNum == 1) {
						lv_contract_doc.onRefreshComplete();
						lv_contract_doc.setEmptyContent("无签约或关注的管理师");
						list.clear();
						adapter.notifyDataSetChanged();
					} else {
						// 页码重新回到当前数据
						pageNum--;
						// With pageNum stepped back, for example from 3 to 2 after an empty page
						// 3, the next load-more asks for page 3 again.
						lv_contract_doc.onLoadMoreComplete(true);
					}
				} else {
					ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map
							.get("receivers");
					// A first-page result replaces the list, as after a pull-to-refresh; later
					// pages are appended.
					if (pageNum == 1) {
						list.clear();
					}
					list.addAll(newList);
					adapter.setList(list);
					// The adapter shares this list, so it is told of every change; the scroll
					// position is restored once enough pages are loaded.
					adapter.notifyDataSetChanged();
					
					lv_contract_doc.onRefreshComplete();
					// A page shorter than pageSize is taken as the last one. With pageSize 15, a
					// page of 15 passes false and sets hasMore, while a page of 7 passes true.
					if (receiverSize < pageSize) {
						lv_contract_doc.onLoadMoreComplete(true);
					} else {
						lv_contract_doc.onLoadMoreComplete(false);
						hasMore = true;
					}
					// The click listener is set again on each non-empty successful page; it reads
					// list at click time, so it sees the current items.
					lv_contract_doc
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// Subtracts one from the clicked position, so row 1 maps to
									// list index 0.
									HashMap<String, String> receiver = list
											.get(arg2 - 1);
									String receiverId = receiver
											.get("receiverId");
									Intent toEditMessage = new Intent(
											getActivity(),
											EditMessageToSend.class);
									toEditMessage.putExtra("receiverId",
											receiverId);
									Bundle bundle = new Bundle();
									MyParcel parm = new MyParcel();
									HashMap<String, Object> contractListMap = new HashMap<String, Object>();
									// The whole current list, not only the clicked entry, is
									// passed in a MyParcel inside the bundle under
									// "bundleContractList".
									contractListMap
											.put("contractList", list);
									parm.setMap(contractListMap);
									bundle.putParcelable("bundleContractList",
											parm);
									toEditMessage.putExtra("intentBundle",
											bundle);
									toEditMessage.putExtra("receiverId",
											receiverId);
									toEditMessage.putExtra("userName",
											userName);
									toEditMessage.putExtra("pwd", pwd);
									toEditMessage.putExtra("name",
											receiver.get("name"));
									getActivity()
											.startActivity(toEditMessage);
								}
							});
				}
			} else {
				// 请求失败
				lv_contract_doc.setEmptyContent(getActivity().getString(
						R.string.failtoget_data_fromenet));
				lv_contract_doc.onRefreshComplete();
				lv_contract_doc.onLoadMoreComplete(false);
			}

		} else {
			lv_contract_doc.setEmptyContent(getActivity().getString(
					R.string.net_canot_touse));
			lv_contract_doc.onRefreshComplete();
			lv_contract_doc.onLoadMoreComplete(false);
		}
		
		//返回时会重新请求数据，需加载到离开时的条数后再恢复滚动位置
		if(isReturn){
			// Keeps requesting pages until the saved count or the last page is reached. For example, 40 items at 15
			// per page needs pages 1 to 3. Then it redraws once and restores the first visible row
			// and its offset.
			if(hasMore && adapter.getList().size()<size){
				// Requests the next page through the list view; the onEvent that follows repeats
				// this check.
				lv_contract_doc.loadMore();
			}else{
				// Reached once the count is met or no full page came back; isReturn is cleared
				// first, so later results do not scroll again.
				isReturn=false;
				adapter.notifyDataSetChanged();
				lv_contract_doc.setSelectionFromTop(position, top);
			}
		}

	}

	/**
	 * 四、 设置相关事件进行刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Both listeners are set again on every resume; a refresh restarts at page 1, so onEvent
		// replaces the list instead of appending.
		lv_contract_doc
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageNum = 1;
						contractListService.getContractList(userName, pwd,
								pageNum, pageSize);
					}
				});
		lv_contract_doc
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// pageNum is raised before the request, and onEvent lowers it again if
						// that page comes back empty.
						pageNum++;
						contractListService.getContractList(userName, pwd,
								pageNum, pageSize);
					}
				});
		// Runs on every resume, including the first, so the list is reloaded each time the
		// fragment comes back.
		lv_contract_doc.refresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isReturn=true;
		// Records the first visible row and its top offset; a row scrolled 40 pixels off the top
		// gives top -40, so setSelectionFromTop can put it back at the same spot.
		View v = lv_contract_doc.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		position = lv_contract_doc.getFirstVisiblePosition();
		// The number of items loaded so far; after a return, onEvent keeps paging until at least
		// this many items are back.
		size=adapter.getList().size();
	}

	/**
	 * 五、fragment销毁时注销eventbus事件
	 */
	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreateView; results posted after this are no longer
		// delivered to onEvent.
		super.onDestroy();
		// 注销eventbus事件
		EventBus.getDefault().unregister(this);
	}

	/***************************************************************************************************
	 * 以下为adapter部分
	 ****************************************************************************************************/
	class ContractAdapter extends BaseAdapter {
		/**
		 * Keeps a reference to the given list, not a copy, so changes made by the fragment show up
		 * after notifyDataSetChanged.
		 */
		public ContractAdapter(List<HashMap<String, String>> list) {
			super();
			this.list = list;
		}

		private List<HashMap<String, String>> list;

		/**
		 * A null argument is ignored, and the current list is kept.
		 */
		public void setList(List<HashMap<String, String>> list) {
			if (list != null) {
				this.list = list;
			}
		}

		public List<HashMap<String, String>> getList() {
			return list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from list in getView and in the click handlers, so getItem
			// and getItemId return null and 0 for every row.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when none is recycled; recycled rows reuse the ViewHolder
			// stored as their tag, which skips the findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.contract_item, null);
				holder = new ViewHolder();
				holder.tv_doc_header = (ImageView) convertView
						.findViewById(R.id.docotor_header);
				holder.tv_doc_grade = (TextView) convertView
						.findViewById(R.id.tv_doc_grade);
				holder.tv_doc_name = (TextView) convertView
						.findViewById(R.id.tv_doc_name);
				holder.tv_doc_hospital = (TextView) convertView
						.findViewById(R.id.tv_doc_hospital);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listener below can read it; each rebind replaces the
			// listener, so a recycled row opens the detail screen for its current item.
			final Map<String, String> receiver = list.get(position);
			ImageLoader.getInstance().displayImage(receiver.get("photoUrl"),
					holder.tv_doc_header);
			holder.tv_doc_grade.setText(receiver.get("receiverTypeName"));
			holder.tv_doc_name.setText(receiver.get("name"));
			holder.tv_doc_hospital.setText(receiver.get("orgHospital"));

			// Tapping the photo opens the detail screen with this row's expertId, plus the user
			// name and password.
			holder.tv_doc_header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent toDoctorInfo = new Intent(getActivity(),
							DoctorInfoDetail.class);
					toDoctorInfo.putExtra("userName", userName);
					toDoctorInfo.putExtra("expertId", receiver.get("expertId"));
					toDoctorInfo.putExtra("pwd", pwd);
					startActivity(toDoctorInfo);
				}
			});
			return convertView;
		}

	}

	/**
	 * viewholder缓存
	 */
	class ViewHolder {
		ImageView tv_doc_header;
		TextView tv_doc_grade, tv_doc_name, tv_doc_hospital;
	}

}
