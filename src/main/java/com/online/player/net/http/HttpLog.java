/*
 * Static logging helpers under the "http" tag; while DEBUG is set, verbose lines are prefixed with
 * uptime milliseconds and the calling thread's name, and error lines pass through unchanged.
 */
package com.online.player.net.http;

import android.os.SystemClock;

import com.online.player.util.Log;

public class HttpLog {
    public final static boolean LOGV = true;
    
    private static final String LOGTAG = "http";
    private static final boolean DEBUG =  true;
    public static void v(String logMe)
    {
        if (DEBUG) {
            Log.v(LOGTAG, SystemClock.uptimeMillis() + " " + Thread.currentThread().getName() + " " + logMe);
        }
    }
    
    public static void e(String logMe)
    {
        if (DEBUG) {
            Log.e(LOGTAG, logMe);
        }
    }
}
