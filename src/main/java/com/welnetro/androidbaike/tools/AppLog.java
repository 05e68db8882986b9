/*
 * Warnings reach Log only after enableLogging(true); concatenating with an empty string logs a
 * null message as "null".
 */
package com.welnetro.androidbaike.tools;

import android.util.Log;

public class AppLog {
	private static boolean showLog = false;

	public static void enableLogging(boolean enable) {
		showLog = enable;
	}

	public static void w(String tag, String msg) {
		if (showLog) {
			Log.w(tag, "" + msg);
		}
	}
}
