/*
 * Keeps web content and a URL list per view; release clears the content.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's view holding one ad: an empty FrameLayout that shows nothing.
 */
class AdContentView extends FrameLayout {
	static boolean ready = false;
	static Handler dialogHandler;

	private final List<String> resourceStore = new ArrayList<String>();
	private AdWebContent webContent;

	AdContentView(Context context) {
		super(context);
	}

	static List<String> getResourceStore(AdContentView view) {
		return view.resourceStore;
	}

	static void setWebContent(AdContentView view, AdWebContent content) {
		view.webContent = content;
	}

	static View getWebContent(AdContentView view) {
		return view.webContent;
	}

	void stop() {
	}

	void release() {
		webContent = null;
	}
}
