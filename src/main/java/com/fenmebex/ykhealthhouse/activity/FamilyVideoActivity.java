package com.fenmebex.ykhealthhouse.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigEntity;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigService;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import java.util.HashMap;

/**
 * 描述: 亲情视频界面
 * Video call with a relative. Extras: userId (the relative's user id) and name; the list callers
 * also pass monilePhone and idcard, which this screen does not need. Both relatives log in to the
 * video server under their own user id and enter the same room (see roomIdOf); the relative is
 * the room member whose login name equals the userId extra. While logged in, this user is marked
 * isVideoOnline 1 on the server, which is what the callers check before opening this screen.
 */
public class FamilyVideoActivity extends MeunBasicActivity implements AnyChatBaseEvent {

	private AnyChatCoreSDK anychat;
	private ConfigEntity mConfigEntity;
	private SurfaceView mLocalSurface;
	private SurfaceView mRemoteSurface;
	private TextView tv_family_name;
	private TextView tv_video_status;
	private Button btn_hangup;
	private ImageButton ib_common_return;
	/** 远程视频绑定索引 */
	private int index = -1;
	/** 视频房间ID, from the two user ids */
	private int roomId;
	/** 亲人的用户ID (= his login name on the video server) */
	private String familyUserId;
	private String familyName;
	/** -1 means the relative is not in the room. */
	private int familyVideoID = -1;
	private boolean isLogin = false;
	private boolean isRoom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_video_chat);
		init();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		familyUserId = bundle.getString("userId");
		familyName = bundle.getString("name");

		((TextView) findViewById(R.id.tv_common_title_text)).setText("亲情视频");
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		ib_common_return.setOnClickListener(this);
		tv_family_name = (TextView) findViewById(R.id.tv_family_name);
		tv_family_name.setText(familyName);
		tv_video_status = (TextView) findViewById(R.id.tv_video_status);
		tv_video_status.setText("正在连接…");
		btn_hangup = (Button) findViewById(R.id.btn_hangup);
		btn_hangup.setOnClickListener(this);

		mConfigEntity = ConfigService.LoadConfig(this);
		roomId = roomIdOf(Utilities.CURRENR_ACCOUNT, familyUserId);
		// The SDK must exist before the surfaces are bound to its helpers and before connecting.
		initSdk();
		initVideoView();
		anychat.Connect(mConfigEntity.ip, mConfigEntity.port);
	}

	/**
	 * The room of a call between two users. Both sides compute the same number whichever of them
	 * calls: the two user ids are put in string order, joined with "_" and hashed, with the sign
	 * bit cleared, e.g. users "10002" and "10001" meet in room "10001_10002".hashCode() & 0x7fffffff.
	 */
	private static int roomIdOf(String userId1, String userId2) {
		String a = userId1 == null ? "" : userId1;
		String b = userId2 == null ? "" : userId2;
		String key = a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
		return key.hashCode() & 0x7fffffff;
	}

	private void initSdk() {
		if (anychat == null) {
			anychat = new AnyChatCoreSDK();
			anychat.SetBaseEvent(this);
			if (mConfigEntity.useARMv6Lib != 0)
				AnyChatCoreSDK.SetSDKOptionInt(17, 1);
			anychat.InitSDK(Build.VERSION.SDK_INT, 0);
			ApplyVideoConfig();
			anychat.mSensorHelper.InitSensor(this);
		}
	}

	// 按配置设置SDK音视频参数
	private void ApplyVideoConfig() {
		ConfigEntity configEntity = mConfigEntity;
		if (configEntity.configMode == 1) {
			AnyChatCoreSDK.SetSDKOptionInt(30, configEntity.videoBitrate);
			if (configEntity.videoBitrate == 0) {
				AnyChatCoreSDK.SetSDKOptionInt(31, configEntity.videoQuality);
			}
			AnyChatCoreSDK.SetSDKOptionInt(33, configEntity.videoFps);
			AnyChatCoreSDK.SetSDKOptionInt(32, configEntity.videoFps * 4);
			AnyChatCoreSDK.SetSDKOptionInt(38, configEntity.resolution_width);
			AnyChatCoreSDK.SetSDKOptionInt(39, configEntity.resolution_height);
			AnyChatCoreSDK.SetSDKOptionInt(34, configEntity.videoPreset);
		}
		AnyChatCoreSDK.SetSDKOptionInt(35, configEntity.configMode);
		AnyChatCoreSDK.SetSDKOptionInt(40, configEntity.enableP2P);
		AnyChatCoreSDK.SetSDKOptionInt(92, configEntity.videoOverlay);
		AnyChatCoreSDK.SetSDKOptionInt(3, configEntity.enableAEC);
		AnyChatCoreSDK.SetSDKOptionInt(18, configEntity.useHWCodec);
		AnyChatCoreSDK.SetSDKOptionInt(94, configEntity.videorotatemode);
		AnyChatCoreSDK.SetSDKOptionInt(61, configEntity.smoothPlayMode);
		AnyChatCoreSDK.SetSDKOptionInt(95, configEntity.videoCapDriver);
		AnyChatCoreSDK.SetSDKOptionInt(96, configEntity.fixcolordeviation);
		AnyChatCoreSDK.SetSDKOptionInt(83, configEntity.videoShowDriver);
		AnyChatCoreSDK.SetSDKOptionInt(70, configEntity.audioPlayDriver);
		AnyChatCoreSDK.SetSDKOptionInt(74, configEntity.audioRecordDriver);
	}

	/**
	 * The local surface previews the own camera (Java capture driver, option 95 = 3); the remote
	 * surface is bound to the video helper (Java display driver, option 83 = 5) and shows the
	 * relative once he is in the room.
	 */
	private void initVideoView() {
		mLocalSurface = (SurfaceView) findViewById(R.id.surface_local);
		mRemoteSurface = (SurfaceView) findViewById(R.id.surface_remote);
		if (mConfigEntity.videoOverlay != 0) {
			mLocalSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		mRemoteSurface.getHolder().setKeepScreenOn(true);
		if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
			mLocalSurface.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
			// 默认打开前置摄像头
			if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1)
				AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
		} else {
			String[] strVideoCaptures = anychat.EnumVideoCapture();
			if (strVideoCaptures != null && strVideoCaptures.length > 1) {
				for (String strDevices : strVideoCaptures) {
					if (strDevices.indexOf("Front") >= 0) {
						anychat.SelectVideoCapture(strDevices);
						break;
					}
				}
			}
		}
		if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
			index = anychat.mVideoHelper.bindVideo(mRemoteSurface.getHolder());
		}
	}

	// 打开本地音视频
	private void openLocalVideo() {
		anychat.UserCameraControl(-1, 1);
		anychat.UserSpeakControl(-1, 1);
	}

	// 打开亲人的音视频
	private void openRemoteVideo(int uid) {
		familyVideoID = uid;
		anychat.UserCameraControl(uid, 1);
		anychat.UserSpeakControl(uid, 1);
		if (index != -1) {
			anychat.mVideoHelper.SetVideoUser(index, uid);
		}
		tv_video_status.setText("通话中");
	}

	// 关闭亲人的音视频
	private void closeRemoteVideo() {
		anychat.UserCameraControl(familyVideoID, 0);
		anychat.UserSpeakControl(familyVideoID, 0);
		if (index != -1) {
			anychat.mVideoHelper.SetVideoUser(index, 0);
		}
		familyVideoID = -1;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_common_return:
		case R.id.btn_hangup:
			hangUp();
			break;
		}
	}

	// 挂断
	private void hangUp() {
		releaseVideo();
		finish();
	}

	/**
	 * Closes the streams, leaves the room, logs out and releases the SDK, then reports this user
	 * off the video page. Runs once: on hang-up, or on destroy when the screen is left otherwise.
	 */
	private void releaseVideo() {
		if (anychat == null) {
			return;
		}
		if (familyVideoID != -1) {
			anychat.UserCameraControl(familyVideoID, 0);
			anychat.UserSpeakControl(familyVideoID, 0);
		}
		anychat.UserCameraControl(-1, 0);
		anychat.UserSpeakControl(-1, 0);
		anychat.mSensorHelper.DestroySensor();
		if (isRoom) {
			anychat.LeaveRoom(roomId);
			isRoom = false;
		}
		if (isLogin) {
			anychat.Logout();
			updeteVideoOnline(0);
			isLogin = false;
		}
		anychat.Release();
		anychat = null;
	}

	@Override
	protected void onDestroy() {
		releaseVideo();
		super.onDestroy();
	}

	/**
	 * Reports whether this user is on the video page (isVideoOnline 1/0); a relative's call checks
	 * it through mobileGetUserInfo. The reply is ignored.
	 */
	private void updeteVideoOnline(int onLine) {
		HashMap<String, Object> map = new HashMap<String, Object>();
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
	public void OnAnyChatConnectMessage(boolean bSuccess) {
		if (bSuccess) {
			// The password is the session token the server gave at login, which only this user
			// holds (a family call has no record for the other video screens' "<recordId>_..." form).
			anychat.Login(Utilities.CURRENR_ACCOUNT,
					SharedPreferencesUtil.getInstance(this).getString("token", ""));
		} else {
			showDialog("与服务器连接失败，请检查您的网络连接");
		}
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
		if (dwErrorCode == 0) {
			isLogin = true;
			anychat.EnterRoom(roomId, "");
			updeteVideoOnline(1);
		} else {
			showDialog("连接服务器失败，请稍后再试！");
		}
	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		if (dwErrorCode == 0) {
			isRoom = true;
			openLocalVideo();
			tv_video_status.setText("等待对方进入…");
		} else {
			showDialog("进入房间失败,请稍后再试！");
		}
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		// A relative already in the room is found here; one who comes later is reported by
		// OnAnyChatUserAtRoomMessage.
		int[] users = anychat.GetOnlineUser();
		if (users != null) {
			for (int i : users) {
				if (anychat.GetUserName(i).equals(familyUserId)) {
					openRemoteVideo(i);
					break;
				}
			}
		}
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		if (bEnter) {
			if (anychat.GetUserName(dwUserId).equals(familyUserId)) {
				openRemoteVideo(dwUserId);
			}
		} else {
			// Compared by id: a user who has logged out has no name any more.
			if (dwUserId == familyVideoID) {
				closeRemoteVideo();
				tv_video_status.setText("对方已离开");
			}
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		if (familyVideoID != -1) {
			closeRemoteVideo();
		}
		anychat.UserCameraControl(-1, 0);
		anychat.UserSpeakControl(-1, 0);
	}

	/**
	 * The dialog cannot be cancelled. Its only button dismisses it and finishes the activity.
	 */
	private void showDialog(String title) {
		final MyDialog dialogs = new MyDialog(this);
		dialogs.setCanceledOnTouchOutside(false);
		dialogs.setCancelable(false);
		dialogs.show();
		Window window = dialogs.getWindow();
		window.setContentView(R.layout.dialog_siglesure);
		TextView exit_prompt = (TextView) window.findViewById(R.id.dialog_sampleText);
		exit_prompt.setText(title);
		Button dialog_verBtn = (Button) window.findViewById(R.id.dialog_sample_close);
		dialog_verBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogs.dismiss();
				finish();
			}
		});
	}
}
