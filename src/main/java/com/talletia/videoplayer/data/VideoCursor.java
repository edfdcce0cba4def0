/*
 * Builds media-provider video queries for the list, folder, folder-detail and search screens.
 * Every query goes through query, which fixes the column set, turns the sort code into an ORDER BY
 * clause and hands the rest to Utils.query. getCurrentDirName is a separate path helper that takes
 * no part in the queries.
 */
package com.talletia.videoplayer.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.talletia.videoplayer.util.Utils;

/**
 * Video queries of the media provider for the list, folder and search screens. Sort: 0 time
 * (newest first), 1 name, 2 size, 3 type, 4 time (oldest first).
 */
public class VideoCursor {

    /**
     * Columns that every cursor returned here carries, in this order.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN };

    /**
     * Any code other than 1 to 4, negative ones included, falls to the default of newest first by
     * DATE_TAKEN. The name sort ignores case, so 'beach' sorts before 'City'.
     */
    private static String getSortOrder(int sort) {
        switch (sort) {
        case 1:
            return MediaStore.Video.Media.TITLE + " COLLATE NOCASE ASC";
        case 2:
            return MediaStore.Video.Media.SIZE + " DESC";
        case 3:
            return MediaStore.Video.Media.MIME_TYPE + " ASC";
        case 4:
            return MediaStore.Video.Media.DATE_TAKEN + " ASC";
        default:
            return MediaStore.Video.Media.DATE_TAKEN + " DESC";
        }
    }

    public static Cursor query(Context context, String selection, String[] selectionArgs, int sort) {
        return Utils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection, selectionArgs, getSortOrder(sort));
    }

    public static Cursor getCursor(Context context, int sort) {
        return query(context, null, null, sort);
    }

    // every video row; the folder screen groups them by bucket itself
    public static Cursor getFolderCursor(Context context, int sort) {
        return query(context, null, null, sort);
    }

    public static Cursor getFolderPopupCursor(Context context, String bucketId, int sort) {
        return query(context, MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[] { bucketId }, sort);
    }

    public static Cursor makeSearchCursorFolder(Context context, String query, String bucketId, int sort) {
        String selection = MediaStore.Video.Media.TITLE + " LIKE ?";
        // The % on both sides makes a substring match, so 'sea' matches both 'Sea_Waves' and
        // 'Overseas'.
        String like = "%" + query + "%";
        // A null bucketId searches every folder; otherwise the same pattern is limited to one
        // bucket through a second bound argument.
        if (bucketId == null) {
            return query(context, selection, new String[] { like }, sort);
        }
        return query(context, selection + " AND " + MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[] { like, bucketId }, sort);
    }

    public static String getCurrentDirName(String path) {
        if (path == null) {
            return null;
        }
        // Cuts at the last slash: '/sdcard/Movies/a.mp4' gives '/sdcard/Movies'. A path with no
        // slash, or with its only slash at index 0 such as '/a.mp4', comes back unchanged.
        int end = path.lastIndexOf('/');
        return end > 0 ? path.substring(0, end) : path;
    }
}
