/*
 * Defines the two-way contract between a playback controller view and its host. The host pushes
 * times and player state through the show and set methods. The overlay reports user actions back
 * through Listener, and seeking arrives as a start, move and end sequence.
 */
package com.talletia.videoplayer;

import android.view.View;

public interface ControllerOverlay {
    public interface Listener {
        public void onPlayPause();

        public void onReplay();

        public void onSeekStart();

        public void onSeekMove(int time);

        /**
         * The end of a seek carries the trim window bounds together with the final time.
         */
        public void onSeekEnd(int time, int trimStartTime, int trimEndTime);

        // 用户转动手机
        public void rotate();

        public void onShown();

        public void onHidden();

        // 切换到小窗播放界面
        public void onSwitchToFloatVideoWindow();

        // Tips信息
        public void onSwitchToTipsDialog();

        public void onSaveClipFile(String startTime, String endTime, int length);

        public void saveScreenHot();
    }

    public void setListener(Listener listener);

    /**
     * The current time, total time and trim bounds arrive in one call, so the overlay can redraw
     * its progress in a single update.
     */
    public void setTimes(int currentTime, int totalTime,
            int trimStartTime, int trimEndTime);

    public void showErrorMessage(String message);

    public void showEnded();

    public void showLoading();

    public void showPlaying();

    public void showPaused();

    public void onFreeBitmap();

    public void show();

    public View getView();

    public void onExitclip();

    public void showPicSaved(String message);
}
