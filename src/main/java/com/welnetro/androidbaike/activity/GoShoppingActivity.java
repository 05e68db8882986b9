/*
 * Shows the page named by the "url" extra in an in-app WebView, with a progress bar and back,
 * forward, refresh and stop buttons. Link clicks load in the same WebView. The progress bar is
 * visible only while a load is below 100 percent, and the WebView is destroyed together with the
 * activity.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallavex.xinjiang.R;

/**
 * 去购买：在应用内的浏览器中打开商品页面(extra "url")
 */
public class GoShoppingActivity extends Activity implements OnClickListener {
	private static final String TAG = "GoShoppingActivity";
	private WebView webView;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goshopping);
		// This is null when the extra is missing; the value goes unchanged to loadUrl at the end
		// of onCreate.
		String url = getIntent().getStringExtra("url");
		Log.d(TAG, "url=" + url);
		pb = (ProgressBar) findViewById(R.id.goshopping_pb);
		webView = (WebView) findViewById(R.id.goshopping_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb.setProgress(newProgress);
				// At 100 the bar is hidden, so a finished page shows no bar; a value of 40, for
				// example, keeps it visible.
				pb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.goshopping_back_title_btn).setOnClickListener(this);
		findViewById(R.id.goshopping_back_btn).setOnClickListener(this);
		findViewById(R.id.goshopping_foward_btn).setOnClickListener(this);
		findViewById(R.id.goshopping_refesh_btn).setOnClickListener(this);
		findViewById(R.id.goshopping_pause_btn).setOnClickListener(this);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goshopping_back_title_btn:
			finish();
			break;
		case R.id.goshopping_back_btn:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.goshopping_foward_btn:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.goshopping_refesh_btn:
			webView.reload();
			break;
		case R.id.goshopping_pause_btn:
			webView.stopLoading();
			// The bar is hidden here as well, because the progress callback hides it only once
			// progress reaches 100.
			pb.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
