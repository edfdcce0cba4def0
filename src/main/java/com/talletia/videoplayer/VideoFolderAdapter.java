/*
 * Binds one list row per video folder, showing the folder name, a saved-path label and a thumbnail
 * taken from the folder's video ID, with either an option button or a check mark depending on the
 * display mode. getView fills a ViewHolder and calls bindview, which resolves the file path of
 * that video and hands off to RefreshImage. RefreshImage first tries the app-wide byte cache keyed
 * by file path and otherwise asks the CachedThumbnail manager. When the manager later reports a
 * thumbnail through onChanged, the matching held row is redrawn and a resized copy is written back
 * into the byte cache. Holders gathered in mCachedHolder are what onChanged searches, until
 * releasecache or clearCachedHolder empties it.
 */
package com.talletia.videoplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talletia.videoplayer.config.VideoFeature;
import com.talletia.videoplayer.data.BytesBufferPool;
import com.talletia.videoplayer.data.CachedThumbnail;
import com.talletia.videoplayer.data.VideoThumbnailCache;
import com.talletia.videoplayer.data.VideoThumbnailInstanceCached;
import com.talletia.videoplayer.ui.FastBitmapDrawable;
import com.talletia.videoplayer.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderAdapter extends BaseAdapter implements CachedThumbnail.DrawableStateListener  {
    private final static String TAG = "Videoapp-VideoFolderAdapter";
    /**
     * Per-row view references stored as the row view's tag; VideoPath is never placed in the
     * layout and only carries the resolved file path string, and _id is the video ID used to match
     * thumbnail callbacks.
     */
    static class ViewHolder {
    	ImageView FolderIcon;
    	TextView FolderTitle;
    	TextView FolderPath;
    	TextView VideoPath;
    	CheckBox VideoISCheckBox;
    	ImageView VideoCheck;
    	ImageView VideoOption;
    	View VideoAccount;
    	long _id;
        FastBitmapDrawable fastDrawable;
    }
    List<VideoFolderFragment.FolderOfVideo> dirInfo = new ArrayList<VideoFolderFragment.FolderOfVideo>();
    LayoutInflater mInflater = null;
    View.OnClickListener mCheckListener = null;
    View.OnClickListener mChecboxkListener = null;
    private boolean mSearchMode;
    private String mQueryString=null;
    private PopupMenu mPopupMenu = null;

    private int mDisplayMode = Utils.DISPLAY_MODE_NORMAL;
	private final BitmapDrawable mDefaultDirIcon ;
	Drawable listDrawable = null;
    private CachedThumbnail mCachedManager;
    /**
     * Holds row positions, not media IDs, because RefreshImage compares it against the Long
     * position tag set in bindview; entering normal mode empties it.
     */
    private ArrayList<Long> mCheckList;
    private ArrayList<Long> mAllBuckIdList;
    private Context mContext;

    private Bitmap drmbitmap = null;
    private Bitmap defaultBitmap = null;
    private DrmManagerClient mDrmClient;
    /**
     * Every getView call appends its holder here, so a recycled row can appear more than once;
     * onChanged walks this list to find rows to redraw.
     */
    private ArrayList<ViewHolder> mCachedHolder = new ArrayList<ViewHolder>();
    ContentResolver mResolver;
    /**
     * Decodes the default and DRM bitmaps once, so every row and the thumbnail manager share them;
     * the context must be the VideoPlayerAppImpl application, since RefreshImage and onChanged
     * cast it to that type.
     */
    public VideoFolderAdapter(Context context, List<VideoFolderFragment.FolderOfVideo> data, int resource,
            String[] from, int[] to) {
		Bitmap bitmap = BitmapFactory.decodeResource(
			context.getResources(), R.drawable.ic_grid_video);
		mDefaultDirIcon = new BitmapDrawable(context.getResources(), bitmap);
		mDefaultDirIcon.setFilterBitmap(false);
		mDefaultDirIcon.setDither(false);
        mInflater = LayoutInflater.from(context);
        dirInfo = data;
        mCheckList = new ArrayList<Long>();
        mCheckList.clear();
        mAllBuckIdList = new ArrayList<Long>();
        mAllBuckIdList.clear();


        mContext = context;

    	drmbitmap = BitmapFactory.decodeResource(
    		context.getResources(), R.drawable.ic_drm);
    	defaultBitmap = BitmapFactory.decodeResource(
    		context.getResources(), R.drawable.ic_grid_video);


    	mDrmClient = new DrmManagerClient(mContext);
    	mResolver = context.getContentResolver();
    }
    @Override
    public int getCount() {
        return dirInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void setCheckListener(View.OnClickListener l)
    {
    	mCheckListener = l;
    }
    public void setQueryString(String s)
    {
    	mQueryString = s;
    }
    public void SetSearchMode(boolean b)
    {
    	mSearchMode = b;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Only used when a new row is inflated; for a recycled view it is replaced by the holder
        // already stored in the tag.
        ViewHolder vh = new ViewHolder();
        VideoFolderFragment.FolderOfVideo info = dirInfo.get(position);
        if(null == convertView)
        {
        	 boolean isAdd = VideoFeature.GetFeature("ADD_NO_ROUNDCORNER");
             if (isAdd)
             {
                 convertView = mInflater.inflate(R.layout.video_folder_item_no_round, parent, false);
             }
             else
             {
                 convertView = mInflater.inflate(R.layout.video_folder_item, parent, false);
             }
            vh.FolderIcon = (ImageView) convertView.findViewById(R.id.folder_icon);
            vh.FolderTitle = (TextView) convertView.findViewById(R.id.folder_title);
            vh.FolderPath = (TextView) convertView.findViewById(R.id.folder_path);
            vh.VideoOption = (ImageView) convertView.findViewById(R.id.btn_option);
            vh.VideoAccount=convertView.findViewById(R.id.row_account);
            vh.VideoCheck = (ImageView) convertView.findViewById(R.id.btn_checkbox);
            vh.VideoPath = new TextView(mContext);
            convertView.setTag(vh);
        }
        else
        {
			vh = (ViewHolder) convertView.getTag();
        }
         if (Utils.mIsZteTheme) {
                vh.FolderTitle.setTextColor(0xFF2E2E2E);
            }
        
		if(position < dirInfo.size()){
	            String title = info.getFolderName();
	            String path = info.getFolderPath();
	            path = Utils.getSavedPathInfo(mContext, path);

	            vh.FolderTitle.setText(title);
	            vh.FolderPath.setText(path);
	            vh._id = info.getVideoID();
				// bindview must run after _id is set, as it builds the media URI from that ID.
				bindview(convertView,position);
				 vh.VideoAccount.setOnClickListener(mCheckListener);
		}
		 // The row's own background is kept while none is, for rows shown unchecked.
		 if(listDrawable== null)
         {
             listDrawable = convertView.getBackground();
         }

         mCachedHolder.add(vh);
        
		return convertView;
    }

    /**
     * Tags the three clickable views with the position as a Long, so click listeners and the
     * delete-mode check can recover the row, e.g. position 3 becomes tag 3L.
     */
    private void  bindview(View view,int pos)
	{
	    ViewHolder vh = (ViewHolder) view.getTag();
	    vh.VideoAccount.setTag((long)pos);
	    vh.VideoOption.setTag((long)pos);
	    vh.VideoCheck.setTag((long)pos);
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vh._id);		
        String filePath = Utils.getVerifyPath(mContext, uri);
	    vh.VideoPath.setText(filePath);
	    RefreshImage(vh);
	}
    /**
     * Picks the thumbnail from the byte cache when it has data for this path, else from the
     * thumbnail manager, then sets the option button or check mark according to mDisplayMode.
     */
    public void RefreshImage( ViewHolder vh )
    {
	   String path = vh.VideoPath.getText().toString();
	
	   Bitmap bitmap = null;
	   // Throws ClassCastException if the adapter was built with a context other than
	   // VideoPlayerAppImpl.
	   VideoThumbnailCache cache = ((VideoPlayerAppImpl) mContext).getThumbnailCache();
	   if( cache != null )
	   {
		   BytesBufferPool.BytesBuffer bb =  cache.getBytesBuffer();
		   Boolean hasbmp = cache.getImageData(path,  bb);
		   if(hasbmp)
		   {
			    bitmap = cache.createBitmapFromData(bb);
		   }
	   }

       // The manager may return a default bitmap now and report the real preview later through
       // onChanged.
       if (bitmap == null)
	   {
		   CachedThumbnail thumbnailcache =getCachedManager();
		   bitmap = thumbnailcache.getCachedPreview(vh._id,-1L,false,true);
       }
		
	   vh.FolderIcon.setImageBitmap(bitmap);
	   vh.FolderIcon.invalidate();

       if(mDisplayMode == Utils.DISPLAY_MODE_NORMAL)   
	   {
		   vh.VideoOption.setVisibility(View.VISIBLE);
	       vh.VideoCheck.setVisibility(View.INVISIBLE);
		   vh.VideoOption.setOnClickListener(mCheckListener);
		   vh.VideoCheck.setBackgroundDrawable(listDrawable);
		   vh.FolderIcon.setBackgroundDrawable(listDrawable);
	    }
	    else if(mDisplayMode == Utils.DISPLAY_MODE_DELETE) 
		{
		   vh.VideoOption.setVisibility(View.INVISIBLE);
		   vh.VideoCheck.setVisibility(View.VISIBLE);
		   vh.VideoCheck.setOnClickListener(mChecboxkListener);
		   // The option button's tag is the row position, so a row at position 3 is shown checked
		   // only when mCheckList holds 3L; checked rows also get the indicator color behind the
		   // icon.
		   Long id = (Long) vh.VideoOption.getTag();
		   if(mCheckList.contains(id))
		   {
                boolean isAdd = VideoFeature.GetFeature("ADD_NO_ROUNDCORNER");
                if (isAdd)
                {
			         vh.VideoCheck.setImageResource(R.drawable.btn_mark_on_a16);
                }
                else
                {
                     vh.VideoCheck.setImageResource(R.drawable.btn_mark_on);
                }
                vh.FolderIcon.setBackgroundResource(R.color.color_indicator);
			}
		    else
		    {
		        vh.VideoCheck.setImageResource(R.drawable.btn_mark);
				vh.FolderIcon.setBackgroundDrawable(listDrawable);
		    }
	    }
   }
    
    /**
     * Created on first use with this adapter as its listener, so preview callbacks arrive at
     * onChanged.
     */
    private CachedThumbnail getCachedManager() {
        if(mCachedManager == null) {
            mCachedManager = VideoThumbnailInstanceCached.getCachedManagerInstance(
                    mResolver, mDrmClient, defaultBitmap, defaultBitmap, drmbitmap, this);
        }
        return mCachedManager;
    }
   /**
    * Detaches the listener before clearing previews, so no onChanged call reaches holders that are
    * about to be dropped.
    */
   public void releasecache() {
	if(mCachedManager != null) {
	    mCachedManager.removeListener(this);
	    mCachedManager.clearCachedPreview();
	}

	/* make all cached holder ready for release*/
	clearCachedHolder();
    }
    @Override
    public void onChanged(long rowId, int type, Bitmap bitmap) {
        for(ViewHolder holder : mCachedHolder) {
            if(holder._id != rowId) {
                continue;
            }
            
            RefreshImage(holder);
            // A null bitmap still refreshes the row but leaves the byte cache unchanged; otherwise
            // the bitmap is resized, compressed and stored under the same path RefreshImage reads
            // from.
            if( bitmap != null )
      	   {
      		   VideoThumbnailCache cache = ((VideoPlayerAppImpl) mContext).getThumbnailCache();
      		   if( cache != null )
      		     {
      			    byte[] data = VideoBitmap.compressBitmapToBytes( VideoBitmap.resizeBitmap( bitmap , 320, false ) );
      			    cache.putImageData(holder.VideoPath.getText().toString() , data);
      			}
      	   }
            break;
        }
    }

    public void clearCachedHolder() {
        mCachedHolder.clear();
    }
    /**
     * Switching back to normal mode drops all check marks, so a later delete mode starts with
     * nothing selected.
     */
    public void setDisplayMode(int nMode)
    {
    	mDisplayMode = nMode;
    	if(mDisplayMode == Utils.DISPLAY_MODE_NORMAL)
    	{
    		mCheckList.clear();
    	}
    }

    public int getDisplayMode()
    {
	return mDisplayMode;
    }
    public ArrayList<Long> getCheckedVideoItems()
    {
    	return mCheckList;
    }
    public ArrayList<Long> getAllBuckIdList()
    {
    	return mAllBuckIdList;
    }
   public void setCheckboxListener(View.OnClickListener l)
    {
    	mChecboxkListener = l;
    }
   /**
    * Returns the positions 0 to n-1, where n is the size of mAllBuckIdList, rather than the stored
    * values, matching the position-based entries in mCheckList.
    */
   public ArrayList<Long> getAllItemsId()
    {
    	ArrayList<Long> retList = new ArrayList<Long>();
    	for(long i = 0; i < mAllBuckIdList.size(); i++)
    	{
    		retList.add(i);
    	}
	return retList;
    }
}
