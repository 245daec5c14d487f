/*
 * Displays one type 2 diabetes follow-up record, passed in as a SerializableMap argument and split
 * across three panels selected by three tab headers. createView inflates the layout, unwraps the
 * record, binds the controls in initView and fills the text in showView. onClick then switches
 * which panel is visible and how the tabs are styled. The text is set once, at creation, and is
 * not refreshed afterwards.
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

public class SugarFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Assigned in createView. initView and showView use it to find their controls, so both must
	 * run after inflation.
	 */
	View view = null;
	private LinearLayout family_base_01, family_base_03, family_base_05;
	private ImageView family_iv_001, family_iv_002, family_iv_003;
	private LinearLayout heath_pager_1, heath_pager_2, heath_pager_3;
	/**
	 * Holds the map unwrapped from the "map" argument. showView reads its "type2DiabetesInfo"
	 * entry.
	 */
	private Map<String, Object> mapData;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.data_heath_list_3, container, false);
		// 接收参数
		SerializableMap serializableMap = (SerializableMap) getArguments().get(
				"map");
		// The arguments must contain a SerializableMap under "map". Otherwise the cast fails or a
		// null is dereferenced here.
		mapData = serializableMap.getMap();
		// 初始化界面控件
		initView();
		showView();
		return view;
	}

	private void initView() {
		family_base_01 = (LinearLayout) view.findViewById(R.id.family_base_01);
		family_base_03 = (LinearLayout) view.findViewById(R.id.family_base_03);
		family_base_05 = (LinearLayout) view.findViewById(R.id.family_base_05);

		heath_pager_1 = (LinearLayout) view.findViewById(R.id.heath_pager_1);
		heath_pager_2 = (LinearLayout) view.findViewById(R.id.heath_pager_2);
		heath_pager_3 = (LinearLayout) view.findViewById(R.id.heath_pager_3);

		family_iv_001 = (ImageView) view.findViewById(R.id.family_iv_001);
		family_iv_002 = (ImageView) view.findViewById(R.id.family_iv_002);
		family_iv_003 = (ImageView) view.findViewById(R.id.family_iv_003);

		// Only these three headers get this fragment as their click listener, and onClick switches
		// on their ids.
		family_base_01.setOnClickListener(this);
		family_base_03.setOnClickListener(this);
		family_base_05.setOnClickListener(this);
	}

	/**
	 * 显示界面
	 */
	private void showView() {

		TextView symptom = (TextView) view.findViewById(R.id.symptom);
		TextView leftArmShrinkPressure = (TextView) view.findViewById(R.id.leftArmShrinkPressure);
		TextView leftArmRelaxPressure = (TextView) view.findViewById(R.id.leftArmRelaxPressure);
		TextView rightArmShrinkPressure = (TextView) view.findViewById(R.id.rightArmShrinkPressure);
		TextView stapleFood = (TextView) view.findViewById(R.id.stapleFood);
		TextView randomBloodSugar = (TextView) view.findViewById(R.id.randomBloodSugar);
		TextView tv_familypress_1 = (TextView) view.findViewById(R.id.tv_familypress_1);
		TextView tv_familypress_2 = (TextView) view.findViewById(R.id.tv_familypress_2);
		TextView tv_familypress_3 = (TextView) view.findViewById(R.id.tv_familypress_3);
		// The nested map must exist. The keys read with toString and no null check (symptomStr,
		// followDoctorAdviceStr, hypoglycemiaStr, adrStr) must also be present, or a
		// NullPointerException is thrown.
		@SuppressWarnings("unchecked")
		Map<String, Object> type2DiabetesInfo = (Map<String, Object>) mapData
		.get("type2DiabetesInfo");

		symptom.setText(type2DiabetesInfo.get("symptomStr").toString());
		
		// Optional measurements get a unit suffix only when present and non-empty. For example, a
		// shrinkPressure of 120 shows "120 mmHg", while null or "" leaves the field blank.
		if(type2DiabetesInfo.get("shrinkPressure") != null && !type2DiabetesInfo.get("shrinkPressure").toString().equals("")){
			leftArmShrinkPressure.setText( type2DiabetesInfo.get("shrinkPressure").toString() + " mmHg");
		}else{
			leftArmShrinkPressure.setText("");
		}
		if(type2DiabetesInfo.get("relaxPressure") != null && !type2DiabetesInfo.get("relaxPressure").toString().equals("")){
			leftArmRelaxPressure.setText( type2DiabetesInfo.get("relaxPressure").toString() + " mmHg");
		}else{
			leftArmRelaxPressure.setText("");
		}
		// The fbg value, in mmol/L, is written into the view with id rightArmShrinkPressure.
		if(type2DiabetesInfo.get("fbg") != null && !type2DiabetesInfo.get("fbg").toString().equals("")){
			rightArmShrinkPressure.setText( type2DiabetesInfo.get("fbg").toString() + " mmol/L");
		}else{
			rightArmShrinkPressure.setText("");
		}
		if(type2DiabetesInfo.get("randomBloodSugar") != null && !type2DiabetesInfo.get("randomBloodSugar").toString().equals("")){
			randomBloodSugar.setText( type2DiabetesInfo.get("randomBloodSugar").toString() + " mmol/L");
		}else{
			randomBloodSugar.setText("");
		}
		// stapleFood is shown in grams, so 250 becomes "250 g".
		if(type2DiabetesInfo.get("stapleFood") != null && !type2DiabetesInfo.get("stapleFood").toString().equals("")){
			stapleFood.setText( type2DiabetesInfo.get("stapleFood").toString() + " g");
		}else{
			stapleFood.setText("");
		}
		// These three text fields have no empty-value handling and display whatever string the
		// record holds.
		tv_familypress_1.setText(type2DiabetesInfo.get("followDoctorAdviceStr")
				.toString());
		tv_familypress_2.setText(type2DiabetesInfo.get("hypoglycemiaStr")
				.toString());
		tv_familypress_3
				.setText(type2DiabetesInfo.get("adrStr").toString());
	}

	@Override
	public void onClick(View v) {
		// Each case sets all three panels, icons and backgrounds, so the result never depends on
		// which tab was selected before. The selected header turns white and the other two turn
		// light gray. Before the first click, the state comes from the layout.
		switch (v.getId()) {
		case R.id.family_base_01:
			heath_pager_1.setVisibility(View.VISIBLE);
			heath_pager_2.setVisibility(View.GONE);
			heath_pager_3.setVisibility(View.GONE);
			// Selecting the first tab swaps family_iv_001 to family_high_sugar_2. The other icons
			// show their unselected images, family_sugar_001 and family_high_sugar_6.
			family_iv_001.setImageResource(R.drawable.family_high_sugar_2);
			family_iv_002.setImageResource(R.drawable.family_sugar_001);
			family_iv_003.setImageResource(R.drawable.family_high_sugar_6);
			family_base_01.setBackgroundResource(R.color.white);
			family_base_03.setBackgroundResource(R.color.common_light_gray);
			family_base_05.setBackgroundResource(R.color.common_light_gray);
			break;
		case R.id.family_base_03:
			heath_pager_1.setVisibility(View.GONE);
			heath_pager_2.setVisibility(View.VISIBLE);
			heath_pager_3.setVisibility(View.GONE);
			family_iv_001.setImageResource(R.drawable.family_high_sugar_1);
			family_iv_002.setImageResource(R.drawable.family_sugar_002);
			family_iv_003.setImageResource(R.drawable.family_high_sugar_6);
			family_base_01.setBackgroundResource(R.color.common_light_gray);
			family_base_03.setBackgroundResource(R.color.white);
			family_base_05.setBackgroundResource(R.color.common_light_gray);
			break;
		// Example: tapping family_base_05 shows heath_pager_3 and changes family_iv_003 from
		// family_high_sugar_6 to family_high_sugar_5. The first two icons go back to their
		// unselected images.
		case R.id.family_base_05:
			heath_pager_1.setVisibility(View.GONE);
			heath_pager_2.setVisibility(View.GONE);
			heath_pager_3.setVisibility(View.VISIBLE);
			family_iv_001.setImageResource(R.drawable.family_high_sugar_1);
			family_iv_002.setImageResource(R.drawable.family_sugar_001);
			family_iv_003.setImageResource(R.drawable.family_high_sugar_5);
			family_base_01.setBackgroundResource(R.color.common_light_gray);
			family_base_03.setBackgroundResource(R.color.common_light_gray);
			family_base_05.setBackgroundResource(R.color.white);
			break;

		}
	}
}
