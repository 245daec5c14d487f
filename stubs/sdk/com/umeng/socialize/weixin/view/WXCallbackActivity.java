/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the activity that receives WeChat's
 * answer after a share or sign-in. No WeChat here: it ends as soon as it starts.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
