/*
 * Inherits all behaviour from the Umeng social library's WXCallbackActivity, adding nothing.
 */
package com.fenmebex.ykhealthhouse.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
