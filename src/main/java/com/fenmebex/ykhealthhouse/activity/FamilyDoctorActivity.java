/*
 * Shows the logged-in user's family-doctor studios and the details of one selected studio. Studio
 * records come back page by page from the "mobileMyInfoPageStudioList" request in getStudioData,
 * built with credentials from shared preferences. loadUpdateData replaces or extends the shared
 * studios list, which backs both the pull-to-refresh list and the horizontal RecyclerView strip.
 * The first studio, or a tapped one in the strip, fills the detail panel through loadDocInfo. If
 * no user is logged in, a login dialog runs first, and the list refreshes only after the login
 * succeeds.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.SignStudioDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.StringUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FamilyDoctorActivity extends MainActivity {
	private final String TAG = getClass().getSimpleName();
	private View btn_tdcy, btn_ckxy, btnToconsult,btn_to_family;
	private TextView tv_number, tv_hotline, tv_org_name;
	private TextView tv_studio_name, tv_doctor_name, tv_org_address,tv_specialty;
	private SharedPreferencesUtil sp;
	/**
	 * Read from shared preferences in init, and read again after a login succeeds. Every page
	 * request sends all three.
	 */
	private String password, userName, userId;
	private View ib_common_return;
	private View not_sign;
	private PullToRefreshListView listView;
	/**
	 * One list instance is shared by the list adapter and every MyAdapter, so clearing or
	 * appending here changes both views' data.
	 */
	private ArrayList<HashMap<String, Object>> studios = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set by the refresh and load-more listeners. loadUpdateData reads it to choose between
	 * replacing studios and appending to it.
	 */
	private boolean isLoadMore;
	/**
	 * pageNum counts from 1 and only goes up on load-more. pageSize is sent with each request and
	 * is also the size of a full page.
	 */
	private int pageNum = 1, pageSize = 10;
	/**
	 * Loading indicator, shown while a request is pending and hidden at the end of loadUpdateData.
	 */
	private ViewStub vsLoadView;
	private View help;
	private ImageView ib_common_help;
	private RecyclerView doctors;
	/**
	 * Stays null until the first non-empty page arrives. After that it is replaced on every
	 * non-empty page.
	 */
	MyAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_doctor);
		initMainView();
		// If registration throws, the error is only logged, so init still runs and the screen
		// still builds.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		init();
	}
	/**
	 * Index in studios of the highlighted item in the horizontal strip. onBindViewHolder compares
	 * each position against it.
	 */
	int foucus_pos= 0; 
	/**
	 * Assigns tab radio buttons that are not declared in this class, so they come from
	 * MainActivity.
	 */
	private void initMainView() {
		healthWiki = (RadioButton) findViewById(R.id.rb_health_wiki);
		healthHospital = (RadioButton) findViewById(R.id.rb_health_hospital);
		familydoctor = (RadioButton) findViewById(R.id.rb_family_doctor);
		healthService = (RadioButton) findViewById(R.id.rb_health_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		sp = SharedPreferencesUtil.getInstance(getBaseContext());
		// The stored password is encrypted. If Decrypt returns null, password keeps its earlier
		// value, which is null on first run.
		byte[] tmp = Encryption.Decrypt(sp.getString("pwd", ""));
		if (tmp != null)
			password = new String(tmp);
		userName = sp.getString("userName", "");
		userId = sp.getString("userId", "");
		initView();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the return button's listener, so both paths end in the same finish
		// call.
		ib_common_return.performClick();
	}

	private void initView() {
		btn_tdcy = findViewById(R.id.btn_tdcy);
		btn_ckxy = findViewById(R.id.btn_ckxy);
		btnToconsult = findViewById(R.id.tv_toconsult);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_hotline = (TextView) findViewById(R.id.tv_hotline);
		tv_org_name = (TextView) findViewById(R.id.tv_org_name);
		tv_specialty = (TextView) findViewById(R.id.tv_specialty);
		tv_studio_name = (TextView) findViewById(R.id.tv_studio_name);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_org_address = (TextView) findViewById(R.id.tv_org_address);
		ib_common_return = findViewById(R.id.ib_common_return);
		ib_common_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		not_sign = findViewById(R.id.not_sign);
		findViewById(R.id.btn_to_sign).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getBaseContext(),CommunityActivity.class);
						startActivity(i);
					}
				});
		btn_to_family = findViewById(R.id.btn_to_family);
		btn_to_family.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),SignFamilyActivity.class);
				startActivity(i);
			}
		});
		// Both views start hidden. loadUpdateData shows one of them once it knows whether any
		// studio exists.
		not_sign.setVisibility(View.GONE);
		btn_to_family.setVisibility(View.GONE);
		help = findViewById(R.id.help);
		TextView help_3 = (TextView) findViewById(R.id.help_3);
		help_3.setText(Html.fromHtml(getString(R.string.help_3)));
		ib_common_help = (ImageView) findViewById(R.id.ib_common_help);
		ib_common_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the help overlay and swaps the icon: the _p image while it is open, the
				// _n image while it is closed.
				if (help.getVisibility() == View.GONE) {
					help.setVisibility(View.VISIBLE);
					ib_common_help.setImageResource(R.drawable.help_icon_p);
				} else {
					help.setVisibility(View.GONE);
					ib_common_help.setImageResource(R.drawable.help_icon_n);
				}
			}

		});
		// The OK and No buttons inside the overlay both re-click the help icon. The overlay is
		// visible at that point, so the toggle closes it.
		View.OnClickListener cancler = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ib_common_help.performClick();
			}
		};
		findViewById(R.id.help_ok).setOnClickListener(cancler);
		findViewById(R.id.help_no).setOnClickListener(cancler);
		// Starts closed with the matching icon, so the first tap on the help icon opens the
		// overlay.
		help.setVisibility(View.GONE);
		ib_common_help.setImageResource(R.drawable.help_icon_n);

		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		// A ViewStub can be inflated only once. The isShown check guards the inflate, and the stub
		// is made visible so the indicator shows at start.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
			vsLoadView.setVisibility(View.VISIBLE);
		}
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh resets to replace mode and asks for page 1.
				isLoadMore = false;
				pageNum = 1;
				getStudioData(1);
			}
		});
		listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more switches to append mode and asks for the next page. For example, after
				// page 1 the request is for page 2.
				isLoadMore = true;
				pageNum++;
				getStudioData(pageNum);
			}
		});
		// The adapter field is set at construction, so it already exists when initView runs.
		listView.setAdapter(adapter);
				
		doctors = (RecyclerView) findViewById(R.id.mydoctors);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Lays the studio avatars out in a single horizontal row.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		doctors.setLayoutManager(layoutManager);
		
		// Without a login the indicator is hidden and a not-logged-in tip is shown. The studio
		// request waits for the login dialog's success callback.
		if (!AppApplication.getInstance().isLogin()) {
			vsLoadView.setVisibility(View.GONE);
			TextView t = (TextView) findViewById(R.id.tips);
			t.setVisibility(View.VISIBLE);
			t.setText("您还没有登录！");
			new UserLoginService(this)
					.setSuccessListener(new UserLoginService.SuccessListener() {

						@Override
						public void onSuccess() {
							vsLoadView.setVisibility(View.VISIBLE);
							// 登陆成功
							studios.clear();
							// Credentials are read from preferences again because the login has
							// just stored new ones. The values read in init would be stale.
							byte[] tmp = Encryption.Decrypt(sp.getString("pwd",
									""));
							if (tmp != null)
								password = new String(tmp);
							userName = sp.getString("userName", "");
							userId = sp.getString("userId", "");
							vsLoadView.setVisibility(View.VISIBLE);
							onRefresh();
						}
					}).dialogLogin();
		} else {
			onRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the indicator, resets pageNum and asks the list to refresh. The page-1 fetch itself is
	 * made by the refresh listener set in initView.
	 */
	protected void onRefresh() {
		vsLoadView.setVisibility(View.VISIBLE);
		pageNum = 1;
		listView.refresh();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	/**
	 * Reloads only when the intent's "tag" extra equals SignInformation's simple class name. Any
	 * other or missing tag leaves the list as it is.
	 */
	private void getIntentData(Intent intent) {
		if (SignInformation.class.getSimpleName().equals(
				intent.getStringExtra("tag"))) {
			onRefresh();
		}
	}

	/**
	 * Builds the request map from the stored credentials, with num as "pagenum" and the fixed
	 * pageSize. Success and failure both go to loadUpdateData, and failure passes null.
	 */
	private void getStudioData(int num) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", password);
		map.put("userId", userId);
		map.put("pagenum", num);
		map.put("pagesize", pageSize);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileMyInfoPageStudioList", parm, 1) {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				loadUpdateData((HashMap<String, Object>) result);
			}

			@Override
			public void onFail(Object result) {
				loadUpdateData(null);
			}
		}.execute();
	}

	@SuppressWarnings("unchecked")
	private void loadUpdateData(HashMap<String, Object> map) {
		if (map != null) {
			ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>) map
					.get("studios");
			if (newList == null || newList.size() == 0) {
				// Only a refresh clears on an empty page. An empty load-more page leaves earlier
				// rows and the current detail panel untouched.
				if (!isLoadMore) {
					studios.clear();
					adapter.notifyDataSetChanged();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					loadDocInfo(null);
				}
				// If no studio exists after this page, the sign-up prompt replaces the family
				// button.
				if (studios.size() == 0) {
					btn_to_family.setVisibility(View.GONE);
					not_sign.setVisibility(View.VISIBLE);
				}
				listView.onLoadMoreComplete(true);
			} else {
				if (!isLoadMore) {
					studios.clear();
				}
				studios.addAll(newList);
				adapter.notifyDataSetChanged();
				if(studios.size() == 0){
					loadDocInfo(null);
					btn_to_family.setVisibility(View.GONE);
					not_sign.setVisibility(View.VISIBLE);
				}else{
					// A new adapter is built over the shared studios list for every non-empty
					// page. The detail panel and the highlight are reset to the first studio.
					foucus_pos = 0;
					mAdapter = new MyAdapter(studios);
					doctors.setAdapter(mAdapter);
					loadDocInfo(studios.get(0));
					not_sign.setVisibility(View.GONE);
					btn_to_family.setVisibility(View.VISIBLE);
				}
				// A short page, for example 7 of 10 rows, passes true. Only a full page of 10
				// passes false, and that is the only case where a further page can exist.
				if (newList.size() < pageSize) {
					listView.onLoadMoreComplete(true);
				} else {
					listView.onLoadMoreComplete(false);
				}
			}
			// Any response that arrives, even an empty one, hides the tip, including the
			// not-logged-in tip shown before login.
			findViewById(R.id.tips).setVisibility(View.GONE);
		} else {
			// On failure the rows already loaded are kept, and the tip shows a failure message
			// instead.
			TextView t = (TextView) findViewById(R.id.tips);
			t.setVisibility(View.VISIBLE);
			t.setText("网络请求失败");
			listView.onLoadMoreComplete(true);
		}
		// Runs on every path, so the pull header and the loading indicator always finish.
		listView.onRefreshComplete();
		vsLoadView.setVisibility(View.GONE);
	}
    /**
     * Fills the detail panel from one studio record and points its three buttons at that studio. A
     * null record blanks the texts and detaches the buttons' listeners.
     */
    private void loadDocInfo(HashMap<String, Object> data){
		if (data != null) {
			String studioId = (String) data.get("STUDIO_ID");
			String doctorName = (String) data.get("EXPERT_NAME");
			String studioName = (String) data.get("STUDIO_NAME");
			String photoUrl = (String) data.get("PHOTO_URL");
			String orgName = (String) data.get("MOM_NAME");
			String specialty = (String) data.get("SERVICE_TEAM_INTRO");
			String orgAddress = (String) data.get("ADDRESS");
			String serviceName = (String) data.get("SERVICE_TEAM_NAME");
			String telePhone = (String) data.get("TELEPHONE");
			String personCnt = (String) data.get("SERVICE_PERSON_CNT");
			// Empty names fall back to the doctor's name plus a suffix. For example, if
			// SERVICE_TEAM_NAME is empty and EXPERT_NAME is "X", the panel shows "X的服务团队".
			if(StringUtil.isEmpty(studioName)){
				studioName = doctorName+"的工作室";
			}
			if(StringUtil.isEmpty(serviceName)){
				serviceName = doctorName+"的服务团队";
			}
			if(StringUtil.isEmpty(specialty))
				specialty="";
			// The team-intro label is always prefixed. An empty intro leaves just the label, the
			// same text the null branch sets.
			specialty="团队介绍："+specialty;
			tv_number.setText(personCnt+"人");
			tv_hotline.setText(telePhone);
			tv_org_name.setText(orgName);
			tv_specialty.setText(specialty);
			tv_doctor_name.setText(doctorName);
			tv_org_address.setText(orgAddress);
			tv_studio_name.setText(serviceName);

			// The studio id goes in the default tag and the team name under the R.id.auto_focus
			// key. The listener reads both back from the view, so a later call that re-tags the
			// button changes what it opens.
			btn_tdcy.setTag(studioId);
			btn_tdcy.setTag(R.id.auto_focus,serviceName);
			btn_tdcy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = (String) v.getTag();
					String title = (String)v.getTag(R.id.auto_focus);
					new SignStudioDialog(FamilyDoctorActivity.this).showStudio(title,id);
				}
			});
			// The services URL travels as the button's tag and is passed as "url" to
			// ExamReportAvtivity, with this activity's simple name as "tag".
			btn_ckxy.setTag(data.get("SERVICES_URL"));
			btn_ckxy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(),
							ExamReportAvtivity.class);
					i.putExtra("tag", FamilyDoctorActivity.class.getSimpleName());
					i.putExtra("url", (String) v.getTag());
					startActivity(i);
				}
			});
			
			
			// Extras for Consulation. Department and grade are not in the record, so they are sent
			// as empty strings.
			Bundle bundle = new Bundle();
			bundle.putString("studioId", studioId);
			bundle.putString("studioImg", photoUrl);
			bundle.putString("studioName", studioName);
			bundle.putString("doctorName", doctorName);
			bundle.putString("studioDep", "");
			bundle.putString("doctorGrade", "");
			bundle.putString("studioOrg", orgName);
			btnToconsult.setTag(bundle);
			btnToconsult.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					Object obj = view.getTag() ;
					if(obj!=null&&obj instanceof Bundle)
					{
						Intent toconsultintent = new Intent(getBaseContext(),
								Consulation.class);
						toconsultintent.putExtras((Bundle)obj);
						startActivity(toconsultintent);
					}
				}
				
			});
		}else{
			tv_number.setText("");
			tv_hotline.setText("");
			tv_org_name.setText("");
			tv_studio_name.setText("");
			tv_doctor_name.setText("");
			tv_org_address.setText("");
			tv_specialty.setText("团队介绍：");
			// Without a studio the buttons get no listener, so a tap on them does nothing.
			btn_tdcy.setOnClickListener(null);
			btn_ckxy.setOnClickListener(null);
			btnToconsult.setOnClickListener(null);
		}
    	
    }
	
	/**
	 * Row adapter for the pull-to-refresh list, sized by studios. getItem returns null and
	 * getItemId returns 0, so rows are reached only through studios by position.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return studios.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A row view is inflated only when none is recycled. Its looked-up children are cached
			// in a Holder stored as the view's tag.
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),
						R.layout.family_doctor_list_item, null);
				holder = new Holder();
				holder.btn_tdcy = convertView.findViewById(R.id.btn_tdcy);
				holder.btn_ckxy = convertView.findViewById(R.id.btn_ckxy);
				holder.btnToconsult = convertView.findViewById(R.id.tv_toconsult);
				holder.iv_head = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.tv_hotline = (TextView) convertView
						.findViewById(R.id.tv_hotline);
				holder.tv_org_name = (TextView) convertView
						.findViewById(R.id.tv_org_name);
				holder.tv_studio_name = (TextView) convertView
						.findViewById(R.id.tv_studio_name);
				holder.tv_doctor_name = (TextView) convertView
						.findViewById(R.id.tv_doctor_name);
				holder.tv_org_address = (TextView) convertView
						.findViewById(R.id.tv_org_address);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Reads the same record keys as loadDocInfo and uses the same empty-name fallbacks.
			Map<String, Object> map = studios.get(position);
			String studioId = (String) map.get("STUDIO_ID");
			String doctorName = (String) map.get("EXPERT_NAME");
			String studioName = (String) map.get("STUDIO_NAME");
			String photoUrl = (String) map.get("PHOTO_URL");
			String orgName = (String) map.get("MOM_NAME");
			String signName = (String) map.get("NAME");
			String serviceName = (String) map.get("SERVICE_TEAM_NAME");
			String telePhone = (String) map.get("TELEPHONE");
			String personCnt = (String) map.get("SERVICE_PERSON_CNT");
			if(StringUtil.isEmpty(studioName)){
				studioName = doctorName+"的工作室";
			}
			if(StringUtil.isEmpty(serviceName)){
				serviceName = doctorName+"的服务团队";
			}

			holder.tv_number.setText(personCnt+"人");
			holder.tv_hotline.setText(telePhone);
			holder.tv_org_name.setText(orgName);
			holder.tv_doctor_name.setText(doctorName);
			holder.tv_org_address.setText(signName);
			holder.tv_studio_name.setText(serviceName);
			// The image loader fetches PHOTO_URL into the row's head image.
			ImageLoader.getInstance().displayImage(photoUrl, holder.iv_head);

			// Tags and listeners are set again on every bind, so a recycled row acts on the record
			// at its current position.
			holder.btn_tdcy.setTag(studioId);
			holder.btn_tdcy.setTag(R.id.auto_focus,serviceName);
			holder.btn_tdcy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = (String) v.getTag();
					String title = (String)v.getTag(R.id.auto_focus);
					new SignStudioDialog(FamilyDoctorActivity.this).showStudio(title,id);
				}
			});
			holder.btn_ckxy.setTag(map.get("SERVICES_URL"));
			holder.btn_ckxy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(),
							ExamReportAvtivity.class);
					i.putExtra("tag", FamilyDoctorActivity.class.getSimpleName());
					i.putExtra("url", (String) v.getTag());
					startActivity(i);
				}
			});
			Bundle bundle = new Bundle();
			bundle.putString("studioId", studioId);
			bundle.putString("studioImg", photoUrl);
			bundle.putString("studioName", studioName);
			bundle.putString("doctorName", doctorName);
			bundle.putString("studioDep", "");
			bundle.putString("doctorGrade", "");
			bundle.putString("studioOrg", orgName);
			holder.btnToconsult.setTag(bundle);
			holder.btnToconsult.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					Object obj = view.getTag() ;
					if(obj!=null&&obj instanceof Bundle)
					{
						Intent toconsultintent = new Intent(getBaseContext(),
								Consulation.class);
						toconsultintent.putExtras((Bundle)obj);
						startActivity(toconsultintent);
					}
				}
				
			});
			return convertView;
		}

		class Holder {
			private View btn_tdcy, btn_ckxy,btnToconsult;
			private ImageView iv_head;
			private TextView tv_number, tv_hotline, tv_org_name;
			private TextView tv_studio_name, tv_doctor_name, tv_org_address;
		}
	};
	
	/**
	 * Its fields are not set by the constructor. onCreateViewHolder fills them right after
	 * building it.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		CycleImageView avator;
		TextView doctor_name , studio_name;
		View root;
		public ViewHolder(View root) {
			super(root);
		}
	}
	
	/**
	 * Keeps the list reference it is given, not a copy, so changes to studios show after
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
		private ArrayList<HashMap<String, Object>> mDataset = new ArrayList<HashMap<String, Object>>();		
		public MyAdapter(ArrayList<HashMap<String, Object>> dataset) {
			mDataset = dataset;
		}

		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each strip item is inflated without a parent and given wrap-content size in both
			// directions.
			View convertView = View.inflate(parent.getContext(), R.layout.healthhouse_consultor_item, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,  ActionBar.LayoutParams.WRAP_CONTENT);
			
			convertView.setLayoutParams(params);
			ViewHolder vh = new ViewHolder(convertView);
			vh.avator = (CycleImageView) convertView.findViewById(R.id.iv_pic);
			vh.studio_name = (TextView) convertView.findViewById(R.id.tv_studio);
			vh.doctor_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.root = convertView.findViewById(R.id.citem);
			// The ViewHolder is stored as the item view's tag so the click listener can get the
			// holder back from the clicked view.
			convertView.setTag(vh);
			return vh;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			HashMap<String, Object> data = mDataset.get(position);
			// Writes the bound position into the shared record under "pos". The click handler
			// reads it from there to learn which item became focused.
			data.put("pos",position);
			String studioName = (String) data.get("STUDIO_NAME");
			String doctorName = (String) data.get("EXPERT_NAME");
			String photoUrl = (String) data.get("PHOTO_URL");
			String serviceName = (String) data.get("SERVICE_TEAM_NAME");
			viewHolder.root.setTag(data);
			if(StringUtil.isEmpty(serviceName)){
				serviceName = doctorName+"的服务团队";
			}
			
			viewHolder.doctor_name.setText(serviceName);
			viewHolder.studio_name.setText(studioName);
			
			ImageLoader.getInstance().displayImage(photoUrl, viewHolder.avator);
			
			// The focused item gets a 6-width border, full opacity and a white background. Every
			// other item gets no border, 0.2 opacity and a light gray background.
			if(foucus_pos == position){
				viewHolder.itemView.setSelected(true);
				viewHolder.avator.setBorderWidth(6);
				viewHolder.avator.setBorderColor(getResources().getColor(R.color.common_scroller));
				viewHolder.avator.setAlpha(1);
				viewHolder.root.setBackgroundResource(R.color.white);
			}else{
				viewHolder.itemView.setSelected(false);
				viewHolder.avator.setBorderWidth(0);
				viewHolder.avator.setAlpha((float) 0.2);
				viewHolder.root.setBackgroundResource(R.color.common_light_gray);
			}
			// A fade-in animation is attached on each bind, so items fade in as they are bound.
			viewHolder.root.setAnimation(AnimationUtils.loadAnimation(getBaseContext(),android.R.anim.fade_in));
			viewHolder.avator.setTag(position);
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Gets the holder from the view's tag and the record from its root's tag. It
					// then fills the detail panel, moves foucus_pos to the record's "pos", and
					// rebinds every item so the highlight moves.
					ViewHolder vh = (ViewHolder)v.getTag();
					HashMap<String, Object> data = (HashMap<String, Object>) vh.root.getTag();
					loadDocInfo(data);
					foucus_pos = (Integer) data.get("pos");
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			// Sized by the shared list, so it matches studios at each notify.
			return mDataset.size();
		}
	}
}
