/*
 * Defines the category codes for list entries and opens the screen that matches an entry's code.
 * onPlay sends single videos and Sohu entries to ProgramInfoActivity1 and multi-episode entries to
 * ProgramInfoActivity2, each with the whole entry as extra "item"; websites go to WebViewActivity
 * with only the url, and subjects to SubjectDetailActivity. C_DEFAULT and unknown codes start
 * nothing.
 */
package com.online.player.bean;

import android.content.Context;
import android.content.Intent;

import com.online.player.ui.ProgramInfoActivity1;
import com.online.player.ui.ProgramInfoActivity2;
import com.online.player.ui.SubjectDetailActivity;
import com.online.player.ui.WebViewActivity;

public class ListViewDataHelper {
	/**
	 * 0: Feature No 普通列表点击没有任何动作; 1: Single Video 单片; 2:多集; 3:专题;4:网站 ;
	 * 10: Sohu 搜狐视频
	 *
	 */
	public static final int C_DEFAULT = 0;
	public static final int C_DANPIAN = 1;
	public static final int C_JUJI = 2;
	public static final int C_ZHUANTI = 3;
	public static final int C_WEBSITE = 4;
	public static final int C_SOHU = 10;
	
	public static void onPlay(Context ctx, ListViewData data) {
		if (data.c == C_DANPIAN) {
			Intent intent = new Intent(ctx, ProgramInfoActivity1.class);
			intent.putExtra("item", data);
			ctx.startActivity(intent);
		} else if (data.c == C_JUJI) {
			Intent intent = new Intent(ctx, ProgramInfoActivity2.class);
			intent.putExtra("item", data);
			ctx.startActivity(intent);
		} else if (data.c == C_SOHU) {
			Intent intent = new Intent(ctx, ProgramInfoActivity1.class);
			intent.putExtra("item", data);
			ctx.startActivity(intent);
		} else if (data.c == C_WEBSITE) {
			Intent intent = new Intent(ctx, WebViewActivity.class);
			intent.putExtra("mResUrl", data.resUrl);
	    	ctx.startActivity(intent);
		} else if (data.c == C_ZHUANTI) {

	        Intent i = new Intent(ctx, SubjectDetailActivity.class);
	        // The date is left empty; the entry's name, id and first image path fill title, id and
	        // pic.
	        SubjectListItem item = new SubjectListItem("", data.name, data.id, data.imgpath);
	        i.putExtra("item", item);
	        ctx.startActivity(i);
		
		}
	}
}
