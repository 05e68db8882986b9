package com.admogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdMogo ad SDK's banner view: an empty FrameLayout that shows no ad.
 */
public class AdMogoLayout extends FrameLayout {
	public AdMogoLayout(Context context) {
		super(context);
	}

	public AdMogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
