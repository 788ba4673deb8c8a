/*
 * Draws rectangles as 3-pixel stroked outlines, green unless a color is given. setFaceDetection
 * stores the caller's list and schedules a redraw with postInvalidate, which can be called from
 * any thread. onDraw then strokes each rectangle in view coordinates exactly as given.
 * clearFaceDetection drops the list so the next draw shows no outlines.
 */
package com.zalrorex.meetinglibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class DetectorView extends View {
    public static final String TAG = "DectectorView";
    private Paint myPaint = null;
    /**
     * Held by reference, so later changes the caller makes to the list appear at the next draw.
     */
    List<Rect> rects;
    private RectF mRect = new RectF();
    int displayOrientation = 90;

    public DetectorView(Context context) {
        super(context);
        initView();
    }

    public DetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DetectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DetectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    void initView() {
        myPaint = new Paint();
        // 设置画笔颜色 为绿色
        myPaint.setColor(Color.GREEN);
        // 设置画笔风格 为描边
        myPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔的宽度为3px
        myPaint.setStrokeWidth(3);
    }

    public void setDisplayOrientation(int degree) {
        displayOrientation = degree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no list set, nothing is drawn beyond the base view.
        if (rects != null) {
            canvas.save();
            for (int i = 0; i < rects.size(); i++) {
                Rect face = rects.get(i);
                Log.d(TAG, "face:" + face.toString());
                // 画出人脸矩形框
                mRect.set(face);
                canvas.drawRect(mRect, myPaint);
            }
            canvas.restore();
        }
    }


    public void setFaceDetection(List<Rect> rects) {
        this.rects = rects;
        postInvalidate();
    }

    public void setFaceDetection(List<Rect> rects, int color) {
        this.rects = rects;
        // The new color stays in the paint and also applies to later calls that pass no color.
        myPaint.setColor(color);
        postInvalidate();
    }

    public void clearFaceDetection() {
        // The rectangles are dropped and the view redrawn, so the next draw shows no outline.
        rects = null;
        postInvalidate();
    }

}
