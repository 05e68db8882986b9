/*
 * Supplies a ListView as the refreshable child and inherits the edge checks; its setEmptyView puts
 * the empty view in the pull container's holder, then hands it to the list's own handling.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.addEmptyView(emptyView);
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// super skips the override, so the view is not placed in the holder twice.
			super.setEmptyView(emptyView);
		}
	}

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The outer view's attributes are passed on, id included.
		ListView lv = new InternalListView(context, attrs);
		// 不沿用外层控件的id
		lv.setId(View.NO_ID);
		return lv;
	}
}
