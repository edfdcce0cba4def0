/*
 * Runs a floating, draggable video player in an overlay window added through WindowManager, driven
 * by a context that must be a FloatVideoWindowService because many calls cast it to one. The
 * constructor sizes a default window from the display and registers a broadcast receiver. Callers
 * then set the URI and call createFloatingWindow, which inflates the layout, wires the player
 * callbacks, adds the view, loads the video list cursor in list mode and starts two Handler
 * pollers. MediaPlayer callbacks resize the window to the video aspect; touches drag or pinch it,
 * while taps, double taps and flings go through a GestureDetector. Close and full-screen both tear
 * the window down through removeFloatingWindow and onDestroy; a static windowRect carries the
 * window geometry from one instance to the next.
 */
package com.dortafen;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.videoplayer.MovieActivity;
import com.talletia.videoplayer.MovieControllerOverlay;
import com.talletia.videoplayer.R;
import com.talletia.videoplayer.control.VideoView;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.util.MovieUtils;

public class FloatingWindow {

	public static final String TAG = "Videoapp-FloatingWindow";
	/**
	 * Cast to FloatVideoWindowService in many places, so passing any other context makes those
	 * calls throw ClassCastException.
	 */
	private Context mContext;
	/**
	 * Used for the receiver and the content resolver; onDestroy unregisters through this same
	 * context.
	 */
	private Context mAppContext;

	private View itemLayout;
	private View topToolLayout;
	private View bottomToolLayout;

	/**
	 * True while the top and bottom tool bars are visible; show and startHiding keep it in step,
	 * and a single tap reads it to toggle them.
	 */
	private boolean bShow = false;

	/**
	 * Raw screen position of the last applied drag step; it only advances when a move passes the
	 * drag threshold, so small moves accumulate until they count.
	 */
	private int mTouchX = 0, mTouchY = 0;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private Uri mUri = null;
	private VideoView mfloatVideoView;
	/**
	 * Counts fingers in a two-pointer gesture: pointer down adds one, pointer up takes one off,
	 * and pinch scaling runs only while it is at least 1.
	 */
	private int mode = 0;
	/**
	 * Finger spacing at the last applied pinch step, the base for the next scale ratio.
	 */
	private float oldDist = 0;
	/**
	 * Set on a single-finger down and cleared on up; drag moves are ignored while it is false.
	 */
	private boolean mMovingflag = false;
	/**
	 * Gates the buffering receiver; mIsBroadcast keeps showPlaying from revealing the pause
	 * button.
	 */
	private boolean mIsStreaming = false;
	private boolean mIsBroadcast = false;

	/**
	 * Every runnable in this class is posted here, and onDestroy clears them all at once.
	 */
	private Handler handler = new Handler();

	private ImageView prevView;
	private ImageView nextView;
	private ImageView closeView;
	private ImageView fullscreenView;
	private ImageView pauseView;
	/**
	 * True while the window believes playback is running; PausePlayVideo pauses or resumes based
	 * on it.
	 */
	private boolean b_startPlaying;

	/**
	 * Set when playback completes so that the next play tap reopens the URI from the start.
	 */
	private boolean b_playEnd;

	/**
	 * Set by setInteruptInfo; the next pause/play tap then resumes from the saved position instead
	 * of toggling.
	 */
	public boolean b_SDcard_eject = false;

	private RelativeLayout loadingViewLayout;

	private ProgressBar spinner;

	/**
	 * Each broadcast with this action refreshes the buffering text and re-arms the playing
	 * checker.
	 */
	private static final String PROG_UPDATE_CMD = "com.android.media.progressupdate";

	private TextView LoadingProgView;

	/**
	 * Last position sampled while playing by the 250 ms poll; setInteruptInfo saves it.
	 */
	private int cur_position = 0;

	/**
	 * Last non-zero video size; mAspect is width over height, e.g. 1280x720 gives about 1.78.
	 */
	int mVideoWidth = 0;
	int mVideoHeight = 0;
	private float mAspect = 0;

	private GestureDetector myGestureDetector;
	/**
	 * Static; createFloatingWindow resets it to 0, and only the first double tap after that
	 * switches to full screen.
	 */
	private static int doubletaptimes = -1;

	/**
	 * Video list that previous/next walks; filled only in list mode and closed in onDestroy.
	 */
	private Cursor ourCursor;

	/**
	 * Shared by all instances; while its width is still 20 the constructor replaces it with a
	 * display-based default, otherwise SetWindowRect's value is kept.
	 */
	private static Rect windowRect = new Rect(0, 0, 20, 15);

	/**
	 * Row of ourCursor for the current video, published to the service after each previous/next
	 * step.
	 */
	int positionId = 0;

	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "OnPreparedListener ");
			// TODO: change to define const
			int TEXT_SHOW_DELAY_TIME = 250;
			try {
				mp.getVideoWidth();
				mp.getVideoHeight();
				// Removing before posting keeps a single pending checker, which then waits 250 ms
				// after prepare.
				handler.removeCallbacks(mFloatPlayingChecker);
				handler.postDelayed(mFloatPlayingChecker,
						TEXT_SHOW_DELAY_TIME);
				// The window is resized to the video aspect before playback starts.
				ChangeFloatVideoSize(mp);

				mfloatVideoView.start();
			} catch (IllegalStateException e) {
				Log.d(TAG, "can not getVideoWidth ");
			}
		}
	};

	/**
	 * Called at the end of playback; it either advances to the next list item or rewinds and
	 * leaves the video paused.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Log.e(TAG, "mCompletionListener()   onCompletion");
			b_playEnd = true;
			isFromOutPath();

			// Auto-advance needs both the user setting and list mode.
			boolean bAutoNext = MovieUtils.getSettingCfg_AutoPlayNext(mContext)
					&& ((FloatVideoWindowService) mContext).getListMode();
			if (bAutoNext) {
				onNext();
			} else {
				if (!isStreaming()
						&& !mUri.toString().startsWith("content://gmail")) {
					mfloatVideoView.seekTo(0);
					mfloatVideoView.start();
					SystemClock.sleep(100);
					mfloatVideoView.pause();
				} else {
					Log.d(TAG, "http/rtsp");
					if (mUri.toString().startsWith("content://gmail")) {
						mfloatVideoView.seekTo(0);
						mfloatVideoView.start();
						SystemClock.sleep(100);
						mfloatVideoView.pause();
					}
				}

				// In every non-advance case the button returns to the play icon and the service is
				// told playback stopped.
				pauseView.setImageResource(R.drawable.floatwindow_play_selector);
				b_startPlaying = false;
				((FloatVideoWindowService) mContext)
						.setVideoPlaying(false);

			}
		}
	};

	/**
	 * Any player error shows a toast, resets the play state and blacks out the surface.
	 */
	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			Log.e(TAG, "OnErrorListener()");
			Toast.makeText(mContext, R.string.VideoView_error_text_unknown,
					Toast.LENGTH_SHORT).show();
			pauseView.setImageResource(R.drawable.floatwindow_play_selector);
			b_startPlaying = false;
			((FloatVideoWindowService) mContext)
					.setVideoPlaying(false);
			mfloatVideoView.setBackgroundColor(Color.BLACK);
			// Returning true marks the error handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {
			ChangeFloatVideoSize(arg0);
		}
	};

	/**
	 * Returns true only for buffering end; rendering start resizes the window and recomputes the
	 * stream and live flags.
	 */
	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
				Log.e(TAG, "MEDIA_INFO_BUFFERING_START ");
			}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
				Log.e(TAG, "MEDIA_INFO_BUFFERING_END ");
				return true;
			}
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
				Log.e(TAG, "MEDIA_INFO_VIDEO_RENDERING_START ");
				ChangeFloatVideoSize(mp);
				mIsStreaming = isStreaming();
				mIsBroadcast = isLive();

				// For streams, the first rendered frame ends loading immediately, so the polling
				// checker is cancelled.
				if (mIsStreaming) {
					handler.removeCallbacks(mFloatPlayingChecker);

					// a zero or one-hour duration is treated as a live stream
					int duration = mfloatVideoView.getDuration();
					if (duration == 0 || duration == 3600000) {
						mIsBroadcast = true;
					}
					showPlaying();
				}
				break;
			}
			}
			return false;
		}

	};

	/**
	 * Re-posts itself every 250 ms until the handler is cleared; because setPosition samples only
	 * while playing, pausing freezes cur_position.
	 */
	private final Runnable mPlayPositionChecker = new Runnable() {
		public void run() {
			setPosition();
			handler.postDelayed(mPlayPositionChecker, 250);
		}
	};

	/**
	 * Used only by MakeAllCursor; the where clause skips rows whose title is empty.
	 */
	String sortOrder = "title COLLATE UNICODE";

	String whereClause = "title != ''";

	/**
	 * The context passed here must be the FloatVideoWindowService that owns this window.
	 */
	FloatingWindow(Context context) {
		mContext = context;
		mAppContext = mContext.getApplicationContext();
		wm = (WindowManager) mContext.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		myGestureDetector = new GestureDetector(mContext,
				new simpleOnGestureListener());

		// The Rect's starting values are overwritten by getRectSize. Example for a 1080x1920
		// display: short side 1080, width 648, left 432, top 60, bottom 60+486, so a 4:3 box sits
		// against the right edge of the short side.
		Display d = wm.getDefaultDisplay();
		Rect r = new Rect(0, 0, 480, 360);
		d.getRectSize(r);
		int min_width = Math.min(r.width(), r.height());
		int float_window_w = min_width * 3 / 5;
		if (windowRect.width() == 20) {
			windowRect.left = min_width - float_window_w;
			windowRect.top = 60;
			windowRect.right = windowRect.left + float_window_w;
			windowRect.bottom = windowRect.top + float_window_w * 3 / 4;
		}

		// Listens for buffer progress and screen-off; registered once per instance here rather
		// than in createFloatingWindow.
		IntentFilter ProgUpdateMsg = new IntentFilter();
		ProgUpdateMsg.addAction(PROG_UPDATE_CMD);
		ProgUpdateMsg.addAction(Intent.ACTION_SCREEN_OFF);
		// This registers on the application context; onDestroy unregisters it.
		mAppContext.registerReceiver(mProgUpdateReceiver, ProgUpdateMsg);
	}

	/**
	 * Must be called before createFloatingWindow, because isStreaming and isLive dereference mUri.
	 */
	public void SetURI(Uri u) {
		mUri = u;
	}

	/**
	 * Calling this again stops the old player and removes the old view first, so windows replace
	 * each other instead of stacking.
	 */
	public void createFloatingWindow() {
		Log.e(TAG, "createView");

		if (itemLayout != null) {
			mfloatVideoView.stopPlayback();
			wm.removeView(itemLayout);
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayout = inflater.inflate(R.layout.floating_window, null);

		// The view lookups come first because setPrevNextViewVisible below uses prevView and
		// nextView.
		layoutFloatWindow();
		layoutLoadingView();
		itemLayout.setOnTouchListener(touchListener);

		SetWmParams();
		wm.addView(itemLayout, wmParams);

		boolean fromlist = ((FloatVideoWindowService) mContext).getListMode();
		setPrevNextViewVisible(fromlist);

		// In list mode the cursor is loaded and the service's position becomes positionId, so
		// previous/next start from the current item.
		if (fromlist) {
			getCursor();
			positionId = ((FloatVideoWindowService) mContext)
					.getCursorPosition();
		}

		mIsStreaming = isStreaming();
		mIsBroadcast = isLive();

		b_startPlaying = true;
		b_playEnd = false;

		// Resetting this makes the next double tap switch to full screen again.
		doubletaptimes = 0;

		cur_position = 0;

		// The playing check and the 250 ms position poll both start now. The position poll
		// re-posts itself until onDestroy removes it.
		handler.removeCallbacks(mFloatPlayingChecker);
		handler.removeCallbacks(mPlayPositionChecker);
		int TEXT_SHOW_DELAY_TIME = 250;
		handler.postDelayed(mFloatPlayingChecker, TEXT_SHOW_DELAY_TIME);
		handler.postDelayed(mPlayPositionChecker, 250);
	}

	/**
	 * Finds the player and the five buttons, attaches the listeners and sets the button images;
	 * tool bar backgrounds get alpha 100 of 255.
	 */
	private void layoutFloatWindow() {
		Log.d(TAG, "layoutFloatWindow");

		mfloatVideoView = (VideoView) itemLayout.findViewById(R.id.floatvv);

		mfloatVideoView.setLongClickable(true);
		mfloatVideoView.setOnPreparedListener(mOnPreparedListener);
		mfloatVideoView.setOnCompletionListener(mCompletionListener);
		mfloatVideoView.setOnErrorListener(mOnErrorListener);
		mfloatVideoView.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
		mfloatVideoView.setOnInfoListener(mInfoListener);

		topToolLayout = itemLayout.findViewById(R.id.top_tool);
		topToolLayout.getBackground().setAlpha(100);
		fullscreenView = (ImageView) itemLayout.findViewById(R.id.go_fullview);
		fullscreenView.setOnClickListener(clickListener);
		fullscreenView.setImageResource(R.drawable.floatwindow_fullscreen_selector);

		closeView = (ImageView) itemLayout.findViewById(R.id.close_imageview);
		closeView.setOnClickListener(clickListener);
		closeView.setImageResource(R.drawable.floatwindow_close_selector);

		bottomToolLayout = itemLayout.findViewById(R.id.bottom_tool);
		bottomToolLayout.getBackground().setAlpha(100);
		prevView = (ImageView) itemLayout.findViewById(R.id.previous_imageview);
		prevView.setOnClickListener(clickListener);
		prevView.setImageResource(R.drawable.floatwindow_prev_selector);

		pauseView = (ImageView) itemLayout.findViewById(R.id.pause_imageview);
		pauseView.setOnClickListener(clickListener);
		pauseView.setImageResource(R.drawable.floatwindow_pause_selector);
		// The bitmap is decoded only to read its width, which sets the pinch minimum.
		Bitmap playbitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_play_normal_02);
		mPauseViewLength = playbitmap.getWidth();

		nextView = (ImageView) itemLayout.findViewById(R.id.next_imageview);
		nextView.setOnClickListener(clickListener);
		nextView.setImageResource(R.drawable.floatwindow_next_selector);
		// Tool bars start hidden; a single tap shows them.
		startHiding();
	}

	private void layoutLoadingView() {
		Log.d(TAG, "layoutLoadingView");

		loadingViewLayout = (RelativeLayout) itemLayout
				.findViewById(R.id.relativeLayout1);
		loadingViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		spinner = (ProgressBar) itemLayout.findViewById(R.id.loadingbar);
		spinner.setIndeterminate(true);

		LoadingProgView = (TextView) itemLayout
				.findViewById(R.id.LoadingProgView);

	}

	/**
	 * Builds fresh layout params from the shared windowRect; the drag, fling and resize code edits
	 * these same params afterwards.
	 */
	public void SetWmParams() {

		Log.d(TAG, "SetWmParams");

		wmParams = new WindowManager.LayoutParams();
		// Overlay type so the window floats above other apps.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so keys stay with the app behind; not touch-modal, so touches outside the
		// window pass through.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Left/top gravity makes x and y offsets from the top-left corner, which the drag and
		// fling clamping relies on.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmParams.x = windowRect.left;
		wmParams.y = windowRect.top;// maybe should add
											// MovieControllerOverlay.StatusBarHeight,
											// but not sure
		wmParams.width = windowRect.width();
		wmParams.height = windowRect.height();
	}

	/**
	 * INVISIBLE rather than GONE keeps the buttons' space in the layout.
	 */
	public void setPrevNextViewVisible(boolean visible) {
		if (!visible) {
			prevView.setVisibility(View.INVISIBLE);
			nextView.setVisibility(View.INVISIBLE);
		} else {
			prevView.setVisibility(View.VISIBLE);
			nextView.setVisibility(View.VISIBLE);
		}
	}

	public void setPauseViewVisible(boolean visible) {
		if (!visible) {
			pauseView.setVisibility(View.INVISIBLE);
		} else {
			pauseView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies into the shared rect and ignores null; it takes effect the next time SetWmParams
	 * runs.
	 */
	public static void SetWindowRect(Rect r) {
		Log.e(TAG, "SetWindowRect");
		if (r != null && windowRect != null) {
			windowRect.set(r);
		}
		Log.e(TAG, "SetWindowRect OK");
	}

	/**
	 * Returns the shared instance itself, so a caller that changes it changes the next window's
	 * geometry.
	 */
	public static Rect GetWindowRect() {
		return windowRect;
	}

	/**
	 * A zero width or height blacks out the surface and keeps the previous size and aspect.
	 */
	private void ChangeFloatVideoSize(MediaPlayer mp) {
		int tmpmVideoWidth = mp.getVideoWidth();
		int tmpmVideoHeight = mp.getVideoHeight();
		if (tmpmVideoWidth == 0 || tmpmVideoHeight == 0) {
			mfloatVideoView.setBackgroundColor(Color.BLACK);
			return;
		}

		int oldmVideoWidth = mVideoWidth;
		int oldmVideoHeight = mVideoHeight;
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		mAspect = (float) mVideoWidth / mVideoHeight;

		mfloatVideoView.setBackgroundColor(Color.TRANSPARENT);

		// Cross-multiplying compares aspect ratios without division: 640x480 then 1280x960 gives
		// 614400 on both sides, so no resize; the first non-zero size always resizes.
		if (mVideoHeight * oldmVideoWidth != mVideoWidth * oldmVideoHeight
				|| oldmVideoWidth == 0) {
			// Height follows the current width, e.g. width 648 at 1280x720 gives 364, and
			// resizeWmParams then clamps it.
			wmParams.height = (int) (wmParams.width / mAspect);
			resizeWmParams();

			Runnable VideoRatioChangedRunnable = new Runnable() {
				public void run() {
					mfloatVideoView.setVideoDisplay(wmParams.width,
							wmParams.height);
				}
			};

			// The video display size is applied 100 ms after the window layout update has been
			// requested.
			handler.postDelayed(VideoRatioChangedRunnable, 100);
		}
	}

	/**
	 * Stores the sampled position under "videopos" in the "config" preferences and stops playback;
	 * PausePlayVideo reads it back on the next tap.
	 */
	public void setInteruptInfo() {
		SharedPreferences settings = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("videopos", cur_position);
		editor.commit();

		b_startPlaying = false;
		pauseView.setImageResource(R.drawable.floatwindow_play_selector);
		b_SDcard_eject = true;
		mfloatVideoView.stopPlayback();
	}

	private void setPosition() {
		if (mfloatVideoView.isPlaying()) {
			cur_position = mfloatVideoView.getCurrentPosition();
		}
	}

	/**
	 * Uses the folder cursor when the service has a bucket id and the all-videos cursor otherwise,
	 * both in the service's sort order.
	 */
	public void getCursor() {
		int order = ((FloatVideoWindowService) mContext).getOrder();
		String buketid = ((FloatVideoWindowService) mContext).getFolderBucketId();
		if (buketid == null)
			ourCursor = VideoCursor.getCursor(mContext, order);
		else
			ourCursor = VideoCursor.getFolderPopupCursor(mContext, buketid,
					order);
	}

	/**
	 * Queries the external video store with the class's title sort and filter, closing any open
	 * cursor first; a null resolver leaves the cursor null.
	 */
	private void MakeAllCursor() {
		MakeCursor(sortOrder, whereClause);
	}

	private void MakeCursor(String sortOrder, String whereClause) {

		String[] cols = new String[] { Media._ID, Media.TITLE, Media.DURATION,
				Media.SIZE, Media.DATA, Media.MIME_TYPE, Media.ARTIST,
				Media.DATE_TAKEN };
		ContentResolver resolver = mAppContext.getContentResolver();

		if (resolver == null) {
			System.out.println("resolver = null");
			ourCursor = null;
			Log.e("sw", "resolver = null");

		} else {
			if (ourCursor != null && !ourCursor.isClosed()) {
				ourCursor.close();
			}

			ourCursor = null;
			ourCursor = resolver.query(Media.EXTERNAL_CONTENT_URI, cols,
					whereClause, null, sortOrder);
			Log.e("sw", "resolver != null");

		}

		return;

	}

	/**
	 * Returns the player as its SurfaceView type.
	 */
	public SurfaceView getVideoWindow() {
		return mfloatVideoView;
	}

	public void ShowFloatVideoWindow() {
	}

	/**
	 * Uses the overlay's recorded status bar height when it is non-zero, else the caller's
	 * fallback.
	 */
	public int getStatusBarHeight(int ref) {
		return MovieControllerOverlay.StatusBarHeight != 0 ? MovieControllerOverlay.StatusBarHeight
				: ref;
	}

	/**
	 * Full teardown: detaches the view, marks the service as not running and releases the handler,
	 * receiver and cursor through onDestroy.
	 */
	public void removeFloatingWindow() {

		if (wm != null && itemLayout != null)
			try {
				// IllegalArgumentException, thrown when the view is not attached, is swallowed so
				// a second removal does not throw.
				wm.removeView(itemLayout);
				Log.e(TAG, "removeFloatingWindow over 11111");
				Log.e(TAG, "removeFloatingWindow over2222222222");
			} catch (java.lang.IllegalArgumentException e) {

			}

		((FloatVideoWindowService) mContext).setServiceRunning(false);

		onDestroy();

		Log.e(TAG, "removeFloatingWindow over");
	}

	/**
	 * Applies new params to the attached view; the same exception is swallowed when the view is
	 * detached.
	 */
	public void updateFloatingWindow(WindowManager.LayoutParams wmParams) {
		try {
			wm.updateViewLayout(itemLayout, wmParams);
		} catch (java.lang.IllegalArgumentException e) {

		}
	}

	public class simpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Only the first double tap after createFloatingWindow switches to full screen; later ones
		 * only increase the count.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			Log.e(TAG, "receive onDoubleTap, doubletaptimes=" + doubletaptimes);
			if (doubletaptimes == 0) {
				doubletaptimes++;
				SwitchToFullScreen();

			} else {
				doubletaptimes++;
				Log.e(TAG, "fx:doubletaptimes=" + doubletaptimes);
			}
			return true;

		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;

		}

		/**
		 * Returning true on down lets the detector go on to report taps and flings.
		 */
		public boolean onDown(MotionEvent e) {
			return true;

		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 4000000 is a squared speed, so flings slower than 2000 px/s are ignored.
			if (velocityX * velocityX + velocityY * velocityY < 4000000) {
				return true;
			}
			// The window jumps by half the velocity, e.g. velocityX 3000 moves it 1500 px right
			// before clamping.
			wmParams.x += (int) (velocityX * 0.5);
			wmParams.y += (int) (velocityY * 0.5);

			Display d = wm.getDefaultDisplay();
			Rect r = new Rect(0, 0, 0, 0);
			d.getRectSize(r);

			// Right and bottom are clamped before left and top, so a window larger than the
			// display ends up pinned at 0.
			if (wmParams.x + wmParams.width > r.width()) {
				wmParams.x = r.width() - wmParams.width;
			}

			if (wmParams.y + wmParams.height > r.height()) {
				wmParams.y = r.height() - wmParams.height;
			}

			if (wmParams.x < 0) {
				wmParams.x = 0;
			}

			if (wmParams.y < 0) {
				wmParams.y = 0;
			}

			updateFloatingWindow(wmParams);
			return true;
		}

		public void onLongPress(MotionEvent e) {

		}

		/**
		 * Returns true without moving; dragging is handled in touchListener.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return true;
		}

		public void onShowPress(MotionEvent e) {

			super.onShowPress(e);

		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		/**
		 * Toggles the tool bars; showing them also schedules an auto-hide after LONG_DELAY_TIME.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			if (!bShow) {
				show();
				startHidngToolDelay(LONG_DELAY_TIME);
			} else {
				startHiding();
			}

			return true;

		}
	}

	/**
	 * Distance between the first two pointers, e.g. (0,0) and (30,40) gives 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Caps the window height to a limit that depends on screen orientation, rescales the width by
	 * aspect, caps it to the screen width, then rounds both sizes to even numbers.
	 */
	public void resizeWmParams() {

		if (wmParams == null || wm == null)
			return;

		Display d = wm.getDefaultDisplay();
		Rect r = new Rect(0, 0, 0, 0);
		d.getRectSize(r);

		// On a portrait screen with a wide video the cap is the short side divided by the aspect,
		// e.g. 1080/1.78 is about 607.
		int true_w = Math.min(r.height(), r.width());
		if (r.height() > r.width() && mAspect > 1) {
			true_w = (int) (true_w / mAspect);
		} else if (r.height() < r.width()) {
			true_w -= getStatusBarHeight(r.height() / 10);
		} else if (r.height() > r.width()) {
			true_w = r.height() - getStatusBarHeight(r.height() / 10);
		}

		if (wmParams.height > true_w) {
			wmParams.height = true_w;
			// The width is recomputed only when the aspect is known, which keeps the window's
			// proportions after the height cap.
			if (mAspect != 0)
				wmParams.width = (int) (wmParams.height * mAspect);
		}

		if (wmParams.width > r.width()) {
			wmParams.width = r.width();
		}

		// Adding 1 and then clearing the low bit rounds odd sizes up and leaves even ones alone:
		// 363 becomes 364, and 364 stays 364.
		wmParams.width += 1;
		wmParams.height += 1;
		wmParams.width &= ~1;
		wmParams.height &= ~1;

		updateFloatingWindow(wmParams);
	}

	/**
	 * Unlike resizeWmParams, this also pushes the new size to the video view at once; pinch zoom
	 * calls it on every step.
	 */
	public void resizeDisplay() {
		resizeWmParams();
		mfloatVideoView.setVideoDisplay(wmParams.width, wmParams.height);
	}

	private void SwitchToFullScreen() { // switch from float window to full
										// screen
		Log.e(TAG, "SwitchToFullScreen");
		// The position is read before stopPlayback; live streams restart at 0.
		int vpos = mfloatVideoView.getCurrentPosition();
		if (isLive())
			vpos = 0;
		startHiding();
		mfloatVideoView.stopPlayback();
		((FloatVideoWindowService) mContext).setServiceRunning(false);
		Intent intent = new Intent(mContext, MovieActivity.class);
		intent.setDataAndType(mUri, "video/*");
		intent.putExtra("position",
				((FloatVideoWindowService) mContext).getCursorPosition());
		intent.putExtra("sortorder",
				((FloatVideoWindowService) mContext).getOrder());
		intent.putExtra("folderbucket",
				((FloatVideoWindowService) mContext).getFolderBucketId());
		intent.putExtra("videopos", vpos);
		intent.putExtra("listmode",
				((FloatVideoWindowService) mContext).getListMode());
		// NEW_TASK is required to start an activity from a non-activity context such as this
		// service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);

		Log.e(TAG, "startActivity");

		// The window is torn down and the service stopped only after the activity has been
		// launched with the handed-over state.
		removeFloatingWindow();

		((FloatVideoWindowService) mContext).stopSelf();

		Log.e(TAG, "stopService");
	}

	/**
	 * Posted by startHidngToolDelay, which removes any earlier post so that only the latest timer
	 * fires.
	 */
	private final Runnable startHidingRunnable = new Runnable() {
		public void run() {
			startHiding();
		}
	};

	/**
	 * The tool bars auto-hide after 5000 ms.
	 */
	private int LONG_DELAY_TIME = 5000;

	public void startHidngToolDelay(final int time) {
		handler.removeCallbacks(startHidingRunnable);
		handler.postDelayed(startHidingRunnable, time);
	}

	private void show() {

		topToolLayout.setVisibility(View.VISIBLE);
		bottomToolLayout.setVisibility(View.VISIBLE);
		bShow = true;
	}

	private void startHiding() {
		topToolLayout.setVisibility(View.GONE);
		bottomToolLayout.setVisibility(View.GONE);
		bShow = false;
	}

	/**
	 * Previous, pause and next restart the hide timer, so the bars stay up for 5 s after the last
	 * tap.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.close_imageview:
				Log.e(TAG, "receive close_imageview");

				CloseFloatWindow();
				break;
			case R.id.go_fullview:
				Log.e(TAG, "receive go_fullview");
				SwitchToFullScreen();
				break;
			case R.id.previous_imageview:
				Log.e(TAG, "receive previous_imageview");
				startHidngToolDelay(LONG_DELAY_TIME);
				onPrev();
				break;
			case R.id.pause_imageview:

				Log.e(TAG, "receive pause_imageview");
				startHidngToolDelay(LONG_DELAY_TIME);
				PausePlayVideo();
				break;
			case R.id.next_imageview:

				Log.e(TAG, "receive next_imageview");
				startHidngToolDelay(LONG_DELAY_TIME);

				onNext();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Playback stops before the source changes. With a cursor, position 0 wraps to the last row,
	 * e.g. 5 rows gives 4; a position below -1 returns with playback stopped. Without a cursor the
	 * current URI is replayed.
	 */
	public void onPrev() {

		Log.d(TAG, "onPrev video");

		mfloatVideoView.stopPlayback();

		positionId--;
		if (ourCursor != null) {
			if (positionId < -1) {
				return;
			}

			if (positionId == -1) {
				positionId = ourCursor.getCount() - 1;
			}
			ourCursor.moveToPosition(positionId);
			int id = ourCursor.getInt(ourCursor.getColumnIndexOrThrow(Video.Media._ID));

			mUri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI,id);

		}

		pauseView.setImageResource(R.drawable.floatwindow_pause_selector);

		mfloatVideoView.setVideoURI(mUri);

		mfloatVideoView.start();
		b_startPlaying = true;
		b_playEnd = false;
		FloatVideoWindowService.SetCursorPosition(positionId);

	}

	/**
	 * Stepping past the last row wraps to 0, e.g. 5 rows, 4 to 5 to 0; a position above the count
	 * returns with playback stopped.
	 */
	public void onNext() {
		Log.d(TAG, "onNext video");

		mfloatVideoView.stopPlayback();

		positionId++;
		if (ourCursor != null) {
			if (positionId > ourCursor.getCount()) {
				return;
			}
			if (positionId == ourCursor.getCount()) {
				positionId = 0;
			}
			ourCursor.moveToPosition(positionId);
			int id = ourCursor.getInt(ourCursor.getColumnIndexOrThrow(Video.Media._ID));
			mUri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI,id);
		}

		pauseView.setImageResource(R.drawable.floatwindow_pause_selector);

		mfloatVideoView.setVideoURI(mUri);

		mfloatVideoView.start();
		b_startPlaying = true;
		b_playEnd = false;
		FloatVideoWindowService.SetCursorPosition(positionId);

	}

	public void onDestroy() {
		// Clearing the handler also stops the self-reposting pollers, whose runnables would
		// otherwise keep this object alive.
		handler.removeCallbacksAndMessages(null);
		// The exception from an earlier unregister is swallowed, so a second onDestroy does not
		// throw here.
		try {
			mAppContext.unregisterReceiver(mProgUpdateReceiver);
		} catch (java.lang.IllegalArgumentException e) {

		}
		if (ourCursor != null && !ourCursor.isClosed()) {
			ourCursor.close();
		}

		ourCursor = null;
	}

	/**
	 * Shows text such as "Loading...42%" and hides the pause button while the video loads.
	 */
	public void setLoading(String loadingStr, int percentage) {
		Log.e(TAG, "setLoading " + percentage);

		if (LoadingProgView != null) {
			LoadingProgView.setText(String.format("%s...%d%%", loadingStr, percentage));

			LoadingProgView.setVisibility(View.VISIBLE);
			pauseView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Enters the loading state: tool bars hidden, spinner layout shown, pause button hidden.
	 */
	public void showLoading() {
		((FloatVideoWindowService) mContext).setServiceRunning(true);
		startHiding();
		loadingViewLayout.setVisibility(View.VISIBLE);

		pauseView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Leaves the loading state; the pause button returns only for non-live playback.
	 */
	public void showPlaying() {
		((FloatVideoWindowService) mContext).setServiceRunning(true);
		loadingViewLayout.setVisibility(View.INVISIBLE);

		if (!mIsBroadcast) {
			pauseView.setVisibility(View.VISIBLE);

		}

	}

	public VideoView getFloatVideoView() {
		return (mfloatVideoView != null) ? mfloatVideoView : null;
	}

	public ImageView getPauseView() {

		return pauseView;
	}

	public ImageView getPrevView() {

		return prevView;
	}

	public ImageView getNextView() {

		return nextView;
	}

	public void setIsStreaming(boolean value) {

		Log.d(TAG, "setIsStreaming");
		mIsStreaming = value;
	}

	/**
	 * True only for http or rtsp schemes, ignoring case; a null mUri would throw here.
	 */
	public boolean isStreaming() {
		String scheme = mUri.getScheme();

		return ("http".equalsIgnoreCase(scheme)
				|| "rtsp".equalsIgnoreCase(scheme));
	}

	public void setStartPlaying(boolean value) {
		Log.d(TAG, "setStartPlaying");
		b_startPlaying = value;
	}

	/**
	 * Progress broadcasts act only while streaming; the text shows only for values 1 to 99, and
	 * each one re-arms the playing checker for 250 ms.
	 */
	private BroadcastReceiver mProgUpdateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(PROG_UPDATE_CMD) && mIsStreaming) {

				int mProgValue = mfloatVideoView.getBufferPercentage();

				if (mProgValue > 0 && mProgValue < 100)
					setLoading(context.getString(R.string.loading_video),
							mProgValue);

				handler.removeCallbacks(mFloatPlayingChecker);
				handler.postDelayed(mFloatPlayingChecker, 250);
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Log.e(TAG, "ACTION_SCREEN_OFF ");
			}
		}
	};

	// polls until playback advances, then leaves the loading state
	private final Runnable mFloatPlayingChecker = new Runnable() {
		// Uses lastPosition stored on the VideoView, where 0 means unset and is seeded with the
		// current position. Example: the first run at 0 reposts, and a later run at 180 ends
		// polling.
		public void run() {
			int currentposition = mfloatVideoView.getCurrentPosition();
			if (mfloatVideoView.lastPosition == 0) {
				mfloatVideoView.lastPosition = currentposition;
			}

			if (currentposition > mfloatVideoView.lastPosition) {
				mIsBroadcast = isLive();
				int duration = mfloatVideoView.getDuration();
				if (duration == 0 || duration == 3600000) {
					mIsBroadcast = true;
				}
				Log.d(TAG, "mFloatPlayingChecker loading end");
				// Playing is shown only when isHasNoVideo returns true; otherwise the info
				// listener's rendering-start case is left to do it.
				if (mfloatVideoView.isHasNoVideo()) {
					Log.d(TAG, "mFloatPlayingChecker showPlaying");
					showPlaying();
				}
			} else {
				// Polling continues only while the position has not advanced; once it moves the
				// checker stops reposting.
				handler.postDelayed(mFloatPlayingChecker, 250);
			}

			mfloatVideoView.lastPosition = currentposition;
		}
	};


	private boolean isFromOutPath(){
		boolean fromOutPath = true;
		String scheme = mUri.getScheme();
		if ("content".equalsIgnoreCase(scheme)){
			fromOutPath = false;
		}

		String path = mUri.toString();
		if (path.startsWith("content://gmail")){
			fromOutPath = true;
		}

		if(((FloatVideoWindowService) mContext).getList() == -1)
		{
			fromOutPath = true;
		}
		
		return fromOutPath;
	}
	
	public boolean isBroadcast() {
		return mIsBroadcast;
	}

	/**
	 * Live means an rtsp URI whose string ends in .sdp.
	 */
	private boolean isLive() {
		String path = mUri.toString();
		String scheme = mUri.getScheme();
		return path.endsWith(".sdp") // when playing sdp files
				&& "rtsp".equalsIgnoreCase(scheme);
	}

	/**
	 * Stops the player, tears the window down, then stops the service by intent.
	 */
	public void CloseFloatWindow() {
		Log.e(TAG, "CloseFloatWindow");
		if (mfloatVideoView != null)
			mfloatVideoView.stopPlayback();

		removeFloatingWindow();
		mContext.stopService(new Intent(mContext, FloatVideoWindowService.class));

	}

	private void PausePlayVideo() {
		Log.e(TAG, "PausePlayVideo");
		// After setInteruptInfo the saved position is restored and the URI is reopened. List
		// playback reloads the row at the service's cursor position and keeps the cursor for
		// previous and next.
		if (b_SDcard_eject) {
			b_SDcard_eject = false;

			SharedPreferences settings = mContext.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			int pos = settings.getInt("videopos", 0);

			if (isFromOutPath()) {
				mfloatVideoView.setVideoURI(mUri);
				mfloatVideoView.seekTo(pos);
				pauseView.setImageResource(R.drawable.floatwindow_pause_selector);
				mfloatVideoView.start();
				((FloatVideoWindowService) mContext)
						.setVideoPlaying(true);
				b_startPlaying = true;
			} else {
				int mContentIdx = -1;
				if (ourCursor != null)
					mContentIdx = ourCursor
							.getColumnIndexOrThrow(Video.Media._ID);
				int positionId = ((FloatVideoWindowService) mContext)
						.getCursorPosition();
				if (ourCursor != null) {
					((FloatVideoWindowService) mContext)
							.SetCursorPosition(positionId);
					ourCursor.moveToPosition(positionId);
					int id = ourCursor.getInt(mContentIdx);

					mUri = ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI,id);
					mfloatVideoView.setVideoURI(mUri);
					mfloatVideoView.seekTo(pos);
					pauseView.setImageResource(R.drawable.floatwindow_pause_selector);
					mfloatVideoView.start();
					((FloatVideoWindowService) mContext)
							.setVideoPlaying(true);
					b_startPlaying = true;
				}
			}
		} else {
			// Live streams cannot be paused from here, so the button is hidden.
			if (isLive()) {
				pauseView.setVisibility(View.INVISIBLE);
			}

			// With b_startPlaying set this pauses and shows the play icon; otherwise it resumes
			// playback.
			if (b_startPlaying) {
				mfloatVideoView.pause();

				b_startPlaying = false;
				((FloatVideoWindowService) mContext)
						.setVideoPlaying(false);
				((FloatVideoWindowService) mContext)
						.setServiceRunning(true);
				pauseView.setImageResource(R.drawable.floatwindow_play_selector);

			} else {

				b_startPlaying = true;
				((FloatVideoWindowService) mContext)
						.setVideoPlaying(true);
				((FloatVideoWindowService) mContext)
						.setServiceRunning(true);

				// At position 0, after completion, or when live, the URI is reopened from 0 and
				// the loading or playing view is chosen by scheme; otherwise playback resumes
				// where it paused.
				if ((mfloatVideoView.getCurrentPosition() == 0) || b_playEnd
						|| isLive()) {
					b_playEnd = false;
					if (isStreaming()) {
						mIsStreaming = true;
						showLoading();
					} else {
						mIsStreaming = false;
						showPlaying();
					}

					mfloatVideoView.setVideoURI(mUri);

					mfloatVideoView.seekTo(0);
				}
				pauseView.setImageResource(R.drawable.floatwindow_pause_selector);
				mfloatVideoView.start();

			}
		}
	}

	/**
	 * Width of the play icon bitmap, set in layoutFloatWindow; pinching cannot shrink the window
	 * below four times this width.
	 */
	int mPauseViewLength = 0;

	/**
	 * One finger drags the window, and the event is also passed to the gesture detector for taps
	 * and flings. Two fingers pinch-resize, and those events are consumed here.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			final int action = event.getActionMasked();

			int p = event.getPointerCount();
			if (p == 1) // single touch
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMovingflag = true;
					mTouchX = (int) event.getRawX();
					mTouchY = (int) event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mMovingflag = false;
				}// run when ACTION_MOVE and move flag is true
				else if (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
						&& mMovingflag) {
					// Offsets are measured from the last applied step, not from the original down.
					int dx = (int) (event.getRawX()) - mTouchX;
					int dy = (int) (event.getRawY()) - mTouchY;

					// 80*40 is 3200 squared pixels, about 57 px; e.g. dx 50, dy 30 gives 3400, so
					// the window moves by the full offset and the bars hide.
					if (dx * dx + dy * dy > 80 * 40) {
						wmParams.x += dx;
						wmParams.y += dy;
						mTouchX += dx;
						mTouchY += dy;
						updateFloatingWindow(wmParams);
						startHiding();
					}

				}
			} else if (p == 2) {
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mode = 1;
					return true;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					mode += 1;
					return true;
				case MotionEvent.ACTION_MOVE:
					// pinch zoom; shrinking stops below four pause icons wide
					if (mode >= 1) {
						startHiding();
						float newDist = spacing(event);
						// Example: width 648 and spacing 200 growing to 220 gives scale 1.1 and
						// width 712, truncated to an int.
						float tmpScale = newDist / oldDist;
						float tmpWidth = wmParams.width * tmpScale;
						// Growing is always allowed; shrinking is refused once the result would
						// fall below four icon widths, and oldDist is then left unchanged.
						if (tmpWidth >= mPauseViewLength * 4
								|| tmpWidth >= wmParams.width) {
							wmParams.width *= tmpScale;
							wmParams.height *= tmpScale;
							resizeDisplay();
							oldDist = newDist;
						} else {
							Log.e(TAG, "ACTION_MOVE return, " +tmpWidth+"; "+ wmParams.width);
						}
					}
					return true;
				case MotionEvent.ACTION_UP:
					mode = 0;
					return true;
				case MotionEvent.ACTION_POINTER_UP:
					mode -= 1;
					return true;
				default:
					return true;
				}
			} // end of event pointer count ==2

			// Single-finger events, including drag moves, also reach the detector for tap,
			// double-tap and fling handling.
			return myGestureDetector.onTouchEvent(event);
		}
	};

}
