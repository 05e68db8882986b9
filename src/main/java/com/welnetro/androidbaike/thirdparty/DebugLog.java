/*
 * Discards debug text: out has an empty body, so calls print nothing.
 */
package com.welnetro.androidbaike.thirdparty;

public class DebugLog {
	public static void out(String str) {
	}
}
