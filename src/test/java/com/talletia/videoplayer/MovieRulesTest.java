/*
 * Checks the rules the player's jobs rest on: stream history, replay, help gating and lock state.
 * It also covers title display, brightness and volume scaling, orientation, key, call and menu
 * handling, and the floating-window hand-off. Like MoviePlayerTest, it opens MovieActivity with
 * play() from MovieTestBase and steps the main looper with idleMs. Tests that change static
 * switches in MovieUtils or Features restore them in a finally block, since those values outlive a
 * single test.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.dortafen.FloatVideoWindowService;
import com.dortafen.TipsDialog;
import com.talletia.videoplayer.config.Features;
import com.talletia.videoplayer.data.ScreenLock;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.host.Host;
import com.talletia.videoplayer.util.MovieUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The rules the player's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MovieRulesTest extends MovieTestBase {

    @Test
    public void streamsGoToHistoryNewestFirstAndStartFromTheBeginning() {
        SharedPreferences.Editor e = ctx.getSharedPreferences("history_preference", 0).edit();
        // Fills all thirty history slots, url0 to url29, with old entries, so adding a new one
        // must push the oldest out.
        for (int i = 0; i < 30; i++) e.putString("url" + i, "http://old/" + i);
        e.commit();
        Uri url = Uri.parse("http://example.com/a.mp4");
        media(url, 60000, 0);
        ActivityController<MovieActivity> ac = Robolectric.buildActivity(MovieActivity.class, view(url)).setup();
        idleMs(5000);
        ac.pause();
        SharedPreferences h = ctx.getSharedPreferences("history_preference", 0);
        // The new stream goes to url0 and the rest shift down one: old 0 lands in url1 and old 28
        // in url29, so old 29 is dropped.
        assertEquals(url.toString(), h.getString("url0", null));
        assertEquals("http://old/0", h.getString("url1", null));
        assertEquals("http://old/28", h.getString("url29", null));
        // Even after 5 s of play, opening the stream again must start within 3 s, so a stream is
        // not resumed.
        assertTrue(video(play(view(url))).getCurrentPosition() < 3000);
    }

    @Test
    public void playAfterTheEndReplays() {
        // Host video 2 has ended within 1500 ms, and pressing play after that must start it again.
        MovieActivity a = play(view(Host.uri(2)));
        idleMs(1500);
        assertFalse(a.getPlayer().isPlaying());
        overlay(a).mCtlViewPanel.playButtonView.performClick();
        assertTrue(a.getPlayer().isPlaying());
    }

    @Test
    public void firstRunHelpStartsPausedAndItsOkPlays() {
        Uri url = Uri.parse("http://example.com/a.mp4");
        media(url, 60000, 0);
        // A local file, a stream and a hand-off from the floating window all wait behind the help.
        for (Intent i : new Intent[] { view(Host.uri(1)), view(url), view(Host.uri(1)).putExtra("videopos", 1200) }) {
            // Storing show_tips as 0 brings the help back for each round; the base set-up stores 1
            // to skip it.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("show_tips", 0).commit();
            MovieActivity a = play(i);
            idleMs(1000);
            // Each source must stay paused behind the help, then play once OK has been clicked and
            // 100 ms have passed.
            assertFalse(a.getPlayer().isPlaying());
            View ok = overlay(a).findViewById(R.id.ok);
            ok.performClick();
            ok.performClick();
            idleMs(100);
            assertTrue(a.getPlayer().isPlaying());
        }
    }

    @Test
    public void lockDoesNotCarryOverToTheNextVideo() {
        MovieActivity a = play(view(Host.uri(1)));
        // Lock, leave with back, then open another video; its controls must show on request, so
        // the lock does not carry over.
        a.onLock();
        a.onBackPressed();
        MovieControllerOverlay c = overlay(play(view(Host.uri(0))));
        c.show();
        assertTrue(c.mCtlViewPanel.isShown());
    }

    @Test
    public void httpsLinkDoesNotOpenThePlayer() {
        // Only http resolves to the player; an https link with the same type resolves to no
        // activity.
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://example.com/a.mp4"), "video/mp4");
        assertNull(ctx.getPackageManager().resolveActivity(i, 0));
        i.setDataAndType(Uri.parse("http://example.com/a.mp4"), "video/mp4");
        assertEquals(MovieActivity.class.getName(), ctx.getPackageManager().resolveActivity(i, 0).activityInfo.name);
    }

    @Test
    public void titleShowsInTheActionBarWithoutMenuKey() {
        MovieUtils.hasHardwareMenuKey = false;
        try {
            // With no hardware menu key, the videotitledisplay extra must appear as the action bar
            // title.
            MovieActivity a = play(view(Host.uri(1)).putExtra("videotitledisplay", "My title"));
            assertEquals("My title", a.getActionBar().getTitle().toString());
        } finally {
            MovieUtils.hasHardwareMenuKey = true;
        }
    }

    @Test
    public void tapShowsControlsWithoutMenuKeyOnADolbyHeadsetBuild() {
        MovieUtils.hasHardwareMenuKey = false;
        MovieUtils.supportDolby = true;
        // All three switches are statics, and the finally block puts back the values the other
        // tests expect.
        Features.VIDEO_FEATURE_CLOSE_DOLBY_SPEAKER = true;
        try {
            MovieControllerOverlay c = overlay(play(view(Host.uri(1))));
            tap(c, 100, 100);
            assertTrue(c.mCtlViewPanel.isShown());
        } finally {
            MovieUtils.hasHardwareMenuKey = true;
            MovieUtils.supportDolby = false;
            Features.VIDEO_FEATURE_CLOSE_DOLBY_SPEAKER = false;
        }
    }

    @Test
    public void savedBrightnessIsReadBackIntoWindowAndBar() {
        // A saved brightness of 0.5 is expected to give a window brightness of 137/255 and a bar
        // value of 117.
        ctx.getSharedPreferences("CURRENT_BRIGHT", 0).edit().putFloat("BRIGHT_KEY", 0.5f).commit();
        MovieActivity a = play(view(Host.uri(1)));
        assertEquals(137 / 255f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(117, overlay(a).mBrightBar.currentValue);
    }

    @Test
    public void volumeKnobFollowsTheFinger() {
        MovieVoiceBar bar = overlay(play(view(Host.uri(1)))).mVoiceBar;
        // Set volume 5 on a shown bar, then idle so it lays out and places its knob.
        bar.setVolume(5);
        bar.setVisibility(View.VISIBLE);
        idleMs(100);
        int top = ReflectionHelpers.getField(bar, "scrubberTop");
        // Touch 2 px inside the knob and drag up 20 px; the private scrubberTop must follow by
        // exactly 20.
        int x = (int) ReflectionHelpers.getField(bar, "topX") + 2;
        swipe(bar, x, top + 2, x, top - 18);
        assertEquals(top - 20, (int) ReflectionHelpers.getField(bar, "scrubberTop"));
        bar.setVolume(15); // set on the shown bar: the fill reaches the top at once
        Rect track = ReflectionHelpers.getField(bar, "progressBar");
        // playedBar and progressBar are private rects read by reflection, and equal tops mean the
        // bar is full.
        assertEquals(track.top, ((Rect) ReflectionHelpers.getField(bar, "playedBar")).top);
    }

    @Test
    public void rotateButtonFlipsTheLandscapeSetting() {
        MovieActivity a = play(view(Host.uri(1)));
        // Portrait is the starting orientation, and the first ImageView child of the overlay is
        // clicked as the rotate button.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        MovieControllerOverlay c = overlay(a);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof ImageView) {
                c.getChildAt(i).performClick();
                break;
            }
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // The new orientation must also be saved as the landscape setting, read back through
        // MovieUtils.
        assertTrue(MovieUtils.getSettingCfg_LandcapeOrientation(ctx));
    }

    @Test
    public void mediaKeysPauseAndPlay() {
        MovieActivity a = play(view(Host.uri(1)));
        // onKeyDown is called directly with matching key codes, without going through key
        // dispatch.
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(a.getPlayer().isPlaying());
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(a.getPlayer().isPlaying());
    }

    @Test
    public void aCallPausesPlayback() {
        MovieActivity a = play(view(Host.uri(1)));
        // A ringing state set on the shadow TelephonyManager must pause playback within 100 ms.
        shadowOf(a.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleMs(100);
        assertFalse(a.getPlayer().isPlaying());
    }

    @Test
    public void actionBarLockIconLocks() {
        MovieActivity a = play(view(Host.uri(1)));
        // An unattached PopupMenu supplies a Menu for the options to be inflated into, and the
        // lock view comes from the action provider's own view.
        Menu menu = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(menu);
        MovieActionbarMenu provider = (MovieActionbarMenu) menu.findItem(R.id.actionbar_menu_provider).getActionProvider();
        provider.onCreateActionView().findViewById(R.id.popup_lock_view).performClick();
        assertTrue(ScreenLock.ismScreenLocked());
    }

    @Test
    public void miniWindowButtonOpensTipsThenTheFloatingWindow() {
        // First round, in list mode after 1 s of play: the button must open TipsDialog with the
        // uri, a position of at least 1000 ms and the list flag, and finish the player.
        MovieActivity a = play(view(Host.uri(1)).putExtra("listmode", true).putExtra("sortorder", 0));
        idleMs(1000);
        overlay(a).mCtlViewPanel.popWinView.performClick();
        Intent tips = shadowOf(a).getNextStartedActivity();
        assertEquals(TipsDialog.class.getName(), tips.getComponent().getClassName());
        assertEquals(Host.uri(1), tips.getData());
        assertTrue(tips.getIntExtra("videopos", 0) >= 1000);
        assertTrue(tips.getBooleanExtra("listmode", false));
        assertTrue(a.isFinishing());

        // With SELECT true in the config preferences, the same button must start
        // FloatVideoWindowService directly and finish the player.
        ctx.getSharedPreferences("config", 0).edit().putBoolean("SELECT", true).commit();
        MovieActivity b = play(view(Host.uri(1)));
        overlay(b).mCtlViewPanel.popWinView.performClick();
        assertEquals(FloatVideoWindowService.class.getName(),
                shadowOf(b).getNextStartedService().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void floatingWindowHandsBackPositionAndFolderList() {
        Cursor row = ctx.getContentResolver().query(Host.uri(0), null, null, null, null);
        row.moveToFirst();
        String bucket = row.getString(row.getColumnIndexOrThrow("bucket_id"));
        row.close();
        // Reads the titles of the folder holding host video 0, in sort order 0, keeping the second
        // title for the check after next.
        Cursor folder = VideoCursor.getFolderPopupCursor(ctx, bucket, 0);
        folder.moveToPosition(1);
        String second = folder.getString(folder.getColumnIndexOrThrow("title"));
        // Uri of the folder's first entry, built from column 0 as the media id.
        Uri first = (folder.moveToFirst() ? ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder.getLong(0)) : null);
        folder.close();
        // Coming back from the floating window with videopos 1200 must resume at or past 1.2 s,
        // and next must step to the second title of the folder named by folderbucket.
        MovieActivity a = play(view(first).putExtra("videopos", 1200).putExtra("position", 0)
                .putExtra("sortorder", 0).putExtra("listmode", true).putExtra("folderbucket", bucket));
        assertTrue(video(a).getCurrentPosition() >= 1200);
        overlay(a).mCtlViewPanel.nextButtonView.performClick();
        assertEquals(second, title(a));
    }
}
