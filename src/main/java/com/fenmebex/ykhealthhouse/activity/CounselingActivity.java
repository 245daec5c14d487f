/*
 * Hosts two tab fragments, subscribed and collected, in one container and switches between them by
 * hiding and showing inside a single transaction. onCreate first looks up fragments by tag, so
 * instances restored after re-creation are reused instead of added again. The "flag" extra
 * "myshouchang" opens the collected tab with the tab bar and "more" link hidden. A non-empty
 * personMemberId opens the subscribed tab with both hidden, and otherwise the subscribed tab opens
 * with both visible.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.fragment.CollectedFragment;
import com.fenmebex.ykhealthhouse.fragment.SubscribedFragment;

/**
 * @功能描述：咨询的主界面。
*/
public class CounselingActivity extends FragmentActivity implements android.view.View.OnClickListener{
	private CollectedFragment collectedFragment;
	private SubscribedFragment subscribedFragment;
	private FragmentManager manager;
	private FragmentTransaction beginTransaction;
	private RadioButton rb_counseling_sub, rb_counseling_col;
	private ImageButton ib_return;
	private TextView tv_title_text;
	private String babyPersonId;
    private TextView counseling_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counseling);
		manager = getSupportFragmentManager();
		// These tags match the ones selectorTab uses in add, which is what lets a restored
		// fragment be found here.
		subscribedFragment = (SubscribedFragment) manager.findFragmentByTag("subscribed");
		collectedFragment = (CollectedFragment) manager.findFragmentByTag("collected");
		rb_counseling_sub = (RadioButton)findViewById(R.id.rb_counseling_sub);
		rb_counseling_col = (RadioButton)findViewById(R.id.rb_counseling_col);
		ib_return = (ImageButton)findViewById(R.id.ib_return);
		tv_title_text = (TextView)findViewById(R.id.tv_title_text);
		counseling_more = (TextView)findViewById(R.id.counseling_more);
		
		// Passed to SubscribedFragment's constructor when that fragment is first created.
		babyPersonId=getIntent().getStringExtra("personMemberId");
		// 添加标志位判断是否由我的收藏跳转
		String flag = getIntent().getStringExtra("flag");
		if ("myshouchang".equals(flag)) {
			selectorTab(2);
			counseling_more.setVisibility(View.GONE);
			findViewById(R.id.ll_rg).setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(babyPersonId)){
			selectorTab(1);
			counseling_more.setVisibility(View.GONE);
			findViewById(R.id.ll_rg).setVisibility(View.GONE);
		} else {
			selectorTab(1);
			counseling_more.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_rg).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set again on every resume; the same activity instance handles every view.
		rb_counseling_sub.setOnClickListener(this);
		rb_counseling_col.setOnClickListener(this);
		ib_return.setOnClickListener(this);
		counseling_more.setOnClickListener(this);
	}

    /**
     * 
     * @param v
     * @功能描述：判断是哪个View发送的事件，且响应该事件。
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_return:
			this.finish();
			break;
        case R.id.counseling_more:
        	Intent toStudiosMore = new Intent(getBaseContext(), StudiosMoreActivity.class);
        	startActivity(toStudiosMore);
        	break;
		case R.id.rb_counseling_sub:
			selectorTab(1);
			break;
		case R.id.rb_counseling_col:
			selectorTab(2);
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * @param index
	 * @功能描述：选项卡，判断点每一个卡的时候，各个卡的显示隐藏。
	 */
	public void selectorTab(int index) {
		beginTransaction = manager.beginTransaction();// 开启事务
		hideFragments(beginTransaction);
		switch (index) {
		case 1: 
			 if (subscribedFragment != null){
			      beginTransaction.show(subscribedFragment);
			    } else {
			      subscribedFragment = new SubscribedFragment(babyPersonId);
			      beginTransaction.add(R.id.fl_counseling, subscribedFragment, "subscribed");
			    }

			break;
		case 2:
			if (collectedFragment != null) {
				beginTransaction.show(collectedFragment);
			} else {
				collectedFragment = new CollectedFragment();
				beginTransaction.add(R.id.fl_counseling, collectedFragment, "collected");
			}
			break;

		default:
			break;
		}
		// commit schedules the transaction; it runs asynchronously on the main thread.
		beginTransaction.commit();//是提交事务

	}
	 /**
	
	  * @功能描述 隐藏选项卡
	  * @param beginTransaction
	  */
	public void hideFragments(FragmentTransaction beginTransaction) {
		if (subscribedFragment != null) {
			beginTransaction.hide(subscribedFragment);

		}
		if (collectedFragment!= null) {
			beginTransaction.hide(collectedFragment);

		}
	}
	/**
	 * 点击手机物理返回键
	 */
	@Override
	public void onBackPressed() {
		// 如果物理按键可响应，则直接响应到上个页面
		findViewById(R.id.ib_return).performClick();
	}

}
