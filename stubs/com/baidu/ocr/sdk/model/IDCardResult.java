/*
 * Stand-in for Baidu OCR (not served by any registry): the cloud recognition is not rebuilt; the
 * answer is built from the request alone.
 */
package com.baidu.ocr.sdk.model;

/** What the recognition saw: the side asked for and the image it read. */
public class IDCardResult {
    private final String idCardSide;
    private final String imageFile;
    private final long imageSize;

    public IDCardResult(String idCardSide, String imageFile, long imageSize) {
        this.idCardSide = idCardSide;
        this.imageFile = imageFile;
        this.imageSize = imageSize;
    }

    public String getIdCardSide() {
        return idCardSide;
    }

    public String getImageFile() {
        return imageFile;
    }

    public long getImageSize() {
        return imageSize;
    }
}
