package com.online.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.online.player.manager.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list and banner images off the main thread. A fetched image is kept in CacheManager's
 * image cache, keyed by its unsigned URL, and set on the view unless the view was meanwhile given
 * another URL (recycled rows). An empty URL leaves the view's placeholder.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	private static final Map<ImageView, String> sPending = new WeakHashMap<ImageView, String>();

	protected Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageDownloader(Context context) {
		mContext = context;
	}

	public void download(String url, ImageView imageView) {
		load(url, url, imageView);
	}

	public void downloadCDN(String url, ImageView imageView) {
		load(Constants.addCdnUtil(url), url, imageView);
	}

	private void load(final String url, final String key, final ImageView imageView) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key))
			return;
		sPending.put(imageView, key);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = fetch(url, key);
				if (bm == null)
					return;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(sPending.get(imageView))) {
							sPending.remove(imageView);
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, String key) {
		CacheManager cm = CacheManager.getInstance();
		File file = cm.getImageCacheFile(key);
		if (file.exists()) {
			Bitmap bm = cm.loadBitmapFromPath(key);
			if (bm != null)
				return bm;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(12000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInfo.copy(conn.getInputStream(), bos);
			byte[] data = bos.toByteArray();
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				// Without a writable cache the image is still shown, and fetched again next time.
				Log.e(TAG, "cannot cache " + url, e);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}
}
