/*
 * Shows a person's health records as three swipeable pages, with a row of three tab labels and a
 * sliding underline. onCreate first works out whose records to show, then builds the tabs and the
 * pager. Tapping a label and swiping both end in onPageSelected, which recolours the labels and
 * slides the underline. The underline math shares offset, position and currIndex between
 * initViewPager and the page listener, so initViewPager must run before any page change.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.fragment.FamilyCasebookFragment;
import com.fenmebex.ykhealthhouse.fragment.FamilyRecordFragment;
import com.fenmebex.ykhealthhouse.fragment.FamilySpecialListFragment;
import com.fenmebex.ykhealthhouse.fragment.MyFragmentPagerAdapter;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FamilyRecordActivity extends FragmentActivity {

	/**
	 * Tab labels for pages 0, 1 and 2; their order must match the fragment order in fragmentsList.
	 */
	private TextView family_record_page_1, family_record_page_2, family_record_page_3;;
	private Resources resources;

	private ViewPager mPager;// 页卡内容
	private View indicator; // 动画图片
	/**
	 * Index of the page the underline now sits under; the next slide starts from it.
	 */
	private int currIndex = 0;
    /**
     * Left margin in pixels that centres the underline inside one third of the screen width.
     */
    private int offset=0;
    private int bottomLineWidth;
    /**
     * Width of one tab slot in pixels, a third of the screen width; page n's underline starts at n
     * * position + offset.
     */
    private int position;
	private String otherUserId ,userId;
	ArrayList<Fragment> fragmentsList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_navi_record);
		setTitle("健康档案", true);
		resources = getResources();
		Intent intent = getIntent();
		otherUserId = intent.getStringExtra("otherUserId");
		// With no otherUserId extra, or an empty one, the pages show the records of the logged-in
		// user stored under "userId".
		if(TextUtils.isEmpty(otherUserId)){
			otherUserId = SharedPreferencesUtil.getInstance(this).getString("userId", "");
		}
		userId = intent.getStringExtra("userId");
		initViews();
		initViewPager();
	}

	private void setTitle(String title, boolean isShowReturn) {
		TextView titleName = (TextView) findViewById(R.id.tv_common_title_text);
		titleName.setText(title);
		View v = findViewById(R.id.ib_common_return);
		if (!isShowReturn) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FamilyRecordActivity.this.finish();
				}
			});
		}
	}
	
	private void initViews(){
		family_record_page_1 = (TextView) findViewById(R.id.family_record_page_1);
		family_record_page_2 = (TextView) findViewById(R.id.family_record_page_2);
		family_record_page_3 = (TextView) findViewById(R.id.family_record_page_3);
		
		family_record_page_1.setOnClickListener(new MyOnClickListener(0));
		family_record_page_2.setOnClickListener(new MyOnClickListener(1));
		family_record_page_3.setOnClickListener(new MyOnClickListener(2));
		
		indicator = (View) findViewById(R.id.iv_bottom_line);
	}

	private void initViewPager(){
		// Reads the width set in the layout params, so the centring below needs the underline to
		// have a fixed pixel width in the layout.
		bottomLineWidth=indicator.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: on a 1080-pixel screen with a 120-pixel underline, a slot is 360, so offset is
		// (360 - 120) / 2 = 120 and position is 360.
		offset=(int) (((screenW/3.0)-bottomLineWidth)/2);
		position=(int) (screenW/3.0);
		
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		
		// The same bundle goes to all three fragments, so each one gets the same otherUserId and
		// userId.
		Bundle bundle = new Bundle();
		bundle.putString("otherUserId", otherUserId);
		bundle.putString("userId", userId);
		// 创建fragment的对象fragment_1,fragment_2,fragment_3
		Fragment fragment_1 = new FamilyRecordFragment();
		Fragment fragment_2 = new FamilySpecialListFragment();
		Fragment fragment_3 = new FamilyCasebookFragment();
		
		fragment_1.setArguments(bundle);
		fragment_2.setArguments(bundle);
		fragment_3.setArguments(bundle);
		
		// The list order fixes the page index: 0 records, 1 special list, 2 casebook; the tab
		// listeners and onPageSelected rely on it.
		fragmentsList.add(fragment_1);
		fragmentsList.add(fragment_2);
		fragmentsList.add(fragment_3);

		// 给ViewPager设置适配器
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 页面变化时的监听器
		mPager.setCurrentItem(0); // 设置当前显示标签页为第一页
		
		currIndex = 0;
		
		// With currIndex 0 the start and end are both offset, so this places the underline under
		// the first tab without visible motion; setFillAfter keeps it there.
		Animation animation = new TranslateAnimation(currIndex * position + offset,offset, 0, 0);
		animation.setFillAfter(true); // True:图片停在动画结束位置
		animation.setDuration(300);
		indicator.startAnimation(animation);
	}
	
	/**
	 * Tapping a label only moves the pager; the colour and underline change follow from
	 * onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int i) {
            index = i;
        }  
        @Override
        public void onClick(View v) {
                mPager.setCurrentItem(index);                
        }
    }
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
		
	    @Override
	    public void onPageScrollStateChanged(int arg0) {}
	    
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {}
	    
	    @Override
	    public void onPageSelected(int pos) {
	    	
	    	// Page positions outside 0 to 2 leave the label colours unchanged.
	    	switch (pos) {
			case 0:
				family_record_page_1.setTextColor(resources.getColor(R.color.pink));
				family_record_page_2.setTextColor(resources.getColor(R.color.gray));
				family_record_page_3.setTextColor(resources.getColor(R.color.gray));
				break;
			case 1:
				family_record_page_1.setTextColor(resources.getColor(R.color.gray));
				family_record_page_2.setTextColor(resources.getColor(R.color.pink));
				family_record_page_3.setTextColor(resources.getColor(R.color.gray));
				break;
			case 2:
				family_record_page_1.setTextColor(resources.getColor(R.color.gray));
				family_record_page_2.setTextColor(resources.getColor(R.color.gray));
				family_record_page_3.setTextColor(resources.getColor(R.color.pink));
				break;
			default:
				break;
			}
	    	
			// The slide starts at the old page and ends at the new one, so currIndex is updated
			// only after this line; in the 1080 example, moving from page 0 to page 2 slides from
			// 120 to 840.
			Animation animation = new TranslateAnimation(currIndex * position + offset, position
					* pos +offset, 0, 0);
			currIndex = pos;
            animation.setFillAfter(true); // True:图片停在动画结束位置
            animation.setDuration(300);
            indicator.startAnimation(animation);	    } 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
