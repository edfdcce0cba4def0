/*
 * Keeps one process-wide CachedThumbnail: the first call builds a CachedMiniThumbnail and stores
 * the manager its getCachedManager returns, and every later call returns that stored object. Only
 * one DrawableStateListener is registered at a time, because each new listener replaces the
 * previous one.
 */
package com.talletia.videoplayer.data;

import android.content.ContentResolver;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * Singleton holder for the cached thumbnail manager.
 */

public class VideoThumbnailInstanceCached {
    private static final String TAG = "Videoapp-VideoThumbnailInstanceCached";
    private static CachedThumbnail mCachedManagerInstance;
    private static CachedThumbnail.DrawableStateListener mLastListener;

    public static CachedThumbnail getCachedManagerInstance(ContentResolver cr,
            DrmManagerClient drm, Bitmap videoThumbBitmap,
            Bitmap waterMark1Bitmap, Bitmap waterMark2Bitmap, CachedThumbnail.DrawableStateListener listener) {

        if (null == mCachedManagerInstance) {
            Log.d(TAG, "getInstance for first!");
            CachedThumbnail tb = new CachedMiniThumbnail(cr, drm, videoThumbBitmap, waterMark1Bitmap, waterMark2Bitmap);
            mCachedManagerInstance = tb.getCachedManager(cr, drm, videoThumbBitmap, waterMark1Bitmap, waterMark2Bitmap);
            mCachedManagerInstance.addListener(listener);
            mLastListener = listener;
        } else {
            Log.d(TAG, "getInstance but has exited");
            // Listeners are compared by reference, so passing the same listener again neither
            // removes nor re-adds it. Later calls ignore the resolver, DRM client and bitmap
            // arguments.
            if (mLastListener != listener) {
                mCachedManagerInstance.removeListener(mLastListener);
                mCachedManagerInstance.addListener(listener);
                mLastListener = listener;
            }
        }
        return mCachedManagerInstance;
    }

}
