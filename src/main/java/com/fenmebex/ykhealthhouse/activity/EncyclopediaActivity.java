/*
 * Hosts two tabs that swap fragments in one container: a health information list and an
 * encyclopedia. After the layout is set, the inherited view fields are looked up, both fragments
 * are created once, and the information list is shown first. switchFragment replaces the
 * container's content with the chosen fragment. Clicks go through the inherited handler before the
 * two tab ids are mapped to indices 0 and 1.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.fragment.EncyclopediaFragment;
import com.fenmebex.ykhealthhouse.fragment.HealthListFragment;

/**
 * 类说明 百科主界面
 */
public class EncyclopediaActivity extends MainActivity {

	private FragmentManager mFragmentManager;
	private RadioButton rb_information, rb_encyclopedia;
	/**
	 * The same two instances are reused on every switch, so any state kept in their fields carries
	 * across tab changes.
	 */
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_main);
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		healthWiki = (RadioButton) findViewById(R.id.rb_health_wiki);
		healthHospital = (RadioButton) findViewById(R.id.rb_health_hospital);
		familydoctor = (RadioButton) findViewById(R.id.rb_family_doctor);
		healthService = (RadioButton) findViewById(R.id.rb_health_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);

		rb_information = (RadioButton) findViewById(R.id.rb_information);
		rb_encyclopedia = (RadioButton) findViewById(R.id.rb_encyclopedia);

		fragments = new Fragment[2];
		fragments[0] = new HealthListFragment();
		fragments[1] = new EncyclopediaFragment();
		mFragmentManager = getFragmentManager();
		switchFragment(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached again on every resume; this class is registered as the click
		// handler, so onClick below receives the tab clicks.
		rb_information.setOnClickListener(this);
		rb_encyclopedia.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; only the two tab ids are handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rb_information:
			switchFragment(0);

			break;
		case R.id.rb_encyclopedia:
			switchFragment(1);

			break;

		default:
			break;
		}

	}

	/**
	 * Each call commits its own replace transaction, even when the chosen fragment is already
	 * shown.
	 */
	private void switchFragment(int index) {
		FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
		mTransaction.replace(R.id.frameLayout, fragments[index]);
		mTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
