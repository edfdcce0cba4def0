/*
 * Draws a vertical volume slider from three bitmaps (background, fill and knob) and ties it to the
 * music stream volume through AudioManager. onLayout derives the track rectangle from the bitmap
 * sizes. update turns currentValue into the filled height and the knob position, and draw paints
 * the background, the fill and the knob in that order. A press on the knob starts a drag, and a
 * press elsewhere on the track jumps to that point; both scale the touch over totalLevel steps and
 * write the result to the stream. setLocked(true) makes presses and drags change nothing, while
 * still consuming them.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talletia.videoplayer.util.Utils;

public class MovieVoiceBar extends View implements
        View.OnClickListener
{
    private static final String TAG = "Videoapp-MovieVoiceBar";

    public interface Listener
    {
    }

    /**
     * The background bitmap's origin; onLayout sets both to 0, and the hit tests use topX as the
     * left edge of the touch area.
     */
    private int topX, topY;
    private final Listener listener;

    private Bitmap backgroundBmp = null;
    private Bitmap scrubber;
    private Bitmap playedBarbmp = null;
    private Context mContext;
    /**
     * The track in view coordinates, set in onLayout; every level conversion divides by its
     * height, so layout must run before update or a touch relies on it.
     */
    private final Rect progressBar;
    private final Paint progressPaint;
    /**
     * The filled part of the track; it shares the track's sides and bottom, and only its top moves
     * with the level.
     */
    private final Rect playedBar;
    private final Paint playedPaint;
    private int scrubberTop;
    private int scrubberLeft;
    private int scrubberBottom;
    private int margin;
    private int progressY;
    private boolean scrubbing;
    /**
     * Distance from the knob's top to the finger at the press, kept for the whole drag.
     */
    private int scrubberCorrection;
    /**
     * Levels run from 0 at the track bottom up to this value at the track top.
     */
    private int totalLevel = 15;// 实际进度总长度
    /**
     * Starts at -1 until setVolume, getCurrentVolume or a touch stores a real level.
     */
    private int currentValue = -1;// 当前VALUE值.

    private int maxVolume = -1;

    /**
     * Read only by onTouchEvent.
     */
    private boolean locked;

    public MovieVoiceBar(Context context, Listener listener)
    {
        super(context);

        this.listener = Utils.checkNotNull(listener);
        mContext = context;
        scrubbing = false;
        locked = false;

        progressBar = new Rect();
        progressPaint = new Paint();
        progressPaint.setColor(0xff808080);
        playedBar = new Rect();
        playedPaint = new Paint();
        playedPaint.setColor(0xff22b1f3);

        playedBarbmp = VideoBitmap.getBitmap(context,
                R.drawable.progressbar_volume);
        backgroundBmp = VideoBitmap.getBitmap(context,
                R.drawable.progressbar_bg);
        scrubber = VideoBitmap.getBitmap(context, R.drawable.ic_control);

    }

    // 更新刻度值
    private void update()
    {

        // The fill copies the track, then its top is lifted by the level's share of the height:
        // with height 300, totalLevel 15 and currentValue 5, the fill is 300*5/15 = 100 px and top
        // = bottom - 100; the product is taken in long before dividing.
        playedBar.set(progressBar);
        playedBar.bottom = progressBar.bottom;
        playedBar.top = playedBar.bottom
                - ((int) (progressBar.height() * (long) currentValue / totalLevel));
        // Subtracting half the knob height centres the knob on the edge of the fill.
        scrubberTop = playedBar.top - scrubber.getHeight() / 2;

        invalidate();
    }

    // 设置刻度值
    public void setVolume(int volume)
    {
        // Only moves the drawing; the system volume is changed through onsetVolume.
        this.currentValue = volume;
        update();
    }

    // 设置是否可以拖动True为不可拖动
    public void setLocked(boolean b)
    {
        locked = b;
    }

    // 获得当前刻度值
    public int getCurrentVolume()
    {
        AudioManager audiomanage = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Stores the level without calling update, so the bar shows it only at the next update
        // (setVolume or onLayout).
        currentValue = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentValue;
    }

    // 获取刻度最大值
    public int getMaxVolume()
    {
        AudioManager audiomanage = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return maxVolume;
    }

    // 设置音乐音量
    public void onsetVolume(int volume)
    {
        AudioManager audiomanage = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 sets the level without showing the system volume UI or playing a sound.
        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    // 设置音乐音量
    public void onsetVolume2(int volume)
    {
        AudioManager audiomanage = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    // 判断是否可以拖动
    private boolean inScrubber(float x, float y)
    {
        // The grab area is the background width widened by the knob height on each side, and the
        // knob's own height widened the same way vertically: with knob height 40 and scrubberTop
        // 100, y must lie strictly between 60 and 180.
        int slop = scrubber.getHeight();
        int scrubberRight = topX + backgroundBmp.getWidth();
        int scrubberBottom = scrubberTop + scrubber.getHeight();
        return (topX - slop) < x && x < (scrubberRight + slop)
                && (scrubberTop - slop) < y && y < (scrubberBottom + slop);
    }

    private boolean inProgressBar(float x, float y)
    {
        int progressBarRight = topX + backgroundBmp.getWidth();
        int progressBarBottom = progressBar.top + progressBar.height();

        // All bounds are exclusive, so y stays strictly inside the track and a tap yields a level
        // from 0 to totalLevel - 1.
        return topX < x && x < progressBarRight && progressBar.top < y
                && y < progressBar.bottom;
    }

    // 控制拖动操作在可以拖动范围内
    private void clampScrubber()
    {
        // Keeps the knob's centre between the track top and bottom, which bounds the dragged level
        // to 0..totalLevel.
        int half = scrubber.getHeight() / 2;
        int min = progressBar.top - half;
        int max = progressBar.bottom - half;
        scrubberTop = Math.min(max, Math.max(min, scrubberTop));
    }

    // 获得拖动小方块SCRUBBER位置值
    private int getScrubberValue()
    {
        // This is the inverse of update, and integer division truncates: with height 300,
        // totalLevel 15 and the knob centre 130 px above the bottom, it gives 130*15/300 = 6.
        return (int) (((long) (progressBar.bottom - (scrubberTop + scrubber
                .getHeight() / 2)) * totalLevel) / progressBar
                .height());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        int width = right - left;
        int height = bottom - top;

        topX = 0;
        topY = 0;
        // margin centres the fill bitmap horizontally in the background. progressY, half the knob
        // height, leaves room so the knob stays inside the view at level 0 or full.
        margin = (backgroundBmp.getWidth() / 2 - playedBarbmp.getWidth() / 2);

        progressY = scrubber.getHeight() / 2;
        scrubberLeft = backgroundBmp.getWidth() / 2 - scrubber.getWidth() / 2;

        int progressHeight = playedBarbmp.getHeight();
        int progressTop = progressY;

        int progressBottom = progressTop + progressHeight;
        progressBar.set(margin, progressTop, margin + playedBarbmp.getWidth(),
                progressBottom);
        // Re-derives the fill and the knob from the new track.
        update();
        invalidate();

    }

    @Override
    public void draw(Canvas canvas)
    {

        super.draw(canvas);

        canvas.drawBitmap(backgroundBmp, topX, topY, null);

        // A null source rectangle scales the whole fill bitmap into playedBar, so it stretches
        // with the level.
        canvas.drawBitmap(playedBarbmp, null, playedBar, null);

        // 更新一下位置信息
        canvas.drawBitmap(scrubber, scrubberLeft, scrubberTop, null);

        Log.i(TAG, "scrubber1Left=" + scrubberLeft);
        Log.i(TAG, "scrubber1Top=" + scrubberTop);

        int y = progressBar.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_DOWN:
            {
                // 拖动条已经被锁定
                if (locked)
                {
                    Log.e(TAG, " has locked");
                    // Consuming the press keeps the rest of the gesture coming here, where MOVE
                    // also checks the lock.
                    return true;
                }
                // 判断是否可以拖动
                if (inScrubber(x, y))
                {
                    scrubbing = true;

                    // The offset lets the knob keep its grab point instead of jumping its top to
                    // the finger.
                    scrubberCorrection = y - scrubberTop;

                    return true;
                }
                else if (inProgressBar(x, y))
                {

                    // Example: track top 50, bottom 350 (height 300), tap at y 200, totalLevel 15
                    // gives (150*15)/300 = 7.
                    currentValue = (int) (((long) (progressBar.bottom - y) * totalLevel) / progressBar
                            .height());
                    scrubberBottom = y - scrubberCorrection;
                    onsetVolume(currentValue);
                    // The tap case then falls through to return false, and Android delivers no
                    // further events of a gesture whose ACTION_DOWN returned false, so a tap on
                    // the track does not become a drag.
                    update();
                    invalidate();
                }
            }
                break;
            case MotionEvent.ACTION_UP:
                if (scrubbing)
                {
                    // Ends the drag so later MOVE events are ignored until the knob is pressed
                    // again.
                    scrubbing = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                if (locked)
                {
                    Log.e(TAG, " has locked");
                    return true;
                }
                if (scrubbing)
                {

                    // Keeps the grab offset, so the knob follows the finger.
                    scrubberTop = y - scrubberCorrection;
                    // Clamping before the conversion keeps the written level within 0..totalLevel.
                    clampScrubber();
                    currentValue = getScrubberValue();
                    // Sets the fill top straight to the knob centre instead of calling update, so
                    // during a drag the fill follows the knob pixel for pixel rather than snapping
                    // to whole steps.
                    playedBar.top = (scrubberTop + scrubber.getHeight() / 2);
                    onsetVolume(currentValue);
                    invalidate();

                    return true;
                }
            }
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        Log.e(TAG, "onClick ed ");
    }

    public int getBmpHeight()
    {
        // Background bitmap size, the same extent the hit tests cover horizontally.
        return backgroundBmp.getHeight();
    }

    public int getBmpWidth()
    {
        return backgroundBmp.getWidth();
    }

    public void onFreeBitmap()
    {
        // Releases the three bitmaps loaded in the constructor through VideoBitmap.
        VideoBitmap.recycleBitmap(backgroundBmp);
        VideoBitmap.recycleBitmap(playedBarbmp);
        VideoBitmap.recycleBitmap(scrubber);
    }
}
