/*
 * Clips an ImageView's drawing to a circle: onSizeChanged rebuilds the path on each size change,
 * and onDraw clips to that path around the normal image drawing.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its bounds (the share screens' CD).
 */
public class CircularImageView extends ImageView {
    private final Path mClip = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClip.reset();
        // The shorter side sets the diameter, so a 200x120 view gets center (100, 60) and radius
        // 60, a circle rather than an ellipse.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the clip from reaching any later drawing on this canvas.
        int saveCount = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
