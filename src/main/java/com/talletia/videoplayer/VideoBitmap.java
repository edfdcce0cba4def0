package com.talletia.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class VideoBitmap {
    /**
     * With either resource flag set, it decodes raw resource bytes without density scaling.
     * Otherwise decodeResource scales for the screen. The result is null when an IOException
     * occurs or decoding fails.
     */
    public static Bitmap getBitmap(Context ctx, int rId) {
        Bitmap bitmap = null;
        if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
                || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
            InputStream is = null;
            try {
                is = ctx.getResources().openRawResource(rId);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
            }
        } else {
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), rId);
        }
        return bitmap;
    }

    public static void recycleBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }
}
