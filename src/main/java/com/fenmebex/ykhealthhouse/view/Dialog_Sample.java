/*
 * Title-less dialog in the FullHeightDialog style. It shows the message given to the constructor
 * in dialog_sampleText and dismisses itself when dialog_sample_close is tapped.
 */
package com.fenmebex.ykhealthhouse.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

//对话框指示样式
public class Dialog_Sample extends Dialog {

    private String msg;

    public Button close;

    public Dialog_Sample(Context context, String msg) {
        super(context, R.style.FullHeightDialog);
        this.msg = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_siglesure);
        TextView tv = (TextView) findViewById(R.id.dialog_sampleText);
        tv.setText(msg);
        findViewById(R.id.dialog_sample_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog_Sample.this.dismiss();
            }
        });
    }

}
