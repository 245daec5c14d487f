/*
 * Shows one follow-up visit record fetched from the server and lets the patient pick a
 * satisfaction choice, type a reply and submit both. onCreate binds the views. initData reads the
 * stored credentials and the record id, init shows the loading stub and registers clicks, and
 * getData requests the record, whose success callback fills the text through initView. onResume
 * restores a saved draft of the reply and the choice once, "reply later" saves that draft, and
 * submit clears it before calling sendData. The fields satisfied, replyContent and isSubmit are
 * shared between the click handler, the draft logic and the request callbacks.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.util.HashMap;
import java.util.Map;

public class CallbackEvaluateActivity extends Activity implements View.OnClickListener {

	/**
	 * Taken from the intent extra "visitRecordId" and sent with both requests to identify the
	 * record.
	 */
	private String visitRecordId;
	private TextView tv_callback_event;// 提交按钮
	private TextView tv_callback_wait;// 稍后回复按钮
	private TextView tv_callback_back;// 返回按钮
	private EditText et_callback_info;// 回复内容输入框
	private TextView tv_callback_name;// 病人的姓名 tv
	private TextView tv_callback_content;// 就诊信息 tv
	private TextView tv_callback_doctor;// 医生的名字tv
	/**
	 * Stays null when Decrypt returns null, and is then sent as null in both requests.
	 */
	private String pwd;
	private String name;
	private ImageButton ib_common_return;// 返回
	private ViewStub vsLoadView;// 加载虚假界面
	private TextView tv_call_e;
	private String visitName;
	private int visitWay;
	private String visitPatientLeaveTime;
	/**
	 * Reread from the input box right before a submit or a "reply later" save, and replaced by the
	 * stored draft in onResume.
	 */
	private String replyContent;
	private LinearLayout ll_callback_agree;// 明显同意的布局
	private LinearLayout ll_callback_disagree;// 明显不同意的布局
	private LinearLayout ll_callback_miss;// 之前顶在一起的布局
	private LinearLayout ll_callback_show;// 满意度的布局
	private LinearLayout call_ll_send;// 提交按钮的布局
	private TextView doctor_content;// 回访内容 tv
	private ImageView iv_callback_agree;// 同意的imageview
	private ImageView iv_callback_disagree;// 不同意的imageview
	private ScrollView call_sv;// 滚动布局
	private CycleImageView imge_view;// 圆形图片的头像
	private SharedPreferencesUtil sp;
	private String userName;
	/**
	 * 0 means no choice yet and blocks submission, 1 is set by the agree layout and 2 by the
	 * disagree layout; the same codes are stored as the draft.
	 */
	int satisfied = 0;// 满意度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.callback_send_evaluate);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		et_callback_info = (EditText) findViewById(R.id.et_callback_info);
		tv_callback_event = (TextView) findViewById(R.id.tv_callback_event);
		tv_callback_name = (TextView) findViewById(R.id.tv_callback_name);
		tv_callback_content = (TextView) findViewById(R.id.tv_callback_content);
		tv_callback_wait = (TextView) findViewById(R.id.tv_callback_wait);
		tv_callback_doctor = (TextView) findViewById(R.id.tv_callback_doctor);
		doctor_content = (TextView) findViewById(R.id.doctor_content);
		tv_callback_back = (TextView) findViewById(R.id.tv_callback_back);
		tv_call_e = (TextView) findViewById(R.id.tv_call_e);
		ll_callback_agree = (LinearLayout) findViewById(R.id.ll_callback_agree);
		ll_callback_disagree = (LinearLayout) findViewById(R.id.ll_callback_disagree);
		ll_callback_miss = (LinearLayout) findViewById(R.id.ll_callback_miss);
		call_ll_send = (LinearLayout) findViewById(R.id.call_ll_send);
		ll_callback_show = (LinearLayout) findViewById(R.id.ll_callback_show);
		iv_callback_agree = (ImageView) findViewById(R.id.iv_callback_agree);
		iv_callback_disagree = (ImageView) findViewById(R.id.iv_callback_disagree);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		call_sv = (ScrollView) findViewById(R.id.call_sv);
		imge_view = (CycleImageView) findViewById(R.id.imge_view);
		ib_common_return.setOnClickListener(this);
		// sp must exist before initData runs, because initData reads every credential from it.
		sp = SharedPreferencesUtil.getInstance(CallbackEvaluateActivity.this);
		// initData reads the input box, so it must follow the findViewById calls; init shows the
		// loading stub before getData starts the request whose callbacks hide it.
		initData();
		init();
		getData();
	}

	private void initData() {
		userName = sp.getString("userName", "");
		String securityPwd = sp.getString("pwd", "");
		byte[] bytePwd = Encryption.Decrypt(securityPwd); // 解密，
														// 将解密后的密码设置到pwd字段
		if (bytePwd != null) {
			pwd = new String(bytePwd);
		}
		name = sp.getString("name", "");
		visitRecordId = getIntent().getStringExtra("visitRecordId");
		// Whatever is read here is overwritten by onResume's draft restore and again before any
		// send or save.
		replyContent = et_callback_info.getText().toString().trim();// 回复框的内容
	}

	private void init() {
		// Inflating puts the loading layout on screen; the later setVisibility(GONE) calls on the
		// stub are passed on to the inflated view.
		if (!vsLoadView.isShown())
			vsLoadView.inflate();
		ib_common_return.setOnClickListener(this);
		tv_callback_event.setOnClickListener(this);
		ll_callback_agree.setOnClickListener(this);// 明显同意的点击
		ll_callback_disagree.setOnClickListener(this);// 明显不同意的点击
		tv_callback_wait.setOnClickListener(this);
		tv_callback_back.setOnClickListener(this);

	}

	/**
	 * 往text中写入从服务器获取的数据
	 */
	private void initView(String patientName, String visitContent, String name,
			String photoUrl, String registerHospitalStr, String leaveDate) {
		// Every "null" substring is removed before display, so "nullLi" shows as "Li"; the name is
		// underlined in the highlight colour.
		Spanned temp1 = Html.fromHtml("尊敬的<u><font color=#E4963D>"
				+ (patientName.contains("null") ? patientName.replace("null", "") : patientName)
				+ ":</font></u>");
		tv_callback_name.setText(temp1);
		// The hospital gets the same "null" removal, while leaveDate is inserted unchanged.
		Spanned temp2 = Html
				.fromHtml("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您在<u><font color=#E4963D>"
						+ (registerHospitalStr.contains("null") ? registerHospitalStr.replace("null", "") : registerHospitalStr)
						+ "</font></u>门诊/住院治疗，并于<u><font color=#E4963D>"
						+ leaveDate
						+ "</font></u>离院。</p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;为提升我们的服务质量，"
						+ "进行诊后随访，此次邀请您对本次治疗进行回访。");
		tv_callback_content.setText(temp2);
		tv_callback_doctor.setText(name);
		ImageLoader.getInstance().displayImage(photoUrl, imge_view);
		Spanned temp3 = Html.fromHtml("回访内容： "
				+ "<u><font color=#E4963D>" + visitContent + "</font></u>");
		// An empty or null visitContent clears the field instead of showing the label with an
		// empty underline.
		if (!TextUtils.isEmpty(visitContent))
			doctor_content.setText(temp3);
		else
			doctor_content.setText("");

	}

	/**
	 * 发送获取数据的请求
	 */
	private synchronized void getData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("visitRecordId", visitRecordId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// Posts the credentials and record id as "mobileVisitRecordInfo"; the response's "statu"
		// string decides the screen.
		AsyncHttp ah1 = new AsyncHttp("mobileVisitRecordInfo", parm, 1) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String) resultMap.get("statu");

				byte status = Byte.parseByte(statuStr);
				// The loader is hidden for every status, including values that match no case.
				vsLoadView.setVisibility(View.GONE);
				switch (status) {
				case 0:
					tv_call_e.setVisibility(View.VISIBLE);
					tv_call_e.setText("网络无服务"); // 网络错误
					break;

				case 1:

					tv_call_e.setVisibility(View.GONE);
					// Only status 1 reveals the scroll area and the submit row, so the form stays
					// hidden after an error.
					call_ll_send.setVisibility(View.VISIBLE);
					call_sv.setVisibility(View.VISIBLE);
					// The display fields sit in a nested "visitRecord" map, not at the top level
					// of the response.
					Map<String, Object> map = (Map<String, Object>) resultMap
							.get("visitRecord");
					String patientName = (String) map.get("patientName");
					String visitContent = (String) map.get("visitContent");
					String name = (String) map.get("name");
					String photoUrl = (String) map.get("photoUrl");
					String registerHospitalStr = (String) map.get("registerHospitalStr");
					String leaveDate = (String) map.get("leaveDate");
					initView(patientName, visitContent, name, photoUrl, registerHospitalStr, leaveDate);
					break;
				}
			}

			@Override
			public void onFail(Object reult) {
				vsLoadView.setVisibility(View.GONE);
				tv_call_e.setVisibility(View.VISIBLE);
				tv_call_e.setText("网络无服务"); // 网络错误
			}
		};
		ah1.execute();
	}

	/**
	 * Set at the start of sendData and reset in both callbacks, so a submit click while a request
	 * is in flight shows "正在提交" instead of sending twice.
	 */
	private boolean isSubmit = false;

	/**
	 * 发送评价数据
	 */
	private synchronized void sendData() {
		isSubmit = true;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("visitRecordId", visitRecordId);
		// visitWay is always sent as the literal 1, not taken from the field.
		map.put("visitWay", 1);
		map.put("satisfied", satisfied);
		map.put("replyContent", replyContent);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah1 = new AsyncHttp("mobileAddVisitResult", parm, 0) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> resultMap = (Map<String, Object>) reult;
				String statuStr = (String) resultMap.get("statu");
				// 0 shows a failure toast, 1 swaps the form for the result view, 2 shows nothing
				// and 3 reports the record as already rated.
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 0:
					Toast.makeText(getApplicationContext(), "评价失败",
							Toast.LENGTH_SHORT).show();
					break;

				case 1:
					Toast.makeText(getApplicationContext(), "评价成功",
							Toast.LENGTH_SHORT).show();
					UIHelper.hideKeyboard(CallbackEvaluateActivity.this,
							getCurrentFocus());
					// After success the submit, later and rating controls are hidden and the
					// result layout and back button are shown, so no second rating can be entered.
					tv_callback_event.setVisibility(View.GONE);
					tv_callback_wait.setVisibility(View.GONE);
					ll_callback_miss.setVisibility(View.GONE);
					ll_callback_show.setVisibility(View.VISIBLE);
					tv_callback_back.setVisibility(View.VISIBLE);
					// 医院添加就诊回访结果成功
					break;

				case 2:
					// 医院添加回访结果失败
					break;
				case 3:

					Toast.makeText(getApplicationContext(), "该记录已评价",
							Toast.LENGTH_SHORT).show();
					// 该回访记录已有回访结果！！！
					break;

				}
				// Reset for every status, so the submit button works again even after a rejected
				// rating.
				isSubmit = false;
			}

			@Override
			public void onFail(Object reult) {
				isSubmit = false;
			}
		};
		ah1.execute();
	}

	/**
	 * Makes onResume restore the draft only on the first resume, so returning to this screen does
	 * not overwrite text typed since.
	 */
	private boolean draftRestored = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (draftRestored)
			return;
		draftRestored = true;
		replyContent = sp.getString("replyContent", "");
		if (!TextUtils.isEmpty(replyContent)) {
			et_callback_info.setText(replyContent);
		}
		// A stored 0 leaves both icons unselected, and submission stays blocked until a choice is
		// made.
		satisfied = sp.getInt("satisfied", 0);
		if(satisfied == 1){
			iv_callback_agree.setSelected(true);
			iv_callback_disagree.setSelected(false);
		}else if(satisfied == 2){
			iv_callback_agree.setSelected(false);
			iv_callback_disagree.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			// 返回
			finish();
			break;
		case R.id.tv_callback_event:
			// 提交按钮
			// 发送数据
			if (isSubmit)
				Toast.makeText(this, "正在提交", Toast.LENGTH_SHORT).show();
			else {
				// The stored draft is cleared before the request is sent, whatever the outcome of
				// the request.
				if (satisfied != 0) {
					sp.addOrModify("replyContent", "");// 先设置为空
					sp.addOrModifyInt("satisfied", 0);// 先设置为空
					
					// The text is reread at click time so the latest typing is what gets sent.
					replyContent = et_callback_info.getText().toString().trim();
					sendData();
				} else {
					Toast.makeText(this, "您还未评价满意度", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.tv_callback_wait:
			// 稍后回复
			replyContent = et_callback_info.getText().toString().trim();
			// Saves the reply text and the choice, so the next opening of this screen restores
			// them in onResume.
			sp.addOrModify("replyContent", replyContent);
			sp.addOrModifyInt("satisfied", satisfied);
			finish();
			break;
		case R.id.tv_callback_back:
			// 清空暂存的回复后返回
			sp.addOrModify("replyContent", "");
			sp.addOrModifyInt("satisfied", 0);
			finish();
			break;
		case R.id.ll_callback_agree:
			// 明显同意
			iv_callback_agree.setSelected(true);
			iv_callback_disagree.setSelected(false);
			// The icon selection always mirrors satisfied: agree sets 1 and disagree sets 2, and
			// each deselects the other icon.
			satisfied = 1;
			break;
		case R.id.ll_callback_disagree:
			// 明显不同意
			iv_callback_agree.setSelected(false);
			iv_callback_disagree.setSelected(true);
			satisfied = 2;
			break;
		default:
			break;
		}
	}
}
