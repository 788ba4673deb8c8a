/*
 * Derives a preview size bound from the device's physical display resolution, capping large
 * screens at 1920x1080. SmartSize records the long and short sides regardless of orientation, so
 * portrait and landscape screens compare alike.
 */
package com.zalrorex.cameralibrary;

import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;
import android.view.Display;
import android.view.SurfaceHolder;

public class CameraSizes {

    SmartSize SIZE_1080P = new SmartSize(1920, 1080);

    public static class SmartSize {
        int width;
        int height;

        /**
         * Both sides stay 0 below API 21. Every comparison with SIZE_1080P is then 0 < 0, so any
         * screen there counts as HD.
         */
        long longSide;
        short shortSide;

        public SmartSize(int width, int height) {
            this.width = width;
            this.height = height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Size size = new Size(width, height);
                this.longSide = Math.max(size.getWidth(), size.getHeight());
                this.shortSide = (short) Math.min(size.getWidth(), size.getHeight());
            }
        }

    }

    public SmartSize getDisplaySmartSize(Display display) {
        Point outPoint = new Point();
        // getRealSize reports the full display resolution without subtracting system decoration,
        // rather than the app window's size.
        display.getRealSize(outPoint);
        return new SmartSize(outPoint.x, outPoint.y);
    }

    public SmartSize getPreviewOutputSize(
            Display display,
            CameraCharacteristics characteristics,
            Class<SurfaceHolder> targetClass) {
        SmartSize screenSize = getDisplaySmartSize(display);
        boolean hdScreen;
        // A screen is below 1080p only when both sides are strictly smaller. 1280x720 keeps its
        // own size, while 2400x1080 or 2000x900 are capped at 1920x1080.
        if (screenSize.longSide < SIZE_1080P.longSide && screenSize.shortSide < SIZE_1080P.shortSide)
            hdScreen = false;
        else
            hdScreen = true;

        // Screens at or above 1080p are capped to 1080p
        SmartSize maxSize;
        if (hdScreen) maxSize = SIZE_1080P;
        else maxSize = screenSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            Size[] sizes = map.getOutputSizes(targetClass);
        }
        return maxSize;
    }

}
