/*
 * Stand-in for Huawei ML Kit's face analyzer (not served by any registry): it hands the frame's
 * bitmap on to android.media.FaceDetector and reports the faces found.
 */
package com.huawei.hms.mlsdk.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.ArrayList;
import java.util.List;

public class MLFaceAnalyzer {
    private final MLFaceAnalyzerSetting setting;

    public MLFaceAnalyzer(MLFaceAnalyzerSetting setting) {
        this.setting = setting;
    }

    public Task<List<MLFace>> asyncAnalyseFrame(MLFrame frame) {
        // Detection runs on the calling thread before this returns, unlike ML Kit's analyzer,
        // which completes the task later in the background.
        Bitmap bitmap = frame.getPreviewBitmap();
        if (bitmap == null) {
            return new Task<>(null, new IllegalArgumentException("frame has no bitmap"));
        }
        // FaceDetector reads RGB_565 bitmaps of even width.
        Bitmap input = bitmap.getConfig() == Bitmap.Config.RGB_565 && bitmap.getWidth() % 2 == 0 ? bitmap
                : bitmap.copy(Bitmap.Config.RGB_565, false);
        if (input.getWidth() % 2 != 0) {
            input = Bitmap.createBitmap(input, 0, 0, input.getWidth() - 1, input.getHeight());
        }
        FaceDetector.Face[] found = new FaceDetector.Face[setting.getMaxFaces()];
        int count = new FaceDetector(input.getWidth(), input.getHeight(), found.length).findFaces(input, found);
        List<MLFace> faces = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PointF mid = new PointF();
            found[i].getMidPoint(mid);
            faces.add(new MLFace(mid, found[i].eyesDistance()));
        }
        return new Task<>(faces, null);
    }
}
