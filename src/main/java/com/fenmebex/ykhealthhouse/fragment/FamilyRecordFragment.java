/*
 * Shows one user's basic health record, fetched with the "mobileBaseArchive" call, and lets the
 * user edit four fields (nation, ABO blood type, Rh blood type, marital status), which are sent
 * with "mobileBaseArchiveEdit". createView binds the views and then runs init, getData and
 * initView in that order. getData's success handler fills the top labels from baseInfo and stores
 * the history lists in fields. onClick reads those lists only when a section header is opened. The
 * edit button's text serves as the edit-mode flag, and the type_N fields record whether each
 * section is open, so both must stay consistent with what is on screen.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.UIHealper.NationDialog;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基础健康档案（档案视图）
 */
public class FamilyRecordFragment extends BaseFragment implements OnClickListener {

	/**
	 * Read-only value labels. Labels 1 to 9 are filled from baseInfo in getData's status-1 branch,
	 * and labels 10 to 22 are filled from the history lists each time their section is opened in
	 * onClick.
	 */
	private TextView tv_family_re_1;

	private TextView tv_family_re_2;

	private TextView tv_family_re_3;

	private TextView tv_family_re_4;

	private TextView tv_family_re_5;

	private TextView tv_family_re_6;

	private TextView tv_family_re_7;

	private TextView tv_family_re_8;

	private TextView tv_family_re_9;

	private TextView tv_family_re_10;

	private TextView tv_family_re_11;

	private TextView tv_family_re_12;

	private TextView tv_family_re_13;

	private TextView tv_family_re_14;

	private TextView tv_family_re_15;

	private TextView tv_family_re_16;

	private TextView tv_family_re_17;

	private TextView tv_family_re_18;

	private TextView tv_family_re_19;
	private TextView tv_family_re_20;
	private TextView tv_family_re_21;

	private TextView tv_family_re_22;

	/**
	 * Input for the ABO blood type in edit mode. It replaces tv_family_re_8 while editing, and
	 * editSubmit maps its checked id to a code.
	 */
	private RadioGroup rg_blood;

	/**
	 * Clickable row that opens NationDialog. It is shown in place of tv_family_re_5 while editing.
	 */
	private View ll_nation;

	/**
	 * Input for the Rh blood type in edit mode. It takes the place of tv_family_re_9 while
	 * editing.
	 */
	private RadioGroup rg_blood_rh;

	/**
	 * Input for marital status in edit mode. It takes the place of tv_family_re_6 while editing.
	 */
	private RadioGroup rg_marriage;

	/**
	 * Its text is the only edit-mode flag: when it reads the save label, the inputs are showing
	 * and the next click submits. It stays invisible until a load returns a non-empty
	 * baseArchiveId.
	 */
	private TextView btn_edit;

	/**
	 * Holds the nation value that editSubmit sends. It is filled from the server value on each
	 * load and overwritten by whatever is picked in NationDialog.
	 */
	private TextView tv_nation;

	private View iv_nation;

	private ArrayList list;
	private SharedPreferencesUtil sp;
	/**
	 * Section header rows 2 to 7. Their clicks all go to this fragment's onClick, which toggles
	 * the matching ll_family_record_N body.
	 */
	private LinearLayout ib_family_record_2;
	private LinearLayout ib_family_record_3;
	private LinearLayout ib_family_record_4;
	private LinearLayout ib_family_record_5;
	private LinearLayout ib_family_record_6;
	private LinearLayout ib_family_record_7;
	/**
	 * Collapsible section bodies. onClick shows or hides bodies 2 to 7, and all of them start in
	 * the layout's own state.
	 */
	private LinearLayout ll_family_record_1;
	private LinearLayout ll_family_record_2;
	private LinearLayout ll_family_record_3;
	private LinearLayout ll_family_record_4;
	private LinearLayout ll_family_record_5;
	private LinearLayout ll_family_record_6;
	private LinearLayout ll_family_record_7;
	/**
	 * Credentials sent with every request. init decrypts pwd from the stored preference, and pwd
	 * stays null if decryption returns null.
	 */
	private String userName;
	private String pwd;
	/**
	 * Open state per section: 1 means collapsed and 2 means expanded. Every section starts at 1,
	 * so the first tap on a header opens it.
	 */
	private int type_1 = 1;
	private int type_2 = 1;
	private int type_3 = 1;
	private int type_4 = 1;
	private int type_5 = 1;
	private int type_6 = 1;
	private int type_7 = 1;
	/**
	 * History lists copied from the latest status-1 response. They are null before one arrives,
	 * and onClick treats null exactly like an empty list.
	 */
	private ArrayList<HashMap<String, Object>> allergyHists;
	private ArrayList<HashMap<String, Object>> notAntiAllergyHistList;
	private ArrayList<HashMap<String, Object>> traHlbExposeHistList;
	/**
	 * Archive key taken from baseInfo on each successful load. editSubmit sends it back inside its
	 * baseInfo map next to the edited attributes.
	 */
	private String baseArchiveId;
	/**
	 * ll_family_all becomes visible on any successful response. fl_view holds the record itself
	 * and is swapped for the fm_tv_hint message on failure or on a non-1 status.
	 */
	private LinearLayout ll_family_all;
	private FrameLayout fl_view;
	private TextView fm_tv_hint;
	/**
	 * Loading placeholder. init inflates it, and both getData callbacks hide it when the request
	 * ends.
	 */
	private ViewStub vsLoadView;
	/**
	 * Record attributes from the latest status-1 response. getData reads the display labels from
	 * it, and the edit flow does not change it.
	 */
	private HashMap<String, Object> baseInfo;
	/**
	 * Optional id from the fragment arguments. getData adds it to the request only when it is
	 * non-empty.
	 */
	private String otherUserId;
	private String userId;
	private ArrayList<HashMap<String, Object>> familyHistList;
	private ArrayList<HashMap<String, Object>> deformityInfoList;
	private ArrayList<HashMap<String, Object>> diseaseHistList;
	private ArrayList<HashMap<String, Object>> surgeryHistList;
	private ArrayList<HashMap<String, Object>> traumaHist;
	private ArrayList<HashMap<String, Object>> transBloodHistList;
	private ArrayList<HashMap<String, Object>> geneticDiseaseHistList;
	private RotateAnimation animationUp;
	/**
	 * Current loading dialog. showLoadingDialog replaces it, and the request callbacks dismiss it.
	 */
	private MyDialog dialog;
	private Context context;

	// 创建界面
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.family_record, null);
		context = getActivity();
		ll_nation = view.findViewById(R.id.ll_nation);
		iv_nation = view.findViewById(R.id.iv_nation);
		rg_blood = (RadioGroup) view.findViewById(R.id.rg_blood);
		rg_blood_rh = (RadioGroup) view.findViewById(R.id.rg_blood_rh);
		rg_marriage = (RadioGroup) view.findViewById(R.id.rg_marriage);
		btn_edit = (TextView) view.findViewById(R.id.btn_edit);
		tv_nation = (TextView) view.findViewById(R.id.tv_nation);

		// 设置不可见
		rg_blood.setVisibility(View.GONE);
		ll_nation.setVisibility(View.GONE);
		rg_marriage.setVisibility(View.GONE);
		rg_blood_rh.setVisibility(View.GONE);
		// The edit button starts invisible and only appears after getData finds a non-empty
		// baseArchiveId, so an edit cannot begin before an archive id is known.
		btn_edit.setVisibility(View.INVISIBLE);
		btn_edit.setText("编辑");

		// Any text other than the save label enters edit mode, and the save label triggers
		// editSubmit. The button stays in save mode after a failed save, so the user can press it
		// again.
		btn_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"保存".equals(btn_edit.getText())) {
					// 设置可以编辑
					rg_blood.setVisibility(View.VISIBLE);
					ll_nation.setVisibility(View.VISIBLE);
					rg_marriage.setVisibility(View.VISIBLE);
					rg_blood_rh.setVisibility(View.VISIBLE);

					// These label fields are assigned further down in createView. A click can only
					// arrive after createView has returned, so the fields are set by then.
					tv_family_re_8.setVisibility(View.GONE);
					tv_family_re_9.setVisibility(View.GONE);
					tv_family_re_5.setVisibility(View.GONE);
					tv_family_re_6.setVisibility(View.GONE);

					// 设置按钮显示为保存
					btn_edit.setText("保存");
				} else {
					// 提交
					editSubmit();
				}
			}
		});
		tv_family_re_1 = (TextView) view.findViewById(R.id.tv_family_re_1);
		tv_family_re_2 = (TextView) view.findViewById(R.id.tv_family_re_2);
		tv_family_re_3 = (TextView) view.findViewById(R.id.tv_family_re_3);
		tv_family_re_4 = (TextView) view.findViewById(R.id.tv_family_re_4);
		tv_family_re_5 = (TextView) view.findViewById(R.id.tv_family_re_5);
		tv_family_re_6 = (TextView) view.findViewById(R.id.tv_family_re_6);
		tv_family_re_7 = (TextView) view.findViewById(R.id.tv_family_re_7);
		tv_family_re_8 = (TextView) view.findViewById(R.id.tv_family_re_8);
		tv_family_re_9 = (TextView) view.findViewById(R.id.tv_family_re_9);
		tv_family_re_10 = (TextView) view.findViewById(R.id.tv_family_re_10);
		tv_family_re_11 = (TextView) view.findViewById(R.id.tv_family_re_11);
		tv_family_re_12 = (TextView) view.findViewById(R.id.tv_family_re_12);
		tv_family_re_13 = (TextView) view.findViewById(R.id.tv_family_re_13);
		tv_family_re_14 = (TextView) view.findViewById(R.id.tv_family_re_14);
		tv_family_re_15 = (TextView) view.findViewById(R.id.tv_family_re_15);
		tv_family_re_16 = (TextView) view.findViewById(R.id.tv_family_re_16);
		tv_family_re_17 = (TextView) view.findViewById(R.id.tv_family_re_17);
		tv_family_re_18 = (TextView) view.findViewById(R.id.tv_family_re_18);
		tv_family_re_19 = (TextView) view.findViewById(R.id.tv_family_re_19);
		tv_family_re_20 = (TextView) view.findViewById(R.id.tv_family_re_20);
		tv_family_re_21 = (TextView) view.findViewById(R.id.tv_family_re_21);
		tv_family_re_22 = (TextView) view.findViewById(R.id.tv_family_re_22);
		fm_tv_hint = (TextView) view.findViewById(R.id.fm_tv_hint);

		ib_family_record_2 = (LinearLayout) view
				.findViewById(R.id.ib_family_record_2);
		ib_family_record_3 = (LinearLayout) view
				.findViewById(R.id.ib_family_record_3);
		ib_family_record_4 = (LinearLayout) view
				.findViewById(R.id.ib_family_record_4);
		ib_family_record_5 = (LinearLayout) view
				.findViewById(R.id.ib_family_record_5);
		ib_family_record_6 = (LinearLayout) view
				.findViewById(R.id.ib_family_record_6);
		ib_family_record_7 = (LinearLayout) view
				.findViewById(R.id.ib_family_record_7);

		ll_family_record_1 = (LinearLayout) view
				.findViewById(R.id.ll_family_record_1);
		ll_family_record_2 = (LinearLayout) view
				.findViewById(R.id.ll_family_record_2);
		ll_family_record_3 = (LinearLayout) view
				.findViewById(R.id.ll_family_record_3);
		ll_family_record_4 = (LinearLayout) view
				.findViewById(R.id.ll_family_record_4);
		ll_family_record_5 = (LinearLayout) view
				.findViewById(R.id.ll_family_record_5);
		ll_family_record_6 = (LinearLayout) view
				.findViewById(R.id.ll_family_record_6);
		ll_family_record_7 = (LinearLayout) view
				.findViewById(R.id.ll_family_record_7);

		ll_family_all = (LinearLayout) view.findViewById(R.id.ll_family_all);
		fl_view = (FrameLayout) view.findViewById(R.id.fl_view);

		vsLoadView = (ViewStub) view.findViewById(R.id.vsLoadView);
		// Order matters. init must run before getData because getData sends the userName, pwd and
		// otherUserId that init reads. init also inflates vsLoadView, which getData's callbacks
		// then hide.
		init();
		getData();
		// Listeners are attached while the first request is still running. A header tapped before
		// the response arrives finds null lists and shows empty text, which is only rebuilt when
		// the section is closed and reopened.
		initView();
		return view;
	}

	String expertName = null;

	/**
	 * 提交编辑信息
	 */
	private void editSubmit() {
		// 展示会话框
		showLoadingDialog();

		// These stay empty when no button in their group is checked, and they are still sent as
		// empty strings.
		String blood = "";
		String blood_rh = "";

		// 获取值
		String nation = tv_nation.getText().toString().trim();
		// getCheckedRadioButtonId returns -1 when nothing is checked, and -1 matches none of the
		// branches below.
		int checkedBlood = rg_blood.getCheckedRadioButtonId();
		int checkedBloodRh = rg_blood_rh.getCheckedRadioButtonId();
		int checkedMarriage = rg_marriage.getCheckedRadioButtonId();

		// 设置血型
		if (checkedBlood == R.id.rb_blood_1) {
			// ABO buttons 1, 2, 3, 4 and 5 send the codes 1, 2, 0, 3 and 5. The codes do not
			// follow button order, so this chain must change whenever buttons are reordered or
			// added in the layout.
			blood = "1";
		} else if (checkedBlood == R.id.rb_blood_2) {
			blood = "2";
		} else if (checkedBlood == R.id.rb_blood_3) {
			blood = "0";
		} else if (checkedBlood == R.id.rb_blood_4) {
			blood = "3";
		} else if (checkedBlood == R.id.rb_blood_5) {
			blood = "5";
		}
		// 设置rh血型
		if (checkedBloodRh == R.id.rb_blood_rh_1) {
			// Rh buttons 1, 2 and 3 send the codes 2, 1 and 3, again not in button order.
			blood_rh = "2";
		} else if (checkedBloodRh == R.id.rb_blood_rh_2) {
			blood_rh = "1";
		} else if (checkedBloodRh == R.id.rb_blood_rh_3) {
			blood_rh = "3";
		}
		// 婚姻状态 1=未婚 2=已婚 3=丧偶 4=离异
		String marriage;
		// Buttons 3 and 4 map crosswise. For example, checking rb_marriage_3 sends 4, which
		// getData later shows as 离异.
		if (checkedMarriage == R.id.rb_marriage_1) {
			marriage = "1";
		} else if (checkedMarriage == R.id.rb_marriage_2) {
			marriage = "2";
		} else if (checkedMarriage == R.id.rb_marriage_3) {
			marriage = "4";
		} else if (checkedMarriage == R.id.rb_marriage_4) {
			marriage = "3";
		} else {
			// With no button checked, 5 is sent. getData's display has no case for 5, so the label
			// reads 不详 after reloading.
			marriage = "5";
		}

		// This local map hides the field of the same name. It carries only the archive id and the
		// four edited attributes, not the whole record.
		HashMap<String, Object> baseInfo = new HashMap<String, Object>();
		baseInfo.put("baseArchiveId", baseArchiveId);
		baseInfo.put("nation", nation);
		baseInfo.put("aboBloodType", blood);
		baseInfo.put("rhBloodType", blood_rh);
		baseInfo.put("marryStatus", marriage);

		// Credentials go at the top level and the edited record is nested under baseInfo. MyParcel
		// wraps this map for AsyncHttp.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("baseInfo", baseInfo);

		MyParcel parm = new MyParcel();
		parm.setMap(map);

		// The loading dialog opened above must be closed on every path. The failure and
		// rejected-save branches close it here, and on success getData's callbacks close it.
		new AsyncHttp("mobileBaseArchiveEdit", parm, 1) {

			@Override
			public void onFail(Object reult) {
				toastMakeText("网络连接失败");
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				// 1保存成功 0保存失败
				if (map != null && "1".equals(map.get("statu"))) {
					toastMakeText("保存成功");
					// 成功之后将其值返回
					rg_blood.setVisibility(View.GONE);
					ll_nation.setVisibility(View.GONE);
					rg_marriage.setVisibility(View.GONE);
					rg_blood_rh.setVisibility(View.GONE);

					tv_family_re_8.setVisibility(View.VISIBLE);
					tv_family_re_9.setVisibility(View.VISIBLE);
					tv_family_re_5.setVisibility(View.VISIBLE);
					tv_family_re_6.setVisibility(View.VISIBLE);

					// 设置按钮显示为编辑
					btn_edit.setText("编辑");
					// 重新获取数据
					getData();
				} else {
					toastMakeText("保存失败");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		}.execute();
	}

	// toas提示方法
	private void toastMakeText(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载loading提示框
	 */
	private Dialog showLoadingDialog() {
		// Builds the loading view. The text set here is fixed, whatever request is in progress.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.loading,
				null);
		TextView tv_content = (TextView) v.findViewById(R.id.loading_content);
		tv_content.setText("正在生成签约协议...");
		if (dialog != null) {
			dialog = null;
		}
		dialog = new MyDialog(getActivity());
		// Neither a back press nor an outside touch closes it. Only the dismiss calls in the
		// request callbacks do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// The content view is attached after show() with MATCH_PARENT on both sides. Setting
		// window animations to 0 leaves the dialog without an animation style.
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setWindowAnimations(0);
		return dialog;
	}

	// 初始化
	private void init() {
		// Reads the stored credentials. A missing userName becomes an empty string.
		sp = SharedPreferencesUtil.getInstance(getActivity());
		userName = sp.getString("userName", "");
		// The password is stored encrypted. If Decrypt returns null, pwd keeps its null value and
		// is sent as null.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		// The fragment must be created with an arguments Bundle, because getArguments() is
		// dereferenced here without a check.
		otherUserId = getArguments().getString("otherUserId");
		userId = getArguments().getString("userId");

		context = getActivity();
		// 从布局中获取当视图显示时，显示的布局
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
	}

	// 初始化点击事件
	private void initView() {
		// All six headers share this fragment's onClick, which dispatches by view id.
		ib_family_record_2.setOnClickListener(this);
		ib_family_record_3.setOnClickListener(this);
		ib_family_record_4.setOnClickListener(this);
		ib_family_record_5.setOnClickListener(this);
		ib_family_record_6.setOnClickListener(this);
		ib_family_record_7.setOnClickListener(this);

		ll_nation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the nation row while the picker is open. The dismiss listener below
				// restores the normal text color and arrow drawable, whether or not a nation was
				// chosen.
				tv_nation.setTextColor(0xFFFF7D8D);
				iv_nation.setBackgroundResource(R.drawable.reservation_area_right_pink);
				// onChange only updates tv_nation. Nothing is sent until the save click, when
				// editSubmit reads the text back.
				NationDialog nationDialog = new NationDialog(getActivity()) {

					@Override
					public void onChange(String nation) {
						// 显示用户选择的民族
						tv_nation.setText(nation);
					}
				};
				nationDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								tv_nation.setTextColor(0xFF666666);
								iv_nation
										.setBackgroundResource(R.drawable.reservation_area_right);
							}
						});
				nationDialog.show();
			}
		});
	}

	/**
	 * Runs on first display and again after each successful save. It loads the record for the
	 * logged-in user, or for otherUserId when that is present.
	 */
	private void getData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// Without otherUserId the request carries only the credentials.
		if (!TextUtils.isEmpty(otherUserId)) {
			map.put("otherUserId", otherUserId);
		}
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileBaseArchive", parm, 0) {

			@Override
			public void onFail(Object reult) {
				// On failure the record area is hidden and replaced by a text hint, and
				// ll_family_all keeps its current visibility.
				vsLoadView.setVisibility(View.GONE);
				fl_view.setVisibility(View.GONE);
				fm_tv_hint.setVisibility(View.VISIBLE);
				fm_tv_hint.setText("网络服务不可用");
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(Object reult) {
				// The result must be a map whose statu is a decimal string in byte range.
				// Otherwise the cast fails or Byte.parseByte throws NumberFormatException before
				// the dialog is dismissed.
				HashMap<String, Object> resultMap = (HashMap<String, Object>) reult;
				vsLoadView.setVisibility(View.GONE);
				ll_family_all.setVisibility(View.VISIBLE);
				// 加载失败:0 档案:1 未录入基础健康档案:3 用户未绑定无法使用该接口:4
				String statuStr = (String) resultMap.get("statu");
				byte status = Byte.parseByte(statuStr);
				// The dialog is dismissed before branching, so every status, including unlisted
				// ones, closes the dialog left open by editSubmit. On the first load no dialog
				// exists yet.
				if (dialog != null) {
					dialog.dismiss();
				}
				// Statuses 0, 3 and 4 hide the record and show a message. Any unlisted status
				// leaves fl_view and the hint as they were.
				switch (status) {
				case 0:
					fl_view.setVisibility(View.GONE);
					fm_tv_hint.setVisibility(View.VISIBLE);
					fm_tv_hint.setText("网络加载失败");
					break;
				case 3:
					fl_view.setVisibility(View.GONE);
					fm_tv_hint.setVisibility(View.VISIBLE);
					fm_tv_hint.setText("未录入基础健康档案");
					break;
				case 4:
					fl_view.setVisibility(View.GONE);
					fm_tv_hint.setVisibility(View.VISIBLE);
					fm_tv_hint.setText("您还未绑定佑康卡，无法查看基础档案!");
					break;
				case 1:
					fl_view.setVisibility(View.VISIBLE);
					fm_tv_hint.setVisibility(View.GONE);
					// 获取所有的数据
					baseInfo = (HashMap<String, Object>) resultMap
							.get("baseInfo");
					allergyHists = (ArrayList<HashMap<String, Object>>) resultMap
							.get("allergyHists");
					notAntiAllergyHistList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("notAntiAllergyHistList");
					traHlbExposeHistList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("traHlbExposeHistList");
					deformityInfoList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("deformityInfoList");
					diseaseHistList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("diseaseHistList");
					familyHistList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("familyHistList");
					geneticDiseaseHistList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("geneticDiseaseHistList");
					surgeryHistList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("surgeryHistList");
					traumaHist = (ArrayList<HashMap<String, Object>>) resultMap
							.get("traumaHist");
					transBloodHistList = (ArrayList<HashMap<String, Object>>) resultMap
							.get("transBloodHistList");
					// A status-1 response must include baseInfo, since it is dereferenced here
					// without a null check. Once shown, the edit button is never hidden again by
					// this code.
					baseArchiveId = (String) baseInfo.get("baseArchiveId");
					if (!StringUtil.isEmpty(baseArchiveId)) {
						btn_edit.setVisibility(View.VISIBLE);
					}
					// 填值
					// 姓名
					if ("null".equals(baseInfo.get("name"))) {
						tv_family_re_1.setText("");
					} else {
						tv_family_re_1.setText((String) baseInfo.get("name"));
					}
					// 性别
					if ("null".equals(baseInfo.get("sexStr"))) {
						tv_family_re_2.setText("");
					} else {
						tv_family_re_2.setText((String) baseInfo.get("sexStr"));
					}
					// 身份证
					if ("null".equals(baseInfo.get("idCard"))) {
						tv_family_re_3.setText("");
					} else {
						tv_family_re_3.setText((String) baseInfo.get("idCard"));
					}
					// 出生日期
					if ("null".equals(baseInfo.get("birthday"))) {
						tv_family_re_4.setText("");
					} else {
						tv_family_re_4.setText((String) baseInfo.get("birthday"));
					}
					// 民族
					if ("null".equals(baseInfo.get("nation"))) {
						// Nation fills both the edit-mode field and the read-only label, so
						// entering edit mode starts from the stored value.
						tv_nation.setText("");
						tv_family_re_5.setText("");
					} else {
						tv_nation.setText((String) baseInfo.get("nation"));
						tv_family_re_5.setText((String) baseInfo.get("nation"));
					}
					// 婚姻状况
					if ("1".equals(baseInfo.get("marryStatus"))) {
						tv_family_re_6.setText("未婚");
					} else if ("2".equals(baseInfo.get("marryStatus"))) {
						tv_family_re_6.setText("已婚");
					} else if ("3".equals(baseInfo.get("marryStatus"))) {
						tv_family_re_6.setText("丧偶");
					} else if ("4".equals(baseInfo.get("marryStatus"))) {
						tv_family_re_6.setText("离异");
					} else {
						tv_family_re_6.setText("不详");
					}
					// 档案创建时间
					if ("null".equals(baseInfo.get("createArchiveDate"))) {
						tv_family_re_7.setText("");
					} else {
						tv_family_re_7.setText((String) baseInfo
								.get("createArchiveDate"));
					}
					// 血型
					if ("null".equals(baseInfo.get("aboBloodTypeStr"))) {
						tv_family_re_8.setText("");
					} else {
						tv_family_re_8.setText((String) baseInfo
								.get("aboBloodTypeStr"));
					}
					if ("null".equals(baseInfo.get("rhBloodTypeStr"))) {
						tv_family_re_9.setText("");
					} else {
						tv_family_re_9.setText((String) baseInfo
								.get("rhBloodTypeStr"));
					}
					break;
				default:
					break;
				}
			}
		};
		ah.execute();

	}

	@Override
	public void onClick(View v) {
		// Opening a section sets its type to 2, shows the body and rebuilds its text from the
		// current lists. Closing sets it back to 1 and hides the body without clearing the text.
		switch (v.getId()) {
		case R.id.ib_family_record_2:
			// 当type为1时，则为隐藏，然后显示
			if (type_2 == 1) {
				type_2 = 2;// 设置为显示
				ll_family_record_2.setVisibility(View.VISIBLE);
				String allergyHistsName = "";
				ArrayList<String> allergyHistslist = new ArrayList<String>();

				String notAntiAllergyName = "";
				ArrayList<String> notAntiAllergylist = new ArrayList<String>();

				// 过敏史
				if (allergyHists == null || allergyHists.size() == 0) {
					tv_family_re_10.setText("");
				} else {
					for (int i = 0; i < allergyHists.size(); i++) {
						allergyHistslist.add((String) allergyHists.get(i).get(
								"name"));
						allergyHistsName += allergyHistslist.get(i) + ",";
					}
					// In this branch the list has at least one entry, and each entry adds a comma,
					// so the string is never empty here and the trim always runs.
					if (!TextUtils.isEmpty(allergyHistsName)) {
						allergyHistsName = allergyHistsName.substring(0,
								allergyHistsName.length() - 1);
					}
					// A single entry whose name is null becomes the text "null", which is blanked.
					// With more entries a null name stays in the joined text, so [null, X] shows
					// "null,X".
					if (allergyHistsName.equals("null")) {
						tv_family_re_10.setText("");
					} else {
						tv_family_re_10.setText(allergyHistsName);
					}
				}

				// 过敏原
				if (notAntiAllergyHistList == null
						|| notAntiAllergyHistList.size() == 0) {
					tv_family_re_11.setText("");
				} else {
					for (int i = 0; i < notAntiAllergyHistList.size(); i++) {
						notAntiAllergylist
								.add((String) notAntiAllergyHistList.get(i)
										.get("name"));
						notAntiAllergyName += notAntiAllergylist.get(i) + ",";

					}
					if (!TextUtils.isEmpty(notAntiAllergyName)) {
						notAntiAllergyName = notAntiAllergyName.substring(0,
								notAntiAllergyName.length() - 1);
					}
					if (notAntiAllergyName.equals("null")) {
						tv_family_re_11.setText("");
					} else {
						tv_family_re_11.setText(notAntiAllergyName);
					}
				}

			} else {
				type_2 = 1;
				ll_family_record_2.setVisibility(View.GONE);
			}
			break;
		case R.id.ib_family_record_3:

			// Same pattern as section 2 for one list, read by the "name" key into label 12.
			if (type_3 == 1) {
				type_3 = 2;
				ll_family_record_3.setVisibility(View.VISIBLE);
				String traHlbExposeHistListName = "";
				ArrayList<String> traHlbExposelist = new ArrayList<String>();
				if (traHlbExposeHistList == null
						|| traHlbExposeHistList.size() == 0) {
					tv_family_re_12.setText("");
				} else {
					for (int i = 0; i < traHlbExposeHistList.size(); i++) {
						traHlbExposelist.add((String) traHlbExposeHistList.get(
								i).get("name"));
						traHlbExposeHistListName += traHlbExposelist.get(i)
								+ ",";
					}
					if (!TextUtils.isEmpty(traHlbExposeHistListName)) {
						traHlbExposeHistListName = traHlbExposeHistListName
								.substring(0,
										traHlbExposeHistListName.length() - 1);
					}
					if (traHlbExposeHistListName.equals("null")) {
						tv_family_re_12.setText("");
					} else {
						tv_family_re_12.setText(traHlbExposeHistListName);
					}
				}
			} else {
				type_3 = 1;
				ll_family_record_3.setVisibility(View.GONE);
			}
			break;
		case R.id.ib_family_record_4:

			if (type_4 == 1) {
				type_4 = 2;
				ll_family_record_4.setVisibility(View.VISIBLE);
				String diseaseHistListName = "";
				ArrayList<String> diseaseHistlist = new ArrayList<String>();
				String surgeryName = "";
				ArrayList<String> surgerylist = new ArrayList<String>();
				// Section 4 fills four labels from four lists, each read by its own key:
				// diseaseName, surgeryName, name and reason.
				if (diseaseHistList == null || diseaseHistList.size() == 0) {
					tv_family_re_13.setText("");
				} else {
					for (int i = 0; i < diseaseHistList.size(); i++) {
						diseaseHistlist.add((String) diseaseHistList.get(i)
								.get("diseaseName"));
						diseaseHistListName += diseaseHistlist.get(i) + ",";
					}
					if (!TextUtils.isEmpty(diseaseHistListName)) {
						diseaseHistListName = diseaseHistListName.substring(0,
								diseaseHistListName.length() - 1);
					}
					if (diseaseHistListName.equals("null")) {
						tv_family_re_13.setText("");
					} else {
						tv_family_re_13.setText(diseaseHistListName);
					}
				}

				if (surgeryHistList == null || surgeryHistList.size() == 0) {
					tv_family_re_14.setText("");
				} else {
					for (int i = 0; i < surgeryHistList.size(); i++) {
						surgerylist.add((String) surgeryHistList.get(i).get(
								"surgeryName"));
						surgeryName += surgerylist.get(i) + ",";
					}
					if (!TextUtils.isEmpty(surgeryName)) {
						surgeryName = surgeryName.substring(0,
								surgeryName.length() - 1);
					}
					if (surgeryName.equals("null")) {
						tv_family_re_14.setText("");
					} else {
						tv_family_re_14.setText(surgeryName);
					}
				}

				String traumaName = "";
				ArrayList<String> traumalist = new ArrayList<String>();
				if (traumaHist == null || traumaHist.size() == 0) {
					tv_family_re_15.setText("");
				} else {
					for (int i = 0; i < traumaHist.size(); i++) {
						traumalist.add((String) traumaHist.get(i).get("name"));
						traumaName += traumalist.get(i) + ",";
					}
					if (!TextUtils.isEmpty(traumaName)) {
						traumaName = traumaName.substring(0,
								traumaName.length() - 1);
					}
					if (traumaName.equals("null")) {
						tv_family_re_15.setText("");
					} else {
						tv_family_re_15.setText(traumaName);
					}
				}

				String transBloodName = "";
				ArrayList<String> transBloodNamelist = new ArrayList<String>();
				if (transBloodHistList == null
						|| transBloodHistList.size() == 0) {
					tv_family_re_16.setText("");
				} else {
					for (int i = 0; i < transBloodHistList.size(); i++) {
						// Transfusion entries are shown by their reason field, not by a name.
						transBloodNamelist.add((String) transBloodHistList.get(
								i).get("reason"));
						transBloodName += transBloodNamelist.get(i) + ",";
					}
					if (!TextUtils.isEmpty(transBloodName)) {
						transBloodName = transBloodName.substring(0,
								transBloodName.length() - 1);
					}
					if (transBloodName.equals("null")) {
						tv_family_re_16.setText("");
					} else {
						tv_family_re_16.setText(transBloodName);
					}
				}

			} else {
				type_4 = 1;
				ll_family_record_4.setVisibility(View.GONE);
			}
			break;
		case R.id.ib_family_record_5:

			if (type_5 == 1) {
				type_5 = 2;
				ll_family_record_5.setVisibility(View.VISIBLE);
				String familyName1 = "";
				String familyName2 = "";
				String familyName3 = "";
				String familyName4 = "";
				ArrayList<String> familylist1 = new ArrayList<String>();
				ArrayList<String> familylist2 = new ArrayList<String>();
				ArrayList<String> familylist3 = new ArrayList<String>();
				ArrayList<String> familylist4 = new ArrayList<String>();
				// j, k, m and n count the entries already added for member types 1, 2, 3 and 4, so
				// each get() call reads the item just appended to its list.
				int j = 0;
				int k = 0;
				int n = 0;
				int m = 0;
				// Entries are grouped by familyMemberType 1 to 4 into labels 17 to 20, and entries
				// of any other type are skipped.
				if (familyHistList == null || familyHistList.size() == 0) {
					tv_family_re_17.setText("");
					tv_family_re_18.setText("");
					tv_family_re_19.setText("");
					tv_family_re_20.setText("");
				} else {
					for (int i = 0; i < familyHistList.size(); i++) {
						HashMap<String, Object> map = familyHistList.get(i);
						// For example, the entries (1, X), (3, Y) and (1, Z) give label 17 "X,Z"
						// and label 19 "Y", while labels 18 and 20 get empty text.
						if ("1".equals(map.get("familyMemberType"))) {
							familylist1.add((String) map.get("familyHistDiseaseName"));
							familyName1 += familylist1.get(j) + ",";
							j++;
						} else if ("2".equals(map.get("familyMemberType"))) {
							familylist2.add((String) map.get("familyHistDiseaseName"));
							familyName2 += familylist2.get(k) + ",";
							k++;
						} else if ("3".equals(map.get("familyMemberType"))) {
							familylist3.add((String) map.get("familyHistDiseaseName"));
							familyName3 += familylist3.get(m) + ",";
							m++;
						} else if ("4".equals(map.get("familyMemberType"))) {
							familylist4.add((String) map.get("familyHistDiseaseName"));
							familyName4 += familylist4.get(n) + ",";
							n++;
						}

					}
					// A group with no entries leaves its string empty, so the trim is skipped and
					// the label is set to empty text.
					if (!TextUtils.isEmpty(familyName1)) {
						familyName1 = familyName1.substring(0,
								familyName1.length() - 1);
					}
					if (familyName1.equals("null")) {
						tv_family_re_17.setText("");
					} else {
						tv_family_re_17.setText(familyName1);
					}

					if (!TextUtils.isEmpty(familyName2)) {
						familyName2 = familyName2.substring(0,
								familyName2.length() - 1);
					}
					if (familyName2.equals("null")) {
						tv_family_re_18.setText("");
					} else {
						tv_family_re_18.setText(familyName2);
					}

					if (!TextUtils.isEmpty(familyName3)) {
						familyName3 = familyName3.substring(0,
								familyName3.length() - 1);
					}
					if (familyName3.equals("null")) {
						tv_family_re_19.setText("");
					} else {
						tv_family_re_19.setText(familyName3);
					}

					if (!TextUtils.isEmpty(familyName4)) {
						familyName4 = familyName4.substring(0,
								familyName4.length() - 1);
					}
					if (familyName4.equals("null")) {
						tv_family_re_20.setText("");
					} else {
						tv_family_re_20.setText(familyName4);
					}
				}
			} else {
				type_5 = 1;
				ll_family_record_5.setVisibility(View.GONE);
			}
			break;
		case R.id.ib_family_record_6:

			if (type_6 == 1) {
				type_6 = 2;
				ll_family_record_6.setVisibility(View.VISIBLE);
				String geneticDiseaseName = "";
				ArrayList<String> geneticDiseaselist = new ArrayList<String>();
				if (geneticDiseaseHistList == null
						|| geneticDiseaseHistList.size() == 0) {
					tv_family_re_21.setText("");
				} else {
					for (int i = 0; i < geneticDiseaseHistList.size(); i++) {
						geneticDiseaselist.add((String) geneticDiseaseHistList
								.get(i).get("name"));
						geneticDiseaseName += geneticDiseaselist.get(i) + ",";
					}
					if (!TextUtils.isEmpty(geneticDiseaseName)) {
						geneticDiseaseName = geneticDiseaseName.substring(0,
								geneticDiseaseName.length() - 1);
					}
					// This section sets the joined text directly, so a single null name appears as
					// "null" here.
					tv_family_re_21.setText(geneticDiseaseName);
				}
			} else {
				type_6 = 1;
				ll_family_record_6.setVisibility(View.GONE);
			}
			break;
		case R.id.ib_family_record_7:

			if (type_7 == 1) {
				type_7 = 2;
				ll_family_record_7.setVisibility(View.VISIBLE);
				String deformityInfoListName = "";
				ArrayList<String> deformityInfolist = new ArrayList<String>();
				if (deformityInfoList == null
						|| deformityInfoList.size() == 0) {
					tv_family_re_22.setText("");
				} else {
					for (int i = 0; i < deformityInfoList.size(); i++) {
						deformityInfolist.add((String) deformityInfoList.get(i)
								.get("name"));
						deformityInfoListName += deformityInfolist.get(i) + ",";
					}
					if (!TextUtils.isEmpty(deformityInfoListName)) {
						deformityInfoListName = deformityInfoListName
								.substring(0,
										deformityInfoListName.length() - 1);
					}
					// As in section 6, the joined text is set without the "null" comparison used
					// in sections 2 to 5.
					tv_family_re_22.setText(deformityInfoListName);
				}
			} else {
				// Closing keeps the last text. The next opening rebuilds it from
				// deformityInfoList, picking up any reload that happened in between.
				type_7 = 1;
				ll_family_record_7.setVisibility(View.GONE);
			}
			break;
		}
	}

}
