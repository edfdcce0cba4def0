/*
 * Supplies micro-size video thumbnails from MediaStore to the caching logic in CachedThumbnail,
 * sharing one instance through a static field. Call getCachedManager to get that instance and
 * releaseCachedManager to clear its cached previews and drop it, so the next getCachedManager call
 * builds a fresh one.
 */
package com.talletia.videoplayer.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

public class CachedMiniThumbnail extends CachedThumbnail {

	private static CachedMiniThumbnail mCachedManager;

	@SuppressLint("NewApi")
	public CachedMiniThumbnail(ContentResolver cr, DrmManagerClient drmClient,
			Bitmap defaultBitmap, Bitmap iconBitmap,Bitmap lockIconBitmap) {
		super(cr, drmClient,defaultBitmap,iconBitmap,lockIconBitmap);
		// Any direct construction replaces the shared instance without clearing the previews of
		// the one it replaces.
		mCachedManager = this;
	}

	@Override
	protected Bitmap getThumbnail(long id) {
		// 1999L is the group id passed to the thumbnail query
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mCr, id,
				1999L, MediaStore.Images.Thumbnails.MINI_KIND, null);
		return bitmap;
	}
	
	@Override
	@SuppressLint({ "NewApi", "NewApi" })
	public CachedMiniThumbnail getCachedManager(ContentResolver cr, DrmManagerClient drmClient,
		    Bitmap defaultBitmap, Bitmap iconBitmap,Bitmap lockIconBitmap) {
		// Only reached after a release or before any construction; the arguments are ignored
		// whenever an instance already exists.
		if (mCachedManager == null) {
			Log.d("ThumbDebug", "CachedMiniThumbnail again");
			mCachedManager = new CachedMiniThumbnail(cr, drmClient,defaultBitmap,iconBitmap,lockIconBitmap);
		}
		return mCachedManager;
	}

	@Override
	public void releaseCachedManager() {
		// The null check lets release be called more than once.
		if(mCachedManager != null){
			mCachedManager.clearCachedPreview();
		}
		mCachedManager = null;
	}
}
