/*
 * Sends info-level messages to the Android log while enabled is true, returning the result of
 * Log.i, or 0 when disabled.
 */
package com.a.b.log;

import android.util.Log;

public final class Logger {
	private static boolean enabled = true;
	private static String TAG = "applog";
	
	public static int info(String tag, String msg) {
		return enabled ? Log.i(tag, msg) : 0;
	}

	public static int log(String msg) {
		return info(TAG, msg);
	}
}
