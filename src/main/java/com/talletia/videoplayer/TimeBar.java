/*
 * Draws a seek bar and turns touches on it into seek positions for a Listener. setTime stores the
 * current and total time and calls update. update derives the played rectangle and the scrubber's
 * left edge from the bar rectangle that onLayout computes, so positions mean something only after
 * layout. draw paints the bar bitmaps, the scrubber, a bubble with the time while dragging, and
 * the current and total time labels. onTouchEvent starts a drag on the scrubber, seeks at once on
 * a tap elsewhere on the bar, and reports moves and the final time. onDragMove and onDragEnd offer
 * the same seek for swipes handled outside this view.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talletia.videoplayer.util.Utils;

/**
 * The time bar view, which includes the current and total time, the progress
 * bar, and the scrubber.
 */
public class TimeBar extends View implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "TimeBar";

    /**
     * These sizes are in density-independent pixels and are scaled by the display density in the
     * constructor. At density 2 the text is 28 px and the scrubber padding 160 px.
     */
    private static final int TEXT_SIZE_IN_DP = 14;
    private static final int SCRUBBER_PADDING_IN_DP = 80;
    private static final int V_PADDING_IN_DP = 30;

    public interface Listener {
        void onScrubbingStart();

        void onScrubbingMove(int time);

        void onScrubbingEnd(int time, int trimStartTime, int trimEndTime);

        boolean onPlayButtonClicked();
        
        boolean getPrevNextshow();
        
        boolean getState();
    }      
    /**
     * Receives seek positions in the same units as setTime. Every onScrubbingEnd call in this
     * class passes 0 for both trim times.
     */
    private final Listener listener;
        
    private final int BarAboveButtons = 35;
    private final int GapLength = 20;
    private int margin;
    /**
     * Left and right edges and top of the progress bar, set in onLayout and exposed through
     * getBarLeft and getBarRight.
     */
    private int progressX;
    private int progressY;
    private int progressX1;
    private int screenWidth;
    
    private final Paint progressPaint;
    private final Paint playedPaint;
    private final Paint timeTextPaint;
    /**
     * Measured from the sample text 0:00:00. Its height feeds getBarHeight.
     */
    private final Rect timeBounds;
    private final Rect progressBar;
    private final Rect playedBar;
    private Bitmap scrubber;
    private int scrubberLeft;
    private int scrubberTop;
    /**
     * Total extra touch margin around the scrubber. Half of it is added on each side by
     * inScrubber, and vertically by inProgressBar.
     */
    private final int scrubberPadding;
    private final Bitmap bubble;
    private boolean playing;
    private boolean locked;    
    /**
     * Offset from the scrubber's left edge to the finger at ACTION_DOWN. Dragging keeps this
     * offset instead of snapping the scrubber under the finger.
     */
    private int scrubberCorrection;
    /**
     * While true, update leaves scrubberLeft alone, so incoming setTime calls do not pull the
     * scrubber away from the finger.
     */
    public boolean mScrubbing;
    public boolean mIsBroadcast = false;
    private boolean showScrubber;
    private boolean showTimes;
    private Bitmap progressBarBmp = null;
    private Bitmap playedBarbmp = null;

    /**
     * Set on every ACTION_DOWN that reaches the switch, even while locked. This class never resets
     * them.
     */
    public boolean mShouldHidden = true;
    public boolean mTouched = false;
    /**
     * -1 means no time has been set yet. update treats any total of zero or less as an empty bar.
     */
    private int totalTime = -1;
    private int currentTime = -1;

    private static final int V_PADDING_NEW = 30;
    private int vPaddingInPx;
    private boolean playButtonClicked;
    private static final int PLAY_BUTTON_LEFT_PADDING = 8;
    private int vPaddingInPxForNew;
    
    public TimeBar(Context context, Listener listener) {
        super(context);
        this.listener = Utils.checkNotNull(listener);
        showTimes = true;
        showScrubber = true;
        playing = true;
        locked = false;

        progressBar = new Rect();
        progressPaint = new Paint();
        progressPaint.setColor(0xFF808080);
        playedBar =  new Rect();
        playedPaint = new Paint();
        playedPaint.setColor(0xFF22B1F3);
        playedBarbmp = BitmapFactory.decodeResource(
                getResources(), R.drawable.landscape_progressbar_01);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float textSize = TEXT_SIZE_IN_DP * metrics.density;
        
        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
           if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL || VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE) {
            timeTextPaint.setColor(0xFF4C5469); 
        } else {
            timeTextPaint.setColor(0xFFCECECE);
        }
        timeTextPaint.setTextSize(textSize);
        
        timeTextPaint.setTextAlign(Paint.Align.CENTER); 
                
        timeBounds =  new Rect();
        timeTextPaint.getTextBounds("0:00:00", 0, 7, timeBounds);
        scrubber = VideoBitmap.getBitmap(context, R.drawable.ic_playback_progressbar_control);
        scrubberPadding = (int) (SCRUBBER_PADDING_IN_DP * metrics.density);
        
        if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
            bubble = VideoBitmap.getBitmap(context, R.drawable.video_play_bubble);            
        } else {
            bubble = BitmapFactory.decodeResource(getResources(),
                    R.drawable.video_play_bubble);            
        }

        // Two 30 dp paddings that getBarHeight adds to the text height.
        vPaddingInPx = (int) (V_PADDING_IN_DP * metrics.density);
        vPaddingInPxForNew = (int) (V_PADDING_NEW * metrics.density);        
        progressBarBmp = VideoBitmap.getBitmap(context, R.drawable.landscape_progressbar_00);
    }

    private void update() {
        // Derives the played rectangle from the whole bar and the time ratio, widened to long so
        // width times time cannot overflow int. A 600 px bar at 30,000 of 120,000 ms gives a 150
        // px played part.
        playedBar.set(progressBar);  
        if (totalTime > 0) {                        
            playedBar.right = playedBar.left
                    + (int) ((long) progressBar.width() * currentTime / totalTime);
        } else {
            playedBar.right = progressBar.left;
        }
        if (!mScrubbing) {
            // Centers the scrubber on the played edge, except while a drag is in progress.
            scrubberLeft = playedBar.right - scrubber.getWidth() / 2;
        }
        invalidate();
    }

    public int getPreferredHeight() {
        // The bubble sits directly above the scrubber, so both heights are needed.
        return scrubber.getHeight() + bubble.getHeight();
    }

    public int getBarHeight() {
        return timeBounds.height() + vPaddingInPx + vPaddingInPxForNew;
    }

    public void setTime(int currentTime, int totalTime) {
    	// An unchanged pair still reruns update, for example after layout has moved the bar. It
    	// skips the scrubber visibility toggle and its requestLayout.
    	if (this.currentTime == currentTime && this.totalTime == totalTime) {
    		update();
    		return;
    	}
        this.currentTime = currentTime;
        this.totalTime = totalTime;
        // A total of zero or less hides the scrubber, which also ends any drag in progress through
        // setShowScrubber.
        if (totalTime <= 0) {
            Log.e("Stream", "totalTime <= 0!");
            setShowScrubber(false);
        } else {
            setShowScrubber(true);
        }
        update();
    }

    public void setTime(int currentTime, int totalTime, int trimStartTime, int trimEndTime) {
        // The trim bounds are accepted but ignored.
        setTime(currentTime, totalTime);
    }

    public int getScrubberPos() {
        return scrubberLeft;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public int getSeekWidth() {
        return progressBar.width();
    }

    /**
     * Swipe seek: moves the scrubber dx pixels from startPos, within the bar.
     */
    public void onDragMove(int dx, int startPos) {
        // The new time is stored for display only, and the listener hears nothing until onDragEnd.
        // startPos is normally a value read earlier from getScrubberPos.
        scrubberLeft = startPos + dx;
        clampScrubber();
        currentTime = getScrubberTime();
        invalidate();
    }

    public int getSeekTime() {
        return getScrubberTime();
    }

    public void onDragEnd() {
        // Reports the position reached by the onDragMove calls, with both trim times set to 0.
        listener.onScrubbingEnd(getSeekTime(), 0, 0);
    }

    public void setShowTimes(boolean show) {
        showTimes = show;
        requestLayout();
    }

    public void resetTime() {
        // A zero total hides the scrubber and empties the played bar.
        setTime(0, 0);
    }

    public void setShowScrubber(boolean show) {
            showScrubber = show;
            // Hiding the scrubber during a drag reports the last position as the end of the scrub,
            // so the listener is not left mid-scrub.
            if (!show && mScrubbing) {
                listener.onScrubbingEnd(getScrubberTime(), 0, 0);
                mScrubbing = false;
            }
            requestLayout();
    }

    public void setLocked(boolean lock) {
        // While locked, touches on a visible bar are consumed on down and move but change nothing.
        locked = lock;
    }

    private boolean inScrubber(float x, float y) {
        int scrubberRight = scrubberLeft + scrubber.getWidth();
        int scrubberBottom = scrubberTop + scrubber.getHeight();
        // The hit box is the scrubber bitmap grown by half the padding on every side, with strict
        // bounds.
        return scrubberLeft - scrubberPadding / 2 < x
                && x < scrubberRight + scrubberPadding / 2
                && scrubberTop - scrubberPadding / 2 < y
                && y < scrubberBottom + scrubberPadding / 2;
    }

    private boolean inProgressBar(float x, float y) {
        int progressRight = progressBar.left + progressBar.width();
        int progressBottom = progressBar.top + progressBar.height();
        int scrubberBottom = scrubberTop + scrubber.getHeight();
        // Horizontally this is the bar itself, exclusive at both ends. Vertically it is the same
        // band as the scrubber hit box, which is taller than the bar.
        return progressBar.left < x
                && x < progressRight
                && scrubberTop - scrubberPadding / 2 < y
                && y < scrubberBottom + scrubberPadding / 2;
    }

    private void clampScrubber() {
        // Keeps the scrubber's center within the bar. With a 40 px scrubber and a bar from 100 to
        // 700, scrubberLeft stays between 80 and 680.
        int half = scrubber.getWidth() / 2;
        int maxLeft = progressBar.right - half;
        int minLeft = progressBar.left - half;
        scrubberLeft = Math.min(maxLeft, Math.max(minLeft, scrubberLeft));
    }

    private int getScrubberTime() {
        // Maps the scrubber's center back to a time. A center at 400 on a bar from 100 to 700 with
        // a 120,000 ms total gives 300 × 120,000 / 600 = 60,000 ms.
        return (int) ((long) (scrubberLeft + scrubber.getWidth() / 2 - progressBar.left)
                * totalTime / progressBar.width());
    }
    
    public int getBarLeft(){
	return progressX;    	
    }
    public int getBarRight(){
        return progressX1;    	
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        int width = right - left;
        int height = bottom - top;
        screenWidth = width;
        // With neither times nor scrubber shown, the bar fills the whole view.
        if (!showTimes && !showScrubber) {
            progressBar.set(0, 0, width, height);
        } else {
            margin = scrubber.getWidth() / 2;
        final int progressBarBmpHeight = progressBarBmp.getHeight();
        final int progressBarBmpWidth = progressBarBmp.getWidth();
            // Places the bar so its middle lines up with the scrubber's middle, which sits just
            // below the space kept for the bubble.
            progressY = bubble.getHeight() + scrubber.getHeight() / 2 - progressBarBmpHeight / 2;
            if(VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE){
            	// Centers the bar bitmap horizontally, with large resources shifted 10 px left. A
            	// 1080 px view and a 900 px bitmap give a bar from 90 to 990.
            	progressX = (screenWidth - progressBarBmpWidth) / 2 - 10;
            } else {
            	progressX = (screenWidth - progressBarBmpWidth) / 2;
            }
            progressX1 = progressX + progressBarBmpWidth;
            // When centering puts the left edge below zero, the bar instead spans the view with 30
            // px left free on each side.
            if(progressX < 0) {
            	progressX = 30;
            	progressX1 = screenWidth - 30;
            }
            // Centers the scrubber vertically on the bar. The touch tests rely on this top.
            scrubberTop = progressY + progressBarBmpHeight / 2 - scrubber.getHeight() / 2;
            progressBar.set(progressX, progressY, progressX1, progressY + progressBarBmpHeight);
        }
        // Recomputes the played part and scrubber position for the new geometry.
        update();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A null source rectangle stretches each whole bitmap into its destination, so the played
        // bitmap scales with the played width.
        canvas.drawBitmap(progressBarBmp, null, progressBar, null);
        canvas.drawBitmap(playedBarbmp, null, playedBar, null);
        // Broadcast mode hides the scrubber and bubble, and onTouchEvent ignores touches then too.
        if (showScrubber && !mIsBroadcast) {
            canvas.drawBitmap(scrubber, scrubberLeft, scrubberTop, null);
            int bubbleLeft = scrubberLeft + scrubber.getWidth() / 2 - bubble.getWidth() / 2;
            if (mScrubbing) {
                // The bubble and its time appear only while dragging. The text is centered on the
                // scrubber, with its baseline at the bubble's vertical middle.
                canvas.drawBitmap(bubble, bubbleLeft, scrubberTop - bubble.getHeight(), null);
              canvas.drawText(stringForTime(currentTime),
                        scrubberLeft + scrubber.getWidth() / 2,
                        scrubberTop - bubble.getHeight() / 2, timeTextPaint);
            }
        }
         playing = listener.getState();
        // Time labels are centered near the bar ends, inset by half the scrubber's height plus an
        // offset that depends on resource size.
        int xleft = progressX + scrubber.getHeight() / 2;
        int xright = progressX1 - scrubber.getHeight() / 2;
         if(VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL || VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE){
            xleft += 20;
            xright -= 20;
        }
        if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
            xright -= 15;
            }

        if (showTimes) {
            // The baseline sits 15 px above the bar top, or 5 px for small resources.
            int timeTextHeight = progressY - 15;
            if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
                timeTextHeight = progressY - 5;
            }
                canvas.drawText(stringForTime(currentTime), xleft,                         
                        timeTextHeight, timeTextPaint);
                // The total is drawn only when known. The current time is always drawn, and shows
                // 00:00 before any time is set.
                if (totalTime > 0) {                                
                    canvas.drawText(stringForTime(totalTime),                                 
                                xright,
                                timeTextHeight, timeTextPaint);
                    }                        
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass through while the scrubber is hidden or broadcast
        // mode is on.
        if (!showScrubber || mIsBroadcast) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        Log.e("TimeBar", "onTouchEvent");
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mShouldHidden = false;
            mTouched = true;
            if (locked) {
                Log.e("TimeBar", " has locked");
                return true;
            }
            // A press on the scrubber starts a drag and claims the gesture, so the move and up
            // events follow.
            if (inScrubber(x, y)) {
                mScrubbing = true;
                scrubberCorrection = x - scrubberLeft;
                listener.onScrubbingStart();
                return true;
            } else if (inProgressBar(x, y)) {
                Log.e("TimeBar", "ACTION_DOWN inProgressBar");
                currentTime = (int) ((long) (x - progressBar.left)
                        * totalTime / progressBar.width());
                scrubberLeft = x - scrubber.getWidth() / 2;
                listener.onScrubbingEnd(currentTime, 0, 0);
                invalidate();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (locked) {
                Log.e("TimeBar", " has locked");
                return true;
            }
            if (mScrubbing) {
                // Applies the offset captured on down, clamps, and reports the live time to the
                // listener.
                scrubberLeft = x - scrubberCorrection;
                clampScrubber();
                currentTime = getScrubberTime();
                listener.onScrubbingMove(currentTime);
                invalidate();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Ends the drag with the final clamped position. Cancel is treated like a release.
            if (mScrubbing) {
                listener.onScrubbingEnd(getScrubberTime(), 0, 0);
                mScrubbing = false;
                return true;
            }
            break;
        default:
            return false;
        }
        return false;
    }

    public String stringForTime(long milliSeconds) {
        // The value is cast to int before dividing, so -1 gives 0 seconds and 00:00. 3,723,000 ms
        // gives "1:02:03" and 65,000 ms gives "01:05"; the hour field appears only when it is
        // nonzero.
        int totalSeconds = (int) milliSeconds / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%d:%02d:%02d", hours,
                minutes, seconds).toString() :
            String.format("%02d:%02d", minutes, seconds).toString();
    }
    

	@Override
	public void onClick(View view) {
		// Only logs. This class does not register itself as a click listener.
		Log.e("TimeBar","onClick ed ");
		
	}

	public void onFreeBitmap() {
	        // Passes all four bitmaps to VideoBitmap.recycleBitmap while the fields keep referring
	        // to them.
	        VideoBitmap.recycleBitmap(progressBarBmp);
	        VideoBitmap.recycleBitmap(playedBarbmp);
		VideoBitmap.recycleBitmap(scrubber);
		VideoBitmap.recycleBitmap(bubble);
	}
}
