/*
 * Turns a list of episode beans into a grid of numbered text cells, and a tap on a cell plays that
 * episode's url through MediaPlayHelper together with the ListViewData item. The adapter keeps the
 * caller's list reference, not a copy, so getCount and getView always read its current contents.
 */
package com.online.player.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.online.player.bean.ListViewData;
import com.online.player.bean.ProgramSerialBean;
import com.online.player.util.MediaPlayHelper;
import com.talletia.videoplayer.R;

import java.util.ArrayList;

/**
 * Episode numbers of one page; the list is shared with the task that fills it. A tap plays the
 * episode.
 */
public class GridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ProgramSerialBean> mList;
	private ListViewData mItem;

	public GridAdapter(Context context, ArrayList<ProgramSerialBean> list, ListViewData item) {
		mContext = context;
		mList = list;
		mItem = item;
	}

	@Override
	public int getCount() {
		// The count comes from the live shared list, so it follows whatever entries have been
		// added by the time the grid lays out.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; only a new cell gets centring and the selector
		// background, while the text and listener are set on every call.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.selector_juji);
		}
		tv.setText(String.valueOf(mList.get(position).no));
		// The listener is replaced on each bind, so a recycled cell plays the position it now
		// shows, not the one it was first made for.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playItem(position);
			}
		});
		return tv;
	}

	public void playItem(int position) {
		// position indexes the same list as getView, so it must be below getCount.
		MediaPlayHelper.Play(mContext, mList.get(position).url, mItem);
	}
}
