/*
 * Shows an encyclopedia screen with a search box, an offline entry and a body picture whose gender
 * can be toggled, and each of these opens DiseaseRerachActivity. onCreateView inflates the layout,
 * caches the activity, then binds the widgets and listeners, so every click handler relies on that
 * order having run. The gender field starts at "男" and is shared by all launch paths. The toggle
 * button flips it, and each launch passes its current value as the "gender" extra; only the search
 * icon also passes the trimmed query as "text".
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.DiseaseRerachActivity;

/**
 * 百科
 */

public class EncyclopediaFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Set in init and used as the context for intents and toasts, and as the target of
	 * overridePendingTransition.
	 */
	private Activity mActivity = null;
	private View view = null;
	
	private TextView tv_disease_lixian; //离线
	private ImageView iv_disease_reseach_icon; //查询
	private EditText et_disease_reserach; //编辑查询条件
	
	private ImageButton ib_disease_man_body;
	private ImageButton ib_disease_women_body;
	
	private View btn_change_gender;
	private TextView tv_gender_nv;
	private TextView tv_gender_nan;
	private ImageView iv_choose_man;
	private ImageView iv_choose_women;
	/**
	 * Only changeGender writes this, so it only ever holds "男" or "女".
	 */
	private String gender = "男";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_encyclopedia, container, false);
		init();
		initView();
		return view;
	}
	
	/**
	 * Must run before any click can arrive, because every handler builds its Intent or Toast from
	 * mActivity.
	 */
	private void init() {
		mActivity = getActivity();
	}

	/**
	 * Depends on view having been inflated in onCreateView; each cast assumes the layout ids carry
	 * the matching widget types.
	 */
	private void initView() {
		tv_disease_lixian = (TextView) view.findViewById(R.id.tv_disease_lixian);
		iv_disease_reseach_icon = (ImageView) view.findViewById(R.id.iv_disease_reseach_icon);
		et_disease_reserach = (EditText) view.findViewById(R.id.et_disease_reserach);
		
		ib_disease_man_body = (ImageButton) view.findViewById(R.id.ib_disease_man_body);
		ib_disease_women_body = (ImageButton) view.findViewById(R.id.ib_disease_women_body);
		
		btn_change_gender = view.findViewById(R.id.btn_change_gender);
		tv_gender_nv = (TextView) view.findViewById(R.id.tv_gender_nv);
		tv_gender_nan = (TextView) view.findViewById(R.id.tv_gender_nan);
		iv_choose_man = (ImageView) view.findViewById(R.id.iv_choose_man);
		iv_choose_women = (ImageView) view.findViewById(R.id.iv_choose_women);
		
		
		tv_disease_lixian.setOnClickListener(this);
		btn_change_gender.setOnClickListener(this);
		iv_disease_reseach_icon.setOnClickListener(this);
		// Both body buttons get separate instances of the same launcher, so a click on either
		// picture behaves alike.
		ib_disease_man_body.setOnClickListener(new GenderChoose());
		ib_disease_women_body.setOnClickListener(new GenderChoose());
	}

	/**
	 * 按当前性别打开疾病查询
	 */
	private class GenderChoose implements View.OnClickListener {
		/**
		 * Reads gender at click time, so a toggle made earlier is carried into the launched
		 * activity.
		 */
		@Override
		public void onClick(View v) {
			Intent i = new Intent(mActivity, DiseaseRerachActivity.class);
			i.putExtra("gender", gender);
			startActivity(i);
			mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	};

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		// The query is trimmed first, so input such as "  " becomes "" and shows the toast without
		// launching anything.
		case R.id.iv_disease_reseach_icon: //搜索
			String searchContent = et_disease_reserach.getText().toString().trim();
			if (TextUtils.isEmpty(searchContent)) {
				Toast.makeText(mActivity, "您尚未输入需要查询的内容", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in = new Intent(mActivity, DiseaseRerachActivity.class);
			in.putExtra("gender", gender);
			in.putExtra("text", searchContent);
			startActivity(in);
			mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		// Launches the same way as the body buttons, with gender but no "text" extra.
		case R.id.tv_disease_lixian: //离线搜索
			Intent i = new Intent(mActivity, DiseaseRerachActivity.class);
			i.putExtra("gender", gender);
			startActivity(i);
			mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.btn_change_gender: //切换性别
			changeGender();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Anything other than "男" becomes "男", so repeated clicks alternate "男" → "女" → "男", and each
	 * change redraws the views.
	 */
	private void changeGender() {
		if (gender.equals("男")) {
			gender = "女";
		} else {
			gender = "男";
		}
		displayGender(gender);
	}
	
	/**
	 * 根据性别选择显示不同图片
	 * @param gender
	 */
	private void displayGender(String gender) {
		// For "男" it shows the man body, man marker and nan label and hides the other three; "女"
		// is the mirror image; any other value hides all six views.
		if (gender.equals("男")) {
			ib_disease_women_body.setVisibility(View.GONE);
			ib_disease_man_body.setVisibility(View.VISIBLE);
			iv_choose_man.setVisibility(View.VISIBLE);
			iv_choose_women.setVisibility(View.GONE);
			tv_gender_nan.setVisibility(View.VISIBLE);
			tv_gender_nv.setVisibility(View.GONE);
		} else if (gender.equals("女")) {
			ib_disease_women_body.setVisibility(View.VISIBLE);
			ib_disease_man_body.setVisibility(View.GONE);
			iv_choose_man.setVisibility(View.GONE);
			iv_choose_women.setVisibility(View.VISIBLE);
			tv_gender_nan.setVisibility(View.GONE);
			tv_gender_nv.setVisibility(View.VISIBLE);
		} else {
			ib_disease_women_body.setVisibility(View.GONE);
			ib_disease_man_body.setVisibility(View.GONE);
			iv_choose_man.setVisibility(View.GONE);
			iv_choose_women.setVisibility(View.GONE);
			tv_gender_nan.setVisibility(View.GONE);
			tv_gender_nv.setVisibility(View.GONE);
		}
	}
}
