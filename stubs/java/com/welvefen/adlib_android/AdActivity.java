package com.welvefen.adlib_android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

/**
 * Stand-in for the ad SDK's in-ad browser screen: holds its web view and buttons; downloads nothing.
 * Nothing starts it.
 */
public class AdActivity extends Activity {
	WebView webView;
	View forwardButton;
	View backButton;
	Bitmap forwardEnabledBitmap;
	Bitmap forwardDisabledBitmap;
	Bitmap backEnabledBitmap;
	Bitmap backDisabledBitmap;

	static WebView getWebView(AdActivity activity) {
		return activity.webView;
	}

	static void startDownload(AdActivity activity, String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		AdLog.debug("download not started: " + url);
	}
}
