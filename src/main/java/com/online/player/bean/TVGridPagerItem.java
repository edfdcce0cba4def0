/*
 * Pairs a list of series episode entries with the GridAdapter that goes with them.
 */
package com.online.player.bean;

import com.online.player.adapter.GridAdapter;

import java.util.ArrayList;

public class TVGridPagerItem {
    public ArrayList<ProgramSerialBean> mGData;
    public GridAdapter mAdapter;
    
    public TVGridPagerItem(ArrayList<ProgramSerialBean> gdata, GridAdapter adapter) {
    	mGData = gdata;
    	mAdapter = adapter;
    }
}
