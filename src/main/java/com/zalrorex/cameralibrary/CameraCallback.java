/*
 * Lists the camera, face-count, photo, recording and error notifications that CameraComponent
 * turns into onCamera events.
 */
package com.zalrorex.cameralibrary;

public interface CameraCallback {
    void onOpen();

    void onClose();

    void onStartPreview();


    void onStopPreview();

    void onFaces(int count);

    void takePhoto(String path);

    void onStartRecording();

    void onStopRecording(String path);

    void onError(Exception e);
}
