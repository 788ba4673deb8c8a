/*
 * Stacks a SurfaceView for the camera preview under a MaskView that shades everything outside a
 * centred capture window. The camera's life follows the surface: creation opens CameraHelper's
 * camera, with photos going to the app's external files directory, and destruction releases it.
 * setMaskSize redraws only the mask; maskType is stored for callers and does not change the
 * drawing.
 */
package com.zalrorex.paylibrary.phono;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 相机预览加身份证遮罩：遮罩中间留出 maskWidth x maskHeight 的取景框。
 */
public class MaskSurfaceView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final MaskView maskView;
    private int maskWidth;
    private int maskHeight;
    private int maskType;

    public MaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        maskView = new MaskView(context);
        // Child order matters: the mask is added second, so it is drawn above the preview.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                CameraHelper.getInstance().openCamera(holder, getContext().getExternalFilesDir(null));
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                CameraHelper.getInstance().releaseCamera();
            }
        });
    }

    /** type：0 人像面，1 国徽面，2 其他。 */
    public void setMaskSize(int width, int height, int type) {
        maskWidth = width;
        maskHeight = height;
        maskType = type;
        maskView.invalidate();
    }

    public int getMaskType() {
        return maskType;
    }

    public boolean switchFlashLight() {
        return CameraHelper.getInstance().switchFlashLight();
    }

    /**
     * A non-static inner class, so onDraw reads the outer maskWidth and maskHeight directly.
     */
    private class MaskView extends View {
        private final Paint shade = new Paint();
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            shade.setColor(Color.argb(160, 0, 0, 0));
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
        }

        /**
         * The scale fits the mask into 90% of the view without enlarging it. In a 1080x1920 view,
         * a 1000x630 mask gives min(1, 0.972, 2.74) = 0.972, so the window is 972x612 with its
         * left edge at 54. Math.max(..., 1) avoids dividing by zero, and a zero-size mask leaves
         * an empty window, so the whole view is shaded.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // 取景框按比例缩入视图，居中
            float scale = Math.min(1f, Math.min(getWidth() * 0.9f / Math.max(maskWidth, 1), getHeight() * 0.9f / Math.max(maskHeight, 1)));
            float w = maskWidth * scale;
            float h = maskHeight * scale;
            RectF hole = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            // Four bands above, below, left and right of the window shade the view without
            // covering the window itself.
            canvas.drawRect(0, 0, getWidth(), hole.top, shade);
            canvas.drawRect(0, hole.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, shade);
            canvas.drawRect(hole.right, hole.top, getWidth(), hole.bottom, shade);
            canvas.drawRoundRect(hole, 12, 12, frame);
        }
    }
}
