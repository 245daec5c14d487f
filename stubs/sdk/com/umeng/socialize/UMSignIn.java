/*
 * Stand-in for the Umeng social SDK's third-party sign-in (QQ and WeChat OAuth), outside services that
 * can't be reached here. It answers on the main thread's next turn with the signed-in user's name, sex
 * ("M"/"F"), openId and the platform, read from the system properties umeng.qq.name, umeng.qq.sex,
 * umeng.qq.openId (umeng.weixin.* for WeChat), with plain defaults.
 */
package com.umeng.socialize;

import android.os.Handler;
import android.os.Looper;

public class UMSignIn {

	public static final String QQ = "QQ";
	public static final String WEIXIN = "WEIXIN";

	public interface SignInListener {
		void onComplete(String name, String sex, String openId, String platform);
	}

	public static void signIn(final String platform, final SignInListener listener) {
		final String key = "umeng." + platform.toLowerCase() + ".";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(System.getProperty(key + "name", platform + "用户"),
						System.getProperty(key + "sex", "M"),
						System.getProperty(key + "openId", platform.toLowerCase() + "-openid-0001"), platform);
			}
		});
	}
}
