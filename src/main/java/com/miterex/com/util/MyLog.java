/*
 * Debug logging that uses a fixed tag when no tag is given and never passes a null message on.
 */
package com.miterex.com.util;

import android.util.Log;

/**
 * 日志工具, writes to android.util.Log at debug level.
 */
public class MyLog {

	private static final String TAG = "miterex";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// Log refuses a null message, e.g. from e.getMessage().
		Log.d(tag, String.valueOf(msg));
	}
}
