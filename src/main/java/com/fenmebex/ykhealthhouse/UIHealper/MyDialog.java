/*
 * Alert-style dialog whose title, message, icon, background, up to three buttons or custom view
 * are stored by setters and applied in onCreate. Because onCreate reads the stored fields, the
 * setters must be called before the dialog is first shown. onCreate takes one of three paths: a
 * layout already given through setContentView(int) is left as is, a stored custom view is added
 * straight to the window's decor frame, or a non-empty message brings in the dialog_toast layout
 * and fills it. If none of these is set, no content is added.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

public class MyDialog extends Dialog implements DialogInterface{
	String alertTitle;
	String message;
	String button1;
	String button2;
	String button3;
	OnClickListener mListener1;
	OnClickListener mListener2;
	OnClickListener mListener3;
	View custom_content;
	/**
	 * bgResID and res_icon set to 0 mean the default background and no resource icon; a non-zero
	 * layoutResID means setContentView(int) already installed the content.
	 */
	int bgResID,res_icon,layoutResID;
	Drawable icon;

	public MyDialog(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layout set through setContentView(int) takes priority, then the custom view, and the
		// message layout is used only when neither exists.
		if (layoutResID==0){
			if (custom_content!=null) {//自定义布局
				FrameLayout parent=(FrameLayout) getWindow().getDecorView();
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(12, 6, 12, 6);//4个参数按顺序分别是左上右下
				parent.addView(custom_content,params);
			}else if (!TextUtils.isEmpty(message)){
				super.setContentView(R.layout.dialog_toast);
				if (bgResID!=0) {
					getWindow().getDecorView().setBackgroundResource(bgResID);
				}else{
					getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_alert_bg);
				}
				ImageView iv=(ImageView)findViewById(R.id.icon);
				// A resource icon is used ahead of the drawable, and the icon view is hidden when
				// neither one is set.
				if (res_icon==0&&icon==null) {
					iv.setVisibility(View.GONE);
				}else{
					if (res_icon!=0) {
						iv.setImageResource(res_icon);	
					}else{
						iv.setImageDrawable(icon);
					}
					iv.setVisibility(View.VISIBLE);
				}
				TextView tv=(TextView)findViewById(R.id.alertTitle);
				if (!TextUtils.isEmpty(alertTitle)) {
					tv.setText(alertTitle);
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.GONE);
				}
				TextView tv2=(TextView)findViewById(R.id.message);
				if (!TextUtils.isEmpty(message)) {
					tv2.setText(message);
					tv2.setVisibility(View.VISIBLE);
				}else{
					tv2.setVisibility(View.GONE);
				}
				Button b1=(Button)findViewById(R.id.button1);
				if (!TextUtils.isEmpty(button1)) {
					b1.setText(button1);
					// Buttons 1 and 2 call their listener, if any, with which set to 1 or 2 and
					// then always dismiss the dialog.
					b1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mListener1!=null) {
								mListener1.onClick(MyDialog.this, 1);
							}
							dismiss();
						}
					});
					b1.setVisibility(View.VISIBLE);
				}else{
					b1.setVisibility(View.GONE);
				}
				Button b2=(Button)findViewById(R.id.button2);
				if(!TextUtils.isEmpty(button2)){
					b2.setText(button2);
					b2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mListener2!=null) {
								mListener2.onClick(MyDialog.this, 2);
							}
							dismiss();
						}
					});
					b2.setVisibility(View.VISIBLE);
				}else{
					b2.setVisibility(View.GONE);
				}
				Button b3=(Button)findViewById(R.id.button3);
				if (!TextUtils.isEmpty(button3)) {
					b3.setText(button3);
					// Button 3 calls its listener with which set to 3 but, unlike the other two,
					// does not dismiss the dialog.
					b3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mListener3!=null) {
								mListener3.onClick(MyDialog.this, 3);
							}
						}
					});
					b3.setVisibility(View.VISIBLE);
				}else{
					b3.setVisibility(View.GONE);
				}
			}
		}
	}
	public void setBackground(int res){
		bgResID=res;
	}
	/**
	 * This String overload only stores the text for the alert layout; it does not set the window
	 * title.
	 */
	public void setTitle(String title) {
		alertTitle=title;
	}
	public void setContent(String content) {
		message=content;
	}
	/**
	 * Same effect as setContent; both write the message that selects the alert layout.
	 */
	public void setMessage(String content){
		message=content;
	}
	public void setView(View view){
		custom_content=view;
	}
	@Override
	public void setContentView(View view){
		custom_content=view;
	}
	@Override
	public void setContentView(int layoutResID){
		this.layoutResID=layoutResID;
		super.setContentView(layoutResID);
	}
	public void setPositiveButton(String text,OnClickListener listener) {
		button1=text;
		mListener1=listener;
	}
	public void setNegativeButton(String text,OnClickListener listener) {
		button2=text;
		mListener2=listener;
	}
	/**
	 * Third button whose click does not close the dialog, so its listener must dismiss it if
	 * needed.
	 */
	public void setButton(String text,OnClickListener listener) {
		button3=text;
		mListener3=listener;
	}
}
