/*
 * Lists the device's videos from MediaStore in three action-bar tabs (all, recently added, camera)
 * and lets the user play, rename, delete and share them. Each tab is shown through one cursor,
 * mCurrentCursor, which VideoUtils builds and a VideoListAdapter displays. That cursor is closed
 * and rebuilt on tab changes, sort changes and search text changes, and delete, rename, task
 * callbacks and media broadcasts all end by calling onTabSelected to reload it. Selection mode
 * switches the adapter to delete display mode and then calls startActionMode. The adapter keeps
 * the checked video ids, while muriList holds their content URIs, toggled in parallel, for the
 * share intent. Search mode replaces the tabs with a SearchView, and the sort type and active tab
 * are kept in preferences between runs.
 */
package com.talletia.videoplayer;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWindowAllocationException;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.data.TaskCallBack;
import com.talletia.videoplayer.diffTD.VideoSettingConfig;
import com.talletia.videoplayer.settings.Features;
import com.talletia.videoplayer.util.ZteDrm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoBrowserActivity extends ListActivity implements
	ActionBar.TabListener,
	ActionMode.Callback,
	SearchView.OnQueryTextListener,
	TaskCallBack,
   SearchView.OnCloseListener{

	private static final String TAG = "VideoBrowserActivity";
	private static final int MENU_ID_GOTO_ITEM = 1;

    private static final int MENU_ID_HISTORY_ITEM = 3;

    /**
     * Static, so these hold the row last picked for delete or rename and are shared by every
     * instance of this activity. deleteItem and renameVideo overwrite them from the cursor row
     * they are given.
     */
    private static String mCurrentVideoId;
	private static String mCurrentVideoName;
	private static String mCurrentVideoData;
	/**
	 * Static toast used by the mount receiver to announce a media scan. It is replaced on each
	 * scan start and cancelled in onPause and when the scan finishes.
	 */
	private static Toast toast = null;
	/**
	 * Flag read by the scanner TimerTask loop, which keeps calling toast.show() while it is true.
	 * onPause clears it, and so does the scan-finished broadcast.
	 */
	private static boolean isShow = true;

    /**
     * Created lazily by makePopMenu or canShare and then reused for every later DRM rights check.
     */
    private DrmManagerClient drmClient;

    /**
     * Rename dialog state. renameVideo fills these fields, then the OK handler and mTextWatcher
     * read them back, so they always describe the dialog built most recently.
     */
    EditText ev;
  	AlertDialog.Builder builder;
  	AlertDialog dialog;
  	Long mRenameId;
  	String mOriginalName;
  	String mRenameData;
  	Activity mActivity;
	private ActionBar mActionBar;
	private View mSearchHeaderView;
	SearchView mSearchView;

	private Button mSelectMenuButton;
	private ImageView mselectImage; 
	private TextView mselectText;
	private ShareActionProvider provider;
	Button mPosButton;
	/**
	 * Row position taken from the tag of the view that mCheckListener receives.
	 */
	Long position;
	/**
	 * Ids of the items onCreateOptionsMenu adds by code when VIDEO_FEATURE_TD_DIFF is set;
	 * onOptionsItemSelected switches on them.
	 */
	protected final int MENU_ID_SELECT_ITEM = 0;
    private final int MENU_ID_BOOKMARK_ITEM = 2;
    private final int MENU_ID_SETTINGS_ITEM = 4;

    private final int MENU_ID_SORT = 1;

	private final int MENU_ID_MENU = 2;

    /**
     * These values double as the choice indexes in sortDialog, which stores the clicked index
     * straight into sortType: choosing the second entry (name) gives 1, which is SORT_BY_NAME.
     */
    private final int SORT_BY_TIME = 0;

    private final int SORT_BY_NAME = 1;

    /**
     * Read from the "video_settings" preferences in onCreate, written back in onStop, and passed
     * to VideoUtils.setCursorOrder before cursors are rebuilt.
     */
    int sortType = SORT_BY_TIME;

    private ActionBar.Tab mAllTab = null;
	private ActionBar.Tab mRecentlyTab = null;
    private ActionBar.Tab mCameraTab = null;

	/**
	 * The tab whose cursor is loaded; tabs are compared by identity, and update() re-selects this
	 * tab when search mode ends.
	 */
	private ActionBar.Tab mCurrentTab = null;

    private VideoListAdapter mAdapter = null;

	/**
	 * The only cursor the adapter shows. Every path that replaces it closes the old one first, and
	 * onDestroy closes the last one.
	 */
	private Cursor mCurrentCursor = null;
	private ActionMode actionMode = null;
	/**
	 * True when selection mode was started from the options menu with nothing checked yet. Then
	 * onCreateActionMode shows the disabled-look share and delete items, and an empty share press
	 * shows a toast.
	 */
	private boolean startActionModeFromMenu = false;

	MenuItem delete_item = null;
	MenuItem share_item = null;

	/**
	 * Copies of the delete and share action items with disabled-look icons. shareMultiItems always
	 * makes each copy visible exactly when its real item is hidden.
	 */
	MenuItem delete_item_copy = null;
	MenuItem share_item_copy = null;

	/**
	 * Assigned in onCreateOptionsMenu and null before it runs, which is why hideOptionMenu and
	 * displayOptionMenu test search_item first.
	 */
	MenuItem sort_item_time = null;
	MenuItem sort_item_name = null;
	MenuItem search_item = null;
	MenuItem menu_item = null;

	/**
	 * Starts at -1; init and onResume load it from the "activevideotab" preference, where
	 * onTabSelected stores 0, 1 or 2.
	 */
	int activeTab = -1;

	/**
	 * Popup last built by mCheckListener for a single row; onPause dismisses it.
	 */
	PopupMenu mPopupMenu = null;
    List<VideoMenuItem> MenuItemList = null;
	MenuListAdapter menuAdapter = null;

	/**
	 * Content URIs of the selected videos, fed to the share intent. It is created at the end of
	 * init, and onTabSelected returns early while it is still null.
	 */
	private ArrayList<Uri> muriList = null;

	/**
	 * The last search text. onQueryTextChange compares against it, so repeating the same text does
	 * not run a new query.
	 */
	private String mQueryString = "";
	protected boolean mSearchMode = false;

	private boolean hasHardMenuKey = false;

	private Bitmap markallButtonBmp = null;
	private Bitmap markallselButtonBmp = null;

	/**
	 * Set when the first theme check in onCreate passes. In that case onCreate makes no setTheme
	 * call, and the flag is handed to initVideoFeatureFromXML.
	 */
	private boolean mZTELight = false;

	/** What the fragment screens (VideoListFragment, VideoThumbnailFragment, VideoFolderFragment) answer to. */
	public interface Listener {
		void onSetSortType(int sortType);
		void onCursorchanged(Cursor cursor);
		void setQueryString(String s);
		void SetSearchMode(boolean isInSearch);
		void resetCursor();
		void dataChanged();
		void startActionMode();
		int videoListCount();
	}

	public View no_video_view = null;
	protected Listener mSelectFragmentListerner = null;
	protected VideoListFragment mVideoListFragment = null;
	protected VideoThumbnailFragment mVideoThumbNailFragment = null;
	protected TextView mTitleBar = null;
	protected View mActionBarCustom = null;
	protected MenuItem mViewItem = null;
	protected MenuItem mSortItem = null;
	protected boolean mViewUnderFolderBeSet = false;
	protected boolean mSortUnderFolderBeSet = false;

	/**
	 * A message with what == 100 refreshes the list through updateListView on the thread that
	 * built the activity; any other value is ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				updateListView();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Row chosen for the popup menu. The popup handler moves the cursor back to this row before
	 * acting, because the list and other handlers share the cursor and may have moved it
	 * meanwhile.
	 */
	protected int mCurrentCursorPosition = 0;

	/**
	 * Builds, but does not show, the per-row popup for the row mCurrentCursor is on, so the caller
	 * must position the cursor first. Share is hidden when a DRM agent handles the file and its
	 * TRANSFER rights are not valid; otherwise all items stay.
	 */
	public  PopupMenu makePopMenu(View v){
		PopupMenu popupMenu = new PopupMenu(this, v);
		Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.video_list_popupmenu, menu);
        MenuItem share = menu.findItem(R.id.context_menu_share);

		//adjust "share" menu according to DRM status
		String filePath = mCurrentCursor.getString(
				mCurrentCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
		if(drmClient == null){
			drmClient = new DrmManagerClient(getApplicationContext());
		}
		// canHandle is asked with this fixed MIME type whatever the file's real type.
		String mimetype = "video/3gp";
		if (drmClient != null && drmClient.canHandle(filePath, mimetype)) {
			int verifyRightsResult;
			verifyRightsResult = drmClient.checkRightsStatus(filePath,
					DrmStore.Action.TRANSFER);
			if (verifyRightsResult != DrmStore.RightsStatus.RIGHTS_VALID) {
				share.setVisible(false);
			}

		}
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
		        // Restore the row the popup was opened for before delete, share, rename or details
		        // reads from the cursor.
		        if (mCurrentCursor.getPosition() != mCurrentCursorPosition) {
		            mCurrentCursor.moveToPosition(mCurrentCursorPosition);
		        }
		        switch (item.getItemId()) {
		            case R.id.context_menu_delete:
		            	deleteItem(VideoBrowserActivity.this, mCurrentCursor);
		                break;

		            case R.id.context_menu_share:
		                VideoUtils.shareVideo(VideoBrowserActivity.this, mCurrentCursor);
		                break;

		            case R.id.context_menu_rename:
                        renameVideo(VideoBrowserActivity.this, mCurrentCursor);
                        break;
                    case R.id.context_menu_details:
                        VideoUtils.videoInfo(VideoBrowserActivity.this, mCurrentCursor);
                        break;
		            default:
		                break;
		        }

		        return true;				
			}
		});
		return popupMenu;

    }

	public void deleteItem(final Activity activity, final Cursor cursor) {

		mCurrentVideoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		mCurrentVideoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
		final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				Long.parseLong(mCurrentVideoId));
		new AlertDialog.Builder(activity)
		.setTitle(R.string.delete_item)
		.setMessage(activity.getString(R.string.video_deleted))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichbutton) {
                deleteVideo(activity, uri, mCurrentVideoName);
				// deleteVideo has already reloaded the tab, so this is the new cursor. A count of
				// zero means the tab is now empty, and updateMenu then hides the sort items.
				if (mCurrentCursor.getCount() <= 0) {
                    updateMenu();
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
	}

 /**
  * Deletes the MediaStore row for the URI, shows "<title> <deleted message>", then rebuilds
  * mCurrentCursor for the selected tab so the list drops the row.
  */
 protected void deleteVideo(Activity activity, Uri uri, String dvideotitle) {
	        activity.getContentResolver().delete(uri, null, null);
            Toast.makeText(activity, dvideotitle + " " + activity.getString(R.string.video_deleted_message), Toast.LENGTH_SHORT).show();
            onTabSelected(mActionBar.getSelectedTab(), null);
    }

	 /**
	  * Confirms deletion of the checked ids, worded by count: 1 gives "1 " plus the singular
	  * string, and 3 gives "3 " plus the plural one. With no ids it only shows a toast. The
	  * deletion itself runs in deleteMultivideos after OK.
	  */
	 private void deleteMultiItems(final ArrayList<Long> arrVideoIds)
	    {
	        if (arrVideoIds != null) {
	            int nCount = arrVideoIds.size();

	            if (nCount == 0) {
	                Toast.makeText(this, getString(R.string.videos_no_selected), Toast.LENGTH_SHORT).show();
	            }

	            if (nCount > 0) {
	            	String str = null;
	            	if (nCount > 1) {
	            		str = nCount + " " + getString(R.string.video_items_deleted);
	            	} else {
	            		str = nCount + " " + getString(R.string.video_item_deleted);
	            	}
	                new AlertDialog.Builder(this)
	                .setTitle(R.string.delete_item)
	                .setMessage(str)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichbutton) {
	                    	deleteMultivideos(arrVideoIds);

	                    }
	                })
	                .setNegativeButton(android.R.string.cancel, null)
	                .show();
	            }

                // Runs right after the dialog is shown, not after the user answers, and refreshes
                // the action items and share intent for the current selection.
                shareMultiItems(mAdapter.getCheckedVideoItems());
            }
	    }
	 
	 /**
	  * Deletes on a DeleteItems task, passing this activity, which implements TaskCallBack; its
	  * taskCallback reloads the tab and clears both the checked ids and muriList.
	  */
	 protected void deleteMultivideos(ArrayList<Long> arrVideoIds) {
            DeleteItems deletetask = new DeleteItems(getContentResolver(),this);
            deletetask.execute(arrVideoIds);
	}
	 /**
	  * Copies the row's _ID, DATA path and TITLE into the rename fields, then shows an edit dialog
	  * prefilled with the title. The text is selected, so typing replaces it, and the keyboard is
	  * forced visible.
	  */
	 public void renameVideo(final Activity activity,final Cursor cursor){

		mCurrentVideoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
		mCurrentVideoData = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
		mCurrentVideoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
		 mRenameId = Long.parseLong(mCurrentVideoId);
		 mOriginalName = mCurrentVideoName;
		 mRenameData = mCurrentVideoData;
		mActivity = activity;
      LayoutInflater factory = LayoutInflater.from(activity);
	final View rename_layout = factory.inflate(R.layout.video_rename, null);
	ev = (EditText)rename_layout.findViewById(R.id.edittext);
	// The text is set before the watcher is attached. The watcher reads the dialog field, which at
	// this point is still null or holds an older dialog, so attaching it first would act on the
	// wrong dialog.
	ev.setText(mOriginalName);
	ev.selectAll();
	ev.addTextChangedListener(mTextWatcher);
	
     builder = new AlertDialog.Builder(activity);
	builder.setTitle(R.string.rename_file)
	.setMessage(activity.getString(R.string.rename_file_message))
	.setView(rename_layout)
	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	
			public void onClick(DialogInterface dialog, int whichbutton) {
				renameItem(mActivity, mRenameId, mOriginalName, mRenameData);
		}
	})
	.setNegativeButton(android.R.string.cancel, null);

	// The dialog is created before it is shown, so mTextWatcher can reach its OK button.
	// setSoftInputMode is applied to the window after show.
	dialog=builder.create();
	dialog.show();

    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	
	/**
	 * The parameters shadow the fields of the same names; the new name is read from ev. A blank
	 * original title returns silently, a blank new name shows a toast, and an unchanged name
	 * reports success without touching the file.
	 */
	protected void renameItem(Activity a,Long mRenameId,String mOriginalName,String mRenameData){
		String name = ev.getText().toString();

		if(mOriginalName.trim().length()== 0) {
			return;
		}

		if(name.trim().length()== 0){
			Toast.makeText(mActivity, mActivity.getString(R.string.video_rename_not_null), Toast.LENGTH_SHORT).show();

		} else if(name.equals(mOriginalName)) {
			Toast.makeText(mActivity, mActivity.getString(R.string.video_rename_success) + " " +name, Toast.LENGTH_SHORT).show();

		} else {

			File fromFile = new File(mRenameData);
			// The old extension is always kept: for "/sdcard/Movies/clip.mp4" and typed "trip",
			// toname is "trip.mp4" and toPath is "/sdcard/Movies/trip.mp4".
			String toname = name + getExtension(mRenameData);

			String toPath = fromFile.getParent() + "/" + toname;

			if (toPath != null && toPath.length() > 0) {
				// Name validity is checked only here, after the blank and unchanged cases are
				// handled.
				if(!VideoUtils.isValidFilename(name)) {
					Toast.makeText(mActivity, mActivity.getString(R.string.video_rename_invalid), Toast.LENGTH_SHORT).show();
					return;
				}
				File file = new File(toPath);
				if(file.exists()){
                			Toast.makeText(mActivity, mActivity.getString(R.string.video_rename_exist) + " " +name, Toast.LENGTH_SHORT).show();
				} else {
			ContentResolver resolver = mActivity.getContentResolver();        
			ContentValues values = new ContentValues(1); 
			// The file is renamed on disk first, and TITLE, DATA and DISPLAY_NAME are updated for
			// the row's _ID only if that succeeds. A failed rename leaves the database as it was
			// and shows the failure toast.
			if (fromFile.renameTo(new File(toPath))){
				values.put(MediaStore.Video.Media.TITLE, name);
				values.put(MediaStore.Video.Media.DATA, toPath);
				values.put(MediaStore.Video.Media.DISPLAY_NAME, toname);
				resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values,MediaStore.Video.Media._ID + "=?",
						new String[] { Long.valueOf(mRenameId).toString() });
				resolver.notifyChange(Uri.parse("content://media"), null);
				Toast.makeText(mActivity, mActivity.getString(R.string.video_rename_success) + " " +name, Toast.LENGTH_SHORT).show();
				onTabSelected(mActionBar.getSelectedTab(), null);
			}
			else {
				Toast.makeText(mActivity, mActivity.getString(R.string.video_rename_failed), Toast.LENGTH_SHORT).show();				
			}
			
			}
		}
		}
	}
    /**
     * Returns the file name's text from the last "." onward, including the dot; for example ".mp4"
     * for "clip.mp4". A file name without a dot gives "".
     */
    private static String getExtension(final String name) {
           int dot = name.lastIndexOf(".");
           // Comparing with the last '/' ignores dots in folder names: in "/a.b/clip" the dot is
           // at index 2 and the slash at index 4, so the result is "".
           return dot > name.lastIndexOf("/") ? name.substring(dot) : "";
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Feature flags are initialised before the theme checks and before
        // initVideoFeatureFromXML, which run after it.
        VideoFeature.init(this);

		if (VideoUtils.isThemeZTELight())
		{
			mZTELight = true;
		}
		else if (UtilThemeZte.supportZTETheme(this))
		{
			int curTheme = UtilThemeZte.getCurrentSystemTheme();
			// setTheme must come before setContentView, because views created afterwards take the
			// theme that is active then.
			setTheme(curTheme);
		}
		else
		{
			setTheme(android.R.style.Theme_DeviceDefault);

		}

		setContentView(R.layout.main);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		VideoUtils.initVideoFeatureFromXML(this, mZTELight);

		// init needs the list view from setContentView, and it assigns mActionBar, which the last
		// lines of onCreate use.
		init();

		SharedPreferences pref = getSharedPreferences("video_settings", Context.MODE_PRIVATE);
		if(pref  != null) {
			// The saved sort type is applied before any cursor is built; the first real cursor
			// comes from onResume through onTabSelected.
			sortType = pref.getInt ("sort_type", SORT_BY_TIME);
		}
		VideoUtils.setCursorOrder(sortType);

		hasHardMenuKey = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();

		mVideoListFragment = new VideoListFragment();
		mVideoThumbNailFragment = new VideoThumbnailFragment();
		// Inflated with the action bar's themed context, so the title text matches the bar's
		// styling.
		mActionBarCustom = LayoutInflater.from(mActionBar.getThemedContext()).inflate(R.layout.action_bar_text, null);
		mTitleBar = (TextView) mActionBarCustom.findViewById(R.id.titletext);
		mActionBar.setCustomView(mActionBarCustom);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// setContentView triggers this callback, so no_video_view is available as soon as the
		// layout is set.
		no_video_view = findViewById(R.id.novideos);
	}

	public void setListener(Listener fragment) {
		mSelectFragmentListerner = fragment;
	}

	public boolean SearchRequeste() {
		return onSearchRequested();
	}

	/** Hides the action items while a fragment's action mode is up. */
	public void hideOptionMenu() {
		if (search_item != null) {
			search_item.setVisible(false);
			menu_item.setVisible(false);
			sort_item_time.setVisible(false);
			sort_item_name.setVisible(false);
		}
	}

	public void displayOptionMenu() {
		if (search_item != null) {
			updateMenu();
		}
	}

	/**
	 * Toggles the URI for videoID in muriList: it is added when absent and removed when present.
	 * Calling it twice for the same id leaves the list unchanged, so callers clear muriList before
	 * a fresh selection. The cursor's DATA column is read, but the result is not used.
	 */
	public void setUriList(final Cursor c, final long videoID){
		c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
		final Uri muri = ContentUris.withAppendedId(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoID);
			boolean Drm = false;
			if (!Drm) {
				if (muriList.contains(muri)) {
					muriList.remove(muri);
				} else {
					muriList.add(muri);
				}
			}
	}

	public void init() {

      final ListView lv = getListView();
        lv.setOnCreateContextMenuListener(this);
        lv.setTextFilterEnabled(true);
        // A long press in normal mode checks the pressed video, switches to delete display mode
        // and starts selection with only that video's URI. startActionModeFromMenu is false, so
        // share and delete appear enabled. Returning true consumes the press.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	boolean result = false;
            	if (mAdapter.getDisplayMode() == VideoUtils.DISPLAY_MODE_NORMAL) {
	            	VideoListAdapter.ViewHolder vhh =(VideoListAdapter.ViewHolder)view.getTag();
	        		// add the video item into the list
	        		Long videoid = (Long) vhh.VideoIcon.getTag();
	        		mAdapter.CheckVideoItem(videoid);
					mAdapter.setDisplayMode(VideoUtils.DISPLAY_MODE_DELETE);
					startActionModeFromMenu = false;
					muriList.clear();
					setUriList(mCurrentCursor,videoid);
					startActionMode();
					result = true;
            	}

                return result;
            }
        });

        FrameLayout headerContainer = new FrameLayout(this);
        mSearchHeaderView = LayoutInflater.from(this).inflate(R.layout.search_header, null);
        headerContainer.addView(mSearchHeaderView);
        // The search header sits at list position 0 as a non-selectable header, which is why
        // onListItemClick subtracts 1 from the position before moving the cursor.
        getListView().addHeaderView(headerContainer, null, false);
        if (mSearchHeaderView != null) {
	        mSearchHeaderView.setVisibility(View.GONE);
        }

         // Listens for storage mount, unmount, eject, checking and bad removal, and for media
         // scanner events when the feature flag is on. onDestroy unregisters this receiver.
         IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
   	filter.addAction(Intent.ACTION_MEDIA_EJECT);
	filter.addAction(Intent.ACTION_MEDIA_CHECKING);
	
	
	if(VideoFeature.GetFeature("DEMAND_1.9"))
	 {
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
	 }

	 // Media broadcasts carry file: URIs, and a filter that names no data scheme would not match
	 // them.
	 filter.addDataScheme("file");
        registerReceiver(mMountReceiver, filter);

		// mCurrentCursor is still null here; the adapter gets its real cursor later through
		// changeCursor. TITLE, DURATION and SIZE are bound to the three row text views in that
		// order.
		mAdapter = new VideoListAdapter(
								getBaseContext(),
								this,
								VideoUtils.DISPLAY_MODE_NORMAL,
								R.layout.video_list_item,
								mCurrentCursor,
								new String[] {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE},
								new int[] {R.id.video_title, R.id.video_duration, R.id.video_size});
		setListAdapter(mAdapter);
		mAdapter.setCheckListener(mCheckListener);
        mAdapter.setCheckboxListener(mCheckboxListener);

		mActionBar = getActionBar();
	     mActionBar.setDisplayOptions(0x00000012);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);
		    mActionBar.setDisplayShowHomeEnabled(false);

		// A missing preference gives 0, the all-videos tab.
		activeTab = VideoUtils.getIntPref(this, "activevideotab", 0);
		mAllTab = mActionBar.newTab();
		mRecentlyTab = mActionBar.newTab();
		  mCameraTab = mActionBar.newTab(); 

		mAllTab.setText(getString(R.string.all_videos));
		mRecentlyTab.setText(getString(R.string.recently_add));
		mCameraTab.setText(getString(R.string.Camera_videos));

		mAllTab.setTabListener(this);
		// Adding the first tab can select it and call onTabSelected before muriList exists. The
		// muriList null check there makes that early call return without building a cursor.
		mActionBar.addTab(mAllTab);

		mRecentlyTab.setTabListener(this);
		mActionBar.addTab(mRecentlyTab);

		  mCameraTab.setTabListener(this);
		  mActionBar.addTab(mCameraTab); 

		// Created last, after the tabs, so onTabSelected only runs fully once setup is complete.
		muriList = new ArrayList<Uri>();
		muriList.clear();
	}

    /**
     * Shows the one sort item that matches sortType and applies the order to VideoUtils, but only
     * when the cursor has rows. With a null or empty cursor both sort items are hidden and the
     * order is not applied.
     */
    public void setSortOrder() {


		if (mCurrentCursor!=null && mCurrentCursor.getCount() > 0) {
			VideoUtils.setCursorOrder(sortType);
			if (sortType == SORT_BY_TIME){
	    		if(sort_item_time!=null&&sort_item_name!=null)
	    		{
	    		sort_item_time.setVisible(true);
	    		sort_item_name.setVisible(false);
	    		}
	    	}else if (sortType == SORT_BY_NAME){
	    		if(sort_item_time!=null&&sort_item_name!=null)
	    		{
	    		sort_item_time.setVisible(false);
	    		sort_item_name.setVisible(true);
	    		}
	    	}

		} else { // has no item
			 if(sort_item_time!=null&&sort_item_name!=null)
			 {
             Log.d(TAG, "set sort invisible setSortOrder()");
			 sort_item_time.setVisible(false);
			 sort_item_name.setVisible(false);
			 }
		}
    }

    /**
     * Closes and rebuilds mCurrentCursor for mCurrentTab and saves the tab index (0, 1 or 2). If
     * mCurrentTab matches none of the three, for example while it is still null, the adapter
     * receives a null cursor.
     */
    public void updateCursor() {
    	Log.e(TAG, "updateCursor");
    	if(mCurrentCursor!=null)
        {
		 mCurrentCursor.close();
		 mCurrentCursor = null;
	       }
	if (mAllTab == mCurrentTab) {
		mCurrentCursor = VideoUtils.MakeAllCursor(this);
		VideoUtils.setIntPref(this, "activevideotab", 0);
	} else if (mRecentlyTab == mCurrentTab) {
		mCurrentCursor = VideoUtils.MakeRecentlyCursor(this);
		VideoUtils.setIntPref(this, "activevideotab", 1);
    } else if(mCameraTab == mCurrentTab) {
		mCurrentCursor = VideoUtils.MakeCameraCursor(this);
		VideoUtils.setIntPref(this, "activevideotab", 2);
	}


	if (mCurrentCursor == null || mCurrentCursor.getCount() == 0) {
		Log.e(TAG, "mCurrentCursor == 0!!!");
            }
	      mAdapter.changeCursor(mCurrentCursor);
    }
    /**
     * Single-choice dialog with the current sortType preselected. A pick applies the order through
     * setSortOrder and then re-queries through updateCursor; the order is set before the re-query,
     * so the new cursor is already sorted.
     */
    public void sortDialog(){

        Log.e(TAG, "sortDialog sortType " + sortType);
      	String[] sortItems = new String[] {getString(R.string.sort_time),getString(R.string.sort_name)};
		Dialog alertDialog = new AlertDialog.Builder(this).
			    setTitle(R.string.sort).
			    setSingleChoiceItems(sortItems, this.sortType,new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
						VideoBrowserActivity.this.sortType = which;
						setSortOrder();
						updateCursor();
			        }
			    }).
			    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        }
			    }).
			    create();
			alertDialog.show();

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.e(TAG, "onListItemClick ");

		if (Features.isButtonVibrator()) {
			VibratorEffect.getInstance(getApplicationContext()).OnVibator();
		}

		mCurrentCursor.moveToPosition(position - 1);

		if (mAdapter.getDisplayMode() == VideoUtils.DISPLAY_MODE_NORMAL)
		{
			VideoUtils.playVideo(this, mCurrentCursor);
		}
		else
		{
			setUriList(mCurrentCursor,id);
			final TextView view = (TextView) v.findViewById(R.id.video_duration);
			final TextView view1 = (TextView) v.findViewById(R.id.video_size);


        // change the icon to check
        VideoListAdapter.ViewHolder vhh =(VideoListAdapter.ViewHolder)v.getTag();
		Long videoid = (Long) vhh.VideoIcon.getTag();
		
		Log.e(TAG, ".mCheckListener  videoID = " + videoid);
		
		if(mAdapter.getCheckedVideoItems().contains(id))
        {
            mAdapter.getCheckedVideoItems().remove(Long.valueOf(id));
		}	
         else
         {
		 mAdapter.getCheckedVideoItems().add(Long.valueOf(id));
         }
		mAdapter.RefreshImage(vhh);


           int num = mAdapter.getCheckListSize();
		  String c = getResources().getString(R.string.selectcount);
		  String d = String.format(c, num);
		  mSelectMenuButton.setText(d);

	      // When every row is checked, for example 5 of 5, the control shows the selected icon and
	      // the cancel label for clearing the selection. Otherwise it offers select all.
	      if(num > 0){
				if(num == mCurrentCursor.getCount())
				{
				   mselectImage.setImageBitmap(markallselButtonBmp);
				   mselectText.setText(R.string.cancel);
				}else
				{
				   mselectImage.setImageBitmap(markallButtonBmp);
				   mselectText.setText(R.string.select_all);
				}
		    }else
		    {
			    if(actionMode != null)
                {
                }
            
			   mselectImage.setImageBitmap(markallButtonBmp);
			   mselectText.setText(R.string.select_all);
		    }

		shareMultiItems(mAdapter.getCheckedVideoItems());
		}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Log.e(TAG, "onCreateOptionsMenu");

        super.onCreateOptionsMenu(menu);

        if ( VideoUtils.VIDEO_FEATURE_TD_DIFF ){
            menu.add(0, MENU_ID_SELECT_ITEM, 0, R.string.select_item);
            menu.add(0, MENU_ID_HISTORY_ITEM, 0, R.string.video_history_item);	
            menu.add(0, MENU_ID_SETTINGS_ITEM, 0, R.string.settings_item);	
		}

		getMenuInflater().inflate(R.menu.action_bar_time, menu);

		sort_item_time = menu.findItem(R.id.action_sort_time);
		mSortItem = sort_item_time;
        Videomenu.bindActionMenuItem(this, sort_item_time, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(sort_item_time);
            }
        }, R.string.sort, R.drawable.ic_sort);

		sort_item_name = menu.findItem(R.id.action_sort_name);
        Videomenu.bindActionMenuItem(this, sort_item_name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(sort_item_name);
            }
        }, R.string.sort, R.drawable.ic_sort);


		search_item = menu.findItem(R.id.action_menu_search);

		Videomenu.bindActionMenuItem(this, search_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(search_item);
            }
        }, R.string.search_memu, R.drawable.ic_menu_search_holo_dark);

		if (VideoFeature.GetFeature("DEMAND_1.9")) {
			search_item.setVisible(true);
		} else {
			search_item.setVisible(false);
		}

		menu_item = menu.findItem(R.id.action_menu);

		Videomenu.bindActionMenuItem(this, menu_item,  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(menu_item);
			}
		}, R.string.menu, R.drawable.ic_menu);

		menu_item.setVisible(false);
		// The overflow-style menu item appears only on devices without a hardware menu key and
		// without VIDEO_FEATURE_TD_DIFF.
		if (!hasHardMenuKey && !VideoUtils.VIDEO_FEATURE_TD_DIFF)
		{
			menu_item.setVisible(true);
		}


        if (mCurrentCursor!=null && mCurrentCursor.getCount() > 0) {
			if (sortType == SORT_BY_TIME){
				sort_item_time.setVisible(true);
				sort_item_name.setVisible(false);
			}else if (sortType == SORT_BY_NAME){
				sort_item_time.setVisible(false);
				sort_item_name.setVisible(true);
			}
		} else {
            Log.d(TAG, "set sort invisible onCreateOptionsMenu ");
			sort_item_time.setVisible(false);
			sort_item_name.setVisible(false);
		}

		return true;
	}

    /**
     * Returns false only when a DRM agent handles the video's path and its TRANSFER rights are not
     * valid. If the path lookup throws CursorWindowAllocationException, the video counts as
     * shareable.
     */
    protected boolean canShare(final long id) {
        boolean result = true;
        final Context mContext = getApplicationContext();
		final Uri mUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        //check drm permission, if the path can't be looked up, just return true
        final String verifyPath;
        try{
        	verifyPath = ZteDrm.getVerifyPath(mContext, mUri);
        }catch(CursorWindowAllocationException cwae){
            Log.e(TAG, "catched CursorWindowAllocationException...");
            return result;
        }
    	if (drmClient == null) {
    		drmClient = new DrmManagerClient(mContext);
    	}
    	final String mimetype = "video/3gp";
    	if (drmClient != null && drmClient.canHandle(verifyPath, mimetype)) {
    		final int verifyRightsResult = drmClient.checkRightsStatus(verifyPath, DrmStore.Action.TRANSFER);
    		if (verifyRightsResult != DrmStore.RightsStatus.RIGHTS_VALID) {
    			result = false;
    		}
    	}
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		if (mAdapter.getDisplayMode() != VideoUtils.DISPLAY_MODE_DELETE)
		{

			muriList.clear();
			if (null == mCurrentCursor || 0 == mCurrentCursor.getCount()) {
				menu.getItem(0).setEnabled(false);
			}
			else {
				menu.getItem(0).setEnabled(true);
			}
			result = true;
		}

		return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;

		if (Features.isButtonVibrator()) {
			VibratorEffect.getInstance(getApplicationContext()).OnVibator();
		}

        switch (item.getItemId()) {
        case android.R.id.home:
            if (mSearchMode) {
                setSearchMode(false);
				return result;
			}
            break;

        case MENU_ID_SELECT_ITEM:
            if (mAdapter.getDisplayMode() == VideoUtils.DISPLAY_MODE_NORMAL)
            {
				mAdapter.setDisplayMode(VideoUtils.DISPLAY_MODE_DELETE);
				startActionModeFromMenu = true;
				startActionMode();
			}
            break;
        case MENU_ID_HISTORY_ITEM: {
            Log.d(TAG, "call history");
            VideoUtils.openHistoryItems( this );
            break;
        }
        case MENU_ID_SETTINGS_ITEM: {
                Log.d(TAG, "video settings");
                VideoUtils.openVideoSettingPage( this );
            break;
        }
        case R.id.action_sort_time:
        case R.id.action_sort_name:
            sortDialog();
            break;

		case R.id.action_menu:
			showPopMenu(item.getActionView());
            break;
		case R.id.action_menu_search:
			SearchRequeste();
			break;

        default:
            break;
        }

        result = super.onOptionsItemSelected(item);
        return result;
    }

    /** The menu action: here it starts selection mode; a subclass shows its own menu at the view. */
    protected void showPopMenu(View view) {
        if (mAdapter.getDisplayMode() == VideoUtils.DISPLAY_MODE_NORMAL&&mCurrentCursor!=null)
        {
            mAdapter.setDisplayMode(VideoUtils.DISPLAY_MODE_DELETE);
            startActionModeFromMenu = false;
            muriList.clear();
            startActionMode();
        }
    }

    @Override
    public boolean onSearchRequested() {
        Log.e(TAG,"onSearchRequested");
        if( !VideoFeature.GetFeature("DEMAND_1.9")) {
        		Log.e(TAG, "Not DEMAND_1.9, so shild onSearchRequested()");
        	} else {
        		
        		// Build the search view and show it in the action bar.
		View customSearchView = LayoutInflater.from(mActionBar.getThemedContext()).inflate(
			R.layout.custom_action_bar, null);
		mSearchView = (SearchView) customSearchView.findViewById(R.id.search_view);

		mSearchView.setIconifiedByDefault(true);
		mSearchView.setQueryHint(getString(R.string.search_video));
		mSearchView.setOnQueryTextListener(this);		
		mSearchView.setOnCloseListener(this);
		mSearchView.setQuery(mQueryString,false);
		int searchViewWidthpx = getResources().getDimensionPixelSize(R.dimen.search_view_width);
		if (searchViewWidthpx == 0) {
			searchViewWidthpx = ActionBar.LayoutParams.MATCH_PARENT;
		}

		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(searchViewWidthpx, ActionBar.LayoutParams.WRAP_CONTENT);	
		mActionBar.setCustomView(customSearchView, lp);			
		setSearchMode(true);
        	}
        return true;		                
    }
    
     /**
      * Setting false again does nothing. Setting true again skips the switch and only refocuses
      * and raises the keyboard. A real change stores the flag before update() reads it, then
      * updates the menu and adapter, and on leaving clears the query and header.
      */
     public void setSearchMode(boolean flag) {
    	if (mSearchMode == flag) {
    		if (!flag) return;
    	} else {
    		mSearchMode = flag;  
    		update();	
    		updateMenu();
		mAdapter.SetSearchMode(flag);
    		if (mSearchView == null) return;
    		if (mSearchMode) {
    			setFocusOnSearchView();
    		} else {
    			mSearchView.setQuery(null,false);
    			mSearchHeaderView.setVisibility(View.GONE);    		   			
    			// The search view's own clearing has put a search cursor in the list: reload the tab.
    			onTabSelected(mActionBar.getSelectedTab(), null);
    		}
    	}
     	if (mSearchMode && mSearchView != null) {
     		if (!mSearchView.hasFocus()) {
     			mSearchView.requestFocus();
     		}
     		showInputMethod(mSearchView.findFocus());		
    	} 
    }  
    
    /**
     * Needs mSearchView to exist; setSearchMode switches modes only after onSearchRequested has
     * built it. Entering search drops tab navigation; leaving restores the tabs and reselects
     * mCurrentTab.
     */
    private void update() {
    	if (mSearchMode) {
    	 	setFocusOnSearchView();
    	 	mSearchView.onActionViewExpanded();
           if (mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
        	   	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
           }
    	} else {
    		if (mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
    			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    			mActionBar.selectTab(mCurrentTab); 
    		}
    		mActionBar.setTitle(null);    
    		mSearchView.onActionViewCollapsed();	    		
    	}    	   	
    	updateDisplayOptions();
    }
    
    
	private void updateDisplayOptions() {
		// The same 0x1E mask is used to read and to write, so only that subset of flags is
		// compared and changed, and bits outside it keep their values.
		int prevFlags = mActionBar.getDisplayOptions() & 0x1E;
		int newFlags = ActionBar.DISPLAY_SHOW_TITLE;
		if (mSearchMode) {
			newFlags |= ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM;
		} 
		
		mActionBar.setHomeButtonEnabled(mSearchMode);					
	
		if (prevFlags != newFlags) {
			mActionBar.setDisplayOptions(newFlags, 0x1E);
		}	
	}

	/**
	 * Uses the four menu fields without null checks, so it relies on onCreateOptionsMenu having
	 * run. Search mode hides all four items; otherwise sort and search visibility follow the
	 * cursor and the feature flag. With VIDEO_FEATURE_TD_DIFF, orientation is locked while
	 * searching and released after.
	 */
	private void updateMenu(){
		if (mSearchMode) {
			search_item.setVisible(false);
			menu_item.setVisible(false);
			sort_item_time.setVisible(false);
			sort_item_name.setVisible(false);
		} else {
			if (mCurrentCursor!=null && mCurrentCursor.getCount() > 0) {
				if (sortType == SORT_BY_TIME){
					sort_item_time.setVisible(true);
					sort_item_name.setVisible(false);
				}else if (sortType == SORT_BY_NAME){
					sort_item_time.setVisible(false);
					sort_item_name.setVisible(true);
				}
			} else {
                Log.d(TAG, "set sort invisible updateMenu ");
				sort_item_time.setVisible(false);
				sort_item_name.setVisible(false);
			}
						
			if (VideoFeature.GetFeature("DEMAND_1.9")) {
				search_item.setVisible(true);
			} else {
				search_item.setVisible(false);
			}
						
			if (!hasHardMenuKey && !VideoUtils.VIDEO_FEATURE_TD_DIFF)
			{
				menu_item.setVisible(true);
			}		
		}

		if( VideoUtils.VIDEO_FEATURE_TD_DIFF ) {
			setRequestedOrientation( mSearchMode ? VideoUtils.getScreenOrientation(this) : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ); 
		}
	}


	@Override
	public boolean onClose() {
		Log.e(TAG, "onClose");
		setSearchMode(false);
		return false;
	}		
		
	private void showInputMethod(View view) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                                imm.showSoftInput(view, 0);
                    }
        }
	
	@Override
	public boolean onQueryTextChange(String newText) {
			Log.e(TAG,"onQueryTextChange");
			if(!newText.equals(mQueryString)){
				mQueryString = newText;
				if (mCurrentCursor != null) {
					mCurrentCursor.close();
					mCurrentCursor = null;
				}
				mCurrentCursor = VideoUtils.MakeSearchCursor(this, mQueryString);
				mAdapter.changeCursor(mCurrentCursor);
				// No data return 
				if ((mCurrentCursor == null) 
					|| (mCurrentCursor.getCount() <= 0)) {
					mSearchHeaderView.setVisibility(View.VISIBLE);
					((TextView)(mSearchHeaderView.findViewById(R.id.totalVideosText))).
							setText(R.string.search_empty);
					
				} else {
					mSearchHeaderView.setVisibility(View.GONE);
					mAdapter.setQueryString(mQueryString);
				}

				return true;
			}
			return false;
	}
	
	
	@Override
	public boolean onQueryTextSubmit(String query) {

		if(mSearchView != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) 
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			mSearchView.clearFocus();
		}
		return true;
	}


        public void clearFocusOnSearchView() {
        	if (mSearchMode && mSearchView != null) {
        		mSearchView.clearFocus();
        	}
        }
        
    /**
     * Uses mSearchView without a null check, so callers must have built it.
     */
    private void setFocusOnSearchView() {
        	mSearchView.requestFocus();
		mSearchView.setIconified(false);
        }		
        
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Log.i(TAG, "KEYCODE_BACK");
			if (mSearchMode) {
				Log.i(TAG, "KEYCODE_BACK, isSearchMode");
				// Leaving search reloads the selected tab, because the list still holds the
				// search cursor.
				setSearchMode(false);
			}
			else {
				super.onBackPressed();
			}
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
			Log.i(TAG, "KEYCODE_MENU");
			if( VideoUtils.VIDEO_FEATURE_TD_DIFF ) {
				result = false;
			} else {
				if (mAdapter.getDisplayMode() == VideoUtils.DISPLAY_MODE_NORMAL&&!mSearchMode&& mCurrentCursor!=null && mCurrentCursor.getCount() > 0)
	            {
					mAdapter.setDisplayMode(VideoUtils.DISPLAY_MODE_DELETE);
					startActionModeFromMenu = false;
					muriList.clear();
					startActionMode();
	            }
			}
		}

		else{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected  void  onStop(){
		Log.e(TAG, "onStop!!!");
		SharedPreferences sp = getSharedPreferences("video_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(editor != null) {
			editor.remove("sort_type");
			editor.putInt("sort_type",sortType);
			editor.commit();
		}

		super.onStop();

	}

	@Override
	protected void  onDestroy(){
		if(mCurrentCursor!=null)
        {
		 mCurrentCursor.close();
		 mCurrentCursor = null;
	       }
		unregisterReceiver(mMountReceiver);

		if( VideoUtils.VIDEO_FEATURE_TD_DIFF ) {
			boolean clearhistory = VideoSettingConfig.getClearHistorySetting(this);
            VideoUtils.clearHistoryItems(clearhistory, this);
		}

		super.onDestroy();
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {

		if(mCurrentCursor!=null)
        {
		 mCurrentCursor.close();
		 mCurrentCursor = null;
	       }
		if (mRecentlyTab == null && activeTab != 0)
		{
			Log.e(TAG, "onTabSelected mRecentlyTab return");
			return;
		}
        // True only during init, when the first addTab selects a tab before muriList is created.
        if (muriList == null)
		{
			Log.e(TAG, "onTabSelected muriList return");
			return;
		}
				Log.e(TAG, "onTabSelected enter");
		// Search mode has no tabs: a reload shows the results for the current query.
		if (mSearchMode) {
			mCurrentCursor = VideoUtils.MakeSearchCursor(this, mQueryString);
			mAdapter.changeCursor(mCurrentCursor);
			mSearchHeaderView.setVisibility(mCurrentCursor == null || mCurrentCursor.getCount() <= 0 ? View.VISIBLE : View.GONE);
			return;
		}
		mCurrentTab = tab;

		if (mAllTab == tab) {
			mCurrentCursor = VideoUtils.MakeAllCursor(this);
			VideoUtils.setIntPref(this, "activevideotab", 0);
		} else if (mRecentlyTab == tab) {
			mCurrentCursor = VideoUtils.MakeRecentlyCursor(this);
			VideoUtils.setIntPref(this, "activevideotab", 1);
        } else if(mCameraTab == tab) {

			mCurrentCursor = VideoUtils.MakeCameraCursor(this);
			VideoUtils.setIntPref(this, "activevideotab", 2);
		}

		if (mCurrentCursor != null) {
			mCurrentCursor.getCount();
		}
	   	mAdapter.changeCursor(mCurrentCursor);
		loadIcon(tab);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

	}

/**
 * Despite the name, this only refreshes selection mode: it sets the visibility of the share and
 * delete items and their copies, and gives the share provider an intent. Any id failing canShare
 * hides share. For example, with 3 ids and one locked, share is hidden, its copy shown, and delete
 * shown. It uses the action-mode items without null checks, so onCreateActionMode must have run.
 */
private void shareMultiItems(final ArrayList<Long> arrVideoIds) 
    {
        if (arrVideoIds != null) {

            Intent intent = new Intent();
            int nCount = arrVideoIds.size();
            boolean forShare = true;
            for(int i=0;i< nCount;i++)
            {
            	 if (!canShare(arrVideoIds.get(i))) {
            		 forShare = false;
            	 }
			}

            if (nCount == 0) {
                intent.setType("");
                intent.putExtra(Intent.EXTRA_STREAM, "");
				share_item.setVisible(false);
				delete_item.setVisible(false);
            }

            // With a selection but an empty muriList, share stays hidden while delete is still
            // offered.
            if (nCount > 0) {
				if (muriList != null && muriList.size() >= 1) {
					share_item.setVisible(forShare);
					if (forShare)
                    {
	                    intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("video/*");
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, muriList);
                    }
				}
                else
                {
					share_item.setVisible(false);
				}      
				delete_item.setVisible(true);
            }

            // put the result to share menu.
			delete_item_copy.setVisible(!delete_item.isVisible());
			share_item_copy.setVisible(!share_item.isVisible());

			// The provider receives the intent even when it carries no action, which is the case
			// when nothing is shareable.
			if (provider != null)
				provider.setShareIntent(intent);
            updateListView();
        }
    }

	/**
	 * Opens a chooser with ACTION_SEND_MULTIPLE for every URI in muriList. It does nothing when no
	 * id is checked or muriList is empty.
	 */
	private void shareMultiItemVideos(final ArrayList<Long> arrVideoIds) 
    {
        if (arrVideoIds != null) {

            Intent intent = new Intent();
            int nCount = arrVideoIds.size();
            if (nCount > 0) {
				if (muriList != null && muriList.size() >= 1) {
                    
	                intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("video/*");
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, muriList);

					String title = getResources().getString(R.string.share);
					startActivity(Intent.createChooser(intent, title)); 
				}
            }
        }
    }

	
    /**
     * Builds a cursor for the given tab without keeping it; it is closed again.
     */
    private void loadIcon(Tab tab) {
    	Log.e(TAG, "loadIcon");
		Cursor cursor = null;
		if (mAllTab == tab) {
			cursor = VideoUtils.MakeAllCursor(this);
        } else if (mRecentlyTab == tab) {
			cursor = VideoUtils.MakeRecentlyCursor(this);
        } else if(mCameraTab == tab) {
			cursor = VideoUtils.MakeCameraCursor(this);
		}
		if (cursor != null) {
			cursor.close();
		}
    }
    
    private void updateListView() {
        if (mAdapter != null) {
        	Log.e(TAG,"Start to update Listview.");
            mAdapter.notifyDataSetChanged();
        }
    }

	@Override
	protected void onStart() {
		Log.e(TAG," onStart");
		super.onStart();

	}

    @Override
    protected void onResume()
    {
    	Log.e(TAG," onResume");
        super.onResume();
		if (!mSearchMode)
		{
			activeTab = VideoUtils.getIntPref(this, "activevideotab", 0);
			switch (activeTab) {
			case 0:
				Log.e(TAG,"onResume selectTab mAllTab");
				mActionBar.selectTab(mAllTab);
				mCurrentTab = mAllTab;
				break;
			case 1:
				Log.e(TAG,"onResume selectTab mRecentlyTab");
				mActionBar.selectTab(mRecentlyTab);
				mCurrentTab = mRecentlyTab;
				break;
		        case 2:
				Log.e(TAG,"onResume selectTab mCameraTab");
				mActionBar.selectTab(mCameraTab);
				mCurrentTab = mCameraTab;
				break;	
			default:
				Log.e(TAG,"onResume selectTab TAB_All");
				mActionBar.selectTab(mAllTab);
				mCurrentTab = mAllTab;
				break;
			}				
			onTabSelected(mActionBar.getSelectedTab(), null);
		}	
    }

	@Override
    public void onPause() {
		Log.e(TAG, ".onPause()");
		isShow = false;
		if(toast != null)
		{
			toast.cancel();
			Log.e(TAG, "onPause() toast.cancel() ");
		}
		if(mPopupMenu!=null)
		{
			mPopupMenu.dismiss();
		}
        super.onPause();
    }
	
     /**
      * Expects the tab to have a custom view containing R.id.actiontab.
      */
     private static void setActionBarText(Activity act,Tab tab,int text) {
		 TextView teV = (TextView)tab.getCustomView().findViewById(R.id.actiontab);
		 teV.setText(text);
     }

    /**
     * Acts only when Features.getSdcardPath returns a path. Bad removal finishes the activity,
     * scanner start and finish manage the scan toast, and every other action reloads the selected
     * tab.
     */
    private BroadcastReceiver mMountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StorageManager storageManager =
                        (StorageManager)getSystemService(Context.STORAGE_SERVICE);
                final String SdCardPath = Features.getSdcardPath(context);
                // A new Timer is made for each broadcast received.
                Timer timer = new Timer();
                if(SdCardPath != null)
                {
                    storageManager.getVolumeState(SdCardPath);
                    String action = intent.getAction();
                    if(action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL))
                    {
                        VideoBrowserActivity.this.finish();
                    }
                    else if(action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
                    {
                        Log.e(TAG, "ACTION_MEDIA_SCANNER_STARTED");
                        
                        if(toast != null)
                        {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, R.string.sd_scanning, Toast.LENGTH_LONG);

                        isShow = true;
                        TimerTask task = new TimerTask(){
                            public void run(){
                                while(isShow)
                                toast.show();
                            }
                        };
                        // After a 3 ms delay, the task keeps calling show() until isShow turns
                        // false, which happens on scan finish or in onPause.
                        timer.schedule(task, 3);
                    }
                    else if(action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
                    {
                        Log.e(TAG,"ACTION_MEDIA_SCANNER_FINISHED");
                        isShow = false;
                        if(null != toast) {
                           toast.cancel();
                        }
                        if (null != timer) {
                        timer.cancel();
                        }
                        if (Features.isButtonVibrator()) {
                        VibratorEffect.getInstance(getApplicationContext()).reinit();
                        }
                        // Once the scan ends, the tab is reloaded so newly scanned videos appear.
                        onTabSelected(mActionBar.getSelectedTab(), null);
                    }
                    else{
                        if (Features.isButtonVibrator()) {
                        VibratorEffect.getInstance(getApplicationContext()).reinit();
                        }
                        onTabSelected(mActionBar.getSelectedTab(), null);
                    }
                }
            }
        };

    /**
     * The clicked view's tag must be a Long row position. In normal mode the cursor moves to that
     * row and the row's popup opens; in delete mode the click is ignored.
     */
    View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(final View arg0) {
			if (mAdapter.getDisplayMode() == VideoUtils.DISPLAY_MODE_NORMAL)
			{
        	        	position = (Long)arg0.getTag();
				mCurrentCursorPosition = position.intValue();
				mCurrentCursor.moveToPosition(mCurrentCursorPosition);
		       	mPopupMenu = makePopMenu(arg0);
				if(mPopupMenu != null)
				{
					mPopupMenu.show();
				}
			}
		}
   	};

    /**
     * The checkbox's tag must be a Long video id. Its URI is toggled in muriList and the adapter
     * updates the checkbox. Then the count label, the select-all control and the action items are
     * refreshed, using the same rules as onListItemClick.
     */
    View.OnClickListener mCheckboxListener = new View.OnClickListener() {
        @Override
        public void onClick(final View arg0) {
                // get video id
                long videoID = (Long) arg0.getTag();
                setUriList(mCurrentCursor, videoID);
                mAdapter.updateCheckboxItem(arg0);
                int num = mAdapter.getCheckListSize();
                String c = getResources().getString(R.string.selectcount);
                String d = String.format(c, num);
                mSelectMenuButton.setText(d);

                if (num > 0) {
                	if (num == mCurrentCursor.getCount())
                	{
                        mselectImage.setImageBitmap(markallselButtonBmp);
                        mselectText.setText(R.string.cancel);
                	}
                	else
                	{
                        mselectImage.setImageBitmap(markallButtonBmp);
                        mselectText.setText(R.string.select_all);
                	}
                } else {
                    if (actionMode == null || startActionModeFromMenu) {
                        Log.e("jsmith", "startActionModeFromMenu==true");
                    }

                    mselectImage.setImageBitmap(markallButtonBmp);
                    mselectText.setText(R.string.select_all);
                }

                shareMultiItems(mAdapter.getCheckedVideoItems());
        }
    };

			@Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        Log.e(TAG, "onActionItemClicked.");

	        if (Features.isButtonVibrator()) {
	            VibratorEffect.getInstance(getApplicationContext()).OnVibator();
	        }

			switch (item.getItemId()) {

             case R.id.action_share:
                 Log.e(TAG, "action_share be clicked");
				 if((actionMode != null)
					 && startActionModeFromMenu )
                 {
					 // Only selection started from the menu shows this toast. The share call below
					 // still runs and does nothing when nothing is checked.
					 if(mAdapter.getCheckListSize() < 1)
                     {
    					Toast.makeText(this, getString(R.string.videos_no_selected), Toast.LENGTH_SHORT).show();

					}
				}

                 shareMultiItemVideos(mAdapter.getCheckedVideoItems());
				 break;
			case R.id.options_menu_delete:
				deleteMultiItems(mAdapter.getCheckedVideoItems()); 
				 break;
			default:
				break;
			}

	        return false;
	    }

			/**
			 * Callers set the adapter's display mode and startActionModeFromMenu first, because
			 * the framework calls onCreateActionMode from startActionMode(this), and that method
			 * reads the flag. The mode then gets a custom view with the selected-count label and a
			 * select-all toggle.
			 */
			public ActionMode startActionMode() {
	        actionMode = startActionMode(this);

				final ViewGroup customView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.action_mode, null);
	        actionMode.setCustomView(customView);
        
	        mSelectMenuButton = (Button)customView.findViewById(R.id.selection_menu);

		// selected count
		int num = mAdapter.getCheckListSize();
		String c = getResources().getString(R.string.selectcount);
		String d = String.format(c, num);
		mSelectMenuButton.setText(d);

		markallButtonBmp = VideoBitmap.getBitmap(this, R.drawable.ic_mark_all);
		markallselButtonBmp = VideoBitmap.getBitmap(this, R.drawable.ic_mark_all_selected);
		mselectImage = (ImageView)customView.findViewById(R.id.selection_all);
		mselectImage.setImageBitmap(markallButtonBmp);
		mselectText = (TextView)customView.findViewById(R.id.selection_all_text);
		mselectText.setText(R.string.select_all);
		
		ViewGroup selectall = (ViewGroup)customView.findViewById(R.id.select_all_layout);
		selectall.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
	            // If some rows are unchecked, every row gets checked; if all are checked,
	            // everything is cleared. For example, 5 rows with 2 checked selects all five, and
	            // 5 of 5 clears them.
	            if(mCurrentCursor.getCount() > 0
	            && (mAdapter.getCheckedVideoItems().size() == 0
	                    || mAdapter.getCheckedVideoItems().size() != mCurrentCursor.getCount()))
	            { 
                    mAdapter.getCheckedVideoItems().clear();
					// setUriList toggles, so muriList must be emptied first; otherwise URIs that
					// were already selected would be removed in the loop.
					muriList.clear();
            if (mCurrentCursor != null) {
                    mCurrentCursor.moveToFirst();
                    for (int i = 0; i < mCurrentCursor.getCount(); i++) {
                            mCurrentCursor.moveToPosition(i);
                            final int mVideoIdx = mCurrentCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                            final long videoID = mCurrentCursor.getLong(mVideoIdx);                                                                                                
                            mAdapter.getCheckedVideoItems().add(videoID);
                        setUriList(mCurrentCursor, videoID);
                    }     
	                	    	mselectImage.setImageBitmap(markallselButtonBmp);
	                	        mselectText.setText(R.string.cancel);
			     }
	               // These visibilities are provisional: shareMultiItems below recomputes them, so
	               // a DRM-locked video can still hide share.
	               share_item.setVisible(true);
	               delete_item.setVisible(true);
			   delete_item_copy.setVisible(false);
			   share_item_copy.setVisible(false);
	            }
	            else {                    
                    mAdapter.getCheckedVideoItems().clear();
				    muriList.clear();		
	            	mselectImage.setImageBitmap(markallButtonBmp);
	            	mselectText.setText(R.string.select_all);  
		              share_item.setVisible(false);
		              delete_item.setVisible(false);
					share_item_copy.setVisible(true);
					delete_item_copy.setVisible(true);

	                   }
                shareMultiItems(mAdapter.getCheckedVideoItems());

		        // selected count
		        int num = mAdapter.getCheckListSize();
			String c = getResources().getString(R.string.selectcount);
			String d = String.format(c, num);
		        mSelectMenuButton.setText(d);	  		       	                   
		}
                });

                updateListView();
            return actionMode;
    }

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		Log.e(TAG, "onCreateActionMode.");
		mAdapter.setDisplayMode(VideoUtils.DISPLAY_MODE_DELETE);		
		mode.getMenuInflater().inflate(R.menu.operation, menu);
		int orientation = VideoUtils.getScreenOrientation(this);
		setRequestedOrientation(orientation);

		final ActionMode actionmode = mode;
		delete_item = menu.findItem(R.id.options_menu_delete);
        Videomenu.bindActionMenuItem(this, delete_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionItemClicked(actionmode, delete_item);
            }
        }, R.string.delete_item, R.drawable.ic_menu_delete_normal);

		share_item = menu.findItem(R.id.action_share);
        Videomenu.bindActionMenuItem(this, share_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionItemClicked(actionmode, share_item);
            }
        }, R.string.share, android.R.drawable.ic_menu_share);

		delete_item_copy = menu.findItem(R.id.options_menu_delete_copy);
        Videomenu.bindActionMenuItem(this, delete_item_copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionItemClicked(actionmode, delete_item_copy);
            }
        }, R.string.delete_item, R.drawable.ic_menu_delete_disabled);

		share_item_copy = menu.findItem(R.id.action_share_copy);
        Videomenu.bindActionMenuItem(this, share_item_copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionItemClicked(actionmode, share_item_copy);
            }
        }, R.string.share, R.drawable.ic_menu_share_disabled);

		if( startActionModeFromMenu ){
			share_item.setVisible(false);
			delete_item.setVisible(false);
			delete_item_copy.setVisible(true);
			share_item_copy.setVisible(true);
		}else{
			share_item.setVisible(true);
			delete_item.setVisible(true);
			delete_item_copy.setVisible(false);
			share_item_copy.setVisible(false);
		}

				// The provider is set before shareMultiItems so its first share intent reaches it;
				// shareMultiItems then adjusts visibility to the actual selection.
				provider = VideoUtils.initializeShareActionProvider(menu);
        shareMultiItems(mAdapter.getCheckedVideoItems());

                return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Log.e(TAG, "onDestroyActionMode.");
		// Releases the orientation lock and returns the list to normal rows. The checked ids and
		// muriList are not cleared here.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mAdapter.setDisplayMode(VideoUtils.DISPLAY_MODE_NORMAL);
		updateListView();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
		Log.e(TAG, "onPrepareActionMode.");
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Entry point through TaskCallBack. It reloads the tab, resets the selection label, and
	 * empties both the checked ids and the URI list so they stay in step.
	 */
	@Override
	public void taskCallback() {
               onTabSelected(mActionBar.getSelectedTab(), null);
		    String c = getResources().getString(R.string.select_count);
		    mSelectMenuButton.setText(c);	  
		    mAdapter.getCheckedVideoItems().clear();
		    muriList.clear();		

	}        
 /**
  * Enables the rename dialog's OK button only when the typed text is not blank, so "   " disables
  * it. It reads the ev and dialog fields, so it works on the dialog most recently built by
  * renameVideo.
  */
 private TextWatcher mTextWatcher = new TextWatcher() {
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String typedname  = ev.getText().toString();
        if (typedname.trim().length() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    public void afterTextChanged(Editable s) {
    }
};

}
