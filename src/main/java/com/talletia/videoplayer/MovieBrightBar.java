/*
 * Draws a vertical brightness bar from four bitmaps and lets the user change it by touch.
 * currentValue, from 0 to totalLevel, sets how much of the track rectangle is filled from the
 * bottom. update() turns that value into fill and scrubber positions, while getScrubberValue() and
 * the tap path turn a position back into a value. All geometry comes from bitmap sizes and is set
 * in onLayout, which must run before drawing or touches give sensible results. Touch changes are
 * reported through Listener.onSetBrightness, while setBrightness() only redraws.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talletia.videoplayer.util.Utils;

public class MovieBrightBar extends View implements View.OnClickListener {
    private static final String TAG = "BrightBar";
    private static final int TEXT_SIZE_IN_DP = 14;
    /** Bitmap of the bar background */
    private Bitmap backgroundBmp = null;
    /** Bitmap of the brightness icon */
    private Bitmap brightnessBmp = null;
    /** Bitmap of the played part of the bar */
    private Bitmap playedBarbmp = null;
    /**
     * Brightness above the floor of 20 runs from 0 to this maximum (20..255).
     */
    private int totalLevel = 235;
    /**
     * Starts at -1, before any value is set; update() then gives a 200 px bar 200 * -1 / 235 = 0
     * px of fill, because integer division truncates toward zero.
     */
    public int currentValue = -1;
    private final int BarAboveButtons = 35;
    private final int GapLength = 20;
    /**
     * topX and topY are the background's origin, always 0 after onLayout; margin centres the track
     * horizontally in the background, and progressY is the track's top edge.
     */
    private int topX, topY, margin, progressY;
    /**
     * scrubberCorrection is the distance from the finger to the scrubber top at ACTION_DOWN, kept
     * so that a drag moves the scrubber without a jump.
     */
    private int scrubberLeft, scrubberTop, scrubberCorrection, scrubberBottom;
    /**
     * Cleared on every ACTION_DOWN, even while locked; nothing in this class sets it back to true.
     */
    public boolean mShouldHidden = true;
    /**
     * Track rectangle set in onLayout; playedBar is its filled lower part and shares its left,
     * right and bottom edges.
     */
    private final Rect progressBar;
    private final Rect playedBar;
    private final Listener listener;
    private final Paint progressPaint;
    private final Paint playedPaint;
    private final Paint timeTextPaint;
    private boolean scrubbing;
    private boolean locked;
    private Bitmap scrubber;

    public MovieBrightBar(Context context, Listener listener) {
        super(context);
        this.listener = Utils.checkNotNull(listener);

        scrubbing = false;
        locked = false;

        progressBar = new Rect();
        progressPaint = new Paint();
        progressPaint.setColor(0xFF808080);

        playedBar = new Rect();
        playedPaint = new Paint();
        playedPaint.setColor(0xFF22B1F3);
        playedBarbmp = VideoBitmap.getBitmap(context, R.drawable.progressbar);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 14 dp to pixels, e.g. 28 px at density 2.
        float textSize = metrics.density * TEXT_SIZE_IN_DP;

        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(0xFFCECECE);
        timeTextPaint.setTextSize(textSize);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        backgroundBmp = VideoBitmap.getBitmap(context, R.drawable.bg_00);
        brightnessBmp = VideoBitmap.getBitmap(context, R.drawable.ic_brightness);
        scrubber = VideoBitmap.getBitmap(context, R.drawable.ic_control);

    }

    /**
     * Updates the size of the progress bar's components after touch or layout events.
     */
    private void update() {
        // update played bar
        playedBar.set(progressBar);
        playedBar.bottom = progressBar.bottom;
        // Fill height is proportional to currentValue / totalLevel; the long cast keeps the product
        // from overflowing int. For example, a 200 px bar at 118 gives 200 * 118 / 235 = 100 px.
        playedBar.top = playedBar.bottom - (int) ((long) progressBar.height() * currentValue / totalLevel);
        // Centres the scrubber on the fill's top edge.
        scrubberTop = playedBar.top - scrubber.getHeight() / 2;
        invalidate();
    }

    /**
     * Sets the current brightness value used to draw the bar.
     */
    public void setBrightness(int brightness) {
        // The value is not clamped and the listener is not called, so only touch input reports
        // changes back.
        currentValue = brightness;
        update();
    }

    /**
     * Locks or unlocks the bar against touch input.
     */
    public void setLocked(boolean lock) {
        // Only ACTION_DOWN and ACTION_MOVE check this; ACTION_UP still ends a drag that began
        // before locking.
        locked = lock;
    }

    /**
     * The hit box spans the background's width and the scrubber's height, widened by one scrubber
     * height on every side; with a 40 px scrubber at scrubberTop 100, any y from 60 to 180
     * (exclusive) hits. The local scrubberBottom hides the field of the same name.
     */
    private boolean inScrubber(float x, float y) {
        int increasedScope = scrubber.getHeight();
        int scrubberRight = topX + backgroundBmp.getWidth();
        int scrubberBottom = scrubberTop + scrubber.getHeight();

        return topX - increasedScope < x && x < scrubberRight + increasedScope
                && scrubberTop - increasedScope < y && y < scrubberBottom + increasedScope;
    }

    /**
     * Strict comparisons leave out the track's edges, so a tap here gives a value of at least 0
     * and below totalLevel.
     */
    private boolean inProgressBar(float x, float y) {
        int progressRight = topX + backgroundBmp.getWidth();
        int progressBottom = progressBar.top + progressBar.height();

        return topX < x && x < progressRight && progressBar.top < y && y < progressBar.bottom;
    }

    private void clampScrubber() {

        int half = scrubber.getHeight() / 2;
        int min = progressBar.top - half;
        int max = progressBar.bottom - half;

        // Keeps the scrubber centre between the bar's top and bottom, so getScrubberValue() stays
        // within 0..totalLevel.
        scrubberTop = Math.min(max, Math.max(min, scrubberTop));
    }

    private int getScrubberValue() {
        int bottom = progressBar.bottom;
        int center = scrubberTop + scrubber.getHeight() / 2;
        // Inverse of update(): distance from the scrubber centre up to the bar bottom, scaled to
        // 0..totalLevel. A centre 100 px above the bottom of a 200 px bar gives 117.
        return (int) ((long) (bottom - center) * totalLevel / (progressBar.height()));
    }

    /**
     * Layout uses only bitmap sizes, not the given bounds: the track is as wide and tall as the
     * played-bar bitmap and centred in the background. Its top sits half a scrubber height down,
     * so the scrubber still fits at full brightness.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        topX = 0;
        topY = 0;

        margin = backgroundBmp.getWidth() / 2 - playedBarbmp.getWidth() / 2;
        progressY = scrubber.getHeight() / 2;
        // The resource-size flags pull the track up by 5 px (middle or large) or 3 px (small);
        // with a 40 px scrubber and small resources, progressY is 17. If both flags are set, the
        // small value wins because it is checked last.
        if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
            progressY = scrubber.getHeight() / 2 - 5;
        }
        if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
            progressY = scrubber.getHeight() / 2 - 3;
        }
        scrubberLeft = backgroundBmp.getWidth() / 2 - scrubber.getWidth() / 2;
        int length = playedBarbmp.getHeight();
        progressBar.set(margin, progressY, margin + playedBarbmp.getWidth(), progressY + length);
        // Recomputes fill and scrubber for the new track, since setBrightness may have run before
        // layout.
        update();
        invalidate();
    }

    /**
     * The scrubber is drawn last so it sits over the fill. The icon sits under the track with the
     * same size nudges as in onLayout.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(backgroundBmp, topX, topY, null);
        int brightnessY = progressBar.bottom;
        if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
            brightnessY = progressBar.bottom + scrubber.getHeight() / 2 - 5;
        }
        if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
            brightnessY = progressBar.bottom + scrubber.getHeight() / 2 - 3;
        }
        canvas.drawBitmap(brightnessBmp, backgroundBmp.getWidth() / 2 - brightnessBmp.getWidth() / 2,
                brightnessY, null);
        // A null source rectangle stretches the whole bitmap into playedBar, so the fill image
        // scales with the level.
        canvas.drawBitmap(playedBarbmp, null, playedBar, null);
        canvas.drawBitmap(scrubber, scrubberLeft, scrubberTop, null);
    }

    /**
     * Returns true for locked touches and for a grab, drag or release of the scrubber. A tap on
     * the track breaks out and returns false, so Android sends no further events for that gesture:
     * a tap sets the value once, and only a gesture that starts on the scrubber can drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mShouldHidden = false;
                if (locked) {
                    Log.e(TAG, " has locked");
                    return true;
                }

                if (inScrubber(x, y)) {
                    Log.e(TAG, "ACTION_DOWN y= " + y);
                    scrubbing = true;
                    scrubberCorrection = y - scrubberTop;
                    return true;

                } else if (inProgressBar(x, y)) {
                    Log.e(TAG, "ACTION_DOWN inProgressBar");
                    // Same scale as getScrubberValue, but using the finger's y: tapping 50 px
                    // above the bottom of a 200 px bar gives 50 * 235 / 200 = 58.
                    currentValue = (int) ((long) (progressBar.bottom - y) * totalLevel / (progressBar
                            .height()));
                    scrubberBottom = y - scrubberCorrection;
                    update();
                    listener.onSetBrightness(currentValue);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (locked) {
                    Log.e(TAG, " has locked");
                    return true;
                }
                // Clamps before reading the value, then sets the fill top straight to the scrubber
                // centre instead of calling update(), so fill and scrubber follow the finger
                // exactly.
                if (scrubbing) {
                    scrubberTop = y - scrubberCorrection;
                    clampScrubber();
                    currentValue = getScrubberValue();
                    playedBar.top = scrubberTop + scrubber.getHeight() / 2;
                    listener.onSetBrightness(currentValue);
                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:

                if (scrubbing) {
                    scrubbing = false;
                    return true;
                }
                break;
        }

        return false;
    }

    private String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : String.format("%02d:%02d", minutes, seconds).toString();
    }

    @Override
    public void onClick(View view) {
        Log.e(TAG, "onClick ed ");
    }

    /**
     * onSetBrightness is called from onTouchEvent on each tap or drag step, with a value from 0 to
     * totalLevel.
     */
    public interface Listener {
        /**
         * Called after a movement of the progress indicator. Use {@link MovieBrightBar#setBrightness(int)}
         * if you want to change the bar's current position.
         */
        void onSetBrightness(int progress);

    }

    /**
     * The background bitmap sets the whole drawn size of the bar.
     */
    public int getBmpHeight() {
        return backgroundBmp.getHeight();
    }

    public int getBmpWidth() {
        return backgroundBmp.getWidth();
    }

    public void onFreeBitmap() {
        VideoBitmap.recycleBitmap(backgroundBmp);
        VideoBitmap.recycleBitmap(brightnessBmp);
        VideoBitmap.recycleBitmap(playedBarbmp);
        VideoBitmap.recycleBitmap(scrubber);
    }

}
