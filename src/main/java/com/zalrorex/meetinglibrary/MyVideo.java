/*
 * Resizes a video view so that its box keeps a 16:9 shape and is centred in its parent
 * RelativeLayout. Whenever the size changes, and on each changed layout pass it did not cause
 * itself, it fits the largest 16:9 rectangle into its current bounds and writes that size into its
 * layout params. A flag is true only while those params are written, which stops onLayout from
 * starting a second resize in the middle of the first.
 */
package com.zalrorex.meetinglibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qualerex.cloudroomvideosdk.VideoUIView;

public class MyVideo extends VideoUIView {
    private boolean mUserLayout = false;

    public MyVideo(Context context) {
        super(context);
    }

    public MyVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyVideo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Example: a 1080x1920 view has a ratio of 0.5625, which is below 16:9, so the width stays
     * 1080, the height becomes 607 and the view is centred vertically.
     */
    private void updateShowSize() {
        int width = this.getWidth();
        int height = this.getHeight();
        float videoAspectRatio = 1.7777778F;
        float surfaceAspectRatio = (float) width / (float) height;
        int newWidth;
        int marginX;
        int marginY;
        int newHeight;
        if (surfaceAspectRatio > videoAspectRatio) {
            newHeight = height;
            newWidth = (int) ((float) height * videoAspectRatio);
            marginX = (width - newWidth) / 2;
            marginY = 0;
        } else {
            newWidth = width;
            newHeight = (int) ((float) width / videoAspectRatio);
            marginX = 0;
            marginY = (height - newHeight) / 2;
        }

        if (newWidth != this.getWidth() || newHeight != this.getHeight()) {
            this.mUserLayout = true;
            // The cast needs the parent to be a RelativeLayout; any other kind of layout params
            // would throw ClassCastException here.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();
            lp.width = newWidth;
            lp.height = newHeight;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.setLayoutParams(lp);
            this.mUserLayout = false;
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateShowSize();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && !this.mUserLayout) {
            this.updateShowSize();
        }

    }
}
