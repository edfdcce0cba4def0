/*
 * Answers whether a video is DRM protected and marks thumbnails of protected videos. Path checks
 * hand a file path and a guessed MIME type to the platform DrmManagerClient, which the singleton's
 * constructor creates once; the Uri and media-id overloads reduce to that path check. The two
 * other checks read the is_drm column of the media store's files table instead of asking the DRM
 * framework.
 */
package com.talletia.videoplayer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.talletia.videoplayer.VideoUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ZteDrm {
    private static final String TAG = "Videoapp-ZteDrm";
    /**
     * Built once by getInstance; contexts passed on later calls are ignored.
     */
    private static ZteDrm mZtedrm = null;
    private Context mContext;
    private DrmManagerClient drmClient = null;

    private static final String IS_DRM =  "is_drm";

    private ZteDrm(Context context) {
        Log.d(TAG, "init zte drm");
        mContext = context;
        if (null == drmClient) {
            drmClient = new DrmManagerClient(mContext);
        }
    }

    public static ZteDrm getInstance(Context context) {
        if (mZtedrm == null) {
            mZtedrm = new ZteDrm(context);
        }
        return mZtedrm;
    }

    // get the verify path; with the MTK flag an email attachment keeps its whole Uri string
    public static String getVerifyPath(Context context, Uri uri) {
        if (VideoUtils.VIDEO_FEATURE_MTK
                && uri.toString().startsWith("content://com.android.email")) {
            return uri.toString();
        }
        return Utils.getVerifyPath(context, uri);
    }

    public boolean isDrm(String verifyPath) {
        boolean bDrm = false;
        if (null == verifyPath) {
            return bDrm;
        }
        String mimetype = "video/3gp";
        // .wmv or .wma anywhere in the string switches the type, so /x/clip.wma.mp4 is checked as
        // video/wmv; everything else is checked as video/3gp.
        if (verifyPath.contains(".wmv") || verifyPath.contains(".wma")) {
            mimetype = "video/wmv";
        }
        bDrm = drmClient.canHandle(verifyPath, mimetype);
        if (bDrm) {
            Log.d(TAG, "It is a DRM file!");
        }
        return bDrm;
    }

    // Returns true if the file is DRM, else false
    public boolean isDrm(Uri uri) {
        // Calls Utils.getVerifyPath directly, so the email-Uri case of the static getVerifyPath
        // above does not apply here.
        String verifyPath = Utils.getVerifyPath(mContext, uri);
        boolean bDrm = isDrm(verifyPath);
        return bDrm;
    }

    // Returns true if the file is DRM protected, else false
    public boolean IsDrm(long _id) {
        // Builds the external video Uri for this media id, appending the id as the last path
        // segment, e.g. id 42 ends in /video/media/42.
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _id);
        boolean bDrm = isDrm(uri);
        return bDrm;
    }

    // Attach drm label to a bitmap, returns the new bitmap after attached
    public Bitmap attachedDRMLabel(Bitmap bitmap, Bitmap drmbitmap, long _id){
        if (IsDrm(_id)) {
            // Draws onto a new ARGB_8888 bitmap so the input is left untouched; a non-DRM id
            // returns the input bitmap itself.
            Bitmap bmOverlay = Bitmap.createBitmap(
                    bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Centres the label: a 200x100 frame with a 40x40 label places it at (80, 30); a label
            // larger than the frame gets negative offsets and is clipped.
            canvas.drawBitmap(drmbitmap,
                    (bitmap.getWidth() - drmbitmap.getWidth()) / 2,
                    (bitmap.getHeight() - drmbitmap.getHeight()) / 2,
                    null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return bmOverlay;
        } else {
            return bitmap;
        }
    }

    // Returns true if the DRM value of Database is 1, else false
    public boolean checkIsDRMfromFilesResolver(long id){
        Uri uri = MediaStore.Files.getContentUri("external");
        // The selection is built by concatenating the numeric id, e.g. _id = 42, with no selection
        // arguments.
        String filesID = new String(MediaStore.Files.FileColumns._ID + " = " + id);
        int drmValue = -1;

        Cursor cur = null;
        ContentResolver resolver = mContext.getContentResolver();
        String[] cols = new String[] { IS_DRM };
        try {
            cur = resolver.query(uri, cols, filesID, null, null);
            if (cur != null) {
                // If no row matches, moveToFirst fails, the read throws, the catch leaves drmValue
                // at -1 and the method returns false.
                cur.moveToFirst();
                int columnIndex = cur.getColumnIndexOrThrow(IS_DRM);
                drmValue = (int)cur.getLong(columnIndex);
            }
        } catch (Exception e) {
            Log.d(TAG, "check drm :Exception" + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return (drmValue == 1);
    }

    // Returns true if drm file in the ids array, else false
    public static boolean hasProtectedFiles(Context context, ArrayList<Long> ids) {
        boolean bDrm = false;

        Uri uri = MediaStore.Files.getContentUri("external");
        String[] cols = new String[] { MediaStore.Files.FileColumns._ID };

        // Collects the ids of all rows marked is_drm = 1, then counts how many of the given ids
        // are among them; DRM ids {3, 7} and input [1, 7] give a count of 1 and true, while a null
        // cursor or an empty id list gives false.
        HashSet<Long> set = new HashSet<Long>();
        Cursor cur = context.getContentResolver().query(
                uri,
                cols,
                "is_drm = 1",
                null,
                null);
        if (cur != null) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                set.add(cur.getLong(
                        cur.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                cur.moveToNext();
            }

            int num = 0;
            for (int i = 0; i < ids.size(); i++) {
                if (set.contains(ids.get(i))) {
                    num++;
                }
            }

            if (null != cur && !cur.isClosed()) {
                cur.close();
            }
            if (num != 0) {
                bDrm = true;
            }
        }
        return bDrm;
    }
}
