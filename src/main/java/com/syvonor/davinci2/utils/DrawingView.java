/*
 * Collects touch points into a path while the finger moves and, on lift, draws that path into the
 * backing bitmap with the current paint. The bitmap exists only after the first onSizeChanged;
 * until then setImage keeps the picture in mPendingImage and getImage returns it. setPaintStyle
 * must be called before drawing, because onDraw and the touch handler use mPaint directly.
 */
package com.syvonor.davinci2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing surface. Finished strokes are drawn onto an off-screen bitmap; the stroke in
 * progress is drawn over it.
 */
public class DrawingView extends View {

    /**
     * Both the live preview in onDraw and the final draw on lift read this paint, so a change made
     * during a stroke applies to the whole stroke.
     */
    private Paint mPaint;
    private Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    // A picture given before the view has a size; drawn in onSizeChanged.
    private Bitmap mPendingImage;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPaintStyle(Paint paint) {
        mPaint = paint;
    }

    public Paint getCurrentPaint() {
        return mPaint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A pending picture takes priority over the old bitmap. The old content is drawn unscaled
        // at the top left, so shrinking the view crops it and growing the view leaves transparent
        // space.
        Bitmap old = mPendingImage != null ? mPendingImage : mBitmap;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (old != null) {
            mCanvas.drawBitmap(old, 0, 0, mBitmapPaint);
        }
        // Cleared so the pending picture is drawn only once.
        mPendingImage = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a fresh path and drops any unfinished one.
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // The finished stroke is drawn into the bitmap, and the path is reset so it is not
                // drawn a second time as a preview.
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events are delivered to this view.
        return true;
    }

    public void clear() {
        if (mBitmap != null) {
            // Keeps the bitmap's size and makes it transparent; a stroke in progress in mPath is
            // not reset.
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        mPendingImage = null;
        invalidate();
    }

    /**
     * A copy, so later strokes do not change the returned picture.
     */
    public Bitmap getImage() {
        if (mBitmap == null) {
            // Before layout, the pending picture itself is returned, not a copy.
            return mPendingImage;
        }
        return mBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void setImage(Bitmap image) {
        if (mCanvas == null) {
            mPendingImage = image;
            return;
        }
        // Erasing first makes the new picture replace the drawing rather than overlay it; it is
        // drawn unscaled from the top left.
        mBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas.drawBitmap(image, 0, 0, mBitmapPaint);
        invalidate();
    }
}
