/*
 * Process-wide holder of one android.hardware.Camera. openCamera opens it once and starts preview
 * on a given surface. takePicture writes the JPEG bytes to a timestamped file in the directory
 * from the last openCamera. releaseCamera frees the camera and resets the torch flag. A capture
 * with no open camera reports failure at once.
 */
package com.zalrorex.paylibrary.phono;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 单例相机：在 MaskSurfaceView 中预览，拍照写入 JPEG 文件。
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    private static CameraHelper instance;
    private Camera camera;
    private File pictureDir;
    private boolean flashOn;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /** 打开后置相机并在 holder 上开始预览；照片存于 pictureDir。 */
    public void openCamera(SurfaceHolder holder, File pictureDir) {
        this.pictureDir = pictureDir;
        try {
            // Reuses an already open camera, so calling again with a new surface only rebinds the
            // preview.
            if (camera == null) {
                camera = Camera.open();
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openCamera: " + e.getMessage());
            // Any failure releases the camera, so the next call starts with a fresh open.
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The flag follows the released camera, so the next toggle turns the torch on.
        flashOn = false;
    }

    /** 打开或关闭闪光灯，返回新的状态。 */
    public boolean switchFlashLight() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        flashOn = !flashOn;
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return flashOn;
    }

    public void takePicture(OnCaptureCallback callback) {
        if (camera == null) {
            callback.onCapture(false, null);
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            // Runs once the JPEG is ready. The millisecond timestamp in the name keeps captures in
            // one directory from overwriting each other.
            File file = new File(pictureDir, "idcard_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                callback.onCapture(true, file.getAbsolutePath());
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "takePicture: " + e.getMessage());
                callback.onCapture(false, null);
            }
        });
    }
}
