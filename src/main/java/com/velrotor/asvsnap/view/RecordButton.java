/*
 * Draws a round button over a larger translucent circle. While it is pressed, a linear animator
 * runs from 0 to maxTime seconds and drives a progress ring and onProgressing. A press starts only
 * when the listener agrees. Lifting ends with onFinish, a cancelled gesture ends with onCancel,
 * and running out the time ends with onFinish from the animator. The animator field is set while
 * progress runs and is cleared before either end is reported.
 */
package com.velrotor.asvsnap.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆形录制按钮，外圈为进度环：按下开始，松手或到达最长时间结束。
 */
public class RecordButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private RecordButtonListener listener;
    private ValueAnimator animator;
    /**
     * Seconds; it is read when a press starts, so a change affects only the next recording.
     */
    private float maxTime = 15;
    private float progressTime;
    private float progressWidth = 10;
    private int progressColor = Color.parseColor("#FF5A5F");
    private float buttonRadius = 60;
    private float behindButtonRadius = 80;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 最长录制时间，单位秒 */
    public void setProgressTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setProgressWidth(int width) {
        this.progressWidth = width;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setButtonRadius(float radius) {
        this.buttonRadius = radius;
        invalidate();
    }

    public void setBehindButtonRadius(float radius) {
        this.behindButtonRadius = radius;
        invalidate();
    }

    public void setOnRecordListener(RecordButtonListener listener) {
        this.listener = listener;
    }

    public float getMaxTime() {
        return maxTime;
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A missing listener, or an answer of null or FALSE, leaves the press without
                // progress, but the gesture is still taken.
                if (listener != null && Boolean.TRUE.equals(listener.onStartProgress())) {
                    startProgress();
                }
                // Returning true for every action keeps this view receiving the rest of the
                // gesture.
                return true;
            case MotionEvent.ACTION_UP:
                stopProgress(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopProgress(true);
                return true;
            default:
                return true;
        }
    }

    private void startProgress() {
        animator = ValueAnimator.ofFloat(0, maxTime);
        // Linear over maxTime seconds, so the animated value is the elapsed time: with maxTime 15
        // the duration is 15000 ms and the value reads 7.5 halfway through.
        animator.setDuration((long) (maxTime * 1000));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progressTime = (float) a.getAnimatedValue();
            listener.onProgressing(progressTime);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also runs onAnimationEnd afterwards, and this flag keeps that call from
                // reporting onFinish a second time.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 走完最长时间即结束；被取消时由 stopProgress 通知
                if (!cancelled) {
                    animator = null;
                    progressTime = 0;
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }

    private void stopProgress(boolean cancelled) {
        // No running animator means no press was started, or the time already ran out and was
        // reported, so nothing is reported twice.
        if (animator == null) {
            return;
        }
        ValueAnimator running = animator;
        // Cleared before cancel(), so the state is already idle while the animator's own listeners
        // run.
        animator = null;
        running.cancel();
        progressTime = 0;
        invalidate();
        if (cancelled) {
            listener.onCancel();
        } else {
            listener.onFinish();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawCircle(cx, cy, behindButtonRadius, paint);
        paint.setColor(progressColor);
        canvas.drawCircle(cx, cy, buttonRadius, paint);
        if (progressTime > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(progressWidth);
            // Pulling the radius in by half the stroke keeps the ring's outer edge on the outer
            // circle: outer radius 80 with width 10 gives 75.
            float r = behindButtonRadius - progressWidth / 2;
            ring.set(cx - r, cy - r, cx + r, cy + r);
            // Starts at the top (-90°) and sweeps clockwise in proportion to the time: 5 of 15
            // seconds gives 120°.
            canvas.drawArc(ring, -90, 360 * progressTime / maxTime, false, paint);
        }
    }
}
