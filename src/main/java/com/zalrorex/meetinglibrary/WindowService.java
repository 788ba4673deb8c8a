/*
 * Shows an incoming-call banner as a system overlay window and turns its buttons into call
 * actions. initWindowManager must run first, because it stores the context, window manager and
 * layout parameters that createFloatView uses. createFloatView inflates or reuses one banner view,
 * binds hang-up, accept and tap listeners to the given call data, and adds or updates the window.
 * Tapping the banner brings the app's task to the front and removes the window, as clearView does.
 */
package com.zalrorex.meetinglibrary;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import java.util.Iterator;
import java.util.List;

public class WindowService {

    private static final String TAG = "WindowService";

    private WindowManager wm;
    private WindowManager.LayoutParams params;
    private View floatView;
    private ImageView btn_hangup, btn_accept;
    private Context context;
    /**
     * True from inflation until the first addView, so a fresh view is added once and a reused one
     * is only updated.
     */
    private boolean wmTag;

    public void initWindowManager(Context context) {
        this.context = context;
        wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 更多type 可以去窗口管理器查看常量
        params = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//8.0 新特性
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so keys and touches outside the banner reach the app
        // underneath; it also shows over the lock screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Full display width, a fixed height of 250 pixels, anchored top left.
        params.width = wm.getDefaultDisplay().getWidth();
        params.height = 250;
        params.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void clearView() {
        if (floatView != null) {
            // Nulling the view makes the next createFloatView inflate and add a new window.
            wm.removeViewImmediate(floatView);
            floatView = null;
        }
    }

    public void createFloatView(String waitingText, CallbackEntity callbackEntity) {
        // Inflated once per shown banner. A repeated call reuses the view; its name and the
        // listeners below both follow the new callbackEntity.
        if (floatView == null) {
            floatView = LayoutInflater.from(context).inflate(R.layout.layout_in_call, null);
            btn_hangup = floatView.findViewById(R.id.btn_hangup);
            btn_accept = floatView.findViewById(R.id.btn_accept);
            wmTag = true;
        }
        TextView tvName = floatView.findViewById(R.id.name);
        // Prefixes the caller's name with a fixed Chinese label.
        tvName.setText("您的孩子"+callbackEntity.getName());

        // Rejects the call ID held by VideoSDKHelper rather than the one in callbackEntity, then
        // clears it; the banner itself stays.
        btn_hangup.setOnClickListener(v -> {
            QualerexVideoMgr.getInstance().rejectCall(VideoSDKHelper.getInstance().getCallId());
            VideoSDKHelper.getInstance().setCallId("");
        });

        btn_accept.setOnClickListener(v -> {
            //接听，传递数据，进入视频页面
            MeetInfo meetInfo = new MeetInfo();
            // Integer.parseInt throws NumberFormatException if the meeting ID or, further down,
            // the duration is not a decimal integer, and the activity is not started.
            meetInfo.ID = Integer.parseInt(callbackEntity.getMeetingId());
            meetInfo.pswd = callbackEntity.getMeetingPwd();

            QualerexVideoMgr.getInstance().acceptCall(callbackEntity.getCallId(), meetInfo);

            Intent intent = new Intent(context, JXYVideoActivity.class);
            intent.putExtra("meetID", meetInfo.ID);
            intent.putExtra("password", callbackEntity.getMeetingPwd());
            intent.putExtra("name", callbackEntity.getName());
            intent.putExtra("identity", "1");
            intent.putExtra("meetingType", callbackEntity.getType());
            intent.putExtra("title", callbackEntity.getTitle());
            intent.putExtra("duration", Integer.parseInt(callbackEntity.getDuration()));
            intent.putExtra("detailAddress", callbackEntity.getDetailAddress());
            intent.putExtra("countdown", callbackEntity.getCountdown());
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        });

        // After removal floatView is null, so the next createFloatView adds a fresh window.
        floatView.setOnClickListener(v -> {
            start(context);
            wm.removeViewImmediate(floatView);
            floatView = null;
        });

        if (wmTag) {
            wm.addView(floatView, params);
            wmTag = false;
        } else {
            wm.updateViewLayout(floatView, params);
        }
    }

    // Brings this app's task to the front if it is not already in the foreground
    private void start(Context context) {
        if (!isRunningForeground(context)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans at most 100 tasks and moves the first one whose top activity belongs to this
            // package.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
            Iterator<ActivityManager.RunningTaskInfo> it = runningTaskInfos.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningTaskInfo next = it.next();
                if (next.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(next.id, 0);
                    return;
                }
            }
        }
    }

    /**
     * True only if a process with this application's process name has foreground importance.
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }


}
