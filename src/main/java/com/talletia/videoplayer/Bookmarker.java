package com.talletia.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Remembers where playback of each uri stopped. Positions within the first or last few seconds
 * are not kept, so such videos start from the beginning next time.
 */
public class Bookmarker {
    private static final String BOOKMARK_PREFS = "bookmark";
    private static final int MARGIN_MS = 3000;
    private final SharedPreferences mPrefs;

    public Bookmarker(Context context) {
        mPrefs = context.getSharedPreferences(BOOKMARK_PREFS, Context.MODE_PRIVATE);
    }

    public void setBookmark(Uri uri, int bookmark, int duration) {
        String key = uri.toString();
        if (bookmark < MARGIN_MS || (duration > 0 && bookmark > duration - MARGIN_MS)) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putInt(key, bookmark).apply();
        }
    }

    /** Returns the saved position in ms, or null when there is none. */
    public Integer getBookmark(Uri uri) {
        String key = uri.toString();
        return mPrefs.contains(key) ? mPrefs.getInt(key, 0) : null;
    }
}
