/*
 * Dialog button handler that opens the stored URL. It fires an Intent with a fixed action and the
 * parsed URL as data, started from the context of the view held by the owning AdLinkHandler.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UrlOpenClickListener implements DialogInterface.OnClickListener {

	private static char[] toChars(String cs) {
		char[] tmp = cs.toCharArray();
		if (tmp.length < 2) {
			tmp[0] ^= 0x0b;
		}
		return tmp;
	}

	private static String decrypt(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			char c = chars[i];
			switch (i % 5) {
				case 0: c ^= 123; break;
				case 1: c ^= 17; break;
				case 2: c ^= 67; break;
				case 3: c ^= 7; break;
				default: c ^= 11; break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	private static final String intentAction = decrypt(toChars(""));
	final AdLinkHandler owner;
	private final String url;

	UrlOpenClickListener(AdLinkHandler owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent();
		i.setAction(intentAction);
		i.setData(Uri.parse(this.url));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's context is not an
		// Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AdLinkHandler.getView(owner).getContext().startActivity(i);
	}

}
