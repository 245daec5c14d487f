/*
 * Shows the user's family-doctor studios as a horizontal strip, with a detail panel for the
 * selected one, and opens consult, video, message or SMS screens for it. Setup reads the stored
 * credentials. It then either loads at once or opens a login dialog whose success reloads. Each
 * load calls the mobileRelationshipStudio service and passes the result to loadUpdateData. Two
 * tabs choose mode 5, which keeps only studios whose RELATIONSHIP_SOURCE is "5", or mode 0, which
 * keeps all of them. The adapter shares the studios list with the fragment, so each change to it
 * is followed by a notify call, and foucus_pos marks the highlighted item.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.Consulation;
import com.fenmebex.ykhealthhouse.activity.SendMessage;
import com.fenmebex.ykhealthhouse.activity.SendSMS;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ConsultorInfoService;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.DoctorBean;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.FreeVideoRequest;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Strip item clicks come back through OnItemClickLitener; initView registers the fragment with its
 * own adapter.
 */
public class FamilyDoctorFragment extends Fragment implements  OnItemClickLitener {

	private View view;
	private String userName;
	private String userId;
	private String password;
	private SharedPreferencesUtil sp;
	private Activity mActivity;
	/**
	 * One bean reused by every getConsultorInfo response, whose fields overwrite it before it is
	 * handed to FreeVideoRequest.
	 */
	private DoctorBean doctor = new DoctorBean();
	/**
	 * Current list mode: 5 for the first tab, 0 for the second. It starts at 5, so the first load
	 * is filtered.
	 */
	int type = 5;

	/**
	 * Studio rows from the server, each a map keyed by upper-case field names; MyAdapter holds
	 * this same list object.
	 */
	private ArrayList<HashMap<String, Object>> studios = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Every refresh resets to page 1 and asks for up to 100 rows, so only one page is ever
	 * requested.
	 */
	private int pageNum = 1;
	private int pageSize = 100;
	private ViewStub vsLoadView;
	private ConsultorInfoService mService;
	private HashMap<String, String> expertInfo = new HashMap<String, String>();
	private String isVideoOnline;
	private RecyclerView doctors;
	MyAdapter mAdapter;
	private final String TAG = getClass().getSimpleName();

	Handler mHandler = new Handler();
	/**
	 * Index in studios of the highlighted strip item. Each successful load resets it to 0, which
	 * matches the studio that load shows in the panel.
	 */
	int foucus_pos = 0;
	RadioButton menuRadio1,
	menuRadio2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_familydoctor, container, false);
		init();
		return view;
	}

	private void init() {

		mActivity = getActivity();
		sp = SharedPreferencesUtil.getInstance(mActivity);

		// If decryption returns null, password keeps its previous value, which is null on first
		// setup.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd",""));
		if (decrypt !=null){
			password = new String(decrypt);
		}
		userName = sp.getString("userName", "");
		userId = sp.getString("userId",  "");

		// Any exception from registration is only logged, and setup continues; onDestroy
		// unregisters.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName()+"    registerEventBus    error");
		}

		initView();
	}

	private void initView() {
		vsLoadView = (ViewStub) view.findViewById(R.id.vsLoadView);

     menuRadio1 = (RadioButton)view.findViewById(R.id.rb_menu1);
	 menuRadio2 = (RadioButton)view.findViewById(R.id.rb_menu2);

		// A ViewStub starts GONE, so isShown is false on first setup and the stub is inflated.
		// After that, setVisibility on the stub is forwarded to the inflated loading view, which
		// is how the rest of the class shows and hides it.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
			vsLoadView.setVisibility(View.VISIBLE);
		}
		// The strip, its adapter and the tab listeners are set up in both cases. When logged out,
		// a successful login reloads the data.
		if (!AppApplication.getInstance().isLogin()) {// 未登录
			vsLoadView.setVisibility(View.GONE);
			TextView t = (TextView) view.findViewById(R.id.tips);
			t.setVisibility(View.VISIBLE);
			t.setText("您还没有登录！");
			// The success listener reads the credentials again because the values read in init
			// were taken before the login.
			UserLoginService service = new UserLoginService(getActivity());
			service.setSuccessListener(new UserLoginService.SuccessListener() {
				@Override
				public void onSuccess() {
					vsLoadView.setVisibility(View.VISIBLE);
					studios.clear();
					
					byte[] decrypt = Encryption.Decrypt(sp.getString("pwd",""));
					if (decrypt !=null){
						password = new String(decrypt);
					}
					userName = sp.getString("userName", "");
					userId = sp.getString("userId", "");
					
					vsLoadView.setVisibility(View.VISIBLE);
					onRefresh();
				}
			});
			service.dialogLogin();
		} else {
			onRefresh();
		}
			
		// The first tab selects mode 5 and the second mode 0. switchMode ignores a click on the
		// tab that is already active.
		menuRadio1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(5);
			}
		});
		menuRadio2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode(0);
			}
		});

		doctors = (RecyclerView) view.findViewById(R.id.mydoctors);


		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// 设置布局管理器
		doctors.setLayoutManager(layoutManager);
		mAdapter = new MyAdapter(studios);
		doctors.setAdapter(mAdapter);
		mAdapter.setOnItemClickLitener(this);
		// On first setup type already equals 5, so this call changes nothing. The load is
		// started by onRefresh above, or after login.
		switchMode(type);
	}

	/**
	 * Changes the list mode only when it differs from type. Mode 0 hides the panel and reloads.
	 * Mode 5 also empties the strip first. Any other value is ignored.
	 */
	void switchMode(int mode)	{
		if (type != mode){
			switch (mode) {
				case 0: {
					type = 0;
					hiddenDocInfo();
					onRefresh();
					break;
				}
				case 5: {
					type = 5;
					hiddenList();
					hiddenDocInfo();
					onRefresh();
					break;
				}
			}
		}
	}

	/**
	 * Resets paging to the first page before fetching, so a refresh always replaces the list
	 * instead of appending to it.
	 */
	protected void onRefresh() {
		pageNum = 1;
		getStudioData();
	}

	/**
	 * Turns a relationship-studio response into the strip, tab state and panel. Example: in mode 5
	 * with three rows whose sources are "5", "0", "5", the list keeps the first and third rows,
	 * and the first is highlighted and shown. If no row has source "5", the panel shows the
	 * empty-doctor text instead. A null map means the request failed.
	 */
	private void loadUpdateData(HashMap<String, Object> map)	{
		if (map != null) {
			ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>) map.get("RELATION_SHIP_STUDIO");
			// A missing or empty list leaves studios untouched and only shows the empty tip.
			if (newList != null && newList.size() != 0) {
				studios.clear();
				foucus_pos = 0;
				if (type == 5){
					for (HashMap<String,Object> studio : newList) {
						if ( "5".equals( (String)studio.get("RELATIONSHIP_SOURCE") ))
							studios.add(studio);
					}
					if (studios.size() == 0) {
						menuRadio1.setChecked(true);
						menuRadio2.setChecked(false);
						loadDocInfo(null);
					} else {
						menuRadio1.setChecked(true);
						menuRadio2.setChecked(false);
						loadDocInfo(studios.get(0));
					}
				}
				else {
					for (HashMap<String,Object> studio : newList) {
						studios.add(studio);
					}
					menuRadio1.setChecked(false);
					menuRadio2.setChecked(true);
					// newList is non-empty on this path and all its rows are copied, so get(0)
					// always has an item.
					loadDocInfo(studios.get(0));
				}
				mAdapter.notifyDataSetChanged();
				TextView t = (TextView) view.findViewById(R.id.tips);
				t.setVisibility(View.GONE);
			}
			else {
				TextView t = (TextView) view.findViewById(R.id.tips);
				t.setText(R.string.health_familydoctor_empty);
				t.setVisibility(View.VISIBLE);

			}
		}
		else	{
			TextView t = (TextView) view.findViewById(R.id.tips);
			t.setVisibility(View.VISIBLE);
			t.setText("网络请求失败");
		}
		// The loading view is hidden on every path: failure, empty result or data.
		vsLoadView.setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mService == null) {
			mService = new ConsultorInfoService();
		}
	}
	/**
	 * Looks up one studio's expert through mobilePageStudio, then acts on the reply. With type 1
	 * it fills the shared doctor bean and starts a free video request. With any other type it
	 * opens SendSMS with the expert info wrapped in a MyParcel.
	 */
	public void getConsultorInfo(final String studioId, final String expertId, final int type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", password);
		map.put("studioId", studioId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// onFail is empty, so a failed lookup gives the user no visible response.
		AsyncHttp ah = new AsyncHttp("mobilePageStudio", parm, 1) {
			@Override
			public void onFail(Object reult) {
			}

			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) reult;

				String statuStr = (String) map.get("statu");
				byte status = Byte.parseByte(statuStr);
				// Only status 1 leads to any action; every other status is ignored.
				switch (status) {
					case 1:
						expertInfo = (HashMap<String, String>) map.get("studio");
						if (map != null && "1".equals(map.get("statu"))) {
							isVideoOnline = expertInfo.get("isVideoOnline");
							doctor.setID(expertId);
							doctor.setNAME(expertInfo.get("name"));
							doctor.setHEAD_URL(expertInfo.get("photoUrl"));
							doctor.setEXPERT_TYPE_NAME(expertInfo.get("expertTypeName"));
							doctor.setHOSPITAL(expertInfo.get("hospital"));
							doctor.setDEPARTMENT(expertInfo.get("department"));
							doctor.setTECHNICAL(expertInfo.get("technicalTitle"));
							doctor.setSPECIALTY(expertInfo.get("specialty"));
							doctor.setONLINE_STATE("1".equals(expertInfo.get("isVideoOnline")) ? "在线" : "离线");
							doctor.setINTRODUCTION(expertInfo.get("introduction"));
							doctor.setSTUDIO_ID(studioId);
							// expertId and receiverId are added so that SendSMS finds them inside
							// the receiver map.
							expertInfo.put("expertId", expertId);
							expertInfo.put("receiverId", studioId);

							// Here type is the parameter (1 for video, 0 for SMS), not the field
							// that holds the list mode.
							if (type == 1) {
								FreeVideoRequest.request(mActivity, doctor);
							}
							else {
								if (expertInfo != null) {
									// 发送短信
									Intent toSendSMStoAdmin = new Intent(
											mActivity, SendSMS.class);
									Bundle bundle = new Bundle();
									MyParcel parm = new MyParcel();
									HashMap<String, Object> contractListMap = new HashMap<String, Object>();
									contractListMap.put("receiver", expertInfo);
									parm.setMap(contractListMap);
									bundle.putParcelable("bundleContractList",	parm);
									toSendSMStoAdmin.putExtra("intentBundle",bundle);
									startActivity(toSendSMStoAdmin);
								}
							}
						}
						break;
					default:
						break;
				}
			}
		};
		ah.execute();
	}


	/**
	 * Sends credentials, user id and paging to mobileRelationshipStudio. Both failure and success
	 * go to loadUpdateData, with failure passing null.
	 */
	public void getStudioData() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", password);
		map.put("userId", userId);
		// 分页和每页显示个数
		map.put("pagenum", pageNum);
		map.put("pagesize", pageSize);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileRelationshipStudio", parm, 1) {
			@Override
			public void onFail(Object reult) {
				loadUpdateData(null);
			}

			@Override
			public void onSuccess(Object reult) {
				loadUpdateData((HashMap<String, Object>) reult);
			}
		}.execute();

	}

	/**
	 * Empties the shared list and tells the adapter, so the strip is blank until the next load
	 * fills it.
	 */
	void hiddenList() {
		studios.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides both the detail card and the empty-text view, leaving the panel area blank while a
	 * reload runs.
	 */
	void hiddenDocInfo()	{
		View root = view.findViewById(R.id.doctor_item);
		TextView informationview = (TextView) view
				.findViewById(R.id.tv_empty);
		informationview.setVisibility(View.GONE);
		root.setVisibility(View.GONE);
	}

	/**
	 * Fills the detail card from one studio row and binds the four action buttons to that studio.
	 * A null row only shows the empty-doctor text.
	 */
	void loadDocInfo(HashMap<String, Object> data){
		View root = view.findViewById(R.id.doctor_item);
		TextView tv1 = (TextView) view
				.findViewById(R.id.tv_studio_name);
		TextView tv2 = (TextView) view
				.findViewById(R.id.tv_grade);
		TextView tv3 = (TextView) view
				.findViewById(R.id.tv_hospital);
		TextView tv4 = (TextView) view
				.findViewById(R.id.tv_specialty);

		TextView tv5 = (TextView) view
				.findViewById(R.id.tv_department);
		final String studioId;
		final String studioName;
		final String photoUrl;
		final String doctorName;
		final String studioDep;
		final String doctorGrade;
		final String orgName;
		final String expertId;
		String isOnline;
		LinearLayout tv_toconsult = (LinearLayout) view.findViewById(R.id.tv_toconsult_1);
		LinearLayout tv_tovideo = (LinearLayout) view.findViewById(R.id.tv_tovideo_1);
		LinearLayout tv_tomessage = (LinearLayout) view.findViewById(R.id.tv_tomessage_1);
		LinearLayout tv_tosms = (LinearLayout) view.findViewById(R.id.tv_tosms_1);
		// On this path the card's visibility is not changed, so the card keeps whatever state it
		// had before.
		if (data == null)	{
			TextView e = (TextView) view
					.findViewById(R.id.tv_empty);
			e.setText("无签约医生");
			e.setVisibility( View.VISIBLE);

		}
		else	{
			studioId = (String) data.get("STUDIO_ID");
			studioName = (String) data.get("STUDIO_NAME");
			photoUrl = (String) data.get("PHOTO_URL");
			doctorName = (String) data.get("EXPERT_NAME");
			studioDep = null;
			doctorGrade = (String) data.get("TECHNICAL_TITLE");
			orgName = (String) data.get("PARENT_ORG_NAME");
			isOnline = (String) data.get("IS_VEDIO_ONLINE");
			expertId = (String) data.get("EXPERT_MEMBER_ID");

			tv1.setText(studioName);
			tv2.setText(doctorGrade);
			tv3.setText(orgName);
			// Specialty gets its prefix only when the value is present and non-empty; otherwise
			// the field is cleared, so text from a previously shown studio is not left behind.
			if (data.get("SPECIALTY") != null
					&& !data.get("SPECIALTY").equals("")) {

				tv4.setText("擅长：" + ((String) data.get("SPECIALTY"))
						.trim());
			} else {
				tv4.setText("");
			}
			root.setVisibility(View.VISIBLE);
			// Only an IS_VEDIO_ONLINE value of exactly "1" shows the video button. Any other
			// value, including a missing one, shows the SMS button instead, so exactly one of the
			// two is visible.
			if (!TextUtils.isEmpty(isOnline) && isOnline.equals("1")) {
				tv_tovideo.setVisibility(View.VISIBLE);
				tv_tosms.setVisibility(View.GONE);
			} else {
				tv_tovideo.setVisibility(View.GONE);
				tv_tosms.setVisibility(View.VISIBLE);
			}
			// Each call replaces all four listeners, and each listener captures this row's values,
			// so the buttons always act on the studio shown most recently.
			tv_toconsult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent toconsultintent = new Intent(mActivity,Consulation.class);
					Bundle toconsultbundle = new Bundle();
					toconsultbundle.putString("studioId", studioId);
					toconsultbundle.putString("studioImg", photoUrl);
					toconsultbundle.putString("studioName",studioName);
					toconsultbundle.putString("doctorName", doctorName);
					toconsultbundle.putString("studioDep", studioDep);
					toconsultbundle.putString("doctorGrade", doctorGrade);
					toconsultbundle.putString("studioOrg", orgName);
					toconsultintent.putExtras(toconsultbundle);
					startActivity(toconsultintent);
				}
			});
			tv_tovideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (doctor != null) {
						getConsultorInfo(studioId, expertId, 1);
					}
				}
			});
			tv_tomessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A message needs a studio id as receiver, so the click does nothing when the
					// id is null or empty.
					if (!TextUtils.isEmpty(studioId)) {
						// 发送留言
						Intent tv_tomessageintent = new Intent(mActivity, SendMessage.class);
						tv_tomessageintent.putExtra("receiverId", studioId);
						tv_tomessageintent.putExtra("studioName", studioName);
						tv_tomessageintent.putExtra("name", doctorName);
						tv_tomessageintent.putExtra("flag", "1");
						startActivity(tv_tomessageintent);
					}
				}
			});
			tv_tosms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getConsultorInfo(studioId,expertId,0);
				}
			});
						
		}
	}

	/**
	 * Shows the clicked studio in the panel and moves the highlight to it. Example: with
	 * foucus_pos 0, a click on item 2 rebinds item 0 without the highlight, sets foucus_pos to 2,
	 * then rebinds item 2 with it.
	 */
	@Override
	public void onItemClick(View itemView, int pos) {
		Object o = itemView.getTag();
		if (o instanceof ViewHolder) {
			ViewHolder vh = (ViewHolder) o;
			// The root tag is the row map that onBindViewHolder stored, and its "pos" entry was
			// written there during binding.
			HashMap<String, Object> data = (HashMap<String, Object>)vh.root.getTag();
			loadDocInfo(data);
			mAdapter.notifyItemChanged(foucus_pos);
			foucus_pos = (Integer) data.get("pos");
			mAdapter.notifyItemChanged(foucus_pos);
		}
	}


	/**
	 * Horizontal strip adapter that draws each studio as an avatar with its studio and doctor
	 * names, and highlights the row at foucus_pos.
	 */
	public class MyAdapter extends RecyclerView.Adapter<ViewHolder>	{
		private ArrayList<HashMap<String, Object>> mDataset = new ArrayList<HashMap<String, Object>>();

		// 提供一个合适的构造函数
		public MyAdapter(ArrayList<HashMap<String, Object>> dataset) {
			// Keeps the caller's list itself rather than a copy, so the fragment's clear and add
			// calls change what the adapter shows.
			mDataset = dataset;
		}

		// 创建新视图（由布局管理器调用）
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// 创建一个新视图
			View convertView = View.inflate(parent.getContext(), R.layout.healthhouse_consultor_item, null);
			// Views inflated with a null parent have no layout params, so wrap-content in both
			// directions is set here to size each item to its content.
			ActionBar.LayoutParams params = new ActionBar.LayoutParams (ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			// 视图持有者
			ViewHolder vh = new ViewHolder(convertView);
			vh.avator = (CycleImageView) convertView.findViewById(R.id.iv_pic);
			vh.studio_name = (TextView) convertView.findViewById(R.id.tv_studio);
			vh.doctor_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.root = (View)convertView.findViewById(R.id.citem);
			// convertView is also the holder's itemView, because the constructor passes it to
			// super; the click paths read the holder back through this tag.
			convertView.setTag(vh);
			return vh;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}



		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position ) {
			HashMap<String,Object> data = mDataset.get(position);
			// Writes the bound position into the row map so the click handler and onItemClick can
			// recover it later.
			data.put("pos", position);
			String studioName = (String) data.get("STUDIO_NAME");
			String doctorName = (String) data.get("EXPERT_NAME");
			String photoUrl = (String) data.get("PHOTO_URL");
			viewHolder.root.setTag(data);
			viewHolder.studio_name.setText( studioName);
			viewHolder.doctor_name.setText(doctorName);
			ImageLoader.getInstance().displayImage(photoUrl, viewHolder.avator);

			// The highlighted item gets a 6-pixel border and full opacity; every other item has no
			// border and 0.2 alpha, so the selection stands out.
			if (foucus_pos == position) {
				// Item is in selected state
				viewHolder.itemView.setSelected(true);
				viewHolder.avator.setBorderWidth(6);
				viewHolder.avator.setBorderColor(getResources().getColor(R.color.common_scroller));
				viewHolder.avator.setAlpha(1.0f);
			}
			else {
				viewHolder.itemView.setSelected(false);
				viewHolder.avator.setBorderWidth(0);
				viewHolder.avator.setAlpha(.2f);
			}
			viewHolder.root.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));

			viewHolder.avator.setTag(position);

			// A new listener is set on every bind. It reads the position from the row map instead
			// of capturing position, so it reports the row's last bound index.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener!=null) {
						ViewHolder vh = (ViewHolder)v.getTag();
						HashMap<String,Object> data = (HashMap<String,Object>)vh.root.getTag();
						mListener.onItemClick(v, (Integer)data.get("pos")  );
					}
				}
			});

		}


		// 返回数据集的大小
		@Override
		public int getItemCount() {
			return mDataset.size();
		}

		OnItemClickLitener mListener;
		public void setOnItemClickLitener( OnItemClickLitener mOnItemClickLitener) {
			mListener = mOnItemClickLitener;
		}
	}

	/**
	 * Its view fields are filled by onCreateViewHolder, not by the constructor.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		View root;
		CycleImageView avator;
		TextView doctor_name,  studio_name;
		public ViewHolder(View root) {
			super(root);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the EventBus registration made in init.
		EventBus.getDefault().unregister(this);
	}
}
