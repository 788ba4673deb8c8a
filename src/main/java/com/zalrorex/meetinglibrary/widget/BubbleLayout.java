/*
 * LinearLayout that builds its white rounded-rectangle background in code, so layouts get the
 * bubble look without a drawable resource.
 */
package com.zalrorex.meetinglibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 圆角气泡背景的提示容器。
 */
public class BubbleLayout extends LinearLayout {

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        // Converts 16 dp to pixels: on a density 3 screen the corner radius is 48 px.
        bubble.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        setBackground(bubble);
    }
}
