/*
 * Abstract base that runs a two-party AnyChat video call. The constructor creates and registers
 * the SDK, connects, and logs in under name. From then on, SDK callbacks drive the flow: a
 * successful login enters room 1; the online-user list is searched for othername to find the
 * peer's id; a user who enters while no peer is bound is attached to mOtherView with camera and
 * audio on; and the bound peer leaving switches both off. Subclasses receive these events through
 * getUserId and setActivityParmes, and handle teardown in dialogDestroyCurActivity once
 * exitVideoDialog is confirmed.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.fenmebex.ykhealthhouse.entity.RoleInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AnyHelper implements AnyChatBaseEvent {

    /**
     * Surface for the peer's video. setmOtherView must set it before any user enters the room,
     * because OnAnyChatUserAtRoomMessage reads its holder without a null check.
     */
    public SurfaceView mOtherView;
    public SurfaceView mMyView;

    private AnyChatCoreSDK anyChatSDK;

    private    Context context;
    private              int                  MyId;

    private              String               name;

    private              String               othername;

    /**
     * Id of the bound peer; zero or below means no peer. It is set to 0 when the peer leaves and
     * to -1 when the name lookup finds nothing.
     */
    public int                otheruserID;


    private List<RoleInfo> mRoleInfoList = new ArrayList<RoleInfo>();


    public AnyHelper(Context context, String name, String othername) {
        this.context = context;
        this.name = name;
        this.othername = othername;
        InitSDK();
        ApplyVideoConfig();
        anyChatSDK.Connect("demo.anychat.cn", 8906);
        anyChatSDK.Login(name, "");
        System.out.println("初始化完成");

    }

    public abstract void dialogDestroyCurActivity();

    public abstract void getUserId(int userId, AnyChatCoreSDK anyChatCoreSDK);

    public abstract void setActivityParmes(Boolean aboolean);

    /**
     * 初始化视频通讯信息
     */
    public void InitSDK() {
        // The null check stops a repeat call from creating a second SDK instance.
        // SetBaseEvent(this) routes every callback below to this object.
        if (anyChatSDK == null) {
            anyChatSDK = new AnyChatCoreSDK();
            anyChatSDK.SetBaseEvent(this);
            anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
            AnyChatCoreSDK.SetSDKOptionInt(98, 0);
        }
    }

    /**
     * 初始化视频通话视频信息
     */
    private void ApplyVideoConfig() {
    }

    public void setmOtherView(SurfaceView view, SurfaceView view2) {
        this.mOtherView = view;
        this.mMyView = view2;
    }

    @Override
    public void OnAnyChatConnectMessage(boolean b) {
        System.out.println("OnAnyChatConnectMessage  连接服务器消息, bSuccess表示是否连接成功        " + b);
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        System.out.println(" OnAnyChatLoginMessage  用户登录消息，dwUserId表示自己的用户ID号         " + dwUserId + "int    " + dwErrorCode);
        // Only error code 0 counts as success; the room is then entered with an empty password. On
        // any other code the flow stops here.
        if (dwErrorCode == 0) {
            anyChatSDK.EnterRoom(1, "");
            this.MyId = dwUserId;
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        System.out.println("OnAnyChatEnterRoomMessage" + dwRoomId + "err:" + dwErrorCode);
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

        System.out.println("OnAnyChatOnlineUserMessage    房间用户数" + dwUserNum + "  房间Id  " + dwRoomId);

        // The list is rebuilt first so the lookup sees current members. An absent name yields -1,
        // which getUserId also receives.
        updateUserList();
        this.otheruserID = getNameFromId(othername);
        getUserId(otheruserID, anyChatSDK);
    }


    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        //dwUserId 用户Id
        System.out.println("OnAnyChatUserAtRoomMessage        用户Id    " + dwUserId);
        // A departure only matters for the bound peer: the id resets to 0, their camera and audio
        // are switched off, and the subclass is told through setActivityParmes(false).
        if ((!bEnter)) {
            if (dwUserId == otheruserID) {
                otheruserID = 0;
                Toast.makeText(context, "对方已离开！", Toast.LENGTH_SHORT).show();
                this.anyChatSDK.UserCameraControl(dwUserId, 0);
                anyChatSDK.UserSpeakControl(dwUserId, 0);
                setActivityParmes(false);
            }
        } else if ((this.otheruserID <= 0)) {
            // Any user entering while no peer is bound becomes the peer, whatever their name.
            // Example: otheruserID is -1 after a failed lookup, user 1002 enters, their video is
            // bound to mOtherView and otheruserID becomes 1002.
            int i = anyChatSDK.mVideoHelper.bindVideo(this.mOtherView.getHolder());
            anyChatSDK.mVideoHelper.SetVideoUser(i, dwUserId);
            this.anyChatSDK.UserCameraControl(dwUserId, 1);
            this.anyChatSDK.UserSpeakControl(dwUserId, 1);
            this.otheruserID = dwUserId;
            getUserId(otheruserID, anyChatSDK);
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

    }

    public void updateUserList() {
        // Clearing first keeps repeated calls from stacking duplicates. Index 0 is always a
        // placeholder with no name or id set, followed by one entry per online user.
        mRoleInfoList.clear();
        int[] userID = anyChatSDK.GetOnlineUser();

        RoleInfo userselfInfo = new RoleInfo();
        mRoleInfoList.add(userselfInfo);

        for (int i = 0; i < userID.length; i++) {
            RoleInfo user = new RoleInfo();
            user.setName(anyChatSDK.GetUserName(userID[i]));
            user.setUserID(String.valueOf(userID[i]));
            mRoleInfoList.add(user);
        }
    }

    public void exitVideoDialog() {
        // Not cancelable, so only the buttons close it; No just cancels the dialog.
        new   AlertDialog.Builder(context).setMessage("Are you sure to exit ?")
                .setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialogDestroyCurActivity();


                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        }).show();

    }

    /**
     * Returns the parsed id of the first entry whose name equals othername. Example: an entry
     * named b with id 1002 gives 1002; no match gives -1. A null othername throws
     * NullPointerException.
     */
    public int getNameFromId(String othername) {
        for (int i = 0; i < mRoleInfoList.size(); i++) {
            System.out.println("list里面的id             " + mRoleInfoList.get(i).getUserID());
            if (othername.equals(mRoleInfoList.get(i).getName())) {
                return Integer.valueOf(mRoleInfoList.get(i).getUserID());
            }
        }
        return -1;
    }
}
