/*
 * Gathers static helpers for the video player: path resolution for content and file URIs,
 * MediaStore queries and deletions, preference reads and writes, orientation locking, screen
 * metrics, bitmap creation with retries, and a table-driven 64-bit CRC. Most methods are
 * independent, but several share state: initScreenProperty fills the static screen fields that
 * dpToPixel, the getters and the is*dpi checks read, so it must run first. getVerifyPath
 * dispatches to the private email, MMS and media lookups. folderDetail builds its dialog from
 * getSavedPathInfo. setActionModeScreenOrientation and resetScreenOrientation are meant to be
 * called as a lock/unlock pair.
 */
package com.talletia.videoplayer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talletia.videoplayer.R;
import com.talletia.videoplayer.SharedPreferencesCompat;
import com.talletia.videoplayer.VideoFolderFragment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;

public class Utils {

	/**
	 * Preference keys below are read from the default shared preferences by getCurrentTab,
	 * getShowTips, getSortType and getViewType.
	 */
	public static final String CURRENT_TAB = "current_tab";

	public static final String SHOW_TIPS = "show_tips";
	public static final String SORT_TYPE = "sort_type";
	public static final String VIEW_TYPE = "view_type";
	public static final int drawableBgAlpha = 150;

	public static int DISPLAY_MODE_DELETE = 1;
	public static int DISPLAY_MODE_NORMAL = 0;

	private static final String TAG = "Videoapp-Utils";

	/**
	 * Theme helpers that probe platform classes and fields by reflection; each returns a fallback
	 * value instead of throwing when the probed member is absent.
	 */
	public static class UtilThemeZte {

		public static final String CURRENT_ZTE_THEME = "sCurrentConfigTheme";
		public static final String SUPPORT_ZTE_THEME = "enable_theme_zte";

		/**
		 * Looks up the id of the android.R.bool field named by SUPPORT_ZTE_THEME, then reads that
		 * boolean resource; any reflection or resource failure yields false.
		 */
		public static boolean supportZTETheme(Context context) {
			try {
				Field f = android.R.bool.class.getField(SUPPORT_ZTE_THEME);
				int sValue = f.getInt(null);
				return context.getResources().getBoolean(sValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Resolves the dialogTheme attribute inside the style returned by getCurrentSystemTheme;
		 * getResourceId gives 0 when the style does not define it. The TypedArray is recycled
		 * before returning.
		 */
		public static int getCurrentSysDialogTheme(Context context) {
			int curSysTheme = getCurrentSystemTheme();
			int[] attrs = { android.R.attr.dialogTheme };
			TypedArray typedArray = context.obtainStyledAttributes(curSysTheme,
					attrs);
			int theme = typedArray.getResourceId(0, 0);
			typedArray.recycle();
			return theme;
		}

		/*
		 * Reads the current system theme id from Resources by reflection.
		 */
		public static int getCurrentSystemTheme() {
			int sCurrentTheme = 0;
			try {
				Field f = Resources.class.getDeclaredField(CURRENT_ZTE_THEME);
				// The field on Resources is declared, not public, so access must be forced before
				// getInt; on any failure sCurrentTheme keeps 0.
				f.setAccessible(true);
				sCurrentTheme = f.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sCurrentTheme;
		}

		/**
		 * Same lookup as getCurrentSysDialogTheme but for the alertDialogTheme attribute.
		 */
		public static int getCurrentSysAlertDialogTheme(Context context) {
			int curSysTheme = getCurrentSystemTheme();
			int[] attrs = { android.R.attr.alertDialogTheme };
			TypedArray typedArray = context.obtainStyledAttributes(curSysTheme,
					attrs);
			int theme = typedArray.getResourceId(0, 0);
			typedArray.recycle();
			return theme;
		}

		/**
		 * Checks the ZTE theme support level.
		 * 
		 * @return -1: do not support ; 1:support ZTE theme; 2:support special
		 *         ZTE theme
		 */
		private static int getZTEThemeLevel() {
			// The check order matters: the presence of the androidzte.R class wins and gives level
			// 1, and only when it is missing is the Theme_ZTE_Light field of android.R$style
			// tried, giving level 2.
			try {
				Class.forName("androidzte.R");
				return 1;
			} catch (ClassNotFoundException e) {
				try {
					Field f = Class.forName("android.R$style").getField(
							"Theme_ZTE_Light");
					if (f != null) {
						return 2;
					}
				} catch (SecurityException | NoSuchFieldException
						| ClassNotFoundException e1) {
				}
			}
			return -1;
		}

		/**
		 * True for level 1 or 2, false for -1.
		 */
		public static boolean isSupportZTETheme() {
			return getZTEThemeLevel() > 0 ? true : false;
		}

		/**
		 * Gets the ZTE theme value.
		 * 
		 * @param styleName
		 *            android.R.style ZTE theme
		 * @return value: > 0: valid ZTE theme -1: do not support ZTE THEME -2:
		 *         Invocation exception
		 */
		public static int getZTEThemeStyle(String styleName) {
			try {
				Field field = null;
				// The level picks which R$style class supplies the field: level 1 reads
				// androidzte.R$style, level 2 reads android.R$style, and any other level returns
				// -1 before reflecting.
				int level = getZTEThemeLevel();
				if (level == 1) {
					field = Class.forName("androidzte.R$style").getField(
							styleName);
				} else if (level == 2) {
					field = Class.forName("android.R$style").getField(styleName);
				} else {
					return -1;
				}
				field.setAccessible(true);
				return field.getInt(null);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Reached only after one of the caught reflection exceptions, so -2 means the lookup
			// was attempted and failed.
			return -2;
		}

	}

	/**
	 * Throws AssertionError with no message when cond is false; unlike the assert keyword it runs
	 * whether or not assertions are enabled.
	 */
	public static void assertTrue(boolean cond) {
		if (!cond) {
			throw new AssertionError();
		}
	}

	/**
	 * Skips cursors that are already closed and logs, rather than rethrows, anything close throws.
	 */
	public static void closeSilently(Cursor c) {
		try {
			if (c != null && !c.isClosed())
				c.close();
		} catch (Throwable t) {
			Log.w(TAG, "fail to close", t);
		}
	}
	
	/**
	 * Quietly closes a closeable resource (e.g. a stream or file). The input
	 * argument is allowed to be null. Any exception is logged and ignored.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable t) {
			Log.w("Videoapp-Utils", "close fail", t);
		}
	}

	public static void closeSilently(ParcelFileDescriptor c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable t) {
			Log.w(TAG, "fail to close", t);
		}
	}

	/**
	 * Shared inflater field; folderDetail reassigns it from the given activity on each call.
	 */
	private static LayoutInflater mlayoutinflater;

	public static <T> T checkNotNull(T object) {
		if (object == null)
			throw new NullPointerException();
		return object;
	}

	/**
	 * String.format runs only when arguments are given, so a message containing a literal % with
	 * no arguments is passed through unchanged.
	 */
	public static void fail(String message, Object... args) {
		throw new AssertionError(args.length == 0 ? message : String.format(
				message, args));
	}

	public static void debug(String message, Object... args) {
		// Unlike fail, always formats, so a bare % in message with no arguments makes
		// String.format throw.
		Log.v(DEBUG_TAG, String.format(message, args));
	}

	public static String ensureNotNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Catching an interrupt exception clears the thread's interrupted status; re-setting it lets
	 * callers further up still see the interrupt. Returns whether e was such an exception.
	 */
	public static boolean handleInterrruptedException(Throwable e) {
		// A helper to deal with the interrupt exception
		// If an interrupt detected, we will setup the bit again.
		if (e instanceof InterruptedIOException
				|| e instanceof InterruptedException) {
			Thread.currentThread().interrupt();
			return true;
		}
		return false;
	}

	/**
	 * Throws IllegalStateException if the app's own package info cannot be read.
	 */
	public static String getUserAgent(Context context) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("getPackageInfo failed");
		}
		// Produces package/version; brand/device/model/build id; SDK level/release/incremental,
		// for example "pkg/1.0; b/d/m/id; 28/9/x".
		return String.format("%s/%s; %s/%s/%s/%s; %s/%s/%s",
				packageInfo.packageName, packageInfo.versionName, Build.BRAND,
				Build.DEVICE, Build.MODEL, Build.ID, Build.VERSION.SDK_INT,
				Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
	}

	/**
	 * Returns null for any URI that matches none of the prefixes below.
	 */
	public static String getVerifyPath(Context context, Uri uri) {
		final String localURI = "/";
		final String fileURI = "file";
		final String emailURI = "content://com.android.email";
		final String mmsURI = "content://mms";
		final String mediaURI = "content://media";
		final String gmailURI = "content://gmail-ls";
		String verifyPath = null;

		// A string starting with "/" is a bare filesystem path and is returned unchanged; this
		// test runs first, before any scheme check.
		if (uri.toString().startsWith(localURI)) {
			verifyPath = uri.toString();
		} else if (uri.toString().startsWith(fileURI)) {
			verifyPath = uri.getPath();
		} else if ((uri.toString().startsWith(emailURI)
				|| uri.toString().startsWith(gmailURI))) {
			// Email-provider URIs are not queried; their path component is returned as is.
			verifyPath = GetpathfromEmail(context, uri);
		} else if (uri.toString().startsWith(mmsURI)) {
			// For MMS the raw URI string is returned when no DATA column is found, so this branch
			// never yields null.
			verifyPath = getMMSDatebasePath(context, uri);
		} else if (uri.toString().startsWith(mediaURI)) {
			// For media URIs null is returned unless the query yields exactly one row that has a
			// DATA column.
			verifyPath = getMediaUri(context, uri);
		}
		return verifyPath;
	}

	/**
	 * Rewrites the leading storage directory of path into "/" plus the description StorageStandard
	 * gives that volume. For example, with an internal directory of "/storage/emulated/0"
	 * described as "Internal", "/storage/emulated/0/Movies/a.mp4" becomes
	 * "/Internal/Movies/a.mp4". A path under neither volume is returned unchanged; a null path
	 * returns null.
	 */
	public static String getSavedPathInfo(Context context, String path) {
		if (path == null) {
			return null;
		}

		StorageStandard Storageabst = StorageStandard.getInstance(context);

		Object InternelPath = Storageabst
				.getVolume(StorageStandard.SdCardType.InternelStorage);
		Object SdcardPath = Storageabst
				.getVolume(StorageStandard.SdCardType.SDStorage);

		String InnerBeforePath = Storageabst
				.getStorageDirectory(StorageStandard.SdCardType.InternelStorage);
		String SdoutBeforePath = Storageabst
				.getStorageDirectory(StorageStandard.SdCardType.SDStorage);

		String InnerPath = Storageabst.getDescription(InternelPath);
		String SdoutPath = Storageabst.getDescription(SdcardPath);

		Log.d(TAG, "innerpath=" + InnerPath + ", InnerBeforePath="
				+ InnerBeforePath + ", SdoutBeforePath=" + SdoutBeforePath
				+ ", path=" + path);

		// Appending "/" to the prefix keeps a sibling such as "/storage/emulated/01" from matching
		// the internal directory.
		if (path.startsWith(InnerBeforePath + "/")) {
			path = path.replace(InnerBeforePath, "/" + InnerPath);
		} else if (path.startsWith(SdoutBeforePath + "/")) {
			path = path.replace(SdoutBeforePath, "/" + SdoutPath);
		}

		return path;
	}

	/**
	 * Returns 0 when the file does not exist or reading fails; otherwise the value comes from
	 * FileInputStream.available().
	 */
	public static long getFileSizes(File f) {
		FileInputStream fis = null;
		long s = 0;
		try {
			if (f.exists()) {
				fis = new FileInputStream(f);
				s = fis.available();
				fis.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "error");
		}
		Log.e(TAG, "getFileSizes " + s);
		return s;
	}

	/**
	 * Returns the URI's path component without querying any provider; context is not used.
	 */
	private static String GetpathfromEmail(Context context, Uri uri) {
		String Drmfilepath = null;
		Drmfilepath = uri.getPath();
		Log.d(TAG, "Drmfilepath = " + Drmfilepath);
		return Drmfilepath;
	}

	private static String getMediaUri(Context context, Uri uri) {
		String Mediafilepath = null;
		if (uri.toString().startsWith("content://media")) {
			ContentResolver mContentResolver = context.getContentResolver();
			Cursor cursor = mContentResolver
					.query(uri, null, null, null, null);
			if (cursor != null) {
				// Only an exact single-row result is trusted; zero or several rows leave the path
				// null.
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					try {
						Mediafilepath = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					} catch (IllegalArgumentException e) {
					}
				}
				closeSilently(cursor);
			}
		}

		return Mediafilepath;
	}

	private static String getMMSDatebasePath(Context context, Uri uri) {
		String DatebasePath = null;
		if (uri.toString().startsWith("content://mms")) {
			ContentResolver mContentResolver = context.getContentResolver();
			Cursor cursor = mContentResolver
					.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					try {
						DatebasePath = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					} catch (IllegalArgumentException e) {
					}
				}
				closeSilently(cursor);
			}
		}

		if (DatebasePath == null) {
			DatebasePath = uri.toString();
		}
		return DatebasePath;
	}

	/**
	 * Takes the last path segment without its final extension: "/a/b/movie.mp4" gives "movie", and
	 * "/a.dir/file" gives "file" because the last dot lies before the last slash. Null uri gives
	 * null.
	 */
	public static String getUriMovieTitle(Uri uri) {
		String titleName = null;
		if (uri != null) {
			String path = uri.getPath();

			int indexEnd = path.lastIndexOf(".");
			int indexStart = path.lastIndexOf("/") + 1;

			if (indexEnd == -1 || indexEnd < indexStart) {
				titleName = path.substring(indexStart);
			} else {
				titleName = path.substring(indexStart, indexEnd);
			}
		}
		return titleName;
	}

	/**
	 * Reads the default shared preferences, not the package-named file used by
	 * getIntPref/setIntPref, so values written by setIntPref are not seen here. Missing key gives
	 * 0.
	 */
	public static int getSortType(Context mcontext){
		SharedPreferences DataStore;
		DataStore = PreferenceManager.getDefaultSharedPreferences(mcontext);
		Log.e(TAG, "getSortType:" + DataStore.getInt(SORT_TYPE, 0));
		return DataStore.getInt(SORT_TYPE, 0);
	}

	public static int LIST_VIEW = 0;
	public static int THUMBNAIL_VIEW = 1;
	public static int FOLDER_VIEW = 2;
	
	public static int getViewType(Context mcontext){
		SharedPreferences DataStore;
		DataStore = PreferenceManager.getDefaultSharedPreferences(mcontext);
		Log.e(TAG, "getViewType:" + DataStore.getInt(VIEW_TYPE, 0));
		return DataStore.getInt(VIEW_TYPE, 0);
	}
	
	public static int SHOW_ENABLE = 0;
	public static int SHOW_DISABLE = 1;
	/**
	 * A stored 0 or a missing key means SHOW_ENABLE; any other stored value means SHOW_DISABLE.
	 */
	public static int getShowTips(Context mcontext) {
		SharedPreferences DataStore;
		DataStore = PreferenceManager.getDefaultSharedPreferences(mcontext);
		if (DataStore.getInt(SHOW_TIPS, 0) == 0) {
			return SHOW_ENABLE;
		}
		return SHOW_DISABLE;
	}
	
	public static int VIDEOLIST_TAB= 0;
	public static int FOLDER_TAB = 1;
	/**
	 * Same rule as getShowTips: 0 or missing maps to VIDEOLIST_TAB, anything else to FOLDER_TAB.
	 */
	public static int getCurrentTab(Context mcontext) {
		SharedPreferences DataStore;
		DataStore = PreferenceManager.getDefaultSharedPreferences(mcontext);
		if (DataStore.getInt(CURRENT_TAB, 0) == 0){
			Log.e(TAG, "getCurrentTab:" + VIDEOLIST_TAB);
			return VIDEOLIST_TAB;
		}
		else{
			Log.e(TAG, "getCurrentTab:" + FOLDER_TAB);
			return FOLDER_TAB;
		}
	}

	public static enum CursorType {
		SearchCursor, AllCursor, FolderCursor, FolderPopupCursor, CurrentCursor
	}

	private static final String DEBUG_TAG = "GalleryDebug";
	/**
	 * Reflected polynomial and all-ones start value for the table-driven 64-bit CRC below.
	 */
	private static final long POLY64REV = 0x95AC9329AC4BC9B5L;

	private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
	private static long[] sCrcTable = new long[256];

	static {
		long part;
		for (int i = 0; i < 256; i++) {
			part = i;
			for (int j = 0; j < 8; j++) {
				long value = ((part & 1) != 0) ? POLY64REV : 0;
				part = (part >> 1) ^ value;
			}
			sCrcTable[i] = part;
		}
	};

	public static final long crc64Long(String in) {
		// Null or empty input returns 0, whereas crc64Long on an empty byte array returns
		// INITIALCRC (all bits set).
		if (in == null || in.length() == 0) {
			return 0;
		}
		return crc64Long(getBytes(in));
	}

	/**
	 * Folds one byte per step: the low byte of crc XOR the input byte indexes the table, and that
	 * entry is XORed into crc shifted right by 8. The & 0xff keeps the index in 0..255 even for
	 * negative bytes. The shift is the signed >>, so switching to >>> would change every result.
	 */
	public static final long crc64Long(byte[] buffer) {
		long crc = INITIALCRC, part = 0;
		for (int k = 0, n = buffer.length; k < n; ++k) {
			part = (crc ^ buffer[k]) & 0xff;
			crc = (crc >> 8) ^ sCrcTable[(int) part];
		}
		return crc;
	}

	/**
	 * Encodes each char as two bytes, low byte first: "A" (0x0041) becomes {0x41, 0x00}. The array
	 * is always twice the string length.
	 */
	public static byte[] getBytes(String in) {
		byte[] result = new byte[in.length() * 2];
		int output = 0;
		for (char ch : in.toCharArray()) {
			result[output++] = (byte) (ch & 0xFF);
			result[output++] = (byte) (ch >> 8);
		}
		return result;
	}

	/**
	 * Removes every MediaStore video row whose BUCKET_ID equals bucketId.
	 */
	public static void deleteFolderVideo(Context context, String bucketId,
			String path) {
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			System.out.println("resolver = null");
		} else {
			String where = MediaStore.Video.Media.BUCKET_ID + " = ?";
			resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where,
					new String[] { String.valueOf(bucketId) });
		}
	}

	// delete Video file (1 video item)
	public static void deleteFileVideo(Context context, long Id) {
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			System.out.println("resolver = null");
		} else {
			Uri uri = ContentUris.withAppendedId(
					android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					Id);

			// The path must be resolved before the row is deleted, because getVerifyPath queries
			// that same MediaStore row.
			String path = getVerifyPath(context, uri);
			File f = context.getDatabasePath(path);
			f.delete();

			resolver.delete(uri, null, null);
		}
	}
	
	/**
	 * Depth-first: children are deleted before their directory, because a directory can only be
	 * removed once empty. A null listFiles result is treated like an empty directory.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	// delete folder
	public static void deleteFolder(final Activity a, final String bucketId,
			final String path) {
		new AlertDialog.Builder(a)
				.setTitle(R.string.delete_item)
				.setMessage(a.getString(R.string.video_deleted))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichbutton) {
								deleteFolderVideo(a.getBaseContext(), bucketId,
										path);
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Returns null when there is no resolver or the provider throws UnsupportedOperationException,
	 * so callers must check for null. A positive limit is passed as a "limit" query parameter on
	 * the URI; 0 or less adds none.
	 */
	public static Cursor query(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			int limit) {
		Cursor result = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null)
				return null;
			if (limit > 0) {
				uri = uri.buildUpon().appendQueryParameter("limit", "" + limit)
						.build();
			}
			result = resolver.query(uri, projection, selection, selectionArgs,
					sortOrder);
		} catch (UnsupportedOperationException ex) {
		}
		return result;
	}

	public static Cursor query(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return query(context, uri, projection, selection, selectionArgs,
				sortOrder, 0);
	}

	/**
	 * show error dialog befor exit
	 * 
	 * @param mcontext
	 */
	public static void createErrorDialog(final Activity mcontext) {
		// The dialog cannot be cancelled, so the only way out is the button, which dismisses it
		// and finishes the activity.
		new AlertDialog.Builder(mcontext)
		.setTitle(R.string.VideoView_error_title)
		.setMessage(R.string.VideoView_error_text_unknown)
		.setPositiveButton(R.string.VideoView_error_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whatButton) {
						dialog.dismiss();
						mcontext.finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Walks the whole cursor to count rows, sum SIZE and collect distinct MIME subtypes, then
	 * closes the cursor itself, so callers must not reuse it.
	 */
	public static void folderDetail(Activity a, Cursor cursor,
			VideoFolderFragment.FolderOfVideo folderOfVideo) {
		int videoCount = 0;
		long videoSize = 0;
		StringBuilder videoType = new StringBuilder();

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			videoCount++;
			videoSize += Long.valueOf(cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.SIZE)));
			String fMimeType = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
			// Keeps the part after "/", so "video/mp4" becomes "mp4"; a subtype already present in
			// the list is not repeated.
			fMimeType = fMimeType.substring(fMimeType.indexOf("/") + 1,
					fMimeType.length());

			if (videoType.indexOf(fMimeType) == -1) {
				if (videoType.length() != 0) {
					videoType.append(",");
				}
				videoType.append(fMimeType);
			}

		}
		closeSilently(cursor);

		String fVideoSize;
		// Uses integer division and strict comparisons: 1610612736 bytes shows "1GB", and exactly
		// 1024 bytes shows "1024B".
		if (videoSize > 1024 * 1024 * 1024) {
			fVideoSize = videoSize / (1024 * 1024 * 1024)
					+ "GB";
		} else {
			if (videoSize > 1024 * 1024) {
				fVideoSize = videoSize / (1024 * 1024) + "MB";
			} else {
				if (videoSize > 1024) {
					fVideoSize = videoSize / 1024 + "KB";
				} else {
					fVideoSize = videoSize + "B";
				}
			}
		}

		mlayoutinflater = LayoutInflater.from(a);
		View layout = mlayoutinflater.inflate(R.layout.video_info, null);
		TextView tv1 = (TextView) (layout.findViewById(R.id.video_title));
		tv1.append(folderOfVideo.getFolderName());
		TextView tv2 = (TextView) (layout.findViewById(R.id.video_type));
		tv2.append(videoType);
		TextView tv3 = (TextView) (layout.findViewById(R.id.video_count));
		tv3.append(videoCount + "");
		TextView tv4 = (TextView) (layout.findViewById(R.id.video_size));
		tv4.append(fVideoSize);
		TextView tv5 = (TextView) (layout.findViewById(R.id.video_path));
		tv5.append(getSavedPathInfo(a, folderOfVideo.getFolderPath()));

		new AlertDialog.Builder(a).setTitle(R.string.details).setView(layout)
				.setPositiveButton(R.string.ok, null).show();

	}

	/**
	 * duration is in whole seconds: 3725 gives h=1, m=2, s=5 and uses details_hms, while 125 gives
	 * h=0, m=2, s=5 and uses details_ms.
	 */
	public static String formatDuration(final Context context, int duration) {
		int h = duration / 3600;
		int m = (duration - h * 3600) / 60;
		int s = duration - (h * 3600 + m * 60);
		String durationValue;
		if (h == 0) {
			durationValue = String.format(
					context.getString(R.string.details_ms), m, s);
		} else {
			durationValue = String.format(
					context.getString(R.string.details_hms), h, m, s);
		}
		return durationValue;
	}

	public static class VideoSortOrder {
		public static final int Sort_by_Time = 0;
		public static final int Sort_by_Name = 1;
	}

	/**
	 * Reads the private preferences file named after the package, the same file setIntPref writes.
	 */
	public static int getIntPref(Context context, String name, int def) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt(name, def);
	}

	/**
	 * Returns the opposite orientation only for rotations 0 and 90; for 180 and 270 it stays -1,
	 * the value of SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	public static int getRevorseScreenOrientation(Activity context) {
		int mOrientation = -1;
		int rotation = context.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_0:
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default:
			break;
		}
		return mOrientation;
	}
	/**
	 * Maps the current display rotation to a fixed orientation so the screen can be locked as it
	 * is. On the one model matched by name, rotation 0 counts as landscape, so the mapping is
	 * shifted by a quarter turn.
	 */
	public static int getScreenOrientation(Activity context) {

		int mOrientation = -1;
		int rotation = context.getWindowManager().getDefaultDisplay()
				.getRotation();
		Log.d(TAG, "get activity rotation ->" + rotation);
		switch (rotation) {
		case Surface.ROTATION_0:
			if ("V72A".equalsIgnoreCase(android.os.Build.MODEL)) {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			break;
		case Surface.ROTATION_90:
			if ("V72A".equalsIgnoreCase(android.os.Build.MODEL)) {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			break;
		case Surface.ROTATION_180:
			if ("V72A".equalsIgnoreCase(android.os.Build.MODEL)) {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			break;
		case Surface.ROTATION_270:
			if ("V72A".equalsIgnoreCase(android.os.Build.MODEL)) {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			} else {
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			break;
		}
		return mOrientation;
	}

	private static int SORT_BY_TIME = 0;
	private static int SORT_BY_NAME = 1;
	private static int SORT_BY_SIZE = 2;
	private static int SORT_BY_TYPE = 3;
	public static int SORT_BY_TIME_ASC = 4;

	/**
	 * Writes to the package-named preferences file through SharedPreferencesCompat.apply.
	 */
	public static void setIntPref(Context context, String name, int value) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(name, value);
		SharedPreferencesCompat.apply(ed);
	}
	
	public static boolean mIsZteTheme = false;
	/**
	 * Also stores the result in the public mIsZteTheme field as a side effect.
	 */
	public static boolean isThemeZTELight() {
		if (ReflectHelper.getInt(android.R.style.class, "Theme_ZTE_Light") != -1) {
			mIsZteTheme = true;
			return true;
		}
		mIsZteTheme = false;
		return false;
	}
	
	/**
	 * Rejects names containing path or wildcard characters, including the full-width colon and
	 * question mark, and names longer than 254 characters.
	 */
	public static boolean isValidFilename(String file) {
		Log.d("Videoapp-Utils", "isValidFilename:" + file);
		boolean invalidFilename = false;
		if (file.contains("//") || file.contains("\\") || file.contains(":")
				|| file.contains("?") || file.contains("\uff1a") || file.contains("\uff1f")
				|| file.contains("\"") || file.contains("*")
				|| file.contains("/") || file.contains(">")
				|| file.contains("<") || file.contains("|") || file.length() > 254) {
			invalidFilename = true;
		}
		
		if (!invalidFilename) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * On OutOfMemoryError, requests a GC and retries up to cnt more times: cnt=2 allows three
	 * attempts. Returns null if every attempt fails.
	 */
	public static Bitmap safeBuildBitmap(Bitmap b, int cnt) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(b);
		} catch (OutOfMemoryError oom) {
			Log.e("bitmap", "bitmap outofmemory image ");
			oom.printStackTrace();
			System.gc();
			if (cnt > 0) {
				bitmap = safeBuildBitmap(b, cnt - 1);
			}
		}
		return bitmap;
	}
	
	public static Bitmap safeBuildBitmap(Bitmap b, int x, int y,
			int width, int height, Matrix matrix, boolean scale, int cnt) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(b, x, y, width,
					height, matrix, scale);
		} catch (OutOfMemoryError oom) {
			Log.e("bitmap", "bitmap outofmemory image size:" + width + ","
					+ "height");
			oom.printStackTrace();
			System.gc();
			if (cnt > 0) {
				bitmap = safeBuildBitmap(b, x, y, width,
						height, matrix, scale, cnt - 1);
			}
		}
		return bitmap;
	}

	public static Bitmap safeBuildBitmap(int width, int height,
			Bitmap.Config config, int cnt) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError oom) {
			Log.e("bitmap", "bitmap outofmemory image size:" + width + ","
					+ "height");
			oom.printStackTrace();
			System.gc();
			if (cnt > 0) {
				bitmap = safeBuildBitmap(width, height, config, cnt - 1);
			}
		}
		return bitmap;
	}

	/**
	 * Locks the activity to its current orientation; resetScreenOrientation undoes the lock.
	 */
	public static void setActionModeScreenOrientation(Activity activity) {
		Log.d(TAG, "when create ActionMode, fixed screen orientation");
		int orientation = getScreenOrientation(activity);
		activity.setRequestedOrientation(orientation);
	}

	public static void resetScreenOrientation(Activity activity) {
		Log.d(TAG, "when destory ActionMode, reset screen orientation");
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static float screenDensity = 0;
	private static int densityDpi = 0;
	
	 /**
	  * Must be called before the getters, dpToPixel or the is*dpi checks; until then they all see
	  * 0. A null context leaves the old values in place.
	  */
	 public static void initScreenProperty(Context context) {
		    if (context != null) {
		      DisplayMetrics metrics = new DisplayMetrics();
		      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		      wm.getDefaultDisplay().getMetrics(metrics);
		      screenWidth = metrics.widthPixels;
		      screenHeight = metrics.heightPixels;
		      screenDensity = metrics.density;
		      densityDpi = metrics.densityDpi;
		    }
		  }
	 
	  /**
	   * Scales by the cached density and rounds: 10 dp at density 2.0 gives 20.
	   */
	  public static int dpToPixel(float dp) {
		    return Math.round(screenDensity * dp);
		  }
	  
	  public static float getScreenDensity() {
		    return screenDensity;
		  }
	  
	  public static int getScreenWidth() {
		    return screenWidth;
		  }
	 
	  public static int getScreenHeight() {
		    return screenHeight;
		  }

	  public static int getDensityDpi() {
		    return densityDpi;
		  }
	  
	  public static boolean isXhdpi(){
		  // Any one matching dimension is enough, in either orientation: 720x1280 and 1280x720
		  // both match.
		  return (screenWidth == 720 || screenHeight == 1280 || screenWidth == 1280 || screenHeight == 720);
	  }
	  
	  public static boolean isXxhdpi(){
		  return (screenWidth == 1080 || screenHeight == 1920 || screenWidth == 1920 || screenHeight == 1080);
	  }
	  
	  public static boolean isMdpi(){
		  // Needs an exact width and height pair, in either orientation.
		  return ((screenWidth == 480 && screenHeight == 320) || (screenWidth == 320 && screenHeight == 480));
	  }
	  
	  public static boolean isHdpi(){
		  return ((screenWidth == 800 && screenHeight == 480) || (screenWidth == 480 && screenHeight == 800)
				  ||(screenWidth == 854 && screenHeight == 480) || (screenWidth == 480 && screenHeight == 854)
				  ||(screenWidth == 960 && screenHeight == 540) || (screenWidth == 540 && screenHeight == 960));
	  }
}
