/*
 * Background thread that loads a URL's resources into an AdContentView's resource store, then
 * posts to the layout so the ad's web content is created and added on the layout's UI thread. If
 * loading throws, nothing is posted and the exception is logged with the tag.
 */
package com.welvefen.adlib_android;

import android.widget.RelativeLayout;

class AdViewLoaderThread extends Thread {

	private static char[] toChars(String cs) {
		char[] tmp = cs.toCharArray();
		if (tmp.length < 2) {
			tmp[0] ^= 0x3b;
		}
		return tmp;
	}

	private static String decrypt(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0: c ^= 6; break;
				case 1: c ^= 61; break;
				case 2: c ^= 28; break;
				case 3: c ^= 47; break;
				default: c ^= 59; break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	private static final String logTag = decrypt(toChars(""));
	final AdContentView ad;
	private final String url;
	private final RelativeLayout layout;

	AdViewLoaderThread(AdContentView ad, String url, RelativeLayout layout) {
		this.ad = ad;
		this.url = url;
		this.layout = layout;
	}

	public void run() {
		try {
			AdResourceLoader.load(AdContentView.getResourceStore(this.ad), this.url);
			// Posting to the layout is needed because Android views must be created and attached
			// on the thread that owns them, not on this worker thread.
			this.layout.post(new Runnable() {
				public void run() {
					AdContentView.setWebContent(ad, new AdWebContent(ad.getContext(), new AdWebCallback(AdViewLoaderThread.this), url));
					layout.addView(AdContentView.getWebContent(ad));
				}
			});
		} catch (Exception e) {
			AdLog.error(logTag + e);
		}
	}

	static AdContentView getAd(AdViewLoaderThread owner) {
		return owner.ad;
	}
}
