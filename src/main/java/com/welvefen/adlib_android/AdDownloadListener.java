/*
 * Receives download requests from an ad browser's WebView and logs each URL. Unless ads are
 * disabled in AdConfig, it passes every download detail to AdActivity, using the activity reached
 * through the owning BrowserSetup's controls.
 */
package com.welvefen.adlib_android;

import android.webkit.DownloadListener;

class AdDownloadListener implements DownloadListener {

	private static char[] toChars(String cs) {
		char[] tmp = cs.toCharArray();
		if (tmp.length < 2) {
			tmp[0] ^= 0x51;
		}
		return tmp;
	}

	/**
	 * XORs each char in place with one of five keys, picked by the char's index mod 5, then
	 * interns the result so that equal strings share one instance.
	 */
	private static String decrypt(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0: c ^= 8; break;
				case 1: c ^= 116; break;
				case 2: c ^= 124; break;
				case 3: c ^= 82; break;
				default: c ^= 81; break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	private static final String logPrefix = decrypt(toChars(""));
	final BrowserSetup owner;

	AdDownloadListener(BrowserSetup owner) {
		this.owner = owner;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		AdLog.debug(new StringBuilder(logPrefix).append(url).toString());
		if (!AdConfig.isDisabled()) AdActivity.startDownload(BrowserControls.getActivity(BrowserSetup.getControls(owner)), url, userAgent, contentDisposition, mimetype, contentLength);
	}
}
