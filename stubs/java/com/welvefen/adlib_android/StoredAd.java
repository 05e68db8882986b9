package com.welvefen.adlib_android;

import android.content.Context;

/**
 * Stand-in for an ad kept by the ad SDK: its source URL; it has no content.
 */
class StoredAd {
	private Context context;
	private String source;

	void setContext(Context context) {
		this.context = context;
	}

	String getSource() {
		return source;
	}

	byte[] loadContent(Context context, String source, boolean cached) {
		return new byte[0];
	}
}
