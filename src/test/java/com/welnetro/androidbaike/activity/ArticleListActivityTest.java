/*
 * Covers the app's start and home screen under Robolectric: the splash handing over to the
 * newest-article list, the sliding menu and category panel, paging by footer and drags, opening
 * articles, the category tree, back and exit, and failures with no network or an unreachable host.
 * The helpers waitFor, idle, text, pull and tap are public and static. Each test builds the home
 * activity through start, which caches its pull-to-refresh view and inner list for the row
 * helpers; slidingView's getNowState is read as 0 for the list, 1 for the category panel and 2 for
 * the menu, as the test comments put it.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.ApplicationEx;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.Constant;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshExpandListView;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (splash → newest articles, menu, categories) and the home screen's jobs. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

	/**
	 * Unlike the loop in AppListTest, this one runs only the main-looper tasks already due before
	 * each check, without moving the clock, and gives up after 20 s of real time.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/**
	 * Moves the paused main looper's clock forward by ms, running everything that falls due, such
	 * as animations and delayed posts.
	 */
	public static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger drag on a pull-to-refresh view: down from the top (up=false) or up from the bottom. */
	public static void pull(PullToRefreshBase<?> ptr, boolean up) {
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
		// Each of the four moves travels the header's height plus 40 px from the centre; with a 60
		// px header that is 100 px a move and 400 px in all.
		float step = (up ? -1 : 1) * (ptr.getHeaderHeight() + 40);
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + step * 4, 0));
	}

	/** Tap a button of the latest dialog. */
	public static void tap(AlertDialog dialog, int which) {
		// Idling after the click lets the dialog's handler and anything it posts run before the
		// caller checks the result.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ArticleListActivity home;
	private PullToRefreshListView ptr;
	private ListView list;

	private void start(Intent intent) {
		home = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
		ptr = (PullToRefreshListView) home.findViewById(R.id.article_list_gridview);
		list = ptr.getRefreshableView();
	}

	/**
	 * Builds a fresh row from the adapter, so rows off screen can be read too.
	 */
	private String rowTitle(int pos) {
		return text(list.getAdapter().getView(pos, null, list), R.id.tv_homepagelistitem_title);
	}

	private ExpandableListView categories() {
		return ((PullToRefreshExpandListView) home.findViewById(R.id.article_category_expandableListView)).getRefreshableView();
	}

	/** Scrolls up, then to the end, which shows the footer 更多. */
	private View scrollToFooter() {
		// Up to 20 steps back toward the top, then up to 40 steps down until the list has its
		// footer; footers follow the rows in the wrapped adapter, so the last position is the
		// footer.
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-300);
			idle(50);
		}
		for (int i = 0; i < 40 && list.getFooterViewsCount() == 0; i++) {
			list.scrollListBy(300);
			idle(50);
		}
		assertEquals(1, list.getFooterViewsCount());
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void startShowsNewestArticlesMenuInfoAndCategories() throws InterruptedException {
		LoadImage splash = Robolectric.buildActivity(LoadImage.class).setup().get();
		// A second of main-looper time lets the splash start the home screen and finish.
		idle(1000);
		assertEquals(ArticleListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		start(new Intent());
		assertEquals(2, home.slidingView.getNowState()); // the intro shows the menu
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals("赛乃姆", rowTitle(0));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("都塔尔", text(row, R.id.tv_homepagelistitem_title));
		assertEquals("都塔尔是维吾尔族的两弦弹拨乐器。", text(row, R.id.tv_homepagelistitem_context));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_homepagelistitem_pic).getVisibility());
		// a row below the screen: its picture, fetched off the main thread, still shows after a garbage collection
		ImageView pic = (ImageView) list.getAdapter().getView(7, null, list).findViewById(R.id.iv_homepagelistitem_pic);
		// The picture's cache file is named by the MD5 of the URL kept in the view's tag.
		File cached = new File(FileTool.getCacheDirPath(1, 1, home), CommonTool.getMD5Str((String) pic.getTag()) + ".png");
		long written = -1;
		// Waits up to 100 × 300 ms until the file is non-empty and its length is equal between two
		// reads, taken as the download having finished writing.
		for (int i = 0; i < 100 && (cached.length() == 0 || written != cached.length()); i++) {
			written = cached.length();
			Thread.sleep(300);
		}
		// After the collection and a pass of the main looper, the drawable must still be one not
		// created from a resource (-1).
		System.gc();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, shadowOf(pic.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_homepagelistitem_pic).getVisibility());

		waitFor(() -> home.findViewById(R.id.layoutSiteInfo).getVisibility() == View.VISIBLE);
		View menu = home.getWindow().getDecorView();
		assertEquals("内容来自：xinjiang.vallavex.com", text(menu, R.id.menu_txt_baike_laiyuan));
		assertEquals("主编：阿依古丽", text(menu, R.id.menu_txt_baike_zhubian));
		assertEquals("副主编：王建新 买买提", text(menu, R.id.menu_txt_baike_fuzhubian));

		waitFor(() -> categories().getExpandableListAdapter().getGroupCount() == 4);
		assertEquals(3, categories().getExpandableListAdapter().getChildrenCount(0));
		// Three more seconds let the intro menu slide away.
		idle(3000);
		assertEquals(0, home.slidingView.getNowState()); // then the list
		assertEquals(View.GONE, home.findViewById(R.id.layout_no_data).getVisibility());
	}

	@Test
	public void footerAndPullUpAppendPagesPullDownReloads() {
		start(new Intent());
		waitFor(() -> list.getAdapter().getCount() == 10);
		idle(3000);
		View footer = scrollToFooter();
		// The footer reads 加载中 at once; once the 20 rows are in, it is no longer attached and the
		// same view reads 更多 again.
		footer.performClick();
		assertEquals("加载中", text(footer, R.id.tv_homepage_more_text));
		waitFor(() -> list.getFooterViewsCount() == 0 && list.getCount() == 20);
		assertEquals("更多", text(footer, R.id.tv_homepage_more_text));
		assertEquals("阿肯弹唱", rowTitle(19));

		// Each footer tap or pull up adds one page: 10, 20, 30, then 36 when the last page brings
		// six; a tap after that only shows the no-more toast.
		scrollToFooter();
		pull(ptr, true);
		waitFor(() -> list.getFooterViewsCount() == 0 && list.getCount() == 30);
		scrollToFooter();
		pull(ptr, true);
		waitFor(() -> list.getCount() == 36);
		scrollToFooter().performClick();
		waitFor(() -> "没有更多最新文章".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(36, list.getCount());

		// Back at the top, a pull down reloads and leaves only the first page of 10.
		list.setSelection(0);
		idle(100);
		pull(ptr, false);
		waitFor(() -> list.getCount() == 10);
		assertEquals("赛乃姆", rowTitle(0));
		idle(100);
		// The tapped article's extras carry the ids of the reloaded 10 rows, not all 36.
		list.getChildAt(1).findViewById(R.id.ll_homepagelistitem_title).performClick();
		Bundle extras = shadowOf(home).getNextStartedActivity().getExtras();
		assertEquals(10, ((List<?>) ((AppParcelable) extras.getParcelable("ART_ID_LIST")).getInfo()).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tapOnRowOpensArticleWithWholeExtras() {
		start(new Intent());
		waitFor(() -> list.getAdapter().getCount() == 10);
		idle(3000);
		list.getChildAt(1).findViewById(R.id.ll_homepagelistitem_title).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), intent.getComponent().getClassName());
		// Sending the extras through a Parcel and back runs the Parcelable writing and reading
		// code, which keeping the Bundle in memory would skip.
		Parcel p = Parcel.obtain();
		p.writeBundle(intent.getExtras());
		p.setDataPosition(0);
		Bundle extras = p.readBundle(getClass().getClassLoader());
		assertEquals(135, ((Article) ((AppParcelable) extras.getParcelable("ART_PARCELABLE")).getInfo()).getArt_id());
		List<ArticleId> ids = (List<ArticleId>) ((AppParcelable) extras.getParcelable("ART_ID_LIST")).getInfo();
		assertEquals(10, ids.size());
		// ART_POSITION indexes the id list and must land on the tapped article 135.
		assertEquals(135, ids.get(extras.getInt("ART_POSITION")).getArt_id());
	}

	@Test
	public void categoryTreeExpandsOneGroupAndOpensCategories() {
		start(new Intent());
		waitFor(() -> categories().getExpandableListAdapter().getGroupCount() == 4);
		idle(3000);
		home.findViewById(R.id.b_homepage_catalogue).performClick();
		idle(1000);
		assertEquals(1, home.slidingView.getNowState());
		ExpandableListView cats = categories();
		// Flat position 0 is group 0 while every group is collapsed.
		cats.performItemClick(null, 0, 0); // 地理 has children: expands
		assertTrue(cats.isGroupExpanded(0));
		// Flat positions move as groups open, so they are computed from packed positions; with
		// group 0 closed and group 1 open, child 1 of group 1 is flat position 3.
		cats.performItemClick(null, cats.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		assertFalse(cats.isGroupExpanded(0)); // one open at a time
		assertTrue(cats.isGroupExpanded(1));
		cats.performItemClick(null, cats.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		Intent child = shadowOf(home).getNextStartedActivity();
		assertEquals("category_id=22", child.getStringExtra("artListPara"));
		assertEquals("瓜果", child.getStringExtra("artCatName"));
		cats.performItemClick(null, cats.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		Intent group = shadowOf(home).getNextStartedActivity(); // 民俗: no children
		assertEquals(SiteCategoryArticleListActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("category_id=3", group.getStringExtra("artListPara"));

		home.findViewById(R.id.b_homepage_catalogue).performClick(); // the panel again: the tap on 民俗 closed it
		idle(1000);
		cats.setSelection(0);
		idle(100);
		pull((PullToRefreshExpandListView) home.findViewById(R.id.article_category_expandableListView), false);
		// the tree is read off the main thread; the rows under the list change only when the main thread hands them over
		for (int i = 0; i < 500 && Constant.right_group.size() < 4; i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		// Until the main thread hands the rows over, the list's count still matches its adapter's.
		assertEquals(cats.getCount(), cats.getAdapter().getCount());
		waitFor(() -> cats.getExpandableListAdapter().getGroupCount() == 4);
	}

	@Test
	public void categoryPanelFromMenuStaysOpen() {
		// show_right_view 1 opens with the category panel and keeps it open after the intro time.
		start(new Intent().putExtra("show_right_view", 1));
		idle(3000);
		assertEquals(1, home.slidingView.getNowState());
	}

	@Test
	public void backClosesPanelThenAsksToExit() {
		start(new Intent());
		idle(3000);
		home.findViewById(R.id.b_homepage_menu).performClick();
		idle(1000);
		assertEquals(2, home.slidingView.getNowState());
		// Kept to show that the first back press adds no dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals(0, home.slidingView.getNowState());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog()); // no exit question yet

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出?", shadowOf(exit).getMessage().toString());
		tap(exit, DialogInterface.BUTTON_NEUTRAL); // 否
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // 是
		assertTrue(home.isFinishing());
	}

	@Test
	public void standInUnreachableShowsNoDataToastAndMenuRetry() {
		ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
		// Points the shared HttpClient's default proxy at a local port, so the loads made through
		// it fail; removing the parameter later lets the retry succeed.
		app.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9));
		start(new Intent());
		waitFor(() -> home.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast("网络连接错误"));
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> home.findViewById(R.id.layoutSiteInfoTip).getVisibility() == View.VISIBLE);

		app.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		home.findViewById(R.id.btnLoadSiteInfo).performClick();
		waitFor(() -> home.findViewById(R.id.layoutSiteInfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.layoutSiteInfoTip).getVisibility());
		assertEquals("主编：阿依古丽", text(home.getWindow().getDecorView(), R.id.menu_txt_baike_zhubian));
	}

	@Test
	public void noNetworkDialogOffersSettingsOrStays() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the list and the category tree each show a prompt; the second's 否
		// starts nothing and the first's 是 opens the wireless settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(new Intent());
		List<Dialog> shown = ShadowDialog.getShownDialogs(); // the list's and the categories'
		assertEquals(2, shown.size());
		AlertDialog first = (AlertDialog) shown.get(0), second = (AlertDialog) shown.get(1);
		assertEquals("没有可用的网络", shadowOf(second).getTitle().toString());
		tap(second, DialogInterface.BUTTON_NEUTRAL); // 否
		assertFalse(second.isShowing());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		tap(first, DialogInterface.BUTTON_POSITIVE); // 是
		assertEquals("com.android.settings.WirelessSettings", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		waitFor(() -> home.findViewById(R.id.layoutSiteInfoTip).getVisibility() == View.VISIBLE); // the menu's retry
		assertTrue(ShadowToast.showedToast("获取百科信息出错"));
		// Back online, the retry button loads the site info.
		shadowOf(cm).setActiveNetworkInfo(online);
		home.findViewById(R.id.btnLoadSiteInfo).performClick();
		waitFor(() -> home.findViewById(R.id.layoutSiteInfo).getVisibility() == View.VISIBLE);
	}

	@Test
	public void userInforActivityOpensWithItsLayout() {
		UserInforActivity a = Robolectric.buildActivity(UserInforActivity.class).setup().get();
		// The first child of the content view is the layout's root; its first child holds the
		// title.
		View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("个人信息", ((TextView) ((ViewGroup) root).getChildAt(0)).getText().toString());
	}
}
