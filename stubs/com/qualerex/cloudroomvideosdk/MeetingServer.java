/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement
 * of the SDK and its meeting server. Callbacks arrive on the main thread.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

/** The meeting server's and the peers' side, which a run plays against the app. */
public class MeetingServer {

    /** A peer calls the logged-in user; returns the call id, or null when nobody is logged in. */
    public static String callIn(String callerId, int meetId, String pswd, String param) {
        MeetInfo meetInfo = new MeetInfo();
        meetInfo.ID = meetId;
        meetInfo.pswd = pswd;
        return QualerexVideoMgr.getInstance().callIn(callerId, meetInfo, param);
    }

    public static void peerHangup(String callId) {
        QualerexVideoMgr.getInstance().peerHangup(callId, "");
    }

    public static void lineOff(CRVIDEOSDK_ERR_DEF err) {
        QualerexVideoMgr.getInstance().lineOff(err);
    }

    public static void userEnterMeeting(String userId) {
        QualerexVideoMeeting.getInstance().peerEnter(userId);
    }

    public static void userLeftMeeting(String userId) {
        QualerexVideoMeeting.getInstance().peerLeave(userId);
    }

    public static void setPeerVideo(String userId, boolean open) {
        QualerexVideoMeeting.getInstance().peerVideo(userId, open);
    }

    public static void stopMeeting() {
        QualerexVideoMeeting.getInstance().end(false);
    }

    public static void dropMeeting() {
        QualerexVideoMeeting.getInstance().end(true);
    }

    public static void netStateChanged(int level) {
        QualerexVideoMeeting.getInstance().netState(level);
    }
}
