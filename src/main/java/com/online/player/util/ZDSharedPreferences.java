/*
 * Wraps one private SharedPreferences file, chosen once at construction, with string, int and long
 * accessors. Every write commits synchronously. The getters fall back to fixed defaults: null for
 * strings and -1 for int and long.
 */
package com.online.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Share setting
 * 
 */
public class ZDSharedPreferences {
	private static final String DEFAULT_NAME = "set";
	SharedPreferences mSP;

	/** initial share preference named DEFAULT_NAME */
	public ZDSharedPreferences(Context context) {
		mSP = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
	}

	/** initial share preference named name */
	public ZDSharedPreferences(Context context, String name) {
		mSP = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void clean() {
		if (mSP != null) {
			// Clears every key in this one preferences file only.
			mSP.edit().clear().commit();
		}
	}

	public void remove(String key) {
		if (key != null) {
			mSP.edit().remove(key).commit();
		}
	}

	public void putValue(String key, String value) {
		// A null key or value is ignored silently, so removing a key needs remove rather than
		// putValue with null.
		if (key != null && value != null) {
			mSP.edit().putString(key, value).commit();
		}
	}

	public String getValue(String key) {
		return mSP.getString(key, null);
	}

	public String getValue(String key, String defaultV) {
		return mSP.getString(key, defaultV);
	}

	public void putIntValue(String key, int value) {
		if (key != null) {
			mSP.edit().putInt(key, value).commit();
		}
	}

	public int getIntValue(String key) {
		// The default of -1 cannot be told apart from a stored -1.
		return mSP.getInt(key, -1);
	}

	public void putLongValue(String key, Long value) {
		if (key != null) {
			// value must not be null, because unboxing it for putLong throws a
			// NullPointerException.
			mSP.edit().putLong(key, value).commit();
		}
	}

	public Long getLongValue(String key) {
		// The primitive returned by getLong is autoboxed into a Long, with -1 as the default.
		return mSP.getLong(key, -1);
	}

}
