/*
 * Tests reach the category grid as a user does: openFromHome builds the home ArticleListActivity,
 * waits for its four category groups, clicks group 2 and builds SiteCategoryArticleListActivity
 * from the intent the home screen started. The activity, its pull-to-refresh grid and the inner
 * GridView are kept in fields every test uses, so each test calls openFromHome first. Paging is
 * driven with the shared helpers: pulling up at the end appends a page, pulling down at the top
 * reloads the first. slidingView's state reads 0 with no panel, 1 with the right panel and 2 with
 * the left.
 */
package com.welnetro.androidbaike.activity;

import static com.welnetro.androidbaike.activity.ArticleListActivityTest.idle;
import static com.welnetro.androidbaike.activity.ArticleListActivityTest.pull;
import static com.welnetro.androidbaike.activity.ArticleListActivityTest.text;
import static com.welnetro.androidbaike.activity.ArticleListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.view.PullToRefreshExpandListView;
import com.welnetro.androidbaike.view.PullToRefreshGridView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A category's articles as a grid: paging, switching category in place, the head buttons and back. */
@RunWith(RobolectricTestRunner.class)
public class SiteCategoryArticleListActivityTest {

	private SiteCategoryArticleListActivity open;
	private PullToRefreshGridView ptr;
	private GridView grid;

	/** As a user gets there: the home screen's right panel, 民俗 (a category without sub-categories). */
	private void openFromHome() {
		ArticleListActivity home = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		ExpandableListView cats = ((PullToRefreshExpandListView) home.findViewById(R.id.article_category_expandableListView)).getRefreshableView();
		// Four groups means the home screen has finished loading its categories.
		waitFor(() -> cats.getExpandableListAdapter().getGroupCount() == 4);
		// Group 2 has no sub-categories, so a click opens its grid instead of expanding it.
		cats.performItemClick(null, 2, 0);
		open = Robolectric.buildActivity(SiteCategoryArticleListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ptr = (PullToRefreshGridView) open.findViewById(R.id.category_article_list_gridview);
		grid = ptr.getRefreshableView();
	}

	private ExpandableListView rightPanel() {
		return ((PullToRefreshExpandListView) open.findViewById(R.id.article_category_expandableListView)).getRefreshableView();
	}

	@Test
	public void gridPagesUpAndReloadsDown() {
		openFromHome();
		assertEquals("民俗", text(open.findViewById(R.id.layout_nav), R.id.txt_china_title));
		waitFor(() -> grid.getCount() == 10);
		assertEquals("赛乃姆", text(grid.getAdapter().getView(0, null, grid), R.id.txt_article_title));
		// Selecting the last cell first makes the upward pull count as a pull past the end; idling
		// lets the layout settle.
		grid.setSelection(9);
		idle(100);
		pull(ptr, true);
		// The second page holds two articles: 10 + 2 = 12.
		waitFor(() -> grid.getCount() == 12);
		idle(100);
		assertTrue(grid.getFirstVisiblePosition() > 0); // the second page leaves the grid where it was
		grid.setSelection(11);
		idle(100);
		pull(ptr, true);
		// A third pull finds nothing more, so only the toast changes.
		waitFor(() -> "没有更多最新文章，请上拉更多重试".equals(ShadowToast.getTextOfLatestToast()));
		grid.setSelection(0);
		idle(100);
		pull(ptr, false);
		// Pulling down from the top replaces everything with the first page of 10.
		waitFor(() -> grid.getCount() == 10);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void rightPanelSwitchesCategoryInPlace() {
		openFromHome();
		waitFor(() -> grid.getCount() == 10);
		idle(500);
		open.findViewById(R.id.btn_plug__rightmenu).performClick();
		idle(1000);
		assertEquals(1, open.slidingView.getNowState());
		ExpandableListView cats = rightPanel();
		cats.performItemClick(null, 3, 0); // 旅游 expands
		// Group 3 is now expanded, so its first child is clicked through its flat position rather
		// than a fixed index.
		cats.performItemClick(null, cats.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
		idle(1000);
		// Choosing a category closes the panel and reloads the grid in place.
		assertEquals(0, open.slidingView.getNowState());
		assertEquals("景区", text(open.findViewById(R.id.layout_nav), R.id.txt_china_title));
		waitFor(() -> grid.getCount() == 4);
		assertEquals("交河故城", text(grid.getAdapter().getView(0, null, grid), R.id.txt_article_title));

		grid.getChildAt(1).performClick();
		Intent article = shadowOf(open).getNextStartedActivity();
		List<ArticleId> ids = (List<ArticleId>) ((AppParcelable) article.getExtras().getParcelable("ART_ID_LIST")).getInfo();
		assertEquals(4, ids.size()); // the ids of this category only
		// ART_POSITION indexes the passed id list; cell 1 of this category maps to id 121.
		assertEquals(121, ids.get(article.getIntExtra("ART_POSITION", -1)).getArt_id());

		switchTo(cats, 1); // 线路: no articles
		assertEquals(0, grid.getCount()); // the old cells go at once
		waitFor(() -> open.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, grid.getChildCount());
		switchTo(cats, 0);
		waitFor(() -> grid.getCount() == 4);
		assertEquals("交河故城", text(grid.getAdapter().getView(0, null, grid), R.id.txt_article_title));
	}

	/**
	 * Opens the right panel again and picks a child of group 3, relying on that group still being
	 * expanded from the earlier click.
	 */
	private void switchTo(ExpandableListView cats, int child) {
		open.findViewById(R.id.btn_plug__rightmenu).performClick();
		idle(1000);
		cats.performItemClick(null, cats.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, child)), 0);
	}

	@Test
	public void headButtonsOpenPanelsAndBackClosesThenLeaves() {
		openFromHome();
		open.findViewById(R.id.btn_plug_leftmenu).performClick();
		idle(1000);
		assertEquals(2, open.slidingView.getNowState());
		// Back with a panel open closes the panel; only with none open does it finish the
		// activity.
		open.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals(0, open.slidingView.getNowState());
		open.findViewById(R.id.btn_plug__rightmenu).performClick();
		idle(1000);
		assertEquals(1, open.slidingView.getNowState());
		open.findViewById(R.id.btn_plug__rightmenu).performClick();
		idle(1000);
		assertEquals(0, open.slidingView.getNowState());
		open.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(open.isFinishing());
	}
}
