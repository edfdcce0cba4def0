package com.talletia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.talletia.videoplayer.data.ScreenLock;
import com.talletia.videoplayer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("show_tips", 1).commit();
        ScreenLock.setmScreenLocked(false);
    }

    private MovieActivity play(Intent intent) {
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        idle(1);
        return a;
    }

    private Intent view(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri, ctx, MovieActivity.class);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void localFilePlaysAndTimeBarMoves() {
        MovieActivity a = play(view(Host.uri(0)));
        assertTrue(a.getPlayer().isPlaying());
        TimeBar bar = a.getPlayer().getController().mTimeBar;
        int before = bar.getCurrentTime();
        System.out.println("DBG before=" + before + " shown=" + a.getPlayer().getController().mIsShowing + " pos=" + a.getPlayer().position);
        idle(3);
        System.out.println("DBG after=" + bar.getCurrentTime() + " shown=" + a.getPlayer().getController().mIsShowing + " pos=" + a.getPlayer().position);
        assertTrue(bar.getCurrentTime() >= before + 2000);
    }
}
