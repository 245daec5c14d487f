/*
 * Runs a three-step booking screen. The first step is a paged list of centers, filtered by area,
 * hospital level and search text. The second is a paged list of experts, either all of them or
 * only those of one tapped center, filtered by department and technical title. The third is one
 * expert's detail page, with six days of schedule periods and a booking form. The integer LAYER
 * picks the step; showLayer shows the matching views and starts that step's load, and the return
 * button and the back key step LAYER down by one or finish. Each list load goes through a service
 * object and returns as an EventBus event, whose onEvent handler fills the shared lists that the
 * inner adapters read, so paging, filter and selection fields are shared by click handlers, popups
 * and event handlers alike.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.DocDetalService;
import com.fenmebex.ykhealthhouse.appservice.ReservationDepService;
import com.fenmebex.ykhealthhouse.appservice.ReservationDocService;
import com.fenmebex.ykhealthhouse.appservice.ReservationHosService;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.event.DocDetalEvent;
import com.fenmebex.ykhealthhouse.event.ReservationDepEvent;
import com.fenmebex.ykhealthhouse.event.ReservationDocEvent;
import com.fenmebex.ykhealthhouse.event.ReservationHosEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.AreaHelp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.LineEditText;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnLoadMoreListener;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView.OnRefreshListener;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EventBus finds the public onEvent methods below by their single parameter type. Registration
 * happens in init and is undone in onDestroy, so results only arrive between those two calls.
 */
public class ReservationActivity extends Activity implements
		OnClickListener {
	private ImageButton reservation_return;
	private LinearLayout reservation_area;
	private TextView tv_reservation_area;
	private ImageView iv_reservation_area;
	private LinearLayout reservation_level;
	private TextView tv_reservation_level;
	private ImageView iv_reservation_level;
	private TextView tv_reservation_title;
	private LinearLayout reservation_department;
	private TextView tv_reservation_department;
	private ImageView iv_reservation_department;
	private LinearLayout reservation_technical;
	private TextView tv_reservation_technical;
	private ImageView iv_reservation_technical;
	private TextView tv_reservation_org;

	private RelativeLayout rel_administrator_reseach;
	private EditText et_adminreserach_content;
	private ImageView ib_adminreserach_icon;
	private TextView tv_reservation_doc;
	private View view_line1;
	private View view_line3;
	private TextView tv_reservation_reg;
	private LinearLayout ll_reservation_switch;
	private RelativeLayout fl_reservation_list;
	private PullToRefreshListView lv_reservation_hos_list;
	private PullToRefreshListView lv_reservation_doc_list;
	private LinearLayout ll_reservation_detal;
	/**
	 * Placeholders for the center list and the expert list. init inflates them once; after that,
	 * setVisibility on the stub objects reaches the inflated layouts, and the matching onEvent
	 * handler hides them when results arrive.
	 */
	private ViewStub vsLoading1, vsLoading2;

	private CycleImageView iv_reservation_detal_pic;
	private TextView reservation_detal_name;
	private TextView reservation_detal_technicalTitle;
	private TextView reservation_detal_adept;
	private TextView reservation_detal_doc;
	private Button reservation_detal_collect;
	private TextView reservation_detal_rule;

	private ListView reservation_list;
	private TextView reservation_nodata;

	private RadioGroup rg_setting_sex;
	private ImageButton btn_left;
	private ImageButton btn_right;

	private HorizontalScrollView horizontalScrollView;

	private ReservationHosAdapter hosAdapter;
	private View hosEmptyView;
	private ReservationDocAdapter docAdapter;
	private View docEmptyView;
	/**
	 * Each popup is built anew every time its header is tapped. The field is kept so that the
	 * popup's own item handlers can dismiss it.
	 */
	private PopupWindow areaDialog;
	private PopupWindow levelDialog;
	private PopupWindow technicalDialog;
	private PopupWindow depDialog;
	private RadioButton reservation_detal_mon;
	private RadioButton reservation_detal_tud;
	private RadioButton reservation_detal_thu;
	private RadioButton reservation_detal_fou;
	private RadioButton reservation_detal_fiv;
	private RadioButton reservation_detal_six;

	/**
	 * True while the pending center request is a load-more that should append to hoslist. False
	 * when the reply should replace the whole list. The onEvent handler reads it to choose between
	 * append and replace.
	 */
	private boolean isHosLoadMore;
	private boolean isDocLoadMore;

	/**
	 * docpageNum is the number of expert pages loaded so far, and docpage keeps its previous value
	 * for rollback. Example: with two pages loaded, load-more sets docpage to 2 and docpageNum to
	 * 3. If that reply is empty, onEvent sets docpageNum back to 2.
	 */
	private int docpage = 0;
	private int docpageNum = 1;
	private int docpageSize = 10;

	/**
	 * Same scheme for the center list: hospageNum counts loaded pages, hospage holds the value to
	 * restore when a reply is empty or fails, and hospageSize is the page size used to detect a
	 * last page.
	 */
	private int hospage = 0;
	private int hospageNum = 1;
	private int hospageSize = 10;

	/**
	 * Sent unchanged as a parameter of every center query.
	 */
	private String isRsvReg = "1";// 是否支持预约挂号
	private String province;// 省
	private String city;// 市
	/**
	 * content holds the last text typed into the search box. contenthos feeds center queries and
	 * contentdoc feeds expert queries, and switching tabs clears the other one, so a search only
	 * applies to the tab it was typed in.
	 */
	private String content;
	private String contenthos;
	private String contentdoc;
	/**
	 * Fixed sort column and direction sent with every expert query.
	 */
	private String orderColumn = "isReservation";
	private String orderBy = "desc";
	/**
	 * Title filter for expert queries. It starts as the first entry of technicals, is set to the
	 * tapped label by the title popup, and is cleared to "" by a search or by leaving a center.
	 */
	private String technical = "全部职称";
	/**
	 * Department filter for expert queries. When the department popup's placeholder entry is
	 * picked, it holds that entry's name, which the popup's click handler then sends as "".
	 */
	private String childrendepartMentName;
	/**
	 * Name of the last department tapped. The department popup copies it into
	 * childrendepartMentName.
	 */
	private String departMentName;
	/** 判断是否为直营中心,即是否为合作伙伴,1为是 */
	private String isPartner;
	/**
	 * Center context set when a center row is tapped, together with toAdminCenterId, toOrgMemberId
	 * and isPartner above and below. A non-empty toAdminCenterId switches the expert step into
	 * per-center mode with a department filter. The return button clears all of it on the way back
	 * to the center list.
	 */
	private String toOrgName;
	/** 管理中心Id */
	private String toAdminCenterId;
	/** 机构人员ID */
	private String toOrgMemberId;
	/** 专家团队ID */
	private String tostudioId;

	/**
	 * Details of the open expert, filled by the DocDetalEvent handler and read by showPactDialog
	 * to fill the read-only part of the booking form.
	 */
	private String photoUrl;
	private String name;
	private String technicalTitle;
	private String specialty;
	private String date;
	private String reservationRule;
	private String address;
	private String hospital;
	private String department;
	private Context context;
	/**
	 * Current step, one of the three LAYER_ constants. The return handler goes back by
	 * decrementing it, so the constants must stay numbered in step order 1, 2, 3.
	 */
	private int LAYER;
	// 日期
	private long reservationDate;
	// 用户名
	private String userName;

	/**
	 * Decrypted password, sent together with userName in the department request and the booking
	 * request. It stays null when Encryption.Decrypt returns null.
	 */
	private String pwd;

	private SharedPreferencesUtil sp;
	/**
	 * Step numbers. showLayer maps each one to a show method, and the return handler relies on
	 * each step being one greater than the step before it.
	 */
	private static final int LAYER_HOS = 1;
	private static final int LAYER_DOC = 2;
	private static final int LAYER_DOC_DETAL = 3;
	/**
	 * City names of the province shown in the area popup. The city click handler indexes into this
	 * field, so every province change must replace it together with the city adapter.
	 */
	private String[] citys;

	/**
	 * Services that start the center, expert, department and expert-detail loads. Their results
	 * arrive as the matching events handled below.
	 */
	private ReservationHosService reservationHosService;
	private ReservationDocService reservationDocService;
	private ReservationDepService reservationDepService;
	private DocDetalService docDetalService;
	private String toExpertId;

	/**
	 * Schedule window for the detail request, set when an expert row is tapped. It runs from
	 * midnight of tomorrow to midnight six days from today, both in milliseconds.
	 */
	private long beginSchedulingDate;
	private long endSchedulingDate;
	// 界面条件: 1为专家, 2为医院
	private int condition = 2;
	/**
	 * Scheduling type passed unchanged with every detail request.
	 */
	private String schedulingType = "1";
	/**
	 * The single shared loading dialog. createLoadingDialog replaces it on each call, so show and
	 * dismiss always act on the newest instance.
	 */
	private Dialog proDialog = null;

	// 弹出窗的用到的变量
	private int level = 0;
	/**
	 * The day string of the last day button tapped, copied into date as well.
	 */
	String scheduDate;
	/**
	 * Which day button, 1 to 6, was picked last. The DocDetalEvent handler clicks that button
	 * again after a reload, so the list stays on the same day after a booking attempt.
	 */
	private int BUTTONUMBER = 0;

	private boolean hasDepartment;
	// 定位相关的变量
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	/**
	 * Location state of the area popup: 1 while locating, 2 after a city was found, 3 when no city
	 * was found. A tap on the city label searches on 2, retries on 3 and does nothing on 1.
	 */
	private int locateProcess = 1;
	private String currentProvince;
	private String currentCity;
	private final String TAG = getClass().getSimpleName();
	// 热门城市
	private ArrayList<String> city_hot = new ArrayList<String>();
	// 医院等级的集合
	private ArrayList<String> levels = new ArrayList<String>();
	private ArrayList<String> technicals = new ArrayList<String>();
	/**
	 * Rows of the center list, one string map per center, read directly by ReservationHosAdapter.
	 * Callers must call notifyDataSetChanged after changing it.
	 */
	public ArrayList<HashMap<String, String>> hoslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows of the expert list, read directly by ReservationDocAdapter in the same way.
	 */
	public ArrayList<HashMap<String, String>> doclist = new ArrayList<HashMap<String, String>>();
	/**
	 * One map per day from the detail reply, holding "scheduDate" and "periodList". Day button N
	 * reads the entry at index N-1.
	 */
	public ArrayList<HashMap<String, Object>> scheduMapList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Departments of the tapped center, replaced by the ReservationDepEvent handler with a
	 * placeholder added at index 0. It is cleared when leaving the center.
	 */
	public ArrayList<HashMap<String, Object>> departMents = new ArrayList<HashMap<String, Object>>();
	/**
	 * The day map and period list chosen by the last day button. Each day click builds a new
	 * PeriodAdapter on periodList.
	 */
	HashMap<String, Object> scheduMap = null;
	ArrayList<HashMap<String, String>> periodList = new ArrayList<HashMap<String, String>>();
	public static final int PACT_RESULT_0 = 10000;
	public static final int PACT_RESULT_1 = 10001;
	public static final int PACT_RESULT_2 = 10002;

	/**
	 * The order matters: findView fills the view fields, init uses them to attach adapters and
	 * create the services, and initView's first layer load needs both.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		findView();
		init();
		initView();
	}

	/**
	 * Caches every view of activity_reservation in a field. The rest of the class uses these
	 * fields without null checks, so this must run before anything else.
	 */
	private void findView() {
		reservation_return = (ImageButton) findViewById(R.id.reservation_return);
		reservation_area = (LinearLayout) findViewById(R.id.reservation_area);
		tv_reservation_area = (TextView) findViewById(R.id.tv_reservation_area);
		iv_reservation_area = (ImageView) findViewById(R.id.iv_reservation_area);
		reservation_level = (LinearLayout) findViewById(R.id.reservation_level);
		tv_reservation_level = (TextView) findViewById(R.id.tv_reservation_level);
		iv_reservation_level = (ImageView) findViewById(R.id.iv_reservation_level);
		tv_reservation_title = (TextView) findViewById(R.id.tv_reservation_title);
		reservation_department = (LinearLayout) findViewById(R.id.reservation_department);
		tv_reservation_department = (TextView) findViewById(R.id.tv_reservation_department);
		iv_reservation_department = (ImageView) findViewById(R.id.iv_reservation_department);
		reservation_technical = (LinearLayout) findViewById(R.id.reservation_technical);
		tv_reservation_technical = (TextView) findViewById(R.id.tv_reservation_technical);
		iv_reservation_technical = (ImageView) findViewById(R.id.iv_reservation_technical);
		tv_reservation_org = (TextView) findViewById(R.id.tv_reservation_org);

		rel_administrator_reseach = (RelativeLayout) findViewById(R.id.rel_administrator_reseach);
		et_adminreserach_content = (EditText) findViewById(R.id.et_adminreserach_content);
		ib_adminreserach_icon = (ImageView) findViewById(R.id.ib_adminreserach_icon);
		tv_reservation_doc = (TextView) findViewById(R.id.tv_reservation_doc);
		view_line1 = findViewById(R.id.view_line1);
		view_line3 = findViewById(R.id.view_line3);
		tv_reservation_reg = (TextView) findViewById(R.id.tv_reservation_reg);
		ll_reservation_switch = (LinearLayout) findViewById(R.id.ll_reservation_switch);
		vsLoading1 = (ViewStub) findViewById(R.id.vsLoading1);
		vsLoading2 = (ViewStub) findViewById(R.id.vsLoading2);
		fl_reservation_list = (RelativeLayout) findViewById(R.id.fl_reservation_list);
		lv_reservation_hos_list = (PullToRefreshListView) this
				.findViewById(R.id.lv_reservation_hos_list);
		lv_reservation_doc_list = (PullToRefreshListView) this
				.findViewById(R.id.lv_reservation_doc_list);
		ll_reservation_detal = (LinearLayout) findViewById(R.id.ll_reservation_detal);
		iv_reservation_detal_pic = (CycleImageView) findViewById(R.id.iv_reservation_detal_pic);
		reservation_detal_name = (TextView) findViewById(R.id.reservation_detal_name);
		reservation_detal_technicalTitle = (TextView) findViewById(R.id.reservation_detal_technicalTitle);
		reservation_detal_adept = (TextView) findViewById(R.id.reservation_detal_adept);
		reservation_detal_doc = (TextView) findViewById(R.id.reservation_detal_doc);
		reservation_detal_collect = (Button) findViewById(R.id.reservation_detal_collect);
		reservation_detal_rule = (TextView) findViewById(R.id.reservation_detal_rule);
		reservation_list = (ListView) findViewById(R.id.reservation_list);
		reservation_nodata = (TextView) findViewById(R.id.reservation_nodata);

		rg_setting_sex = (RadioGroup) findViewById(R.id.rg_setting_sex);

		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_right = (ImageButton) findViewById(R.id.btn_right);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

		reservation_detal_mon = (RadioButton) findViewById(R.id.reservation_detal_mon);
		reservation_detal_tud = (RadioButton) findViewById(R.id.reservation_detal_tud);
		reservation_detal_thu = (RadioButton) findViewById(R.id.reservation_detal_thu);
		reservation_detal_fou = (RadioButton) findViewById(R.id.reservation_detal_fou);
		reservation_detal_fiv = (RadioButton) findViewById(R.id.reservation_detal_fiv);
		reservation_detal_six = (RadioButton) findViewById(R.id.reservation_detal_six);
	}

	/** 初始化数据、服务和适配器 */
	private void init() {
		// If registration throws, the error is only logged and the activity never receives service
		// results.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, TAG + "    registerEventBus    error");
		}
		context = this;
		isHosLoadMore = false;
		isDocLoadMore = false;
		hasDepartment = false;
		isPartner = "0";
		LAYER = LAYER_HOS;
		// Creates proDialog here, so showDocDetal and the event handlers can show or dismiss it
		// without a null check.
		createLoadingDialog(context, "努力加载中···");
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// The stored credentials are read once here and read again in showPactDialog.
		// Encryption.Decrypt returning null leaves pwd null.
		userName = sp.getString("userName", "");
		byte[] decPwd = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decPwd != null) {
			pwd = new String(decPwd);
		}
		// The services are only created when missing, so calling init again keeps the existing
		// instances.
		if (reservationHosService == null) {
			reservationHosService = new ReservationHosService();
		}
		if (reservationDocService == null) {
			reservationDocService = new ReservationDocService();
		}
		if (docDetalService == null) {
			docDetalService = new DocDetalService();
		}
		if (reservationDepService == null) {
			reservationDepService = new ReservationDepService();
		}
		// Both adapters read hoslist and doclist directly instead of keeping copies, so clearing
		// or appending those lists followed by notifyDataSetChanged is enough to redraw.
		hosAdapter = new ReservationHosAdapter();
		lv_reservation_hos_list.setAdapter(hosAdapter);
		docAdapter = new ReservationDocAdapter();
		lv_reservation_doc_list.setAdapter(docAdapter);
		// 设置默认数据
		initCityHot();
		initLevel();
		initTechnical();
		InitLocation();
		// Each stub is inflated and hidden right away. Later setVisibility calls on the stub
		// object reach the inflated view, and the show and onEvent methods rely on that.
		if (!vsLoading1.isShown()) {
			vsLoading1.inflate();
			vsLoading1.setVisibility(View.GONE);
		}
		if (!vsLoading2.isShown()) {
			vsLoading2.inflate();
			vsLoading2.setVisibility(View.GONE);
		}
	}

	/** 初始化定位的参数 */
	private void InitLocation() {
		// Sets up the location client without starting it. Because of the 1000 ms scan span the
		// client keeps reporting until it is stopped, which is why the area popup's listener stops
		// it after the first result.
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("gcj02");// 坐标类型
		int scanSpan = 1000;
		option.setScanSpan(scanSpan);// 设置发起定位请求的间隔时间为1000ms
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true);// 设置是否在stop的时候不杀死定位进程
		option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果
		option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
		mLocationClient.setLocOption(option);
	}

	/** 初始化热门城市 */
	private void initCityHot() {
		// Order sets grid position: the hot city click handler takes the city with
		// city_hot.get(position).
		city_hot.add("成都市");
		city_hot.add("西安市");
		city_hot.add("北京市");
		city_hot.add("遵义市");
		city_hot.add("昆明市");
	}

	/**
	 * 为医院等级设置数据，下标即为等级参数
	 */
	private void initLevel() {
		// The list index is the level value sent to the server. Index 0 is the heading and means
		// no filter, which is also the initial value of level. showLevelDialog accepts levels 0 to
		// 10, one for each of these 11 entries.
		levels.add("医院等级");
		levels.add("一级丙等");
		levels.add("一级乙等 ");
		levels.add("一级甲等 ");
		levels.add("二级丙等 ");
		levels.add("二级乙等 ");
		levels.add("二级甲等 ");
		levels.add("三级丙等 ");
		levels.add("三级乙等 ");
		levels.add("三级甲等 ");
		levels.add("三级特等");
	}

	/**
	 * 为技术职称设置数据
	 */
	private void initTechnical() {
		// The tapped label itself is sent as the title filter, and showTechnicalDialog finds the
		// current selection by string equality, so these labels must match what the server
		// expects.
		technicals.add("全部职称");
		technicals.add("住院医师");
		technicals.add("主治医师");
		technicals.add("副主任医师");
		technicals.add("主任医师");
	}

	/** 下载数据 */
	private void initView() {
		// 设置listView的刷新和加载事件
		setListView();
		// 显示当前层
		showLayer();
	}

	/**
	 * initView attaches the pull-to-refresh and load-more listeners before its first call here,
	 * because the two list steps start by calling refresh() on their list. LAYER holds a single
	 * value, so exactly one branch runs when it is one of the three constants.
	 */
	private void showLayer() {
		if (LAYER == LAYER_HOS) {
			showHos();
		}
		if (LAYER == LAYER_DOC) {
			showDoc();
		}
		if (LAYER == LAYER_DOC_DETAL) {
			showDocDetal();
		}
	}

	/**
	 * Shows the center step. switchState(2) sets condition, so the search box and search icon act
	 * on centers.
	 */
	private void showHos() {
		UIHelper.hideKeyboard(this, getCurrentFocus());
		switchState(2);
		tv_reservation_area.setTextColor(0xFF666666);
		reservation_area.setEnabled(true);
		ib_adminreserach_icon.setVisibility(View.VISIBLE);
		et_adminreserach_content.setVisibility(View.VISIBLE);
		ll_reservation_switch.setVisibility(View.VISIBLE);
		reservation_area.setVisibility(View.VISIBLE);
		view_line1.setVisibility(View.VISIBLE);
		reservation_level.setVisibility(View.VISIBLE);
		lv_reservation_hos_list.setVisibility(View.VISIBLE);
		fl_reservation_list.setVisibility(View.VISIBLE);
		rel_administrator_reseach.setVisibility(View.VISIBLE);
		// 显示医院 赋值
		ViewGroup.LayoutParams lp = lv_reservation_hos_list
				.getLayoutParams();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		lv_reservation_hos_list.setLayoutParams(lp);

		tv_reservation_org.setVisibility(View.GONE);
		tv_reservation_title.setVisibility(View.GONE);
		reservation_department.setVisibility(View.GONE);
		view_line3.setVisibility(View.GONE);
		reservation_technical.setVisibility(View.GONE);
		lv_reservation_doc_list.setVisibility(View.GONE);
		ll_reservation_detal.setVisibility(View.GONE);
		if (hosEmptyView != null) {
			hosEmptyView.setVisibility(View.GONE);
		}
		// The loading stub stays visible until the ReservationHosEvent handler hides it.
		vsLoading1.setVisibility(View.VISIBLE);
		lv_reservation_hos_list.refresh();
	}

	/**
	 * Shows the expert step from page 1 with an empty list. The search text is cleared only when
	 * coming from the center tab, so a search typed on the expert tab survives the reload.
	 */
	private void showDoc() {
		UIHelper.hideKeyboard(this, getCurrentFocus());
		doclist.clear();
		docpageNum = 1;
		docpage = 1;
		if (condition == 2)
			et_adminreserach_content.setText("");
		// A non-empty toAdminCenterId means a center row was tapped. In that case the tab switch
		// is hidden and the center name and department filter are shown. Otherwise this is the
		// global expert list with both tabs available.
		if (!TextUtils.isEmpty(toAdminCenterId)) {
			ll_reservation_switch.setVisibility(View.GONE);
			reservation_department.setVisibility(View.VISIBLE);
			view_line3.setVisibility(View.VISIBLE);
			tv_reservation_org.setVisibility(View.VISIBLE);
			tv_reservation_org.setText((!TextUtils.isEmpty(toOrgName)) ? toOrgName : "");
		} else {
			ll_reservation_switch.setVisibility(View.VISIBLE);
			reservation_department.setVisibility(View.GONE);
			view_line3.setVisibility(View.GONE);
			tv_reservation_org.setVisibility(View.GONE);
			tv_reservation_org.setText("");
		}
		switchState(1);
		tv_reservation_title.setVisibility(View.GONE);
		reservation_area.setVisibility(View.GONE);
		reservation_level.setVisibility(View.GONE);
		view_line1.setVisibility(View.GONE);
		ll_reservation_detal.setVisibility(View.GONE);
		rel_administrator_reseach.setVisibility(View.VISIBLE);
		reservation_technical.setVisibility(View.VISIBLE);
		// The center list is collapsed to zero size rather than set to GONE; showHos restores its
		// size.
		ViewGroup.LayoutParams lp = lv_reservation_hos_list
				.getLayoutParams();
		lp.width = 0;
		lp.height = 0;
		lv_reservation_hos_list.setLayoutParams(lp);

		ib_adminreserach_icon.setVisibility(View.VISIBLE);
		et_adminreserach_content.setVisibility(View.VISIBLE);

		lv_reservation_doc_list.setVisibility(View.VISIBLE);
		fl_reservation_list.setVisibility(View.VISIBLE);
		if (docEmptyView != null) {
			docEmptyView.setVisibility(View.GONE);
		}
		vsLoading2.setVisibility(View.VISIBLE);
		lv_reservation_doc_list.refresh();
	}

	/**
	 * Shows the expert detail for tostudioId. It blanks all texts, clears scheduMapList and clicks
	 * the first day button; with the list empty, that click shows the no-data view until the reply
	 * comes back.
	 */
	private void showDocDetal() {
		UIHelper.hideKeyboard(this, getCurrentFocus());
		BUTTONUMBER = 1;
		tv_reservation_title.setVisibility(View.VISIBLE);
		ll_reservation_detal.setVisibility(View.VISIBLE);
		view_line1.setVisibility(View.GONE);
		view_line3.setVisibility(View.GONE);
		ib_adminreserach_icon.setVisibility(View.GONE);
		et_adminreserach_content.setVisibility(View.GONE);
		fl_reservation_list.setVisibility(View.INVISIBLE);
		fl_reservation_list.setVisibility(View.GONE);
		reservation_area.setVisibility(View.GONE);
		reservation_level.setVisibility(View.GONE);
		reservation_department.setVisibility(View.GONE);
		reservation_technical.setVisibility(View.GONE);
		reservation_detal_name.setText("");
		reservation_detal_technicalTitle.setText("");
		reservation_detal_adept.setText("");
		reservation_detal_rule.setText("");
		reservation_detal_mon.setText("");
		reservation_detal_tud.setText("");
		reservation_detal_thu.setText("");
		reservation_detal_fou.setText("");
		reservation_detal_fiv.setText("");
		reservation_detal_six.setText("");
		scheduMapList.clear();
		reservation_detal_mon.performClick();
		// Requests the detail for the window chosen when the expert row was tapped. The progress
		// dialog shown next is dismissed by the DocDetalEvent handler.
		docDetalService.getData(tostudioId, beginSchedulingDate,
				endSchedulingDate, schedulingType);
		proDialog.show();

	}

	/** 设置刷新数据的事件 */
	private void setListView() {
		// Pull-to-refresh reloads everything loaded so far, while load-more fetches only the next
		// page.
		lv_reservation_hos_list
				.setOnRefreshListener(new OnRefreshListener() {
					public void onRefresh() {
						listHosRefresh();
					}
				});
		lv_reservation_hos_list
				.setOnLoadListener(new OnLoadMoreListener() {
					public void onLoadMore() {
						// 加载下一页
						isHosLoadMore = true;
						// Example: with 2 pages loaded, hospage becomes 2 and hospageNum becomes
						// 3, and page 3 is requested with size hospageSize. If the reply is empty,
						// the handler restores hospageNum to 2.
						hospage = hospageNum;
						hospageNum++;
						getHosDataList();
					}
				});

		lv_reservation_doc_list
				.setOnRefreshListener(new OnRefreshListener() {
					public void onRefresh() {
						listDocRefresh();
					}
				});

		lv_reservation_doc_list
				.setOnLoadListener(new OnLoadMoreListener() {
					public void onLoadMore() {
						// 加载下一页
						isDocLoadMore = true;
						docpage = docpageNum;
						docpageNum++;
						getDocDataList();
					}
				});
	}

	/**
	 * Refreshes by reloading every loaded page in one request. Setting hospage to hospageNum means
	 * a failed or empty refresh restores the same count, and the guard keeps the count at least 1.
	 */
	protected void listHosRefresh() {
		isHosLoadMore = false;
		hospage = hospageNum;
		if (hospageNum < 1) {
			hospageNum = 1;
		}
		getHosDataList();
	}

	protected void getHosDataList() {
		if (isHosLoadMore) {
			reservationHosService.getHosData(hospageNum, hospageSize,
					isRsvReg, province, city, contenthos, level);
		} else {
			// Example: with 3 pages loaded, this asks for page 1 with size 3 × 10 = 30, so the
			// list keeps its length after a refresh.
			reservationHosService.getHosData(1, hospageNum * hospageSize,
					isRsvReg, province, city, contenthos, level);
		}
	}

	/**
	 * Expert version of listHosRefresh, with the same rollback value and the same lower bound of
	 * 1.
	 */
	protected void listDocRefresh() {
		isDocLoadMore = false;
		docpage = docpageNum;
		if (docpageNum < 1) {
			docpageNum = 1;
		}
		getDocDataList();
	}

	protected void getDocDataList() {
		if (isDocLoadMore) {
			reservationDocService.getDocData(docpageNum, docpageSize,
					toAdminCenterId, childrendepartMentName, technical,
					contentdoc, orderColumn, orderBy, isPartner);
		} else {
			// Example: docpageNum 2 asks for page 1 with size 20.
			reservationDocService.getDocData(1, docpageNum * docpageSize,
					toAdminCenterId, childrendepartMentName, technical,
					contentdoc, orderColumn, orderBy, isPartner);
		}
	}

	/**
	 * Listeners are attached on every resume. Each setOnClickListener replaces the previous one,
	 * so attaching them again does not add duplicates.
	 */
	protected void onResume() {
		super.onResume();
		ib_adminreserach_icon.setOnClickListener(this);
		tv_reservation_doc.setOnClickListener(this);
		tv_reservation_reg.setOnClickListener(this);
		reservation_return.setOnClickListener(this);
		reservation_area.setOnClickListener(this);
		reservation_level.setOnClickListener(this);
		reservation_department.setOnClickListener(this);
		reservation_technical.setOnClickListener(this);
		reservation_detal_doc.setOnClickListener(this);
		reservation_detal_collect.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		reservation_detal_mon.setOnClickListener(this);
		reservation_detal_tud.setOnClickListener(this);
		reservation_detal_thu.setOnClickListener(this);
		reservation_detal_fou.setOnClickListener(this);
		reservation_detal_fiv.setOnClickListener(this);
		reservation_detal_six.setOnClickListener(this);

		// The keyboard's search action runs a new search on the current tab, like the search icon
		// does.
		et_adminreserach_content
				.setOnEditorActionListener(new OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}
							content = et_adminreserach_content.getText()
									.toString().trim();
							// A center search drops the area and level filters and their header
							// labels, then reloads through showLayer with the new text as
							// contenthos.
							if (condition == 2) {
								hoslist.clear();
								hosAdapter.notifyDataSetChanged();
								province = "";
								city = "";
								level = 0;
								tv_reservation_area.setText("地区");
								tv_reservation_level.setText("医院等级");
								contenthos = content;
								LAYER = LAYER_HOS;
								showLayer();
							}
							// An expert search drops the department and title filters, then
							// reloads through showLayer, which also resets expert paging to page
							// 1.
							if (condition == 1) {
								doclist.clear();
								docAdapter.notifyDataSetChanged();
								childrendepartMentName = "";
								technical = "";
								tv_reservation_department.setText("科室");
								tv_reservation_technical.setText("技术职称");
								contentdoc = content;
								LAYER = LAYER_DOC;
								showLayer();
							}
							return true;
						}
						return false;
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Goes back one step. On the global expert list it finishes the activity. On a center's
		// expert list it first clears all center context, then drops to the center list.
		case R.id.reservation_return:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (LAYER == LAYER_DOC) {
				// 当从直营中心进入专家列表时，点击返回按钮的同时所有状态和数据都清除
				if (TextUtils.isEmpty(toAdminCenterId)) {
					finish();
					break;
				} else {
					// Clears the center context and filters. The search box gets back the last
					// center search text so the center list reloads with it.
					doclist.clear();
					docpageNum = 1;
					docpage = 1;
					departMents.clear();
					toOrgName = "";
					childrendepartMentName = "";
					technical = "";
					toAdminCenterId = "";
					toOrgMemberId = "";
					isPartner = "0";
					tv_reservation_department.setText("科室");
					tv_reservation_technical.setText("技术职称");
					if (docEmptyView != null)
						docEmptyView.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(contentdoc))
						contentdoc = "";
					if (!TextUtils.isEmpty(contenthos)) {
						et_adminreserach_content.setText(contenthos);
						et_adminreserach_content
								.setSelection(((!TextUtils.isEmpty(contenthos)) ? contenthos
										.length() : 0));
					} else
						et_adminreserach_content.setText("");
				}
			}
			// From the detail step LAYER goes from 3 to 2, and showDoc reloads the expert list
			// from page 1. From the center step the activity finishes.
			if (LAYER != LAYER_HOS) {
				LAYER--;
				showLayer();
			} else {
				finish();
			}
			break;
		// Same as the keyboard search action, and it also resets paging to the first page before
		// showLayer runs the load.
		case R.id.ib_adminreserach_icon:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			content = et_adminreserach_content.getText().toString().trim();
			if (condition == 2) {
				hoslist.clear();
				hosAdapter.notifyDataSetChanged();
				province = "";
				city = "";
				level = 0;
				tv_reservation_area.setText("地区");
				tv_reservation_level.setText("医院等级");
				contenthos = content;
				LAYER = LAYER_HOS;
				hospageNum = 1;
				hospage = 0;
				hoslist.clear();
				hosAdapter.notifyDataSetChanged();
				showLayer();
			}
			if (condition == 1) {
				doclist.clear();
				docAdapter.notifyDataSetChanged();
				childrendepartMentName = "";
				technical = "";
				tv_reservation_department.setText("科室");
				tv_reservation_technical.setText("技术职称");
				contentdoc = content;
				docpageNum = 1;
				docpage = 0;
				LAYER = LAYER_DOC;
				doclist.clear();
				docAdapter.notifyDataSetChanged();
				showLayer();
			}
			break;
		// Highlights the header, then opens the popup; the popup's dismiss listener restores the
		// color and arrow.
		case R.id.reservation_area:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			tv_reservation_area.setTextColor(0xFFFF7D8D);
			iv_reservation_area
					.setBackgroundResource(R.drawable.reservation_area_right_pink);
			showAreaDialog();
			break;
		case R.id.reservation_level:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			tv_reservation_level.setTextColor(0xFFFF7D8D);
			iv_reservation_level
					.setBackgroundResource(R.drawable.reservation_area_right_pink);
			showLevelDialog();
			break;
		// departMents is only filled by the ReservationDepEvent handler after a center row is
		// tapped; until then, a toast is shown instead of the popup.
		case R.id.reservation_department:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (departMents == null || departMents.size() == 0) {
				Toast.makeText(getApplicationContext(), "暂无科室分类",
						Toast.LENGTH_SHORT).show();
			} else {
				tv_reservation_department.setTextColor(0xFFFF7D8D);
				iv_reservation_department
						.setBackgroundResource(R.drawable.reservation_area_right_pink);
				showDepDialog(departMents);
			}
			break;
		case R.id.reservation_technical:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			tv_reservation_technical.setTextColor(0xFFFF7D8D);
			iv_reservation_technical
					.setBackgroundResource(R.drawable.reservation_area_right_pink);
			showTechnicalDialog();
			break;
		// 预约中心
		case R.id.tv_reservation_reg:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (LAYER != LAYER_HOS) {
				if (docEmptyView != null)
					docEmptyView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(contentdoc))
					contentdoc = "";
				et_adminreserach_content.setText("");
				switchState(2);
				LAYER = LAYER_HOS;
				showLayer();
			}
			break;
		// 专家
		case R.id.tv_reservation_doc:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (LAYER != LAYER_DOC) {
				if (hosEmptyView != null)
					hosEmptyView.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(contenthos))
					contenthos = "";
				et_adminreserach_content.setText("");
				switchState(1);
				LAYER = LAYER_DOC;
				showLayer();
			}
			break;

		// Opens the studio viewer for the expert currently shown in the detail step.
		case R.id.reservation_detal_doc:
			Intent intent = new Intent(getApplicationContext(),
					StudioViewer.class);
			intent.putExtra("studioId", tostudioId);
			startActivity(intent);
			break;
		// The arrow buttons scroll the horizontal strip of day buttons.
		case R.id.btn_left:
			horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
			break;
		// Day button N (here 1) reads scheduMapList at index N-1 and needs more than N-1 entries,
		// otherwise the no-data view is shown. reservationDate becomes midnight N days from today
		// and is sent with a booking. Example: the third button uses index 2 and today plus 3
		// days.
		case R.id.reservation_detal_mon:
			BUTTONUMBER = 1;
			if (scheduMapList == null || scheduMapList.size() <= 0) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			} else {
				reservation_list.setVisibility(View.VISIBLE);
				reservation_nodata.setVisibility(View.GONE);
			}
			reservationDate = getReservationDate(1);
			scheduMap = scheduMapList.get(0);
			scheduDate = (String) scheduMap.get("scheduDate");
			date = scheduDate;
			// A day with no periods shows the no-data view as well. Otherwise a new PeriodAdapter
			// lists that day's periods.
			periodList = (ArrayList<HashMap<String, String>>) scheduMap
					.get("periodList");
			if (periodList == null || periodList.size() == 0) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			}
			PeriodAdapter periodAdapter = new PeriodAdapter(periodList);
			reservation_list.setAdapter(periodAdapter);
			break;
		// Second day: index 1, date today plus 2.
		case R.id.reservation_detal_tud:
			BUTTONUMBER = 2;
			if (scheduMapList == null || scheduMapList.size() <= 1) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			} else {
				reservation_list.setVisibility(View.VISIBLE);
				reservation_nodata.setVisibility(View.GONE);
			}
			reservationDate = getReservationDate(2);
			scheduMap = scheduMapList.get(1);
			scheduDate = (String) scheduMap.get("scheduDate");
			date = scheduDate;
			periodList = (ArrayList<HashMap<String, String>>) scheduMap
					.get("periodList");
			if (periodList == null || periodList.size() == 0) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			}
			PeriodAdapter periodAdapter2 = new PeriodAdapter(periodList);
			reservation_list.setAdapter(periodAdapter2);
			break;
		// Third day: index 2, date today plus 3.
		case R.id.reservation_detal_thu:
			BUTTONUMBER = 3;
			if (scheduMapList == null || scheduMapList.size() <= 2) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			} else {
				reservation_list.setVisibility(View.VISIBLE);
				reservation_nodata.setVisibility(View.GONE);
			}
			reservationDate = getReservationDate(3);
			scheduMap = scheduMapList.get(2);
			scheduDate = (String) scheduMap.get("scheduDate");
			date = scheduDate;
			periodList = (ArrayList<HashMap<String, String>>) scheduMap
					.get("periodList");
			if (periodList == null || periodList.size() == 0) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			}
			PeriodAdapter periodAdapter3 = new PeriodAdapter(periodList);
			reservation_list.setAdapter(periodAdapter3);
			break;
		// Fourth day: index 3, date today plus 4.
		case R.id.reservation_detal_fou:
			BUTTONUMBER = 4;
			if (scheduMapList == null || scheduMapList.size() <= 3) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			} else {
				reservation_list.setVisibility(View.VISIBLE);
				reservation_nodata.setVisibility(View.GONE);
			}
			reservationDate = getReservationDate(4);
			scheduMap = scheduMapList.get(3);
			scheduDate = (String) scheduMap.get("scheduDate");
			date = scheduDate;
			periodList = (ArrayList<HashMap<String, String>>) scheduMap
					.get("periodList");
			if (periodList == null || periodList.size() == 0) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			}
			PeriodAdapter periodAdapter4 = new PeriodAdapter(periodList);
			reservation_list.setAdapter(periodAdapter4);
			break;
		// Fifth day: index 4, date today plus 5.
		case R.id.reservation_detal_fiv:
			BUTTONUMBER = 5;
			if (scheduMapList == null || scheduMapList.size() <= 4) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			} else {
				reservation_list.setVisibility(View.VISIBLE);
				reservation_nodata.setVisibility(View.GONE);
			}
			reservationDate = getReservationDate(5);

			scheduMap = scheduMapList.get(4);
			scheduDate = (String) scheduMap.get("scheduDate");
			date = scheduDate;
			periodList = (ArrayList<HashMap<String, String>>) scheduMap
					.get("periodList");
			if (periodList == null || periodList.size() == 0) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			}
			PeriodAdapter periodAdapter5 = new PeriodAdapter(periodList);
			reservation_list.setAdapter(periodAdapter5);
			break;
		// Sixth day: index 5, date today plus 6, the last day of the window requested when the
		// expert was tapped.
		case R.id.reservation_detal_six:
			BUTTONUMBER = 6;
			if (scheduMapList == null || scheduMapList.size() <= 5) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			} else {
				reservation_list.setVisibility(View.VISIBLE);
				reservation_nodata.setVisibility(View.GONE);
			}
			reservationDate = getReservationDate(6);
			scheduMap = scheduMapList.get(5);
			scheduDate = (String) scheduMap.get("scheduDate");
			date = scheduDate;
			periodList = (ArrayList<HashMap<String, String>>) scheduMap
					.get("periodList");
			if (periodList == null || periodList.size() == 0) {
				reservation_list.setVisibility(View.GONE);
				reservation_nodata.setVisibility(View.VISIBLE);
				return;
			}
			PeriodAdapter periodAdapter6 = new PeriodAdapter(periodList);
			reservation_list.setAdapter(periodAdapter6);
			break;
		case R.id.btn_right:
			horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
			break;
		}
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 *            1为专家, 2为医院
	 */
	private void switchState(int status) {
		// Sets condition, which the search handlers read to decide which list to reload, and swaps
		// the hint and tab colors. Values other than 1 and 2 change nothing.
		if (status == 1) {
			condition = 1;
			et_adminreserach_content.setHint("输入疾病、医院、地址、医生名等");
			tv_reservation_doc.setTextColor(0xFFFFFFFF);
			tv_reservation_doc
					.setBackgroundResource(R.drawable.detal_deal_selector1);
			tv_reservation_reg.setTextColor(0xFF64D0FF);
			tv_reservation_reg.setBackgroundColor(Color.TRANSPARENT);
		}
		if (status == 2) {
			condition = 2;
			et_adminreserach_content.setHint("输入医院、地址等");
			tv_reservation_reg.setTextColor(0xFFFFFFFF);
			tv_reservation_reg
					.setBackgroundResource(R.drawable.detal_deal_selector1);
			tv_reservation_doc.setTextColor(0xFF64D0FF);
			tv_reservation_doc.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * 相应预约中心
	 * 
	 * @param event
	 */
	public void onEvent(ReservationHosEvent event) {
		// Handles a center list reply. A statu of "1" with rows replaces or appends rows depending
		// on isHosLoadMore. A statu of "1" without rows rolls the page count back and shows an
		// empty message. Any other statu, or a null map, shows an error text and rolls back.
		HashMap<String, Object> map = event.getMap();
		vsLoading1.setVisibility(View.GONE);
		if (map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map
						.get("centers");

				if (newList != null && newList.size() != 0) {
					if (!isHosLoadMore)
						hoslist.clear();
					hoslist.addAll(newList);
					hosAdapter.notifyDataSetChanged();
				} else {
					// An empty first page clears old rows, while an empty load-more keeps what is
					// already shown.
					if (!isHosLoadMore)
						hoslist.clear();
					hospageNum = hospage;
					hosEmptyView = lv_reservation_hos_list.setEmptyContent("搜索结果为空");
				}

				// On load-more, a full page (exactly hospageSize rows) passes false and a short or
				// empty page passes true. Example: 10 rows pass false and 7 rows pass true. A
				// refresh always passes false.
				if (isHosLoadMore) {
					if (newList != null && newList.size() == hospageSize) {
						lv_reservation_hos_list.onLoadMoreComplete(false);
					} else {
						lv_reservation_hos_list.onLoadMoreComplete(true);
					}

				} else {
					lv_reservation_hos_list.onLoadMoreComplete(false);
				}
				lv_reservation_hos_list.onRefreshComplete();
			} else {
				// A statu other than "1" shows the fetch-failure text and restores hospageNum to
				// its value before the request.
				hosEmptyView = lv_reservation_hos_list
						.setEmptyContent(getString(R.string.failtoget_data_fromenet));
				hospageNum = hospage;
				lv_reservation_hos_list.onLoadMoreComplete(false);
				lv_reservation_hos_list.onRefreshComplete();
			}
		} else {
			// A null map shows the network text, with the same rollback and completion calls as
			// the failure case.
			hosEmptyView = lv_reservation_hos_list
					.setEmptyContent(getString(R.string.net_canot_touse));
			hospageNum = hospage;
			lv_reservation_hos_list.onLoadMoreComplete(false);
			lv_reservation_hos_list.onRefreshComplete();
		}
	}

	/**
	 * 相应专家列表
	 * 
	 * @param event
	 */
	public void onEvent(ReservationDocEvent event) {
		// Handles an expert list reply by the same rules as the center handler, with "studios" as
		// the row key and docpage as the rollback value. On failure only the empty view text is
		// set.
		HashMap<String, Object> map = event.getMap();
		vsLoading2.setVisibility(View.GONE);
		if (map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {

				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map
						.get("studios");
				if (newList != null && newList.size() != 0) {
					if (!isDocLoadMore)
						doclist.clear();
					doclist.addAll(newList);
					docAdapter.notifyDataSetChanged();
				} else {
					if (!isDocLoadMore)
						doclist.clear();
					docpageNum = docpage;
					docEmptyView = lv_reservation_doc_list.setEmptyContent("搜索结果为空");
				}

				if (isDocLoadMore) {
					if (newList != null && newList.size() == docpageSize) {
						lv_reservation_doc_list.onLoadMoreComplete(false);
					} else {
						lv_reservation_doc_list.onLoadMoreComplete(true);
					}

				} else {
					lv_reservation_doc_list.onLoadMoreComplete(false);
				}
				lv_reservation_doc_list.onRefreshComplete();
			} else {
				docEmptyView = lv_reservation_doc_list
						.setEmptyContent(getString(R.string.failtoget_data_fromenet));
			}
		} else {
			docEmptyView = lv_reservation_doc_list
					.setEmptyContent(getString(R.string.net_canot_touse));
		}
	}

	/**
	 * 专家详情
	 * 
	 * @param event
	 */
	public void onEvent(DocDetalEvent event) {
		// Handles the expert detail reply. The progress dialog is dismissed first, whatever the
		// outcome.
		HashMap<String, Object> map = event.getMap();
		proDialog.dismiss();
		if (map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				// The info map supplies the fields that the booking form shows later. A literal
				// "null" string is shown as an empty text here and in the form.
				HashMap<String, String> info = (HashMap<String, String>) map
						.get("info");
				/**
				 * 头像
				 */
				photoUrl = info.get("photoUrl");
				/**
				 * 姓名
				 */
				name = info.get("name");
				/**
				 * 擅长
				 */
				specialty = info.get("specialty");
				/**
				 * 技术职称
				 */
				technicalTitle = info.get("technicalTitle");
				/**
				 * 预约规则
				 */
				reservationRule = info.get("reservationRule");
				address = info.get("address");
				hospital = info.get("hospital");
				department = info.get("department");
				// isPartner is replaced by the expert's own value. When it is "1", PeriodAdapter
				// hides each period's count row and showPactDialog hides the fee row.
				isPartner = info.get("isPartner");
				// 头像
				ImageLoader.getInstance().displayImage(photoUrl,
						iv_reservation_detal_pic);
				reservation_detal_name
						.setText((!TextUtils.isEmpty(name) && !name
								.equals("null")) ? name : "");
				reservation_detal_technicalTitle.setText(!TextUtils
						.isEmpty(technicalTitle)
						&& !technicalTitle.equals("null") ? "("
						+ technicalTitle + ")" : "");
				reservation_detal_adept
						.setText((!TextUtils.isEmpty(specialty) && !specialty
								.equals("null")) ? specialty : "");
				reservation_detal_rule
						.setText((!TextUtils.isEmpty(reservationRule) && !reservationRule
								.equals("null")) ? reservationRule : "");
				scheduMapList.clear();
				// The reply's list replaces the field, so the day buttons read this reply's six
				// days, at indices 0 to 5.
				scheduMapList = (ArrayList<HashMap<String, Object>>) map
						.get("scheduMapList");

				reservation_detal_mon
						.setText((!TextUtils.isEmpty((scheduMapList.get(0)
								.get("scheduDate").toString())) ? scheduMapList
								.get(0).get("scheduDate").toString() : ""));
				reservation_detal_tud
						.setText((!TextUtils.isEmpty((scheduMapList.get(1)
								.get("scheduDate").toString())) ? scheduMapList
								.get(1).get("scheduDate").toString() : ""));
				reservation_detal_thu
						.setText((!TextUtils.isEmpty((scheduMapList.get(2)
								.get("scheduDate").toString())) ? scheduMapList
								.get(2).get("scheduDate").toString() : ""));
				reservation_detal_fou
						.setText((!TextUtils.isEmpty((scheduMapList.get(3)
								.get("scheduDate").toString())) ? scheduMapList
								.get(3).get("scheduDate").toString() : ""));
				reservation_detal_fiv
						.setText((!TextUtils.isEmpty((scheduMapList.get(4)
								.get("scheduDate").toString())) ? scheduMapList
								.get(4).get("scheduDate").toString() : ""));
				reservation_detal_six
						.setText((!TextUtils.isEmpty((scheduMapList.get(5)
								.get("scheduDate").toString())) ? scheduMapList
								.get(5).get("scheduDate").toString() : ""));
				// Clicks the remembered day button again so the period list matches the new data.
				// When the detail step has just opened, BUTTONUMBER is 1 and the first day is
				// shown.
				switch (BUTTONUMBER) {
				case 1:
					reservation_detal_mon.performClick();
					break;
				case 2:
					reservation_detal_tud.performClick();
					break;
				case 3:
					reservation_detal_thu.performClick();
					break;
				case 4:
					reservation_detal_fou.performClick();
					break;
				case 5:
					reservation_detal_fiv.performClick();
					break;
				case 6:
					reservation_detal_six.performClick();
					break;
				default:
					reservation_detal_mon.performClick();
					break;
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.failtoget_data_fromenet),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.net_canot_touse), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 科室列表
	 * 
	 * @param event
	 */
	public void onEvent(ReservationDepEvent event) {
		// Handles the department reply for the tapped center. On success a placeholder map is put
		// at index 0 of the list, so that the popup's first row can stand for no department
		// filter.
		HashMap<String, Object> map = event.getMap();
		if (map != null) {
			String statu = (String) map.get("statu");
			if ("1".equals(statu)) {
				proDialog.dismiss();
				departMents = (ArrayList<HashMap<String, Object>>) map
						.get("departMents");
				HashMap<String, Object> defaultMap = new HashMap<String, Object>();
				defaultMap.put("departMentName", "科室");
				departMents.add(0, defaultMap);
				reservation_department.setVisibility(View.VISIBLE);
				hasDepartment = true;
			} else {
				hasDepartment = false;
				reservation_department.setVisibility(View.GONE);
			}
		} else {
			hasDepartment = false;
			reservation_department.setVisibility(View.GONE);
		}
	}

	/**
	 * 预约界面的dialog
	 * 
	 * @param reservationMoney
	 *            价格
	 * @param periodNumber
	 *            时段Id
	 * @param shedulingId
	 *            排班Id
	 * @param scheduDate2
	 */
	@SuppressLint("InflateParams")
	protected void showPactDialog(final String reservationMoney,
			final String periodNumber, final String shedulingId,
			final String scheduDate2) {

		// Builds the full-screen booking form for one period. The patient fields are prefilled
		// from stored preferences, the doctor, center, address and fee fields come from the detail
		// fields, and submitting sends the booking request.
		final Dialog dialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.reservation_pact_dialog, null);
		final LineEditText pact_name = (LineEditText) v
				.findViewById(R.id.pact_name);
		final LineEditText pact_mobile = (LineEditText) v
				.findViewById(R.id.pact_mobile);
		final LineEditText pact_ID = (LineEditText) v
				.findViewById(R.id.pact_ID);
		RadioButton rb_setting_male = (RadioButton) v
				.findViewById(R.id.rb_setting_male);
		RadioButton rb_setting_female = (RadioButton) v
				.findViewById(R.id.rb_setting_female);
		LinearLayout ll_pact_pay = (LinearLayout) v
				.findViewById(R.id.ll_pact_pay);
		TextView pact_doc = (TextView) v.findViewById(R.id.pact_doc);
		TextView pact_department = (TextView) v
				.findViewById(R.id.pact_department);
		TextView pact_hospital = (TextView) v.findViewById(R.id.pact_hospital);
		TextView pact_site = (TextView) v.findViewById(R.id.pact_site);
		TextView pact_time = (TextView) v.findViewById(R.id.pact_time);
		TextView pact_pay = (TextView) v.findViewById(R.id.pact_pay);
		final EditText pact_describe = (EditText) v
				.findViewById(R.id.pact_describe);
		// Stored profile values prefill the patient fields, and the literal "null" counts as
		// empty. The sex radio is checked only for an exact match with one of the two stored
		// values.
		String myName = sp.getString("name", "");
		String mySex = sp.getString("sexStr", "");
		String myMobilePhone = sp.getString("mobilePhone", "");
		String myIdCard = sp.getString("idCard", "");
		// The credentials are read again here, so a login saved after init is the one used for the
		// booking.
		userName = sp.getString("userName", "");
		byte[] decPwd = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decPwd != null) {
			pwd = new String(decPwd);
		}
		pact_name
				.setText((!TextUtils.isEmpty(myName) && !myName.equals("null")) ? myName
						: "");
		pact_mobile
				.setText((!TextUtils.isEmpty(myMobilePhone) && !myMobilePhone
						.equals("null")) ? myMobilePhone : "");
		pact_ID.setText((!TextUtils.isEmpty(myIdCard) && !myIdCard
				.equals("null")) ? myIdCard : "");
		if (!TextUtils.isEmpty(mySex) && !mySex.equals("null")
				&& mySex.equals("女")) {
			rb_setting_female.setChecked(true);
		}
		if (!TextUtils.isEmpty(mySex) && !mySex.equals("null")
				&& mySex.equals("男")) {
			rb_setting_male.setChecked(true);
		}
		pact_name.setSelection(((!TextUtils.isEmpty(myName)) ? myName.length()
				: 0));
		pact_mobile
				.setSelection(((!TextUtils.isEmpty(myMobilePhone)) ? myMobilePhone
						.length() : 0));
		pact_ID.setSelection(((!TextUtils.isEmpty(myIdCard)) ? myIdCard
				.length() : 0));

		pact_doc.setText((!TextUtils.isEmpty(name) && !name.equals("null")) ? name
				: "");
		pact_department
				.setText((!TextUtils.isEmpty(department) && !department
						.equals("null")) ? department : "暂无");
		pact_hospital.setText((!TextUtils.isEmpty(hospital) && !hospital
				.equals("null")) ? hospital : "");
		pact_site
				.setText((!TextUtils.isEmpty(address) && !address
						.equals("null")) ? address : "");
		pact_time.setText((!TextUtils.isEmpty(scheduDate2) && !scheduDate2
				.equals("null")) ? scheduDate2 : "");
		pact_pay.setText((!TextUtils.isEmpty(reservationMoney) && !reservationMoney
				.equals("null")) ? (reservationMoney + "元") : "");
		// When isPartner is "1" the fee row is hidden; any other value, including null, shows it.
		if (!TextUtils.isEmpty(isPartner) && isPartner.equals("1")) {
			ll_pact_pay.setVisibility(View.GONE);
		} else {
			ll_pact_pay.setVisibility(View.VISIBLE);
		}
		v.findViewById(R.id.pact_submit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.hideKeyboard(ReservationActivity.this, v);
						// Checks run in order: name, then phone (present and passing isMobileNO),
						// then ID (present and passing isIdCardNO). The first failure shows a
						// toast and stops, without any request.
						String name = pact_name.getText().toString().trim();
						String mobilePhone = pact_mobile.getText().toString()
								.trim();
						String idCard = pact_ID.getText().toString().trim();
						final String describe = pact_describe.getText()
								.toString().trim();
						if (TextUtils.isEmpty(name)) {
							Toast.makeText(ReservationActivity.this.context,
									"就诊人不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						if (TextUtils.isEmpty(mobilePhone)) {
							Toast.makeText(ReservationActivity.this.context,
									"手机号码不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!isMobileNO(mobilePhone)) {
							Toast.makeText(ReservationActivity.this.context,
									"请正确输入手机号", Toast.LENGTH_SHORT).show();
							return;
						}
						if (TextUtils.isEmpty(idCard)) {
							Toast.makeText(ReservationActivity.this.context,
									"身份证号不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!isIdCardNO(idCard)) {
							Toast.makeText(ReservationActivity.this.context,
									"请正确输入身份证号", Toast.LENGTH_SHORT).show();
							return;
						}
						// Replaces proDialog with a new dialog carrying the submitting text. The
						// callbacks below dismiss that newest instance.
						createLoadingDialog(context, "正在提交···");
						proDialog.show();
						// Booking parameters. reservationDate is the long set by the last day
						// button, while shedulingId and periodNumber come from the tapped period
						// row.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userName", userName);
						map.put("pwd", pwd);
						map.put("studioId", tostudioId);// 当前专家的专家Id
						map.put("reservationName", name);// 就诊人
						map.put("reservationMobile", mobilePhone);// 预约人手机号码
						map.put("reservationIdcard", idCard);// 预约人身份证号
						map.put("shedulingId", shedulingId);// 排班Id
						map.put("reservationDate", reservationDate);// 预约日期时间戳
						map.put("reservationPeriod", periodNumber);// 时段Id
						map.put("conditionDescription", describe);// 病情描述

						MyParcel param = new MyParcel();
						param.setMap(map);
						AsyncHttp http = new AsyncHttp("mobileAddReservation",
								param, 1) {
							// 联网失败的回调方法
							public void onFail(Object result) {
								// On a network failure a toast is shown and the detail is
								// reloaded, while the form stays open so the user can send it
								// again.
								proDialog.dismiss();
								Toast.makeText(
										ReservationActivity.this,
										ReservationActivity.this.context
												.getString(R.string.net_canot_touse),
										Toast.LENGTH_SHORT).show();
								docDetalService.getData(tostudioId,
										beginSchedulingDate, endSchedulingDate,
										schedulingType);
							}

							// 联网成功处理后的回调方法
							public void onSuccess(Object result) {
								// The reply's statu string is parsed to a number to choose the
								// outcome, and message carries the server's text.
								proDialog.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) result;
								String message = (String) resultMap
										.get("message");
								String statuStr = (String) resultMap
										.get("statu");
								byte status = Byte.parseByte(statuStr);
								switch (status) {
								// Code 1 means the booking was accepted; the form closes.
								case 1:
									Toast.makeText(ReservationActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing())
										dialog.dismiss();
									break;
								// Code 0 keeps the form open so the input can be corrected,
								// showing the server message or a default failure text.
								case 0:
									Toast.makeText(
											ReservationActivity.this,
											TextUtils.isEmpty(message) ? "提交失败"
													: message, Toast.LENGTH_SHORT)
											.show();
									break;
								// Codes 3, 4, 5 and 9 show the server message and close the form.
								// Any other code does neither.
								case 3:
									Toast.makeText(ReservationActivity.this,
											message, Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing())
										dialog.dismiss();
									break;
								case 4:
									Toast.makeText(ReservationActivity.this,
											message, Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing())
										dialog.dismiss();
									break;
								case 9:
									Toast.makeText(ReservationActivity.this,
											message, Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing())
										dialog.dismiss();
									break;
								case 5:
									Toast.makeText(ReservationActivity.this,
											message, Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing())
										dialog.dismiss();
									break;
								default:
									break;
								}
								// After any reply the detail is reloaded, so the period counts and
								// the full flags reflect the new booking state.
								docDetalService.getData(tostudioId,
										beginSchedulingDate, endSchedulingDate,
										schedulingType);
							}
						};
						http.execute();
					}
				});

		// The cancel button only closes the form; nothing is sent.
		v.findViewById(R.id.pact_return).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.hideKeyboard(ReservationActivity.this, v);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});

		dialog.setContentView(v);
		Window win = dialog.getWindow();
		// Removing the decor padding lets the form layout reach the window edges.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		// The form fills the window and slides in from the bottom.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);// 添加动画
		dialog.show();
	}

	/**
	 * 手机号验证
	 * 
	 * @param mobile
	 *            手机号
	 * @return 验证通过返回true
	 */
	public static boolean isMobileNO(String mobile) {
		// Accepts exactly 11 digits: a 1, then one of 3 to 9, then nine more digits. An
		// empty string fails.
		Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
		// With ^ and $ in the pattern, find() only succeeds when the whole string matches.
		// Example: "13912345678" has 11 digits, starts with 1 and has 3 as second digit, so it
		// passes.
		Matcher m = p.matcher(mobile);
		return !TextUtils.isEmpty(mobile) && m.find();
	}

	/**
	 * 身份证验证，验证15位和18位的身份证
	 * 
	 * @param idCard
	 *            身份证
	 * @return 验证通过返回true
	 */
	public static boolean isIdCardNO(String idCard) {
		// Accepts either ID length, trying the 15-character form first.
		return isIdCardNO15(idCard) || isIdCardNO18(idCard);
	}

	/**
	 * 身份证验证，验证15位的身份证
	 * 
	 * @param idCard
	 *            身份证
	 * @return 验证通过返回true
	 */
	public static boolean isIdCardNO15(String idCard) {

		// Whole-string match of 15 digits: 8 digits with a non-zero first digit, a two-digit month
		// up to 12, a two-digit day up to 31, then 3 digits. Example: 8 + 2 + 2 + 3 = 15
		// characters.
		Pattern p = Pattern
				.compile("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$");
		Matcher m = p.matcher(idCard);
		return !TextUtils.isEmpty(idCard) && m.find();
	}

	/**
	 * 身份证验证，验证18位的身份证
	 * 
	 * @param idCard
	 *            身份证
	 * @return 验证通过返回true
	 */
	public static boolean isIdCardNO18(String idCard) {

		// Whole-string match of 18 characters: 6 digits with a non-zero first digit, a 4-digit
		// year starting 1 to 9, month, day, 3 digits, then a final digit or an uppercase X.
		// Example: 6 + 4 + 2 + 2 + 3 + 1 = 18. A lowercase x does not match.
		Pattern p = Pattern
				.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$");
		Matcher m = p.matcher(idCard);
		return !TextUtils.isEmpty(idCard) && m.find();
	}
	
	/**初始化区域对话框*/
	@SuppressLint("InflateParams")
	private void showAreaDialog() {
		// Builds the area popup with a location row, a province list, the city list of the shown
		// province and a hot-city grid. Location starts each time the popup opens and is stopped
		// by the first result or by dismissal.
		areaDialog = new PopupWindow();
		areaDialog.setWidth(LayoutParams.MATCH_PARENT);
		areaDialog.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置可获得焦点，点击外部才可以让其消失
		areaDialog.setFocusable(true);
		areaDialog.setOutsideTouchable(true);
		// A background drawable is set because older platform versions only dismiss a PopupWindow
		// on an outside touch when it has one.
		areaDialog.setBackgroundDrawable(new BitmapDrawable());

		View v = LayoutInflater.from(this).inflate(
				R.layout.reservation_area_dialog, null);
		// 获取当前位置
		final TextView reservation_lng_city = (TextView) v
				.findViewById(R.id.reservation_lng_city);
		final ProgressBar reservation_pbLocate = (ProgressBar) v
				.findViewById(R.id.reservation_pbLocate);
		final TextView reservation_locateHint = (TextView) v
				.findViewById(R.id.reservation_locateHint);
		final RelativeLayout reservation_locate = (RelativeLayout) v
				.findViewById(R.id.reservation_locate);
		final LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.ll_reservation_hotCity);
		ListView reservation_area_provice = (ListView) v
				.findViewById(R.id.reservation_area_provice);
		final ListView reservation_area_city = (ListView) v
				.findViewById(R.id.reservation_area_city);
		GridView reservation_hot_city = (GridView) v
				.findViewById(R.id.reservation_hot_city);
		// 显示定位城市模块
		reservation_locate.setVisibility(View.VISIBLE);
		/** 注册定位之后返回定位结果 */
		if (mLocationListener != null) {
			// The listener from a previous popup is removed first, so only one listener is
			// registered and only the current popup's labels are updated.
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
		mLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stops after the first result; with the 1000 ms scan span the client would
				// otherwise keep calling back. A null city sets state 3 and turns the label into a
				// retry button.
				mLocationClient.stop();
				reservation_pbLocate.setVisibility(View.GONE);
				reservation_lng_city.setVisibility(View.VISIBLE);
				if (location.getCity() == null) {
					// 定位不到
					locateProcess = 3;
					reservation_locateHint.setText("未定位到城市");
					reservation_lng_city.setText("重新定位");
				} else {
					// 定位到
					currentProvince = location.getProvince();
					currentCity = location.getCity();
					locateProcess = 2;
					reservation_locateHint.setText("当前定位城市");
					reservation_lng_city.setText(currentCity);
				}
			}
		};
		mLocationClient.registerLocationListener(mLocationListener);
		/** 开始定位 */
		mLocationClient.start();
		// State 1 makes taps on the city label do nothing until a result arrives.
		locateProcess = 1;
		reservation_pbLocate.setVisibility(View.VISIBLE);
		reservation_lng_city.setVisibility(View.GONE);
		reservation_locateHint.setText("正在定位");
		/** 点击当前定位城市 */
		reservation_lng_city.setOnClickListener(new OnClickListener() {
			// In state 2 a tap filters by the located province and city and loads a fresh first
			// page. In state 3 it starts locating again.
			@Override
			public void onClick(View v) {
				if (locateProcess == 2) {
					// 按当前定位城市查询
					province = currentProvince;
					city = currentCity;
					tv_reservation_area.setText(city);
					if (areaDialog != null && areaDialog.isShowing())
						areaDialog.dismiss();
					if (hosEmptyView != null) {
						hosEmptyView.setVisibility(View.GONE);
					}
					vsLoading1.setVisibility(View.VISIBLE);
					hospageNum = 1;
					hospage = 0;
					hoslist.clear();
					hosAdapter.notifyDataSetChanged();
					isHosLoadMore = false;
					reservationHosService.getHosData(hospageNum, hospageSize,
							isRsvReg, province, city, contenthos, level);
				} else if (locateProcess == 3) {
					mLocationClient.start();
					locateProcess = 1;
					reservation_pbLocate.setVisibility(View.VISIBLE);
					reservation_lng_city.setVisibility(View.GONE);
					reservation_locateHint.setText("正在定位");
				}
			}
		});

		// When a province is already chosen, its row and its city list are restored with the
		// chosen city marked. Otherwise the first province row is marked and its cities are
		// listed, but province is set back to "" so no filter is applied.
		final String[] provinces = AreaHelp.getMyProvinces();
		final ProviceAdapter proviceAdapter = new ProviceAdapter(provinces);
		reservation_area_provice.setAdapter(proviceAdapter);
		final HotCityAdapter hotCityAdapter = new HotCityAdapter(context,
				city_hot);
		reservation_hot_city.setAdapter(hotCityAdapter);
		if (!TextUtils.isEmpty(province)) {
			for (int i = 0; i < provinces.length; i++) {
				if (province.equals(provinces[i])) {
					reservation_area_provice.setSelection(i);// 设置选择状态
					proviceAdapter.setSelectedPosition(i);// 设置选择后背景色变化
					proviceAdapter.notifyDataSetInvalidated();
					citys = AreaHelp.getMyCity(province);
					CityAdapter cityAdapter = new CityAdapter(citys);
					if (!TextUtils.isEmpty(city)) {
						for (int j = 0; j < citys.length; j++) {
							if (city.equals(citys[j])) {
								reservation_area_city.setSelection(j);// 设置选择状态
								cityAdapter.setSelectedPosition(j);// 设置选择后背景色变化
							}
						}
					}
					reservation_area_city.setAdapter(cityAdapter);
				}
			}
		} else {
			proviceAdapter.setSelectedPosition(0);
			proviceAdapter.notifyDataSetInvalidated();
			province = (String) proviceAdapter.getItem(0);
			citys = AreaHelp.getMyCity(province);
			province = "";
			CityAdapter cityAdapter = new CityAdapter(citys);
			reservation_area_city.setAdapter(cityAdapter);
		}
		/** 点击热门城市 */
		reservation_hot_city.setOnItemClickListener(new OnItemClickListener() {
			// A hot city sets only the city filter, with the province cleared, and reloads through
			// the list's own onRefresh instead of a direct service call.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				province = "";
				city = city_hot.get(position);
				tv_reservation_area.setText(city);
				if (areaDialog != null && areaDialog.isShowing())
					areaDialog.dismiss();
				if (hosEmptyView != null) {
					hosEmptyView.setVisibility(View.GONE);
				}
				vsLoading1.setVisibility(View.VISIBLE);
				lv_reservation_hos_list.onRefresh();
			}
		});
		/** 点击省份 */
		reservation_area_provice.setOnItemClickListener(new OnItemClickListener() {

			// Row 0 is treated as all areas: it clears both filters, closes the popup and loads a
			// fresh first page. Any other row only fills the city list, and the query waits for a
			// city tap; province keeps the tapped name for that query.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				proviceAdapter.setSelectedPosition(position);
				proviceAdapter.notifyDataSetInvalidated();
				province = provinces[position];
				if (position == 0) {
					tv_reservation_area.setText(province);
					province = "";
					city = "";
					if (areaDialog != null && areaDialog.isShowing())
						areaDialog.dismiss();
					if (hosEmptyView != null) {
						hosEmptyView.setVisibility(View.GONE);
					}
					vsLoading1.setVisibility(View.VISIBLE);
					hospageNum = 1;
					hospage = 0;
					hoslist.clear();
					hosAdapter.notifyDataSetChanged();
					isHosLoadMore = false;
					reservationHosService.getHosData(hospageNum, hospageSize,
							isRsvReg, province, city, contenthos, level);
				}
				citys = AreaHelp.getMyCity(province);
				CityAdapter cityAdapter = new CityAdapter(citys);
				reservation_area_city.setAdapter(cityAdapter);
			}
		});
		/** 点击市级 */
		reservation_area_city.setOnItemClickListener(new OnItemClickListener() {
			// A city tap loads a fresh first page for province and city. When the province name
			// itself ends with 市, the header shows the province name instead of the city.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				city = citys[position];
				if (province.substring(province.length() - 1).equals("市")) {
					tv_reservation_area.setText(province);
				} else {
					tv_reservation_area.setText(city);
				}
				if (areaDialog != null && areaDialog.isShowing())
					areaDialog.dismiss();
				if (hosEmptyView != null) {
					hosEmptyView.setVisibility(View.GONE);
				}
				vsLoading1.setVisibility(View.VISIBLE);
				hospageNum = 1;
				hospage = 0;
				hoslist.clear();
				hosAdapter.notifyDataSetChanged();
				isHosLoadMore = false;
				reservationHosService.getHosData(hospageNum, hospageSize,
						isRsvReg, province, city, contenthos, level);
			}
		});

		// 弹窗消失时停止定位并恢复文字颜色和箭头图标
		areaDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mLocationClient.stop();
				tv_reservation_area.setTextColor(0xFF666666);
				iv_reservation_area
						.setBackgroundResource(R.drawable.reservation_area_right);
			}
		});
		areaDialog.setContentView(v);// 设置内容布局
		areaDialog.update();// 立刻刷新
		// 检查当的Dialog是否在展示中
		if (areaDialog.isShowing()) {
			// The popup was just created and has not been shown, so the else branch runs and opens
			// it under the area header.
			areaDialog.dismiss();
		} else {
			// 显示PopupWindow
			areaDialog.showAsDropDown(reservation_area);
		}
	}

	/**
	 * Grid adapter for the hot cities. getItem returns the position instead of the name, and the
	 * click handler reads city_hot directly. A new row view is inflated on every call.
	 */
	class HotCityAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<String> hotCitys;

		public HotCityAdapter(Context context, List<String> hotCitys) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.hotCitys = hotCitys;
		}

		@Override
		public int getCount() {
			return hotCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_hot_city, null);
			TextView hot_city = (TextView) view.findViewById(R.id.hot_city);
			hot_city.setText(hotCitys.get(position));
			return view;
		}
	}

	// 省份的适配器
	class ProviceAdapter extends BaseAdapter {
		/**
		 * selectedPosition starts at -1, meaning no row highlighted. Callers call
		 * notifyDataSetInvalidated after setSelectedPosition so that every visible row is bound
		 * again with the right color.
		 */
		private String[] provinces;
		private int selectedPosition = -1;

		public ProviceAdapter(String[] provinces) {
			this.provinces = provinces;
		}

		public int getCount() {
			return provinces.length;
		}

		public Object getItem(int position) {
			return provinces[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewAreaHolder areaHolder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.reservation_area_item, null);
				areaHolder = new ViewAreaHolder();
				areaHolder.tv_area_item = (TextView) convertView
						.findViewById(R.id.tv_area_item);
				convertView.setTag(areaHolder);
			} else {
				areaHolder = (ViewAreaHolder) convertView.getTag();
			}
			String provice = provinces[position];
			areaHolder.tv_area_item.setText(provice);
			if (selectedPosition == position) {
				areaHolder.tv_area_item.setTextColor(0xFFFF7D8D);
			} else {
				areaHolder.tv_area_item.setTextColor(0xFF000000);
			}
			return convertView;
		}
	}

	// 地区的适配器
	class CityAdapter extends BaseAdapter {
		/**
		 * A null city array gives an empty list. getItem and getItemId return fixed values, and
		 * the click handler reads the citys field of the activity instead.
		 */
		private String[] citys;
		private int selectedPosition = -1;

		public CityAdapter(String[] citys) {
			this.citys = citys;
		}

		public int getCount() {
			return citys != null ? citys.length : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCityHolder cityHolder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.reservation_city_item, null);
				cityHolder = new ViewCityHolder();
				cityHolder.tv_city_item = (TextView) convertView
						.findViewById(R.id.tv_city_item);
				convertView.setTag(cityHolder);
			} else {
				cityHolder = (ViewCityHolder) convertView.getTag();
			}
			String city = citys[position];
			cityHolder.tv_city_item.setText(city);
			if (selectedPosition == position) {
				cityHolder.tv_city_item.setTextColor(0xFFFF7D8D);
			} else {
				cityHolder.tv_city_item.setTextColor(0xFF000000);
			}
			return convertView;
		}
	}

	/**
	 * Level popup built on the shared single-list layout. The current level is marked when it lies
	 * within 0 to 10, the index range of levels.
	 */
	private void showLevelDialog() {
		levelDialog = new PopupWindow();
		levelDialog.setWidth(LayoutParams.MATCH_PARENT);
		levelDialog.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置可获得焦点，点击外部才可以让其消失
		levelDialog.setFocusable(true);
		levelDialog.setOutsideTouchable(true);
		levelDialog.setBackgroundDrawable(new BitmapDrawable());

		@SuppressLint("InflateParams")
		View v = LayoutInflater.from(this).inflate(
				R.layout.reservation_dep_dialog, null);
		final ListView lv_reservation_dep = (ListView) v
				.findViewById(R.id.lv_reservation_dep);
		// 医院等级
		final LevelAdapter levelAdapter = new LevelAdapter(levels);
		lv_reservation_dep.setAdapter(levelAdapter);
		if (level >= 0 && level <= 10) {
			lv_reservation_dep.setSelection(level);
			levelAdapter.setSelectedPosition(level);
			levelAdapter.notifyDataSetInvalidated();
		}
		// 点击医院等级
		lv_reservation_dep
				.setOnItemClickListener(new OnItemClickListener() {
					// Stores the row index as level, so row 0 sends the no-filter value. It then
					// resets center paging and loads a fresh first page with the new level.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						level = position;
						tv_reservation_level.setText(levels.get(position));
						if (levelDialog != null && levelDialog.isShowing())
							levelDialog.dismiss();
						if (hosEmptyView != null) {
							hosEmptyView.setVisibility(View.GONE);
						}
						vsLoading1.setVisibility(View.VISIBLE);
						hospageNum = 1;
						hospage = 0;
						hoslist.clear();
						hosAdapter.notifyDataSetChanged();
						isHosLoadMore = false;
						reservationHosService
								.getHosData(hospageNum, hospageSize,
										isRsvReg, province, city,
										contenthos, level);
					}
				});

		// 弹窗消失时恢复文字颜色和箭头图标
		levelDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				tv_reservation_level.setTextColor(0xFF666666);
				iv_reservation_level
						.setBackgroundResource(R.drawable.reservation_area_right);
			}
		});
		levelDialog.setContentView(v);// 设置内容布局
		levelDialog.update();// 立刻刷新
		// 检查当的Dialog是否在展示中
		if (levelDialog.isShowing()) {
			levelDialog.dismiss();
		} else {
			// 显示PopupWindow
			levelDialog.showAsDropDown(reservation_level);
		}
	}

	// 医院等级的适配器
	class LevelAdapter extends BaseAdapter {
		/**
		 * Check-mark list adapter shared by the level and title popups. Only the row at
		 * selectedPosition is colored and shows the check image.
		 */
		private ArrayList<String> levels;
		private int selectedPosition = -1;

		public LevelAdapter(ArrayList<String> levels) {
			this.levels = levels;
		}

		public int getCount() {
			return levels.size();
		}

		public Object getItem(int position) {
			return levels.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LevelHolder levelHolder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.reservation_dep_item, null);
				levelHolder = new LevelHolder();
				levelHolder.tv_dep_item = (TextView) convertView
						.findViewById(R.id.tv_dep_item);
				levelHolder.iv_dep_chk = (ImageView) convertView
						.findViewById(R.id.iv_dep_chk);
				convertView.setTag(levelHolder);
			} else {
				levelHolder = (LevelHolder) convertView.getTag();
			}
			String levelstr = levels.get(position);
			levelHolder.tv_dep_item
					.setText((!TextUtils.isEmpty(levelstr)) ? levelstr : "");
			if (selectedPosition == position) {
				levelHolder.tv_dep_item.setTextColor(0xFFFF7D8D);
				levelHolder.iv_dep_chk.setVisibility(View.VISIBLE);
			} else {
				levelHolder.tv_dep_item.setTextColor(0xFF000000);
				levelHolder.iv_dep_chk.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	// 技术职称弹出框
	private void showTechnicalDialog() {
		// Title popup. The current filter is marked by string equality, so after a search clears
		// technical to "" no row is marked.
		technicalDialog = new PopupWindow();
		technicalDialog.setWidth(LayoutParams.MATCH_PARENT);
		technicalDialog.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置可获得焦点，点击外部才可以让其消失
		technicalDialog.setFocusable(true);
		technicalDialog.setOutsideTouchable(true);
		technicalDialog.setBackgroundDrawable(new BitmapDrawable());

		@SuppressLint("InflateParams")
		View v = LayoutInflater.from(this).inflate(
				R.layout.reservation_dep_dialog, null);
		final ListView lv_reservation_dep = (ListView) v
				.findViewById(R.id.lv_reservation_dep);
		// 技术职称
		final LevelAdapter levelAdapter = new LevelAdapter(technicals);
		lv_reservation_dep.setAdapter(levelAdapter);
		if (!TextUtils.isEmpty(technical)) {
			for (int i = 0; i < technicals.size(); i++) {
				if (technicals.get(i).equals(technical)) {
					lv_reservation_dep.setSelection(i);// 设置选择状态
					levelAdapter.setSelectedPosition(i);// 设置选择后背景色变化
					levelAdapter.notifyDataSetInvalidated();
				}
			}
		}
		// 点击技术职称
		lv_reservation_dep
				.setOnItemClickListener(new OnItemClickListener() {
					// The tapped label is stored and sent as the filter, so row 0 sends the "all
					// titles" label as it is. Expert paging is reset and a fresh first page is
					// requested.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						technical = technicals.get(position);
						tv_reservation_technical.setText(technical);
						if (technicalDialog != null && technicalDialog.isShowing())
							technicalDialog.dismiss();
						if (docEmptyView != null) {
							docEmptyView.setVisibility(View.GONE);
						}
						vsLoading2.setVisibility(View.VISIBLE);
						docpageNum = 1;
						docpage = 0;
						doclist.clear();
						docAdapter.notifyDataSetChanged();
						isDocLoadMore = false;
						reservationDocService
								.getDocData(docpageNum, docpageSize,
										toAdminCenterId,
										childrendepartMentName, technical,
										contentdoc, orderColumn, orderBy,
										isPartner);
					}
				});

		// 弹窗消失时恢复文字颜色和箭头图标
		technicalDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				tv_reservation_technical.setTextColor(0xFF666666);
				iv_reservation_technical
						.setBackgroundResource(R.drawable.reservation_area_right);
			}
		});
		technicalDialog.setContentView(v);// 设置内容布局
		technicalDialog.update();// 立刻刷新
		// 检查当的Dialog是否在展示中
		if (technicalDialog.isShowing()) {
			technicalDialog.dismiss();
		} else {
			// 显示PopupWindow
			technicalDialog.showAsDropDown(reservation_level);
		}
	}

	class LevelHolder {
		TextView tv_dep_item;
		ImageView iv_dep_chk;
	}

	/**
	 * The parameter shadows the departMents field. The caller passes that field, which already
	 * holds the placeholder row at index 0.
	 */
	private void showDepDialog(
			final ArrayList<HashMap<String, Object>> departMents) {
		depDialog = new PopupWindow();
		depDialog.setWidth(LayoutParams.MATCH_PARENT);
		depDialog.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置可获得焦点，点击外部才可以让其消失
		depDialog.setFocusable(true);
		depDialog.setOutsideTouchable(true);
		depDialog.setBackgroundDrawable(new BitmapDrawable());
		@SuppressLint("InflateParams")
		View v = LayoutInflater.from(this).inflate(
				R.layout.reservation_dep_dialog, null);
		final ListView lv_reservation_dep = (ListView) v
				.findViewById(R.id.lv_reservation_dep);
		// 科室
		final DepAdapter depAdapter = new DepAdapter(departMents);
		lv_reservation_dep.setAdapter(depAdapter);
		// Marks the row whose "departMentName" equals the current filter.
		if (!TextUtils.isEmpty(childrendepartMentName)) {
			for (int i = 0; i < departMents.size(); i++) {
				HashMap<String, Object> departMentmap = departMents.get(i);
				String departMentName = departMentmap.get("departMentName")
						.toString();
				if (departMentName.equals(childrendepartMentName)) {
					lv_reservation_dep.setSelection(i);// 设置选择状态
					depAdapter.setSelectedPosition(i);// 设置选择后背景色变化
					depAdapter.notifyDataSetInvalidated();
				}
			}
		}
		// 点击科室
		lv_reservation_dep
				.setOnItemClickListener(new OnItemClickListener() {
					// The tapped name becomes the filter and the header text. The placeholder name
					// is sent as "", meaning no department. Expert paging then restarts from page
					// 1.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, Object> departMentmap = departMents
								.get(position);
						departMentName = (String) departMentmap
								.get("departMentName");
						childrendepartMentName = departMentName;
						tv_reservation_department
								.setText(childrendepartMentName);

						if (depDialog != null && depDialog.isShowing())
							depDialog.dismiss();
						if (docEmptyView != null) {
							docEmptyView.setVisibility(View.GONE);
						}
						vsLoading2.setVisibility(View.VISIBLE);

						docpageNum = 1;
						docpage = 0;
						doclist.clear();
						docAdapter.notifyDataSetChanged();
						isDocLoadMore = false;
						reservationDocService
								.getDocData(
										docpageNum,
										docpageSize,
										toAdminCenterId,
										("科室".equals(childrendepartMentName)) ? ""
												: childrendepartMentName, technical,
										contentdoc, orderColumn, orderBy,
										isPartner);
					}
				});

		// 弹窗消失时恢复文字颜色和箭头图标
		depDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				tv_reservation_department.setTextColor(0xFF666666);
				iv_reservation_department
						.setBackgroundResource(R.drawable.reservation_area_right);
			}
		});
		depDialog.setContentView(v);// 设置内容布局
		depDialog.update();// 立刻刷新
		// 检查当的Dialog是否在展示中
		if (depDialog.isShowing()) {
			depDialog.dismiss();
		} else {
			// 显示PopupWindow
			depDialog.showAsDropDown(reservation_department);
		}
	}

	// 科室的适配器
	class DepAdapter extends BaseAdapter {
		/**
		 * Check-mark adapter over department maps, showing each map's "departMentName". An empty
		 * name shows as blank.
		 */
		private ArrayList<HashMap<String, Object>> departMents;
		private int selectedPosition = -1;

		public DepAdapter(ArrayList<HashMap<String, Object>> departMents) {
			this.departMents = departMents;
		}

		public int getCount() {
			return departMents.size();
		}

		public Object getItem(int position) {
			return departMents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewDepHolder depHolder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.reservation_dep_item, null);
				depHolder = new ViewDepHolder();
				depHolder.tv_dep_item = (TextView) convertView
						.findViewById(R.id.tv_dep_item);
				depHolder.iv_dep_chk = (ImageView) convertView
						.findViewById(R.id.iv_dep_chk);
				convertView.setTag(depHolder);
			} else {
				depHolder = (ViewDepHolder) convertView.getTag();
			}
			String departMentName = (String) departMents.get(position).get(
					"departMentName");
			depHolder.tv_dep_item
					.setText((!TextUtils.isEmpty(departMentName)) ? departMentName
							: "");
			if (selectedPosition == position) {
				depHolder.tv_dep_item.setTextColor(0xFFFF7D8D);
				depHolder.iv_dep_chk.setVisibility(View.VISIBLE);
			} else {
				depHolder.tv_dep_item.setTextColor(0xFF000000);
				depHolder.iv_dep_chk.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * 预约中心的适配器
	 */
	class ReservationHosAdapter extends BaseAdapter {

		/**
		 * Binds each center row from hoslist and shows expertCount2 as the expert count.
		 */
		public ReservationHosAdapter() {
		}

		public int getCount() {
			return hoslist.size();
		}

		public Object getItem(int position) {
			return hoslist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHosHolder hosholder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.reservation_hos_item, null);
				hosholder = new ViewHosHolder();
				hosholder.iv_reservation_pic = (ImageView) convertView
						.findViewById(R.id.iv_reservation_pic);
				hosholder.tv_reservation_hospital = (TextView) convertView
						.findViewById(R.id.tv_reservation_hospital);
				hosholder.tv_reservation_site = (TextView) convertView
						.findViewById(R.id.tv_reservation_site);
				hosholder.tv_reservation_count = (TextView) convertView
						.findViewById(R.id.tv_reservation_count);
				convertView.setTag(hosholder);
			} else {
				hosholder = (ViewHosHolder) convertView.getTag();
			}

			final Map<String, String> map = hoslist.get(position);
			String photoUrl = map.get("photoUrl");
			final String orgName = map.get("orgName");
			String address = map.get("address");
			final String adminCenterId = map.get("adminCenterId");
			String expertCount = map.get("expertCount");
			String expertCount2 = map.get("expertCount2");
			final String orgMemberId = map.get("orgMemberId");
			final String isPartnerstr = map.get("isPartner");
			// 头像
			ImageLoader.getInstance().displayImage(photoUrl,
					hosholder.iv_reservation_pic);
			hosholder.tv_reservation_hospital
					.setText((!TextUtils.isEmpty(orgName) && !orgName
							.equals("null")) ? orgName : "");
			hosholder.tv_reservation_site
					.setText((!TextUtils.isEmpty(address) && !address
							.equals("null")) ? address : "");
			hosholder.tv_reservation_count
					.setText((!TextUtils.isEmpty(expertCount2) && !expertCount2
							.equals("null")) ? expertCount2 : "");
			// Tapping a center stores its name, ids and partner flag as the center context. It
			// then requests that center's departments with the stored credentials and opens the
			// expert step, which sees the non-empty toAdminCenterId and switches to per-center
			// mode.
			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					content = "";
					toOrgName = orgName;
					toAdminCenterId = adminCenterId;
					toOrgMemberId = orgMemberId;
					isPartner = isPartnerstr;
					reservationDepService.getData(userName, pwd,
							toOrgMemberId);
					// 获取专家列表
					LAYER = LAYER_DOC;
					showLayer();
				}
			});
			return convertView;
		}
	}

	class ViewDepHolder {
		TextView tv_dep_item;
		ImageView iv_dep_chk;
	}

	class ViewCityHolder {
		TextView tv_city_item;
	}

	class ViewAreaHolder {
		TextView tv_area_item;
	}

	/**
	 * 时间段的适配器
	 */
	class PeriodAdapter extends BaseAdapter {

		/**
		 * Binds one day's periods. Each row shows the period, an
		 * "affirmOrderSum/reservationPeopleCount" count (for example "3/20", blank if either is
		 * empty), the fee and a booking button.
		 */
		private ArrayList<HashMap<String, String>> periodList;

		public PeriodAdapter(ArrayList<HashMap<String, String>> periodList) {
			this.periodList = periodList;
		}

		public int getCount() {
			return periodList.size();
		}

		public Object getItem(int position) {
			return periodList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, final ViewGroup parent) {

			final ViewPeriodHolder periodHolder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.reservation_period_item, null);
				periodHolder = new ViewPeriodHolder();
				periodHolder.ll_reservation_definite = (LinearLayout) convertView
						.findViewById(R.id.ll_reservation_definite);
				periodHolder.tv_reservation_period = (TextView) convertView
						.findViewById(R.id.tv_reservation_period);
				periodHolder.reservation_reservationPeopleCount = (TextView) convertView
						.findViewById(R.id.reservation_reservationPeopleCount);
				periodHolder.reservation_reservationMoney = (TextView) convertView
						.findViewById(R.id.reservation_reservationMoney);
				periodHolder.reservation_detal_pact = (TextView) convertView
						.findViewById(R.id.reservation_detal_pact);
				convertView.setTag(periodHolder);
			} else {
				periodHolder = (ViewPeriodHolder) convertView.getTag();
			}

			HashMap<String, String> periodMap = periodList.get(position);
			final String shedulingId = periodMap.get("shedulingId");
			final String reservationMoney = periodMap.get("reservationMoney");
			String affirmOrderSum = periodMap.get("affirmOrderSum");
			final String reservationPeopleCount = periodMap
					.get("reservationPeopleCount");
			String period = periodMap.get("period");
			final String scheduDate2 = periodMap.get("scheduDate2");
			final String isReservationFull = periodMap
					.get("isReservationFull");// 判断是否可预约,1为未满员
			final String periodNumber = periodMap.get("periodNumber");

			periodHolder.tv_reservation_period
					.setText((!TextUtils.isEmpty(period) && !period
							.equals("null")) ? period : "");
			periodHolder.reservation_reservationPeopleCount
					.setText((TextUtils.isEmpty(reservationPeopleCount) || TextUtils
							.isEmpty(affirmOrderSum)) ? "" : (affirmOrderSum
							+ "/" + reservationPeopleCount));
			periodHolder.reservation_reservationMoney
					.setText((!TextUtils.isEmpty(reservationMoney) && !reservationMoney
							.equals("null")) ? (reservationMoney + "元") : "");
			// Only "1" enables the booking button; any other value shows it as full and disabled.
			if (isReservationFull.equals("1")) {
				periodHolder.reservation_detal_pact
						.setBackgroundResource(R.drawable.detal_shape_button_selector1);
				periodHolder.reservation_detal_pact.setText("预约");
				periodHolder.reservation_detal_pact.setEnabled(true);
				try {

					ColorStateList csl = getResources().getColorStateList(
							R.color.selector_period);
					periodHolder.reservation_detal_pact.setTextColor(csl);
				} catch (Exception e) {
				}
			} else {
				periodHolder.reservation_detal_pact.setText("约满");
				periodHolder.reservation_detal_pact.setEnabled(false);
				periodHolder.reservation_detal_pact
						.setBackgroundResource(R.drawable.detal_deal_selector1);
				periodHolder.reservation_detal_pact
						.setTextColor(context.getResources().getColor(
								R.color.white));
			}
			// With isPartner "1" the count row is made INVISIBLE, which keeps its space; with "0"
			// it is shown again. Any other value leaves the recycled row's visibility unchanged.
			if (!TextUtils.isEmpty(isPartner) && isPartner.equals("1")) {
				periodHolder.ll_reservation_definite.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(isPartner) && isPartner.equals("0")) {
				periodHolder.ll_reservation_definite.setVisibility(View.VISIBLE);
			}
			periodHolder.reservation_detal_pact
					.setOnClickListener(new OnClickListener() {

						// Opens the booking form only when a password and a user name are stored
						// and "onlineState" is "on". Otherwise the login dialog is shown.
						public void onClick(View arg0) {
							// 判断用户是否登录的标致
							if (!TextUtils.isEmpty(sp.getString("pwd", ""))
									&& !TextUtils.isEmpty(sp.getString(
											"userName", ""))
									&& sp.getString("onlineState", "off")
											.equals("on")) {

								showPactDialog(reservationMoney, periodNumber,
										shedulingId, scheduDate2);

							} else {
								// 提示登录
								new UserLoginService(ReservationActivity.this)
										.dialogLogin();
							}

						}
					});
			return convertView;
		}
	}

	class ViewPeriodHolder {
		LinearLayout ll_reservation_definite;
		TextView tv_reservation_period;
		TextView reservation_reservationPeopleCount;
		TextView reservation_reservationMoney;
		TextView reservation_detal_pact;
	}

	/**
	 * 专家列表的适配器
	 */
	class ReservationDocAdapter extends BaseAdapter {

		/**
		 * Binds each expert row from doclist. The local isPartner, read from "isPartnerExpert",
		 * shadows the field and only controls this row's count area.
		 */
		public ReservationDocAdapter() {
		}

		public int getCount() {
			return doclist.size();
		}

		public Object getItem(int position) {
			return doclist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewDocHolder docholder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.reservation_doc_item, null);
				docholder = new ViewDocHolder();
				docholder.iv_reservation_doc_pic = (CycleImageView) convertView
						.findViewById(R.id.iv_reservation_doc_pic);
				docholder.tv_reservation_doc_name = (TextView) convertView
						.findViewById(R.id.tv_reservation_doc_name);
				docholder.tv_reservation_doc_technicalTitle = (TextView) convertView
						.findViewById(R.id.tv_reservation_doc_technicalTitle);
				docholder.tv_reservation_doc_department = (TextView) convertView
						.findViewById(R.id.tv_reservation_doc_department);
				docholder.tv_reservation_doc_count = (TextView) convertView
						.findViewById(R.id.tv_reservation_doc_count);
				docholder.tv_reservation_doc_scan = (TextView) convertView
						.findViewById(R.id.tv_reservation_doc_scan);
				docholder.ll_reservation_doc_count = (LinearLayout) convertView
						.findViewById(R.id.ll_reservation_doc_count);
				docholder.tv_reservation_doc_orgHospital = (TextView) convertView
						.findViewById(R.id.tv_reservation_doc_orgHospital);
				convertView.setTag(docholder);
			} else {
				docholder = (ViewDocHolder) convertView.getTag();
			}

			Map<String, String> map = doclist.get(position);
			String photoUrl = map.get("photoUrl");
			String expertName = map.get("expertName");
			final String technicalTitle = map.get("technicalTitle");
			String s = map.get("orgHospital");
			String orgName = map.get("orgName");
			String department = map.get("department");
			String reservationPeopleCount = map.get("reservationPeopleCount");
			final String expertId = map.get("expertId");
			String isReservation = map.get("isReservation");
			final String studioId = map.get("studioId");
			String isPartner = map.get("isPartnerExpert");
			// 头像
			ImageLoader.getInstance().displayImage(photoUrl,
					docholder.iv_reservation_doc_pic);
			docholder.tv_reservation_doc_name
					.setText((!TextUtils.isEmpty(expertName) && !expertName
							.equals("null")) ? expertName : "");
			docholder.tv_reservation_doc_technicalTitle.setText(!TextUtils
					.isEmpty(technicalTitle)
					&& !technicalTitle.equals("null") ? "(" + technicalTitle
					+ ")" : "");
			docholder.tv_reservation_doc_department
					.setText((!TextUtils.isEmpty(department) && !department
							.equals("null")) ? department : "");
			docholder.tv_reservation_doc_orgHospital
					.setText((!TextUtils.isEmpty(orgName) && !orgName
							.equals("null")) ? orgName : "");
			docholder.tv_reservation_doc_count
					.setText((!TextUtils.isEmpty(reservationPeopleCount) && !reservationPeopleCount
							.equals("null")) ? reservationPeopleCount : "");
			// The extra text is shown only when "isReservation" is exactly "1".
			if (!TextUtils.isEmpty(isReservation)
					&& !isReservation.equals("null")
					&& isReservation.equals("1")) {
				docholder.tv_reservation_doc_scan
						.setVisibility(View.VISIBLE);
			} else {
				docholder.tv_reservation_doc_scan
						.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(isPartner) && isPartner.equals("1")) {
				docholder.ll_reservation_doc_count.setVisibility(View.GONE);
			} else {
				docholder.ll_reservation_doc_count
						.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					// Tapping an expert selects it by studio id and sets the six-day window for
					// the detail request before opening the detail step.
					toExpertId = expertId;
					tostudioId = studioId; // 专家团队ID
					// 预约时间开始
					Calendar cal = Calendar.getInstance();
					// Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving
					// local midnight. Example: on day D, the start becomes D+1 at 00:00, and after
					// adding five more days the end becomes D+6 at 00:00.
					cal.add(Calendar.DATE, 1);
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					String str = sf.format(cal.getTime());
					try {
						Date date = sf.parse(str);
						beginSchedulingDate = date.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					cal.add(Calendar.DATE, 5);
					str = sf.format(cal.getTime());
					try {
						Date date = sf.parse(str);
						endSchedulingDate = date.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 预约时间结束

					// 获取专家详情
					LAYER = LAYER_DOC_DETAL;
					showLayer();
				}
			});
			return convertView;
		}
	}

	class ViewDocHolder {
		CycleImageView iv_reservation_doc_pic;
		TextView tv_reservation_doc_name;
		TextView tv_reservation_doc_technicalTitle;
		TextView tv_reservation_doc_orgHospital;
		TextView tv_reservation_doc_department;
		public TextView tv_reservation_doc_count;
		public TextView tv_reservation_doc_scan;
		public LinearLayout ll_reservation_doc_count;
	}

	/**
	 * 中心列表项的控件
	 */
	class ViewHosHolder {
		ImageView iv_reservation_pic;
		TextView tv_reservation_hospital;
		TextView tv_reservation_site;
		TextView tv_reservation_count;
	}

	/**
	 * Builds a cancelable loading dialog with the given text and no window animation, and stores
	 * it in proDialog, replacing the previous instance.
	 */
	private Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);
		TextView tv = (TextView) v.findViewById(R.id.loading_content);
		tv.setText(msg);
		proDialog = new Dialog(context);
		proDialog.setCancelable(true);
		proDialog.setContentView(v, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		proDialog.getWindow().setWindowAnimations(0);
		return proDialog;
	}

	// 获取预约日期
	private long getReservationDate(int day) {
		// Returns local midnight, in milliseconds, of the day that lies the given number of days
		// after today; the round trip through yyyy-MM-dd drops the time. Example: day 1 gives
		// tomorrow at 00:00. A parse failure returns 0.
		long time = 0;
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, day);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String str = sf.format(cal.getTime());
		try {
			Date date = sf.parse(str);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Stops location updates whenever the screen leaves the foreground, even if the area popup is
	 * still open.
	 */
	protected void onPause() {
		super.onPause();
		mLocationClient.stop();
	}

	/**
	 * Routes the back key through the return button, so it follows the same step-by-step back
	 * logic.
	 */
	public void onBackPressed() {
		reservation_return.performClick();
	}

	/**
	 * Unregisters from EventBus, pairing the registration in init, so no service result reaches a
	 * destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
