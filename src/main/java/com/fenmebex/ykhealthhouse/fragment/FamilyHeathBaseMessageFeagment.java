/*
 * Shows a family member's basic health record as five selectable sections, each with a header row,
 * an icon and a content panel. createView reads a map from the fragment arguments, then calls
 * initViews to bind the widgets, showView to fill the text fields from the nested "speciaInfo"
 * map, and showFirstView to select section 1, in that order. The later calls depend on the fields
 * that initViews assigns. onClick and showFirstView share one pattern: the chosen header turns
 * white, its icon swaps to a highlighted drawable, and only its panel stays visible.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.SerializableMap;

import java.util.Map;

/**
 * 家人健康基本信息
 * 
 */
public class FamilyHeathBaseMessageFeagment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Clickable header rows, one per section; setClick registers this fragment as their listener.
	 */
	private LinearLayout family_base_1, family_base_2, family_base_3,
			family_base_4, family_base_5;
	/**
	 * Header icons; each is switched between a plain drawable and a highlighted one depending on
	 * which section is selected.
	 */
	private ImageView family_click_1, family_click_2, family_click_3,
			family_click_4, family_click_5;
	/**
	 * Content panels; after showFirstView or any header click, exactly one of the five is VISIBLE
	 * and the rest are GONE.
	 */
	private LinearLayout family_ll_01, family_ll_02, family_ll_03,
			family_ll_04, family_ll_05;
	FragmentManager manager;
	View view = null;
	/**
	 * Filled from the "map" argument in createView; showView reads its "speciaInfo" entry.
	 */
	public Map<String, Object> mapData;
	/**
	 * Container for all the detail panels; showView shows it and hides tv_view_nodata, or the
	 * reverse, depending on whether "speciaInfo" has content.
	 */
	private LinearLayout family_ll_view;
	private TextView tv_view_nodata;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the inflated view is returned to the fragment framework,
		// which attaches it itself.
		view = inflater.inflate(R.layout.data_heath_list, container,false);// 调用加载布局的方法inflate
		// The caller must supply arguments holding a SerializableMap under the key "map"; the cast
		// and getMap call rely on that.
		Bundle bundle = getArguments();
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		mapData = serializableMap.getMap();
		// initViews must run first, because showView and showFirstView use the fields it assigns.
		initViews();
		showView();
		showFirstView();
		return view;
	}

	/**
	 * 控件赋值初始化
	 */
	private void initViews() {
		// Widgets are only looked up when mapData is non-null; otherwise every view field stays
		// null.
		if(mapData != null){
			family_click_1 = (ImageView) view.findViewById(R.id.family_click_1);
			family_click_2 = (ImageView) view.findViewById(R.id.family_click_2);
			family_click_3 = (ImageView) view.findViewById(R.id.family_click_3);
			family_click_4 = (ImageView) view.findViewById(R.id.family_click_4);
			family_click_5 = (ImageView) view.findViewById(R.id.family_click_5);

			family_base_1 = (LinearLayout) view.findViewById(R.id.family_base_1);
			family_base_2 = (LinearLayout) view.findViewById(R.id.family_base_2);
			family_base_3 = (LinearLayout) view.findViewById(R.id.family_base_3);
			family_base_4 = (LinearLayout) view.findViewById(R.id.family_base_4);
			family_base_5 = (LinearLayout) view.findViewById(R.id.family_base_5);

			family_ll_01 = (LinearLayout) view.findViewById(R.id.family_ll_01);
			family_ll_02 = (LinearLayout) view.findViewById(R.id.family_ll_02);
			family_ll_03 = (LinearLayout) view.findViewById(R.id.family_ll_03);
			family_ll_04 = (LinearLayout) view.findViewById(R.id.family_ll_04);
			family_ll_05 = (LinearLayout) view.findViewById(R.id.family_ll_05);

			family_ll_view = (LinearLayout) view.findViewById(R.id.family_ll_view);

			tv_view_nodata = (TextView) view.findViewById(R.id.tv_view_nodata);
			// Listeners are attached only after the header fields have been assigned.
			setClick();
		}
	}

	/**
	 * 默认显示第一个内容
	 */
	private void showFirstView() {
		// Selecting section 1: its header turns white, the other four turn light gray, and only
		// icon 1 uses its highlighted drawable (nomarl_click). Also reused by onClick for header 1
		// and, through performClick, by onDestroy.
		family_base_1.setBackgroundResource(R.color.white);
		family_base_2.setBackgroundResource(R.color.common_light_gray);
		family_base_3.setBackgroundResource(R.color.common_light_gray);
		family_base_4.setBackgroundResource(R.color.common_light_gray);
		family_base_5.setBackgroundResource(R.color.common_light_gray);
		family_click_1.setImageResource(R.drawable.nomarl_click);
		family_click_2.setImageResource(R.drawable.sports);
		family_click_3.setImageResource(R.drawable.family_smoke);
		family_click_4.setImageResource(R.drawable.drink);
		family_click_5.setImageResource(R.drawable.other);

		family_ll_01.setVisibility(View.VISIBLE);
		family_ll_02.setVisibility(View.GONE);
		family_ll_03.setVisibility(View.GONE);
		family_ll_04.setVisibility(View.GONE);
		family_ll_05.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		// Only the five header rows have this listener, so other ids fall to default and change
		// nothing. Each case repeats the showFirstView pattern for its own index N: header N turns
		// white, icon N turns highlighted, panel N becomes visible.
		switch (v.getId()) {
		// Section 1 reuses showFirstView instead of repeating the same calls.
		case R.id.family_base_1:
			showFirstView();
			break;
		case R.id.family_base_2:
			family_base_1.setBackgroundResource(R.color.common_light_gray);
			family_base_2.setBackgroundResource(R.color.white);
			family_base_3.setBackgroundResource(R.color.common_light_gray);
			family_base_4.setBackgroundResource(R.color.common_light_gray);
			family_base_5.setBackgroundResource(R.color.common_light_gray);
			// Once another section is selected, icon 1 returns to its plain drawable, nomarl.
			family_click_1.setImageResource(R.drawable.nomarl);
			family_click_2.setImageResource(R.drawable.sports_click);
			family_click_3.setImageResource(R.drawable.family_smoke);
			family_click_4.setImageResource(R.drawable.drink);
			family_click_5.setImageResource(R.drawable.other);
			family_ll_01.setVisibility(View.GONE);
			family_ll_02.setVisibility(View.VISIBLE);
			family_ll_03.setVisibility(View.GONE);
			family_ll_04.setVisibility(View.GONE);
			family_ll_05.setVisibility(View.GONE);
			break;
		case R.id.family_base_3:
			family_base_1.setBackgroundResource(R.color.common_light_gray);
			family_base_2.setBackgroundResource(R.color.common_light_gray);
			family_base_3.setBackgroundResource(R.color.white);
			family_base_4.setBackgroundResource(R.color.common_light_gray);
			family_base_5.setBackgroundResource(R.color.common_light_gray);
			family_click_1.setImageResource(R.drawable.nomarl);
			family_click_2.setImageResource(R.drawable.sports);
			// For section 3 the highlighted icon is family_do_smoke, not a drawable with a _click
			// suffix.
			family_click_3.setImageResource(R.drawable.family_do_smoke);
			family_click_4.setImageResource(R.drawable.drink);
			family_click_5.setImageResource(R.drawable.other);
			family_ll_01.setVisibility(View.GONE);
			family_ll_02.setVisibility(View.GONE);
			family_ll_03.setVisibility(View.VISIBLE);
			family_ll_04.setVisibility(View.GONE);
			family_ll_05.setVisibility(View.GONE);
			break;
		case R.id.family_base_4:
			family_base_1.setBackgroundResource(R.color.common_light_gray);
			family_base_2.setBackgroundResource(R.color.common_light_gray);
			family_base_3.setBackgroundResource(R.color.common_light_gray);
			family_base_4.setBackgroundResource(R.color.white);
			family_base_5.setBackgroundResource(R.color.common_light_gray);
			family_click_1.setImageResource(R.drawable.nomarl);
			family_click_2.setImageResource(R.drawable.sports);
			family_click_3.setImageResource(R.drawable.family_smoke);
			family_click_4.setImageResource(R.drawable.drink_click);
			family_click_5.setImageResource(R.drawable.other);
			family_ll_01.setVisibility(View.GONE);
			family_ll_02.setVisibility(View.GONE);
			family_ll_03.setVisibility(View.GONE);
			family_ll_04.setVisibility(View.VISIBLE);
			family_ll_05.setVisibility(View.GONE);
			break;
		case R.id.family_base_5:
			family_base_1.setBackgroundResource(R.color.common_light_gray);
			family_base_2.setBackgroundResource(R.color.common_light_gray);
			family_base_3.setBackgroundResource(R.color.common_light_gray);
			family_base_4.setBackgroundResource(R.color.common_light_gray);
			family_base_5.setBackgroundResource(R.color.white);
			family_click_1.setImageResource(R.drawable.nomarl);
			family_click_2.setImageResource(R.drawable.sports);
			family_click_3.setImageResource(R.drawable.family_smoke);
			family_click_4.setImageResource(R.drawable.drink);
			family_click_5.setImageResource(R.drawable.other_click);
			family_ll_01.setVisibility(View.GONE);
			family_ll_02.setVisibility(View.GONE);
			family_ll_03.setVisibility(View.GONE);
			family_ll_04.setVisibility(View.GONE);
			family_ll_05.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * 设置点击事件
	 */
	private void setClick() {
		family_base_1.setOnClickListener(this);
		family_base_2.setOnClickListener(this);
		family_base_3.setOnClickListener(this);
		family_base_4.setOnClickListener(this);
		family_base_5.setOnClickListener(this);

	}

	/**
	 * 显示各种各种tab页面详情数据
	 */
	private void showView() {

		// The detail panels are filled only if "speciaInfo" is non-null and its toString is
		// non-empty. For example, if the value is the empty string "", the else branch hides
		// family_ll_view and shows the no-data text.
		if (mapData.get("speciaInfo") != null
				&& !(mapData.get("speciaInfo").toString()).equals("")) {

			family_ll_view.setVisibility(View.VISIBLE);
			tv_view_nodata.setVisibility(View.GONE);
			TextView normal_pulseRate, nomarl_height, nomarl_weight, nomarl_bmi, nomarl_date, nomarl_waistline;
			normal_pulseRate = (TextView) view.findViewById(R.id.normal_pulseRate);
			nomarl_height = (TextView) view.findViewById(R.id.nomarl_height);
			nomarl_weight = (TextView) view.findViewById(R.id.nomarl_weight);
			nomarl_bmi = (TextView) view.findViewById(R.id.nomarl_bmi);
			nomarl_date = (TextView) view.findViewById(R.id.nomarl_date);
			nomarl_waistline = (TextView) view.findViewById(R.id.nomarl_waistline);

			// Writes the whole argument map to standard output before any fields are filled.
			System.out.println("--------------------------" + mapData);
			// Unchecked cast: the "speciaInfo" value must be a Map with String keys, or a
			// ClassCastException is thrown here.
			Map<String, Object> speciaInfo = (Map<String, Object>) mapData.get("speciaInfo");
			// Optional numeric fields follow one pattern: if present and non-empty, show the value
			// with its unit, otherwise clear the text. For example, pulseRate 72 becomes "72次/分钟".
			if (speciaInfo.get("pulseRate") != null
					&& !(speciaInfo.get("pulseRate").toString()).equals("")) {
				normal_pulseRate.setText(speciaInfo.get("pulseRate").toString() + "次/分钟");
			} else {
				normal_pulseRate.setText("");
			}
			if (speciaInfo.get("height") != null && !(speciaInfo.get("height").toString()).equals("")) {
				nomarl_height.setText(speciaInfo.get("height").toString() + "厘米");
			} else {
				nomarl_height.setText("");
			}
			if (speciaInfo.get("weight") != null && !(speciaInfo.get("weight").toString()).equals("")) {
				nomarl_weight.setText(speciaInfo.get("weight").toString() + "公斤");
			} else {
				nomarl_weight.setText("");
			}
			// bmi is read with no null check, so speciaInfo must contain this key; a missing key
			// makes toString fail.
			nomarl_bmi.setText(speciaInfo.get("bmi").toString());

			if (speciaInfo.get("waistline") != null && !(speciaInfo.get("waistline").toString()).equals("")){
				nomarl_waistline.setText(speciaInfo.get("waistline").toString() + "厘米");
			} else {
				nomarl_waistline.setText("");
			}
  
			// recodeDate is shown as-is, with no suffix, and must be present.
			nomarl_date.setText(speciaInfo.get("recodeDate").toString()); // 日期

			TextView sport_rate, sport_everyTime, sport_time, sport_way;
			sport_rate = (TextView) view.findViewById(R.id.sport_rate);
			sport_everyTime = (TextView) view.findViewById(R.id.sport_everyTime);
			sport_time = (TextView) view.findViewById(R.id.sport_time);
			sport_way = (TextView) view.findViewById(R.id.sport_way);
			// sportRate is shown directly, so speciaInfo must contain it.
			sport_rate.setText(speciaInfo.get("sportRate").toString());
			
			// This check trims the value, so a whitespace-only string like "  " counts as empty
			// and clears the field. The pulseRate, height, weight and waistline checks do not
			// trim.
			if (speciaInfo.get("sportEveryTime") == null || speciaInfo.get("sportEveryTime").toString().trim().equals("")) {
				sport_everyTime.setText("");
			} else {
				sport_everyTime.setText(speciaInfo.get("sportEveryTime").toString() + "分钟");
			}
			
			if (speciaInfo.get("sportTime") == null || speciaInfo.get("sportTime").toString().trim().equals("")){
				sport_time.setText("");
			} else {
				// The years suffix is appended to the raw value, so "3" is shown as "3年".
				sport_time.setText(speciaInfo.get("sportTime").toString() + "年");
			}
			sport_way.setText(speciaInfo.get("sportWay").toString());

			TextView smoke_status, smoke_everyDay, smoke_startyear, smoke_quityear;
			smoke_status = (TextView) view.findViewById(R.id.smoke_status);
			smoke_everyDay = (TextView) view.findViewById(R.id.smoke_everyDay);
			smoke_startyear = (TextView) view.findViewById(R.id.smoke_startyear);
			smoke_quityear = (TextView) view.findViewById(R.id.smoke_quityear);
			// smokeStatus is shown directly and must be present.
			smoke_status.setText(speciaInfo.get("smokeStatus").toString());

			if (speciaInfo.get("smokeEveryDay") != null	&& !speciaInfo.get("smokeEveryDay").toString().trim().equals("")) {
				// The daily count gets the unit 支, so "10" becomes "10支". The start and quit years
				// below get 岁, so "20" becomes "20岁".
				smoke_everyDay.setText(speciaInfo.get("smokeEveryDay").toString()+ "支");
			} else {
				smoke_everyDay.setText("");
			}
			if (speciaInfo.get("smokeStartYear") != null && !speciaInfo.get("smokeStartYear").toString().trim().equals("")) {
				smoke_startyear.setText(speciaInfo.get("smokeStartYear").toString()+ "岁");
			} else {
				smoke_startyear.setText("");
			}
			if (speciaInfo.get("smokeQuitYear") != null	&& !speciaInfo.get("smokeQuitYear").toString().trim().equals("")) {
				smoke_quityear.setText(speciaInfo.get("smokeQuitYear").toString()	+ "岁");
			} else {
				smoke_quityear.setText("");
			}
  
			TextView drink_rate, drink_everyday, drink_quit, drink_quityear, drink_startyear, drink_oneyearornot, drink_type;
			drink_rate = (TextView) view.findViewById(R.id.drink_rate);
			drink_everyday = (TextView) view.findViewById(R.id.drink_everyday);
			drink_quit = (TextView) view.findViewById(R.id.drink_quit);
			drink_quityear = (TextView) view.findViewById(R.id.drink_quityear);
			drink_startyear = (TextView) view.findViewById(R.id.drink_startyear);
			drink_oneyearornot = (TextView) view.findViewById(R.id.drink_oneyearornot);
			drink_type = (TextView) view.findViewById(R.id.drink_type);
 
			// drinkRate, drinkQuit, drinkOneYearOrnot and drinkType are shown directly, so each
			// must be present in speciaInfo.
			drink_rate.setText(speciaInfo.get("drinkRate").toString());
			if (speciaInfo.get("drinkEveryDay") != null
					&& !(speciaInfo.get("drinkEveryDay").toString()).equals("")) {
				// Daily amount with the unit 两; this check does not trim whitespace.
				drink_everyday.setText(speciaInfo.get("drinkEveryDay").toString()	+ "两");
			} else {
				drink_everyday.setText("");
			}
			drink_quit.setText(speciaInfo.get("drinkQuit").toString());
			if (speciaInfo.get("drinkQuitYear") != null
					&& !(speciaInfo.get("drinkQuitYear").toString()).equals("")) {
				// Here the value is cast to String instead of calling toString, so a non-String
				// value such as a number would throw ClassCastException. The same holds for
				// drinkStartYear below.
				drink_quityear.setText((String) speciaInfo.get("drinkQuitYear") + "年");
			} else {
				drink_quityear.setText("");
			}
			// Unlike drinkQuitYear, this check trims, so a whitespace-only start year is cleared.
			if (speciaInfo.get("drinkStartYear") == null
					|| speciaInfo.get("drinkStartYear").toString().trim().equals("")) {
				drink_startyear.setText("");
			} else {
				drink_startyear.setText((String) speciaInfo.get("drinkStartYear")	+ "年");
			}
			drink_oneyearornot.setText(speciaInfo.get("drinkOneYearOrnot").toString());
			drink_type.setText(speciaInfo.get("drinkType").toString());

			TextView take_medicine, diethabit, psychological;
			take_medicine = (TextView) view.findViewById(R.id.take_medicine);
			diethabit = (TextView) view.findViewById(R.id.diethabit);
			psychological = (TextView) view.findViewById(R.id.psychological);
 
			// The last three fields are shown without suffixes, and each key must be present.
			take_medicine.setText(speciaInfo.get("takeMedicineCompliance").toString());
			diethabit.setText(speciaInfo.get("dietHabit").toString());
			psychological.setText(speciaInfo.get("psychologicalRecovery").toString());
			
		} else {
			// No usable "speciaInfo": only the no-data message is shown, and the detail widgets
			// keep their layout defaults.
			family_ll_view.setVisibility(View.GONE);
			tv_view_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only delegates to the superclass; it releases none of the view fields.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Simulates a click on header 1, which goes through onClick to showFirstView and leaves
		// section 1 selected. This depends on family_base_1 having been bound in initViews.
		family_base_1.performClick();
	}

}
