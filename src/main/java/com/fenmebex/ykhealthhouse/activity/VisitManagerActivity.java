/*
 * Hosts two tabs in one container: the waiting list and the completed list of follow-ups.
 * selectorTab hides every fragment already held, then either shows the chosen one or creates it
 * and adds it under the tag "wait" or "complete", and commits. onCreate looks the fragments up by
 * tag before selecting tab 1, so a recreated activity reuses them instead of adding duplicates.
 * Listeners set in onResume send both radio buttons to selectorTab and the return button to
 * finish.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.fragment.CompleteFragment;
import com.fenmebex.ykhealthhouse.fragment.WaitFragment;

/**
 * 回访管理
 */
public class VisitManagerActivity extends FragmentActivity implements View.OnClickListener {

	private RadioButton visit_manager_wait;
	private RadioButton visit_manager_complete;

	private WaitFragment waitFragment;
	private CompleteFragment completeFragment;
	private FragmentTransaction beginTransaction;
	private FragmentManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_manager);

		manager = getSupportFragmentManager();

		visit_manager_wait = (RadioButton) findViewById(R.id.visit_manager_wait);
		visit_manager_complete = (RadioButton) findViewById(R.id.visit_manager_complete);
		// After a restore the manager already holds the tabs' fragments; selectorTab reuses them.
		waitFragment = (WaitFragment) manager.findFragmentByTag("wait");
		completeFragment = (CompleteFragment) manager.findFragmentByTag("complete");

		selectorTab(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on each resume just sets the same listener again, replacing the previous one.
		visit_manager_wait.setOnClickListener(this);
		visit_manager_complete.setOnClickListener(this);
		findViewById(R.id.ib_visit_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_manager_wait:
			selectorTab(1);
			break;
		case R.id.visit_manager_complete:
			selectorTab(2);
			break;
		case R.id.ib_visit_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择操作
	 * 
	 * @param index
	 *            1：待回访列表2：已回访列表
	 */
	public void selectorTab(int index) {
		// A fresh transaction is needed per call, since a committed transaction cannot be reused.
		beginTransaction = manager.beginTransaction();
		// Hiding first leaves only the selected fragment visible; e.g. choosing tab 2 hides
		// "wait", then shows or adds "complete".
		hideFragments(beginTransaction);
		// An index other than 1 or 2 only hides both fragments.
		switch (index) {
		case 1:
			if (waitFragment != null) {
				beginTransaction.show(waitFragment);
			} else {
				waitFragment = new WaitFragment();
				beginTransaction.add(R.id.fl_frament_visit, waitFragment, "wait");
			}
			break;

		case 2:
			if (completeFragment != null) {
				beginTransaction.show(completeFragment);
			} else {
				completeFragment = new CompleteFragment();
				beginTransaction.add(R.id.fl_frament_visit, completeFragment, "complete");
			}
			break;
		}
		// commit schedules the transaction to run later on the main thread rather than applying it
		// immediately.
		beginTransaction.commit();
	}

	/**
	 * 隐藏所有的fragment
	 * 
	 * @param transaction
	 */
	public void hideFragments(FragmentTransaction transaction) {
		if (waitFragment != null) {
			transaction.hide(waitFragment);
		}
		if (completeFragment != null) {
			transaction.hide(completeFragment);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the return button's click listener, which calls finish.
		findViewById(R.id.ib_visit_return).performClick();
	}
}
