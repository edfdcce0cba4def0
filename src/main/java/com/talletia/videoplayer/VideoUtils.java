/*
 * Static helpers shared by the library screens. It holds feature flags loaded from the feature
 * configuration, cursor factories for the All, Recently added, Camera and search lists, and
 * launchers for play, share, details and the TD history and settings pages. Every cursor factory
 * uses the shared sort order set by setCursorOrder. MakeAllCursor records its cursors so that
 * playVideo can tell an All-tab row from the others and open it in list mode. Several methods only
 * forward to Utils or MovieUtils.
 */
package com.talletia.videoplayer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ShareActionProvider;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.diffTD.HistoryActivity;
import com.talletia.videoplayer.diffTD.VideoParamSettingPage;
import com.talletia.videoplayer.util.MovieUtils;
import com.talletia.videoplayer.util.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Feature flags and the helpers of the library screen (cursors, play, share, details, TD pages).
 */
public class VideoUtils {
    private static final String TAG = "Videoapp-VideoUtils";

    public static final int DISPLAY_MODE_NORMAL = 0;
    public static final int DISPLAY_MODE_DELETE = 1;

    /**
     * These flags stay false until initVideoFeatureFromXML reads them.
     */
    public static boolean VIDEO_FEATURE_TD_DIFF = false;
    public static boolean VIDEO_FEATURE_RESOURCE_SMALL = false;
    public static boolean VIDEO_FEATRUE_RESOURCE_MIDDLE = false;
    public static boolean VIDEO_FEATURE_RESOURCE_LARGE = false;
    public static boolean VIDEO_FEATURE_MTK = false;
    public static boolean VIDEO_FEATURE_ZOOM = false;
    public static boolean VIDEO_ZTELIGHT_THEME = false;
    // copy of MovieUtils' flag, refreshed by getSystemScreenBrightness
    public static boolean SYSTEM_SCREENBRIGHTNESS_AUTOMODE = true;
    // written by TrimVideoUtils.startTrim on every run
    public static boolean TRIM_SUCCESS = false;

    // Recently added tab: videos added in the last 7 days
    private static final long RECENTLY_SECONDS = 7L * 24 * 3600;

    /**
     * Sort order for every cursor made from now on and for list playback. setCursorOrder does not
     * re-sort cursors that already exist.
     */
    private static int sCursorOrder = Utils.VideoSortOrder.Sort_by_Time;
    // cursors of the All tab, the only ones the player can walk through as a list
    private static final Map<Cursor, Boolean> sAllCursors =
            Collections.synchronizedMap(new WeakHashMap<Cursor, Boolean>());

    public static void initVideoFeatureFromXML(Context context, boolean zteLight) {
        // VideoFeature.init must run before any of the GetFeature lookups below.
        VideoFeature.init(context);
        VIDEO_FEATURE_TD_DIFF = VideoFeature.GetFeature("TD_DIFF");
        VIDEO_FEATURE_MTK = VideoFeature.GetFeature("MTK");
        VIDEO_FEATURE_ZOOM = VideoFeature.GetFeature("ZOOM");
        VIDEO_FEATURE_RESOURCE_SMALL = VideoFeature.GetFeature("RESOURCE_SMALL");
        VIDEO_FEATRUE_RESOURCE_MIDDLE = VideoFeature.GetFeature("RESOURCE_MIDDLE");
        VIDEO_FEATURE_RESOURCE_LARGE = VideoFeature.GetFeature("RESOURCE_LARGE");
        VIDEO_ZTELIGHT_THEME = zteLight;
    }

    public static boolean isThemeZTELight() {
        return Utils.isThemeZTELight();
    }

    public static void setCursorOrder(int order) {
        sCursorOrder = order;
    }

    public static int getIntPref(Context context, String name, int def) {
        return Utils.getIntPref(context, name, def);
    }

    public static void setIntPref(Context context, String name, int value) {
        Utils.setIntPref(context, name, value);
    }

    /**
     * Only cursors made here are registered. The weak keys let a cursor drop out of the map once
     * nothing else refers to it.
     */
    public static Cursor MakeAllCursor(Activity a) {
        Cursor c = VideoCursor.getCursor(a, sCursorOrder);
        if (c != null) {
            sAllCursors.put(c, Boolean.TRUE);
        }
        return c;
    }

    public static Cursor MakeRecentlyCursor(Activity a) {
        // DATE_ADDED is stored in seconds, so the clock is divided by 1000 before the
        // 604800-second window is subtracted. A video added exactly at the cutoff still matches.
        long since = System.currentTimeMillis() / 1000 - RECENTLY_SECONDS;
        return VideoCursor.query(a, MediaStore.Video.Media.DATE_ADDED + " >= ?",
                new String[] { String.valueOf(since) }, sCursorOrder);
    }

    public static Cursor MakeCameraCursor(Activity a) {
        // The LIKE pattern matches any path that contains a DCIM/Camera folder, at any depth.
        return VideoCursor.query(a, MediaStore.Video.Media.DATA + " LIKE ?",
                new String[] { "%/DCIM/Camera/%" }, sCursorOrder);
    }

    public static Cursor MakeSearchCursor(Activity a, String query) {
        return VideoCursor.makeSearchCursorFolder(a, query, null, sCursorOrder);
    }

    /**
     * Plays the row the cursor sits on. Rows of the All tab are played in list mode, so the
     * player can move to the previous and next video of the same list.
     */
    public static void playVideo(Activity a, Cursor c) {
        // A null cursor is ignored. Otherwise c must sit on a row that has the _ID, MIME_TYPE and
        // TITLE columns, because getColumnIndexOrThrow throws IllegalArgumentException when one is
        // missing.
        if (c == null) {
            return;
        }
        if (sAllCursors.containsKey(c)) {
            MovieUtils.startPlayMovieFromList(a, c, sCursorOrder, null);
            return;
        }
        // Rows from other tabs open alone. The content Uri is built from the row id and typed with
        // the row's MIME type, and listmode false keeps the player on this one video.
        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        Intent intent = new Intent(a, MovieActivity.class);
        intent.setDataAndType(ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
        intent.putExtra("videotitleid", id);
        intent.putExtra("videotitledisplay",
                c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
        intent.putExtra("listmode", false);
        a.startActivity(intent);
    }

    public static void shareVideo(Activity a, Cursor c) {
        // Expects a non-null cursor positioned on a row; only the row id is passed on.
        PopMenuOperation.getInstance(a).shareItem(a,
                c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
    }

    public static void videoInfo(Activity a, Cursor c) {
        PopMenuOperation.getInstance(a).videoInfo(a,
                c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
    }

    public static boolean isValidFilename(String name) {
        return Utils.isValidFilename(name);
    }

    public static int getScreenOrientation(Activity a) {
        return Utils.getScreenOrientation(a);
    }

    public static void openHistoryItems(Activity a) {
        a.startActivity(new Intent(a, HistoryActivity.class));
    }

    public static void openVideoSettingPage(Activity a) {
        a.startActivity(new Intent(a, VideoParamSettingPage.class));
    }

    public static void clearHistoryItems(boolean clear, Context context) {
        // Nothing happens unless clear is true. commit writes the cleared preferences
        // synchronously.
        if (!clear) {
            return;
        }
        // The history file holds only the url0..url29 entries.
        context.getSharedPreferences("history_preference", 0).edit().clear().commit();
    }

    public static ShareActionProvider initializeShareActionProvider(Menu menu) {
        // Returns the provider of the first item that has a ShareActionProvider, or null when no
        // item has one.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getActionProvider() instanceof ShareActionProvider) {
                return (ShareActionProvider) menu.getItem(i).getActionProvider();
            }
        }
        return null;
    }

    public static String formatDuration(Context context, int sec) {
        return Utils.formatDuration(context, sec);
    }

    public static boolean onGotoSearchRequested(Activity a) {
        return MovieUtils.onGotoSearchRequested(a);
    }

    public static int getSystemScreenBrightness(Activity a) {
        // The flag is copied after the call, so it matches the brightness just read.
        int brightness = MovieUtils.getSystemScreenBrightness(a);
        SYSTEM_SCREENBRIGHTNESS_AUTOMODE = MovieUtils.SYSTEM_SCREENBRIGHTNESS_AUTOMODE;
        return brightness;
    }
}
