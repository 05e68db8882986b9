/*
 * Drives the recommended-app screen under Robolectric: it checks the first page's rows, appends
 * and reloads pages by simulated finger drags, refreshes from the menu, goes offline, answers the
 * download prompt both ways and leaves by the back button. A second test seeds the cache with an
 * empty answer and expects the empty view. Loads finish on other threads, so each step polls with
 * waitFor, which also advances the main looper so their results are delivered.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.view.PullToRefreshListView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recommended apps: rows, paging both ways, menu 刷新, the download prompt, back, the empty list. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	/**
	 * Polls for up to 30 s of real time; each round sleeps 20 ms for worker threads and then
	 * advances the paused main looper's clock by 50 ms, so posted results and delayed tasks run
	 * before the next check.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; toast: " + ShadowToast.getTextOfLatestToast());
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // frames and animations run too
		}
	}

	/** Drags the list past its end (up) or its top (down), as a finger would. */
	static void pull(PullToRefreshListView ptr, boolean up) {
		ListView lv = ptr.getRefreshableView();
		// Puts the list at the edge the drag starts from: the last row for a pull up, the first
		// for a pull down.
		lv.setSelection(up ? lv.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: the list lays out
		// Twenty moves of 20 px: a pull up goes from y 400 to 0, a pull down from 10 to 410, all
		// at x 100 and 10 ms apart.
		float y = up ? 400 : 10, step = up ? -20 : 20;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 20; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y + 20 * step, 0));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPagesPromptsAndGoesBack() {
		AppList a = Robolectric.buildActivity(AppList.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.app_listview);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> a.mAdapter.getCount() == 10);
		View row = a.mAdapter.getView(0, null, list);
		assertEquals("旅游地图", text(row, R.id.app_list_title));
		assertEquals("新疆旅游景点离线地图，喀纳斯、天山天池、吐鲁番葡萄沟等景点的...", text(row, R.id.app_list_summary));
		assertEquals("维汉词典", text(a.mAdapter.getView(2, null, list), R.id.app_list_title));
		assertEquals("有问题就问，百科专家为你解答。", text(a.mAdapter.getView(5, null, list), R.id.app_list_summary));
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_list_img).getVisibility());
		assertEquals(View.GONE, a.mAdapter.getView(5, null, list).findViewById(R.id.app_list_img).getVisibility());

		pull(ptr, true); // next page
		// The second page adds two rows, 10 becoming 12; a further pull up adds nothing and shows
		// the no-more toast, and a pull down drops back to the first page's 10.
		waitFor(() -> a.mAdapter.getCount() == 12);
		assertEquals("机票助手", a.mAdapter.getItem(11).app_title);
		pull(ptr, true); // no more
		waitFor(() -> "没有更多推荐列表".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, a.mAdapter.getCount());
		pull(ptr, false); // pull down: the first page again
		waitFor(() -> a.mAdapter.getCount() == 10);

		pull(ptr, true);
		waitFor(() -> a.mAdapter.getCount() == 12);
		// A RoboMenu filled by the activity's own onCreateOptionsMenu gives the real first item,
		// 刷新, to pass to onOptionsItemSelected.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.getItem(0)); // 刷新
		waitFor(() -> a.mAdapter.getCount() == 10);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back after the offline step.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(ptr, true); // offline, and 刷新 reads no cache: the pull ends without a load and the list stops refreshing
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ptr.isRefreshing());
		// The no-network prompt is dismissed with its neutral button and the network restored, so
		// the later steps run online.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 否
		shadowOf(cm).setActiveNetworkInfo(online);

		// Tapping a row asks before downloading; the negative answer only closes the dialog and
		// starts nothing.
		a.mAdapter.getView(0, null, list).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("即将下载旅游地图...", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 以后再说
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		a.mAdapter.getView(1, null, list).performClick();
		// The positive answer opens the app's download address as an ACTION_VIEW intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 立即下载
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www1.portal.example/app/meishi", view.getDataString());

		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyListShowsItsEmptyView() {
		android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		// The cache file's name is derived from this URL, so the query is built to match the
		// first-page request, page=1 with the per-page count, for the activity to find the seeded
		// answer.
		String url = CommonTool.getIntefaceURL(4, "baikeid=" + ctx.getString(R.string.app_baike_id) + "&channel="
				+ ctx.getString(R.string.channel) + "&page=1&count=" + ctx.getString(R.string.app_list_per_count));
		FileTool.write2CacheFile(0, FileTool.getCacheFilePathName(url, 0, ctx, 0, null).getName(),
				"{\"status\":1,\"value\":{\"applist\":null}}", ctx, 0); // a fresh cached answer: no apps
		AppList a = Robolectric.buildActivity(AppList.class).setup().get();
		waitFor(() -> a.findViewById(R.id.layout_no_content).getVisibility() == View.VISIBLE);
		assertEquals(0, a.mAdapter.getCount());
	}
}
