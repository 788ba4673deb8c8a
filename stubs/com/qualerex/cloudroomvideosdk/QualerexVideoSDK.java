/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement
 * of the SDK and its meeting server. Callbacks arrive on the main thread.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

public class QualerexVideoSDK {
    private static final QualerexVideoSDK instance = new QualerexVideoSDK();
    private boolean initSuccess;
    private String serverAddr;

    public static QualerexVideoSDK getInstance() {
        return instance;
    }

    public void init(Context context, SdkInitDat dat) {
        initSuccess = true;
    }

    /** Releases the SDK: the login, the calls, the meeting and every registered callback. */
    public void uninit() {
        initSuccess = false;
        serverAddr = null;
        QualerexVideoMgr.getInstance().reset();
        QualerexVideoMeeting.getInstance().reset();
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public String GetQualerexVideoSDKVer() {
        return "1.0-standin";
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void writeLog(SDK_LOG_LEVEL_DEF level, String text) {
        switch (level) {
            case SDKLEVEL_DEBUG:
                Log.d("QualerexVideoSDK", text);
                break;
            case SDKLEVEL_INFO:
                Log.i("QualerexVideoSDK", text);
                break;
            case SDKLEVEL_WARN:
                Log.w("QualerexVideoSDK", text);
                break;
            default:
                Log.e("QualerexVideoSDK", text);
                break;
        }
    }

    /** Callbacks reach the app on the main thread, after the call that caused them returns. */
    static void post(Runnable runnable) {
        post(runnable, 0);
    }

    static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
