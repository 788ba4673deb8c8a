/*
 * Stand-in for Huawei ML Kit's face analyzer (not served by any registry): it hands the frame's
 * bitmap on to android.media.FaceDetector and reports the faces found.
 */
package com.huawei.hms.mlsdk.face;

public class MLFaceAnalyzerSetting {
    private final int maxFaces;

    private MLFaceAnalyzerSetting(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    /** The type settings choose models of the real analyzer; the stand-in keeps none of them. */
    public static class Factory {
        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            return this;
        }

        public Factory setPoseDisabled(boolean disabled) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting(10);
        }
    }
}
