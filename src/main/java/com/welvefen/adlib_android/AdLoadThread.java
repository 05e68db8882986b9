/*
 * Background thread that loads the resources at a URL into one AdContentView's resource store
 * through AdResourceLoader. Any exception is caught and only logged, so a failed load ends the
 * thread quietly and never reaches the caller.
 */
package com.welvefen.adlib_android;

class AdLoadThread extends Thread {

	private static char[] toChars(String cs) {
		char[] tmp = cs.toCharArray();
		if (tmp.length < 2) {
			tmp[0] ^= 0x44;
		}
		return tmp;
	}

	private static String decrypt(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0: c ^= 120; break;
				case 1: c ^= 67; break;
				case 2: c ^= 20; break;
				case 3: c ^= 118; break;
				default: c ^= 68; break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	private static final String logTag = decrypt(toChars(""));
	final AdContentView ad;
	private final String url;

	AdLoadThread(AdContentView ad, String url) {
		this.ad = ad;
		this.url = url;
	}

	public void run() {
		try {
			AdResourceLoader.load(AdContentView.getResourceStore(this.ad), this.url);
		} catch (Exception e) {
			AdLog.error(logTag);
		}
	}
}
