/*
 * Dialog for typing in a value, which is handed to an OnDataSetListener. build() inflates the
 * layout, looks up the input and both buttons, and sets the content, so it must run before show.
 * Cancel simply dismisses; sure passes the non-empty text on and then dismisses.
 */
package com.fenmebex.ykhealthhouse.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenmebex.ykhealthhouse.R;

//自定义血糖测量录入
public class NumberPicker extends Dialog {

    Context mContext;
    OnDataSetListener mListener;
    EditText et;
    Button cancel, sure;

    public NumberPicker(Context context, OnDataSetListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    public void build() {
        // Inflated without a parent, so the root's own layout parameters are dropped and the
        // dialog window decides its size.
        ViewGroup vg = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_glucose_picker, null);
        et = (EditText) vg.findViewById(R.id.tv_show);
        cancel = (Button) vg.findViewById(R.id.cancel);
        sure = (Button) vg.findViewById(R.id.sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String value = et.getText().toString();
                // Empty input is ignored: the listener is not called and the dialog stays open.
                // Non-empty text is passed exactly as typed, with no parsing.
                if (!TextUtils.isEmpty(value)) {
                    mListener.onDataSet(value);
                    dismiss();
                }
            }
        });

        setContentView(vg);
    }

    public interface OnDataSetListener {
        void onDataSet(String value);
    }
}
