/*
 * Shared set-up and helpers for the player tests. Before each test it rebuilds the host media
 * store, marks the help as seen with show_tips 1 and clears the static screen lock so no lock
 * leaks in from another test. It also hooks ShadowMediaPlayer creation so each new player reports
 * a 96 by 64 video and is kept in lastPlayer. The helpers start MovieActivity, register media
 * info, write player settings, step the main looper and send synthetic touch gestures.
 */
package com.talletia.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.videoplayer.control.VideoView;
import com.talletia.videoplayer.data.ScreenLock;
import com.talletia.videoplayer.host.Host;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shared set-up for the player tests: the host's videos, help already seen, no lock. */
abstract class MovieTestBase {
    Context ctx;
    /**
     * The most recently created MediaPlayer, set by the create listener; tests read its private
     * fields by reflection.
     */
    MediaPlayer lastPlayer;

    @Before
    public void setUpHost() throws Exception {
        Host.setUp();
        ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("show_tips", 1).commit();
        ScreenLock.setmScreenLocked(false);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // Each new shadow player reports a video of 96 by 64.
            ReflectionHelpers.setField(shadow, "videoWidth", 96);
            ReflectionHelpers.setField(shadow, "videoHeight", 64);
            lastPlayer = mp;
        });
    }

    Intent view(Uri uri) {
        // Explicit ACTION_VIEW intent to MovieActivity with the uri as its data.
        return new Intent(Intent.ACTION_VIEW, uri, ctx, MovieActivity.class);
    }

    MovieActivity play(Intent intent) {
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        // 100 ms of idle lets start-up work posted to the main looper run before the caller checks
        // anything.
        idleMs(100);
        return a;
    }

    /** Makes the player take the given uri as a video of durationMs, ready after delayMs. */
    void media(Uri uri, int durationMs, int delayMs) {
        // Keyed by the DataSource built from ctx and the uri, so the info applies when the player
        // opens that uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, uri),
                new ShadowMediaPlayer.MediaInfo(durationMs, delayMs));
    }

    void settings(String key, Object value) {
        SharedPreferences.Editor e = ctx.getSharedPreferences("video_settings", 0).edit();
        // A Boolean is stored as a boolean and any other value is cast to Integer, so a value of
        // another type throws ClassCastException.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putInt(key, (Integer) value);
        e.commit();
    }

    static void idleMs(long ms) {
        // Runs the tasks due within this span and advances the looper clock, which is what moves
        // playback time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static VideoView video(MovieActivity a) {
        return (VideoView) a.findViewById(R.id.surface_view);
    }

    static MovieControllerOverlay overlay(MovieActivity a) {
        return a.getPlayer().getController();
    }

    static void tap(View v, int x, int y) {
        // Equal start and end points, so ten moves of zero distance are still sent.
        swipe(v, x, y, x, y);
    }

    /** A finger from (x0,y0) to (x1,y1) in ten moves. */
    static void swipe(View v, int x0, int y0, int x1, int y1) {
        // All events share one down time; moves follow every 20 ms and the up comes at 250 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Integer steps: for x0=20 and x1=220, move i sits at 20+200*i/10, giving 40, 60 and
            // so on up to 220.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The shown text of the view tree that starts with the given text, or null. */
    static String text(View v, String start) {
        // Depth-first search: a match must be a shown TextView, and the first match in child order
        // wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(start)) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = text(((ViewGroup) v).getChildAt(i), start);
                if (s != null) return s;
            }
        }
        return null;
    }

    static String title(MovieActivity a) {
        MovieControllerOverlay c = overlay(a);
        // The overlay's title view is used when it exists; otherwise the action bar title is read.
        return c.mPlayTitle != null ? c.mPlayTitle.getText().toString() : a.getActionBar().getTitle().toString();
    }
}
