package com.welvefen.adlib_android;

/**
 * Stand-in for the ad SDK's web page callback: keeps the loader it belongs to.
 */
class AdWebCallback {
	final AdViewLoaderThread owner;

	AdWebCallback(AdViewLoaderThread owner) {
		this.owner = owner;
	}
}
