/*
 * Provides a postOnAnimation hook for a view and a runnable, annotated as targeting API level 16
 * (Jelly Bean).
 */
package com.fenmebex.ykhealthhouse.view.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
    }

}
