package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of rank icons (stars or crowns) on the result-page share screen.
 */
public class ScoreRankView extends LinearLayout {

    public ScoreRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows count copies of the drawable drawableRes side by side, replacing the earlier row.
     */
    public void setRankResource(int drawableRes, int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(drawableRes);
            addView(icon);
        }
    }
}
