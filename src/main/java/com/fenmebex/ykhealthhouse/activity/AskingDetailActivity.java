/*
 * Shows the detail of one consultation and lets the patient add follow-up replies. The
 * consultation and its replies arrive through EventBus as an AskingDetailEvent: the original
 * question fills a header view, and the replies become chat rows in a ListView. A reply is sent
 * either as trimmed text directly, or by uploading a recording or picture through
 * ContinueAskingService with mHandler. The handler's messages then submit the uploaded reference
 * or report failure, and a ContinueAskingEvent triggers a reload of the detail. The flags
 * isAdding, isSubto, isYuyin and the finish states are shared between the click handlers, the
 * Handler and the event callbacks, and they decide which buttons show and whether a new submit is
 * allowed.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.EvaluateDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.AskingListService;
import com.fenmebex.ykhealthhouse.appservice.ContinueAskingService;
import com.fenmebex.ykhealthhouse.event.AskingDetailEvent;
import com.fenmebex.ykhealthhouse.event.ContinueAskingEvent;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.ImageUtilsHead;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.StringUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.RecordingView;
import com.fenmebex.ykhealthhouse.view.photoview.PhotoView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问诊单详情界面
 */
@SuppressLint("HandlerLeak")
public class AskingDetailActivity extends Activity implements
		android.view.View.OnClickListener {

	private ImageButton common_return;
	private TextView tv_evaluate;
	private TextView btn_submit;
	private TextView btn_wenzi;
	private View zxzw;
	private View btn_img;
	private TextView tv_empty;
	private ImageView btn_yuyin;
	private ListView lv_asking_reback;
	private EditText et_asking_continue;
	private RecordingView recorder;
	private MyListAdapter adapter;
	private LayoutInflater inflater;
	private TextView tv_tip;
	private String userName;
	private String pwd;
	private SharedPreferencesUtil sp;
	private final String TAG = getClass().getSimpleName();

	/**
	 * Recordings list handed to the RecordingView in onCreate through setDatas; the voice submit
	 * path reads entry 0, and postConsulation joins the "audioRelativeUrl" of every entry.
	 */
	ArrayList<HashMap<String, Object>> audios_datas = new ArrayList<HashMap<String, Object>>();// 语音
	private boolean isYuyin = false;// 是否语音回复
	/**
	 * Set only while a voice upload is in flight, so that Handler message 10 resets the UI and
	 * postConsulation can clear it once the reply has been submitted.
	 */
	private boolean isSubto = false;
	private boolean isAdding = false; // 是否正在提交的标志
	private boolean isExpertFinish = false;// 问诊已完结
	private boolean isPersonFinish = false;// 病人已评价
	private String studioId;// 回复咨询单时用到的
	private String consultationId;
	/**
	 * Header row of the list: the adapter always returns it at position 0, so the original
	 * question scrolls together with the replies.
	 */
	private View handView;// 详情问诊单

	private TextView issue_time;// 发帖时间
	private TextView issue_desc;// 描述
	private TextView issue_help;// 担忧问题
	private View issue_audio;// 语音按钮
	private View issue_attach;// 附件
	private ImageView issue_img1;// 图1
	private ImageView issue_img2;// 图2
	private ImageView issue_img3;// 图3
	/**
	 * Holds the three header thumbnails in order, so picture i of the consultation is drawn into
	 * issue_imgs[i].
	 */
	ImageView[] issue_imgs = new ImageView[3];//用于循环

	private String jumpMark;// 跳转时的标志
	private boolean isHf = false;// 是否为回复后加载的数据， 如果是就让ListView滚动到底部
	private AskingListService askingListService;// 问诊详情获取
	/**
	 * Replaced by a new instance on every submit or upload; the Handler and the
	 * ContinueAskingEvent callback dismiss whichever instance is current.
	 */
	private DownloadDialog downloadDialog;

	/**
	 * requestTime is stamped when a text reply is sent and getTime when the reply event arrives;
	 * their difference in whole seconds is only written to the log.
	 */
	long requestTime ;
	long getTime;
	/**
	 * Reads the consultation id and credentials from the launching intent, wires the views, and
	 * starts the first detail request; all later screen content comes from the EventBus callbacks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_asking_detail);
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		consultationId = getIntent().getStringExtra("consultationId");
		jumpMark = getIntent().getStringExtra("jumpMark");
		userName = getIntent().getStringExtra("userName");
		pwd = getIntent().getStringExtra("pwd");
		// When the intent carries no user name, both credentials come from shared preferences; the
		// stored password is decrypted first and stays as passed in the intent if Decrypt returns
		// null.
		if(TextUtils.isEmpty(userName)){
			byte[] temp = Encryption.Decrypt(sp.getString("pwd", ""));
			if (temp != null) {
				pwd = new String(temp);
			}
			userName = sp.getString("userName", "");
		}
		// Registration happens before getAskingDetail is called, so the resulting
		// AskingDetailEvent has a subscriber; a failed registration is only logged.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus"
					+ "    error");
		}
		common_return = (ImageButton) findViewById(R.id.ib_common_return);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		((TextView) findViewById(R.id.tv_common_title_text)).setText("咨询详情");
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		lv_asking_reback = (ListView) findViewById(R.id.lv_asking_reback);
		et_asking_continue = (EditText) findViewById(R.id.et_asking_continue);
		btn_yuyin = (ImageView) findViewById(R.id.btn_yuyin);
		btn_wenzi = (TextView) findViewById(R.id.btn_wenzi);
		recorder = (RecordingView) findViewById(R.id.recorder);
		btn_img = findViewById(R.id.btn_img);
		zxzw = findViewById(R.id.ll_zxzw);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		// The header is inflated with no parent because the adapter returns it directly as a list
		// row rather than adding it to a layout.
		inflater = getLayoutInflater();
		handView = inflater.inflate(R.layout.consult_hand, null);

		issue_time = (TextView) handView.findViewById(R.id.issue_time);
		issue_desc = (TextView) handView.findViewById(R.id.issue_desc);
		issue_help = (TextView) handView.findViewById(R.id.issue_get_help);
		issue_audio = handView.findViewById(R.id.issue_audio);
		issue_attach = handView.findViewById(R.id.issue_attach);
		issue_img1 = (ImageView) handView.findViewById(R.id.issue_img1);
		issue_img2 = (ImageView) handView.findViewById(R.id.issue_img2);
		issue_img3 = (ImageView) handView.findViewById(R.id.issue_img3);

		common_return.setOnClickListener(this);
		tv_evaluate.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_yuyin.setOnClickListener(this);
		btn_wenzi.setOnClickListener(this);
		btn_img.setOnClickListener(this);
		recorder.setDatas(audios_datas);
		// Only afterTextChanged does work: it shows a warning above 200 characters and swaps the
		// send button for the picture button whenever the trimmed text becomes empty or non-empty.
		et_asking_continue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The outer emptiness test does not change the result, because the toast depends
				// only on the length being over 200; the length is not enforced here.
				if (TextUtils.isEmpty(s.toString())
						|| (s.toString().length() > 200)) {
					if (s.toString().length() > 200) {
						Toast.makeText(getApplicationContext(), "字数限制200字内",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Trimming means that text containing only spaces still shows the picture button
				// rather than the send button.
				if (StringUtil.isEmpty(s.toString().trim())) {
					btn_submit.setVisibility(View.GONE);
					btn_img.setVisibility(View.VISIBLE);
				} else {
					btn_submit.setVisibility(View.VISIBLE);
					btn_img.setVisibility(View.GONE);
				}
			}
		});
		// The response is not returned; it arrives later in onEvent(AskingDetailEvent).
		askingListService = new AskingListService();
		askingListService.getAskingDetail(userName, pwd, consultationId);

		// Filled after the request is sent, but before any event can be handled on this thread,
		// because the activity is still inside onCreate.
		issue_imgs[0] = issue_img1;
		issue_imgs[1] = issue_img2;
		issue_imgs[2] = issue_img3;
		
		// Opening from a notification sets isHf, so the first loaded detail jumps down the reply
		// list just as a fresh reply does.
		if("NotificationReceiver".equals(jumpMark)){//说明是通知消息
			isHf=true;
		}
		
		// Starting state is text mode: the input box is visible, and the send, back-to-text and
		// recorder controls are hidden until the user types or picks voice.
		btn_submit.setVisibility(View.GONE);
		btn_wenzi.setVisibility(View.GONE);
		recorder.setVisibility(View.GONE);
		et_asking_continue.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据评价与结束状态切换底部的输入区与提示文字
	 * */
	private void initPJView() {
		// Resets the bottom area to the open state first, so that calling this again after a
		// reload never leaves stale visibility behind. If the patient has evaluated, the tip
		// thanks them and hides the evaluate button; if only the doctor has finished, the button
		// stays and the tip asks for an evaluation.
		tv_tip.setVisibility(View.GONE);
		zxzw.setVisibility(View.VISIBLE);
		tv_evaluate.setVisibility(View.VISIBLE);
		if (isPersonFinish || isExpertFinish) {
			zxzw.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
			String str = "\t\t您好！";
			if (isPersonFinish) {
				tv_evaluate.setVisibility(View.GONE);
				str += "感谢您的评价，本次咨询已结束，";
			} else {
				str += "医生已经结束了本次咨询，请您对本次服务进行评价，";
			}

			str += "如有其他问题，您可以发起新的咨询。";
			tv_tip.setText(Html.fromHtml(str));
		}

	}

	/**
	 * 显示评价界面
	 */
	private void showEvaluate() {
		// When the evaluation completes, the detail is fetched again; the resulting
		// AskingDetailEvent updates the finish flags and initPJView then hides the input area.
		new EvaluateDialog(this,userName,pwd,consultationId){
			@Override
			public void onComplete() {
					askingListService.getAskingDetail(userName, pwd,consultationId);
			}
		}.show();
		}

	@Override
	public void onClick(View v) {
		// One listener serves the return, evaluate, send, voice, text and picture buttons, which
		// are told apart by view id.
		switch (v.getId()) {
		case R.id.ib_common_return:
			finish();
			break;
		case R.id.btn_submit:
			// isAdding stays true from the moment a submit starts until a Handler failure message
			// or the ContinueAskingEvent clears it, so repeated taps cannot send twice.
			if (isAdding) {
				Toast.makeText(getApplicationContext(), "正在提交",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (isYuyin) {
				downloadDialog = new DownloadDialog(this, "正在上传音频...");
			} else {
				downloadDialog = new DownloadDialog(this, "回复中...");
			}

			// Voice mode uploads only audios_datas entry 0 to the "uploadAudio" endpoint with
			// bizType=1; the password is URL-encoded with Uri.encode because it is placed in the
			// query string.
			if (isYuyin) {
				if (audios_datas.size() > 0) {
					String url = APIUtils.getIpAddress();
					{
						// isSubto is set before the upload so that a failure message 10 from the
						// Handler knows a voice upload is pending and dismisses the dialog.
						isSubto = true;
						isAdding = true;
						downloadDialog.show();
						ContinueAskingService service = new ContinueAskingService();
						Log.d("upload", APIUtils.getNowTims() + " ==> 音频时长：" + recorder.getDuration() + "毫秒");
						service.upAudioToNet(
								mHandler,
								url + "uploadAudio?userName=" + userName
										+ "&pwd=" + Uri.encode(pwd) + "&bizType=1",
								audios_datas.get(0));
					}
				} else {
					Toast.makeText(getApplicationContext(), "您还没进行录音",
							Toast.LENGTH_SHORT).show();

				}

			} else {
				// The text is trimmed before sending, so only spaces counts as empty and shows the
				// prompt instead of submitting.
				String continueAsking = et_asking_continue.getText().toString()
						.trim();
				if (TextUtils.isEmpty(continueAsking)) {
					Toast.makeText(getApplicationContext(), "您还没有输入内容",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Text replies go straight to submitNewAsking without the Handler, so their
				// outcome arrives only as a ContinueAskingEvent.
				isAdding = true;
				if (!TextUtils.isEmpty(continueAsking)) {
					downloadDialog.show();
					UIHelper.hideKeyboard(this, getCurrentFocus());
					ContinueAskingService service = new ContinueAskingService();
					requestTime = System.currentTimeMillis();
					service.submitNewAsking(userName, pwd, consultationId,
							continueAsking, studioId);
				}
			}
			break;
		// Switches to voice mode: the keyboard and text box are hidden, and the send button is
		// shown right away because a voice submit checks the recordings rather than the text.
		case R.id.btn_yuyin:
			isYuyin = true;
			UIHelper.hideKeyboard(this, getCurrentFocus());
			btn_img.setVisibility(View.GONE);
			btn_yuyin.setVisibility(View.GONE);
			recorder.setVisibility(View.VISIBLE);
			btn_wenzi.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE); 
			et_asking_continue.setVisibility(View.GONE);
			break;
		// Back in text mode, the send button and picture button follow the same trimmed-text rule
		// as the TextWatcher, so the bar matches whatever text was left in the box.
		case R.id.btn_wenzi:
			isYuyin = false;
			recorder.setVisibility(View.GONE);
			btn_wenzi.setVisibility(View.GONE);
			btn_yuyin.setVisibility(View.VISIBLE);
			et_asking_continue.setVisibility(View.VISIBLE);
			if (StringUtil.isEmpty(et_asking_continue.getText().toString()
					.trim())) {
				btn_submit.setVisibility(View.GONE);
				btn_img.setVisibility(View.VISIBLE);
			} else {
				btn_submit.setVisibility(View.VISIBLE);
				btn_img.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_img:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			showImagePickDialog();
			break;
		case R.id.tv_evaluate:
			showEvaluate();
			break;
		default:
			break;
		}
	}

	/**
	 * Called from Handler message 8. It joins every recording's "audioRelativeUrl" with '#'
	 * (entries "a" and "b" give "a#b") and submits them as a reply with type 2.
	 */
	synchronized void postConsulation() {
		StringBuffer audios = new StringBuffer();
		if (audios_datas.size() > 0) {
			for (int i = 0; i <= audios_datas.size() - 1; i++) {

				// If any entry has an empty relative URL, the method returns before anything is
				// submitted.
				if (TextUtils.isEmpty((String) audios_datas.get(i).get(
						"audioRelativeUrl"))) {
					return;
				}
				if (i == 0) {
					audios.append(audios_datas.get(i).get("audioRelativeUrl"));
				} else {
					audios.append("#");
					audios.append(audios_datas.get(i).get("audioRelativeUrl"));
				}
			}
		}
		ContinueAskingService service = new ContinueAskingService();
		service.submitNewAsking(userName, pwd, consultationId,
				audios.toString(), studioId, 2);
		// Cleared once the submit call is made, so a later message 10 no longer treats a voice
		// upload as pending.
		isSubto = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UIHelper.hideKeyboard(this, getCurrentFocus());
	}

	/**
	 * Receives the result messages of the upload calls, which are given this Handler. Message 8
	 * submits the uploaded recordings, 9 submits msg.obj as a reply with type 2 replaced by 3, and
	 * 10 and 11 report a failed submit.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				postConsulation();
				break;
			case 9:
				ContinueAskingService service = new ContinueAskingService();
				service.submitNewAsking(userName, pwd, consultationId, msg.obj
						.toString(), studioId, 3);
				break;
			// Acts only while isSubto is set, so a message 10 arriving after the voice reply was
			// submitted does nothing.
			case 10:
				if (isSubto) {
					isSubto = false;
					isAdding = false;
					downloadDialog.dismiss();
					Toast.makeText(getApplicationContext(), "提交失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Unlike 10, this case always resets isAdding and dismisses the dialog, whatever the
			// mode.
			case 11:
				isAdding = false;
				downloadDialog.dismiss();
				Toast.makeText(getApplicationContext(), "提交失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// -------------------回复问诊后-----------------------------
	public void onEvent(ContinueAskingEvent event) {
		HashMap map = event.getMap();
		
		// Elapsed seconds since the text reply was sent, computed by integer division and only
		// logged.
		getTime = System.currentTimeMillis();
		
		Long m = (getTime - requestTime)/1000;
		Log.d("AskingDetailActivity","================================"+m);
		// A "statu" of "1" means the reply was accepted: the recorder and text box are reset, and
		// the detail is fetched again with isHf set so the list jumps down to the new reply.
		if (map != null && "1".equals(map.get("statu").toString())) {// 说明继续问诊成功
			isHf = true;
			recorder.reload();
			et_asking_continue.setText("");
			askingListService.getAskingDetail(userName, pwd, consultationId);
			Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT)
					.show();
		}else{
			
			Toast.makeText(getApplicationContext(), "回复失败", Toast.LENGTH_SHORT)
			.show();
		}
		
		// Runs on success and failure alike, so the send button works again and the progress
		// dialog is closed whichever way the reply ended.
		isAdding = false;
		if (downloadDialog != null) {
			if (downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
		}
	}

	/**
	 * Fills the header and the reply list from a successful detail response and updates the finish
	 * flags. Any response whose "statu" is not "1" leaves the screen unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public void onEvent(AskingDetailEvent event) {
		HashMap tempMap = event.getMap();
		// 类型，内容，研究室ID, 问题的标题，有没有语音，有没有图片，时间
		if (tempMap != null && (tempMap.get("statu").toString()).equals("1")) {// 状态为1表示成功
			HashMap consultation = (HashMap) tempMap.get("consultation");

			List<Object> replyList = (List<Object>) tempMap.get("replyList");

			String content = (String) consultation.get("content");
			
			 // 以下为结束评价用到的
			 studioId = (String) consultation.get("studioId");
			 // Both flags are compared with the string "1"; any other value, or a missing key,
			 // counts as not finished.
			 this.isExpertFinish = "1".equals(consultation.get("expertFinish"));
			 this.isPersonFinish = "1".equals(consultation.get("personFinish"));
			
			final String help = (String) consultation.get("getHelp");
			final String askTime = (String) consultation.get("askTime");
			
			final ArrayList<String> audios = (ArrayList<String>) consultation.get("audios");
			final ArrayList<String> pics = (ArrayList<String>) consultation.get("pics");
			
			// The audio button stays hidden unless the consultation has at least one recording,
			// and its click hands the URL to togglePlayer.
			if (audios != null && audios.size() > 0) {
				for (int i = 0; i < audios.size(); i++) {
					final String aUrl = audios.get(i);
					issue_audio.setVisibility(View.VISIBLE);
					issue_audio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							togglePlayer(aUrl, view);
						}
					});
				}
			}

			// A server value of the literal text "null" is shown as empty, just like a missing
			// description.
			if (TextUtils.isEmpty(content) || "null".equals(content)) {
				content = "";
			}
			issue_time.setText(askTime);
			issue_desc.setText(content);
			issue_help.setText(help);

			// Each picture loads into the matching header thumbnail, and tapping any thumbnail
			// opens a full-screen dialog with a ViewPager over all of the pictures.
			if (pics != null && pics.size() > 0) {
				for (int i = 0; i < pics.size(); i++) {
					final String pUrl = pics.get(i);
					ImageLoader.getInstance().displayImage(pUrl,
							issue_imgs[i]);
					issue_attach.setVisibility(View.VISIBLE);

					issue_imgs[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							final Dialog dialog = new Dialog(
									AskingDetailActivity.this);
							View vg = LayoutInflater.from(getBaseContext())
									.inflate(R.layout.consult_chat_viewpager,
											null);
							ViewPager vp = (ViewPager) vg
									.findViewById(R.id.vp_attach);
							vp.setAdapter(new MyPagerAdapter(pics));
							Button del = (Button) vg.findViewById(R.id.item_del);
							del.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
							dialog.setContentView(vg);
							Window win = dialog.getWindow();
							// Removing the decor padding and setting both layout dimensions to
							// MATCH_PARENT lets the dialog fill the screen; the item_del button
							// dismisses it.
							win.getDecorView().setPadding(0, 0, 0, 0);
							WindowManager.LayoutParams lp = win.getAttributes();
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.MATCH_PARENT;
							win.setAttributes(lp);
							dialog.show();
						}
					});
				}
			}
			// A new adapter is built on every reload, so the list always matches the latest
			// replyList from the server.
			adapter = new MyListAdapter(replyList);
			lv_asking_reback.setAdapter(adapter);
			
			// isHf is consumed here, so only the load that follows a reply or a notification jump
			// moves the list; later reloads leave the scroll position alone.
			if (isHf) {
				lv_asking_reback.setSelection(130);
				isHf = false;
			}
			// 主要是处理评价点完之后的界面
			initPJView();

		}
	}

	/**
	 * 没有专家回复时显示的界面
	 */
	private TextView tvEmpty() {
		// Created lazily, then reused as the placeholder row at position 1 when there are no
		// replies; its height is 200dp converted to pixels.
		if (tv_empty == null) {
			tv_empty = new TextView(this);
			tv_empty.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 200)));
			tv_empty.setGravity(Gravity.CENTER);
			tv_empty.setText("暂时还没有医生给您回复。");
		}
		return tv_empty;
	}

	/**
	 * Row 0 is always the header view and row i shows reply i-1. A null reply list is replaced by
	 * an empty one, so getCount never sees null.
	 */
	class MyListAdapter extends BaseAdapter {
		List<Object> replyList = new ArrayList<Object>();

		public MyListAdapter(List<Object> replyList) {
			if (replyList != null) {
				this.replyList = replyList;
			}
		}

		@Override
		public int getCount() {
			// Always counts the header; with no replies it adds the empty-state row, giving 2, and
			// otherwise n replies give n+1 rows.
			return replyList.size() == 0 ? 2 : replyList.size() + 1;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (position == 0) {
				return handView;
			} else if (replyList.size() == 0 && position == 1) {
				return tvEmpty();
			} else {
				ViewHolder holder;
				// The header view is excluded from reuse so that it is never rebound as a chat
				// row; any other recycled view keeps its ViewHolder in the tag.
				if (convertView != null && convertView != handView) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.consult_chat_group,
							null);

					holder.left = convertView.findViewById(R.id.left);
					holder.right = convertView.findViewById(R.id.right);

					holder.lfName = (TextView) holder.left
							.findViewById(R.id.tv_name);
					holder.lfTime = (TextView) holder.left
							.findViewById(R.id.tv_time);
					holder.lfImg = (FrameLayout) holder.left
							.findViewById(R.id.fl_img);
					holder.lfAudio = (FrameLayout) holder.left
							.findViewById(R.id.fl_audio);
					holder.lfHeader = (ImageView) holder.left
							.findViewById(R.id.iv_header);
					holder.lfContent = (TextView) holder.left
							.findViewById(R.id.tv_content);

					holder.rgTime = (TextView) holder.right
							.findViewById(R.id.tv_time_r);
					holder.rgImg = (FrameLayout) holder.right
							.findViewById(R.id.fl_img_r);
					holder.rgAudio = (FrameLayout) holder.right
							.findViewById(R.id.fl_audio_r);
					holder.rgContent = (TextView) holder.right
							.findViewById(R.id.tv_content_r);

					convertView.setTag(holder);
				}
				// The offset of one skips the header: list position 3 shows replyList index 2.
				HashMap<String, ?> map = (HashMap<String, ?>) replyList.get(position - 1);

				String replyType = APIUtils.objToString(map.get("replyType"));
				String mediaType= APIUtils.objToString(map.get("mediaType"));
				String name= APIUtils.objToString(map.get("name"));
				String photoUrl= APIUtils.objToString(map.get("photoUrl"));
				String replyTime= APIUtils.objToString(map.get("replyTime"));
				String content= APIUtils.objToString(map.get("content"));

				ArrayList<String> pics = (ArrayList<String>) map.get("pics");
				ArrayList<String> audios = (ArrayList<String>) map.get("audios");

				FrameLayout flImg;
				FrameLayout flAudio;
				TextView tv;
				
				// replyType "1" draws the bubble on the right side with only a time. Any other
				// value uses the left side with name, time and avatar, and tapping the avatar
				// opens the studio page.
				if ("1".equals(replyType)) {
					holder.left.setVisibility(View.GONE);
					holder.right.setVisibility(View.VISIBLE);

					tv = holder.rgContent;
	
					flImg = holder.rgImg;
					flAudio = holder.rgAudio;
					
					holder.rgTime.setText(replyTime);

				} else {
					holder.right.setVisibility(View.GONE);
					holder.left.setVisibility(View.VISIBLE);
					

					tv = holder.lfContent;
					flImg = holder.lfImg;
					flAudio = holder.lfAudio;

					holder.lfName.setText(name);
					holder.lfTime.setText(replyTime);
					ImageLoader.getInstance().displayImage(photoUrl,
							holder.lfHeader);
					
					final String memberId = (String) map.get("memberId");
					final String studioId = (String) map.get("studioId");
					
					holder.lfHeader.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDoctorDetailInfo(memberId,studioId);
						}
					});
				}

				// mediaType "3" shows the audio bubble, "2" shows the picture bubble, and any
				// other value shows the text content.
				if ("3".equals(mediaType)) {
					tv.setVisibility(View.GONE);
					flImg.setVisibility(View.GONE);
					flAudio.setVisibility(View.VISIBLE);
					TextView iv = (TextView) flAudio.findViewById(R.id.tv_audio);
					// The bubble's top compound drawable is the play animation; it is stopped on
					// every bind because a recycled row may still be animating from an earlier
					// reply.
					AnimationDrawable ad = ((AnimationDrawable) iv
							.getCompoundDrawables()[1]);
					ad.stop();

					// The URL is stored in a view tag rather than captured, so the click always
					// reads the URL bound to the row's current reply; an empty tag makes the click
					// do nothing.
					flAudio.setTag(R.id.url, (audios != null && audios.size() > 0) ? audios.get(0)
							: "");
					flAudio.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = (String) v.getTag(R.id.url);
							if (!TextUtils.isEmpty(url)) {
								togglePlayer(url, v);
							}
						}
					});
				} else if ("2".equals(mediaType)) {
					tv.setVisibility(View.GONE);
					flAudio.setVisibility(View.GONE);
					flImg.setVisibility(View.VISIBLE);
					// Only the first picture of a reply is shown, and tapping it opens that single
					// image in a full-screen PhotoView dialog.
					String s = (pics != null && pics.size() > 0) ? pics.get(0)
							: "";
					ImageLoader.getInstance().displayImage(s,
							(ImageView) flImg.findViewById(R.id.iv_img));
					flImg.setTag(s);
					flImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = (String) v.getTag();
							if (!TextUtils.isEmpty(url)) {
								final Dialog dialog = new Dialog(
										AskingDetailActivity.this);
								View vg = LayoutInflater
										.from(getBaseContext())
										.inflate(
												R.layout.consult_chat_photoview,
												null);
								PhotoView pv = (PhotoView) vg
										.findViewById(R.id.pv_attach);
								Button del = (Button) vg
										.findViewById(R.id.item_del);
								del.setOnClickListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (dialog != null
												&& dialog.isShowing()) {
											dialog.dismiss();
										}
									}
								});
								ImageLoader.getInstance().displayImage(url, pv);

								dialog.setContentView(vg);
								Window win = dialog.getWindow();
								win.getDecorView().setPadding(0, 0, 0, 0);
								WindowManager.LayoutParams lp = win.getAttributes();
								lp.width = WindowManager.LayoutParams.MATCH_PARENT;
								lp.height = WindowManager.LayoutParams.MATCH_PARENT;
								win.setAttributes(lp);
								dialog.show();
							}
						}
					});
				} else {
					// Text replies hide both media frames, because the recycled row may have shown
					// an image or audio before.
					tv.setVisibility(View.VISIBLE);
					flImg.setVisibility(View.GONE);
					flAudio.setVisibility(View.GONE);
					tv.setText(content);
				}
				return convertView;
			}
		}
	}

	/**
	 * Caches the views of both bubble sides, since every chat row contains both and binding only
	 * toggles which one is visible.
	 */
	class ViewHolder {
		View left;
		View right;

		TextView lfTime;
		TextView lfName;
		TextView lfContent;
		ImageView lfHeader;

		FrameLayout lfImg;
		FrameLayout lfAudio;

		TextView rgTime;
		TextView rgContent;
		FrameLayout rgImg;
		FrameLayout rgAudio;
	}

	/**
	 * Pages over the picture URLs of the consultation, each shown in a new zoomable PhotoView that
	 * is added to the pager when created and removed when destroyed.
	 */
	class MyPagerAdapter extends PagerAdapter {
		List<String> datas;

		public MyPagerAdapter(List<String> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			ImageLoader.getInstance().displayImage(datas.get(position),
					photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the PhotoView itself, so identity comparison matches a
			// page to its view.
			return view == object;
		}
	}
	
	/**
	 * 展示医生详情界面
	 * */
	private void showDoctorDetailInfo(String expertId,String studioId) {
		// Only studioId is put into the intent for StudioViewer.
		Intent toDoctorInfo = new Intent(this,// 专家信息页面
				StudioViewer.class);
		toDoctorInfo.putExtra("studioId", studioId);
		startActivity(toDoctorInfo);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops EventBus from delivering detail or reply events to the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		if(current!=null&&current.isPlaying()){
			current.stop();
		}
		// Every player ever created by togglePlayer is released here, not only the one currently
		// playing.
		for (MediaPlayer p : players) {
			p.release();
		}
		players.clear();
	}
	
	/**
	 * Plays or stops the audio at src for the bubble v. Each view keeps its own MediaPlayer in the
	 * R.id.mediaplayer tag, created on first use and recorded in players so onDestroy can release
	 * it. A tap while playing stops playback and the animation; otherwise the player is reset,
	 * prepared asynchronously and started once prepared.
	 */
	private synchronized void togglePlayer(String src,View v){
		MediaPlayer mPlayer ;
		if(v.getTag(R.id.mediaplayer)==null){
			mPlayer = new MediaPlayer();
			players.add(mPlayer);
			v.setTag(R.id.mediaplayer, mPlayer);
		}else{
			mPlayer =(MediaPlayer)v.getTag(R.id.mediaplayer); 
		}
		// reset after stop returns the player to the idle state, so the next tap can set a new
		// data source.
		if (mPlayer.isPlaying()) {
			TextView iv = (TextView) v.findViewById(R.id.tv_audio);
			AnimationDrawable ad = ((AnimationDrawable) iv
					.getCompoundDrawables()[1]);
			ad.stop();
			mPlayer.stop();
			mPlayer.reset();
		}else{
			try {
				// reset comes before setDataSource because a player left in the completed state
				// cannot take a new source.
				mPlayer.reset();
				mPlayer.setDataSource(src);
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
				// prepareAsync keeps the UI thread free while the stream loads; start is called
				// from the prepared listener, not here.
				mPlayer.prepareAsync();
				// current is recorded so that onDestroy can stop whichever player was started
				// last.
				current = mPlayer;
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer arg0) {
								TextView iv = (TextView) v.findViewById(R.id.tv_audio);
								AnimationDrawable ad = ((AnimationDrawable) iv
										.getCompoundDrawables()[1]);
								ad.stop();
							}
						});
				
				// The animation starts as soon as preparation begins, and the completion listener
				// stops it when playback ends.
				TextView iv = (TextView) v.findViewById(R.id.tv_audio);
				AnimationDrawable ad = ((AnimationDrawable) iv
						.getCompoundDrawables()[1]);
				ad.start();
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
	/**
	 * The player started most recently by togglePlayer; onDestroy stops it if it is still playing.
	 */
	MediaPlayer	current ;
	/**
	 * Every MediaPlayer created by togglePlayer is added here, and onDestroy releases them all and
	 * clears the list.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	
	
	
	
	// ----------------------多附件-------------------------
	private void showImagePickDialog() {
		// Bottom sheet with three entries: menu1 opens the camera, menu2 opens the image gallery,
		// and cancel only closes the sheet. The chosen image arrives later in onActivityResult.
		final Dialog dialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(R.layout.consult_take_pic,null);
		v.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtilsHead.openCameraImage(AskingDetailActivity.this);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

		v.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageUtilsHead.openLocalImage(AskingDetailActivity.this);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});

		// The width is MATCH_PARENT and the height WRAP_CONTENT, and gravity BOTTOM together with
		// the YkOptionsMenu animation style shows the sheet along the bottom edge.
		dialog.setContentView(v);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result never uploads, whichever request it answers.
		if (resultCode == RESULT_CANCELED) {
			return;// 取消了
		}
		switch (requestCode) {
		// 打开相机拍照
		case 5001:
			// Camera and crop results are read from URIs stored by ImageUtilsHead, not from the
			// result intent; only the picker case breaks out of the switch to read data.getData()
			// below.
			Uri uri = ImageUtilsHead.imageUriFromCamera;
			if (uri != null) {
				addAttachment(uri);
			}
			return;
		case 5002: // 选图片
			break;
		case 5003: // 裁切图片返回
			Uri imageUri = ImageUtilsHead.cropImageUri;
			if (imageUri != null) {
				addAttachment(imageUri);
			}
			return;
		default:
			return;
		}
		// 选图返回时，再取 Intent 中带回的图片
		if (data != null && data.getData() != null) {
			Uri temp = data.getData();
			addAttachment(temp);
		}
	}

	/**
	 * 上传附件到服务器
	 * 
	 * @param uri
	 *            附件图片
	 */
	private void addAttachment(Uri uri) {// 文件路径uri
		
		// Two passes: the first decode reads only the image size, which computeSampleSize turns
		// into a power-of-two factor; the second decode reads the downscaled bitmap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		String path = getRealFilePath(uri);

		// 拿到了源文件的路径
		BitmapFactory.decodeFile(path, options);
		// Aims for about 960*1280 pixels with a shorter side of at least 960; for a 3000x4000
		// photo the factor is 4, giving a 750x1000 bitmap.
		options.inSampleSize = computeSampleSize(options, 960, 1228800);
		options.inJustDecodeBounds = false;

		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		// The size test uses integer mebibytes, so it passes only below 5 MiB; a 960x1280 bitmap
		// at 4 bytes per pixel is 4,915,200 bytes, which gives 4 and passes. The upload sends the
		// original file path, not the decoded bitmap.
		if (bmp == null) {
			Toast.makeText(getApplicationContext(), "无法读取所选图片",
					Toast.LENGTH_SHORT).show();
		} else if (bmp.getByteCount() / (1024 * 1024) > 4) {
			Toast.makeText(getApplicationContext(), "截取的图片太大，请选择合适大小的图片上传",
					Toast.LENGTH_SHORT).show();
		} else {
			// Pictures go to the "uploadPhoto" endpoint with bizType=2; the result comes back to
			// mHandler, whose failure message 11 always clears isAdding.
			downloadDialog = new DownloadDialog(this, "正在上传图片...");
			isAdding = true;
			downloadDialog.show();
			String url = APIUtils.getIpAddress();
			ContinueAskingService service = new ContinueAskingService();
			service.upPicToNet(
					mHandler,
					url + "uploadPhoto?userName=" + userName + "&pwd=" + Uri.encode(pwd)
							+ "&bizType=2", path);
		}

	}

	/**
	 * Turns a file or content URI into a file system path: file URIs and URIs with no scheme use
	 * getPath, while content URIs are looked up through the MediaStore DATA column. Returns null
	 * when the URI is null or nothing matches.
	 */
	private String getRealFilePath(Uri contentUri) {
		String filePath = null;
		if (contentUri == null) {
			return null;
		}
		String scheme = contentUri.getScheme();
		if (scheme == null)
			filePath = contentUri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			filePath = contentUri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Document URIs exist only from KitKat on; older systems, and non-document content
			// URIs, query the URI directly.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (DocumentsContract.isDocumentUri(getBaseContext(),
						contentUri)) {
					String wholeID = DocumentsContract.getDocumentId(contentUri);
					// A document id has the form "type:id", so "image:42" gives "42", which is
					// then looked up by _ID in the external images table.
					String id = wholeID.split(":")[1];
					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[] { id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();
				} else {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(contentUri,
							proj, null, null, null);
					try {
						int column_index = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						if (column_index >= 0 && cursor.moveToFirst()) {
							filePath = cursor.getString(column_index);
						}
					} finally {
						cursor.close();
					}
				}
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(contentUri, proj,
						null, null, null);
				try {
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						filePath = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			}

		}
		return filePath;
	}

	// ------------------------bitmap处理--------------------------------
	private int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// Rounds the initial factor: up to 8 it is raised to the next power of two (5 becomes 8),
		// and above 8 to the next multiple of 8 (10 becomes 16).
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
	 * upperBound is the largest factor that keeps both sides at least minSideLength. A value of -1
	 * disables either limit.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;// 图片的实际宽度
		double h = options.outHeight;// 图片的实际高度

		// For 1920x2560: sqrt(4,915,200 / 1,228,800) = 2, so lowerBound is 2; upperBound is
		// min(floor(2.0), floor(2.67)) = 2, so 2 is returned.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// 960 * 1280 = 1228800

		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		// The pixel limit wins when the two ranges do not overlap: a 500x500 image has lowerBound
		// 1 and upperBound 0, so it returns 1; 3000x4000 has 4 against 3, so it returns 4.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * Progress dialog that shows the given message below the loading layout; the text is set in
	 * onCreate, so it is fixed when the dialog is constructed.
	 */
	private class DownloadDialog extends Dialog {

		private String tishi;

		public DownloadDialog(Context context, String tishi) {
			super(context);
			this.tishi = tishi;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature must be requested before setContentView, or the window rejects the
			// request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.loading);
			TextView tip = ((TextView) findViewById(R.id.loading_content));
			tip.setText(tishi);
			tip.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Click listener that keeps an expert id and a studio id and passes both to
	 * showDoctorDetailInfo when its view is clicked.
	 */
	class MyClickListener implements View.OnClickListener{
		private String expertId;
		private String studioId;

		public MyClickListener (String expertId,String studioId){
			this.expertId = expertId;
			this.studioId = studioId;
		}
		@Override
		public void onClick(View v) {
			showDoctorDetailInfo(expertId,studioId);
		}
		
	}
	
	
	
}
