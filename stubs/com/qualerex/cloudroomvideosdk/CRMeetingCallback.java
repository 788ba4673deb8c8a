/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement
 * of the SDK and its meeting server. Callbacks arrive on the main thread.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

/** Meeting events; each does nothing unless overridden. */
public abstract class CRMeetingCallback {
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
    }

    public void meetingDropped() {
    }

    public void meetingStopped() {
    }

    public void audioDevChanged() {
    }

    public void videoDevChanged(String userId) {
    }

    public void defVideoChanged(String userId, short videoId) {
    }

    public void micEnergyUpdate(String userId, int oldLevel, int newLevel) {
    }

    public void notifyIMmsg(String fromUserId, String text, int sendTime) {
    }

    public void openVideoRslt(String userId, boolean success) {
    }

    public void userEnterMeeting(String userId) {
    }

    public void userLeftMeeting(String userId) {
    }

    public void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus) {
    }

    public void netStateChanged(int level) {
    }
}
