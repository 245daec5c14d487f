/*
 * Runs a camera barcode scan and acts on the decoded text: text whose query carries a userId
 * becomes a request to follow that studio, and any other text is opened as a web link. onResume,
 * onPause and the SurfaceHolder callbacks open and close the camera through CameraManager and
 * create or quit the CaptureActivityHandler, which calls handleDecode with each result. With a
 * personMemberId extra the studio is linked to that member by addBabyStudio. Otherwise a logged-in
 * user goes through judgeState, which either returns the id at once or opens infoDialog, whose
 * form relationPopup and datePopup help fill and submitInfo sends. Success reaches the caller as
 * RESULT_OK with an "id" extra.
 */
package com.fenmebex.ykhealthhouse.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.LineEditText;
import com.fenmebex.ykhealthhouse.wheelview.DatePicker;
import com.fenmebex.ykhealthhouse.zxing.camera.CameraManager;
import com.fenmebex.ykhealthhouse.zxing.decoding.CaptureActivityHandler;
import com.fenmebex.ykhealthhouse.zxing.decoding.InactivityTimer;
import com.fenmebex.ykhealthhouse.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private Context context;
	/**
	 * Built in initCamera once the camera driver opens, and set back to null in onPause after
	 * quitSynchronously, so getHandler returns null while the camera is closed.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to reopen the camera at
	 * once when the surface outlived a pause, instead of waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Passed with characterSet to the CaptureActivityHandler constructor; onResume resets both to
	 * null each time.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is silent or on vibrate, which also stops initBeepSound
	 * from building a player.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private Button cancelScanButton;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * The "personMemberId" intent extra; when non-empty, a scanned studio is linked to this member
	 * through addBabyStudio instead of the user's own follow flow.
	 */
	private String babyPersonId;
	/**
	 * Whether the guardian section of the info dialog is expanded; being a field, it keeps its
	 * value when a later dialog is opened.
	 */
	private boolean isOpen=false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);

		// CameraManager must be initialised here before any CameraManager.get() call in initCamera
		// or onPause.
		CameraManager.init(getApplication());
		context=this;
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		cancelScanButton = (Button) this.findViewById(R.id.btn_cancel_scan);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		babyPersonId = getIntent().getStringExtra("personMemberId");
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause the camera is opened now; otherwise registering the
		// callback lets surfaceCreated call initCamera once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what camera preview needs on older Android versions; newer
			// versions set the type themselves and ignore this call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, silent or vibrate, turns the beep off for this
		// session.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		// The listener is set again on each resume; the cancel button just closes the scan screen
		// without setting a result.
		cancelScanButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CaptureActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped before the driver closes so no decode work runs on a
		// released camera; nulling it lets initCamera build a fresh one on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The media player is released only here, so one prepared beep is reused across pauses and
		// resumes.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Called with each decoded result; the beep and vibration fire before the text is examined, so
	 * even an empty result gives feedback.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		String resultString = result.getText();
		if (resultString.equals("")) {
			Toast.makeText(CaptureActivity.this, "无效的二维码", Toast.LENGTH_SHORT)
					.show();
		} else {
			System.out.println("Result:" + resultString);
			Uri uri = Uri.parse(resultString);
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
			final String userid = uri.getQueryParameter("userId");
			final String type = uri.getQueryParameter("type");
			if (!TextUtils.isEmpty(userid)) {
				// A member passed in by the caller takes priority; in that case nothing is sent
				// unless the user is logged in.
				if(!TextUtils.isEmpty(babyPersonId)){//将宝宝关注到扫描二维码的医者
					if(AppApplication.getInstance().isLogin()){
						addBabyStudio(userid,sp);
					}
				}else{//直接关注医者
					if (AppApplication.getInstance().isLogin()) {
						judgeState(sp, userid, type);
					} else {
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("id", userid);
						resultIntent.putExtras(bundle);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}
			} else {
				Uri webpage = Uri.parse(resultString);
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				// The platform's stock browser is tried by explicit component first; if it is
				// absent, clearing the component lets the system pick any handler for ACTION_VIEW,
				// and only when none exists is the invalid-code toast shown.
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setComponent(null);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(CaptureActivity.this, "无效的二维码", Toast.LENGTH_SHORT)
								.show();
					}
				}
				// The canceled result is set, but this branch does not finish the activity.
				setResult(RESULT_CANCELED);
			}
		}
	}

	/**
	 * 判断医者关注状态
	 * @param userid
	 * @param type
	 */
	private void judgeState(final SharedPreferencesUtil sp, final String userid, final String type) {
		// Credentials come from shared preferences; the stored password is decrypted with
		// Encryption.Decrypt and sent as an empty string when that returns null.
		String userName = sp.getString("userName", "");
		String targetUserId = sp.getString("userId", "");
		String pwd = "";
		byte[] decrypt1 = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt1 != null) {
			pwd = new String(decrypt1);
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		// studioId is the id scanned from the code; personMemberId is the logged-in user's own
		// stored userId.
		map.put("studioId", userid);
		map.put("personMemberId", targetUserId);

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileHaveRelationship", parm, 1) {
			@Override
			public void onFail(Object reult) {
				Toast.makeText(context, "无网络服务", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onSuccess(Object reult) {
				// The server's "statu" value picks the path: 1 opens the info form, 2 returns the
				// scanned id as RESULT_OK and closes, and any other number shows a data-error
				// toast and closes; a value that is not a number makes parseByte throw.
				Byte statu = Byte.parseByte(((HashMap) reult).get("statu")
						.toString());
				switch (statu) {
				case 1:
					infoDialog(sp, userid, type);
					break;
				case 2:
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", userid);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
					break;
				default:
					Toast.makeText(context, "网络数据出错", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
		ah.execute();
	}

	/**
	 * Builds the follow form from qr_info_dialog: the user's own fields, a collapsible guardian
	 * section, and a result line that submitInfo writes progress and server messages into.
	 */
	private void infoDialog(final SharedPreferencesUtil sp, final String userid, final String type) {
		final Dialog dialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(R.layout.qr_info_dialog,
				null);
		TextView tv_info_close = (TextView) v.findViewById(R.id.tv_info_close);
		final LineEditText info_name = (LineEditText) v
				.findViewById(R.id.info_name);
		final RadioButton rb_info_male = (RadioButton) v
				.findViewById(R.id.rb_info_male);
		final RadioButton rb_info_female = (RadioButton) v
				.findViewById(R.id.rb_info_female);
		final LineEditText info_mobile = (LineEditText) v
				.findViewById(R.id.info_mobile);
		final LineEditText info_ID = (LineEditText) v.findViewById(R.id.info_ID);
		final TextView guardian_info = (TextView) v
				.findViewById(R.id.guardian_info);
		final LinearLayout ll_guardian = (LinearLayout) v.findViewById(R.id.ll_guardian);
		final LineEditText guardian_relation = (LineEditText) v
				.findViewById(R.id.guardian_relation);
		final LineEditText guardian_name = (LineEditText) v
				.findViewById(R.id.guardian_name);
		final RadioButton rb_guardian_male = (RadioButton) v
				.findViewById(R.id.rb_guardian_male);
		final RadioButton rb_guardian_female = (RadioButton) v
				.findViewById(R.id.rb_guardian_female);
		final LineEditText guardian_date = (LineEditText) v
				.findViewById(R.id.guardian_date);
		final LineEditText guardian_mobile = (LineEditText) v
				.findViewById(R.id.guardian_mobile);
		TextView info_submit = (TextView) v.findViewById(R.id.info_submit);
		final TextView info_result = (TextView) v.findViewById(R.id.info_result);
		final LinearLayout ll_guardian_mobile = (LinearLayout) v.findViewById(R.id.ll_guardian_mobile);

		String myname = sp.getString("name", "");
		String mysex = sp.getString("sexStr", "");// 性别
		String myMobilePhone = sp.getString("mobilePhone", "");// 手机号
		String myIdCard = sp.getString("idCard", "");// 身份证号

		// Stored values can be the literal text "null", which is treated the same as empty.
		if (TextUtils.isEmpty(myname) || myname.equals("null")) {
			myname = "";
		}
		info_name.setText(myname);
		info_mobile.setText((!TextUtils.isEmpty(myMobilePhone) && !myMobilePhone
				.equals("null")) ? myMobilePhone : "");
		info_ID.setText((!TextUtils.isEmpty(myIdCard) && !myIdCard
				.equals("null")) ? myIdCard : "");
		// A stored mobile or ID card number is shown read-only, so the user can only fill in
		// values that are not yet on record.
		if (!TextUtils.isEmpty(myMobilePhone)
				&& !myMobilePhone.equals("null")) {
			info_mobile.setEnabled(false);
		}
		if (!TextUtils.isEmpty(myIdCard) && !myIdCard.equals("null")) {
			info_ID.setEnabled(false);
		}
		// The stored sex text selects the female or male radio button; any other value leaves both
		// unchecked.
		if (!TextUtils.isEmpty(mysex) && !mysex.equals("null")
				&& mysex.equals("女")) {
			rb_info_female.setChecked(true);
		}
		if (!TextUtils.isEmpty(mysex) && !mysex.equals("null")
				&& mysex.equals("男")) {
			rb_info_male.setChecked(true);
		}
		info_result.setText("");
		// The default relation code is the one relationPopup gives its last option; submit reads
		// this tag as gurdianType.
		guardian_relation.setTag("7");
		tv_info_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		guardian_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles the guardian section and swaps the arrow icon; setBounds is needed
				// because setCompoundDrawables draws a drawable only within bounds already set.
				if (isOpen) {
					isOpen = false;
					ll_guardian.setVisibility(View.GONE);
					Drawable drawable= getResources().getDrawable(R.drawable.guardian_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					guardian_info.setCompoundDrawables(null, null, drawable, null);
				} else {
					isOpen = true;
					ll_guardian.setVisibility(View.VISIBLE);
					Drawable drawable= getResources().getDrawable(R.drawable.guardian_up);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					guardian_info.setCompoundDrawables(null, null, drawable, null);
				}
			}
		});
		info_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(CaptureActivity.this, v);

				String infoname = info_name.getText().toString().trim();
				String infomobilePhone = info_mobile.getText().toString()
						.trim();
				String infoidCard = info_ID.getText().toString().trim();
				String infosex = "";
				// With neither radio button checked the sex is sent as an empty string.
				if (rb_info_male.isChecked()) {
					infosex = "M";
				}
				if (rb_info_female.isChecked()) {
					infosex = "F";
				}

				String guardianrelation = guardian_relation.getText()
						.toString().trim();
				String gurdianType = guardian_relation.getTag().toString()
						.trim();
				String guardianname = guardian_name.getText().toString().trim();
				String guardiandate = guardian_date.getText().toString().trim();
				String guardianmobilePhone = guardian_mobile.getText()
						.toString().trim();
				String guardiansex = "";
				if (rb_guardian_male.isChecked()) {
					guardiansex = "M";
				}
				if (rb_guardian_female.isChecked()) {
					guardiansex = "F";
				}

				// Credentials are read again at submit time rather than captured when the dialog
				// opened.
				String userName = sp.getString("userName", "");
				String targetUserId = sp.getString("userId", "");
				String pwd = "";
				byte[] decrypt1 = Encryption.Decrypt(sp.getString("pwd", ""));
				if (decrypt1 != null) {
					pwd = new String(decrypt1);
				}
				// guardian fields must be either all filled or all empty
				if (TextUtils.isEmpty(infoname)
						|| (TextUtils.isEmpty(infomobilePhone) && TextUtils
								.isEmpty(infoidCard))
						|| !((!TextUtils.isEmpty(guardianrelation)
								&& !TextUtils.isEmpty(guardianname) && !TextUtils
									.isEmpty(guardiandate)) || (TextUtils
								.isEmpty(guardianrelation)
								&& TextUtils.isEmpty(guardianname) && TextUtils
									.isEmpty(guardiandate)))) {
					// Reached when the name is empty, when both mobile and ID card are empty, or
					// when the guardian relation, name and date are only partly filled; for
					// example a relation and a name without a date fail here.
					info_result.setText("信息填写不完整");
					Toast.makeText(CaptureActivity.this, "信息填写不完整",
							Toast.LENGTH_SHORT).show();
				} else {
					// With no guardian relation, the type code and guardian sex are blanked so
					// submitInfo leaves them out of the request.
					if (TextUtils.isEmpty(guardianrelation)) {
						gurdianType = "";
					}
					if (TextUtils.isEmpty(guardianrelation)) {
						guardiansex = "";
					}

					if (!TextUtils.isEmpty(guardianrelation)) {
						// Code "8" is the option that hides the guardian mobile row; for it a
						// submit goes out only when the guardian mobile is empty, while every
						// other relation code needs a guardian mobile.
						if (TextUtils.equals(gurdianType, "8")) {
							if (TextUtils.isEmpty(guardianmobilePhone)) {
								guardianmobilePhone = "";// 如果是宝宝，手机号为空
								submitInfo(userName, pwd, userid, type, "1",
										targetUserId, infoname, infomobilePhone,
										infoidCard, infosex, gurdianType,
										guardianname, guardiandate,
										guardianmobilePhone, guardiansex,
										dialog, info_result);
							}
						} else if (TextUtils.isEmpty(guardianmobilePhone)) {
							info_result.setText("信息填写不完整");
						} else {
							submitInfo(userName, pwd, userid, type, "1",
									targetUserId, infoname, infomobilePhone,
									infoidCard, infosex, gurdianType,
									guardianname, guardiandate,
									guardianmobilePhone, guardiansex, dialog,
									info_result);
						}
					} else {
						// With no guardian chosen, a guardian mobile on its own counts as an
						// incomplete form.
						if (!TextUtils.isEmpty(guardianmobilePhone)) {
							info_result.setText("信息填写不完整");
						} else {
							submitInfo(userName, pwd, userid, type, "1",
									targetUserId, infoname, infomobilePhone,
									infoidCard, infosex, gurdianType,
									guardianname, guardiandate,
									guardianmobilePhone, guardiansex, dialog,
									info_result);
						}
					}
				}
			}
		});

		// Both the focus and the click listener open the picker: the first tap gives the field
		// focus, and later taps on the already focused field arrive as clicks.
		guardian_relation.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					relationPopup(guardian_relation, guardian_mobile, ll_guardian_mobile);
				}
			}
		});
		guardian_date.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					datePopup(guardian_date);
				}
			}
		});
		guardian_relation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				relationPopup(guardian_relation, guardian_mobile, ll_guardian_mobile);
			}
		});
		guardian_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				datePopup(guardian_date);
			}
		});
		// The dialog is sized to 85% of the display in each direction; a 1080 by 1920 screen gives
		// 918 by 1632 pixels.
		dialog.setContentView(v);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		int width = size.x;
		int height = size.y;
		lp.height = (int) (height * 0.85);
		lp.width = (int) (width * 0.85);
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.YkOptionsMenu);
		dialog.show();
	}

	protected void submitInfo(final String userName, final String pwd,
			final String studioId, final String type, final String qrCodeType,
			final String userid, final String infoname,
			final String infomobilePhone, final String infoidCard,
			final String infosex, final String gurdianType,
			final String guardianname, final String guardiandate,
			final String guardianmobilePhone, final String guardiansex,
			final Dialog dialog, final TextView info_result) {
		// Sends "mobileAddConcern" with the user's own fields always present; the result line
		// shows progress until the server answers.
		info_result.setText("正在提交");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("studioId", studioId);
		map.put("uName", infoname);
		map.put("uMobilePhone", infomobilePhone);
		map.put("uCardNo", infoidCard);
		map.put("uSex", infosex);
		// Guardian keys are added only when non-empty, so a form without a guardian sends only the
		// user's own fields.
		if (!TextUtils.isEmpty(gurdianType)) {
			map.put("gurdianType", gurdianType);
		}
		if (!TextUtils.isEmpty(guardianname)) {
			map.put("guardianName", guardianname);
		}
		if (!TextUtils.isEmpty(guardiandate)) {
			map.put("birthDay", guardiandate);
		}
		if (!TextUtils.isEmpty(guardianmobilePhone)) {
			map.put("mobilePhone", guardianmobilePhone);
		}
		if (!TextUtils.isEmpty(guardiansex)) {
			map.put("userSex", guardiansex);
		}

		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileAddConcern", parm, true) {

			@Override
			public void onFail(Object reult) {
				// A network failure only updates the result line, so the user can submit again
				// from the same dialog.
				info_result.setText("无网络服务");
			}

			@Override
			public void onSuccess(Object reult) {
				Byte statu = Byte.parseByte(((HashMap) reult).get("statu")
						.toString());
				// Status 1 returns studioId as RESULT_OK, dismisses the dialog and closes the
				// screen; statuses 3 to 7 name the mismatched or taken field and keep the dialog
				// open for correction; anything else shows a generic failure.
				switch (statu) {
				case 1:
					info_result.setText("关注成功");
					Toast.makeText(CaptureActivity.this, "关注成功",
							Toast.LENGTH_LONG).show();
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", studioId);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					dialog.dismiss();
					finish();
					break;
				case 3:
					info_result.setText("手机号码不一致");
					break;
				case 4:
					info_result.setText("手机号已被占用");
					break;
				case 5:
					info_result.setText("身份证号码不一致");
					break;
				case 6:
					info_result.setText("身份证号已被占用");
					break;
				case 7:
					info_result.setText("监护对象姓名不一致");
					break;
				default:
					info_result.setText("关注失败");
					break;
				}
			}
		};
		ah.execute();
	}

	/**
	 * Each call builds a new popup whose buttons write a relation label and its numeric code into
	 * guardian_relation; since the popup is new, the isShowing check at the end finds it hidden
	 * and shows it at the bottom.
	 */
	protected void relationPopup(final LineEditText guardian_relation,final LineEditText guardian_mobile,final LinearLayout ll_guardian_mobile) {
		final PopupWindow relationPopup = new PopupWindow();
		relationPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		relationPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		relationPopup.setFocusable(true);
		relationPopup.setOutsideTouchable(true);
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// or the back key dismiss the popup on older Android versions.
		relationPopup.setBackgroundDrawable(new BitmapDrawable());

		View v = LayoutInflater.from(this).inflate(R.layout.pop_thatsaid, null);
		((TextView) v.findViewById(R.id.title_text)).setText("选择监护关系：");
		OnClickListener listener = new View.OnClickListener() {
			public void onClick(final View v) {
				// Codes 1 to 7 keep the guardian mobile row visible; code 8 clears the guardian
				// mobile and hides its row, which matches the submit rule that this relation is
				// sent without a mobile.
				switch (v.getId()) {
				case R.id.btn_baba:
					setRelation("爸爸", "1");
					ll_guardian_mobile.setVisibility(View.VISIBLE);
					break;
				case R.id.btn_mama:
					setRelation("妈妈", "2");
					ll_guardian_mobile.setVisibility(View.VISIBLE);
					break;
				case R.id.btn_yeye:
					setRelation("爷爷", "3");
					ll_guardian_mobile.setVisibility(View.VISIBLE);
					break;
				case R.id.btn_nainai:
					setRelation("奶奶", "4");
					ll_guardian_mobile.setVisibility(View.VISIBLE);
					break;
				case R.id.btn_waigong:
					setRelation("外公", "5");
					ll_guardian_mobile.setVisibility(View.VISIBLE);
					break;
				case R.id.btn_waipo:
					setRelation("外婆", "6");
					ll_guardian_mobile.setVisibility(View.VISIBLE);
					break;
				case R.id.btn_baby:
					setRelation("宝宝", "8");
					guardian_mobile.setText("");
					ll_guardian_mobile.setVisibility(View.GONE);
					break;
				case R.id.btn_qita:
					setRelation("其他", "7");
					ll_guardian_mobile.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				if(relationPopup != null && relationPopup.isShowing())
					relationPopup.dismiss();
			}
			// The label is what the user sees, while the tag holds the code that submit reads as
			// gurdianType.
			private void setRelation(String s, String t) {
				guardian_relation.setText(s);
				guardian_relation.setTag(t);
			}
		};

		v.findViewById(R.id.btn_baba).setOnClickListener(listener);
		v.findViewById(R.id.btn_mama).setOnClickListener(listener);
		v.findViewById(R.id.btn_yeye).setOnClickListener(listener);
		v.findViewById(R.id.btn_qita).setOnClickListener(listener);
		v.findViewById(R.id.btn_waipo).setOnClickListener(listener);
		v.findViewById(R.id.btn_nainai).setOnClickListener(listener);
		v.findViewById(R.id.btn_waigong).setOnClickListener(listener);
		v.findViewById(R.id.btn_baby).setOnClickListener(listener);
		relationPopup.setContentView(v);

		relationPopup.update();
		if (relationPopup.isShowing()) {
			relationPopup.dismiss();
		} else {
			relationPopup.showAtLocation(guardian_relation, Gravity.BOTTOM, 0, 0);
			
		}
	}
	

	/**
	 * Date parts shared by datePopup's listeners; they hold the last values the picker reported
	 * through onChange and keep them across popups.
	 */
	int mYear;
	int mMonth;
	int mDay;
	String mDate;

	protected void datePopup(final LineEditText guardian_date) {
		final PopupWindow datePopup = new PopupWindow();
		datePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		datePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		datePopup.setFocusable(true);
		datePopup.setOutsideTouchable(true);
		datePopup.setBackgroundDrawable(new BitmapDrawable());
		
		View v = LayoutInflater.from(CaptureActivity.this).inflate(R.layout.popup_date_picker, null);
		
		final TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
		final DatePicker dp_date = (DatePicker) v.findViewById(R.id.dp_date);
		final Button bt_sure = (Button) v.findViewById(R.id.bt_sure);
		final Button bt_cancel = (Button) v.findViewById(R.id.bt_cancel);
		
		dp_date.setOnChangeListener(new DatePicker.OnChangeListener() {
			@Override
			public void onChange(int year, int month, int day) {
				mYear = year;
				mMonth = month;
				mDay = day;
			}
		});
		bt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's own label gets the date with month and day padded to two digits;
				// month 3 and day 7 give "-03-07".
				if(mMonth < 10 && mDay<10){
					tv_date.setText(mYear+"-0"+mMonth+"-0"+mDay);
				}else if(mMonth >= 10 && mDay<10){
					tv_date.setText(mYear+"-"+mMonth+"-0"+mDay);
				}else if(mMonth < 10 && mDay>=10){
					tv_date.setText(mYear+"-0"+mMonth+"-"+mDay);
				}else{
					tv_date.setText(mYear+"-" + mMonth + "-" + mDay);
				}

				// The same date with the year padded to four digits goes into guardian_date, which
				// submit reads and sends as birthDay.
				mDate = String.format("%04d-%02d-%02d", mYear, mMonth, mDay);
				guardian_date.setText(mDate);
				datePopup.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				datePopup.dismiss();
			}
		});

		datePopup.setContentView(v);

		datePopup.update();
		if (datePopup.isShowing()) {
			datePopup.dismiss();
		} else {
			datePopup.showAtLocation(guardian_date, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Sends "mobileAddRelationShip" linking the caller's member to the scanned studio using the
	 * stored credentials.
	 */
	private void addBabyStudio(String studioId,SharedPreferencesUtil sp) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("personMemberId", babyPersonId);
		map.put("studioId", studioId);
		map.put("userName", sp.getString("userName", ""));
		String pwd = "";
		byte[] decrypt1 = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt1 != null) {
			pwd = new String(decrypt1);
		}
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileAddRelationShip", parm,0) {
			@Override
			public void onSuccess(Object reult) {
				// Status 0, 1 and 2 each show their own toast and other values show none; the
				// screen closes after any response and after a failure, without setting a result.
				String statuStr = (String) ((Map) reult).get("statu");
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 0:
					Toast.makeText(CaptureActivity.this, "关注医生失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(CaptureActivity.this, "关注医生成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(CaptureActivity.this, "宝宝已经是该医生的会员", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				CaptureActivity.this.finish();
			}

			@Override
			public void onFail(Object reult) {
				Toast.makeText(CaptureActivity.this, "无网络服务",Toast.LENGTH_SHORT).show();
				CaptureActivity.this.finish();
			}
		}.execute();
	}

	/**
	 * If openDriver throws, the method returns with no handler, so no decoding starts until the
	 * next resume or surface creation.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The null check keeps a second handler from being made when both onResume and
		// surfaceCreated reach this method.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * The hasSurface guard means the camera is opened from here only once per surface lifetime.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
	 * camera on a dead surface.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Delegates to the viewfinder view so the activity's caller can ask for a redraw without
	 * holding the view.
	 */
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Builds the beep player only when beeping is allowed and none exists yet; routing it to the
	 * music stream lets the volume keys on this screen adjust it.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken the file range.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a load error the player is dropped, so playBeepSoundAndVibrate skips the
				// sound and only vibrates.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set true in every onResume, so each decode vibrates for VIBRATE_DURATION, 200
		// milliseconds.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
