/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

/** One video frame, NV21 bytes. */
public class VideoFrame {
    public byte[] dat;
    public int frameWidth;
    public int frameHeight;
}
