/*
 * Screen for the 医院 bottom tab: it binds the inherited title and tab fields from its layout, sets
 * the title, and leaves all page content to a HospitalFragment.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.fragment.HospitalFragment;

/**
 * 医院主界面 (底部标签 "医院"), 内容由 HospitalFragment 提供.
 */
public class HospitalActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_main);
		// Inherited fields, bound before setTitle.
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		healthWiki = (RadioButton) findViewById(R.id.rb_health_wiki);
		healthHospital = (RadioButton) findViewById(R.id.rb_health_hospital);
		familydoctor = (RadioButton) findViewById(R.id.rb_family_doctor);
		healthService = (RadioButton) findViewById(R.id.rb_health_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);
		setTitle("医院", false);

		// replace removes whatever fragment frameLayout holds, so the container shows only this
		// new HospitalFragment.
		getFragmentManager().beginTransaction()
				.replace(R.id.frameLayout, new HospitalFragment()).commit();
	}
}
