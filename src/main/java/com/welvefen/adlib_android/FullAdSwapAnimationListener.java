/*
 * Finishes a full-screen ad swap when the fade-in ends. It removes and releases the outgoing ad
 * recorded by the owning runnable, clears that reference, and publishes the pending ad as
 * FullAdView.currentAd.
 */
package com.welvefen.adlib_android;

import android.view.animation.Animation;

class FullAdSwapAnimationListener implements Animation.AnimationListener {

	final FullAdFadeInRunnable owner;

	FullAdSwapAnimationListener(FullAdFadeInRunnable owner) {
		this.owner = owner;
	}

	public void onAnimationEnd(Animation animation) {
		// This is null when FullAdView.currentAd was null as the runnable ran, meaning no ad was
		// showing before the swap.
		if (FullAdFadeInRunnable.getAd(owner) != null) {
			FullAdFadeInRunnable.getView(owner).removeView(FullAdFadeInRunnable.getAd(owner));
			FullAdFadeInRunnable.getAd(owner).release();
			FullAdFadeInRunnable.setAd(owner, null);
		}
		FullAdView.currentAd = FullAdFadeInRunnable.getPendingAd(owner);
	}

	public void onAnimationRepeat(Animation animation) {
		// Nothing.
	}

	public void onAnimationStart(Animation animation) {
		// Nothing.
	}
}
