/*
 * Binds rows of a MediaStore video cursor to list items, showing the title, bookmark and duration,
 * path, size, thumbnail, a DRM badge and, outside normal display mode, a checkbox. bindView fills
 * a row and then calls RefreshImage, which looks for a thumbnail by path in the app's byte-based
 * thumbnail cache and otherwise asks a shared CachedThumbnail manager. When the manager has a
 * preview ready it calls onChanged, which refreshes the matching row and stores a resized,
 * compressed copy in the byte cache. Scroll callbacks track flinging; that flag shapes preview
 * requests, and going idle rebinds the visible rows. The selection is a list of video ids that
 * callers toggle and read.
 */
package com.talletia.videoplayer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.data.BytesBufferPool;
import com.talletia.videoplayer.data.CachedThumbnail;
import com.talletia.videoplayer.data.CachedThumbnail.DrawableStateListener;
import com.talletia.videoplayer.data.VideoDataCache;
import com.talletia.videoplayer.data.VideoThumbnailCache;
import com.talletia.videoplayer.data.VideoThumbnailInstanceCached;
import com.talletia.videoplayer.format.PrefixHighlighter;
import com.talletia.videoplayer.ui.FastBitmapDrawable;
import com.talletia.videoplayer.util.Utils;
import com.talletia.videoplayer.util.ZteDrm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the list's adapter, as the thumbnail manager's listener and as the list's scroll
 * listener, so the three share the holder list and the fling flag.
 */
public class VideoThumbnailAdapter extends SimpleCursorAdapter implements
		DrawableStateListener, OnScrollListener {
	private static final String TAG = "Videoapp-VideoThumbnailAdapter";
	private Context mContext;
	private AsyncQueryHandler mQueryHandler;
	private int mTitleIdx;
	private int mVideoIdx;
	private int mDurationIdx;
	private int mSizeIndex;
	private int mPathIdx;
	private boolean mSearchMode = false;
	private String mQueryString;
	private int mDisplayMode = Utils.DISPLAY_MODE_NORMAL;
	/* check items have been selected */
	private ArrayList<Long> mCheckList;
	private boolean mCheckAll = false;
	private View.OnClickListener mPopMenuListener;
	private View.OnClickListener mChecboxkListener;
	/**
	 * Placeholder image; its size also sets each row's FastBitmapDrawable, and it is passed twice
	 * to the thumbnail manager.
	 */
	private Bitmap defaultBitmap;
	/**
	 * Background of the first inflated row, put back on rows that are shown unchecked.
	 */
	Drawable listDrawable = null;
	AdapterView.OnItemClickListener OnItemClickListenerObserver = null;
	private Bitmap drmbitmap;
	private PrefixHighlighter mPrefixHighligher;

	/**
	 * Kept as the row view's tag; _id lets an asynchronous thumbnail callback find the row that
	 * currently shows that video.
	 */
	static class ViewHolder {
		/** video title */
		TextView VideoTitle;
		/** video path */
		TextView VideoPath;
		/** video duration */
		TextView VideoDuration;
		/** video size */
		TextView VideoSize;
		/** icon of video */
		ImageView VideoIcon;
		/** checkbox selector */
		ImageView VideoCheck;
		/** check the file is protected or not */
		ImageView VideoDrm;
		/** video id */
		long _id;
		FastBitmapDrawable fastDrawable;
	}

	/**
	 * Callback carrying the id of a row whose data has become available.
	 */
	public interface DataReadyListener {

		public void onDataReady(long dataId);

	}

	ContentResolver mResolver;

	@SuppressLint("NewApi")
	VideoThumbnailAdapter(Context context, Fragment mfragment, int mode,
			int layout, Cursor c, String[] from, int[] to) {
		// The flag registers a content observer on the cursor, so content changes reach the
		// adapter's onContentChanged.
		super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);

		drmbitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_drm);
		mCachedHolder = new ArrayList<VideoThumbnailAdapter.ViewHolder>();
		mQueryHandler = new QueryHandler(context.getContentResolver());
		mCheckList = new ArrayList<Long>();
		mCheckList.clear();
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_grid_video);
		mDefaultAlbumIcon = new BitmapDrawable(context.getResources(),
				defaultBitmap);
		mDefaultAlbumIcon.setFilterBitmap(false);
		mDefaultAlbumIcon.setDither(false);
		// A null cursor leaves every index at 0 until changeCursor supplies a real one.
		getColumnIndices(c);
		mContext = context;
		mDrmClient = new DrmManagerClient(mContext);
		mResolver = context.getContentResolver();
		mDisplayMode = mode;
		// Opaque ARGB colour used to mark the part of a title that matches the search query.
		mPrefixHighligher = new PrefixHighlighter(0xFFF0B20A);
	}

	private void getColumnIndices(Cursor cursor) {
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection
			// lacks any of these columns.
			mVideoIdx = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			mTitleIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
			mDurationIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			mSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			mPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		}
	}

	public AsyncQueryHandler getQueryHandler() {
		return mQueryHandler;
	}

	/*
	 * judge the video list in which display mode
	 */
	public void setDisplayMode(int nMode) {
		mDisplayMode = nMode;
		// Going back to normal mode drops the whole selection, so no hidden checks survive.
		if (mDisplayMode == Utils.DISPLAY_MODE_NORMAL) {
			mCheckList.clear();
		}
	}

	public int getDisplayMode() {
		return mDisplayMode;
	}

	public int getCheckListSize() {
		return mCheckList.size();
	}

	/*
	 * get All items in the cursor
	 */
	public int getTotalItemCount() {
		int videoItemCount = 0;
		Cursor cursor = getCursor();
		if (cursor != null) {
			videoItemCount = cursor.getCount();
		}
		return videoItemCount;
	}

	public void setQueryString(String queryString) {
		mQueryString = queryString;
	}

	public void SetSearchMode(boolean flag) {
		mSearchMode = flag;
	}

	/**
	 * @return true if all videos is Selected;
	 */
	public boolean getAllVideoItemsState() {
		return mCheckAll;
	}

	public void RefreshImage(ViewHolder vh) {

		// The path is read back from the row's TextView, so bindView must set VideoPath before
		// calling this.
		String path = vh.VideoPath.getText().toString();
		Bitmap bitmap = null;
		VideoThumbnailCache cache =((VideoPlayerAppImpl) mContext).getThumbnailCache();
		if (cache != null){		
			BytesBufferPool.BytesBuffer buffer = cache.getBytesBuffer();
			// getImageData fills the borrowed buffer, and its result tells whether decoding is
			// worth trying.
			Boolean hasbmp = cache.getImageData(path, buffer);
			if (hasbmp) 
				bitmap= cache.createBitmapFromData(buffer);
		}
		if(bitmap == null){
			// Fallback on a byte-cache miss; during a fling the preview request passes false as
			// its last argument.
			bitmap = getCachedManager().getCachedPreview(vh._id, -1L, false, !mFling);
		}

		vh.VideoIcon.setImageBitmap(bitmap);
		vh.VideoIcon.invalidate();
		// The badge is shown or hidden on every refresh because recycled rows keep their previous
		// visibility.
		boolean isdrm = ZteDrm.getInstance(mContext).isDrm(path);
		if (isdrm) {
			vh.VideoDrm.setVisibility(View.VISIBLE);
		} else {
			vh.VideoDrm.setVisibility(View.INVISIBLE);
		}

		// The Long id tagged in bindView, matched against the checked-id list.
		Long id = (Long) vh.VideoIcon.getTag();

		if (mDisplayMode == Utils.DISPLAY_MODE_NORMAL) {
			vh.VideoCheck.setVisibility(View.INVISIBLE);
			((View) vh.VideoIcon.getParent()).setBackgroundDrawable(listDrawable);
		} else {
			vh.VideoCheck.setVisibility(View.VISIBLE);
			vh.VideoCheck.setOnClickListener(mChecboxkListener);
			if (mCheckList.contains(id)) {
				// A feature flag picks which marked-checkbox artwork to use.
				boolean isNoRoundCorner =VideoFeature.GetFeature("ADD_NO_ROUNDCORNER");
				if(isNoRoundCorner){
					vh.VideoCheck.setImageResource(R.drawable.btn_mark_on_a16);
				}else{
					vh.VideoCheck.setImageResource(R.drawable.btn_mark_on);
				}
				((View) vh.VideoIcon.getParent()).setBackgroundResource(R.color.color_indicator);
			} else {
				vh.VideoCheck.setImageResource(R.drawable.btn_mark);
				((View) vh.VideoIcon.getParent()).setBackgroundDrawable(listDrawable);
			}
		}
	}

	/*
	 * get the checked items
	 */
	public ArrayList<Long> getCheckedVideoItems() {
		return mCheckList;
	}

	/*
	 * toggle the item in check list, return true if it is now checked
	 */
	public boolean CheckVideoItem(Long id) {
		boolean ret = false;

		if (mCheckList.contains(id)) {
			// Because id is a Long, this resolves to remove(Object) and removes by value, not by
			// index.
			mCheckList.remove(id);
			ret = false;
		} else {
			mCheckList.add(id);
			ret = true;
		}

		return ret;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The superclass inflates the layout given to the constructor; the views below must exist
		// in it.
		View v = super.newView(context, cursor, parent);
		ViewHolder vh = new ViewHolder();

		vh.VideoTitle = (TextView) v.findViewById(R.id.video_title);
		vh.VideoPath = (TextView) v.findViewById(R.id.video_path);
		vh.VideoDuration = (TextView) v.findViewById(R.id.video_duration);
		vh.VideoSize = (TextView) v.findViewById(R.id.video_size);
		vh.VideoIcon = (ImageView) v.findViewById(R.id.video_icon);
		vh.VideoCheck = (ImageView) v.findViewById(R.id.btn_checkbox);

		vh.VideoDrm = (ImageView) v.findViewById(R.id.drm_image);

		if (Utils.mIsZteTheme) {
			vh.VideoTitle.setTextColor(0xFF2E2E2E);
			vh.VideoDuration.setTextColor(0xFF2E2E2E);
			vh.VideoSize.setTextColor(0xFF2E2E2E);
		}
		v.setTag(vh);

		// A 60x60 size is used only if the placeholder failed to decode.
		int width = 60;
		int height = 60;
		if (defaultBitmap != null) {
			width = defaultBitmap.getWidth();
			height = defaultBitmap.getHeight();
			Log.d("thumb", "width" + width + "height" + height);
		}
		vh.fastDrawable = new FastBitmapDrawable(width, height);
        v.setTag(vh);

		// The first new row's own background is kept, for rows shown unchecked.
		if (listDrawable == null) {
			listDrawable = v.getBackground();
		}

		// Each new holder is recorded so onChanged can reach it; the list grows with every
		// inflated row until clearCachedHolder runs.
		mCachedHolder.add(vh);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder vh = (ViewHolder) view.getTag();

		String title = cursor.getString(mTitleIdx);
		if (mSearchMode && mQueryString != null && mQueryString.length() > 0) {
			mPrefixHighligher.setText(vh.VideoTitle, title, mQueryString);
		} else {
			vh.VideoTitle.setText(title);
		}

		// MediaStore durations are in milliseconds; formatDuration receives seconds.
		int duration = (int) cursor.getLong(mDurationIdx) / 1000;
		String strDur =  Utils.formatDuration(context, duration);

		int id = cursor.getInt(mVideoIdx);
		Uri tmpUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
		Integer bookmark = VideoDataCache.getInstance(context).getBookmark(tmpUri);
		int pos = bookmark != null ? bookmark : 0;

		String strTime;
		// A stored bookmark of 90000 ms with a 600000 ms video shows formatDuration(90) + "/" +
		// formatDuration(600); without a bookmark only the duration appears.
		if (pos > 0) {
			String strBookmark =  Utils.formatDuration(context, pos / 1000);
			strTime = strBookmark + "/" + strDur;
		} else {
			strTime = strDur;
		}
		vh.VideoDuration.setText(strTime);

		vh.VideoPath.setText(cursor.getString(mPathIdx));

		long size = cursor.getLong(mSizeIndex);
		String s;
		// Negative sizes show an empty size field instead of a formatted value.
		if (size < 0L)
			s = "";
		else
			s = Formatter.formatFileSize(context, size);

		vh.VideoSize.setText(s);

		long videoID = cursor.getLong(mVideoIdx);
		// The same id goes on the icon and the checkbox so click handlers and RefreshImage can
		// recover it.
		vh.VideoIcon.setTag(videoID);
		vh._id = videoID;
		vh.VideoCheck.setTag(videoID);

		RefreshImage(vh);

	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Indices are recomputed before the swap so the next bindView reads the new cursor's
		// columns; the icon table is emptied because its ids belong to the old cursor.
		getColumnIndices(cursor);
		if (mIconTable != null)
			mIconTable.clear();
		super.changeCursor(cursor);
	}

	private HashMap<Long, Bitmap> mIconTable;

	public HashMap<Long, Bitmap> getIconTable() {
		// Created lazily, so callers always get a map even before updateIconTable.
		if (mIconTable == null) {
			mIconTable = new HashMap<Long, Bitmap>();
		}

		return mIconTable;
	}

	public void updateIconTable(HashMap<Long, Bitmap> table) {
		mIconTable = table;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			mFling = false;
			// Rebinding on idle lets rows skipped while flinging request their previews.
			notifyDataSetChanged();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mFling = false;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mFling = true;
			break;
		}		
	}

	private CachedThumbnail getCachedManager() {
		// The shared manager is fetched once and gets this adapter as its change listener.
		if (mCachedManager == null) {
			mCachedManager = VideoThumbnailInstanceCached.getCachedManagerInstance(mResolver, mDrmClient, defaultBitmap, defaultBitmap, drmbitmap, this);
		}
		return mCachedManager;
	}

	/**
	 * Detaches from the shared manager before clearing its previews, then forgets all holders so
	 * later callbacks match no row.
	 */
	public void releasecache() {
		if (mCachedManager != null) {
			mCachedManager.removeListener(this);
			mCachedManager.clearCachedPreview();
		}
		clearCachedHolder();
	}

	@Override
	public void onChanged(long rowId, int type,Bitmap bitmap) {
		// Only the first holder with the matching id is refreshed and cached, then the scan stops.
		for (ViewHolder holder : mCachedHolder) {
			if (holder._id == rowId) {
				RefreshImage(holder);
				
				if (bitmap != null) {
					VideoThumbnailCache cache = ((VideoPlayerAppImpl) mContext)
							.getThumbnailCache();
					if (cache != null) {
						// The bitmap is scaled with 320 as the size argument and compressed before
						// storage under the row's path, which is the key RefreshImage looks up
						// next time.
						Bitmap resizeBitmap = VideoBitmap.resizeBitmap(bitmap,
								320, false);
						byte[] array = VideoBitmap
								.compressBitmapToBytes(resizeBitmap);
						cache.putImageData(holder.VideoPath.getText()
								.toString(), array);
					}
				}
				return;
			}
		}
	}

	public void clearCachedHolder() {
		mCachedHolder.clear();
	}

	/*
	 * get all items id and mark them all as checked
	 */
	public ArrayList<Long> getAllItemsId() {
		long id;
		// Replaces the selection with every id in the cursor; an empty or null cursor leaves both
		// lists empty.
		mCheckList.clear();
		ArrayList<Long> videolist = new ArrayList<Long>();

		Cursor cursor = getCursor();

		if ((cursor != null) && (cursor.moveToFirst())) {
			cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			do {
				id = cursor.getLong(mVideoIdx);
				mCheckList.add(id);
				videolist.add(id);
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
			// Rewinds the cursor so its position matches where the loop started.
			cursor.moveToFirst();
		}
		return videolist;
	}

	public void setPopListener(View.OnClickListener c) {
		mPopMenuListener = c;
	}

	/*
	 * checkbox
	 */
	public void setCheckboxListener(View.OnClickListener c) {
		mChecboxkListener = c;
	}

	private final BitmapDrawable mDefaultAlbumIcon;
	private CachedThumbnail mCachedManager;
	private boolean mFling = false;
	private ArrayList<ViewHolder> mCachedHolder;
	private DrmManagerClient mDrmClient;

	class QueryHandler extends AsyncQueryHandler {
		/**
		 * Runs queries on the given resolver off the main thread.
		 */
		QueryHandler(ContentResolver res) {
			super(res);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		}
	}
}
