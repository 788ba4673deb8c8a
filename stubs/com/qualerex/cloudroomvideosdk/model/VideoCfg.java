/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

public class VideoCfg {
    public Size size;
    public int fps;
    public int maxbps;
}
