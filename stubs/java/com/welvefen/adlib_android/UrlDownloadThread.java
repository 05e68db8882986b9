package com.welvefen.adlib_android;

/**
 * Stand-in for the ad SDK's download thread: downloads nothing, logs the URL.
 */
class UrlDownloadThread extends Thread {
	private final String url;

	UrlDownloadThread(ConfirmDownloadListener listener, String url) {
		this.url = url;
	}

	@Override
	public void run() {
		AdLog.debug("download not started: " + url);
	}
}
