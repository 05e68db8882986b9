package com.welvefen.adlib_android;

/**
 * Stand-in for the ad SDK's browser controls: the in-ad browser they belong to.
 */
class BrowserControls {
	private final AdActivity activity;

	BrowserControls(AdActivity activity) {
		this.activity = activity;
	}

	static AdActivity getActivity(BrowserControls controls) {
		return controls.activity;
	}
}
