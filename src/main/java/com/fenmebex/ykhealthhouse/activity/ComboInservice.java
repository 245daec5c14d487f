/*
 * Lists the user's service packages that the server returns for status type "5", with
 * pull-to-refresh and load-more paging. initData loads the stored user name and decrypted
 * password; the list's listeners call listRefresh or listLoadMore, and getDataList sends
 * ComboService.getComboPending. onEvent takes the ComboPendingEvent, drops replies whose status
 * differs from type, then replaces or extends inservices and notifies the inline adapter. Each
 * row's getView picks its action button from SIGN_STATUS and, for running packages, the end date,
 * and wires buttons to evaluation, detail, consultation, guide and studio screens or to a
 * confirm-completion request.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.ComboPendingEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ComboInservice extends AppActivity {
	
	private ViewStub inservice_LoadView;
	private PullToRefreshListView lv_combo_inservice;

	private LayoutInflater inflater;
	private ComboService comboService;
	private Context mContext;
	private SharedPreferencesUtil sp;
	private String userName,pwd,type;
	
	/**
	 * page keeps the pageNum in force before the latest request, so an empty or failed reply can
	 * restore it; pageNum counts the pages loaded so far, starting at 1.
	 */
	private int page = 0;
	private int pageNum = 1;
	private int pageSize = 10;
	private boolean isLoadMore;
	/*套餐列表*/
	ArrayList<HashMap<String, Object>> inservices = new ArrayList<HashMap<String, Object>>();
	/**
	 * Adapter over inservices; every bind rereads the map at that position, so any change to the
	 * list must be followed by notifyDataSetChanged.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Tag tag = null;
			// A recycled row already carries its Tag from the first inflation, so the child
			// lookups are skipped.
			if (convertView != null) {
				view = convertView;
				tag = (Tag)convertView.getTag();
			} else {
				view = inflater.inflate(R.layout.combo_inservice_item, null);
				tag = new Tag();
				tag.ll_inservice_std = (LinearLayout) view.findViewById(R.id.ll_inservice_std);
				tag.iv_inservice_header = (CycleImageView) view.findViewById(R.id.iv_inservice_header);
				tag.tv_inservice_stdname = (TextView) view.findViewById(R.id.tv_inservice_stdname);
				tag.tv_inservice_comboname = (TextView) view.findViewById(R.id.tv_inservice_comboname);
				tag.tv_inservice_price = (TextView) view.findViewById(R.id.tv_inservice_price);
				tag.tv_inservice_time = (TextView) view.findViewById(R.id.tv_inservice_time);
				tag.tv_inservice_predate = (TextView) view.findViewById(R.id.tv_inservice_predate);
				tag.tv_inservice_enddate = (TextView) view.findViewById(R.id.tv_inservice_enddate);
				tag.tv_inservice_state = (TextView) view.findViewById(R.id.tv_inservice_state);
				tag.tv_inservice_eval = (TextView) view.findViewById(R.id.tv_inservice_eval);
				tag.tv_inservice_over = (TextView) view.findViewById(R.id.tv_inservice_over);
				tag.tv_inservice_details = (TextView) view.findViewById(R.id.tv_inservice_details);
				tag.tv_inservice_counsel = (TextView) view.findViewById(R.id.tv_inservice_counsel);
				tag.tv_inservice_guide = (TextView) view.findViewById(R.id.tv_inservice_guide);
				view.setTag(tag);
			}
			
			if (tag != null) {
				Map<String, Object> map = inservices.get(position);
				final String photo_url = (String)map.get("PHOTO_URL");							//头像
				final String studioName = (String)map.get("STUDIO_NAME");					 	 	//医生名
				final String studioId = (String)map.get("SELL_STUDIO_ID");						//跳转医生信息
				String technical_title = (String)map.get("TECHNICAL_TITLE");			   	    //科室
				String expert_age = (String)map.get("EXPERT_AGE");
				final String order_id = (String)map.get("ORDER_ID");							//订单号
				String org_name = (String)map.get("ORG_NAME");			 					  	//医院名字
				final String package_name = (String)map.get("PACKAGE_NAME");			   	 	//套餐名
				String package_price = (String)map.get("PACKAGE_PRICE");				   	 	//套餐价格
				String validity_time = (String)map.get("VALIDITY_TIME");				 		//套餐时长
				String order_create_time = (String)map.get("ORDER_CREATE_TIME");		   		//订单时间
				String pack_service_end_time = (String)map.get("PACK_SERVICE_END_TIME");		//订单结束时间
				final String sign_status = (String)map.get("SIGN_STATUS");						//订单状态
				final String packageId = (String)map.get("PACKAGE_ID");							//详情ID
				final String sign_contract_id = (String)map.get("SIGN_CONTRACT_ID");			//结束ID
				final String eval_id = (String)map.get("EVAL_ID");								//评论ID
				final String studio_eval_count = (String)map.get("STUDIO_EVAL_COUNT");			//工作室评论数		
				
				ImageLoader.getInstance().displayImage(photo_url, tag.iv_inservice_header);
				tag.tv_inservice_stdname.setText(!TextUtils.isEmpty(studioName) ? studioName : "");
				tag.tv_inservice_comboname.setText(!TextUtils.isEmpty(package_name) ? package_name : "");
				tag.tv_inservice_price.setText(!TextUtils.isEmpty(package_price) ? "￥ " + package_price : "");
				tag.tv_inservice_time.setText(!TextUtils.isEmpty(validity_time) ? validity_time : "");
				tag.tv_inservice_predate.setText(!TextUtils.isEmpty(order_create_time) ? order_create_time : "");
				tag.tv_inservice_enddate.setText(!TextUtils.isEmpty(pack_service_end_time) ? "- " + pack_service_end_time : "");
				tag.tv_inservice_state.setText(!TextUtils.isEmpty(sign_status) ? sign_status : "");
				// Defaults are reset on every bind because a recycled row keeps whatever
				// visibility its previous item left; the status checks below then override them.
				tag.tv_inservice_state.setVisibility(View.VISIBLE);
				tag.tv_inservice_over.setVisibility(View.GONE);
				tag.tv_inservice_eval.setVisibility(View.GONE);
				//服务完成
				if (TextUtils.equals(sign_status, "服务完成")) {
					// Completed packages hide the status text and show only the evaluation button,
					// labelled by whether eval_id is present.
					tag.tv_inservice_state.setVisibility(View.GONE);
					tag.tv_inservice_over.setVisibility(View.GONE);
					tag.tv_inservice_eval.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(eval_id)) {
						tag.tv_inservice_eval.setText("评价详情");
					} else {
						tag.tv_inservice_eval.setText("去评价");
					}
				}
				if (TextUtils.equals(sign_status, "服务中")) {
					/**
					 * 设置逻辑  判断结束日期
					 */
					Long preDate = null;
					Long nowDate = null;
					Calendar c1=Calendar.getInstance();
					// Both the end date and today pass through the same yyyy-MM-dd format, so the
					// time of day is dropped before comparing.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					String nowDateStr = sf.format(c1.getTime());
					try {
						preDate = sf.parse(pack_service_end_time).getTime();
						nowDate = sf.parse(nowDateStr).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// If the end date is yesterday, nowDate > preDate and the confirm button
					// shows; if it is today the values are equal and the status text stays. A
					// ParseException leaves a value null, which also keeps the status text.
					if (nowDate != null && preDate != null && nowDate > preDate) {
						tag.tv_inservice_over.setText("确认服务完成");
						tag.tv_inservice_state.setVisibility(View.GONE);
						tag.tv_inservice_over.setVisibility(View.VISIBLE);
						tag.tv_inservice_eval.setVisibility(View.GONE);
					} else {
						tag.tv_inservice_state.setVisibility(View.VISIBLE);
						tag.tv_inservice_over.setVisibility(View.GONE);
						tag.tv_inservice_eval.setVisibility(View.GONE);
					}
				}

				//ListView item监听器
				tag.ll_inservice_std.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						toStudioViewer(studioId);
					}
				});
				
				//服务完成
				tag.tv_inservice_over.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Sends the contract and order ids with status "1"; only a reply statu of
						// 1 calls refresh() on the list, other values do nothing.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userName", userName);
						map.put("pwd", pwd);
						map.put("signContractId", sign_contract_id);
						map.put("orderId", order_id);
						map.put("status", "1");
						MyParcel parm = new MyParcel();
						parm.setMap(map);
						AsyncHttp ah = new AsyncHttp("mobilePersonCancelContract", parm, 1) {
							
							@Override
							public void onFail(Object reult) {
								
							}
							
							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(Object reult) {
								String statuStr = (String)((HashMap<String, Object>)reult).get("statu");
								byte status = Byte.parseByte(statuStr);
								switch (status) {
								case 1:
									lv_combo_inservice.refresh();
									break;
								default:
									break;
								}
							}
						};
						ah.execute();
					}
				});

				//评价
				tag.tv_inservice_eval.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// bizId carries the sign contract id. isPEval is true when this row has an
						// eval_id, isDEval when STUDIO_EVAL_COUNT parses to more than zero.
						Intent intent = new Intent(mContext, ComboEvaluateActivity.class);
						intent.putExtra("studioId", studioId);
						intent.putExtra("bizId", sign_contract_id);
						intent.putExtra("comboName", package_name);
						intent.putExtra("headUrl", photo_url);
						intent.putExtra("docName", studioName);
						intent.putExtra("docAge", expert_age);
						intent.putExtra("serviceType", "服务套餐");
						if (!TextUtils.isEmpty(eval_id)) {
							intent.putExtra("isPEval", true);
						} else {
							intent.putExtra("isPEval", false);
						}
						if (Integer.parseInt(studio_eval_count) > 0) {
							intent.putExtra("isDEval", true);
						} else {
							intent.putExtra("isDEval", false);
						}
						startActivity(intent);
					}
				});
				
				//详情
				tag.tv_inservice_details.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Running or awaiting-evaluation packages open ComboDoingActivity with the
						// sign contract id sent under the "packageId" key; any other status opens
						// ComboInfoActivity with the real package id.
						if (TextUtils.equals(sign_status, "服务中") || TextUtils.equals(sign_status, "待评价")) {
							Intent intent = new Intent(mContext, ComboDoingActivity.class);
							intent.putExtra("packageId", sign_contract_id);
							intent.putExtra("studioId", studioId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ComboInfoActivity.class);
							intent.putExtra("packageId", packageId);
							intent.putExtra("studioId", studioId);
							startActivity(intent);
						}
						
					}
				});
				//咨询
				tag.tv_inservice_counsel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent toconsultintent = new Intent(getApplicationContext(),
								Consulation.class);
						Bundle toconsultbundle = new Bundle();
						toconsultbundle.putString("studioId", studioId);
						toconsultbundle.putString("studioImg", photo_url);
						toconsultbundle.putString("studioName", studioName);
						// The studio name is sent as both studioName and doctorName.
						toconsultbundle.putString("doctorName", studioName);
						toconsultbundle.putString("studioDep", technical_title);
						toconsultbundle.putString("studioOrg", org_name);
						toconsultintent.putExtras(toconsultbundle);
						startActivity(toconsultintent);
					}
				});
				//健康导航
				tag.tv_inservice_guide.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, HealthGuideListActivity.class);
						intent.putExtra("studioId", studioId);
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
			return inservices.get(position);
		}
		
		@Override
		public int getCount() {
			return inservices.size();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combo_inservice);
		// init must precede initView: initData sets inflater, which getView needs once
		// initListView attaches the adapter.
		init();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate issues no request of its own; this refresh() call runs on every resume, the
		// first one included.
		lv_combo_inservice.refresh();
	}
	
	private void init() {
		initData();
	}
	
	private void initData() {
		mContext = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// If Decrypt returns null, pwd stays null and is sent as such. type "5" is both the
		// requested status and the filter onEvent applies to replies.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName", "");
		type = "5";
		inflater = LayoutInflater.from(mContext);
		comboService = new ComboService();
	}
	
	private void initView() {

		initReturn();
		initInService();
		initViewStub();
		initListView();
	}
	
	private void initReturn() {
		findViewById(R.id.ib_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ComboInservice.this.finish();
			}
		});
	}
	private void initInService() {
		findViewById(R.id.combo_pending).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), ComboPending.class);
				startActivity(intent);
			}
		});
	}
	
	private void initViewStub() {
		inservice_LoadView = (ViewStub) findViewById(R.id.inservice_LoadView);
		if (!inservice_LoadView.isShown()) {
			inservice_LoadView.inflate();
			inservice_LoadView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListView() {
		lv_combo_inservice = (PullToRefreshListView) findViewById(R.id.lv_combo_inservice);
		lv_combo_inservice.setAdapter(adapter);
		lv_combo_inservice.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				listRefresh();
			}
		});
		lv_combo_inservice.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				listLoadMore();
			}
		});
	}
	
	/**
	 * 刷新
	 */
	protected void listRefresh() {
		isLoadMore = false;
		page = pageNum;
		// Keeps pageNum at least 1 so the refresh size pageNum*pageSize never drops to zero or
		// below.
		if (pageNum < 1) {
			pageNum = 1;
		}
		getDataList();
	}
	
	/**
	 * 加载更多
	 */
	protected void listLoadMore() {
		// Load more saves the current count in page, then advances: from pageNum 1, page becomes 1
		// and page 2 of size 10 is requested. An empty reply sets pageNum back to 1.
		isLoadMore = true;
		page = pageNum;
		pageNum ++;
		getDataList();
	}
	
	private void getDataList() {
		if (isLoadMore) {
			comboService.getComboPending(userName, pwd, pageNum, pageSize, type);
		} else {
			// A refresh reloads everything shown so far in one request: after one load-more
			// pageNum is 2, so it asks for page 1 with size 20 instead of two pages of 10.
			comboService.getComboPending(userName, pwd, 1, pageNum*pageSize, type);
		}
	}
	
	public void onEvent(ComboPendingEvent event) {
		HashMap<String, Object> map = event.getMap();
		// ComboPending and ComboInservice both get this event; a reply for the other one's status is not ours.
		if (map != null && !type.equals(map.get("status"))) {
			return;
		}
		inservice_LoadView.setVisibility(View.GONE);
		if (map != null) {
			String statu = (String)map.get("statu");
			if ("1".equals(statu)) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>)map.get("PERSON_SIGN");
				// A refresh replaces the rows; a load-more appends to them.
				if (!isLoadMore) {
					inservices.clear();
				}
				if (newList == null || newList.size() == 0) {
					// An empty page rolls pageNum back so the next load-more asks for the same
					// page again.
					pageNum = page;
					lv_combo_inservice.setEmptyContent("亲，你无任何套餐记录!");
					adapter.notifyDataSetChanged();
				} else {
					inservices.addAll(newList);
					adapter.notifyDataSetChanged();
				}
				if (isLoadMore) {
					// Load-more passes true when the page came back empty or short of pageSize
					// (for example 7 rows of 10) and false for a full page; refreshes always pass
					// false.
					if (newList != null && newList.size() == pageSize) {
						lv_combo_inservice.onLoadMoreComplete(false);
					} else {
						lv_combo_inservice.onLoadMoreComplete(true);
					}
				} else {
					lv_combo_inservice.onLoadMoreComplete(false);
				}
				lv_combo_inservice.onRefreshComplete();
			} else {
				// A statu other than "1" shows the fetch-failure text, restores pageNum and ends
				// both the load-more and refresh states.
				lv_combo_inservice.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				pageNum = page;
				lv_combo_inservice.onLoadMoreComplete(false);
				lv_combo_inservice.onRefreshComplete();
			}
		} else {
			// A null map shows the network-unavailable text and restores pageNum the same way.
			lv_combo_inservice.setEmptyContent(getString(R.string.net_canot_touse));
			pageNum = page;
			lv_combo_inservice.onLoadMoreComplete(false);
			lv_combo_inservice.onRefreshComplete();
		}
	}
	
	private void toStudioViewer(String studioId) {
		Intent intent = new Intent(mContext, StudioViewer.class);
		intent.putExtra("studioId", studioId);
		startActivity(intent);
	}
	
	/**
	 * Holds one row's child views; stored on the row with setTag so recycled rows reuse them.
	 */
	private class Tag {
		TextView tv_inservice_details, tv_inservice_enddate, tv_inservice_eval, tv_inservice_over, 
			tv_inservice_comboname, tv_inservice_predate, tv_inservice_price, tv_inservice_state, 
			tv_inservice_stdname, tv_inservice_time, tv_inservice_counsel, tv_inservice_guide;
		CycleImageView iv_inservice_header;
		LinearLayout ll_inservice_std;
	}
}
