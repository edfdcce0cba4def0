/*
 * Lists video folders from the media store in a ListFragment. getAllVideoFolder reads a folder
 * cursor from VideoCursor and keeps the first row of each distinct bucket id as a FolderOfVideo in
 * the static mFoldervideoList, which the VideoFolderAdapter built in init renders. Tapping a row
 * opens VideoFolderListActivity with the folder's bucket id and name. A long press or
 * startActionMode switches the adapter to delete mode, where taps and checkboxes toggle entries in
 * both the adapter's checked ids (row positions) and mSelectedList (bucket ids), and the count is
 * reported to VideoActionMode. The host activity's sort, search-cursor, reset and data-change
 * callbacks rebuild the list and notify the adapter; init must run first, since it creates the
 * adapter, the selection list and the action mode.
 */
package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.util.StorageStandard;
import com.talletia.videoplayer.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoFolderFragment extends ListFragment implements
        VideoBrowserActivity.Listener, VideoActionMode.ActionModeInterface {
    private final static String TAG = "Videoapp-VideoFolderFragment";
    /**
     * Static, so it is shared by every instance of this fragment; created once, then cleared and
     * refilled in place by getAllVideoFolder and getSearchVideoFolder.
     */
    private static List<FolderOfVideo> mFoldervideoList = null;
    private VideoFolderAdapter mAdapter;
    private VideoActionMode mVideoActionMode;
    private VideoBrowserActivity mVideoBrowserActivity;
    /**
     * Most recent folder cursor; getVideoCursor closes any open one before replacing it, and
     * getAllVideoFolder closes it and sets it to null after reading the rows.
     */
    private static Cursor mCursor;
    /**
     * Extra keys for the bundle sent to VideoFolderListActivity when a folder row is opened in
     * normal mode.
     */
    public static String BUCKET_ID = "BucketId";
    public static String FOLDER_NAME = "Folder_name";
    /**
     * Set in init to the application context and read later by FolderOfVideo for storage lookups
     * and by the details popup query; being static, it outlives any one fragment instance.
     */
    private static Context mContext = null;
    /**
     * Bucket id of the folder whose popup was last opened; the popup's delete and details actions
     * act on it, together with mCurrentFolderPath.
     */
    private static String mBucketId;
    /**
     * Bucket ids of the folders selected in delete mode, in the order they were toggled on; passed
     * with the total folder count to VideoActionMode.setSelectedCount.
     */
    private ArrayList<Long> mSelectedList;
    private PopupMenu mPopupMenu = null;
    private String mCurrentFolderPath = null;
    /**
     * Sort order handed to VideoCursor; getVideoCursor rereads it from Utils.getSortType whenever
     * the fragment is attached, and onSetSortType sets it directly.
     */
    private int mSortType = 0;
    public static int mPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_folder, container, false);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init creates the adapter, selection list and action mode, and fills the list once while
        // mAdapter is still null; the call that follows then runs with the adapter present, so it
        // also records each bucket id in the adapter's bucket id list used for select-all and the
        // selection total.
        init();
        getAllVideoFolder();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        VideoFolderAdapter.ViewHolder vh;
        // In delete mode a tap toggles the row's selection instead of opening the folder.
        if (mVideoActionMode.getActionSate()) {
            Log.d(TAG, "onListItemClick() bActionModeState has set tu true");
            // The row id doubles as the index into mFoldervideoList, from which the folder's
            // bucket id is read.
            Long bucketId = Long.valueOf(mFoldervideoList.get((int) id)
                    .getBucketID());

            // The row view's tag is its adapter ViewHolder, needed below to redraw just this row's
            // checkbox.
            vh = (VideoFolderAdapter.ViewHolder) v.getTag();
            Log.e(TAG, ".mCheckListener  videoID = " + id + "  bucketId = "
                    + bucketId);

            // Selection is kept in two places: the adapter's checked items hold row ids for
            // drawing, mSelectedList holds bucket ids for the action mode. Both are added to or
            // removed from together so they stay in step.
            if (mAdapter.getCheckedVideoItems().contains(id)) {
                mAdapter.getCheckedVideoItems().remove(Long.valueOf(id));
                mSelectedList.remove(bucketId);
            } else {
                mAdapter.getCheckedVideoItems().add(Long.valueOf(id));
                mSelectedList.add(bucketId);
            }

            // Reports the selected count against the number of distinct folders, e.g. 2 of 5 when
            // two of five folders are checked.
            mVideoActionMode
                    .setSelectedCount(mSelectedList, mAdapter
                            .getAllBuckIdList().size());
            mAdapter.RefreshImage(vh);
        } else {
            Log.d("folderdbg", "onitem click!+position" + position);
            String folderName = mFoldervideoList.get(position).getFolderName();
            Log.d("folderdbg", "dir name=" + folderName);
            // Normal mode: the target activity is named by class string, and the bucket id and
            // display name are passed as extras under BUCKET_ID and FOLDER_NAME.
            Intent intent = new Intent();
            intent.setClassName(getActivity().getBaseContext(),
                    "com.talletia.videoplayer.VideoFolderListActivity");
            Bundle bundle = new Bundle();
            bundle.putString(BUCKET_ID, mFoldervideoList.get(position)
                    .getBucketID());
            bundle.putString(FOLDER_NAME, folderName);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void init() {
        Log.d("folderdbg", "init ()in folderfragement ");
        mContext = getActivity().getApplicationContext();
        mVideoBrowserActivity = (VideoBrowserActivity) getActivity();
        // Registers this fragment for the activity's sort, search and data-change callbacks.
        mVideoBrowserActivity.setListener(this);
        mSelectedList = new ArrayList<Long>();
        // Filled before the adapter is created so the adapter is constructed with the folder rows;
        // with mAdapter still null, bucket ids are not yet added to the adapter here.
        getAllVideoFolder();
        // The feature flag only chooses the row layout; both adapters get empty from/to mappings.
        boolean isNoRoundCorner = VideoFeature.GetFeature("ADD_NO_ROUNDCORNER");
        if (isNoRoundCorner) {
            mAdapter = new VideoFolderAdapter(mContext, mFoldervideoList,
                    R.layout.video_folder_item_no_round, new String[0],
                    new int[0]);
        } else {
            mAdapter = new VideoFolderAdapter(mContext, mFoldervideoList,
                    R.layout.video_folder_item, new String[0], new int[0]);
        }
        setListAdapter(mAdapter);

        mAdapter.setCheckListener(mCheckListener);
        mAdapter.setCheckboxListener(mCheckboxListener);
        mSelectedList = new ArrayList<Long>();
        ListView mListView = getListView();
        // Obtained through VideoActionMode.getInstate with this fragment as the callback target;
        // onResume fetches it again and sets the listener.
        mVideoActionMode = VideoActionMode.getInstate(this,
                getActivity().getBaseContext(), true);
        mListView.setTextFilterEnabled(true);
        mListView
                .setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                            View arg1, int arg2, long arg3) {
                        boolean result = false;
                        // Acts only in normal mode: it starts the action mode, switches to delete
                        // mode, pre-selects the pressed row and returns true to consume the press.
                        // In delete mode it returns false, leaving the event unconsumed.
                        if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_NORMAL) {
                            mVideoActionMode.startActionMode();
                            mAdapter.setDisplayMode(Utils.DISPLAY_MODE_DELETE);
                            Long bucketId = Long
                                    .valueOf(mFoldervideoList
                                            .get((int) arg3).getBucketID());
                            mAdapter.getCheckedVideoItems().add(
                                    Long.valueOf(arg3));
                            mSelectedList.add(bucketId);
                            updateListView();
                            mVideoActionMode.setSelectedCount(mSelectedList,
                                    mAdapter.getAllBuckIdList().size());

                            result = true;

                        }
                        return result;
                    }
                });
    }

    private void getVideoCursor() {
        // While detached the stored sort type is kept; otherwise the saved preference replaces it.
        if (getActivity() != null)
            mSortType = Utils.getSortType(getActivity());
        // The previous cursor is closed before the new query so repeated refreshes do not leave
        // old cursors open.
        if (null != mCursor && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
        mCursor = VideoCursor.getFolderCursor(getActivity(), mSortType);
    }

    private void getAllVideoFolder() {
        Log.e(TAG, "getAllVideoFolder in");
        String strBucketID;
        String srtDataPath;
        // Created on first use and afterwards cleared, so every call starts from an empty list.
        if (mFoldervideoList == null) {
            mFoldervideoList = new ArrayList<FolderOfVideo>();
        } else {
            mFoldervideoList.clear();
        }
        // Bucket ids already turned into folders; rows sharing a bucket id add only one folder,
        // built from the first such row. Example: rows with bucket ids A, A, B yield two folders,
        // A taken from its first row.
        HashSet<String> folderListID = new HashSet<String>();
        Log.e(TAG, "getVideoCursor 111");
        getVideoCursor();
        Log.e(TAG, "getVideoCursor 222");

        // A null or closed cursor leaves the list empty and does not touch the no-video view.
        if ((mCursor != null && mCursor.isClosed()) || mCursor == null) {
            Log.e(TAG, "mCursor is null or closed");
            mCursor = null;
        } else {
            // A non-empty result hides the activity's no-video placeholder; an empty one shows it.
            if (mCursor.getCount() != 0) {
                if (mVideoBrowserActivity != null
                        && mVideoBrowserActivity.no_video_view != null) {
                    mVideoBrowserActivity.no_video_view
                            .setVisibility(View.INVISIBLE);
                }
                // The adapter's bucket id list is rebuilt with the folders, one id per folder
                // added below, so its size is the folder count used in selection totals.
                if (null != mAdapter) {
                    mAdapter.getAllBuckIdList().clear();
                }
                mCursor.moveToFirst();
                // One folder entry per distinct bucket id
                while (!mCursor.isAfterLast()) {
                    int indexbcukid = mCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
                    int indexDataPath = mCursor
                            .getColumnIndex(MediaStore.Video.Media.DATA);

                    strBucketID = mCursor.getString(indexbcukid);
                    srtDataPath = mCursor.getString(indexDataPath);

                    if (!folderListID.contains(strBucketID)) {
                        Log.d("folderdbg", "add dir!" + srtDataPath);
                        folderListID.add(strBucketID);
                        addVideoFolder(mCursor);
                        if (mAdapter != null) {
                            mAdapter.getAllBuckIdList().add(
                                    Long.valueOf(strBucketID));
                        }
                    }
                    mCursor.moveToNext();
                }
                // Closing here is possible because each FolderOfVideo copies its values out of the
                // row in its constructor.
                if (!mCursor.isClosed()) {
                    mCursor.close();
                }
                mCursor = null;
                folderListID.removeAll(folderListID);
                Log.e(TAG, "getAllVideoFolder out");
            } else {
                Log.e(TAG, "mCursor.getCount() == 0");
                if (mVideoBrowserActivity != null
                        && mVideoBrowserActivity.no_video_view != null) {
                    mVideoBrowserActivity.no_video_view
                            .setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * Rebuilds the folder list from a search cursor given by the activity, with the same
     * one-folder-per-bucket-id rule as getAllVideoFolder but no no-video view handling; the cursor
     * is kept in mCursor and not closed here.
     */
    private void getSearchVideoFolder(Cursor cursor) {
        String strBucketID;
        String srtDataPath;
        if (mFoldervideoList == null) {
            mFoldervideoList = new ArrayList<FolderOfVideo>();
        } else {
            mFoldervideoList.clear();
        }
        HashSet<String> folderListID = new HashSet<String>();
        mCursor = cursor;
        // A null cursor leaves the list empty, since it was cleared above.
        if (mCursor != null) {
            if (null != mAdapter) {
                mAdapter.getAllBuckIdList().clear();
            }
            // On an empty cursor moveToFirst fails and isAfterLast is true, so no folder is added.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                int indexbcukid = mCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
                int indexDataPath = mCursor
                        .getColumnIndex(MediaStore.Video.Media.DATA);

                strBucketID = mCursor.getString(indexbcukid);
                srtDataPath = mCursor.getString(indexDataPath);

                if (!folderListID.contains(strBucketID)) {
                    Log.d("folderdbg", "add dir!" + srtDataPath);
                    folderListID.add(strBucketID);
                    addVideoFolder(mCursor);
                    if (mAdapter != null) {
                        mAdapter.getAllBuckIdList().add(
                                Long.valueOf(strBucketID));
                    }
                }
                mCursor.moveToNext();
            }
            folderListID.removeAll(folderListID);
        }

    }

    private void addVideoFolder(Cursor cursorFolder) {
        FolderOfVideo videFolder = new FolderOfVideo(cursorFolder);
        mFoldervideoList.add(videFolder);
    }

    /**
     * One folder row, built from the first cursor row of its bucket: it copies the directory path,
     * bucket display name, bucket id and that row's video _ID. Count, size and type are not set by
     * the constructor and only get values through their setters.
     */
    public class FolderOfVideo {

        private String mFoldername;
        private String mFolderpath;
        private String mVideoType;
        private String mVideoSize;
        private int mCount;
        private String mBucketID;
        private long mVideoID;

        /**
         * A null or closed cursor leaves every field at its default, null or zero.
         */
        FolderOfVideo(Cursor cursorDir) {
            if (cursorDir != null
                    && !(cursorDir != null && cursorDir.isClosed())) {
                String videopath = cursorDir.getString(cursorDir
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                // The folder path is derived from the video's file path by
                // VideoCursor.getCurrentDirName, while the name comes from the bucket display
                // name.
                mFolderpath = VideoCursor.getCurrentDirName(videopath);
                mFoldername = cursorDir
                        .getString(cursorDir
                                .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                Log.e(TAG, "00 videopath=" + videopath);
                Log.e(TAG, "00 mFolderpath=" + mFolderpath);

                // Paths and user-facing descriptions of the internal and SD storage volumes, used
                // below to relabel folders that name a volume root.
                StorageStandard sd = StorageStandard.getInstance(mContext);
                String externl = sd
                        .getStorageDirectory(StorageStandard.SdCardType.SDStorage);
                String internal = sd
                        .getStorageDirectory(StorageStandard.SdCardType.InternelStorage);
                Object InternelPath = sd.getVolume(StorageStandard.SdCardType.InternelStorage);
                Object SdcardPath = sd.getVolume(StorageStandard.SdCardType.SDStorage);
                String InnerPath = sd.getDescription(InternelPath);
                String SdoutPath = sd.getDescription(SdcardPath);

                // Replace raw volume names with the storage's user-facing description
                if (videopath.contains(internal)) {
                    // For videos under internal storage, a bucket named sdcard0 or sdcard1 is
                    // renamed to the internal storage description.
                    if (mFoldername.equalsIgnoreCase("sdcard0")) {
                        Log.e(TAG, "11 mFoldername=" + mFoldername);
                        mFoldername = mFoldername.replace("sdcard0", InnerPath);
                        Log.e(TAG, "22 mFoldername=" + mFoldername);
                    } else if (mFoldername.equalsIgnoreCase("sdcard1")) {
                        Log.e(TAG, "33 mFoldername=" + mFoldername);
                        mFoldername = mFoldername.replace("sdcard1", InnerPath);
                        Log.e(TAG, "44 mFoldername=" + mFoldername);
                    } else {
                        Log.e(TAG, "55 mFoldername=" + mFoldername);
                        // Other internal folders: a path containing storage/emulated/0 has that
                        // part replaced by the description, and a bucket named 0 takes the
                        // description as its whole name. Example with description Phone:
                        // /storage/emulated/0/Movies becomes /Phone/Movies.
                        String ss = "storage/emulated/0";
                        if (mFolderpath.contains(ss)) {
                            mFolderpath = mFolderpath.replace(ss, InnerPath);
                            if(mFoldername.equals("0")){
                                mFoldername = InnerPath;
                            }
                        }
                        Log.e(TAG, "66 mFoldername=" + mFoldername);
                    }
                } else if (videopath.contains(externl)) {
                    // Internal storage is checked first, so only paths not under it reach here; on
                    // the SD card only sdcard0 and sdcard1 names are relabelled with the SD
                    // description, and paths on neither volume are left as read.
                    if (mFoldername.equalsIgnoreCase("sdcard0")) {
                        Log.e(TAG, "77 mFoldername=" + mFoldername);
                        mFoldername = mFoldername.replace("sdcard0", SdoutPath);
                        Log.e(TAG, "88 mFoldername=" + mFoldername);
                    } else if (mFoldername.equalsIgnoreCase("sdcard1")) {
                        Log.e(TAG, "99 mFoldername=" + mFoldername);
                        mFoldername = mFoldername.replace("sdcard1", SdoutPath);
                        Log.e(TAG, "10 mFoldername=" + mFoldername);
                    }
                }

                mBucketID = cursorDir.getString(cursorDir
                        .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                // The Images _ID constant names the same _id column, so this is the id of the
                // first video row seen in this bucket.
                mVideoID = cursorDir.getLong(cursorDir
                        .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Log.d(TAG, "cursorDir---fullpath" + mFolderpath
                        + "mDirdisplay" + mFoldername);
            }
        }

        public void setFolderPath(String fullpath) {
            mFolderpath = fullpath;
        }

        public long getVideoID() {
            return mVideoID;
        }

        public String getFolderPath() {
            return mFolderpath;
        }

        public String getFolderName() {
            return mFoldername;
        }

        public String getBucketID() {
            return mBucketID;
        }

        public int getCount() {
            return mCount;
        }

        public String getVideoSize() {
            return mVideoSize;
        }

        public String getVideoType() {
            return mVideoType;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public void setVideoSize(String videoSize) {
            mVideoSize = videoSize;
        }

        public void setVideoType(String videoType) {
            mVideoType = videoType;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume and given this fragment as listener, so action-mode
        // callbacks are routed here after the fragment returns to the foreground.
        mVideoActionMode = VideoActionMode.getInstate(this,
                getActivity().getBaseContext(), true);
        mVideoActionMode.setListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when delete mode is active on pause is the action mode notified through
        // taskCallback; in normal mode nothing happens.
        if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_DELETE) {
            mVideoActionMode.taskCallback();
        }

    }

    @Override
    public void actionDestroyedCallback() {
        // When the action mode ends, the selection is cleared, the adapter returns to normal
        // display and the activity's options menu is shown again; actionCreatedCallback hides it
        // while the mode is active.
        resumeNormalDisplay();
        mVideoBrowserActivity.displayOptionMenu();
    }

    @Override
    public void actionCreatedCallback() {
        mVideoBrowserActivity.hideOptionMenu();
    }

    /**
     * Handles a tap on a row's option control outside delete mode: the control's tag holds the row
     * position, from which the folder path and bucket id are stored for the popup's actions before
     * the popup is shown. In delete mode the tap is ignored.
     */
    View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View V) {
            if (mVideoActionMode.getActionSate() == false) {
                int position = ((Long) V.getTag()).intValue();
                mCurrentFolderPath = mFoldervideoList.get(position)
                        .getFolderPath();
                mBucketId = mFoldervideoList.get(position).getBucketID();
                Log.d("folderdbg", "position" + position + "--mCurrentFolderPath"
                        + mCurrentFolderPath);
                Log.d("folderdbg", "mBucketId" + mBucketId);
                mPopupMenu = makePopMenu(V, position);
                if (null != mPopupMenu) {
                    mPopupMenu.show();
                }
            }
        }
    };

    /**
     * Checkbox taps: the ViewHolder sits on the checkbox's parent, and its VideoOption tag holds
     * the row index, used both as the checked-item key and as the index into mFoldervideoList.
     */
    View.OnClickListener mCheckboxListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            VideoFolderAdapter.ViewHolder vh = (VideoFolderAdapter.ViewHolder) ((View) view
                    .getParent()).getTag();
            long videoID = (Long) vh.VideoOption.getTag();
            Long bucketId = Long.valueOf((mFoldervideoList.get(
                    (int) videoID).getBucketID()));
            // Both selection collections are toggled together, as in onListItemClick, and the row
            // is redrawn after the count is reported.
            if (mAdapter.getCheckedVideoItems().contains(videoID)) {
                mAdapter.getCheckedVideoItems().remove(Long.valueOf(videoID));
                mSelectedList.remove(bucketId);
            } else {
                mAdapter.getCheckedVideoItems().add(Long.valueOf(videoID));
                mSelectedList.add(bucketId);
            }
            mVideoActionMode.setSelectedCount(mSelectedList, mAdapter
                    .getAllBuckIdList().size());
            mAdapter.RefreshImage(vh);
        }

    };

    /**
     * Builds the per-folder popup from video_folder_popupmenu. Delete and details use mBucketId
     * and mCurrentFolderPath stored by mCheckListener just before the popup is shown, and details
     * also takes the FolderOfVideo at pos. Every item click returns true, so it counts as handled.
     */
    public PopupMenu makePopMenu(View v, final int pos) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();

        inflater.inflate(R.menu.video_folder_popupmenu, menu);
        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                        case R.id.context_menu_delete:
                            Utils.deleteFolder(getActivity(), mBucketId,
                                    mCurrentFolderPath);

                            break;
                        case R.id.context_menu_details:
                            // Details queries the folder's videos by bucket id and current sort
                            // order into mCursor and passes that cursor with the folder to
                            // Utils.folderDetail.
                            mCursor = VideoCursor.getFolderPopupCursor(
                                    mContext, mBucketId, mSortType);
                            Utils.folderDetail(getActivity(), mCursor,
                                    mFoldervideoList.get(pos));
                            break;

                        default:
                            break;
                        }
                        return true;
                    }
                });
        return popupMenu;
    }

    @Override
    public void onSetSortType(int sorttype) {
        // The rebuild waits until init has created the adapter; during it getVideoCursor rereads
        // the saved sort type when the fragment is attached, so that value is the one the query
        // uses.
        mSortType = sorttype;
        if (null != mAdapter) {
            getAllVideoFolder();
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCursorchanged(Cursor cursor) {
        Log.e("searchdbg", "onCursorchanged");
        // The folder list is rebuilt from the search results; mAdapter must already exist, as it
        // is used without a null check here and in resetCursor.
        getSearchVideoFolder(cursor);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setQueryString(String querystring) {
        if (null != mAdapter) {
            mAdapter.setQueryString(querystring);
        }

    }

    @Override
    public void SetSearchMode(boolean flag) {
        if (null != mAdapter) {
            mAdapter.SetSearchMode(flag);
        }
    }

    @Override
    public void resetCursor() {
        // Restores the full folder list by querying the media store again with the current sort
        // order.
        getAllVideoFolder();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dataChanged() {
        // Skipped while detached, since the query needs an activity context; after rebuilding, a
        // fresh folder cursor with the current sort is kept in mCursor.
        if(getActivity()!= null) {
            getAllVideoFolder();
            Log.e(TAG, "111111");
            mCursor = VideoCursor.getFolderCursor(getActivity().getApplicationContext(), mSortType);
            Log.e(TAG, "222222");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void SelectAll(boolean select) {
        // Selecting all copies every bucket id into mSelectedList and every row id from
        // getAllItemsId into the checked items; deselecting clears both. The count is reported
        // either way, e.g. 5 of 5 or 0 of 5.
        if (select) {
            mSelectedList.clear();
            mSelectedList.addAll(mAdapter.getAllBuckIdList());
            mAdapter.getCheckedVideoItems().clear();
            mAdapter.getCheckedVideoItems().addAll(mAdapter.getAllItemsId());
            updateListView();
        } else {
            mAdapter.getCheckedVideoItems().clear();
            mSelectedList.clear();
            updateListView();
        }
        mVideoActionMode.setSelectedCount(mSelectedList, mAdapter
                .getAllBuckIdList().size());

    }

    /**
     * Clears the bucket id selection and switches the adapter back to normal display, then redraws
     * the list.
     */
    private void resumeNormalDisplay() {
        mSelectedList.clear();
        mAdapter.setDisplayMode(Utils.DISPLAY_MODE_NORMAL);
        updateListView();
    }

    private void updateListView() {
        if (mAdapter != null) {
            Log.e(TAG, "Start to update Listview.");
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the row count of a fresh folder query, not the number of distinct folders, so rows
     * sharing a bucket id each count. The cursor stays in mCursor until the next getVideoCursor
     * call closes it.
     */
    public int getTotalItemCount() {
        int count = 0;
        getVideoCursor();
        if (null != mCursor) {
            count = mCursor.getCount();
        }
        return count;
    }

    @Override
    public void startActionMode() {
        // Enters delete mode without pre-selecting a row, unlike the long press, and reports the
        // current selection against the folder count.
        if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_NORMAL) {
            mVideoActionMode.startActionMode();
            mAdapter.setDisplayMode(Utils.DISPLAY_MODE_DELETE);
            updateListView();

            mVideoActionMode.setSelectedCount(mSelectedList, mAdapter
                    .getAllBuckIdList().size());
        }

    }

    @Override
    public int videoListCount() {
        // Returns -1 before the adapter exists; otherwise refreshes the list and returns the
        // adapter's row count.
        int count = -1;
        if (mAdapter == null) {
            return count;
        } else {
            updateListView();
            count = mAdapter.getCount();
            return count;
        }
    }
}
