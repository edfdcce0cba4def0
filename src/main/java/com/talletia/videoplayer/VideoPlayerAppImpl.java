/*
 * Runs feature setup once in onCreate, before any activity starts, by reading feature XML and
 * checking device capabilities, and hands out one lazily created thumbnail cache.
 */
package com.talletia.videoplayer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.talletia.videoplayer.config.Features;
import com.talletia.videoplayer.config.PerformanceChecker;
import com.talletia.videoplayer.data.VideoThumbnailCache;
import com.talletia.videoplayer.util.MovieUtils;

public class VideoPlayerAppImpl extends Application {
    private static final String TAG = "Videoapp-VideoPlayerAppImpl";

    private VideoThumbnailCache mThumbnailCache;

    /**
     * Built on first call with the application context and reused for later calls.
     */
    public VideoThumbnailCache getThumbnailCache() {
        if (mThumbnailCache == null) {
            mThumbnailCache = new VideoThumbnailCache(getApplicationContext());
        }
        return mThumbnailCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initVideoFeature(this);
    }

    public void initVideoFeature(Context context) {
        Log.d(TAG, "App create before activitys, do the initial work");
        // Feature XML is parsed first; the performance check below runs only when the debug flag
        // is set.
        Features.parserFeatureFromXML(context);
        VideoUtils.initVideoFeatureFromXML(context, VideoUtils.isThemeZTELight());
        MovieUtils.checkHardwareMenuKey(context);
        MovieUtils.checkDolbyPackage(context);
        if (Features.VIDEO_FEATURE_DEBUG) {
            PerformanceChecker.check();
        }
    }
}
