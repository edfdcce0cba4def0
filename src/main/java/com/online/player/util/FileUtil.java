/*
 * Clears the on-disk image cache kept by CacheManager and converts an ImageView's current drawable
 * into PNG bytes. getInstance hands out one lazily created instance and does not read its context
 * argument.
 */
package com.online.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.online.player.manager.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FileUtil {

	private static FileUtil sInstance;

	public static FileUtil getInstance(Context ctx) {
		if (sInstance == null)
			sInstance = new FileUtil();
		return sInstance;
	}

	/**
	 * Deletes the cached image files.
	 */
	public void deleteAll() {
		File dir = CacheManager.getInstance().getCacheDir();
		// A null directory or a listing that cannot be read leaves nothing to delete instead of
		// throwing.
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null) {
			for (File f : files) {
				// A subdirectory with content stays, because File.delete fails on directories that
				// are not empty.
				f.delete();
			}
		}
	}

	/**
	 * Returns the view's image as PNG bytes, or null when it shows none.
	 */
	public static byte[] getByteFromImageView(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (d == null)
			return null;
		Bitmap bm;
		if (d instanceof BitmapDrawable) {
			bm = ((BitmapDrawable) d).getBitmap();
		} else {
			// Drawables without an intrinsic size report -1, so each side is raised to at least 1
			// px; a plain colour drawable thus becomes a 1x1 bitmap.
			bm = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()),
					Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
