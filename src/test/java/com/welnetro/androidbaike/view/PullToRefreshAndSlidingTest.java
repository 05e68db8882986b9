/*
 * Builds the pull-to-refresh list and the sliding view on their own inside a bare Activity, then
 * drives them through the shared pull and idle helpers. The refresh listener appends
 * hasPullFromTop to a list, so the list's size counts refreshes and each entry gives one refresh's
 * direction. The sliding test counts state-change callbacks in a one-element array and checks
 * panel state and scroll offset after each move.
 */
package com.welnetro.androidbaike.view;

import static com.welnetro.androidbaike.activity.ArticleListActivityTest.idle;
import static com.welnetro.androidbaike.activity.ArticleListActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gestures and states the list screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshAndSlidingTest {

	@Test
	public void pullGesturesTellTheirDirectionAndManualRefreshFiresNothing() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView ptr = new PullToRefreshListView(a); // default mode: pull down only
		ptr.getRefreshableView().setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] {"一", "二"}));
		a.setContentView(ptr);
		idle(100);
		final List<Boolean> fromTop = new ArrayList<Boolean>();
		// The direction is read inside the callback, while the refresh is still in progress.
		ptr.setOnRefreshListener(() -> fromTop.add(ptr.hasPullFromTop()));

		ptr.onRefreshComplete(); // harmless when not refreshing
		// In the shared helper true means a pull up from the end and false a pull down from the
		// top.
		pull(ptr, true);
		assertTrue(fromTop.isEmpty()); // no pull up in this mode
		pull(ptr, false);
		assertEquals(1, fromTop.size());
		assertTrue(fromTop.get(0));
		assertTrue(ptr.isRefreshing());
		pull(ptr, false); // no second refresh while refreshing
		assertEquals(1, fromTop.size());
		ptr.onRefreshComplete();
		idle(500);
		assertFalse(ptr.isRefreshing());
		assertEquals(0, ptr.getScrollY()); // header hidden again

		// setRefreshing enters the refreshing state directly, without the gesture path that calls
		// the listener.
		ptr.setRefreshing();
		assertTrue(ptr.isRefreshing());
		assertEquals(1, fromTop.size()); // the listener only follows a gesture
	}

	@Test
	public void slidingViewMovesBetweenPanelsAndReportsEachChange() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingView sliding = new SlidingView(a);
		View main = new FrameLayout(a), left = new FrameLayout(a);
		// The null third argument leaves no right panel, which is why showRightOrMain below
		// changes nothing.
		sliding.initScreenSize(main, left, null);
		a.setContentView(sliding);
		idle(100);
		// A one-element array lets the lambda change the count; the listener's boolean result is
		// always true because the count is incremented before the comparison.
		final int[] changes = {0};
		sliding.setOnStateChangeListener(() -> ++changes[0] > 0);

		sliding.showRightOrMain(); // no right panel here
		assertEquals(0, sliding.getNowState());
		sliding.showLeftOrMain();
		assertEquals(2, sliding.getNowState());
		assertTrue(sliding.getIsMoved()); // sliding
		idle(1000);
		assertFalse(sliding.getIsMoved());
		assertEquals(0, sliding.getScrollX()); // the menu is in view
		sliding.showLeftOrMain();
		idle(1000);
		assertEquals(0, sliding.getNowState());
		// Scrolled by the left panel's width means the menu has moved out of view and the main
		// panel fills the screen.
		assertEquals(left.getWidth(), sliding.getScrollX());
		// Only the open and the close count; the ignored showRightOrMain made no change.
		assertEquals(2, changes[0]);
	}
}
