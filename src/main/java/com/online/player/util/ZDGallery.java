package com.online.player.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Banner gallery of the tab screens.
 */
public class ZDGallery extends Gallery {

	public ZDGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
