/*
 * Builds and submits a follow-up questionnaire for the visit record id passed in the launching
 * Intent. onCreate reads the stored credentials, wires the fixed buttons, then requests the
 * questionnaire. On success, the header, question titles and option widgets are appended to one
 * LinearLayout, and each question's input views are kept in answerView by question id. Submitting
 * walks the questions in order, turns checked options and typed text into result rows, and posts
 * them with the shared answer map, which already holds recordId and questId. When the record is
 * already answered, or the caller's flag says so, inputs are disabled and the bottom submit bar is
 * hidden.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 回访问券页面的填写
 */
public class CallbackQuestActivity extends Activity {
	/**
	 * Set while a submission is being checked or sent, so repeated taps do nothing; it is cleared
	 * when validation fails or when the submit request returns.
	 */
	private boolean isSubmit = false;
	private LayoutInflater inflater;
	// 外层LinearLayout
	private LinearLayout listView;
	private Button empty;
	private ViewStub vsLoadView;
	private ArrayList<HashMap<String, Object>> questions;
	/**
	 * Maps a question id to its input views in option order: RadioButtons for type 1, CheckBoxes
	 * for type 2, and a single EditText for type 3; each option view carries its option id as its
	 * tag.
	 */
	private HashMap<String, ArrayList<View>> answerView;
	/**
	 * Request body for the submit call, filled in stages: recordId in init, questId when the
	 * header loads, and the rest in submitData.
	 */
	private HashMap<String, Object> answer;
	private String userName, pwd, visitQuestId;
	// 是否是记录
	private boolean isAnswer;
	private SharedPreferencesUtil sp;
	// 底部的提交
	private View commonBottom;
	// 问卷的标题
	private View questHand;
	// 是否满意1、满意 2不满意
	private String satisfied = "1";
	//回访评价
	private EditText et_callback_info;

	/**
	 * init must run before initView because initView uses the inflater, and initView must run
	 * before initData because the response handler writes into questHand, commonBottom and the
	 * loading views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback_quest);
		init();
		initView();
		initPingjia();
		initData();
	}

	/**
	 * satisfied stays "1" unless the disagree button is tapped; tapping agree sets it back to "1".
	 */
	private void initPingjia() {
		et_callback_info = (EditText) findViewById(R.id.et_callback_info);
		findViewById(R.id.rb_callback_agree).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				satisfied = "1";
			}
		});
		findViewById(R.id.rb_callback_disagree).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				satisfied = "2";
			}
		});
	}
	private void init() {
		isAnswer = false;
		inflater = getLayoutInflater();
		answer = new HashMap<String, Object>();
		sp = SharedPreferencesUtil.getInstance(this);
		answerView = new HashMap<String, ArrayList<View>>();
		questions = new ArrayList<HashMap<String, Object>>();

		userName = sp.getString("userName", "");
		// If decryption returns null, pwd stays null and is sent that way in both requests.
		byte[] bb = Encryption.Decrypt(sp.getString("pwd", ""));
		if (bb != null)
			pwd = new String(bb);

		// 上页面传来的visitRecordId
		visitQuestId = getIntent().getStringExtra("visitRecordId");
		System.out.println(">>>>> " + visitQuestId);
		answer.put("recordId", visitQuestId);
	}

	private void initView() {
		initReturn();
		initSubmit();
		initListView();
		commonBottom = findViewById(R.id.common_bottom);
		// Inflated without a parent so that setListView can add it later as the first row of the
		// list.
		questHand = inflater.inflate(R.layout.quest_hand, null);

		((ScrollView) findViewById(R.id.scrollView))
				.setOnTouchListener(new View.OnTouchListener() {
					float x, y;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							x = event.getX();
							y = event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							float moveX = event.getX();
							float moveY = event.getY();
							// Hides the keyboard once the finger has moved more than 10 px on
							// either axis from the down point; for example, a down at (100,200)
							// followed by a move to (100,215) qualifies.
							if (Math.abs(moveX - x) > 10 || Math.abs(moveY - y) > 10) {
								UIHelper.hideKeyboard(CallbackQuestActivity.this, getCurrentFocus());
							}
							break;
						}
						// Returning false leaves the event to the ScrollView, so scrolling still
						// works.
						return false;
					}
				});
	}

	private void initSubmit() {
		findViewById(R.id.tv_callback_event).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignores taps while an earlier submit is still being checked or sent.
						if (!isSubmit)
							submit();
					}
				});
	}

	private void initReturn() {
		// Both the header back button and the wait text close the page without saving anything.
		View.OnClickListener returnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.ib_common_return).setOnClickListener(returnListener);
		findViewById(R.id.tv_callback_wait).setOnClickListener(returnListener);
	}

	private void initListView() {
		empty = (Button) findViewById(R.id.empty);
		listView = (LinearLayout) findViewById(R.id.listView);

		this.vsLoadView = ((ViewStub) findViewById(R.id.vs_loadView));
		// The stub is inflated only if not yet shown; the loading view then stays visible and the
		// empty/error button stays hidden until the request returns.
		if (!this.vsLoadView.isShown()) {
			this.vsLoadView.inflate();
		}
		empty.setVisibility(View.GONE);
		vsLoadView.setVisibility(View.VISIBLE);
	}

	/**
	 * 首先加载问卷标题与问题与问题选项
	 */
	private void initData() {
		// The request needs the stored user name and password plus the record id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("recordId", visitQuestId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);

		new AsyncHttp("mobileVisitQuestView", parm, 0) {

			@Override
			public void onFail(Object reult) {
				vsLoadView.setVisibility(View.GONE);
				empty.setText("网络服务不可用");
				empty.setVisibility(View.VISIBLE);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> map = (Map<String, Object>) reult;
				// Only status "1" builds the form; any other status shows the request-failed text
				// and leaves the form empty.
				if ("1".equals(map.get("statu"))) {
					// 问卷标题，按钮，描述
					initQuestHand((HashMap<String, String>) map.get("questInfo"));
					// 问卷问题与选项
					ArrayList<HashMap<String, Object>> quests = (ArrayList<HashMap<String, Object>>) map
							.get("questions");
					questions.clear();
					if (quests != null && quests.size() > 0) {
						questions.addAll(quests);
					}
					setListView();
				} else {
					empty.setText("网络请求失败");
					empty.setVisibility(View.VISIBLE);
				}
				// The loading view is hidden on both branches.
				vsLoadView.setVisibility(View.GONE);

			}

		}.execute();

	}

	/**
	 * Must run before setListView, because it sets isAnswer, which decides whether the widgets
	 * created there are enabled.
	 */
	private void initQuestHand(HashMap<String, String> questInfo) {
		TextView questName = (TextView) questHand
				.findViewById(R.id.questName);
		TextView questDesc = (TextView) questHand
				.findViewById(R.id.questDesc);

		questName.setText(questInfo.get("questName"));
		questDesc.setText("\t\t" + questInfo.get("questDesc"));
		answer.put("questId", questInfo.get("questId"));

		// Read-only mode applies when the server marks the questionnaire answered with "1" or the
		// launching screen passes flag "VisitInfoActivity"; either case hides the submit bar.
		isAnswer = "1".equals(questInfo.get("isAnswer"));
		if("VisitInfoActivity".equals(getIntent().getStringExtra("flag"))) {
			isAnswer = true;
		}
		if (isAnswer) {
			commonBottom.setVisibility(View.GONE);
		} else {
			commonBottom.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	private void setListView() {
		// Appends without clearing the layout, so the form is built from a single loaded response.
		listView.addView(questHand);
		// 加载问卷问题
		int pos = 0;
		// pos counts every question, including ones of an unknown type, so the displayed numbers
		// can skip.
		for (HashMap<String, Object> map : questions) {
			// 问题编号
			pos++;
			String questionId = (String) map.get("questionId");
			// 问题类型
			String questionType = (String) map.get("questionType");

			// 记录的作答内容
			String answerContent = (String) map.get("answerContent");
			// 标题
			String questionTitie = (String) map.get("questionTitie");
			// 选择项
			ArrayList<HashMap<String, String>> options = (ArrayList<HashMap<String, String>>) map
					.get("options");
			// Type "1" is single choice, "2" is multiple choice and "3" is free text; any other
			// type gets no title, no inputs and no answerView entry.
			if ("1".equals(questionType)) {
				questionTitie = pos + "、" + questionTitie + "（单选）";
				TextView tv = createTextView(questionTitie);
				listView.addView(tv);

				if (options != null && options.size() > 0) {
					initRadioButton(options, questionId);
				}

			} else if ("2".equals(questionType)) {
				questionTitie = pos + "、" + questionTitie + "（多选）";
				TextView tv = createTextView(questionTitie);
				listView.addView(tv);
				if (options != null && options.size() > 0) {
					initCheckBox(options, questionId);
				}
			} else if ("3".equals(questionType)) {
				questionTitie = pos + "、" + questionTitie + "（问答）";
				TextView tv = createTextView(questionTitie);
				listView.addView(tv);

				// answerContent holds a previously saved answer; it is shown only when it is not
				// empty and not the literal string "null".
				EditText et = createEditText(answerContent);
				listView.addView(et);

				ArrayList<View> list = new ArrayList<View>();
				list.add(et);
				answerView.put(questionId, list);
			}
		}
	}

	private TextView createTextView(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(15);
		tv.setTextColor(0xff666666);
		int lr = DensityUtil.dp2px(this, 10f);
		tv.setPadding(lr, 0, lr, 0);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private EditText createEditText(String text) {
		EditText et = new EditText(this);
		et.setTextSize(13);
		et.setHint("请输入您的回答");
		et.setTextColor(0xff666666);
		et.setGravity(Gravity.CENTER_VERTICAL);
		// All sizes derive from one 5 dp unit: if that unit is 10 px, padding is 20 px sideways
		// and 10 px vertically, and margins are 10 px on top, 40 px left and right, and 20 px at
		// the bottom.
		int top = DensityUtil.dp2px(this, 5f);
		et.setPadding(top * 2, top, top * 2, top);
		et.setBackgroundResource(R.drawable.dialog_area_list);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = top;
		params.leftMargin = top * 4;
		params.rightMargin = top * 4;
		params.bottomMargin = top * 2;
		et.setLayoutParams(params);
		// A saved answer is prefilled; otherwise only the hint shows.
		if (!TextUtils.isEmpty(text) && !"null".equals(text)) {
			et.setText(text);
		}
		if (isAnswer) {
			et.setEnabled(false);
		} else {
			et.setEnabled(true);
		}
		return et;
	}

	private CheckBox createCheckBox() {
		CheckBox cb = (CheckBox) inflater.inflate(R.layout.quest_check, null);
		cb.setVisibility(View.VISIBLE);
		return cb;
	}

	/**
	 * CheckBox配置
	 * 
	 * @param options
	 */
	private void initCheckBox(ArrayList<HashMap<String, String>> options,
			String questionId) {
		// Each box is inflated separately and added straight to the outer layout, so boxes are
		// independent and any number can be checked.
		int lr = DensityUtil.dp2px(this, 20f);
		ArrayList<View> list = new ArrayList<View>();
		for (HashMap<String, String> option : options) {
			CheckBox cb = createCheckBox();
			cb.setPadding(lr, 0, lr, 0);

			String optionId = option.get("optionId");
			String isChecked = option.get("isChecked");
			String optionContent = option.get("optionContent");

			// The tag carries the option id that submit reads back.
			cb.setTag(optionId);
			cb.setText(optionContent);
			cb.setVisibility(View.VISIBLE);
			cb.setChecked("1".equals(isChecked));
			if (isAnswer) {
				cb.setEnabled(false);
			} else {
				cb.setEnabled(true);
			}
			list.add(cb);
			listView.addView(cb);
		}
		answerView.put(questionId, list);
	}

	private RadioButton createRadioButton() {
		RadioButton rb = (RadioButton) inflater
				.inflate(R.layout.quest_radio, null);
		rb.setVisibility(View.VISIBLE);
		return rb;
	}

	/**
	 * RadioButton配置
	 * 
	 * @param options
	 */
	private void initRadioButton(ArrayList<HashMap<String, String>> options,
			String questionId) {
		ArrayList<View> list = new ArrayList<View>();
		// Buttons are added directly to the RadioGroup so that only one stays checked at a time;
		// the group, not each button, goes into the outer layout.
		RadioGroup rg = new RadioGroup(this);
		int lr = DensityUtil.dp2px(this, 20f);
		rg.setPadding(lr, 0, lr, lr / 2);
		rg.setOrientation(LinearLayout.VERTICAL);
		rg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		for (HashMap<String, String> option : options) {
			RadioButton rb = createRadioButton();
			String optionId = option.get("optionId");
			String isChecked = option.get("isChecked");
			String optionContent = option.get("optionContent");

			rb.setTag(optionId);
			rb.setText(optionContent);
			rb.setVisibility(View.VISIBLE);
			// Preselects the option the server marked with isChecked "1".
			rb.setChecked("1".equals(isChecked));
			if (isAnswer) {
				rb.setEnabled(false);
			} else {
				rb.setEnabled(true);
			}
			list.add(rb);
			rg.addView(rb);
		}
		listView.addView(rg);
		answerView.put(questionId, list);
	}

	/**
	 * 提交
	 */
	private void submit() {
		this.isSubmit = true;
		boolean isAns = false;
		// 收起键盘
		UIHelper.hideKeyboard(this, getCurrentFocus());
		ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		// Questions are checked in display order, and the loop stops at the first unanswered one,
		// so a single unanswered question blocks the whole submission.
		for (int i = 0; i < questions.size(); i++) {

			HashMap<String, Object> map = questions.get(i);
			// 问题编号
			String questionId = (String) map.get("questionId");
			// 问题类型
			String questionType = (String) map.get("questionType");

			HashMap<String, String> m;

			isAns = false;
			ArrayList<View> list = answerView.get(questionId);
			// A question with no stored views, such as a choice question with no options or an
			// unknown type, gets an empty list and so counts as unanswered.
			if (list == null)
				list = new ArrayList<View>();
			if ("1".equals(questionType)) {
				// 遍历list
				for (View vi : list) {
					RadioButton rb = (RadioButton) vi;
					if (rb.isChecked()) {
						isAns = true;
						m = new HashMap<String, String>();
						String optionId = (String) rb.getTag();
						m.put("questionId", questionId);
						m.put("optionId", optionId);
						m.put("resultContent", "");
						results.add(m);
						// Only the first checked button is taken, which gives one result row per
						// single-choice question.
						break;
					}
				}

			} else if ("2".equals(questionType)) {
				// Every checked box adds its own row, so three ticks give three rows with the same
				// questionId.
				for (View vi : list) {
					CheckBox cb = (CheckBox) vi;
					if (cb.isChecked()) {
						isAns = true;
						m = new HashMap<String, String>();
						String optionId = (String) cb.getTag();
						m.put("questionId", questionId);
						m.put("optionId", optionId);
						m.put("resultContent", "");
						results.add(m);
					}
				}
			} else if ("3".equals(questionType)) {
				// For type 3, setListView always stores exactly one EditText; text that is empty
				// after trimming counts as unanswered.
				EditText et = (EditText) list.get(0);
				String etext = et.getText().toString().trim();
				if (!TextUtils.isEmpty(etext)) {
					isAns = true;
					m = new HashMap<String, String>();
					m.put("questionId", questionId);
					m.put("optionId", "");
					m.put("resultContent", etext);
					results.add(m);
				}
			}
			// 如果isAns为否就跳出for循环，不执行提交方法
			if (!isAns)
				break;
		}

		// With an empty question list the loop never runs, isAns stays false, and the incomplete
		// message is shown.
		if (!isAns) {
			isSubmit = false;
			Toast.makeText(this, "您还没有完成问卷", Toast.LENGTH_SHORT).show();
		} else {
			submitData(results);
		}
	}

	/**
	 * 提交数据
	 */
	private void submitData(ArrayList<HashMap<String, String>> results) {
		// The satisfaction choice and the free reply are sent with every submit and are not
		// required.
		String replyContent = et_callback_info.getText().toString().trim();
		answer.put("userName", userName);
		answer.put("pwd", pwd);
		answer.put("answerResults", results);
		answer.put("satisfied", satisfied);
		answer.put("replyContent", replyContent);

		MyParcel parm = new MyParcel();
		parm.setMap(answer);

		new AsyncHttp("mobileVisitQuestSubmit", parm, 0) {

			@Override
			public void onFail(Object reult) {
				isSubmit = false;
				Toast.makeText(CallbackQuestActivity.this, "网络服务不可用", Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				// The guard is released on both outcomes; only status "1" closes the page, so
				// after a failure the user can retry.
				isSubmit = false;
				Map<String, Object> map = (Map<String, Object>) reult;
				if ("1".equals(map.get("statu"))) {
					Toast.makeText(CallbackQuestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else
					Toast.makeText(CallbackQuestActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}

		}.execute();
	}

}
