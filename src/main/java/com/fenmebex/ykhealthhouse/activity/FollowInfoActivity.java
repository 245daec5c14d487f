/*
 * Shows a follow-up questionnaire and submits the answers. initData fetches the questionnaire, and
 * setListView builds input views for each question, stored in answerView by question id. In mode
 * "1" only question types 1 to 3 are built (choice and text). In any other mode only type "4"
 * questions are built, each with a playable prompt and, when unanswered, a RecordingView. submit
 * gathers results from those views. Mode "1" posts results at once; other modes first upload each
 * recording on its own thread, and mHandler calls postSubmit after each upload, which posts once
 * every result holds an audio URL.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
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
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.JsonUtils;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.RecordingView;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 问卷信息
 * 
 * @Title: FollowInfoActivity.java
 * @Package com.fenmebex.ykhealthhouse.activity
 */
public class FollowInfoActivity extends Activity {

	private LayoutInflater inflater;
	private TextView titleText;
	private Dialog downloadDialog;
	private View submitView;
	/**
	 * Decrypted in init and sent in plain form with every request, as a form field and as a query
	 * parameter of the upload URL; stays null if decryption returns null.
	 */
	private String pwd;
	private String userName;
	/**
	 * "1" selects the choice/text questionnaire; any other value, including null, selects the
	 * voice questionnaire.
	 */
	private String type;
	private String followId;
	private String questId;
	/**
	 * Set from the server's isAnswer flag in initHand. When true, the submit button is hidden,
	 * inputs are disabled and recorded answers are shown for playback instead of a recorder.
	 */
	private boolean isAnswer;
	/**
	 * Guards against a second submit while one is in progress. Set at the start of submit and
	 * cleared on every failure path or server reply.
	 */
	private boolean isSubmit;
	/**
	 * True only while voice recordings are being uploaded. mHandler shows the failure toast only
	 * while it is set, so only the first failed upload of a batch resets the screen.
	 */
	private boolean isSubto;
	/**
	 * Maps a question id to the views holding its answer: the option buttons, the single EditText
	 * or the single RecordingView. submit reads answers back from these.
	 */
	private Map<String, List<View>> answerView;
	private List<Map<String, Object>> questions;

	/**
	 * One map per answer item with questionId, optionId and resultContent. Voice answers also
	 * carry pathUri and recordTime until their upload writes the returned URL into resultContent.
	 */
	private List<Map<String, String>> results = new ArrayList<>();

	private ViewStub vsLoadView;
	private Button empty;
	private LinearLayout listView;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback_quest);
		// init must run before initView and getIntentData, because those use inflater, answerView
		// and the credentials it loads.
		init();
		initView();
		getIntentData(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reuses this screen: it reloads the questionnaire for the new followId and
		// mode.
		getIntentData(intent);
	}

	private void getIntentData(Intent i) {
		this.type = i.getStringExtra("type");
		this.followId = i.getStringExtra("followId");
		if ("1".equals(type)) {
			titleText.setText("即时随访");
		} else {
			titleText.setText("语音随访");
		}
		initData();
	}

	private void init() {
		mActivity = this;
		isSubto = false;
		isSubmit = false;
		isAnswer = false;
		inflater = getLayoutInflater();
		answerView = new HashMap<String, List<View>>();
		questions = new ArrayList<Map<String, Object>>();
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		byte[] decrypted = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypted != null) {
			pwd = new String(decrypted);
		}
	}

	private void initView() {
		initReturn();
		initSubmit();
		initListView();
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			float x;
			float y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float x_ = event.getX();
					float y_ = event.getY();
					// Hides the keyboard once a drag moves more than 10 pixels on either axis. For
					// example, a down at (100,200) and a move to (105,215) gives dy 15 and hides
					// it. Returning false lets the ScrollView still handle the scroll.
					if (Math.abs(x_ - x) > 10 || Math.abs(y_ - y) > 10) {
						UIHelper.hideKeyboard(mActivity, getCurrentFocus());
					}
					break;
				}
				return false;
			}
		});
	}

	private void initReturn() {
		findViewById(R.id.common_bottom).setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.tv_common_title_text);
		findViewById(R.id.ib_common_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initSubmit() {
		submitView = findViewById(R.id.tv_submit);
		submitView.setVisibility(View.VISIBLE);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while a submission is running, so a result list is not built and
				// sent twice.
				if (!isSubmit) {
					submit();
				}
			}
		});
	}

	private void dismissDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
	}

	private void submit() {
		downloadDialog = new DownloadDialog(this, "正在提交...");
		downloadDialog.show();
		// Cleared first so repeated attempts after a failure don't stack old answers on top of new
		// ones.
		results.clear();
		isSubmit = true;
		boolean isAns = false;
		UIHelper.hideKeyboard(this, getCurrentFocus());
		for (Map<String, Object> map : questions) {
			String questionId = (String) map.get("questionId");
			String questionType = (String) map.get("questionType");
			List<View> list = answerView.get(questionId);
			// Reset for each question. The loop stops at the first unanswered one, so isAns after
			// the loop is true only if every question in the list was answered. An empty questions
			// list leaves it false, and the toast is shown.
			isAns = false;
			if ("1".equals(questionType)) {
				// Radio buttons of one group: only the first checked option is recorded, then the
				// loop stops.
				for (View vi : list) {
					RadioButton rb = (RadioButton) vi;
					if (rb.isChecked()) {
						isAns = true;
						HashMap<String, String> m = new HashMap<String, String>();
						String optionId = (String) rb.getTag();
						m.put("questionId", questionId);
						m.put("optionId", optionId);
						m.put("resultContent", "");
						results.add(m);
						break;
					}
				}
			} else if ("2".equals(questionType)) {
				// Check boxes add one result per checked option. For example, options A and C
				// checked gives two entries with the same questionId.
				for (View vi : list) {
					CheckBox cb = (CheckBox) vi;
					if (cb.isChecked()) {
						isAns = true;
						HashMap<String, String> m = new HashMap<String, String>();
						String optionId = (String) cb.getTag();
						m.put("questionId", questionId);
						m.put("optionId", optionId);
						m.put("resultContent", "");
						results.add(m);
					}
				}
			} else if ("3".equals(questionType)) {
				EditText et = (EditText) list.get(0);
				String etext = et.getText().toString().trim();
				if (!TextUtils.isEmpty(etext)) {
					isAns = true;
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("questionId", questionId);
					m.put("optionId", "");
					m.put("resultContent", etext);
					results.add(m);
				}
			} else if (!"1".equals(type)) {
				for (View v : list) {
					RecordingView rv = (RecordingView) v;
					String time = rv.getTime();
					// A recording counts as an answer only when its reported time is non-empty and
					// not "0".
					if (!TextUtils.isEmpty(time) && !"0".equals(time)) {
						isAns = true;
						HashMap<String, String> m = new HashMap<String, String>();
						m.put("questionId", questionId);
						m.put("optionId", "");
						m.put("resultContent", "");
						m.put("pathUri", rv.getPathUri());
						m.put("recordTime", time);
						results.add(m);
					}
				}
			}
			if (!isAns) {
				break;
			}
		}
		if (!isAns) {
			dismissDialog();
			isSubmit = false;
			Toast.makeText(this, "您还没有完成问卷", Toast.LENGTH_SHORT).show();
		} else {
			if ("1".equals(type)) {
				submitData();
			} else {
				isSubto = true;
				String url = APIUtils.getIpAddress();
				// Credentials are URI-encoded, so characters such as & or = in them don't break
				// the query string.
				url += "uploadAudio?userName=" + Uri.encode(userName) + "&pwd=" + Uri.encode(pwd)
						+ "&bizType=2";
				// Starts one upload per voice result. Each one reports back through mHandler, and
				// submission waits in postSubmit until all of them have succeeded.
				for (Map<String, String> map : results) {
					upAudioToNet(url, map);
				}
			}
		}
	}

	/**
	 * Called by mHandler after each successful upload. It posts only when no result still has an
	 * empty resultContent. With three recordings, the first two calls return without posting and
	 * the third posts. Clearing isSubto first means a later failure message no longer resets the
	 * screen.
	 */
	private synchronized void postSubmit() {
		if (results.size() > 0) {
			boolean isSub = true;
			for (Map<String, String> map : results) {
				if (TextUtils.isEmpty(map.get("resultContent"))) {
					isSub = false;
					break;
				}
			}
			if (isSub) {
				isSubto = false;
				submitData();
			}
		}
	}

	private void submitData() {
		HashMap<String, Object> answer = new HashMap<String, Object>();
		answer.put("userName", userName);
		answer.put("pwd", pwd);
		answer.put("followId", followId);
		answer.put("questId", questId);
		answer.put("answerResults", results);
		MyParcel parm = new MyParcel();
		parm.setMap(answer);
		// Posts the whole answer set. The server's statu must equal the string "1" for success.
		// Success closes the screen; any other reply or a network failure keeps it open and clears
		// isSubmit so the user can retry.
		new AsyncHttp("mobileFollowQuestSubmit", parm, 0) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				dismissDialog();
				isSubmit = false;
				Map<String, Object> map = (Map<String, Object>) reult;
				Object statu = map.get("statu");
				if ("1".equals(statu)) {
					Toast.makeText(FollowInfoActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(FollowInfoActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(Object reult) {
				dismissDialog();
				isSubmit = false;
				Toast.makeText(FollowInfoActivity.this, "网络服务不可用",
						Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	private void initListView() {
		empty = (Button) findViewById(R.id.empty);
		listView = (LinearLayout) findViewById(R.id.listView);
		vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
		// Inflates the loading layout held by the ViewStub when it is not already shown, then
		// shows it while the first request runs.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		empty.setVisibility(View.GONE);
		vsLoadView.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// Clears views from any earlier load, so a new intent doesn't show two questionnaires.
		// answerView entries are replaced per question id as views are rebuilt.
		listView.removeAllViews();
		empty.setVisibility(View.GONE);
		vsLoadView.setVisibility(View.VISIBLE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("followInfoId", followId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileQuestView", parm, 0) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				Map<String, Object> map = (Map<String, Object>) reult;
				Object objIf = map.get("questInfo");
				Object objQus = map.get("questions");
				Object statu = map.get("statu");
				// The list is built only when statu is "1" and both questInfo and questions are
				// present. Otherwise the empty button shows a request-failure message. The loading
				// view is hidden in both cases.
				if ("1".equals(statu) && objIf != null && objQus != null) {
					initHand((Map<String, String>) objIf);
					questions.clear();
					List<Map<String, Object>> quests = (List<Map<String, Object>>) objQus;
					if (quests != null && quests.size() > 0) {
						questions.addAll(quests);
					}
					setListView();
				} else {
					empty.setText("网络请求失败");
					empty.setVisibility(View.VISIBLE);
				}
				vsLoadView.setVisibility(View.GONE);
			}

			@Override
			public void onFail(Object reult) {
				vsLoadView.setVisibility(View.GONE);
				empty.setText("网络服务不可用");
				empty.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	private void initHand(Map<String, String> questInfo) {
		// The header is added to listView before setListView appends questions, so it is always
		// the first child. It also sets questId and isAnswer, which submitData and the view
		// builders read later.
		View hand = inflater.inflate(R.layout.quest_hand, null);
		TextView time = (TextView) hand.findViewById(R.id.time);
		TextView questName = (TextView) hand.findViewById(R.id.questName);
		TextView questDesc = (TextView) hand.findViewById(R.id.questDesc);
		TextView studioName = (TextView) hand.findViewById(R.id.studio_name);
		time.setVisibility(View.VISIBLE);
		questDesc.setVisibility(View.GONE);
		studioName.setVisibility(View.VISIBLE);
		questId = questInfo.get("questId");
		time.setText(questInfo.get("followTime"));
		// The questDesc value fills the questName view, while the questDesc view is hidden.
		questName.setText(questInfo.get("questDesc"));
		studioName.setText("服务医生：" + questInfo.get("doctorName"));
		isAnswer = "1".equals(questInfo.get("isAnswer"));
		if (isAnswer) {
			submitView.setVisibility(View.GONE);
		} else {
			submitView.setVisibility(View.VISIBLE);
		}
		listView.addView(hand);
	}

	@SuppressWarnings("unchecked")
	private void setListView() {
		int pos = 0;
		for (Map<String, Object> map : questions) {
			// pos counts every question in the list, including types the current mode skips. The
			// numbering follows list order; for example, the third entry of type 3 is titled "3、"
			// plus its title plus the 问答 suffix.
			pos++;
			String questionId = (String) map.get("questionId");
			String questionType = (String) map.get("questionType");
			String answerContent = (String) map.get("answerContent");
			String questionTitie = (String) map.get("questionTitie");
			List<Map<String, String>> options = (List<Map<String, String>>) map
					.get("optionList");
			if ("1".equals(type)) {
				String titie = pos + "、" + questionTitie;
				if ("1".equals(questionType)) {
					titie += "（单选）";
					TextView tv = createTextView(titie);
					listView.addView(tv);
					if (options != null && options.size() > 0) {
						initRadioButton(options, questionId);
					}
				} else if ("2".equals(questionType)) {
					titie += "（多选）";
					TextView tv = createTextView(titie);
					listView.addView(tv);
					if (options != null && options.size() > 0) {
						initCheckBox(options, questionId);
					}
				} else if ("3".equals(questionType)) {
					titie += "（问答）";
					TextView tv = createTextView(titie);
					listView.addView(tv);
					EditText et = createEditText(answerContent);
					listView.addView(et);
					List<View> list = new ArrayList<View>();
					list.add(et);
					answerView.put(questionId, list);
				}
			} else {
				// Voice mode shows only type "4" questions. The question itself is a recording
				// whose URL is in questionTitie and is played through createPlayAudio.
				if ("4".equals(questionType)) {
					View audioView = inflater
							.inflate(R.layout.follow_yuying, null);
					View hfAudio = audioView.findViewById(R.id.flhf_audio);
					View wtAudio = audioView.findViewById(R.id.issue_audio);
					TextView titleView = (TextView) audioView
							.findViewById(R.id.title);
					RecordingView recorder = (RecordingView) audioView
							.findViewById(R.id.recorder);
					titleView.setText(pos + "、");
					TextView wt_audio = (TextView) wtAudio
							.findViewById(R.id.tv_audio);
					String recordTime = (String) map.get("recordTime");
					createPlayAudio(wtAudio, wt_audio, questionTitie,
							recordTime);
					// Answered questionnaires show the stored reply recording, from answerContent
					// and answerRecordTime, and register no input views. Otherwise the
					// RecordingView is registered so submit can read its time and file path.
					if (isAnswer) {
						recorder.setVisibility(View.GONE);
						hfAudio.setVisibility(View.VISIBLE);
						TextView hf_audio = (TextView) hfAudio
								.findViewById(R.id.tvhf_audio);
						answerContent = (String) map.get("answerContent");
						recordTime = (String) map.get("answerRecordTime");
						createPlayAudio(hfAudio, hf_audio, answerContent,
								recordTime);
					} else {
						hfAudio.setVisibility(View.GONE);
						recorder.setVisibility(View.VISIBLE);
						List<View> list = new ArrayList<View>();
						list.add(recorder);
						answerView.put(questionId, list);
					}
					listView.addView(audioView);
				}
			}
		}
	}

	private void createPlayAudio(View audioView, TextView tv, String url,
			String time) {
		tv.setText("时长：" + time + "秒");
		// Index 1 of getCompoundDrawables is the top drawable, so the tv layouts must give it an
		// AnimationDrawable on top. It is stopped at once and kept in the view's tag for
		// togglePlayer to start and stop.
		AnimationDrawable ad = (AnimationDrawable) tv.getCompoundDrawables()[1];
		ad.stop();
		// URL and animation are kept as tags on the clickable view rather than in fields, so each
		// audio row keeps its own state.
		audioView.setTag(R.id.url, url);
		audioView.setTag(R.id.auto_focus, ad);
		audioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = (String) view.getTag(R.id.url);
				if (!TextUtils.isEmpty(url)) {
					togglePlayer(url, view);
				}
			}
		});
	}

	private TextView createTextView(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(15);
		tv.setTextColor(0xff666666);
		// 10 dp converted to pixels for the current screen density, used as left and right
		// padding.
		int lr = DensityUtil.dp2px(this, 10);
		tv.setPadding(lr, 0, lr, 0);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lps);
		return tv;
	}

	private void initRadioButton(List<Map<String, String>> options,
			String questionId) {
		List<View> list = new ArrayList<View>();
		// The buttons sit in a RadioGroup so only one can be checked at a time. They are also kept
		// in a separate list because submit reads them from answerView, not from the group.
		RadioGroup rg = new RadioGroup(this);
		int lr = DensityUtil.dp2px(this, 20);
		rg.setPadding(lr, 0, lr, lr / 2);
		rg.setOrientation(RadioGroup.VERTICAL);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rg.setLayoutParams(lps);
		for (Map<String, String> option : options) {
			RadioButton rb = createRadioButton();
			String optionId = option.get("optionId");
			String isChecked = option.get("isChecked");
			String optionContent = option.get("optionContent");
			rb.setTag(optionId);
			rb.setText(optionContent);
			rb.setVisibility(View.VISIBLE);
			// Restores the stored selection from the server, where "1" means checked, and disables
			// input once the questionnaire has been answered.
			rb.setChecked("1".equals(isChecked));
			rb.setEnabled(!isAnswer);
			list.add(rb);
			rg.addView(rb);
		}
		listView.addView(rg);
		answerView.put(questionId, list);
	}

	private RadioButton createRadioButton() {
		RadioButton rb = (RadioButton) inflater.inflate(
				R.layout.quest_radio, null);
		rb.setVisibility(View.VISIBLE);
		return rb;
	}

	private void initCheckBox(List<Map<String, String>> options,
			String questionId) {
		// Check boxes go straight into listView without a container. Only the last one gets a
		// bottom padding of lr/2 (10 dp from the 20 dp base) to separate it from the next
		// question.
		int lr = DensityUtil.dp2px(this, 20);
		List<View> list = new ArrayList<View>();
		for (Map<String, String> option : options) {
			CheckBox cb = createCheckBox();
			cb.setPadding(lr, 0, lr, 0);
			String optionId = option.get("optionId");
			String isChecked = option.get("isChecked");
			String optionContent = option.get("optionContent");
			cb.setTag(optionId);
			cb.setText(optionContent);
			cb.setVisibility(View.VISIBLE);
			cb.setChecked("1".equals(isChecked));
			cb.setEnabled(!isAnswer);
			list.add(cb);
			listView.addView(cb);
		}
		if (list.size() > 0) {
			list.get(list.size() - 1).setPadding(lr, 0, lr, lr / 2);
		}
		answerView.put(questionId, list);
	}

	private CheckBox createCheckBox() {
		CheckBox cb = (CheckBox) inflater.inflate(R.layout.quest_check,
				null);
		cb.setVisibility(View.VISIBLE);
		return cb;
	}

	private EditText createEditText(String text) {
		EditText et = new EditText(this);
		et.setTextSize(13);
		et.setHint("请输入您的回答");
		et.setTextColor(0xff666666);
		et.setGravity(Gravity.CENTER_VERTICAL);
		// All spacing derives from 5 dp: padding is 10 dp horizontal and 5 dp vertical; margins
		// are 5 dp top, 20 dp left and right, and 10 dp bottom.
		int top = DensityUtil.dp2px(this, 5);
		et.setPadding(top * 2, top, top * 2, top);
		et.setBackgroundResource(R.drawable.dialog_area_list);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lps.topMargin = top;
		lps.leftMargin = top * 4;
		lps.rightMargin = top * 4;
		lps.bottomMargin = top * 2;
		et.setLayoutParams(lps);
		// A stored answer is shown only when it is non-empty and not the literal text "null",
		// which can come through from the server data.
		if (!TextUtils.isEmpty(text) && !"null".equals(text)) {
			et.setText(text);
		}
		et.setEnabled(!isAnswer);
		return et;
	}

	/**
	 * The player most recently started, stopped in onDestroy if it is still playing. players holds
	 * every player created so each one can be released there.
	 */
	MediaPlayer current;
	private List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * Each audio view lazily gets its own MediaPlayer, cached in the view's tag, so tapping again
	 * toggles that same player. If it is playing, it stops the animation and the player. Otherwise
	 * it resets, loads the URL and prepares asynchronously; the prepared listener starts playback
	 * and the animation, and the completion listener stops the animation. Errors from setting the
	 * source or preparing are only printed.
	 */
	private synchronized void togglePlayer(String src, final View v) {
		MediaPlayer mPlayer;
		if (v.getTag(R.id.mediaplayer) == null) {
			mPlayer = new MediaPlayer();
			v.setTag(R.id.mediaplayer, mPlayer);
			players.add(mPlayer);
		} else {
			mPlayer = (MediaPlayer) v.getTag(R.id.mediaplayer);
		}
		if (mPlayer.isPlaying()) {
			AnimationDrawable ad = (AnimationDrawable) v.getTag(R.id.auto_focus);
			ad.stop();
			mPlayer.stop();
			mPlayer.reset();
		} else {
			try {
				mPlayer.reset();
				mPlayer.setDataSource(src);
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
						AnimationDrawable ad = (AnimationDrawable) v.getTag(R.id.auto_focus);
						ad.start();
					}
				});
				mPlayer.prepareAsync();
				current = mPlayer;
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						AnimationDrawable ad = (AnimationDrawable) v
								.getTag(R.id.auto_focus);
						ad.stop();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any playing audio before releasing every player this screen created, then empties
		// the list so no released player is used again.
		if (current != null && current.isPlaying()) {
			current.stop();
			current.reset();
		}
		for (MediaPlayer player : players) {
			player.release();
		}
		players.clear();
	}

	/**
	 * A plain progress dialog with no title bar, showing the message passed in. submit creates a
	 * fresh one for each attempt, and dismissDialog closes it.
	 */
	private class DownloadDialog extends Dialog {
		private String tishi;

		public DownloadDialog(Context context, String msg) {
			super(context);
			tishi = msg;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.loading);
			TextView tip = (TextView) findViewById(R.id.loading_content);
			tip.setText(tishi);
			tip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上传录音文件，成功后把返回的音频地址写入resultContent
	 */
	private void upAudioToNet(final String api, final Map<String, String> item) {
		// A result that already has an audio URL from an earlier attempt is not uploaded again. It
		// only signals success, so postSubmit can still run.
		if (!TextUtils.isEmpty(item.get("resultContent"))) {// 录音已经成功上传
			mHandler.sendEmptyMessage(8);
		} else {
			new Thread() {
				@Override
				public void run() {
					String TAG = "upload";
					Log.d(TAG, APIUtils.getNowTims() + " ==> 音频开始上传...");
					long time = System.currentTimeMillis();

					String end = "\r\n";
					String twoHyphens = "--";
					// A random UUID is used as the multipart boundary; the request body is built
					// by hand around it.
					String boundary = UUID.randomUUID().toString();
					HttpURLConnection con = null;
					DataOutputStream ds = null;
					FileInputStream fStream = null;
					InputStream response = null;
					try {
						String newName = "audio.mp3";
						URL url = new URL(api);
						con = (HttpURLConnection) url
								.openConnection();
						/* 允许Input、Output，不使用Cache */
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						/* 设置传送的method=POST */
						con.setRequestMethod("POST");
						/* setRequestProperty */
						con.setRequestProperty("Charset", "UTF-8");
						con.setRequestProperty("Connection", "Keep-Alive");
						con.setRequestProperty("Content-Type",
								"multipart/form-data;boundary=" + boundary);
						/* 设置DataOutputStream */
						ds = new DataOutputStream(
								con.getOutputStream());
						ds.writeBytes(twoHyphens + boundary + end);
						// A single form part named "file1" with the fixed filename "audio.mp3",
						// whatever the recorded file is called. The raw file bytes follow the
						// blank line.
						ds.writeBytes("Content-Disposition: form-data; "
								+ "name=\"file1\";filename=\"" + newName + "\""
								+ end);
						ds.writeBytes(end);

						/* 取得文件的FileInputStream */
						File f = new File(item.get("pathUri"));
						fStream = new FileInputStream(f);
						/* 设置每次写入1024bytes */
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];

						int length = -1;
						/* 从文件读取数据至缓冲区 */
						while ((length = fStream.read(buffer)) != -1) {
							/* 将资料写入DataOutputStream中 */
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						// Closing boundary: two hyphens, the boundary, two more hyphens, then
						// CRLF, which ends the multipart body.
						ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
						/* close streams */
						fStream.close();
						ds.flush();
						ds.close();

						response = con.getInputStream();
						StringBuffer b = new StringBuffer();
						int ch;
						// Each response byte is appended as one char, then the text is parsed as
						// JSON into a string map.
						while ((ch = response.read()) != -1) {
							b.append((char) ch);
						}
						String json = b.toString().trim();
						Map<String, String> map = JsonUtils.jsonToMap(json);
						String statu = map.get("statu");
						if ("1".equals(statu)) {
							String audioRelativeUrl = map
									.get("audioRelativeUrl");
							// On statu "1", the returned relative audio URL is stored into the
							// shared result map. postSubmit later treats a non-empty resultContent
							// as "uploaded".
							item.put("resultContent", audioRelativeUrl);
							mHandler.sendEmptyMessage(8);
							Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时："
									+ (System.currentTimeMillis() - time)
									+ "毫秒 音频上传成功...");
						} else {
							mHandler.sendEmptyMessage(10);
							Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时："
									+ (System.currentTimeMillis() - time)
									+ "毫秒 音频上传失败...");
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(10);
						Log.d(TAG, APIUtils.getNowTims() + " ==> 耗时："
								+ (System.currentTimeMillis() - time)
								+ "毫秒 音频上传失败...");
					} finally {
						// Streams and the connection are closed here whether the upload succeeded
						// or threw. Streams already closed above are closed again without effect.
						closeQuietly(fStream);
						closeQuietly(ds);
						closeQuietly(response);
						if (con != null) {
							con.disconnect();
						}
					}

				}
			}.start();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the thread that created the screen, so upload threads use it to get back to the UI.
	 * Message 8 is sent on upload success (or an already-uploaded item) and triggers postSubmit.
	 * Message 10 is sent on failure and resets the dialog and flags.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				postSubmit();
				break;
			case 10:
				// Only the first failure in an upload batch clears isSubto, so further failures
				// from the same batch don't show more toasts.
				if (isSubto) {
					dismissDialog();
					isSubto = false;
					isSubmit = false;
					Toast.makeText(getApplicationContext(), "提交失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
