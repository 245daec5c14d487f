/*
 * Shows a bottom-anchored sheet of twelve relationship buttons and reports the tapped one to a
 * single registered listener, as both a numeric type and its label. onCreate wires every button to
 * this dialog's onClick and sizes the window. onClick dismisses the dialog, maps the view id to a
 * type from 1 to 12 and uses relationshipToString to derive the label before calling
 * RelationshipChangeListener.onChange. The listener may be set before or after show(), since it is
 * read only at click time.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenmebex.ykhealthhouse.R;

/**
 * 选择关系对话框
 */
public class RelationshipDialog extends Dialog implements View.OnClickListener {

    /**
     * Single receiver for the selection; when it is null a tap only dismisses the dialog.
     */
    private RelationshipChangeListener mListener;

    public RelationshipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_relationship);

        // Every button shares this dialog as its listener, so onClick tells them apart only by
        // view id.
        findViewById(R.id.btn_benren).setOnClickListener(this);
        findViewById(R.id.btn_fuqi).setOnClickListener(this);
        findViewById(R.id.btn_fuzi).setOnClickListener(this);
        findViewById(R.id.btn_funv).setOnClickListener(this);
        findViewById(R.id.btn_muzi).setOnClickListener(this);
        findViewById(R.id.btn_munv).setOnClickListener(this);
        findViewById(R.id.btn_xiongdi).setOnClickListener(this);
        findViewById(R.id.btn_xiongmei).setOnClickListener(this);
        findViewById(R.id.btn_jiemei).setOnClickListener(this);
        findViewById(R.id.btn_shuzhi).setOnClickListener(this);
        findViewById(R.id.btn_shuzhinv).setOnClickListener(this);
        findViewById(R.id.btn_yesun).setOnClickListener(this);


        Window win = getWindow();
        // Clearing the decor view's default padding lets the MATCH_PARENT width below reach both
        // screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);

        // Anchors the wrap-content sheet to the bottom edge; the style supplies its enter and exit
        // animations.
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.YkOptionsMenu);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so a listener that opens another dialog or screen does so
        // after this one is gone.
        dismiss();

        if (mListener != null) {
            // These defaults are what the fallback branch reports: an id outside the twelve
            // buttons yields an empty label with type 0.
            int type = 0;
            String relationship = null;
            switch (v.getId()) {
                // Each case fixes the type and derives the label through relationshipToString, so
                // the two always agree; for example btn_xiongdi yields type 7 and whatever label
                // case 7 returns.
                case R.id.btn_benren:
                    type = 1;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_fuqi:
                    type = 2;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_fuzi:
                    type = 3;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_funv:
                    type = 4;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_muzi:
                    type = 5;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_munv:
                    type = 6;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_xiongdi:
                    type = 7;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_xiongmei:
                    type = 8;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_jiemei:
                    type = 9;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_shuzhi:
                    type = 10;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_shuzhinv:
                    type = 11;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                case R.id.btn_yesun:
                    type = 12;
                    relationship = relationshipToString(type);
                    mListener.onChange(relationship, type);
                    break;

                default:
                    relationship = "";
                    mListener.onChange(relationship, type);
                    break;
            }
        }
    }

    /**
     * Relationship类型转字符串
     *
     * @param ship 关系类型数字
     * @return 关系类型字符串
     */
    public String relationshipToString(int ship) {
        // Any value outside 1 to 12, such as 0 or 13, falls to the default and yields an empty
        // string rather than null.
        String relationship = "";

        switch (ship) {
            case 1:
                relationship = "本人";
                break;

            case 2:
                relationship = "夫妻";
                break;

            case 3:
                relationship = "父子";
                break;

            case 4:
                relationship = "父女";
                break;

            case 5:
                relationship = "母子";
                break;

            case 6:
                relationship = "母女";
                break;

            case 7:
                relationship = "兄弟";
                break;

            case 8:
                relationship = "兄妹";
                break;

            case 9:
                relationship = "姐妹";
                break;

            case 10:
                relationship = "叔侄";
                break;

            case 11:
                relationship = "叔侄女";
                break;

            case 12:
                relationship = "爷孙";
                break;

            default:
                relationship = "";
                break;
        }

        return relationship;
    }

    /**
     * Replaces any earlier listener; passing null turns selection reporting off.
     */
    public void setRelationshipChangeListener(RelationshipChangeListener l) {
        mListener = l;
    }

    /**
     * Receives the label and its numeric type together; from onClick, type is 0 only alongside an
     * empty label.
     */
    public static interface RelationshipChangeListener {
        public void onChange(String relationship, int type);
    }
}
