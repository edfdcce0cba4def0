/*
 * Adds host callbacks for brightness, screenshots, next and previous, zoom and action-bar
 * visibility to the controller contract. It also adds overlay-side methods for loading progress,
 * the title and the Dolby and camera views.
 */
package com.talletia.videoplayer;

public interface ExtendControllerOverlay {
    interface ExtendListener {
        void startDolby();
        void setScreenBrightness(int value);
		float getScreenBrightness();
        void doScreenShot();
        void onNext();
        void onPrev();
        void doVideoZoom(MovieCtrlViewPanel.ZoomState currentZoom);
        void onShownActionbar();
        void onHiddenActionbar();
    }

    public void setLoadingProgress(String processTime, int percent);

    public void showTitle(String title);

    public void setExtListener(ExtendListener listener);

    public void refreshCameraView();

    public void setDolbyViewVisible();
}
