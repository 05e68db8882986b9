package com.welnetro.androidbaike.thirdparty;

import android.util.Log;

public class DebugLog2 {
	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
