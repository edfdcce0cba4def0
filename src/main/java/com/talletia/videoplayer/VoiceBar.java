/*
 * Draws a vertical volume slider from bitmaps and ties it to the music stream volume. onLayout
 * builds the track rectangle from bitmap sizes and calls update(), which reads the stream level
 * and places the fill and the knob. draw() then paints background, icon, fill and knob in that
 * order. A touch-down on the knob starts a drag: each move is clamped, turned into a level and
 * written through onsetVolume(), which notifies the Listener. A touch-down elsewhere on the track
 * sets the level from the tap height. Touch handling reads progressBar, so levels are only
 * meaningful after the first layout.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talletia.videoplayer.util.Utils;

/**
 * Vertical volume slider drawn from bitmaps. The filled height is currentValue / totalLevel of the
 * bar height, measured up from the bottom.
 */
public class VoiceBar extends View implements View.OnClickListener{
	private static final String TAG = "VoiceBar";
	private int topX;
	private int topY;
	/**
	 * Horizontal offset that centres the fill bitmap inside the background; for example, a
	 * background 60 px wide and a fill 10 px wide give 25.
	 */
	private int margin;
	private Bitmap backgroundBmp = null;
	private Bitmap voiceBmp = null;
	private Bitmap playedBarbmp = null;
	/**
	 * Holds the music-stream volume level. It stays -1 until update() or a setter
	 * assigns it.
	 */
	private int currentValue = -1;
	
	/**
	 * Full track in view coordinates, set in onLayout; every conversion between pixels and levels
	 * divides by its height.
	 */
	private final Rect progressBar;
	private final Paint progressPaint;
	
	/**
	 * Track top: half the knob height, so a knob centred on the top end stays inside the view,
	 * less 5 or 3 px under the resource-size flags.
	 */
	private int progressY;
	/**
	 * True from a touch-down on the knob until the next up.
	 */
	private boolean scrubbing;
	private boolean locked;
	/**
	 * Filled part of the track; its bottom stays on the track bottom and only its top moves.
	 */
	private final Rect playedBar;
	private final Paint playedPaint;
	private Bitmap scrubber;
	
	private int scrubberLeft;
	private int scrubberTop;
	/**
	 * Distance from the knob top to the finger at drag start, so the knob keeps its grip point
	 * instead of jumping under the finger.
	 */
	private int scrubberCorrection;
	private int scrubberBottom;
	private final int BarAboveButtons = 35;
	private final int GapLength = 20;
	private static final int TEXT_SIZE_IN_DP = 14;
	private final Paint timeTextPaint;
	private final Listener listener;
	private Context mContext;
	/**
	 * Cleared on every touch-down, even when locked; nothing in this class sets it back to true.
	 */
	public boolean mShouldHidden = true;
	
	/**
	 * Full-scale level for both conversions between pixels and volume steps; it becomes 13 instead
	 * of 15 when VIDEO_FEATURE_MTK is set.
	 */
	private int totalLevel = 15;

	public interface Listener {
		void onsetVolume();
	}
	
	public VoiceBar(Context context, final Listener listener) {
		super(context);
		this.listener = Utils.checkNotNull(listener);
		mContext = context;
		scrubbing = false;
		locked = false;
		
		if ( VideoUtils.VIDEO_FEATURE_MTK) {
			totalLevel = 13;
		}
		progressBar = new Rect();
		progressPaint = new Paint();
		progressPaint.setColor(0xff808080);

		playedBar = new Rect();
		playedPaint = new Paint();
		playedPaint.setColor(0xff22b1f3);

		playedBarbmp = VideoBitmap.getBitmap(context, R.drawable.progressbar);

		final Resources resource = context.getResources();
		final DisplayMetrics metrics = resource.getDisplayMetrics();
		// Converts dp to px: at density 2.0 the text is 28 px.
		final float textSizeInPx = TEXT_SIZE_IN_DP * metrics.density;
		timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timeTextPaint.setColor(0xffcecece);
		timeTextPaint.setTextSize(textSizeInPx);
		timeTextPaint.setTextAlign(Paint.Align.CENTER);
		
		// The sizes of these bitmaps drive layout, hit tests and drawing; onFreeBitmap() recycles
		// them.
		backgroundBmp = VideoBitmap.getBitmap(context, R.drawable.bg_00);
		voiceBmp = VideoBitmap.getBitmap(context, R.drawable.ic_voice);
		scrubber = VideoBitmap.getBitmap(context, R.drawable.ic_control);
	}
	
	/**
	 * Re-reads the stream volume, then rebuilds the fill from the bar bottom. Example: bar height
	 * 150, volume 5, totalLevel 15 gives a fill 50 px tall.
	 */
	private void update() {
		getCurrentVolume();
		playedBar.set(progressBar);
		playedBar.bottom = progressBar.bottom;
		playedBar.top = playedBar.bottom
				- (int) (progressBar.height() * (long) currentValue
						/ totalLevel);
		// Centres the knob vertically on the top of the fill.
		scrubberTop = playedBar.top - scrubber.getHeight() / 2;
		invalidate();
	}

	/**
	 * Only stores the value, with no redraw; the next update() replaces it with the stream volume.
	 */
	public void setBrightness(int brightness) {
		this.currentValue = brightness;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Like setBrightness, this neither redraws nor writes the stream, and update() later
	 * overwrites it.
	 */
	public void setCurrentVolume(int volume) {
		currentValue =  volume;
	}
	
	/**
	 * Returns nothing; the level read from STREAM_MUSIC goes into currentValue.
	 */
	public void getCurrentVolume() {
		AudioManager mAudioManager =(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		currentValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Writes currentValue to STREAM_MUSIC with no flags, then notifies the listener. Callers assign
	 * currentValue before calling.
	 */
	public void onsetVolume(int volume) {
		AudioManager mAudioManager =(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentValue,0);
		listener.onsetVolume();
	}
	
	private boolean inScrubber(float x, float y) {
		// The hit area grows by one knob height on each side. For example, a 40 px knob, a
		// background 60 px wide and topX 0 accept x in (-40, 100) and y from scrubberTop - 40 to
		// scrubberTop + 80, all bounds exclusive.
		final int increasedScope = this.scrubber.getHeight();
		final int scrubberRight = topX
				+ this.backgroundBmp.getWidth();
		final int scrubberBottom = this.scrubberTop + this.scrubber.getHeight();
		return topX - increasedScope < x && x < scrubberRight + increasedScope
				&& this.scrubberTop - increasedScope < y
				&& y < scrubberBottom + increasedScope;
	}
	
	private boolean inProgressBar(float x, float y) {
		final int progressRight = topX
				+ this.backgroundBmp.getWidth();
		final int progressBottom = this.progressBar.top
				+ this.progressBar.height();
		// Bounds are exclusive, and horizontally they span the whole background width rather than
		// the narrower fill.
		return topX < x && x < progressRight
				&& this.progressBar.top < y && y < progressBottom;
	}
	
	private void clampScrubber() {
		final int half = this.scrubber.getHeight() / 2;
		final int min = this.progressBar.top - half;
		final int max = this.progressBar.bottom - half;
		// Keeps the knob centre between track top and track bottom; for example, a 30 px knob on a
		// track from 15 to 165 limits scrubberTop to 0..150.
		this.scrubberTop = Math.min(max, Math.max(min, this.scrubberTop));
	}

	/**
	 * Inverse of update(): the scrubber centre's distance above the bar bottom, scaled to
	 * 0..totalLevel and truncated. Example: centre 60 px up on a 150 px bar with 15 steps gives 6.
	 */
	private int getScrubberValue() {
		// Because the knob was clamped first, the result stays within 0..totalLevel during a drag.
		return (int) ((long) (this.progressBar.bottom - (this.scrubberTop + this.scrubber
				.getHeight() / 2)) * totalLevel / this.progressBar.height());
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final int width = right - left;
		final int height = bottom - top;
		topX = 0;
		topY = 0;
		margin = this.backgroundBmp.getWidth() / 2 - this.playedBarbmp.getWidth() / 2;
		progressY = this.scrubber.getHeight() / 2;
		// The flags are checked in order, so the small-resource offset wins if both kinds are set.
		if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
				|| VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
			progressY = this.scrubber.getHeight() / 2 - 5;
		}
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
			progressY = this.scrubber.getHeight() / 2 - 3;
		}
		scrubberLeft = this.backgroundBmp.getWidth() / 2 - this.scrubber.getWidth() / 2;
		final int length = this.playedBarbmp.getHeight();
		// The track is as tall as the fill bitmap's own height; the fill is later stretched into
		// playedBar.
		this.progressBar.set(margin, progressY, margin + this.playedBarbmp.getWidth(), progressY + length);
		// Placing the fill and the knob needs the finished track, so update() runs after the track
		// is set.
		update();
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawBitmap(this.backgroundBmp, topX, topY, null);
		// The speaker icon sits below the track; the flag offsets match those applied to
		// progressY.
		int voiceY = this.progressBar.bottom;
		if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
				|| VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
			voiceY = this.progressBar.bottom + this.scrubber.getHeight()
					/ 2 - 5;
		}
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
			voiceY = this.progressBar.bottom + this.scrubber.getHeight() / 2 - 3;
		}
		canvas.drawBitmap(this.voiceBmp,
				this.backgroundBmp.getWidth() / 2 - this.voiceBmp.getWidth()
						/ 2, voiceY, null);
		// A null source rectangle scales the whole bitmap into playedBar, so the fill is
		// stretched, not cropped.
		canvas.drawBitmap(this.playedBarbmp, null, this.playedBar, null);
		// Drawn last so the knob covers the top of the fill.
		canvas.drawBitmap(this.scrubber, this.scrubberLeft, this.scrubberTop,
				null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mShouldHidden = false;
				if (this.locked) {
					Log.e(TAG, " has locked");
					return true;
				}
				// The widened knob area is tested first, so where it overlaps the track a touch
				// starts a drag.
				if (inScrubber(x, y)) {
					scrubbing = true;
					scrubberCorrection = y - scrubberTop;
					// Returning true on a down keeps the following moves and the up coming to this
					// view; a tap on the track falls through to return false, which ends that
					// gesture here.
					return true;
				}else if(inProgressBar(x,y)){
					// A tap on the bar sets the level directly from the tap height, using the same
					// scaling as getScrubberValue().
					currentValue =  (int) ((long) (this.progressBar.bottom - y)
							* totalLevel / this.progressBar.height());
					scrubberBottom = y - scrubberCorrection;
					// Example: with track bottom 165 and height 150, a tap at y 65 gives level 100
					// * 15 / 150 = 10. The level is written first, so update() reads back the
					// volume the stream actually holds.
					onsetVolume(currentValue);
					update();
					invalidate();
					
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.locked) {
					Log.e(TAG, " has locked");
					return true;
				}
				if (scrubbing) {
					// The knob follows the finger, offset by the grip distance, and is then
					// clamped.
					this.scrubberTop = y - scrubberCorrection;
					clampScrubber();
					currentValue = getScrubberValue();
					// The fill is moved straight to the knob centre rather than through update(),
					// so no stream read happens during a drag.
					playedBar.top = this.scrubberTop + this.scrubber.getHeight() / 2;
					// A write and a listener call happen on every move event, even when the level
					// is unchanged.
					onsetVolume(currentValue);
					invalidate();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (scrubbing) {
					// Ending a drag writes nothing more, because the last move already set the
					// volume.
					scrubbing = false;
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Example: 3,725,000 ms gives 3725 s, shown as "1:02:05"; under an hour only minutes and
	 * seconds appear, so 125,000 ms shows "02:05".
	 */
	private String stringForTime(long timeMs) {
		int totalSeconds = (int) timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds).toString() : String.format("%02d:%02d", minutes, seconds).toString();
	}

	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick ed ");		
	}
	
	/**
	 * The fields keep pointing at the recycled bitmaps.
	 */
	public void onFreeBitmap() {
		VideoBitmap.recycleBitmap(this.backgroundBmp);
		VideoBitmap.recycleBitmap(this.voiceBmp);
		VideoBitmap.recycleBitmap(this.playedBarbmp);
		VideoBitmap.recycleBitmap(this.scrubber);
	}
}
