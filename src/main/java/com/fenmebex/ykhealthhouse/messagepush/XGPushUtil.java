/*
 * Wraps the XG push manager, always using the application instance as the context. register
 * disables debug output, registers the device, and adds three tags: a fixed app tag, the device
 * model, and "android" plus the OS release, for example "android9". bind always unbinds first,
 * then registers the account only when it is non-empty, so an empty account leaves the device
 * unbound.
 */
package com.fenmebex.ykhealthhouse.messagepush;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.fenmebex.ykhealthhouse.application.AppApplication;

public class XGPushUtil
{
    // 注册推送服务
    public static void register()
    {
        Context mContext = AppApplication.getInstance();
        XGPushConfig.enableDebug(mContext, false);
        XGPushManager.registerPush(mContext);
        // 固定对android的设置
        setTag("house-android");
        // 将机型加入标签
        setTag(Build.MODEL);
        setTag("android" + Build.VERSION.RELEASE);
    }

    // 注销推送服务
    public static void unRegister()
    {
        XGPushManager.unregisterPush(AppApplication.getInstance());
    }

    // 点对点 方式的绑定手机
    public static void bind(String account)
    {
        XGPushUtil.unBind();
        // Skipped for a null or empty account, so unBind's registration stays in effect.
        if (!TextUtils.isEmpty(account))
        {
            // 反馈服务器
            XGPushManager.registerPush(AppApplication.getInstance(), account);
        }

    }

    // 点对点 方式的反绑定手机
    public static void unBind()
    {
        XGPushManager.registerPush(AppApplication.getInstance(), "*");
    }

    // 设置标签
    public static void setTag(String tagName)
    {
        XGPushManager.setTag(AppApplication.getInstance(), tagName);
    }

    // 删除标签
    public static void deleteTag(String tagName)
    {
        XGPushManager.deleteTag(AppApplication.getInstance(), tagName);
    }

}
