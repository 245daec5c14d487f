/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the base class of the app's
 * push receiver. The app's subclass overrides onTextMessage. onReceive turns a message broadcast
 * (action ACTION_PUSH_MESSAGE with the extras XGPushManager puts in) into an onTextMessage call;
 * XGPushManager.deliver and XGPushManager.broadcast hand a message to a receiver.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	static final String EXTRA_TITLE = "title";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		}
	}
}
