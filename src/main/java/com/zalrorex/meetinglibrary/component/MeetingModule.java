/*
 * Script calls init to bind ForegroundService, then login, which hands credentials to that service
 * and hooks this module's two SDK listeners. SDK events become JSON objects sent to script
 * callbacks registered by event name. An incoming call's details are kept in incomingMeetInfo, the
 * helper's call id and callbackEntity. acceptCall, exitVideoCall and the hang-up events later read
 * them back. The acceptCalled flag lets at most one hang-up event reach script for each accepted
 * call.
 */
package com.zalrorex.meetinglibrary.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.zalrorex.meetinglibrary.CallbackEntity;
import com.zalrorex.meetinglibrary.VideoSDKHelper;
import com.zalrorex.meetinglibrary.services.ForegroundService;
import com.zalrorex.meetinglibrary.services.LoginEntity;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges JS calls to the Qualerex SDK. SDK events go back to JS through callbacks keyed by event
 * name.
 */
public class MeetingModule extends WXSDKEngine.DestroyableModule {
    private static final String TAG = "MeetingModule";
    /**
     * Set only when the bound service connects; login and logout use it only while isBound is
     * true.
     */
    private ForegroundService foregroundService;
    private boolean isBound = false;
    /**
     * Kept so destroy can unbind the same connection that init bound.
     */
    private ServiceConnection connection;
    /**
     * True only between acceptCallSuccess and the next notifyCallIn or the first hang-up event.
     */
    private boolean acceptCalled = false;
    private MeetInfo incomingMeetInfo = new MeetInfo();
    private String recordId = "";
    private String meetingId = "";
    /**
     * Static, so every module instance shares these keys. Registering a key again replaces the
     * earlier callback. Synchronized, because script registers on worker threads while SDK events
     * read it.
     */
    private static final Map<String, UniJSCallback> callbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Details of the latest incoming call, filled from its reason JSON in notifyCallIn and read
     * back when a hang-up is reported.
     */
    CallbackEntity callbackEntity = new CallbackEntity();

    @UniJSMethod(uiThread = false)
    public void init(UniJSCallback callback) {
        // A repeat init after the service has connected answers success at once without binding
        // again.
        if (isBound) {
            JSONObject object = new JSONObject();
            object.put("msg", "success");
            callback.invoke(object);
            return;
        }
        Log.i(TAG, "MeetingModule: init " + mWXSDKInstance);
        Intent bindIntent = new Intent(mWXSDKInstance.getContext(), ForegroundService.class);
        // BIND_AUTO_CREATE starts the service if needed; isBound stays false until
        // onServiceConnected runs, so a login made before that sends nothing.
        mWXSDKInstance.getContext().bindService(bindIntent, connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.i(TAG, "onServiceConnected: ");
                isBound = true;
                ForegroundService.MyBinder b = (ForegroundService.MyBinder) binder;
                foregroundService = b.getService();
                JSONObject object = new JSONObject();
                object.put("msg", "success");
                callback.invoke(object);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "onServiceDisconnected: ");
                isBound = false;
                JSONObject object = new JSONObject();
                object.put("msg", "success");
                // Disconnect reports the same "success" message as connect, so script cannot tell
                // the two apart from the payload.
                callback.invoke(object);
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends the data to every registered callback whatever its key; the lock on the map is held
     * while iterating, as a synchronized map needs.
     */
    private void fireEvent(Map<String, Object> data) {
        try {
            synchronized (callbacks) {
                for (Map.Entry<String, UniJSCallback> entry : callbacks.entrySet()) {
                    UniJSCallback callback = entry.getValue();
                    callback.invokeAndKeepAlive(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only to the callback stored under this event name; with none registered the event is
     * dropped. invokeAndKeepAlive lets the same callback receive later events.
     */
    private void fireEvent(String event, Map<String, Object> data) {
        try {
            Log.i("fireEvent", event);
            if (callbacks.containsKey(event)) {
                UniJSCallback callback = callbacks.get(event);
                callback.invokeAndKeepAlive(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = false)
    public void registerCallback(String key, UniJSCallback callback) {
        Log.i(TAG, "registerCallback: key = " + key);
        callbacks.put(key, callback);
    }

    @UniJSMethod(uiThread = false)
    public void registerCallback(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "registerCallback: key = " + options);
        // If options has no "key" field the callback is stored under null, which no named event
        // matches; only the broadcast overload reaches it.
        callbacks.put(options.getString("key"), callback);
    }

    @UniJSMethod(uiThread = false)
    public void unRegisterCallback(String key) {
        Log.i(TAG, "unRegisterCallback: key = " + key);
        callbacks.remove(key);
    }

    @UniJSMethod
    public void login(JSONObject options) {
        Log.i(TAG, "login: " + options);

        // Both listeners are registered before the login request, so the loginSuccess or loginFail
        // reply reaches this module; lineOff later removes them and the next login adds them
        // again.
        QualerexVideoMeeting.getInstance().registerCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().registerCallback(mMgrCallback);
        try {
            String server = options.getString("server");
            // The user id is read from the field "userID", not "userId".
            String userId = options.getString("userID");
            String nickName = options.getString("nickName");
            String authAccount = options.getString("authAccount");
            String authPswd = options.getString("authPswd");
            // Without a connected service nothing is sent and no login event fires.
            if (isBound) {
                foregroundService.login(new LoginEntity(server, userId, nickName, authAccount, authPswd));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public String isLogin() {
        // Gives null after lineOff, which clears the stored login user id.
        return VideoSDKHelper.getInstance().getLoginUserID();
    }

    @UniJSMethod
    public void acceptCall(String callId) {
        Log.i(TAG, "acceptCall: incomingMeetInfo = " + JSON.toJSONString(incomingMeetInfo));
        // incomingMeetInfo holds the MeetInfo from the latest notifyCallIn. Before any incoming call
        // it is a freshly built MeetInfo.
        QualerexVideoMgr.getInstance().acceptCall(callId, incomingMeetInfo, "mobile");

    }

    @UniJSMethod
    public void rejectCall(String callId) {
        Log.i(TAG, "rejectCall: callId = " + callId);
        QualerexVideoMgr.getInstance().rejectCall(callId);
    }

    @UniJSMethod
    public void setVideoBlur(boolean b) {
        Log.i(TAG, "setVideoBlur: b = " + b);
        QualerexVideoMeeting.getInstance().setVideoBlur(b);
    }

    @UniJSMethod
    public void enterMeeting(JSONObject options) {
        Log.i(TAG, "enterMeeting: b = " + options);
        // fastjson's getIntValue gives 0 when "meetId" is missing.
        int meetId = options.getIntValue("meetId");
        String password = options.getString("password");
        VideoSDKHelper.getInstance().enterMeeting(meetId, password);
    }


    @UniJSMethod
    public void test(JSONObject options) {
        Log.i(TAG, "test: " + options);
        JSONObject object = new JSONObject();
        // Builds a notifyCallIn-shaped message whose params is plain text, not parsed JSON, and
        // broadcasts it to every registered callback.
        object.put("msg","notifyCallIn");
        object.put("params", "{type:\"police\",meeting:\"meeting\"}");
        fireEvent(object);
    }

    @UniJSMethod
    public void test2(String first, String second) {
        Log.i(TAG, "test2: " + first);
    }

    @UniJSMethod
    public void exitVideoCall() {
        // The call id is set in notifyCallIn; with none stored this method does nothing.
        String callId = VideoSDKHelper.getInstance().getCallId();
        if (!TextUtils.isEmpty(callId)) {
            QualerexVideoMgr.getInstance().hangupCall(callId,"","");
            // Clearing the id means a second exitVideoCall, such as the one inside logout, does
            // nothing.
            VideoSDKHelper.getInstance().setCallId("");
            QualerexVideoMeeting.getInstance().exitMeeting();
        }
    }

    @UniJSMethod(uiThread = false)
    public Boolean checkOverlaysPermission(UniJSCallback callback) {
        // Below Android M the callback is never invoked; the method returns true whatever the
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = Settings.canDrawOverlays(mWXSDKInstance.getContext());
            callback.invoke(b);
        }
        return true;
    }

    @UniJSMethod(uiThread = false)
    public void startOverlaysPermission() {
        Log.i(TAG, "checkPermission: startOverlaysPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName()));
            // NEW_TASK is needed to start an activity from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    @UniJSMethod(uiThread = false)
    public void checkBatteryOptimization(UniJSCallback callback) {
        PowerManager powerManager = (PowerManager) mWXSDKInstance.getContext().getSystemService(Context.POWER_SERVICE);
        // As with the overlay check, below Android M no answer reaches the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(mWXSDKInstance.getContext().getPackageName());
            Log.i(TAG, "ignoreBatteryOptimization: check = " + hasIgnored);
            callback.invoke(hasIgnored);
        }
    }

    @UniJSMethod(uiThread = false)
    public void ignoreBatteryOptimization() {
        PowerManager powerManager = (PowerManager) mWXSDKInstance.getContext().getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(mWXSDKInstance.getContext().getPackageName());
            Log.i(TAG, "ignoreBatteryOptimization: hasIgnored = " + hasIgnored);
            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName()));
                mWXSDKInstance.getContext().startActivity(intent);
            }
        }
    }

    @UniJSMethod
    public void logout() {
        // Any active call is hung up and its meeting exited before the service logs out.
        exitVideoCall();
        // Only a service that init has connected can log out; before that this module logged
        // nothing in.
        if (isBound) {
            foregroundService.logout();
        }
        JSONObject object = new JSONObject();
        object.put("msg","logoutSuccess");
        // Fired as soon as the logout returns, not on an SDK confirmation.
        fireEvent("logoutSuccess",object);
    }

    /**
     * A single final instance, so the object login registers is the same one lineOff and destroy
     * unregister.
     */
    private final CRMgrCallback mMgrCallback = new CRMgrCallback() {

        @Override
        public void loginFail(CRVIDEOSDK_ERR_DEF err, String userId) {
            Log.i(TAG, "loginFail: " + err);
            JSONObject object = new JSONObject();
            object.put("msg","loginFail");
            // The code is sent as the string form of the SDK error's numeric value.
            object.put("errorCode", String.valueOf(err.value()));
            fireEvent("loginFail",object);
        }

        @Override
        public void loginSuccess(String userId, String reason) {
            Log.i(TAG, "loginSuccess: " + userId);
            JSONObject object = new JSONObject();
            object.put("msg","loginSuccess");
            fireEvent("loginSuccess",object);
        }

        @Override
        public void lineOff(CRVIDEOSDK_ERR_DEF err) {
            Log.i(TAG, "lineOff: ");
            // After this no SDK event reaches this module until login registers the listeners
            // again.
            QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
            QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);

            JSONObject object = new JSONObject();
            object.put("msg","lineOff");
            object.put("errorCode", String.valueOf(err.value()));
            VideoSDKHelper.getInstance().setLoginUserID(null);
            // lineOff fires before the map is cleared, or its own listener would be gone. Because
            // the map is static, clearing it drops every module's callbacks, so script must
            // register them again.
            fireEvent("lineOff",object);
            callbacks.clear();
        }



        @Override
        public void notifyCallIn(String callId, MeetInfo meetInfo, String peerId, String reason) {
            // A new call cancels any earlier accepted state, so stale hang-up events for the
            // previous call are not reported.
            acceptCalled = false;
            // acceptCall passes this MeetInfo back to the SDK.
            incomingMeetInfo = meetInfo;
            // exitVideoCall later reads this id to hang up.
            VideoSDKHelper.getInstance().setCallId(callId);
            // reason must be JSON object text; otherwise parsing or getString throws before any
            // event fires.
            JSONObject jsonObject = JSON.parseObject(reason);
            String name = jsonObject.getString("name");
            // Script receives only the call id, name, meeting id and password; type, recordId and
            // the other reason fields are kept in callbackEntity for the hang-up reports.
            JSONObject object = new JSONObject();
            object.put("msg","notifyCallIn");
            object.put("callId",callId);
            object.put("name", name);
            object.put("meetingId", String.valueOf(meetInfo.ID));
            object.put("meetingPwd", meetInfo.pswd);
            // 设置 callbackEntity
            callbackEntity.setMsg("notifyCallIn");
            callbackEntity.setCallId(callId);
            callbackEntity.setMeetingId(String.valueOf(meetInfo.ID));
            callbackEntity.setMeetingPwd(meetInfo.pswd);
            callbackEntity.setName(name);
            // For example, a reason of {"name":"A","type":"t","recordId":"r1"} stores type t and
            // recordId r1, with the other fields null, and later hang-up events carry those
            // values.
            callbackEntity.setType(jsonObject.getString("type"));
            callbackEntity.setDuration(jsonObject.getString("duration"));
            callbackEntity.setMeeting(jsonObject.getString("meeting"));
            callbackEntity.setTitle(jsonObject.getString("title"));
            callbackEntity.setRecordId(jsonObject.getString("recordId"));
            callbackEntity.setCountdown(jsonObject.getString("countdown"));

            fireEvent("notifyCallIn",object);
        }

        @Override
        public void hangupCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String reason) {
            // Failure is only logged; no event reaches script.
            Log.i(TAG, "hangupCallFail");
            Log.i(TAG, err+"");
        }

        @Override
        public void hangupCallSuccess(String callId, String reason) {
            Log.i(TAG, "hangupCallSuccess: ");
            // Reports only a call that was accepted. Resetting the flag first keeps a following
            // notifyCallHungup for the same call from firing a second event.
            if (acceptCalled) {
                acceptCalled = false;
                JSONObject object = new JSONObject();
                object.put("msg","hangupCallSuccess");
                object.put("recordId",callbackEntity.getRecordId());
                object.put("type",callbackEntity.getType());
                object.put("meetingId",callbackEntity.getMeetingId());
                fireEvent("hangupCallSuccess",object);
            }
        }

        @Override
        public void notifyCallHungup(String callId, String usrExtDat) {
            Log.i(TAG, "notifyCallHungup: ");
            // Same gate as hangupCallSuccess: whichever hang-up arrives first after an accept is
            // the only one reported.
            if (acceptCalled) {
                acceptCalled = false;
                JSONObject object = new JSONObject();
                object.put("msg","notifyCallHungup");
                object.put("recordId",callbackEntity.getRecordId());
                object.put("type",callbackEntity.getType());
                object.put("meetingId",callbackEntity.getMeetingId());
                fireEvent("notifyCallHungup",object);
            }
        }

        @Override
        public void acceptCallSuccess(String callId, String cookie) {
            // Opens the gate the two hang-up handlers check.
            acceptCalled = true;
        }
    };

    private final CRMeetingCallback mMeetingCallback = new CRMeetingCallback() {
        @Override
        public void meetingDropped() {
            JSONObject object = new JSONObject();
            object.put("msg","meetingDropped");
            fireEvent("meetingDropped",object);
        }

        @Override
        public void meetingStopped() {
            JSONObject object = new JSONObject();
            object.put("msg","meetingStopped");
            fireEvent("meetingStopped",object);
        }

    };

    /**
     * Unbinds the service and removes this module's SDK listeners. The static callbacks, which
     * every module shares, stay in place.
     */
    @Override
    public void destroy() {
        Log.i(TAG, "destroy: ");
        // connection stays null if init never ran, and then there is nothing to unbind.
        if (connection != null) {
            mWXSDKInstance.getContext().unbindService(connection);
        }
        QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
    }
}
