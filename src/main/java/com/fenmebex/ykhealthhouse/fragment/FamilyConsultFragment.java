/*
 * Shows a paged, pull-to-refresh list of consultation records for one studio and opens a detail
 * screen when a row is tapped. createView inflates the layout, then init registers with EventBus,
 * reads the stored credentials and sends the first request, and initView wires the refresh and
 * load-more listeners. Each request goes through AskingListService, and its answer comes back as
 * an AskingListEvent handled by onEvent. onEvent merges the rows into the studios list, which the
 * inner adapter reads directly. The fields page, pageNum and isLoadMore carry state from a request
 * to its event, so an empty or failed load-more can roll pageNum back.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.AskingDetailActivity;
import com.fenmebex.ykhealthhouse.appservice.AskingListService;
import com.fenmebex.ykhealthhouse.event.AskingListEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyConsultFragment extends BaseFragment implements
		View.OnClickListener {

	private final String TAG = getClass().getSimpleName();
	PullToRefreshListView lv_hospital_house;
	/**
	 * The value pageNum had before the latest load-more or refresh, which onEvent restores when a
	 * load-more fails or returns nothing.
	 */
	private int page = 0;
	/**
	 * The adapter holds this same list object, so clearing or appending here and then calling
	 * notifyDataSetChanged is how the list view updates.
	 */
	ArrayList<HashMap<String,String>> studios=new ArrayList<HashMap<String, String>>();
	private Context context;
	SharedPreferencesUtil sp;
	private String userName;
	private String pwd;
	
	ViewStub vsLoadView;
	/**
	 * Count of pages shown so far, starting at 1. A load-more raises it before its request is
	 * sent.
	 */
	int pageNum = 1;
	int pageSize = 10;
	AskingListService service;
	FamilyConsultAdapter adapter;
	/**
	 * Tells onEvent whether to append incoming rows (true) or replace the whole list (false).
	 */
	private boolean isLoadMore;
	String allStudioId;
        
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.family_consult_list, null);
			context = getActivity();
		lv_hospital_house = (PullToRefreshListView) view
				.findViewById(R.id.lv_hospital_house);

		init();
		initView();
		return view;
	}

	private void init() {
		try {
			EventBus.getDefault().register(this);
			Log.i(TAG, getClass().getSimpleName() + " register EventBus");
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		
		sp = SharedPreferencesUtil.getInstance(getActivity());
		userName = sp.getString("userName","");
		// If decryption returns null, pwd stays null and is still sent with every request.
		byte[] decryptedPwd = Encryption.Decrypt(sp.getString("pwd",""));
		if (decryptedPwd != null)
			pwd = new String(decryptedPwd);
		// The fragment must be created with arguments; if getArguments returns null, this line
		// throws a NullPointerException.
		allStudioId=getArguments().getString("studioId");
		isLoadMore = false;
		adapter=new FamilyConsultAdapter(studios);
		lv_hospital_house.setAdapter(adapter);
		service = new AskingListService();
		// isLoadMore is false here, so the first result replaces the list.
		service.getAskingList(userName, pwd, pageNum,pageSize,  allStudioId);
		
		
	}

	private void initView() {
		lv_hospital_house
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						listRefresh();
					}
				});
		lv_hospital_house
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isLoadMore = true;
						// Example: with pageNum 2, page becomes 2 and pageNum becomes 3, so page 3
						// is requested. An empty or failed answer sets pageNum back to 2.
						page = pageNum;
						pageNum++;
						getDataList();
					}
				});

	}

	protected void listRefresh() {
		isLoadMore = false;
		// A refresh leaves pageNum as it is. Setting page to the same value means an empty answer
		// restores nothing.
		page = pageNum;
		if (pageNum < 1) {
			pageNum = 1;
		}
		getDataList();
	}

	protected void getDataList() {
		if (isLoadMore) {
			// Example: with pageNum 3 and pageSize 10, a refresh requests page 1 with 30 rows,
			// while a load-more requests page 3 with 10 rows.
			service.getAskingList(userName, pwd, pageNum,pageSize,  allStudioId);
		} else {
			// a refresh reloads every page loaded so far in a single request
			service.getAskingList(userName, pwd, 1, pageNum * pageSize,  allStudioId);
		}
	}
	/**
	 * The answer map carries "statu" and "cstList". A null map is treated as no network, and any
	 * status other than "1" as a failed fetch. Both cases end the refresh and load-more spinners.
	 */
	public void onEvent(AskingListEvent event) {
		  HashMap<String, Object> map=event.getMap();
		    if(map != null)
		    {			  
		      String statu = (String) map.get("statu");
		      if ("1".equals(statu)) {			    	  
		
		    	ArrayList<HashMap<String, String>> newList=(ArrayList<HashMap<String, String>>) map.get("cstList");
		    	if(newList==null || newList.size()==0){
		    		// An empty answer undoes the page advance made by a load-more.
		    		pageNum=page;
		    		if (!isLoadMore) {
		    			studios.clear();
		    			adapter.notifyDataSetChanged();
		    		}
		    		lv_hospital_house.setEmptyContent("没有咨询历史");
		    	}else{
		    		if (!isLoadMore)
						studios.clear();
					studios.addAll(newList);
		    		adapter.notifyDataSetChanged();
		    	}
		    	// Load-more stays enabled only when exactly the requested number of rows arrive. Fewer
		    	// rows, or a null list, marks the end.
		    	if (newList!=null && newList.size()==(isLoadMore ? pageSize : pageNum * pageSize))
		    		lv_hospital_house.onLoadMoreComplete(false);
		    	else
		    		lv_hospital_house.onLoadMoreComplete(true);
				// Called on every branch, so the pull-to-refresh spinner stops whichever kind of
				// request produced this event.
				lv_hospital_house.onRefreshComplete();
		      }else{
		    	  // Only a load-more has moved pageNum forward, so only it is rolled back.
		    	  if (isLoadMore) pageNum = page;
		    	  lv_hospital_house.onLoadMoreComplete(false);
		    	  lv_hospital_house.onRefreshComplete();
		    	  lv_hospital_house.setEmptyContent(getString(R.string.failtoget_data_fromenet));
		      }
		    }else{
		    	  if (isLoadMore) pageNum = page;
		    	  lv_hospital_house.onLoadMoreComplete(false);
		    	  lv_hospital_house.onRefreshComplete();
		    	  lv_hospital_house.setEmptyContent(getString(R.string.net_canot_touse));
		    }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Pairs with the register call in init. Without it, EventBus would keep this destroyed
		// fragment and still call onEvent.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onClick(View v) {
		
	}
	
	class FamilyConsultAdapter extends BaseAdapter{
		private List<HashMap<String, String>> list;
		
		public FamilyConsultAdapter(List<HashMap<String, String>> alist){
			list=alist;
		}
		@Override
		public int getCount() {
			return list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {			
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.family_consult_list_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_asking_content);
				holder.askBy = (TextView) convertView.findViewById(R.id.tv_ask_by);
				holder.askTime = (TextView) convertView.findViewById(R.id.tv_ask_time);
				holder.hasPic = (ImageView) convertView.findViewById(R.id.is_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> hashMap = list.get(position);
			String askingContent = hashMap.get("content");
			String isAudio=hashMap.get("isAudio");
			String isPic=hashMap.get("isPic");
			// An audio consultation with no text shows a fixed label and gets an audio icon at the
			// left of the text.
			if("true".equals(isAudio)){
				if(TextUtils.isEmpty(askingContent))
					holder.textView.setText("音频咨询");
				else
					holder.textView.setText(askingContent);
					Drawable drawable=getResources().getDrawable(R.drawable.is_audio);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.textView.setCompoundDrawables(drawable, null, null, null);
			}else{
				holder.textView.setText(askingContent);
					// Recycled rows may still carry the audio icon from an earlier row, so it is
					// cleared here.
					holder.textView.setCompoundDrawables(null, null, null, null);
			}
			
			if("true".equals(isPic))
			{
				holder.hasPic.setVisibility(View.VISIBLE);
				
			}else
			{
				// INVISIBLE keeps the icon's space, so text alignment does not change between
				// rows.
				holder.hasPic.setVisibility(View.INVISIBLE);
			}
			
			holder.askBy.setText("咨询者：" + "自己");
			String askTime = hashMap.get("askTime");
			holder.askTime.setText(String.format("提问于：%s", askTime));

			// A fresh listener is set on every bind, so the captured position always matches the
			// row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String consultationId = list.get(position).get(
							"consultationId");					
					 Intent toDetailintent = new Intent(context, AskingDetailActivity.class);
					 toDetailintent.putExtra("consultationId", consultationId);
					 toDetailintent.putExtra("userName", userName);
					 toDetailintent.putExtra("pwd", pwd);
					 startActivity(toDetailintent);
				}
			});
			return convertView;
		}
		
	}
		
	class ViewHolder {
		TextView textView, askBy, askTime;
		ImageView hasPic;
	}
	
}
