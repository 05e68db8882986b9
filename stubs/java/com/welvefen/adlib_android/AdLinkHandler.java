package com.welvefen.adlib_android;

import android.view.View;

/**
 * Stand-in for the ad SDK's link handler: the view whose context opens links.
 */
class AdLinkHandler {
	private final View view;

	AdLinkHandler(View view) {
		this.view = view;
	}

	static View getView(AdLinkHandler handler) {
		return handler.view;
	}
}
