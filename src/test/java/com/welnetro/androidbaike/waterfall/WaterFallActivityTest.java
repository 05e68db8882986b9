/*
 * Drives WaterFallActivity under Robolectric with no user signed in, checking the hot feed as
 * pictures laid out in three columns. One test runs in a fixed order: a first page of 15 pictures,
 * a second page, a further pull that adds nothing and raises a dialog, a pull back to the first
 * page, the most-loved tab, a tap that opens the detail screen, and the switch to list mode. Each
 * step waits on the picture count and on isRefreshing, so later checks only see a load that has
 * finished.
 */
package com.welnetro.androidbaike.waterfall;

import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.columns;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.drag;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.WaterFallNomalActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.PullToRefreshScrollView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 晒物 hot feed in waterfall mode: three columns of pictures, tabs, paging, detail, mode switch. */
@RunWith(RobolectricTestRunner.class)
public class WaterFallActivityTest {

	/**
	 * Lists the FlowView items in the scroll view, read with a column count of 3. It is recomputed
	 * on every call, so each wait sees the views left by the latest load.
	 */
	static List<FlowView> pictures(WaterFallActivity a) {
		return columns((PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll), 3);
	}

	@Test
	public void pagesTabsDetailAndModeSwitch() {
		ShaiwuTestSupport.user(null);
		WaterFallActivity a = Robolectric.buildActivity(WaterFallActivity.class).setup().get();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll);
		waitFor(() -> pictures(a).size() == 15 && !ptr.isRefreshing());

		drag(ptr, true);
		waitFor(() -> pictures(a).size() > 15);
		// Keeps the count after the second page, so the next pull can be shown to add nothing.
		int all = pictures(a).size();
		drag(ptr, true);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("没有更多了！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(all, pictures(a).size());
		// Closes the dialog with its negative button before the pull back to the first page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		drag(ptr, false);
		waitFor(() -> pictures(a).size() == 15 && !ptr.isRefreshing());

		a.findViewById(R.id.radio_mostlove).performClick();
		waitFor(() -> !ptr.isRefreshing() && pictures(a).size() == 15);
		ImageObject first = pictures(a).get(0).getImageObject();
		// The sort is checked only against the first picture: no later picture may have a higher
		// fav_conut.
		for (FlowView v : pictures(a)) {
			assertTrue(v.getImageObject().fav_conut <= first.fav_conut);
		}
		pictures(a).get(0).findViewById(R.id.iv_flowonlyimage_pic).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(UserShaiWuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getMsgid(), detail.getStringExtra("msgid"));
		assertEquals(first.getUid(), detail.getStringExtra("uid"));

		a.findViewById(R.id.waterfall_scal_rb_listnomal_title).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(WaterFallNomalActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("hotvote", list.getStringExtra("type"));
		// Leaving for list mode stores 0 under model/modeltype.
		assertEquals("0", CommonTool.getGlobal("model", "modeltype", a));
		assertTrue(a.isFinishing());
	}
}
