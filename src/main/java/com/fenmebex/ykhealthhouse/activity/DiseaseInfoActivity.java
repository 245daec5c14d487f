/*
 * Shows one disease's detail page as nine tabs over a single text area. onCreate reads the
 * DISEASE_ID extra and asks DiseaseInfoService for the record. The record comes back through
 * onEvent as a DiseaseInfoEvent, whose map is kept in the shared map field. onEvent then sets the
 * title to the disease name and simulates a tap on the summary tab, so the first section appears
 * without user input. Each tap goes through onClick, which puts that tab's map entry into the text
 * area and repaints all nine tabs so only the tapped one looks active.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.DiseaseInfoService;
import com.fenmebex.ykhealthhouse.event.DiseaseInfoEvent;

import java.util.HashMap;

/**
 * Description: 疾病信息详情
 * 
 */
public class DiseaseInfoActivity extends AppActivity implements View.OnClickListener {

	/**
	 * Created in onCreate and used once there to request the record; the answer is handled in
	 * onEvent, not returned by the call.
	 */
	private DiseaseInfoService diseaseInfoService;

	/**
	 * tv_content shows the chosen section rendered from HTML. tv_sel_1 to tv_sel_9 are the tab
	 * labels, numbered in tab order from the summary tab (1) to rel_dis_bingfa (9); onClick marks
	 * exactly one of them selected.
	 */
	private TextView tv_content,
			tv_sel_1, tv_sel_2, tv_sel_3, tv_sel_4, tv_sel_5, tv_sel_6, tv_sel_7, tv_sel_8, tv_sel_9;
	/**
	 * The nine tappable tab containers, and each id is one case in onClick. The active tab gets
	 * the white background and the other eight get common_light_gray.
	 */
	private LinearLayout tv_disease_gaishu,
			rel_dis_case, rel_dis_zhenzhuang, rel_dis_yinshi, rel_dis_yufang, rel_dis_zhiliao,
			rel_dis_jiancha, rel_dis_zhenduan, rel_dis_bingfa;
	/**
	 * Tab icons. The tab at position N gets drawable do_N when active and di_N otherwise, so
	 * tapping the third tab sets do_3 on iv_dis_zhenzhuang and di_1, di_2, di_4 … di_9 on the
	 * rest.
	 */
	private ImageView iv_disease_gaishu, iv_dis_case, iv_dis_zhenzhuang, iv_dis_yinshi, iv_dis_yufang, iv_dis_zhiliao,
			iv_dis_jiancha, iv_dis_zhenduan, iv_dis_bingfa;
	/**
	 * Saved in onCreate so that onEvent can show its Toast.
	 */
	private Context context;

	/**
	 * Null until onEvent stores the fetched record, so onClick also uses it as the loaded flag.
	 * Keys read are DISEASE_NAME plus one section key per tab; section values are cast to String
	 * before the emptiness check.
	 */
	private HashMap<String, Object> map;
	/**
	 * Taken from the launching intent and passed unchanged to the service.
	 */
	private String DISEASE_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before findView, or every findViewById call there returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_info);
		findView();

		// The launching intent must carry extras: getExtras() returns null when it has none, and
		// the chained getString then throws a NullPointerException.
		DISEASE_ID = getIntent().getExtras().getString("DISEASE_ID");

		context = this;
		// A generic title, shown until onEvent replaces it with the disease name.
		setTitle("疾病百科",true);
		// On a new activity instance the field is still null, so each onCreate creates a service
		// here.
		if (diseaseInfoService == null)
			diseaseInfoService = new DiseaseInfoService();

		// The request goes out last, after all views are bound, because onEvent writes to those
		// views when the record arrives.
		diseaseInfoService.getDiseaseInfo(this, DISEASE_ID);
	}

	/**
	 * Binds every view this screen uses. Each cast must match the element type in
	 * R.layout.disease_info, and this must run before onResume or onEvent touch any field.
	 */
	private void findView() {
		tv_sel_1 = (TextView) findViewById(R.id.tv_sel_1);
		tv_sel_2 = (TextView) findViewById(R.id.tv_sel_2);
		tv_sel_3 = (TextView) findViewById(R.id.tv_sel_3);
		tv_sel_4 = (TextView) findViewById(R.id.tv_sel_4);
		tv_sel_5 = (TextView) findViewById(R.id.tv_sel_5);
		tv_sel_6 = (TextView) findViewById(R.id.tv_sel_6);
		tv_sel_7 = (TextView) findViewById(R.id.tv_sel_7);
		tv_sel_8 = (TextView) findViewById(R.id.tv_sel_8);
		tv_sel_9 = (TextView) findViewById(R.id.tv_sel_9);

		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_disease_gaishu = (LinearLayout) findViewById(R.id.tv_disease_gaishu);

		rel_dis_case = (LinearLayout) findViewById(R.id.rel_dis_case);
		rel_dis_zhenzhuang = (LinearLayout) findViewById(R.id.rel_dis_zhenzhuang);
		rel_dis_yinshi = (LinearLayout) findViewById(R.id.rel_dis_yinshi);
		rel_dis_yufang = (LinearLayout) findViewById(R.id.rel_dis_yufang);
		rel_dis_zhiliao = (LinearLayout) findViewById(R.id.rel_dis_zhiliao);
		rel_dis_jiancha = (LinearLayout) findViewById(R.id.rel_dis_jiancha);
		rel_dis_zhenduan = (LinearLayout) findViewById(R.id.rel_dis_zhenduan);
		rel_dis_bingfa = (LinearLayout) findViewById(R.id.rel_dis_bingfa);

		iv_disease_gaishu = (ImageView) findViewById(R.id.iv_disease_gaishu);
		iv_dis_case = (ImageView) findViewById(R.id.iv_dis_case);
		iv_dis_zhenzhuang = (ImageView) findViewById(R.id.iv_dis_zhenzhuang);
		iv_dis_yinshi = (ImageView) findViewById(R.id.iv_dis_yinshi);
		iv_dis_yufang = (ImageView) findViewById(R.id.iv_dis_yufang);
		iv_dis_zhiliao = (ImageView) findViewById(R.id.iv_dis_zhiliao);
		iv_dis_jiancha = (ImageView) findViewById(R.id.iv_dis_jiancha);
		iv_dis_zhenduan = (ImageView) findViewById(R.id.iv_dis_zhenduan);
		iv_dis_bingfa = (ImageView) findViewById(R.id.iv_dis_bingfa);
	}

	/**
	 * Click listeners are attached on every resume, not once. setOnClickListener replaces the
	 * previous listener, so repeated resumes do not stack handlers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tv_disease_gaishu.setOnClickListener(this);
		rel_dis_case.setOnClickListener(this);
		rel_dis_zhenzhuang.setOnClickListener(this);
		rel_dis_yinshi.setOnClickListener(this);
		rel_dis_yufang.setOnClickListener(this);
		rel_dis_zhiliao.setOnClickListener(this);
		rel_dis_jiancha.setOnClickListener(this);
		rel_dis_zhenduan.setOnClickListener(this);
		rel_dis_bingfa.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// the disease data has not arrived yet
		if (map == null) {
			return;
		}

		// Every case runs the same three steps for its tab: put the section text into tv_content,
		// then set all nine icons and all nine backgrounds, then set all nine label states. All
		// nine views are written each time, not just the old and new tab, so no earlier highlight
		// is left behind.
		switch (v.getId()) {
		case R.id.tv_disease_gaishu:
			// TextUtils.isEmpty is true for both a missing key (null) and an empty string. In
			// either case the text area is cleared instead of keeping the previous tab's text.
			if (!TextUtils.isEmpty((String) map.get("DISEASE_SUMMARY"))) {
				// Html.fromHtml turns the stored markup into styled text, so section values are
				// expected to hold HTML or plain text.
				tv_content.setText(Html.fromHtml(map.get("DISEASE_SUMMARY").toString()));
			} else {
				tv_content.setText("");
			}
			// Position 1 active, so it gets do_1 and positions 2–9 get their di_N icons.
			iv_disease_gaishu.setImageResource(R.drawable.do_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			// White marks the active tab, and light gray marks the rest.
			tv_disease_gaishu.setBackgroundResource(R.color.white);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			// Only the label at the active position is selected; the other eight are cleared.
			tv_sel_1.setSelected(true);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(false);
			break;

		// Tab 2 shows DISEASE_CAUSE and makes iv_dis_case, rel_dis_case and tv_sel_2 the active
		// set.
		case R.id.rel_dis_case:
			// The (String) cast throws ClassCastException if the service stored a non-String value
			// under this key; the same holds in every case.
			if (!TextUtils.isEmpty((String) map.get("DISEASE_CAUSE"))) {
				tv_content.setText(Html.fromHtml(map.get("DISEASE_CAUSE").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.do_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.white);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(true);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(false);
			break;

		// Tab 3 shows SYMPTOM_DESCRIPTION, with do_3, a white rel_dis_zhenzhuang and tv_sel_3
		// selected.
		case R.id.rel_dis_zhenzhuang:
			if (!TextUtils.isEmpty((String) map.get("SYMPTOM_DESCRIPTION"))) {
				tv_content.setText(Html.fromHtml(map.get("SYMPTOM_DESCRIPTION").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.do_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.white);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(true);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(false);
			break;

		// Tab 4 shows FOOD_SAFE and makes position 4 active.
		case R.id.rel_dis_yinshi:
			if (!TextUtils.isEmpty((String) map.get("FOOD_SAFE"))) {
				tv_content.setText(Html.fromHtml(map.get("FOOD_SAFE").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.do_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.white);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(true);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(false);
			break;

		// Tab 5 shows PREVENTION and makes position 5 active.
		case R.id.rel_dis_yufang:
			if (!TextUtils.isEmpty((String) map.get("PREVENTION"))) {
				tv_content.setText(Html.fromHtml(map.get("PREVENTION").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.do_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.white);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(true);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(false);
			break;

		// Tab 6 shows TREATMENT and makes position 6 active.
		case R.id.rel_dis_zhiliao:
			if (!TextUtils.isEmpty((String) map.get("TREATMENT"))) {
				tv_content.setText(Html.fromHtml(map.get("TREATMENT").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.do_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.white);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(true);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(false);
			break;

		// Tab 7 shows EXAMINATION_DESCRIPTION and makes position 7 active.
		case R.id.rel_dis_jiancha:
			if (!TextUtils.isEmpty((String) map.get("EXAMINATION_DESCRIPTION"))) {
				tv_content.setText(Html.fromHtml(map.get("EXAMINATION_DESCRIPTION").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.do_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.white);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(true);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(false);
			break;

		// Tab 8 makes position 8 active.
		case R.id.rel_dis_zhenduan:
			// The key is matched exactly as written here, so it must equal the key the service
			// puts into the map for this section, or the tab always shows empty text.
			if (!TextUtils.isEmpty((String) map.get("DIFFERENTIAL_DIAGOSIS"))) {
				tv_content.setText(Html.fromHtml(map.get("DIFFERENTIAL_DIAGOSIS").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.do_8);
			iv_dis_bingfa.setImageResource(R.drawable.di_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.white);
			rel_dis_bingfa.setBackgroundResource(R.color.common_light_gray);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(true);
			tv_sel_9.setSelected(false);
			break;

		// Tab 9 shows COMPLICATION and makes the last position active.
		case R.id.rel_dis_bingfa:
			if (!TextUtils.isEmpty((String) map.get("COMPLICATION"))) {
				tv_content.setText(Html.fromHtml(map.get("COMPLICATION").toString()));
			} else {
				tv_content.setText("");
			}
			iv_disease_gaishu.setImageResource(R.drawable.di_1);
			iv_dis_case.setImageResource(R.drawable.di_2);
			iv_dis_zhenzhuang.setImageResource(R.drawable.di_3);
			iv_dis_yinshi.setImageResource(R.drawable.di_4);
			iv_dis_yufang.setImageResource(R.drawable.di_5);
			iv_dis_zhiliao.setImageResource(R.drawable.di_6);
			iv_dis_jiancha.setImageResource(R.drawable.di_7);
			iv_dis_zhenduan.setImageResource(R.drawable.di_8);
			iv_dis_bingfa.setImageResource(R.drawable.do_9);

			tv_disease_gaishu.setBackgroundResource(R.color.common_light_gray);
			rel_dis_case.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenzhuang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yinshi.setBackgroundResource(R.color.common_light_gray);
			rel_dis_yufang.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhiliao.setBackgroundResource(R.color.common_light_gray);
			rel_dis_jiancha.setBackgroundResource(R.color.common_light_gray);
			rel_dis_zhenduan.setBackgroundResource(R.color.common_light_gray);
			rel_dis_bingfa.setBackgroundResource(R.color.white);

			tv_sel_1.setSelected(false);
			tv_sel_2.setSelected(false);
			tv_sel_3.setSelected(false);
			tv_sel_4.setSelected(false);
			tv_sel_5.setSelected(false);
			tv_sel_6.setSelected(false);
			tv_sel_7.setSelected(false);
			tv_sel_8.setSelected(false);
			tv_sel_9.setSelected(true);
			break;
		// Clicks from any other view leave the screen unchanged.
		default:
			break;
		}

	}

	/**
	 * Handles the fetched record. map is assigned before anything else so that the simulated click
	 * below gets past onClick's null guard.
	 */
	public void onEvent(DiseaseInfoEvent event) {
		map = event.getMap();
		// An empty map counts as a failed load and only shows a Toast. map is still set to that
		// empty, non-null map, so later tab taps pass the guard: every get returns null, and each
		// tab just clears the text area and moves the highlight.
		if (map.size() == 0) {
			Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
		} else {
			// DISEASE_NAME must be present in any non-empty map; a missing name makes toString()
			// throw a NullPointerException.
			setTitle(map.get("DISEASE_NAME").toString(),true);
			// Reuses onClick to open the summary tab. It fills tv_content with DISEASE_SUMMARY and
			// sets position 1 active, exactly as a user tap would.
			tv_disease_gaishu.performClick();
		}
	}
}
