package com.talletia.videoplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 修改ImageView使其能够显示圆角<br/>
 * 圆角半径为20像素<br/>
 * 在onDraw方法中对实例画圆角图时使用xfermode<br/>
 */

public class RoundCornerImageView extends ImageView {
    /**
     * Corner radius in pixels for both axes, regardless of view size or density.
     */
    private static final int mRadius = 20;
    private boolean mInitialized = false;
	private boolean mRecycling = false;
	private Paint mRectPaint;
    private Paint mBitmapPaint;
	private Bitmap mBitmap;
	private Rect mSrcRect;
    private RectF mDstRect;

    public RoundCornerImageView(Context context) {
        super(context);
        initView();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        // Paint for draw rect
        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setColor(Color.BLACK);
		setBackgroundColor(Color.TRANSPARENT);
		
        // Paint for draw bitmap
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the bitmap only where the black round rect was already drawn, which
        // produces the rounded corners.
        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		mSrcRect = new Rect();
		mDstRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
		// Set after detach, when mBitmap has been recycled; drawing it then would fail.
		if (mRecycling)
		{
			return;
		}
		int width = getWidth();
        int height = getHeight();
		if (width <= 0 || height <= 0)
		{
			return;
		}
        // mInitialized is never set true here, so the rounded bitmap is rebuilt on every draw.
        if (!mInitialized) {
			Drawable dr = getDrawable();
			if (dr == null) 
			{
				return;
			}
			// Assumes the drawable is a BitmapDrawable; any other drawable throws
			// ClassCastException.
			Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
			if (bitmap == null)
			{
				return;
			}
			
			int left = getPaddingLeft();
			int right = getPaddingRight();
			int top = getPaddingTop();
			int bottom = getPaddingBottom();

			
			mDstRect.set(left, top, width - right, height - bottom);

			/* Calculate bitmap source height/width */
			int bmpw = bitmap.getWidth();
			int bmph = bitmap.getHeight();

			/* Calculate our draw scope width/height */
			width  = width - left - right;
			height = height - top - bottom;

			int srcw;
			int srch;
			/* Picture wider than draw scope: keep full height, crop width */
			if (bmpw * height > bmph * width) { 
				srch = bmph;
				srcw = srch * width / height;
			} else {
			/* Picture taller than draw scope: keep full width, crop height */
				srcw = bmpw;
				srch = srcw * height / width;
			}

			/* Calculate Source picture scope to draw Destination scope */
			mSrcRect.set((bmpw - srcw) / 2, (bmph - srch) / 2,
				 (bmpw + srcw) / 2, (bmph + srch) / 2);

			/* Create a new bitmap. */
			if (mBitmap != null)
			{
				mBitmap.recycle();
				mBitmap = null;
			}
			// Sized to the full view, padding included, so it can be drawn at 0,0 onto the view's
			// canvas.
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.ARGB_8888);   

			Canvas canvas1 = new Canvas(mBitmap);  

			/**
			 * Just set mBitmap to transparent to enable corners of shape. 
			 */
			canvas1.drawARGB(0, 0, 0, 0); 
			
			/**
			 * Draw round corner rect on the mBitmap to let it as canvas' background
			 */
			canvas1.drawRoundRect(mDstRect, mRadius, mRadius, mRectPaint);     
			
			/**
			 * Draw original source image upon canvas's background
			 */
			canvas1.drawBitmap(bitmap, mSrcRect, mDstRect, mBitmapPaint);    
        }
		
		/**
		 * Draw the rounded bitmap to ourself
		 */
		canvas.drawBitmap(mBitmap, 0, 0, mRectPaint);
    }
    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching clears the recycling flag so drawing resumes and the bitmap is rebuilt.
		mInitialized = false;
		mRecycling = false;
	}
	
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mInitialized = false;
		mRecycling = true;
		
		if (mBitmap != null)
		{
			mBitmap.recycle();
			mBitmap = null;
		}
    }	
}
