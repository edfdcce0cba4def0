/*
 * Supplies mini-size video thumbnails from MediaStore to the caching logic in CachedThumbnail, and
 * keeps one shared instance in a static field. The constructor and getCachedManager set that
 * field, and releaseCachedManager clears the instance's cached previews before dropping it.
 */
package com.talletia.videoplayer.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.drm.DrmManagerClient;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class CachedMicroThumbnail extends CachedThumbnail {

	private static CachedMicroThumbnail mCachedManager;

	@SuppressLint("NewApi")
	public CachedMicroThumbnail(ContentResolver cr, DrmManagerClient drmClient,
			Bitmap defaultBitmap, Bitmap iconBitmap,Bitmap lockIconBitmap) {
		super(cr, drmClient,defaultBitmap,iconBitmap,lockIconBitmap);
		// Any direct construction overwrites the shared instance, and the earlier one's previews
		// are not cleared here.
		mCachedManager = this;
	}

	@Override
	protected Bitmap getThumbnail(long id) {
		// 1999L is the group id passed to the thumbnail query
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mCr, id,
				1999L, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		return bitmap;
	}
	
	@Override
	@SuppressLint({ "NewApi", "NewApi" })
	public CachedMicroThumbnail getCachedManager(ContentResolver cr, DrmManagerClient drmClient,
			Bitmap defaultBitmap, Bitmap iconBitmap,Bitmap lockIconBitmap) {
		// The arguments matter only when no shared instance exists; otherwise they are ignored.
		if (mCachedManager == null) {
			mCachedManager = new CachedMicroThumbnail(cr, drmClient,defaultBitmap,iconBitmap,lockIconBitmap);
		}
		return mCachedManager;
	}

	@Override
	public void releaseCachedManager() {
		if(mCachedManager != null){
			mCachedManager.clearCachedPreview();
		}
		mCachedManager = null;
	}
}
