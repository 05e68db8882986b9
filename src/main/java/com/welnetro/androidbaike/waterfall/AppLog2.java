package com.welnetro.androidbaike.waterfall;

import android.util.Log;

public class AppLog2 {
	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
