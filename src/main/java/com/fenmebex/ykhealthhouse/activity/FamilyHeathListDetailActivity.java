/*
 * Shows one special archive as a set of swipeable tabs: base info, plus a pressure page and/or a
 * sugar page, chosen from the hbpStatu and diaStatu extras. onCreate registers with EventBus and
 * asks FamilyHeathListDetailService for the data. The result arrives in onEvent, which builds the
 * fragments, configures the tab strip through initViewPager and sets the pager adapter. The cursor
 * animation and tab colours share currIndex, textViewW and offset. onPause unregisters from
 * EventBus, and onResume registers again and asks again if nothing has arrived.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.FamilyHeathListDetailService;
import com.fenmebex.ykhealthhouse.event.FamilyHeathListDetailEvent;
import com.fenmebex.ykhealthhouse.fragment.MyFragmentPagerAdapter;
import com.fenmebex.ykhealthhouse.fragment.FamilyHeathBaseMessageFeagment;
import com.fenmebex.ykhealthhouse.fragment.HighPressFragment;
import com.fenmebex.ykhealthhouse.fragment.SugarFragment;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SerializableMap;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FamilyHeathListDetailActivity extends FragmentActivity {
	private FamilyHeathListDetailService familyHeathListDetailService;
	private Map<String, Object> mapData;
	private View in_common_top;
	private ImageButton ib_common_return;
	private TextView tv_net_show;
	private ViewStub vsLoadView;
	private ImageView imageView;// 动画图片
	private LinearLayout linearLayout1;
	private LinearLayout ll_view_01;

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	/**
	 * Page index the cursor was last moved to. Each animation starts from currIndex * textViewW +
	 * offset.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int textViewW = 0;// 页卡宽度
	/**
	 * Gap from a tab's left edge that centres the cursor under the tab.
	 */
	int offset = 0; // 动画图片偏移量

	private List<Fragment> listViews; // Tab页面列表
	private FamilyHeathBaseMessageFeagment baseMessageFeagment;
	private HighPressFragment pressFragment;
	private SugarFragment sugar;
	private SharedPreferencesUtil sp;
	private String userName;
	private String pwd;
	private String specArchiveId;
	private FragmentTransaction ft;
	private Resources resources; // 资源对象
	private Animation animation;
	private String hbpStatu;
	private String diaStatu;
	/**
	 * Set in onPause so onResume can tell a real resume from the first one after onCreate.
	 */
	private boolean paused;

	private final String TAG = this.getClass().getSimpleName();
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_heath_pager);
		resources = getResources();
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		byte[] decrypt = Encryption.Decrypt(sp
				.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		Intent intent = getIntent();
		specArchiveId = intent.getStringExtra("specArchiveId");
		hbpStatu = intent.getStringExtra("hbpStatu");
		diaStatu = intent.getStringExtra("diaStatu");
		// The try keeps any exception thrown by register from escaping onCreate.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		// The request is sent before initViews runs. The views onEvent uses must therefore exist
		// before the result is delivered.
		if (familyHeathListDetailService == null) {
			familyHeathListDetailService = new FamilyHeathListDetailService();
			familyHeathListDetailService.getDataList(userName, pwd,
					specArchiveId);
		}
		initViews();
		// setTitle reads in_common_top, so it must run after initViews assigns it.
		setTitle("专项档案", true);
	}
	private void setTitle(String content, boolean isShowReturn) {
		TextView tv_common_title_text = (TextView) in_common_top.findViewById(R.id.tv_common_title_text);
		tv_common_title_text.setText(content);
		View commonReturn = findViewById(R.id.ib_common_return);
		if (!isShowReturn) {
			commonReturn.setVisibility(View.GONE);
		} else {
			commonReturn.setVisibility(View.VISIBLE);
			commonReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	/***
	 * 初始化控件
	 */
	private void initViews() {
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		if (!vsLoadView.isShown())
			vsLoadView.inflate();
		imageView = (ImageView) findViewById(R.id.cursor);
		linearLayout1 = (LinearLayout) findViewById(R.id.heath_pager_title);
		mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
		// A limit of 2 keeps all pages created, because there are at most three.
		mViewPager.setOffscreenPageLimit(2);
		in_common_top = findViewById(R.id.in_common_top);
		tv_net_show = (TextView) findViewById(R.id.tv_net_show);
		textView1 = (TextView) findViewById(R.id.heath_pager_1);
		textView2 = (TextView) findViewById(R.id.heath_pager_2);
		textView3 = (TextView) findViewById(R.id.heath_pager_3);
		ll_view_01 = (LinearLayout) findViewById(R.id.ll_view_01);

		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));
	}

	/***
	 * viewpager 初始化动画
	 */
	private void initViewPager(int type) {
				// The types match the fragment sets built in onEvent. Type 1 has three tabs. Types
				// 2 and 3 hide the pressure or the sugar tab and lay out two. Type 4 hides the
				// cursor and both extra tabs, and skips setAnimotionView, so textViewW and offset
				// stay 0.
				switch (type) {
				case 1:
					ll_view_01.setVisibility(View.VISIBLE);
					
					setAnimotionView(0, 3);// 参数，第一个为需要跳转到页面的角标，第二个为页卡数量

					break;
				case 2:
					ll_view_01.setVisibility(View.VISIBLE);
					textView2.setVisibility(View.GONE);
					
					setAnimotionView(0, 2);// 参数，第一个为需要跳转到页面的角标，第二个为页卡数量

					break;
				case 3:
					ll_view_01.setVisibility(View.VISIBLE);
					textView3.setVisibility(View.GONE);
					
					setAnimotionView(0, 2);// 参数，第一个为需要跳转到页面的角标，第二个为页卡数量

					break;
				case 4:
					ll_view_01.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					textView2.setVisibility(View.GONE);
					textView3.setVisibility(View.GONE);
					break;
				default:
					break;
				}
	}
	/***
	 * 设置动画
	 * 
	 * @param item
	 *            跳转到页面的角标
	 * @param num
	 *            页卡数量
	 */
	private void setAnimotionView(int item, int num) {
		// 获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// TextView的宽度
		textViewW = screenW / num;
		// Example: for a width of 1080 px, 3 tabs and a 120 px cursor, textViewW is 360 and offset
		// is (360 − 120) / 2 = 120. The cursor's layout width must be a pixel value; WRAP_CONTENT
		// or MATCH_PARENT would enter the sum as −2 or −1.
		offset = ((screenW / num) - imageView.getLayoutParams().width) / 2;// 计算偏移量

		mViewPager.setCurrentItem(item);
		// The cursor slides from the last selected tab back to the first. currIndex is reset
		// afterwards so that later page changes start from page 0.
		animation = new TranslateAnimation(currIndex * textViewW
				+ offset, offset, 0, 0);
		currIndex = 0;
		animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(300);// 动画持续时间
		imageView.startAnimation(animation);// 给View设置动画
	}
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	/**
	 * Returns null until an event with a non-null map has arrived.
	 */
	public Map<String, Object> getmapData() {
		return mapData;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(FamilyHeathListDetailEvent event) {
		// A null map means the request produced no usable data. A map without any of the three
		// info keys leaves the pager without an adapter and the loader hidden.
		final Map<String, Object> tmp = event.getMap();
		listViews = new ArrayList<Fragment>();
		if (tmp != null) {
			vsLoadView.setVisibility(View.GONE);
			this.mapData = tmp;
			if (mapData.containsKey("speciaInfo")
					|| mapData.containsKey("hbpInfo")
					|| mapData.containsKey("type2DiabetesInfo")) {
				listViews.clear();
				// Both status extras must be non-null here. If either holds something other than
				// "0" or "1", no branch runs, and the pager gets an empty fragment list.
				if (hbpStatu.equals("1") && diaStatu.equals("1")) {
					// Each branch puts the same map, wrapped in SerializableMap, into one bundle
					// that every fragment of that branch shares.
					Bundle bundle = new Bundle();
					SerializableMap s = new SerializableMap();
					s.setMap(mapData);
					bundle.putSerializable("map", s);
					baseMessageFeagment = new FamilyHeathBaseMessageFeagment();
					pressFragment = new HighPressFragment();
					sugar = new SugarFragment();
					baseMessageFeagment.setArguments(bundle);
					pressFragment.setArguments(bundle);
					sugar.setArguments(bundle);
					listViews.add(baseMessageFeagment);
					listViews.add(pressFragment);
					listViews.add(sugar);
					initViewPager(1);
				}else if(hbpStatu.equals("0") && diaStatu.equals("1")){
					Bundle bundle = new Bundle();
					SerializableMap s = new SerializableMap();
					s.setMap(mapData);
					bundle.putSerializable("map", s);
					baseMessageFeagment = new FamilyHeathBaseMessageFeagment();
					sugar = new SugarFragment();
					baseMessageFeagment.setArguments(bundle);
					sugar.setArguments(bundle);
					listViews.add(baseMessageFeagment);
					listViews.add(sugar);
					initViewPager(2);
				}else if(hbpStatu.equals("1") && diaStatu.equals("0")){
					Bundle bundle = new Bundle();
					SerializableMap s = new SerializableMap();
					s.setMap(mapData);
					bundle.putSerializable("map", s);
					baseMessageFeagment = new FamilyHeathBaseMessageFeagment();
					pressFragment = new HighPressFragment();
					baseMessageFeagment.setArguments(bundle);
					pressFragment.setArguments(bundle);
					listViews.add(baseMessageFeagment);
					listViews.add(pressFragment);
					initViewPager(3);
				}else if(hbpStatu.equals("0") && diaStatu.equals("0")){
					Bundle bundle = new Bundle();
					SerializableMap s = new SerializableMap();
					s.setMap(mapData);
					bundle.putSerializable("map", s);
					baseMessageFeagment = new FamilyHeathBaseMessageFeagment();
					baseMessageFeagment.setArguments(bundle);
					listViews.add(baseMessageFeagment);
					initViewPager(4);
				}
				// A new adapter is set on every event. The page listener is attached here, so
				// colours and the cursor react only after the data has loaded.
				mViewPager.setAdapter(new MyFragmentPagerAdapter(
						getSupportFragmentManager(), listViews));
				mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
		
		} else {
			vsLoadView.setVisibility(View.GONE);
			ll_view_01.setVisibility(View.GONE);
			tv_net_show.setVisibility(View.VISIBLE);
			tv_net_show.setText("数据异常或网络无连接");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Registration is restored in onResume, which also requests the data again if no
			// result has arrived yet.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		// Asks again only if the screen was really paused and no data has come back. A pause after
		// the data arrived keeps the pages as they are.
		if (paused && mapData == null && familyHeathListDetailService != null) {
			familyHeathListDetailService.getDataList(userName, pwd,
					specArchiveId);
		}
		paused = false;
	}

	/**
	 * 定义适配器
	 */
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Colours follow the page position; with the pressure tab hidden, page 1 is the sugar tab.
			switch (arg0) {
			case 0:
				textView1.setTextColor(resources.getColor(R.color.pink));
				textView2.setTextColor(resources.getColor(R.color.gray));
				textView3.setTextColor(resources.getColor(R.color.gray));
				break;
			case 1:
				// sugarOnly is true when hbpStatu is "0", which also covers the base-only layout,
				// where page 1 never exists.
				boolean sugarOnly = "0".equals(hbpStatu);
				textView1.setTextColor(resources.getColor(R.color.gray));
				textView2.setTextColor(resources.getColor(sugarOnly ? R.color.gray : R.color.pink));
				textView3.setTextColor(resources.getColor(sugarOnly ? R.color.pink : R.color.gray));

				break;
			case 2:
				textView1.setTextColor(resources.getColor(R.color.gray));
				textView2.setTextColor(resources.getColor(R.color.gray));
				textView3.setTextColor(resources.getColor(R.color.pink));
				break;
			}
			Animation animation = new TranslateAnimation(currIndex
					* textViewW + offset, textViewW * arg0
					+ offset, 0, 0);
			// currIndex must be updated after the animation's start point is computed, so the next
			// move starts from this page.
			currIndex = arg0;
			animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

}
