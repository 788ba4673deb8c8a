/*
 * Runs the full-screen video call screen for a meeting whose ID and password arrive as intent
 * extras. onCreate lays out the views and registers the meeting and manager callbacks. It then
 * enters the meeting once camera and microphone permission is held, either directly or from the
 * permission result. enterMeetingRslt sets up the camera, microphone, speaker and headset watching
 * and starts the call timer, and later meeting callbacks refresh which user videos are drawn in
 * the self and peer views. Hang-up, drop, stop and remote hang-up all end through exitVideoCall,
 * while onDestroy releases the timer, the tip runnable, the callbacks and the headset receiver.
 */
package com.zalrorex.meetinglibrary;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.CRMgrCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MemberInfo;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.zalrorex.meetinglibrary.databinding.ActivityJxyVideoBinding;

import java.util.ArrayList;

public class JXYVideoActivity extends Activity {
    private final static String TAG = "VideoActivity";
    /**
     * Request code that ties the requestPermissions call in onCreate to the check in
     * onRequestPermissionsResult.
     */
    private final static int CAMERA_OK = 1000;
    private ActivityJxyVideoBinding mBinding;
    /**
     * Replaced in onCreate by an entity bound to the meeting instance; the timer writes its
     * formatted call time into whichever instance the field holds at that moment.
     */
    private VideoViewEntity videoViewEntity = new VideoViewEntity();
    private int myTime = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ticks once per second, starting 1 second after a successful entry. myTime counts elapsed
     * whole seconds, for example 75 after 75 ticks. Each run posts the next tick until onDestroy
     * removes it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 每秒更新一次通话时长
            myTime++;
            // Passes the new second count to the bound entity, which formats it for display.
            videoViewEntity.formatLongToTimeStr(myTime);

            // 使用postDelayed方法每秒触发run方法，run方法就是一个假的定时器
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Shared end-of-call path for the hang-up button, SDK drop and stop, and the manager's hang-up
     * results. Callbacks are unregistered first so that further meeting or manager events no
     * longer reach this finishing activity, then the meeting is left and the stored call ID is
     * cleared.
     */
    private void exitVideoCall() {
        QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
        finish();

        QualerexVideoMeeting.getInstance().exitMeeting();
        VideoSDKHelper.getInstance().setCallId("");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before the content view is set below, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_jxy_video);

        // Tapping anywhere on the root shows or hides the option bar, and the layout transition
        // animates that change.
        mBinding.viewOptions.setLayoutTransition(new LayoutTransition());
        mBinding.root.setOnClickListener(v -> {
            mBinding.viewOptions.setVisibility(mBinding.viewOptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        mBinding.title.setText(getIntent().getStringExtra("name"));
        videoViewEntity = new VideoViewEntity(QualerexVideoMeeting.getInstance(), "2");
        mBinding.setEntity(videoViewEntity);
        // The floating self preview is a 72 by 128 dp box, tall in portrait and wide in landscape;
        // any other orientation value leaves its size as laid out.
        int orientation = getResources().getConfiguration().orientation;
        ViewGroup.LayoutParams yuvSelf = mBinding.yuvSelf.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            yuvSelf.height = dip2px(this, 128);
            yuvSelf.width = dip2px(this, 72);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            yuvSelf.height = dip2px(this, 72);
            yuvSelf.width = dip2px(this, 128);
        }
        mBinding.yuvSelf.setLayoutParams(yuvSelf);
        mBinding.yuvSelf.setScaleType(1);
        // The touch listener below lets the user drag this preview around the screen.
        mBinding.yuvSelf.setOnTouchListener(mTouchListener);
        // Callbacks are registered before any entry attempt so that enterMeetingRslt cannot be
        // missed.
        QualerexVideoMeeting.getInstance().registerCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().registerCallback(mMgrCallback);
        updateCameraBtn();
        // Volume keys adjust the voice call stream rather than the media stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        boolean hasPermission = true;
        // Runtime permission checks only apply above API 22; on older releases permissions are
        // granted at install, so hasPermission stays true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (audio && camera) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        }
        if (hasPermission) {
            int meetId = getIntent().getIntExtra("meetID", 0);
            String pwd = getIntent().getStringExtra("password");
            // A missing or non-positive meetID skips entry, and the screen stays idle with no
            // dialog.
            if (meetId > 0)  {
                // Entry waits 2 seconds while the progress dialog is shown at once;
                // enterMeetingRslt hides the dialog.
                handler.postDelayed(() -> VideoSDKHelper.getInstance().enterMeeting(meetId, pwd), 2000);
                handler.post(this::showEntering);
            }
        } else {
            // If this request is granted, entry resumes in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, CAMERA_OK);
        }
    }

    /**
     * Shows the self placeholder image and the tip animation after a successful entry; tipsRun
     * hides the animation and the option bar 12 seconds later unless switchVoice or onDestroy
     * removes it first.
     */
    private void showTips() {
        mBinding.imgSelf.setVisibility(View.VISIBLE);
        mBinding.imageTips.setVisibility(View.VISIBLE);
        mBinding.tipsLayout.setVisibility(View.VISIBLE);
        mBinding.imageTips.start();
        mBinding.imageTips.postDelayed(tipsRun, 12000);
    }

    private final Runnable tipsRun = () -> {
        mBinding.imageTips.stop();
        mBinding.imageTips.setVisibility(View.GONE);
        mBinding.viewOptions.setVisibility(View.GONE);
    };

    /**
     * Only resizes the self preview to match the new orientation; the framework calls this only
     * when the activity handles orientation changes itself instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        ViewGroup.LayoutParams yuvSelf = mBinding.yuvSelf.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            yuvSelf.height = dip2px(this, 128);
            yuvSelf.width = dip2px(this, 72);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            yuvSelf.height = dip2px(this, 72);
            yuvSelf.width = dip2px(this, 128);
        }
        mBinding.yuvSelf.setLayoutParams(yuvSelf);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 128 dp gives
     * 352.5 and returns 352, and 72 dp gives 198.5 and returns 198.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_OK) {
            // Both results must be granted, and their order follows the request array, camera then
            // microphone. Unlike onCreate, entry here starts without the 2 second delay.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                int meetId = getIntent().getIntExtra("meetID", 0);
                String pwd = getIntent().getStringExtra("password");
                if (meetId > 0)  {
                    VideoSDKHelper.getInstance().enterMeeting(meetId, pwd);
                    handler.post(this::showEntering);
                }
            } else {
                // A denial shows a toast and never enters the meeting, so the user must grant the
                // permissions and open the screen again.
                Toast.makeText(this, "请手动打开相机及麦克风权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showEntering() {
        UITool.showProcessDialog(this, getString(R.string.entering));
    }

    /**
     * Meeting event handlers, registered in onCreate and unregistered in both exitVideoCall and
     * onDestroy.
     */
    private final CRMeetingCallback mMeetingCallback = new CRMeetingCallback() {

        // Kind of the last network toast shown, 1 for poor and 2 for recovered. Starting at 2
        // means the first good report shows nothing, and only a drop to 5 or lower produces a
        // toast.
        private int netLevelToast = 2;

        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errcode) {
            UITool.hideProcessDialog(JXYVideoActivity.this);
            // A failed entry hangs up the call on the manager side and leaves, so none of the
            // setup below runs, including the timer.
            if (errcode != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                QualerexVideoMgr.getInstance().hangupCall(VideoSDKHelper.getInstance().getCallId(), "mobile");
                exitVideoCall();
                return;
            }

            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            // From here on, plugging or unplugging a headset drives speaker output through
            // HeadsetReceiver.
            watchHeadset();
            //成功进入会议后默认用前置摄像头
            String myid = QualerexVideoMeeting.getInstance().getMyUserID();
            ArrayList<UsrVideoInfo> arr = QualerexVideoMeeting.getInstance().getAllVideoInfo(myid);
            // Picks the first of the user's cameras whose name contains FRONT; if none matches,
            // the SDK's current default camera stays.
            for (UsrVideoInfo info : arr) {
                if (info.videoName.contains("FRONT")) {
                    QualerexVideoMeeting.getInstance().setDefaultVideo(myid, info.videoID);
                    break;
                }
            }

            // Capture settings are applied before the microphone opens and the video views are
            // bound.
            VideoCfg cfg = new VideoCfg();
            cfg.fps = 12;
            cfg.maxbps = -1;
            cfg.size = new Size(720, 480);
            QualerexVideoMeeting.getInstance().setVideoCfg(cfg);
            QualerexVideoMeeting.getInstance().openMic(myid);
            updateWatchVideos();
            showTips();
            // The speaker starts on; HeadsetReceiver turns it off when a headset is plugged in
            // later.
            QualerexVideoMeeting.getInstance().setSpeakerOut(true);
            mBinding.btnSwitchVoiceLayout.setVisibility(View.VISIBLE);
            mBinding.btnCameraLayout.setVisibility(View.VISIBLE);
            //开启计时
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public void meetingDropped() {
            // A dropped or stopped meeting ends the screen the same way as a hang-up, but does not
            // ask the manager to hang up first.
            exitVideoCall();
        }

        @Override
        public void meetingStopped() {
            exitVideoCall();
        }

        @Override
        public void audioDevChanged() {
            super.audioDevChanged();
        }

        @Override
        public void defVideoChanged(String userID, short videoID) {
            // A change of default camera rebinds both video views so the new stream is drawn.
            updateWatchVideos();
        }

        @Override
        public void micEnergyUpdate(String userID, int inputEnergy, int outputEnergy) {

        }

        @Override
        public void notifyIMmsg(String userID, String msg, int state) {
        }

        @Override
        public void openVideoRslt(String userID, boolean success) {
            super.openVideoRslt(userID, success);
        }

        @Override
        public void userEnterMeeting(String userID) {
            // Any change in membership rebinds the views, so a newly joined remote user can take
            // the empty peer slot.
            updateWatchVideos();
        }

        @Override
        public void userLeftMeeting(String userID) {
            updateWatchVideos();
        }

        @Override
        public void videoDevChanged(String userID) {
            // A device change only syncs the switch-camera button's visibility with the camera
            // button.
            updateCameraSwitchBtn();
        }

        @Override
        public void videoStatusChanged(String userID, VSTATUS oldStatus, VSTATUS newStatus) {
            Log.i(TAG, "videoStatusChanged: userID" + userID + ",oldStatus = " + oldStatus + ",newStatus=" + newStatus);
            updateCameraBtn();
            updateWatchVideos();
            // 对方关闭视频后切换为语音模式
            if (!userID.equals(QualerexVideoMeeting.getInstance().getMyUserID()) && oldStatus == VSTATUS.VOPEN && newStatus == VSTATUS.VCLOSE) {
                switchVoice();
            }
        }

        /**
         * 网络状态改变
         * @param level 网络状态
         */
        @Override
        public void netStateChanged(int level) {
            super.netStateChanged(level);
            // Levels 6 and 7 change nothing, so the toast state only flips at 5 or below and at 8
            // or above; a sequence of 4, 7, 9 gives one poor toast and then one recovery toast.
            if (level <= 5)  {
                if (netLevelToast != 1) {
                    netLevelToast = 1;
                    Toast.makeText(getApplicationContext(), "网络不太通畅", Toast.LENGTH_LONG).show();
                }
            } else if (level >= 8) {
                if (netLevelToast != 2) {
                    netLevelToast = 2;
                    Toast.makeText(getApplicationContext(), "网络恢复正常", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending 12 second tip hide touches binding views, so it is removed here, and the
        // call timer stops with the screen.
        mBinding.imageTips.removeCallbacks(tipsRun);
        handler.removeCallbacks(runnable);
        QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
        QualerexVideoMgr.getInstance().unregisterCallback(mMgrCallback);
        unwatchHeadset();
        QualerexVideoMeeting.getInstance().exitMeeting();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on both down and up, so the screen can only be left with the
        // hang-up button or when the SDK ends the call.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Binds at most two streams: the own user's video goes to the self view and the first other
     * user's video in the watchable list goes to the peer view. Further remote videos are ignored,
     * and a slot with no match is bound to null. For example, with own user A and remote users B
     * and C, self gets A and peer gets B.
     */
    private void updateWatchVideos() {
        ArrayList<UsrVideoId> arr = QualerexVideoMeeting.getInstance().getWatchableVideos();
        String mMyUserId = QualerexVideoMeeting.getInstance().getMyUserID();
        UsrVideoId[] mWatchableVideos = new UsrVideoId[]{null, null};

        for (UsrVideoId id : arr) {
            if (id.userId.equals(mMyUserId)) {
                mWatchableVideos[0] = id;
            } else if (mWatchableVideos[1] == null) {
                mWatchableVideos[1] = id;
            }
        }

        //本地视频渲染到yuv_self上
        mBinding.yuvSelf.setUsrVideoId(mWatchableVideos[0]);
        //远程视频渲染到yuv_peer上
        mBinding.yuvPeer.setUsrVideoId(mWatchableVideos[1]);
        mBinding.yuvPeer.setScaleType(1);
    }

    private void updateCameraBtn() {
        // Only delegates, so camera status updates and device changes share the same visibility
        // sync.
        updateCameraSwitchBtn();
    }

    private void updateCameraSwitchBtn() {
        // 切换摄像头按钮与摄像头按钮同时显示或隐藏
        mBinding.btnSwitchcameraLayout.setVisibility(mBinding.btnCameraLayout.getVisibility());
    }

    /**
     * Dispatches the call buttons by view ID; any other view is ignored.
     */
    public void onViewClick(View v) {

        if (v.getId() == R.id.btn_hangup) {
            // The call is hung up with the SDK first, so the peer is told.
            QualerexVideoMgr.getInstance().hangupCall(VideoSDKHelper.getInstance().getCallId(), "mobile");
            exitVideoCall();
        } else if (v.getId() == R.id.btn_switchcamera) {
            changeCamera();
        } else if (v.getId() == R.id.btn_switch_out) {
            switchOut();
        } else if (v.getId() == R.id.btn_switch_voice) { // 结束监测
            // Closes the video of every member except this user; when the SDK then reports those
            // users' status going from open to closed, videoStatusChanged switches this screen to
            // voice.
            ArrayList<MemberInfo> arr = QualerexVideoMeeting.getInstance().getAllMembers();
            String mMyUserId = QualerexVideoMeeting.getInstance().getMyUserID();
            for (MemberInfo mem : arr) {
                if (mMyUserId.equals(mem.userId)) {
                    continue;
                }
                QualerexVideoMeeting.getInstance().closeVideo(mem.userId);
            }
        } else if (v.getId() == R.id.btn_camera) {
            switchCamera();
        }
    }

    /**
     * Toggles the own camera between closed and open and updates its icon, label and whether the
     * placeholder image or the preview is visible; any other status leaves everything unchanged.
     * The preview becomes INVISIBLE rather than GONE, so it keeps its place and size in the
     * layout.
     */
    public void switchCamera() {
        String myid = QualerexVideoMeeting.getInstance().getMyUserID();
        VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(myid);
        if (status == VSTATUS.VCLOSE) {
            QualerexVideoMeeting.getInstance().openVideo(myid);
            mBinding.btnCamera.setImageResource(R.drawable.ic_camera_open);
            mBinding.tvCamera.setText("摄像头已开");
            mBinding.imgSelf.setVisibility(View.GONE);
            mBinding.yuvSelf.setVisibility(View.VISIBLE);
        } else if (status == VSTATUS.VOPEN) {
            QualerexVideoMeeting.getInstance().closeVideo(myid);
            mBinding.btnCamera.setImageResource(R.drawable.ic_camera_close);
            mBinding.tvCamera.setText("摄像头已关");
            mBinding.imgSelf.setVisibility(View.VISIBLE);
            mBinding.yuvSelf.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One-way switch to a voice-only call: it hides the camera and voice buttons, shows the
     * speaker button, closes the own video, unbinds and hides both video views and stops the tip
     * animation. Nothing in this class restores video afterwards.
     */
    public void switchVoice() {
        mBinding.btnSwitchVoiceLayout.setVisibility(View.GONE);
        mBinding.btnSwitchcameraLayout.setVisibility(View.GONE);
        mBinding.btnCameraLayout.setVisibility(View.GONE);
        updateSwitchOut();
        QualerexVideoMeeting.getInstance().closeVideo(QualerexVideoMeeting.getInstance().getMyUserID());
        mBinding.yuvSelf.setUsrVideoId(null);
        mBinding.yuvPeer.setUsrVideoId(null);
        mBinding.yuvSelf.setVisibility(View.GONE);
        mBinding.yuvPeer.setVisibility(View.GONE);
        mBinding.imgSelf.setVisibility(View.GONE);
        mBinding.tipsLayout.setVisibility(View.GONE);
        // The pending 12 second hide is cancelled because its views are already hidden here.
        mBinding.imageTips.removeCallbacks(tipsRun);
        mBinding.imageTips.stop();
        mBinding.imageTips.setVisibility(View.GONE);
    }

    /**
     * Redraws the speaker button from the SDK's current speaker state rather than from any local
     * flag.
     */
    private void updateSwitchOut() {
        mBinding.btnSwitchOutLayout.setVisibility(View.VISIBLE);
        if (QualerexVideoMeeting.getInstance().getSpeakerOut()) {
            mBinding.btnSwitchOut.setImageResource(R.drawable.ic_speaker_on);
            mBinding.tvSwitchOut.setText("扬声器已开");
        } else {
            mBinding.btnSwitchOut.setImageResource(R.drawable.ic_speaker_off);
            mBinding.tvSwitchOut.setText("扬声器已关");
        }
    }

    private void switchOut() {
        // Flips the SDK's speaker state and then redraws the button from the new value.
        QualerexVideoMeeting.getInstance().setSpeakerOut(!QualerexVideoMeeting.getInstance().getSpeakerOut());
        updateSwitchOut();
    }

    /**
     * Changes the default camera only when the own video is open and the user has more than one
     * camera. With two cameras of IDs 1 and 2, default 1 makes the loop pick camera 2, while
     * default 2 finds no later entry and keeps the first, camera 1, so the two alternate.
     */
    private void changeCamera() {
        String myid = QualerexVideoMeeting.getInstance().getMyUserID();
        VSTATUS status = QualerexVideoMeeting.getInstance().getVideoStatus(myid);
        if (status != VSTATUS.VOPEN) {
            Toast.makeText(this, "摄像头未打开", Toast.LENGTH_LONG).show();
            return;
        }
        short idx = QualerexVideoMeeting.getInstance().getDefaultVideo(myid);
        ArrayList<UsrVideoInfo> arr = QualerexVideoMeeting.getInstance().getAllVideoInfo(myid);
        int size = arr.size();
        if (size > 1) {
            boolean next = false;
            UsrVideoInfo info = arr.get(0);
            for (UsrVideoInfo v : arr) {
                if (next) {
                    info = v;
                    continue;
                }
                if (v.videoID == idx) {
                    next = true;
                }
            }
            QualerexVideoMeeting.getInstance().setDefaultVideo(info.userId, info.videoID);
        }
    }

    /**
     * Non-null exactly while the receiver is registered, so watchHeadset and unwatchHeadset each
     * act at most once per registration.
     */
    private HeadsetReceiver mHeadsetReceiver = null;

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CRLog.debug(TAG, "HeadsetReceiver : "+action);
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                CRLog.debug(TAG, "HeadsetReceiver state:"+state);
                // A state of 1 means a headset is plugged in, so the speaker turns off; any other
                // value turns it back on. Intents without a state extra leave the speaker as it
                // is.
                QualerexVideoMeeting.getInstance().setSpeakerOut(1 != state);
            }
        }
    }

    private void watchHeadset() {
        if (null != mHeadsetReceiver) {
            return;
        }
        mHeadsetReceiver = new HeadsetReceiver();
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetReceiver, inFilter);
    }

    private void unwatchHeadset() {
        if (null == mHeadsetReceiver) {
            return;
        }
        unregisterReceiver(mHeadsetReceiver);
        mHeadsetReceiver = null;
    }

    /**
     * Manager event handlers; a hang-up result or a hang-up from the remote side ends the screen
     * through exitVideoCall.
     */
    private CRMgrCallback mMgrCallback = new CRMgrCallback() {
        @Override
        public void notifyCmdData(String callerId, String data) {

            Log.i("notifyCmdData:data", data);
        }

        @Override
        public void sendCmdRlst(String toid, CRVIDEOSDK_ERR_DEF errcode, String data) {

            CallbackEntity callbackEntity = new CallbackEntity();
            callbackEntity.setMsg("sendCmdRlst");
            callbackEntity.setErrorCode(String.valueOf(errcode.value()));

            Log.i(TAG, errcode.toString());
        }

        @Override
        public void hangupCallSuccess(String callId, String errMsg) {
            exitVideoCall();
        }

        @Override
        public void notifyCallHungup(String callId, String errMsg) {
            exitVideoCall();
        }

        @Override
        public void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF errcode, String meetID) {


            Log.i(TAG, "destroyMeetingRslt: " + errcode);
            CallbackEntity callbackEntity = new CallbackEntity();
            callbackEntity.setMsg("destroyMeetingRslt");
            callbackEntity.setErrorCode(String.valueOf(errcode.value()));
        }
    };


    /**
     * Lets the user drag the self preview. Each move shifts the view by the raw finger movement
     * since the previous event and clamps it inside the display size. For example, a 200 px wide
     * view at left 900 moved 100 px right on a 1080 px screen gets right 1200, which is clamped to
     * right 1080 and left 880.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        // Edges are recomputed on every move; these fields only carry them between the clamping
        // steps.
        int left, top, right, bottom;
        private int lastX;
        private int lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int maxWidth = dm.widthPixels;
                    int maxHeight = dm.heightPixels;

                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    left = v.getLeft() + dx;
                    top = v.getTop() + dy;
                    right = v.getRight() + dx;
                    bottom = v.getBottom() + dy;

                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }

                    if (right > maxWidth) {
                        right = maxWidth;
                        left = maxWidth - v.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if (bottom > maxHeight) {
                        bottom = maxHeight;
                        top = maxHeight - v.getHeight();
                    }
                    v.layout(left, top, right, bottom);

                    // The reference point is reset after each move, so dx and dy are deltas from
                    // the previous event, not totals since the press.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
            }
            // Every event is consumed, which keeps the move events coming after the down event.
            return true;
        }
    };
}
