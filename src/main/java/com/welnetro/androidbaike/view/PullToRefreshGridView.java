/*
 * Supplies a GridView as the refreshable child; its setEmptyView puts the empty view in the pull
 * container's holder before the grid's own handling.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.vallavex.xinjiang.R;

/**
 * 可下拉刷新、上拉加载的GridView
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshGridView.this.addEmptyView(emptyView);
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// super skips the override, so the holder step does not repeat.
			super.setEmptyView(emptyView);
		}
	}

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new InternalGridView(context, attrs);
		// Replaces the id the grid took from the outer view's attributes, so lookups by
		// R.id.gridview reach the inner grid.
		gv.setId(R.id.gridview);
		return gv;
	}
}
