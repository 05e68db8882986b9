/*
 * Debug logging; a null message is logged as the text null.
 */
package com.welnetro.androidbaike.thirdparty;

import android.util.Log;

public class L {
	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
