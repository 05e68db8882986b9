/*
 * Swaps full-screen ads: it hides and stops FullAdView's current ad, shows the pending one, and
 * fades the whole view in over 700 ms. It records the outgoing ad in its own field. When the fade
 * ends, FullAdSwapAnimationListener reads that field and the pending ad through the static
 * accessors, removes and releases the old ad, and makes the pending ad current.
 */
package com.welvefen.adlib_android;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Runnable that hides the current full-screen ad and fades in the pending one.
 */
final class FullAdFadeInRunnable implements Runnable {

	final FullAdView view;
	private AdContentView ad;
	private AdContentView pendingAd;

	public FullAdFadeInRunnable(FullAdView view, AdContentView pendingAd) {
		this.view = view;
		this.pendingAd = pendingAd;
	}

	static AdContentView getAd(FullAdFadeInRunnable owner) {
		return owner.ad;
	}

	static void setAd(FullAdFadeInRunnable owner, AdContentView ad) {
		owner.ad = ad;
	}

	static AdContentView getPendingAd(FullAdFadeInRunnable owner) {
		return owner.pendingAd;
	}

	static FullAdView getView(FullAdFadeInRunnable owner) {
		return owner.view;
	}

	public void run() {
		ad = FullAdView.currentAd;
		if (ad != null) {
			ad.setVisibility(View.GONE);
			ad.stop();
		}
		pendingAd.setVisibility(View.VISIBLE);

		final AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(700);
		// setFillAfter keeps the view fully opaque after the animation ends instead of letting it
		// snap back.
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new FullAdSwapAnimationListener(FullAdFadeInRunnable.this));
		view.startAnimation(animation);
	}
}
