/*
 * Runs an AnyChat video call screen: onCreate loads the saved configuration, creates the SDK once
 * with this activity as its event receiver, pushes the video options, then connects, logs in and
 * starts the status timer. The SDK answers through the AnyChatBaseEvent callbacks, which chain a
 * successful login into entering a room and end the session on link close or on the disconnect
 * broadcast. A daemon Timer hands each tick to a Handler, so surface binding in checkVideoStatus
 * runs on the main thread, and two opened flags make each surface bind just once.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigEntity;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigService;
import com.fenmebex.ykhealthhouse.entity.RoleInfo;
import com.fenmebex.ykhealthhouse.view.VolumeAdjust;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

/**
 * Holds one AnyChat video session. It connects and logs in on creation, then polls every 100 ms
 * until the local and remote video are ready and attaches each to its surface; the polling stops
 * when the screen is destroyed.
 */
@SuppressLint("ResourceAsColor")
public class FamilyLoveVideoActivity extends Activity implements AnyChatBaseEvent,View.OnClickListener{
	private Context context;
	AlertDialog alertDlg;
	AlertDialog dlg;
	public Dialog dialog;
	@InjectView(R.id.ib_common_return)
	private ImageButton ib_common_return;
	private RelativeLayout backBtn;
	String name,phone,familyID;
	String msgID;
	/**
	 * 视频状态检查 定时器
	 */

	private Timer mTimer = new Timer(true);
	private TimerTask mTimerTask;
	private Handler mHander;

	private boolean bOnPaused = false;

	/**
	 * Each flag starts false and is set once its surface is bound, so later ticks stop re-binding
	 * that stream.
	 */
	private boolean bRemoteVideoOpened = false;
	private boolean bLocalVideoOpened = false;
	private VolumeAdjust microphone_adjust,volume_adjust;
	private AudioManager audioManager;
	private int maxVolume;
	
	/**
	 * User whose video is drawn on mRemoteSurface; while it is 0 the remote branch of
	 * checkVideoStatus is skipped.
	 */
	private int remoteTarUserId;
	/**
	 * Renderer slot used for the remote user when display driver option 83 equals 5; otherwise a
	 * slot comes from bindVideo.
	 */
	private int remoteVideoIndex;
	private SurfaceView mLocalSurface;
	private SurfaceView mRemoteSurface;
	/**
	 * Filled by init() and read by InitSDK(), so init must run first.
	 */
	private ConfigEntity mConfigEntity;

	/*
	 * anychat 自定义变量
	 */
	private String mStrIP = "demo.anychat.cn";
	private String mStrName = "name";
	private int mSPort = 8906;
	private int mSRoomID = 1;
	int myuserID;
	/**
	 * Same instance as anychat, assigned together in InitSDK; the SDK callbacks go through this
	 * reference.
	 */
	public AnyChatCoreSDK anyChatSDK;
	
	private TextView family_video;
	
	private static final int ROOMID = 2;
	private AnyChatCoreSDK anychat;
	private LinearLayout mWaitingLayout;
	private LinearLayout mProgressLayout;
	private Button mBtnSetting;
	

	private final int SHOWLOGINSTATEFLAG = 1;
	
	private final int SHOWWAITINGSTATEFLAG = 2;
	
	private final int SHOWLOGOUTSTATEFLAG = 3;
	
	/**
	 * 属性设置常量
	 */
	private final int LOCALVIDEOAUTOROTATION = 1;
	/**
	 * Set from the login callback to the id the server assigned to this user.
	 */
	private int UserselfID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		setContentView(R.layout.family_love_video);
		family_video=(TextView) this.findViewById(R.id.family_video);
		// Must come before InitSDK, which reads mConfigEntity.useARMv6Lib.
		init();// 主要是判断使用的哪个LIB库
		InitSDK();

		// Options are pushed after the SDK exists and before connecting, so the session starts
		// with them.
		ApplyVideoConfig();
		login();
		registerBoradcastReceiver();
		// The timer starts at once; its ticks only bind surfaces after the cameras report ready.
		startVideo();
	}


	/**
	 * Connects to the host and port written literally here and logs in as mStrName with an empty
	 * password; both results come back asynchronously through OnAnyChatConnectMessage and
	 * OnAnyChatLoginMessage.
	 */
	private void login() {
		anychat.Connect("demo.anychat.cn", 8906);
		anychat.Login(mStrName, "");
	}

	@SuppressWarnings("static-access")
	private void init() {

		mConfigEntity = ConfigService.LoadConfig(this);

	}

	private void InitSDK() {
		// The null check keeps the SDK from being created and initialized twice; option 17 is set
		// to 1 before InitSDK only when the config asks for the ARMv6 library.
		if (anychat == null) {
			anychat = new AnyChatCoreSDK();
			anyChatSDK = anychat;

			// 判断是否使用ARMv6库
			if (mConfigEntity.useARMv6Lib != 0)
				AnyChatCoreSDK.SetSDKOptionInt(17, 1);
			anychat.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
			anychat.SetBaseEvent(this);
		}
	}

	/**
	 * Reads the keys saveLoginData writes, falling back to the same defaults as the field
	 * initializers.
	 */
	private void readLoginDate() {
		SharedPreferences setting = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		mStrIP = setting.getString("UserIP", "demo.anychat.cn");
		mStrName = setting.getString("UserName", "name");
		mSPort = setting.getInt("UserPort", 8906);
		mSRoomID = setting.getInt("UserRoomID", 1);
		return;
	}

	/**
	 * 作用：记录聊天服务器IP 用户名 端口号 房间号
	 * 
	 */
	private void saveLoginData() {
		// Called only from the login-success branch, so values are stored only after the server
		// accepted them.
		SharedPreferences pref = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("UserIP", mStrIP);
		prefEditor.putString("UserName", mStrName);
		prefEditor.putInt("UserPort", mSPort);
		prefEditor.putInt("UserRoomID", mSRoomID);
		prefEditor.commit();

	}

	/**
	 * 作用：Video界面等待信息
	 * 
	 */
	private void initWaitingTips() {
		// Built once; the null check keeps repeated calls from adding a second spinner row.
		if (mProgressLayout == null) {
			mProgressLayout = new LinearLayout(this);
			mProgressLayout.setOrientation(LinearLayout.HORIZONTAL);
			mProgressLayout.setGravity(Gravity.CENTER_VERTICAL);
			mProgressLayout.setPadding(1, 1, 1, 1);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			ProgressBar pb = new ProgressBar(this, null,
					android.R.attr.progressBarStyleLarge);
			mProgressLayout.addView(pb, params);
			mProgressLayout.setVisibility(View.GONE);
			mWaitingLayout.addView(mProgressLayout, new ViewGroup.LayoutParams(params));
		}
	}

	/**
	 * 作用：给Anychat SDK设置初始化参数（按SDK选项编号设置）
	 */
	private void ApplyVideoConfig() {
		// 读取视频设置状态信息
		ConfigEntity configEntity = ConfigService.LoadConfig(this);

		// Only configMode 1 pushes the custom bitrate, frame rate, resolution and preset; the
		// quality option is sent only when the bitrate is 0.
		if (configEntity.configMode == 1) {
			AnyChatCoreSDK.SetSDKOptionInt(
					30,
					configEntity.videoBitrate);
			if (configEntity.videoBitrate == 0) {
				AnyChatCoreSDK.SetSDKOptionInt(
						31,
						configEntity.videoQuality);
			}
			AnyChatCoreSDK.SetSDKOptionInt(
					33,
					configEntity.videoFps);
			// This option receives four times the frame rate, e.g. a config of 15 fps sends 60.
			AnyChatCoreSDK.SetSDKOptionInt(
					32,
					configEntity.videoFps * 4);
			AnyChatCoreSDK.SetSDKOptionInt(
					38,
					configEntity.resolution_width);
			AnyChatCoreSDK.SetSDKOptionInt(
					39,
					configEntity.resolution_height);
			AnyChatCoreSDK.SetSDKOptionInt(
					34,
					configEntity.videoPreset);
		}
		// From here on, options are set whatever configMode is, including configMode itself.
		AnyChatCoreSDK.SetSDKOptionInt(
				35,
				configEntity.configMode);

		AnyChatCoreSDK.SetSDKOptionInt(
				40,
				configEntity.enableP2P);
		AnyChatCoreSDK.SetSDKOptionInt(
				92,
				configEntity.videoOverlay);
		AnyChatCoreSDK.SetSDKOptionInt(
				3,
				configEntity.enableAEC);

		// Local auto-rotation is always switched on through LOCALVIDEOAUTOROTATION (1), while the
		// rotate mode comes from the config.
		AnyChatCoreSDK.SetSDKOptionInt(
				18,
				LOCALVIDEOAUTOROTATION);
		AnyChatCoreSDK.SetSDKOptionInt(
				94,
				configEntity.videorotatemode);

		AnyChatCoreSDK.SetSDKOptionInt(
				61,
				configEntity.smoothPlayMode);
		AnyChatCoreSDK.SetSDKOptionInt(
				95,
				configEntity.videoCapDriver);
		AnyChatCoreSDK.SetSDKOptionInt(
				96,
				configEntity.fixcolordeviation);

		AnyChatCoreSDK.SetSDKOptionInt(
				83,
				configEntity.videoShowDriver);
		AnyChatCoreSDK.SetSDKOptionInt(
				70,
				configEntity.audioPlayDriver);
		AnyChatCoreSDK.SetSDKOptionInt(
				74,
				configEntity.audioRecordDriver);
	}

	private void checkVideoStatus() {
		// Ticks are ignored while bOnPaused is true.
		if (bOnPaused) {
			return;
		}

		// 远程／本地视频就绪后，绑定到对应的显示界面
		if (!bRemoteVideoOpened && remoteTarUserId != 0 && 
				anychat.GetCameraState(remoteTarUserId) == 2
				&& anychat.GetUserVideoWidth(remoteTarUserId) != 0) {
			// Reached when a remote user is set, its camera state is 2 and its width is known; the
			// holder is sized to that video, e.g. 320×240, before the SDK draws into it.
			SurfaceHolder holder = mRemoteSurface.getHolder();
			holder.setFormat(PixelFormat.RGB_565); // 这句很重要
			holder.setFixedSize(
					anychat.GetUserVideoWidth(remoteTarUserId),
					anychat.GetUserVideoHeight(remoteTarUserId));

			// The zero rectangle hands the whole surface to the remote user's video.
			anychat.SetVideoPos(remoteTarUserId, holder.getSurface(), 0, 0, 0, 0);
			
			// 选项83为视频显示驱动
			if(AnyChatCoreSDK.GetSDKOptionInt(83) == 5)
			{
				// With driver 5 the preset remoteVideoIndex is reused; otherwise the holder is
				// bound to obtain a fresh slot index for the user.
				anychat.mVideoHelper.SetVideoUser(remoteVideoIndex, remoteTarUserId);
			}
			else
			{
				int index = anychat.mVideoHelper.bindVideo(mRemoteSurface.getHolder());
				anychat.mVideoHelper.SetVideoUser(index, remoteTarUserId);
			}
			// The branch requires the flag false, so this always makes it true and the remote
			// surface is never bound again.
			bRemoteVideoOpened = !bRemoteVideoOpened;
		}
		// User id -1 addresses the local side in these SDK calls.
		if (!bLocalVideoOpened && anychat.GetCameraState(-1) == 2
				&& anychat.GetUserVideoWidth(-1) != 0) {
			SurfaceHolder holder = mLocalSurface.getHolder();
			// Under driver 5 the local holder keeps its own format and size; otherwise it gets the
			// same RGB_565 fixed-size setup as the remote one.
			if(AnyChatCoreSDK.GetSDKOptionInt(83) != 5)
			{
				holder.setFormat(PixelFormat.RGB_565); // 这句很重要
				holder.setFixedSize(
					anychat.GetUserVideoWidth(-1),
					anychat.GetUserVideoHeight(-1));
			}
			anychat.SetVideoPos(-1, holder.getSurface(), 0, 0, 0, 0);
			
			bLocalVideoOpened = bLocalVideoOpened ? false : true;
		}

	}

	private void startVideo() {
		// Runs on the Timer's background thread, so it only posts a message instead of touching
		// views.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// mHander is assigned after scheduling; the 1000 ms initial delay and this null
				// check cover that gap.
				if (mHander != null) {
					// 发送消息给窗口句柄处理
					Message mesasge = new Message();
					// The message carries no data; any message triggers one status check.
					mHander.sendMessage(mesasge);
				}
			}
		};

		// 使用定时器 监听Video显示状态
		mTimer.schedule(mTimerTask, 1000, 100);

		// Created on the main thread in onCreate, so handleMessage and checkVideoStatus run on the
		// main looper.
		mHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 检查视频状态
				checkVideoStatus();
				super.handleMessage(msg);
			}
		};

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks; the Timer thread is a daemon and cannot be reused after cancel.
		mTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.ib_common_return:
			finish();
			break;
		// Opens FamilyVideoActivity with msgID under the "UserID" extra.
		case R.id.family_video:
			Intent  intent=new Intent();
			intent.putExtra("UserID", msgID);
			intent.setClass(this, FamilyVideoActivity.class);
			startActivity(intent);
			break;
		}
	}


	/*
	 * anychat 回调方法
	 */
	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		// Only failures are reported; a successful connect shows nothing and the login result
		// follows.
		if (!bSuccess) {
			Toast.makeText(this, "服务器连接失败,自动重连，请稍后...", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		// 登录成功
		if (dwErrorCode == 0) {
			// The name and room are stored first, then the room from mSRoomID (default 1) is
			// entered with an empty password.
			saveLoginData();
			int sHourseID = Integer.valueOf(mSRoomID);
			anyChatSDK.EnterRoom(sHourseID, "");// 通话房间号和密码
			UserselfID=dwUserId;
		} else {
			Toast.makeText(this, "登录失败...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
	      System.out.println("OnAnyChatEnterRoomMessage" + dwRoomId + "err:" + dwErrorCode);

	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		// Fires when the room's online user list arrives, which follows a successful room entry.
		Toast.makeText(this, "进入房间成功", Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		if (bEnter) {
			// On entry a RoleInfo is filled with the user's id as text and the name the SDK
			// reports.
			RoleInfo info = new RoleInfo();
			info.setUserID(String.valueOf(dwUserId));
			info.setName(anyChatSDK.GetUserName(dwUserId));
			

		} else {
			Log.d("msg",
					"----------------------退出房间---------------------");
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// A dropped link leaves the current room and logs out, ending the session started in
		// login().
		anyChatSDK.LeaveRoom(-1);
		anyChatSDK.Logout();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the custom "FamilyLoveVideoActivity" action and tears down the
			// session as on link close.
			if (intent.getAction().equals("FamilyLoveVideoActivity")) {
				Toast.makeText(FamilyLoveVideoActivity.this, "网络已断开！",
						Toast.LENGTH_SHORT).show();
				anyChatSDK.LeaveRoom(-1);
				anyChatSDK.Logout();
			}
		}
	};

	public void registerBoradcastReceiver() {

		// The filter holds just this one action, matching the check in onReceive.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("FamilyLoveVideoActivity");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

}
