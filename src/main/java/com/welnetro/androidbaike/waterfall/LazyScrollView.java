/*
 * Extends ScrollView to report each scroll change to one registered listener: first the raw
 * offsets, then exactly one of bottom, top or scrolling, chosen from the current scroll position.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 瀑布流的滚动容器：滚动时通知监听者（到顶、滚动中、到底、位置变化）
 */
public class LazyScrollView extends ScrollView {

	private View view;
	private OnScrollStateListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取得滚动的内容视图（还未添加时为null）
	 */
	public View getView() {
		// Refreshes the cached view field from the first child on every call; onScrollChanged
		// calls it only for that side effect.
		view = getChildAt(0);
		return view;
	}

	public void setOnScrollListener(OnScrollStateListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onChanged(l, t, oldl, oldt);
		getView();
		// Bottom is tested first: content 2000 px tall in an 800 px view at scrollY 1200 gives
		// 2000 <= 2000 and onBottom, and content shorter than the view reports bottom even at
		// scrollY 0.
		if (view != null && view.getMeasuredHeight() <= getScrollY() + getHeight()) {
			onScrollListener.onBottom();
		} else if (getScrollY() == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}

	/**
	 * 滚动状态监听
	 */
	public interface OnScrollStateListener {
		void onTop();

		void onScroll();

		void onBottom();

		void isFinish();

		void onChanged(int l, int t, int oldl, int oldt);
	}
}
