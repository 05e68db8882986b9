/*
 * Puts a LazyScrollView inside the pull container and decides its edges from the scroll offset.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.waterfall.LazyScrollView;

/**
 * 可下拉刷新、上拉加载的滚动视图（瀑布流）
 */
public class PullToRefreshScrollView extends PullToRefreshBase<LazyScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LazyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		LazyScrollView scrollView = new LazyScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return refreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View child = refreshableView.getChildAt(0);
		if (child != null) {
			// The bottom is reached once the scroll offset covers the child's extra height: a 2000
			// px child in an 800 px view is ready from 1200. A child shorter than the view is
			// always ready, and with no child the bottom never is.
			return refreshableView.getScrollY() >= (child.getHeight() - refreshableView.getHeight());
		}
		return false;
	}
}
