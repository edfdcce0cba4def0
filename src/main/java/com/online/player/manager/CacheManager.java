/*
 * Singleton ContextWrapper that redirects the cache directory to an "EStream/vSnapCache" folder on
 * external storage and loads bitmaps from files. init must run before getInstance, which throws
 * otherwise. loadBitmapFromPath turns an image key into its cache file name and hands it to
 * loadBitmap, which reuses a bitmap still held in a weak-reference map keyed by the path's hash
 * code, or else decodes the file and stores it there.
 */
package com.online.player.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import com.online.player.util.StorageUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class CacheManager extends ContextWrapper {

	public static CacheManager sInstance;
	/**
	 * Null when external storage is unavailable; new File((File) null, name) then resolves to a
	 * path relative to the working directory.
	 */
	private File mCacheDir;// Thumb Cache Dir
	private final SparseArray<WeakReference<Bitmap>> mImagesRefs = new SparseArray<WeakReference<Bitmap>>();
	/**
	 * Read once from system resources and set on every decoded bitmap.
	 */
	private final int mDensityDpi;

	/**
	 * 获取CacheManager对象
	 */
	public static CacheManager getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException("You must call init() method before call getInstance()");
		}
		return sInstance;
	}

	/**
	 * Init Disk Original App Cache Dir
	 * 
	 * @return App Cache Manager instance.
	 */
	public static CacheManager init(Context context) {
		// Only the first context is kept; later calls return the existing instance unchanged.
		if (sInstance == null) {
			sInstance = new CacheManager(context);
		}
		return sInstance;
	}

	private CacheManager(Context base) {
		super(base);
		mDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		initDir(base);
	}

	private void initDir(Context context) {
		// 得到外部存储目录

		File cacheDir = StorageUtil.getExternalStorageDirectory();

		if (cacheDir != null) {
			mCacheDir = new File(cacheDir, "EStream/vSnapCache");
			if (!mCacheDir.exists()) {
				// Creates any missing parent folders too.
				mCacheDir.mkdirs();
			}
		}
	}

	/**
	 * @return 返回 app cache dir
	 */

	@Override
	public File getCacheDir() {
		// Overridden so code calling getCacheDir on this context gets the external folder, which
		// may be null.
		return mCacheDir;
	}

	public Bitmap loadBitmapFromPath(String path) {
		Bitmap bitmpa = null;
		File file = getImageCacheFile(path);
		if (file != null) {
			bitmpa = loadBitmap(file.getPath());
		}
		return bitmpa;
	}

	/**
	 * 根据图片路径加载图片
	 * 
	 * @param path
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public Bitmap loadBitmap(final String path) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(path)) {
			return bitmap;
		}
		// The String hash code keys the SparseArray; its int key avoids boxing.
		int hashCode = path.hashCode();
		WeakReference<Bitmap> reference = mImagesRefs.get(hashCode);
		if (reference != null) {
			// A weak reference is cleared once the bitmap is garbage collected, in which case the
			// file is decoded again.
			bitmap = reference.get();
		}

		if (bitmap == null) {
			bitmap = decodeBitmapInternal(path, hashCode, mImagesRefs);
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private Bitmap decodeBitmapInternal(final String path, int hashcode, SparseArray<WeakReference<Bitmap>> refs) {
		Bitmap bitmap;

		// decodeFile returns null for a missing or undecodable file, in which case nothing is
		// cached and null is returned.
		bitmap = BitmapFactory.decodeFile(path);

		if (bitmap != null) {
			bitmap.setDensity(mDensityDpi);
			WeakReference<Bitmap> refNew = new WeakReference<Bitmap>(bitmap);
			refs.put(hashcode, refNew);
		}
		return bitmap;
	}

	public File getImageCacheFile(final String imageUrl) {
		// The name is the hash as eight hex digits; a hash of 255 gives "000000ff.cache", and a
		// negative hash prints its two's-complement form, e.g. -1 gives "ffffffff.cache".
		return !TextUtils.isEmpty(imageUrl) ? new File(mCacheDir, String.format("%08x.cache", imageUrl.hashCode()))
				: null;
	}
}
