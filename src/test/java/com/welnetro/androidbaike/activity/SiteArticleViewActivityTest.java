/*
 * Robolectric tests for the article reader. open() builds the intent a list row sends (the
 * article, the ids of the whole list and the row's position); the WebView then loads the view2 URL
 * for the current id. The tests drive toolbar buttons, swipes, the back key and the
 * "artShowAction" JavaScript bridge directly. Robolectric's WebView runs no script, so
 * runPageScript fetches the loaded page itself and feeds the bridge what the page's script would.
 * The @Before step clears the stored user id so every test starts logged out.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading an article: the view2 page, previous/next, back, share and the page's picture taps (stubs/article.py). */
@RunWith(RobolectricTestRunner.class)
public class SiteArticleViewActivityTest {
	/**
	 * The article id is appended to this prefix, so each expected URL is VIEW2 plus an id.
	 */
	private static final String VIEW2 = "http://www1.portal.example/api.php?m=article&a=view2&baike_id=397&article_id=";

	@Before
	public void loggedOut() {
		// The share test relies on this: its first tap must find no user and go to login.
		CommonTool.removeGlobal("User", "userId", RuntimeEnvironment.getApplication());
	}

	/**
	 * Gives up after 200 rounds of idle plus 50 ms, about ten seconds, and then fails through the
	 * final assertion rather than throwing with the latest toast.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opened from a list row: the article of the row, with the ids of the list. */
	private static SiteArticleViewActivity open(int position, int... ids) {
		// The shown article is the id at position, e.g. open(1, 101, 103, 104) shows 103; the full
		// id list is what previous and next walk through.
		Article art = new Article();
		art.setArt_id(ids[position]);
		List<ArticleId> list = new ArrayList<ArticleId>();
		for (int id : ids) {
			ArticleId a = new ArticleId();
			a.setArt_id(id);
			list.add(a);
		}
		Bundle b = new Bundle();
		b.putParcelable("ART_PARCELABLE", new AppParcelable(art));
		b.putParcelable("ART_ID_LIST", new AppParcelable(list));
		b.putInt("ART_POSITION", position);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SiteArticleViewActivity.class).putExtras(b);
		return Robolectric.buildActivity(SiteArticleViewActivity.class, i).setup().get();
	}

	private static WebView web(SiteArticleViewActivity a) {
		return (WebView) a.findViewById(R.id.wv_art_show);
	}

	/** What the page's script does on load: hands its title, summary, domain and picture to the bridge. */
	private static Object runPageScript(WebView wv) throws Exception {
		// Fetches the page really loaded for the current article, reading the whole body as one
		// token with the \A delimiter.
		InputStream in = new URL(shadowOf(wv).getLastLoadedUrl()).openStream();
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Takes the JSON between "var ART = " (10 characters) and the ";\nfunction showImg"
		// marker, so it depends on the page keeping exactly that layout.
		String json = html.substring(html.indexOf("var ART = ") + 10, html.indexOf(";\nfunction showImg"));
		JSONObject art = new JSONObject(json);
		Object bridge = shadowOf(wv).getJavascriptInterface("artShowAction");
		// Title and summary go to the bridge URL-encoded as the page script sends them; domain and
		// image go as plain strings.
		call(bridge, "getArticleTitle", URLEncoder.encode(art.getString("title"), "UTF-8"));
		call(bridge, "getArticleSummary", URLEncoder.encode(art.getString("summary"), "UTF-8"));
		call(bridge, "getArticleDomain", art.getString("domain"));
		call(bridge, "getArticleImageUrl", art.getString("image"));
		return bridge;
	}

	private static void call(Object bridge, String name, String arg) throws Exception {
		// getMethod finds only public methods; setAccessible is still needed because the bridge's
		// class itself may not be public, and reflection refuses a call through a non-public class
		// otherwise.
		Method m = bridge.getClass().getMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	private static void swipe(View v, float fromX, float toX) {
		// DOWN, MOVE and UP share one down time and arrive 10 ms apart at a fixed height; only the
		// horizontal direction matters: left to right goes to the previous article, right to left
		// to the next.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** The page loads with the tip shown until it has finished; the toolbar slides in; buttons and swipes move
	 *  through the list with a toast at either end. */
	@Test
	public void readsAndMovesThroughTheList() throws Exception {
		// Position 1 of 101, 103, 104, so both neighbours exist.
		SiteArticleViewActivity a = open(1, 101, 103, 104);
		WebView wv = web(a);
		assertEquals(VIEW2 + "103", shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.art_show_loading_tip).getVisibility());
		// The shadow loads nothing, so the client's onPageFinished is called by hand; that is what
		// swaps the loading tip for the page.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.art_show_loading_tip).getVisibility());
		View bar = a.findViewById(R.id.ll_bar_container);
		// The toolbar slides in over time, and a bottom margin reaching 0 means it is fully shown.
		await(() -> ((FrameLayout.LayoutParams) bar.getLayoutParams()).bottomMargin >= 0);

		a.findViewById(R.id.art_toolbar_next_button).performClick();
		assertEquals(VIEW2 + "104", shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.art_show_loading_tip).getVisibility());
		// 104 is the last id, so another next shows the end-of-page toast and loads nothing.
		a.findViewById(R.id.art_toolbar_next_button).performClick();
		assertEquals("已经到当前分页的最后一篇文章！", ShadowToast.getTextOfLatestToast());
		swipe(wv, 100, 500);
		assertEquals(VIEW2 + "103", shadowOf(wv).getLastLoadedUrl());
		a.findViewById(R.id.art_toolbar_prev_button).performClick();
		assertEquals(VIEW2 + "101", shadowOf(wv).getLastLoadedUrl());
		// At 101, the first id, a backward swipe only toasts.
		swipe(wv, 100, 500);
		assertEquals("已经到第一篇文章！", ShadowToast.getTextOfLatestToast());
		swipe(wv, 500, 100);
		assertEquals(VIEW2 + "103", shadowOf(wv).getLastLoadedUrl());
	}

	/** Back goes back in the page while it can, else closes; the toolbar's back closes. */
	@Test
	public void backGoesBackInThePageThenCloses() {
		SiteArticleViewActivity a = open(0, 101);
		WebView wv = web(a);
		// Fakes page history; the first back must go back in the page and leave the activity open.
		shadowOf(wv).setCanGoBack(true);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertTrue(!a.isFinishing());
		shadowOf(wv).setCanGoBack(false);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// A fresh activity is needed because the first one is already finishing.
		SiteArticleViewActivity b = open(0, 101);
		b.findViewById(R.id.art_toolbar_back_button).performClick();
		assertTrue(b.isFinishing());
	}

	/** Share: logged out → login; logged in → the share screen with the page's title, summary, link and picture. */
	@Test
	public void shareNeedsLoginThenOpensTheShareScreen() throws Exception {
		SiteArticleViewActivity a = open(0, 101);
		// The bridge is filled before sharing so the share text can carry the page's title and
		// summary.
		runPageScript(web(a));
		a.findViewById(R.id.art_toolbar_share_button).performClick();
		assertEquals("请先登录再进行此操作", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginWithThirdParty.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Storing a user id is what counts as logged in for the second tap.
		CommonTool.setGlobal("User", "userId", "1001", a);
		a.findViewById(R.id.art_toolbar_share_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(0, share.getIntExtra("type", -1));
		// The content is a fixed prefix, the title in brackets, the summary and the article's
		// link, all from the page data handed to the bridge.
		assertEquals("@新疆百科：【天山】天山是横亘新疆中部的巨大山系，把新疆分为南疆和北疆。"
				+ "http://xinjiang.vallavex.com/article-101.html", share.getStringExtra("content"));
		assertEquals("http://att.welnetro.com/img/article_101_1_b.png", share.getStringExtra("imgurl"));
		assertTrue(share.getBooleanExtra("picok", false));
	}

	/** The page's script calls loadPage and backLast on the bridge's own thread: the WebView takes them on the
	 *  main thread (the local page, then back in the page). */
	@Test
	public void pageSwitchAndBackFromTheBridgeRunOnTheMainThread() throws Exception {
		SiteArticleViewActivity a = open(0, 101);
		WebView wv = web(a);
		Object bridge = shadowOf(wv).getJavascriptInterface("artShowAction");
		shadowOf(wv).setCanGoBack(true);
		// Each bridge method runs on its own thread and is joined before the next, so both calls
		// have returned before any assertion.
		for (String name : new String[] { "loadPage", "backLast" }) {
			Method m = bridge.getClass().getMethod(name);
			m.setAccessible(true);
			Thread script = new Thread(() -> {
				try {
					m.invoke(bridge);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			script.start();
			script.join();
		}
		assertEquals(VIEW2 + "101", shadowOf(wv).getLastLoadedUrl()); // nothing done to the WebView off the main thread
		assertEquals(0, shadowOf(wv).getGoBackInvocations());
		// Only idling the main looper runs what the bridge posted: the local page loads and one
		// goBack happens.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/article.html", shadowOf(wv).getLastLoadedUrl());
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
	}

	/** A picture tapped in the page opens the picture list at it; a picture of another host does not. */
	@Test
	public void pictureTapOpensTheImageList() throws Exception {
		SiteArticleViewActivity a = open(0, 101);
		Object bridge = runPageScript(web(a));
		call(bridge, "showImg", "http://www1.portal.example/img/home_art_101.png");
		// Gives a picture from a different host time to start something, so the null check below
		// is meaningful.
		Thread.sleep(300);
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
		call(bridge, "showImg", "http://att.welnetro.com/img/article_101_2_b.png");
		// started from the bridge's worker thread, so it is recorded on the application
		await(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(ArticleImageListActivity.class.getName(), next.getComponent().getClassName());
		// The article id comes from the article the reader was opened with.
		assertEquals(101, next.getIntExtra("article_id", 0));
		assertEquals("http://att.welnetro.com/img/article_101_2_b.png", next.getStringExtra("cur_pic_url"));
	}
}
