/*
 * Drives the video player under Robolectric: each test plays a URI, acts through the options menu
 * or the controller overlay, and checks the result in the stub media provider, in the started
 * intents or in the player's views. The menu helper opens the popup with the MENU key and reads
 * its item ids, so one call can both list the items and pick one; canClip builds on it. The clip
 * tests find the ClipBar among the overlay's children and reach its handles and buttons by reading
 * its private layout fields, then tapping or swiping on the parent at those points. A test that
 * changes a static flag or a feature entry puts it back in a finally block.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.control.VideoView;
import com.talletia.videoplayer.host.Host;
import com.talletia.videoplayer.util.MovieUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Screenshot, and the player's menu (delete, share, trim, settings, hand-offs), and the rules that refuse them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest extends MovieTestBase {
    @Before
    public void setUp() throws Exception {
        // Background AsyncTask work runs inline on the calling thread, so a screenshot or trim
        // saved in the background has finished before the test's next idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // settings.Features looks the storage up once per process; each test has a new storage.
        ReflectionHelpers.setStaticField(com.talletia.videoplayer.settings.Features.class, "SDCARD_CHECKED", false);
        // Both flags are cleared: clearing only one would keep the other storage's answer from an
        // earlier test.
        ReflectionHelpers.setStaticField(com.talletia.videoplayer.settings.Features.class, "VIRTUAL_SDCARD_CHECKED", false);
    }

    /** Plays uri and idles a second in all, as a stream needs to get ready. */
    private MovieActivity play(Uri uri) {
        MovieActivity a = play(view(uri));
        idleMs(900);
        return a;
    }

    /**
     * The stub provider ANDs this selection with the media type taken from the table URI, so
     * images and videos never mix; the LIKE keeps only output written under a video_edit folder.
     */
    private Cursor rows(Uri table) {
        return ctx.getContentResolver().query(table, new String[] { "_data" },
                "_data LIKE ?", new String[] { "%/video_edit/%" }, null);
    }

    /** A video of `repeats` times Sea_Waves (2 s each), registered like the shipped ones. */
    private Uri addVideo(String name, int repeats) throws Exception {
        // The first track of Sea_Waves is the source for every part.
        Track src = MovieCreator.build(new File(Host.sdcard, Host.VIDEOS[0]).getPath()).getTracks().get(0);
        Track[] parts = new Track[repeats];
        // Every slot holds the same track, and AppendTrack joins their samples end to end; for
        // example, 6 repeats give a 12 s video, long enough for clipping.
        java.util.Arrays.fill(parts, src);
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(parts));
        File f = new File(Host.sdcard, "Movies/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Container c = new DefaultMp4Builder().build(movie);
            c.writeContainer(out.getChannel());
        }
        // The stub provider adds the row, reading the duration from the file's movie header.
        Uri uri = Host.provider.scan(f);
        // The length is set by hand as repeats × 2000 ms (6 gives 12000) and registered under both
        // the row URI and the file path, so the shadow player knows the video whichever form the
        // app opens.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(repeats * 2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, uri), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
        return uri;
    }

    /** Opens the player's menu with the MENU key, picks item `pick` if it is listed, and returns the listed ids. */
    private static List<Integer> menu(MovieActivity a, int pick) {
        View decor = a.getWindow().getDecorView();
        // A down and an up event together make one full MENU press.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The popup is taken to be the window added last, with a ListView as its first child.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        ListView list = (ListView) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((MenuItem) list.getItemAtPosition(i)).getItemId());
        // Resource ids are never 0, so menu(a, 0) only lists the items and clicks nothing.
        if (ids.contains(pick)) shadowOf(list).performItemClick(ids.indexOf(pick));
        // Runs the click's posted work before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    private boolean canClip(MovieActivity a) {
        return menu(a, 0).contains(R.id.play_menu_clip);
    }

    @Test
    public void screenshotWritesPngAndImageRow() {
        // The first video is given a length of 3600000 ms, an hour, so a seek to 40 minutes is in
        // range.
        media(Host.uri(0), 3600000, 0);
        MovieActivity a = play(Host.uri(0));
        VideoView vv = a.findViewById(R.id.surface_view);
        // 40 × 60000 = 2400000 ms, which is 2400000000 µs, above Integer.MAX_VALUE (2147483647).
        vv.seekTo(40 * 60000); // past 35.8 min, where the time in microseconds leaves int
        idleMs(100);
        // The frame is keyed at the player's position in microseconds, computed as a long, so the
        // retriever returns a bitmap only if the app asks for that same time without overflowing.
        ShadowMediaMetadataRetriever.addFrame(new File(Host.sdcard, Host.VIDEOS[0]).getPath(),
                vv.getCurrentPosition() * 1000L, Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
        a.doScreenShot();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertTrue(c.moveToFirst());
        File png = new File(c.getString(0));
        // Four digits, then five groups of two, joined by dashes.
        assertTrue(png.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.png"));
        assertEquals("video_edit", png.getParentFile().getName());
        assertTrue(png.length() > 0);
        assertTrue(text(a.getPlayer().getController(), "/").endsWith(a.getString(R.string.saved)));
    }

    @Test
    public void screenshotRefusedForStream() {
        Uri uri = Uri.parse("http://example.com/live.mp4");
        media(uri, 60000, 0);
        MovieControllerOverlay c = play(uri).getPlayer().getController();
        c.show();
        // The lock view being shown proves the bar is up, so the missing camera button is a
        // refusal and not a hidden bar.
        assertTrue(c.findViewById(R.id.popup_lock_view).isShown()); // the title bar is up
        assertFalse(c.findViewById(R.id.popup_camera_view).isShown());
    }

    /** A finger on the player drags the handle whose left edge is at field `handle` to x (bar coordinates). */
    private static void drag(ClipBar bar, String handle, int x) {
        // Five pixels inside the handle's top and left edges, so the touch lands on it; bar
        // coordinates become parent coordinates by adding the bar's own left and top.
        int y = bar.getTop() + (int) ReflectionHelpers.getField(bar, "leftScrubberTop") + 5;
        int from = (int) ReflectionHelpers.getField(bar, handle) + 5;
        swipe((View) bar.getParent(), bar.getLeft() + from, y, bar.getLeft() + x, y);
    }

    /** A finger on the player taps the bar's button whose left edge is at field `button`. */
    private static void press(ClipBar bar, String button) {
        // Same offsets as drag, inside the button's top-left corner.
        tap((View) bar.getParent(), bar.getLeft() + (int) ReflectionHelpers.getField(bar, button) + 5,
                bar.getTop() + (int) ReflectionHelpers.getField(bar, "buttonTop") + 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trimBarSavesShorterMp4AndVideoRow() throws Exception {
        MovieActivity a = play(addVideo("Long.mp4", 6));
        MovieControllerOverlay c = a.getPlayer().getController();
        menu(a, R.id.play_menu_clip);
        idleMs(100);
        // If several ClipBar children exist, the last one is kept.
        ClipBar bar = null;
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof ClipBar) bar = (ClipBar) c.getChildAt(i);
        }
        // The normal time bar is hidden while the clip bar is up.
        assertEquals(View.GONE, c.mTimeBar.getVisibility());
        Rect p = ReflectionHelpers.getField(bar, "progressBar");
        // On the 12 s video the handles end near 9000 ms and 3000 ms, a clip of about 6 s.
        drag(bar, "rightScrubberLeft", p.left + p.width() * 3 / 4);
        drag(bar, "leftScrubberLeft", p.left + p.width() / 4);
        press(bar, "buttonLeft1"); // Play: the clip plays from its start
        VideoView vv = a.findViewById(R.id.surface_view);
        int begin = ReflectionHelpers.getField(bar, "beginTime");
        // Playback must start at the clip's begin time, with up to 500 ms of slack for the play
        // that has already happened.
        assertTrue(vv.isPlaying() && vv.getCurrentPosition() >= begin && vv.getCurrentPosition() < begin + 500);
        press(bar, "buttonLeft3"); // back to the handles
        press(bar, "buttonLeft2"); // OK
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoUtils.TRIM_SUCCESS);
        assertEquals(null, bar.getParent()); // onExitclip gave the controls back
        assertEquals(View.VISIBLE, c.mTimeBar.getVisibility());
        Cursor row = rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertTrue(row.moveToFirst());
        File clip = new File(row.getString(0));
        // The first clip of Long.mp4 gets the suffix _01.
        assertEquals("Long_01.mp4", clip.getName());
        Track t = MovieCreator.build(clip.getPath()).getTracks().get(0);
        double seconds = (double) t.getDuration() / t.getTrackMetaData().getTimescale();
        // The bounds allow for the cut snapping to key frames rather than landing exactly on 6 s.
        assertTrue(seconds >= 5 && seconds < 12);
        // Sample numbers in MP4 start at 1, so a first sync sample of 1 means the very first
        // sample is a key frame.
        assertEquals(1, t.getSyncSamples()[0]); // starts on a key frame, so it plays
    }

    @Test
    public void rightHandleStaysPastThePreviewPointOfALongFilm() {
        // 4 × 3600000 = 14400000 ms, four hours.
        media(Host.uri(0), 4 * 3600000, 0);
        MovieActivity a = play(Host.uri(0));
        MovieControllerOverlay c = a.getPlayer().getController();
        menu(a, R.id.play_menu_clip);
        ClipBar bar = null;
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof ClipBar) bar = (ClipBar) c.getChildAt(i);
        }
        Rect p = ReflectionHelpers.getField(bar, "progressBar");
        press(bar, "buttonLeft1"); // Play: the preview and its scrubber
        int y = bar.getTop() + (int) ReflectionHelpers.getField(bar, "scrubberTop") + 5;
        int from = bar.getLeft() + (int) ReflectionHelpers.getField(bar, "scrubberLeft") + 5;
        // The preview scrubber is dragged to nine tenths of the bar, about 12960000 ms on this
        // film.
        swipe(c, from, y, bar.getLeft() + p.left + p.width() * 9 / 10, y);
        idleMs(1000);
        press(bar, "buttonLeft3"); // back to the handles, paused there
        int point = ReflectionHelpers.getField(bar, "currentTime");
        // The right handle is dragged to the middle, about two hours, which lies before the
        // preview point.
        drag(bar, "rightScrubberLeft", p.left + p.width() / 2);
        // endTime must still equal the preview point, within the time one pixel covers: 14400000 /
        // width, for example 36000 ms on a 400-pixel bar.
        assertEquals(point, (int) ReflectionHelpers.getField(bar, "endTime"), 4 * 3600000 / p.width());
    }

    @Test
    public void clipOnlyForLocalVideosOfTenSecondsOrMore() throws Exception {
        Uri longVideo = addVideo("Long.mp4", 6);
        assertTrue(canClip(play(longVideo)));
        // Sea_Waves alone lasts 2 s, under the ten-second minimum.
        assertFalse(canClip(play(Host.uri(0))));
        // The stub provider still records this file as video/mp4, so only its extension differs
        // from Long.mp4.
        assertFalse(canClip(play(addVideo("Long.avi", 6))));
        Uri shared = Uri.parse("content://com.example.files/video/7"); // no file path to trim
        media(shared, 12000, 0);
        assertFalse(canClip(play(shared)));
        assertFalse(canClip(play(view(longVideo)
                .putExtra("appname", "Mms")))); // an attachment
        Map<String, String> features = ReflectionHelpers.getStaticField(VideoFeature.class, "featureMap");
        // The feature map is static, so the entry is removed in finally and no later test inherits
        // it.
        features.put("NO_CLIP", "true");
        try {
            assertFalse(canClip(play(longVideo)));
        } finally {
            features.remove("NO_CLIP");
        }
    }

    @Test
    public void streamOffersNoDeleteShareOrClip() {
        Uri stream = Uri.parse("http://example.com/long.mp4");
        media(stream, 60000, 0);
        // A stream's menu must hold exactly one item, settings.
        assertEquals(Arrays.asList(R.id.play_menu_settings), menu(play(stream), 0));
    }

    @Test
    public void dolbySrsAndWebSearchHandOffsStartWhereTheirAppIsThere() {
        MovieActivity plain = play(Host.uri(0));
        assertEquals(View.GONE, plain.getPlayer().getController().findViewById(R.id.popup_dolby_view).getVisibility());
        List<Integer> shown = menu(plain, 0);
        // Without the Dolby and SRS packages installed and without the TD flag, neither hand-off
        // is offered.
        assertFalse(shown.contains(R.id.play_menu_srssettings) || shown.contains(R.id.play_menu_goto));

        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        // Each pair names a package and the action its Main activity must answer.
        for (String[] app : new String[][] { { "com.android.DolbyMobile", "android.intent.doblymobile.moviecontrol" },
                { "com.android.srssetting", "android.intent.action.srsvideo" } }) {
            ComponentName cn = new ComponentName(app[0], app[0] + ".Main");
            pm.addActivityIfNotPresent(cn);
            pm.addIntentFilterForActivity(cn, new IntentFilter(app[1]));
        }
        // The package check must run after the activities are registered; supportDolby, which is
        // cleared in finally, holds its result.
        MovieUtils.checkDolbyPackage(ctx);
        VideoUtils.VIDEO_FEATURE_TD_DIFF = true; // the web search item is for TD builds
        try {
            MovieActivity a = play(Host.uri(0));
            View dolby = a.getPlayer().getController().findViewById(R.id.popup_dolby_view);
            assertEquals(View.VISIBLE, dolby.getVisibility());
            dolby.performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals("android.intent.doblymobile.moviecontrol", i.getAction());
            assertEquals("Category_Video", i.getStringExtra("Category_Id"));
            menu(a, R.id.play_menu_srssettings);
            assertEquals("android.intent.action.srsvideo", shadowOf(a).getNextStartedActivity().getAction());
            menu(a, R.id.play_menu_goto);
            i = shadowOf(a).getNextStartedActivity();
            assertEquals("android.search.action.GLOBAL_SEARCH", i.getAction());
            assertEquals("qsb.corpus://web", i.getDataString());
        } finally {
            // Both values are static, so they are reset here to keep them out of other tests.
            MovieUtils.supportDolby = false;
            VideoUtils.VIDEO_FEATURE_TD_DIFF = false;
        }
    }

    @Test
    public void deleteRemovesFileAndRowAndFinishes() {
        MovieActivity a = play(Host.uri(0));
        menu(a, R.id.play_menu_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The stub provider also deletes a row's file, so the file check holds whether the app or
        // the provider removed it.
        assertFalse(ctx.getContentResolver().query(Host.uri(0), null, null, null, null).moveToFirst());
        assertFalse(new File(Host.sdcard, Host.VIDEOS[0]).exists());
    }

    @Test
    public void shareStartsChooserWithTheVideo() {
        MovieActivity a = play(Host.uri(0));
        menu(a, R.id.play_menu_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The shared stream is the media row URI, not a file URI.
        assertEquals(Host.uri(0), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void settingsOpenFromTheMenu() {
        MovieActivity a = play(Host.uri(0));
        menu(a, R.id.play_menu_settings);
        assertEquals(MovieSettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
