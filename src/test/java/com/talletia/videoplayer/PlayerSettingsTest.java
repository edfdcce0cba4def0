/*
 * Checks two player helpers in isolation. The settings screen is built, each preference's change
 * listener is called directly with a new value, and the values are then read back through the
 * MovieUtils and VideoSettingConfig getters, so the keys written and the keys read must match. A
 * second test checks the vibration pattern that VibratorEffect plays.
 */
package com.talletia.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.Preference;

import com.talletia.videoplayer.config.Features;
import com.talletia.videoplayer.diffTD.VideoSettingConfig;
import com.talletia.videoplayer.util.MovieUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsTest {

    @After
    public void tearDown() {
        // The TD flag is static and the settings test turns it on, so it is cleared after each
        // test.
        Features.VIDEO_FEATURE_TD_DIFF = false;
    }

    /**
     * Calls the listener directly rather than clicking, so the value only counts if the listener
     * stores it itself.
     */
    private static void change(MovieSettingsActivity a, String key, Object value) {
        Preference p = a.findPreference(key);
        p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    @Test
    public void settingsWriteTheKeysThePlayerReads() {
        Features.VIDEO_FEATURE_TD_DIFF = true; // the variant with the audio output switch
        MovieSettingsActivity a = Robolectric.buildActivity(MovieSettingsActivity.class).setup().get();
        MovieUtils.markStreaming(Uri.parse("file:///sdcard/a.mp4"));
        change(a, "resumeplay", "2");
        change(a, "displaycapture", false);
        change(a, "autonext", false);
        change(a, "loop", true);
        change(a, "audiooutput", true);
        assertEquals(2, MovieUtils.getSettingCfg_ResumePlay(a));
        assertFalse(MovieUtils.getSettingCfg_DisPlayCapture(a));
        assertFalse(MovieUtils.getSettingCfg_AutoPlayNext(a));
        assertTrue(MovieUtils.getSettingCfg_MovieLoop(a));
        assertEquals(1, VideoSettingConfig.getAudioOutputDevice(a));
        change(a, "audiooutput", false);
        // The audio output switch maps true to 1 and false to -1.
        assertEquals(-1, VideoSettingConfig.getAudioOutputDevice(a));
    }

    @Test
    public void buttonVibrationPlaysAssetPattern() {
        Context ctx = RuntimeEnvironment.getApplication();
        VibratorEffect.getInstance(ctx).OnVibator();
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // The exact pattern of delays and durations, in milliseconds, must be played.
        assertArrayEquals(new long[] { 0, 40, 20, 60 }, shadowOf(v).getPattern());
    }
}
