/*
 * Static helpers that load bitmaps and drawables from resources, scale them, encode them as JPEG,
 * round their corners and recycle them. No state is kept between calls. resizeBitmap can return
 * its own input, so callers must check identity before recycling both objects.
 */
package com.talletia.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoBitmap {
    public static Bitmap getBitmap(Context ctx, int rId) {
        Bitmap bitmap = null;
        // With either resource-size flag set, the raw stream is decoded as it is, without the
        // density scaling that decodeResource applies; a failed decode returns null, and an
        // IOException on close keeps whatever was already decoded.
        if (VideoUtils.VIDEO_FEATRUE_RESOURCE_MIDDLE
                || VideoUtils.VIDEO_FEATURE_RESOURCE_LARGE) {
            try (InputStream is = ctx.getResources().openRawResource(rId)) {
                bitmap = BitmapFactory.decodeStream(is);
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

    public static Drawable getDrawable(Context ctx, int rId) {
        return ctx.getResources().getDrawable(rId);
    }

    // Scales so that the longer side is at most maxSize; the source is recycled if asked and
    // a new bitmap was made.
    public static Bitmap resizeBitmap(Bitmap bmp, int maxSize, boolean recycle) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // For example, a 2000x1000 bitmap with maxSize 500 gives scale 0.25 and a 500x250 result,
        // while an image already within maxSize is returned unchanged; Math.max(1, ...) keeps each
        // side at least one pixel.
        float scale = Math.min(1f, (float) maxSize / Math.max(w, h));
        if (scale >= 1f) {
            return bmp;
        }
        Bitmap target = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
        // createScaledBitmap can return the source itself, so recycling is skipped in that case to
        // avoid freeing the result.
        if (recycle && target != bmp) {
            bmp.recycle();
        }
        return target;
    }

    public static byte[] compressBitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(65536);
        // Quality is 90 out of 100; the buffer starts at 64 KB and grows as needed.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bmp) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        // The corner radius is a tenth of the shorter side, for example 20 px for a 300x200
        // bitmap.
        float radius = Math.min(bmp.getWidth(), bmp.getHeight()) / 10f;
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was already drawn, so
        // the corners stay transparent in the ARGB_8888 output; the source bitmap is not recycled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }
}
