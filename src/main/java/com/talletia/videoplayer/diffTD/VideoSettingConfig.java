/*
 * Static read-only accessors for the "video_settings" preferences that VideoParamSettingPage
 * writes. Each returns a fixed default when no context is given or the key is absent.
 */
package com.talletia.videoplayer.diffTD;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

public class VideoSettingConfig {

    /** Configuration for debug */
    public static final boolean DEBUG_ENABLE = true;

    /**
     * Must match the file name VideoParamSettingPage passes to getSharedPreferences, or every read
     * falls back to its default.
     */
    private static final String VIDEO_PREF_SETTINGS = "video_settings";

    /**
     * Get Audio Output Device
     * */
    public static int getAudioOutputDevice(Context pContext) {
        // -1 is the default code; 1 and 2 are the speaker and headset codes saved by the settings
        // page.
        int ret = -1 ;

        if (pContext == null) {
            return ret;
        }
        SharedPreferences s = pContext.getSharedPreferences(VIDEO_PREF_SETTINGS, 0);
        if (s != null) {
            ret = s.getInt("audio_output", -1);
        }
        return ret;
    }

    /**
     * Get Video Loop Setting
     * */
    public static boolean getVideoLoopSetting(Context pContext) {
        boolean ret = false;
        if (pContext == null) {
            return ret;
        }

        SharedPreferences s = pContext.getSharedPreferences(VIDEO_PREF_SETTINGS, 0);
        if (s != null) {
            ret = s.getBoolean("loop", false);
        }

        return ret;
    }

    /**
     * Get Configed Orientation of Video Display
     * */
    public static int getConfigedOrientation(Context pContext) {
        // A null context yields SCREEN_ORIENTATION_SENSOR. Otherwise the result is the stored
        // "video_orientation", or SENSOR when it is absent, and -1 only if getSharedPreferences
        // returned null.
        int ret = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        if (pContext == null) {
            return ret;
        }

        ret = -1;
        SharedPreferences s = pContext.getSharedPreferences(VIDEO_PREF_SETTINGS, 0);
        if (s != null) {
            ret = s.getInt("video_orientation",
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        return ret;
    }

    /**
     * Get the setting of history Clear up
     * */
    public static boolean getClearHistorySetting(Context pContext) {
        // Defaults to false, the same default the settings page uses when it shows the checkbox.
        boolean ret = false;
        if (pContext == null) {
            return ret;
        }

        SharedPreferences s = pContext.getSharedPreferences(VIDEO_PREF_SETTINGS, 0);
        if (s != null) {
            ret = s.getBoolean("clear_history", false);
        }

        return ret;
    }
}
