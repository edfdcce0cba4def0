package com.online.player.util;

import android.content.Context;

public class ImageDownloader extends ImageDownloader2 {

	public ImageDownloader(Context context) {
		super(context);
	}
}
