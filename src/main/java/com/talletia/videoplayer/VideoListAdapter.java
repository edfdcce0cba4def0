/*
 * Binds MediaStore video cursor rows to list rows. Each row shows a title, which is
 * prefix-highlighted in search mode, along with a formatted duration, a file size and a thumbnail
 * from a shared thumbnail cache. newView builds a ViewHolder for each row view and records it in
 * mCachedHolder. bindView fills that holder and then calls RefreshImage, which loads the preview
 * and sets up the controls for the current display mode. In delete mode, CheckVideoItem toggles
 * video ids in mCheckList, and setDisplayMode empties that list when the adapter returns to normal
 * mode. Scroll state sets mFling, which RefreshImage passes to the cache; the cache's onChanged
 * callback then refreshes the holder whose id matches.
 */
package com.talletia.videoplayer;

import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talletia.videoplayer.data.CachedThumbnail;
import com.talletia.videoplayer.data.VideoThumbnailInstanceCached;
import com.talletia.videoplayer.format.PrefixHighlighter;
import com.talletia.videoplayer.ui.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends SimpleCursorAdapter implements CachedThumbnail.DrawableStateListener,AbsListView.OnScrollListener {

    /**
     * Tracks whether the list is flinging, and only the fling state sets the flag. When scrolling
     * returns to idle, notifyDataSetChanged rebinds the visible rows so RefreshImage asks the
     * cache again with mFling false.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            mFling = false;
            notifyDataSetChanged();
            break;
            
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mFling = false;
            break;
            
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mFling = true;
            break;  
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * Holds the view references for one row, found once in newView and stored as the row's tag so
     * bindView needs no lookups. _id is the video id last bound to the row, and onChanged matches
     * on it.
     */
    static class ViewHolder {
        TextView VideoTitle;
        TextView VideoDuration;
        TextView VideoSize;
        ImageView VideoIcon;
        ImageView VideoOption;
        View VideoAccount;
        ImageView VideoCheck;
        CheckBox VideoISCheckBox;
        long _id;
        FastBitmapDrawable fastDrawable;
    }
     
    ContentResolver mResolver;
    private DrmManagerClient mDrmClient;
    private final BitmapDrawable mDefaultAlbumIcon;
    private HashMap<Long, Bitmap> mIconTable ;
    private int mTitleIdx;
    private int mDurationIdx;
    private int mVideoIdx;

    private int mSizeIndex;
    private boolean mSearchMode = false;
    private PrefixHighlighter mPrefixHighligher;
    private int mDisplayMode = VideoUtils.DISPLAY_MODE_NORMAL;
    Bookmarker mBookmarker;
    private ListActivity mActivity;
    private ArrayList<Long> mCheckList;
    private boolean mCheckAll = false; 
    private String mQueryString;
    View.OnClickListener mCheckListener = null;
    View.OnClickListener  mChecboxkListener = null;
    Drawable listDrawable = null;
    AdapterView.OnItemClickListener  OnItemClickListenerObserver = null;
    
    /**
     * Every holder created by newView is added here and stays until clearCachedHolder runs, so
     * cache callbacks can reach rows by video id.
     */
    private ArrayList<ViewHolder> mCachedHolder = new ArrayList<ViewHolder>();
     
    /** Sets the display mode; returning to normal mode clears the checked items.
     * @param nMode
     */
    public void  setDisplayMode(int nMode)
    {
        mDisplayMode = nMode;
        if (mDisplayMode == VideoUtils.DISPLAY_MODE_NORMAL)
        {
            mCheckList.clear();
        }
        return;
    }
    
    public int getDisplayMode()
    {
        return mDisplayMode;
    }
    
    public int getCheckListSize()
    {
        return mCheckList.size();
    }
    
    public void  SetSearchMode(boolean bSel)
    {
        mSearchMode = bSel;
    }
    
    public void setQueryString(String queryString) {
        mQueryString = queryString;
    }
    
    public boolean getAllVideoItemsState()
    {
        return mCheckAll;
    }
    
    /**
     * Gives pressed feedback on a row control. On down it sets the image in resource-size builds,
     * or else a highlight background. On up or cancel it sets the image again, or restores the
     * row's original background from listDrawable. Returning false leaves the event unconsumed, so
     * the view's click listener still fires.
     */
    private View.OnTouchListener mCheckTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL
                        || VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
                        || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
                    ImageView chkview = (ImageView) v;
                    chkview
                            .setImageResource(R.drawable.account_spinner_icon);
                } else {
                    if (VideoUtils.VIDEO_ZTELIGHT_THEME) {
                        v
                                .setBackgroundResource(R.drawable.green);
                    } else {
                        v
                                .setBackgroundResource(android.R.color.holo_blue_light);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL
                        || VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
                        || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
                    ImageView chkview = (ImageView) v;
                    chkview
                            .setImageResource(R.drawable.account_spinner_icon);
                } else {
                    v.setBackgroundDrawable(listDrawable);
                }

            }

            return false;
        }
    };
    
    
    /**
     * Decodes the DRM and default thumbnail bitmaps that are later handed to the cache, then
     * caches the cursor's column indices. mContext is the field inherited from the cursor adapter,
     * and it is assigned before the DrmManagerClient is built from it.
     */
    VideoListAdapter(Context context,ListActivity activity, int mode, int layout, Cursor cursor,
            String[] from, int[] to) {

        super(context, layout, cursor, from, to,
                FLAG_REGISTER_CONTENT_OBSERVER);
        drmbitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_drm);
        mActivity = activity;
        mQueryHandler = new QueryHandler(context.getContentResolver());
        mCheckList = new ArrayList<Long>();
        mCheckList.clear();
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.movie);
        mDefaultAlbumIcon = new BitmapDrawable(context.getResources(), defaultBitmap);
        // no filter or dither
        mDefaultAlbumIcon.setFilterBitmap(false);
        mDefaultAlbumIcon.setDither(false);

        getColumnIndices(cursor);
        mContext = context;
        mDrmClient = new DrmManagerClient(mContext);
        mResolver = context.getContentResolver();
        mDisplayMode = mode;
        mBookmarker = new Bookmarker(context);
        mPrefixHighligher = new PrefixHighlighter(0xFF00FF00);
    }

    /**
     * Same as the full constructor, but with no owning activity.
     */
    VideoListAdapter(Context context, int mode, int layout, Cursor cursor,
            String[] from, int[] to) {
        this(context, null, mode, layout, cursor, from, to);
    }

    /*
     * get All items in the cursor
     */
    public int getTotalItemCount() {
        // Returns 0 when no cursor is set.
        int videoItemCount = 0;
        Cursor cursor = getCursor();
        if (cursor != null) {
            videoItemCount = cursor.getCount();
        }
        return videoItemCount;
    }

    /*
     * get all items id and mark them all as checked
     */
    public ArrayList<Long> getAllItemsId() {
        long id;
        mCheckList.clear();
        ArrayList<Long> videolist = new ArrayList<Long>();

        Cursor cursor = getCursor();

        // An empty cursor fails moveToFirst, so both lists come back empty. Otherwise every row's
        // id is read, and the cursor is moved back to the first row afterwards.
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                id = cursor.getLong(mVideoIdx);
                mCheckList.add(id);
                videolist.add(id);
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
            cursor.moveToFirst();
        }
        return videolist;
    }

    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        }
    }
    
    /**
     * Caches the id, title, duration and size column indices so bindView can read by index. A null
     * cursor is ignored, and a StaleDataException is logged and leaves the previous indices in
     * place. A missing column throws IllegalArgumentException, which is not caught here.
     */
    private void getColumnIndices(Cursor cursor) {
        if (cursor != null) {            
            try {
                mVideoIdx = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                mTitleIdx = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                mDurationIdx = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                mSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            } catch (StaleDataException e) {
                Log.e(TAG, e.toString());                   
            }
        }
    }
    
    private AsyncQueryHandler mQueryHandler;
    public AsyncQueryHandler getQueryHandler() {
        return mQueryHandler;
    }
    public ArrayList<Long> getCheckedVideoItems() {
        return mCheckList;
    }
    
    /**
     * Toggles the id in the check list, returning true when it was added and false when it was
     * removed. Because id is a Long object, this calls remove(Object) rather than remove(int
     * index).
     */
    public boolean CheckVideoItem(Long id)
    {      
        boolean ret = true;
        if (mCheckList.contains(id))
        { 
            mCheckList.remove(id);
            ret = false;
        }
        else
        {
            mCheckList.add(id);
            ret = true;
        }
        
        return ret;
    }
    
    public void setCheckListener(View.OnClickListener checkListener) 
    { 
        this.mCheckListener = checkListener; 
    } 

    public void setCheckboxListener(View.OnClickListener checkListener) 
    { 
        this.mChecboxkListener = checkListener; 
    } 
            
    /**
     * Expects v to be a row's check ImageView, whose tag bindView sets to the video id; the option
     * and account views carry the cursor position instead. After the toggle, a checked row gets
     * the highlight background and the marked image, and an unchecked row gets listDrawable and
     * the plain mark.
     */
    public void updateCheckboxItem(View v) 
    { 
        Long id = (Long) v.getTag();
        ImageView chkview =  (ImageView)v;
        
        if (CheckVideoItem(id))
        {
            if (VideoUtils.VIDEO_ZTELIGHT_THEME) {
                    ((View) chkview
                            .getParent())
                            .setBackgroundResource(R.drawable.green);
            } else {
                    ((View) chkview
                            .getParent())
                            .setBackgroundResource(android.R.color.holo_blue_light);
            }
            
            chkview.setImageResource(R.drawable.btn_mark_on);
        }
        else 
        {
            ((View) chkview.getParent()).setBackgroundDrawable(listDrawable);
            chkview.setImageResource(R.drawable.btn_mark);
        } 
    } 
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        View v = super.newView(context, cursor, parent);
        ViewHolder vh = new ViewHolder();
        vh.VideoTitle = (TextView) v.findViewById(R.id.video_title);
        vh.VideoDuration = (TextView) v.findViewById(R.id.video_duration);
        vh.VideoSize = (TextView) v.findViewById(R.id.video_size);
        vh.VideoIcon = (ImageView) v.findViewById(R.id.video_icon);
        vh.VideoOption = (ImageView) v.findViewById(R.id.btn_option);
        vh.VideoAccount = v.findViewById(R.id.row_account);
        vh.VideoCheck = (ImageView) v.findViewById(R.id.btn_checkbox);
        v.setTag(vh);
        
        // The 60 by 60 size is used only if the default bitmap failed to decode; otherwise the
        // drawable matches the default thumbnail's size.
        int width = 60;
        int height = 60;
        if (defaultBitmap != null) {
            width = defaultBitmap.getWidth();
            height = defaultBitmap.getHeight();
        }
                
        vh.fastDrawable = new FastBitmapDrawable( width, height);
        v.setTag(vh);         
        
        // The first inflated row's background is kept as the plain background that rows are reset
        // to when unchecked.
        if(listDrawable == null)
        {
            listDrawable = v.getBackground();
        }
    
        mCachedHolder.add(vh);
        return v;
    }
    
    /**
     * Needs vh._id and the icon's tag to already hold the bound video id, as bindView sets them.
     * The cache lookup passes !mFling, so its last argument is false during a fling. Normal mode
     * shows the option and account controls and hides the check. Delete mode does the reverse, and
     * the check image and row background follow whether the id is in mCheckList.
     */
    public void RefreshImage(ViewHolder vh) {
        Bitmap bitmap = getCachedManager().getCachedPreview(vh._id, -1, false , !mFling);

        vh.fastDrawable.setBitmap(bitmap);
        vh.VideoIcon.setImageDrawable(vh.fastDrawable);
        vh.VideoIcon.invalidate();
        
        if(mDisplayMode == VideoUtils.DISPLAY_MODE_NORMAL){
            vh.VideoOption.setVisibility(View.VISIBLE);
            vh.VideoAccount.setVisibility(View.VISIBLE);
            vh.VideoCheck.setVisibility(View.INVISIBLE);
            vh.VideoAccount.setOnClickListener(mCheckListener);
            if (VideoUtils.VIDEO_FEATURE_RESOURCE_SMALL
                    || VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
                    || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
                vh.VideoOption.setOnTouchListener(mCheckTouchListener);
            } else
            {
                vh.VideoAccount.setOnTouchListener(mCheckTouchListener);
            }
            
            ((View) vh.VideoCheck.getParent()).setBackgroundDrawable(listDrawable);
        }else if(mDisplayMode == VideoUtils.DISPLAY_MODE_DELETE){
            vh.VideoOption.setVisibility(View.INVISIBLE);
            vh.VideoAccount.setVisibility(View.INVISIBLE);
            vh.VideoCheck.setVisibility(View.VISIBLE);
            vh.VideoCheck.setOnClickListener(mChecboxkListener);
            Long id = (Long) vh.VideoIcon.getTag();
            if (mCheckList.contains(id))
            {
                vh.VideoCheck.setImageResource(R.drawable.btn_mark_on);
                if (VideoUtils.VIDEO_ZTELIGHT_THEME) {
                    ((View) vh.VideoIcon
                            .getParent())
                            .setBackgroundResource(R.drawable.green);
                } else {
                    ((View) vh.VideoIcon
                            .getParent())
                            .setBackgroundResource(android.R.color.holo_blue_light);
                }
            }
            else
            {
                vh.VideoCheck.setImageResource(R.drawable.btn_mark);
                ((View) vh.VideoIcon.getParent()).setBackgroundDrawable(listDrawable);
            }
        }
    }
 
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {     
       
        final ViewHolder vh = (ViewHolder) view.getTag();
                  
        
        String title = cursor.getString(mTitleIdx);
        // Highlighting applies only in search mode with a non-empty query.
        if (mSearchMode && mQueryString != null && mQueryString.length() > 0) {
            mPrefixHighligher.setText(vh.VideoTitle, title, mQueryString);
        } else {
            vh.VideoTitle.setText(title);
        }

        // The duration column is read as milliseconds, so dividing by 1000 gives whole seconds.
        int durationInSec = (int) cursor.getLong(mDurationIdx) / 1000;                
        String duration = "";
       

        int nSeconds =  durationInSec;
        int nCnt = 0;

        // Splits the seconds into parts. For 3725 seconds: hour is 1, leaving 125; then min is 2
        // and sec is 5, formatted with details_hms. For 125 seconds, hour is 0, so details_ms is
        // used with 2 and 5.
        nCnt = nSeconds/3600;
        int hour = nCnt;
        nSeconds = nSeconds - nCnt*3600;
        
        nCnt = nSeconds/60;
        int min = nCnt;
        
        nSeconds = nSeconds - nCnt*60;
        int sec = nSeconds;
        
        if (hour == 0)
        {
            duration  = String.format(context.getString(R.string.details_ms), min,sec);
        } else
        {
            duration  = String.format(context.getString(R.string.details_hms), hour, min, sec);
        }
                 
        vh.VideoDuration.setText(duration);
        long size = cursor.getLong(mSizeIndex);
        // A negative size shows as empty text; any other size is formatted by Formatter into a
        // readable unit.
        String szSize = size < 0 ? "" : Formatter.formatFileSize(context, size);
        vh.VideoSize.setText(szSize);
        
        long videoID = cursor.getLong(mVideoIdx);
        
        ImageView iv = vh.VideoIcon;
        // The icon's tag holds the video id, which RefreshImage reads in delete mode to decide the
        // checked state.
        iv.setTag(Long.valueOf(videoID));
        Bitmap bitmap = getIconTable().get(videoID);

        vh._id = videoID;
        // The option and account tags hold the cursor position, while the check view's tag holds
        // the video id that updateCheckboxItem reads.
        vh.VideoOption.setTag(Long.valueOf(cursor.getPosition()));
        vh.VideoAccount.setTag(Long.valueOf(cursor.getPosition()));
        vh.VideoCheck.setTag(Long.valueOf(videoID));
        // Runs last, because RefreshImage reads _id and the icon tag set just above.
        RefreshImage(vh);
    } 

    /**
     * Re-reads the column indices before the swap, so binding rows from the new cursor uses that
     * cursor's indices. It also drops bitmaps keyed by the old rows' ids.
     */
    @Override
    public void changeCursor(Cursor cursor) {        
        getColumnIndices(cursor);
        
        if(mIconTable != null) {
            mIconTable.clear();
        }
        super.changeCursor(cursor); 
    }
    
    /**
     * Created lazily so callers always get a non-null map.
     */
    public HashMap<Long, Bitmap> getIconTable() {
        if (mIconTable == null) {
            mIconTable = new HashMap<Long, Bitmap>();
        } 
        return mIconTable;
    }
    
    public void updateIconTable(HashMap<Long, Bitmap> table) {
        mIconTable = table;
    }

    /**
     * Unregisters this adapter from the cache and empties the cached previews. It then forgets all
     * holders, so later callbacks find no row to refresh.
     */
    public void releasecache() {
        if(mCachedManager != null)
        {
            mCachedManager.removeListener(this);
            mCachedManager.clearCachedPreview();
        }
        
        clearCachedHolder();
    }

    private CachedThumbnail mCachedManager;
    private Bitmap defaultBitmap;
    /**
     * True only while the list is in a fling, as set by onScrollStateChanged.
     */
    private boolean mFling =false;
    private Bitmap drmbitmap;
    /**
     * Created lazily; the shared instance keeps this adapter as its listener.
     */
    private CachedThumbnail getCachedManager() {
        if (mCachedManager == null) {
            // Passes this adapter as the listener, so onChanged receives the cache's updates.
            mCachedManager = VideoThumbnailInstanceCached.getCachedManagerInstance(mResolver, mDrmClient,defaultBitmap,defaultBitmap,drmbitmap, this);
        }

        return mCachedManager;
    }

    /**
     * Called by the thumbnail cache with a row id. It refreshes only the first holder whose _id
     * equals rowId, and does nothing when no holder matches.
     */
    @Override
    public void onChanged(long rowId, int type , Bitmap bitmap) {
        for (ViewHolder holder : mCachedHolder) {
            if (holder._id == rowId) {
                RefreshImage(holder);
                break;
            }
        }
    }

    public void clearCachedHolder() {
        mCachedHolder.clear();
    }

    static private final String TAG = "VideoListAdapter";

    public interface DataReadyListener {
        public void onDataReady(long id);
    }


    
}
