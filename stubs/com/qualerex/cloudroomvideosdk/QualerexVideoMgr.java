/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement
 * of the SDK and its meeting server. Callbacks arrive on the main thread.
 */
package com.qualerex.cloudroomvideosdk;

import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login and calls. */
public class QualerexVideoMgr {
    private static final QualerexVideoMgr instance = new QualerexVideoMgr();
    private final List<CRMgrCallback> callbacks = new CopyOnWriteArrayList<>();
    /** Calls to the logged-in user, by call id; the value says whether it was accepted. */
    private final Map<String, Boolean> calls = new HashMap<>();
    private String loginUserId;
    private int callCount;

    public static QualerexVideoMgr getInstance() {
        return instance;
    }

    public void registerCallback(CRMgrCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CRMgrCallback callback) {
        callbacks.remove(callback);
    }

    private interface Event {
        void send(CRMgrCallback callback);
    }

    private void fire(Event event) {
        QualerexVideoSDK.post(() -> {
            for (CRMgrCallback callback : callbacks) {
                event.send(callback);
            }
        });
    }

    /** The server accepts an account and password, given a server address, once the SDK is initialised. */
    public void login(LoginDat dat) {
        final CRVIDEOSDK_ERR_DEF err;
        if (!QualerexVideoSDK.getInstance().isInitSuccess()) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_INIT;
        } else if (TextUtils.isEmpty(QualerexVideoSDK.getInstance().getServerAddr())) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP;
        } else if (TextUtils.isEmpty(dat.authAcnt) || TextUtils.isEmpty(dat.authPswd) || TextUtils.isEmpty(dat.privAcnt)) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_AUTHERROR;
        } else {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        }
        if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            loginUserId = dat.privAcnt;
            fire(c -> c.loginSuccess(dat.privAcnt, ""));
        } else {
            fire(c -> c.loginFail(err, ""));
        }
    }

    public void logout() {
        loginUserId = null;
        calls.clear();
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void acceptCall(String callId, MeetInfo meetInfo) {
        acceptCall(callId, meetInfo, "", "");
    }

    public void acceptCall(String callId, MeetInfo meetInfo, String usrExtDat) {
        acceptCall(callId, meetInfo, usrExtDat, "");
    }

    public void acceptCall(String callId, MeetInfo meetInfo, String usrExtDat, String cookie) {
        if (Boolean.FALSE.equals(calls.get(callId))) {
            calls.put(callId, true);
            fire(c -> c.acceptCallSuccess(callId, cookie));
        } else {
            fire(c -> c.acceptCallFail(callId, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_CALLNOTEXIST, cookie));
        }
    }

    public void rejectCall(String callId) {
        rejectCall(callId, "", "");
    }

    public void rejectCall(String callId, String usrExtDat, String cookie) {
        if (Boolean.FALSE.equals(calls.get(callId))) {
            calls.remove(callId);
            fire(c -> c.rejectCallSuccess(callId, cookie));
        } else {
            fire(c -> c.rejectCallFail(callId, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_CALLNOTEXIST, cookie));
        }
    }

    public void hangupCall(String callId, String usrExtDat) {
        hangupCall(callId, usrExtDat, "");
    }

    public void hangupCall(String callId, String usrExtDat, String cookie) {
        if (calls.remove(callId) != null) {
            fire(c -> c.hangupCallSuccess(callId, cookie));
        } else {
            fire(c -> c.hangupCallFail(callId, CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_CALLNOTEXIST, cookie));
        }
    }

    void reset() {
        logout();
        callbacks.clear();
    }

    // The server's side, driven through MeetingServer.

    String callIn(String callerId, MeetInfo meetInfo, String param) {
        if (loginUserId == null) {
            return null;
        }
        String callId = "call-" + (++callCount);
        calls.put(callId, false);
        fire(c -> c.notifyCallIn(callId, meetInfo, callerId, param));
        return callId;
    }

    void peerHangup(String callId, String usrExtDat) {
        if (calls.remove(callId) != null) {
            fire(c -> c.notifyCallHungup(callId, usrExtDat));
        }
    }

    void lineOff(CRVIDEOSDK_ERR_DEF err) {
        loginUserId = null;
        calls.clear();
        fire(c -> c.lineOff(err));
    }
}
