package com.talletia.videoplayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
