/*
 * Shows a stored high blood pressure record and lets the user switch among three tab sections.
 * createView takes a SerializableMap from the fragment arguments under "map". initView then binds
 * the layout's views, fills the symptom, pressure and salt text from the nested "hbpInfo" map, and
 * registers this fragment as the click listener for the three tab rows. onClick holds the tab
 * state: it decides which content section is visible, which tab row is white and which icons are
 * shown. onDestroy sends a click to the first tab, so that state returns to the first section.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.SerializableMap;

import java.util.Map;

public class HighPressFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Root of the inflated layout; createView sets it before initView, which looks up every child
	 * view through it.
	 */
	View view = null;
	private LinearLayout family_base_01;
	private LinearLayout family_base_03;
	private LinearLayout family_base_05;
	private LinearLayout heath_pager_1;
	private LinearLayout heath_pager_2;
	private LinearLayout ll_family_height_1;
	private TextView tv_family_height_1;
	private ImageView iv_family_1;
	private ImageView iv_family_2;
	private ImageView iv_family_3;
	/**
	 * Outer record map from the arguments; initView reads only its "hbpInfo" entry.
	 */
	private Map<String, Object> mapData;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.data_heath_list_2, container, false);
		// createView expects the arguments to hold a SerializableMap under "map"; a missing bundle
		// or a value of another type throws here, before any view is bound.
		SerializableMap s = (SerializableMap) getArguments().get("map");
	     mapData=s.getMap();
		// initView reads both view and mapData, so it can only run after both are set.
		initView();
		return view;
	}

	private void initView() {
		family_base_01 = (LinearLayout) view.findViewById(R.id.family_base_01);
		family_base_01.performClick();
		family_base_03 = (LinearLayout) view.findViewById(R.id.family_base_03);
		family_base_05 = (LinearLayout) view.findViewById(R.id.family_base_05);

		heath_pager_1 = (LinearLayout) view.findViewById(R.id.heath_pager_1);
		heath_pager_2 = (LinearLayout) view.findViewById(R.id.heath_pager_2);

		ll_family_height_1 = (LinearLayout) view.findViewById(R.id.ll_family_height_1);
		tv_family_height_1 = (TextView) view.findViewById(R.id.tv_family_height_1);

		iv_family_1 = (ImageView) view.findViewById(R.id.iv_family_1);
		iv_family_2 = (ImageView) view.findViewById(R.id.iv_family_2);
		iv_family_3 = (ImageView) view.findViewById(R.id.iv_family_3);

		// All three tab rows share this fragment's onClick, which tells them apart by view id.
		family_base_01.setOnClickListener(this);
		family_base_03.setOnClickListener(this);
		family_base_05.setOnClickListener(this);
		TextView symptom=(TextView)view.findViewById(R.id.symptom);
		TextView leftArmShrinkPressure=(TextView)view.findViewById(R.id.leftArmShrinkPressure);
		TextView leftArmRelaxPressure=(TextView)view.findViewById(R.id.leftArmRelaxPressure);
		TextView rightArmShrinkPressure=(TextView)view.findViewById(R.id.rightArmShrinkPressure);
		TextView rightArmRelaxPressure=(TextView)view.findViewById(R.id.rightArmRelaxPressure);
		TextView eatSaltStatus=(TextView)view.findViewById(R.id.eatSaltStatus);
		
		// symptomStr and eatSaltStatus are converted with toString and no null check, so hbpInfo
		// must hold both keys.
		Map<String, Object> hbpInfo=(Map<String, Object>)mapData.get("hbpInfo");
		symptom.setText(hbpInfo.get("symptomStr").toString());
		// Each pressure entry may be missing or empty, and then shows blank text; otherwise the
		// value gets a unit suffix, so 120 is shown as "120 mmHg".
		if (hbpInfo.get("leftArmShrinkPressure")==null||hbpInfo.get("leftArmShrinkPressure").toString().equals("")) {
			leftArmShrinkPressure.setText("");
		}else{
			leftArmShrinkPressure.setText(hbpInfo.get("leftArmShrinkPressure").toString()+" mmHg");
		}
		
		if (hbpInfo.get("leftArmRelaxPressure")==null||hbpInfo.get("leftArmRelaxPressure").toString().equals("")) {
			leftArmRelaxPressure.setText("");
		}else{
			leftArmRelaxPressure.setText(hbpInfo.get("leftArmRelaxPressure").toString()+" mmHg");
		}
		
		if (hbpInfo.get("rightArmShrinkPressure")==null||hbpInfo.get("rightArmShrinkPressure").toString().equals("")) {
			rightArmShrinkPressure.setText("");
		}else{
			rightArmShrinkPressure.setText(hbpInfo.get("rightArmShrinkPressure").toString()+" mmHg");
		}
		
		if (hbpInfo.get("rightArmRelaxPressure")==null||hbpInfo.get("rightArmRelaxPressure").toString().equals("")) {
			rightArmRelaxPressure.setText("");
		}else{
			rightArmRelaxPressure.setText(hbpInfo.get("rightArmRelaxPressure").toString()+" mmHg");
		}
		
		
		eatSaltStatus.setText(hbpInfo.get("eatSaltStatus").toString());
	}

	@Override
	public void onClick(View v) {

		// Each case sets the whole tab state, not only what changed: the clicked row turns white,
		// the other two turn light gray, all three icons are reset, and one content section is
		// left visible (heath_pager_1, heath_pager_2, or ll_family_height_1 with
		// tv_family_height_1).
		switch (v.getId()) {
		case R.id.family_base_01:
			heath_pager_1.setVisibility(View.VISIBLE);
			family_base_01.setBackgroundResource(R.color.white);
			family_base_03.setBackgroundResource(R.color.common_light_gray);
			family_base_05.setBackgroundResource(R.color.common_light_gray);

			iv_family_1.setImageResource(R.drawable.family_high_sugar_2);
			iv_family_2.setImageResource(R.drawable.family_high_sugar_3);
			iv_family_3.setImageResource(R.drawable.family_sault);

			heath_pager_2.setVisibility(View.GONE);
			ll_family_height_1.setVisibility(View.GONE);
			tv_family_height_1.setVisibility(View.GONE);
			break;
		case R.id.family_base_03:
			heath_pager_1.setVisibility(View.GONE);
			heath_pager_2.setVisibility(View.VISIBLE);
			ll_family_height_1.setVisibility(View.GONE);
			tv_family_height_1.setVisibility(View.GONE);

			iv_family_1.setImageResource(R.drawable.family_high_sugar_1);
			iv_family_2.setImageResource(R.drawable.family_high_sugar_4);
			iv_family_3.setImageResource(R.drawable.family_sault);

			family_base_01.setBackgroundResource(R.color.common_light_gray);
			family_base_03.setBackgroundResource(R.color.white);
			family_base_05.setBackgroundResource(R.color.common_light_gray);

			break;
		// Only this tab puts the selected drawable on iv_family_3; the other two tabs leave the
		// plain one there and highlight iv_family_1 or iv_family_2 instead.
		case R.id.family_base_05:
			heath_pager_1.setVisibility(View.GONE);
			heath_pager_2.setVisibility(View.GONE);
			ll_family_height_1.setVisibility(View.VISIBLE);
			tv_family_height_1.setVisibility(View.VISIBLE);

			iv_family_1.setImageResource(R.drawable.family_high_sugar_1);
			iv_family_2.setImageResource(R.drawable.family_high_sugar_3);
			iv_family_3.setImageResource(R.drawable.family_sault_selected);

			family_base_01.setBackgroundResource(R.color.common_light_gray);
			family_base_03.setBackgroundResource(R.color.common_light_gray);
			family_base_05.setBackgroundResource(R.color.white);
			break;
		}
	}


	@Override
	public void onDestroy() {
		// Clicking the first tab runs its onClick case, which puts the shared views back on the
		// first section while they still exist, before super.onDestroy runs.
		family_base_01.performClick();
		super.onDestroy();
	}
}
