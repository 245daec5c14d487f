/*
 * Serves a fixed list of Fragments as pages: page i is the list's element i, and the page count is
 * the list's size.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页卡适配器: 每页一个 Fragment.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Held by reference, so later changes to the caller's list change what getItem and getCount
	 * return.
	 */
	public List<Fragment> mListViews;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> mListViews) {
		super(fm);
		this.mListViews = mListViews;// 构造方法，参数是页面
	}

	@Override
	public Fragment getItem(int position) {
		return mListViews.get(position);
	}

	@Override
	public int getCount() {
		return mListViews.size();// 返回页卡的数量
	}
}
