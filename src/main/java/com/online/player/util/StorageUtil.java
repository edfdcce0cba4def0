/*
 * Thin wrappers over Environment that return the primary external storage directory and report
 * whether it is mounted read-write.
 */
package com.online.player.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	public static boolean haveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
