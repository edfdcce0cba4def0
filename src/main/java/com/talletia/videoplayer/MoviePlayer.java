package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.dortafen.FloatVideoWindowService;
import com.dortafen.TipsDialog;
import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.diffTD.HistoryActivity;
import com.talletia.videoplayer.control.VideoView;
import com.talletia.videoplayer.diffTD.VideoSettingConfig;
import com.talletia.videoplayer.settings.Features;
import com.talletia.videoplayer.util.MovieUtils;

import java.io.File;
import java.util.Locale;

/**
 * Implements the video view's error and completion listeners and both controller listener
 * interfaces, so one instance receives every playback and overlay event; mHandler posts to the
 * looper of the thread that constructs the player.
 */
public class MoviePlayer implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        ControllerOverlay.Listener,
        ExtendControllerOverlay.ExtendListener {
    @SuppressWarnings("unused")
    private static final String TAG = "MoviePlayer";

    /**
     * Bundle key for mVideoPosition, written by onSaveInstanceState and read back by
     * startVideoPlay when a saved instance exists.
     */
    private static final String KEY_VIDEO_POSITION = "video-position";

    /**
     * Delay in milliseconds before the constructor makes the video view visible.
     */
    private static final long BLACK_TIMEOUT = 500;

    // If we resume the acitivty with in RESUMEABLE_TIMEOUT, we will keep
    // playing. Otherwise, we pause the player.
    private static final long RESUMEABLE_TIMEOUT = 3 * 60 * 1000; // 3 mins

    /**
     * Bundle key for mResumeableTime, saved and restored alongside the position so the resume
     * deadline survives recreation.
     */
    private static final String KEY_RESUMEABLE_TIME = "resumeable-timeout";

    /**
     * Application context taken from the activity; both receivers are registered on it, so
     * onDestroy must unregister them on the same object.
     */
    private Context mContext;
    private final VideoView mVideoView;
    /**
     * Stores and returns the last position per URI; onPause writes it and startVideoPlay reads it
     * on a fresh start.
     */
    private final Bookmarker mBookmarker;

    /**
     * Current source. It changes on prev/next, and the email and mms branches of getVerifyPath may
     * replace it with a file path.
     */
    private Uri mUri;
    private final Handler mHandler = new Handler();
    /**
     * Registered in the constructor and unregistered in onDestroy.
     */
    private final AudioBecomingNoisyReceiver mAudioBecomingNoisyReceiver;
    /**
     * Launch intent; its extras (title, appname, file name, list and sort options) are read
     * throughout, and updateTitle removes the title extras after a track change.
     */
    private final Intent mIntent;

    private final MovieControllerOverlay mController;
    private final View mRootView;
    /**
     * Wall-clock time after which onResume pauses instead of continuing. Long.MAX_VALUE means no
     * limit until onPause sets it to now plus RESUMEABLE_TIMEOUT.
     */
    private long mResumeableTime = Long.MAX_VALUE;
    /**
     * Position in ms that onResume seeks to; taken in onPause and restored from the saved bundle.
     */
    private int mVideoPosition = 0;
    /**
     * True from onPause (or a saved-instance start) until the next prepared callback; onResume
     * does its seek and resume only while it is set.
     */
    private boolean mHasPaused = false;
    /**
     * Cached duration in ms. Any negative value means not yet read: startVideoPlay sets -1 so
     * setProgress asks the view again for each new source.
     */
    int duration = -100;
    /**
     * Set while the seek bar is dragged; setProgress then leaves the controller alone.
     */
    private boolean mDragging;
    private boolean mShowing;
    /**
     * Last position shown by setProgress, never below 0.
     */
    int position = 0;
    /**
     * The user's wish to stay paused. The prepared listener starts playback only when this and
     * mIsPausedInCall are both false, and the buffering receiver uses it to choose the paused or
     * playing look.
     */
    private boolean mPlayingPaused = false;
    /**
     * Set through setPauseInCall; while true, onResume returns at once and prepared media is not
     * started.
     */
    private boolean mIsPausedInCall = false;
    private boolean mVideoStopped = false;
    /**
     * True when DrmManagerClient can handle the resolved path; it blocks clipping and screenshots,
     * and sharing unless mIsSD is also true.
     */
    private boolean mIsDrm = false;

    /**
     * True when a DRM file's rights are valid for the TRANSFER action; only then can a DRM video
     * be shared.
     */
    private boolean mIsSD = false;

    /**
     * Non-null when the activity is being recreated; startVideoPlay then restores position and
     * resume time from it instead of using the bookmark.
     */
    Bundle mSavedInstance;
    MovieActivity mActivity;

    /**
     * True for http or rtsp URIs and for paths ending in .sdp. Streams skip the DRM check, never
     * resume from a bookmark and lose delete, clip, share and screenshot.
     */
    private boolean mIsStreaming = false;
    private static final int sDefaultTimeout = 3000;
    private boolean mWasPlayingWhenPaused = false;
    /**
     * Seek target used by the prepared listener for streams; values of 0 or below mean none, and
     * notifyBeginPlayback resets it to -1.
     */
    private int mPositionWhenPaused = -1;
    private int mProgValue = 0;
    /**
     * Static, so shared by all players: set when rewind or forward paused playback, cleared when
     * one of them restarts it.
     */
    private static boolean mBepausedbyFoRe = false;

    /**
     * Rows of the current list for prev/next, either passed to setListCursor or built by the
     * Make*Cursor methods.
     */
    Cursor ourCursor;
    int videoDuration;
    /**
     * Which list is active: TAB_ALL, TAB_RECENTLY, TAB_CAMERA, or -1 for none, in which case
     * prev/next and auto-advance do nothing.
     */
    int listId = -1;
    /**
     * Row index of the current video inside ourCursor; onNext and onPrev wrap it at both ends.
     */
    int positionId = 0;

    /**
     * Column index of _ID in ourCursor, looked up whenever the cursor changes.
     */
    int videoIdx = -1;
    /**
     * These three build the broadcast that startVideoPlay sends to ask a music service to pause
     * before the video starts.
     */
    private static final String CMDPAUSE = "pause";
    private static final String SERVICECMD = "com.android.music.musicservicecommand";
    private static final String CMDNAME = "command";
    /**
     * Broadcast action on which mProgUpdateReceiver refreshes the buffering percentage.
     */
    private static final String PROG_UPDATE_CMD = "com.android.media.progressupdate";
    private static final int COLUMN_TYPE = 0;

    /**
     * List ids accepted by setListIdandPositionId; TAB_NULL marks no list.
     */
    public static final int TAB_NULL = -1;
    public static final int TAB_ALL = 0;
    public static final int TAB_RECENTLY = 1;
    public static final int TAB_CAMERA = 2;
    /**
     * Sort order for the all and camera lists. It is static and replaced by
     * setListIdandPositionId, so every player shares the last one set.
     */
    public static String videoOrder = "date_added DESC ";

    /**
     * Current window brightness on a 0..255 scale; 102 until initScreenBrightness reads the system
     * value.
     */
    private int screenBrightness = 102;

    /**
     * Label for the storage chosen by getStorageDirectory, either SD Card or Phone.
     */
    private String savedPath = "Phone";

    /**
     * Last system UI visibility flags, kept so the listener can XOR them with the new ones and act
     * only on bits that changed.
     */
    private int mLastSystemUiVis = 0;
    /**
     * Polls every 250 ms until the view reports playing at a position above 0, then shows the
     * playing state and the controller once and stops rescheduling itself. onResume, startVideo
     * and the buffering receiver remove any pending copy before posting it, so only one poll runs
     * at a time.
     */
    private final Runnable mPlayingChecker = new Runnable() {
        public void run() {
            if (mVideoView.isPlaying() && mVideoView.getCurrentPosition() > 0) {
                mController.showPlaying();
                mController.show();
            } else
                mHandler.postDelayed(mPlayingChecker, 250);
        }
    };
    @SuppressLint("NewApi")
    private final Runnable mRemoveBackground = new Runnable() {
        @Override
        public void run() {
            mRootView.setBackground(null);
        }
    };
    private final Runnable mProgressChecker = new Runnable() {
        public void run() {
            // Schedules the next tick for the next whole second of playback. For example, at
            // position 2300 the next run comes after 1000 - 300 = 700 ms. When setProgress returns
            // 0 (while dragging), the delay is a full 1000 ms.
            int pos = setProgress();
            mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
        }
    };

    /**
     * Runs once the view has prepared the media and decides whether playback starts. A stream
     * seeks to mPositionWhenPaused first, then the pause bookkeeping is reset, and the video
     * starts unless the user or a call paused it. Example: after showResumeDialog sets
     * mPlayingPaused, the prepared media only shows the paused state until a dialog button calls
     * startVideo.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Log.i(TAG, "mPreparedListener()   onPrepared");

            // Only when the duration is known, a paused position exists and the source is a
            // stream; local files get their position from onResume or the bookmark instead.
            if (mVideoView.getDuration() > 0 && mPositionWhenPaused > 0 && mIsStreaming) {
                Log.i(TAG, ".mPreparedListener()   seekTo(" + mPositionWhenPaused + ") ");
                mVideoView.seekTo(mPositionWhenPaused);
            }
            // Clears mHasPaused, so a later onResume without an onPause in between does not seek
            // again.
            notifyBeginPlayback();
            if (mPlayingPaused) {
                Log.i(TAG, "mPreparedListener()   mPlayingPaused");
                setProgress();
                mController.showPaused();
            }
            if (!mIsPausedInCall && !mPlayingPaused) {
                Log.i(TAG, "mPreparedListener()   mVideoView.start();");
                mVideoView.start();
            }
        }
    };

    /**
     * Shows the dialog matching info.drmUiTheme and returns true; for a theme with no case here
     * nothing is shown and it returns false.
     */
    public boolean createDrmDialog(Context c, OmaDrmUiInfo info) {
        Dialog drmDialog = null;

        switch (info.drmUiTheme) {
        case -1:
            drmDialog = createNoZteDRMDialog(info);
            break;
        case 2:
            drmDialog = createCdLockedDialog(info);
            break;

        case 3:
            drmDialog = createSdLockedDialog(info);
            break;

        case 4:
            drmDialog = createCountsDialog(info);
            break;

        case 5:
            drmDialog = createIntervalDialog(info);
            break;
        default:
            break;
        }
        if (drmDialog != null) {
            drmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Theme -1: shows the message; OK closes the dialog and finishes the activity, so the video
     * does not play.
     */
    public Dialog createNoZteDRMDialog(OmaDrmUiInfo info) {
        AlertDialog NoZteDRMDialog = new AlertDialog.Builder(mActivity)
                .setMessage(info.drmUiString)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        mActivity.finish();

                    }
                }).create();

        return NoZteDRMDialog;
    }

    /**
     * Theme 2 behaves like theme -1: message, then finish on OK.
     */
    public Dialog createCdLockedDialog(OmaDrmUiInfo info) {

        AlertDialog CdLockedDialog = new AlertDialog.Builder(mActivity)
                .setMessage(info.drmUiString)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                }).create();

        return CdLockedDialog;
    }

    /**
     * Theme 3: OK opens drmRightsIssuer as a URL through ACTION_VIEW, or shows a toast when it is
     * null; either button then finishes the activity.
     */
    public Dialog createSdLockedDialog(final OmaDrmUiInfo info) {

        AlertDialog sdLockedDialog = new AlertDialog.Builder(mActivity)
                .setMessage(info.drmUiString)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "createSdLockedDialog():rightsIssuer= " + info.drmRightsIssuer);
                        if (info.drmRightsIssuer != null) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(info.drmRightsIssuer));
                            mActivity.startActivity(browserIntent);
                        } else {
                            Toast.makeText(mContext, "The Rights Issuer is blank", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        dialog.dismiss();
                        mActivity.finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();

                    }
                }).create();

        return sdLockedDialog;
    }

    /**
     * Theme 5: OK is the only way on to playback, through startVideoPlay; cancel finishes the
     * activity.
     */
    public Dialog createIntervalDialog(OmaDrmUiInfo info) {

        AlertDialog intervalDialog = new AlertDialog.Builder(mActivity)
                .setMessage(info.drmUiString)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startVideoPlay();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                }).create();
        return intervalDialog;
    }

    /**
     * Theme 4: OK plays through startVideoPlay, cancel finishes the activity.
     */
    public Dialog createCountsDialog(OmaDrmUiInfo info) {

        AlertDialog countsDialog = new AlertDialog.Builder(mActivity)
                .setMessage(info.drmUiString)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startVideoPlay();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();

                    }
                }).create();

        return countsDialog;
    }

    private String getVerifyPath(Context c, Uri uri) {
        String verifyPath = null;
        String localURI = "/";
        String fileURI = "file";
        String emailURI = "content://com.android.email";
        String mmsURI = "content://mms";
        String mediaURI = "content://media";

        if (uri.toString().startsWith(localURI)) {
            verifyPath = uri.toString();
        } else if (uri.toString().startsWith(fileURI)) {
            verifyPath = uri.getPath();
        } else if (uri.toString().startsWith(emailURI)) {
            verifyPath = GetpathfromEmail(c, uri);

        } else if (uri.toString().startsWith(mmsURI)) {
            verifyPath = getMMSDatebasePath(c, uri);

        } else if (uri.toString().startsWith(mediaURI)) {
            verifyPath = getMediaUri(c, uri);
        }

        return verifyPath;
    }

    /**
     * For email attachments: with VideoUtils.VIDEO_FEATURE_MTK the URI string itself is returned;
     * otherwise the path comes from the Drmfilepath intent extra and mUri is switched to that
     * path, so later playback reads the file by path.
     */
    private String GetpathfromEmail(Context c, Uri u) {
        String tempPah = null;
        if (VideoUtils.VIDEO_FEATURE_MTK) {
            tempPah = u.toString();
        } else {
            tempPah = u.getPath();
            tempPah = mIntent.getStringExtra("Drmfilepath");
            Log.d(TAG, "Drmfilepath = " + tempPah);
            mUri = Uri.parse(tempPah);
        }

        return tempPah;
    }

    /**
     * Reads the _data column of a single-row media query. Zero or several rows, a null cursor or a
     * missing column all give null.
     */
    private String getMediaUri(Context context, Uri uri) {
        String path = null;
        if (uri.toString().startsWith("content://media")) {

            ContentResolver mContentResolver = context.getContentResolver();
            Cursor cursor = mContentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    try {
                        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    } catch (IllegalArgumentException e) {
                        path = null;
                    }
                }
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Like getMediaUri but for mms parts; when a _data path is found, mUri is replaced by it so
     * playback uses the file.
     */
    private String getMMSDatebasePath(Context context, Uri uri) {
        String path = null;

        if (uri.toString().startsWith("content://mms")) {

            ContentResolver mContentResolver = context.getContentResolver();
            Cursor cursor = mContentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    try {
                        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    } catch (IllegalArgumentException e) {
                        path = null;
                    }
                }
                cursor.close();
            }
        }

        // Without a data path, fall back to the uri itself.
        if (path != null) {
            mUri = Uri.parse(path);
        } else {
            path = uri.toString();
        }

        return path;
    }

    /**
     * Entry point for each new source, called from the constructor, onNext and onPrev. Streams
     * skip the check and a null path skips it too. A path DrmManagerClient can handle is marked
     * DRM; unless it has a verified rights object with theme 7, a dialog takes over and playback
     * starts only from that dialog. Every other case plays at once and then refreshes which menu
     * actions are allowed.
     */
    private void startCheckDrm() {
        Log.e(TAG, "startCheckDrm");
        if (mIsStreaming) {
            Log.w(TAG, "startCheckDrm:the video is steaming");
            startVideoPlay();
            setPopmenuEnable();
            return;
        }

        String path = null;
        path = getVerifyPath(mContext, mUri);

        if (path != null) {
            Log.e(TAG, "verifyPath " + path);
            DrmManagerClient dmc = new DrmManagerClient(mContext);

            String mimetype = "video/3gp";

            // The mimetype passed here is fixed, whatever the actual container is.
            if (dmc.canHandle(path, mimetype)) {
                Log.e(TAG, "is protect file");
                mIsDrm = true;

                // Rights for the TRANSFER action decide mIsSD, which later allows sharing.
                int rightstatus = dmc.checkRightsStatus(path, DrmStore.Action.TRANSFER);

                if (rightstatus != DrmStore.RightsStatus.RIGHTS_VALID)
                    mIsSD = false;
                else
                    mIsSD = true;

                OmaDrmUiInfo info = OmaDrmUtil.getDrmUiInfo(mContext, path);

                Log.e(TAG, info.toString());

                // Both conditions must hold to play without a prompt: a verified rights object and
                // theme 7.
                if (!info.hasVerifyRO || info.drmUiTheme != 7) {
                    createDrmDialog(mContext, info);
                    return;
                }

            } else {
                mIsDrm = false;
                mIsSD = false;
            }

        }

        startVideoPlay();
        setPopmenuEnable();
    }

    /**
     * Wires the view, controller, listeners and receivers, decides whether the source is a stream,
     * and calls startCheckDrm last, so playback can begin before the constructor returns. The
     * intent must carry data, since mUri is dereferenced right away.
     */
    public MoviePlayer(View rootView, final MovieActivity movieActivity,
            Intent videoIntent, Bundle savedInstance, boolean canReplay) {
        mContext = movieActivity.getApplicationContext();
        mRootView = rootView;
        mVideoView = rootView.findViewById(R.id.surface_view);
        mBookmarker = new Bookmarker(movieActivity);

        mActionBar = movieActivity.getActionBar();
        mIntent = videoIntent;
        mUri = mIntent.getData();

        // register receiver broadcast
        IntentFilter ProgUpdateMsg = new IntentFilter();
        // Both actions go to mProgUpdateReceiver, which onDestroy unregisters.
        ProgUpdateMsg.addAction(PROG_UPDATE_CMD);
        ProgUpdateMsg.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mProgUpdateReceiver, ProgUpdateMsg);
        mActivity = movieActivity;

        mSavedInstance = savedInstance;
        Log.i(TAG, " MoviePlayer  mUri = " + mUri.toString());

        // The overlay is added on top of the root view and gets this player as both listeners
        // before getTitle sets its title.
        mController = new MovieControllerOverlay(mContext, movieActivity);
        ((ViewGroup) rootView).addView(mController.getView());
        mController.setListener(this);
        mController.setExtListener(this);
        mController.setCanReplay(canReplay);
        getTitle();
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(mPreparedListener);
        // Any touch on the video only shows the controller, and the touch is consumed.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mController.show();
                return true;
            }
        });

        // make the video view visible
        mVideoView.postDelayed(new Runnable() {

            public void run() {
                mVideoView.setVisibility(View.VISIBLE);
            }
        }, BLACK_TIMEOUT);

        mVideoView
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    public void onSystemUiVisibilityChange(int visibility) {
                        // XOR leaves only the changed bits. Example: the last value had
                        // HIDE_NAVIGATION and the new one does not, so that bit is set in diff and
                        // clear in visibility; the navigation bar came back, so the controller is
                        // shown over a black background. Any other change reschedules the
                        // background removal one second later, replacing an earlier pending one.
                        int diff = mLastSystemUiVis ^ visibility;
                        mLastSystemUiVis = visibility;
                        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                                && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            mController.setTouchFlag(true);
                            mController.show();
                            mHandler.removeCallbacks(mRemoveBackground);
                            mRootView.setBackgroundColor(Color.BLACK);
                        } else {
                            mHandler.removeCallbacks(mRemoveBackground);
                            mHandler.postDelayed(mRemoveBackground, 1000);
                        }
                    }
                });

        // Hides the status and navigation bars at start; onShown brings them back together with
        // the controller.
        showSystemUi(false);

        // When the user touches the screen or uses some hard key, the framework
        // will change system ui visibility from invisible to visible. We show
        // the media control and enable system UI (e.g. ActionBar) to be
        // visible.

        mAudioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();

        mAudioBecomingNoisyReceiver.register();

        String scheme = mUri.getScheme();

        Log.e(TAG, " the scheme is: " + scheme);

        // Streaming is first judged by scheme alone; a non-stream path ending in .sdp is then
        // treated as a stream too.
        mIsStreaming = "http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme);

        if (!mIsStreaming) {
            String path = null;

            // Plain and file URIs are checked by their path, other schemes by the whole URI
            // string.
            if (scheme == null
                    || scheme.equals(ContentResolver.SCHEME_FILE)) {
                path = mUri.getPath();
            } else {
                path = mUri.toString();
            }

            mIsStreaming = IsSdpFile(path);

            if (mIsStreaming)
                Log.e(TAG, " the Uri is stream: " + path);

        }
        // Only streams are added to the history.
        if (mIsStreaming)
            HistoryActivity.addHistory(mContext, mUri.toString());
        startCheckDrm();
    }

    /**
     * True when the path ends with .sdp, tested on the reversed string: /a/b.sdp reversed is
     * pds.b/a/, where pds. sits at index 0. The path must not be null.
     */
    private boolean IsSdpFile(String path) {
        int tmp = reverseString(path).indexOf("pds.");
        if (tmp == 0)
            return true;
        else
            return false;
    }

    public boolean isStream() {
        Log.e("wlg", "MoviePlayer.isStream() mIsStreaming = " + mIsStreaming);
        return mIsStreaming;
    }

    private String reverseString(String str) {
        StringBuffer buffer = new StringBuffer(str);
        return buffer.reverse().toString();
    }

    /**
     * Loads mUri into the view and decides how it starts. A pause command goes to the music
     * service first. With a saved instance it restores position and resume deadline, starts and at
     * once suspends, and sets mHasPaused so onResume performs the real seek and resume. On a fresh
     * start the bookmark and the resume-play setting choose between asking, resuming and starting
     * over.
     */
    private void startVideoPlay() {
        Log.i(TAG, " startVideoPlay  mUri = " + mUri.toString());

        Intent pauseIntent = new Intent(SERVICECMD);
        pauseIntent.putExtra(CMDNAME, CMDPAUSE);
        mActivity.sendBroadcast(pauseIntent);
        mVideoView.setVideoURI(mUri);
        // -1 forces setProgress to read the new source's duration.
        duration = -1;
        if (mSavedInstance != null) { // this is resumed after pause
            mVideoPosition = mSavedInstance.getInt(KEY_VIDEO_POSITION, 0);
            mResumeableTime = mSavedInstance.getLong(KEY_RESUMEABLE_TIME, Long.MAX_VALUE);
            // onResume will start the video, unless the first-run help waits for its OK
            if (mController.mShowHelp)
                mPlayingPaused = true;
            else
                mVideoView.start();
            // Suspended right away; onResume later seeks to mVideoPosition and resumes.
            mVideoView.suspend();
            mHasPaused = true;
        } else {
            Integer lastPlayTime = mBookmarker.getBookmark(mUri);
            int resume = MovieUtils.getSettingCfg_ResumePlay(mContext);
            // The bookmark is applied only to non-streaming sources, as the start_resume setting
            // says: resume, restart, or ask. Streams always start from the beginning here.
            if (lastPlayTime != null && !mIsStreaming && resume == MovieUtils.PLAY_DIALOG_ASK) {
                mPlayingPaused = true; // waits for the answer
                showResumeDialog(mActivity, lastPlayTime);
            } else if (lastPlayTime != null && !mIsStreaming && resume == MovieUtils.PLAY_RESUME) {
                // The seek comes before startVideo so playback begins at the bookmark.
                mVideoView.seekTo(lastPlayTime);
                startVideo();
            } else {
                startVideo();
            }
        }
    }

    /**
     * Decides which menu actions are allowed for the current source. Attachments are recognised by
     * appname Mms or Camera, by email, mms or /data/ prefixes, or by the mms package name in the
     * URI; they and streams cannot be deleted, clipped or shared. Example: a local DRM file with
     * valid transfer rights can be deleted and shared but not clipped.
     */
    private void setPopmenuEnable() {
        boolean isattach = false;

        String emailURI = "content://com.android.email";
        String mmsURI = "content://mms";
        String insertURI = "/data/";
        String mmsuri = "com.android.mms";

        String appname = mIntent.getStringExtra("appname");

        if (appname != null && (appname.equals("Mms") || appname.equals("Camera"))) {
            isattach = true;
        } else if (mUri.toString().startsWith(emailURI) || mUri.toString().startsWith(mmsURI)
                || mUri.toString().startsWith(insertURI)) {
            isattach = true;
        } else if (mUri.toString().contains(mmsuri)) {
            isattach = true;
        }

        if (mIsStreaming || isattach) {
            mController.setCanDel(false);
            mController.setCanClip(false);

        } else {
            mController.setCanDel(true);
            mController.setCanClip(true);
            String path = null;
            path = getVerifyPath(mContext, mUri);
            // The ".avi" and ".wmv" checks match anywhere in the path, not only as the extension.
            // A video without a file path cannot be trimmed either.
            if (path == null || path.contains(".avi") || path.contains(".wmv")) {
                mController.setCanClip(false);
            }

        }

        if (mIsDrm) {
            mController.setCanClip(false);
        }

        if (mIsStreaming || isattach) {
            mController.setCanShare(false);
        } else {
            if (mIsDrm && !mIsSD) {
                mController.setCanShare(false);
            } else {
                mController.setCanShare(true);
            }
        }

        // A feature switch can turn clipping off for every source.
        if (VideoFeature.GetFeature("NO_CLIP"))
            mController.setCanClip(false);

        // Zoom and stream goto are switched on only by their feature flags and are never switched
        // off here.
        if (VideoUtils.VIDEO_FEATURE_ZOOM) {
            mController.setVideoZoom(true);
        }
        if (VideoUtils.VIDEO_FEATURE_TD_DIFF) {
            mController.setStreamGoto(true);
        }

    }

    /**
     * Re-measures the window and lets the view re-layout after a screen change.
     */
    public void onScreenChanged() {
        WindowManager wm = mActivity.getWindowManager();
        mVideoView.getWindowMeasure(wm);
        mVideoView.onScreenChange();
    }

    /**
     * Restores playback after onPause. Nothing is restored when mHasPaused is clear, and a call
     * pause returns before the progress loop is posted. Otherwise the view seeks back to
     * mVideoPosition and resumes, mPlayingChecker waits for real playback, and a resume past the
     * deadline pauses instead. Example: paused at time T, the deadline is T + 180000 ms; resuming
     * 240000 ms later pauses, resuming 120000 ms later keeps playing.
     */
    public void onResume() {
        Log.e(TAG, "onResume");
        if (mHasPaused) {
            if (mIsPausedInCall) {
                Log.e(TAG, "mIsPausedInCall return");
                return;
            }
            mController.setLocked(false);
            String scheme = mUri.getScheme();
            // Only http and rtsp URIs show the loading indicator; an .sdp stream does not.
            if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
                mController.showLoading();
            }

            // Streams keep their view visible, since onPause hid only non-streams.
            if (!mIsStreaming)
                mVideoView.setVisibility(View.VISIBLE);

            mVideoView.seekTo(mVideoPosition);
            mVideoView.resume();
            mHandler.removeCallbacks(mPlayingChecker);
            mHandler.postDelayed(mPlayingChecker, 250);

            if (System.currentTimeMillis() > mResumeableTime) {
                Log.e(TAG, "onResume pauseVideo");
                mPlayingPaused = true;
                pauseVideo();
            }
        }
        // Starts the once-a-second progress loop; onPause cancels it along with every other
        // callback.
        mHandler.post(mProgressChecker);
    }

    public void onStop() {
        Log.d(TAG, "onStop()Video");
    }

    /**
     * Saves state as the activity leaves the foreground: hides the controller, cancels every
     * pending handler callback (progress, playing check, background, prev/next), records position
     * and bookmark, suspends the view and arms the resume deadline.
     */
    public void onPause() {
        Log.e(TAG, "onPause");
        mHasPaused = true;

        mController.hide();
        mHandler.removeCallbacksAndMessages(null);

        // For .m3u8 URIs the position is not read again, so the previous mVideoPosition is kept
        // and bookmarked.
        if (!mUri.toString().endsWith(".m3u8")) {
            mVideoPosition = mVideoView.getCurrentPosition();
        }
        // The bookmark stores the duration too; startVideoPlay later reads it back with
        // getBookmark.
        mBookmarker.setBookmark(mUri, mVideoPosition, mVideoView.getDuration());

        if (!mIsStreaming)
            mVideoView.setVisibility(View.INVISIBLE);

        mVideoView.suspend();
        mResumeableTime = System.currentTimeMillis() + RESUMEABLE_TIMEOUT;
        if (mIsStreaming)
            mController.setLoadingProgress(mContext.getString(R.string.loading_video), 0);
    }

    /**
     * Must run once per player: both receivers were registered in the constructor, and
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void onDestroy() {
        Log.e(TAG, "onDestroy()");
        mController.onFreeBitmap();

        if (mContext != null)
            mContext.unregisterReceiver(mProgUpdateReceiver);

        mVideoView.stopPlayback();
        mAudioBecomingNoisyReceiver.unregister();
    }

    /**
     * Writes the two values startVideoPlay restores when mSavedInstance is not null.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_VIDEO_POSITION, mVideoPosition);
        outState.putLong(KEY_RESUMEABLE_TIME, mResumeableTime);
    }

    /**
     * Visible keeps a stable fullscreen layout with the bars shown; hidden uses low profile and
     * hides the navigation and status bars.
     */
    private void showSystemUi(boolean visible) {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!visible) {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        mVideoView.setSystemUiVisibility(flag);
    }

    /**
     * Asks whether to resume from bookmark, given in ms. The message shows seconds, so 125000 ms
     * is passed as 125. Resume seeks then starts, restart starts without seeking, and cancel calls
     * the empty onCompletion, which leaves playback paused because mPlayingPaused stays set.
     */
    private void showResumeDialog(Context context, final int bookmark) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.resume_playing_title);
        builder.setMessage(String.format(
                context.getString(R.string.resume_playing_message),
                VideoUtils.formatDuration(context, bookmark / 1000)));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onCompletion();
            }
        });
        builder.setPositiveButton(R.string.resume_playing_resume, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mVideoView.seekTo(bookmark);
                startVideo();
            }
        });
        builder.setNegativeButton(R.string.resume_playing_restart, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startVideo();
            }
        });
        builder.show();
    }

    /**
     * Called from the prepared listener; clears the pause bookkeeping so the new playback counts
     * as fresh.
     */
    public void notifyBeginPlayback() {
        mHasPaused = false;
        mVideoStopped = false;
        mPositionWhenPaused = -1;
    }

    /**
     * Pushes position and duration to the controller and returns the position in ms, or 0 while
     * dragging. A stream that reports no duration, or exactly 3600000 ms, shows 0 as its length
     * and disables play/pause. Any other source with a duration from 1 to 9999 ms loses clipping:
     * 8000 ms turns clip off, 12000 ms leaves it.
     */
    private int setProgress() {
        // Returning 0 here keeps the progress checker ticking once a second without touching the
        // controller while the user drags the seek bar. The hidden bar is kept current too, as a
        // swipe seeks from it.
        if (mDragging) {
            return 0;
        }
        int position = mVideoView.getCurrentPosition();
        if (position <= 0) {
            position = 0;
        }
        this.position = position;
        // Read once per source, because startVideoPlay resets duration to -1.
        if (duration < 0) {
            duration = mVideoView.getDuration();
        }
        if (mIsStreaming && duration == 3600000) {
            duration = 0;
        }

        if ((mIsStreaming) && (duration <= 0)) {
            mController.setTimes(this.position, 0);
            mController.setPlayPauseEnable(false);
        } else {
            mController.setTimes(this.position, duration);
            mController.setPlayPauseEnable(true);

            if (duration > 0 && duration < 10000)
                mController.setCanClip(false);

        }
        return position;
    }

    /**
     * Starts, or prepares to start, according to the source and the help screen. Streams start
     * from the prepared listener, so here they only show loading and arm mPlayingChecker. A local
     * file behind the first-run help shows paused; otherwise it plays now. The window is measured
     * in every case.
     */
    private void startVideo() {

        if (mIsStreaming) {
            // A stream starts once prepared; behind the first-run help it waits for the OK.
            if (mController.mShowHelp)
                mPlayingPaused = true;
            mController.showLoading();
            mHandler.removeCallbacks(mPlayingChecker);
            mHandler.postDelayed(mPlayingChecker, 250);
        } else if (mController.mShowHelp) {
            // The first-run help resumes playback when dismissed, so it starts paused.
            mPlayingPaused = true;
            mController.showPaused();
        } else {
            Log.e(TAG, "startVideo() start video playback");
            mPlayingPaused = false;
            playVideo();
        }

        WindowManager wm = mActivity.getWindowManager();
        mVideoView.getWindowMeasure(wm);
    }

    /**
     * Starts the view, switches the controller to playing and refreshes the times at once rather
     * than waiting for the next tick.
     */
    private void playVideo() {
        mVideoView.start();
        mController.showPlaying();
        setProgress();

    }

    private void pauseVideo() {
        Log.v(TAG, "pauseVideo()");
        mVideoView.pause();
        mController.showPaused();
    }

    /**
     * No-arg hook, called after each completion and when the resume dialog is cancelled; it does
     * nothing.
     */
    public void onCompletion() {
    }

    // Below are notifications from VideoView
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        // Cancelling all handler callbacks stops the progress and playing checks before the error
        // is shown; returning false reports the error as not handled.
        mHandler.removeCallbacksAndMessages(null);
        mController.showErrorMessage("");
        return false;
    }

    /**
     * After playback ends: replay if either loop setting is on, otherwise advance when a list is
     * active and auto-play-next is enabled.
     */
    public void onCompletion(MediaPlayer mp) {
        mController.showEnded();
        // Loop (set_loop, or the TD page's loop) replays; otherwise a list goes on to the next.
        if (MovieUtils.getSettingCfg_MovieLoop(mContext)
                || VideoSettingConfig.getVideoLoopSetting(mContext)) {
            onReplay();
        } else if (listId != -1 && MovieUtils.getSettingCfg_AutoPlayNext(mContext)) {
            onNext();
        }
        onCompletion();
    }

    // Below are notifications from ControllerOverlay
    public void onPlayPause() {
        // Toggles on the view's actual state and records the choice in mPlayingPaused, so a later
        // prepare honours it.
        Log.e(TAG, "onPlayPause ");
        if (mVideoView.isPlaying()) {
            mPlayingPaused = true;
            pauseVideo();
        } else {
            mPlayingPaused = false;
            playVideo();
        }
    }

    /**
     * Freezes progress updates while the user drags.
     */
    public void onSeekStart() {
        mDragging = true;
    }

    public void onSeekMove(int time) {
        // do nothing
    }

    /**
     * Ends the drag, seeks and refreshes the display at once.
     */
    public void onSeekEnd(int time) {
        Log.e(TAG, " onSeekEnd" + time);
        mDragging = false;
        mVideoView.seekTo(time);

        setProgress();
    }

    /**
     * Trim bounds are not used; only the seek position is.
     */
    public void onSeekEnd(int time, int trimStartTime, int trimEndTime) {
        onSeekEnd(time);
    }

    /**
     * Locks the orientation to landscape or portrait according to the landscape setting.
     */
    public void rotate() {
        mActivity.setRequestedOrientation(MovieUtils.getSettingCfg_LandcapeOrientation(mContext)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Continues the video in the floating window service.
     */
    public void onSwitchToFloatVideoWindow() {
        switchPlayer(new Intent(mActivity, FloatVideoWindowService.class), true);
    }

    /**
     * Same hand-off, but opens the tips activity instead of the service.
     */
    public void onSwitchToTipsDialog() {
        switchPlayer(new Intent(mActivity, TipsDialog.class), false);
    }

    // Hands the video, its list and position to the floating window (or its tips), then stops.
    private void switchPlayer(Intent intent, boolean service) {
        // Extras: position is the row index in the list and videopos the playback position in ms;
        // sort order, list mode and folder bucket are copied from the launch intent.
        intent.setData(mUri);
        intent.putExtra("position", positionId);
        intent.putExtra("sortorder", mIntent.getIntExtra("sortorder", 0));
        intent.putExtra("videopos", mVideoView.getCurrentPosition());
        intent.putExtra("listmode", mIntent.getBooleanExtra("listmode", false));
        intent.putExtra("folderbucket", mIntent.getStringExtra("folderbucket"));
        if (service)
            mActivity.startService(intent);
        else
            mActivity.startActivity(intent);
        // Playback stops and the activity finishes once the other component has been started.
        mVideoView.stopPlayback();
        mActivity.finish();
    }

    /**
     * Controller shown: the system bars come back and the times are refreshed.
     */
    public void onShown() {
        mShowing = true;
        showSystemUi(true);
        setProgress();
    }

    public void onHidden() {
        mShowing = false;
        showSystemUi(false);
    }

    /**
     * Replays through startVideo, so the help screen and streaming rules apply as on a first
     * start.
     */
    public void onReplay() {
        startVideo();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * Only records the flag and forwards it to the controller; playback itself is not paused here.
     */
    public void setPauseInCall(boolean bPaused) {
        mIsPausedInCall = bPaused;
        Log.e(TAG, ".setPauseIncall   mVideoView.setPausedInCall(bPaused);");
        mController.setPauseInCall(mIsPausedInCall);

    }

    /**
     * Returns null when no activity is given.
     */
    public static MoviePlayer getPlayer(MovieActivity activity) {
        return (activity != null) ? activity.getPlayer() : null;
    }

    /**
     * Steps 1000 ms back. Running playback is paused first, and the target is clamped at 0: at 600
     * ms the target is -400, so it seeks to 0. Playback restarts only when goOn is true and this
     * or an earlier rewind or forward paused it; with goOn false the static flag stays set for a
     * later call.
     */
    public void rewind(boolean goOn) {

        long pos = mVideoView.getCurrentPosition();
        Log.e("ldr", "want to printf the pos=" + pos);

        long temp = pos - 1000;
        Log.e("ldr", "want to printf the temp=" + temp);

        if (isPlaying()) {
            mVideoView.pause();
            mBepausedbyFoRe = true;
        }

        if (temp < 0) {

            mVideoView.seekTo(0);
        } else {

            mVideoView.seekTo((int) temp);
        }

        if (mBepausedbyFoRe && goOn) {
            mBepausedbyFoRe = false;
            mVideoView.start();
        }

        return;

    }

    /**
     * Steps 1000 ms forward, clamped to the duration: at 9500 of 10000 ms the target 10500 is too
     * far, so it seeks to 10000. Pausing and restarting follow the same flag rules as rewind.
     */
    public void forward(boolean goOn) {

        long pos = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();

        long temp = pos + 1000;

        if (isPlaying()) {
            mVideoView.pause();
            mBepausedbyFoRe = true;
        }

        if (temp > duration) {

            mVideoView.seekTo((int) duration);
        } else {

            mVideoView.seekTo((int) temp);
        }

        if (mBepausedbyFoRe && goOn) {
            mBepausedbyFoRe = false;
            mVideoView.start();
        }

        return;
    }

    /**
     * Moves to the next row of ourCursor, wrapping at the end: with 5 rows, index 4 becomes 5,
     * equals the count and wraps to 0. The row's _ID becomes an external MediaStore video URI, the
     * title is refreshed and startCheckDrm plays it. positionId is increased before the
     * null-cursor check.
     */
    public void onNext() {
        Log.d(TAG, "onNext video:videoIdx" + videoIdx);

        if (listId != -1) {

            positionId = positionId + 1;

            if (ourCursor == null || positionId > ourCursor.getCount()) {
                return;
            }

            if (positionId == ourCursor.getCount()) {
                positionId = 0;
            }

            ourCursor.moveToPosition(positionId);
            int id = ourCursor.getInt(videoIdx);
            mUri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

            Log.d(TAG, "next Uri=" + mUri);

            updateTitle();

            startCheckDrm();

        }

        return;
    }

    /**
     * Moves to the previous row, wrapping from index 0 to count - 1. An index already below 0
     * drops under -1, and the method returns.
     */
    public void onPrev() {
        Log.d(TAG, "onPrev video");

        if (listId != -1) {

            positionId = positionId - 1;

            if (ourCursor == null || positionId < -1) {
                return;
            }

            if (positionId == -1) {
                positionId = ourCursor.getCount() - 1;
            }

            Log.e(TAG, "positionId2 = " + positionId);
            ourCursor.moveToPosition(positionId);
            int id = ourCursor.getInt(videoIdx);
            mUri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

            Log.d(TAG, "next Uri=" + mUri);

            updateTitle();

            startCheckDrm();
        }

    }

    /**
     * Sets the controller title and returns the title from the extras. The videotitledisplay extra
     * wins over EXTRA_TITLE. An Mms appname shows a fixed label and an email attachment with a
     * FileName extra shows that name. Otherwise the media TITLE column is queried and, failing
     * that, the file name from the URI path is used. In the Mms and email cases the controller
     * shows another text than the one returned.
     */
    public String getTitle() {

        String mTitle = mIntent.getStringExtra("videotitledisplay");
        if (mTitle == null) {
            mTitle = mIntent.getStringExtra(Intent.EXTRA_TITLE);
        }

        String appname = mIntent.getStringExtra("appname");

        if (appname != null && appname.equals("Mms")) {
            mController.setTitle(R.string.movie_view_label);
        } else if (appname == null
                && mIntent.getData().toString().startsWith("content://com.android.email.attachmentprovider")
                        && mIntent.getStringExtra("FileName") != null) {
            mController.setTitle(mIntent.getStringExtra("FileName"));
        } else {

            if (mTitle == null) {
                Cursor data = null;
                try {
                    data = mActivity.getContentResolver().query(
                            mUri,
                            new String[] {
                                MediaStore.Video.Media.TITLE
                            },
                            null, null, null);

                    if (data != null && data.moveToNext()) {
                        mTitle = data.getString(0);

                    }
                } catch (Throwable t) {

                    // Any failure of the title query is only logged, and the file name is used
                    // instead.
                    Log.w(TAG, "cannot get title from: " + mIntent.getDataString(), t);
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }
            }

            if (mTitle != null) {
                mController.setTitle(mTitle);
                Log.i(TAG, "VIDEOFILENAME1 - " + mTitle);
            } else {

                String path = mUri.getPath();
                mTitle = getFileName(path);
                mController.setTitle(mTitle);
                Log.i(TAG, "VIDEOFILENAME3 - " + mTitle);
            }
        }
        return mTitle;
    }

    /**
     * Drops everything up to the last slash, then everything from the first dot on. Example:
     * /sdcard/DCIM/clip.v1.mp4 gives clip.v1.mp4 after the loop and clip at the end. The loop runs
     * once more past the last slash, where index -1 makes substring(0) return the same text.
     * filePath must not be null.
     */
    public String getFileName(String filePath) {
        String temp = filePath;
        int index;
        do {
            index = temp.indexOf("/");
            temp = temp.substring(index + 1);
        } while (index != -1);
        index = temp.indexOf('.');
        if (index != -1) {
            temp = temp.substring(0, index);
        }
        return temp;
    }

    /**
     * Registered in the constructor. For streams, each progress broadcast reads the buffer
     * percentage and updates the loading bar; at 100 the controller shows the paused or playing
     * state and mPlayingChecker is armed again. Progress broadcasts for local files are ignored.
     */
    private final BroadcastReceiver mProgUpdateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction().equals(PROG_UPDATE_CMD)) && mIsStreaming) {
                int mProgValue = mVideoView.getBufferPercentage();
                Log.e(TAG, "mProgUpdateReceiver " + mProgValue);
                // Only rtsp streams show the loading panel again on each update.
                if ("rtsp".equalsIgnoreCase(mUri.getScheme())) {
                    mController.showLoading();
                }

                mController.setLoadingProgress(context.getString(R.string.loading_video),
                        mProgValue);

                if (mProgValue == 100) {
                    if (mPlayingPaused)
                        mController.showPaused();
                    else
                        mController.showPlaying();
                    mHandler.removeCallbacks(mPlayingChecker);
                    mHandler.postDelayed(mPlayingChecker, 250);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.e(TAG, "ACTION_SCREEN_OFF ");
                VideoFeature.GetFeature("DEMAND_1.9");
            }
        }
    };

    /**
     * After a track change, drops the launch title extras and sets the controller title from the
     * new row's TITLE; a failed or empty query leaves the old title in place.
     */
    private void updateTitle() {
        // The caller's title was for the first video; getTitle then reads the row's own.
        mIntent.removeExtra("videotitledisplay");
        mIntent.removeExtra(Intent.EXTRA_TITLE);

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    mUri,
                    new String[] {
                        MediaStore.Video.Media.TITLE
                    },
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(0);
                Log.d(TAG, "title == " + title);
                mController.setTitle(title);
            }
        } catch (Throwable t) {

            Log.w(TAG, "cannot get title from: " + mUri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return;
    }

    /**
     * Queries external MediaStore videos with the given filter and order into ourCursor; ourCursor
     * becomes null when no resolver is available.
     */
    private void MakeCursor(String orderId, String where) {
        String[] proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATE_TAKEN
        };

        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            System.out.println("resolver = null");
            ourCursor = null;
            Log.e("sw", "resolver = null");
        } else {
            {
                ourCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        proj, where, null, orderId);
                Log.e("sw", "resolver != null");
            }
        }
    }

    /**
     * All videos with a non-empty title, sorted by videoOrder.
     */
    private void MakeAllCursor() {
        String orderId;
        String where;
        orderId = videoOrder;

        where = MediaStore.Video.Media.TITLE + " != ''";

        MakeCursor(orderId, where);
    }

    /**
     * Videos in the Camera folder of either storage root. Each bucket id is the hashCode of the
     * lower-cased folder path. The parenthesis opened in bucket1 and closed in bucket2 make the
     * filter read: title != '' AND (bucket = first OR bucket = second).
     */
    private void MakeCameraCursor() {
        String where;
        String path = com.talletia.videoplayer.settings.Features
                .getSdcardPath(mContext);
        String path2 = com.talletia.videoplayer.settings.Features
                .getVirtualSdcardPath(mContext);

        String CAMERA_IMAGE_BUCKET_NAME1 = path + "/DCIM/Camera";
        String CAMERA_IMAGE_BUCKET_ID1 = String
                .valueOf(CAMERA_IMAGE_BUCKET_NAME1.toLowerCase(Locale.US).hashCode());

        String CAMERA_IMAGE_BUCKET_NAME_2 = path2 + "/DCIM/Camera";
        String CAMERA_IMAGE_BUCKET_ID_2 = String
                .valueOf(CAMERA_IMAGE_BUCKET_NAME_2.toLowerCase(Locale.US).hashCode());

        String bucket1 = "(" + MediaStore.Video.Media.BUCKET_ID + "="
                + CAMERA_IMAGE_BUCKET_ID1;
        String bucket2 = MediaStore.Video.Media.BUCKET_ID + "="
                + CAMERA_IMAGE_BUCKET_ID_2 + ")";
        where = MediaStore.Video.Media.TITLE + " != '' AND " + bucket1
                + " OR " + bucket2;
        MakeCursor(videoOrder, where);
    }

    private void MakeRecentlyCursor() {
        String orderId;
        String where;
        // The limit clause carried in the sort order returns at most the 20 newest videos by
        // date_added.
        orderId = "date_added DESC limit 0,20";
        where = MediaStore.Video.Media.TITLE + " != ''";
        MakeCursor(orderId, where);
    }

    // The list that prev/next walk: the browser's rows in the same order; null means no list.
    public void setListCursor(Cursor cursor, int position) {
        // Without a cursor only the prev/next buttons are disabled; any earlier list stays active.
        if (cursor == null) {
            mController.setPrevNextEnable(false);
            return;
        }
        ourCursor = cursor;
        // Any cursor passed in is treated as the all-videos list.
        listId = TAB_ALL;
        positionId = position;
        // Throws IllegalArgumentException if the cursor has no _ID column.
        videoIdx = ourCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
    }

    public MovieControllerOverlay getController() {
        return mController;
    }

    /**
     * Builds the list for a tab id and stores the sort order in the static videoOrder; the
     * recently list ignores that order. An unknown id only disables the prev/next buttons, and
     * ourCursor keeps any earlier value. videoIdx is refreshed whenever a cursor exists.
     */
    public void setListIdandPositionId(int mListId, int mPositionId, String ListCondition) {

        listId = mListId;
        positionId = mPositionId;
        videoOrder = ListCondition;

        if (listId == TAB_ALL) {
            MakeAllCursor();
        } else if (listId == TAB_RECENTLY) {
            MakeRecentlyCursor();
        } else if (listId == TAB_CAMERA) {
            MakeCameraCursor();
        }else{
            mController.setPrevNextEnable(false);
        }

        if (ourCursor != null) {
            videoIdx = ourCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        }

    }

    /**
     * Media keys the player claims; repeats and key-ups of these are consumed even when nothing
     * else happens.
     */
    private static boolean isMediaKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    /**
     * Returns true when the key was consumed. Volume keys hide the controller and are handled here
     * only with the VolumeControlInVisual feature while the controller is locked; otherwise they
     * go on to the system. Repeats consume only media keys, a locked controller swallows every
     * other key and just shows itself, and the rest are dispatched by key code.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            mController.hide();
            if (VideoFeature.GetFeature("VolumeControlInVisual") && mController.getLocked()) {
                AudioManager mAudioManager;
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);
                else
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);

                boolean mute = false;
                // Mute is reported when the music stream volume is 0 after the step.
                if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1)
                {
                    mute = true;
                }
                mController.setMuteforKey(mute); 
            } else {
                handled = false;
            }

        } else if (event.getRepeatCount() > 0) {

            handled = isMediaKey(keyCode);
        } else if (mController.getLocked()) {
            mController.show();
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (mVideoView.isPlaying()) {
                        mPlayingPaused = true;
                        pauseVideo();
                    } else {
                        mPlayingPaused = false;
                        playVideo();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    // Prev and next are debounced: each press cancels the pending step and
                    // schedules a new one 500 ms later, so three quick presses move by one video.
                    mHandler.removeCallbacks(mediaPrevRunnable);
                    mHandler.postDelayed(mediaPrevRunnable, 500);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mHandler.removeCallbacks(mediaNextRunnable);
                    mHandler.postDelayed(mediaNextRunnable, 500);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (mVideoView.isPlaying()) {
                        mPlayingPaused = true;
                        pauseVideo();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (!mVideoView.isPlaying()) {
                        mPlayingPaused = false;
                        playVideo();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    Log.e(TAG, "do FAST_FORWARD");
                    // Fast forward and rewind jump 5000 ms from the current position.
                    int pos = mVideoView.getCurrentPosition();
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        pos = pos + 5000;
                        mVideoView.seekTo(pos);
                    } else {
                        pos = pos - 5000;
                        mVideoView.seekTo(pos);
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Menu goes to the controller; other key-ups are consumed only for the keys isMediaKey lists.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                mController.onKeyUp(keyCode, event);
                break;
            default:
                handled = isMediaKey(keyCode);
                break;
        }
        return handled;
    }

    /**
     * Asks before deleting the current video, and does nothing when the controller does not allow
     * delete. Yes finishes the activity and then deletes: file URIs through their resolved path,
     * followed by an ACTION_MEDIA_MOUNTED broadcast for the URI, and other URIs through the
     * content resolver, where failures are only logged. Back inside the dialog also finishes the
     * activity; no only dismisses it.
     */
    public void delCurrentVideo() {
        if (!mController.mCanDel)
            return;
        new AlertDialog.Builder(mActivity).setTitle(R.string.delete_item)
                .setMessage(mActivity.getString(R.string.video_deleted))
                .setPositiveButton(R.string.delete_yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                mActivity.finish();
                                if (mUri.toString().startsWith("file://")) {

                                    String path = getVerifyPath(mContext, mUri);
                                    File f = mContext.getDatabasePath(path);
                                    f.delete();
                                    mContext.sendBroadcast(new Intent(
                                            Intent.ACTION_MEDIA_MOUNTED, mUri));
                                } else {
                                    try {
                                        mContext.getContentResolver().delete(mUri, null, null);
                                    } catch (Exception e) {
                                        Log.e("TAG", e.toString());
                                    }
                                }
                            }
                        }
                ).setNegativeButton(R.string.delete_no,

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface view, int keycode, KeyEvent event) {
                        if (keycode == KeyEvent.KEYCODE_BACK) {
                            mActivity.finish();
                        }
                        return false;
                    }
                }).show();
    }

    public void shareCurrentVideo(ShareActionProvider Provider) {
        if (Provider != null && mController.mCanShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            String title = mActivity.getResources().getString(R.string.share);
            mActivity.startActivity(Intent.createChooser(shareIntent, title));
        }
    }

    /**
     * Starts the activity for this action only if one resolves, which avoids
     * ActivityNotFoundException.
     */
    public void startDolby() {
        Intent intent = new Intent("android.intent.doblymobile.moviecontrol")
                .putExtra("Category_Id", "Category_Video");
        if (mActivity.getPackageManager()
                .resolveActivity(intent, 0) != null) {
            mActivity.startActivity(intent);
        }
    }

    /**
     * Same resolve-first launch for another action.
     */
    public void startSRS() {
        Intent intent = new Intent("android.intent.action.srsvideo");
        if (mActivity.getPackageManager()
                .resolveActivity(intent, 0) != null) {
            mActivity.startActivity(intent);
        }
    }

    public void doVideoZoom() {
        Log.d(TAG, "do video zoom ()");
        if (mVideoView != null)
            mVideoView.zoom();
    }

    /**
     * The zoom state argument is not used; it delegates to doVideoZoom().
     */
    public void doVideoZoom(MovieCtrlViewPanel.ZoomState currentZoom) {
        doVideoZoom();
    }

    public void doStreamGoto() {
        VideoUtils.onGotoSearchRequested(mActivity);
    }

    public void initScreenBrightness() {
        screenBrightness = VideoUtils.getSystemScreenBrightness(mActivity);
        // A brightness set by swipe before (CURRENT_BRIGHT, a fraction of 20..255) wins. Otherwise
        // the window brightness is forced only when the system is not in automatic mode. The
        // controller receives the value either way.
        float saved = mContext.getSharedPreferences("CURRENT_BRIGHT", Context.MODE_PRIVATE)
                .getFloat("BRIGHT_KEY", -1);
        if (saved >= 0) {
            // Example: a saved 0.5 gives 0.5 * 235 + 20 = 137 after the cast, and
            // setScreenBrightness then sets 137 / 255, about 0.54, on the window.
            screenBrightness = (int) (saved * 235 + 20);
            setScreenBrightness(screenBrightness);
        } else if (!VideoUtils.SYSTEM_SCREENBRIGHTNESS_AUTOMODE) {
            setScreenBrightness(screenBrightness);
        }

        if (mController != null)
            mController.setBrightBarValue(screenBrightness);

        Log.d(TAG, "init window screen brightness ( " + screenBrightness + " ) done!");
    }

    /**
     * Stores the 0..255 value and applies it as a fraction to this window only: 255 gives 1.0 and
     * 0 gives 0.0.
     */
    public void setScreenBrightness(int value) {
        screenBrightness = value;
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value / 255.0F;
        window.setAttributes(lp);
    }

    /**
     * Returns the window's override fraction, not the 0..255 value kept in screenBrightness; it is
     * negative while no override has been set.
     */
    public float getScreenBrightness() {
        return mActivity.getWindow().getAttributes().screenBrightness;
    }

    public void doScreenShot() {
        saveScreenHot();
    }

    /**
     * The action bar may be null, so both calls are guarded.
     */
    public void onShownActionbar() {
        if (mActionBar != null)
            mActionBar.show();
    }

    public void onHiddenActionbar() {
        if (mActionBar != null)
            mActionBar.hide();
    }

    /**
     * Cuts startTime..endTime into a new file in video_edit under the root from
     * getStorageDirectory. The source extension is kept when the last dot comes after the last
     * slash: /sdcard/movies/a.mp4 gives .mp4, /sdcard/v.d/file gives none. The name is the title
     * plus the first free two-digit suffix, so with trip_01.mp4 and trip_02.mp4 present it becomes
     * trip_03.mp4; from 10 on no zero is added. The cut runs in SaveVideoTask while the controller
     * shows a saving message.
     */
    @Override
    public void onSaveClipFile(String startTime, String endTime, int length) {
        Log.e(TAG, "onSaveClipFile");
        String filePath = null;
        String DEFAULT_SAVE_PATH = getStorageDirectory() + "/video_edit/";

        File newfile = new File(DEFAULT_SAVE_PATH);
        newfile.mkdirs();
        String verifyPath = getVerifyPath(mContext, mUri); 
        String ext = verifyPath.lastIndexOf(".") > verifyPath.lastIndexOf("/")
                ? verifyPath.substring(verifyPath.lastIndexOf(".")) : "";
        String baseTitle = getTitle();
        String resultTitle;

        // Find the first free "<title>_NN" name in the save folder.
        int i = 1;
        while (true) {
            if (i < 10)
                resultTitle = baseTitle + "_" + "0" + i;
            else
                resultTitle = baseTitle + "_" + i;
            filePath = DEFAULT_SAVE_PATH + resultTitle + ext;
            File file = new File(filePath);
            if (file.exists() == false)
                break;
            i++;
        }

        Log.e(TAG, "verifyPath: " + verifyPath + "filePath: " + filePath);
        Log.e(TAG, "startTime:  " + startTime + "endTime: " + endTime); 

        String title = resultTitle + ext + " " + mContext.getString(R.string.saving) + "...";
        mController.showSaving(title);
        SaveVideoTask mSaveTask = new SaveVideoTask(mController, mContext, verifyPath, filePath,
                resultTitle, startTime, endTime, length);
        mSaveTask.execute();  
    }

    /**
     * Saves the current frame through SavePicture. Streams, email and mms attachments and DRM
     * sources are refused, as is a VideoUtils.VIDEO_FEATURE_MTK build without an SD card; a
     * refusal is only logged.
     */
    @Override
    public void saveScreenHot() {
        boolean isattach = false;

        String emailURI = "content://com.android.email";
        String mmsURI = "content://mms";
        if (mUri.toString().startsWith(emailURI) || mUri.toString().startsWith(mmsURI)) {
            isattach = true;
        }

        if (mIsStreaming || isattach || mIsDrm) {
            Log.e(TAG, " can not ScreenHot");
        } else if (VideoUtils.VIDEO_FEATURE_MTK && !Features.isSDCardExist()) {
            Log.e(TAG, "MTK dont have sdcard! can not screenHot!");
        } else {
            SavePicture mSavePicTask = new SavePicture(mContext, mIntent,
                    mController);
            mSavePicTask.execute(mUri, mVideoView);
        }
    }

    /**
     * Maps a Surface rotation constant to its counter rotation in degrees: 90 gives 270, 180 gives
     * 180, 270 gives 90, anything else 0.
     */
    private float getDegreesForRotation(int value) {
        switch (value) {
            case Surface.ROTATION_90:
                return 360f - 90f;
            case Surface.ROTATION_180:
                return 360f - 180f;
            case Surface.ROTATION_270:
                return 360f - 270f;
            default:
                return 0f;
        }
    }

    /**
     * Creates the directory if it is missing; mkdir makes only the last level.
     */
    private void isDirExist(String path) {
        File file = new File(path + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Picks the root for saved clips. With VideoUtils.VIDEO_FEATURE_MTK it is the default path.
     * Otherwise the SD card path is used when known, supported and present, else the virtual one.
     * The save_location system setting then overrides: 0 forces the virtual path and 1 the SD
     * path, each only if not null. savedPath records which one was chosen.
     */
    private String getStorageDirectory() {
        String path = null;
        String result1 = null;
        String result2 = null;
        int flag = -1;
        result1 = com.talletia.videoplayer.settings.Features
                .getSdcardPath(mContext);
        result2 = com.talletia.videoplayer.settings.Features
                .getVirtualSdcardPath(mContext);

        if (VideoUtils.VIDEO_FEATURE_MTK) {
            path = com.talletia.videoplayer.settings.Features.getDefaultPath();

        } else {
            if (result1 != null && com.talletia.videoplayer.settings.Features.isSupportSdcard()
                    && com.talletia.videoplayer.settings.Features.isSDCardExist()) {
                path = result1;
            } else {
                path = result2;
            }
            flag = Settings.System.getInt(mContext
                    .getContentResolver(), "save_location", -1);
            if ((flag == 0) && (result2 != null)) {
                path = result2;
            } else if ((flag == 1) && (result1 != null)) {
                path = result1;
            }

            Log.e(TAG, "getStorageDirectory " + path + result1 + result2);
            if (result1 != null && path.equals(result1)) {
                savedPath = "SD Card";
            } else {
                savedPath = "Phone";
            }
        }
        return path;
    }

    /**
     * Passes the audio output choice from VideoSettingConfig to the view.
     */
    public void setAudioDevice() {
        int audio_output_device = VideoSettingConfig.getAudioOutputDevice(mContext);

        Log.d(TAG, "setAudioDevice--->" + audio_output_device);

        mVideoView.setAudioOutputDevice(audio_output_device);
    }

    public static native int nativeCutVideo(String strVideoFile, String strVideoFileSave,
            String strStartTime,
            String strDuration);

    /**
     * Listens for ACTION_AUDIO_BECOMING_NOISY on the application context; onReceive only logs, so
     * playback continues.
     */
    private class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        public void register() {
            mContext.registerReceiver(this, new IntentFilter(
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive !!!");
        }
    }
    /**
     * Posted by onKeyDown with a 500 ms delay, so repeated presses collapse into one step.
     */
    private final Runnable mediaPrevRunnable = new Runnable() {
        public void run() {
            onPrev();
        }
    };
    private final Runnable mediaNextRunnable = new Runnable() {
        public void run() {
            onNext();
        }
    };
    /**
     * Assigned in the constructor from the activity; it can be null when the activity has no
     * action bar.
     */
    private final ActionBar mActionBar;

}
