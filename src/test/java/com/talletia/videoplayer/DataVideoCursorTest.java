package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataVideoCursorTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        ctx = RuntimeEnvironment.getApplication();
    }

    private static List<String> titles(Cursor c) {
        List<String> l = new ArrayList<String>();
        while (c.moveToNext()) {
            l.add(c.getString(c.getColumnIndexOrThrow("title")));
        }
        c.close();
        return l;
    }

    private void set(int n, String title, long taken, long size, String mime) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("datetaken", taken);
        v.put("_size", size);
        v.put("mime_type", mime);
        ctx.getContentResolver().update(Host.uri(n), v, null, null);
    }

    @Test
    public void sortOrders() {
        set(0, "b", 3000, 10, "video/mp4");
        set(1, "A", 1000, 30, "video/3gpp");
        set(2, "c", 2000, 20, "video/webm");
        assertEquals(Arrays.asList("b", "c", "A"), titles(VideoCursor.getCursor(ctx, 0)));
        assertEquals(Arrays.asList("A", "b", "c"), titles(VideoCursor.getCursor(ctx, 1)));
        assertEquals(Arrays.asList("A", "c", "b"), titles(VideoCursor.getCursor(ctx, 2)));
        assertEquals(Arrays.asList("A", "b", "c"), titles(VideoCursor.getCursor(ctx, 3)));
        assertEquals(Arrays.asList("A", "c", "b"), titles(VideoCursor.getCursor(ctx, 4)));
    }

    @Test
    public void folderAndSearch() {
        Cursor all = VideoCursor.getFolderCursor(ctx, 1);
        all.moveToLast();
        String camera = all.getString(all.getColumnIndexOrThrow("bucket_id"));
        all.close();
        assertEquals(Arrays.asList("VID_20240512_093000"),
                titles(VideoCursor.getFolderPopupCursor(ctx, camera, 0)));
        assertEquals(Arrays.asList("City_Lights"),
                titles(VideoCursor.makeSearchCursorFolder(ctx, "ty_l", null, 0)));
        assertTrue(titles(VideoCursor.makeSearchCursorFolder(ctx, "City", camera, 0)).isEmpty());
    }

    @Test
    public void allTabPlaysInListModeOtherTabsSingly() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUtils.setCursorOrder(1);
        Cursor c = VideoUtils.MakeAllCursor(a);
        c.moveToPosition(1);
        VideoUtils.playVideo(a, c);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("listmode", false));
        assertEquals(1, i.getIntExtra("position", -1));
        assertEquals(1, i.getIntExtra("sortorder", -1));
        assertEquals(c.getString(c.getColumnIndexOrThrow("title")), i.getStringExtra("videotitledisplay"));

        Cursor cam = VideoUtils.MakeCameraCursor(a);
        assertEquals(1, cam.getCount());
        cam.moveToFirst();
        VideoUtils.playVideo(a, cam);
        i = shadowOf(a).getNextStartedActivity();
        assertFalse(i.getBooleanExtra("listmode", true));
        assertEquals(Host.uri(2), i.getData());
    }
}
