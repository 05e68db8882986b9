/*
 * Robolectric tests that drive the left menu grid from the article list screen and from the
 * category article screen. Each step taps one entry and checks either the sliding panel state or
 * the class of the next activity started. tapEntry clicks the image inside a grid cell and
 * advances the main looper. started pops one intent from the shadow's queue. The second test first
 * waits for the category list to hold four groups, clicks one, and reuses the resulting intent to
 * build the category screen twice.
 */
package com.welnetro.androidbaike.view;

import static com.welnetro.androidbaike.activity.ArticleListActivityTest.idle;
import static com.welnetro.androidbaike.activity.ArticleListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.ArticleListActivity;
import com.welnetro.androidbaike.activity.SiteCategoryArticleListActivity;
import com.welnetro.androidbaike.tool.CommonTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The left menu's entries, from the home screen and from another screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

	/**
	 * Clicks the menu_img inside the grid child at pos, not the cell itself, then advances the
	 * main looper 1000 ms so posted work has run before the caller asserts.
	 */
	private static void tapEntry(Activity a, int pos) {
		GridView grid = (GridView) a.findViewById(R.id.gridviewMenu);
		grid.getChildAt(pos).findViewById(R.id.menu_img).performClick();
		idle(1000);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each tap that starts a screen must
	 * be read exactly once; if nothing was started it returns null and getComponent throws.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreensFromHome() {
		ArticleListActivity home = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		idle(3000);
		home.findViewById(R.id.b_homepage_menu).performClick(); // the top-bar button opens the menu
		idle(1000);
		// The states asserted in this test are 2 with the menu shown, 0 on the main panel and 1 on
		// the right panel.
		assertEquals(2, home.slidingView.getNowState());
		tapEntry(home, 0); // 百科文章: already here
		assertEquals(0, home.slidingView.getNowState());
		home.findViewById(R.id.b_homepage_menu).performClick();
		idle(1000);
		tapEntry(home, 1); // 百科分类: the right panel
		assertEquals(1, home.slidingView.getNowState());
		tapEntry(home, 2);
		assertEquals("com.welnetro.androidbaike.activity.WendaQuestionListActivity", started(home));
		tapEntry(home, 3);
		assertEquals("com.welnetro.androidbaike.activity.WaterFallNomalActivity", started(home));
		// Must be set before the tap: with model/modeltype at "1", entry 3 starts
		// WaterFallActivity instead of WaterFallNomalActivity.
		CommonTool.setGlobal("model", "modeltype", "1", home);
		tapEntry(home, 3);
		assertEquals("com.welnetro.androidbaike.waterfall.WaterFallActivity", started(home));
		tapEntry(home, 4); // 我, logged out
		assertEquals("com.welnetro.androidbaike.activity.LoginWithThirdParty", started(home));
		tapEntry(home, 5);
		assertEquals("com.welnetro.androidbaike.activity.MoreActivity", started(home));
	}

	@Test
	public void articlesAndCategoriesFromAnotherScreenReopenHome() {
		ArticleListActivity home = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		ExpandableListView cats = ((PullToRefreshExpandListView) home.findViewById(R.id.article_category_expandableListView)).getRefreshableView();
		// The categories load asynchronously, so clicking before all four groups exist would hit
		// the wrong row or none.
		waitFor(() -> cats.getExpandableListAdapter().getGroupCount() == 4);
		// A null view with position 2 and id 0 is enough to reach the list's click handler, which
		// starts SiteCategoryArticleListActivity.
		cats.performItemClick(null, 2, 0);
		Intent toCategory = shadowOf(home).getNextStartedActivity();
		SiteCategoryArticleListActivity open = Robolectric.buildActivity(SiteCategoryArticleListActivity.class, toCategory).setup().get();
		tapEntry(open, 1);
		Intent again = shadowOf(open).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), again.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is absent, so 1 proves the category entry
		// asks home to open on its right panel.
		assertEquals(1, again.getIntExtra("show_right_view", 0));
		assertTrue(open.isFinishing());
		// A fresh instance is needed because the first one is already finishing after starting
		// home.
		open = Robolectric.buildActivity(SiteCategoryArticleListActivity.class, toCategory).setup().get();
		tapEntry(open, 0);
		assertEquals(ArticleListActivity.class.getName(), started(open));
		assertTrue(open.isFinishing());
	}
}
