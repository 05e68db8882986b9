/*
 * Launches the in-app browser with a url extra and checks it through ShadowWebView. That means the
 * last loaded url, the WebViewClient and WebChromeClient the activity installed, and the back,
 * forward, refresh, stop and title buttons. The shadow records calls instead of navigating, so
 * history entries are pushed by hand before back can act.
 */
package com.welnetro.androidbaike.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.GoShoppingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser of 去购买: opens the url, keeps links inside, back, forward, refresh, stop, progress. */
@RunWith(RobolectricTestRunner.class)
public class GoShoppingActivityTest {

	@Test
	public void browsesTheShopPage() {
		String url = "http://www1.portal.example/shop/hetianyu.html";
		GoShoppingActivity a = Robolectric.buildActivity(GoShoppingActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.goshopping_webview);
		ShadowWebView web = shadowOf(wv);
		ProgressBar pb = (ProgressBar) a.findViewById(R.id.goshopping_pb);
		assertEquals(url, web.getLastLoadedUrl());

		// true from shouldOverrideUrlLoading plus the changed last url shows the link is loaded in
		// this same WebView.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(wv, "http://www1.portal.example/shop/2.html"));
		assertEquals("http://www1.portal.example/shop/2.html", web.getLastLoadedUrl());
		web.getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(40, pb.getProgress());
		// The stop button hides the progress bar even though progress is only at 40.
		a.findViewById(R.id.goshopping_pause_btn).performClick();
		assertEquals(View.GONE, pb.getVisibility());

		a.findViewById(R.id.goshopping_back_btn).performClick();
		// With an empty shadow history canGoBack is false, so the back button must not call
		// goBack.
		assertEquals(0, web.getGoBackInvocations()); // nothing to go back to yet
		web.pushEntryToHistory(url); // the two pages loaded
		web.pushEntryToHistory("http://www1.portal.example/shop/2.html");
		a.findViewById(R.id.goshopping_back_btn).performClick();
		assertEquals(1, web.getGoBackInvocations());
		a.findViewById(R.id.goshopping_foward_btn).performClick();
		assertEquals(1, web.getGoForwardInvocations());
		a.findViewById(R.id.goshopping_refesh_btn).performClick();
		assertEquals(1, web.getReloadInvocations());
		// Progress 100 hides the bar, just as stop does.
		web.getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, pb.getVisibility());

		a.findViewById(R.id.goshopping_back_title_btn).performClick();
		assertTrue(a.isFinishing());
	}
}
