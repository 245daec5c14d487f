/*
 * Shows the signed package orders of the stored user in a pull-to-refresh list. Pulling reloads
 * the list and scrolling appends pages. initData reads the user name and the decrypted password
 * from shared preferences, and every list request goes through ComboService with that login and
 * the fixed status "1". Replies arrive asynchronously in onEvent as a ComboPendingEvent, which
 * merges rows into pendings and ends the list's refresh or load-more state. The paging fields are
 * set before each request and read again when its reply arrives, so a second request sent before
 * that reply would overwrite them. Each row links to its studio, its package details, a confirmed
 * cancel request and the payment screen.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.ComboPendingEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/****
 * 待履行合同Activity
 */
public class ComboPending extends AppActivity {
	/**
	 * Loading placeholder inflated in initViewStub and hidden by the first ComboPendingEvent this
	 * screen accepts, whether that reply succeeded or not.
	 */
	private ViewStub pending_LoadView;
	private PullToRefreshListView lv_combo_pending;
	private Context mContext;
	/**
	 * pageNum is the number of pages loaded so far, or the page being fetched during a load-more.
	 * page keeps pageNum's value from before the request so a failed or empty reply can roll it
	 * back. pageSize is the row count per page.
	 */
	private int page = 0, pageNum = 1, pageSize = 10;
	/**
	 * True while the outstanding request is a load-more; onEvent reads it to decide whether to
	 * clear pendings and how to end the load-more state.
	 */
	private boolean isLoadMore;
	private SharedPreferencesUtil sp;
	/**
	 * Status sent with every request and compared with the event's "status" value in onEvent.
	 */
	private String userName, pwd, type;
	private LayoutInflater inflater;
	private ComboService comboService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combo_pending);
		init();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh runs on every resume, including the first one after onCreate, so the list is
		// reloaded each time this screen comes back into view.
		lv_combo_pending.refresh();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initData();
	}

	/**
	 * 加载本地数据
	 */
	private void initData() {
		mContext = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// If decryption returns null, pwd stays null and is sent as null with every request.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if(decrypt != null){
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName", "");
		type = "1";
		inflater = LayoutInflater.from(mContext);
		comboService = new ComboService();
	}

	/**
	 * VIEW控件初始化
	 */
	private void initView() {
		// 返回
		initReturn();
		// 去服务中
		initInService();
		// 加载中
		initViewStub();
		// 列表
		initListView();
	}

	// 点击返回
	private void initReturn() {
		findViewById(R.id.ib_return).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initInService() {
		findViewById(R.id.inService).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), ComboInservice.class);
				startActivity(intent);
			}
		});
	}

	// 加载中
	private void initViewStub() {
		pending_LoadView = (ViewStub) findViewById(R.id.pending_LoadView);
		// After inflate() the stub's setVisibility is applied to the inflated layout, which is
		// what lets onEvent hide the loading view through pending_LoadView.
		if (!pending_LoadView.isShown()) {
			pending_LoadView.inflate();
			pending_LoadView.setVisibility(View.VISIBLE);
		}
	}

	// 列表
	private void initListView() {
		lv_combo_pending = (PullToRefreshListView) findViewById(R.id.lv_combo_pending);
		lv_combo_pending.setAdapter(adapter);
		lv_combo_pending
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						listRefresh();
					}
				});
		lv_combo_pending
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
		// A refresh keeps pageNum, so page equals pageNum and a failed refresh leaves the paging
		// unchanged.
		isLoadMore = false;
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
		// page keeps the last loaded page so onEvent can undo the increment. From pageNum 2 this
		// asks for page 3, and a failed or empty reply sets pageNum back to 2.
		page = pageNum;
		pageNum++;
		getDataList();
	}

	/**
	 * 加载数据
	 */
	private void getDataList() {
		if (isLoadMore) {
			// A load-more asks only for the next page, whose rows onEvent appends.
			comboService.getComboPending(userName,pwd,pageNum,pageSize,type);
		} else {
			// A refresh re-fetches everything loaded so far in one request from page 1. With
			// pageNum 3 and pageSize 10 it asks for one page of 30 rows, so the list keeps its
			// length after the clear in onEvent.
			comboService.getComboPending(userName,pwd,1,pageNum*pageSize,type);
		}
	}

	/**
	 * 接收数据
	 * 
	 * @param event
	 */
	public void onEvent(ComboPendingEvent event) {
		HashMap<String, Object> map = event.getMap();
		// ComboPending and ComboInservice both get this event; a reply for the other one's status is not ours.
		if (map != null && !type.equals(map.get("status"))) {
			return;
		}
		pending_LoadView.setVisibility(View.GONE);
		if (map != null) {
			// "statu" carries the result code, and only "1" is handled as success.
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>)map.get("PERSON_SIGN");
				// A refresh reply replaces the whole list because it holds every loaded page; a
				// load-more reply is appended.
				if (!isLoadMore) {
					pendings.clear();
				}
				if (newList != null && newList.size() != 0) {
					pendings.addAll(newList);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page is not counted, so the next load-more asks for the same page
					// number again.
					pageNum = page;
					adapter.notifyDataSetChanged();
					lv_combo_pending.setEmptyContent("亲，你无任何套餐记录!");
				}
				if (isLoadMore) {
					// A full page of pageSize rows calls onLoadMoreComplete(false), and a shorter
					// or missing page calls it with true; a refresh always passes false. For
					// example, 7 rows with pageSize 10 passes true.
					if (newList != null && newList.size() == pageSize) {
						lv_combo_pending.onLoadMoreComplete(false);
					} else {
						lv_combo_pending.onLoadMoreComplete(true);
					}
				} else {
					lv_combo_pending.onLoadMoreComplete(false);
				}
				lv_combo_pending.onRefreshComplete();
			} else {
				// On a non-"1" result the page count is rolled back and both loading states are
				// ended before the failure text is shown.
				pageNum = page;
				lv_combo_pending.onLoadMoreComplete(false);
				lv_combo_pending.onRefreshComplete();
				lv_combo_pending.setEmptyContent(getString(R.string.failtoget_data_fromenet));
			}
		} else {
			// A null map gets the same rollback but shows the network message instead.
			pageNum = page;
			lv_combo_pending.onLoadMoreComplete(false);
			lv_combo_pending.onRefreshComplete();
			lv_combo_pending.setEmptyContent(getString(R.string.net_canot_touse));
		}
	}

	/**
	 * 数据
	 */
	ArrayList<HashMap<String, Object>> pendings = new ArrayList<HashMap<String,Object>>();
	/**
	 * 适配器
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			Tag tag;
			// A recycled row keeps its Tag of child views, so findViewById runs only when a row
			// view is first inflated.
			if (view != null) {
				tag = (Tag) view.getTag();
			} else {
				view = inflater.inflate(R.layout.combo_pending_item, null);
				tag = new Tag();
				tag.ll_pending_std = (LinearLayout) view.findViewById(R.id.ll_pending_std);
				tag.iv_pending_header = (CycleImageView) view.findViewById(R.id.iv_pending_header);
				tag.tv_pending_stdname = (TextView) view.findViewById(R.id.tv_pending_stdname);
				tag.tv_pending_comboname = (TextView) view.findViewById(R.id.tv_pending_comboname);
				tag.tv_pending_price = (TextView) view.findViewById(R.id.tv_pending_price);
				tag.tv_pending_time = (TextView) view.findViewById(R.id.tv_pending_time);
				tag.tv_pending_predate = (TextView) view.findViewById(R.id.tv_pending_predate);
				tag.tv_pending_state = (TextView) view.findViewById(R.id.tv_pending_state);
				tag.ll_pending_details = (LinearLayout) view.findViewById(R.id.ll_pending_details);
				tag.lv_pending_details = (ListView) view.findViewById(R.id.lv_pending_details);
				tag.tv_pending_details = (TextView) view.findViewById(R.id.tv_pending_details);
				tag.tv_pending_cancle = (TextView) view.findViewById(R.id.tv_pending_cancle);
				tag.tv_pending_pay = (TextView) view.findViewById(R.id.tv_pending_pay);
				view.setTag(tag);
			}
			if(tag != null){
			// 直接取数据
			Map<String, Object> map = pendings.get(position);
			// 工作室中心类型
			final String studio_center_type = (String) map.get("STUDIO_CENTER_TYPE");
			// 图片
			String photo_url = (String) map.get("PHOTO_URL");
			// 诊所名字
			final String studioName = (String) map.get("STUDIO_NAME");
			// 诊所ID
			final String studioId = (String) map.get("SELL_STUDIO_ID");
			// 机构头像
			String org_photo_url = (String) map.get("ORG_PHOTO_URL");
			// 机构名字
			String org_name = (String) map.get("ORG_NAME");
			// 套餐名字
			final String package_name = (String) map.get("PACKAGE_NAME");
			// 套餐价格
			final String package_price = (String) map.get("PACKAGE_PRICE");
			// 支付宝
			String alipay_account = (String) map.get("ALIPAY_ACCOUNT");
			// 订单号
			final String order_no = (String) map.get("ORDER_NO");
			// 套餐描述
			final String package_introduction = (String) map.get("PACKAGE_INTRODUCTION");
			// 有效期
			String validity_time = (String) map.get("VALIDITY_TIME");
			// 订单生成时间
			String order_create_time = (String) map.get("ORDER_CREATE_TIME");
			// 订单状态
			String sign_status = (String) map.get("SIGN_STATUS");
			final String sign_contract_id = (String) map.get("SIGN_CONTRACT_ID");
			final String order_id = (String) map.get("ORDER_ID");
			final String packageId = (String) map.get("PACKAGE_ID");
			// Only types "1" and "2" set the header image and studio name and enable the studio
			// area. Any other value clears them and disables the studio area.
			if (!TextUtils.isEmpty(studio_center_type)&&studio_center_type.equals("1")) {
				ImageLoader.getInstance().displayImage(photo_url, tag.iv_pending_header);
				tag.tv_pending_stdname.setText(TextUtils.isEmpty(studioName)?"":studioName);
				tag.ll_pending_std.setEnabled(true);
			} else if(!TextUtils.isEmpty(studio_center_type)&&studio_center_type.equals("2")) {
				ImageLoader.getInstance().displayImage(photo_url, tag.iv_pending_header);
				tag.tv_pending_stdname.setText(TextUtils.isEmpty(studioName)?"":studioName);
				tag.ll_pending_std.setEnabled(true);
			} else {
				ImageLoader.getInstance().displayImage(null, tag.iv_pending_header);
				tag.tv_pending_stdname.setText("");
				tag.ll_pending_std.setEnabled(false);
			}
			tag.tv_pending_comboname.setText(!TextUtils.isEmpty(package_name)?package_name:"");
			tag.tv_pending_price.setText(!TextUtils.isEmpty(package_price)?"￥ "+package_price:"");
			tag.tv_pending_time.setText(TextUtils.isEmpty(validity_time)?"":validity_time);
			tag.tv_pending_predate.setText(TextUtils.isEmpty(order_create_time)?"":order_create_time);
			tag.tv_pending_state.setText(TextUtils.isEmpty(sign_status)?"":sign_status);
			// 点击诊所头像进入指定诊所
			tag.ll_pending_std.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					toStudioViewer(studioId);
				}
			});
			// Listeners are set again on every bind, so the buttons of a recycled row act on the
			// values captured for its current position.
			tag.tv_pending_details.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					toComboInfo(packageId,studioId);
				}
			});
			tag.tv_pending_cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final MyDialog dialog = new MyDialog(mContext);
					dialog.setTitle("提示：");
					dialog.setMessage("确定取消订单？");
					// The order is cancelled only after the user confirms with "是"; "否" just
					// closes the dialog.
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Cancle(sign_contract_id,order_id);
						}
					});
					dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			tag.tv_pending_pay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {				
					// The pay screen gets the order number, the package name as subject, the
					// introduction as body and the raw price string, without the "￥ " prefix that
					// is added for display.
					Intent intent = new Intent(mContext,MyPayActivity.class);
					intent.putExtra("orderno", order_no);
					intent.putExtra("subject", package_name);
					intent.putExtra("body", package_introduction);
					intent.putExtra("price", package_price);
					startActivity(intent);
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
			return pendings.get(position);
		}
		
		@Override
		public int getCount() {
			return pendings.size();
		}
	};
	
	/**
	 * Adapter初始化标签
	 */
	private class Tag {
		/**
		 * View holder stored as each row view's tag; getView fills it once per inflated row.
		 */
		LinearLayout ll_pending_std;
		CycleImageView iv_pending_header;
		TextView tv_pending_stdname;
		TextView tv_pending_comboname;
		TextView tv_pending_price;
		TextView tv_pending_time;
		TextView tv_pending_predate;
		TextView tv_pending_state;
		LinearLayout ll_pending_details;
		ListView lv_pending_details;
		TextView tv_pending_details;
		TextView tv_pending_cancle;
		TextView tv_pending_pay;
	}
	/**
	 * 取消合同
	 * @param sign_contract_id
	 * @param order_id
	 */
	private void Cancle(String sign_contract_id,String order_id){
		// Sends the login, contract id and order id to "mobilePersonCancelContract". Only a reply
		// whose "statu" parses to 1 reloads the list through refresh(); any other code or a
		// failure changes nothing on screen.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("signContractId",sign_contract_id);
		map.put("orderId",order_id);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobilePersonCancelContract",parm,1) {
			
			@Override
			public void onSuccess(Object reult) {
				HashMap<String,Object>result = (HashMap<String,Object>)reult;
				String statuStr = (String)result.get("statu");
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 1:
					lv_combo_pending.refresh();
					break;
				}
			}
			
			@Override
			public void onFail(Object reult) {
				
			}
		};
		ah.execute();	
	}
	
	private void toStudioViewer(String sellStudioId) {
		// The id from SELL_STUDIO_ID is passed as the "studioId" extra.
		Intent intent = new Intent(mContext, StudioViewer.class);
		intent.putExtra("studioId", sellStudioId);
		startActivity(intent);
	}
	
	private void toComboInfo(String packageId,String studioId) {
		// Passes the package and studio ids as the "packageId" and "studioId" extras.
		Intent combo_info = new Intent(mContext,ComboInfoActivity.class);
		combo_info.putExtra("packageId", packageId);
		combo_info.putExtra("studioId",studioId);
		startActivity(combo_info);
	}
}
