/*
 * Logged-in home page under the 健康小屋 tab: it shows the user's name and photo and opens a feature
 * screen for each entry row. Two parallel arrays map the rows to screens; onCreate registers every
 * row, and onClick looks up the tapped id. onResume checks login first and, if the user is logged
 * out, replaces itself with the login page; otherwise it refreshes the name and photo from
 * preferences.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.zxing.activity.CaptureActivity;

/**
 * 健康小屋 (已登录): 个人主页, 头部显示姓名和头像, 下面是个人功能入口.
 */
public class HealthHouseFirst extends MainActivity {

	private TextView tv_healthhouse_name;
	private ImageView iv_healthhouse_photo;

	/** Entry row ids and the screens they open, by index. */
	private final int[] entryIds = { R.id.tv_healthhouse_settings,
			R.id.tv_healthhouse_consultor, R.id.tv_healthhouse_doctor,
			R.id.tv_healthhouse_message, R.id.tv_healthhouse_notify,
			R.id.tv_healthhouse_follow, R.id.tv_healthhouse_baby,
			R.id.tv_healthhouse_health, R.id.tv_healthhouse_sms,
			R.id.tv_healthhouse_combo, R.id.tv_healthhouse_scan };
	/**
	 * Parallel to entryIds: the row at index i opens entryTargets[i]. For example, index 10,
	 * tv_healthhouse_scan, opens CaptureActivity, so both arrays must keep the same order and
	 * length.
	 */
	private final Class<?>[] entryTargets = { EditSettings.class,
			HealthHouseConsultor.class, HealthHouseDoctor.class,
			MessageManager.class, ServreNotifyListActivity.class,
			FollowRecordListActivity.class, BabyActivity.class,
			FamilyHealthActivity.class, SmsManager.class,
			ComboInservice.class, CaptureActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthhouse_first);
		// Inherited title and tab fields, bound from this layout before setTitle.
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		healthWiki = (RadioButton) findViewById(R.id.rb_health_wiki);
		healthHospital = (RadioButton) findViewById(R.id.rb_health_hospital);
		familydoctor = (RadioButton) findViewById(R.id.rb_family_doctor);
		healthService = (RadioButton) findViewById(R.id.rb_health_service);
		healthHome = (RadioButton) findViewById(R.id.rb_healthhome);
		setTitle("健康小屋", false);

		tv_healthhouse_name = (TextView) findViewById(R.id.tv_healthhouse_name);
		iv_healthhouse_photo = (ImageView) findViewById(R.id.iv_healthhouse_photo);
		for (int i = 0; i < entryIds.length; i++) {
			findViewById(entryIds[i]).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// EditSettings comes back here after logout, so a logged-out user goes to the login page.
		if (!AppApplication.getInstance().isLogin()) {
			Intent intent = new Intent(this, HealthHouseAcitivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			// Returning keeps the finishing page from loading profile data.
			return;
		}
		// Re-read on every resume: settings or an account switch may have changed them.
		String name = sp.getString("name", "");
		// An empty display name falls back to the login name; if both are empty, the header is
		// blank.
		if (TextUtils.isEmpty(name)) {
			name = sp.getString("userName", "");
		}
		tv_healthhouse_name.setText(name);
		String photoUrl = sp.getString("photoUrl", "");
		if (!TextUtils.isEmpty(photoUrl)) {
			ImageLoader.getInstance().displayImage(photoUrl, iv_healthhouse_photo);
		} else {
			// Reset explicitly so an earlier user's photo is not left in the view after a switch.
			iv_healthhouse_photo.setImageResource(R.drawable.head_undefine);
		}
	}

	@Override
	public void onClick(View v) {
		// The shared bottom tabs are handled first, as in EncyclopediaActivity.
		super.onClick(v);
		int id = v.getId();
		// Ids not in the table, such as the bottom tabs, match no index and start nothing here.
		for (int i = 0; i < entryIds.length; i++) {
			if (entryIds[i] == id) {
				startActivity(new Intent(this, entryTargets[i]));
				break;
			}
		}
	}
}
