/*
 * Tells PullToRefreshBase when an AbsListView sits at its top or bottom edge, so a drag can start
 * there. With no adapter, or an empty one, both edges count as reached.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * 列表类（ListView、GridView、ExpandableListView）下拉刷新控件的公共部分：判断是否滚动到顶部/底部
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isReadyForPullDown() {
		final Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() <= 0) {
			final View firstVisibleChild = refreshableView.getChildAt(0);
			if (firstVisibleChild != null) {
				// At position 0 the list is at the top only when the first child is not scrolled
				// partly above the list's top.
				return firstVisibleChild.getTop() >= refreshableView.getTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		final Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int count = refreshableView.getCount();
		final int lastVisiblePosition = refreshableView.getLastVisiblePosition();
		if (lastVisiblePosition >= count - 1) {
			// Child indexes count from the first visible row: with first 10 and last 19, the last
			// child is child 9.
			final int childIndex = lastVisiblePosition - refreshableView.getFirstVisiblePosition();
			final View lastVisibleChild = refreshableView.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				// The last row must be fully shown, with its bottom not below the list's bottom.
				return lastVisibleChild.getBottom() <= refreshableView.getBottom();
			}
		}
		return false;
	}
}
