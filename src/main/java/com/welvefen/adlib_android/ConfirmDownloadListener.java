/*
 * Dialog button handler that starts a new UrlDownloadThread for the stored URL on each click,
 * whichever button was pressed.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

class ConfirmDownloadListener implements DialogInterface.OnClickListener {

	private final String url;

	ConfirmDownloadListener(String url) {
		this.url = url;
	}

	public void onClick(DialogInterface dialog, int which) {
		UrlDownloadThread download = new UrlDownloadThread(ConfirmDownloadListener.this, this.url);
		download.start();
	}

}
