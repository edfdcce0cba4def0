/*
 * Shows the device's videos, or only one bucket's videos when a bucket ID is set, in a grid backed
 * by a MediaStore cursor, and lets the user play one video or select several. onViewCreated finds
 * the grid and runs init, which queries the cursor, builds the adapter and wires the tap,
 * long-press, popup and checkbox listeners. In normal mode a tap plays the tapped row. A
 * long-press or startActionMode switches the adapter to DISPLAY_MODE_DELETE, where taps and
 * checkboxes toggle ids in both the adapter's checked set and mSelectedList, and each toggle sends
 * the new count to VideoActionMode. The browser activity and the action mode call back through the
 * two implemented interfaces to re-query, swap cursors or leave selection.
 */
package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.data.VideoCursor;
import com.talletia.videoplayer.util.MovieUtils;
import com.talletia.videoplayer.util.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class VideoThumbnailFragment extends Fragment implements
VideoBrowserActivity.Listener, VideoActionMode.ActionModeInterface {
	private static final String TAG = "Videoapp-ThumbNailFragment";
	private Context mContext;
	/**
	 * Stays null when the query returns nothing or a closed cursor, so readers must be able to
	 * cope with null.
	 */
	private Cursor mCursor = null;
	private VideoThumbnailAdapter mAdapter = null;
	private GridView mVideoGridThumbnail = null;
	/**
	 * Holds -1 until init reads the stored sort type; every re-query passes it on so rows keep the
	 * order the user chose.
	 */
	private int mSortType = -1;
	/**
	 * Null means the whole video library; any other value makes getCursor use the folder query for
	 * that bucket.
	 */
	private String mBucketID = null;
	/**
	 * Mirrors the adapter's checked ids and is what VideoActionMode receives as the selection; it
	 * is created in init, so it is null before the view exists.
	 */
	private ArrayList<Long> mSelectedList ;
	private VideoActionMode mVideoActionMode;
	private VideoBrowserActivity mVideoBrowserActivity;

	private AdapterView.OnItemClickListener mGridSelectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adpter, View v, int position,
				long id) {
			// In selection mode a tap toggles the row id: for example, if id 42 is already checked
			// it is removed from both sets, otherwise it is added to both, and then the count and
			// the row image are refreshed.
			if (mVideoActionMode.getActionSate()) {
				Log.d(TAG, "onListItemClick() bActionModeState has set tu true");
				VideoThumbnailAdapter.ViewHolder vhh = (VideoThumbnailAdapter.ViewHolder) v.getTag();
				Long videoid = (Long) vhh.VideoIcon.getTag();
				Log.e(TAG, ".mCheckListener  videoID = "+videoid);
				if (mAdapter.getCheckedVideoItems().contains(id)) {
					mAdapter.getCheckedVideoItems().remove(Long.valueOf(id));
					mSelectedList.remove(Long.valueOf(id));
				} else {
					mAdapter.getCheckedVideoItems().add(id);
					mSelectedList.add(id);
				}
				mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
				mAdapter.RefreshImage(vhh);
				
			} else {
				Log.d(TAG, "onGridItemclick: position=" + position + " id=="
						+ id);
				// The cursor may have been closed since it was handed to the adapter, so it is
				// re-queried before being positioned on the tapped row.
				if (mCursor.isClosed()) {
					getCursor();
				}
				mCursor.moveToPosition(position);
				// The cursor goes over positioned on the tapped row, together with the sort type
				// and bucket, so the player gets the same list in the same order as the grid.
				MovieUtils.startPlayMovieFromList(getActivity(), mCursor, mSortType, mBucketID);				
			}
		}
	};
	View.OnClickListener mPopListener  = new View.OnClickListener(){
		public void onClick(View v) {
			// The popup menu is offered only in normal mode; the view's tag is read as the row
			// position, and the _ID column of that row is what the menu acts on.
			if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_NORMAL) {
				Long position = (Long) v.getTag();
				mCursor.moveToPosition(position.intValue());
				int index = mCursor.getColumnIndex(MediaStore.Video.Media._ID);
				long id = mCursor.getLong(index);
				PopMenuOperation.getInstance(getActivity()).makePopMenu(v, id)
				.show();
			}
		}	
	};
	View.OnClickListener mCheckboxListener  = new View.OnClickListener(){

		public void onClick(View v) {
			// The checkbox sits two levels below the item view whose tag holds the ViewHolder; the
			// toggle that follows matches the one done by a tap in selection mode.
			VideoThumbnailAdapter.ViewHolder vhh = (VideoThumbnailAdapter.ViewHolder) ((View) v.getParent().getParent())
					.getTag();
			long id = vhh._id;
			if (mAdapter.getCheckedVideoItems().contains(id)) {
				mAdapter.getCheckedVideoItems().remove(Long.valueOf(id));
				mSelectedList.remove(Long.valueOf(id));
			} else{
				mAdapter.getCheckedVideoItems().add(id);
				mSelectedList.add(id);
			}
			mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
			mAdapter.RefreshImage(vhh);	
		}		
	};	
	@Override
	@SuppressLint("ValidFragment")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.video_thumbnail, container, false);
	}
	public void setBucketID(String strid) {
		mBucketID = strid;
	}

	/**
	 * Picks the library-wide or the bucket query by mBucketID and the current sort type, then
	 * shows the no-video view for an empty result and hides it otherwise; when the result is null
	 * or closed, mCursor becomes null and the view's visibility is left as it was.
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
			if(mCursor.getCount() == 0) {
				if(mVideoBrowserActivity != null && mVideoBrowserActivity.no_video_view!= null) {
					mVideoBrowserActivity.no_video_view.setVisibility(View.VISIBLE);
				}
			} else {
				if(mVideoBrowserActivity != null && mVideoBrowserActivity.no_video_view!= null) {
					mVideoBrowserActivity.no_video_view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen while items are selected hands over to the action mode's
		// taskCallback.
		if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_DELETE) {
			mVideoActionMode.taskCallback();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Registers this fragment again each time it resumes, so the action mode's callbacks come
		// back here.
		mVideoActionMode.setListener(this);

	}

	
	@SuppressLint("NewApi")
	@Override 
	public void onDestroyView() {	
		super.onDestroyView();
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The grid is looked up in the activity's view hierarchy, not in the passed view; init
		// must run after this because it attaches the adapter to this grid.
		mVideoGridThumbnail = (GridView) getActivity().findViewById(
				R.id.video_thumbnail_grid);
		mVideoGridThumbnail.setOnItemClickListener(mGridSelectListener);
		init();
		super.onViewCreated(view, savedInstanceState);
	}
	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	private void init() {
		mVideoBrowserActivity = (VideoBrowserActivity) getActivity();
		mContext = mVideoBrowserActivity.getApplicationContext();
		mSortType = Utils.getSortType(getActivity());
		// Any earlier cursor is closed before the new query, and the finally block makes sure
		// getCursor still runs if closing throws.
		try{
			if(mCursor!=null&&!mCursor.isClosed()){
			    mCursor.close();
		    }
			mCursor = null;
		}finally{
			getCursor();
		}
		// The feature switch only chooses the item layout; both branches bind title, duration and
		// size to the same three view ids.
		boolean isNoRoundCorner 	= VideoFeature.GetFeature("ADD_NO_ROUNDCORNER");
		if(isNoRoundCorner)
			mAdapter = new VideoThumbnailAdapter(mContext, this,Utils.DISPLAY_MODE_NORMAL,
				R.layout.video_thumbnail_item_no_round, mCursor, new String[] {
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.SIZE }, new int[] {
					R.id.video_title, R.id.video_duration,
					R.id.video_size });
		else
			mAdapter = new VideoThumbnailAdapter(mContext, this,Utils.DISPLAY_MODE_NORMAL,
				R.layout.video_thumbnail_item, mCursor, new String[] {
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.SIZE }, new int[] {
					R.id.video_title, R.id.video_duration,
					R.id.video_size });
					mVideoGridThumbnail.setAdapter(mAdapter);
		mAdapter.setPopListener(mPopListener);
		mAdapter.setCheckboxListener(mCheckboxListener);
		mSelectedList = new ArrayList<Long>();
		mVideoActionMode = VideoActionMode.getInstate(this, getActivity().getBaseContext());
		// A long-press in normal mode enters selection with the pressed item already checked and
		// returns true to consume the event; in selection mode it returns false and leaves the
		// event unconsumed.
		mVideoGridThumbnail.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				boolean isEnter = false;
				if (mAdapter.getDisplayMode() == Utils.DISPLAY_MODE_NORMAL) {
					mVideoActionMode.startActionMode();
					mAdapter.setDisplayMode(Utils.DISPLAY_MODE_DELETE);
					mAdapter.getCheckedVideoItems().add(arg3);
					mSelectedList.add(arg3);
					updateGridView();
					mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
					isEnter = true;
				}
				return isEnter;
			}
		});
	}

	private void updateGridView() {
		if (mAdapter != null) {
			Log.e(TAG, "Start to update Listview.");
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Re-queries with the new sort order and gives the fresh cursor to the adapter.
	 */
	@Override
	public void onSetSortType(int sorttype) {
		mSortType = sorttype;
		getCursor();
		mAdapter.changeCursor(mCursor);
	}
	@Override
	public void onCursorchanged(Cursor cursor) {
		// Takes over the supplied cursor as well, so taps and popup lookups read the same rows the
		// grid shows.
		mCursor = cursor;
		mAdapter.changeCursor(cursor);
	
	}	
	@Override
	public void setQueryString(String querystring) {
		mAdapter.setQueryString(querystring);
	}	
	@Override
	public void SetSearchMode(boolean flag) {
		if (mAdapter != null) {
			   mAdapter.SetSearchMode(flag);
		}
	}
	
	@Override
	public void resetCursor() {
		// Queries the fragment's own cursor again and gives it to the adapter, e.g. after a search
		// swapped another in.
		getCursor();
		mAdapter.changeCursor(mCursor);	
	}
	@Override
	public void dataChanged() {
		// Runs the same re-query as a sort change, keeping the current sort type and bucket.
		getCursor();
		mAdapter.changeCursor(mCursor);
	}
	
	private void resumeNormalDisplay() {
		// Empties this fragment's selection list and switches the adapter back to normal mode
		// before redrawing.
		mSelectedList.clear();
		mAdapter.setDisplayMode(Utils.DISPLAY_MODE_NORMAL);
		updateGridView();
	}
	@Override
	public void actionDestroyedCallback() {
		Log.e(TAG, "actuionCallback callback");
		resumeNormalDisplay();
		mVideoBrowserActivity.displayOptionMenu();
	}
	@Override
	public void actionCreatedCallback() {
		mVideoBrowserActivity.hideOptionMenu();
		
	}
	@Override
	public void SelectAll(boolean select) {
		// Selecting all replaces mSelectedList with the list returned by getAllItemsId; clearing
		// empties both the adapter's checked set and the list, and either way the new count goes
		// to the action mode.
		if (select) {
			mSelectedList.clear();
			mSelectedList = mAdapter.getAllItemsId();
			updateGridView();
		} else {
			mAdapter.getCheckedVideoItems().clear();
			mSelectedList.clear();
			updateGridView();
		}
		mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
	}	
	@Override
	public void startActionMode() {
		// Unlike the long-press path, nothing is preselected here, so the count reflects whatever
		// mSelectedList holds now.
		mVideoActionMode.startActionMode();
		mAdapter.setDisplayMode(Utils.DISPLAY_MODE_DELETE);
		updateGridView();
		mVideoActionMode.setSelectedCount(mSelectedList, mAdapter.getTotalItemCount());
	}
	@Override
	public int videoListCount() {
		// Returns -1 before init has built the adapter, which keeps "no view yet" apart from an
		// empty list of 0.
		if (mAdapter == null) {
			return -1;
		} else {
			updateGridView();
			return mAdapter.getCount();
		}
	}

}
