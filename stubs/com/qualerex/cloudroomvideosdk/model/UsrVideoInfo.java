/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

/** A member's camera with its name, such as "FRONT" or "BACK". */
public class UsrVideoInfo extends UsrVideoId {
    public String videoName;

    public UsrVideoInfo(String userId, short videoID, String videoName) {
        super(userId, videoID);
        this.videoName = videoName;
    }
}
