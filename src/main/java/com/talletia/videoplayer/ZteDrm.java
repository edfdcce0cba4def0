/*
 * Resolves a playback Uri into a path string for verification, choosing the method by the prefix
 * of the Uri text. Strings starting with "/" pass through whole, and file Uris give their path.
 * Email content Uris give the full string or the path, depending on VIDEO_FEATURE_MTK. Mms and
 * media content Uris are looked up in their "_data" column through the ContentResolver. Any other
 * Uri yields null.
 */
package com.talletia.videoplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ZteDrm {
	private static final String TAG = "ZteDrm";

	// get the verify path
	public static String getVerifyPath(Context context, Uri uri) {
		String mFileName = null;
		String LOCAL_FILE = "/";

		String FILE_URI = "file";
		String EMAIL_URI = "content://com.android.email";
		String MMS_URI = "content://mms";
		String MEDIA_URI = "content://media";
		if (uri.toString().startsWith(LOCAL_FILE)) {
			mFileName = uri.toString();
		} else if (uri.toString().startsWith(FILE_URI)) {
			mFileName = uri.getPath();
		} else if (uri.toString().startsWith(EMAIL_URI)) {
			mFileName = GetpathfromEmail(context, uri);
		} else if (uri.toString().startsWith(MMS_URI)) {
			mFileName = getMMSDatebasePath(context, uri);
		} else if (uri.toString().startsWith(MEDIA_URI)) {
			mFileName = getMediaUri(context, uri);
		}
		return mFileName;
	}

	private static String GetpathfromEmail(Context context, Uri uri) {
		String Drmfilepath = null;
		if (VideoUtils.VIDEO_FEATURE_MTK) {
			Drmfilepath = uri.toString();
		} else {
			Drmfilepath = uri.getPath();
			Log.d(TAG, "Drmfilepath = " + Drmfilepath);
		}
		return Drmfilepath;
	}

	private static String getMediaUri(Context context, Uri uri) {
		String mediaPath = null;
		if (uri.toString().startsWith("content://media")) {
			final String columnName = "_data";
			ContentResolver mContentResolver = context.getContentResolver();
			Cursor cursor = mContentResolver.query(uri, null, null, null, null);
			if (cursor != null) {
				// Only a single-row result is read; zero rows or several rows leave the path null.
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					try {
						// A missing _data column makes getColumnIndexOrThrow throw
						// IllegalArgumentException, which is swallowed and leaves null.
						mediaPath = cursor.getString(cursor
								.getColumnIndexOrThrow(columnName));
					} catch (IllegalArgumentException e) {
					}
				}

				cursor.close();
			}
		}

		return mediaPath;
	}

	private static String getMMSDatebasePath(Context context, Uri uri) {
		String mms_Path = null;
		if (uri.toString().startsWith("content://mms")) {
			final String columnName = "_data";
			ContentResolver mContentResolver = context.getContentResolver();
			Cursor cursor = mContentResolver.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					try {
						mms_Path = cursor.getString(cursor
								.getColumnIndexOrThrow(columnName));
					} catch (IllegalArgumentException e) {
					}
				}

				cursor.close();
			}
		}
		// Unlike the media lookup, a failed mms lookup falls back to the Uri string.
		if (mms_Path == null) {
			return uri.toString();
		}
		return mms_Path;
	}

}
