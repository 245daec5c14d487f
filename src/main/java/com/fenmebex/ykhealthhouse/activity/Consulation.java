/*
 * Lets a signed-in user compose a consultation question, optionally addressed to a chosen expert
 * studio, and browse their past consultations as a paged pull-to-refresh list. A question carries
 * text, optional help text, up to three images and recorded audio. Submitting runs
 * preparedPostConsulation, which starts one upload thread per attachment; each finished upload
 * posts SUBMIT_PREPARED_OK to mHandler, and postConsulation sends the question only once every
 * attachment has a relative URL. Server answers arrive through the EventBus onEvent methods, so
 * the activity registers in onCreate before any request and unregisters in onDestroy. The
 * selected-expert fields, isFREE and FEEAMT, the two page counters and the shared lists tie the
 * parts together, and changeUIMode switches between the form, the expert card and the list.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.adapter.GridImagesAdapter;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.AskingListService;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService.SuccessListener;
import com.fenmebex.ykhealthhouse.event.AskingListEvent;
import com.fenmebex.ykhealthhouse.event.PostConsulationEvent;
import com.fenmebex.ykhealthhouse.event.StudioListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.ImageUtilsHead;
import com.fenmebex.ykhealthhouse.utils.JsonUtils;
import com.fenmebex.ykhealthhouse.utils.JudgeNetState;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.StringUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnLoadMoreListener;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnRefreshListener;
import com.fenmebex.ykhealthhouse.view.RecordingView;
import com.fenmebex.ykhealthhouse.view.photoview.PhotoView;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnClickListener so that the title return button, the list and new-question buttons
 * and the submit button all go through onClick, which tells them apart by view id.
 */
public class Consulation extends Activity implements OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Holds "latitude,longitude" from the location listener and stays empty until a fix arrives.
	 * postConsulation sends it as the last argument, so a question posted before any fix sends an
	 * empty string.
	 */
	String ipAddr = "";
	private ViewStub vsUploading;
	private ViewStub vsLoading;
	private EditText submitContent;
	private EditText submitGetHelp;
	private Button submitComsure;
	private TextView common_title;
	private ImageButton common_return;
	private PullToRefreshListView consulation_list;
	private PopupWindow expertWindow;
	private PullToRefreshListView expert_list;
	private ViewStub window_vsLoadView;
	private View consulation;
	private HorizontalScrollView selectimg_horizontalScrollView;
	private GridView gv_galley;
	private View btn_asking_list;
	private View btn_new_message;
	private View specific_expert;
	// 推荐专家
	private TextView studio_name;
	private TextView doctor_name;
	private TextView studio_dep;
	private TextView doctor_grade;
	private TextView studio_org;
	private ImageView studio_img;
	private View not_gxys;
	private View zhiding_expert;
	private View cancelExpert;
	private TextView instructions;
	/**
	 * Extras of the current intent, refreshed by processExtraData. A non-null value means the
	 * screen was opened with a preset expert, and the default-studio callbacks in initExpert then
	 * leave the UI alone.
	 */
	private Bundle mBundle;
	/**
	 * Mode codes for changeUIMode. MODE_NONE only hides the two header buttons.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_ASKING = 1;
	static final int MODE_ASKING_SPECIFIC = 2;
	static final int MODE_LIST = 3;
	static final int MODE_ASKING_EXPERT = 4;

	/**
	 * findView ends in initExpert, which sends a request built from userName, pwd and userId. That
	 * is why the credentials are read from preferences before findView is called.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_free);
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// A null result from Decrypt leaves pwd unset (null). Later requests then pass null until
		// a login callback or REFRESH_LIST reads the preference again.
		byte[] pwdTemp = Encryption.Decrypt(sp.getString("pwd", ""));
		if (pwdTemp != null) {
			pwd = new String(pwdTemp);
		}
		userId = sp.getString("userId", "");
		userName = sp.getString("userName", "");
		askingListService = new AskingListService();
		findView();
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e1) {
			Log.i(TAG, this.getClass().getSimpleName() + "    registerEventBus    error");
		}
		InitLocation();
		submitComsure.setOnClickListener(this);
		btn_asking_list.setOnClickListener(this);
		btn_new_message.setOnClickListener(this);
		submitContent.addTextChangedListener(new TextWatcher() {
			/**
			 * 这个方法是得到文字变化前的东西,这里用不到!
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			/**
			 * 这个方法是得到文字正在变化的东西,这里用不到!
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			/**
			 * 这个方法是得到文字变化后的东西,这里用不到!
			 */
			@Override
			public void afterTextChanged(Editable editable) {

			}

		});

		// The grid and imagesAdapter share images_datas, so adding or clearing entries followed by
		// notifyDataSetChanged updates the thumbnails.
		imagesAdapter = new GridImagesAdapter(Consulation.this, images_datas);
		gv_galley.setAdapter(imagesAdapter);
		gv_galley.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The code treats the last cell as the add entry. In the offline state it asks for
				// network settings or a login. Otherwise it opens the picker while fewer than
				// three images are attached; with three attached it shows the limit toast.
				if (position == parent.getCount() - 1) {
					if ("off".equals(sp.getString("onlineState", "off"))) {
						if (!JudgeNetState.detect(Consulation.this)) {
							netStateSetting();
						} else {
							login();
						}
					} else {
						if (images_datas.size() < 3) {
							showImagePickDialog();
						} else {
							Toast.makeText(getApplicationContext(), "限制三张内", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Any other cell opens a full-screen dialog previewing the image from its
					// local_uri. The item_del button closes the dialog and does not touch
					// images_datas.
					@SuppressWarnings("unchecked")
					final HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
					final Dialog dialog = new Dialog(Consulation.this);
					View vg = LayoutInflater.from(getBaseContext()).inflate(R.layout.consult_chat_photoview, null);
					PhotoView pv = (PhotoView) vg.findViewById(R.id.pv_attach);
					Button del = (Button) vg.findViewById(R.id.item_del);
					del.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

					});
					ImageLoader.getInstance().displayImage(item.get("local_uri"), pv);
					dialog.setContentView(vg);
					Window win = dialog.getWindow();
					win.getDecorView().setPadding(0, 0, 0, 0);
					LayoutParams lp = win.getAttributes();
					lp.width = LayoutParams.FILL_PARENT;
					lp.height = LayoutParams.FILL_PARENT;
					win.setAttributes(lp);
					dialog.show();
				}
			}

		});
		// Setting pagenum back to 1 makes onEvent(AskingListEvent) clear the list before
		// appending, so a refresh replaces the rows instead of duplicating them.
		consulation_list.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				pagenum = 1;
				askingListService.getAskingList(userName, pwd, pagenum, pagesize);
			}
		});
		consulation_list.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page number moves forward before the request. If the server then returns an
				// empty page, onEvent(AskingListEvent) steps it back so the next load-more asks
				// for the same page.
				pagenum++;
				askingListService.getAskingList(userName, pwd, pagenum, pagesize);
			}
		});
		consulation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// 打开咨询详情，列表带有头部所以位置减一
				int pos = position - 1;
				// Guards against clicks on rows outside the data. For example, a click at position
				// 0 gives pos -1 and is ignored.
				if (pos < 0 || pos >= arg0.getCount()) {
					return;
				}
				// Index list directly, because the adapter's getItem returns null.
				String consultationId = list.get(pos).get("consultationId");
				Intent toDetailintent = new Intent(Consulation.this, AskingDetailActivity.class);
				toDetailintent.putExtra("consultationId", consultationId);
				toDetailintent.putExtra("userName", userName);
				toDetailintent.putExtra("pwd", pwd);
				startActivity(toDetailintent);
				// Clears the unread count locally so the new-reply marker disappears at once,
				// without fetching the list again.
				list.get(pos).put("noReadCount", "0");
				askingAdapter.notifyDataSetChanged();
			}

		});

		askingAdapter = new AskingListAdapter(list);
		consulation_list.setAdapter(askingAdapter);
		// When the list is empty, the compose form container is shown in its place.
		consulation_list.setEmptyView(consulation);

		// The recorder shares audios_datas, so the upload and post code read what it records from
		// that list.
		recorder.setDatas(audios_datas);

		// Inflates the uploading stub once and hides it. Later setVisibility calls on the stub
		// then act on the inflated overlay.
		if (!vsUploading.isShown()) {
			vsUploading.inflate();
			vsUploading.setVisibility(View.GONE);
		}
		// Runs last because it needs the views found above and may override the mode that
		// initExpert's callback sets.
		processExtraData();
	}

	/**
	 * Sets up the location client to request a fix every 1000 ms. The listener stops the client on
	 * every callback and restarts it only while ipAddr is still empty, so once a usable fix
	 * arrives the updates end.
	 */
	private void InitLocation() {
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true); // 可选，定位SDK内部是一个Service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
		option.setEnableSimulateGps(false); // 可选，设置是否需要过滤gps仿真结果，默认需要
		option.setIsNeedLocationDescribe(true); // 可选，是否需要位置描述信息，默认为不需要，即参数为false
		option.setIsNeedLocationPoiList(true); // 可选，是否需要周边POI信息，默认为不需要，即参数为false
		mLocationClient.setLocOption(option);
		// 注册位置监听器
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				mLocationClient.stop();
				Double w = location.getLatitude();
				Double j = location.getLongitude();
				int locType = location.getLocType();
				// Only GPS, network and offline fixes are accepted. Any other location type leaves
				// ipAddr as it was, so the check below restarts the search.
				if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeOffLineLocation) {
					ipAddr = w + "," + j;
				}
				if (TextUtils.isEmpty(ipAddr)) {
					mLocationClient.start();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("", true);
		// Resumes locating only when no fix has been stored yet. onPause stops the client, so
		// locating never runs while the screen is in the background.
		if (TextUtils.isEmpty(ipAddr)) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationClient.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so no onEvent runs against a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Looks up every view the other methods use. It must run before initExpert, which it calls at
	 * the end and which needs several of these fields.
	 */
	private void findView() {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_comm_return);
		submitContent = (EditText) findViewById(R.id.tv_content);
		submitGetHelp = (EditText) findViewById(R.id.tv_get_help);
		submitComsure = (Button) findViewById(R.id.btn_quick_search);
		btn_asking_list = this.findViewById(R.id.btn_asking_list);
		btn_new_message = this.findViewById(R.id.btn_new_message);

		studio_img = (ImageView) findViewById(R.id.studio_img);
		studio_name = (TextView) findViewById(R.id.studio_name);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		doctor_grade = (TextView) findViewById(R.id.doctor_grade);
		studio_org = (TextView) findViewById(R.id.studio_org);
		studio_dep = (TextView) findViewById(R.id.studio_dep);

		cancelExpert = this.findViewById(R.id.cancelExpert);
		not_gxys = this.findViewById(R.id.not_gxys);
		zhiding_expert = this.findViewById(R.id.zhiding);
		instructions = (TextView) findViewById(R.id.instructions);

		specific_expert = this.findViewById(R.id.expert);
		consulation = this.findViewById(R.id.consulation);
		consulation_list = (PullToRefreshListView) this.findViewById(R.id.consulation_list);
		selectimg_horizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.horizontalSV1);
		gv_galley = (GridView) this.findViewById(R.id.gv_images);
		recorder = (RecordingView) this.findViewById(R.id.recorder);

		vsUploading = (ViewStub) this.findViewById(R.id.vsUploading);

		vsLoading = (ViewStub) this.findViewById(R.id.vsLoading);

		initExpert();
	}

	/**
	 * Wires the three expert-panel buttons, then asks the server for one studio to use as the
	 * default expert. btn_not_gxys leaves this screen for SeekDoctorsActivity. btn_zhiding opens
	 * the expert picker, asking for a login first if needed.
	 */
	private void initExpert() {
		cancelExpert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelExpert();
			}
		});
		this.findViewById(R.id.btn_not_gxys).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Consulation.this, SeekDoctorsActivity.class));
				finish();
			}
		});
		this.findViewById(R.id.btn_zhiding).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppApplication.getInstance().isLogin() == false) {
					new UserLoginService(Consulation.this).setSuccessListener(new SuccessListener() {
						// After a login from this button, the stored credentials are read again so
						// the picker's studio requests use the new account.
						@Override
						public void onSuccess() {
							changeUIMode(MODE_ASKING);
							byte[] pwdTemp = Encryption.Decrypt(sp.getString("pwd", ""));
							if (pwdTemp != null) {
								pwd = new String(pwdTemp);
							}
							userName = sp.getString("userName", "");
							showExpertDialog();
						}
					}).dialogLogin();
				} else {
					showExpertDialog();
				}
			}
		});

		// pagesize 1 means the reply carries at most one studio, which becomes the default expert.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("userId", userId);
		map.put("pagenum", 1);
		map.put("pagesize", 1);
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		new AsyncHttp("mobileSearchStudioForTraCst", parm, 1) {
			@Override
			public void onFail(Object reult) {
				// A failed request hides both expert panels and the loading stub, unless the
				// screen was opened with a preset expert.
				if (mBundle == null) {
					not_gxys.setVisibility(View.GONE);
					zhiding_expert.setVisibility(View.GONE);
					vsLoading.setVisibility(View.GONE);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				// With status "1" and a non-empty studios list, the first studio is stored in
				// receiverMap and selected. With status "1" and no studios, the not_gxys panel is
				// shown. With any other status both panels stay hidden; the loading stub is hidden
				// in all of these cases.
				if (mBundle == null) {
					not_gxys.setVisibility(View.GONE);
					zhiding_expert.setVisibility(View.GONE);
					HashMap<String, Object> map = (HashMap<String, Object>) reult;
					if (map != null && "1".equals(map.get("statu"))) {
						ArrayList<HashMap<String, String>> adapterList = (ArrayList<HashMap<String, String>>) map.get("studios");
						if (adapterList != null && adapterList.size() > 0) {
							zhiding_expert.setVisibility(View.VISIBLE);
							receiverMap = adapterList.get(0);
							studioId = receiverMap.get("STUDIO_ID");
							studioImg = receiverMap.get("photoUrl");
							studioName = receiverMap.get("STUDIO_NAME");
							doctorName = receiverMap.get("EXPERT_NAME");
							studioDep = receiverMap.get("department");
							doctorGrade = receiverMap.get("technicalTitle");
							studioOrg = receiverMap.get("hospital");
							// A missing studio name is replaced by the expert's name plus "的工作室",
							// the same fallback used in the picker rows.
							if (TextUtils.isEmpty(studioName)) {
								studioName = doctorName + "的工作室";
							}
							resetIsFree(receiverMap);
							selectedExpert();
						} else {
							not_gxys.setVisibility(View.VISIBLE);
						}
					}
					vsLoading.setVisibility(View.GONE);
				}
			}

		}.execute();

	};

	/**
	 * Clears every selected-expert field, so postConsulation then sends an empty studioId. isFREE
	 * and FEEAMT keep their last values.
	 */
	private void cancelExpert() {
		// 取消选择医生
		studioId = "";
		studioImg = "";
		studioName = "";
		doctorName = "";
		studioDep = "";
		doctorGrade = "";
		studioOrg = "";
		instructionsStr = "";
		changeUIMode(MODE_ASKING);
		zhiding_expert.setVisibility(View.VISIBLE);
		instructions.setVisibility(View.GONE);
	}

	/**
	 * Copies the selected-expert fields into the expert card. changeUIMode(MODE_ASKING_EXPERT)
	 * makes zhiding_expert visible, and the next line hides it again, so the order of these two
	 * steps matters.
	 */
	private void selectedExpert() {
		// 选择某个医生
		ImageLoader.getInstance().displayImage(studioImg, studio_img);
		studio_name.setText(studioName);
		doctor_name.setText(doctorName);
		studio_dep.setText(studioDep);
		doctor_grade.setText(doctorGrade);
		studio_org.setText(studioOrg);
		changeUIMode(MODE_ASKING_EXPERT);
		zhiding_expert.setVisibility(View.GONE);
		// isFREE comes from resetIsFree or the intent extras. When it is false, the fee notice is
		// built around FEEAMT and rendered as HTML.
		if (isFREE) {
			instructionsStr = "";
			instructions.setVisibility(View.GONE);
		} else {
			instructionsStr = "本次咨询需支付<font color=\"#ff3300\">" + FEEAMT + "</font>元 <br /> \t\t说明：此次费用是本此咨询所产生的服务费用，会员可向医生咨询，直至咨询结束为止。";
			instructions.setText(Html.fromHtml(instructionsStr));
			instructions.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the expert picker popup the first time and reuses it afterwards. Every call refreshes
	 * the expert list, then toggles the popup: dismiss it if it is showing, otherwise show it
	 * centred on zhiding_expert.
	 */
	private void showExpertDialog() {
		if (expertWindow == null) {
			expertWindow = new PopupWindow();
			expertWindow.setWidth(LayoutParams.MATCH_PARENT);
			expertWindow.setHeight(LayoutParams.MATCH_PARENT);
			expertWindow.setFocusable(true);
			expertWindow.setOutsideTouchable(true);
			expertWindow.setBackgroundDrawable(new BitmapDrawable());
			View v = LayoutInflater.from(this).inflate(R.layout.sms_manager, null);
			v.findViewById(R.id.btn_message_list).setVisibility(View.GONE);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_message_title_text);
			tv_title.setText("选择医生");
			v.findViewById(R.id.ib_message_return).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					expertWindow.dismiss();
				}
			});
			window_vsLoadView = (ViewStub) v.findViewById(R.id.vsLoadView);
			expert_list = (PullToRefreshListView) v.findViewById(R.id.lv_admin_list);
			initExpertList();
			expertWindow.setContentView(v);
			expertWindow.update();
		}
		expert_list.refresh();
		if (expertWindow.isShowing()) {
			expertWindow.dismiss();
		} else {
			expertWindow.showAtLocation(zhiding_expert, Gravity.CENTER, 0, 0);
		}
	}

	// 选择医生
	private int pageNum;
	/**
	 * Adapter for the picker rows, backed by expertList. getItem returns null, so each row gets
	 * its own click listener that captures its data map.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return expertList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final ExpertViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(Consulation.this, R.layout.consul_yslist_item, null);
				holder = new ExpertViewHolder();
				holder.tv_doc_header = (ImageView) convertView.findViewById(R.id.docotor_header);
				holder.tv_admin_grade = (TextView) convertView.findViewById(R.id.tv_admin_grade);
				holder.tv_admin_name = (TextView) convertView.findViewById(R.id.tv_admin_name);
				holder.tv_from_hospital = (TextView) convertView.findViewById(R.id.tv_from_hospital);
				holder.tv_admin_studio_name = (TextView) convertView.findViewById(R.id.tv_admin_studio_name);
				holder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ExpertViewHolder) convertView.getTag();
			}

			final Map<String, String> receiver = expertList.get(position);

			ImageLoader.getInstance().displayImage(receiver.get("photoUrl"), holder.tv_doc_header);
			holder.tv_admin_grade.setText(!TextUtils.isEmpty(receiver.get("technicalTitle")) ? receiver.get("technicalTitle") : "");
			String EXPERT_NAME = receiver.get("EXPERT_NAME");
			holder.tv_admin_name.setText(EXPERT_NAME);
			holder.tv_admin_studio_name.setText(!TextUtils.isEmpty(receiver.get("STUDIO_NAME")) ? receiver.get("STUDIO_NAME") : EXPERT_NAME + "的工作室");
			String hospital = receiver.get("hospital");
			String department = receiver.get("department");
			// The server may send the literal string "null"; it is treated like a missing value,
			// so hospital and department are joined as empty strings.
			if (TextUtils.isEmpty(hospital) || hospital.equals("null")) {
				hospital = "";
			}
			if (TextUtils.isEmpty(department) || department.equals("null")) {
				department = "";
			}
			holder.tv_from_hospital.setText(hospital + department);
			String FREENUM = receiver.get("FREENUM");
			String HASEDSERVICENUM = receiver.get("HASEDSERVICENUM");
			// The badge is hidden when a count is missing, "null" or not a number. With FREENUM 5
			// and HASEDSERVICENUM 3 it shows two free consultations left. With 3 and 3 it shows
			// the FEEAMT price instead.
			if (StringUtil.isEmpty(FREENUM) || "null".equals(FREENUM) || StringUtil.isEmpty(FREENUM) || "null".equals(FREENUM) || StringUtil.isEmpty(HASEDSERVICENUM)
					|| "null".equals(HASEDSERVICENUM)) {
				holder.tv_icon.setVisibility(View.INVISIBLE);
			} else {
				try {
					holder.tv_icon.setVisibility(View.VISIBLE);
					int num = Integer.parseInt(FREENUM);
					int hasnum = Integer.parseInt(HASEDSERVICENUM);
					if (num - hasnum > 0) {
						holder.tv_icon.setText(Html.fromHtml("剩余<font color=\"#ff0000\">" + (num - hasnum) + "</font>次免费咨询"));
					} else {
						holder.tv_icon.setText(Html.fromHtml("提问需支付<font color=\"#ff0000\">" + receiver.get("FEEAMT") + "</font>元"));
					}
				} catch (Exception e) {
					holder.tv_icon.setVisibility(View.INVISIBLE);
				}
			}
			// Tapping a row makes that studio the selected expert, recomputes isFREE from its
			// counts, updates the card and closes the popup.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					studioId = receiver.get("STUDIO_ID");
					studioImg = receiver.get("photoUrl");
					studioName = receiver.get("STUDIO_NAME");
					doctorName = receiver.get("EXPERT_NAME");
					studioDep = receiver.get("department");
					doctorGrade = receiver.get("technicalTitle");
					studioOrg = receiver.get("hospital");
					if (TextUtils.isEmpty(studioName)) {
						studioName = doctorName + "的工作室";
					}
					resetIsFree(receiver);
					selectedExpert();
					expertWindow.dismiss();
				}
			});
			return convertView;
		}
	};

	/**
	 * Shows the popup's loading stub and connects paging. Both listeners ask for 10 studios per
	 * page, which matches the receiverSize < 10 end-of-data test in onEvent(StudioListEvent).
	 */
	private void initExpertList() {
		if (!window_vsLoadView.isShown()) {
			window_vsLoadView.inflate();
		}
		window_vsLoadView.setVisibility(View.VISIBLE);

		expert_list.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				askingListService.getStudios(userName, userId, pwd, pageNum, 10);
			}
		});

		expert_list.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				pageNum++;
				askingListService.getStudios(userName, userId, pwd, pageNum, 10);
			}
		});

		expert_list.setAdapter(adapter);

	}

	/**
	 * Rows of the expert picker. onEvent(StudioListEvent) appends to it and clears it on page 1.
	 */
	private ArrayList<HashMap<String, String>> expertList = new ArrayList<HashMap<String, String>>();

	/**
	 * Handles studio-list replies for the picker. On page 1 the list is replaced; on later pages
	 * rows are appended. A page of fewer than 10 rows, for example 7, marks the list as finished.
	 * Every branch ends the refresh and load-more spinners, and the loading stub is hidden at the
	 * end.
	 */
	public void onEvent(StudioListEvent event) {

		HashMap<String, Object> map = event.getMap();

		if (map != null && "1".equals(map.get("statu"))) {

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> adapterList = (ArrayList<HashMap<String, String>>) map.get("studios");

			if (adapterList != null) {
				int receiverSize = adapterList.size();
				if (pageNum == 1) {
					expertList.clear();
				}
				expertList.addAll(adapterList);
				adapter.notifyDataSetChanged();

				expert_list.onRefreshComplete();
				if (receiverSize < 10) {
					expert_list.onLoadMoreComplete(true);
				} else {
					expert_list.onLoadMoreComplete(false);
				}
				// An empty result after a successful reply is shown as "no followed doctors"
				// rather than as an error.
				if (expertList.size() == 0) {
					expert_list.setEmptyContent("您还没有关注的医生");
					expert_list.onRefreshComplete();
					expert_list.onLoadMoreComplete(true);
				}
			} else {
				expert_list.setEmptyContent("获取相关医生失败");
				expert_list.onRefreshComplete();
				expert_list.onLoadMoreComplete(true);
			}
		} else {
			expert_list.setEmptyContent("网络请求失败");
			expert_list.onRefreshComplete();
			expert_list.onLoadMoreComplete(true);
		}
		window_vsLoadView.setVisibility(View.GONE);
	}

	class ExpertViewHolder {
		ImageView tv_doc_header;
		TextView tv_admin_name;
		TextView tv_admin_grade;
		TextView tv_from_hospital;
		TextView tv_admin_studio_name;
		TextView tv_icon;
	}

	/**
	 * Checked together with receiverMap when the new-question button restores the default expert.
	 */
	private boolean isFrist = true;
	/** 默认指定的专家数据 */
	private HashMap<String, String> receiverMap = null;

	/**
	 * setIntent must come before processExtraData; without it getIntent would still return the old
	 * intent and its extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processExtraData();
	}

	/**
	 * Reads a preset expert from the intent extras when there are any. isFREE defaults to true
	 * when the extra is missing. MODE_ASKING_SPECIFIC is applied after selectedExpert, so it
	 * overrides the expert mode and hides the cancel and choose buttons. Without extras, the
	 * loading stub is inflated the first time and the plain asking mode is used.
	 */
	private void processExtraData() {
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			adminCenterId = mBundle.getString("adminCenterId");
			studioId = mBundle.getString("studioId");
			studioImg = mBundle.getString("studioImg");
			studioName = mBundle.getString("studioName");
			doctorName = mBundle.getString("doctorName");
			studioDep = mBundle.getString("studioDep");
			doctorGrade = mBundle.getString("doctorGrade");
			studioOrg = mBundle.getString("studioOrg");
			isFREE = mBundle.getBoolean("isFREE", true);
			FEEAMT = mBundle.getString("FEEAMT");

			ImageLoader.getInstance().displayImage(studioImg, studio_img);
			studio_name.setText(studioName);
			doctor_name.setText(doctorName);
			studio_dep.setText(studioDep);
			doctor_grade.setText(doctorGrade);
			studio_org.setText(studioOrg);
			selectedExpert();
			healthExpertType = mBundle.getString("healthExpertType");
			changeUIMode(MODE_ASKING_SPECIFIC);
		} else {
			if (!vsLoading.isShown()) {
				vsLoading.inflate();
				vsLoading.setVisibility(View.VISIBLE);
			}
			changeUIMode(MODE_ASKING);
		}
		// A logged-out user never sees the choose-expert button, whichever branch ran above.
		if (AppApplication.getInstance().isLogin() == false) {
			zhiding_expert.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets visibility for each mode. Views a case does not mention keep their current visibility;
	 * MODE_ASKING, for example, leaves zhiding_expert and cancelExpert as they were.
	 */
	public void changeUIMode(int i) {
		switch (i) {
			case MODE_NONE:
				btn_new_message.setVisibility(View.GONE);
				btn_asking_list.setVisibility(View.GONE);
				break;
			case MODE_ASKING:
				btn_new_message.setVisibility(View.GONE);
				btn_asking_list.setVisibility(View.VISIBLE);
				consulation_list.setVisibility(View.GONE);
				
				specific_expert.setVisibility(View.GONE);
				consulation.setVisibility(View.VISIBLE);
				break;
			case MODE_ASKING_SPECIFIC:
				btn_new_message.setVisibility(View.GONE);
				btn_asking_list.setVisibility(View.GONE);
				consulation_list.setVisibility(View.GONE);
				zhiding_expert.setVisibility(View.GONE);
				cancelExpert.setVisibility(View.GONE);
				specific_expert.setVisibility(View.VISIBLE);
				consulation.setVisibility(View.VISIBLE);
				break;
			case MODE_ASKING_EXPERT:
				btn_new_message.setVisibility(View.GONE);
				btn_asking_list.setVisibility(View.VISIBLE);
				consulation_list.setVisibility(View.GONE);
				cancelExpert.setVisibility(View.VISIBLE);
				zhiding_expert.setVisibility(View.VISIBLE);
				
				specific_expert.setVisibility(View.VISIBLE);
				consulation.setVisibility(View.VISIBLE);
				break;
			case MODE_LIST:
				btn_asking_list.setVisibility(View.GONE);
				btn_new_message.setVisibility(View.VISIBLE);
				consulation.setVisibility(View.GONE);
				consulation_list.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Passing false hides the return button. The click listener is attached again on every call,
	 * and onResume calls this each time the screen resumes.
	 */
	protected void setTitle(String msg, boolean flag) {
		common_title.setText(msg);
		if (flag == false) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
		}
		common_return.setOnClickListener(this);
	}

	/**
	 * Handles asking-list replies. On status "1" with rows, page 1 replaces the list and later
	 * pages append. An empty later page moves pagenum back by one. The "request failed" text is
	 * shown only when the stored online state is not "off", and a null map shows "service
	 * unavailable".
	 */
	public void onEvent(AskingListEvent event) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> tempMap = event.getMap();
		ArrayList<HashMap<String, String>> newList = null;
		if (tempMap != null) {
			if (tempMap.get("statu").toString().equals("1")) {
				newList = (ArrayList<HashMap<String, String>>) tempMap.get("cstList");
				if (newList != null && newList.size() != 0) {
					if (pagenum == 1) {
						list.clear();
					}
					list.addAll(newList);
					askingAdapter.notifyDataSetChanged();
				} else {
					if (pagenum != 1) {
						pagenum--;
					}
				}
			} else {
				if (!"off".equals(sp.getString("onlineState", "off"))) {
					consulation_list.setEmptyContent("网络请求失败");
				}
			}
		} else {
			consulation_list.setEmptyContent("网络服务不可用");

		}
		// Load-more stays enabled only after a full page. With pagesize 12, a reply of 12 rows
		// allows more pages, while 5 rows or any failure ends paging.
		if (tempMap == null || newList == null || newList.size() != pagesize) {
			consulation_list.onLoadMoreComplete(true);
		} else {
			consulation_list.onLoadMoreComplete(false);
		}
		consulation_list.onRefreshComplete();
		vsLoading.setVisibility(View.GONE);

	}

	/**
	 * A successful post that carries an order number (not empty and not "null") leads to the
	 * payment prompt. Without one, the post counts as finished and SUBMIT_OK runs; anything else
	 * counts as a failure.
	 */
	public void onEvent(PostConsulationEvent event) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> tempMap = event.getMap();
		if (tempMap != null && "1".equals(tempMap.get("statu"))) {
			// 在这里显示支付窗口
			String orderNo = (String) tempMap.get("orderNo");
			if (!TextUtils.isEmpty(orderNo) && !"null".equals(orderNo)) {
				String orderAmt = (String) tempMap.get("orderAmt");
				showZFDialog(orderNo, orderAmt);
			} else {
				mHandler.sendEmptyMessage(SUBMIT_OK);
			}
		} else {
			mHandler.sendEmptyMessage(SUBMIT_FAILED);
		}

	}

	/**
	 * Clears isUploading and hides the overlay before asking. Confirming opens MyPayActivity for
	 * the result code CONSUL_TO_ZF, and onActivityResult turns its success result into SUBMIT_OK.
	 * Cancelling only closes the dialog.
	 */
	private void showZFDialog(final String orderNo, final String orderAmt) {
		isUploading = false;
		vsUploading.setVisibility(View.GONE);
		final MyDialog afDdialog = new MyDialog(this);
		afDdialog.setTitle("提示：");
		afDdialog.setMessage("本次咨询需要支付" + orderAmt + "元，确定要继续咨询？");
		afDdialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// 跳转到支付界面
				Intent intent = new Intent(Consulation.this, MyPayActivity.class);
				intent.putExtra("orderno", orderNo);
				intent.putExtra("subject", "咨询");
				intent.putExtra("body", "");
				intent.putExtra("price", orderAmt);
				startActivityForResult(intent, CONSUL_TO_ZF);
				afDdialog.dismiss();
			}
		});
		afDdialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				afDdialog.dismiss();
			}
		});
		afDdialog.show();
	}

	/**
	 * Message codes for mHandler, plus the request code used for the payment screen.
	 */
	static final int SUBMIT_PREPARED_OK = 0x08;
	static final int SUBMIT_OK = 0x09;
	static final int SUBMIT_FAILED = 0x0A;
	static final int REFRESH_LIST = 0x0B;
	public static final int CONSUL_TO_ZF = 0xC001;
	/** 是否来自咨询提交按键 */
	private boolean clickFromSubmit = false;

	private String askingContent;
	private String askingGetHelp;
	String adminCenterId;
	boolean isFREE;
	String FEEAMT;
	String studioId;
	/** 工作室头像 */
	String studioImg;
	/** 工作室名称 */
	String studioName;
	/** 专家姓名 */
	String doctorName;
	/** 工作室科室 */
	String studioDep;
	/** 专家等级 */
	String doctorGrade;
	/** 专家单位 */
	String studioOrg;
	/** 差异服务类型 */
	String healthExpertType;
	/** 差异服务说明 */
	String instructionsStr;

	/**
	 * Created as a field, so it is bound to the main thread's looper. The upload threads can then
	 * signal it, and all UI changes happen on the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Arrives once for every finished attachment. postConsulation returns early while any
			// attachment still lacks its relative URL, so in effect only the last arrival sends
			// the question.
			case SUBMIT_PREPARED_OK:
				consulation.setVisibility(View.GONE);
				postConsulation();
				break;
			// Resets the form and attachments, then clicks the list button to switch to the list.
			// That click also clears the selected expert. REFRESH_LIST follows 600 ms later to
			// load page 1.
			case SUBMIT_OK:
				isUploading = false;
				images_datas.clear();
				audios_datas.clear();
				imagesAdapter.notifyDataSetChanged();
				recorder.reload();

				submitContent.setText("");
				submitGetHelp.setText("");
				askingContent = "";
				askingGetHelp = "";
				btn_asking_list.performClick();
				vsUploading.setVisibility(View.GONE);
				vsLoading.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(REFRESH_LIST, 600);
				consulation.setVisibility(View.VISIBLE);
				break;
			// Several failing uploads each post this message, so the toast can appear more than
			// once for one submission.
			case SUBMIT_FAILED:
				isUploading = false;
				Toast.makeText(getApplicationContext(), "问题提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				vsUploading.setVisibility(View.GONE);
				consulation.setVisibility(View.VISIBLE);
				break;
			// Reads the credentials from preferences again, since a login may have changed them,
			// then fetches the first page.
			case REFRESH_LIST:
				byte[] pwdTemp = Encryption.Decrypt(sp.getString("pwd", ""));
				if (pwdTemp != null) {
					pwd = new String(pwdTemp);
				}
				userName = sp.getString("userName", "");
				askingListService.getAskingList(userName, pwd, 1, pagesize);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Reads credentials from preferences and URL-encodes the decrypted password; the user name is
	 * not encoded. With no text, audio is required, and images are uploaded only together with
	 * audio, so images alone produce the "no content" toast. With text and no attachments the
	 * question is posted at once; otherwise each attachment is uploaded first.
	 */
	private void preparedPostConsulation() {
		String url = APIUtils.getIpAddress();
		String userName = sp.getString("userName", "");
		String pwd = sp.getString("pwd", "");
		if (Encryption.Decrypt(pwd) != null) {
			pwd = new String(Encryption.Decrypt(pwd));
		}
		if (TextUtils.isEmpty(askingContent)) {
			if (audios_datas.size() > 0) {
				vsUploading.setVisibility(View.VISIBLE);
				for (int i = 0; i < audios_datas.size(); i++) {
					Log.d("upload", APIUtils.getNowTims() + " ==> 音频时长：" + recorder.getDuration() + "毫秒");
					upAudioToNet(url + "uploadAudio?userName=" + userName + "&pwd=" + Uri.encode(pwd) + "&bizType=1", audios_datas.get(i));
				}
				if (images_datas.size() > 0) {
					for (int i = 0; i < images_datas.size(); i++) {
						upPicToNet(url + "uploadPhoto?userName=" + userName + "&pwd=" + Uri.encode(pwd) + "&bizType=2", images_datas.get(i));
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "您还没有输入内容", Toast.LENGTH_SHORT).show();
			}

		} else if (!TextUtils.isEmpty(askingContent)) {
			vsUploading.setVisibility(View.VISIBLE);
			if (audios_datas.size() == 0 && images_datas.size() == 0) {
				postConsulation();
			} else {
				if (audios_datas.size() > 0) {
					for (int i = 0; i < audios_datas.size(); i++) {
						Log.d("upload", APIUtils.getNowTims() + " ==> 音频时长：" + recorder.getDuration() + "毫秒");
						upAudioToNet(url + "uploadAudio?userName=" + userName + "&pwd=" + Uri.encode(pwd) + "&bizType=1", audios_datas.get(i));
					}
				}
				if (images_datas.size() > 0) {
					for (int i = 0; i < images_datas.size(); i++) {
						upPicToNet(url + "uploadPhoto?userName=" + userName + "&pwd=" + Uri.encode(pwd) + "&bizType=2", images_datas.get(i));
					}
				}
			}
		}

	}

	/**
	 * Joins the uploaded relative URLs with "#", for example "a.mp3#b.mp3". It returns without
	 * posting while any attachment lacks its URL. isUploading allows a single post until
	 * SUBMIT_OK, SUBMIT_FAILED or the payment dialog resets it.
	 */
	synchronized void postConsulation() {
		StringBuffer audios = new StringBuffer();
		if (audios_datas.size() > 0) {
			for (int i = 0; i <= audios_datas.size() - 1; i++) {
				if (TextUtils.isEmpty((String) audios_datas.get(i).get("audioRelativeUrl"))) {
					return;
				}
				if (i == 0) {
					audios.append(audios_datas.get(i).get("audioRelativeUrl"));
				} else {
					audios.append("#").append(audios_datas.get(i).get("audioRelativeUrl"));
				}
			}
		}
		StringBuffer pics = new StringBuffer();
		if (images_datas.size() > 0) {
			for (int i = 0; i <= images_datas.size() - 1; i++) {
				if (TextUtils.isEmpty((String) images_datas.get(i).get("photoRelativeUrl"))) {
					return;
				}
				if (i == 0) {
					pics.append(images_datas.get(i).get("photoRelativeUrl"));
				} else {
					pics.append("#").append(images_datas.get(i).get("photoRelativeUrl"));
				}
			}
		}
		if (!isUploading) {
			isUploading = true;
			askingListService.postConsultaion(sp.getString("userName", ""), pwd, askingContent, askingGetHelp, studioId, healthExpertType, pics.toString(),
					audios.toString(), adminCenterId, ipAddr);
		}
	}

	/** 列表Adapter */
	AskingListAdapter askingAdapter;

	/** 列表list */
	public List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/** 页码 */
	private int pagenum = 1;
	/** 每页条数 */
	private int pagesize = 12;
	/** 服务 */
	private AskingListService askingListService;
	/** sp */
	private SharedPreferencesUtil sp;
	private String userId;
	private String userName;
	private String pwd;
	/** 上次提交时间 */
	private long lastTime;
	private LocationClient mLocationClient;

	/**
	 * Renders the asking list from the list reference it is given; getItem returns null.
	 */
	class AskingListAdapter extends BaseAdapter {

		private List<HashMap<String, String>> list;

		public AskingListAdapter(List list) {
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.consult_listitem, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_asking_content);
				holder.askBy = (TextView) convertView.findViewById(R.id.tv_ask_by);
				holder.askTime = (TextView) convertView.findViewById(R.id.tv_ask_time);
				holder.hasAudio = (ImageView) convertView.findViewById(R.id.is_audio);
				holder.hasText = (ImageView) convertView.findViewById(R.id.is_text);
				holder.hasPic = (ImageView) convertView.findViewById(R.id.is_pic);
				holder.hasNewHF = convertView.findViewById(R.id.is_new_hf);
				holder.isFinish = (TextView) convertView.findViewById(R.id.isFinish);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> hashMap = list.get(position);

			String askingContent = hashMap.get("content");
			String isAudio = hashMap.get("isAudio");
			String isPic = hashMap.get("isPic");
			// The audio and picture icons follow the "true" flags. The text icon is hidden when
			// the content is empty or equals the audio placeholder, and an audio item with empty
			// content is shown as that placeholder.
			if ("true".equals(isAudio)) {
				holder.hasAudio.setVisibility(View.VISIBLE);
			} else {
				holder.hasAudio.setVisibility(View.GONE);
			}
			if ("true".equals(isPic)) {
				holder.hasPic.setVisibility(View.VISIBLE);
			} else {
				holder.hasPic.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(askingContent) && !"音频咨询".equals(askingContent)) {
				holder.hasText.setVisibility(View.VISIBLE);
			} else {
				holder.hasText.setVisibility(View.GONE);
			}
			if ("true".equals(isAudio) && TextUtils.isEmpty(askingContent)) {
				askingContent = "音频咨询";
			}
			holder.textView.setText("“" + askingContent + "”");
			// Posted so it runs after the TextView has been laid out and its line count is known.
			holder.textView.post(new MyRunnable(holder.textView));
			// Status precedence: a user-finished item shows "已评价", an expert-finished one shows
			// "未评价", and only unfinished items show the unread marker driven by noReadCount.
			if ("1".equals(hashMap.get("personFinish"))) {
				holder.isFinish.setVisibility(View.VISIBLE);
				holder.isFinish.setText("已评价");
				holder.hasNewHF.setVisibility(View.GONE);
			} else if ("1".equals(hashMap.get("expertFinish"))) {
				holder.isFinish.setVisibility(View.VISIBLE);
				holder.isFinish.setText("未评价");
				holder.hasNewHF.setVisibility(View.GONE);
			} else {
				holder.isFinish.setVisibility(View.GONE);
				String count = hashMap.get("noReadCount");
				if (TextUtils.isEmpty(count) || "0".equals(count)) {
					holder.hasNewHF.setVisibility(View.GONE);
				} else {
					holder.hasNewHF.setVisibility(View.VISIBLE);
				}
			}
			String expertOrAdminName = hashMap.get("expertOrAdminName");
			if (TextUtils.isEmpty(expertOrAdminName)) {
				// An empty target name is shown as "所有医生".
				expertOrAdminName = "所有医生";
			}
			holder.askBy.setText(String.format("咨询对象：%s", expertOrAdminName));
			holder.askTime.setText(String.format("提问于：%s", hashMap.get("askTime")));
			return convertView;
		}
	}

	/**
	 * Trims a quoted text to two lines. It keeps the text up to the end of the second line minus
	 * two characters and appends "...”" so the closing quote remains. For example, if the second
	 * line ends at index 40, characters 0 to 37 are kept.
	 */
	class MyRunnable implements Runnable {
		TextView tv;

		public MyRunnable(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void run() {
			if (tv.getLineCount() > 2) {
				String str = tv.getText().toString();
				tv.setText(str.substring(0, tv.getLayout().getLineEnd(1) - 2) + "...”");
			}
			tv.setLines(2);
		}
	}

	class ViewHolder {
		TextView textView;
		TextView askBy;
		TextView askTime;
		ImageView hasAudio;
		ImageView hasText;
		ImageView hasPic;
		View hasNewHF;
		TextView isFinish;
	}

	/**
	 * Handles the views that registered this activity as their click listener, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.ib_comm_return:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			finish();
			break;
		// Goes back to the form. If a default studio was loaded, it is restored as the selected
		// expert.
		case R.id.btn_new_message:
			changeUIMode(MODE_ASKING);
			if (isFrist && receiverMap != null) {
				studioId = receiverMap.get("STUDIO_ID");
				studioImg = receiverMap.get("photoUrl");
				studioName = receiverMap.get("STUDIO_NAME");
				doctorName = receiverMap.get("EXPERT_NAME");
				studioDep = receiverMap.get("department");
				doctorGrade = receiverMap.get("technicalTitle");
				studioOrg = receiverMap.get("hospital");
				if (TextUtils.isEmpty(studioName)) {
					studioName = doctorName + "的工作室";
				}
				resetIsFree(receiverMap);
				selectedExpert();
				
			}
			break;
		// When the stored online state is "off", this asks for network settings or a login. When
		// it is "on", it clears the selected expert, shows the loading stub only if no rows are
		// loaded, refreshes and switches to list mode. Any other state value does nothing.
		case R.id.btn_asking_list:
			if ("off".equals(sp.getString("onlineState", "off"))) {
				if (!JudgeNetState.detect(Consulation.this)) {
					netStateSetting();
				} else {
					login();
				}
			} else if ("on".equals(sp.getString("onlineState", "off"))) {
				// 清空选择医生
				studioId = "";
				studioImg = "";
				studioName = "";
				doctorName = "";
				studioDep = "";
				doctorGrade = "";
				studioOrg = "";
				if (list == null || list.size() == 0) {
					vsLoading.setVisibility(View.VISIBLE);
				}
				consulation_list.refresh();
				changeUIMode(MODE_LIST);
			}
			break;
		case R.id.btn_quick_search:
			// 提交提问信息
			clickFromSubmit = true;
			// 防重复提交
			if (System.currentTimeMillis() - lastTime < 1000) {
				Toast.makeText(getApplicationContext(), "请不要重复提交", Toast.LENGTH_SHORT).show();
				lastTime = System.currentTimeMillis();
				return;
			} else {
				lastTime = System.currentTimeMillis();
			}
			askingContent = submitContent.getText().toString().trim();
			askingGetHelp = submitGetHelp.getText().toString().trim();
			// Network availability is checked before the online state, so a user who is offline
			// without network gets the settings prompt rather than the login.
			if (!JudgeNetState.detect(Consulation.this)) {
				netStateSetting();
			} else {
				if ("on".equals(sp.getString("onlineState", "off"))) {
					UIHelper.hideKeyboard(this, getCurrentFocus());
					preparedPostConsulation();
				} else if ("off".equals(sp.getString("onlineState", "off"))) {
					login();
				}
			}
			break;
		}

	}

	/**
	 * Copies FEEAMT and sets isFREE. Missing, "null" or non-numeric counts count as free.
	 * Otherwise isFREE is true while free uses remain, for example 3 and 1 gives true, and 2 and 2
	 * gives false, which makes selectedExpert show the fee notice.
	 */
	private void resetIsFree(Map<String, String> map) {
		FEEAMT = map.get("FEEAMT");
		String FREENUM = map.get("FREENUM");
		String HASEDSERVICENUM = map.get("HASEDSERVICENUM");
		if (StringUtil.isEmpty(FREENUM) || "null".equals(FREENUM) || StringUtil.isEmpty(FREENUM) || "null".equals(FREENUM) || StringUtil.isEmpty(HASEDSERVICENUM)
				|| "null".equals(HASEDSERVICENUM)) {
			isFREE = true;
		} else {
			try {
				int num = Integer.parseInt(FREENUM);
				int hasnum = Integer.parseInt(HASEDSERVICENUM);
				isFREE = num - hasnum > 0;
			} catch (Exception e) {
				isFREE = true;
			}
		}
	}

	private MyDialog dialog1;

	/**
	 * SDK levels above 10 open the general settings screen; older ones open the wireless settings.
	 * Both use request code 0, which onActivityResult's switch does not handle.
	 */
	private void netStateSetting() {
		dialog1 = new MyDialog(this);
		dialog1.setTitle("提示：");
		dialog1.setMessage("当前网络不可用，是否现在设置网络？");
		dialog1.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {

				if (Build.VERSION.SDK_INT > 10) {
					// 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
					startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
				} else {
					startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
				}
				dialog1.dismiss();
			}
		});
		dialog1.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog1.dismiss();
			}
		});
		dialog1.show();
	}

	/**
	 * After a successful login the credentials are read again. If the login began from the submit
	 * button, the submission continues and the flag is cleared.
	 */
	public void login() {
		new UserLoginService(Consulation.this).setSuccessListener(new SuccessListener() {
			@Override
			public void onSuccess() {
				// 登录后刷新账号信息
				byte[] pwdTemp = Encryption.Decrypt(sp.getString("pwd", ""));
				if (pwdTemp != null) {
					pwd = new String(pwdTemp);
				}
				userName = sp.getString("userName", "");
				if (clickFromSubmit) {
					preparedPostConsulation();
					clickFromSubmit = false;
				}
			}
		}).dialogLogin();
	}

	/**
	 * Bottom dialog offering camera, album or cancel. The chosen image comes back through
	 * onActivityResult, under the request codes that method's comments mark as camera, album and
	 * crop.
	 */
	public void showImagePickDialog() {
		final Dialog dialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(R.layout.consult_take_pic, null);
		v.findViewById(R.id.menu1).setOnClickListener(new OnClickListener() { // 拍照
					@Override
					public void onClick(View v) {
						ImageUtilsHead.openCameraImage(Consulation.this);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				});
		v.findViewById(R.id.menu2).setOnClickListener(new OnClickListener() { // 从系统相册选取
					@Override
					public void onClick(View v) {
						ImageUtilsHead.openLocalImage(Consulation.this);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() { // 取消
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		dialog.setContentView(v);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = win.getAttributes();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The payment screen's success result finishes the submission just as a free post does.
		if (requestCode == CONSUL_TO_ZF && resultCode == 49154) {
			mHandler.sendEmptyMessage(SUBMIT_OK);
		} else {
			// A result code of 0 (the platform's cancelled result) adds nothing.
			if (resultCode != 0) {
				switch (requestCode) {
				case 5001:
					// 拍照
					if (ImageUtilsHead.imageUriFromCamera != null) {
						addAttachment(ImageUtilsHead.imageUriFromCamera);
					}
					if (data != null && data.getData() != null) {
						addAttachment(data.getData());
					}
					break;
				case 5002:
					// 相册选取
					if (data != null && data.getData() != null) {
						addAttachment(data.getData());
					}
					break;
				case 5003:
					// 裁剪
					if (ImageUtilsHead.cropImageUri != null) {
						addAttachment(ImageUtilsHead.cropImageUri);
					}
					break;
				}
			}
		}

	}

	/**
	 * 添加问答附件
	 * 
	 * @param uri
	 */
	public void addAttachment(Uri uri) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		String path = getRealFilePath(uri);
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, 960, 1280 * 960);
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);

		// If decoding fails and bmp is null, the URI is still added.
		if (bmp != null && bmp.getByteCount() / 1024 / 1024 > 4) {
			Toast.makeText(getApplicationContext(), "截取的图片太大，请选择合适大小的图片上传", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, Object> image = new HashMap<String, Object>();
			image.put("local_uri", uri.toString());
			images_datas.add(image);
			imagesAdapter.notifyDataSetChanged();
		}

	}

	/** 返回路经获取到的图片可能是一个Url路经或者uri */
	public String getRealFilePath(final Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			if (Build.VERSION.SDK_INT >= 19) {
				// For a document URI the id after ":" is used as the MediaStore _ID; for example,
				// "image:1234" is looked up as "1234". An id without ":" leaves data null.
				if (DocumentsContract.isDocumentUri(getBaseContext(), uri)) {
					String wholeID = DocumentsContract.getDocumentId(uri);
					String[] idParts = wholeID.split(":");
					if (idParts.length > 1) {
						String id = idParts[1];
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "=?";
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
						int columnIndex = cursor.getColumnIndex(column[0]);
						if (cursor.moveToFirst()) {
							data = cursor.getString(columnIndex);
						}
						cursor.close();
					}
				} else {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						try {
							int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							if (column_index >= 0 && cursor.moveToFirst()) {
								data = cursor.getString(column_index);
							}
						} finally {
							cursor.close();
						}
					}
				}
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					try {
						int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (column_index >= 0 && cursor.moveToFirst()) {
							data = cursor.getString(column_index);
						}
					} finally {
						cursor.close();
					}
				}
			}
		}
		return data;
	}

	/**
	 * Rounds the initial factor up to a power of two while it is at most 8, and to a multiple of 8
	 * above that. For example, 3 becomes 4 and 10 becomes 16.
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the factor that brings the pixel count under maxNumOfPixels, and upperBound
	 * the largest factor that keeps both sides at least minSideLength; -1 turns either limit off.
	 * For 4000x3000 with 960 and 1228800, lower is ceil(3.125) = 4 and upper is min(4, 3) = 3, so
	 * 4 is returned.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Attached images. Each map has local_uri, and after upload photoUrl and photoRelativeUrl.
	 */
	ArrayList<HashMap<String, Object>> images_datas = new ArrayList<HashMap<String, Object>>();
	GridImagesAdapter imagesAdapter;

	/**
	 * Recorded audio, shared with the recorder. Each map's local_uri is opened directly as a file
	 * path, and after upload audioUrl and audioRelativeUrl are added.
	 */
	ArrayList<HashMap<String, Object>> audios_datas = new ArrayList<HashMap<String, Object>>();
	private RecordingView recorder;
	/**
	 * Guards postConsulation against a second post. Cleared by SUBMIT_OK, SUBMIT_FAILED and
	 * showZFDialog.
	 */
	boolean isUploading = false;

	/**
	 * Ignores close failures, so the finally blocks can close streams that were already closed on
	 * the success path.
	 */
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * An image that already has photoUrl is not sent again; it signals ready at once, so
	 * resubmitting after a failure re-uploads only what is missing. Otherwise a worker thread
	 * posts the file as multipart data in field file1 and, on status "1" with both URLs present,
	 * stores them in the item.
	 */
	public void upPicToNet(final String api, final HashMap<String, Object> item) {
		if (!TextUtils.isEmpty((String) item.get("photoUrl"))) {
			mHandler.sendEmptyMessage(SUBMIT_PREPARED_OK);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				long time = System.currentTimeMillis();
				Uri uri = Uri.parse((String) item.get("local_uri"));
				String path = getRealFilePath(uri);
				if (TextUtils.isEmpty(path)) {
					mHandler.sendEmptyMessage(SUBMIT_FAILED);
				} else {
					File file = new File(path);
					String name = file.getName();
					Log.d("upload", APIUtils.getNowTims() + " ==> 图片:" + name + " 大小：" + file.length());
					Log.d("upload", APIUtils.getNowTims() + " ==> 图片：" + name + " 开始上传...");
					FileInputStream is = null;
					HttpURLConnection con = null;
					DataOutputStream ds = null;
					InputStream res = null;
					try {
						String end = "\r\n";
						String twoHyphens = "--";
						String boundary = "*****";
						String newName = "attachment.jpg";
						is = new FileInputStream(file);
						URL url = new URL(api);
						con = (HttpURLConnection) url.openConnection();
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setRequestMethod("POST");
						con.setRequestProperty("Connection", "Keep-Alive");
						con.setRequestProperty("Charset", "UTF-8");
						con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

						StringBuffer sp = new StringBuffer();
						sp.append(twoHyphens + boundary + end);
						sp.append("Content-Disposition: form-data; name=\"file1\";filename=\"" + newName + "\"" + end);
						sp.append(end);
						StringBuffer st = new StringBuffer();
						st.append(end);
						st.append(twoHyphens + boundary + twoHyphens + end);
						// The length is the header text plus the file bytes still unread plus the
						// trailer, all counted before anything is written.
						con.setRequestProperty("Content-Length", String.valueOf(sp.length() + is.available() + st.length()));
						ds = new DataOutputStream(con.getOutputStream());
						ds.writeBytes(sp.toString());
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						while ((length = is.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(st.toString());
						is.close();
						ds.flush();
						res = con.getInputStream();
						StringBuffer b = new StringBuffer();
						int ch;
						// The response is read byte by byte and each byte is cast to a char, so
						// multi-byte text in the reply is not decoded as UTF-8.
						while ((ch = res.read()) != -1) {
							b.append((char) ch);
						}
						@SuppressWarnings("unchecked")
						Map<String, String> map = JsonUtils.jsonToMap(b.toString().trim());
						// Each failure path below posts SUBMIT_FAILED, which resets isUploading
						// and shows the form again.
						if ("1".equals(map.get("statu"))) {
							String photoUrl = map.get("photoUrl");
							String photoRelativeUrl = map.get("photoRelativeUrl");
							if (!TextUtils.isEmpty(photoUrl) && !TextUtils.isEmpty(photoRelativeUrl)) {
								item.put("photoUrl", photoUrl);
								item.put("photoRelativeUrl", photoRelativeUrl);
								mHandler.sendEmptyMessage(SUBMIT_PREPARED_OK);
								Log.d("upload", APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒" + " 图片：" + name + " 上传成功...");
							} else {
								mHandler.sendEmptyMessage(SUBMIT_FAILED);
								Log.d("upload", APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒" + " 图片：" + name + " 上传失败...");
							}
						} else {
							mHandler.sendEmptyMessage(SUBMIT_FAILED);
							Log.d("upload", APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒" + " 图片：" + name + " 上传失败...");
						}
						ds.close();
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(SUBMIT_FAILED);
						Log.d("upload", APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒" + " 图片：" + name + " 上传失败...");
					} finally {
						closeQuietly(is);
						closeQuietly(ds);
						closeQuietly(res);
						if (con != null) {
							con.disconnect();
						}
					}
				}

			};
		}.start();
	}

	/**
	 * 上传音频到指定服务器
	 * 
	 * @param api
	 *            api
	 * @param item
	 *            音频数据
	 */

	public void upAudioToNet(final String api, final HashMap<String, Object> item) {
		if (!TextUtils.isEmpty((String) item.get("audioUrl"))) {
			mHandler.sendEmptyMessage(SUBMIT_PREPARED_OK);
			return;
		}

		new Thread() {
			@Override
			public void run() {
				Log.d("upload", APIUtils.getNowTims() + " ==> 音频开始上传...");
				long time = System.currentTimeMillis();
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = UUID.randomUUID().toString();
				HttpURLConnection con = null;
				DataOutputStream ds = null;
				FileInputStream fStream = null;
				InputStream res = null;
				try {
					String newName = "audio.mp3";
					URL url = new URL(api);
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

					ds = new DataOutputStream(con.getOutputStream());
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + newName + "\"" + end);
					ds.writeBytes(end);
					fStream = new FileInputStream((String) item.get("local_uri"));
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}

					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					fStream.close();
					ds.flush();
					// The request body is closed before the response is read.
					ds.close();
					res = con.getInputStream();
					StringBuffer b = new StringBuffer();
					int ch;
					while ((ch = res.read()) != -1) {
						b.append((char) ch);
					}
					String json = b.toString().trim();
					@SuppressWarnings("unchecked")
					Map<String, String> map = JsonUtils.jsonToMap(json);
					if ("1".equals(map.get("statu"))) {
						item.put("audioUrl", map.get("audioUrl"));
						item.put("audioRelativeUrl", map.get("audioRelativeUrl"));
						mHandler.sendEmptyMessage(SUBMIT_PREPARED_OK);
						Log.d("upload", APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 音频上传成功...");
					} else {
						mHandler.sendEmptyMessage(SUBMIT_FAILED);
						Log.d("upload", APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 音频上传失败...");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					mHandler.sendEmptyMessage(SUBMIT_FAILED);
					Log.d("upload", APIUtils.getNowTims() + " ==> 耗时：" + (System.currentTimeMillis() - time) + "毫秒 音频上传失败...");
				} finally {
					closeQuietly(fStream);
					closeQuietly(ds);
					closeQuietly(res);
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}.start();
	}

}
