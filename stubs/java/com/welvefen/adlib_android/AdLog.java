package com.welvefen.adlib_android;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger: writes to android.util.Log.
 */
class AdLog {
	private static final String TAG = "AdLib";

	static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
