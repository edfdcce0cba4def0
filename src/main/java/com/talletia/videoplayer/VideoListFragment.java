/*
 * Shows the video library, or one folder when a bucket ID is set, as a cursor-backed list where a
 * tap plays a video, a row button opens a per-video popup menu, and a long press enters a
 * multi-select delete mode. init runs from onViewCreated: it queries the cursor, builds the
 * adapter and wires the popup, checkbox and long-click listeners. The host activity and the
 * action-mode helper call back through the Listener and ActionModeInterface methods to re-sort,
 * swap or reload the cursor and to fill, clear or leave the selection. The click handlers update
 * both the adapter's checked set and mSelectedList together.
 */
package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.util.MovieUtils;
import com.talletia.videoplayer.util.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class VideoListFragment extends ListFragment implements
        VideoBrowserActivity.Listener, VideoActionMode.ActionModeInterface {
    private static final String TAG = "VideoListFragment";
    private VideoBrowserActivity mVideoBrowserActivity = null;
    private VideoListAdapter mAdapter = null;
    private Cursor mCursor = null;
    /**
     * Ids chosen in delete mode, passed to the action mode for its selected count; null until init
     * creates it.
     */
    private ArrayList<Long> mSelectedList = null;
    private Context mContext = null;
    /**
     * Stays -1 until init reads the saved sort type; onSetSortType replaces it and re-queries.
     */
    private int mSortType = -1;
    private boolean isMobileFoxtel = false;

    /**
     * Acts only in normal display mode: the clicked view's tag holds the row position as a Long,
     * which positions the cursor to read the video's _id for the popup menu.
     */
    View.OnClickListener mPopListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_NORMAL) {
                Long position = (Long) v.getTag();
                // A closed cursor is re-queried first; getCursor may leave mCursor null, hence the
                // next check.
                if (mCursor.isClosed())
                    getCursor();
                if (mCursor == null)
                    return;
                mCursor.moveToPosition(position.intValue());
                int _id_Index = mCursor
                        .getColumnIndex("_id");
                long videoId = mCursor.getLong(_id_Index);
                if (mVideoBrowserActivity != null) {
                    PopMenuOperation.getInstance(mVideoBrowserActivity).makePopMenu(v, videoId).show();
                }
            }
        }
    };
    /**
     * Null means the whole library is queried, otherwise only that folder; it must be set before
     * init, whose getCursor reads it.
     */
    private String mBucketID = null;

    public void setBucketID(String id) {
        this.mBucketID = id;
    }

    /**
     * Chooses the query by mBucketID, turns a closed result into null, and shows the activity's
     * empty view for zero rows or hides it otherwise; a null result leaves the empty view as it
     * was. Callers hand the new cursor to the adapter themselves.
     */
    private void getCursor() {
        if (mBucketID == null) {
            mCursor = VideoCursor.getCursor(mContext, mSortType);
        } else {
            mCursor = VideoCursor.getFolderPopupCursor(mContext, mBucketID,
                    mSortType);
        }
        if (mCursor == null || mCursor.isClosed()) {
            mCursor = null;
        } else {
            int count = mCursor.getCount();
            if (count == 0) {
                if(mVideoBrowserActivity!=null && mVideoBrowserActivity.no_video_view!=null)
                mVideoBrowserActivity.no_video_view.setVisibility(View.VISIBLE);

            } else {
                if(mVideoBrowserActivity!=null && mVideoBrowserActivity.no_video_view!=null)
                mVideoBrowserActivity.no_video_view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() container=" + container);
        // The flag picks the layout and is kept because init adds a linked label only for that
        // layout.
        isMobileFoxtel = VideoFeature.GetFeature("ADD_MOBILE_FOXTEL");
        if (isMobileFoxtel) {
            return inflater
                    .inflate(R.layout.video_list_mobile_foxtel, container, false);
        } else {
            return inflater.inflate(R.layout.video_list, container, false);
        }

    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init needs getView() and getListView(), which work once onCreateView has returned a
        // view.
        init();
        ListView listView = getListView();
        if (listView == null)
            Log.e(TAG, "onViewCreated the listview is null");
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing while in delete mode hands off to the action mode's callback; mVideoActionMode
        // was set by init.
        if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_DELETE) {
            mVideoActionMode.taskCallback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment again as the action mode's listener on every resume.
        if (mVideoActionMode != null) {
            mVideoActionMode.setListener(this);
        }

        // The empty view follows the current cursor, and a null cursor counts as empty.
        if (mCursor == null || mCursor.getCount() == 0) {
            if (mVideoBrowserActivity!= null && mVideoBrowserActivity.no_video_view != null)
            mVideoBrowserActivity.no_video_view.setVisibility(View.VISIBLE);
        } else {
            if (mVideoBrowserActivity!= null && mVideoBrowserActivity.no_video_view != null)
            mVideoBrowserActivity.no_video_view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick() position=" + position + ", id=" + id);
        // In action mode a tap toggles selection instead of playing; the tag's videoid is only
        // logged, and the row id from the adapter is what gets stored.
        if (mVideoActionMode.getActionSate()) {
            Log.d(TAG, "onListItemClick() bActionModeState has set tu true");
            VideoListAdapter.ViewHolder vhh = (VideoListAdapter.ViewHolder) v.getTag();
            Long videoid = (Long) vhh.VideoIcon.getTag();
            Log.e(TAG, ".mCheckListener  videoID = " + videoid);

            // Toggle rule: for a checked row with id 42, the id is removed from both the checked
            // set and mSelectedList, otherwise added to both; the new count goes to the action
            // mode and only this row's image is redrawn.
            if (mAdapter.getCheckedVideoItems().contains(id)) {
                mAdapter.getCheckedVideoItems().remove(Long.valueOf(id));
                mSelectedList.remove(Long.valueOf(id));
            } else {
                mAdapter.getCheckedVideoItems().add(Long.valueOf(id));
                mSelectedList.add(Long.valueOf(id));
            }
            mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
            mAdapter.RefreshImage(vhh);
        } else {
            // Normal mode: reload a closed cursor, move to the tapped row, and pass the cursor
            // with the current sort type and bucket to start playback.
            if (mCursor.isClosed())
                getCursor();
            if (mCursor == null)
                return;
            mCursor.moveToPosition(position);
            MovieUtils.startPlayMovieFromList(getActivity(), mCursor, mSortType, mBucketID);
        }
    }

    /**
     * Same toggle as onListItemClick, but the holder is read from the clicked view's parent and
     * the id from its _id field.
     */
    View.OnClickListener mCheckboxListener = new View.OnClickListener() {
        public void onClick(View v) {
             VideoListAdapter.ViewHolder vhh = (VideoListAdapter.ViewHolder) ((View) v.getParent()).getTag();
             long itemId = vhh._id;
            if (mAdapter.getCheckedVideoItems().contains(itemId)) {
                mAdapter.getCheckedVideoItems().remove(Long.valueOf(itemId));
                mSelectedList.remove(Long.valueOf(itemId));
            } else {
                mAdapter.getCheckedVideoItems().add(Long.valueOf(itemId));
                mSelectedList.add(Long.valueOf(itemId));
            }
            mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
            mAdapter.RefreshImage(vhh);
        }
    };

    /**
     * The activity must be a VideoBrowserActivity or the cast fails. Any previous open cursor is
     * closed before the new query, and the finally makes getCursor run even if that close throws.
     */
    private void init() {
        mVideoBrowserActivity = (VideoBrowserActivity) getActivity();
        mContext = mVideoBrowserActivity.getApplicationContext();
        mSortType = Utils.getSortType(getActivity());
        try {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = null;
        } finally {
            getCursor();
        }
        // The two adapter builds differ only in row layout; both map the title, duration and _size
        // columns onto three text views.
        boolean isNoRoundCorner = VideoFeature.GetFeature("ADD_NO_ROUNDCORNER");

        if (isNoRoundCorner) {
            mAdapter = new VideoListAdapter(
                    mContext,
                    Utils.DISPLAY_MODE_NORMAL,
                    R.layout.video_list_item_no_round,
                    mCursor,
                    new String[] {
                            "title",
                            "duration",
                            "_size"
                    },
                    new int[] {
                            R.id.video_title, R.id.video_duration, R.id.video_size
                    });

        } else {

            mAdapter = new VideoListAdapter(
                    mContext,
                    Utils.DISPLAY_MODE_NORMAL,
                    R.layout.video_list_item,
                    mCursor,
                    new String[] {
                            "title",
                            "duration",
                            "_size"
                    },
                    new int[] {
                            R.id.video_title, R.id.video_duration, R.id.video_size
                    });

        }
        setListAdapter(mAdapter);

        mAdapter.setCheckListener(mPopListener);
        mAdapter.setCheckboxListener(mCheckboxListener);
        // A fresh list on each init, so any selection from an earlier view is dropped.
        mSelectedList = new ArrayList<Long>();
        ListView m_ListView = getListView();
        if(isMobileFoxtel)
        {
            // This label lives in the fragment's own layout, not in a row; the span covers
            // characters 0 to 13, the full label text, and the movement method makes it clickable.
            TextView foxtelView = (TextView)  getView().findViewById(R.id.video_title);
            SpannableString sp = new SpannableString("Mobile Foxtel");
            sp.setSpan(new URLSpan("http://mobiletv.telstra.com"), 0, 13,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            foxtelView.setText(sp);
            foxtelView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Gets the action-mode helper bound to this fragment; onResume and the handlers rely on it
        // being set here.
        mVideoActionMode = VideoActionMode.getInstate(this, getActivity().getBaseContext());
        m_ListView.setTextFilterEnabled(true);
        /**
         * Long click enters the checkbox action mode and checks the pressed item
         */
        m_ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Only from normal mode: starts the action mode, switches rows to delete display,
            // checks the pressed item and reports a count of 1; returning true consumes the press,
            // while in delete mode false lets it pass on.
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                boolean result = false;
                if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_NORMAL) {
                    mVideoActionMode.startActionMode();
                    mAdapter.setDisplayMode(Utils.DISPLAY_MODE_DELETE);
                    mAdapter.getCheckedVideoItems().add(Long.valueOf(id));
                    mSelectedList.add(Long.valueOf(id));
                    updateListView();
                    mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Redraws every row, which is what makes checkboxes appear or vanish after a display-mode
     * change.
     */
    private void updateListView() {
        if (mAdapter != null) {
            Log.e(TAG, "Start to update Listview.");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSetSortType(int sortType) {
        // Needs mAdapter, so it must not be called before init.
        mSortType = sortType;
        getCursor();
        mAdapter.changeCursor(mCursor);
    }

    @Override
    public void onCursorchanged(Cursor cursor) {
        Log.e("ldr", "onCursorchanged");
        // The cursor comes from the activity; it is stored here even if the adapter does not yet
        // exist so the next init can use it.
        mCursor = cursor;
        if (mAdapter != null) {
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void setQueryString(String s) {
        if (mAdapter != null) {
            mAdapter.setQueryString(s);
        }
    }

    @Override
    public void SetSearchMode(boolean isInSearch) {
        if (mAdapter != null) {
            mAdapter.SetSearchMode(isInSearch);
        }
    }

    /**
     * Re-queries with the current sort type and bucket; like onSetSortType it needs the adapter to
     * exist.
     */
    @Override
    public void resetCursor() {
        getCursor();
        mAdapter.changeCursor(mCursor);
    }

    /******************************************************************/
    /**************************** ACTION MODE ************************/
    /*****************************************************************/

    private VideoActionMode mVideoActionMode;

    /**
     * Only mSelectedList is cleared here; the adapter's checked set is left as is.
     */
    private void resumeNormalDisplay() {
        mSelectedList.clear();
        mAdapter.setDisplayMode(Utils.DISPLAY_MODE_NORMAL);
        updateListView();
    }

    @Override
    public void dataChanged() {
        // Calls arriving before init are ignored.
        if (mAdapter != null) {
            getCursor();
            mAdapter.changeCursor(mCursor);
        }
    }

    @Override
    public void actionDestroyedCallback() {
        // Ending the action mode returns rows to normal display and restores the options menu that
        // actionCreatedCallback hid.
        resumeNormalDisplay();
        mVideoBrowserActivity.displayOptionMenu();
    }

    @Override
    public void actionCreatedCallback() {
        mVideoBrowserActivity.hideOptionMenu();
    }

    /**
     * true replaces mSelectedList with every id from the adapter, so 10 rows report 10 of 10;
     * false empties both the checked set and the list, reporting 0.
     */
    @Override
    public void SelectAll(boolean checkmode) {
        if (checkmode) {
            mSelectedList.clear();
            mSelectedList = mAdapter.getAllItemsId();
            updateListView();
        } else {
            mAdapter.getCheckedVideoItems().clear();
            mSelectedList.clear();
            updateListView();
        }
        mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
    }

    @Override
    public void startActionMode() {
        // Unlike a long press this enters delete mode without checking any item, so the reported
        // count is whatever mSelectedList already holds.
        if (mAdapter != null && mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_NORMAL) {
            mVideoActionMode.startActionMode();
            mAdapter.setDisplayMode(Utils.DISPLAY_MODE_DELETE);
            updateListView();
            mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
        }
    }

    @Override
    public int videoListCount() {
        // -1 means no adapter yet; otherwise the list is refreshed and the adapter's row count
        // returned.
        int count = -1;
        if (mAdapter == null) {
            return count;
        } else {
            updateListView();
            count = mAdapter.getCount();
        }
        return count;
    }
}
