/*
 * Wraps a MediaPlayer in a SurfaceView and drives it through two state fields: mCurrentState
 * records what the player has reached, and mTargetState records what the caller last asked for.
 * setVideoURI and resume call openVideo, which builds a new player and prepares it asynchronously.
 * Calls to start and seekTo that arrive before preparation are stored and then carried out by the
 * prepared callback. The surface callbacks attach or detach the display whenever the surface
 * appears or goes, independent of the player's life. onMeasure sizes the view from an explicit
 * display size, or else from the video's aspect ratio in fit or zoom mode.
 */
package com.talletia.videoplayer.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * SurfaceView that plays one Uri through its own MediaPlayer. The player is opened as soon as the
 * Uri is set; the surface is attached whenever it exists.
 */
public class VideoView extends SurfaceView {
    private static final String TAG = "VideoView";
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /** Last sampled position, kept by the caller's playing checker. */
    public int lastPosition;

    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * Pending seek in ms, where 0 means none. A seekTo(0) before preparation therefore needs no
     * seek later.
     */
    private int mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    private int mVideoWidth, mVideoHeight;
    /**
     * Set by setVideoDisplay. When both are positive they override all other sizing in onMeasure.
     */
    private int mDisplayWidth, mDisplayHeight;
    /**
     * Real screen size from getWindowMeasure, used only in zoom mode. It is zero until that method
     * is called, and until then zoom keeps the measure spec size.
     */
    private int mWindowWidth, mWindowHeight;
    private boolean mZoomed;
    private boolean mHasNoVideo;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mDisplayWidth > 0 && mDisplayHeight > 0) {
            width = mDisplayWidth;
            height = mDisplayHeight;
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Fit keeps the whole frame inside; zoom covers the window and crops the overflow.
            if (mZoomed && mWindowWidth > 0 && mWindowHeight > 0) {
                width = mWindowWidth;
                height = mWindowHeight;
            }
            // The branch picks which side to keep. Fit, with a 1080x1920 view and a 1920x1080
            // video: wider is true, so height becomes 1080*1080/1920 = 607. Zoom with a 1080x1920
            // window: wider equals mZoomed, so width becomes 1920*1920/1080 = 3413 and the
            // overflow is cropped.
            boolean wider = mVideoWidth * height > width * mVideoHeight;
            if (wider != mZoomed) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Any previous player is torn down first. Passing false keeps mTargetState, so a start
        // requested before resume() still happens after preparation.
        release(false);
        mHasNoVideo = false;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(getContext(), mUri);
            // If there is no surface yet, the display is attached later in surfaceCreated.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs asynchronously, and mPreparedListener finishes the work.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Open failures go through the same error path as player errors, so the caller's
            // OnErrorListener is told.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            // mCurrentState drops to IDLE below, so isInPlaybackState turns false at once.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // A zero width or height marks the media as audio only. In that case the surface size
            // and layout are left alone below.
            mHasNoVideo = mVideoWidth == 0 || mVideoHeight == 0;
            // The caller's listener runs before the pending seek and start, so it sees the
            // prepared player before either is applied.
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (!mHasNoVideo) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
            // A start() made while preparing only set mTargetState, and it is acted on here.
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // A zero size here does not set mHasNoVideo back to true; only preparation decides
            // that.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                mHasNoVideo = false;
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // The target also becomes COMPLETED, so a reopen does not start playing by itself.
            // start() still works, because COMPLETED counts as a playback state.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mp, what, extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Without a caller listener the info is reported as not handled.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // The display is detached so the player never draws to a surface that is gone. The
            // player itself is not released.
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    /**
     * True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, the only states in which the
     * player is started, paused, sought or queried.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // The target is set even when the player is not ready, so onPrepared starts it later.
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Pausing a player that is not playing is skipped. The target still becomes PAUSED, which
        // cancels a pending start.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /** Releases the player but keeps the Uri and the target state for resume(). */
    public void suspend() {
        release(false);
    }

    public void resume() {
        // Reopens the stored Uri from the start. A seekTo made while suspended is applied once the
        // player is prepared, and playback resumes only if the target is still PLAYING.
        openVideo();
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Unlike suspend, both states are cleared, so a later resume() prepares without
            // starting.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            // A seek on a ready player cancels any pending one. Otherwise the position waits for
            // onPrepared.
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getDuration() {
        // -1 here and 0 in getCurrentPosition stand for an unprepared player.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        // Reset to 0 on each open and updated by the buffering callback.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    /** True once prepared media turned out to have no video track (audio only). */
    public boolean isHasNoVideo() {
        return mHasNoVideo;
    }

    public void getWindowMeasure(WindowManager wm) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bars, so zoom fills the whole physical screen.
        wm.getDefaultDisplay().getRealMetrics(dm);
        mWindowWidth = dm.widthPixels;
        mWindowHeight = dm.heightPixels;
    }

    /** Touches go on to the views and listeners around the video, as with the platform VideoView. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onScreenChange() {
        requestLayout();
    }

    /** Toggles between fit to screen and fill the screen with cropping. */
    public void zoom() {
        // This has no visible effect while a setVideoDisplay size is in force, because onMeasure
        // checks that size first.
        mZoomed = !mZoomed;
        requestLayout();
    }

    /** Sizes the surface and the view to w x h pixels. */
    public void setVideoDisplay(int w, int h) {
        mDisplayWidth = w;
        mDisplayHeight = h;
        // onMeasure falls back to aspect sizing unless both values are positive.
        getHolder().setFixedSize(w, h);
        requestLayout();
    }

    /** Vendor output routing (-1 default, 1 speaker, 2 headset); the platform has no per-player route. */
    public void setAudioOutputDevice(int device) {
        Log.d(TAG, "setAudioOutputDevice " + device);
    }
}
