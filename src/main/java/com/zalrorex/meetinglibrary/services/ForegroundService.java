/*
 * Runs a foreground service that starts the video SDK, logs in, and turns incoming-call callbacks
 * into ringing, vibration and either a floating window or CallIncomingActivity. onCreate sets up
 * the SDK, ringtone, vibrator and window, then registers an SDK callback and an activity-lifecycle
 * listener; onDestroy stops the retry timer, logs out and removes both. login stores its entity
 * and starts a 20-second timer that calls login again, and credentials are sent only while the
 * helper reports no login user ID. Incoming-call data is kept in static fields, so goCallInContent
 * and the lifecycle listener can reopen the incoming-call screen while a call ID is set.
 */
package com.zalrorex.meetinglibrary.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.zalrorex.meetinglibrary.CallIncomingActivity;
import com.zalrorex.meetinglibrary.CallbackEntity;
import com.zalrorex.meetinglibrary.JXYVideoActivity;
import com.zalrorex.meetinglibrary.VideoSDKHelper;
import com.zalrorex.meetinglibrary.WindowService;

import io.dcloud.common.util.Md5Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ForegroundService extends Service {

    public static final String TAG = "ForegroundService";
    /**
     * Both static fields are null until notifyCallIn first runs; goCallInContent reads both.
     */
    private static CallbackEntity callbackEntity;
    private static Context sContext;

    /**
     * Returned from onBind so bound clients can reach this instance through getService.
     */
    private final MyBinder binder = new MyBinder();

    /**
     * The same ID is used by startForeground here and in InnerService, and by the cancel in
     * onDestroy.
     */
    private static final int SERVICE_ID = 1;
    /**
     * login posts the SDK login through this main-looper handler, so the call runs on the main
     * thread even when the Timer thread triggers it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * A weak reference, so tracking the current screen does not keep a destroyed activity in
     * memory; it is replaced on each create, start and resume.
     */
    private WeakReference<Activity> currentActivityWeakRef;

    //来电铃声提醒
    private Ringtone ringtone;
    private Vibrator vibrator;

    /**
     * Replaced on every notifyCallIn with the meeting of the latest call.
     */
    public MeetInfo incomingMeetInfo = new MeetInfo();

    //test
    private boolean test = false;


    /**
     * Shows the floating call view when the app is not in the foreground; stopRingtone clears it.
     */
    private WindowService windowService;
    // Kept so that onDestroy removes them; a recreated service registers its own.
    private CRMgrCallback mgrCallback;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    //循环检测登录状态
    private Timer timer;
    private TimerTask timerTask;
    private int count;
    /**
     * The last entity passed to login; the timer re-sends it, and a null value stops the retries.
     */
    private LoginEntity loginEntity;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, " onBind" + ", Thread: " + Thread.currentThread().getName());
        return binder;
    }

    /**
     * 获取CloudRoom Sdk初始化的状态
     */
    public static Boolean getQualerexInitStatus() {
        return QualerexVideoSDK.getInstance().isInitSuccess();
    }

    /**
     * 判断是否在通话
     */
    public static Boolean isCalling() {
        // True when the helper holds a non-empty call ID, which notifyCallIn sets.
        return !"".equals(VideoSDKHelper.getInstance().getCallId()) && VideoSDKHelper.getInstance().getCallId() != null;
    }

    /**
     * Uses the application context saved by notifyCallIn, so FLAG_ACTIVITY_NEW_TASK is required to
     * start an activity from outside an activity; EXCLUDE_FROM_RECENTS keeps the call screen out
     * of the recents list.
     */
    public static void goCallInContent() {
        Intent intent = new Intent(sContext, CallIncomingActivity.class);
        intent.putExtra("ENTITY", callbackEntity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        sContext.startActivity(intent);
    }

    public class MyBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }


    /**
     * Plays the default ringtone once and vibrates a single pattern: 800 ms idle, 500 ms on, 400
     * ms idle, 300 ms on, so 2000 ms in total; -1 means the pattern does not repeat.
     */
    public void playRingtone() {
        ringtone.play();
        long[] pattern = {800, 500, 400, 300}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Called by every callback that ends ringing (hang-up, reject, accept, whether it succeeds or
     * fails); it removes the floating view before it silences the sound and vibration.
     */
    public void stopRingtone() {
        if (this.windowService!=null) {
            this.windowService.clearView();
        }
        ringtone.stop();
        vibrator.cancel();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "ForegroundService is running");
        //初始化CloudRoom
        if (!QualerexVideoSDK.getInstance().isInitSuccess()) {
            initQualerexVideoSDK();
        }
        //系统默认铃声
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        windowService = new WindowService();
        windowService.initWindowManager(getApplicationContext());

        //SDK 回调函数
        QualerexVideoMgr.getInstance().registerCallback(mgrCallback = new CRMgrCallback() {

            //收到来电
            @Override
            public void notifyCallIn(String callid, MeetInfo meetInfo, String user, String param) {
                // Ringing starts before the param is parsed, so a malformed param still rings.
                playRingtone();
                Log.i(TAG, "notifyCallIn: callID = " + callid + " meetinfo =" + JSON.toJSONString(meetInfo) + "param = " + param);
                incomingMeetInfo = meetInfo;
                // Setting the call ID makes isCalling true, and the lifecycle listener uses that
                // to bring the call screen back.
                VideoSDKHelper.getInstance().setCallId(callid);
                CallbackEntity entity = new CallbackEntity();
                entity.setMsg("notifyCallIn");
                entity.setCallId(callid);
                entity.setMeetingId(String.valueOf(meetInfo.ID));
                entity.setMeetingPwd(meetInfo.pswd);
                // The param is optional JSON; null or blank skips parsing, and fastjson getString
                // yields null for absent keys. A parse error is logged, and the entity then holds
                // only the call ID and meeting ID and password.
                if (param != null && !param.trim().equals("")) {
                    try {
                        JSONObject json = JSON.parseObject(param);
                        entity.setName(json.getString("name"));
                        entity.setType(json.getString("type"));
                        entity.setDuration(json.getString("duration"));
                        entity.setMeeting(json.getString("meeting"));
                        entity.setTitle(json.getString("title"));
                        entity.setRecordId(json.getString("recordId"));
                        entity.setCountdown(json.getString("countdown"));
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
                // Stored statically so goCallInContent can rebuild the same call screen later.
                ForegroundService.callbackEntity = entity;
                ForegroundService.sContext = getApplication();
                KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                Log.i(TAG, "notifyCallIn: isKeyguardLocked = " + mKeyguardManager.inKeyguardRestrictedInputMode());
                // Outside the foreground, a floating view is used; otherwise CallIncomingActivity
                // is started directly from the application context.
                if (!isRunningForeground(getApplication())) {
                    windowService.createFloatView("驿校宝视讯电话等待中", entity);
                } else {
                    Intent intent = new Intent(getApplication(), CallIncomingActivity.class);
                    intent.putExtra("ENTITY", entity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getApplication().startActivity(intent);
                }
            }

            //对方挂断当前通话
            @Override
            public void notifyCallHungup(String callId, String usrExtDat) {
                Log.i(TAG, "notifyCallHungup: ");
                // 停止振铃
                stopRingtone();
            }

            //挂断通话
            @Override
            public void hangupCallSuccess(String callId, String cookie) {
                Log.i(TAG, "hangupCallSuccess: ");
                // 停止振铃
                stopRingtone();
            }

            @Override
            public void hangupCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {
                Log.i(TAG, "hangupCallFail");
                Log.i(TAG, "" + err);
                // 停止振铃
                stopRingtone();
            }

            //拒绝接听
            @Override
            public void rejectCallSuccess(String callId, String cookie) {
                Log.i(TAG, "rejectCallSuccess");
                // 停止振铃
                stopRingtone();
            }

            @Override
            public void rejectCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {
                Log.i(TAG, "rejectCallFail");
                // 停止振铃
                stopRingtone();
            }

            @Override
            public void loginSuccess(String userId, String cookie) {
                Log.i(TAG, "loginSuccess: " + userId);
            }

            @Override
            public void loginFail(CRVIDEOSDK_ERR_DEF err, String cookie) {
                Log.i(TAG, "loginFail: " + err);
            }

            @Override
            public void lineOff(CRVIDEOSDK_ERR_DEF err) {
                Log.i(TAG, "lineOff: ");
            }

            @Override
            public void acceptCallFail(String callId, CRVIDEOSDK_ERR_DEF err, String cookie) {
                super.acceptCallFail(callId, err, cookie);
                stopRingtone();
            }

            @Override
            public void acceptCallSuccess(String callId, String cookie) {
                super.acceptCallSuccess(callId, cookie);
                stopRingtone();
            }
        });

        // The listener is kept so onDestroy can unregister it.
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setCurrentActivity(activity);
                Log.i(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                // Resuming any other screen while a call ID is set reopens the incoming-call
                // screen. The call and video screens, and SplashActivity (matched by simple name),
                // are excluded, so they do not reopen it over themselves.
                if (!(activity instanceof CallIncomingActivity) && !(activity instanceof JXYVideoActivity)) {
                    if (!activity.getClass().getSimpleName().equals("SplashActivity") && isCalling()) {
                        goCallInContent();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    public void setCurrentActivity(Activity activity) {
        currentActivityWeakRef = new WeakReference<>(activity);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below API 24, foreground starts with an empty notification and InnerService is started.
        // From API 26, a channel with IMPORTANCE_NONE is created and its notification is used. On
        // API 24 and 25, neither branch calls startForeground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            startForeground(SERVICE_ID, new Notification());
            startService(new Intent(this, InnerService.class));
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel", "name", NotificationManager.IMPORTANCE_NONE);
                manager.createNotificationChannel(channel);
                Notification notification = new NotificationCompat.Builder(this, "channel").build();
                startForeground(SERVICE_ID, notification);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and registers fresh callbacks.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "ForegroundService onDestroy");
        super.onDestroy();
        // The timer is stopped before logout, so no retry tick can send the login again while the
        // session is being torn down.
        stopTask();
        logout();
        QualerexVideoMgr.getInstance().unregisterCallback(mgrCallback);
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(SERVICE_ID);
    }

    public VideoSDKHelper getVideoSDKHelper() {
        return VideoSDKHelper.getInstance();
    }

    public QualerexVideoMeeting getQualerexVideoMeeting() {
        return QualerexVideoMeeting.getInstance();
    }

    public QualerexVideoMgr getQualerexVideoMgr() {
        return QualerexVideoMgr.getInstance();
    }


    /**
     * Compares the app's process name with each running process marked IMPORTANCE_FOREGROUND. For
     * example, if the app's process is listed but only as a background process, the loop finds no
     * match and the method returns false.
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        String currentPackageName = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals(currentPackageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Config for the SDK: noQueue and noCall flags, plain HTTP data, HTTPS certificate checking
     * on, and a data folder on external storage; results arrive through the registered callback.
     */
    private void initQualerexVideoSDK() {
        if (QualerexVideoSDK.getInstance().isInitSuccess()) {
            Log.d(TAG, "initQualerexVideoSDK has login");
        } else {
            Log.d(TAG, "QualerexVideoSDKVer:" + QualerexVideoSDK.getInstance().GetQualerexVideoSDKVer());

            SdkInitDat datinit = new SdkInitDat();
            datinit.noQueue = true;
            datinit.noCall = true;
            //SDKOption
            datinit.params.put("HttpDataEncrypt", "0");//0：不加密， 1：加密
            datinit.params.put("VerifyHttpsCert", "1");//Https是否需要证书验证， 1：验证， 0：不验证
            //sdk配置保存路径
            datinit.sdkDatSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YimihsVideo/";
            //初始化SDK，回调在：registerCallback接收
            QualerexVideoSDK.getInstance().init(getApplicationContext(), datinit);
        }
    }

    /**
     * 开启任务
     */
    private void startTask() {
        // Repeated login calls reuse the running timer instead of stacking new ones.
        if (timer != null) return;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "登录状态 userid =  " + VideoSDKHelper.getInstance().getLoginUserID());
                login(loginEntity);
            }
        };
        // The first check comes one period after the login that started the timer.
        timer.schedule(timerTask, 20000, 20000);
    }

    /*
     * 停止任务
     * */
    private void stopTask() {
        // Both are cleared, so a later login builds a new timer and task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * login
     */
    public void login(LoginEntity loginEntity) {
        // Always stores the entity first, so the timer keeps re-sending the latest value; a null
        // entity stops the retries.
        Log.i(TAG, "login: " + loginEntity);
        this.loginEntity = loginEntity;
        String userId = getVideoSDKHelper().getLoginUserID();
        if (loginEntity == null) {
            stopTask();
            return;
        }
        // The timer starts before any login attempt, so a failed attempt is retried 20 s later.
        startTask();
        // Credentials are sent only when the helper has no user ID; once one is set, each timer
        // tick does nothing more than log.
        if (TextUtils.isEmpty(userId)) {
            LoginDat dat = new LoginDat();
            QualerexVideoSDK.getInstance().setServerAddr(loginEntity.getServer());
            dat.nickName = loginEntity.getNickName();
            dat.privAcnt = loginEntity.getUserID();
            dat.authAcnt = loginEntity.getAuthAccount();
            dat.authPswd = loginEntity.getAuthPswd();
            // With test on, the account fields are overwritten, and privAuthCode becomes the
            // lowercase MD5 of the already-hashed lowercase password.
            if (test) {
                dat.authAcnt = "YOUR_QUALEREX_ACCOUNT";
                dat.authPswd = Md5Utils.md5("YOUR_QUALEREX_PASSWORD").toLowerCase();
                dat.privAuthCode = Md5Utils.md5(dat.authPswd).toLowerCase();
            }
            handler.post(() -> {
                getQualerexVideoMgr().login(dat);
            });
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        // The entity is cleared first, so a timer tick that is already queued calls login(null)
        // and stops the timer.
        loginEntity = null;
        getQualerexVideoMgr().logout();
        getVideoSDKHelper().setLoginUserID(null);
    }

    /**
     * A helper service used only on old API levels by onStartCommand.
     */
    public static class InnerService extends Service {
        /**
         * 用空Notification调用startForeground，随后立即移除并停止自身
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            // Returns the superclass default after stopSelf has been requested.
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
