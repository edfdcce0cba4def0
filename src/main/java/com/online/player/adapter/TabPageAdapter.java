/*
 * Supplies a ViewPager with two pages, each the window decor view of an activity run inside the
 * hosting OnLineMediaActivity's LocalActivityManager. Position 0 runs TabHotListActivity and
 * position 1 TabNewListActivity, each started under its position as the id string, and
 * getCurrentActivity looks the running activity up by that same id. The context passed in must be
 * an OnLineMediaActivity, since both methods cast it to reach the manager.
 */
package com.online.player.adapter;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.online.player.ui.OnLineMediaActivity;
import com.online.player.ui.TabHotListActivity;
import com.online.player.ui.TabNewListActivity;
import com.talletia.videoplayer.R;

public class TabPageAdapter extends PagerAdapter{
	public Context context;
	public ViewPager pager;
	/**
	 * Titles indexed by page position; its two entries match getCount.
	 */
	private int[] titleRes = {
			R.string.video_Hottest,
			R.string.video_Latest,};
	public TabPageAdapter(Context ctx, ViewPager pager) {
		context = ctx;
		this.pager = pager;
	}
	public int getCount() {
		return 2;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(titleRes[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        LocalActivityManager manager = ((OnLineMediaActivity)context).getLocalActivityManager();
		View localView = null;
		System.out.println("position = " + position);
		if (position == 0) {
			localView = manager.startActivity(String.valueOf(position), 
						new Intent(context, TabHotListActivity.class))
					.getDecorView();
		} else if (position == 1) {
			localView = manager.startActivity(String.valueOf(position),
						new Intent(context, TabNewListActivity.class))
					.getDecorView();
		} 
		// The view is added to the pager field, and the view itself is returned as the page key,
		// so isViewFromObject compares by identity.
		pager.addView(localView);				
		return localView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pager.removeView((View) object);
	}
	public Activity getCurrentActivity(int position) {
        LocalActivityManager manager =((OnLineMediaActivity) context).getLocalActivityManager();
		System.out.println("position = " + position);
		return manager.getActivity(String.valueOf(position));
	}

}
