/*
 * Keeps one ConfigManager for the whole process over the default SharedPreferences, and currently
 * stores only the first-launch flag. init must run once with a Context before getInstance is
 * called, or getInstance throws IllegalArgumentException. Later init calls return the first
 * instance and ignore their context.
 */
package com.online.player.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfigManager extends ContextWrapper {
	
	private final SharedPreferences mPreferences;
	
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	
	private static ConfigManager sInstance;
	
	public static final ConfigManager getInstance() {
		if(sInstance==null) {
			throw new IllegalArgumentException("You must call init() method before call getInstance()");
		}
		return sInstance;
	}
	
	public static final ConfigManager init(Context context) {
		if(sInstance==null) {
			sInstance = new ConfigManager(context);
		}
		return sInstance;
	}
	
	public ConfigManager(Context base) {
		super(base);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	}
	
	/**
	 * Reads true until setFirstLaunch has stored a value.
	 */
	public boolean isFirstLaunch() {
		return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
	}
	
	public void setFirstLaunch(boolean isFirstLaunch) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_FIRST_LAUNCH, isFirstLaunch);
		// commit writes synchronously, so the new flag is on disk when this method returns.
		editor.commit();
	}

}
