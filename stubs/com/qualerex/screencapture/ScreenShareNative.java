/*
 * Stand-in for the native half of the Qualerex video SDK's screen sharing (not served by any
 * registry). It drives ScreenCapture as the native code does through JNI, and keeps what the two
 * native calls receive.
 */
package com.qualerex.screencapture;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScreenShareNative {
    /** Each answer of requestScreenSharePermissionRslt, in order. */
    public static final List<Boolean> permissionResults = new ArrayList<>();
    /** Each frame that onCaptureScreen received. */
    public static final List<Frame> frames = new ArrayList<>();

    public static class Frame {
        public final int width;
        public final int height;
        public final int stride;
        public final float scale;
        public final int bytes;

        Frame(int width, int height, int stride, float scale, int bytes) {
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.scale = scale;
            this.bytes = bytes;
        }
    }

    public static void initEnvironment(Context context) {
        call("initEnvironment", new Class<?>[]{Context.class}, context);
    }

    public static void requestScreenSharePermission() {
        call("requestScreenSharePermission", new Class<?>[0]);
    }

    public static boolean startScreenCapture() {
        return (Boolean) call("startScreenCapture", new Class<?>[0]);
    }

    public static void stopScreenCapture() {
        call("stopScreenCapture", new Class<?>[0]);
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = ScreenCapture.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(ScreenCapture.getInstance(), args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
