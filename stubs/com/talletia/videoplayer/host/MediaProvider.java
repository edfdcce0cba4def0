// Stands in for the platform media provider (authority "media"): MediaStore video, image and file rows on SQLite.
package com.talletia.videoplayer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.coremedia.iso.IsoFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    static final int IMAGE = 1, VIDEO = 3;
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path makes the database live in memory only, so its rows vanish with the process,
        // unlike the platform provider, which keeps them on disk.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, duration INTEGER, mime_type TEXT, media_type INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, artist TEXT, album TEXT,"
                + " width INTEGER, height INTEGER, resolution TEXT, description TEXT,"
                + " is_drm INTEGER DEFAULT 0)");
        return true;
    }

    /** Adds a row for a video file the way the media scanner fills it. */
    public Uri scan(File f) {
        ContentValues v = new ContentValues();
        String name = f.getName();
        v.put("_data", f.getAbsolutePath());
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("_size", f.length());
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        v.put("duration", durationOf(f));
        // Any name not ending in .3gp, .avi included, gets video/mp4 here, while the platform
        // scanner derives the type from the file; width, height and resolution are left empty.
        v.put("mime_type", name.toLowerCase(Locale.US).endsWith(".3gp") ? "video/3gpp" : "video/mp4");
        return insert(Uri.parse("content://media/external/video/media"), v);
    }

    static long durationOf(File f) {
        try (IsoFile iso = new IsoFile(f.getAbsolutePath())) {
            return iso.getMovieBox().getMovieHeaderBox().getDuration() * 1000
                    / iso.getMovieBox().getMovieHeaderBox().getTimescale();
        } catch (Exception e) {
            return 0;
        }
    }

    // content://media/<volume>/{video,images}/media[/<id>] or content://media/<volume>/file[/<id>]
    private static int mediaType(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        return kind.equals("video") ? VIDEO : kind.equals("images") ? IMAGE : 0;
    }

    private static String rowId(Uri uri) {
        List<String> s = uri.getPathSegments();
        String last = s.get(s.size() - 1);
        return last.matches("\\d+") ? last : null;
    }

    /**
     * The volume segment is never read, so every volume name reaches the same rows, unlike the
     * platform, which keeps internal and external apart.
     */
    private static String where(Uri uri, String selection) {
        StringBuilder w = new StringBuilder("1");
        if (mediaType(uri) != 0) w.append(" AND media_type = ?");
        if (rowId(uri) != null) w.append(" AND _id = ?");
        if (selection != null && selection.length() > 0) w.append(" AND (").append(selection).append(')');
        return w.toString();
    }

    // the values for where()'s parameters, then the caller's
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> a = new ArrayList<>();
        if (mediaType(uri) != 0) a.add(String.valueOf(mediaType(uri)));
        if (rowId(uri) != null) a.add(rowId(uri));
        if (selectionArgs != null) a.addAll(Arrays.asList(selectionArgs));
        return a.toArray(new String[0]);
    }

    private static void fill(ContentValues v) {
        String path = v.getAsString("_data");
        if (path == null) return;
        File f = new File(path);
        String parent = f.getParent();
        v.put("bucket_id", String.valueOf(parent.toLowerCase(Locale.ROOT).hashCode()));
        v.put("bucket_display_name", f.getParentFile().getName());
        if (!v.containsKey("_display_name")) v.put("_display_name", f.getName());
    }

    /**
     * No permission check is made here, unlike the platform provider.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("files");
        Cursor c = qb.query(mDb, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        if (rowId(uri) == null) return "vnd.android.cursor.dir/" + (mediaType(uri) == VIDEO ? "video" : "image");
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        fill(v);
        v.put("media_type", mediaType(uri));
        long id = mDb.insert("files", null, v);
        if (id < 0) return null;
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues v = new ContentValues(values);
        fill(v);
        int n = mDb.update("files", v, where(uri, selection), args(uri, selectionArgs));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // like the platform provider, a deleted row takes its file with it
        try (Cursor c = query(uri, new String[] {"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) new File(c.getString(0)).delete();
            }
        }
        int n = mDb.delete("files", where(uri, selection), args(uri, selectionArgs));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
