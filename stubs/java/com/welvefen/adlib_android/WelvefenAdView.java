/*
 * Always inactive, with a fixed 60000 refresh interval; requestAd and endTransition do nothing.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad SDK's banner view: never active, requests and shows no ad.
 */
class WelvefenAdView extends RelativeLayout {
	Handler handler = new Handler();
	private AdContentView currentAd;

	WelvefenAdView(Context context) {
		super(context);
	}

	static boolean isActive(WelvefenAdView view) {
		return false;
	}

	static Object getActiveAd(WelvefenAdView view) {
		return view.currentAd;
	}

	static Context getHostContext(WelvefenAdView view) {
		return view.getContext();
	}

	static int getRefreshInterval() {
		return 60000;
	}

	void requestAd() {
	}

	static void endTransition(WelvefenAdView view) {
	}

	static void setCurrentAd(WelvefenAdView view, AdContentView ad) {
		view.currentAd = ad;
	}

	static View getCurrentAdView(WelvefenAdView view) {
		return view.currentAd;
	}
}
