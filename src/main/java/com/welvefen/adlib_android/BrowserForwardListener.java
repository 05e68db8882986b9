/*
 * Click handler for the in-ad browser's forward button. It steps the activity's WebView forward,
 * then redraws both navigation buttons from the WebView's history state.
 */
package com.welvefen.adlib_android;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class BrowserForwardListener implements View.OnClickListener {

	final BrowserControls owner;

	BrowserForwardListener(BrowserControls owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		boolean enhanced = AdConfig.controlFlag;
		// The button images below are chosen from canGoForward and canGoBack as read after this
		// call.
		AdActivity.getWebView(BrowserControls.getActivity(owner)).goForward();

		if (AdActivity.getWebView(BrowserControls.getActivity(owner)).canGoForward()) {
			BrowserControls.getActivity(owner).forwardButton.setBackgroundDrawable(new BitmapDrawable(BrowserControls.getActivity(owner).forwardEnabledBitmap));
			// With controlFlag set, the enabled image is replaced at once, so the forward button
			// shows the disabled image in both branches.
			if (enhanced) {
				BrowserControls.getActivity(owner).forwardButton.setBackgroundDrawable(new BitmapDrawable(BrowserControls.getActivity(owner).forwardDisabledBitmap));
			}
		}
		else {
			BrowserControls.getActivity(owner).forwardButton.setBackgroundDrawable(new BitmapDrawable(BrowserControls.getActivity(owner).forwardDisabledBitmap));
		}

		if (AdActivity.getWebView(BrowserControls.getActivity(owner)).canGoBack()) {
			BrowserControls.getActivity(owner).backButton.setBackgroundDrawable(new BitmapDrawable(BrowserControls.getActivity(owner).backEnabledBitmap));
			// This is the same override as for the forward button: with controlFlag set, the back
			// button ends on the disabled image.
			if (enhanced) {
				BrowserControls.getActivity(owner).backButton.setBackgroundDrawable(new BitmapDrawable(BrowserControls.getActivity(owner).backDisabledBitmap));
			}
		}
		else {
			BrowserControls.getActivity(owner).backButton.setBackgroundDrawable(new BitmapDrawable(BrowserControls.getActivity(owner).backDisabledBitmap));
		}
	}

}
