/*
 * Runs a free video consultation between the current user and one doctor's studio using the
 * AnyChat SDK. init sets up the SDK and asks the server for a session record; the record's id
 * becomes the login password, and the SDK callbacks then walk login, room entry, opening the local
 * stream, and opening the doctor's stream once that user is seen in the room. Two flags, isLogin
 * and isRoom, decide what onDestroy tears down, and the audio mode and speaker state saved in init
 * are restored there. Each showDialog notice finishes the activity when its button is pressed. A
 * 60-second timer reports a failure if no login reply has arrived.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigEntity;
import com.fenmebex.ykhealthhouse.anychathelper.ConfigService;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.ActivityContext;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.UtilDialog;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.view.VolumeAdjust;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述: 免费视频界面
 */
@SuppressLint("HandlerLeak")
public class FreeVideoChatActivity extends MeunBasicActivity implements AnyChatBaseEvent, AnyChatTextMsgEvent {
    // 视频房间ID
    private static final int ROOMID = 1;

    private AnyChatCoreSDK anychat;
    private SurfaceView mLocalSurface;
    private SurfaceView mRemoteSurface;
    private int index; // 远程视频绑定索引
    private int myYserID; // 视频ID
    private boolean isLogin = false;
    private boolean isRoom = false;
    private ConfigEntity mConfigEntity;
    private String loginPwd;
    private String studioName, studioID;
    private int studioVideoId; // 视频ID
    private AudioManager audioManager; // 音频管理器
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;
    private VolumeAdjust volume_adjust; // 音量调节界面
    private VolumeAdjust microphone_adjust; // 麦克风调节界面

    // 声音，麦克风的图标
    private View btn_volume_icon, btn_microphone_icon;
    private Dialog mDailog;

    /**
     * 注册接收医生结束视频的通知
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is assigned before super.onCreate, so it is already set while the base class's
        // onCreate runs.
        otherActions = new String[] { "expertFinishVideoCstFree" };
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.free_video_chat);
        setTitle("免费视频", true);
        // init depends on the layout set above, because initView looks up its buttons with
        // findViewById.
        init();
    }

    /**
     * Returning true enables the broadcast receiver path that delivers data to setReceiverData.
     */
    @Override
    public boolean isRegisterReceiver() {
        return true;
    }

    @Override
    public void setReceiverData(int type, ArrayList<ActivityContext> data) {
        // Only type 231 is handled; other types are ignored.
        switch (type) {
        case 231:
            try {
                if (data != null && data.size() > 0) {
                    // Only the first entry is read. Its "studioId" is compared as a string with
                    // the studio of this session, so notices for other studios do nothing.
                    Object dev = data.get(0).getMap().get("studioId");
                    if (dev != null) {
                        if (dev.toString().equals(studioID)) {
                            // The notice ends the activity when its button is pressed.
                            showDialog("医生已结束视频！");
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed payload, such as one whose map is missing, is logged and ignored
                // instead of crashing the receiver.
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * With isShowReturn true, the return button opens the same end-video confirmation as the back
     * key.
     */
    private void setTitle(String title, boolean isShowReturn) {
        ((TextView) findViewById(R.id.tv_common_title_text)).setText(title);
        View common_return = (View) findViewById(R.id.ib_common_return);
        if (!isShowReturn) {
            common_return.setVisibility(View.GONE);
        }
        else {
            common_return.setVisibility(View.VISIBLE);
            common_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }
    }

    /**
     * The order matters. The SDK must exist before startVideo, because the login reply calls
     * videoLogin on anychat. The audio state is saved before initView, because initSpeaker changes
     * it, and onDestroy restores these saved values.
     */
    private void init() {
        mDailog = createLoadingDialog(this, "正在连接视频服务器,请稍后......");
        mDailog.show();
        currentBundle = getIntent().getExtras();
        // A missing extra becomes 0, which later means there is no doctor stream to open. A
        // non-numeric string would throw NumberFormatException.
        studioVideoId = Integer.valueOf(currentBundle.getString("expertVideoId", "0"));
        studioID = currentBundle.getString("studioId", "");
        studioName = currentBundle.getString("studioName", "");
        // This config supplies the server ip and port to videoLogin and the overlay flag used by
        // initVideoView.
        mConfigEntity = ConfigService.LoadConfig(this);
        initSdk();
        startVideo();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 初始化音频管理器
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        initView();
    }

    /**
     * The null check keeps a single SDK instance per activity. This activity is registered as the
     * receiver for both base and text events before InitSDK runs.
     */
    private void initSdk() {
        if (anychat == null) {
            anychat = new AnyChatCoreSDK();
            anychat.SetBaseEvent(this);
            anychat.SetTextMessageEvent(this);
            // The library option is set before InitSDK, so it is already in place when the SDK
            // initializes.
            if (mConfigEntity.useARMv6Lib != 0)
                AnyChatCoreSDK.SetSDKOptionInt(17, 1);
            anychat.InitSDK(Build.VERSION.SDK_INT, 0);
            // The codec and driver options are applied right after InitSDK, before any connection
            // is made.
            ApplyVideoConfig();
            anychat.mSensorHelper.InitSensor(this);
        }
    }

    /**
     * Starts the server handshake and, in parallel, a one-shot watchdog on the main thread.
     */
    private void startVideo() {
        getLoginPassword();
        // 判断超过60秒没有视频连接成功，弹出提示
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // isConnect becomes true in OnAnyChatLoginMessage on success or failure, so this
                // fires only when no login reply arrived within 60 000 ms. The isFinishing check
                // stops a dialog from being shown on an activity that is already closing.
                if (!isConnect && !isFinishing()) {
                    if (mDailog != null) {
                        mDailog.dismiss();
                    }
                    showDialog("与服务器连接失败，请检查您的网络连接");
                }
            }
        }, 1000 * 60);
    }

    // 按配置设置SDK音视频参数
    private void ApplyVideoConfig() {
        ConfigEntity configEntity = ConfigService.LoadConfig(this);
        // The bitrate, quality, frame-rate, resolution and preset options are sent only when
        // configMode is 1. Otherwise only the options below are set.
        if (configEntity.configMode == 1) {
            AnyChatCoreSDK.SetSDKOptionInt(30, configEntity.videoBitrate);
            // The quality option is sent only when the bitrate is 0.
            if (configEntity.videoBitrate == 0) {
                AnyChatCoreSDK.SetSDKOptionInt(31, configEntity.videoQuality);
            }
            AnyChatCoreSDK.SetSDKOptionInt(33, configEntity.videoFps);
            // This option gets four times the frame rate. For example, 15 fps gives 60.
            AnyChatCoreSDK.SetSDKOptionInt(32, configEntity.videoFps * 4);
            AnyChatCoreSDK.SetSDKOptionInt(38, configEntity.resolution_width);
            AnyChatCoreSDK.SetSDKOptionInt(39, configEntity.resolution_height);
            AnyChatCoreSDK.SetSDKOptionInt(34, configEntity.videoPreset);
        }
        // This runs whatever configMode is, so the SDK always learns which mode was chosen.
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
     * Asks the server to open a session for this studio. Account credentials go at the top level,
     * and the studio id is nested under "record".
     */
    private void getLoginPassword() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", Utilities.CURRENR_ACCOUNT);
        map.put("pwd", Utilities.CURRENR_PASSWORD);
        HashMap<String, Object> mm = new HashMap<String, Object>();
        mm.put("studioId", studioID);
        map.put("record", mm);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobileBeginVideoCstFree", parm, "80", 1) {
            @Override
            public void onFail(Object reult) {
                if (mDailog != null) {
                    mDailog.dismiss();
                }
                UtilDialog.createDialog(mContext, "与服务器连接失败，请检查您的网络连接").show();
            }

            @Override
            public void onSuccess(Object reult) {
                if (reult != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) reult;
                    // Only a "1" state goes on to the video login. The session's "recordId" is
                    // kept as loginPwd, which sendVideoID and exitVideo later send back as
                    // "recordId".
                    if ("1".equals(map.get("state").toString())) {
                        loginPwd = map.get("recordId").toString();
                        videoLogin();
                    }
                    else {
                        if (mDailog != null) {
                            mDailog.dismiss();
                        }
                        UtilDialog.createDialog(mContext, "与服务器连接失败，请检查您的网络连接").show();
                    }
                }
                else {
                    if (mDailog != null) {
                        mDailog.dismiss();
                    }
                    UtilDialog.createDialog(mContext, "与服务器连接失败，请检查您的网络连接").show();
                }
            }
        };
        ah.execute();
    }

    /**
     * The outcome arrives asynchronously in OnAnyChatLoginMessage. The SDK password is the record
     * id with a suffix; for example, record "42" logs in with "42_free_cst".
     */
    private void videoLogin() {
        anychat.Connect(mConfigEntity.ip, mConfigEntity.port);
        anychat.Login(Utilities.CURRENR_ACCOUNT, loginPwd + "_free_cst");
    }

    /**
     * This runs on every onResume. It binds the surfaces and picks a capture device before any
     * stream is opened.
     */
    private void initVideoView() {
        mLocalSurface = (SurfaceView) findViewById(R.id.surface_local);
        mLocalSurface.setBackgroundResource(R.drawable.video_local);
        mRemoteSurface = (SurfaceView) findViewById(R.id.surface_remote);
        if (mConfigEntity.videoOverlay != 0) {
            mLocalSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        mRemoteSurface.getHolder().setKeepScreenOn(true);

        // Keeps the local preview drawn above the remote surface.
        mLocalSurface.setZOrderOnTop(true);
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            mLocalSurface.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }

        // The remote surface is bound only under this display-driver option. The returned index is
        // what openRemoteVideo later ties to the doctor's user id.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            index = anychat.mVideoHelper.bindVideo(mRemoteSurface.getHolder());
        }

        // Under this capture driver, camera 1 is selected only when more than one camera exists.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1)
                // 默认打开前置摄像头
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
        } else {
            // Under other drivers, the first device whose name contains "Front" is chosen. With
            // zero or one device, or no name match, the default is left in place.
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
    }

    // 销毁对象时调用
    @Override
    protected void onDestroy() {
        // Closes the doctor's stream and this user's own stream (-1) first. Then it leaves the
        // room and logs out, each only if that step succeeded earlier, before Release frees the
        // SDK.
        anychat.UserCameraControl(studioVideoId, 0);
        anychat.UserSpeakControl(studioVideoId, 0);
        anychat.UserCameraControl(-1, 0);
        anychat.UserSpeakControl(-1, 0);
        anychat.mSensorHelper.DestroySensor();
        if (isRoom) {
            anychat.LeaveRoom(ROOMID);
        }

        if (isLogin) {
            anychat.Logout();
        }

        anychat.Release();
        // Restores the audio state captured in init, undoing the changes made by initSpeaker and
        // the speaker toggle.
        audioManager.setMode(savedAudioMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        super.onDestroy();
    }

    // 重启视频时调用
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // 重新恢复界面时调用
    @Override
    protected void onResume() {
        // Surfaces are bound before any stream opens. The remote stream opens here only if a
        // doctor video id came with the intent; otherwise it waits for the room callbacks.
        super.onResume();
        initVideoView();
        if (studioVideoId != 0) {
            openRemoteVideo(studioVideoId);
        }
        openLocalVideo();
    }

    // 打开本地音视频
    private void openLocalVideo() {
        // -1 addresses this user, so this turns on this user's own camera and microphone.
        anychat.UserCameraControl(-1, 1);
        anychat.UserSpeakControl(-1, 1);
    }

    // 打开远程音视频
    private void openRemoteVideo(int uid) {
        anychat.UserCameraControl(uid, 1);
        anychat.UserSpeakControl(uid, 1);
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            anychat.mVideoHelper.SetVideoUser(index, uid);
        }
        int w = getWidth();
        // Sizes the remote view to 4:3 at full screen width. For example, a width of 1080 px gives
        // a height of 810 px.
        mRemoteSurface.setLayoutParams(new LinearLayout.LayoutParams(w, w * 3 / 4));
        // Hides the placeholder once a remote stream is being shown.
        findViewById(R.id.remote_view).setVisibility(View.GONE);
    }

    /**
     * Set true only by the login callback. The 60-second check in startVideo reads it.
     */
    private boolean isConnect = false;

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
    }

    @Override
    public void OnAnyChatLoginMessage(int userId, int dwErrorCode) {
        // Marked before the error check, so a failed login also stops the timeout dialog. The
        // failure branch shows its own message instead.
        isConnect = true;
        if (dwErrorCode == 0) {
            isLogin = true;
            // Kept so that sendVideoID can report this user's SDK id to the server.
            this.myYserID = userId;
            anychat.EnterRoom(ROOMID, ""); // 进入房间
        }
        else {
            if (mDailog != null) {
                mDailog.dismiss();
            }
            showDialog("连接服务器失败，请稍后再试！");
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        // The loading dialog closes on both outcomes, because the handshake is over either way.
        if (mDailog != null) {
            mDailog.dismiss();
        }
        if (dwErrorCode == 0) {
            isRoom = true;
            // Only the local stream opens here. The doctor's stream waits for
            // OnAnyChatOnlineUserMessage or OnAnyChatUserAtRoomMessage.
            openLocalVideo();
        }
        else {
            showDialog("进入房间失败,请稍后再试！");
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        // 在房间用户事件之前先取得在线用户列表，如果已存在要连接的医生ID，就不会收到用户进入房间通知
        int[] configEntity = anychat.GetOnlineUser();
        if (configEntity != null && configEntity.length > 0) {
            for (int i : configEntity) {
                // On a match, this user's video id is reported to the server and the doctor's
                // stream is opened. A list without the doctor does nothing here.
                if (studioVideoId == i) {
                    sendVideoID();
                    studioVideoId = i;
                    openRemoteVideo(i);
                }
            }
        }
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        if (bEnter) {
            // Users other than the configured doctor are ignored, both when they enter and when
            // they leave.
            if (studioVideoId == dwUserId) {
                sendVideoID();
                studioVideoId = dwUserId;
                openRemoteVideo(dwUserId);
            }
        }
        else {
            if (studioVideoId == dwUserId) {
                // When the doctor leaves, the notice ends the activity when its button is pressed.
                showDialog("该医生已退出房间！");
            }
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        if (studioVideoId != 0) {
            anychat.UserCameraControl(studioVideoId, 0);
            anychat.UserSpeakControl(studioVideoId, 0);
        }
        anychat.UserCameraControl(-1, 0);
        anychat.UserSpeakControl(-1, 0);
    }

    @Override
    public void OnAnyChatTextMessage(int userId, int ToUserid, boolean secret, String vTextMessage) {
        if (userId == studioVideoId) {

        }
    }

    /**
     * Reports this user's SDK id and the session record to the server for this expert. Both
     * outcomes only dismiss the loading dialog; the video goes on either way.
     */
    private void sendVideoID() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", Utilities.CURRENR_ACCOUNT);
        map.put("pwd", Utilities.CURRENR_PASSWORD);
        map.put("videoId", myYserID + "");
        map.put("recordId", loginPwd);
        map.put("expertId", studioID);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobilePersonVideoIdFree", parm, "80", 1) {
            @Override
            public void onFail(Object reult) {
                if (mDailog != null) {
                    mDailog.dismiss();
                }
            }

            @Override
            public void onSuccess(Object reult) {
                if (mDailog != null) {
                    mDailog.dismiss();
                }
            }
        };
        ah.execute();
    }

    // 点击返回键时调用
    @Override
    public void onBackPressed() {
        exit();
    }

    // 结束视频
    private void exit() {
        // Shows the end-video confirmation. The back key, the title's return button and the
        // end-video button all lead here. Confirm goes to exitVideo; cancel just closes the
        // dialog.
        final MyDialog myAlertDlg = new MyDialog(this);
        myAlertDlg.setCanceledOnTouchOutside(false);
        myAlertDlg.show();
        Window window = myAlertDlg.getWindow();
        window.setContentView(R.layout.dialog_twochoices);
        TextView exit_prompt = (TextView) window.findViewById(R.id.dialog_choiceText);
        exit_prompt.setText("您正在视频通话中，确认要结束视频？");
        Button ok = // 退出按钮
                (Button) window.findViewById(R.id.dialog_choice_confirm);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myAlertDlg.dismiss();
                exitVideo();
            }
        });
        final Button cancel = // 取消按钮
                (Button) window.findViewById(R.id.dialog_choice_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myAlertDlg.dismiss();
            }
        });
    }

    // 结束视频
    private void exitVideo() {
        // This replaces mDailog, so the callbacks below dismiss this new dialog, not the
        // connecting one.
        mDailog = createLoadingDialog(mContext, "正在结束视频通话....");
        mDailog.show();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", Utilities.CURRENR_ACCOUNT);
        map.put("pwd", Utilities.CURRENR_PASSWORD);
        map.put("expertId", studioID);
        map.put("recordId", loginPwd);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
        AsyncHttp ah = new AsyncHttp("mobilePersonFinishVideoFree", parm, "80", 1) {
            @Override
            public void onFail(Object reult) {
                // A failed request still closes the activity, so the user is never stuck in the
                // video screen.
                mDailog.dismiss();
                finish();
            }

            @Override
            public void onSuccess(Object reult) {
                mDailog.dismiss();
                if (reult != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) reult;
                    // A state other than "1" shows a notice whose button finishes the
                    // activity.
                    if (!"1".equals(map.get("state").toString())) {
                        showDialog("与服务器连接失败，请检查您的网络连接");
                        return;
                    }
                }
                // Reached on a "1" state or on a null result.
                finish();
            }
        };
        ah.execute();
    }

    // 初始化视频通话界面中的组件
    private void initView() {
        // 初始化扬声器按钮
        initSpeaker();

        // 初始化音量调节按钮
        initVolume();

        // 初始化话筒按钮
        initMicrophone();

        // 初始化结束视频按钮
        initEndVideo();

        // 初始化音量调节界面
        initVolumeAdjust();

        // 初始化麦克风调节界面
        initMicrophoneAdjust();
    }

    // 初始化扬声器按钮
    private void initSpeaker() {
        // The speaker is turned on in normal mode at start. This matches isOpen starting at true
        // in the toggle below.
        audioManager.setSpeakerphoneOn(true); // 打开扬声器
        audioManager.setMode(AudioManager.MODE_NORMAL); // 设置当前音量模式
        View btn_speaker = findViewById(R.id.btn_speaker);
        final View speaker_icon = findViewById(R.id.btn_speaker_icon);

        btn_speaker.setOnClickListener(new View.OnClickListener() {
            private boolean isOpen = true;

            @Override
            public void onClick(View v) {
                volume_adjust.dismiss();
                microphone_adjust.dismiss();
                // Each press flips the flag. Off switches to earpiece routing with MODE_IN_CALL,
                // and on goes back to speaker with MODE_NORMAL. Both popups are closed first so
                // that none stays open over the change.
                isOpen = !isOpen;
                if (isOpen) // 打开扬声器
                {
                    speaker_icon.setBackgroundResource(R.drawable.circle_red);
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL); // 设置当前音量模式
                }
                else // 关闭扬声器
                {
                    speaker_icon.setBackgroundResource(R.drawable.circle_ash);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }
        });
    }

    // 初始化音量调节按钮
    private void initVolume() {
        View btn_volume = findViewById(R.id.btn_volume); // 音量调节按钮
        btn_volume_icon = findViewById(R.id.btn_volume_icon); // 音量调节按钮图标

        // A touch listener stands in for a click, so that press and release can recolor the icon.
        // The popup opens only if it is not already showing.
        btn_volume.setOnTouchListener(new MyOnClickListener(btn_volume_icon) {
            @Override
            public void onClick(View v) {
                microphone_adjust.dismiss();
                if (!volume_adjust.isShowing()) {
                    showVolume();
                }
            }
        });
    }

    // 初始化话筒按钮
    private void initMicrophone() {
        View btn_microphone = findViewById(R.id.btn_microphone); // 麦克风调节按钮
        btn_microphone_icon = findViewById(R.id.btn_microphone_icon); // 麦克风调节按钮图标

        // Works like the volume button, but for the microphone popup.
        btn_microphone.setOnTouchListener(new MyOnClickListener(btn_microphone_icon) {
            @Override
            public void onClick(View v) {
                volume_adjust.dismiss();
                if (!microphone_adjust.isShowing()) {
                    showMicrophone();
                }
            }
        });
    }

    // 初始化结束视频按钮
    private void initEndVideo() {
        View btn_endvideo = findViewById(R.id.btn_endvideo);
        View btn_endvideo_icon = findViewById(R.id.btn_endvideo_icon);

        // Closes both popups before asking to end the video.
        btn_endvideo.setOnTouchListener(new MyOnClickListener(btn_endvideo_icon) {
            @Override
            public void onClick(View v) {
                volume_adjust.dismiss();
                microphone_adjust.dismiss();
                exit(); // 结束视频
            }
        });
    }

    // 初始化音量调节界面
    private void initVolumeAdjust() {
        // Maps the four picker positions to playback volume (channel 1): 0 gives 100, 1 gives 75,
        // 2 gives 50 and 3 gives 25. This is the same mapping showVolume uses.
        volume_adjust = new VolumeAdjust(this);
        volume_adjust.setOnVolumeListener(new VolumeAdjust.OnVolumeListener() {
            public void onChange(int index) {
                switch (index) {
                case 0:
                    anychat.AudioSetVolume(1, 100);
                    break;
                case 1:
                    anychat.AudioSetVolume(1, 75);
                    break;
                case 2:
                    anychat.AudioSetVolume(1, 50);
                    break;
                case 3:
                    anychat.AudioSetVolume(1, 25);
                    break;
                }
            }
        });
    }

    // 显示音量调节界面（随时更新音量调节界面）
    private void showVolume() {
        // Snaps the current level to the nearest of four steps, using thresholds at 87.5, 62.5 and
        // 37.5. It shows that step as selected and sets the volume to match. For example, 80 is
        // above 62.5 but not above 87.5, so it shows position 1 and sets 75. Exactly 87.5 also
        // goes to 75, because the tests are strict.
        float currentVolume = anychat.AudioGetVolume(1); // 获取当前音量（0~100）
        float vol = 12.5f;

        if (currentVolume > 7 * vol) // 87.5% 12.5*7
        {
            volume_adjust.show(btn_volume_icon, 0);
            anychat.AudioSetVolume(1, 100);
        }
        else if (currentVolume > 5 * vol) // 62.5% 12.5*5
        {
            volume_adjust.show(btn_volume_icon, 1);
            anychat.AudioSetVolume(1, 75);
        }
        else if (currentVolume > 3 * vol) // 37.5% 12.5*3
        {
            volume_adjust.show(btn_volume_icon, 2);
            anychat.AudioSetVolume(1, 50);
        }
        else {
            volume_adjust.show(btn_volume_icon, 3);
            anychat.AudioSetVolume(1, 25);
        }
    }

    // 初始化麦克风调节界面
    private void initMicrophoneAdjust() {
        // The same four-step mapping as initVolumeAdjust, applied to the recording channel 0.
        microphone_adjust = new VolumeAdjust(this);
        microphone_adjust.setOnVolumeListener(new VolumeAdjust.OnVolumeListener() {
            public void onChange(int index) {
                switch (index) {
                case 0:
                    anychat.AudioSetVolume(0, 100);
                    break;
                case 1:
                    anychat.AudioSetVolume(0, 75);
                    break;
                case 2:
                    anychat.AudioSetVolume(0, 50);
                    break;
                case 3:
                    anychat.AudioSetVolume(0, 25);
                    break;
                }
            }
        });
    }

    // 显示麦克风调节界面（随时更新麦克风调节界面）
    private void showMicrophone() {
        // Uses the same thresholds as showVolume, on channel 0. For example, a level of 40 is
        // above 37.5 but not above 62.5, so it shows position 2 and sets 50.
        float currentVolume = anychat.AudioGetVolume(0); // 获取当前音量（0~100）
        float vol = 12.5f;

        if (currentVolume > 7 * vol) // 100% 12.5*8
        {
            microphone_adjust.show(btn_microphone_icon, 0);
            anychat.AudioSetVolume(0, 100);
        }
        else if (currentVolume > 5 * vol) // 75% 12.5*6
        {
            microphone_adjust.show(btn_microphone_icon, 1);
            anychat.AudioSetVolume(0, 75);
        }
        else if (currentVolume > 3 * vol) // 50% 12.5*4
        {
            microphone_adjust.show(btn_microphone_icon, 2);
            anychat.AudioSetVolume(0, 50);
        }
        else {
            microphone_adjust.show(btn_microphone_icon, 3); // 25% 12.5*2
            anychat.AudioSetVolume(0, 25);
        }
    }

    /**
     * A touch-based button: gray on press, red on release. onClick fires only if the release comes
     * within 2000 ms of the press, so a long hold does nothing.
     */
    private abstract class MyOnClickListener implements View.OnTouchListener {
        private long time = 0;
        private View view;

        public MyOnClickListener(View view) {
            super();
            this.view = view;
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
                view.setBackgroundResource(R.drawable.circle_red);
                if (System.currentTimeMillis() - time < 2000) {
                    onClick(v);
                }
                break;
            }
            // Returning true consumes the DOWN event, which the view needs to go on receiving the
            // matching UP. Cancel and move events are consumed without changing the icon.
            return true;
        }

        public abstract void onClick(View v);
    }

    /**
     * Returns the default display's width in pixels, which openRemoteVideo uses to size the remote
     * view.
     */
    private int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * A modal notice that cannot be cancelled by back or outside touches. Its only button
     * dismisses it and finishes the activity, so every caller's message ends the video screen.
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
