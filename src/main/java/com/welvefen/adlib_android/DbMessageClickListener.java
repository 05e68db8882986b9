/*
 * Dialog button handler that, for any button, sends a message with what 2 to AdContentView's
 * shared dialogHandler.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;
import android.os.Message;

class DbMessageClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		Message msg = new Message();
		msg.what = 2;
		AdContentView.dialogHandler.sendMessage(msg);
	}
}
