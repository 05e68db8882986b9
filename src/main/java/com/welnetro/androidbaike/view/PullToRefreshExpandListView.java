/*
 * Supplies an ExpandableListView as the refreshable child, with the pull-edge checks inherited
 * from the adapter-view base. Its setEmptyView first places the empty view in the pull container's
 * holder, then runs the list's own empty-view handling.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的ExpandableListView（分类列表）
 */
public class PullToRefreshExpandListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshExpandListView.this.addEmptyView(emptyView);
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calling super directly skips the override above, which would otherwise place the
			// view in the holder again.
			super.setEmptyView(emptyView);
		}
	}

	public PullToRefreshExpandListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView lv = new InternalExpandableListView(context, attrs);
		// 不沿用外层控件的id
		lv.setId(View.NO_ID);
		return lv;
	}
}
