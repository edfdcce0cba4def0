/*
 * Provides media-file and network helpers: it detects video and music by suffix, extracts or
 * removes a file suffix, looks up drawables by name, and checks the active network type and the
 * preferred APN. isVideo and isMusic expect the bare suffix without its dot, as getSuffix produces
 * it.
 */
package com.online.player.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;

public class EStreamUtil {
	public static boolean isVideo(String fileSuffix) {
		boolean isVideo = false;
		String mFilter = "3gp#amv#asf#avi#flv#hlv#mkv#mov#mp4#mpeg#mpg#rm#rmvb#wmv#m4a";
		// Whole-name match between the "#" separators, so an empty suffix or a part such as "mp"
		// does not count; the match is case-sensitive.
		if (("#" + mFilter + "#").indexOf("#" + fileSuffix + "#") >= 0) {
			isVideo = true;
		}

		return isVideo;
	}

	public static boolean isMusic(String fileSuffix) {
		boolean isMusic = false;
		String mFilter = "ape#flac#mp3#tta#wav#wma#midi";
		// Same whole-name matching as isVideo; "mid" and "" do not match.
		if (("#" + mFilter + "#").indexOf("#" + fileSuffix + "#") >= 0) {
			isMusic = true;
		}

		return isMusic;
	}

	/**
	 * The suffix is the text after the last dot: "a.mkv" gives "mkv", ".mkv" gives "mkv", and both
	 * "a." and "a" give "".
	 */
	public static String getSuffix(String fileName) {

		String suffix = "";

		int dotLastIndex = fileName.lastIndexOf(".");

		int length = fileName.length();
		
		if (dotLastIndex >= 0 && dotLastIndex < length - 1) {
			suffix = fileName.substring(dotLastIndex + 1, fileName.length());

		}

		return suffix;

	}

	/**
	 * Cuts at the last dot only, so "a.b.mp4" gives "a.b" and ".mkv" gives "".
	 */
	public static String trimSuffix(String fileName) {
		// Without a dot, index is -1 and the whole name is returned.
		int index = fileName.lastIndexOf(".");
		return index == -1 ? fileName : fileName.substring(0, index);

	}

	public static String getSuffix(File file) {

		return getSuffix(file.getName());

	}

	public static String trimSuffix(File file) {
		String name = "";
		if (file != null) {
			String fileName = file.getName();
			int index = fileName.lastIndexOf(".");

			// Same as above for names without a dot; a null file gives "".
			name = index == -1 ? fileName : fileName.substring(0, index);
		}
		return name;
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name; -1 comes back only if the lookup
	 * throws.
	 */
	public static int getDrawableId(Context context, String name) {

		int rtn = -1;
		try {
			rtn = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * The type name is compared case-insensitively. With no active network, ni is null, and the
	 * resulting exception is caught to give false.
	 */
	public static Boolean isMOBILE(Context context) {
		ConnectivityManager cm;
		NetworkInfo ni;
		Boolean isMobile;
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ni = cm.getActiveNetworkInfo();
		try {
			isMobile = ni.getTypeName().toUpperCase().equals("MOBILE") ? true
					: false;
		} catch (Exception e) {
			isMobile = false;
		}
		return isMobile;
	}


	/**
	 * Reads only the first row of the preferred APN. A proxy equal to that fixed address gives
	 * "CMWAP", and any other proxy gives "CMNET". The result is null when there is no row or any
	 * exception occurs. The cursor is closed in every case.
	 */
	public static String getAPN(Context context) {
		Cursor cr = null;
		try {
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			cr = context.getContentResolver().query(uri, null, null, null,
					null);
			if (cr != null && cr.moveToNext()) {
				String proxyName = cr.getString(cr.getColumnIndex("proxy"));
				if (proxyName.equals("10.0.0.172")) {
					return "CMWAP";
				} else {
					return "CMNET";
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
	}
}
