/*
 * Constraint layout that lets the user drag the child with id yuv_self around inside it through a
 * ViewDragHelper. Touches are first offered to the helper for interception, then fed to it. The
 * helper's callback decides which child may be captured and clamps where it may move.
 */
package com.zalrorex.meetinglibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.customview.widget.ViewDragHelper;

public class DragVideoView extends ConstraintLayout {

    private ViewDragHelper viewDragHelper;


    public DragVideoView(Context context) {
        this(context, null);
    }

    public DragVideoView(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only yuv_self can be captured, so every other child stays fixed.
                return child.getId() == R.id.yuv_self;
            }

            //控制水平移动
            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {

                // Left is held between the left padding and width minus child width, e.g. width
                // 1080, child 360, padding 0: a left of 800 becomes 720.
                if (getPaddingLeft() > left) {
                    return getPaddingLeft();
                } else if ((getWidth() - child.getWidth()) < left) {
                    return getWidth() - child.getWidth();
                } else {
                    return left;
                }
            }


            //控制垂直移动
            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Top is clamped the same way, between the top padding and height minus child
                // height.
                if (getPaddingTop() > top) {

                    return getPaddingTop();
                } else if ((getHeight() - child.getHeight()) < top) {
                    return getHeight() - child.getHeight();
                } else {
                    return top;
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // Returning true keeps the layout receiving the move and up events that follow a down.
        return true;
    }
}
