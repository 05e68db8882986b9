package com.welvefen.adlib_android;

/**
 * Stand-in for the ad SDK's browser set-up: the controls it works with.
 */
class BrowserSetup {
	private final BrowserControls controls;

	BrowserSetup(BrowserControls controls) {
		this.controls = controls;
	}

	static BrowserControls getControls(BrowserSetup setup) {
		return setup.controls;
	}
}
