package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view that shows a dialog's message (declared in layouts).
 */
public class MsgTextView extends TextView {

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
