/*
 * Stand-in for Huawei ML Kit's face analyzer (not served by any registry): it hands the frame's
 * bitmap on to android.media.FaceDetector and reports the faces found.
 */
package com.huawei.hmf.tasks;

import java.util.function.Consumer;

/** A finished task: listeners added to it are told its outcome at once. */
public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public Task<T> addOnSuccessListener(Consumer<T> listener) {
        if (error == null) {
            listener.accept(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(Consumer<Exception> listener) {
        if (error != null) {
            listener.accept(error);
        }
        return this;
    }
}
