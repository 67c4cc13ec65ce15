/*
 * Keeps the crop frame as a rectangle in picture pixels (mCrop) and draws it over the bitmap after
 * mapping it to view pixels. One matrix does that mapping: it fits the picture into the view and
 * centres it. setImage picks the largest frame of the given proportions and centres it. One finger
 * then moves the frame and a pinch resizes it about its centre; each resize ends in moveCrop,
 * which pushes the frame back inside the picture. setImage must run before getCropRect or any
 * touch, since they read the bitmap's size.
 */
package com.ixvotec.util.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame of fixed proportions over it. One finger
 * moves the frame, two fingers pinch it smaller or larger; it always stays inside the picture.
 */
public class CropImageView extends View {
    /** The frame can shrink to this fraction of its largest size. */
    private static final float MIN_CROP_FRACTION = 0.1f;

    /**
     * Filtering smooths the bitmap when the matrix scales it up or down.
     */
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final Matrix mMatrix = new Matrix();
    /**
     * Turns two-finger pinches into scale factors for resizeCrop.
     */
    private final ScaleGestureDetector mScaleDetector;
    /** The frame in picture pixels. */
    private final RectF mCrop = new RectF();
    /**
     * Scratch rectangle holding mCrop in view pixels, refilled on each draw so onDraw allocates
     * nothing.
     */
    private final RectF mFrame = new RectF();
    private Bitmap mBitmap;
    /**
     * Frame width divided by height; the code always derives height as width / mAspect.
     */
    private float mAspect = 1f;
    /** View pixels per picture pixel. */
    private float mScale = 1f;
    /**
     * Last touch position in view pixels, used to turn ACTION_MOVE events into deltas.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Semi-transparent black that dims the picture outside the frame.
        mShadePaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3f);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A factor above 1 (fingers spreading) grows the frame, below 1 shrinks it.
                resizeCrop(detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * Shows bitmap with the largest frame of proportions aspect (width / height) in its middle.
     */
    public void setImage(Bitmap bitmap, float aspect) {
        mBitmap = bitmap;
        mAspect = aspect;
        // Example: a 400x300 bitmap with aspect 2 gives width min(400, 600) = 400 and height 200,
        // so left 0 and top 50.
        float width = maxCropWidth();
        float height = width / mAspect;
        float left = (bitmap.getWidth() - width) / 2f;
        float top = (bitmap.getHeight() - height) / 2f;
        mCrop.set(left, top, left + width, top + height);
        // If the view has no size yet, updateMatrix returns early and onSizeChanged builds the
        // matrix later.
        updateMatrix();
        invalidate();
    }

    /**
     * The frame in picture pixels, inside the picture.
     */
    public Rect getCropRect() {
        // Rounds, then clamps each size to 1..bitmap size and each edge so the rectangle stays
        // inside; e.g. width 399.6 and left 0.4 on a 400-wide picture become 400 and 0.
        int width = Math.max(1, Math.min(Math.round(mCrop.width()), mBitmap.getWidth()));
        int height = Math.max(1, Math.min(Math.round(mCrop.height()), mBitmap.getHeight()));
        int left = Math.max(0, Math.min(Math.round(mCrop.left), mBitmap.getWidth() - width));
        int top = Math.max(0, Math.min(Math.round(mCrop.top), mBitmap.getHeight() - height));
        return new Rect(left, top, left + width, top + height);
    }

    private float maxCropWidth() {
        // The largest width whose height (width / mAspect) still fits; a 400x300 bitmap with
        // aspect 1 gives min(400, 300) = 300.
        return Math.min(mBitmap.getWidth(), mBitmap.getHeight() * mAspect);
    }

    private void resizeCrop(float factor) {
        float max = maxCropWidth();
        // Clamps to 10%..100% of the largest width; with max 300 and width 200, factor 2 gives 300
        // and factor 0.1 gives 20, raised to 30.
        float width = Math.max(max * MIN_CROP_FRACTION, Math.min(max, mCrop.width() * factor));
        float height = width / mAspect;
        float centerX = mCrop.centerX();
        float centerY = mCrop.centerY();
        // Keeps the centre fixed, so the grown frame can overhang an edge until the next line.
        mCrop.set(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f);
        // A zero move only clamps the frame back into the picture and redraws.
        moveCrop(0f, 0f);
    }

    private void moveCrop(float dx, float dy) {
        mCrop.offset(dx, dy);
        // Shifts by the overhang on each side: left at -5 moves right by 5, right 8 past the width
        // moves left by 8. Width and height never exceed the picture's, so at most one term of
        // each pair is non-zero.
        mCrop.offset(Math.max(0f, -mCrop.left) - Math.max(0f, mCrop.right - mBitmap.getWidth()),
                Math.max(0f, -mCrop.top) - Math.max(0f, mCrop.bottom - mBitmap.getHeight()));
        invalidate();
    }

    private void updateMatrix() {
        // Without a bitmap or a laid-out size, there is nothing to fit; the old matrix stays.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit-centre: a 1080x1920 view and a 400x300 bitmap give scale min(2.7, 6.4) = 2.7, a
        // 1080x810 picture shifted down by 555.
        mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2f,
                (getHeight() - mBitmap.getHeight() * mScale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size needs a new fit, or drawing and touch deltas would use the old scale.
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        // Maps the frame to view pixels, the space the shade and outline are drawn in.
        mMatrix.mapRect(mFrame, mCrop);
        int w = getWidth();
        int h = getHeight();
        // Top and bottom bands span the full width; the side bands below cover only the frame's
        // height, so no area is darkened twice.
        canvas.drawRect(0, 0, w, mFrame.top, mShadePaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mShadePaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // The detector sees every event first, so isInProgress below reflects the current gesture.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    // Divides by mScale to turn view pixels into picture pixels: 27 view pixels at
                    // scale 2.7 move the frame 10 picture pixels.
                    moveCrop((event.getX() - mLastX) / mScale, (event.getY() - mLastY) / mScale);
                }
                // Updated during pinches too, so the frame does not jump when one finger is left.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on moving the frame from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            default:
                // ACTION_DOWN and other events set the starting point for the next move's delta.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
