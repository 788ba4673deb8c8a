/*
 * Counts faces in an image file for JavaScript, using a face analyzer built once per module
 * instance. checkFace decodes the file, hands a frame to the analyzer asynchronously, and reports
 * either the number of faces or an error message through the same callback. A static helper scales
 * bitmaps with a shared matrix.
 */
package com.zalrorex.cameralibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class FaceUniModule extends UniModule {

    private static final String TAG = "FaceUniModule";

    private final MLFaceAnalyzer detector;

    public FaceUniModule() {
        MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory()
                .setPerformanceType(1)
                .setFeatureType(2)
                .setKeyPointType(0)
                .setShapeType(3)
                .setPoseDisabled(false)
                .create();
        detector = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
    }

    @UniJSMethod(uiThread = false)
    public void checkFace(String filePath, JSCallback callback) {
        try {
            // RGB_565 uses two bytes per pixel instead of four, halving the decoded bitmap's
            // memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();

            // The callback receives {"faceSize": n} on success or {"error": message} on failure.
            // The catch below sends the same error shape for exceptions thrown before or while
            // starting the analysis.
            detector.asyncAnalyseFrame(frame).addOnSuccessListener(faces -> {
                JSONObject data = new JSONObject();
                data.put("faceSize", faces.size());
                callback.invoke(data);
            }).addOnFailureListener(e -> {
                JSONObject data = new JSONObject();
                data.put("error", e.getMessage());
                callback.invoke(data);
            });

        } catch (Exception e) {
            e.printStackTrace();
            JSONObject data = new JSONObject();
            data.put("error", e.getMessage());
            callback.invoke(data);
        }
    }

    static Matrix matrix;

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // The one static matrix is shared by all callers and reset before reuse, so scales never
        // accumulate; a scale of 0.5 turns 800x600 into 400x300.
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
        return scaled;
    }

}
