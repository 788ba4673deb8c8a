/*
 * ImageView that gives press feedback by halving its opacity while pressed.
 */
package com.zalrorex.meetinglibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗，松开后恢复。
 */
public class ClickImageView extends ImageView {

    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Overrides any alpha set elsewhere each time the pressed state changes.
        setAlpha(pressed ? 0.5f : 1f);
    }
}
