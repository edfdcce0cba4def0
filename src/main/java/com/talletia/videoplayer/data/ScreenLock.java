package com.talletia.videoplayer.data;

/**
 * Whether the player screen is locked: only the unlock button shows and gestures are ignored.
 */
public class ScreenLock {
    private static boolean mScreenLocked = false;

    public static boolean ismScreenLocked() {
        return mScreenLocked;
    }

    public static void setmScreenLocked(boolean locked) {
        mScreenLocked = locked;
    }
}
