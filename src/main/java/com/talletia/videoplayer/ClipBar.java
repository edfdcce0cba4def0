/*
 * A custom View that draws a video clip trimmer and handles its touches, in one of two modes
 * chosen by beEdit. In edit mode it shows a track, a highlighted range between two draggable
 * handles, begin and end labels, and play, ok and cancel buttons. In preview mode it shows played
 * progress with a single scrubber, plus play or pause and edit buttons. onLayout derives every
 * position from the view bounds and bitmap sizes, update() rebuilds the range and played
 * rectangles from handle positions and times, draw renders them, and onTouchEvent hit-tests
 * touches, changes the state and reports to the Listener. setTime feeds playback progress, and the
 * bitmaps loaded in the constructor are handed back through onFreeBitmap.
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

import java.util.Formatter;

/**
 * The OnClickListener side only logs; every tap and drag is handled in onTouchEvent.
 */
public class ClipBar extends View implements View.OnClickListener {

	/**
	 * Converted to pixels in the constructor; half of it widens the scrubber hit area on the left,
	 * top and bottom in inScrubber and inProgressBar.
	 */
	private static final int SCRUBBER_PADDING_IN_DP = 80;
	private static final int PLAY_BUTTON_LEFT_PADDING = 8;

	private static final String TAG = "ClipBar";

	/**
	 * Gates the time labels; when both this and showScrubber are false, onLayout stretches
	 * progressBar over the whole view.
	 */
	private boolean showTimes;

	private static final int TEXT_SIZE_IN_DP = 14;

	/**
	 * When false, onTouchEvent ignores every touch and the preview scrubber is not drawn.
	 */
	private boolean showScrubber;

	// the position of the scrubber self
	private int scrubberLeft;
	/**
	 * Set in onLayout so the scrubber is centred vertically on the track.
	 */
	private int scrubberTop;
	/**
	 * Track background; its width sets progressX and its height sets the track rectangle's height.
	 */
	private Bitmap progressBarBmp = null;

	/**
	 * A value of 0 means not yet placed: onLayout then puts both handles at their default ends,
	 * and reset() sets it back to 0 for the next layout pass.
	 */
	private int leftScrubberLeft = 0;
	/**
	 * Shared by both handles for drawing and hit-testing, since they sit on the same row.
	 */
	private int leftScrubberTop = 0;
	private int rightScrubberLeft = 0;
	/**
	 * This flag and the next are set by ACTION_DOWN on a handle and cleared on ACTION_UP; while
	 * one is set, ACTION_MOVE drags that handle.
	 */
	private boolean inleftScrubber = false;
	private boolean inrightScrubber = false;
	private Bitmap playedBarbmp = null;

	/**
	 * Left x of the track bitmap; the track's right edge mirrors it from the right side in
	 * onLayout.
	 */
	private int progressX;
	private int progressX1;
	private int progressY;

	private int margin;
	/**
	 * View width from the last onLayout; the right handle is pulled back so it stays inside it.
	 */
	private int screenWidth;

	// true while the selected clip is being previewed
	private boolean playing;

	/**
	 * While true, update() leaves scrubberLeft alone so the finger, not playback, positions the
	 * scrubber.
	 */
	private boolean scrubbing;
	/**
	 * Pressed flags are set on ACTION_DOWN inside a button, read by draw to pick the pressed
	 * image, and acted on and cleared on ACTION_UP.
	 */
	private boolean playButtonClicked;
	private boolean okButtonClicked;
	private boolean cancelButtonClicked;
	private boolean beEdit = true;
	/**
	 * All times are in milliseconds; totalTime is adopted from setTime only while it is still zero
	 * or negative.
	 */
	private int totalTime = 0;
	private int currentTime = 0;
	/**
	 * beginTime follows the left handle and endTime the right handle; endTime starts at totalTime.
	 */
	private int beginTime = 0;
	private int endTime = 0;

	// offset between the touch point and the left edge of the dragged scrubber
	private int scrubberCorrection;
	private final int BarAboveButtons = 35;
	private final int GapLength = 20;

	/**
	 * Track rectangle in view coordinates; every time-to-x conversion uses x = left + width * time
	 * / totalTime against it.
	 */
	private final Rect progressBar;
	private final Paint progressPaint;

	/**
	 * Runs from the clip start to the x of currentTime.
	 */
	private final Rect playedBar;
	private final Paint playedPaint;
	/**
	 * Spans the space between the two handles.
	 */
	private final Rect editBar;
	private final Paint editPaint;

	private Bitmap leftScrubber;
	private Bitmap rightScrubber;
	private Bitmap editBarbmp;

	private final Paint timeTextPaint;
	private final Rect timeBounds;

	private Bitmap scrubber;
	private final int scrubberPadding;

	private Bitmap bubble;

	/**
	 * Both paddings are used only by getBarHeight.
	 */
	private int vPaddingInPx;

	private int vPaddingInPxForNew;

	private static final int V_PADDING_NEW = 30;

	private static final int V_PADDING_IN_DP = 30;

	private Bitmap playButtonBmp = null;
	private Bitmap playButtonPressedBmp = null;
	private Bitmap okButtonBmp = null;
	private Bitmap okButtonPressedBmp = null;
	private Bitmap cancelButtonBmp = null;
	private Bitmap cancelButtonPressedBmp = null;
	private Bitmap pauseButtonBmp = null;
	private Bitmap pauseButtonPressedBmp = null;
	private Bitmap editButtonBmp = null;
	private Bitmap editButtonPressedBmp = null;
	private Bitmap pointBmp = null;
	private boolean showPoint = false;
	/**
	 * Starting guesses only; onLayout overwrites all four from the view bounds.
	 */
	private int buttonTop = 138;
	private int buttonLeft1 = 493;
	private int buttonLeft2 = 602;
	private int buttonLeft3 = 711;

	/**
	 * Callbacks this view makes to its host.
	 */
	public static interface Listener {
		/**
		 * Called when a handle is grabbed, on every other edit-mode release, on preview play and
		 * pause toggles, and when preview nears endTime.
		 */
		boolean onPausedPlay();

		/**
		 * begin and end arrive as "HH:MM:SS:mmm" strings, and the third argument is the clip
		 * length in milliseconds.
		 */
		void onSaveClipFile(String begin, String end, int currentTime);

		void onExitclip();

		boolean getState();

		boolean getPrevNextshow();

		void onScrubbingStart();

		void onScrubbingMove(int time);

		void onScrubbingEnd(int time);

		boolean onPlayButtonClicked();
	}

	private final Listener mListener;

	/**
	 * Every bitmap is loaded here once; their sizes then drive getPreferredHeight, onLayout and
	 * all hit areas.
	 */
	public ClipBar(Context context, Listener listener) {
		super(context);
		mListener = Utils.checkNotNull(listener);
		showTimes = true;
		showScrubber = true;
		playing = false;
		progressBar = new Rect();
		progressPaint = new Paint();
		progressPaint.setColor(0xFF808080);
		playedBar = new Rect();
		playedPaint = new Paint();
		playedPaint.setColor(0xFF22B1F3);
		playedBarbmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.landscape_progressbar_01);

		editBar = new Rect();
		editPaint = new Paint();
		editPaint.setColor(0xFFFFCC00);

		leftScrubber = VideoBitmap.getBitmap(getContext(),
				R.drawable.video_edit_controller_left);
		rightScrubber = VideoBitmap.getBitmap(getContext(),
				R.drawable.video_edit_controller_right);
		editBarbmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.landscape_progressbar_02);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts dp to pixels, e.g. 14 dp at density 2 gives 28 px.
		float textSizeInPx = TEXT_SIZE_IN_DP * metrics.density;
		timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL
				|| VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE) {
			timeTextPaint.setColor(0xFF4C5469);
		} else {
			timeTextPaint.setColor(0xFFCECECE);
		}
		timeTextPaint.setTextSize(textSizeInPx);
		timeTextPaint.setTextAlign(Paint.Align.CENTER);
		timeBounds = new Rect();
		// The label height is measured once from a fixed sample string, so getBarHeight does not
		// change as the times change.
		timeTextPaint.getTextBounds("0:00:00", 0, 7, timeBounds);
		scrubber = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_playback_progressbar_control);
		scrubber = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_playback_progressbar_control);
		// For example, at density 1.5 this is 120 px, so the hit areas grow by 60 px.
		scrubberPadding = (int) (SCRUBBER_PADDING_IN_DP * metrics.density);
		bubble = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_play_bubble);
		bubble = VideoBitmap.getBitmap(getContext(),
				R.drawable.video_play_bubble);

		vPaddingInPx = (int) (V_PADDING_IN_DP * metrics.density);

		vPaddingInPxForNew = (int) (V_PADDING_NEW * metrics.density);
		progressBarBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.landscape_progressbar_00);

		playButtonBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_play_normal_00);
		playButtonPressedBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_play_pressed_00);
		okButtonBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_ok_normal);
		okButtonPressedBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_ok_pressed);
		cancelButtonBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_cancel_normal);
		cancelButtonPressedBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_cancel_pressed);

		pauseButtonBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_pause_normal_00);
		pauseButtonPressedBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_pause_pressed_00);
		editButtonBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_edit_normal);
		editButtonPressedBmp = VideoBitmap.getBitmap(getContext(),
				R.drawable.ic_edit_pressed);
		pointBmp = VideoBitmap.getBitmap(getContext(), R.drawable.point);
	}

	/**
	 * Rebuilds editBar from the handle positions, with per-variant offsets, and then sets
	 * playedBar from the clip start to currentTime. For example, with a 600 px track and
	 * currentTime 30000 of 120000, playedBar.right is progressBar.left + 150. Unless a drag is in
	 * progress, it then centres the scrubber on that point and invalidates.
	 */
	private void update() {

		// Copying the track first gives both rectangles the track's top and bottom; only left and
		// right are overridden.
		editBar.set(progressBar);
		editBar.left = leftScrubberLeft + leftScrubber.getWidth();
		editBar.right = rightScrubberLeft;

		if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
			editBar.left = leftScrubberLeft + leftScrubber.getWidth() / 2;
			editBar.right = rightScrubberLeft + leftScrubber.getWidth() / 2;
		}
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {

			if (leftScrubberLeft < 0) {
				leftScrubberLeft = 0;
			}
			editBar.left = leftScrubberLeft + 5;
			editBar.right = rightScrubberLeft + leftScrubber.getWidth() - 5;
		}

		playedBar.set(progressBar);
		playedBar.left = editBar.left;
		// Guards the division; with no duration yet, playedBar.right stays at the track's right
		// edge from the copy above.
		if (totalTime > 0) {
			// The long cast keeps the product in range, e.g. 1000 px * 3600000 ms is 3.6e9, which
			// is above Integer.MAX_VALUE.
			playedBar.right = progressBar.left
					+ (int) ((long) progressBar.width() * currentTime / totalTime);

		}
		// keep the scrubber on the played position unless the user drags it
		if (!scrubbing) {
			scrubberLeft = playedBar.right - scrubber.getWidth() / 2;
		}
		invalidate();
	}

	// The scrubber with its bubble, above the gap and the button row that onLayout places.
	public int getPreferredHeight() {
		// The trailing 11 matches the bottom margin below the buttons in onLayout.
		return scrubber.getHeight() + bubble.getHeight() + BarAboveButtons
				+ playButtonBmp.getHeight() + 11;
	}

	public int getBarHeight() {
		// For example, a 20 px label at density 1.5 gives 20 + 45 + 45 = 110 px.
		return timeBounds.height() + vPaddingInPx + vPaddingInPxForNew;
	}

	/**
	 * In edit mode, currentTime is left to the handles, so only preview updates it. Once preview
	 * passes within 1000 ms of endTime it drops back to edit mode and asks the listener to pause;
	 * e.g. with endTime 20000, a currentTime of 19100 triggers this.
	 */
	public void setTime(int currentTime, int totalTime) {
		if (this.totalTime <= 0) {
			this.totalTime = totalTime;
			this.endTime = totalTime;
			Log.e(TAG, "setTime <= 0)");
		}
		if (!beEdit) {
			this.currentTime = currentTime;
		}

		if (!beEdit && currentTime > (endTime - 1000)) {
			Log.e(TAG, "currentTime>endTime-1000 ");
			beEdit = !beEdit;
			mListener.onPausedPlay();
		}

		update();
	}

	// True while the selected clip plays in preview.
	public boolean isPlaying() {
		// Both conditions are needed, because playing can stay true after setTime flips back to
		// edit mode.
		return playing && !beEdit;
	}

	public void setShowTimes(boolean show) {
		showTimes = show;
		// Layout depends on this flag, so a new layout pass is requested.
		requestLayout();
	}

	public void resetTime() {
		// Goes through setTime, so once totalTime is positive it is not cleared by this call.
		setTime(0, 0);
	}

	// "Player State" or "Scrubber State"
	public void setShowScrubber(boolean show) {
		showScrubber = show;
		// Closes an active drag so the listener's onScrubbingStart is matched by an
		// onScrubbingEnd.
		if (!showScrubber && scrubbing) {
			mListener.onScrubbingEnd(getScrubberTime());
			scrubbing = false;
		}
		requestLayout();
	}

	public void reset() {
		// Zeroed handle positions are treated as unplaced by the next onLayout; endTime and
		// totalTime are kept, and nothing is redrawn here.
		leftScrubberLeft = 0;
		rightScrubberLeft = 0;
		showPoint = false;
		currentTime =0;
		beginTime =0;
	}

	/**
	 * Adds 10 px of slack on each side and 20 px above and below; e.g. a handle at x 100 that is
	 * 30 px wide accepts x from 91 to 139.
	 */
	private boolean inleftScrubber(float x, float y) {
		int r = leftScrubberLeft + leftScrubber.getWidth();
		int b = leftScrubberTop + leftScrubber.getHeight();
		return (leftScrubberLeft - 10 < x)
				&& (x < r + 10)
				&& (leftScrubberTop - 20 < y)
				&& (y < b + 20);
	}

	/**
	 * Uses the left handle's size and top because both handles share the same size and row.
	 */
	private boolean inrightScrubber(float x, float y) {
		int r = rightScrubberLeft + leftScrubber.getWidth();
		int b = leftScrubberTop + leftScrubber.getHeight();
		return (rightScrubberLeft - 10 < x)
				&& (x < r + 10)
				&& (leftScrubberTop - 20 < y)
				&& (y < b + 20);
	}

	private boolean inplayButton(float x, float y) {
		// All three buttons are assumed to be the play bitmap's size, and the edges themselves do
		// not count as hits.
		return (buttonLeft1 < x && x < buttonLeft1 + playButtonBmp.getWidth() && buttonTop < y && y < buttonTop
				+ playButtonBmp.getHeight());
	}

	private boolean inButton2(float x, float y) {
		return (buttonLeft2 < x && x < buttonLeft2 + playButtonBmp.getWidth() && buttonTop < y && y < buttonTop
				+ playButtonBmp.getHeight());
	}

	private boolean inButton3(float x, float y) {
		return (buttonLeft3 < x && x < buttonLeft3 + playButtonBmp.getWidth() && buttonTop < y && y < buttonTop
				+ playButtonBmp.getHeight());
	}

	private boolean inScrubber(float x, float y) {
		int r = scrubberLeft + scrubber.getWidth();
		int b = scrubberTop + scrubber.getHeight();
		// Padded on the left, top and bottom but not the right, which is bounded by the bitmap's
		// own edge.
		return (scrubberLeft - scrubberPadding / 2 < x) && (x < r)
				&& (scrubberTop - scrubberPadding / 2 < y)
				&& (y < scrubberPadding / 2 + b);
	}

	private boolean inProgressBar(float x, float y) {
		int r = progressBar.left + progressBar.width();
		int b = progressBar.top + progressBar.height();
		int scrubberBottom = scrubberTop + scrubber.getHeight();
		// Spans the whole track width, but uses the scrubber's padded vertical band.
		return (progressBar.left < x) && (x < r)
				&& (scrubberTop - scrubberPadding / 2 < y)
				&& (y < scrubberPadding / 2 + scrubberBottom);
	}

	/**
	 * Keeps the scrubber's centre inside editBar, so preview seeking stays within the clip.
	 */
	private void clampScrubber() {
		int half = scrubber.getWidth() / 2;
		int min = editBar.left - half;
		int max = editBar.right - half;
		scrubberLeft = Math.min(max, Math.max(min, scrubberLeft));

	}

	// keep the left handle a fixed gap before the right one
	private void clampLScrubber() {
		int handleWidth = leftScrubber.getWidth();
		int max = rightScrubberLeft - handleWidth - 55;
		if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE) {
			max = rightScrubberLeft - handleWidth - 75;
		}
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
			max = rightScrubberLeft - handleWidth - 120;
		}
		int limitTime = endTime - 5000;
		int limitLeft = (int) ((long) limitTime * progressBar.width() / totalTime)
				+ progressBar.left - handleWidth;
		if (max < limitLeft) {
			max = limitLeft;
		}
		int min = progressBar.left - handleWidth;
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
			min = progressBar.left - handleWidth / 2;
		}
		leftScrubberLeft = Math.min(max, Math.max(min, leftScrubberLeft));
	}

	// keep the right handle a fixed gap after the left one and inside the view
	private void clampRScrubber() {
		// The lower bound starts at the left handle plus the handle width and a per-variant gap.
		// It is raised to x at currentTime + 5000; e.g. currentTime 10000 on a 1000 px track from
		// x 100 with totalTime 100000 gives 200. The result is capped at the track's right edge
		// and at the view width.
		int handleWidth = leftScrubber.getWidth();
		int max = progressBar.right;
		int min = leftScrubberLeft + handleWidth + 55;
		if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE) {
			min = leftScrubberLeft + handleWidth + 75;
		}
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
			min = leftScrubberLeft + handleWidth + 120;
		}
		int limitTime = currentTime + 5000;
		int limitLeft = (int) ((long) limitTime * progressBar.width() / totalTime) + progressBar.left;
		if (min < limitLeft) {
			min = limitLeft;
		}
		rightScrubberLeft = Math.min(max, Math.max(min, rightScrubberLeft));
		if (rightScrubberLeft + leftScrubber.getWidth() > screenWidth) {
			rightScrubberLeft = screenWidth - leftScrubber.getWidth();
		}

	}

	private int getScrubberTime() {
		// Maps the scrubber's centre back to time; e.g. a centre 250 px into a 1000 px track with
		// totalTime 120000 gives 30000.
		return (int) ((long) (scrubberLeft + scrubber.getWidth() / 2 - progressBar.left)
				* totalTime / progressBar.width());
	}

	private int getLScrubberTime() {
		// Uses the inner edge of each handle, the left handle's right edge here and the right
		// handle's left edge below, so the clip spans the gap between them.
		int h = (leftScrubberLeft + leftScrubber.getWidth() - progressBar.left);
		return (int) ((long) h * totalTime / progressBar.width());
	}

	private int getRScrubberTime() {
		int h = (rightScrubberLeft - progressBar.left);
		return (int) ((long) h * totalTime / progressBar.width());
	}

	/**
	 * Records the width, places the button row right to left, puts the track above it and centres
	 * it horizontally. It gives the handles their default positions only while they are unplaced,
	 * then sets the track and rebuilds the bars.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int width = right - left;
		int height = bottom - top;
		screenWidth = width;
		if (!showTimes && !showScrubber) {
			progressBar.set(0, 0, width, height);
		} else {

			margin = scrubber.getWidth() / 2;

			// Buttons are laid out right to left: 25 px from the right, 45 px apart, 11 px above
			// the bottom. The bar sits BarAboveButtons above them, with per-variant shifts.
			buttonTop = bottom - 11 - playButtonBmp.getHeight() - top;
			// For example, with right at 1280 and 60 px buttons, the lefts are 1195, 1090 and 985.
			buttonLeft3 = right - 25 - playButtonBmp.getWidth();
			buttonLeft2 = buttonLeft3 - 45 - playButtonBmp.getWidth();
			buttonLeft1 = buttonLeft2 - 45 - playButtonBmp.getWidth();

			progressY = buttonTop - BarAboveButtons;

			if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
				// The variants move the track to 80 px (LARGE), 50 px (MIDDLE) or 20 px (SMALL)
				// above the top of the buttons, instead of 35.
				progressY = buttonTop - BarAboveButtons - GapLength - 25;
			}
			if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE) {
				progressY = buttonTop - BarAboveButtons - GapLength + 5;
			}
			if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
				progressY = buttonTop - BarAboveButtons + 15;
			}
			if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
				// Centres the track bitmap; e.g. a 1280 px view with a 1000 px bitmap gives 140,
				// or 130 on LARGE.
				progressX = (screenWidth - progressBarBmp.getWidth()) / 2 - 10;
			} else {
				progressX = (screenWidth - progressBarBmp.getWidth()) / 2;
			}

			scrubberTop = progressY + progressBarBmp.getHeight() / 2
					- scrubber.getHeight() / 2;
			leftScrubberTop = progressY + progressBarBmp.getHeight() / 2
					- leftScrubber.getHeight() / 2;

			// Only the first layout, or one after reset(), places the handles, so positions the
			// user dragged survive later layouts.
			if (leftScrubberLeft == 0) {
				leftScrubberLeft = progressX - leftScrubber.getWidth();
				if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
					leftScrubberLeft = progressX - 10;
				}
				if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
					leftScrubberLeft = progressX - leftScrubber.getWidth() / 2;
					Log.e(TAG, "leftScrubberLeft " + leftScrubberLeft);
				}

				// Mirrors progressX from the right edge of the view's bounds.
				rightScrubberLeft = right - progressX;
				if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
					rightScrubberLeft = progressX + progressBarBmp.getWidth()
							- leftScrubber.getWidth() + 10;
				}

				if (rightScrubberLeft + leftScrubber.getWidth() > screenWidth) {
					rightScrubberLeft = screenWidth - leftScrubber.getWidth();
				}
				update();
			}
			// The update below runs again after this line, so editBar and playedBar follow the new
			// track.
			progressBar.set(progressX, progressY, right - progressX, progressY+ progressBarBmp.getHeight());
		}
		update();
	}

	/**
	 * Draw the progress bar
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Labels are drawn centred on their x because of Align.CENTER. By default they sit 30 px
		// outside the clip ends and are pulled to 30 px from the view edges when a clip end is
		// near an edge; each variant then replaces these anchors.
		int y = progressY - 17;
		int left = editBar.left - 30;
		int right = editBar.right + 30;
		if (editBar.left < 60) {
			left = 30;
		}
		if (editBar.right > screenWidth - 60) {
			right = screenWidth - 30;
		}
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
			if (beEdit) {
				left = editBar.left + 50;
				right = editBar.right - 50;
			} else {
				left = editBar.left + 50;
				right = editBar.right - 50;
				// When the anchors would be under 70 px apart, the left label is moved to 70 px
				// left of the right one so the two do not overlap.
				if (left + 70 > right) {
					left = right - 2 * 35;
				}
			}
		}
		if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE) {
			if (beEdit) {
				left = editBar.left;
				right = editBar.right;
			} else {
				left = editBar.left + 30;
				right = editBar.right - 30;
				if (left + 70 > right) {
					left = right - 2 * 35;
				}
			}
		}
		if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL) {
			y = progressY - 5;
			left = editBar.left + 25;
			right = editBar.right - 25;
		}
		// Track and clip range go first, so the mode-specific layers paint over them.
		canvas.drawBitmap(progressBarBmp, progressX, progressY, progressPaint);
		canvas.drawBitmap(editBarbmp, null, editBar, null);
		// Edit mode draws the paused-position marker when set, the handles shifted 5 px inward,
		// the play, ok and cancel buttons, and the begin and end labels.
		if (beEdit) {
			if (showPoint) {
				canvas.drawBitmap(pointBmp, playedBar.right, progressY
						+ progressBarBmp.getHeight() / 2 - pointBmp.getHeight()
						/ 2, null);
			}
			canvas.drawBitmap(leftScrubber, leftScrubberLeft + 5,
					leftScrubberTop, null);
			canvas.drawBitmap(rightScrubber, rightScrubberLeft - 5,
					leftScrubberTop, null);
			if (playButtonClicked) {

				canvas.drawBitmap(playButtonPressedBmp, buttonLeft1, buttonTop,
						null);
			} else {

				canvas.drawBitmap(playButtonBmp, buttonLeft1, buttonTop, null);
			}
			if (okButtonClicked) {
				canvas.drawBitmap(okButtonPressedBmp, buttonLeft2, buttonTop,
						null);
			} else {
				canvas.drawBitmap(okButtonBmp, buttonLeft2, buttonTop, null);
			}
			if (cancelButtonClicked) {
				canvas.drawBitmap(cancelButtonPressedBmp, buttonLeft3,
						buttonTop, null);
			} else {
				canvas.drawBitmap(cancelButtonBmp, buttonLeft3, buttonTop, null);
			}
			if(  VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL
			 || VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
			 || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE){
				if (showTimes) {
					canvas.drawText(stringForTime(beginTime), left, y, timeTextPaint);
					canvas.drawText(stringForTime(endTime), right, y, timeTextPaint);
			    }
			}

		} else {
			// Preview mode draws played progress, the scrubber, and the current and end labels;
			// its middle slot toggles between pause and play images and its right slot shows edit.
			canvas.drawBitmap(playedBarbmp, null, playedBar, null);
			if (showScrubber) {
				canvas.drawBitmap(scrubber, scrubberLeft, scrubberTop, null);
				int bl = scrubberLeft + scrubber.getWidth() / 2
						- bubble.getWidth() / 2;
				// show the current time in a bubble while dragging
				if (scrubbing) {
					canvas.drawBitmap(bubble, bl, scrubberTop
							- bubble.getHeight(), null);
					canvas.drawText(stringForTime(currentTime), scrubberLeft
							+ scrubber.getWidth() / 2, scrubberTop
							- bubble.getHeight() / 2, timeTextPaint);
				}
			}
			if (showTimes) {
				canvas.drawText(stringForTime(currentTime), left, y , timeTextPaint);
				canvas.drawText(stringForTime(endTime), right, y, timeTextPaint);
			}

			if (playing) {
				// The middle slot reuses okButtonClicked as its pressed flag.
				if (okButtonClicked) {

					canvas.drawBitmap(pauseButtonPressedBmp, buttonLeft2,
							buttonTop, null);
				} else {
					canvas.drawBitmap(pauseButtonBmp, buttonLeft2, buttonTop,
							null);
				}
			} else {
				if (okButtonClicked) {

					canvas.drawBitmap(playButtonPressedBmp, buttonLeft2,
							buttonTop, null);
				} else {
					canvas.drawBitmap(playButtonBmp, buttonLeft2, buttonTop,
							null);
				}

			}
			if (cancelButtonClicked) {
				canvas.drawBitmap(editButtonPressedBmp, buttonLeft3, buttonTop,
						null);
			} else {
				canvas.drawBitmap(editButtonBmp, buttonLeft3, buttonTop, null);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are ignored while the scrubber is hidden.
		if (!showScrubber) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		// Hit tests run in priority order, buttons first and then the handles or scrubber. A tap
		// on the bare track seeks at once but falls through to return false, so Android sends this
		// view none of the rest of that gesture.
		case MotionEvent.ACTION_DOWN:
			if (beEdit) {
				if (inplayButton(x, y)) {
					playButtonClicked = true;
					return true;
				}

				if (inButton2(x, y)) {
					okButtonClicked = true;
					return true;
				}

				if (inButton3(x, y)) {
					cancelButtonClicked = true;

					return true;
				}
				if (inleftScrubber(x, y)) {
					inleftScrubber = true;
					// Storing the offset keeps the handle from jumping under the finger when the
					// drag starts.
					scrubberCorrection = x - leftScrubberLeft;
					Log.e(TAG, "onTouchEvent ACTION_DOWN inleftScrubber");		
					mListener.onPausedPlay();
					return true;
				}
				if (inrightScrubber(x, y)) {
					inrightScrubber = true;
					scrubberCorrection = x - rightScrubberLeft;
					Log.e(TAG, "onTouchEvent ACTION_DOWN inrightScrubber");		
					mListener.onPausedPlay();

					return true;
				}

			} else {

				if (inButton2(x, y)) {
					okButtonClicked = true;
					return true;
				}

				if (inButton3(x, y)) {
					cancelButtonClicked = true;

					return true;
				}
				if (inScrubber(x, y)) {
					scrubbing = true;
					scrubberCorrection = x - scrubberLeft;
					mListener.onScrubbingStart();
					return true;
				}
				if (inProgressBar(x, y)) {
					currentTime = (int) ((long) (x - progressBar.left)
							* totalTime / progressBar.width());
					scrubberLeft = x - scrubber.getWidth() / 2;
					mListener.onScrubbingMove(currentTime);
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.e(TAG, "onTouchEvent ACTION_MOVE");
			if (beEdit) {
				if (inleftScrubber) {

					// The left handle drives both beginTime and currentTime, and the listener is
					// sent beginTime so the player can show that frame.
					leftScrubberLeft = x - scrubberCorrection;
					clampLScrubber();
					beginTime = getLScrubberTime();
					currentTime = beginTime;
					update();
					mListener.onScrubbingMove(beginTime);
					
					return true;

				}
				if (inrightScrubber) {
					// Dragging the right handle sets endTime, which is also what setTime later
					// checks to stop the preview.
					rightScrubberLeft = x - scrubberCorrection;
					clampRScrubber();
					endTime = getRScrubberTime();
					update();
					mListener.onScrubbingMove(endTime);
					return true;

				}

			} else if (scrubbing) {
				scrubberLeft = x - scrubberCorrection;
				clampScrubber();
				currentTime = getScrubberTime();
				mListener.onScrubbingMove(currentTime);
				invalidate();
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			Log.e(TAG, "onTouchEvent ACTION_UP ");
			// Handle drags end on any release, whatever the mode.
			inleftScrubber = false;
			inrightScrubber = false;
			if (beEdit) {
				if (playButtonClicked) {
					// Play switches to preview starting from beginTime: the listener seeks there
					// first and then resumes.
					beEdit = false;
					playing = true;
					showPoint = false;
					playButtonClicked = false;
					currentTime = beginTime;
					mListener.onScrubbingMove(beginTime);
					mListener.onPausedPlay();
					update();
					return true;
				} else if (okButtonClicked) {
					Log.e(TAG, "onTouchEvent okButtonClicked");
					okButtonClicked = false;
					// For example, a beginTime of 83456 becomes "00:01:23:456".
					String bg = stringForMilTime(beginTime);
					String et = stringForMilTime(endTime);
					mListener.onSaveClipFile(bg, et, endTime - beginTime);
					reset();

					return true;
				} else if (cancelButtonClicked) {
					Log.e(TAG, "onTouchEvent cancelButtonClicked");
					cancelButtonClicked = false;
					reset();
					mListener.onExitclip();
					return true;
				}

				// Any other edit-mode release, including the end of a handle drag, notifies the
				// listener.
				Log.e(TAG, "onTouchEvent ACTION_UP onPausedPlay");
				mListener.onPausedPlay();
				return true;

			} else {

				// The middle button flips playing and lets the listener follow.
				if (okButtonClicked) {
					okButtonClicked = false;
					if (!playing) {
						playing = true;
					} else {
						playing = false;
					}
					mListener.onPausedPlay();
					invalidate();
					return true;
				} else if (cancelButtonClicked) {
					// The right button returns to edit mode; it pauses if playing, otherwise it
					// marks the paused position with the point bitmap.
					cancelButtonClicked = false;
					beEdit = !beEdit;
					if (playing) {
						playing = false;
						mListener.onPausedPlay();
					} else {
						showPoint = true;
					}
					invalidate();
					return true;
				} else if (scrubbing) {
					mListener.onScrubbingEnd(getScrubberTime());
					scrubbing = false;
					return true;
				}

			}

		}

		return false;
	}

	/**
	 * The int cast binds to time before the % and / are applied, and every field is zero-padded;
	 * e.g. 3723004 gives "01:02:03:004".
	 */
	private String stringForMilTime(long time) {
		int mseconds = (int) time % 1000;
		int seconds = (int) time / 1000 % 60;
		int minutes = (int) time / 1000 / 60 % 60;
		int hours = (int) time / 1000 / 3600;
		StringBuilder m_formatBuilder;
		Formatter m_formatter;
		m_formatBuilder = new StringBuilder();
		m_formatter = new Formatter(m_formatBuilder);
		return m_formatter.format("%02d:%02d:%02d:%03d", hours, minutes,
				seconds, mseconds).toString();
	}

	/**
	 * Drops milliseconds and shows hours only when nonzero; e.g. 65000 gives "01:05" and 3725000
	 * gives "1:02:05".
	 */
	private String stringForTime(long time) {
		int seconds = (int) time / 1000 % 60;
		int minutes = (int) time / 1000 / 60 % 60;
		int hours = (int) time / 1000 / 3600;
		StringBuilder m_formatBuilder;
		Formatter m_formatter;
		m_formatBuilder = new StringBuilder();
		m_formatter = new Formatter(m_formatBuilder);
		if (hours > 0) {
			return m_formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return m_formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	@Override
	public void onClick(View v) {
		Log.e(TAG, "onClick ed ");

	}

	public void onFreeBitmap() {
		// Passes each bitmap the constructor loaded to VideoBitmap.recycleBitmap; the fields keep
		// their references, and draw, onLayout and the hit tests read them.
		VideoBitmap.recycleBitmap(progressBarBmp);
		VideoBitmap.recycleBitmap(editBarbmp);
		VideoBitmap.recycleBitmap(leftScrubber);
		VideoBitmap.recycleBitmap(rightScrubber);
		VideoBitmap.recycleBitmap(playedBarbmp);
		VideoBitmap.recycleBitmap(scrubber);
		VideoBitmap.recycleBitmap(bubble);
		VideoBitmap.recycleBitmap(playButtonBmp);
		VideoBitmap.recycleBitmap(playButtonPressedBmp);
		VideoBitmap.recycleBitmap(okButtonBmp);
		VideoBitmap.recycleBitmap(okButtonPressedBmp);
		VideoBitmap.recycleBitmap(cancelButtonBmp);
		VideoBitmap.recycleBitmap(cancelButtonPressedBmp);
		VideoBitmap.recycleBitmap(pauseButtonBmp);
		VideoBitmap.recycleBitmap(pauseButtonPressedBmp);
		VideoBitmap.recycleBitmap(editButtonBmp);
		VideoBitmap.recycleBitmap(editButtonPressedBmp);
		VideoBitmap.recycleBitmap(pointBmp);

	}
}
