package com.welvefen.adlib_android;

/**
 * Stand-in for the ad SDK's configuration: ads are disabled, so no ad is stored, refreshed or downloaded.
 */
class AdConfig {
	static boolean controlFlag = false;

	static boolean isDisabled() {
		return true;
	}
}
