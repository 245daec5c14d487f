/*
 * Shows a full-screen guide of four swipeable pages with a row of dot indicators underneath. The
 * pages are inflated once into a list that a fixed-size PagerAdapter adds to and removes from the
 * pager. One dot view is created per page, and currItem tracks which dot is selected so the
 * page-change listener can move the highlight. A button on the fourth page records in shared
 * preferences that the guide has been used, opens ServiceMainActivity and closes this screen.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class NavigationActivity extends Activity {
	private ViewGroup viewPics, viewPoints;
	private SharedPreferencesUtil sp;
	private TextView textview;
	private int recLen = 0;

	private boolean isStop = false;
	/**
	 * 每页显示的imageView
	 */
	private ImageView[] imageViews;
	private ViewPager viewPager;

	private ArrayList<View> pageViews;
	LinearLayout dots;
	/**
	 * Index of the highlighted dot. It starts at 0 to match the pager's first page and is updated
	 * on each page change so the previous dot can be cleared.
	 */
	int currItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flags are set before setContentView so the layout is shown without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.navigation);
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		viewPager = (ViewPager) findViewById(R.id.viewpage_main);
		dots = (LinearLayout) findViewById(R.id.dots);
		// Must run after viewPager and dots are looked up, because showViewPager uses both.
		showViewPager();
	}

	public void showViewPager() {

		LayoutInflater inflater = getLayoutInflater();
		View view_01 = inflater.inflate(R.layout.page_01, null);
		View view_02 = inflater.inflate(R.layout.page_02, null);
		View view_03 = inflater.inflate(R.layout.page_03, null);
		View view_04 = inflater.inflate(R.layout.page_04, null);
		TextView start_disease = (TextView) view_04
				.findViewById(R.id.start_disease);
		start_disease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores "firstuse" as "off" before leaving. finish() then removes the guide from
				// the back stack, so Back from the next screen does not return here.
				sp.addOrModify("firstuse", "off");
				Intent i = new Intent(NavigationActivity.this,
						ServiceMainActivity.class);
				startActivity(i);
				finish();
			}
		});

		pageViews = new ArrayList<View>();
		pageViews.add(view_01);
		pageViews.add(view_02);
		pageViews.add(view_03);
		pageViews.add(view_04);

		PagerAdapter pageAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// getCount is 4, so positions are 0 to 3 and the modulo leaves them unchanged. The
				// same view instance is removed here that instantiateItem added.
				View item = pageViews.get(position % 4);
				container.removeView(item);
			}

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return (view == obj);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is returned as the key object, which is why
				// isViewFromObject can compare by identity.
				View item = pageViews.get(position % 4);
				container.addView(item);
				return item;
			}

		};
		viewPager.setAdapter(pageAdapter);

		// The dot count of 4 must match getCount and the size of pageViews, or the index lookups
		// below would go out of range.
		final ArrayList<ImageView> allDot = new ArrayList<ImageView>();
		for (int i = 0; i < 4; i++) {
			ImageView child = (ImageView) View.inflate(this,
					R.layout.dot_view, null);
			dots.addView(child);
			allDot.add(child);
		}
		allDot.get(currItem).setSelected(true);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// For example, swiping from page 0 to page 2 clears dot 0, selects dot 2 and sets
				// currItem to 2.
				int index = arg0 % 4;
				System.out.println(index);
				allDot.get(currItem).setSelected(false);
				allDot.get(index).setSelected(true);
				currItem = index;

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
}
