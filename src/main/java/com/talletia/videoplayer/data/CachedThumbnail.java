/*
 * Keeps video thumbnails by row id in an LRU cache and fills the cache in the background.
 * getCachedPreview answers at once from the cache or with the default bitmap. When asked to load,
 * it queues the row on a single loader thread shared by all instances, where loadThumbnail takes
 * the bitmap from the subclass's getThumbnail and stamps the lock icon on DRM files. deliver then
 * runs on the main thread, stores the result under the lock and notifies the listeners. mLoading
 * prevents duplicate loads, and mMissing prevents repeated attempts for rows that gave no
 * thumbnail.
 */
package com.talletia.videoplayer.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video thumbnails by row id, loaded one at a time in the background. Listeners hear of each
 * finished thumbnail on the main thread, after it is in the cache.
 */
public abstract class CachedThumbnail {
    private static final String TAG = "Videoapp-CachedThumbnail";
    /**
     * One thread serves every instance, so thumbnails load one after another in request order.
     */
    private static final ExecutorService sLoader = Executors.newSingleThreadExecutor();

    public interface DrawableStateListener {
        void onChanged(long rowId, int type, Bitmap bmp);
    }

    protected ContentResolver mCr;
    protected DrmManagerClient mDrmClient;
    protected Bitmap mDefaultBitmap;
    protected Bitmap mIconBitmap;
    protected Bitmap mLockIconBitmap;

    /**
     * Holds up to 200 thumbnails, counted by entry because sizeOf is not overridden.
     */
    private final LruCache<Long, Bitmap> mPreviews = new LruCache<Long, Bitmap>(200);
    // ids being loaded, and ids that have no thumbnail (not asked again until cleared)
    private final HashSet<Long> mLoading = new HashSet<Long>();
    private final HashSet<Long> mMissing = new HashSet<Long>();
    private final ArrayList<DrawableStateListener> mListeners = new ArrayList<DrawableStateListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CachedThumbnail(ContentResolver cr, DrmManagerClient drmClient,
            Bitmap defaultBitmap, Bitmap iconBitmap, Bitmap lockIconBitmap) {
        mCr = cr;
        mDrmClient = drmClient;
        mDefaultBitmap = defaultBitmap;
        mIconBitmap = iconBitmap;
        mLockIconBitmap = lockIconBitmap;
    }

    protected abstract Bitmap getThumbnail(long id);

    public abstract CachedThumbnail getCachedManager(ContentResolver cr, DrmManagerClient drmClient,
            Bitmap defaultBitmap, Bitmap iconBitmap, Bitmap lockIconBitmap);

    public abstract void releaseCachedManager();

    public synchronized void addListener(DrawableStateListener listener) {
        // A listener that is already registered is not added twice, so it hears about each
        // thumbnail once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(DrawableStateListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void clearCachedPreview() {
        mPreviews.evictAll();
        // Forgetting the missing ids lets rows without a thumbnail be tried again. Loads already
        // in flight still land in the cache afterwards.
        mMissing.clear();
    }

    /**
     * Returns the cached thumbnail of the row, else the default bitmap; with load set, a missing
     * thumbnail is loaded in the background and the listeners are told when it is ready.
     */
    public synchronized Bitmap getCachedPreview(long id, long version, boolean fullSize, boolean load) {
        Bitmap bmp = mPreviews.get(id);
        if (bmp != null) {
            return bmp;
        }
        // mLoading.add returns false while the id is queued, so repeated calls during a load queue
        // only one task.
        if (load && !mMissing.contains(id) && mLoading.add(id)) {
            final long rowId = id;
            sLoader.execute(new Runnable() {
                public void run() {
                    final Bitmap thumb = loadThumbnail(rowId);
                    mHandler.post(new Runnable() {
                        public void run() {
                            deliver(rowId, thumb);
                        }
                    });
                }
            });
        }
        return mDefaultBitmap;
    }

    private Bitmap loadThumbnail(long id) {
        try {
            Bitmap bmp = getThumbnail(id);
            // The lock icon is drawn into the bottom-right corner of a copy, so the bitmap from
            // getThumbnail is not drawn on.
            if (bmp != null && mLockIconBitmap != null && isDrm(id)) {
                Bitmap overlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(overlay);
                canvas.drawBitmap(bmp, 0, 0, null);
                canvas.drawBitmap(mLockIconBitmap, bmp.getWidth() - mLockIconBitmap.getWidth(),
                        bmp.getHeight() - mLockIconBitmap.getHeight(), null);
                bmp = overlay;
            }
            return bmp;
        } catch (Throwable t) {
            Log.w(TAG, "thumbnail of " + id + " failed", t);
            return null;
        }
    }

    private boolean isDrm(long id) {
        if (mDrmClient == null) {
            return false;
        }
        String path = null;
        Cursor c = mCr.query(ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                new String[] { MediaStore.Video.Media.DATA }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
            c.close();
        }
        // canHandle is asked with a fixed 3GP MIME type, whatever the file's real type is.
        return path != null && mDrmClient.canHandle(path, "video/3gp");
    }

    private void deliver(long id, Bitmap bmp) {
        ArrayList<DrawableStateListener> listeners;
        // The listeners are copied under the lock and called outside it, so a listener that adds
        // or removes listeners does not disturb the loop.
        synchronized (this) {
            mLoading.remove(id);
            if (bmp == null) {
                mMissing.add(id);
                return;
            }
            mPreviews.put(id, bmp);
            listeners = new ArrayList<DrawableStateListener>(mListeners);
        }
        for (DrawableStateListener l : listeners) {
            l.onChanged(id, 0, bmp);
        }
    }
}
