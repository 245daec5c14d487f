/*
 * Menu screen with three image buttons that open the blood-sugar view, the blood-pressure view or
 * the records view for the stored user. The two measurement buttons open the same activity and
 * differ only in the fromType extra. Each button passes the stored userId as otherUserId.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

public class FamilyHealthActivity extends Activity implements View.OnClickListener {
	private ImageView my_sugar;
	private ImageView my_blood_pressure;
	private ImageView my_record;
	SharedPreferencesUtil sp;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which supplies the
		// custom header that setTitle fills in.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_health);
		setTitle("健康数据", true);
		init();
	}

	private void init() {
		sp = new SharedPreferencesUtil();
		// userId is read once. If no value is stored, every target receives an empty string.
		userId = sp.getString("userId", "");
		my_sugar = (ImageView) findViewById(R.id.my_sugar);
		my_blood_pressure = (ImageView) findViewById(R.id.my_blood_pressure);
		my_record = (ImageView) findViewById(R.id.my_record);
		my_sugar.setOnClickListener(this);
		my_blood_pressure.setOnClickListener(this);
		my_record.setOnClickListener(this);
	}
	/**
	 * Fills the shared header layout. With isShowReturn true, the return button is shown and
	 * closes this screen; with false, it is hidden.
	 */
	private void setTitle(String content, boolean isShowReturn) {
		TextView tv_common_title_text = (TextView) findViewById(R.id.tv_common_title_text);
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
	public void onClick(View v) {
		// fromType "1" opens FamilyMySugarActivity for sugar and "2" opens it for pressure. The
		// records screen gets only the user id.
		switch (v.getId()) {
		case R.id.my_sugar:
			Intent toSugar = new Intent(FamilyHealthActivity.this,
					FamilyMySugarActivity.class);
			toSugar.putExtra("fromType", "1");
			toSugar.putExtra("otherUserId", userId);
			startActivity(toSugar);
			break;
		case R.id.my_blood_pressure:
			Intent toPressure = new Intent(FamilyHealthActivity.this,
					FamilyMySugarActivity.class);
			toPressure.putExtra("fromType", "2");
			toPressure.putExtra("otherUserId", userId);
			startActivity(toPressure);
			break;
		case R.id.my_record:
			Intent toRecord = new Intent(FamilyHealthActivity.this,
					FamilyRecordActivity.class);
			toRecord.putExtra("otherUserId", userId);
			startActivity(toRecord);
			break;
		}
	}
}
