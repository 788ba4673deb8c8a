/*
 * Stand-in for Baidu OCR (not served by any registry): the cloud recognition is not rebuilt; the
 * answer is built from the request alone.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
