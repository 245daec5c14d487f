/*
 * Posts a runnable on a view after a fixed 16 ms delay, roughly one frame at 60 fps.
 */
package com.fenmebex.ykhealthhouse.view.photoview;

import android.view.View;

public class Compat {

    private static final int SIXTY_FPS_INTERVAL = 16;
    
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
    
}
