/*
 * Shows the family doctor screen, with four fragments (consult, order, guide, package) in one
 * container. onCreate reads the stored credentials, registers for EventBus and asks
 * FamilyDoctorService for the doctor list. The FamilyDocEvent reply joins the studio ids, builds
 * the four fragments with one shared Bundle and shows the first one. Until that reply arrives,
 * fragmentsList is null, so the tab and menu handlers, which all go through switchFragment by
 * index (0 consult, 1 order, 2 guide, 3 package), do nothing. turnToFragment offers a tag-based
 * hide/show switch, while the handlers use switchFragment, which replaces the container content.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.FamilyDoctorService;
import com.fenmebex.ykhealthhouse.event.FamilyDocEvent;
import com.fenmebex.ykhealthhouse.fragment.FamilyConsultFragment;
import com.fenmebex.ykhealthhouse.fragment.FamilyDoctorTaocanFragment;
import com.fenmebex.ykhealthhouse.fragment.FamilyGuideFragment;
import com.fenmebex.ykhealthhouse.fragment.FamilyOrderFragment;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class HealthHouseDoctor extends FragmentActivity {
	private final String TAG = this.getClass().getSimpleName();
	PopupWindow mMenus;
	FamilyDoctorService consultorListService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_my_house);

		// initData finds tv_net_show and fl_doctor_fragment before it registers, so onEvent can
		// use them. onEvent does not touch the radio buttons that initViewPager finds.
		initData();

		initViewPager();

	}

	private void initData() {
		sp = SharedPreferencesUtil.getInstance(HealthHouseDoctor.this);
		userName = sp.getString("userName", "");
		byte[] pwd1 = Encryption.Decrypt(sp.getString("pwd", ""));
		if (pwd1 != null) {
			pwd = new String(pwd1);
		}
		fl_doctor_fragment = (FrameLayout) findViewById(R.id.fl_doctor_fragment);
		tv_net_show = (TextView) findViewById(R.id.tv_net_show);
		try{
			EventBus.getDefault().register(this);
		}catch(Exception e)
		{
			Log.i(TAG, this.getClass().getSimpleName() + "    registerEventBus    error");
		}
		// The null check sends the list request only once per instance, with arguments 0, 30 and
		// "1".
		if (consultorListService == null) {
			consultorListService = new FamilyDoctorService();
			consultorListService.getDataDocList(userName, pwd, 0, 30, "1");
		}
	}

	private void init() {
		switchFragment(0);
	}

	public void onEvent(FamilyDocEvent event) {
		HashMap<String, Object> tempMap = event.getMap();

		if (tempMap != null) {

			// Only statu "1" counts as success. Any other value, like a null map, shows the
			// network-unavailable text and hides the container.
			if (((String) tempMap.get("statu")).equals("1")) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>) tempMap
						.get("studios");
				String studioAll = "";
				ArrayList<String> slist = new ArrayList<String>();
				// An empty list shows the no-doctor text and hides the container, but the code
				// still builds the fragments with an empty studioId and switches to the first one.
				if (newList == null || newList.size() == 0) {
					tv_net_show.setVisibility(View.VISIBLE);
					tv_net_show.setText("您还没有家庭医生");
					fl_doctor_fragment.setVisibility(View.GONE);
				} else {
					// join all studio ids with commas
					for (int i = 0; i < newList.size(); i++) {
						slist.add((String) newList.get(i).get("studioId"));
						studioAll += slist.get(i) + ",";
					}

					// When the list is empty, studioAll is "", and this check avoids calling
					// substring(0, -1), which would throw.
					if (!TextUtils.isEmpty(studioAll)) {
						studioAll = studioAll.substring(0, studioAll.length() - 1);
					}
				}

				// All four fragments get the same Bundle instance.
				Bundle bundle = new Bundle();
				bundle.putString("studioId", studioAll);

				familyConsultFragment = new FamilyConsultFragment();
				familyConsultFragment.setArguments(bundle);

				familyTaocanFragment = new FamilyDoctorTaocanFragment();
				familyTaocanFragment.setArguments(bundle);
				familyGuideFragment = new FamilyGuideFragment();
				familyGuideFragment.setArguments(bundle);
				familyOrderFragment = new FamilyOrderFragment();
				familyOrderFragment.setArguments(bundle);

				// The list position is the index that switchFragment uses. It follows the tab
				// order, not the order in which the fragments were built, so position 1 is the
				// order fragment that rb_yuyue and tv_yuyue ask for.
				fragmentsList = new ArrayList<Fragment>();

				fragmentsList.add(0, familyConsultFragment);
				fragmentsList.add(1, familyOrderFragment);
				fragmentsList.add(2, familyGuideFragment);
				fragmentsList.add(3, familyTaocanFragment);
				// init shows position 0, the consult fragment.
				init();

			} else {
				tv_net_show.setVisibility(View.VISIBLE);
				tv_net_show.setText(getString(R.string.net_canot_touse));
				fl_doctor_fragment.setVisibility(View.GONE);
			}
		} else {
			tv_net_show.setVisibility(View.VISIBLE);
			tv_net_show.setText(getString(R.string.net_canot_touse));
			fl_doctor_fragment.setVisibility(View.GONE);
		}

	}

	@SuppressLint("InflateParams")
	void showMenus() {
		// The popup is built on the first call only. Every later call just toggles it shown or
		// dismissed.
		if (mMenus == null) {
			mMenus = new PopupWindow();
			mMenus.setWidth(LayoutParams.FILL_PARENT);
			mMenus.setHeight(LayoutParams.WRAP_CONTENT);

			mMenus.setFocusable(true);
			mMenus.setOutsideTouchable(true);
			// PopupWindow needs a background drawable so that a touch outside it dismisses it.
			mMenus.setBackgroundDrawable(new BitmapDrawable());

			View v = LayoutInflater.from(HealthHouseDoctor.this).inflate(R.layout.menu_familydoctor, null);
			TextView tv_zixun = (TextView) v.findViewById(R.id.tv_zixun);
			TextView tv_yuyue = (TextView) v.findViewById(R.id.tv_yuyue);
			TextView tv_zhidao = (TextView) v.findViewById(R.id.tv_zhidao);
			TextView tv_taocan = (TextView) v.findViewById(R.id.tv_taocan);

			tv_zixun.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Choosing a menu item checks its radio button and leaves only that button
					// visible. The other three stay hidden until another menu item is chosen.
					rb_zixun.setChecked(true);
					rb_zixun.setVisibility(View.VISIBLE);
					rb_yuyue.setVisibility(View.GONE);
					rb_zhidao.setVisibility(View.GONE);
					rb_taocan.setVisibility(View.GONE);
					switchFragment(0);
					mMenus.dismiss();
				}
			});
			tv_yuyue.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rb_yuyue.setChecked(true);
					rb_zixun.setVisibility(View.GONE);
					rb_yuyue.setVisibility(View.VISIBLE);
					rb_zhidao.setVisibility(View.GONE);
					rb_taocan.setVisibility(View.GONE);
					switchFragment(1);
					mMenus.dismiss();
				}
			});
			tv_zhidao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rb_zhidao.setChecked(true);
					rb_zixun.setVisibility(View.GONE);
					rb_yuyue.setVisibility(View.GONE);
					rb_zhidao.setVisibility(View.VISIBLE);
					rb_taocan.setVisibility(View.GONE);
					switchFragment(2);
					mMenus.dismiss();
				}
			});
			tv_taocan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rb_taocan.setChecked(true);
					rb_zixun.setVisibility(View.GONE);
					rb_yuyue.setVisibility(View.GONE);
					rb_zhidao.setVisibility(View.GONE);
					rb_taocan.setVisibility(View.VISIBLE);
					switchFragment(3);
					mMenus.dismiss();
				}
			});

			mMenus.setContentView(v);
			mMenus.update();
		}

		if (mMenus.isShowing()) {
			mMenus.dismiss();
		} else {
			// The menu drops down below the return button.
			mMenus.showAsDropDown(ib_common_return);
		}
	}

	private void initViewPager() {
		rb_zixun = (RadioButton) findViewById(R.id.rb_zixun);
		rb_yuyue = (RadioButton) findViewById(R.id.rb_yuyue);
		rb_zhidao = (RadioButton) findViewById(R.id.rb_zhidao);
		rb_taocan = (RadioButton) findViewById(R.id.rb_taocan);
		btn_more = (View) findViewById(R.id.btn_more);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);

		rb_zixun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchFragment(0);
			}
		});
		rb_yuyue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchFragment(1);
			}
		});
		rb_zhidao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchFragment(2);
			}
		});
		rb_taocan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchFragment(3);
			}
		});
		ib_common_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenus();
			}
		});
	}

	public void turnToFragment(Class<? extends Fragment> fromFragmentClass,
			Class<? extends Fragment> toFragmentClass, Bundle args) {
		FragmentManager fm = getSupportFragmentManager();

		// Fragments are tagged by their simple class name, so an existing instance is found and
		// reused instead of a new one being created.
		String fromTag = fromFragmentClass.getSimpleName();
		String toTag = toFragmentClass.getSimpleName();

		Fragment fromFragment = fm.findFragmentByTag(fromTag);
		Fragment toFragment = fm.findFragmentByTag(toTag);
		if (toFragment == null) {
			try {
				// A new fragment is created by reflection through its no-argument constructor, and
				// args become its arguments.
				toFragment = toFragmentClass.newInstance();
				toFragment.setArguments(args);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (args != null && !args.isEmpty()) {
			// Non-empty args are merged into the fragment's existing arguments, so a reused
			// fragment also sees the new values.
			toFragment.getArguments().putAll(args);
		}

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
				android.R.anim.fade_out);
		// A fragment is added under its tag the first time. After that it is only shown again, and
		// in both cases the current fragment is hidden rather than removed.
		if (!toFragment.isAdded()) { // 如果没有被add过
			ft.hide(fromFragment).add(R.id.fl_doctor_fragment, toFragment, toTag);

		} else {
			ft.hide(fromFragment).show(toFragment);
		}
		// commitAllowingStateLoss lets the commit run even after the state has been saved, at the
		// cost of maybe losing this change on restore.
		ft.commitAllowingStateLoss();
	}

	private void switchFragment(int index) {
		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();

		// fragmentsList stays null until a successful FamilyDocEvent, so switches before then are
		// ignored.
		if (fragmentsList != null) {
			// replace removes whatever fragment is in the container and adds the chosen instance.
			// The same four instances are reused until the next event rebuilds them.
			mTransaction.replace(R.id.fl_doctor_fragment, fragmentsList.get(index));
			mTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the register call in initData.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Holds the four fragments in tab order. It is rebuilt on every successful FamilyDocEvent and
	 * read by switchFragment.
	 */
	ArrayList<Fragment> fragmentsList;
	Fragment familyConsultFragment, familyOrderFragment, familyGuideFragment, familyTaocanFragment;

	TextView tv_net_show;
	FrameLayout fl_doctor_fragment;
	ImageButton ib_common_return;
	FragmentTransaction ft;
	private View btn_more;
	private RadioButton rb_zixun, rb_yuyue, rb_zhidao, rb_taocan;

	private String userName, pwd;
	private SharedPreferencesUtil sp;
}
