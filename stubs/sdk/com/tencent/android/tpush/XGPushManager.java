/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): registration with the push
 * service, account binding and tags. There is no push server: each call succeeds at once and the
 * state is kept in static fields a test can read (isRegistered, getAccount, getTags).
 * registerPush(context, account) binds the device to the account; the account "*" unbinds it.
 * unregisterPush ends the registration and drops account and tags.
 *
 * Test-facing (not in the SDK): deliver() hands a pass-through message to a given receiver, as
 * the push service would; broadcast() sends it as a broadcast to this app's package, for a
 * receiver registered in the manifest (action XGPushBaseReceiver.ACTION_PUSH_MESSAGE).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {

	private static boolean registered;
	private static String account;
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static synchronized void registerPush(Context context) {
		registered = true;
	}

	public static synchronized void registerPush(Context context, String account) {
		registered = true;
		XGPushManager.account = "*".equals(account) ? null : account;
	}

	public static synchronized void unregisterPush(Context context) {
		registered = false;
		account = null;
		tags.clear();
	}

	public static synchronized void setTag(Context context, String tagName) {
		tags.add(tagName);
	}

	public static synchronized void deleteTag(Context context, String tagName) {
		tags.remove(tagName);
	}

	public static synchronized boolean isRegistered() {
		return registered;
	}

	/** The bound account, or null when none is bound. */
	public static synchronized String getAccount() {
		return account;
	}

	public static synchronized Set<String> getTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}

	/** Hands a pass-through message to the receiver (on the calling thread). */
	public static void deliver(Context context, XGPushBaseReceiver receiver, String title, String content) {
		receiver.onReceive(context, messageIntent(context, title, content));
	}

	/** Sends a pass-through message as a broadcast to this app's package. */
	public static void broadcast(Context context, String title, String content) {
		context.sendBroadcast(messageIntent(context, title, content));
	}

	private static Intent messageIntent(Context context, String title, String content) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
		return intent;
	}
}
