/*
 * Animation listener that, when a fade on the full-screen view ends, posts a FullAdFadeInRunnable
 * to that view so the given ad is swapped in from the view's message queue.
 */
package com.welvefen.adlib_android;

import android.view.animation.Animation;

class FullAdFadeListener implements Animation.AnimationListener {

	private final AdContentView ad;
	final FullAdView fullAdView;

	FullAdFadeListener(FullAdView fullAdView, AdContentView ad) {
		this.fullAdView = fullAdView;
		this.ad = ad;
	}

	public void onAnimationEnd(Animation animation) {
		fullAdView.post(new FullAdFadeInRunnable(this.fullAdView, this.ad));
	}

	public void onAnimationRepeat(Animation animation) {
		// Nothing
	}

	public void onAnimationStart(Animation animation) {
		// Nothing
	}
}
