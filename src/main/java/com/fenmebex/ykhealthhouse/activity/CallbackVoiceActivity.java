/*
 * Runs a voice callback call with one remote user, whose id, name, photo and record ids come from
 * the launching intent. On creation it loads the connection config and stored credentials,
 * initialises the AnyChat SDK, then connects and logs in, with a 60 second check that ends the
 * screen if no login reply arrives. SDK callbacks move the session forward: a good login enters a
 * fixed room and reports the user online, entering the room enables private-chat events, and a
 * private request from the expected user is accepted or refused through a dialog. Accepting starts
 * a once-per-second call timer on the shared handler. Flags such as isLogin, isRoom, isVoice and
 * the familyVideoID sentinel record how far the session got, and onDestroy uses them to tear it
 * down.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatPrivateChatEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigEntity;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigService;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UtilDialog;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.view.VolumeAdjust;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.util.HashMap;

/**
 * Acts as its own SDK event sink and click listener, so every SDK callback and view click below
 * runs against this activity's shared fields.
 */
public class CallbackVoiceActivity extends MeunBasicActivity implements AnyChatBaseEvent,
			AnyChatPrivateChatEvent,	View.OnClickListener{
	private ImageView callback_image_voice;
	private ImageView callback_voice_yuyin;
	private ImageView voice_end;
	private LinearLayout ll_callback_voice;
	private LinearLayout callback_novoice;
	private VolumeAdjust volume_adjust;
	private AudioManager audioManager;
	private VolumeAdjust microphone_adjust;
	private CycleImageView imge_view;
	private TextView tv_call_name;
	private TextView tv_call_b;
	private TextView text_voice_a;
	private LinearLayout rl_fammily_no1;
	private ImageButton ib_common_return;
	
	
	/**以下是音视频SDK用到的一些对象和方法*/
	private static final int ROOMID = 3;
	private AnyChatCoreSDK anychat;
	private Dialog mDailog;
	private String userId;
	private String familyName;
	private String familyUserId;
	private String userName;
	private String pwd;
	private ConfigEntity mConfigEntity;
	private SharedPreferencesUtil sp;
	/**
	 * Read only by the touch helper below to pick the released background.
	 */
	private boolean isVideoing = false;
	private boolean isVideoSure = false;
	/**
	 * Set by any login reply, successful or not, so the 60 second timeout only fires when the
	 * server never answered.
	 */
	private Boolean  isConnect = false;
	private boolean isLogin =  false;
	/**
	 * Holds -1 until the remote user's id is learnt from a room query, a room entry or a private
	 * request; teardown and link-close skip remote controls while it is -1.
	 */
	private int familyVideoID = -1;
	private int myVideoID = 0;
	Bundle currentBundle = null;
	private String recordId;
	private String visitRecordId;
	private String photoUrl;
	/**
	 * True once a private request has been accepted; while true, back and return ask for
	 * confirmation instead of finishing directly.
	 */
	private boolean isVoice = false;
	/**
	 * True means muted: checkVoice mutes the microphone and zeroes the SDK volume when this is
	 * set.
	 */
	boolean isOpenVoice = false;
	private boolean isRoom = false;
	private TextView voice_time;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback_send_yuyin);
		init();
	}

	private void init() {
		// getExtras() returns null when the intent carries no extras, so callers must always pass
		// the bundle or the next line throws.
		currentBundle = getIntent().getExtras();
		familyUserId = currentBundle.getString("userId");
		recordId = currentBundle.getString("recordId");
		visitRecordId = currentBundle.getString("visitRecordId");
		photoUrl = currentBundle.getString("photoUrl");
		familyName  = currentBundle.getString("name");
		
		mConfigEntity = ConfigService.LoadConfig(this);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		ib_common_return.setOnClickListener(this);
		
		callback_image_voice = (ImageView) findViewById(R.id.callback_image_voice);
		callback_voice_yuyin = (ImageView) findViewById(R.id.callback_voice_yuyin);
		text_voice_a = (TextView) findViewById(R.id.text_voice_a);
		tv_call_b = (TextView) findViewById(R.id.tv_call_b);
		
		rl_fammily_no1 = (LinearLayout) findViewById(R.id.rl_fammily_no1);
		
		imge_view = (CycleImageView) findViewById(R.id.imge_view);
		if(!TextUtils.isEmpty(photoUrl)){
			 ImageLoader.getInstance().displayImage(photoUrl,imge_view);
		}
		voice_end = (ImageView) findViewById(R.id.voice_end);
		voice_end.setOnClickListener(this);
		tv_call_name = (TextView)findViewById(R.id.tv_call_name);
		// String concatenation turns a null name into the text "null" inside the banner.
		Spanned tempName = Html.fromHtml("与<u><font color=#E4963D>"+familyName+"</font></u>语音通话中");
		tv_call_name.setText(tempName);
		
		ll_callback_voice = (LinearLayout) findViewById(R.id.ll_callback_voice);
		
		ll_callback_voice.setOnClickListener(this);
		
		callback_novoice = (LinearLayout) findViewById(R.id.callback_novoice);
		callback_novoice.setOnClickListener(this);
		voice_time = (TextView) findViewById(R.id.voice_time);
		
		 //读取配置信息
		mConfigEntity = ConfigService.LoadConfig(this);
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		// If decryption returns null, pwd stays null.
		byte[] decrypt1 = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt1 != null) {
			pwd = new String(decrypt1);
		}
		userId = sp.getString("userId", "");
		
		// initSdk must run before startVideo because videoLogin calls methods on the anychat
		// instance it creates.
		initSdk();
		startVideo();
		
		// The audio manager must be set before initView, since initSpeaker and
		// initMicrophoneAdjust use it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initView();
	}

	private void initSdk() {
		mDailog = createLoadingDialog(this, "正在连接视频服务器,请稍后......");
		mDailog.show();
		// The instance is created only once; SetBaseEvent routes connect, login and room callbacks
		// to this activity, and config options are applied before InitSDK and any connect.
		if(anychat == null){
			 anychat = new AnyChatCoreSDK();
		     anychat.SetBaseEvent(this);
			 if (mConfigEntity.useARMv6Lib != 0)
					AnyChatCoreSDK.SetSDKOptionInt(17, 1);
			 anychat.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
				ApplyVideoConfig();
				anychat.mSensorHelper.InitSensor(this);
		}
	}

	private void startVideo() {
		videoLogin();
		// After 60000 ms, if no login reply has arrived, the loading dialog is closed and a dialog
		// that finishes the activity is shown; onDestroy removes this callback if the screen
		// closes first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isConnect){
					if(mDailog!=null){
						mDailog.dismiss();
					}
					showDialog("与服务器连接失败，请检查您的网络连接");
				}
			}
		}, 60000);
	}
	
	private void videoLogin() {
		 anychat.Connect(mConfigEntity.ip,
				 mConfigEntity.port);
		 // Logs in with the shared account and a second argument built from the record id plus the
		 // "_visit" suffix.
		 anychat.Login(Utilities.CURRENR_ACCOUNT,recordId+"_visit");
	}

	/**
	 * Reloads the config and forwards each of its flags as an SDK integer option.
	 */
	private void ApplyVideoConfig(){
		 ConfigEntity configEntity=ConfigService.LoadConfig(this);
		 AnyChatCoreSDK.SetSDKOptionInt(40, configEntity.enableP2P);
		 AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);
		 AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec);
		 AnyChatCoreSDK.SetSDKOptionInt(70, configEntity.audioPlayDriver);
		 AnyChatCoreSDK.SetSDKOptionInt(74, configEntity.audioRecordDriver);
	}
	
	
	private void initView() {
		initSpeaker();
		initVolume();
		initMicrophone();
		initVolumeAdjust();
		initMicrophoneAdjust();
	}

	private void initSpeaker() {
		audioManager.setSpeakerphoneOn(true);
		// This replaces the listener set on the same view in init, so the activity's onClick never
		// receives clicks from it. isOpen starts true to match the speakerphone being switched on
		// just above.
		ll_callback_voice.setOnClickListener(new View.OnClickListener() {
			private boolean isOpen = true;
			@Override
			public void onClick(View v) {
				isOpen = !isOpen;
				if(isOpen){
					callback_image_voice.setImageResource(R.drawable.callback_mianti);
					text_voice_a.setTextColor(getResources().getColor(R.color.callback_blue));
					audioManager.setSpeakerphoneOn(true);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					// Re-applies the current mute choice after each audio mode change, so
					// switching between speaker and earpiece keeps the microphone muted or unmuted
					// as the user left it.
					checkVoice();
				}else{
					callback_image_voice.setImageResource(R.drawable.callback_mobile);
					text_voice_a.setTextColor(getResources().getColor(R.color.white));
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					checkVoice();
				}
			}
		});
	}

	private void initVolume() {
		anychat.AudioSetVolume(1, 100);
	}

	private void initMicrophone() {
		showMicrophone();
	}

	private void showMicrophone() {
		float v = anychat.AudioGetVolume(0);
		anychat.AudioSetVolume(0, 100);
	}
	
	
	@Override
	protected void onResume() {
		// Reopens speech for the remote user only once its id is known, then for the local side.
		if(familyVideoID != -1)
			openRemoteVideo(familyVideoID);
		openLocalVideo();
		super.onResume();
	}

	private void openLocalVideo(){
		anychat.UserSpeakControl(-1, 1);
	}
	
	private void openRemoteVideo(int userId){
		anychat.UserSpeakControl(userId, 1);
	}
	
	
	@Override
	protected void onDestroy() {
		// Drops both the pending timeout check and the call timer first, so neither runs against a
		// released SDK.
		handler.removeCallbacksAndMessages(null);
		try {
			anychat.UserCameraControl(familyVideoID,
					0);
			anychat.UserSpeakControl(familyVideoID, 0);
			anychat.UserCameraControl(-1, 0);
			anychat.UserSpeakControl(-1, 0);
			anychat.mSensorHelper.DestroySensor();
			// Leaves the room only if entry succeeded and logs out only if login succeeded;
			// Release comes last, and the offline report is sent even when neither happened.
			if(isRoom){
				anychat.LeaveRoom(ROOMID);
			}
			if(isLogin)
				anychat.Logout();
			anychat.Release();
			updeteVideoOnline(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	
	
	private void initVolumeAdjust() {
		volume_adjust = new VolumeAdjust(this);
		anychat.AudioSetVolume(1, 100);
	}

	private void initMicrophoneAdjust() {
		microphone_adjust = new VolumeAdjust(this);
		audioManager.setMicrophoneMute(false);
		anychat.AudioSetVolume(0, 100);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_common_return:
			if (isVoice) {
				makeSureQuit("您正在语音通话中，请确认是否退出");
			} else {
				finish();
			}
			break;
		// Ending the call opens the evaluation screen with the visit record id and closes this one
		// without asking for confirmation.
		case R.id.voice_end:
			Intent intent = new Intent(this, CallbackEvaluateActivity.class);
			intent.putExtra("visitRecordId", visitRecordId);
			startActivity(intent);
			finish();
			break;
		case R.id.callback_novoice:
			isOpenVoice = !isOpenVoice;
			checkVoice();
			break;
		}
	}

	/**
	 * Mutes both the platform microphone and the SDK volume together, so the two never disagree.
	 */
	private void checkVoice() {
		if(isOpenVoice){
			callback_voice_yuyin.setImageResource(R.drawable.callback_novoice);
			tv_call_b.setTextColor(getResources().getColor(R.color.white));
			audioManager.setMicrophoneMute(true);
			anychat.AudioSetVolume(0, 0);
		}else{
			callback_voice_yuyin.setImageResource(R.drawable.callback_voice);
			tv_call_b.setTextColor(getResources().getColor(R.color.callback_blue));
			audioManager.setMicrophoneMute(false);
			anychat.AudioSetVolume(0, 100);
		}
	}

	@Override
	public void OnAnyChatPrivateRequestMessage(int dwUserId, int dwRequestId) {
		// Only requests whose user name matches the expected user id are handled; others get no
		// reply at all. The remote id is stored before the user answers.
		if(anychat.GetUserName(dwUserId).equals(familyUserId)){
			familyVideoID = dwUserId;
			final int requestId = dwRequestId;
			final MyDialog myAlertDlg = new MyDialog(this);
			myAlertDlg.setCanceledOnTouchOutside(false);
			myAlertDlg.show();
			Window window = myAlertDlg.getWindow();
			window.setContentView(R.layout.dialog_twochoices);
			 TextView tv_call = (TextView) window.findViewById(R.id.dialog_choiceText);
			 tv_call.setText("");
			 tv_call.append("您的医生" );
			 if(familyName!=null && familyName.length()!=0)
			 tv_call.append(familyName);
			 tv_call.append("发起了语音邀请...");
			Button ok = (Button) window
					.findViewById(R.id.dialog_choice_confirm);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						anychat.PrivateChatEcho(familyVideoID, requestId, 1);
						openRemoteVideo(familyVideoID);
						myAlertDlg.dismiss();
						// The timer starts one second after accepting and then reposts itself
						// every second until the handler is cleared.
						handler.postDelayed(runnable, 1000);
						isVoice = true;
				}
			});

			Button cancel = (Button) window
					.findViewById(R.id.dialog_choice_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
				  // Refusing replies with 0 and leaves isVoice unchanged.
				  anychat.PrivateChatEcho(familyVideoID, requestId, 0);
				  myAlertDlg.dismiss(); 
				  }
			});
		}
	}

	@Override
	public void OnAnyChatPrivateEchoMessage(int dwUserId, int dwErrorCode) {
		if(anychat.GetUserName(dwUserId).equals(familyUserId)){
				// A zero error code means the remote side accepted, so speech is opened for it;
				// any other code shows the refusal message.
				if (dwErrorCode == 0) {
					openRemoteVideo(familyVideoID);
				}else{
					UtilDialog.createDialog(mContext, "对方拒绝了您的语音回访，您可以重新进行语音邀请或者退出稍候再试！").show();
				}
			}
	}

	@Override
	public void OnAnyChatPrivateExitMessage(int dwUserId, int dwErrorCode) {
		// Reacts only to the tracked remote user; the dialog finishes the activity when closed,
		// and clearing isVoice stops later back presses from asking again.
		if (dwUserId == familyVideoID) {
			showDialog("对方已退出语音");
			isVideoSure = false;
			isVoice = false;
		}
	}
	
	
	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		
		}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		isConnect = true;
		// On success the SDK user id is kept, the fixed room is entered with an empty password,
		// and the user is reported online.
		if (dwErrorCode == 0) {
			isLogin = true;
			myVideoID = dwUserId;
			anychat.EnterRoom(ROOMID,"");
			updeteVideoOnline(1);
		} else {
			if(mDailog!=null){
				mDailog.dismiss();
			}
			showDialog("连接服务器失败，请稍后再试！");
		}
	}
	
	/**
	 * The dialog cannot be cancelled by touch or back, so its single button, which also finishes
	 * the activity, is the only way out; every error path here therefore ends the screen.
	 */
	private void showDialog(String title) {
		final MyDialog dialogs =new MyDialog(this); 
		dialogs.setCanceledOnTouchOutside(false); 
		dialogs.setCancelable(false);
		dialogs.show(); 
		Window window = dialogs.getWindow(); 
		window.setContentView(R.layout.dialog_siglesure); 
		TextView exit_prompt = (TextView) window.findViewById(R.id.dialog_sampleText); 
		exit_prompt.setText(title); 
		Button dialog_verBtn = (Button) window.findViewById(R.id.dialog_sample_close);
		dialog_verBtn.setOnClickListener(
				new View.OnClickListener() { 
					@Override 
					public void onClick(View v) { 
						dialogs.dismiss();
						 finish();
					} 
				}
		);
	}

	/**
	 * Posts the shared username, password and online flag to the "mobileUpdatePersonMember"
	 * service; both result callbacks are empty, so a failed update has no effect here.
	 */
	private void updeteVideoOnline(int onLine) {
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userName", Utilities.CURRENT_USERNAME);
			map.put("pwd", Utilities.CURRENR_PASSWORD);
			map.put("isVideoOnline", onLine);
			MyParcel parm = new MyParcel();
			parm.setMap(map);
			new AsyncHttp("mobileUpdatePersonMember", parm, 1) {
				@Override
				public void onSuccess(Object reult) {

				}

				@Override
				public void onFail(Object reult) {

				}
			}.execute();
	}
	
	
	
	
	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		// The loading dialog closes whether or not entry succeeded.
		if (mDailog!=null) {
			mDailog.dismiss();
		}
		if (dwErrorCode == 0) {
					isRoom = true;
					// Private-chat events are registered only after a room is entered, so private
					// requests reach this activity only from then on.
					anychat.SetPrivateChatEvent(this);
					anychat.ChangeChatMode(1);
					openLocalVideo();
					int videoId = anychat.QueryUserStateInt(-1, 5);
					// A non-zero result from the state query is taken as the remote user's id and
					// marks the remote side as confirmed.
					if (videoId != 0) {
						familyVideoID = videoId;
						isVideoSure = true;
					}
		}else{
				    showDialog("进入房间失败,请稍后再试！");
			}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		// Treats a user as the partner when its queried state value equals our own SDK id; its
		// leaving shows the dialog that ends the screen.
		if (myVideoID == anychat.QueryUserStateInt(dwUserId, 5)) {
			if (bEnter) {
				familyVideoID = dwUserId;
				isVideoSure = true;
			} else {
				showDialog("对方已退出语音");
				isVideoSure = false;
			}
		}
	}
	
	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
			// Stops remote camera and speech only when a remote id is known, then always stops the
			// local ones.
			if (familyVideoID != -1) {
				anychat.UserCameraControl(familyVideoID,
						0);
				anychat.UserSpeakControl(familyVideoID, 0);
			}
			anychat.UserCameraControl(-1, 0);
			anychat.UserSpeakControl(-1, 0);
	}

	
	/**
	 * Consumes every touch event: press records the time and shows the pressed background, release
	 * restores the background and fires onClick only for presses under 2000 ms. For example, a
	 * release 1500 ms after the press clicks, one after 2500 ms does not.
	 */
	private abstract class MyOnClickListener implements View.OnTouchListener{

		private long time = 0;
		private View view;
		private boolean tag;
		public MyOnClickListener(View view){
			this.view = view;
			this.tag = false;
		}
		public MyOnClickListener(View view,boolean tag){
			this.view = view;
			this.tag = tag;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				time = System.currentTimeMillis();
				view.setBackgroundResource(R.drawable.circle_ash);
				break;
			case MotionEvent.ACTION_UP:
				if(tag && isVideoing){
					view.setBackgroundResource(R.drawable.videoendbg);
				}else{
					view.setBackgroundResource(R.drawable.circle_red);
				}
				if((System.currentTimeMillis()-time)<2000){
					onClick(v);
				}
				break;
			}
			return true;
		}
		
		public abstract void onClick(View v);
		
	}

	/**
	 * Uses the same confirmation rule as the return button.
	 */
	@Override
	public void onBackPressed() {
		if (isVoice) {
			makeSureQuit("您正在语音通话中，请确认是否退出");
		} else {
			finish();
		}
	}
	/**
	 * Confirm finishes the activity; cancel only closes the dialog and keeps the call running.
	 */
	private void makeSureQuit(String title){
		final MyDialog myAlertDlg = new MyDialog(this);
		myAlertDlg.setCanceledOnTouchOutside(false);
		myAlertDlg.show();
		Window window = myAlertDlg.getWindow();
		window.setContentView(R.layout.dialog_twochoices);
		 TextView tv_call = (TextView) window.findViewById(R.id.dialog_choiceText);
		 tv_call.setText(title);
		Button ok = (Button) window
				.findViewById(R.id.dialog_choice_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myAlertDlg.dismiss();
			    finish();
			}
		});

		Button cancel = (Button) window
				.findViewById(R.id.dialog_choice_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			  myAlertDlg.dismiss();
			  }
		});
	}
	
	/**
	 * Shared by the login timeout and the call timer, so removeCallbacksAndMessages(null) in
	 * onDestroy stops both.
	 */
	Handler handler = new Handler();  
	  private int recLen = 0;       //计时器  
	  Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	    	recLen++;
	    	// Below one hour the time shows as minutes and seconds, zero-padded: recLen 75 gives
	    	// "01 : 15". From 3600 on, hours are added: 3725 gives 3725/3600 = 1, 3725/60%60 = 2,
	    	// 3725%60 = 5, shown as "01 : 02 : 05".
	    	if(recLen<3600){
	    	voice_time.setText(((recLen/60%60)<10?"0"+(recLen/60%60):(recLen/60%60))+" : "+((recLen%60)<10?"0"+(recLen%60):(recLen%60))); 
	    	}else{
		    	voice_time.setText(((recLen/3600)<10?"0"+(recLen/3600):(recLen/3600))+" : "+
		    	((recLen/60%60)<10?"0"+(recLen/60%60):(recLen/60%60))+" : "+((recLen%60)<10?"0"+(recLen%60):(recLen%60))); 
	    	}
	        handler.postDelayed(this, 1000);  
	    }  
	  }; 
	  
	  
	  
}
