/*
 * Drives an ad transition on WelvefenAdView. When this animation starts, the stored animation is
 * started on the outgoing ad view, if there is one. When it ends, the transition is closed and the
 * new ad becomes current.
 */
package com.welvefen.adlib_android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class WelvefenAdFadeListener implements Animation.AnimationListener {

	private final AdContentView ad;
	private final AlphaAnimation animation;
	final WelvefenAdView view;

	WelvefenAdFadeListener(WelvefenAdView adView, AlphaAnimation animation, AdContentView ad) {
		view = adView;
		this.animation = animation;
		this.ad = ad;
	}

	public void onAnimationEnd(Animation animation) {
		WelvefenAdView.endTransition(view);
		WelvefenAdView.setCurrentAd(view, ad);
	}

	public void onAnimationRepeat(Animation animation) {
		// Nothing
	}

	public void onAnimationStart(Animation animation) {
		if (WelvefenAdView.getCurrentAdView(this.view) != null)
			WelvefenAdView.getCurrentAdView(this.view).startAnimation(this.animation);
	}
}
