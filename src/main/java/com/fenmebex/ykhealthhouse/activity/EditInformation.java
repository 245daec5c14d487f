/*
 * Screen that shows the signed-in user's profile (name, masked ID card number, sex and a
 * province/city/county area) and lets the user edit it. onCreate reads the stored user name,
 * decrypted password and user id from shared preferences and asks ModifyPersonInfoService for the
 * profile. The reply comes back as a BasicInfoEvent on EventBus; the handler writes the reply into
 * preferences, and loadFromPreference then repaints the read-only views from there. The edit/save
 * button first switches to edit mode and on a second tap sends the changes; an AccountInfoEvent
 * with status 1 copies the edited widgets into preferences and returns to display mode. Area
 * picking swaps one PopupWindow between three ListViews, and the indexs array holds the chosen row
 * per level.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ModifyPersonInfoService;
import com.fenmebex.ykhealthhouse.event.AccountInfoEvent;
import com.fenmebex.ykhealthhouse.event.BasicInfoEvent;
import com.fenmebex.ykhealthhouse.utils.AreaHelp;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Every label, the masked ID and the area text are read back from SharedPreferencesUtil rather
 * than from fields, so preferences stay the source of truth between modes.
 */
public class EditInformation extends AppActivity implements View.OnClickListener {

	/**
	 * The two values of mode; back navigation and the edit button branch on them.
	 */
	private static final String MODE_DIS = "display";
	private static final String MODE_ED = "edit";
	private TextView common_title;
	private ImageButton ib_common_return;
	private ModifyPersonInfoService modifyPersonInfoService;
	private Context mContext;
	private SharedPreferencesUtil sp;
	private String userName, pwd, userId;
	private TextView certification_edit;
	private RadioGroup rg_setting_sex;
	private RadioButton rb_setting_male, rb_setting_female;
	private TextView tv_setting_name_dis, tv_setting_idcard_dis,
			tv_setting_sex_dis, tv_setting_area_dis, tv_setting_birthdate_dis,
			tv_setting_address_dis;
	private EditText tv_setting_name_ed, tv_setting_birthdate_ed,
			tv_setting_address_ed;
	/**
	 * Starts in display mode; set to edit only in onClick and reset to display by
	 * loadFromPreference and the save paths.
	 */
	private String mode = MODE_DIS;
	private LinearLayout tv_setting_area_ed;
	private TextView tv_setting_province, tv_setting_city, tv_setting_county;
	private ArrayAdapter<CharSequence> province_adapter, city_adapter,
			county_adapter;
	/**
	 * Slot numbers into indexs and listViews; of the eight slots, only 1 to 3 are read or written
	 * here.
	 */
	private final int indexProvince = 1, indexCity = 2, indexCounty = 3;
	private String strProvince, strCity, strCounty;
	/**
	 * Chosen row per area level. Row 0 counts as nothing chosen: the city and county pickers open
	 * only when the level above is above 0, and the save step copies only indexes above 0.
	 */
	private int indexs[] = new int[8];
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private ListView listViews[] = new ListView[8];
	/**
	 * Province names are fetched once when the activity is constructed; city and county arrays are
	 * refilled as the selection changes.
	 */
	private final String[] textProvince = AreaHelp.getProvinces();
	private String[] textCity;
	private String[] textCounty;
	private RelativeLayout rl_sex, rl_area;
	/**
	 * When this is "1" the name cannot be edited: the name field is hidden in edit mode and the
	 * name is sent as null on save.
	 */
	private String isRealName = "1";
	private String isMobilePhoneVerify = "0";
	private String TAG = this.getClass().getSimpleName();

	private int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before initViews, because initViews attaches listeners to the found
		// views; getUserInfo runs last because it needs the service and credentials set up in
		// initViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthhouse_baseinfo);
		findView();
		initViews();
		getUserInfo();
	}

	private void findView() {
		// title
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);

		certification_edit = (TextView) findViewById(R.id.certification_edit);

		tv_setting_name_dis = (TextView) findViewById(R.id.tv_setting_name_dis);
		tv_setting_name_ed = (EditText) findViewById(R.id.tv_setting_name_ed);
		tv_setting_idcard_dis = (TextView) findViewById(R.id.tv_setting_idcard_dis);

		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		tv_setting_sex_dis = (TextView) findViewById(R.id.tv_setting_sex_dis);
		rg_setting_sex = (RadioGroup) findViewById(R.id.rg_setting_sex);
		rb_setting_male = (RadioButton) findViewById(R.id.rb_setting_male);
		rb_setting_female = (RadioButton) findViewById(R.id.rb_setting_female);

		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		tv_setting_area_dis = (TextView) findViewById(R.id.tv_setting_area_dis);
		tv_setting_area_ed = (LinearLayout) findViewById(R.id.tv_setting_area_ed);
		tv_setting_province = (TextView) findViewById(R.id.tv_setting_province);
		tv_setting_city = (TextView) findViewById(R.id.tv_setting_city);
		tv_setting_county = (TextView) findViewById(R.id.tv_setting_county);
		tv_setting_birthdate_dis = (TextView) findViewById(R.id.tv_setting_birthdate_dis);
		tv_setting_birthdate_ed = (EditText) findViewById(R.id.tv_setting_birthdate_ed);
		tv_setting_address_dis = (TextView) findViewById(R.id.tv_setting_address_dis);
		tv_setting_address_ed = (EditText) findViewById(R.id.tv_setting_address_ed);
	}

	private void initViews() {
		try {
			// A failed registration is only logged, so this screen would then get no service
			// replies.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, "" + getClass().getSimpleName()
					+ "    registerEventBus    error");
		}
		mContext = this;
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		// pwd stays null when decryption returns null, and that null is what later calls pass on.
		byte[] password = Encryption.Decrypt(sp.getString("pwd", ""));
		if (password != null)
			pwd = new String(password);
		userId = sp.getString("userId", "");

		ib_common_return.setOnClickListener(this);
		certification_edit.setOnClickListener(this);

		rg_setting_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

					}
				});

		// Created only once, so repeated initialisation reuses the same service instance.
		if (modifyPersonInfoService == null)
			modifyPersonInfoService = new ModifyPersonInfoService();

		// Every level starts at row 0, meaning nothing chosen.
		indexs[indexProvince] = 0;
		indexs[indexCity] = 0;
		indexs[indexCounty] = 0;
		inflater = getLayoutInflater();
		// Must follow the assignments of mContext and inflater above: the popup width is converted
		// with mContext and the list views are inflated with inflater.
		initDistrictView();
	}

	/**
	 * Rebuilds the three adapters and the chosen rows from strProvince, strCity and strCounty. For
	 * example, if strProvince equals textProvince[5], indexs[1] becomes 5 and that row is drawn as
	 * selected. A name with no match leaves the earlier index in place.
	 */
	private void initDistrict() {
		int i;
		if (!TextUtils.isEmpty(strProvince)) {
			listViews[indexProvince].setAdapter(new MyListAdapter(
					indexProvince, textProvince));
			for (i = 0; i < textProvince.length; i++) {
				if (strProvince.equals(textProvince[i])) {
					indexs[indexProvince] = i;
				}
			}
			// Row 0, whether matched or left over, means no province is chosen, so the label shows
			// the placeholder text.
			if (indexs[indexProvince] == 0)
				tv_setting_province.setText("选择省");

			// City names depend on the province name. With no city list both lower levels go back
			// to row 0 and to their placeholder labels.
			textCity = AreaHelp.getCity(strProvince);
			if (null != textCity) {
				listViews[indexCity].setAdapter(new MyListAdapter(indexCity,
						textCity));
				if (!TextUtils.isEmpty(strCity)) {
					for (i = 0; i < textCity.length; i++) {
						if (strCity.equals(textCity[i])) {
							indexs[indexCity] = i;
						}
					}

					// The county lookup needs both the province and the city name.
					textCounty = AreaHelp.getCountry(strProvince, strCity);
					if (null != textCounty) {
						listViews[indexCounty].setAdapter(new MyListAdapter(
								indexCounty, textCounty));
						if (!TextUtils.isEmpty(strCounty)) {
							for (i = 0; i < textCounty.length; i++) {
								if (strCounty.equals(textCounty[i])) {
									indexs[indexCounty] = i;
								}
							}
						}
					} else {
						indexs[indexCounty] = 0;
						tv_setting_county.setText("选择县");
					}
				}
			} else {
				indexs[indexCity] = 0;
				indexs[indexCounty] = 0;
				tv_setting_county.setText("选择县");
				tv_setting_city.setText("选择市");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering stops the bus from delivering service replies to a destroyed activity.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {

		}

	}

	private void loadFromPreference() {
		// Returns to display mode after a load or save. isRealName defaults to "0" here when the
		// key is missing, unlike the field's initial "1".
		mode = MODE_DIS;
		strProvince = sp.getString("province", "");
		strCity = sp.getString("city", "");
		strCounty = sp.getString("county", "");
		isRealName = sp.getString("isRealName", "0");
		changeViews(1);
	}

	private void changeViews(int type) {
		// Masks all but the first 3 and last 4 characters. For an 18-character ID, length_mask is
		// 11, so substring(3, 14) becomes 11 stars. IDs shorter than 7 characters would make the
		// buffer capacity negative and throw.
		String idcard = sp.getString("idCard", "");
		if (idcard != null && !(idcard.equals(""))) {
			int length = idcard.length();
			int length_mask = length - 7;
			StringBuffer mask = new StringBuffer(length_mask);
			for (int i = 0; i < length_mask; ++i) {
				mask.append("*");
			}
			idcard = idcard.replace(
					idcard.substring(3, length_mask + 3), mask);
		}
		// Type 1 is display mode: read-only views shown, edit widgets hidden, button labelled for
		// editing.
		if (type == 1) {
			certification_edit.setVisibility(View.VISIBLE);
			certification_edit.setText("编辑");
			tv_setting_name_dis.setVisibility(View.VISIBLE);
			tv_setting_idcard_dis.setVisibility(View.VISIBLE);
			tv_setting_sex_dis.setVisibility(View.VISIBLE);
			tv_setting_area_dis.setVisibility(View.VISIBLE);
			tv_setting_name_ed.setVisibility(View.GONE);
			rg_setting_sex.setVisibility(View.GONE);
			tv_setting_area_ed.setVisibility(View.GONE);

			tv_setting_name_dis.setText(sp.getString("name", ""));
			tv_setting_idcard_dis.setText(idcard);
			
			String strProvince = sp.getString("province", "");
			String strCity = sp.getString("city", "");
			String strCountry = sp.getString("county", "");
			// The area text shows only the levels that are filled in. Two levels are joined with
			// "-", three with " - ".
			if (strProvince == null || strProvince.equals(""))
				tv_setting_area_dis.setText("");
			else if (strCity == null || strCity.equals(""))
				tv_setting_area_dis.setText(strProvince);
			else if (strCountry == null || strCountry.equals(""))
				tv_setting_area_dis.setText(strProvince + "-" + strCity);
			else
				tv_setting_area_dis.setText(strProvince + " - " + strCity + " - "
						+ strCountry);
			// Sex is stored as "M" or "F"; any other value shows an empty label.
			String sex = sp.getString("sex", "");
			if (sex != null && (sex.equals("M"))) {
				tv_setting_sex_dis.setText("男");
			} else if (sex != null && (sex.equals("F"))) {
				tv_setting_sex_dis.setText("女");
			} else {
				tv_setting_sex_dis.setText("");
			}
		} else if (type == 2) {
			certification_edit.setVisibility(View.VISIBLE);
			certification_edit.setText("保存");
			tv_setting_name_dis.setVisibility(View.GONE);
			tv_setting_sex_dis.setVisibility(View.GONE);
			tv_setting_area_dis.setVisibility(View.GONE);
			// A real-name user sees neither the name label nor the name field while editing.
			if ("1".equals(isRealName)) {
				tv_setting_name_ed.setVisibility(View.GONE);
			} else {
				tv_setting_name_ed.setVisibility(View.VISIBLE);
			}
			rg_setting_sex.setVisibility(View.VISIBLE);
			tv_setting_area_ed.setVisibility(View.VISIBLE);

			// The name field is filled from preferences even when hidden. A later status-1 save
			// therefore writes back the same stored name.
			tv_setting_name_ed.setText(sp.getString("name", ""));
			
			String sex = sp.getString("sex", "");
			if (sex.equals("M")) {
				rb_setting_male.setChecked(true);
			} else if (sex.equals("F")) {
				rb_setting_female.setChecked(true);
			} else {
				// An unknown stored sex clears both buttons, and the save step then sends an empty
				// sex.
				rb_setting_male.setChecked(false);
				rb_setting_female.setChecked(false);
			}
			String province = sp.getString("province", "");
			String city = sp.getString("city", "");
			String county = sp.getString("county", "");
			if (province == null || province.equals(""))
				tv_setting_province.setText("选择省");
			else
				tv_setting_province.setText(province);
			if (city == null || city.equals(""))
				tv_setting_city.setText("选择市");
			else
				tv_setting_city.setText(city);
			if (county == null || county.equals(""))
				tv_setting_county.setText("选择县");
			else
				tv_setting_county.setText(county);
			// Runs after the labels are set, so it can put placeholders back on levels whose index
			// ends up at 0.
			initDistrict();
		}
	}

	/**
	 * Asks before leaving edit mode; confirming finishes the activity without saving, and the
	 * negative button only closes the dialog.
	 */
	private void makesureQuit() {
		MyDialog dialog = new MyDialog(EditInformation.this);
		dialog.setMessage("现在是编辑状态，\n是否要退出？");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Unsaved edits lead to the confirm dialog instead of closing straight away.
		if (mode.equals(MODE_ED)) {
			makesureQuit();
		} else {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			// The keyboard is hidden before the dialog or finish, so it does not stay over the
			// next screen.
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (mode.equals(MODE_ED)) {
				makesureQuit();
			} else {
				finish();
			}
			break;
		case R.id.certification_edit:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (mode.equals(MODE_DIS)) {
				// The first tap shows the edit widgets; mode changes only after the views are
				// switched. A second tap saves.
				changeViews(2);
				mode = MODE_ED;
			} else if (mode.equals(MODE_ED)) {
				// 保存user信息
				updateUserInfo();
			}
			break;
		default:
			break;
		}
	}

	private void updateUserInfo() {
		// Only a chosen row above 0 replaces the stored names; row 0 leaves the earlier value.
		if (indexs[indexProvince] > 0) {
			strProvince = textProvince[indexs[indexProvince]];
		}
		if (indexs[indexCity] > 0) {
			strCity = textCity[indexs[indexCity]];
		}
		if (indexs[indexCounty] > 0) {
			strCounty = textCounty[indexs[indexCounty]];
		}
		String ed_sex = "";
		if (rb_setting_male.isChecked())
			ed_sex = "M";
		else if (rb_setting_female.isChecked())
			ed_sex = "F";

		// The picker labels, not the fields, give the values compared and sent. The casts assume
		// the labels were set with String values.
		String tProvince = (String) tv_setting_province.getText();
		String tCity = (String) tv_setting_city.getText();
		String tCounty = (String) tv_setting_county.getText();

		String name = tv_setting_name_ed.getText().toString();

		// Placeholder labels mean the level is empty, so they become "" to match how preferences
		// store a missing area.
		if (tProvince.equals("选择省"))
			tProvince = "";
		if (tCity.equals("选择市"))
			tCity = "";
		if (tCounty.equals("选择县"))
			tCounty = "";

		// 判断是否更改过个人信息
		if (name.equals(sp.getString("name", ""))
				&& ed_sex.equals(sp.getString("sex", ""))
				&& tProvince.equals(sp.getString("province", ""))
				&& tCity.equals(sp.getString("city", ""))
				&& tCounty.equals(sp.getString("county", ""))) {
			// Reached only when all five edited values equal the stored ones. No request is sent
			// and the screen goes back to display mode.
			mode = MODE_DIS;
			Toast.makeText(getApplicationContext(), "您未更改任何信息",
					Toast.LENGTH_SHORT).show();
			loadFromPreference();
		} else {
			if ("1".equals(isRealName)) {
				// Real-name users cannot change their name, so null is passed for it.
				name = null;
			}
			// Nothing changes on screen here; the AccountInfoEvent handler stores the values and
			// leaves edit mode.
			modifyPersonInfoService.updateUserInfo(userName, pwd, ed_sex, null,
					name, tProvince, null, tCity, null, null, tCounty);
		}
	}

	private void getUserInfo() {
		modifyPersonInfoService.getUserInfo(userName, pwd, userId);
	}

	public void onEvent(final AccountInfoEvent event) {
		// "statu" must hold a decimal string in byte range; anything else makes parseByte throw
		// NumberFormatException.
		String statuStr = (String) event.getMap().get("statu");
		byte status = Byte.parseByte(statuStr);
		switch (status) {
		case 1:
			// Status 1 writes the values still in the edit widgets into preferences, so the
			// widgets must not have changed since the request was sent.
			String ed_name = tv_setting_name_ed.getText().toString();
			String ed_sex = "";
			if (rb_setting_male.isChecked())
				ed_sex = "M";
			else if (rb_setting_female.isChecked())
				ed_sex = "F";
			String ed_province = (String) tv_setting_province.getText();
			String ed_city = (String) tv_setting_city.getText();
			String ed_county = (String) tv_setting_county.getText();
			String ed_address = tv_setting_name_ed.getText().toString();
			if (ed_province.equals("选择省"))
				ed_province = "";
			if (ed_city.equals("选择市"))
				ed_city = "";
			if (ed_county.equals("选择县"))
				ed_county = "";
			sp.addOrModify("name", ed_name);
			sp.addOrModify("sex", ed_sex);
			sp.addOrModify("province", ed_province);
			sp.addOrModify("city", ed_city);
			sp.addOrModify("county", ed_county);

			mode = MODE_DIS;
			Toast.makeText(EditInformation.this, "资料修改成功",
					Toast.LENGTH_SHORT).show();
			loadFromPreference();
			break;
		// Status 4 shows the success message but stays in the current mode and writes nothing.
		case 4:
			Toast.makeText(EditInformation.this, "资料修改成功",
					Toast.LENGTH_SHORT).show();
			break;
		// On failure the screen stays in edit mode, so the user can retry.
		case 0:
			Toast.makeText(EditInformation.this, "资料修改失败", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	public void onEvent(final BasicInfoEvent event) {
		Map<String, Object> mapData1 = event.getMap();
		// A status of 1 means the reply holds a "user" map with a nested "userSafe" map; other
		// statuses are ignored.
		String statuStr = (String) mapData1.get("statu");
		byte status = Byte.parseByte(statuStr);
		switch (status) {
		case 1:
			@SuppressWarnings("unchecked")
			Map<String, Object> mapData2 = (Map<String, Object>) mapData1
					.get("user");
			@SuppressWarnings("unchecked")
			Map<String, String> userSafe = (Map<String, String>) mapData2
					.get("userSafe");
			// The area fields are also kept in strProvince, strCity and strCounty, which
			// initDistrict uses later to find the chosen rows.
			strProvince = userSafe.get("province");
			strCity = userSafe.get("city");
			strCounty = userSafe.get("county");
			isMobilePhoneVerify = userSafe.get("isMobilePhoneVerify");

			// Only sex, the area and phone verification are stored here; name, ID card and
			// isRealName are read from whatever preferences already hold.
			sp.addOrModify("sex", (String) mapData2.get("sex"));
			sp.addOrModify("province", strProvince);
			sp.addOrModify("city", strCity);
			sp.addOrModify("county", strCounty);
			sp.addOrModify("isMobilePhoneVerify", isMobilePhoneVerify);
			loadFromPreference();
			break;
		default:
			break;
		}
	}

	/**
	 * 区域选择view初始化
	 */
	private void initDistrictView() {
		initPopupWindow();
		initDistrictListView();
		// Each level opens only when the level above has a row above 0, which also ensures
		// textCity or textCounty has been loaded for the popup height.
		android.view.View.OnClickListener districtClickListener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_setting_province:
					showPopupWindow(indexProvince);
					break;

				case R.id.tv_setting_city:
					if (indexs[indexProvince] > 0) {
						showPopupWindow(indexCity);
					} else {
						Toast.makeText(mContext, "请先选择省份", Toast.LENGTH_SHORT).show();
					}
					break;

				case R.id.tv_setting_county:
					if (indexs[indexCity] > 0) {
						showPopupWindow(indexCounty);
					} else {
						Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
		tv_setting_province.setOnClickListener(districtClickListener);
		tv_setting_city.setOnClickListener(districtClickListener);
		tv_setting_county.setOnClickListener(districtClickListener);
	}

	private void initPopupWindow() {
		// One 250dp-wide popup serves all three lists; its height is set each time it is shown.
		int w = DensityUtil.dp2px(mContext, 250);
		popupWindow = new PopupWindow();
		popupWindow.setWidth(w);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable plus outside-touchable lets a tap outside the list dismiss the
		// focusable popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * popupwindow中为区域选择加入相应的listview
	 */
	private void initDistrictListView() {
		// All three lists come from the same layout and are inflated without a parent, because
		// each becomes the popup's content in turn.
		listViews[indexCity] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexCounty] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexProvince] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);

		// Only the province list gets its adapter now; the city and county adapters are set when
		// the level above is picked.
		listViews[indexProvince].setAdapter(new MyListAdapter(indexProvince,
				textProvince));
		listViews[indexProvince]
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						dismissPopupWindow();
						// Picking the row already chosen only closes the popup.
						if (indexs[indexProvince] != arg2) {
							indexs[indexProvince] = arg2;
							((BaseAdapter) arg0.getAdapter())
									.notifyDataSetChanged();
							String province = textProvince[arg2];
							tv_setting_province.setText(province);
							// A new province empties the city and county labels and sets the city
							// row back to 0.
							tv_setting_city.setText("选择市");
							tv_setting_county.setText("选择县");
							indexs[indexCity] = 0;
							// Row 0 loads no cities, so the city picker stays blocked by its guard
							// until another province is chosen.
							if (arg2 != 0) {
								textCity = AreaHelp.getCity(province);
								// A missing city list becomes an empty array, so the adapter count
								// and the popup height never see null.
								if (textCity == null)
									textCity = new String[0];
								listViews[indexCity]
										.setAdapter(new MyListAdapter(
												indexCity, textCity));
							}
						}
					}
				});

		listViews[indexCity].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dismissPopupWindow();
				if (indexs[indexCity] != arg2) {
					indexs[indexCity] = arg2;
					((BaseAdapter) arg0.getAdapter()).notifyDataSetChanged();
					String city = textCity[arg2];
					tv_setting_city.setText(city);
					tv_setting_county.setText("选择县");
					indexs[indexCounty] = 0;
					if (arg2 != 0) {
						// The province name is looked up by its chosen row, so it matches what the
						// province label shows.
						textCounty = AreaHelp
								.getCountry(textProvince[indexs[indexProvince]],
										city);
						if (textCounty == null)
							textCounty = new String[0];
						listViews[indexCounty].setAdapter(new MyListAdapter(
								indexCounty, textCounty));
					}
				}
			}
		});

		listViews[indexCounty]
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						dismissPopupWindow();
						// The county is the last level, so only its label and highlight change.
						if (indexs[indexCounty] != arg2) {
							indexs[indexCounty] = arg2;
							((BaseAdapter) arg0.getAdapter())
									.notifyDataSetChanged();
							tv_setting_county.setText(textCounty[arg2]);
						}
					}
				});
	}

	public void dismissPopupWindow() {
		// Safe to call when nothing is showing, since it checks first.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	protected void showPopupWindow(int index) {
		int p = 8;
		int t = 8;
		// The default height is 328dp, used for provinces. City and county lists with fewer than 8
		// entries get entries × 40 + 8 dp; for example, 3 cities give 128dp.
		int h = DensityUtil.dp2px(mContext, 328);
		switch (index) {
		case indexProvince:
			break;
		case indexCity:
			if (textCity.length < p) {
				h = DensityUtil.dp2px(mContext, textCity.length * 40 + t);
			}
			break;
		case indexCounty:
			if (textCounty.length < p) {
				h = DensityUtil.dp2px(mContext, textCounty.length * 40 + t);
			}
			break;
		default:
			break;
		}
		popupWindow.setHeight(h);
		// The shared popup swaps its content to the requested list and is centred relative to the
		// area row.
		popupWindow.setContentView(listViews[index]);
		popupWindow.update();
		popupWindow.showAtLocation(tv_setting_area_ed, Gravity.CENTER, 0, 0);
	}

	/**
	 * listviewadapter
	 */
	private class MyListAdapter extends BaseAdapter {
		private String[] lists;
		private int index;

		/**
		 * index names the level, so the adapter reads the matching entry of indexs to draw the
		 * selection.
		 */
		public MyListAdapter(int index, String[] lists) {
			this.index = index;
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.length;
		}

		@Override
		public Object getItem(int position) {
			// Clicks are handled by position, so neither getItem nor getItemId is used by the
			// listeners.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			// A recycled row keeps its Item holder in the tag, which saves repeating the
			// findViewById lookups.
			if (convertView != null) {
				item = (Item) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.viewpager_content_item,
						null);
				item = new Item();
				item.img = convertView.findViewById(R.id.item_img);
				item.text = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(item);
			}
			item.text.setText(lists[position]);

			// The selected mark comes from the shared indexs array; notifyDataSetChanged after an
			// index change redraws the mark on the new row.
			if (indexs[index] == position) {
				item.img.setSelected(true);
			} else {
				item.img.setSelected(false);
			}
			return convertView;
		}
	}

	// 地区item
	private class Item {
		/**
		 * The image view only carries the selected state that getView sets.
		 */
		View img;
		TextView text;
	}
}
