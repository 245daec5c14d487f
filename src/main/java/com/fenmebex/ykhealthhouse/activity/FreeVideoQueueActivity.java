/*
 * Shows a doctor's profile and the user's place in a free video queue, lets the user ask for a
 * video call once that place reaches zero, and lets the user leave the queue. onCreate fills
 * otherActions, reads the doctor from the intent, starts a network-watch timer and builds the
 * views. Pushed results arrive in setReceiverData by numeric id and update queueNumber, open the
 * chat screen, or show dialogs that lead to exitQueue. queueNumber decides whether the video
 * button works and whether the number blinks. exitQueue sends a leave request and finishes at
 * once.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.ActivityContext;
import com.fenmebex.ykhealthhouse.utils.DoctorBean;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.UtilDialog;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FreeVideoQueueActivity extends MeunBasicActivity {
	private View btn_video, btn_queue;
	private TextView doctor_number;
	private TextView video_text, queue_text;
	private Dialog myDialog;
	private Timer mTimer = new Timer(true);
	/**
	 * Zero means it is the user's turn: it enables the video request and stops blinking. Positive
	 * values make the number blink.
	 */
	private int queueNumber = -1; // 没有排队
	/**
	 * Cleared by push id 226 and set again by 227. While it is false, the video button only shows
	 * the doctor-offline dialog.
	 */
	private boolean isVideoOnLine = true;
	private String expertId;
	private DoctorBean doctor;
	/**
	 * Time in milliseconds of the last video request. Together with isQingqiuing it blocks repeat
	 * requests for 60 seconds.
	 */
	private long time = 0;
	private boolean isQingqiuing = false;
	/**
	 * Keeps cycleTwinkle running. The posted runnables stop once it turns false.
	 */
	private boolean isTwinkleing = false;

	private TimerTask mTimerTask;
	private Handler handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Filled before super.onCreate so the array is already set when the base class's onCreate
		// runs.
		otherActions = new String[6];
		otherActions[0] = "queueNumberFree";
		otherActions[1] = "replayVideoFree";
		otherActions[2] = "expertLeftFree";
		otherActions[3] = "expertFinishCstWithoutVideoFree";
		otherActions[4] = "expertOfflineFree";
		otherActions[5] = "expertOnlineFree";

		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_video_doctor_queue);
		init();
		// Runs on the timer thread every 100 ms after a 10 s delay. It posts a message only when
		// there is no network and the user is not at position 0, and the handler shows the offline
		// dialog on the main thread.
		mTimerTask = new TimerTask() {
			public void run() {
				// The handler is assigned after the task is scheduled, so the task checks it for
				// null.
				if (handler == null) {
					return;
				}
				if (!APIUtils.isNetworkAvailable(mContext) && queueNumber != 0) {
					Message mesasge = new Message();
					handler.sendMessage(mesasge);
				}
			}
		};
		mTimer.schedule(mTimerTask, 10000, 100);
		handler = new Handler() {
			public void handleMessage(Message msg) {// 网络监测
				// Cancelling the timer stops further messages, so the offline dialog is built
				// once. A cancelled Timer cannot be scheduled again, so network watching ends for
				// this screen.
				mTimer.cancel();
				if (myDialog == null) {
					myDialog = new MyDialog(mContext);
				}
				myDialog.setCancelable(false);
				myDialog.show();
				Window window = myDialog.getWindow();
				window.setContentView(R.layout.dialog_siglesure);
				TextView net_prompt = (TextView) window
						.findViewById(R.id.dialog_sampleText);
				net_prompt.setText("您已经处于离线状态，请检查您的网络连接");
				Button dialog_verBtn = (Button) window
						.findViewById(R.id.dialog_sample_close);
				dialog_verBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						exit();
					}
				});
			}
		};
		initView();
	}

	private void init() {
		mContext = this;
		// Needs the "doctor" parcelable extra; without it the next line throws.
		doctor = getIntent().getParcelableExtra("doctor");
		expertId = doctor.getSTUDIO_ID();
		isVideoOnLine = doctor.isVedioOnLine();
	}

	private void initView() {
		setTitle("免费视频", true);
		initVideoBtn();
		initData();
		initQueueBtn();
	}

	private void initVideoBtn() {
		btn_video = findViewById(R.id.btn_video);
		video_text = (TextView) findViewById(R.id.video_text);
		video_text.setText("启动视频");
		btn_video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!APIUtils.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, "无可用网络，请检查您的网络设置", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!isVideoOnLine) {
						UtilDialog.createDialog(mContext,
								"由于网络原因，该医生掉线，请您稍后再试").show();
						return;
					}
					// Clicks at any position other than 0 are ignored without feedback.
					if (queueNumber == 0) {
						if (isQingqiuing) {
							// 6 * 10000 = 60000 ms, so within one minute of a pending request a
							// click only shows the waiting dialog.
							if (System.currentTimeMillis() - time < 6 * 10000) {
								myDialog = createLoadingDialog(mContext,
										"已发送视频请求，正等待顾问处理...");
								myDialog.show();
								return;
							}
						}
						isQingqiuing = true;
						time = System.currentTimeMillis();
						myDialog = createLoadingDialog(mContext, "正在发送视频请求，请稍等...");
						myDialog.show();
						System.out
								.println("--------------------------------点击视频-------------------------------------");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userId", Utilities.CURRENR_ACCOUNT);
						map.put("pwd", Utilities.CURRENR_PASSWORD);
						map.put("expertId", expertId);
						MyParcel parm = new MyParcel();
						parm.setMap(map);
						// A non-null success leaves the loading dialog open. The doctor's answer
						// comes later as push id 221, which dismisses it and clears isQingqiuing.
						AsyncHttp ah = new AsyncHttp(
								"mobileVideoCstApplyFree", parm, "80", 1) {
							@Override
							public void onFail(Object reult) {
								System.out.println("onFail");
								myDialog.dismiss();
								isQingqiuing = false;
								Toast.makeText(mContext, "请求数据失败，请检查您的网络连接",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(Object reult) {
								if (reult == null) {
									Toast.makeText(mContext, "请求数据失败，请检查您的网络连接",
											Toast.LENGTH_LONG).show();
								}
							}
						};
						ah.execute();
					}
				}
			}
		});
		btn_video.setBackgroundResource(R.drawable.free_video_doctor_btn_bg_no);
	}

	private void initQueueBtn() {
		btn_queue = findViewById(R.id.btn_queue);
		queue_text = (TextView) findViewById(R.id.queue_text);
		queue_text.setText("退出排队");
		btn_queue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});
	}

	/**
	 * Confirmation shared by the queue button, the title back button, the back key and the offline
	 * dialog. Confirm dismisses it and calls exitQueue; cancel only dismisses it.
	 */
	private void exit() {
		final MyDialog myAlertDlg = new MyDialog(this);
		myAlertDlg.setCanceledOnTouchOutside(false);
		myAlertDlg.show();
		Window window = myAlertDlg.getWindow();
		window.setContentView(R.layout.dialog_twochoices);
		TextView prompt = (TextView) window
				.findViewById(R.id.dialog_choiceText);
		prompt.setText("您正在排队中，确认要结束？");
		Button ok = (Button) window.findViewById(R.id.dialog_choice_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myAlertDlg.dismiss();
				exitQueue();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialog_choice_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myAlertDlg.dismiss();
			}
		});
	}

	private void exitQueue() {
		myDialog = createLoadingDialog(mContext, "正在结束排队....");
		myDialog.show();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", Utilities.CURRENR_ACCOUNT);
		map.put("pwd", Utilities.CURRENR_PASSWORD);
		map.put("expertId", expertId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// Both callbacks are empty, so a failed leave request is not reported.
		AsyncHttp ah = new AsyncHttp("mobilePersonLeftFree", parm, "80", 1) {
			@Override
			public void onFail(Object reult) {
			}

			@Override
			public void onSuccess(Object reult) {
			}
		};
		ah.execute();
		// The activity finishes right after the request starts, without waiting for its result.
		finish();
	}

	private void initData() {
		doctor_number = (TextView) findViewById(R.id.doctor_number);
		// A "queue" extra, when present and non-empty, takes precedence over the doctor's stored
		// queue length.
		String s = getIntent().getStringExtra("queue");
		if (TextUtils.isEmpty(s)) {
			setQueueNumber(doctor.getQUEUE_LENGTH());
		} else {
			setQueueNumber(s);
		}
		((TextView) findViewById(R.id.doctor_name)).setText(doctor.getNAME());
		((TextView) findViewById(R.id.hospital_name)).setText(doctor
				.getHOSPITAL());
		((TextView) findViewById(R.id.department)).setText(doctor
				.getDEPARTMENT());
		((TextView) findViewById(R.id.grade)).setText(doctor.getTECHNICAL());
		((TextView) findViewById(R.id.good_at)).setText(doctor.getSPECIALTY());
		// An introduction that is null, empty or the literal text "null" hides the whole profile
		// section.
		if (doctor.getINTRODUCTION() != null
				&& doctor.getINTRODUCTION().length() > 0
				&& !"null".equals(doctor.getINTRODUCTION())) {
			((TextView) findViewById(R.id.doctor_detail)).setText(doctor
					.getINTRODUCTION());
		} else {
			findViewById(R.id.personal_profile).setVisibility(View.GONE);
		}
		ImageView doctor_head = (ImageView) findViewById(R.id.doctor_head);
		// The gender picture is a placeholder until ImageLoader shows the image from HEAD_URL.
		if ("M".equals(doctor.getSEX())) {
			doctor_head.setImageResource(R.drawable.head_man);
		} else if ("F".equals(doctor.getSEX())) {
			doctor_head.setImageResource(R.drawable.head_woman);
		}
		ImageLoader.getInstance().displayImage(doctor.getHEAD_URL(),
				doctor_head);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Blinking stops in onPause and is started again here. On first launch it is started by
		// setQueueNumber.
		startTwinkle();
	}

	public void onPause() {
		stopTwinkle();
		super.onPause();
	}

	private void startTwinkle() {
		if (!isTwinkleing && queueNumber > 0) {
			isTwinkleing = true;
			cycleTwinkle();
		}
	}

	/**
	 * Each cycle keeps the number visible for 1 s and hidden for 0.5 s, which repeats every 1.5 s.
	 * The hide step checks the flag, so it does nothing after stopTwinkle.
	 */
	private void cycleTwinkle() {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isTwinkleing) {
					doctor_number.setVisibility(View.INVISIBLE);
					handler.postDelayed(new Runnable() {
						public void run() {
							doctor_number.setVisibility(View.VISIBLE);
							if (isTwinkleing) {
								cycleTwinkle();
							}
						}
					}, 500);
				}
			}
		}, 1000);
	}

	private void stopTwinkle() {
		if (isTwinkleing) {
			isTwinkleing = false;
		}
		// Forces the number visible at once in case stopTwinkle runs during the hidden
		// half-second.
		doctor_number.setVisibility(View.VISIBLE);
	}

	private void setQueueNumber(int num) {
		queueNumber = num;
		doctor_number.setText(queueNumber + "");
		// startTwinkle only acts for positive numbers, so zero never starts blinking. stopTwinkle
		// below ends blinking left over from an earlier positive value. Example: 3 starts
		// blinking; a later 0 stops it and shows the active video button.
		startTwinkle();
		if (queueNumber == 0) {
			btn_video
					.setBackgroundResource(R.drawable.free_video_doctor_btn_bg_ae);
			stopTwinkle();
		}
	}

	private void setQueueNumber(String num) {
		try {
			int i = Integer.parseInt(num);
			setQueueNumber(i);
		} catch (Exception e) {
			// Unparseable or null text becomes 0, so "abc" puts the user at the front.
			setQueueNumber(0);
		}
	}

	private void setTitle(String title, boolean isShowReturn) {
		((TextView) findViewById(R.id.tv_common_title_text)).setText(title);
		View common_return = findViewById(R.id.ib_common_return);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
			// The title's return button asks for confirmation instead of leaving directly.
			common_return.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FreeVideoQueueActivity.this.exit();
				}
			});
		}
	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so its thread stops with the activity.
		mTimer.cancel();
	}

	@Override
	public void setReceiverData(int id, ArrayList<ActivityContext> dataList) {
		// Any exception, such as a null dataList for id 221, is caught and printed, and the screen
		// stays open.
		try {
			switch (id) {
			// Queue position update. A null list is ignored.
			case 232:
				if (dataList != null) {
					setQueueNumber(dataList.get(0).getMap().get("queueNumber")
							.toString());
				}
		
				break;
			case 221:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				HashMap<String, Object> map = dataList.get(0).getMap();
				// An accept value of "1" opens FreeVideoChatActivity with the doctor name,
				// studioId and expertVideoId, then finishes. Any other value shows the busy
				// dialog.
				if ("1".equals(map.get("accept").toString())) {
					/* 同意 */
					Intent intent = new Intent(mContext,
							FreeVideoChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("studioName", doctor.getNAME());
					bundle.putString("studioId", map.get("studioId").toString());
					bundle.putString("expertVideoId", map.get("expertVideoId")
							.toString());
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					/* 拒绝 */
					UtilDialog.createDialog(mContext, "该医生忙，暂时无法接受您的视频请求")
							.show();
				}
				// Clearing the flag lets the next click send a new request at once instead of
				// waiting out the 60 seconds.
				isQingqiuing = false;
				break;
			case 224:
				quitDialog("该医生已经退出视频");
				break;
			case 225:
				/* 您长时间未接通视频,排队资格已被取消，请您重新排队 */
				quitDialog("由于您长时间未接通视频,排队资格已被取消，请您重新排队");
				break;
			// The doctor went offline. If id 227 arrives within 15 s, isVideoOnLine is true again
			// and the delayed check does nothing. Otherwise the quit dialog appears, unless the
			// activity is already finishing.
			case 226:
				isVideoOnLine = false;
				final Dialog dlg = createLoadingDialog(mContext, "医生掉线了，15秒内可能会上线");
				dlg.show();
				new android.os.Handler().postDelayed(new Runnable() {
					public void run() {
						if (!isVideoOnLine && !isFinishing()) {
							dlg.dismiss();
							quitDialog("该医生已经退出视频");
						}
					}
				}, 15 * 1000);
				break;
			case 0:
				exitQueue();
				break;
			case 227:
				isVideoOnLine = true;
				UtilDialog.createDialog(mContext, "医生上线了").show();
				break;
			// Id 0 and any unrecognised id leave the queue without a dialog.
			default:
				exitQueue();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be cancelled or dismissed by touching outside it, so its button, which
	 * calls exitQueue, is the only way to close it.
	 */
	private void quitDialog(String msg) {
		final MyDialog dialogs = new MyDialog(this);
		dialogs.setCanceledOnTouchOutside(false);
		dialogs.setCancelable(false);
		dialogs.show();
		Window window = dialogs.getWindow();
		window.setContentView(R.layout.dialog_siglesure);
		TextView exit_prompt = (TextView) window
				.findViewById(R.id.dialog_sampleText);
		exit_prompt.setText(msg);
		View dialog_verBtn = window.findViewById(R.id.dialog_sample_close);
		dialog_verBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitQueue();
				dialogs.dismiss();
			}
		});
	}

	/**
	 * Back opens the leave confirmation. Every key returns false, and the superclass is not
	 * called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}
}
