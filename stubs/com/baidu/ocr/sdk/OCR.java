/*
 * Stand-in for Baidu OCR (not served by any registry): the cloud recognition is not rebuilt; the
 * answer is built from the request alone.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.File;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Answers on the main thread: a result for a readable image of a known side, else an error. */
    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        // Nothing is read from the image, unlike Baidu OCR, which sends it to its cloud service
        // and returns the card's fields.
        File file = params.getImageFile();
        String side = params.getIdCardSide();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (file == null || !file.isFile() || file.length() == 0) {
                listener.onError(new OCRError(216200, "empty image"));
            } else if (!IDCardParams.ID_CARD_SIDE_FRONT.equals(side) && !IDCardParams.ID_CARD_SIDE_BACK.equals(side)) {
                listener.onError(new OCRError(216100, "invalid id_card_side"));
            } else {
                listener.onResult(new IDCardResult(side, file.getName(), file.length()));
            }
        });
    }
}
