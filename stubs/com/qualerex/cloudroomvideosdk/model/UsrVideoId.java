/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

/** One camera of one member. */
public class UsrVideoId {
    public String userId;
    public short videoID;

    public UsrVideoId(String userId, short videoID) {
        this.userId = userId;
        this.videoID = videoID;
    }

    @Override
    public String toString() {
        return userId + "." + videoID;
    }
}
