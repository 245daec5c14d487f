/*
 * Shows a consent prompt before the voice follow-up: agreeing opens CallbackVoiceActivity, while
 * disagreeing or pressing back closes this page.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

public class CallbackSendVoiceActivity extends Activity implements View.OnClickListener{
	private TextView agree_voice,voice_disagree;
	private LinearLayout rl_fammily_no1;
	private ImageButton ib_common_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback_send_msg);
		initView();
	}

	private void initView() {
		agree_voice = (TextView) findViewById(R.id.agree_voice);//同意
		voice_disagree = (TextView) findViewById(R.id.voice_disagree);//不同意
		rl_fammily_no1 = (LinearLayout) findViewById(R.id.rl_fammily_no1);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		
		agree_voice.setOnClickListener(this);
		voice_disagree.setOnClickListener(this);
		ib_common_return.setOnClickListener(this);
	}
	
	/**
	 * A single listener serves all three buttons, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return://返回
			finish();
			break;
		case R.id.agree_voice://同意
			// This page is not finished here, so leaving the voice page returns the user to this
			// prompt.
			Intent intent = new Intent(this, CallbackVoiceActivity.class);
			startActivity(intent);
			break;
		case R.id.voice_disagree://不同意
			finish();
			break;

		default:
			break;
		}
		
	}

}
