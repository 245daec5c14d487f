/*
 * Searches doctors, hospitals and departments by keyword and shows the results on a screen with
 * two levels. A search sends three requests, each for the first five matches of one kind. When all
 * three have answered, resetView fills the summary blocks on the initial panel, each with up to
 * five rows and a "see more" entry. Tapping an entry or a row sets the static state field, reset()
 * shows the one matching pull-to-refresh list, and that list's get* method fetches pages of ten
 * into its backing list. The return button and the back key move state up one level, and the
 * activity finishes only from NONE.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the return button and the search icon itself. Summary rows, "see more" entries
 * and list items each get their own listeners.
 */
public class SeekDoctorsActivity extends Activity implements View.OnClickListener{

	/**
	 * The title is shown only on the list levels. reset() hides it in NONE, where the search input
	 * takes its place.
	 */
	private TextView title;
	private ImageButton common_return;
	private ImageView ib_adminreserach_icon;
	
	
	/**
	 * Both the IME search action on this input and the search icon read it, trim it and start
	 * getDatas.
	 */
	private EditText et_adminreserach_content;
	
	
	/**
	 * There is one list per kind of result. Outside NONE, reset() makes exactly one of them
	 * visible; in NONE all five are hidden.
	 */
	private PullToRefreshListView hospitalList;
	private PullToRefreshListView doctorsList;//相关医生
	private PullToRefreshListView hospdoctList;//某个医院下的相关专家
	private PullToRefreshListView keshisList;//相关科室
	
	private PullToRefreshListView keshidoctList;//某个科室下的相关专家
	//没有数据时空view
	private ViewStub vsLoadView;
	/**
	 * The initial panel is visible only in NONE. resetView fills the summary blocks shown on it
	 * after a search.
	 */
	private View noneView;
	/**
	 * Shows status messages. setEmptyContent hides it whenever the text is empty.
	 */
	private Button emptyContent;

	/**
	 * Holds the last keyword that was submitted. The paging requests reuse it, so the next page
	 * follows that keyword even if the input text has changed since.
	 */
	private String searchName="";
	private SharedPreferencesUtil sp;
	private LayoutInflater inflater;
	private final String TAG = getClass().getSimpleName();
	/**
	 * resetUser fills the user id and password, and every request sends them.
	 */
	private String userId;
	private String password;
	/**
	 * Set by every response to its HOST value followed by its PICSERVER value. Each image URL is
	 * this prefix plus the row's photo field, so the prefix from the latest response is used.
	 */
	private String PICSERVER;
	/**
	 * Holds the id of the hospital or department row tapped last. getHospdocts and getKeshidocts
	 * send it in place of the keyword.
	 */
	private String adminCenterId;
	
	/**
	 * True while a request is running. It blocks new keyword searches and taps on hospital and
	 * department rows, but not taps on doctor rows.
	 */
	private boolean isSearching;
	/**
	 * There is one flag for each of the three summary requests. Each flag is set when its request
	 * answers, whether it succeeds or fails, and resetView waits until all three are set.
	 */
	private boolean isSearchloading_d;
	private boolean isSearchloading_h;
	private boolean isSearchloading_k;
	
	/**
	 * doctList, hospList and keshiList first hold the five summary rows from getDatas. A "see
	 * more" entry clears its list so the paged results can replace them. hdoctList and kdoctList
	 * hold the doctors of one hospital or one department.
	 */
	private List<Map<String, String>> doctList=new ArrayList<Map<String, String>>();
	private List<Map<String, String>> hospList=new ArrayList<Map<String, String>>();
	private List<Map<String, String>> keshiList=new ArrayList<Map<String, String>>();
	private List<Map<String, String>> hdoctList=new ArrayList<Map<String, String>>();	
	private List<Map<String, String>> kdoctList=new ArrayList<Map<String, String>>();
	
	
	//真正的页面主体

	private LinearLayout combos;
	/**
	 * These summary blocks get their rows at runtime. The rows are tracked in kvs, hvs and dvs so
	 * the next search removes only what it added.
	 */
	private LinearLayout keshi;
	private LinearLayout doctors;
	private LinearLayout hospitals;
	
	/**
	 * One page counter serves all five lists. Every entry point sets it to 1 before its first
	 * fetch, so load-more continues from whichever list was opened last, except the hospital and
	 * department lists, whose load-more derives its page from the rows already loaded.
	 */
	private int pagenum;
	/**
	 * True for pull-to-refresh, where the callback clears the backing list before it appends.
	 * False for load-more, where it only appends.
	 */
	private boolean isRefres=false;
	/**
	 * Static, so all instances share one value. init sets it back to NONE each time the activity
	 * is created.
	 */
	private static int state;
	/**
	 * reset() decides which view to show from these values, and the return handler decides which
	 * level to go back to.
	 */
	private static final int NONE=0;//初始状态
	private static final int DOCT=1;//从nonestate那里直接跳到相关医生列表
	private static final int HOSP=2;//从nonestate的hospitals内部跳动到相关医院列表页面
	private static final int KESHI=3;//从nonestate的keshi内部跳动到相关科室列表页面
	private static final int HOSP_DOCT=4;//从某一个医院列表跳动到它下面得到相关医生列表
	private static final int KESHI_DOCT=5;//从某个科室列表跳动到它下面的相关医生列表
	
	//***************从nonestate分别直接进入相关页面__后返回**********************
	private static final int NONE_DOCT_HOSP=6;//从nonestate的hospitals内部直接跳动到相关某个医院下面的医生列表
	private static final int NONE_DOCT_KESHI=7;//从nonestate的keshi内部直接跳动到某个科室下面的相关医生列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_doctors);
		// findView must run first, because init and reset use the views it looks up. reset runs
		// after init so that the NONE state init sets is applied to the screen.
		findView();
		init();
		reset();
		ib_adminreserach_icon.setOnClickListener(this);
		common_return.setOnClickListener(this);
	}

	/**
	 * 组件初始化
	 */
	private void findView() {
		//头部
		title = (TextView) findViewById(R.id.title);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		ib_adminreserach_icon = (ImageView) findViewById(R.id.ib_adminreserach_icon);
		//搜索
		et_adminreserach_content = (EditText) findViewById(R.id.et_adminreserach_content);
		//加载
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		noneView = findViewById(R.id.noneView);
		emptyContent = (Button) findViewById(R.id.emptyContent);
		//主要内容
		keshisList= (PullToRefreshListView) findViewById(R.id.keshi_list);
		keshidoctList= (PullToRefreshListView) findViewById(R.id.keshi_doct_list);
		doctorsList = (PullToRefreshListView) findViewById(R.id.doctors_list);
		hospitalList = (PullToRefreshListView) findViewById(R.id.hospital_list);	
		hospdoctList= (PullToRefreshListView) findViewById(R.id.doct_hosp_list);
		//首次搜索结果的分类区块
		keshi= (LinearLayout) findViewById(R.id.keshi);
		combos = (LinearLayout) findViewById(R.id.combos);
		doctors = (LinearLayout) findViewById(R.id.doctors);
		hospitals = (LinearLayout) findViewById(R.id.hospitals);
	}
	 
	/**
	 * 初始化组件
	 */
	private void init() {
		// If registration fails, the error is only logged and setup continues. onDestroy
		// unregisters.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, this.getClass().getSimpleName() + "    registerEventBus    error");
		}
		state = NONE;
		isSearching=false;
		isSearchloading_d=false;
		isSearchloading_h=false;
		isSearchloading_k=false;
		inflater = LayoutInflater.from(this);
		sp = SharedPreferencesUtil.getInstance(this);
		resetUser();
		// A ViewStub reports itself as not shown, so it is inflated here once per creation. After
		// that, setVisibility calls on the stub reach the inflated loading view, and the rest of
		// the class relies on this to show and hide it.
		if (!vsLoadView.isShown()) {vsLoadView.inflate();}
		setSerach();
		initKeshisList();
		initKeshidoctList();
		initDoctorsList();
		initHospitalList();
		initHospitalList();
		initHospdoctList();
		setEmptyContent("");
		vsLoadView.setVisibility(View.GONE);
		emptyContent.setVisibility(View.VISIBLE);
	}
	/**
	 * When decryption returns null, the password stays an empty string. Otherwise the bytes become
	 * a String in the platform default charset.
	 */
	private void resetUser(){
		userId=sp.getString("userId", "");
		password="";
		byte[] pwd = Encryption.Decrypt(sp.getString("pwd", ""));
		if (pwd != null ) { password=new String(pwd);}
	}

	private void setSerach() {//输入事件响应

		et_adminreserach_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search. The listener returns true for every
				// action, so it consumes the others too.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					// Hides the keyboard through InputMethodManager when it is active, then
					// through UIHelper for the current focus as well.
					if (imm.isActive()){imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );}
					UIHelper.hideKeyboard(SeekDoctorsActivity.this, getCurrentFocus());
					searchName= et_adminreserach_content.getText().toString().trim();
					// An empty keyword is ignored, and so is any press while a request is still
					// running.
					if (!TextUtils.isEmpty(searchName) && !isSearching) { getDatas();}
				}
				return true;
			}
		});
	}

	private void setEmptyContent(String msg){
		emptyContent.setText(msg);
		if (TextUtils.isEmpty(msg)){emptyContent.setVisibility(View.GONE);}
		else{emptyContent.setVisibility(View.VISIBLE);}
	}
	
	/**
	 * In NONE, shows the search input and the initial panel and hides all five lists. Any other
	 * state hides the header search and shows one list. HOSP_DOCT and NONE_DOCT_HOSP share
	 * hospdoctList, and KESHI_DOCT and NONE_DOCT_KESHI share keshidoctList; in each pair the two
	 * states differ only in where the return button leads.
	 */
	private void reset(){
		
		//根据state切换显示的界面
		if (state==NONE) {
			title.setVisibility(View.GONE);
			noneView.setVisibility(View.VISIBLE);
			ib_adminreserach_icon.setVisibility(View.VISIBLE);
			et_adminreserach_content.setVisibility(View.VISIBLE);
			keshisList.setVisibility(View.GONE);
			doctorsList.setVisibility(View.GONE);
			hospitalList.setVisibility(View.GONE);
			hospdoctList.setVisibility(View.GONE);
			keshidoctList.setVisibility(View.GONE);
		}
		//已经进入次级界面、将noneState消散、并且只显示对应的listview
		else {
			title.setVisibility(View.VISIBLE);
			noneView.setVisibility(View.GONE);
			ib_adminreserach_icon.setVisibility(View.GONE);
			et_adminreserach_content.setVisibility(View.GONE);
			if (state==DOCT) {
				keshisList.setVisibility(View.GONE);
				hospitalList.setVisibility(View.GONE);
				hospdoctList.setVisibility(View.GONE);
				keshidoctList.setVisibility(View.GONE);
				doctorsList.setVisibility(View.VISIBLE);
			}
			else if (state==HOSP) {
				keshisList.setVisibility(View.GONE);
				doctorsList.setVisibility(View.GONE);
				hospdoctList.setVisibility(View.GONE);
				keshidoctList.setVisibility(View.GONE);
				hospitalList.setVisibility(View.VISIBLE);
			}else if (state==KESHI) {
				doctorsList.setVisibility(View.GONE);
				hospdoctList.setVisibility(View.GONE);
				hospitalList.setVisibility(View.GONE);
				keshidoctList.setVisibility(View.GONE);
				keshisList.setVisibility(View.VISIBLE);
				
			}else if(state==HOSP_DOCT||state==NONE_DOCT_HOSP) {
				keshisList.setVisibility(View.GONE);
				doctorsList.setVisibility(View.GONE);
				hospitalList.setVisibility(View.GONE);
				keshidoctList.setVisibility(View.GONE);
				hospdoctList.setVisibility(View.VISIBLE);
				
			}else if(state==KESHI_DOCT||state==NONE_DOCT_KESHI){
				keshisList.setVisibility(View.GONE);
				doctorsList.setVisibility(View.GONE);
				hospitalList.setVisibility(View.GONE);
				hospdoctList.setVisibility(View.GONE);
				keshidoctList.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			
			// Only the initial panel closes the activity, after the keyboard is hidden.
			if (state==NONE) {//关闭当前页面
				UIHelper.hideKeyboard(this, getCurrentFocus());// 隐藏键盘
				finish();
				break;
			}else if (state==DOCT||state==HOSP||state==KESHI
					||state==NONE_DOCT_HOSP||state==NONE_DOCT_KESHI) {//回到上一级__那么设置上一级就是NONE
				// Going back to NONE does not search again. The summary rows are views built
				// earlier, so they stay on screen even if a "see more" entry has since replaced
				// their backing list.
				state = NONE;
			}
			
			else if (state==HOSP_DOCT) {//回到上一级由于上一级不直接先是NONE、而是HOSP
				// Goes back to the hospital list with its rows still loaded, because tapping a
				// hospital does not clear hospList. Only the title has to be restored.
				state = HOSP;
				title.setText("相关医院");
			}else if (state==KESHI_DOCT) {//回到上一级KESHI
				state = KESHI;
				title.setText("相关科室");
			}
			// Shows the new level and clears any message from the level that was left.
			reset();
			setEmptyContent("");
			break;
		// Behaves like the IME search action, including the check on an empty keyword and a
		// running request.
		case R.id.ib_adminreserach_icon://搜索点击刚好响应和输入反应一样
			UIHelper.hideKeyboard(this, getCurrentFocus());
			searchName= et_adminreserach_content.getText().toString().trim();
			if (!TextUtils.isEmpty(searchName) && !isSearching) { getDatas();}
			break;
		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {common_return.performClick();}
	@Override
	public void onDestroy() {super.onDestroy();EventBus.getDefault().unregister(this);}


	

	/****************************************列表初始化*************************************************/
	/**
	 * 初始化医生列表
	 */
	private void initDoctorsList() {
		// A refresh starts again at page 1. Load-more raises the shared page counter by one.
		doctorsList.setAdapter(doctorsListAdapter);
		doctorsList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				pagenum = 1;
				isRefres = true;
				getDoctors();
			}
		});
		doctorsList.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				pagenum= pagenum+ 1;
				isRefres = false;
				getDoctors();
			}
		});
	}
	private void initHospitalList() {
		hospitalList.setAdapter(hospitalListAdapter);
		hospitalList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				pagenum = 1;
				isRefres = true;
				getHospitals();
			}
		});
		hospitalList.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Derives the next page from the rows already held. For example, 20 rows gives
				// 20/10+1 = 3, and 25 rows gives 3 as well.
				pagenum = hospList.size() / 10 + 1;
				isRefres = false;
				getHospitals();
			}
		});
	}
	private void initHospdoctList() {
		hospdoctList.setAdapter(hospdoctListAdapter);
		hospdoctList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				pagenum = 1;
				isRefres = true;
				
				getHospdocts();
			}
		});
		hospdoctList.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				pagenum = pagenum+ 1;
				isRefres = false;
				getHospdocts();
			}
		});
	}
	private void initKeshisList() {
		keshisList.setAdapter(keshiListAdapter);
		keshisList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				pagenum = 1;
				isRefres = true;
				getKeshis();
			}
		});
		keshisList.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Derives the next page the same way as the hospital list: 10 rows loaded gives
				// page 2.
				pagenum = keshiList.size() / 10 + 1;
				isRefres = false;
				getKeshis();
			}
		});
	}
	private void initKeshidoctList() {
		keshidoctList.setAdapter(keshidoctListAdapter);
		keshidoctList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				pagenum = 1;
				isRefres = true;
				getKeshidocts();
			}
		});
		keshidoctList.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				pagenum = pagenum + 1;
				isRefres = false;
				getKeshidocts();
			}
		});
	}
	
	/****************************************获取数据*************************************************/
	private void getDatas(){
		// Clears all five backing lists and the three flags before the three requests start. Their
		// callbacks run in any order, and whichever arrives last calls resetView, which redraws
		// everything.
		doctList.clear();
		hdoctList.clear();
		kdoctList.clear();
		hospList.clear();
		keshiList.clear();
		setEmptyContent("");
		isSearchloading_d=false;
		isSearchloading_h=false;
		isSearchloading_k=false;
		isSearching=true;
		vsLoadView.setVisibility(View.VISIBLE);
		//联网找相关专家
		HashMap<String, Object> parm_doc = new HashMap<String, Object>();
		parm_doc.put("userId", userId);
		parm_doc.put("pwd", password);
		parm_doc.put("keywords", searchName);
		parm_doc.put("pagenum", 1);
		parm_doc.put("pagesize", 5);
		MyParcel doct_parm = new MyParcel();
		doct_parm.setMap(parm_doc);
		new AsyncHttp("searchStudioMobile",doct_parm,"80",1 ) {
			
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state1 =(String) map.get("state");
				List<Map<String, String>> doct;
				Object list =  map.get("list");
				// Overwritten by each of the three responses. The prefix that remains is whichever
				// one answered last.
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				doctList.clear();
				// Rows are accepted only when state is "1" and list is neither null nor the text
				// "null". Otherwise doctList stays empty and the doctor block is hidden.
				if ("1".equals(state1) && list!=null&&!"null".equals(list)) {
					doct=(List<Map<String, String>>) list;
					doctList.addAll(doct);
				}
				isSearchloading_d=true;
				resetView();
			}
			
			@Override
			public void onFail(Object reult) {
				// The flag is still set on failure, so resetView is not left waiting. The message
				// is set after resetView, so if this is the last answer the failure text replaces
				// any "not found" text that resetView set.
				isSearchloading_d=true;
				resetView();
				setEmptyContent("无网络服务");
			}
		}.execute();
		
		//联网找相关医院
		HashMap<String, Object> parm_hosp = new HashMap<String, Object>();
		parm_hosp.put("userId", userId);
		parm_hosp.put("pwd", password);
		parm_hosp.put("keywords", searchName);
		parm_hosp.put("pagenum", 1);
		parm_hosp.put("pagesize", 5);
		MyParcel parm_H = new MyParcel();
		parm_H.setMap(parm_hosp);
		
		new AsyncHttp("searchOrgMobile",parm_H,"80",1 ) {
			
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				List<Map<String, String>> hosp;
				Object list =  map.get("list");
				String state1 =(String) map.get("state");
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				hospList.clear();
				if ("1".equals(state1) && list!=null&&!"null".equals(list)) {
					hosp=(List<Map<String, String>>) list;
					hospList.addAll(hosp);
				}
				// Marks the hospital request as answered. If the other two have also answered, the
				// summary is drawn now.
				isSearchloading_h=true;
				resetView();
			}
			
			@Override
			public void onFail(Object reult) {
				
				isSearchloading_h=true;
				resetView();
				setEmptyContent("无网络服务");
			}
		}.execute();
		
		//联网找相关科室
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("userId", userId);
		parm.put("pwd", password);
		parm.put("keywords", searchName);
		parm.put("pagenum", 1);
		parm.put("pagesize", 5);
		MyParcel parm1 = new MyParcel();
		parm1.setMap(parm);
		new AsyncHttp("searchKeShiMobile",parm1,"80",1 ) {
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state1 =(String) map.get("state");
				List<Map<String, String>> kesList;
				Object list =  map.get("list");
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				keshiList.clear();
				if ("1".equals(state1) && list!=null&&!"null".equals(list)) {
					kesList=(List<Map<String, String>>) list;
					keshiList.addAll(kesList);
				}
				// Marks the department request as answered. The last of the three callbacks draws
				// the summary.
				isSearchloading_k=true;
				resetView();
			}
			@Override
			public void onFail(Object reult) {
				isSearchloading_k=true;
				resetView();
				setEmptyContent("无网络服务");
			}
		}.execute();
		
	}
	
	/**
	 * 获取医生列表
	 */
	private void getDoctors() {
		//联网组包
		isSearching=true;
		setEmptyContent("");
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("userId", userId);
		parm.put("pwd", password);
		parm.put("keywords", searchName);
		parm.put("pagenum", pagenum);
		parm.put("pagesize", 10);
		MyParcel parm1 = new MyParcel();
		parm1.setMap(parm);
		new AsyncHttp("searchStudioMobile",parm1,"80",1 ) {
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state1 =(String) map.get("state");
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				
				List<Map<String, String>> doctList1 = null;
				Object list =  map.get("list");
				
				// A list that is missing or "null" leaves doctList1 null, which takes the error
				// branch below.
				if (list!=null&&!"null".equals(list)) { doctList1=(List<Map<String, String>>) list;}
				
				if ("1".equals(state1) && doctList1!=null) {
					// A refresh replaces the list. Load-more appends, for example 10 held rows
					// plus 10 new ones gives 20.
					if (isRefres) {doctList.clear();}
					doctList.addAll(doctList1);
					doctorsListAdapter.notifyDataSetChanged();
				}
				else{setEmptyContent("网络请求失败");}
				//不足一页时、加载更多失效
				if (doctList1 != null && doctList1.size() == 10) {doctorsList.onLoadMoreComplete(false);} 
				else {doctorsList.onLoadMoreComplete(true);}
				doctorsList.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
				// isSearching is cleared only after the list state and the loading view are
				// settled.
				isSearching=false;
			}
			
			@Override
			public void onFail(Object reult) {
				// A failure ends both the refresh and the load-more spinners, and stops further
				// load-more.
				isSearching=false;
				setEmptyContent("无网络服务");
				doctorsList.onRefreshComplete();
				doctorsList.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}
	
	/**
	 * 获取医院列表
	 */
	private void getHospitals() {
		// Works like getDoctors for the hospital search. Its load-more computes pagenum from
		// hospList.size().
		isSearching=true;
		setEmptyContent("");
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("userId", userId);
		parm.put("pwd", password);
		parm.put("keywords", searchName);
		parm.put("pagenum", pagenum);
		parm.put("pagesize", 10);
		MyParcel parm1 = new MyParcel();
		parm1.setMap(parm);
		new AsyncHttp("searchOrgMobile",parm1,"80",1 ) {
			
			@Override
			public void onSuccess(Object reult) {
				
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state1 =(String) map.get("state");
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				
				List<Map<String, String>> hospList1 = null;
				Object list =  map.get("list");
				
				if (list!=null&&!"null".equals(list)) { hospList1=(List<Map<String, String>>) list;}
				
				if ("1".equals(state1) && hospList1!=null) {
					if (isRefres) {hospList.clear();}
					hospList.addAll(hospList1);
					hospitalListAdapter.notifyDataSetChanged();
				}
				else{setEmptyContent("网络请求失败");}
				//不足一页时、加载更多失效
				if (hospList1 != null && hospList1.size() == 10) {hospitalList.onLoadMoreComplete(false);} 
				else {hospitalList.onLoadMoreComplete(true);}
								
				hospitalList.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
				isSearching=false;
			}
			@Override
			public void onFail(Object reult) {
				isSearching=false;
				setEmptyContent("无网络服务");
				hospitalList.onRefreshComplete();
				hospitalList.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}
	
	/***
	 * 获取某个医院下面的医生列表
	 * 
	 */
	private void getHospdocts() {
		// Sends adminCenterId instead of the keyword. The answer holds rows under studioList with
		// upper-case field names, which hospdoctListAdapter reads.
		isSearching=true;
		setEmptyContent("");
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("userId", userId);
		parm.put("pwd", password);
		parm.put("adminCenterId", adminCenterId);
		parm.put("pagenum", pagenum);
		parm.put("pagesize", 10);
		MyParcel parm1 = new MyParcel();
		parm1.setMap(parm);
		new AsyncHttp("orgSearchStudioMobile",parm1,"80",1 ) {
			
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state1 =(String) map.get("state");
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				// This list is cast directly, without the check for the text "null" that the
				// search requests use.
				List<Map<String, String>> doct = (List<Map<String, String>>) map.get("studioList");
				if ("1".equals(state1) && doct!=null) {
					if (isRefres) {hdoctList.clear();}
					hdoctList.addAll(doct);
					hospdoctListAdapter.notifyDataSetChanged();
				}
				else{setEmptyContent("网络请求失败");}
				// Ten rows keep load-more available. Any other count turns it off.
				if (doct != null && doct.size() == 10) {hospdoctList.onLoadMoreComplete(false);} 
				else {hospdoctList.onLoadMoreComplete(true);}
				hospdoctList.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
				isSearching=false;
			}
			
			@Override
			public void onFail(Object reult) {
				isSearching=false;
				setEmptyContent("无网络服务");
				hospdoctList.onRefreshComplete();
				hospdoctList.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}
	
	/**
	 * 获取科室列表
	 */
	private void getKeshis() {
		// Paged department search. Load-more derives pagenum from keshiList.size().
		isSearching=true;
		setEmptyContent("");
		HashMap<String, Object> parm = new HashMap<String, Object>();
	    parm.put("userId", userId);
		parm.put("pwd", password);
		parm.put("keywords", searchName);
		parm.put("pagenum", pagenum);
		parm.put("pagesize", 10);
		MyParcel parm1 = new MyParcel();
		parm1.setMap(parm);
		new AsyncHttp("searchKeShiMobile",parm1,"80",1 ) {
			
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state1 =(String) map.get("state");
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				List<Map<String, String>> keshiList1 = null;
				Object list =  map.get("list");
				if (list!=null&&!"null".equals(list)) { keshiList1=(List<Map<String, String>>) list;}
				if ("1".equals(state1) && keshiList1!=null) {
					if (isRefres) {keshiList.clear();}
					keshiList.addAll(keshiList1);
					keshiListAdapter.notifyDataSetChanged();
				}
				else{setEmptyContent("网络请求失败");}
				if (keshiList1 != null && keshiList1.size() == 10) {keshisList.onLoadMoreComplete(false);} 
				else {keshisList.onLoadMoreComplete(true);}
				keshisList.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
				isSearching=false;
			}
			@Override
			public void onFail(Object reult) {
				isSearching=false;
				setEmptyContent("无网络服务");
				keshisList.onRefreshComplete();
				keshisList.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
		
	}

	/**
	 * 获取某个科室下面的医生列表
	 */
	private void getKeshidocts() {
		// Fetches the doctors of the tapped department through adminCenterId. Rows come under
		// studioList with upper-case keys, as in getHospdocts.
		isSearching=true;
		setEmptyContent("");
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("userId", userId);
		parm.put("pwd", password);
		parm.put("adminCenterId", adminCenterId);
		parm.put("pagenum", pagenum);
		parm.put("pagesize", 10);
		
		MyParcel parm1 = new MyParcel();
		parm1.setMap(parm);
		new AsyncHttp("keShiSearchStudioMobile",parm1,"80",1 ) {
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String state1 =(String) map.get("state");
				PICSERVER=(String) map.get("HOST")+(String) map.get("PICSERVER");
				List<Map<String, String>> doct = (List<Map<String, String>>) map.get("studioList");
				if ("1".equals(state1) && doct!=null) {
					if (isRefres) {kdoctList.clear();}
					kdoctList.addAll(doct);
					keshidoctListAdapter.notifyDataSetChanged();
				}
				else{setEmptyContent("网络请求失败");}
				// Only a full page of ten keeps load-more available.
				if (doct != null && doct.size() == 10) {keshidoctList.onLoadMoreComplete(false);} 
				else {keshidoctList.onLoadMoreComplete(true);}
								
				keshidoctList.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
				isSearching=false;
			}
			
			@Override
			public void onFail(Object reult) {
				isSearching=false;
				setEmptyContent("无网络服务");
				keshidoctList.onRefreshComplete();
				keshidoctList.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}
	
	/**
	 * Runs on each summary callback but acts only when all three flags are set. It forces NONE,
	 * rebuilds the blocks and clears isSearching.
	 */
	private void resetView(){
		//三个搜索请求都结束后才刷新界面
		if (isSearchloading_d&&isSearchloading_h&&isSearchloading_k) {
			state = NONE;
			reset();
			resetKeshi();
			resetCombos();
			resetDoctors();
			resetHospitals();
			isSearching=false;
			vsLoadView.setVisibility(View.GONE);
			// The "not found" message appears only when all three kinds of result came back empty.
			if (doctList.size()==0&&hospList.size()==0&&keshiList.size()==0) {setEmptyContent("未找到相关数据");}
		}
		
	}
	
	/////////////////////////////////////////////首次搜索查询后出现下半页信息
	private ArrayList<View> kvs=new ArrayList<View>();
	/**
	 * Removes only the views this method added last time, tracked in kvs, so any children of the
	 * block from the layout stay. It then adds up to five rows: three results give three rows and
	 * the "see more" entry.
	 */
	private void resetKeshi(){
		for (int i=0;i<kvs.size();i++) {
			if (kvs.get(i)!=null) {keshi.removeView(kvs.get(i));}
		}
		kvs.clear();
		if (keshiList.size()>0) {
			keshi.setVisibility(View.VISIBLE);
			int p=5;
			if(keshiList.size()<5){p=keshiList.size();}
			for (int i=0;i<p;i++) {
				View v=createKeshiView(keshiList.get(i));
				kvs.add(v);keshi.addView(v);
			}
			// The "see more" entry switches to KESHI, clears keshiList so paging starts empty at
			// page 1, and fetches the first ten departments.
			TextView tv=createTextView("查看更多相关科室");
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//1、加载View的显示。
					vsLoadView.setVisibility(View.VISIBLE);
					//2、切换到相关科室列表
					state = KESHI;
					reset();
					pagenum = 1;
					keshiList.clear();
					title.setText("相关科室");
					keshiListAdapter.notifyDataSetChanged();
					getKeshis();
				}
				
			});
			kvs.add(tv);//加了一个“查看更多相关科室”的入口
			keshi.addView(tv);
		}else {keshi.setVisibility(View.GONE);}
	}
	
	
	/**
	 * Each row keeps its result map as its tag. A tap is ignored while a request is running.
	 * Otherwise it opens that department's doctors in NONE_DOCT_KESHI, so the return button goes
	 * straight back to NONE.
	 */
	private View createKeshiView(Map<String, String> map){
		View v=inflater.inflate(R.layout.seek_keshi_item, null);
		TextView name=(TextView)v.findViewById(R.id.tv_ks_name);
		name.setText(Html.fromHtml(map.get("name")));
		TextView orgname=(TextView)v.findViewById(R.id.tv_ks_orgname);
		orgname.setText(Html.fromHtml(map.get("parentOrgName")));
		ImageView iv_ks_pic = (ImageView) v.findViewById(R.id.iv_ks_pic);
		// The image URL is the current PICSERVER prefix followed by the row's photoUrl.
		ImageLoader.getInstance().displayImage(PICSERVER+map.get("photoUrl"), iv_ks_pic);
		v.setTag(map);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isSearching) {
					Map<String, String> m=(Map<String, String>)v.getTag();
					adminCenterId=m.get("adminCenterId");
					vsLoadView.setVisibility(View.VISIBLE);
					
					state = NONE_DOCT_KESHI;
					reset();
					pagenum = 1;
					kdoctList.clear();
					keshidoctListAdapter.notifyDataSetChanged();
					title.setText(Html.fromHtml(m.get("name")));
					getKeshidocts();
				}
			}
		});
		return v;
	}
	
	/**
	 * Mirrors resetKeshi for hospitals: it removes the views tracked in hvs, adds at most five
	 * rows, then adds a "see more" entry that opens HOSP at page 1.
	 */
	private void resetHospitals(){
		for (int i=0;i<hvs.size();i++) {
			if (hvs.get(i)!=null) {hospitals.removeView(hvs.get(i));}
		}
		hvs.clear();
		if (hospList.size()>0) {
			hospitals.setVisibility(View.VISIBLE);
			int p=5;
			if(hospList.size()<5){p=hospList.size();}
			for (int i=0;i<p;i++) {
				View v=createHospitalView(hospList.get(i));
				hvs.add(v);hospitals.addView(v);
			}
			TextView tv=createTextView("查看更多相关医院");
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//1、加载View的显示。
					vsLoadView.setVisibility(View.VISIBLE);
					//2、切换到相关医院列表
					state = HOSP;
					reset();
					pagenum = 1;
					hospList.clear();
					hospitalListAdapter.notifyDataSetChanged();
					
					title.setText("相关医院");
					getHospitals();
				}
			});
			hvs.add(tv);
			hospitals.addView(tv);
		}else{hospitals.setVisibility(View.GONE);}
	}
	
	private ArrayList<View> hvs=new ArrayList<View>();
	/**
	 * A tapped row opens that hospital's doctors in NONE_DOCT_HOSP, so the return button leads to
	 * NONE and not to the hospital list.
	 */
	private View createHospitalView(Map<String, String> map){
		View v=inflater.inflate(R.layout.seek_hos_item, null);
		TextView orgName=(TextView)v.findViewById(R.id.tv_hos_name);
		orgName.setText(Html.fromHtml(map.get("orgName")));
		TextView orgAddress=(TextView)v.findViewById(R.id.tv_reservation_site);
		orgAddress.setText(Html.fromHtml(map.get("address")));
		ImageView iv_hos_pic = (ImageView) v.findViewById(R.id.iv_hos_pic);
		ImageLoader.getInstance().displayImage(PICSERVER+map.get("photoUrl"), iv_hos_pic);
		v.setTag(map);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isSearching) {
					Map<String, String> m=(Map<String, String>)v.getTag();
					adminCenterId=m.get("adminCenterId");
					vsLoadView.setVisibility(View.VISIBLE);
					state = NONE_DOCT_HOSP;
					reset();
					pagenum = 1;
					hdoctList.clear();
					hospdoctListAdapter.notifyDataSetChanged();
					title.setText(Html.fromHtml(m.get("orgName")));
					getHospdocts();
				}
			}
		});
		return v;
	}
	
	
	/**
	 * Mirrors resetKeshi for doctors: it removes the views tracked in dvs, adds up to five rows,
	 * then adds a "see more" entry that opens DOCT.
	 */
	private void resetDoctors(){
		for (int i=0;i<dvs.size();i++) {
			if (dvs.get(i)!=null) {doctors.removeView(dvs.get(i));}
		}
		dvs.clear();
		if (doctList.size()>0) {
			doctors.setVisibility(View.VISIBLE);
			int p=5;
			if(doctList.size()<5){p=doctList.size();}
			for (int i=0;i<p;i++) {
				View v=createDoctorView(doctList.get(i));
				dvs.add(v);doctors.addView(v);
			}
			TextView tv=createTextView("查看更多相关医生");
			tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//1、加载View的显示。
					vsLoadView.setVisibility(View.VISIBLE);
					//2、切换到相关医生列表
					state = DOCT;
					reset();
					pagenum = 1;
					doctList.clear();
					doctorsListAdapter.notifyDataSetChanged();
					title.setText("相关医生");
					getDoctors();
				}
			});
			dvs.add(tv);
			doctors.addView(tv);
		}else{doctors.setVisibility(View.GONE);}
	}
	
	private ArrayList<View> dvs=new ArrayList<View>();
	/**
	 * Reads camelCase keys, as returned by the keyword search. The tag holds only the studioId,
	 * and a tap opens the studio viewer without checking isSearching.
	 */
	private View createDoctorView(Map<String, String> map){
		View v=inflater.inflate(R.layout.seek_doc_item, null);
		TextView doc_name=(TextView)v.findViewById(R.id.tv_doc_name);
		doc_name.setText(Html.fromHtml(map.get("expertName")));
		TextView doc_technicalTitle=(TextView)v.findViewById(R.id.tv_doc_technicalTitle);
		// The title is wrapped in full-width parentheses, or left empty when it is missing. Unlike
		// the other fields, it does not pass through Html.fromHtml.
		doc_technicalTitle.setText(TextUtils.isEmpty(map.get("technicalTitle"))?"":"（"+map.get("technicalTitle")+"）");
		TextView orgName=(TextView)v.findViewById(R.id.tv_doc_orgHospital);
		orgName.setText(Html.fromHtml(map.get("orgName")));
		ImageView iv_hos_pic = (ImageView) v.findViewById(R.id.iv_doc_pic);
		ImageLoader.getInstance().displayImage(PICSERVER+map.get("photoUrl"), iv_hos_pic);
		v.setTag(map.get("studioId"));
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toStudioViewer((String) v.getTag());
			}
		});
		return v;
	}
	
	/**
	 * The combos block is hidden after every search and never filled.
	 */
	private void resetCombos(){
		combos.setVisibility(View.GONE);
	}
	/**
	 * Builds the "see more" entries: 15sp grey centred text, full width, 40dp high, converted to
	 * pixels through DensityUtil.
	 */
	private TextView createTextView(String msg){
		TextView tv=new TextView(this);
		tv.setText(msg);
		tv.setTextSize(15);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.listview_combo_item_bg);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 40));
		tv.setLayoutParams(layoutParams);
		return tv;
	}
	
	/**
	 * Passes the studioId and this activity's name as extras. When no user is logged in, the
	 * intent goes to the login dialog instead of being started.
	 */
	private void toStudioViewer(String studioId) {
		Intent intent = new Intent(this, StudioViewer.class);
		intent.putExtra("studioId", studioId);
		intent.putExtra("flag", "SeekDoctorsActivity");
		if (!AppApplication.getInstance().isLogin()) {
			AppApplication.getInstance().gotoLoginDialog(this, intent);
		} else{startActivity(intent);}
	}

	
	
	/*****************************第一次搜索__查询类型+列表Adapter********************************/
	private BaseAdapter hospdoctListAdapter=new BaseAdapter() {//某个医院的医生
			
			// getItem and getItemId are not used by this code. Row data is read directly from
			// hdoctList.
			public Object getItem(int position) {return null;}
			public long getItemId(int position) {return 0;}
			public int getCount() {return hdoctList.size();}
			// Reuses a recycled row through its DoctTag holder and inflates a row only when none
			// is given. It reads the upper-case keys of the studioList response.
			public View getView(int position, View convertView, ViewGroup parent) {
				DoctTag holder=null;
				if (convertView == null) {
					convertView  = inflater.inflate(R.layout.seek_doc_item, null);
					holder=new DoctTag();
					holder.iv_doc_pic = (ImageView) convertView.findViewById(R.id.iv_doc_pic);
					holder.tv_doc_name = (TextView) convertView.findViewById(R.id.tv_doc_name);
					holder.tv_doc_orgHospital = (TextView) convertView.findViewById(R.id.tv_doc_orgHospital);
					holder.tv_doc_technicalTitle = (TextView) convertView.findViewById(R.id.tv_doc_technicalTitle);
					convertView.setTag(holder);
				}else {holder=(DoctTag) convertView.getTag();}
				Map<String, String> map=hdoctList.get(position);
				holder.tv_doc_name.setText(Html.fromHtml(map.get("EXPERT_NAME")));
				String technicalTitle=map.get("TECHNICAL_TITLE");
				holder.tv_doc_technicalTitle.setText(TextUtils.isEmpty(technicalTitle)?"":"（"+technicalTitle+"）");
				holder.tv_doc_orgHospital.setText(Html.fromHtml(map.get("ORG_NAME")));
				ImageLoader.getInstance().displayImage(PICSERVER+map.get("PHOTO_URL"), holder.iv_doc_pic);
				String studioId=map.get("STUDIO_ID");
				// A new listener is set on every bind, so a recycled row opens the studio of the
				// doctor it now shows.
				convertView.setOnClickListener(new DoctClickListener(studioId));
				return convertView;
			}
		};
		
	
	/**
	 * Holds the studioId captured at bind time and opens it through toStudioViewer, which also
	 * checks login.
	 */
	private class DoctClickListener implements View.OnClickListener{
		String studioId;
		public DoctClickListener(String studioId) {this.studioId=studioId;}
		@Override
		public void onClick(View v) {toStudioViewer(studioId);}
	}
	
	
	/**
	 * Same binding as hospdoctListAdapter, but backed by kdoctList for the doctors of one
	 * department.
	 */
	private BaseAdapter keshidoctListAdapter=new BaseAdapter() {//某个科室的医生
		
		public Object getItem(int position) {return null;}
		public long getItemId(int position) {return 0;}
		public int getCount() {return kdoctList.size();}
		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctTag holder=null;
			if (convertView == null) {
				convertView  = inflater.inflate(R.layout.seek_doc_item, null);
				holder=new DoctTag();
				holder.iv_doc_pic = (ImageView) convertView.findViewById(R.id.iv_doc_pic);
				holder.tv_doc_name = (TextView) convertView.findViewById(R.id.tv_doc_name);
				holder.tv_doc_orgHospital = (TextView) convertView.findViewById(R.id.tv_doc_orgHospital);
				holder.tv_doc_technicalTitle = (TextView) convertView.findViewById(R.id.tv_doc_technicalTitle);
				convertView.setTag(holder);
			}else {holder=(DoctTag) convertView.getTag();}
			Map<String, String> map=kdoctList.get(position);
			holder.tv_doc_name.setText(Html.fromHtml(map.get("EXPERT_NAME")));
			String technicalTitle=map.get("TECHNICAL_TITLE");
			holder.tv_doc_technicalTitle.setText(TextUtils.isEmpty(technicalTitle)?"":"（"+technicalTitle+"）");
			holder.tv_doc_orgHospital.setText(Html.fromHtml(map.get("ORG_NAME")));
			ImageLoader.getInstance().displayImage(PICSERVER+map.get("PHOTO_URL"), holder.iv_doc_pic);
			String studioId=map.get("STUDIO_ID");
			convertView.setOnClickListener(new DoctClickListener(studioId));
			return convertView;
		}
	};
	
	
	
	/**
	 * Backed by doctList. It reads the camelCase keys of the keyword search, not the upper-case
	 * keys of the studioList responses.
	 */
	private BaseAdapter doctorsListAdapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {return null;}
		@Override
		public long getItemId(int position) {return 0;}
		@Override
		public int getCount() {return doctList.size();}
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctTag holder=null;
			if (convertView == null) {
				convertView  = inflater.inflate(R.layout.seek_doc_item, null);
				holder=new DoctTag();
				holder.iv_doc_pic = (ImageView) convertView.findViewById(R.id.iv_doc_pic);
				holder.tv_doc_name = (TextView) convertView.findViewById(R.id.tv_doc_name);
				holder.tv_doc_orgHospital = (TextView) convertView.findViewById(R.id.tv_doc_orgHospital);
				holder.tv_doc_technicalTitle = (TextView) convertView.findViewById(R.id.tv_doc_technicalTitle);
				convertView.setTag(holder);
			}else {holder=(DoctTag) convertView.getTag();}
			Map<String, String> map=doctList.get(position);
			holder.tv_doc_name.setText(Html.fromHtml(map.get("expertName")));
			String technicalTitle=map.get("technicalTitle");
			holder.tv_doc_technicalTitle.setText(TextUtils.isEmpty(technicalTitle)?"":"（"+technicalTitle+"）");
			holder.tv_doc_orgHospital.setText(Html.fromHtml(map.get("orgName")));
			ImageLoader.getInstance().displayImage(PICSERVER+map.get("photoUrl"), holder.iv_doc_pic);
			String studioId=map.get("studioId");
			convertView.setOnClickListener(new DoctClickListener(studioId));
			return convertView;
		}
	};
	
	/**
	 * Caches the four views of a doctor row, so recycled rows skip the findViewById calls.
	 */
	private class DoctTag{
		ImageView iv_doc_pic;
		TextView tv_doc_name;
		TextView tv_doc_orgHospital;
		TextView tv_doc_technicalTitle;
	}
	

	/******************************第二种类型别的医院Tag+Adapter****************************************/
	private BaseAdapter hospitalListAdapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {return null;}
		@Override
		public long getItemId(int position) {return 0;}
		
		@Override
		public int getCount() {return hospList.size();}
		// Binds hospital rows from hospList with a HospTag holder, and attaches a
		// HospClickListener that carries the row's map.
		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HospTag holder=null;
			if (convertView == null) {
				convertView  = inflater.inflate(R.layout.seek_hos_item, null);
				holder=new HospTag();
				holder.iv_hos_pic = (ImageView) convertView.findViewById(R.id.iv_hos_pic);
				holder.tv_hos_name = (TextView) convertView.findViewById(R.id.tv_hos_name);
				holder.tv_reservation_site = (TextView) convertView.findViewById(R.id.tv_reservation_site);
				convertView.setTag(holder);
			}else {holder=(HospTag) convertView.getTag();}
			Map<String, String> map=hospList.get(position);
			holder.tv_hos_name.setText(Html.fromHtml(map.get("orgName")));
			holder.tv_reservation_site.setText(Html.fromHtml(map.get("address")));
			ImageLoader.getInstance().displayImage(PICSERVER+map.get("photoUrl"), holder.iv_hos_pic);
			HospClickListener m = new HospClickListener(map);
			convertView.setOnClickListener(m);
			return convertView;
		}
	};
	
	
	/**
	 * Also serves the department adapter, which fills the same three fields from its own view ids.
	 */
	private class HospTag{
		ImageView iv_hos_pic;
		TextView tv_hos_name;
		TextView tv_reservation_site;
	}
	
	/**
	 * Opens the doctors of a hospital picked from the hospital list. HOSP_DOCT makes the return
	 * button come back to that list.
	 */
	private class HospClickListener implements View.OnClickListener{
		Map<String, String> m;
		public HospClickListener(Map<String, String> m) {this.m=m;}
		@Override
		public void onClick(View v) {
			if (!isSearching) {
				adminCenterId=m.get("adminCenterId");
				vsLoadView.setVisibility(View.VISIBLE);
				state = HOSP_DOCT;
				reset();
				// Resets paging and clears the previous hospital's doctors before the fetch, so
				// old rows are not shown while it loads.
				pagenum = 1;
				hdoctList.clear();
				hospdoctListAdapter.notifyDataSetChanged();
				title.setText(Html.fromHtml(m.get("orgName")));
				getHospdocts();
			}
		}
	}
	
	
	
	/*******************************第三种类型别的科室Adapter************************************************************************************************/
	
	private BaseAdapter keshiListAdapter = new BaseAdapter() {
		@Override
		public Object getItem(int position) {return null;}
		@Override
		public long getItemId(int position) {return 0;}
		@Override
		public int getCount() {return keshiList.size();}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses HospTag: the name field holds the department name and the site field holds
			// its parent organisation name.
			HospTag holder=null;
			if (convertView == null) {
				convertView  = inflater.inflate(R.layout.seek_keshi_item, null);
				holder=new HospTag();
				holder.iv_hos_pic = (ImageView) convertView.findViewById(R.id.iv_ks_pic);
				holder.tv_hos_name = (TextView) convertView.findViewById(R.id.tv_ks_name);
				holder.tv_reservation_site = (TextView) convertView.findViewById(R.id.tv_ks_orgname);
				convertView.setTag(holder);
			}else {holder=(HospTag) convertView.getTag();}
			Map<String, String> map=keshiList.get(position);
			holder.tv_hos_name.setText(Html.fromHtml(map.get("name")));
			holder.tv_reservation_site.setText(Html.fromHtml(map.get("parentOrgName")));
			ImageLoader.getInstance().displayImage(PICSERVER+map.get("photoUrl"), holder.iv_hos_pic);
			KeshiClickListener m = new KeshiClickListener(map);
			convertView.setOnClickListener(m);
			return convertView;
		}
	};
	
	/**
	 * Opens the doctors of a department picked from the department list. KESHI_DOCT makes the
	 * return button come back to that list.
	 */
	private class KeshiClickListener implements View.OnClickListener{
		
		Map<String, String> m;
		
		public KeshiClickListener(Map<String, String> m) {this.m=m;}
		
		@Override
		public void onClick(View v) {
			if (!isSearching) {
				adminCenterId=m.get("adminCenterId");
				vsLoadView.setVisibility(View.VISIBLE);
				state = KESHI_DOCT;
				reset();
				// Starts paging at page 1 and empties the list before getKeshidocts fetches the
				// first ten doctors.
				pagenum = 1;
				kdoctList.clear();
				keshidoctListAdapter.notifyDataSetChanged();
				title.setText(Html.fromHtml(m.get("name")));
				getKeshidocts();
			}
		}
	}
	

}
