/*
 * Collects a signer's personal details plus any number of family members, validates them, and
 * posts them to the server either as a new family-doctor sign-up or as an edit of an existing
 * family record. onCreate loads the stored account profile and password, binds the views, then
 * reads the intent. A non-empty faminyId switches to edit mode, which fetches the current record
 * and prefills the form; otherwise the stored profile prefills and locks the fields it knows. Each
 * family row is a JtcyHolder kept in jtcyList alongside its view in ll_jtcy, and submit walks that
 * list to build the request, with a blocking loading dialog around each network call.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.DateDialog;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.UIHealper.RelationshipDialog;
import com.fenmebex.ykhealthhouse.UIHealper.SexDialog;
import com.fenmebex.ykhealthhouse.UIHealper.SignClausDialog;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.IdCardUtils;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 填写签约的个人信息界面 **/
public class SignInformation extends Activity {
	/**
	 * Stored as a code: "F" or "M" is turned into the displayed label in getIntentData, and any
	 * other value leaves the sex picker open.
	 */
	private String sex; // 性别
	private String name; // 签约人姓名
	/**
	 * When non-empty, submit sends this stored value and skips the et_mobile checks; idcard below
	 * works the same way with et_idcard.
	 */
	private String mobile; // 签约人手机
	private String idcard; // 签约人身份证
	/**
	 * Set only when decryption returns non-null bytes; otherwise it stays null and goes into each
	 * request map as null.
	 */
	private String pwd; // 用户密码
	private String userName;

	/**
	 * The three ids below come from the launching intent; a non-empty faminyId puts the screen in
	 * edit mode and routes submit to the edit endpoint.
	 */
	private String studioId;
	private String hospitalId;
	private String faminyId;

	private SharedPreferencesUtil sp;

	private TextView tv_sex;
	private TextView tv_birthday;
	private TextView tv_relationship;
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_idcard;
	private EditText et_jtaddses;

	/**
	 * Starts hidden and is shown with an error text only when loading the family for editing
	 * fails.
	 */
	private Button familyEmpty;

	private LinearLayout ll_jtcy;

	/**
	 * Clause ids from the intent, passed unchanged to the clause dialog and to the submit request;
	 * null if the extra is absent.
	 */
	private List<String> serviceList = null;
	/**
	 * One holder per family row in ll_jtcy; adding and deleting update both together, so submit
	 * sees exactly the rows on screen.
	 */
	private List<JtcyHolder> jtcyList = new ArrayList<JtcyHolder>();

	/**
	 * Built on first open with the ids current at that moment, then reused.
	 */
	private SignClausDialog signClausDialog;

	/**
	 * Replaced by a new dialog on each showSubmitDialog call; dismissSubmitDialog closes only the
	 * latest one.
	 */
	private MyDialog submitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_information);

		// Order matters: init loads the profile that getIntentData prefills from, and initView
		// must bind the views before getIntentData writes into them.
		init();

		initView();

		getIntentData(getIntent());

	}

	private void init() {
		// Each profile value is read with an empty-string default.
		sp = SharedPreferencesUtil.getInstance(this);
		sex = sp.getString("sex", "");
		name = sp.getString("name", "");
		mobile = sp.getString("mobilePhone", "");
		idcard = sp.getString("idCard", "");
		byte[] data = Encryption.Decrypt(sp.getString("pwd", ""));
		if (null != data) {
			pwd = new String(data);
		}
		userName = sp.getString("userName", "");
	}

	/**
	 * The picker handlers here call the same show*Dialog methods that the family rows use.
	 */
	private void initView() {
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		et_jtaddses = (EditText) findViewById(R.id.et_jtaddses);
		ll_jtcy = (LinearLayout) findViewById(R.id.ll_jtcy);
		tv_relationship = (TextView) findViewById(R.id.tv_relationship);
		familyEmpty = (Button) findViewById(R.id.empty);
		familyEmpty.setVisibility(View.GONE);

		// Typing a 15- or 18-character ID fills the signer's sex and birthday through this
		// watcher.
		et_idcard.addTextChangedListener(new MyTextWatcher(tv_sex,
				tv_birthday));

		findViewById(R.id.ib_common_return).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		findViewById(R.id.btn_fwxy).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSignClausDialog();
			}
		});

		findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addJtcy(null);
			}
		});

		findViewById(R.id.btn_submit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						submit();
					}
				});

		tv_sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSexDialog(tv_sex);
			}
		});

		tv_birthday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDataDialog(tv_birthday);
			}
		});

		tv_relationship.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showRelationshipDialog(tv_relationship);
			}
		});

		// The form starts with no family rows; rows come from the add button or from the edit-mode
		// load.
		jtcyList.clear();
		ll_jtcy.removeAllViews();
	}

	/**
	 * Fills and locks the field only when str is non-empty; null or empty leaves the field
	 * unchanged and editable. For family rows, submit treats a locked field as already checked.
	 */
	private void chatEditText(EditText et, String str) {
		if (!StringUtil.isEmpty(str)) {
			et.setText(str);
			et.setEnabled(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance re-reads its extras, so the mode and ids follow the newest intent.
		getIntentData(intent);
	}

	private void getIntentData(Intent i) {
		studioId = i.getStringExtra("studioId");
		hospitalId = i.getStringExtra("hospitalId");
		serviceList = i.getStringArrayListExtra("clausIdList");
		faminyId = i.getStringExtra("faminyId");

		// Edit mode when faminyId is present; otherwise prefill from the stored profile.
		if (!StringUtil.isEmpty(faminyId)) {
			initEditFaminy();
		} else {
			// A stored mobile locks the field, matching submit, which then sends the stored mobile
			// instead of the field text.
			chatEditText(et_mobile, mobile);
			if (StringUtil.isEmpty(name)) {
				name = "";
			}
			et_name.setText(name);
			// Known codes show the label and make the picker unclickable; any other value leaves
			// it selectable.
			if ("F".equals(sex)) {
				tv_sex.setText("女");
				tv_sex.setClickable(false);
			} else if ("M".equals(sex)) {
				tv_sex.setText("男");
				tv_sex.setClickable(false);
			}
			// Setting the ID text fires MyTextWatcher, which fills birthday when it is blank and
			// sex only when it is still blank (for example, not already set from "F" or "M").
			chatEditText(et_idcard, idcard);
		}
	}

	/** 编辑家庭信息状态 **/
	private void initEditFaminy() {
		// Hides the sign-up tag area and clause button and retitles the screen before the fetch;
		// the loading dialog stays up until a callback runs.
		showSubmitDialog();
		findViewById(R.id.ll_tag).setVisibility(View.GONE);
		findViewById(R.id.btn_fwxy).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_common_title_text)).setText("编辑家庭信息");

		// The family id goes under the FAMINY_ID key, along with the account credentials.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("FAMINY_ID", faminyId);
		map.put("pwd", pwd);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileGoEditFamily", parm, 1) {

			@Override
			public void onFail(Object reult) {
				familyEmpty.setText("无网络服务");
				familyEmpty.setVisibility(View.VISIBLE);
				dismissSubmitDialog();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				// Prefills only when statu is "1" and FAMILY_SIGN is present; SIGN_PERSONINFO
				// holds the signer and FAMILY_MEMBERS the other members, all read as string maps.
				Map<String, Object> map = (Map<String, Object>) reult;
				Object obj = null != map ? map.get("FAMILY_SIGN") : null;
				if (null != map && "1".equals(map.get("statu")) && null != obj) {
					Map<String, Object> SIGN = (Map<String, Object>) obj;
					Map<String, String> INFO = (Map<String, String>) SIGN
							.get("SIGN_PERSONINFO");
					List<Map<String, String>> FAMILYS = (List<Map<String, String>>) SIGN
							.get("FAMILY_MEMBERS");

					String NAME = INFO.get("NAME");
					String MOBILE_PHONE = INFO.get("MOBILE_PHONE");
					String SEX = INFO.get("SEX");
					String IS_HOUSEHOLD = INFO.get("IS_HOUSEHOLD");
					String IDCARD = INFO.get("IDCARD");
					String RELATIONSHIP = INFO.get("RELATIONSHIP");
					String BIRTHDAY = INFO.get("BIRTHDAY");
					String ADDRESS = INFO.get("ADDRESS");

					// Mobile and ID fill and lock only when non-empty; name, birthday and address
					// fill only when non-empty, so empty values keep what the field already holds.
					chatEditText(et_mobile, MOBILE_PHONE);
					if(!StringUtil.isEmpty(NAME)){
						et_name.setText(NAME);
					}
					if(!StringUtil.isEmpty(BIRTHDAY)){
						tv_birthday.setText(BIRTHDAY);
					}
					if(!StringUtil.isEmpty(ADDRESS)){
						et_jtaddses.setText(ADDRESS);
					}
					
					// Here sex arrives as the display label, not the F/M code kept in preferences;
					// other values are ignored.
					if ("男".equals(SEX) || "女".equals(SEX)) {
						tv_sex.setText(SEX);
					}

					// BIRTHDAY was set first, so the watcher fired by this ID sees a birthday it
					// did not write and keeps it; it fills sex only if SEX was not a known label.
					chatEditText(et_idcard, IDCARD);

					// IS_HOUSEHOLD "1" shows the self label; otherwise the raw RELATIONSHIP text
					// is shown unchanged.
					if ("1".equals(IS_HOUSEHOLD)) {
						tv_relationship.setText("本人");
					} else {
						tv_relationship.setText(RELATIONSHIP);
					}

					// Each member becomes a prefilled row through addJtcy.
					for (Map<String, String> fm : FAMILYS) {
						addJtcy(fm);
					}

				} else {
					familyEmpty.setText("网络请求失败");
					familyEmpty.setVisibility(View.VISIBLE);
				}
				dismissSubmitDialog();
			}
		}.execute();
	}

	/**
	 * Validates the signer, then each family row in order, and stops at the first problem with a
	 * toast; if all pass, it builds one payload and posts it to the sign-up or edit endpoint
	 * depending on faminyId.
	 */
	private void submit() {
		// Shown first, so every early return below must dismiss it.
		showSubmitDialog();

		String pname = et_name.getText().toString().trim();
		if (StringUtil.isEmpty(pname)) {
			toastMakeText("签约人姓名不能为空");
			dismissSubmitDialog();
			return;
		}

		// A stored mobile is used without checks; otherwise the field must be non-empty and pass
		// IdCardUtils.isPhoneNumber.
		String pmobile;
		if (StringUtil.isEmpty(mobile)) {
			pmobile = et_mobile.getText().toString().trim();
			if (StringUtil.isEmpty(pmobile)) {
				toastMakeText("签约人手机号码不能为空");
				dismissSubmitDialog();
				return;
			} else if (!IdCardUtils.isPhoneNumber(pmobile)) {
				toastMakeText("签约人手机号码格式不正确");
				dismissSubmitDialog();
				return;
			}
		} else {
			pmobile = mobile;
		}

		// Same rule as the mobile: a stored ID is used as is, otherwise the field must be
		// non-empty and pass IdCardUtils.isIdcard.
		String pidcard;
		if (StringUtil.isEmpty(idcard)) {
			pidcard = et_idcard.getText().toString().trim();
			if (StringUtil.isEmpty(pidcard)) {
				toastMakeText("签约人身份证号不能为空");
				dismissSubmitDialog();
				return;
			} else if (!IdCardUtils.isIdcard(pidcard)) {
				toastMakeText("签约人身份证号格式不正确");
				dismissSubmitDialog();
				return;
			}
		} else {
			pidcard = idcard;
		}

		String pjtaddses = et_jtaddses.getText().toString().trim();
		if (StringUtil.isEmpty(pjtaddses)) {
			toastMakeText("签约人家庭住址不能为空");
			dismissSubmitDialog();
			return;
		}

		// Sex and birthday are optional: an unknown sex label becomes "" and the birthday is sent
		// as displayed.
		String psex = sexViewToStr(tv_sex);
		String pbirthday = tv_birthday.getText().toString().trim();
		// Labels map to 1-12, with 0 for blank or unknown; only 1 (self) sets isHz to "1".
		int relationship = relationshipViewToInt(tv_relationship.getText()
				.toString().trim());
		String isHz;
		if (relationship == 1) {
			isHz = "1";
		} else {
			isHz = "0";
		}

		Map<String, String> personMap = new HashMap<String, String>();
		personMap.put("name", pname);
		personMap.put("isHz", isHz);
		personMap.put("sex", psex);
		personMap.put("telephone", "");
		personMap.put("mobilePhone", pmobile);
		personMap.put("idcard", pidcard);
		personMap.put("birthday", pbirthday);
		personMap.put("homeAddress", pjtaddses);
		personMap.put("relationship", String.valueOf(relationship));

		List<Map<String, String>> familyList = new ArrayList<Map<String, String>>();
		// Rows are checked in display order, so each row is compared with the signer and with the
		// rows already added to familyList in this loop.
		for (JtcyHolder vh : jtcyList) {
			Map<String, String> familyMap = new HashMap<String, String>();

			String fName = vh.et_name.getText().toString().trim();
			String fMobl = vh.et_mobl.getText().toString().trim();
			String fCard = vh.et_card.getText().toString().trim();

			if (StringUtil.isEmpty(fName)) {
				toastMakeText("家人姓名不能为空");
				dismissSubmitDialog();
				return;
			}

			// Checks run only for a non-empty, editable number; a number locked from server data
			// is sent as is and never compared. If two typed rows share a number, the first passes
			// and the second fails, because the first row's map is already in familyList.
			if (!StringUtil.isEmpty(fMobl) && vh.et_mobl.isEnabled()) {

				if (!IdCardUtils.isPhoneNumber(fMobl)) {
					toastMakeText("家人 " + fName + " 手机号码格式不正确");
					dismissSubmitDialog();
					return;
				}

				// Starts true when the number equals the signer's mobile, then also flags a match
				// with any earlier row.
				boolean isMoblXt = fMobl.equals(pmobile);
				for (Map<String, String> s : familyList) {
					if (fMobl.equals(s.get("mobilePhone"))) {
						isMoblXt = true;
					}
				}
				if (isMoblXt) {
					toastMakeText("家人 " + fName + " 手机号码跟其他家庭成员相同");
					dismissSubmitDialog();
					return;
				}
			}

			// ID checks follow the mobile rule: only non-empty, editable IDs are validated and
			// compared with the signer and earlier rows.
			if (!StringUtil.isEmpty(fCard) && vh.et_card.isEnabled()) {
				if (!IdCardUtils.isIdcard(fCard)) {
					toastMakeText("家人 " + fName + " 身份证号格式不正确");
					dismissSubmitDialog();
					return;
				}

				boolean isCardXt = fCard.equals(pidcard);
				for (Map<String, String> s : familyList) {
					if (fCard.equals(s.get("idcard"))) {
						isCardXt = true;
					}
				}
				if (isCardXt) {
					toastMakeText("家人 " + fName + " 身份证号跟其他家庭成员相同");
					dismissSubmitDialog();
					return;
				}
			}

			// Each row's sex, birthday and relationship are converted the same way as the
			// signer's.
			String fSex = sexViewToStr(vh.tv_sex);
			String fBday = vh.tv_bday.getText().toString().trim();
			int fShip = relationshipViewToInt(vh.tv_ship.getText().toString()
					.trim());
			String s1 = fShip == 1 ? "1" : "0";

			familyMap.put("name", fName);
			familyMap.put("sex", fSex);
			familyMap.put("isHz", s1);
			familyMap.put("idcard", fCard);
			familyMap.put("mobilePhone", fMobl);
			familyMap.put("birthday", fBday);
			familyMap.put("relationship", String.valueOf(fShip));

			// Only rows built from server data carry PERSON_MEMBER_ID; rows added by hand leave
			// the key out.
			if (!StringUtil.isEmpty(vh.userId)) {
				familyMap.put("userId", vh.userId);
			}

			familyList.add(familyMap);
		}

		// Payload shared by both endpoints; the edit branch adds faminyId to it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("studioId", studioId);
		map.put("adminCenterId", hospitalId);
		map.put("personMap", personMap);
		map.put("familyList", familyList);
		map.put("serviceList", serviceList);

		if (StringUtil.isEmpty(faminyId)) {
			MyParcel parm = new MyParcel();
			parm.setMap(map);
			new AsyncHttp("mobileSgnFamilyDr", parm, 1) {

				@Override
				public void onFail(Object reult) {
					toastMakeText("无网络服务");
					dismissSubmitDialog();
				}

				@Override
				public void onSuccess(Object reult) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) reult;
					// statu "1" is success: a new sign-up opens FamilyDoctorActivity, tagged with
					// this class's simple name, and closes this screen. Other codes pick a message
					// prefixed with memberName; "2" gets its own message only when memberName is
					// non-empty and otherwise falls to the generic failure.
					if (null != map) {
						String statu = (String) map.get("statu");
						if ("1".equals(statu)) {
							toastMakeText("提交成功");
							Intent fda = new Intent(SignInformation.this,
									FamilyDoctorActivity.class);
							fda.putExtra("tag",
									SignInformation.class.getSimpleName());
							startActivity(fda);
							finish();
						} else {
							String name = (String) map.get("memberName");
							// A missing memberName becomes "", so the toast does not start with
							// the text "null".
							if (StringUtil.isEmpty(name)) {
								name = "";
							}
							if ("3".equals(statu)) {
								toastMakeText(name + "	身份证或手机号不可用");
							} else if ("4".equals(statu)) {
								toastMakeText(name + "	姓名与手机号或身份证对应的小屋不匹配");
							} else if ("5".equals(statu)) {
								toastMakeText(name + "	手机号码已被使用");
							} else if ("7".equals(statu)) {
								toastMakeText(name + "	已经签约了一所机构");
							} else if ("10".equals(statu)) {
								toastMakeText(name + "	手机号、者身份证、姓名不可用");
							} else if ("2".equals(statu)
									&& !StringUtil.isEmpty(name)) {
								toastMakeText(name + "	身份证或手机号不可用");
							} else {
								toastMakeText("提交失败");
							}
						}
					} else {
						toastMakeText("网络请求失败");
					}
					dismissSubmitDialog();
				}
			}.execute();
		} else {
			// Edit mode posts the same payload plus faminyId; success only closes the screen.
			map.put("faminyId", faminyId);
			MyParcel parm = new MyParcel();
			parm.setMap(map);
			new AsyncHttp("mobileEditFamilySign", parm, 1) {

				@Override
				public void onFail(Object reult) {
					toastMakeText("无网络服务");
					dismissSubmitDialog();
				}

				@Override
				public void onSuccess(Object reult) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) reult;
					// Same status-to-message mapping as the sign-up branch above.
					if (null != map) {
						String statu = (String) map.get("statu");
						if ("1".equals(statu)) {
							toastMakeText("提交成功");
							finish();
						} else {
							String name = (String) map.get("memberName");
							if (StringUtil.isEmpty(name)) {
								name = "";
							}
							if ("3".equals(statu)) {
								toastMakeText(name + "	身份证或手机号不可用");
							} else if ("4".equals(statu)) {
								toastMakeText(name + "	姓名与手机号或身份证对应的小屋不匹配");
							} else if ("5".equals(statu)) {
								toastMakeText(name + "	手机号码已被使用");
							} else if ("7".equals(statu)) {
								toastMakeText(name + "	已经签约了一所机构");
							} else if ("10".equals(statu)) {
								toastMakeText(name + "	手机号、者身份证、姓名不可用");
							} else if ("2".equals(statu)
									&& !StringUtil.isEmpty(name)) {
								toastMakeText(name + "	身份证或手机号不可用");
							} else {
								toastMakeText("提交失败");
							}
						}
					} else {
						toastMakeText("网络请求失败");
					}
					dismissSubmitDialog();
				}
			}.execute();
		}
	}

	private void showSignClausDialog() {
		if (signClausDialog == null) {
			signClausDialog = new SignClausDialog(this, hospitalId, studioId,
					userName, pwd, serviceList);
		}
		signClausDialog.show();
	}

	/**
	 * Inflates one family row, wires its delete, ID watcher and pickers, prefills it from a server
	 * member map when one is given, then registers the holder and view together. Passing null adds
	 * an empty row.
	 */
	private void addJtcy(Map<String, String> map) {
		View v = View.inflate(this, R.layout.sign_information_add_item, null);
		View iv_del = v.findViewById(R.id.iv_del);

		JtcyHolder vh = new JtcyHolder();
		vh.et_name = (EditText) v.findViewById(R.id.et_name);
		vh.et_mobl = (EditText) v.findViewById(R.id.et_mobile);
		vh.tv_sex = (TextView) v.findViewById(R.id.tv_sex);
		vh.tv_bday = (TextView) v.findViewById(R.id.tv_birthday);
		vh.tv_ship = (TextView) v.findViewById(R.id.tv_relationship);
		vh.et_card = (EditText) v.findViewById(R.id.et_idcard);

		// The listener captures this row's view and holder, so it removes exactly this pair.
		iv_del.setOnClickListener(new JtcyDelListener(v, vh));

		// Each row has its own watcher, so auto-filled sex and birthday are tracked per row.
		vh.et_card.addTextChangedListener(new MyTextWatcher(vh.tv_sex,
				vh.tv_bday));

		vh.tv_sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSexDialog((TextView) v);
			}
		});

		vh.tv_bday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDataDialog((TextView) v);
			}
		});

		vh.tv_ship.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRelationshipDialog((TextView) v);
			}
		});

		// Server member maps use upper-case keys, matching SIGN_PERSONINFO.
		if (null != map) {
			if (!StringUtil.isEmpty(map.get("NAME"))) {
				vh.et_name.setText(map.get("NAME"));
			}
			if (!StringUtil.isEmpty(map.get("BIRTHDAY"))) {
				vh.tv_bday.setText(map.get("BIRTHDAY"));
			}

			String sex = map.get("SEX");
			if ("男".equals(sex) || "女".equals(sex)) {
				vh.tv_sex.setText(sex);
			}

			// Locking these makes submit skip format and duplicate checks for them.
			chatEditText(vh.et_mobl, map.get("MOBILE_PHONE"));
			chatEditText(vh.et_card, map.get("IDCARD"));

			if ("1".equals(map.get("IS_HOUSEHOLD"))) {
				vh.tv_ship.setText("本人");
			} else {
				// RELATIONSHIP is kept only if it maps to 1-12; for example, "夫妻" maps to 2 and is
				// shown, while an unlisted label maps to 0 and the field stays blank.
				int ship = relationshipViewToInt(map.get("RELATIONSHIP"));
				if (ship > 0 && ship < 13) {
					vh.tv_ship.setText(map.get("RELATIONSHIP"));
				}
			}
			vh.userId = map.get("PERSON_MEMBER_ID");
		}

		// The holder and view are added together to keep jtcyList in step with ll_jtcy.
		jtcyList.add(vh);
		ll_jtcy.addView(v);
	}

	private void showSexDialog(TextView sexTv) {
		// Each TextView caches its own picker in its view tag, so the dialog is built once per
		// view and reopened later, and its listener always writes back into that view.
		Object obj = sexTv.getTag();
		if (obj != null && obj instanceof SexDialog) {
			((SexDialog) obj).show();
		} else {
			SexDialog sexDialog = new SexDialog(this);
			sexDialog.setSexChangeListener(new MySexChange(sexTv));
			sexTv.setTag(sexDialog);
			sexDialog.show();
		}
	}

	private void showDataDialog(TextView dataTv) {
		// Same tag-cached pattern as showSexDialog, using a date picker.
		Object obj = dataTv.getTag();
		if (obj != null && obj instanceof DateDialog) {
			((DateDialog) obj).show();
		} else {
			DateDialog dateDialog = new DateDialog(this);
			dateDialog.setDateChangeListener(new MyDateChange(dataTv));
			dataTv.setTag(dateDialog);
			dateDialog.show();
		}
	}

	private void showRelationshipDialog(TextView shipTv) {
		// Same tag-cached pattern, with a listener that also enforces the single self entry.
		Object obj = shipTv.getTag();
		if (obj != null && obj instanceof RelationshipDialog) {
			((RelationshipDialog) obj).show();
		} else {
			RelationshipDialog relationshipDialog = new RelationshipDialog(this);
			relationshipDialog.setRelationshipChangeListener(new MyRelationshipChange(
					shipTv));
			shipTv.setTag(relationshipDialog);
			relationshipDialog.show();
		}
	}

	private class MySexChange implements SexDialog.SexChangeListener {
		private TextView tv;

		public MySexChange(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onChange(String sex, String sexMF) {
			// Writes only the display label; submit turns it back into a code through
			// sexViewToStr.
			tv.setText(sex);
		}

	}

	/**
	 * Inverse of the labels set in getIntentData: 女 gives F, 男 gives M, and anything else,
	 * including blank, gives "".
	 */
	private String sexViewToStr(TextView tv) {
		String sexStr = tv.getText().toString().trim();
		if ("女".equals(sexStr)) {
			return "F";
		} else if ("男".equals(sexStr)) {
			return "M";
		} else {
			return "";
		}
	}

	private class MyDateChange implements DateDialog.DateChangeListener {
		private TextView tv;

		public MyDateChange(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onChange(int year, int month, int day) {
			// Zero-pads month and day: year 2020, month 3 and day 7 give "2020-03-07".
			tv.setText(year + "-" + (month < 10 ? "0" : "") + month + "-"
					+ (day < 10 ? "0" : "") + day);
		}
	}

	/**
	 * Returns 0 for null, blank or unlisted text; submit still sends that as relationship "0" with
	 * isHz "0".
	 */
	private int relationshipViewToInt(String relationshipStr) {
		// 1,本人 / 3,父子 / 4,父女 / 5,母子 / 6,母女 / 2,夫妻 / 7,兄弟 / 8,兄妹 / 9,姐妹 /
		// 10,叔侄 / 11,叔侄女 / 12,爷孙
		if ("本人".equals(relationshipStr)) {
			return 1;
		} else if ("夫妻".equals(relationshipStr)) {
			return 2;
		} else if ("父子".equals(relationshipStr)) {
			return 3;
		} else if ("父女".equals(relationshipStr)) {
			return 4;
		} else if ("母子".equals(relationshipStr)) {
			return 5;
		} else if ("母女".equals(relationshipStr)) {
			return 6;
		} else if ("兄弟".equals(relationshipStr)) {
			return 7;
		} else if ("兄妹".equals(relationshipStr)) {
			return 8;
		} else if ("姐妹".equals(relationshipStr)) {
			return 9;
		} else if ("叔侄".equals(relationshipStr)) {
			return 10;
		} else if ("叔侄女".equals(relationshipStr)) {
			return 11;
		} else if ("爷孙".equals(relationshipStr)) {
			return 12;
		} else {
			return 0;
		}
	}

	private class MyRelationshipChange implements
			RelationshipDialog.RelationshipChangeListener {
		private TextView tv;

		public MyRelationshipChange(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onChange(String said, int isaid) {
			tv.setText(said);
			if (isaid == 1) {
				if (tv_relationship != tv
						&& "本人".equals(tv_relationship.getText().toString()
								.trim())) {
					tv_relationship.setText("");
				}
				for (JtcyHolder vh : jtcyList) {
					if (vh.tv_ship != tv
							&& "本人".equals(vh.tv_ship.getText().toString()
									.trim())) {
						vh.tv_ship.setText("");
					}
				}
			}
		}
	}

	private class MyTextWatcher implements TextWatcher {

		private TextView sex;
		private TextView birthday;
		/**
		 * Both stay null until this watcher first writes, so a view filled beforehand by the user
		 * or the server is never replaced.
		 */
		private String autoSex;
		private String autoBirthday;

		public MyTextWatcher(TextView sex, TextView birthday) {
			this.sex = sex;
			this.birthday = birthday;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Derives birthday and sex from a 15- or 18-character ID number, and fills each only while
		 * that view is empty or still holds the value this watcher last set, so a manual or
		 * server-supplied value is never overwritten. It
		 * runs on every edit of that length, before any format check.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (!StringUtil.isEmpty(str)
					&& (str.length() == 15 || str.length() == 18)) {
				// Birthday and sex are handled separately, so a manual birthday does not stop sex
				// from being auto-filled.
				String curBirthday = birthday.getText().toString().trim();
				if (StringUtil.isEmpty(curBirthday) || curBirthday.equals(autoBirthday)) {
					if (str.length() == 15) {
						// A 15-character ID holds a two-digit year at index 6-7, prefixed with 19:
						// characters 6-11 "850312" give "1985-03-12".
						birthday.setText("19" + str.substring(6, 8) + "-"
								+ str.substring(8, 10) + "-"
								+ str.substring(10, 12));
					} else if (str.length() == 18) {
						// An 18-character ID holds a four-digit year at index 6-9, then month and
						// day: characters 6-13 "19850312" give "1985-03-12".
						birthday.setText(str.substring(6, 10) + "-"
								+ str.substring(10, 12) + "-"
								+ str.substring(12, 14));
					}
					autoBirthday = birthday.getText().toString().trim();
				}

				String curSex = sex.getText().toString().trim();
				if (StringUtil.isEmpty(curSex) || curSex.equals(autoSex)) {
					if (str.length() == 15) {
						// Sex comes from the last character of a 15-character ID or index 16 of an
						// 18-character one: even gives 女 and odd gives 男. A non-digit there makes
						// Integer.valueOf throw NumberFormatException.
						sex.setText(Integer.valueOf(str.substring(14, 15))
								% 2 == 0 ? "女" : "男");
					} else if (str.length() == 18) {
						sex.setText(Integer.valueOf(str.substring(16, 17)) % 2 == 0 ? "女"
								: "男");
					}
					autoSex = sex.getText().toString().trim();
				}
			}
		}
	}

	/**
	 * Views of one family row; submit reads them, and whether et_mobl and et_card are enabled
	 * tells it whether those values were locked from server data.
	 */
	public class JtcyHolder {
		public EditText et_name;
		public EditText et_mobl;
		public TextView tv_sex;
		public TextView tv_bday;
		public TextView tv_ship;
		public EditText et_card;

		/** 已有家庭成员的ID，提交时一并带上 **/
		public String userId = null;
	}

	private class JtcyDelListener implements OnClickListener {

		private View v;
		private JtcyHolder vh;

		public JtcyDelListener(View v, JtcyHolder vh) {
			this.v = v;
			this.vh = vh;
		}

		@Override
		public void onClick(View arg0) {
			// Removes the holder and the view together, so the row is left out of the next submit.
			jtcyList.remove(vh);
			ll_jtcy.removeView(v);
		}
	}

	private void toastMakeText(String msg) {
		Toast.makeText(SignInformation.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a new dialog that cannot be cancelled on each call, sets its content view after
	 * show(), and turns off window animations; the loading text is cleared.
	 */
	private Dialog showSubmitDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);
		((TextView) v.findViewById(R.id.loading_content)).setText("");

		if (submitDialog != null) {
			submitDialog = null;
		}
		submitDialog = new MyDialog(this);
		submitDialog.setCanceledOnTouchOutside(false);
		submitDialog.setCancelable(false);
		submitDialog.show();
		submitDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		submitDialog.getWindow().setWindowAnimations(0);

		return submitDialog;
	}

	private void dismissSubmitDialog() {
		// The null check covers a call made before any dialog was shown.
		if (submitDialog != null) {
			submitDialog.dismiss();
		}
	}

}
