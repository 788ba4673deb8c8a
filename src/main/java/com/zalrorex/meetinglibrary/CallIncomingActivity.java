/*
 * Shows an incoming video-call screen for the caller carried in the launch intent's ENTITY extra
 * and lets the user accept or reject the call. On creation it shows itself over the lock screen
 * when the device is locked, registers meeting and manager callbacks, and fills in the caller's
 * name. Accepting builds a MeetInfo from the entity, accepts the call and opens JXYVideoActivity
 * with the meeting details. Rejecting uses the call id held by VideoSDKHelper. SDK hang-up, drop
 * and stop events all go to exitVideoCall, and the screen also closes whenever it is paused.
 */
package com.zalrorex.meetinglibrary;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

public class CallIncomingActivity extends Activity {
    private static final String TAG = "CallIncomingActivity";
    private TextView title;
    private TextView subTitle;
    private TextView tipsTitle;
    private ImageView img;
    private CallbackEntity callbackEntity;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock m_wakeLock;

    /**
     * Left empty so the Back key cannot dismiss the call screen; the user has to accept or reject.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // 如果手机锁屏了,唤醒它,并显示在锁屏之上.
        Log.i(TAG, "notifyCallIn: isKeyguardLocked = " + mKeyguardManager.inKeyguardRestrictedInputMode());
        // The flags are added only while the keyguard restricts input, so an unlocked phone keeps
        // its normal window behaviour.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.activity_jt);
        // ENTITY must carry a CallbackEntity; without it the name lookups below throw.
        callbackEntity = this.getIntent().getParcelableExtra(ENTITY);
        title = findViewById(R.id.title);
        subTitle = findViewById(R.id.subTitle);
        img = findViewById(R.id.img);
        tipsTitle = findViewById(R.id.tv_tips);
        // Both callbacks are removed again in exitVideoCall and onDestroy.
        QualerexVideoMeeting.getInstance().registerCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().registerCallback(mMgrCallback);
        // 设置邀请人昵称
        title.setText(callbackEntity.getName());
        tipsTitle.setText(callbackEntity.getName() + "邀请您进行视频通话");
    }

    //CRMgrCallback监听呼叫挂断结果
    CRMgrCallback mMgrCallback = new CRMgrCallback() {

        @Override
        //主呼取消、被呼在回调前退出
        public void notifyCallHungup(String callID, String reason) {
            exitVideoCall();
        }

        @Override
        //会议已开始后挂断
        public void hangupCallSuccess(String callId, String reason) {
            exitVideoCall();
        }

    };
    //CRMeetingCallback监听视频会议事件
    private CRMeetingCallback mMeetingCallback = new CRMeetingCallback() {

        @Override
        public void meetingDropped() {
            exitVideoCall();
        }

        @Override
        public void meetingStopped() {
            exitVideoCall();
        }
    };

    //打开屏幕
    public void turnOnScreen() {
        // Failures here are only printed, so the screen stays as it was if the wake lock cannot be
        // taken.
        try {
            // 获取电源管理器对象
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // A screen lock: a partial one keeps only the CPU and ignores ACQUIRE_CAUSES_WAKEUP.
            m_wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "bright");
            // The timeout is 10 * 60 * 1000 = 600000 ms; ON_AFTER_RELEASE keeps the screen on a
            // while after it ends.
            m_wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rejectCall(View view) {
        // The call id comes from VideoSDKHelper, not from the entity, and is cleared afterwards so
        // a later exitVideoCall skips the hang-up branch.
        QualerexVideoMgr.getInstance().rejectCall(VideoSDKHelper.getInstance().getCallId());
        VideoSDKHelper.getInstance().setCallId("");
        CallIncomingActivity.this.finish();
    }

    public void enterMeeting(View view) {
        MeetInfo meetInfo = new MeetInfo();
        // The meeting id must be a decimal string, e.g. "1234" becomes 1234; a non-numeric value
        // throws NumberFormatException before the call is accepted.
        meetInfo.ID = Integer.parseInt(callbackEntity.getMeetingId());
        meetInfo.pswd = callbackEntity.getMeetingPwd();
        // Accepts using the entity's own call id, unlike rejectCall.
        QualerexVideoMgr.getInstance().acceptCall(callbackEntity.getCallId(), meetInfo);
        Intent intent = new Intent(this, JXYVideoActivity.class);
        intent.putExtra("meetID", meetInfo.ID);
        intent.putExtra("password", callbackEntity.getMeetingPwd());
        intent.putExtra("name", callbackEntity.getName());
        intent.putExtra("identity", "1");
        intent.putExtra("meetingType", callbackEntity.getType());
        intent.putExtra("title", callbackEntity.getTitle());
        // Duration is parsed the same way and throws on non-numeric text.
        intent.putExtra("duration", Integer.parseInt(callbackEntity.getDuration()));
        intent.putExtra("detailAddress", callbackEntity.getDetailAddress());
        intent.putExtra("countdown", callbackEntity.getCountdown());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void exitVideoCall() {
        // 挂断或取消呼叫
        String callId = VideoSDKHelper.getInstance().getCallId();
        // Hang-up, unregistering and exiting the meeting happen only while a call id is set, but
        // the screen finishes in every case.
        if (!TextUtils.isEmpty(callId)) {
            QualerexVideoMgr.getInstance().hangupCall(callId, "", "");
            QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
            QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
            VideoSDKHelper.getInstance().setCallId("");

            //退出会议接口不会有回调通知，所以在此调用finish退出页面
            QualerexVideoMeeting.getInstance().exitMeeting();
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the intent that created the activity, because setIntent is not
        // called.
        Log.i(TAG, "onNewIntent: " + this.getIntent().getParcelableExtra(ENTITY));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the one caused by enterMeeting starting the video screen, closes
        // this activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // May run after exitVideoCall has already unregistered the same callbacks.
        QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
    }

    public static final String ENTITY = "ENTITY";
}
