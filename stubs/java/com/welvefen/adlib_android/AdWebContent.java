package com.welvefen.adlib_android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's web view showing an ad page: an empty View that loads nothing.
 */
class AdWebContent extends View {
	final AdWebCallback callback;
	final String url;

	AdWebContent(Context context, AdWebCallback callback, String url) {
		super(context);
		this.callback = callback;
		this.url = url;
	}
}
