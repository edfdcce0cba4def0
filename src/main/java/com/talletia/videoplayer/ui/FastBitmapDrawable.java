/*
 * A Drawable that paints whatever bitmap setBitmap last gave it, unscaled, at its own top-left
 * corner. It reports the fixed width and height passed to its constructor as its intrinsic size,
 * whatever the bitmap's actual size.
 */
package com.talletia.videoplayer.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FastBitmapDrawable extends Drawable {
    private static final boolean LOG = true;
    private static final String TAG = "FastBitmapDrawable";
    public FastBitmapDrawable(int width, int height)
    {   
       mWidth = width;
       mHeight = height;
    }
    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            // Draws at the canvas origin, ignoring the drawable's bounds; with no bitmap set,
            // nothing is drawn.
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOpacity() {
        // Reported as opaque whatever the bitmap holds, since alpha and colour filters are
        // ignored.
        return PixelFormat.OPAQUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAlpha(int alpha) {
        // Ignore
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        // Ignore
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private Bitmap mBitmap;

    private final int mWidth;

    private final int mHeight;
}
