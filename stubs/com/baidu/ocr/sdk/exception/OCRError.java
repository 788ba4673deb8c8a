/*
 * Stand-in for Baidu OCR (not served by any registry): the cloud recognition is not rebuilt; the
 * answer is built from the request alone.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
