/*
 * Click handler that reloads the ad browser by loading the WebView's current URL again, as read
 * from the WebView itself at click time.
 */
package com.welvefen.adlib_android;

import android.view.View;

class BrowserReloadListener implements View.OnClickListener {

	final BrowserControls owner;

	BrowserReloadListener(BrowserControls owner) {
		this.owner = owner;
	}

	public void onClick(View v) {

		// reload the current page
		AdActivity.getWebView(BrowserControls.getActivity(owner)).loadUrl(AdActivity.getWebView(BrowserControls.getActivity(owner)).getUrl());
	}

}
