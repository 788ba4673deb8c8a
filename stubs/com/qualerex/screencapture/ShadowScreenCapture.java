/*
 * Stand-in for the native half of the Qualerex video SDK's screen sharing (not served by any
 * registry): under Robolectric this shadow, registered in robolectric.properties, implements
 * ScreenCapture's two native methods and hands what they receive to ScreenShareNative.
 */
package com.qualerex.screencapture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(className = "com.qualerex.screencapture.ScreenCapture")
public class ShadowScreenCapture {

    @Implementation
    protected void requestScreenSharePermissionRslt(boolean rslt) {
        ScreenShareNative.permissionResults.add(rslt);
    }

    @Implementation
    protected void onCaptureScreen(ByteBuffer buf, int w, int h, int stride, int pixelStride, float scale) {
        ScreenShareNative.frames.add(new ScreenShareNative.Frame(w, h, stride, scale, buf.remaining()));
    }
}
