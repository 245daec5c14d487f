/*
 * Hosts two fragment tabs, messages and system notices, in the frameMessage container, plus a
 * button that opens SendMessage. The two fragment instances are created once in init and reused.
 * switchFragment replaces the container content under the tag "fragmentTag", and onClick checks
 * that tag to skip replacing a tab that is already shown.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.fragment.MessageFragment;
import com.fenmebex.ykhealthhouse.fragment.SystemFragment;

public class MessageManager extends AppActivity implements View.OnClickListener {
	private FragmentManager mFragmentManager;
	private Fragment[] fragments;
	private RadioButton rb_message;
	private RadioButton rb_system;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_main_fragement);
		init();
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-applies whichever radio button is checked, so the container is filled when the screen
		// comes back. If neither is checked, nothing is placed.
		if (rb_message.isChecked()) {
			switchFragment(0);
		}
		if (rb_system.isChecked()) {
			switchFragment(1);
		}
	}

	private void init() {
 
		// Index 0 is the message tab and index 1 the system tab, matching the indexes passed to
		// switchFragment.
		fragments = new Fragment[2];
		fragments[0] = new MessageFragment();
		fragments[1] = new SystemFragment();
		mFragmentManager = getFragmentManager();

	}

	private void initView() {
		rb_message = (RadioButton) findViewById(R.id.rb_message);
		rb_system = (RadioButton) findViewById(R.id.rb_system);
		findViewById(R.id.rb_message).setOnClickListener(this);
		findViewById(R.id.rb_system).setOnClickListener(this);
		findViewById(R.id.to_write_message).setOnClickListener(this);
	}

	private void switchFragment(int index) {

		FragmentTransaction mTransaction = mFragmentManager
				.beginTransaction();
		// Using the same tag each time means findFragmentByTag always returns the fragment
		// currently in the container.
		mTransaction.replace(R.id.frameMessage, fragments[index], "fragmentTag");
		mTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_write_message:// 撰写消息
			Intent toEditMessage =new Intent(getApplicationContext(),SendMessage.class);
			startActivity(toEditMessage);

			break;
		case R.id.rb_message:
			if (!(mFragmentManager.findFragmentByTag("fragmentTag") instanceof MessageFragment)) {
				switchFragment(0);
			}

			break;
		case R.id.rb_system:
			if (!(mFragmentManager.findFragmentByTag("fragmentTag") instanceof SystemFragment)) {
				switchFragment(1);
			}

			break;
		default:
			break;
		
		}
	}

}
