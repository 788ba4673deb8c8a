/*
 * Lazily created singleton that records the user id reported by the SDK's login callback and the
 * current call id, and passes meeting entry on to the SDK's meeting object.
 */
package com.zalrorex.meetinglibrary;

import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;

/**
 * 保存当前通话 id 与已登录用户 id，并通过 SDK 进入会议。
 */
public class VideoSDKHelper {
    private static final String TAG = "VideoSDKHelper";
    private static VideoSDKHelper instance;
    /**
     * Starts as an empty string rather than null. mLoginUserID stays null until loginSuccess or
     * the setter fills it.
     */
    private String callId = "";
    private String mLoginUserID;

    /**
     * The callback is registered once, when getInstance first builds the singleton, so logins
     * before that point are not recorded here.
     */
    private VideoSDKHelper() {
        // 登录成功时记下用户 id；lineOff 与 logout 负责清除
        QualerexVideoMgr.getInstance().registerCallback(new CRMgrCallback() {
            @Override
            public void loginSuccess(String userId, String cookie) {
                mLoginUserID = userId;
            }
        });
    }

    public static synchronized VideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new VideoSDKHelper();
        }
        return instance;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getLoginUserID() {
        return mLoginUserID;
    }

    public void setLoginUserID(String loginUserID) {
        this.mLoginUserID = loginUserID;
    }

    public void enterMeeting(int meetId, String password) {
        CRLog.info(TAG, "enterMeeting: " + meetId);
        QualerexVideoMeeting.getInstance().enterMeeting(meetId, password);
    }
}
