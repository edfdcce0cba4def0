/*
 * Plays a video in a floating window from a background service and keeps it in step with system
 * events. onStartCommand reads the URI and playback extras from the starting intent, points the
 * window at them and starts playback, with an optional seek. Calls, alarms, screen changes,
 * storage ejects, headset or media keys and audio-focus changes then pause, resume or close
 * playback through onPauseVideo and onPlayVideo. Those two keep the static mIsPlaying flag, the
 * video view, the window's start flag and the play/pause icon in agreement. The window and flags
 * are static, so the static receiver and helpers can reach them without a service instance, and
 * they assume onCreate has already built the window.
 */
package com.dortafen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.TextView;

import com.talletia.videoplayer.R;

public class FloatVideoWindowService extends Service {

	public static final String TAG = "Videoapp-FloatVideoWindowService";
	/**
	 * Set only through setList and returned by getList; nothing else in this class reads it.
	 */
	private static int list;
	private static int position;
	/**
	 * Start time recorded in onCreate; mHandler subtracts it from the current time to get the
	 * elapsed milliseconds.
	 */
	private static long count0 = 0l;
	private static long count = 0l;
	private boolean isclicked = true;
	private int order = 0;
	String mFolderBucketId = null;
	private Bundle extras;
	private Uri mUri;
	private static FloatingWindow mFloatingWindow = null;
	private static boolean mListmode = false;
	private static boolean mIsRunning = false;
	private static boolean mIsPlaying = false;
	/**
	 * Event time of the last media key that was handled, kept across broadcasts so
	 * MediaButtonReceiver can drop bursts.
	 */
	private static long mLastClickTime = 0;
	private TextView mtextview;
	ComponentName mComponentName;
	private AudioManager mAudioManager;
	private IntentFilter mFilter;
	private IntentFilter mSDCardFilter;
	private int videopos;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		// Starts the elapsed-time clock that mHandler reports.
		count0 = System.currentTimeMillis();
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		mFilter.addAction(Intent.ACTION_DIAL);
		mFilter.addAction(Intent.ACTION_ANSWER);
		mFilter.addAction(Intent.ACTION_CALL_BUTTON);
		mFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		mFilter.addAction("android.alarm.demo.action");
		mFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		mFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		mFilter.addAction(Intent.ACTION_USER_PRESENT);
		mFilter.addAction(Intent.ACTION_BATTERY_LOW);
		registerReceiver(mRecevier, mFilter);
		mSDCardFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mSDCardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mSDCardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mSDCardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mSDCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mSDCardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mSDCardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

		mSDCardFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		// With a data scheme set, this filter only matches intents that carry a file: URI, which
		// media mount broadcasts do; that is why the storage actions are kept apart from the first
		// filter.
		mSDCardFilter.addDataScheme("file");
		registerReceiver(mRecevier, mSDCardFilter);
		mFloatingWindow = new FloatingWindow(this);
		// The service counts as running and playing from creation, before any URI has arrived.
		mIsRunning = true;
		mIsPlaying = true;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested once per service life; later losses and gains arrive at
		// mAudioFocusListener.
		mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		mComponentName = new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mComponentName);
		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e(TAG, "onStartCommand..... ");
		
		try {
			// A null intent throws here, and the catch returns 0 without touching the window.
			mUri = intent.getData();
			extras = intent.getExtras();
			if (null != extras) {
				// getInt returns 0 for a missing key, so absent extras mean position 0, sort order
				// 0 and no seek.
				position = extras.getInt("position");
				order = extras.getInt("sortorder");
				videopos = extras.getInt("videopos");
				mListmode = extras.getBoolean("listmode", false);
			    mFolderBucketId = extras.getString("folderbucket");
			}
		} catch (NullPointerException ex) {
			return 0;
		}
		
		

		mFloatingWindow.SetURI(mUri);
		mFloatingWindow.createFloatingWindow();

		mIsRunning = true;
		// A second start gets a new window: createFloatingWindow has stopped and removed the old
		// one, so the new URI plays below.
		if (mFloatingWindow.getFloatVideoView().isPlaying()) {
			Log.e(TAG, "mFloatingWindow is playing");
		} else {
			String scheme = mUri.getScheme();
			// http and rtsp URIs are treated as streams and show the loading view; any other
			// scheme shows the playing view at once.
			if ("http".equalsIgnoreCase(scheme)
					|| "rtsp".equalsIgnoreCase(scheme)) {
				mFloatingWindow.setIsStreaming(true);
				mFloatingWindow.showLoading();
			} else {
				mFloatingWindow.setIsStreaming(false);
				mFloatingWindow.showPlaying();
				if ("content".equalsIgnoreCase(scheme)) {
				}
			}
			mFloatingWindow.SetURI(mUri);
			mFloatingWindow.getFloatVideoView().setVideoURI(mUri);
			// Seeks only for a positive offset: videopos 42000 resumes 42 seconds in, while 0
			// starts from the beginning.
			if(videopos>0){
				mFloatingWindow.getFloatVideoView().seekTo(videopos);
			}
			mFloatingWindow.getFloatVideoView().start();
		}

		// The system will not recreate the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged ");
		// Lets the window adapt its size to the new orientation or screen size.
		mFloatingWindow.resizeDisplay();
		super.onConfigurationChanged(newConfig);
	}

	// mPhoneStateListener is used to listen call.
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			// Pauses only while running and already playing, so a call during a paused video
			// changes nothing.
			if (state == TelephonyManager.CALL_STATE_RINGING) {// Ring
				Log.e(TAG, "mPhoneStateListener CALL_STATE_RINGING");
				if (mIsRunning && mIsPlaying) {
					onPauseVideo();
				}
			}
		}
	};

	/**
	 * Static so it can be named in the ComponentName given to AudioManager; it reaches playback
	 * only through the static fields.
	 */
	public static class MediaButtonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			KeyEvent event = intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Key repeats from a held button are ignored, so one press toggles once.
			if (null == event || event.getRepeatCount() > 0) {
				return;
			}

			// ignore key events arriving within 500 ms of the last one
			long eventtime = event.getEventTime();
			// mLastClickTime moves only when an event is accepted: presses at 1000, 1300 and 1600
			// ms handle the first, drop the second (300 ms later) and handle the third (600 ms
			// after 1000).
			if ((eventtime - mLastClickTime) < 500) {
				return;
			} else {
				mLastClickTime = eventtime;
			}
			int keycode = event.getKeyCode();

			Log.e(TAG, "MediaButtonReceiver  keycode: " + keycode);
			if (null != mFloatingWindow) {

				switch (keycode) {
				// Next and previous act only in list mode; with a single video they are ignored.
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					if (mListmode) {
						mFloatingWindow.onNext();
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					if (mListmode) {
						mFloatingWindow.onPrev();
					}
					break;
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_STOP:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					// Every play, pause, stop and hook key toggles on mIsPlaying, so stop also
					// resumes a paused video; nothing is toggled while isBroadcast() returns true.
					if (!mFloatingWindow.isBroadcast()) {

						if (mIsPlaying) {
							onPauseVideo();
						} else {
							onPlayVideo();
						}
					}

					break;

				default:
					break;
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy..... ");
		// Undoes the registrations made in onCreate in reverse.
		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		unregisterReceiver(mRecevier);
		// Listeners are released first, so none of them can call into the window after it has been
		// destroyed.
		mFloatingWindow.onDestroy();
		super.onDestroy();
	}

	public static FloatingWindow getFloatingWindow() {
		Log.e(TAG, "getFloatingWindow..... ");
		return mFloatingWindow;
	}

	public static SurfaceView getVideoSurfaceView() {
		Log.e(TAG, "getVideoSurface..... ");
		// Throws unless onCreate has created the window.
		return mFloatingWindow.getVideoWindow();
	}

	public static void showVideoSurfaceView() {
		Log.e(TAG, "showVideoSurfaceView..... ");
		mFloatingWindow.ShowFloatVideoWindow();
	}
	
	public String getFolderBucketId(){
		return mFolderBucketId;
	}

	public boolean getListMode() {
		return mListmode;
	}

	public static void setListMode(boolean listmode) {
		mListmode = listmode;
		if (mListmode) {
			// When list mode is switched on, asks the window for its cursor; the window must
			// already exist.
			mFloatingWindow.getCursor();
		}
	}

	public Uri getUri() {

		Log.e(TAG, "getUir..... ");
		return mUri;
	}

	public int getList() {
		return list;
	}

	public static void setList(int listId) {
		list = listId;
	}

	public int getOrder() {
		return order;
	}

	public int getCursorPosition() {
		return position;
	}

	public static boolean isServiceRunning() {

		Log.e(TAG, "isServiceRunning," + mIsRunning);
		// Reports the static flag, which onCreate and onStartCommand set and an SD-card eject or
		// setServiceRunning clear, not whether the service is actually alive.
		return mIsRunning;
	}

	public static void setServiceRunning(boolean value) {
		mIsRunning = value;
	}

	public static void setVideoPlaying(boolean value) {
		mIsPlaying = value;
	}

	public static void SetCursorPosition(int cursor_pos) {
		position = cursor_pos;
	}

	/**
	 * Marks playing before starting, so receivers that check mIsPlaying see the new state; the
	 * pause drawable shows what the next tap will do.
	 */
	public static void onPlayVideo() {
		setVideoPlaying(true);
		mFloatingWindow.getFloatVideoView().start();
		mFloatingWindow.setStartPlaying(true);
		mFloatingWindow.getPauseView().setImageResource(
				R.drawable.floatwindow_pause_selector);
	}

	public static void onPauseVideo() {
		Log.d(TAG, "onPauseVideo");
		// Clears mIsPlaying, so a later USER_PRESENT will not resume playback and a media key will
		// resume it instead.
		setVideoPlaying(false);
		mFloatingWindow.getFloatVideoView().pause();
		mFloatingWindow.setStartPlaying(false);
		mFloatingWindow.getPauseView().setImageResource(
				R.drawable.floatwindow_play_selector);
	}

	/**
	 * mRecevier pauses or closes the floating video on system, call and storage events
	 */
	public BroadcastReceiver mRecevier = new BroadcastReceiver() {
		final static String SYSTEM_DIALOG_REASON_KEY = "reason";
		final static String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					Log.e(TAG, "receive action:" + action + ",reason:" + reason);
					// Home and recent-apps presses are ignored; only the "call" reason pauses, and
					// only a video that is playing.
					if (!reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
							&& !reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						if ("call".equals(reason)) {
							if (mIsRunning && mIsPlaying) {
								onPauseVideo();
							}
						}
					}
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				Log.d(TAG, "SCREEN_ON...");

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {// Screen off
				Log.d(TAG, "SCREEN_OFF...");
				// Pauses the view directly and leaves mIsPlaying set, so ACTION_USER_PRESENT
				// restarts the video after unlock.
				if (mFloatingWindow.getFloatVideoView().isPlaying()) {
					mFloatingWindow.getFloatVideoView().pause();
				}
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {// ENTER
																	// SCREEN
				Log.d(TAG, "ACTION_USER_PRESENT...");
				// Resumes only if playback was not paused by the user or another event, since
				// those clear mIsPlaying.
				if (mIsPlaying && null != mFloatingWindow
						&& null != mFloatingWindow.getFloatVideoView()) {
					mFloatingWindow.getFloatVideoView().start();
				}
			} else if ("android.alarm.demo.action".equals(action)) {
				if (mIsRunning) {
					onPauseVideo();
				}
			} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
				if (mIsRunning) {
					onPauseVideo();
				}
			} else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
				Log.d(TAG, "ACTION_BATTERY_LOW...");

			} else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
					|| action.equals(Intent.ACTION_MEDIA_REMOVED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Log.d(TAG, "ACTION_MEDIA_BAD_REMOVAL"
						+ " || ACTION_MEDIA_REMOVED"
						+ " || ACTION_MEDIA_UNMOUNTED");

			} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
				Log.d(TAG, "fx_float: ACTION_MEDIA_EJECT");
				// The service is marked as stopped before the window closes, so later call, alarm
				// and outgoing-call events skip onPauseVideo.
				mIsRunning = false;
				mFloatingWindow.CloseFloatWindow();

			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
					|| action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

				Log.d(TAG, "ACTION_MEDIA_MOUNTED"
						+ "||ACTION_MEDIA_SCANNER_STARTED"
						+ "||ACTION_MEDIA_SCANNER_FINISHED");
			}

		}
	};

	private boolean isFromSDcard(String mPath) {
		boolean sdcardflag = true;
		int index;
		// Returns false when the path contains "sdcard0" and true otherwise:
		// "/storage/sdcard0/a.mp4" gives false, "/mnt/ext/a.mp4" gives true.
		index = mPath.indexOf("sdcard0");
		if (index != -1) {
			sdcardflag = false;
		}
		return sdcardflag;
	}

	/**
	 * mHandler updates the elapsed time text on message 0
	 */

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// When isclicked holds, shows the milliseconds since onCreate: count0 10000 and now
			// 12500 show "2500"; mtextview must be set before message 0 is sent.
			case 0:
				if(isclicked){
					Log.e(TAG, "count + 1......");
					count = System.currentTimeMillis() - count0;
					mtextview.setText(String.valueOf(count));
				}
				
			default:
				break;
			}
		}
	};
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			// Re-posts itself to mHandler for as long as isclicked stays true.
			if(isclicked){
			mHandler.post(updateThread);
			}
		}
	};
	// Focus change
	private boolean mPausedByTransientLossOfFocus = false;
	private boolean mIsStreaming = false;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.d(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS");
				// A permanent loss clears the flag, so a later focus gain does not restart the
				// video.
				mPausedByTransientLossOfFocus = false;
					onPauseVideo();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.d(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
				// Only a video that is actually playing is marked for resuming; a user-paused one
				// stays paused after focus returns.
				if (mFloatingWindow.getFloatVideoView().isPlaying()) {
					mPausedByTransientLossOfFocus = true;
						onPauseVideo();
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.d(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
				// Ducking is handled like a transient loss: the video pauses rather than lowering
				// its volume.
				if (mFloatingWindow.getFloatVideoView().isPlaying()) {
					mPausedByTransientLossOfFocus = true;
						onPauseVideo();
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.d(TAG, "onAudioFocusChange AUDIOFOCUS_GAIN");
				if (mPausedByTransientLossOfFocus) {
					mPausedByTransientLossOfFocus = false;
						onPlayVideo();
				}

				break;
			default:
				break;
			}
			
			// Runs after every focus change and sets the icon from the view's real state rather
			// than from mIsPlaying.
			if (mFloatingWindow.getPauseView() != null) {
				// As in onPlayVideo/onPauseVideo: a playing video shows the pause drawable, a
				// paused one the play drawable.
				if (mFloatingWindow.getFloatVideoView().isPlaying()) { // 如果播放器在播放
					mFloatingWindow.getPauseView().setImageResource(
							R.drawable.ic_pause_normal_02
					);
				} else { // 如果播放器没在播放（停止/暂停/结束）
					mFloatingWindow.getPauseView().setImageResource(
							R.drawable.ic_play_normal_02
					);
				}
			}
		}

	};
	int mSortOrder=0;
}
