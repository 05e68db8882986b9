package com.welvefen.adlib_android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's full-screen ad view: an empty FrameLayout.
 */
class FullAdView extends FrameLayout {
	static AdContentView currentAd;

	FullAdView(Context context) {
		super(context);
	}
}
