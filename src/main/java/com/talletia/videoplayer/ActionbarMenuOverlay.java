/*
 * Declares the callbacks that the action-bar menu raises when its buttons are tapped.
 */
package com.talletia.videoplayer;

import android.widget.ShareActionProvider;

public interface ActionbarMenuOverlay {

    public interface Listener {
        void delCurrentVideo();
        void shareCurrentVideo(ShareActionProvider provider);
        void doScreenShot();
        void onLock();
        void startVideoTrim();
        void startDolby();
        void openSettings();
    }

    public void setListener(Listener listener);

}
