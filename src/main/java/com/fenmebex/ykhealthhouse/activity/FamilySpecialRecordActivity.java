/*
 * Only inflates the mobile_list layout and adds no logic or listeners beyond FragmentActivity's
 * defaults.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenmebex.ykhealthhouse.R;

/**
 * 亲友专场记录
 *
 */
public class FamilySpecialRecordActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_list);
		
	}
}
