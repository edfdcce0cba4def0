/*
 * Tests one job each of the full-screen player on top of MovieTestBase: play() starts
 * MovieActivity from an intent and overlay() reaches its controls. Playback runs on
 * ShadowMediaPlayer, whose clock moves only when idleMs advances the main looper. Time checks
 * therefore compare a position before and after a fixed idle. Touch tests send synthetic
 * MotionEvent sequences through tap and swipe. The DRM, resume, loop and list tests set media
 * info, stored settings or the shadow DRM agent before the player opens.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talletia.videoplayer.data.ScreenLock;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest extends MovieTestBase {

    @Test
    public void localFilePlaysAndItsTimeBarMoves() {
        MovieActivity a = play(view(Host.uri(1)));
        assertTrue(a.getPlayer().isPlaying());
        MovieControllerOverlay c = overlay(a);
        tap(c, 100, 100);
        // The tap shows the controls. After 2000 ms of idle the bar must have moved on by at least
        // 1500 ms from this sample.
        int before = c.mTimeBar.getCurrentTime();
        idleMs(2000);
        assertTrue(c.mTimeBar.getCurrentTime() >= before + 1500);
    }

    @Test
    public void streamShowsLoadingWithBufferThenPlaysLive() {
        Uri url = Uri.parse("http://example.com/live/stream.mp4");
        // A one-hour stream that becomes ready only after 2000 ms, so the loading view is still up
        // right after start.
        media(url, 3600000, 2000);
        MovieActivity a = play(view(url));
        MovieControllerOverlay c = overlay(a);
        assertEquals(View.VISIBLE, c.mLoadingView.getVisibility());
        // The buffering listener is a private field of MediaPlayer, so it is read by reflection
        // and called directly with 40 percent.
        MediaPlayer.OnBufferingUpdateListener l =
                ReflectionHelpers.getField(lastPlayer, "mOnBufferingUpdateListener");
        l.onBufferingUpdate(lastPlayer, 40);
        ctx.sendBroadcast(new Intent("com.android.media.progressupdate")); // as the host's player does
        idleMs(300);
        // After 300 ms the shown loading text must end with the buffered percentage, 40%.
        assertTrue(text(c, a.getString(R.string.loading_video)).endsWith("40%"));
        // Another 3000 ms takes the clock past the 2000 ms prepare delay. The http source must
        // then be playing, flagged as a broadcast, with mPauseshow false.
        idleMs(3000);
        assertTrue(a.getPlayer().isPlaying());
        assertTrue(c.mIsBroadcast);
        assertFalse(c.mCtlViewPanel.mPauseshow);
    }

    @Test
    public void scrubTakenOverByAParentLetsTheTimeBarMoveOn() {
        media(Host.uri(1), 60000, 0);
        MovieActivity a = play(view(Host.uri(1)));
        MovieControllerOverlay c = overlay(a);
        tap(c, 100, 100);
        TimeBar bar = c.mTimeBar;
        // Touch point 5 px inside the scrubber knob: across, the bar's left plus the knob
        // position; down, the bar's top plus the private scrubberTop.
        int x = bar.getLeft() + bar.getScrubberPos() + 5;
        int y = bar.getTop() + (int) ReflectionHelpers.getField(bar, "scrubberTop") + 5;
        long t = SystemClock.uptimeMillis();
        c.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        // ACTION_CANCEL ends the drag without an up event, and the bar must then keep advancing
        // with playback instead of staying held.
        c.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, x + 40, y, 0));
        int before = bar.getCurrentTime();
        idleMs(2000);
        assertTrue(bar.getCurrentTime() >= before + 1500);
    }

    @Test
    public void horizontalSwipeSeeks() {
        media(Host.uri(1), 60000, 0);
        MovieActivity a = play(view(Host.uri(1)));
        MovieControllerOverlay c = overlay(a);
        // On a 60 s video, a swipe from x=20 to the middle of the overlay must seek past 15 s.
        swipe(c, 20, 200, c.getWidth() / 2, 200);
        idleMs(100);
        assertTrue(video(a).getCurrentPosition() > 15000);
    }

    @Test
    public void verticalSwipesSetVolumeOnTheRightAndBrightnessOnTheLeft() {
        MovieActivity a = play(view(Host.uri(1)));
        MovieControllerOverlay c = overlay(a);
        AudioManager am = (AudioManager) a.getSystemService(AudioManager.class);
        // Start from volume 2 so an upward swipe on the right side is seen to raise it.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        int w = c.getWidth(), h = c.getHeight();
        // A right-side swipe up over half the height must reach the maximum volume.
        swipe(c, w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A left-side swipe down over half the height must set the window brightness to 20/255 and
        // store 0 under BRIGHT_KEY.
        swipe(c, w / 4, h / 4, w / 4, h * 3 / 4);
        assertEquals(20 / 255f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(0f, ctx.getSharedPreferences("CURRENT_BRIGHT", 0).getFloat("BRIGHT_KEY", -1), 0.01f);
        shadowOf(am).setStreamMaxVolume(7); // fewer volume steps than the swipe's 15
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // With a maximum of 7, the same swipe must stop at 7.
        swipe(c, w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void lockLeavesOnlyTheUnlockButton() {
        MovieActivity a = play(view(Host.uri(1)));
        MovieControllerOverlay c = overlay(a);
        // Locking hides the control panel. The loop below fails if more than one visible ImageView
        // child remains and keeps that one as the unlock button.
        a.onLock();
        assertTrue(ScreenLock.ismScreenLocked());
        assertFalse(c.mCtlViewPanel.isShown());
        View unlock = null;
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof ImageView && c.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals(null, unlock);
                unlock = c.getChildAt(i);
            }
        }
        int pos = video(a).getCurrentPosition();
        // While locked, a near full-width swipe must move playback by less than one second.
        swipe(c, 20, 200, c.getWidth() - 20, 200);
        assertTrue(Math.abs(video(a).getCurrentPosition() - pos) < 1000);
        // Tapping the single visible image must unlock the screen and bring the panel back.
        unlock.performClick();
        assertFalse(ScreenLock.ismScreenLocked());
        assertTrue(c.mCtlViewPanel.isShown());
    }

    /** The platform's DRM agent: one file is protected, with the given play rights and no transfer rights. */
    @Implements(DrmManagerClient.class)
    public static class ShadowDrmAgent {
        /**
         * Path of the one file the agent handles; the test sets it from the row's _data column.
         */
        static String file;
        /**
         * Rights status returned for PLAY; every other action gets RIGHTS_INVALID.
         */
        static int play;

        @Implementation
        protected boolean canHandle(String path, String mimeType) {
            return path.equals(file);
        }

        @Implementation
        protected int checkRightsStatus(String path, int action) {
            return action == DrmStore.Action.PLAY ? play : DrmStore.RightsStatus.RIGHTS_INVALID;
        }
    }

    @Test
    @Config(shadows = ShadowDrmAgent.class)
    public void protectedFileNeedsRightsAndIsNeitherClippedNorShared() {
        media(Host.uri(1), 60000, 0);
        Cursor row = ctx.getContentResolver().query(Host.uri(1), new String[] { "_data" }, null, null, null);
        row.moveToFirst();
        // The protected path is the row's own _data, so the agent matches the file the player
        // opens.
        ShadowDrmAgent.file = row.getString(0);
        row.close();
        // First run without play rights: the rights-invalid dialog must show and playback must not
        // start.
        ShadowDrmAgent.play = DrmStore.RightsStatus.RIGHTS_INVALID;
        MovieActivity a = play(view(Host.uri(1)));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.drm_rights_invalid), shadowOf(d).getMessage().toString());
        assertFalse(a.getPlayer().isPlaying());
        // With valid rights a new player must play, but clipping and sharing must both be off.
        ShadowDrmAgent.play = DrmStore.RightsStatus.RIGHTS_VALID;
        a = play(view(Host.uri(1)));
        assertTrue(a.getPlayer().isPlaying());
        assertFalse((Boolean) ReflectionHelpers.getField(overlay(a), "mCanClip"));
        assertFalse(overlay(a).mCanShare);
    }

    /**
     * Builds an intent for the entry at this position in VideoCursor's sort order 0, using column
     * 0 as the media id. The extras put the player in list mode at that position.
     */
    private Intent listIntent(int position) {
        Cursor list = VideoCursor.getCursor(ctx, 0);
        list.moveToPosition(position);
        Intent i = view(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, list.getLong(0)));
        i.putExtra("position", position).putExtra("sortorder", 0).putExtra("listmode", true);
        list.close();
        return i;
    }

    /**
     * Title at the same position in the same order, for comparing with what the player shows.
     */
    private String listTitle(int position) {
        Cursor list = VideoCursor.getCursor(ctx, 0);
        list.moveToPosition(position);
        String t = list.getString(list.getColumnIndexOrThrow("title"));
        list.close();
        return t;
    }

    @Test
    public void prevAndNextWalkTheList() {
        MovieActivity a = play(listIntent(0));
        MovieControllerOverlay c = overlay(a);
        // Next from entry 0 must show entry 1, and two presses of previous from there are expected
        // to show entry 2.
        c.mCtlViewPanel.nextButtonView.performClick();
        idleMs(100);
        assertEquals(listTitle(1), title(a));
        assertTrue(a.getPlayer().isPlaying());
        c.mCtlViewPanel.prevButtonView.performClick();
        c.mCtlViewPanel.prevButtonView.performClick();
        assertEquals(listTitle(2), title(a));
    }

    private MovieActivity playBookmarked(int resumeSetting) {
        media(Host.uri(1), 60000, 0);
        // Bookmark at 20 s of a 60 s video; the start_resume setting then picks what happens.
        new Bookmarker(ctx).setBookmark(Host.uri(1), 20000, 60000);
        settings("start_resume", resumeSetting);
        return play(view(Host.uri(1)));
    }

    @Test
    public void resumeSettingResumesRestartsOrAsks() {
        // Setting 0 resumes at the bookmark and setting 1 starts within the first 3 s. Setting 2
        // asks first and holds playback until the dialog's positive button resumes at 20 s.
        assertTrue(video(playBookmarked(0)).getCurrentPosition() >= 20000);
        assertTrue(video(playBookmarked(1)).getCurrentPosition() < 3000);
        MovieActivity a = playBookmarked(2);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(d);
        assertFalse(a.getPlayer().isPlaying());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMs(100);
        assertTrue(a.getPlayer().isPlaying());
        assertTrue(video(a).getCurrentPosition() >= 20000);
    }

    @Test
    public void loopReplaysAtTheEnd() {
        // With set_loop on, host video 2 must still be playing after 1500 ms of idle. After the
        // setting is turned off, the next end must stop playback.
        settings("set_loop", true);
        MovieActivity a = play(view(Host.uri(2)));
        idleMs(1500);
        assertTrue(a.getPlayer().isPlaying());
        settings("set_loop", false);
        idleMs(1500);
        assertFalse(a.getPlayer().isPlaying());
    }

    @Test
    public void listGoesOnToTheNextVideoAtTheEnd() {
        MovieActivity a = play(listIntent(0));
        // After 4 s the player must have moved on to list entry 1 and be playing it.
        idleMs(4000);
        assertEquals(listTitle(1), title(a));
        assertTrue(a.getPlayer().isPlaying());
    }
}
