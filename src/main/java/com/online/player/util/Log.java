/*
 * Routes every log call through one static flag; the flag is process-wide, so the last init call
 * decides for every caller, and the context parameter is not read.
 */
package com.online.player.util;

import android.content.Context;

/**
 * Wraps android.util.Log; nothing is logged until init enables it.
 */
public class Log {
	private static boolean sEnabled;

	public static void init(Context context, boolean enabled) {
		sEnabled = enabled;
	}

	public static void v(String tag, String msg) {
		if (sEnabled)
			android.util.Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (sEnabled)
			android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (sEnabled)
			android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sEnabled)
			android.util.Log.e(tag, msg, tr);
	}
}
