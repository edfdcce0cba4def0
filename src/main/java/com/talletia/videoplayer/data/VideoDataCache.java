/*
 * Holds one application-wide instance that reads saved playback positions through Bookmarker and
 * deletes videos. deleteVideo copies the id list, runs deleteRows on a new thread, then posts the
 * optional callback to the main looper. deleteRows first removes each matching file from disk,
 * then removes the provider rows under the same filter.
 */
package com.talletia.videoplayer.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.talletia.videoplayer.Bookmarker;

import java.io.File;
import java.util.ArrayList;

/**
 * Per-video data the browser screens share: the bookmark the player saved, and deletion of
 * video rows with their files.
 */
public class VideoDataCache {
    private static final String TAG = "Videoapp-VideoDataCache";
    private static VideoDataCache sInstance;
    private final Context mContext;
    /**
     * Bound to the main looper, so callbacks posted from the worker thread run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private VideoDataCache(Context context) {
        // Keeps the application context, so the singleton does not hold on to whichever activity
        // first asked for it.
        mContext = context.getApplicationContext();
    }

    public static synchronized VideoDataCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoDataCache(context);
        }
        return sInstance;
    }

    public Integer getBookmark(Uri uri) {
        return new Bookmarker(mContext).getBookmark(uri);
    }

    /**
     * Deletes, in the background, the video rows and files where column (_id or bucket_id) is
     * one of ids, then calls cb on the main thread.
     */
    public void deleteVideo(Context context, final ContentResolver cr, final TaskCallBack cb,
            final String column, ArrayList<Long> ids) {
        // Copied before the thread starts, so later changes the caller makes to ids do not reach
        // the worker.
        final ArrayList<Long> list = new ArrayList<Long>(ids);
        new Thread(new Runnable() {
            public void run() {
                deleteRows(cr, column, list);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            cb.taskCallback();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    public static int deleteRows(ContentResolver cr, String column, ArrayList<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        // One ? per id, so three ids give 'column IN (?,?,?)' with args {"4","9","12"}; the ids
        // are bound as arguments and never concatenated into the SQL.
        StringBuilder where = new StringBuilder(column).append(" IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        where.append(")");
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Paths are read before the rows are deleted, because once the rows are gone their DATA
        // column can no longer be looked up.
        Cursor c = cr.query(uri, new String[] { MediaStore.Video.Media.DATA },
                where.toString(), args, null);
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                // A failed file delete is only logged; the row is still removed below.
                if (path != null && !new File(path).delete()) {
                    Log.w(TAG, "cannot delete " + path);
                }
            }
            c.close();
        }
        // Returns how many rows the provider removed; a null or empty id list returns 0 before any
        // query.
        return cr.delete(uri, where.toString(), args);
    }
}
