/*
 * Draws the video player's on-screen controls as a full-screen FrameLayout and forwards the user's
 * actions to the player. The constructor builds and stacks every child view, and onLayout places
 * them by hand using the window insets saved by fitSystemWindows. Touches first update the saved
 * starting values in onTouchEvent and then go to a GestureDetector. A horizontal drag seeks, a
 * vertical drag sets brightness on the left half of the screen and volume on the right half, and a
 * tap shows or hides the controls. Playback actions go to a ControllerOverlay.Listener, and
 * screen, brightness, zoom and action-bar requests go to an ExtendListener. mState, mIsShowing,
 * the static ScreenLock flag and one reposted hide runnable decide what show() and hideView()
 * display.
 */
package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.videoplayer.config.Features;
import com.talletia.videoplayer.data.ScreenLock;
import com.talletia.videoplayer.util.MovieUtils;
import com.talletia.videoplayer.util.ReflectHelper;
import com.talletia.videoplayer.util.Utils;

public class MovieControllerOverlay extends FrameLayout implements ControllerOverlay, View.OnClickListener, ExtendControllerOverlay, TimeBar.Listener, MovieBrightBar.Listener, MovieVoiceBar.Listener, MovieCtrlViewPanel.Listener, ClipBar.Listener, GestureDetector.OnGestureListener {

	private static final String  TAG = "Videoapp-MovieControllerOverlay";
	
	/**
	 * Requested orientation chosen in the constructor from the stored landscape setting. It is
	 * static, so every overlay instance shares it.
	 */
	private static int mRotateValue = 0;
	
	/**
	 * One sixth of the overlay's measured width is used as the left and right padding for error
	 * and play-mode text. For example, a width of 1080 px gives 180 px on each side.
	 */
	private static final float ERROR_MESSAGE_RELATIVE_PADDING = 1.0f / 6;

	/**
	 * The show* methods copy this state into mCtlViewPanel.mState. LOADING makes show() update
	 * only the spinner and makes onScroll ignore gestures.
	 */
	protected enum State {
		PLAYING, PAUSED, ENDED, ERROR, LOADING
	}

	protected State mState;
	protected ControllerOverlay.Listener mListener;
	protected ExtendControllerOverlay.ExtendListener mExtListener;
	protected Context mContext;
	protected View mMainView;
	protected TextView mErrorView;
	protected TextView mPlayModeView;
	private TextView LoadingProgView;
	public View mImageView;
	protected LinearLayout mLoadingView;
	protected LinearLayout mSeekingView;
	protected LinearLayout mBrightsignView;
	protected TextView mContentTextView;
	protected TextView mTitleTextView;
	protected TimeBar mTimeBar;
	protected MovieCtrlViewPanel mCtlViewPanel;
	protected MovieActivity mActivity;
	protected int mBesidePaddingInPx;
	protected int mMenuRightPaddingInPx;
	protected int mMenuTopPaddingInPx;
	private ImageView rotateScreenImageView;
	private ImageView unlockButtonView;
	private ClipBar mClipBar;
	/**
	 * These flags change only through their setters. mCanReplay gates onReplay and mCanClip gates
	 * startVideoTrim.
	 */
	private boolean mCanReplay = true;
	protected boolean mCanDel = true;
	protected boolean mCanClip = true;
	protected boolean mCanShare = true;
	protected boolean mStreamGoto = false;
	

	protected MovieBrightBar mBrightBar;
	protected MovieVoiceBar mVoiceBar;

	/**
	 * Threshold in pixels that a finger must pass on either axis before onScroll treats the
	 * gesture as a drag. The constructor replaces the value 100 with the brightness bar's bitmap
	 * height divided by 15.
	 */
	private int dragLength = 100;   //拖动长度，超过则认为是拖动
	/**
	 * Set by the first horizontal onSeek and cleared by onSeekEnd on ACTION_UP, so the listener
	 * receives onSeekStart only once per drag.
	 */
	public boolean mDraging = false;       //是否显示拖动seekbar中
	protected TextView mSeektoText;
	protected TextView mSeektimeText;
	private Button  okButton = null;
	
	ImageView mBrightsignImage;
	protected TextView mBrightsignText;
	/**
	 * The first OK press in the help layout moves to the second tip page while this is true. The
	 * next press saves the choice and closes the help layout.
	 */
	public boolean mFirstTip = true;
	/**
	 * While this is true, show() keeps the controls hidden and setStatusBarVisibility leaves the
	 * navigation bar visible.
	 */
	public boolean mShowHelp = false;
	/**
	 * Top window inset, updated on each fitSystemWindows call and shared by all instances.
	 */
	public static int StatusBarHeight = 0;
	
	ImageView mHelpLeftImage,mHelpCenterImage;
	private View helpLayout = null;
	private View mActionbar = null;
	public boolean  mIsSingleTab = false;
	/**
	 * Set by show() and showMainView, cleared by hideView. ACTION_UP reads it to decide whether a
	 * tap hides or shows the controls, and the system-UI listener acts only while it is false.
	 */
	public boolean  mIsShowing = false;
	/**
	 * Hide delays in milliseconds: the long one after showing or tapping a control, the short one
	 * after a scroll or scrub ends.
	 */
	private int LONG_DELAY_TIME = 5000;
	private int SHORT_DELAY_TIME = 1500;
	/**
	 * Set by setTimes when the duration is 0 or exactly one hour. While it is set, onSeek ignores
	 * horizontal drags.
	 */
	public boolean mIsBroadcast = false;
	private ImageView lockView;
	private ImageView cameraMenuView;
	ImageView dolbyView;
	/**
	 * Message codes for mMainHandler, which sets the screenshot button's enabled state.
	 */
	private final int DISABLE_CAMERA_VIEW = 1;
	private final int ENABLE_CAMERA_VIEW = 2;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the overlay, so
	 * disableCamView and enableCamView can be called from other threads and the change still runs
	 * on that thread.
	 */
	private  Handler mMainHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISABLE_CAMERA_VIEW: {
				Log.e("Videoapp-MovieControllerOverlay", "DISABLE_CAMERA_VIEW");
				if (cameraMenuView != null) {
					cameraMenuView.setEnabled(false);
				}
			}
				break;
			case ENABLE_CAMERA_VIEW: {
				Log.e("Videoapp-MovieControllerOverlay", "ENABLE_CAMERA_VIEW");
				if (cameraMenuView != null) {
					cameraMenuView.setEnabled(true);
				}
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Resource shown as the pressed background by mTouchListner. It is assigned in createActionbar
	 * before any of the title-row buttons can be touched.
	 */
	private int backgroundID;
	
	public void disableCamView() {
		mMainHandler.obtainMessage(DISABLE_CAMERA_VIEW).sendToTarget();
	}
	
	public void enableCamView() {
		mMainHandler.obtainMessage(ENABLE_CAMERA_VIEW).sendToTarget();
	}

	/**
	 * Shows the pressed background only on ACTION_DOWN and clears it on every other action,
	 * including moves. It returns false so the view's click listener still runs.
	 */
	private OnTouchListener mTouchListner = new OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(backgroundID);
			} else {
				v.setBackground(null);
			}
			return false;
		}
	};

	public void setUnlockViewGone() {
		unlockButtonView.setVisibility(View.GONE);
	}
	/**
	 * The gesture's starting values, captured on ACTION_DOWN. setVolume, setBrightness and onSeek
	 * add the total finger offset to these snapshots instead of the live values, so each scroll
	 * event recomputes the result from where the gesture began.
	 */
	private int currentVolume = -1;
	private int maxVolume = -1;
	/**
	 * Brightness as a fraction of the 20..255 range, taken from the bar on ACTION_DOWN.
	 */
	private float currentBrightness = 0.5f;    //0.5--127
	private float maxBrightness = 255;
	private int currentScrubberPos = -1;
	private int currentTime = -1;
	
	/**
	 * Called once by the constructor before the time bar is added as a child.
	 */
	protected void createTimeBar(Context context) {
		mTimeBar = new TimeBar(context, this);
	}

	/**
	 * Shared style for the centered indicator texts: white text, 15 px of vertical padding and a
	 * dark shadow so the text stays readable over the video.
	 */
	private TextView createOverlayTextView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setPadding(0, 15, 0, 15);
		view.setShadowLayer(6, 0, 0, 0xbe000000);
		return view;
	}

	/**
	 * A vertical stack of an indeterminate spinner above a text line. setLoadingProgress rewrites
	 * that text while the state is LOADING.
	 */
	private void createLoadingView(Context context,
			FrameLayout.LayoutParams wrapContent) {
		mLoadingView = new LinearLayout(context);
		mLoadingView.setOrientation(LinearLayout.VERTICAL);
		mLoadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		mLoadingView.addView(spinner, wrapContent);
		LoadingProgView = new TextView(context);
		LoadingProgView.setTextColor(Color.WHITE);
		LoadingProgView.setText(R.string.loading_video);
		mLoadingView.addView(LoadingProgView, wrapContent);
	}
	
	// Seek target time and offset shown while seeking
	private void createSeekingView(Context context, FrameLayout.LayoutParams wrapContent) {
		// Holds the target time in large text above the offset text. setSeekingView fills both.
		mSeekingView = new LinearLayout(context);
		mSeekingView.setOrientation(LinearLayout.VERTICAL);
		mSeekingView.setGravity(Gravity.CENTER_HORIZONTAL);

		mSeektoText = createOverlayTextView(context);
		mSeektoText.setTextSize(48);
		mSeekingView.addView(mSeektoText, wrapContent);
		mSeektimeText = createOverlayTextView(context);
		mSeektimeText.setTextSize(24);
		mSeektimeText.setVisibility(View.GONE);
		mSeekingView.addView(mSeektimeText, wrapContent);
	}
	
	/**
	 * Holds an icon left of a large number. The icon starts GONE and is made visible by
	 * setBrightness, setVolume and setMuteforKey.
	 */
	private void createBrightsignView(Context context, FrameLayout.LayoutParams wrapContent) {
		mBrightsignView = new LinearLayout(context);
		mBrightsignView.setOrientation(LinearLayout.HORIZONTAL);
		mBrightsignView.setGravity(Gravity.CENTER_VERTICAL);
		
		mBrightsignImage = new ImageView(context);
		mBrightsignView.addView(mBrightsignImage, wrapContent);
		
		mBrightsignText = createOverlayTextView(context);
		mBrightsignText.setTextSize(48);
		mBrightsignImage.setVisibility(View.GONE);
		mBrightsignView.addView(mBrightsignText, wrapContent);
		
	}
	
	/**
	 * Clearing the static lock and then calling hideView followed by show() redraws the overlay
	 * through show()'s unlocked branch.
	 */
	private void createUnlockButton(Context context,FrameLayout.LayoutParams wrapContent) {
		unlockButtonView = new ImageView(context);
		unlockButtonView.setImageResource(R.drawable.ic_lock_off);
		unlockButtonView.setFocusable(false);
		unlockButtonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenLock.setmScreenLocked(false);
				hideView();
				show();
			}
		});
	}

	/**
	 * Flips the stored landscape setting, which the constructor reads the next time it chooses an
	 * orientation, asks the listener to rotate, and restarts the long hide timer.
	 */
	private void createRotateButton(Context context, FrameLayout.LayoutParams wrapContent) {
		rotateScreenImageView  = new ImageView(context);
		setButtonViewType(rotateScreenImageView,
				R.drawable.video_rotate_selector,true);
		
		rotateScreenImageView
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					
			boolean isLand = MovieUtils.getSettingCfg_LandcapeOrientation(mContext);
			MovieUtils.setCfg_LandcapeOrientation(mContext, !isLand);
			mListener.rotate();
			startHidngAllDelay(LONG_DELAY_TIME);
					}
				});
	}

	
	/**
	 * Builds the two-page help layout only when Utils.getShowTips returns 0; otherwise it just
	 * clears mShowHelp. The layout is added after most other children, so it is drawn above them.
	 */
	public void createTipsView(Context context,FrameLayout.LayoutParams wrapContent)
	{
		if(Utils.getShowTips(context) == 0){
			mShowHelp = true;
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// With a hardware menu key the help_view layout is used, with its padding chosen by
			// screen density. Otherwise help_view_navigation is used.
			if(MovieUtils.hasHardwareMenuKey)
			{
				helpLayout = inflater.inflate(R.layout.help_view, null);
				View v = helpLayout.findViewById(R.id.helpview);
				Utils.initScreenProperty(mContext);
				if(Utils.isHdpi()||Utils.isMdpi())
				{
					v.setPadding(16, 0, 16, 0);
				}
				else
				{
					Utils.dpToPixel(16.0f);
					v.setPadding(16, 16, 16,16);
				}
			}
			else
				helpLayout = inflater.inflate(R.layout.help_view_navigation, null);
			
			Utils.initScreenProperty(mContext);
			mTitleTextView = (TextView)helpLayout.findViewById(R.id.titletext);
			mTitleTextView.setTextSize(22);
			mTitleTextView.setTextColor(0xff77c004);
			mTitleTextView.setPadding(0, 15, 0, 15);
			mTitleTextView.setText(R.string.adjust_brightness_title);
			
			mContentTextView = (TextView)helpLayout.findViewById(R.id.contenttext);
			mContentTextView.setGravity(Gravity.LEFT);
			mContentTextView.setTextSize(20);
			mContentTextView.setTextColor(Color.WHITE);
			mContentTextView.setPadding(0, 15, 0, 15);
			mContentTextView.setText(R.string.adjust_brightness_content);
			
			mHelpLeftImage = (ImageView) helpLayout.findViewById(R.id.help01_imageview);
			mHelpCenterImage = (ImageView) helpLayout.findViewById(R.id.help02_imageview);
			mHelpCenterImage.setVisibility(View.INVISIBLE);
			// The OK button drives both help pages through mFirstTip.
			okButton = (Button)helpLayout.findViewById(R.id.ok);
			okButton.setBackgroundResource(R.drawable.selector_juji);
			okButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v)
				{
					if(mFirstTip == true)
					{
						mFirstTip = false;
						updateTipsView();
					}
					else
					{
						// The second press stores 1 under show_tips in the default preferences,
						// hides the help layout, shows the controls and toggles playback with
						// onPlayPause.
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);   //可以读写
						SharedPreferences.Editor editor = sp.edit();  //拿到数据编辑者
						editor.putInt("show_tips", 1);
						editor.commit();
						helpLayout.setVisibility(View.GONE);
						mShowHelp = false;
						show();
						onPlayPause();
					}
				}
			});
			addView(helpLayout, wrapContent);
			
		}
		else
		{
			mShowHelp = false;
		}
	}
	
	/**
	 * Called only when there is a hardware menu key. It inflates the title row with its lock,
	 * screenshot and Dolby buttons.
	 */
	private void createActionbar(Context context, FrameLayout.LayoutParams wrapContent) {
		mActionbar = ((LayoutInflater)mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_title, null);
		mPlayTitle = (TextView) mActionbar.findViewById(R.id.title);
		backgroundID = android.R.color.background_light;
		lockView = (ImageView) mActionbar.findViewById(R.id.popup_lock_view);
		lockView.setOnTouchListener(mTouchListner);
		lockView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setLocked(true);
			}
		});
		cameraMenuView = (ImageView) mActionbar
				.findViewById(R.id.popup_camera_view);
		refreshCameraView();
		cameraMenuView.setOnTouchListener(mTouchListner);
		cameraMenuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "screenshot!");
				mExtListener.doScreenShot();
			}
		});
		dolbyView = (ImageView) mActionbar.findViewById(R.id.popup_dolby_view);
		// The Dolby button is hidden for good when neither Dolby flag is set. setDolbyViewVisible
		// later switches it between visible and invisible only when a flag is set.
		if (!(MovieUtils.supportDolby || MovieUtils.supportDSDolby)) {
			dolbyView.setVisibility(View.GONE);
		}
		dolbyView.setOnTouchListener(mTouchListner);
		dolbyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExtListener.startDolby();
			}
		});
		addView(mActionbar, wrapContent);
		// The title row stays hidden while help is showing, because it is added after the help
		// layout and would be drawn over it.
		if(mShowHelp)
			mActionbar.setVisibility(View.GONE);
	}

	protected TextView mPlayTitle;
	/**
	 * The null check lets this run without a title row. The capture setting decides whether the
	 * screenshot button is VISIBLE or GONE.
	 */
	@Override
	public void refreshCameraView() {
		boolean displayView = MovieUtils.getSettingCfg_DisPlayCapture(mContext);
		if (cameraMenuView != null) {
			cameraMenuView.setVisibility(displayView ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showTitle(String message) {
		// Without a hardware menu key there is no own title row; the activity's action bar shows it.
		if (mPlayTitle != null) {
			mPlayTitle.setText(message);
		} else if (mActivity.getActionBar() != null) {
			mActivity.getActionBar().setTitle(message);
		}
	}
	/**
	 * Turns the help layout into its second page by swapping both texts and showing the center
	 * image instead of the left one.
	 */
	void updateTipsView()
	{
		mTitleTextView.setText(R.string.control_playback_title);
		mContentTextView.setText(R.string.control_playback_content);
		mHelpCenterImage.setVisibility(View.VISIBLE);
		mHelpLeftImage.setVisibility(View.INVISIBLE);
	};
	
	/**
	 * A clickable view is routed to this class's onClick, which only logs. createRotateButton then
	 * replaces that listener with its own.
	 */
	private void setButtonViewType(ImageView mImageView,int resid, boolean clickable) {
		mImageView.setImageResource(resid);
		mImageView.setScaleType(ImageView.ScaleType.FIT_END);
		mImageView.setFocusable(true);
		mImageView.setClickable(clickable);
		if (clickable) {
			mImageView.setOnClickListener(this);
		}
	}

	/**
	 * Child order sets drawing order: the background is added first and sits under everything, and
	 * the title row is added last. The listeners are not set yet, so the hide() at the end sends
	 * no onHidden call.
	 */
	public MovieControllerOverlay(Context context,MovieActivity activity) {
		super(context);
		mContext = context;
        mActivity = activity;
		mState = State.LOADING;
		// The lock is static, so it would carry over: a new player starts unlocked.
		ScreenLock.setmScreenLocked(false);
		
		// The handler and the hide runnable are created before any method that posts them can run.
		handler = new Handler();
		startHidingRunnable = new Runnable() {
			
			@Override
			public void run() {
				hideView();
			}
		};

		FrameLayout.LayoutParams wrapContent = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mGesturedetector = new GestureDetector(this);

		mBackground = new View(context);
		@SuppressWarnings("deprecation")
		Drawable mDrawable = VideoBitmap.getDrawable(context, R.drawable.bg);
		mBackground.setBackgroundDrawable(mDrawable);
		addView(mBackground, matchParent);
		
		// Base paddings in dp. Without a hardware menu key the menu area is moved 60 dp in from
		// the right and 40 dp up. For example, at a density of 2 this gives 30, 120 and 80 px.
		int V_BAR_PADDING = 15;
		int V_Menu_RIGHT_PADDING = 0;
		int V_Menu_TOP_PADDING = 0;
		if (MovieUtils.hasHardwareMenuKey) {
			V_Menu_RIGHT_PADDING = 0;
		} else {
			V_Menu_RIGHT_PADDING = 60;
		}

		if (MovieUtils.hasHardwareMenuKey) {
			V_Menu_TOP_PADDING = 0;
		} else {
			V_Menu_TOP_PADDING = 40;
		}
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mBesidePaddingInPx = (int) (metrics.density * V_BAR_PADDING);
		mMenuRightPaddingInPx = (int) (metrics.density * V_Menu_RIGHT_PADDING);
		mMenuTopPaddingInPx = (int) (metrics.density * V_Menu_TOP_PADDING);

		createTimeBar(context);
		addView(mTimeBar, wrapContent);
		createLoadingView(context, wrapContent);
		addView(mLoadingView, wrapContent);
		createSeekingView(context, wrapContent);
		addView(mSeekingView, wrapContent);
		createBrightsignView(context, wrapContent);
		addView(mBrightsignView, wrapContent);
		
		mErrorView = createOverlayTextView(context);
		addView(mErrorView, matchParent);
		mPlayModeView = createOverlayTextView(context);
		mPlayModeView.setTextSize(32);
		addView(mPlayModeView, matchParent);
		
		mBrightBar = new MovieBrightBar(context, this);
		addView(mBrightBar, wrapContent);
		mBrightBar.setVisibility(View.GONE);
		// For example, a 300 px bar bitmap gives a drag threshold of 20 px.
		dragLength  = mBrightBar.getBmpHeight()/15;

		mVoiceBar = new MovieVoiceBar(context, this);
		addView(mVoiceBar, wrapContent);
		mVoiceBar.setVisibility(View.GONE);

		mCtlViewPanel = new MovieCtrlViewPanel(context,this);
		addView(mCtlViewPanel, wrapContent);

		createRotateButton(context,wrapContent);
		addView(rotateScreenImageView,wrapContent);
		createUnlockButton(context, wrapContent);
		addView(unlockButtonView, wrapContent);
		unlockButtonView.setVisibility(View.GONE);
		
		// The tips view is built before the title row so that createActionbar already sees the
		// current mShowHelp value.
		createTipsView(context, wrapContent);
		if (MovieUtils.hasHardwareMenuKey)
			createActionbar(context, wrapContent);
		setLayoutParams(matchParent);
		// Starts with every control hidden. The overlay view itself stays visible.
		hide();

		// While the controls are hidden, a navigation bar that reappears (its HIDE_NAVIGATION flag
		// cleared) brings the controls back. In either case a hide is scheduled after the long
		// delay.
		setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if (!mIsShowing) {
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
						MovieControllerOverlay.this.show();
					}
                    MovieControllerOverlay.this.startHidngAllDelay(LONG_DELAY_TIME);
				}
			}
		});
		// 录制的视频(标题含 VID_)、彩信或邮件中的视频使用 SCREEN_ORIENTATION_BEHIND
		Cursor cursor = null;
		// The title is looked up through the content resolver. Any Throwable from the query leaves
		// it null, and the URI path is then used instead.
		String title = null;
		boolean from_camera = false;
		boolean from_mms = false;
		boolean from_mail = false;
		try{
	    cursor = mContext.getContentResolver().query(mActivity.getMovieUri(), new String[]{MediaStore.Video.VideoColumns.TITLE}, 
				null, null, null);
	    if (cursor != null && cursor.moveToNext()) {
			title = cursor.getString(0);
		 }
		} catch (Throwable ig) {
		 
		} finally {
			if(cursor != null && !cursor.isClosed()) {
			   	 cursor.close();
			}
		} 
		
		if(title == null && mActivity.getMovieUri() != null)
		{
			title = mActivity.getMovieUri().getPath();
		}
		
		if(title != null)
		{
			// The check is a plain substring match on the title or the path.
			from_camera = title.contains("VID_");
		}
		
		if(mActivity.getMovieUri() != null)
		{
			from_mms = mActivity.getMovieUri().toString().startsWith("content://mms");
			from_mail = mActivity.getMovieUri().toString().startsWith("content://com.android.email");
		}
	// The BEHIND orientation takes the orientation of the activity underneath. All other videos
	// follow the stored landscape or portrait setting.
	mRotateValue = MovieUtils.getSettingCfg_LandcapeOrientation(mContext)
			? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	if (from_camera || from_mms || from_mail)
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
	else
		mActivity.setRequestedOrientation(mRotateValue);
	}
	
	// Show the progress, in milliseconds.
	@Override
	public void setTimes(int currentTime, int totalTime,
			int trimStartTime, int trimEndTime) {
		
		// A duration of 0 or 3,600,000 ms is treated as a live broadcast. The total is zeroed, the
		// pause button is turned off and the time bar is flagged; any other duration clears all
		// three.
		if (totalTime == 0 || totalTime == 3600 * 1000) {
			totalTime = 0;
			mIsBroadcast = true;
			mCtlViewPanel.mPauseshow = false;
			mTimeBar.mIsBroadcast = true;
		}
		else
		{
			mCtlViewPanel.mPauseshow = true;
			mTimeBar.mIsBroadcast = false;
			mIsBroadcast = false;
		}
		
		// The time bar keeps its last position while paused. The clip bar receives every update.
		if (mState != State.PAUSED) {
			mTimeBar.setTime(currentTime, totalTime, trimStartTime, trimEndTime);
		}
		if (mClipBar != null) {
			mClipBar.setTime(currentTime, totalTime);
		}
	}

	/**
	 * Overload with no trim range; both trim bounds are passed as 0.
	 */
	public void setTimes(int currentTime, int totalTime) {
		setTimes(currentTime, totalTime, 0, 0);
	}
	
	/**
	 * Makes exactly one of the five centered indicators visible and the rest INVISIBLE, and stores
	 * it so onLayout centers it.
	 */
	private void showMainView(View view) {
	  	mMainView = view;
		mErrorView.setVisibility(mMainView == mErrorView
				? View.VISIBLE
				: View.INVISIBLE);
		mLoadingView.setVisibility(mMainView == mLoadingView
				? View.VISIBLE
				: View.INVISIBLE);
		mBrightsignView.setVisibility(mMainView == mBrightsignView
				? View.VISIBLE
				: View.INVISIBLE);
		mPlayModeView.setVisibility(mMainView == mPlayModeView
				? View.VISIBLE
				: View.INVISIBLE);
		mSeekingView.setVisibility(mMainView == mSeekingView
				? View.VISIBLE
				: View.INVISIBLE);
		// Marks the overlay as showing even when only an indicator appears, so the next plain tap
		// hides instead of shows.
		mIsShowing = true;
	}
	
	/**
	 * Receives clicks from views set up by setButtonViewType and only logs them.
	 */
	@Override
	public void onClick(View view) {
		Log.d(TAG,"onClicked");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// The MENU key opens the player's options menu, also while the title row hides the action bar.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is consumed on release and opens the activity's options menu. All other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mActivity.openOptionsMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Everything here runs before the gesture detector sees the event, so the snapshots and
		// the isScroll reset are in place before onScroll.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e(TAG,"onTouchEvent ACTION_DOWN");
			currentVolume = mVoiceBar.getCurrentVolume();
			maxVolume = mVoiceBar.getMaxVolume();
			// Converts the bar value to a fraction of the 235-step range. For example, 117 becomes
			// about 0.5.
			currentBrightness = mBrightBar.currentValue/(maxBrightness - 20);    //百分比表示
						
			isScroll = false;
			currentScrubberPos = mTimeBar.getScrubberPos();
			currentTime = mTimeBar.getCurrentTime();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.e(TAG,"onTouchEvent ACTION_UP");
			// After a scroll the short hide delay is used. A tap instead toggles between hideView
			// and show-plus-long-delay.
			if (isScroll) {
				startHidngAllDelay(SHORT_DELAY_TIME);
			} else {
				// show or hide the control bar
				if (mIsShowing) {
					hideView();
				} else {
					show();
					startHidngAllDelay(LONG_DELAY_TIME);
				}
			}
			
			if(mDraging==true)
			{
				onSeekEnd();
			}
			break;
		default:
			break;
		}
		// The gesture detector receives the event only when the base class does not consume it.
		if (!super.onTouchEvent(event)) {
			mGesturedetector.onTouchEvent(event);
		}
		// Always returning true keeps the overlay receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	private GestureDetector mGesturedetector;
	/**
	 * Removing the pending runnable first means only the latest deadline counts. For example,
	 * show() at t=0 posts a 5000 ms hide, and a scroll ending at t=2000 replaces it, so the hide
	 * happens at t=3500.
	 */
	public void startHidngAllDelay(int time) {
		handler.removeCallbacks(startHidingRunnable);
		handler.postDelayed(startHidingRunnable, time);
	}
	
	/**
	 * Each call creates a new Handler that nothing cancels, so every call hides the play-mode view
	 * once its own delay has passed.
	 */
	public void startHidngPlaymodeViewDelay(int time){
		Handler delayHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				mPlayModeView.setVisibility(View.INVISIBLE);
			}
		};
		delayHandler.sendEmptyMessageDelayed(0, time);
	}
	
	private int screenWidth;
	private int screenHeight;

	/**
	 * Saves the insets for onLayout and consumes them by returning true.
	 */
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		mWindowInsets.set(insets);
		StatusBarHeight = mWindowInsets.top;
		return true;
	}
	
	/**
	 * Positions every child by hand from the saved insets and the sizes measured in onMeasure.
	 */
	@Override
	protected void onLayout(
			boolean changed, int left, int top, int right, int bottom) {

		final Rect insets = mWindowInsets;
		int pl = insets.left;
		int pr = insets.right;
		int pt = insets.top;
		int pb = insets.bottom;

		int h = bottom - top;
		int w = right - left;
		screenWidth = w;
		screenHeight = h;
		// y is the bottom edge available above the bottom inset.
		int y = h - pb;
		// For example, with a panel height P=120, h=1080 and no bottom inset, paddingbottom is 80
		// and ctlPanelTop is 1080-120-80=880. The time bar then ends at 800 and the panel spans
		// 880..1080.
		int paddingbeside = mCtlViewPanel.getPanelHeight()/2;
		int paddingbottom = mCtlViewPanel.getPanelHeight()*2/3;
		int ctlPanelTop = y-mCtlViewPanel.getPanelHeight() - paddingbottom;
		
		if (helpLayout != null) {
			helpLayout.layout(left, top, right, bottom);
		}
		
		if(MovieUtils.hasHardwareMenuKey)
		{
			mActionbar.layout(left, pt, right, pt + mActionbar.getMeasuredHeight());
		}
		
		// The unlock button sits at the top right. With a title row it is 12 px below the top
		// inset; otherwise it is shifted by the menu paddings.
		int bx, by;
		if(MovieUtils.hasHardwareMenuKey)
		{
			bx = right - unlockButtonView.getMeasuredWidth() - mBesidePaddingInPx;
			by = pt + 12;
		}
		else
		{
			bx = right - unlockButtonView.getMeasuredWidth() - mMenuRightPaddingInPx;
			by = pt - mMenuTopPaddingInPx;
		}
		 
		unlockButtonView.layout(bx, by, 
				bx + unlockButtonView.getMeasuredWidth(), 
				by + unlockButtonView.getMeasuredHeight()
				);
		
		
		// The rotate button sits 30 px from the left and 30 px below the title row, or below the
		// top inset when there is no title row.
		bx = 30;
		if(MovieUtils.hasHardwareMenuKey)
			by = pt + 30 + mActionbar.getMeasuredHeight();
		else
			by = pt + 30;
		rotateScreenImageView.layout(bx, by, 
				bx + rotateScreenImageView.getMeasuredWidth(), 
				by + rotateScreenImageView.getMeasuredHeight()
				);
		
		// The brightness bar is placed 30 px from the left edge and the voice bar mirrors it 30 px
		// from the right. Both are vertically centered and moved 50 px down, and both use the
		// brightness bar's bitmap size.
		int ax = 30;
		int ay = (h - mBrightBar.getBmpHeight())/2+50;
		mBrightBar.layout(ax, ay, ax+mBrightBar.getBmpWidth(), ay + mBrightBar.getBmpHeight());
		ax = screenWidth - 30 - mBrightBar.getBmpWidth();
		mVoiceBar.layout(ax, ay, ax+mBrightBar.getBmpWidth(), ay + mBrightBar.getBmpHeight());
		// The background band starts one time-bar height above the panel's padded top and reaches
		// the bottom inset.
		mBackground.layout(0, ctlPanelTop - mTimeBar.getBarHeight() + paddingbottom, w, y);
		mTimeBar.layout(pl, ctlPanelTop - mTimeBar.getPreferredHeight() - paddingbottom, w - pr, ctlPanelTop-paddingbottom);
		if (mClipBar != null) {
			mClipBar.layout(pl, ctlPanelTop - mClipBar.getPreferredHeight() - paddingbottom, w - pr, ctlPanelTop - paddingbottom);
		}
		
		// The panel is inset by half its height on each side and is its own height plus
		// paddingbottom tall.
		int cx = left + paddingbeside;
		int cy = ctlPanelTop;
		mCtlViewPanel.layout(cx,cy,w-pr-paddingbeside,cy+mCtlViewPanel.getPanelHeight()+paddingbottom);
		// Put the current main view (error, loading, seeking...) at the
		// center of the parent.
		if (mMainView != null) {
			layoutCenteredView(mMainView, 0, 0, w, h);
		}
		
	}

	// Put the view at the center of the parent.
	private void layoutCenteredView(View view, int l, int t, int r, int b) {
		int cw = view.getMeasuredWidth();
		int ch = view.getMeasuredHeight();
		int cl = (r - l - cw) / 2;
		int ct = (b - t - ch) / 2;
		view.layout(cl, ct, cl + cw, ct + ch);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring every child here gives onLayout valid measured sizes to read.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	// Show the control views, or only the unlock button while the screen is locked.
	@Override
	public void show() {
		// While loading, only the spinner is refreshed: mIsShowing stays unchanged and onShown is
		// not sent.
		if (mState == State.LOADING) {
			updateLoadingView();
		} else {
			// When locked, only the unlock button is shown. When help is showing, nothing is shown
			// beyond the help layout.
			if (!ScreenLock.ismScreenLocked() && !mShowHelp) {
				updateViews();
			} else {
				if (ScreenLock.ismScreenLocked())
					unlockButtonView.setVisibility(View.VISIBLE);
				requestLayout();
			}
			setVisibility(View.VISIBLE);
			setFocusable(false);
			mIsShowing = true;
			if (mListener != null) {
				mListener.onShown();
			}
		}
	}
	
	/**
	 * Shows the controls and schedules their hide after the long delay.
	 */
	public void showInAWhile() {
		show();
		startHidngAllDelay(LONG_DELAY_TIME);
	}


	/**
	 * Shows the panel, time bar, rotate button, title row, status bar and Dolby button.
	 */
	protected void updateViews() {
		setControllBarVisibility(View.VISIBLE);
		setRotateBarVisibility(View.VISIBLE);
		setTitleBarVisibility(View.VISIBLE);
		setStatusBarVisibility(View.VISIBLE);
		setDolbyViewVisible();
		requestLayout();
	}

	public void hide() {
		hideView();
	}

	/**
	 * Hides every control and indicator except the loading and error views, then notifies the
	 * listener.
	 */
	protected void hideView() {
		mPlayModeView.setVisibility(View.INVISIBLE);
		unlockButtonView.setVisibility(View.INVISIBLE);
		setControllBarVisibility(View.INVISIBLE);
		setRotateBarVisibility(View.INVISIBLE);
		setTitleBarVisibility(View.INVISIBLE);
		setBrightControllVisibility(View.INVISIBLE);
		setVoiceControllVisibility(View.INVISIBLE);
		setDurationIndicatorVisibility(View.INVISIBLE);
		setStatusBarVisibility(View.INVISIBLE);
		mIsShowing = false;
		if (mListener != null) {
			mListener.onHidden();
		}
	}

	/**
	 * Records the time at scrub start so setSeekingView can show the offset from it.
	 */
	@Override
	public void onScrubbingStart() {
		mListener.onSeekStart();
		currentTime = mTimeBar.getCurrentTime();
	}

	@Override
	public void onScrubbingMove(int time) {
		// The clip bar's handles and Play have no scrubbing end: the player seeks as they move.
		if (mClipBar != null) {
			mListener.onSeekEnd(time, 0, 0);
		} else {
			mListener.onSeekMove(time);
		}
		// Shows the target time in the seeking indicator in place of the brightness and volume
		// bars.
		setSeekingView(time);
		showMainView(mSeekingView);
		mBrightBar.setVisibility(View.INVISIBLE);
		mVoiceBar.setVisibility(View.INVISIBLE);
		
		// Cancels the pending hide so the controls stay up while dragging. onScrubbingEnd
		// schedules it again.
		handler.removeCallbacks(startHidingRunnable);
	}

	/**
	 * Passes the final time and trim range to the listener and hides after the short delay.
	 */
	@Override
	public void onScrubbingEnd(int time, int trimStartTime, int trimEndTime) {
		Log.e(TAG,"onScrubbingEnd:"+time);
		mListener.onSeekEnd(time,trimStartTime,trimEndTime);
		
		startHidngAllDelay(SHORT_DELAY_TIME);
		
	}
	
	@Override
    public void onSetBrightness(int brightness) {
		// The bar runs 0..235 above the floor of 20.
		setScreenBrightness(brightness + 20);
    }
	
	/**
	 * Delegates without a null check, so setExtListener must have been called before any
	 * brightness change.
	 */
	public void setScreenBrightness(int brightness) {
		mExtListener.setScreenBrightness(brightness);
	}

	public float getScreenBrightness() {
		return mExtListener.getScreenBrightness();
	}
		
	/**
	 * The zoom request is forwarded, then a mode label is shown: fit_to_screen for ORIGINAL and
	 * crop for any other state.
	 */
	@Override
	public void onZoom(MovieCtrlViewPanel.ZoomState zoomstat) {
		if (mExtListener != null) {
			mExtListener.doVideoZoom(zoomstat);
			
		}
		
		// The label clears after the short delay, and the whole overlay hides after the long one.
		if (zoomstat == MovieCtrlViewPanel.ZoomState.ORIGINAL) {
			showPlayMode(R.string.fit_to_screen);
		}else {
			showPlayMode(R.string.crop);
		}
		startHidngPlaymodeViewDelay(SHORT_DELAY_TIME);
		startHidngAllDelay(LONG_DELAY_TIME);
	}

	@Override
	public void onPrev() {
		if (mExtListener != null) {
			mExtListener.onPrev();
		}
	}

	@Override
	public void onNext() {
		if (mExtListener != null) {
			mExtListener.onNext();
		}
	}
	@Override
	public void onPlayPause() {
		if (mListener != null) {
			mListener.onPlayPause();
		}
		startHidngAllDelay(LONG_DELAY_TIME);
	}
	
	
	/**
	 * The controls are hidden before the switch only when a listener is set.
	 */
	@Override
	public void onSwitchToTipsDialog() {
		if (mListener != null) {
			hideView();
			mListener.onSwitchToTipsDialog();
		}
	}
	
	@Override
	public void onSwitchToFloatVideoWindow() {
		if (mListener != null) {
			hideView();
			mListener.onSwitchToFloatVideoWindow();
		}
	}
	
	@Override
	public void setListener(ControllerOverlay.Listener listener) {
		mListener = listener;
	}

	@Override
	public void setExtListener(ExtendControllerOverlay.ExtendListener listener) {
		mExtListener = listener;
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Updates the panel's play button image and removes the loading spinner.
	 */
	@Override
	public void showPlaying() {
		mState = State.PLAYING;
		mCtlViewPanel.mState = mState;
		mCtlViewPanel.updatePlayBtnImage();
		updateLoadingView();
	}
	
	@Override
	public void showPaused() {
		mState = State.PAUSED;
		mCtlViewPanel.mState = mState;
		mCtlViewPanel.updatePlayBtnImage();
		// A video that starts paused (help, resume question) has done loading too.
		updateLoadingView();
	}

	/**
	 * Records the state only; no view is updated.
	 */
	@Override
	public void showEnded() {
		mState = State.ENDED;
		mCtlViewPanel.mState = mState;
	}

	/**
	 * Shows the spinner as the main view and keeps the status bar visible while loading.
	 */
	@Override
	public void showLoading() {
		mState = State.LOADING;
		mCtlViewPanel.mState = mState; 
		showMainView(mLoadingView);
		updateLoadingView();
		
		setStatusBarVisibility(View.VISIBLE);
	}
	
	/**
	 * Ignored unless the state is LOADING.
	 */
	@Override
	public void setLoadingProgress(String loadingStr, int percentage) {
		if (LoadingProgView != null && mState == State.LOADING) {
			// A negative percentage shows the text alone; otherwise the percentage is appended.
			// For example, ("Loading ", 42) shows "Loading 42%".
			if (percentage < 0) {
				LoadingProgView.setText(loadingStr);
			} else {
				LoadingProgView.setText(String.format("%s%d%%", loadingStr, percentage));
			}
			LoadingProgView.setVisibility(View.VISIBLE);
			// Reaching 100 moves the state to PLAYING and removes the spinner.
			if (percentage >= 100) {
				if (mState == State.LOADING) {
					mState = State.PLAYING;
				}
				updateLoadingView();
			}
		}
	}
	
	/**
	 * Stores the lock flag, then calls hideView followed by show(), so show() picks the lock or
	 * normal branch from the new value.
	 */
	public void setLocked(boolean flag) {
		ScreenLock.setmScreenLocked(flag);
		this.hideView();
		this.show();
	}
	
	/**
	 * In LOADING it hides the controls and shows the spinner over a visible overlay.
	 */
	private void updateLoadingView() {
		if (mState == State.LOADING) {
			hideView();
			if (mLoadingView.getVisibility() != View.VISIBLE) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			setVisibility(View.VISIBLE);
			setFocusable(false);
		} else {
			// Otherwise it hides the spinner and status bar only if the spinner was showing, so
			// repeated calls do nothing more.
			if (mLoadingView.getVisibility() == View.VISIBLE) {
				mLoadingView.setVisibility(View.GONE);
				setStatusBarVisibility(INVISIBLE);
			}
		}
	}

	@Override
	public void showErrorMessage(String message) {
		mState = State.ERROR;
		mCtlViewPanel.mState = mState;
		// The padding is based on the measured width, which is 0 before the first measure pass.
		int padding = (int)(getMeasuredWidth() * ERROR_MESSAGE_RELATIVE_PADDING);
		mErrorView.setPadding(padding, mErrorView.getPaddingTop(),
				padding, mErrorView.getPaddingBottom());
		mErrorView.setText(message);
		showMainView(mErrorView);
	}
	
	/**
	 * Shows a string resource as the centered play-mode label.
	 */
	public void showPlayMode(int message) {
		int padding = (int)(getMeasuredWidth() * ERROR_MESSAGE_RELATIVE_PADDING);
		// Reuses the error view's vertical padding so both labels line up.
		mPlayModeView.setPadding(padding, mErrorView.getPaddingTop(),
				padding, mErrorView.getPaddingBottom());
		mPlayModeView.setText(message);
		showMainView(mPlayModeView);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	private boolean isScroll;
	private boolean horizontalScroll;

	/**
	 * e1 is the down event, so varX and varY are totals since the touch began, not per-event
	 * steps.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.e(TAG,"onScroll");
		// Returning false while locked or loading leaves the gesture unhandled.
		if (ScreenLock.ismScreenLocked()||mState == State.LOADING) return false;
		Log.i(TAG,"arg1.getRawX()"+e2.getRawX());
		int varX = (int) (e2.getX() - e1.getX());
		int lvX = Math.abs(varX);
		int varY = (int) (e2.getY() - e1.getY());
		int lvY = Math.abs(varY);
		Log.e(TAG,"onScroll varX varY "+varX+varY);
		// The direction is fixed at the first event that passes dragLength. If both axes pass on
		// the same event, the second check wins and the drag is vertical.
		if (!isScroll) {
			if (lvX > dragLength) {
				horizontalScroll = true;
				isScroll = true;
			} 
			if (lvY > dragLength) {
				horizontalScroll = false;
				isScroll = true;
			}
		}
		if (isScroll) {
			if (horizontalScroll) {
				// Horizontal drags are consumed without seeking while the time bar is already
				// scrubbing.
				if(mTimeBar.mScrubbing)
				{
				  return true;
				}
				hideView();
				onSeek(e1, e2);
			} else {       //brightness or volume
				hideView();
				// For example, on a 1080 px wide screen a drag starting at x=300 changes
				// brightness and one starting at x=700 changes volume.
				if (e1.getX() < screenWidth/2) {
					setBrightness(varY);
				} else {
					setVolume(varY);
				}
			}

		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		mIsSingleTab =true;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Maps the finger offset onto the bar's seek width, relative to the scrubber position saved on
	 * ACTION_DOWN. For example, seekWidth 900, screenWidth 1080 and varX 540 give a 450 px move.
	 */
	public void onSeek(MotionEvent e1, MotionEvent e2) {
		// deactive seek when broadcast
		if(!mIsBroadcast){
		int varX = (int) (e2.getX() - e1.getX());
		int lvX = Math.abs(varX);
		// onSeekStart is sent only on the first move of a drag.
		if (!mDraging) {
			mListener.onSeekStart();
		}
		mDraging  = true;
		mTimeBar.onDragMove((int)((float)(mTimeBar.getSeekWidth()) / (float)screenWidth * varX),currentScrubberPos);
	
		int lvY = (int) e2.getRawY();
		int time = mTimeBar.getSeekTime();
		setSeekingView(time);
		mTimeBar.setVisibility(View.VISIBLE);
		mBackground.setVisibility(View.VISIBLE);
		showMainView(mSeekingView);
		}

	}
	
	/**
	 * Shows the target time and its signed offset from currentTime.
	 */
	public void setSeekingView(int time) {
		int seektime = time - currentTime; 
		mSeektoText.setText(mTimeBar.stringForTime(time));
		// For example, time 90000 with currentTime 60000 shows "[+" followed by the formatted
		// 30000 and "]". An offset of zero uses the "[-" form.
		if (seektime > 0) {
			mSeektimeText.setText("[+" + mTimeBar.stringForTime(seektime) + "]");
		}else {
			mSeektimeText.setText("[-" + mTimeBar.stringForTime(Math.abs(seektime)) + "]");
		}
	}

	public void onSeekEnd() {
		mDraging = false;
		mTimeBar.onDragEnd();
	}
	
	/**
	 * distance is the vertical finger offset, which is negative when the finger moves up.
	 */
	public void setBrightness(int distance) {
		mVoiceBar.setVisibility(View.GONE);
		mBrightBar.setVisibility(View.VISIBLE);
		mBrightsignView.setVisibility(View.VISIBLE);
		mBrightsignImage.setVisibility(View.VISIBLE);
		mBrightsignImage.setImageResource(R.drawable.supreme_brightness);
		mBrightsignText.setText(String.valueOf(distance));
		showMainView(mBrightsignView);
		//以屏幕一半高度作为划分，分为15个小节
		int slideHeight = screenHeight /2;
		// For example, screenHeight 1080 gives 540/15 = 36 px per level, so a 180 px upward drag
		// is level 5.
		int midLevelPx = slideHeight / 15;
		int slideDistance = -distance;       //向上滑动时slideDistance为正值
		int slideLevel = slideDistance / midLevelPx;
		if (currentBrightness == -1 || currentBrightness < 0) {  //-1 means never set
			currentBrightness = 0;
		}
		Log.i(TAG,"aaaa-maxBrightness="+maxBrightness);
		Log.i(TAG,"aaaa-getScreenBrightness()="+getScreenBrightness());
		float midLevelBright = (maxBrightness - 20) / 15;
		// The level's brightness is added to the starting brightness and the 20 floor. For
		// example, level 5 gives 5×15.67, plus 0.5×235, plus 20, which is about 215.8, then
		// clamped to 20..255.
		float realBright = slideLevel * midLevelBright + currentBrightness * (maxBrightness - 20) + 20;
		if (realBright  < 20) {
			realBright = 20;
		}
		if (realBright > maxBrightness) {
			realBright = maxBrightness;
		}
		
		// The fraction above the floor is stored as a float. For example, 215.8 is stored as
		// (215.8-20)/235, about 0.83.
		SharedPreferences sp = mContext.getSharedPreferences("CURRENT_BRIGHT", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("BRIGHT_KEY", (realBright - 20)/(maxBrightness - 20));
		editor.commit();
		
		mBrightsignImage.setImageResource(R.drawable.supreme_brightness);
		// Integer steps shown on screen. For example, 215 gives (215-20)/15 = 13.
		mBrightsignText.setText(String.valueOf(((int)realBright - 20)/(int)midLevelBright));
        Log.i(TAG,"realBright="+realBright);
		setScreenBrightness((int)realBright);
		// Keeps the bar in the same 0..235 range that onTouchEvent reads at the next touch.
		mBrightBar.currentValue = (int)realBright - 20;
		mBrightBar.requestLayout();
		
	}
	
	/**
	 * Uses the same 15-level slide scale as setBrightness, with volume steps taken from
	 * currentVolume and maxVolume as captured on ACTION_DOWN.
	 */
	public void setVolume(int distance) {
		
			mBrightBar.setVisibility(View.GONE);
			mVoiceBar.setVisibility(View.VISIBLE);
			setStatusBarVisibility(INVISIBLE);
			mBrightsignView.setVisibility(View.VISIBLE);
			mBrightsignImage.setVisibility(View.VISIBLE);
			mBrightsignImage.setImageResource(R.drawable.supreme_volume);
			showMainView(mBrightsignView);      //先把banner显示
			//设置音量
			//以屏幕一半高度作为划分，分为15个小节
			int slideHeight = screenHeight/2;
			// For example, screenHeight 1080 gives 36 px per level.
			int midLevelPx = slideHeight / 15;
			int slideDistance = -distance;       //向上滑动时slideDistance为正值
			int slideLevel = slideDistance / midLevelPx;
			
			if (currentVolume == -1 || currentVolume < 0) {  //-1 means never set
				currentVolume = 0;
			}
			// If the bar reports a volume outside 0..maxVolume, the method returns after showing
			// the banner and changes nothing.
			if (mVoiceBar.getCurrentVolume() > maxVolume || mVoiceBar.getCurrentVolume() < 0) {
				return;
			}
			
			// Each of the 15 slide steps is maxVolume / 15 volume steps, a fraction below 15. With
			// maxVolume 15, each slide step is exactly one volume step.
			float midLevelVolume = (float) maxVolume / 15;
			// For example, maxVolume 7 and level 6 give (int)2.8 = 2 steps, which are added to the
			// starting volume and then clamped.
			int realVolume =  (int) (midLevelVolume * slideLevel) + currentVolume;
			if (realVolume < 0) {
				realVolume = 0;
			}
			if (realVolume > maxVolume) {
				realVolume = maxVolume;
			}
			// At 0 the mute icon is shown without a number.
			if (realVolume == 0) {
				mBrightsignImage.setImageResource(R.drawable.supreme_volume_mute);
				mBrightsignText.setText("");
			}else {
				mBrightsignImage.setImageResource(R.drawable.supreme_volume);
				mBrightsignText.setText(String.valueOf(realVolume));
			}
			
			// The bar is scaled to 15 steps (for example, 3 of 7 gives 6), while onsetVolume
			// receives the raw stream step.
			mVoiceBar.setVolume(realVolume * 15 / maxVolume);
			mVoiceBar.onsetVolume(realVolume);
			mVoiceBar.requestLayout();
		
	}
	
	private void setControllBarVisibility(int visibility) {
		mCtlViewPanel.setVisibility(visibility);
		// While trimming the clip bar stands in for the time bar.
		mTimeBar.setVisibility(mClipBar == null ? visibility : View.GONE);
		mBackground.setVisibility(visibility);
	}

	private void setRotateBarVisibility(int visibility) {
		rotateScreenImageView.setVisibility(visibility);
	}
	
	
	/**
	 * Without a hardware menu key, the activity's action bar is used through the extended
	 * listener. Only INVISIBLE counts as hidden there.
	 */
	private void setTitleBarVisibility(int visibility) {
		if (MovieUtils.hasHardwareMenuKey) {
			mActionbar.setVisibility(visibility);
		} else {
			if (null != mExtListener) {
				if (View.INVISIBLE == visibility) {
					mExtListener.onHiddenActionbar();
				} else {
					mExtListener.onShownActionbar();
				}
			}
		}
	}
	
	/**
	 * Does nothing unless ReflectHelper reports that setSystemUiVisibility is available.
	 */
	private void setStatusBarVisibility(int visibility) {
		if(ReflectHelper.HAS_SET_SYSTEM_UI_VISIBILITY)
		{
			int flags = 0;
			// VISIBLE clears all flags. Any other value sets fullscreen, adds layout-stable when
			// supported, and also hides the navigation bar unless help is showing.
			if (visibility != View.VISIBLE) {
		        flags = View.SYSTEM_UI_FLAG_FULLSCREEN; //hide status bar
		        if (ReflectHelper.HAS_VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE) {
		            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		            if(!mShowHelp)
		            flags |=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		        }
		    }
		    setSystemUiVisibility(flags);
		}
	}
	
	private void setBrightControllVisibility(int visibility) {
		mBrightBar.setVisibility(visibility);
	}
	
	private void setVoiceControllVisibility(int visibility) {
		mVoiceBar.setVisibility(visibility);
	}
	
	private void setDurationIndicatorVisibility(int visibility) {
		mBrightsignView.setVisibility(visibility);
		mSeekingView.setVisibility(visibility);
	}

	/**
	 * Shows the Dolby button only while a wired headset is plugged in.
	 */
	@Override
	public void setDolbyViewVisible() {
		// Without a hardware menu key there is no own title row, so no dolbyView here.
		if (dolbyView != null && Features.VIDEO_FEATURE_CLOSE_DOLBY_SPEAKER
				&& (MovieUtils.supportDolby || MovieUtils.supportDSDolby)) {
			AudioManager mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			boolean isheadseton = mAudioManager.isWiredHeadsetOn();
			if(isheadseton){
				dolbyView.setVisibility(View.VISIBLE);
			}else{
				dolbyView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setCanReplay(boolean canReplay) {
		mCanReplay = canReplay;
	}

	@Override
	public void onReplay() {
		if (mCanReplay && mListener != null) {
			mListener.onReplay();
		}
	}

	public void setTouchFlag(boolean flag) {
		mIsSingleTab = flag;
	}

	public void setCanDel(boolean enable) {
		mCanDel = enable;
	}

	public void setCanClip(boolean enable) {
		mCanClip = enable;
	}

	public void setCanShare(boolean enable) {
		mCanShare = enable;
	}

	/**
	 * INVISIBLE keeps the zoom button's space in the panel.
	 */
	public void setVideoZoom(boolean enable) {
		mCtlViewPanel.zoomButtonView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setStreamGoto(boolean enable) {
		mStreamGoto = enable;
	}

	/**
	 * Requests a new layout only when the value changes.
	 */
	public void setPlayPauseEnable(boolean enable) {
		if (mCtlViewPanel.mPauseshow != enable) {
			mCtlViewPanel.mPauseshow = enable;
			mCtlViewPanel.requestLayout();
		}
	}

	// A call pauses a playing video; the user resumes it.
	public void setPauseInCall(boolean paused) {
		// Toggles only from PLAYING, so a paused video stays paused, and nothing here resumes
		// playback.
		if (paused && mState == State.PLAYING) {
			onPlayPause();
		}
	}

	public void setTitle(int resId) {
		showTitle(mContext.getString(resId));
	}

	public void setTitle(String title) {
		showTitle(title);
	}

	public void setPrevNextEnable(boolean enable) {
		mCtlViewPanel.mPrevNextshow = enable;
		mCtlViewPanel.requestLayout();
	}

	public boolean getLocked() {
		return ScreenLock.ismScreenLocked();
	}

	/**
	 * Shows the volume banner and bar for a key-driven mute change, then hides them after the
	 * short delay.
	 */
	public void setMuteforKey(boolean mute) {
		mBrightsignImage.setVisibility(View.VISIBLE);
		mBrightsignImage.setImageResource(mute ? R.drawable.supreme_volume_mute : R.drawable.supreme_volume);
		mBrightsignText.setText(mute ? "" : String.valueOf(mVoiceBar.getCurrentVolume()));
		showMainView(mBrightsignView);
		mVoiceBar.setVisibility(View.VISIBLE);
		mVoiceBar.requestLayout();
		startHidngAllDelay(SHORT_DELAY_TIME);
	}

	/**
	 * The message stays until another main view replaces it. showPicSaved clears it after the long
	 * delay.
	 */
	public void showSaving(String message) {
		mPlayModeView.setText(message);
		showMainView(mPlayModeView);
	}

	@Override
	public void showPicSaved(String message) {
		showSaving(message);
		startHidngPlaymodeViewDelay(LONG_DELAY_TIME);
	}

	// Seeds the brightness bar from a 20..255 screen brightness.
	public void setBrightBarValue(int brightness) {
		// For example, 10 becomes 0 and 300 becomes 235.
		mBrightBar.currentValue = Math.min(235, Math.max(0, brightness - 20));
	}

	@Override
	public boolean onPlayButtonClicked() {
		onPlayPause();
		return true;
	}

	@Override
	public boolean getPrevNextshow() {
		return mCtlViewPanel.mPrevNextshow;
	}

	/**
	 * Returns true only while the state is PLAYING.
	 */
	@Override
	public boolean getState() {
		return mState == State.PLAYING;
	}

	// Trim mode: the clip bar takes the time bar's place until saved or cancelled.
	public void startVideoTrim() {
		// Repeated calls while trimming return early, so only one clip bar exists at a time.
		if (!mCanClip || !Features.VIDEO_FEATURE_TRIM || mClipBar != null) {
			return;
		}
		mClipBar = new ClipBar(mContext, this);
		addView(mClipBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTimeBar.setVisibility(View.GONE);
		show();
	}

	@Override
	public boolean onPausedPlay() {
		// The clip bar asks here both to play its preview and to pause: follow its own state.
		if (mClipBar.isPlaying() != getState()) {
			// Toggles only when the clip bar's playing flag differs from the overlay's state. The
			// clip bar must exist when this is called.
			onPlayPause();
		}
		return true;
	}

	@Override
	public void onSaveClipFile(String begin, String end, int length) {
		mListener.onSaveClipFile(begin, end, length);
	}

	/**
	 * Removing the clip bar before show() lets setControllBarVisibility bring the time bar back.
	 */
	@Override
	public void onExitclip() {
		if (mClipBar != null) {
			removeView(mClipBar);
			mClipBar = null;
		}
		mPlayModeView.setVisibility(View.INVISIBLE);
		show();
	}

	/**
	 * Single-argument form with no trim range.
	 */
	@Override
	public void onScrubbingEnd(int time) {
		onScrubbingEnd(time, 0, 0);
	}

	/**
	 * Asks the voice, brightness and time bars to free their bitmaps.
	 */
	@Override
	public void onFreeBitmap()
	{
		mVoiceBar.onFreeBitmap();
		mBrightBar.onFreeBitmap();
		mTimeBar.onFreeBitmap();
	}

	/**
	 * Filled by fitSystemWindows and read by onLayout.
	 */
	private final Rect mWindowInsets = new Rect();
	/**
	 * Runs startHidingRunnable for startHidngAllDelay.
	 */
	private final Handler handler;
	/**
	 * Band drawn behind the time bar and panel. It is shown and hidden together with them.
	 */
	protected final View mBackground;
	/**
	 * Calls hideView when the hide delay has passed.
	 */
	private final Runnable startHidingRunnable;

}
