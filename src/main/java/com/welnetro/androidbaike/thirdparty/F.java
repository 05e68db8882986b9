/*
 * Writes a message to standard output through System.out.
 */
package com.welnetro.androidbaike.thirdparty;

public class F {
	public static void out(String msg) {
		System.out.println(msg);
	}
}
