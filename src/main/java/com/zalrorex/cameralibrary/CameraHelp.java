/*
 * Drives one camera2 device for CameraComponent. The camera opens when the surface is created and
 * everything closes when it is destroyed, so init must run before the surface exists. Opening
 * picks a camera, sizes the preview and a JPEG ImageReader, then builds a capture session.
 * Starting or stopping a recording closes that session and builds a new one with or without the
 * MediaRecorder's surface. Camera callbacks and posted work run on the main looper, and every
 * outcome, errors included, goes to the CameraCallback.
 */
package com.zalrorex.cameralibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera behind CameraComponent, on camera2: previews into the surface, reports face counts,
 * takes JPEG photos and records video with MediaRecorder. Every event goes to the CameraCallback.
 */
public class CameraHelp {
    private static final String TAG = "CameraHelp";
    /**
     * A main-looper handler for every camera, session, capture and image callback, and for the
     * close callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SurfaceView surfaceView;
    private CameraCallback callback;
    private Context context;
    private CameraManager manager;
    private CameraSizes.SmartSize previewSize;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    private MediaRecorder recorder;
    private File videoFile;
    /**
     * True from a prepared recorder until it stops; startSession reads it to add the recorder's
     * surface and to pick the record template.
     */
    private boolean recording;
    /**
     * Set when the camera offers a face-detect mode beyond OFF; only then do requests ask for face
     * statistics.
     */
    private boolean faceDetect;

    public void init(SurfaceView surfaceView, CameraCallback callback) {
        this.surfaceView = surfaceView;
        this.callback = callback;
        this.context = surfaceView.getContext();
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Opening waits for the surface, because the session needs it as an output.
                openCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A destroyed surface ends everything, recording included.
                close();
            }
        });
    }

    /** The front camera where there is one, else the first. */
    private String pickCamera() throws CameraAccessException {
        // Returns the first front-facing id, and failing that the first id; an empty list throws,
        // which openCamera reports as an error.
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraMetadata.LENS_FACING_FRONT) {
                return id;
            }
        }
        if (ids.length == 0) {
            throw new IllegalStateException("no camera");
        }
        return ids[0];
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        try {
            String cameraId = pickCamera();
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            int[] modes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            // OFF is always among the listed modes, so more than one mode means face detection is
            // available.
            faceDetect = modes != null && modes.length > 1;
            previewSize = new CameraSizes().getPreviewOutputSize(
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(),
                    characteristics, SurfaceHolder.class);
            // Only an AutoFitSurfaceView takes the ratio; a plain SurfaceView keeps its layout.
            if (surfaceView instanceof AutoFitSurfaceView) {
                ((AutoFitSurfaceView) surfaceView).setAspectRatio(previewSize.width, previewSize.height);
            }
            // Photos are taken at the preview size, and two buffered images let one be saved while
            // another arrives.
            imageReader = ImageReader.newInstance(previewSize.width, previewSize.height, ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(this::savePhoto, handler);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera = device;
                    // onOpen is reported before the session starts; onStartPreview comes only once
                    // the session is configured.
                    callback.onOpen();
                    startSession();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    // The error code is reported first, then the device is closed through close().
                    callback.onError(new Exception("camera error " + error));
                    close();
                }
            }, handler);
        } catch (Exception e) {
            // Any failure here, a missing camera or an access error included, goes to onError and
            // leaves the camera unopened.
            callback.onError(e);
        }
    }

    /** A preview session; while recording, the recorder's surface is in it too. */
    private void startSession() {
        try {
            List<Surface> surfaces = new ArrayList<>();
            // Every surface a request may target must be declared now; the ImageReader is included
            // so a photo needs no new session.
            surfaces.add(surfaceView.getHolder().getSurface());
            surfaces.add(imageReader.getSurface());
            if (recording) {
                surfaces.add(recorder.getSurface());
            }
            camera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        CaptureRequest.Builder builder = camera.createCaptureRequest(
                                recording ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                        builder.addTarget(surfaceView.getHolder().getSurface());
                        if (recording) {
                            builder.addTarget(recorder.getSurface());
                        }
                        if (faceDetect) {
                            builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                        }
                        // The repeating request keeps frames flowing to the preview and, while
                        // recording, to the recorder.
                        captureSession.setRepeatingRequest(builder.build(), captureCallback, handler);
                        if (recording) {
                            // The recorder starts only after its surface is fed, and
                            // onStartRecording replaces onStartPreview for this session.
                            recorder.start();
                            callback.onStartRecording();
                        } else {
                            callback.onStartPreview();
                        }
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    callback.onError(new Exception("camera session failed"));
                }
            }, handler);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Face statistics arrive only when the request asked for them; each completed frame
            // that carries them reports its face count, 0 included.
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (faces != null) {
                callback.onFaces(faces.length);
            }
        }
    };

    private File mediaFile(String directory, String suffix) {
        File dir = context.getExternalFilesDir(directory);
        dir.mkdirs();
        // Each file is named by the current time in milliseconds, inside the app's own external
        // folder for that media type.
        return new File(dir, System.currentTimeMillis() + suffix);
    }

    public void onTakePhoto() {
        try {
            // Before the camera and session exist, the null reference throws inside the try and
            // reaches onError.
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // The result arrives through the ImageReader listener, savePhoto, and not through a
            // capture callback.
            session.capture(builder.build(), null, handler);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    private void savePhoto(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        File file = mediaFile(Environment.DIRECTORY_PICTURES, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A JPEG image carries its whole compressed file in the first plane, so its bytes are
            // written unchanged.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            out.write(bytes);
            callback.takePhoto(file.getAbsolutePath());
        } catch (IOException e) {
            callback.onError(e);
        } finally {
            // Closing the image frees its slot in the two-image reader, even when writing failed.
            image.close();
        }
    }

    public void startRecorder() {
        // Ignored while already recording or before the camera has opened.
        if (recording || camera == null) {
            return;
        }
        try {
            videoFile = mediaFile(Environment.DIRECTORY_MOVIES, ".mp4");
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: sources, then the output format, then the file, size
            // and encoders, then prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            // 10 Mbit/s at 30 frames a second, at the preview size.
            recorder.setVideoEncodingBitRate(10_000_000);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(previewSize.width, previewSize.height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            // Set before the session is rebuilt, so startSession adds the recorder's surface and
            // starts it.
            recording = true;
            closeSession();
            startSession();
        } catch (Exception e) {
            // Cleared so the next session is preview only and getDB reads 0.
            recording = false;
            callback.onError(e);
        }
    }

    public void stopRecorder() {
        // The session is rebuilt only when a recording was actually stopped, and it comes back
        // preview only.
        if (stopRecording()) {
            closeSession();
            startSession();
        }
    }

    /** Stops and releases the recorder; false when nothing was recording. */
    private boolean stopRecording() {
        if (!recording) {
            return false;
        }
        // Cleared first, so getDB returns 0 and later sessions leave the recorder out, even if
        // stop() throws.
        recording = false;
        try {
            // stop() throws when too little was recorded; that goes to onError instead of
            // onStopRecording, and the recorder is released either way.
            recorder.stop();
            callback.onStopRecording(videoFile.getAbsolutePath());
        } catch (RuntimeException e) {
            callback.onError(e);
        }
        recorder.release();
        recorder = null;
        return true;
    }

    /** The recorder's sound level in decibels; 0 while it does not record. */
    public double getDB() {
        if (!recording) {
            return 0;
        }
        // Peak amplitude since the last call, from 0 to 32767: 1000 gives 20*log10(1000) = 60, and
        // 32767 about 90.3; 0 and 1 give 0, which keeps log10 off zero.
        int amplitude = recorder.getMaxAmplitude();
        return amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    public void close() {
        // The recorder is stopped first, while its session still exists; then the session, the
        // device and the reader are closed in that order.
        stopRecording();
        closeSession();
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        // after the stopRecord of a recording that the close ended, which the component posts
        handler.post(() -> {
            callback.onStopPreview();
            callback.onClose();
        });
        Log.i(TAG, "close");
    }
}
