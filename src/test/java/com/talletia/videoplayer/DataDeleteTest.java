package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.talletia.videoplayer.data.CachedThumbnail;
import com.talletia.videoplayer.data.TaskCallBack;
import com.talletia.videoplayer.data.VideoDataCache;
import com.talletia.videoplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataDeleteTest {
    private Context ctx;
    private final AtomicReference<Thread> called = new AtomicReference<Thread>();
    private final TaskCallBack cb = new TaskCallBack() {
        public void taskCallback() {
            called.set(Thread.currentThread());
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        ctx = RuntimeEnvironment.getApplication();
    }

    private void waitForCallback() throws InterruptedException {
        for (int i = 0; i < 200 && called.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), called.get());
    }

    private int rows() {
        return ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount();
    }

    @Test
    public void deleteItemsRemovesRowsAndFilesThenCallsBack() throws Exception {
        new DeleteItems(ctx.getContentResolver(), cb).execute(new ArrayList<Long>(Arrays.asList(
                ContentUris.parseId(Host.uri(0)), ContentUris.parseId(Host.uri(1)))));
        waitForCallback();
        assertEquals(1, rows());
        assertFalse(new File(Host.sdcard, Host.VIDEOS[0]).exists());
        assertTrue(new File(Host.sdcard, Host.VIDEOS[2]).exists());
    }

    @Test
    public void deleteVideoByBucket() throws Exception {
        android.database.Cursor c = ctx.getContentResolver().query(Host.uri(2), null, null, null, null);
        c.moveToFirst();
        long bucket = Long.parseLong(c.getString(c.getColumnIndexOrThrow("bucket_id")));
        VideoDataCache.getInstance(ctx).deleteVideo(ctx, ctx.getContentResolver(), cb, "bucket_id",
                new ArrayList<Long>(Arrays.asList(bucket)));
        waitForCallback();
        assertEquals(2, rows());
        assertFalse(new File(Host.sdcard, Host.VIDEOS[2]).exists());
    }

    @Test
    public void thumbnailLoadsInBackgroundAndListenersHearOnMainThread() throws Exception {
        final Bitmap def = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        final Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        final AtomicReference<Thread> loader = new AtomicReference<Thread>();
        CachedThumbnail cache = new CachedThumbnail(ctx.getContentResolver(), null, def, def, null) {
            protected Bitmap getThumbnail(long id) {
                loader.set(Thread.currentThread());
                return thumb;
            }
            public CachedThumbnail getCachedManager(ContentResolver cr, android.drm.DrmManagerClient d,
                    Bitmap a, Bitmap b, Bitmap c) {
                return this;
            }
            public void releaseCachedManager() {
            }
        };
        cache.addListener(new CachedThumbnail.DrawableStateListener() {
            public void onChanged(long rowId, int type, Bitmap bmp) {
                assertSame(thumb, bmp);
                cb.taskCallback();
            }
        });
        assertSame(def, cache.getCachedPreview(7, -1, false, true));
        waitForCallback();
        assertFalse(loader.get() == Looper.getMainLooper().getThread());
        assertSame(thumb, cache.getCachedPreview(7, -1, false, true));
    }
}
