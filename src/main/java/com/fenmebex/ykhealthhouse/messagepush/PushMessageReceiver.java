/*
 * Forwards each pass-through push message, together with the receiving context, straight to
 * PushChatUtils.pushChat without checking its title or content.
 */
package com.fenmebex.ykhealthhouse.messagepush;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 推送的透传消息: 标题为命令名, 内容为 JSON, 交给 PushChatUtils 处理.
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		PushChatUtils.pushChat(context, message.getTitle(), message.getContent());
	}
}
