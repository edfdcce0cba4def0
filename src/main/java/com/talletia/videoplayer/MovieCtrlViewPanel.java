/*
 * Builds a row of five image buttons (zoom, previous, play/pause, next and a small-window button)
 * inside a custom ViewGroup, places them by hand using icon bitmap heights, and turns taps into
 * calls on a Listener. The constructor measures the icons, then creates and adds the buttons in a
 * fixed order, and onLayout finds each button again by that child index, so the add order and the
 * layout indices must stay in step. The owner sets mState and the show flags. onClick and
 * updatePlayBtnImage read mState, while mZoomState is toggled here and reported outward.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talletia.videoplayer.config.Features;
import com.talletia.videoplayer.util.Utils;

public class MovieCtrlViewPanel extends ViewGroup implements View.OnClickListener {
    
    private static final String TAG = "Videoapp-MovieCtlViewPanel";

    /**
     * Callbacks fired from onClick; the panel only reports taps and its zoom state and leaves
     * playback itself to the implementer.
     */
    public interface Listener {
        
        public abstract void onSwitchToFloatVideoWindow();
        
        public abstract void onSwitchToTipsDialog();
        
        public abstract void onPlayPause();

        public abstract void onReplay();

        public abstract void onNext();

        public abstract void onPrev();

        public abstract void onZoom(ZoomState flag);
    }

    /**
     * Starts at ORIGINAL; each zoom tap flips it and swaps the button icon to match.
     */
    protected enum ZoomState {
        ORIGINAL, EXTENDED
    }

    protected ImageView zoomButtonView;
    protected ImageView prevButtonView;
    protected ImageView playButtonView;
    protected ImageView nextButtonView;
    protected ImageView popWinView;
    protected ZoomState mZoomState;
    /**
     * Square sizes in pixels taken from icon heights in calculateViewCoord: small is the zoom
     * icon, large the play icon, and mid the prev icon, reused for the prev, play, next and popWin
     * slots.
     */
    private int smallViewHW = 0;
    private int largeViewHW = 0;
    private int midViewHW = 0;
    /**
     * Half of largeViewHW; used as padding on the play button and to grow its layout box on every
     * side.
     */
    private int mPaddingbeside = 0;
    private boolean mLocked = false;

    /**
     * Set by the owner; null or any state other than PAUSED, PLAYING or ENDED makes play taps do
     * nothing and icon updates only log.
     */
    protected MovieControllerOverlay.State mState;
    /**
     * Read on each layout pass: when false, prev and next are set GONE instead of placed;
     * mPauseshow does the same for the play button but also sets it back to VISIBLE when true.
     */
    public boolean mPrevNextshow = true;
    protected boolean mPauseshow = true;

    private final Listener mListener;
    protected Context mContext;

    public MovieCtrlViewPanel(Context context, Listener listener) {
        super(context);
        
        mContext = context;
        mListener = Utils.checkNotNull(listener);
        mZoomState = ZoomState.ORIGINAL;
        initCtlPanel();
    }
    
    /**
     * Sizes are computed first because createPlayCtlView uses mPaddingbeside, and the buttons are
     * added as children 0 to 4 (zoom, prev, play, next, popWin), which onLayout relies on through
     * getChildAt.
     */
    public void initCtlPanel() {
        calculateViewCoord();
        createMovieZoomView();
        addView(zoomButtonView);
        
        createPreCtlView();
        addView(prevButtonView);
        
        createPlayCtlView();
        addView(playButtonView);
        
        createNextCtlView();
        addView(nextButtonView);
        
        createPopCtlView();
        addView(popWinView);
    }
    
    /**
     * Decodes three icon bitmaps only to read their heights; every button is treated as a square
     * of one of these heights.
     */
    private void calculateViewCoord() {
        largeViewHW = VideoBitmap.getBitmap(mContext, R.drawable.ic_play_normal_00).getHeight();
        midViewHW = VideoBitmap.getBitmap(mContext, R.drawable.ic_prev_normal).getHeight();
        smallViewHW = VideoBitmap.getBitmap(mContext, R.drawable.fullscreen_normal).getHeight();
        mPaddingbeside = largeViewHW / 2;
    }

    private void createMovieZoomView() {
        zoomButtonView = new ImageView(mContext);
        zoomButtonView.setImageResource(R.drawable.video_zoom_fullscreen_selector);
        zoomButtonView.setScaleType(ImageView.ScaleType.FIT_END);
        zoomButtonView.setFocusable(true);
        zoomButtonView.setClickable(true);
        zoomButtonView.setOnClickListener(this);
    }

    private void createPreCtlView() {
        prevButtonView = new ImageView(mContext);
        prevButtonView.setImageResource(R.drawable.video_prev_selector);
        prevButtonView.setScaleType(ImageView.ScaleType.FIT_END);
        prevButtonView.setFocusable(true);
        prevButtonView.setClickable(true);
        prevButtonView.setOnClickListener(this);
    }

    private void createPlayCtlView() {
        playButtonView = new ImageView(mContext);
        playButtonView.setImageResource(R.drawable.video_play_selector);
        playButtonView.setScaleType(ImageView.ScaleType.FIT_END);
        playButtonView.setFocusable(true);
        playButtonView.setClickable(true);
        playButtonView.setOnClickListener(this);
        // Padding on all four sides leaves a mid-sized icon area inside the larger box onLayout
        // gives this button.
        playButtonView.setPadding(mPaddingbeside, mPaddingbeside, mPaddingbeside, mPaddingbeside);
    }

    /**
     * For any state other than PAUSED or PLAYING the icon is left as it was.
     */
    protected void updatePlayBtnImage() {
        if (mState == MovieControllerOverlay.State.PAUSED) {
            playButtonView.setImageResource(R.drawable.video_play_selector);
        } else if (mState == MovieControllerOverlay.State.PLAYING) {
            playButtonView.setImageResource(R.drawable.video_pause_selector);
        } else {
            Log.e(TAG, "updatePlayBtnImage()  State = " + mState);
        }
    }
    
    private void createPopCtlView() {
        popWinView = new ImageView(mContext);
        popWinView.setImageResource(R.drawable.video_mini_selector);
        popWinView.setScaleType(ImageView.ScaleType.FIT_END);
        popWinView.setFocusable(true);
        popWinView.setClickable(true);
        popWinView.setOnClickListener(this);
        // With this feature flag on, the button starts hidden; shownLockedPanel sets it VISIBLE
        // again in both of its branches.
        if (Features.VIDEO_FEATURE_MINI_WINDOW) {
            popWinView.setVisibility(View.GONE);
        }
    }

    private void createNextCtlView() {
        nextButtonView = new ImageView(mContext);
        nextButtonView.setImageResource(R.drawable.video_next_selector);
        nextButtonView.setScaleType(ImageView.ScaleType.FIT_END);
        nextButtonView.setFocusable(true);
        nextButtonView.setClickable(true);
        nextButtonView.setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        
        // Density picks the zoom button's left margin; 30 is kept when no density check matches.
        Utils.initScreenProperty(mContext);
        int screenLeftMargin = 30;
        if (Utils.isXxhdpi()) {
            screenLeftMargin = 52;
        } else if (Utils.isXhdpi()) {
            screenLeftMargin = 30;
        } else if (Utils.isHdpi()) {
            screenLeftMargin = 22;
        } else if (Utils.isMdpi()) {
            screenLeftMargin = 13;
        }
        
        int cur_left = screenLeftMargin;
        int cur_top = 5;

        View childViewZoom = getChildAt(0);
        childViewZoom.layout(cur_left, cur_top, cur_left + smallViewHW, cur_top + smallViewHW);

        // Later buttons sit at multiples of this offset x: prev at x, play at 2x, next at 3x,
        // popWin at 4x minus 30. Example: width 1080, midViewHW 100, smallViewHW 60 give x = (1080
        // - 500) / 4 + 60 = 205, so play at 410, next at 615 and popWin at 820 - 30 = 790.
        cur_left = (width - (midViewHW * 5)) / 4 + smallViewHW;
        View childViewPrev = getChildAt(1);
        if (mPrevNextshow == true) {
            childViewPrev.layout(cur_left, cur_top, cur_left + midViewHW, cur_top + midViewHW);
        } else {
            prevButtonView.setVisibility(View.GONE);
        }

        cur_left = cur_left * 2;
        View childViewPlay = getChildAt(2);
        if (mPauseshow == true) {
            childViewPlay.setVisibility(View.VISIBLE);
            // The box grows by mPaddingbeside on each side; with padding 75, mid 100 and top 5 it
            // spans -70 to 180 vertically, reaching above the panel's top edge.
            childViewPlay.layout(cur_left - mPaddingbeside, cur_top - mPaddingbeside, cur_left
                    + midViewHW + mPaddingbeside, cur_top + midViewHW + mPaddingbeside);
        } else {
            childViewPlay.setVisibility(View.GONE);
        }

        cur_left = cur_left * 3 / 2;
        View childViewNext = getChildAt(3);
        if (mPrevNextshow == true) {
            childViewNext.layout(cur_left, cur_top, cur_left + midViewHW, cur_top + midViewHW);
        } else {
            nextButtonView.setVisibility(View.GONE);
        }

        cur_left = cur_left * 4 / 3 - 30;
        View childViewPop = getChildAt(4);
        childViewPop.layout(cur_left, cur_top, cur_left + midViewHW, cur_top + midViewHW);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void onClick(View v) {
        boolean enable = false;
        if (mListener != null) {
            if (v == popWinView) {
                // Defaults to false when "SELECT" is unset, so the tips dialog opens until the
                // flag is stored as true.
                enable = mContext.getSharedPreferences("config", 0).getBoolean("SELECT", enable);
                if (!enable) {
                    mListener.onSwitchToTipsDialog();
                } else {
                    mListener.onSwitchToFloatVideoWindow();
                }
            }
            
            if (v == zoomButtonView) {
                // State and icon change before the listener is called, so onZoom receives the
                // state after the tap.
                if (mZoomState == ZoomState.ORIGINAL) {
                    mZoomState = ZoomState.EXTENDED;
                    zoomButtonView.setImageResource(R.drawable.video_zoom_default_selector);
                } else {
                    mZoomState = ZoomState.ORIGINAL;
                    zoomButtonView.setImageResource(R.drawable.video_zoom_fullscreen_selector);
                }
                mListener.onZoom(mZoomState);
            } else if (v == prevButtonView) {
                mListener.onPrev();
            } else if (v == nextButtonView) {
                mListener.onNext();
            }

            if (v == playButtonView) {
                // A play tap after the video has ended replays it. Any state other than PAUSED or
                // PLAYING is silently dropped.
                if (mState == MovieControllerOverlay.State.ENDED) {
                    Log.d(TAG, "State.ENDED, onReplay");
                    mListener.onReplay();
                } else if (mState == MovieControllerOverlay.State.PAUSED
                        || mState == MovieControllerOverlay.State.PLAYING) {
                    Log.d(TAG, "onPlayPause");
                    mListener.onPlayPause();
                }
            }
        }
    }

    /**
     * Reports the play icon height, not the measured height of this view.
     */
    public int getPanelHeight() {
        return largeViewHW;
    }

    /**
     * Acts only while locked: clears the flag and restores the popWin icon.
     */
    public void setPanelUnLocked() {
        if (mListener != null && mLocked) {
            mLocked = false;
            popWinView.setImageResource(R.drawable.video_mini_selector); // original popWin image
        }
    }

    /**
     * INVISIBLE hides the four playback buttons but keeps their layout slots; popWin stays visible
     * whether locked or not.
     */
    public void shownLockedPanel() {
        if (mLocked) {
            zoomButtonView.setVisibility(View.INVISIBLE);
            prevButtonView.setVisibility(View.INVISIBLE);
            playButtonView.setVisibility(View.INVISIBLE);
            nextButtonView.setVisibility(View.INVISIBLE);
            popWinView.setVisibility(View.VISIBLE);
        } else {
            zoomButtonView.setVisibility(View.VISIBLE);
            prevButtonView.setVisibility(View.VISIBLE);
            playButtonView.setVisibility(View.VISIBLE);
            nextButtonView.setVisibility(View.VISIBLE);
            popWinView.setVisibility(View.VISIBLE);
        }
    }
}
