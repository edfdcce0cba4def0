/*
 * Shows the videos of one media folder, named by the bucket id and folder name in the launching
 * intent's extras, inside R.id.fragment_container, with a search mode that queries only within
 * that folder. onCreate gives the bucket to both the list and thumbnail fragments, shows the list
 * fragment and registers MediaContent, whose change callbacks reach mHandler and make the current
 * listener fragment reload while the activity is running. SearchRequeste puts a SearchView into
 * the action bar and enters search mode; each text change builds a new folder-limited cursor,
 * passes it to the listener, and adds or removes a Nomatchfragment overlay.
 * mSelectFragmentListerner, mSearchMode, mSearchCursor and fragment are shared by these paths, and
 * setSearchMode relies on mSearchView having been built by SearchRequeste, since update() uses it
 * directly.
 */
package com.talletia.videoplayer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;

import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.util.MovieUtils;
import com.talletia.videoplayer.util.Utils;

/**
 * Implements the query-text and close listeners so that the SearchView built in SearchRequeste
 * reports back to this activity.
 */
public class VideoFolderListActivity extends
    VideoBrowserActivity implements SearchView.OnQueryTextListener,
    SearchView.OnCloseListener{
    private String TAG = "VideoFolderListActivity";
    private ActionBar mActionbar;
    private static final int SORT_ITEM = 0;
    private static final int SELECT_ITEM = 1;
    private static final int SETTING_ITEM = 2;
    private static final int ALIVE_ITEM  = 3;
    /**
     * Message code that MediaContent posts to mHandler whenever the observed media content
     * changes.
     */
    private static final int DATABASEUPDATE = 1;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it observes only for the activity's
     * lifetime.
     */
    private MediaContent mMediacontent;
    private View mSearchHeaderView;

    private LinearLayout sort_menu;
    private LinearLayout search_menu;

    private LinearLayout list_menu;
    private LinearLayout thumb_menu;

    private LinearLayout context_menu;
    private LinearLayout mOperateMenu;
    private long mVideoIdx;

    /**
     * Read from the intent; it limits both fragments and every search cursor to this one folder.
     */
    private String mBucketID  = null;
    private String mFolderName = null;
    private boolean mActionMode = false;
    /**
     * Last query text handled; starting as "" means an initial empty-text callback is ignored by
     * onQueryTextChange.
     */
    private String mQueryString = "";

    /**
     * Owned by this activity: onQueryTextChange closes the previous cursor before replacing it.
     */
    private Cursor mSearchCursor;
    private boolean mHideShare = true;

    /**
     * True from onResume until onStop; mHandler reloads data only while it is set.
     */
    private boolean mActivityRunning = false;
    /**
     * The no-match fragment currently added over the container, or null when none is shown.
     */
    private android.app.Fragment fragment = null;
    private SearchView mSearchView;
    private int mCurSelectView = 0;
    /**
     * Built with the no-argument constructor while the activity is created, so its messages are
     * handled on the thread that creates the activity.
     */
    private Handler mHandler = new  Handler(){
        @Override
        public void handleMessage(Message msg){
        super.handleMessage(msg);
        switch(msg.what){
        case DATABASEUPDATE:
            // Only refresh the data while the activity is running.
            if(mActivityRunning){
                mSelectFragmentListerner.dataChanged();
            }
            break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.folder_video_list);
        // The launching intent must carry extras holding both keys defined by VideoFolderFragment.
        Bundle bundle = getIntent().getExtras();
        mBucketID = bundle.getString(VideoFolderFragment.BUCKET_ID);
        mFolderName = bundle.getString(VideoFolderFragment.FOLDER_NAME);
        mActionbar = getActionBar();
        mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionbar.setDisplayHomeAsUpEnabled(true);
        mActionbar.setDisplayShowTitleEnabled(false);
        mActionbar.setDisplayShowHomeEnabled(true);
        mTitleBar.setText(mFolderName);
        Log.e(TAG, "onCreate ");
        FrameLayout searchcontainer = new FrameLayout(this);
        mSearchHeaderView = LayoutInflater.from(this).inflate(R.layout.search_header, null);
        searchcontainer.addView(mSearchHeaderView);

        // The search header starts hidden.
        if(mSearchHeaderView != null){
            mSearchHeaderView.setVisibility(View.GONE);
        }

        // Both fragments receive the bucket before either is shown, so whichever one is swapped in
        // lists only this folder.
        mVideoListFragment.setBucketID(mBucketID);
        mVideoThumbNailFragment.setBucketID(mBucketID);
        setListener(mVideoListFragment);
        // Also makes the list fragment the listener that gets menu, search and data callbacks.
        switchToListMode();
        mMediacontent=new MediaContent(mHandler);
        // With descendants set to true, a change anywhere under the media provider, including
        // other folders, triggers a reload.
        getContentResolver().registerContentObserver(Uri.parse("content://media/"),
                                                     true, mMediacontent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result;
        // In search mode Back only leaves search; otherwise it closes the screen, and either way
        // the key is consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode){
            Log.i(TAG, "KEYCODE_BACK");
            if (mSearchMode == true){
                Log.i(TAG, "KEYCODE_BACK, isSearchMode");
                setSearchMode(false);
            }else{
                super.onBackPressed();
            }
            result = true;
        }else if (KeyEvent.KEYCODE_MENU == keyCode){
            // The MENU key starts selection on this screen's own list, not on the base's hidden one.
            if (!mSearchMode && mSelectFragmentListerner.videoListCount() > 0) {
                mSelectFragmentListerner.startActionMode();
            }
            result = true;
        }else {
            // Any other key falls through to the base handling.
            result = super.onKeyDown(keyCode, e);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // On a folder screen the view-switch item is hidden and the sort item shown, and the
        // base's matching flags are set with each change.
        if (mViewItem != null) {
            mViewUnderFolderBeSet = true;
            mViewItem.setVisible(false);
        }
        if(mSortItem != null){
            mSortItem.setVisible(true);
            mSortUnderFolderBeSet = true;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // The base enables item 0 by its hidden list's rows; here it follows this screen's own list.
        menu.getItem(0).setEnabled(mSelectFragmentListerner.videoListCount() > 0);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The TD "Select" item, like the MENU key, starts selection on this screen's own list.
        if (item.getItemId() == MENU_ID_SELECT_ITEM) {
            mSelectFragmentListerner.startActionMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the container to the thumbnail fragment first, then routes callbacks to it, so later
     * listener calls reach the fragment now shown.
     */
    private void switchToThumbMode(){
        mCurSelectView = Utils.THUMBNAIL_VIEW;
        updateFragment(mVideoThumbNailFragment);
        setListener(mVideoThumbNailFragment);
    }

    private void switchToListMode(){
        mCurSelectView = Utils.LIST_VIEW;
        updateFragment(mVideoListFragment);
        setListener(mVideoListFragment);
    }
    private void updateFragment(android.app.Fragment fragment){
        // The isAdded check makes switching to the mode already shown a no-op; replace removes
        // whatever the container holds, the no-match overlay included.
        if(!fragment.isAdded()){
            FragmentTransaction transaction =  getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            // Committing while allowing state loss lets the swap run even after the state has been
            // saved.
            transaction.commitAllowingStateLoss();
        }
    }
    @Override
    public void onResume(){
        Log.e(TAG, "onResume ");
        // Each resume routes callbacks to the list fragment, whatever mCurSelectView holds, and
        // sets the running flag before the base resume runs.
        setListener(mVideoListFragment);
        mActivityRunning = true;
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        getContentResolver().unregisterContentObserver(mMediacontent);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, any DATABASEUPDATE that arrives is dropped rather than queued.
        mActivityRunning = false;
    }

    private void updateMenu(){
    }

    @Override
    public void sortDialog(){
        // The stored sort type preselects a radio item, so the item order here must match the
        // stored indices: tapping the third entry (size) passes which = 2 to setSortType.
        final int sort_type = Utils.getSortType(this);
        Log.e(TAG, "sortDialog sortType " + sort_type);
        final String[] items = new String[]{
            getString(R.string.sort_time),
            getString(R.string.sort_name),
            getString(R.string.sort_size),
            getString(R.string.sort_type),
        };
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle(
            R.string.sort).setSingleChoiceItems(items, sort_type,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,int which) {
                                                        // The dialog closes before the new order is applied.
                                                        dialog.dismiss();
                                                        setSortType(which);
                                                    }
                                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                                    // Cancel only closes the dialog.
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                    }
                                                }).create();
        alertDialog.show();
    }

    /**
     * Shows a popup anchored at the given view; sort opens sortDialog, select starts selection on
     * the current listener, and setting opens the settings screen.
     */
    protected void showPopMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.video_browser_popupmenu, menu);
        PopupMenu.OnMenuItemClickListener clicklistener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.context_menu_sort:
                    sortDialog();
                    break;
                case R.id.context_menu_select:
                    mSelectFragmentListerner.startActionMode();
                    break;
                case R.id.context_menu_setting:
                    MovieUtils.openSettings(VideoFolderListActivity.this);
                    break;
                default:
                    break;
                }
                // Every item, including unknown ids, is reported as handled.
                return true;
            }
        };
        popupMenu.setOnMenuItemClickListener(clicklistener);
        popupMenu.show();
    }


    private void setSortType(int type){
        Log.e(TAG,"sortType:"+type);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the value is stored before the fragment is told to
        // re-sort.
        prefs.edit().putInt("sort_type", type).commit();
        // The fragment is informed only if a listener has been set.
        if(mSelectFragmentListerner != null){
            mSelectFragmentListerner.onSetSortType(type);
        }
    }

    private void setViewType(int type){
        Log.e(TAG,"setViewType:"+type);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("view_type", type).commit();
    }

    @Override
    public void setListener(Listener fragment){
        // The given fragment receives the sort, search, selection and data-change callbacks from
        // now on.
        mSelectFragmentListerner = fragment;
    }

    @Override
    public boolean SearchRequeste() {
        Log.e(TAG, "SearchRequeste");
        // A fresh SearchView is built on each request; it is given the last query without
        // submitting it.
        View v = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        mSearchView = (SearchView) v.findViewById(R.id.search_view);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryHint(getString(R.string.search_video));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);

        mSearchView.setQuery(mQueryString, false);
        int width = getResources().getDimensionPixelSize(R.dimen.search_view_width);
        // A zero dimension falls back to MATCH_PARENT, so the search view fills the bar.
        if (width == 0) {
            width = ActionBar.LayoutParams.MATCH_PARENT;
        }
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
            width, ActionBar.LayoutParams.WRAP_CONTENT);
        mActionbar.setCustomView(v, lp);
        // Called only after mSearchView is assigned, because update() and the focus handling use
        // it.
        setSearchMode(true);
        return true;
    }

    @Override
    public boolean onClose() {
        setSearchMode(false);
        // Returning false keeps the SearchView's default close handling after search mode is left.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e(TAG, "onQueryTextChange");
        boolean handled = false;
        // Unchanged text does nothing and returns false; for example, the setQuery in
        // SearchRequeste with the same text starts no new query.
        if (newText.equals(mQueryString)) {
            return handled;
        }
        mQueryString = newText;

        // The old cursor is closed and cleared first, so a quoted query leaves mSearchCursor null.
        if (mSearchCursor != null && !mSearchCursor.isClosed()) {
            mSearchCursor.close();
        }
        mSearchCursor = null;
        // Queries containing a quote get no search cursor.
        if (mQueryString.contains("'")) {
        } else if (mQueryString != null ) {
            // The search uses the same stored sort order as the folder list and is limited to
            // mBucketID.
            int sort_type = Utils.getSortType(VideoFolderListActivity.this);
            mSearchCursor = VideoCursor.makeSearchCursorFolder(
                this, mQueryString, mBucketID, sort_type);
        }

        FragmentTransaction transaction =  getFragmentManager().beginTransaction();
        // The listener gets the new cursor, possibly null, and the query before the overlay is
        // decided.
        mSelectFragmentListerner.onCursorchanged(mSearchCursor);
        mSelectFragmentListerner.setQueryString(mQueryString);
        // A non-empty result removes the overlay; a null or empty one adds a single
        // Nomatchfragment on top of the list. For example, "a" with 3 matches removes it, "ab"
        // with 0 adds it, and "abc" with 0 leaves the existing one as is.
        if(mSearchCursor != null && mSearchCursor.getCount() > 0){

            // The null check on fragment keeps at most one overlay in the container.
            if(fragment != null){
                transaction.remove(fragment)
                .commit();
                fragment = null;
            }
        }else{

            if(fragment == null){
                fragment=new Nomatchfragment();
                transaction.add(R.id.fragment_container,fragment)
                        .commit();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard and drops focus, because the query already ran as the
        // text changed.
        if (mSearchView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            mSearchView.clearFocus();
        }
        return true;
    }
    @Override
    public void setSearchMode(boolean mode){
		// The state changes only on a real transition: the action bar is updated first, then the
		// listener is told, and then the view is focused or cleared.
		if(mSearchMode != mode){
    		mSearchMode = mode;
            update();
            updateMenu();
    		mSelectFragmentListerner.SetSearchMode(mode);
      		if(mSearchView == null){
    		    return;
    		}

		 if(mSearchMode)
    		{
    			setFocusOnSearchView();
    		}else
    		{
    			// Leaving search mode clears the text in the search view, then shows the folder's
    			// full list again without the no-match overlay.
    			mSearchView.setQuery(null, false);
    			mSelectFragmentListerner.dataChanged();
    			if (fragment != null) {
    			    getFragmentManager().beginTransaction().remove(fragment).commit();
    			    fragment = null;
    			}
    		}
    	}
        // This runs even when the mode did not change, so a repeated request to enter search mode
        // refocuses the view and shows the keyboard again.
        if (mSearchMode == true && mSearchView != null) {
            if (!mSearchView.hasFocus()) {
                mSearchView.requestFocus();
            }
            showInputMethod(mSearchView.findFocus());
        }

    }
    /**
     * Entering search expands the SearchView and forces standard navigation; leaving collapses it
     * and puts back the base's mActionBarCustom view in place of the search view.
     */
    private void update() {
        if( mSearchMode ){
            setFocusOnSearchView();
            mSearchView.onActionViewExpanded();
            if(mActionbar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD){
                mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        } else {
            mSearchView.onActionViewCollapsed();
            mActionbar.setCustomView(mActionBarCustom);
        }
    }

    private void setFocusOnSearchView(){
        mSearchView.requestFocus();
        // Un-iconifying opens the view's text field, not just its icon.
        mSearchView.setIconified(false);
    }

    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
            Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A flags value of 0 requests the soft keyboard with no extra options.
            imm.showSoftInput(view, 0);
        }
    }

    private void updateDisplayOptions() {
        // Only the title, home, custom and home-as-up bits are compared, so other display options
        // never cause an update.
        int currentOptions = mActionbar.getDisplayOptions()
            & (ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME
               | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        int newOptions = ActionBar.DISPLAY_SHOW_TITLE
            | ActionBar.DISPLAY_SHOW_HOME
            | ActionBar.DISPLAY_HOME_AS_UP;
        // In search mode the target is TITLE|HOME|HOME_AS_UP|CUSTOM; since onCreate turned the
        // title off, the masked current options differ and get rewritten.
        if(mSearchMode){
            newOptions |= ActionBar.DISPLAY_SHOW_CUSTOM;
            Log.e("ldr","update Display OPtion");
        }
        if(currentOptions != newOptions){
            mActionbar.setDisplayOptions(newOptions,ActionBar.DISPLAY_SHOW_TITLE
                                         |ActionBar.DISPLAY_SHOW_HOME
                                         |ActionBar.DISPLAY_HOME_AS_UP
                                         |ActionBar.DISPLAY_SHOW_CUSTOM
);
        }
    }

    /**
     * mHideShare starts true and nothing in this class reassigns it.
     */
    public boolean getHideShare(){
        return mHideShare;
        }

@Override
public void hideOptionMenu() {
// Records that selection mode is active; displayOptionMenu clears it again.
mActionMode = true;
updateMenu();
}

@Override
public void displayOptionMenu() {
mActionMode = false;
updateMenu();

}
/**
 * Posts a DATABASEUPDATE message rather than reloading directly, so each reload goes through the
 * running check in mHandler.
 */
class MediaContent extends ContentObserver{

    Handler mHandler;
    public MediaContent(Handler handler){
        // Passing the handler to super makes onChange run on that handler's thread.
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // obtainMessage targets the same handler, which applies the running check before
        // reloading.
        mHandler.obtainMessage(DATABASEUPDATE).sendToTarget();
    }

}
}
