package com.online.player.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.online.player.adapter.TabPageAdapter;
import com.online.player.bean.ClientVersionBean;
import com.talletia.videoplayer.R;

/**
 * Online home: the Hottest and Latest tabs, each a child activity, paged by a ViewPager with a
 * title strip.
 */
public class OnLineMediaActivity extends ActivityGroup {

	/** Set by Constants.getRemoteApkInfo. */
	public static ClientVersionBean mVersionItem;
	/** Set by GetPathUtil when the vendor storage volumes can be read. */
	public static boolean ics;

	private ViewPager mPager;
	private TabPageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabview);
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new TabPageAdapter(this, mPager);
		mPager.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.online_more, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.tab_refresh) {
			Activity tab = mAdapter.getCurrentActivity(mPager.getCurrentItem());
			if (tab instanceof TabHotListActivity) {
				((TabHotListActivity) tab).refresh();
			} else if (tab instanceof TabNewListActivity) {
				((TabNewListActivity) tab).refresh();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
