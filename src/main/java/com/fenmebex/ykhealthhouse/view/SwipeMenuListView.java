package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The doctor search list. It pages and refreshes exactly like PullToRefreshListView, whose
 * OnRefreshListener and OnLoadMoreListener it inherits.
 */
public class SwipeMenuListView extends PullToRefreshListView {

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
