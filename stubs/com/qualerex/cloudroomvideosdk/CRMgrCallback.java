/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement
 * of the SDK and its meeting server. Callbacks arrive on the main thread.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

/** Login and call events; each does nothing unless overridden. */
public abstract class CRMgrCallback {
    public void loginSuccess(String userId, String cookie) {
    }

    public void loginFail(CRVIDEOSDK_ERR_DEF err, String cookie) {
    }

    public void lineOff(CRVIDEOSDK_ERR_DEF err) {
    }

    public void notifyCallIn(String callId, MeetInfo meetInfo, String callerId, String param) {
    }

    public void notifyCallHungup(String callId, String usrExtDat) {
    }

    public void acceptCallSuccess(String callId, String cookie) {
    }

    public void acceptCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {
    }

    public void rejectCallSuccess(String callId, String cookie) {
    }

    public void rejectCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {
    }

    public void hangupCallSuccess(String callId, String cookie) {
    }

    public void hangupCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {
    }

    public void notifyCmdData(String sourceUserId, String data) {
    }

    public void sendCmdRlst(String targetUserId, CRVIDEOSDK_ERR_DEF err, String cookie) {
    }

    public void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF err, String cookie) {
    }
}
