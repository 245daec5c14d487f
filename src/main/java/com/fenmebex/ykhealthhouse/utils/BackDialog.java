/*
 * Dialog that shows the back_dialog layout and ignores the back key. The third constructor also
 * keeps an OnBackDialogListener for passing a string result back to the caller.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenmebex.ykhealthhouse.R;

public class BackDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private OnBackDialogListener backDialogListener;

    public BackDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BackDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public BackDialog(Context context, OnBackDialogListener listener) {
        super(context);
        this.context = context;
        this.backDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.back_dialog);

    }

    // 禁止返回弹窗
    @Override
    public void onBackPressed() {
        // Skipping super leaves the back key without effect, so the dialog can only be closed from
        // code.
        return;
    }

    @Override
    public void onClick(View v) {

    }

    // 装备dialog监听
    public interface OnBackDialogListener {
        /**
         * Carries a string result to whoever supplied the listener.
         */
        void back(String r);
    }
}
