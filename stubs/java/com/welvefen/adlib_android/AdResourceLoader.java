package com.welvefen.adlib_android;

import java.util.List;

/**
 * Stand-in for the ad SDK's resource pre-fetcher: notes the URL, fetches nothing.
 */
class AdResourceLoader {
	static void load(List<String> store, String url) throws Exception {
		store.add(url);
	}
}
