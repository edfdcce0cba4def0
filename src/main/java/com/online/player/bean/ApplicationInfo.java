/*
 * Plain holder for an app's name, package, icon, and its installed and newer version names and
 * codes.
 */
package com.online.player.bean;

import android.graphics.drawable.Drawable;

/**
 * APP应用程序信息实体类
 * 
 */
public class ApplicationInfo {
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public String newVersionName = "";
	public int versionCode = 0;
	public int newVersionCode = 0;
	public Drawable appIcon = null;
	
}
