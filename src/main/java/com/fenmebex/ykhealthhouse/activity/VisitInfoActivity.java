/*
 * Shows one patient's follow-up visit record. Stored credentials plus the intent's visitPatientId
 * and studioOrCenterId are sent as the "mobileVisitRecordResult" request every time the screen
 * resumes. The reply's visitInfo fills the expert header, and its visitRecords list feeds
 * MyAdapter, which formats each row by its visitWay code. init must run before getDatas because it
 * fills the request fields, and initView must run before onResume because getDatas and its
 * callbacks use the views it looks up.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回访信息
 */
public class VisitInfoActivity extends Activity {

	// 用户名
	private String userName;
	// 密码
	private String pwd;
	// SharedPreferences存储用户名和密码
	private SharedPreferencesUtil sp;
	// 专家名
	private TextView expertName;
	// 科室名
	private TextView deptName;
	// 专家级别
	private TextView levelStr;
	// 机构名
	private TextView orgName;
	// 展示无数据
	private Button empty;
	private ViewStub vsLoadView;
	private ListView listView;
	// 请求参数字段
	private String visitPatientId;
	private String studioOrCenterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_info);
		init();
		initView();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// sharepreferce中用户名密码
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// If Decrypt returns null, pwd stays null and the request map then carries a null pwd.
		String sppwd = sp.getString("pwd", "");
		byte[] decrypt = Encryption.Decrypt(sppwd);
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName", "");
		// A missing extra gives null from getStringExtra, and that null is put into the request
		// map unchanged.
		visitPatientId = getIntent().getStringExtra("visitPatientId");
		studioOrCenterId = getIntent().getStringExtra("studioOrCenterId");
	}

	private void initView() {
		expertName = (TextView) findViewById(R.id.expertName);
		levelStr = (TextView) findViewById(R.id.levelStr);
		deptName = (TextView) findViewById(R.id.deptName);
		orgName = (TextView) findViewById(R.id.orgName);
		empty = (Button) findViewById(R.id.empty);
		listView = (ListView) findViewById(R.id.listView);
		vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
		// An uninflated stub reports not shown, so it is inflated here; after inflation
		// ViewStub.setVisibility forwards to the inflated layout, which is how getDatas and its
		// callbacks show and hide the loading view.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}

		findViewById(R.id.ib_common_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the records each time the screen
		// returns to the front, for example after coming back from CallbackQuestActivity.
		getDatas();
	}

	private void getDatas() {
		// Reset to the loading state; each callback path below hides the stub again.
		empty.setVisibility(View.GONE);
		vsLoadView.setVisibility(View.VISIBLE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("visitPatientId", visitPatientId);
		map.put("studioOrCenterId", studioOrCenterId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileVisitRecordResult", parm, 1) {

			@Override
			public void onFail(Object reult) {
				empty.setVisibility(View.VISIBLE);
				vsLoadView.setVisibility(View.GONE);
				empty.setText(R.string.net_canot_touse);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				// Only a statu value equal to the string "1" counts as success; any other reply,
				// including a null map, shows the fetch-failure text.
				if (map != null && "1".equals(map.get("statu"))) {
					HashMap<String, String> visitInfo = (HashMap<String, String>) map.get("visitInfo");
					if (visitInfo != null) {
						expertName.setText(stringChat(visitInfo.get("expertName")));
						deptName.setText(stringChat(visitInfo.get("deptName")));
						orgName.setText(stringChat(visitInfo.get("orgName")));
						levelStr.setText(stringChat(visitInfo.get("levelStr")));

						// visitRecords may be null; MyAdapter substitutes an empty list, so the
						// list then simply shows no rows.
						ArrayList<HashMap<String, Object>> visitRecords = (ArrayList<HashMap<String, Object>>) map.get("visitRecords");
						listView.setAdapter(new MyAdapter(visitRecords));
					} else {
						empty.setText("获取回访信息失败");
						empty.setVisibility(View.VISIBLE);
					}
				} else {
					empty.setVisibility(View.VISIBLE);
					empty.setText(R.string.failtoget_data_fromenet);
				}
				// Runs after every success branch, so the loading view never stays up once a reply
				// arrives.
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}

	/**
	 * Maps both null and the literal text "null" to an empty string and returns anything else as
	 * is, e.g. stringChat("null") gives "" while stringChat("3") gives "3".
	 */
	private String stringChat(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		} else {
			return str;
		}
	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> list;

		public MyAdapter(ArrayList<HashMap<String, Object>> list) {
			super();
			// Replacing null with an empty list keeps getCount and get from throwing.
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<HashMap<String, Object>>();
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tag tag = null;
			// Rows are recycled: a reused convertView carries its Tag holder, so findViewById runs
			// only once per inflated row.
			if (convertView != null) {
				tag = (Tag) convertView.getTag();
			} else {
				convertView = View.inflate(VisitInfoActivity.this, R.layout.visit_info_item, null);
				tag = new Tag();
				tag.btn_xq = convertView.findViewById(R.id.btn_xq);
				tag.time = (TextView) convertView.findViewById(R.id.time);
				tag.type = (TextView) convertView.findViewById(R.id.type);
				tag.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

				convertView.setTag(tag);
			}
			HashMap<String, Object> map = list.get(position);
			String time = stringChat((String) map.get("visitTime"));
			String isRead = stringChat((String) map.get("isRead"));// <!--是否阅读
																	// 1是，0否-->
			String visitWay = stringChat((String) map.get("visitWay"));
			final String recordId = stringChat((String) map.get("recordId"));
			tag.time.setText(time);

			// Because rows are recycled, the button and comment are reset before each branch;
			// otherwise a questionnaire row's detail button could reappear on a reused row of
			// another type.
			tag.btn_xq.setVisibility(View.GONE);
			tag.tv_comment.setVisibility(View.VISIBLE);
			if ("0".equals(visitWay)) {
				tag.type.setText("回访成功");
				String replyEvalStr = stringChat((String) map.get("replyEvalStr"));
				// The evaluation text is appended after a tab only when it is non-empty.
				if (!TextUtils.isEmpty(replyEvalStr)) {
					tag.type.append("\t" + replyEvalStr);
				}
				tag.tv_comment.setText("评价：" + stringChat((String) map.get("replyContent")));
			} else if ("1".equals(visitWay)) {
				// 信息回访
				tag.type.setText("信息回访");
				// Read state is shown only when isRead is present: "1" appends 已阅读 and any other
				// non-empty value appends 未阅读.
				if (!TextUtils.isEmpty(isRead)) {
					if ("1".equals(isRead)) {
						tag.type.append("\t已阅读");
					} else {
						tag.type.append("\t未阅读");
					}
				}
				tag.tv_comment.setText("内容：" + stringChat((String) map.get("visitContent")));
			} else if ("3".equals(visitWay)) { // 音频回访
				tag.type.setText("音频回访");
				String content = "";
				ArrayList<HashMap<String, String>> voiceDetail = (ArrayList<HashMap<String, String>>) map.get("voiceDetail");
				// Builds one line per voice entry, and the duration wins over the status text. For
				// example, entry one with startTime A and visitTimeSecond 30, and entry two with
				// startTime B, no duration and statuStr S, give "开始：A\t时长：30\r\n开始：B\tS".
				for (int i = 0; i < voiceDetail.size(); i++) {
					HashMap<String, String> m = voiceDetail.get(i);
					String startTime = stringChat(m.get("startTime"));
					content += "开始：" + startTime;
					String visitTimeSecond = stringChat(m.get("visitTimeSecond"));
					if (!TextUtils.isEmpty(visitTimeSecond)) {
						content += "\t时长：" + visitTimeSecond;
					} else {
						String statuStr = stringChat(m.get("statuStr"));
						if (!TextUtils.isEmpty(statuStr)) {
							content += "\t" + statuStr;
						}
					}
					// The line break goes only between entries, so the text has no trailing break.
					if (i != (voiceDetail.size() - 1)) {
						content += "\r\n";
					}
				}
				tag.tv_comment.setText(content);
			} else if ("4".equals(visitWay)) {
				// 问卷回访
				tag.type.setText("问卷回访");
				if (!TextUtils.isEmpty(isRead)) {
					if ("1".equals(isRead)) {
						tag.type.append("\t已阅读");
					} else {
						tag.type.append("\t未阅读");
					}
				}
				String questName = stringChat((String) map.get("questName"));
				tag.tv_comment.setText("问卷《" + questName + "》");

				tag.btn_xq.setVisibility(View.VISIBLE);
				// recordId is final so the listener keeps this row's id; setting a new listener on
				// each bind replaces the one left on a recycled row.
				tag.btn_xq.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VisitInfoActivity.this, CallbackQuestActivity.class);
						intent.putExtra("visitRecordId", recordId);
						intent.putExtra("flag", "VisitInfoActivity");
						startActivity(intent);
					}
				});
			} else if ("5".equals(visitWay)) {

				tag.type.setText("电话回访");
				String phoneStatus = stringChat((String) map.get("phoneStatus"));// <!--接电话状态-->
				String phoneStatuStr = stringChat((String) map.get("phoneStatuStr"));
				if (!TextUtils.isEmpty(phoneStatuStr)) {
					tag.type.append("\t" + phoneStatuStr);
				}
				// Only phoneStatus "9" shows a comment line with the phone follow-up's content;
				// every other status hides the comment.
				if ("9".equals(phoneStatus)) {
					String telPhoneWay = stringChat((String) map.get("telPhoneWay"));// <!--电话回访方式
																						// 1信息2问卷-->
					if ("1".equals(telPhoneWay)) {
						String telPhoneConetnt = stringChat((String) map.get("telPhoneConetnt"));
						tag.tv_comment.setText("信息回访\t内容：" + telPhoneConetnt);
					} else if ("2".equals(telPhoneWay)) {
						String telPhoneQuestName = stringChat((String) map.get("telPhoneQuestName"));
						tag.tv_comment.setText("问卷回访 \t问卷：《" + telPhoneQuestName + "》");
						tag.btn_xq.setVisibility(View.VISIBLE);
						tag.btn_xq.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(VisitInfoActivity.this, CallbackQuestActivity.class);
								intent.putExtra("visitRecordId", recordId);
								intent.putExtra("flag", "VisitInfoActivity");
								startActivity(intent);
							}
						});
					}
				}else{
					tag.tv_comment.setVisibility(View.GONE);
				}

			}
			return convertView;
		}
	}

	/**
	 * Per-row view holder stored as the row's tag, so getView can rebind a recycled row without
	 * new lookups.
	 */
	private class Tag {
		public TextView time;
		public TextView type;
		public TextView tv_comment;
		public View btn_xq;// 详情
	}

}
