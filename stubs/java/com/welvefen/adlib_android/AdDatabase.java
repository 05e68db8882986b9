package com.welvefen.adlib_android;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the ad SDK's database: settings and the stored ad, in memory.
 */
class AdDatabase {
	private static final HashMap<String, String> settings = new HashMap<String, String>();
	private static StoredAd storedAd;

	static AdDatabase open(Context context, Object factory) {
		return new AdDatabase();
	}

	HashMap<String, String> getSettings() {
		synchronized (settings) {
			return new HashMap<String, String>(settings);
		}
	}

	void putSetting(String key, String value) {
		synchronized (settings) {
			settings.put(key, value);
		}
	}

	StoredAd getStoredAd() {
		return storedAd;
	}
}
