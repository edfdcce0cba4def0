package com.talletia.videoplayer.config;

import android.os.StrictMode;
import android.util.Log;

/**
 * Debug builds only: logs disk and network work on the main thread and leaked objects.
 */
public class PerformanceChecker {
    private static final String TAG = "Videoapp-PerformanceChecker";

    public static void check() {
        Log.d(TAG, "StrictMode on");
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll().penaltyLog().build());
    }
}
