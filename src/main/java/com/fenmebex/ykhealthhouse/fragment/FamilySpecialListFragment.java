/*
 * Loads the signed-in user's special health archive records, or another user's when an otherUserId
 * argument is given, and shows them as a list the user can tap. createView binds the views, then
 * init reads the stored user name and decrypts the stored password, and getData posts both to the
 * mobileSpecialList request. The request callbacks hide the loading view. They then either fill
 * the shared list and pass it to showListView, or show a hint text chosen by the returned status.
 * Tapping a row opens FamilyHeathListDetailActivity with that record's archive id and its two
 * status values.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.FamilyHeathListDetailActivity;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户端——亲情账号——亲人——亲人档案——专项档案记录
 */
public class FamilySpecialListFragment extends BaseFragment {
	private Context context;
	private SharedPreferencesUtil sp;
	private String userName;
	private String pwd;
	/**
	 * Each successful response replaces the records here; the adapter and click handler read this
	 * same list.
	 */
	private ArrayList<FileRecord> list = new ArrayList<FileRecord>();
	final int REQUEST_CODE = 1;
	
	// 查看档案时带过来的参数
	private String otherUserId;
	private String userId;

	private LinearLayout fm_ll_show;
	private TextView fm_tv_hint;
	private ViewStub vsLoadView;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.family_special_record, null);
		fm_ll_show = (LinearLayout) view.findViewById(R.id.fm_ll_show);
		fm_tv_hint = (TextView) view.findViewById(R.id.fm_tv_hint);
		vsLoadView = (ViewStub)view.findViewById(R.id.vsLoadView);
		// init must run before getData because it fills userName, pwd and otherUserId, which
		// getData puts into the request map.
		init();
		getData();
		return view;
	}
	
	private void init() {
		context = getActivity();
		//小数据存储,要考虑到数据的安全
		sp = SharedPreferencesUtil.getInstance(getActivity());
		userName = sp.getString("userName", "");
		// When Decrypt returns null, pwd stays null, and getData still sends the pwd key with a
		// null value.
		byte [] b = Encryption.Decrypt(sp.getString("pwd", ""));
		if(b!=null){
			pwd = new String(b);
		}
		
		// getArguments() must be non-null, so the fragment has to be created with a Bundle. A
		// missing otherUserId comes back as null, which getData treats like an empty one.
		otherUserId = getArguments().getString("otherUserId");
		userId      = getArguments().getString("userId");
		// Before inflation the stub is not shown, so this inflates the loading layout. Later
		// setVisibility calls on the stub are forwarded by ViewStub to the inflated view, which is
		// how the callbacks hide it.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
	}

	private void getData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// Only a non-empty otherUserId is sent; without it the request carries only the
		// credentials.
		if(!TextUtils.isEmpty(otherUserId)){
			map.put("otherUserId", otherUserId);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileSpecialList", parm, REQUEST_CODE) {
			@Override
			public void onFail(Object reult) {
				// A failed request hides both the loading view and the list area, leaving only the
				// hint text visible.
				vsLoadView.setVisibility(View.GONE);
				fm_ll_show.setVisibility(View.GONE);
				fm_tv_hint.setVisibility(View.VISIBLE);
				fm_tv_hint.setText("网络服务不可用");
			}

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String)resultMap.get("statu");
				vsLoadView.setVisibility(View.GONE);
				// statu must be a decimal string in byte range. For example, "1" selects the list
				// branch, while "2" or any other unlisted value falls through to default, which
				// only hides the loading view.
				byte status = Byte.parseByte(statuStr);
				switch (status) {
					case 0:
						fm_ll_show.setVisibility(View.GONE);
						fm_tv_hint.setVisibility(View.VISIBLE);
						fm_tv_hint.setText("无网络连接");
						break;
					case 1:
						fm_ll_show.setVisibility(View.VISIBLE);
						fm_tv_hint.setVisibility(View.GONE);
						@SuppressWarnings("unchecked")
						ArrayList<Map<String, Object>> list2 = (ArrayList<Map<String, Object>>) resultMap
								.get("speciallist");
						// The list is cleared before refilling, so a repeated response replaces
						// the rows rather than appending. With an empty or missing speciallist the
						// list stays empty, showListView is not called, and the list area is still
						// made visible.
						list.clear();
						if ((list2 != null) && (list2.size() != 0)) {
							for (int i = 0; i < list2.size(); i++) {
								FileRecord record = new FileRecord();
								Map<String, Object> map2 = list2.get(i);
								// hbp, dia, date and specArchiveId are read with toString(), so
								// every row must contain them. The two status fields are only cast
								// and may be null.
								record.setHbp(map2.get("hbp").toString());
								record.setDia(map2.get("dia").toString());
								record.setDate(map2.get("date").toString());
								record.setSpecArchiveId(map2.get("specArchiveId").toString());
								record.setHbpStatu((String)map2.get("hbpStatu"));
								record.setDiaStatu((String)map2.get("diaStatu"));
								list.add(record);
							}
							showListView(list);
						}
						break;
					case 3:
						fm_ll_show.setVisibility(View.GONE);
						fm_tv_hint.setVisibility(View.VISIBLE);
						fm_tv_hint.setText("未录入专项健康档案");
						break;
					case 4:
						fm_ll_show.setVisibility(View.GONE);
						fm_tv_hint.setVisibility(View.VISIBLE);
						fm_tv_hint.setText("您尚未绑定佑康卡，无法查看专项档案！");
						break;
					default:
				}
			}

		};
		ah.execute();
	}

	/**
	 * 显示专项档案记录列表，点击条目进入档案详情
	 * @param list
	 */
	private void showListView(ArrayList<FileRecord> list) {
		// A null or empty list skips everything, so no adapter or click listener is set in that
		// case.
		if ((list != null) && (list.size() > 0)) {
			ListView listview = (ListView) view.findViewById(
					R.id.family_special_list);

			// The resource id 0 is never used because getView inflates each row itself. The
			// adapter is backed by the list passed in, so its row order matches the indices used
			// in onItemClick.
			ArrayAdapter<FileRecord> adapter = new ArrayAdapter<FileRecord>(
					context, 0, list) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					final FileRecord fileRecord = list.get(position);
					// Each call inflates a fresh row and ignores convertView, so rows are not
					// reused while scrolling.
					View view = View.inflate(getActivity(),
							R.layout.family_special_record_item, null);
					TextView file_record_1 = (TextView) view
							.findViewById(R.id.file_record_1);
					ImageView file_record_2 = (ImageView) view
							.findViewById(R.id.file_record_2);
					ImageView file_record_3 = (ImageView) view
							.findViewById(R.id.file_record_3);
					TextView file_record_4 = (TextView) view
							.findViewById(R.id.file_record_4);
					file_record_1.setText(fileRecord.getDate());
					// Only the exact string "1" selects show_list; any other value shows
					// show_nolist, including a null status.
					if ("1".equals(fileRecord.getHbpStatu())) {
						file_record_2.setImageResource(R.drawable.show_list);
					} else {
						file_record_2.setImageResource(R.drawable.show_nolist);
					}
					if ("1".equals(fileRecord.getDiaStatu())) {
						file_record_3.setImageResource(R.drawable.show_list);
					} else {
						file_record_3.setImageResource(R.drawable.show_nolist);
					}
					file_record_4.setText("查看档案");
					return view;
				}
			};
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes straight into list, which holds the rows in the same order
					// the adapter shows them.
					FileRecord record = list.get(position);
					Intent intent = new Intent(getActivity(),
							FamilyHeathListDetailActivity.class);
					intent.putExtra("specArchiveId", list.get(position).getSpecArchiveId());
					intent.putExtra("hbpStatu", list.get(position).getHbpStatu());
					intent.putExtra("diaStatu", list.get(position).getDiaStatu());
					startActivity(intent);
				}
			});
		}
	}

}
