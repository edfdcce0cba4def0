package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ShareActionProvider;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.talletia.videoplayer.control.VideoView;
import com.talletia.videoplayer.data.ScreenLock;
import com.talletia.videoplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Screenshot and trim from the full-screen player, and the rules that refuse them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("show_tips", 1).commit();
        ScreenLock.setmScreenLocked(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // settings.Features looks the storage up once per process; each test has a new storage.
        ReflectionHelpers.setStaticField(com.talletia.videoplayer.settings.Features.class, "SDCARD_CHECKED", false);
        ReflectionHelpers.setStaticField(com.talletia.videoplayer.settings.Features.class, "VIRTUAL_SDCARD_CHECKED", false);
    }

    private MovieActivity play(Uri uri) {
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class,
                new Intent(Intent.ACTION_VIEW, uri, ctx, MovieActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private Cursor rows(Uri table) {
        return ctx.getContentResolver().query(table, new String[] { "_data" },
                "_data LIKE ?", new String[] { "%/video_edit/%" }, null);
    }

    /** A video of `repeats` times Sea_Waves (2 s each), registered like the shipped ones. */
    private Uri addVideo(String name, int repeats) throws Exception {
        Track src = MovieCreator.build(new File(Host.sdcard, Host.VIDEOS[0]).getPath()).getTracks().get(0);
        Track[] parts = new Track[repeats];
        java.util.Arrays.fill(parts, src);
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(parts));
        File f = new File(Host.sdcard, "Movies/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Container c = new DefaultMp4Builder().build(movie);
            c.writeContainer(out.getChannel());
        }
        Uri uri = Host.provider.scan(f);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(repeats * 2000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, uri), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
        return uri;
    }

    private boolean canClip(MovieActivity a) {
        a.getPlayer().getController().show(); // the length rule is applied while the controls show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ReflectionHelpers.getField(a.getPlayer().getController(), "mCanClip");
    }

    @Test
    public void screenshotWritesPngAndImageRow() {
        MovieActivity a = play(Host.uri(0));
        VideoView vv = a.findViewById(R.id.surface_view);
        ShadowMediaMetadataRetriever.addFrame(new File(Host.sdcard, Host.VIDEOS[0]).getPath(),
                vv.getCurrentPosition() * 1000L, Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
        a.doScreenShot();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertTrue(c.moveToFirst());
        File png = new File(c.getString(0));
        assertTrue(png.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.png"));
        assertEquals("video_edit", png.getParentFile().getName());
        assertTrue(png.length() > 0);
    }

    @Test
    public void screenshotRefusedForStream() {
        Uri uri = Uri.parse("http://example.com/live.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        play(uri).doScreenShot();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).moveToFirst());
    }

    @Test
    public void trimWritesShorterMp4AndVideoRow() throws Exception {
        MovieActivity a = play(addVideo("Long.mp4", 6));
        a.getPlayer().onSaveClipFile("00:00:02:000", "00:00:05:000", 3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoUtils.TRIM_SUCCESS);
        Cursor c = rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertTrue(c.moveToFirst());
        File clip = new File(c.getString(0));
        assertEquals("Long_01.mp4", clip.getName());
        Track t = MovieCreator.build(clip.getPath()).getTracks().get(0);
        assertEquals(3.0, (double) t.getDuration() / t.getTrackMetaData().getTimescale(), 0.01);
        assertEquals(1, t.getSyncSamples()[0]);
    }

    @Test
    public void clipOnlyForLocalVideosOfTenSecondsOrMore() throws Exception {
        assertTrue(canClip(play(addVideo("Long.mp4", 6))));
        assertFalse(canClip(play(Host.uri(0))));
        assertFalse(canClip(play(addVideo("Long.avi", 6))));
        Uri stream = Uri.parse("http://example.com/long.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertFalse(canClip(play(stream)));
    }

    @Test
    public void deleteRemovesFileAndRowAndFinishes() {
        MovieActivity a = play(Host.uri(0));
        a.delCurrentVideo();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertFalse(ctx.getContentResolver().query(Host.uri(0), null, null, null, null).moveToFirst());
        assertFalse(new File(Host.sdcard, Host.VIDEOS[0]).exists());
    }

    @Test
    public void shareStartsChooserWithTheVideo() {
        MovieActivity a = play(Host.uri(0));
        a.shareCurrentVideo(new ShareActionProvider(a));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Host.uri(0), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
