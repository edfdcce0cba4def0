/*
 * Pages through a fixed list of views supplied by the caller: each page is the view at its
 * position, added to the pager when needed and removed when the pager drops it.
 */
package com.online.player.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per episode grid.
 */
public class TVViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<View> mViews;

	public TVViewPagerAdapter(Context context, List<View> views) {
		mContext = context;
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mViews.get(position);
		container.addView(v);
		// The view itself is returned as the page key, which is why isViewFromObject compares by
		// identity.
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
