/*
 * Feeds a Gallery with image views that cycle endlessly through a list of ListViewData items.
 * getCount reports a fixed large count whenever the list has data, and getItem wraps any position
 * back into the list with a modulo, so the gallery can scroll far before reaching an end. getView
 * builds or reuses an ImageView, gives it a placeholder background, and hands it to
 * ImageDownloader to fill from the item's second image path.
 */
package com.online.player.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.online.player.bean.ListViewData;
import com.online.player.util.ImageDownloader;
import com.talletia.videoplayer.R;

import java.util.List;

/**
 * 对GALLERY 进行适配
 *
 */
public class GalleryAdapter extends BaseAdapter {
	private ImageDownloader mImageDownloader;

	private Activity mActivity;
	private List<ListViewData> mData;
	/**
	 * Count reported for any non-empty list; positions beyond the list size reuse items through
	 * getItem's modulo.
	 */
	private int number = 10000;

	public GalleryAdapter(Activity activity, List<ListViewData> objects) {
		mActivity = activity;
		mImageDownloader = new ImageDownloader(activity);
		mData = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = new ImageView(mActivity);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			convertView.setBackgroundResource(R.drawable.gallery_icon);
		}
		ListViewData data = getItem(position);
		mImageDownloader.downloadCDN(data.imgpath2, (ImageView) convertView);
		return convertView;
	}

	public int getCount() {
		if (mData == null || mData.size() <= 0) {
			return 0;
		} else {
			return number;
		}
	}

	public ListViewData getItem(int position) {
		if (mData != null) {
			int size = mData.size();
			if (size > 0) {
				// With 3 items, position 7 maps to 7 % 3 = 1, the second item.
				return mData.get(position % size);
			}
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

}
