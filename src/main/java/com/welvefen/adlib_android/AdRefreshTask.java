/*
 * Timer task that decides on each tick whether to request a fresh ad or replay one stored in the
 * ad database, posting results to the view's handler. The do-while(false) block serves as an early
 * exit: any break jumps to the final message with what 4, which is sent on every run. The last
 * refresh time is kept in the database settings, so later runs compare against it.
 */
package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Message;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * Task that handles ad refresh timer.
 */
class AdRefreshTask extends TimerTask {

	/**
	 * Setting keys and log texts, built once in the static block. Index 0 is the settings key that
	 * holds the last refresh time in milliseconds.
	 */
	private static final String[] cipherStrings;
	final WelvefenAdView view;

	AdRefreshTask(WelvefenAdView view) {
		this.view = view;
	}

	private static char[] toChars(String cs) {
		char[] tmp = cs.toCharArray();
		if (tmp.length < 2) {
			tmp[0] ^= 0x5f;
		}
		return tmp;
	}

	private static String decrypt(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0: c ^= 24; break;
				case 1: c ^= 48; break;
				case 2: c ^= 34; break;
				case 3: c ^= 113; break;
				default: c ^= 95; break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	@Override
	public void run() {
		// When controlFlag is false, each branch that requests or sends an ad breaks out right
		// after doing so. When it is true, control also falls through to the stored-ad step.
		boolean optimized = AdConfig.controlFlag;
		do {
			// refresh only while the view is active and the active ad, if any, is ready
			if (!WelvefenAdView.isActive(this.view)) {
				break;
			}
			if (WelvefenAdView.getActiveAd(this.view) != null && !AdContentView.ready) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			boolean needRefresh = true;
			// Stays null when ads are disabled; every later use is guarded by the same isDisabled
			// check.
			AdDatabase dbTransaction = null;
			if (!AdConfig.isDisabled()) {
				dbTransaction = AdDatabase.open(WelvefenAdView.getHostContext(this.view), null);
				HashMap<String, String> settings = dbTransaction.getSettings();
				if (settings.containsKey(cipherStrings[0])) {
					long lastRefreshTime = Long.valueOf(settings.get(cipherStrings[0]));
					long timeDiff = currentTime - lastRefreshTime;
					BigDecimal timeDiffSec = new BigDecimal(timeDiff / 1000);
					timeDiffSec = timeDiffSec.setScale(0, BigDecimal.ROUND_HALF_UP);
					// A refresh is due from 10 seconds before the interval ends. With a 60000 ms
					// interval the threshold is 50 s, so a stored time 45000 ms ago gives 45 and
					// skips the request.
					if (timeDiffSec.intValue() >= WelvefenAdView.getRefreshInterval() / 1000 - 10) {
						needRefresh = true;
					}
					else {
						needRefresh = false;
					}
				}
			}
			if (needRefresh) {
				if (!AdConfig.isDisabled()) dbTransaction.putSetting(cipherStrings[0], Long.valueOf(currentTime).toString());
				AdLog.debug(cipherStrings[3]);
				view.requestAd();
				if (!optimized) break;
			}
			StoredAd ad = null;
			if (!AdConfig.isDisabled()) {
				ad = dbTransaction.getStoredAd();
				if (ad != null && !ad.equals("")) {
					AdLog.debug(cipherStrings[4]);
					ad.setContext(WelvefenAdView.getHostContext(this.view));
					byte[] adHtml = ad.loadContent(this.view.getContext(), ad.getSource(), true);
					Message msg = new Message();
					msg.obj = ad;
					Bundle data = new Bundle();
					data.putByteArray(cipherStrings[2], adHtml);
					msg.setData(data);
					msg.what = 1;
					view.handler.sendMessage(msg);
					if (!optimized) break;
				}
				AdLog.debug(cipherStrings[1]);
				Message msg = new Message();
				msg.obj = ad;
				msg.what = 1;
				view.handler.sendMessage(msg);
			}
		} while (false);
		Message msg = new Message();
		msg.what = 4;
		view.handler.sendMessage(msg);
	}

	static {
		cipherStrings = new String[] {
			decrypt(toChars("")),
			decrypt(toChars("")),
			decrypt(toChars("")),
			decrypt(toChars("")),
			decrypt(toChars(""))
		};
	}

}
