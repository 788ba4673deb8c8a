/*
 * A uni-app component whose host view shows one user's meeting video. The view registers a meeting
 * listener when built and removes it when detached from the window. Entering a meeting, users
 * joining or leaving, and video changes all call updateWatchVideos, which picks the video to show.
 * The "type" property decides both the view size and whether it shows the local user or another
 * participant.
 */
package com.zalrorex.meetinglibrary.component;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;

import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.ArrayList;

/**
 * Host view shows Qualerex video. Type "self" gives a small fixed box, and any other value fills
 * the parent.
 */
public class VideoUIViewComponent extends UniComponent<VideoUIView> {
    private static final String TAG = "VideoUIViewComponent";
    /**
     * Until the property is set, the component behaves as "self".
     */
    private String type = "self";

    public VideoUIViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected VideoUIView initComponentHostView(Context context) {
        // Paired with the unregister in onDetachedFromWindow, so events stop once the view leaves
        // the window.
        QualerexVideoMeeting.getInstance().registerCallback(mMeetingCallback);
        VideoUIView videoUIView = new VideoUIView(context) {
            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                QualerexVideoMeeting.getInstance().unregisterCallback(mMeetingCallback);
            }
        };
        Log.i(TAG, "initComponentHostView: QualerexVideoMeeting.getInstance() = " + QualerexVideoMeeting.getInstance());
        return videoUIView;
    }

    @UniComponentProp(name = "type")
    public void setType(String type) {
        Log.i(TAG, "setType: type = " + type);
        this.type = type;
        if ("self".equals(type)) {
            // Orientation is read only when the property is set; a later rotation does not resize
            // the view.
            int ori = getHostView().getResources().getConfiguration().orientation; //获取屏幕方向
            ViewGroup.LayoutParams layoutParams = getHostView().getLayoutParams();
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏内容紧缩显示
                layoutParams.height = dip2px(getContext(), 128);
                layoutParams.width = dip2px(getContext(), 72);
            } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.height = dip2px(getContext(), 72);
                layoutParams.width = dip2px(getContext(), 128);
            }
            getHostView().setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = getHostView().getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            getHostView().setLayoutParams(layoutParams);
        }
    }

    @UniJSMethod
    public void updateWatchVideos() {
        ArrayList<UsrVideoId> usrVideoIds = QualerexVideoMeeting.getInstance().getWatchableVideos();
        String userId = QualerexVideoMeeting.getInstance().getMyUserID();
        Log.i(TAG, "updateWatchVideos: type = " + type + " videos = " + usrVideoIds);
        // Slot 0 gets the local user's video and slot 1 the first other user's video in list
        // order. For [B, me, C], slot 0 is me and slot 1 is B.
        UsrVideoId[] ids = new UsrVideoId[2];
        ids[0] = null;
        ids[1] = null;
        for (UsrVideoId usrVideoId : usrVideoIds) {
            Log.i(TAG, "updateWatchVideos: usrVideoId = " + usrVideoId);
            if (usrVideoId.userId.equals(userId)) {
                ids[0] = usrVideoId;
            } else if (ids[1] == null) {
                ids[1] = usrVideoId;
            }
        }

        if ("self".equals(type)) {
            // "self" always shows the local user id with video id -1, whatever the list holds.
            getHostView().setUsrVideoId(new UsrVideoId(userId, (short) -1));
        } else {
            // With no other participant, slot 1 stays null and null is passed to the view.
            getHostView().setUsrVideoId(ids[1]);
            getHostView().setScaleType(1);
        }
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 72 dp at density 1.33 is 95.76, which
        // becomes 96 rather than 95.
        return (int) (dpValue * scale + 0.5f);
    }


    private final CRMeetingCallback mMeetingCallback = new CRMeetingCallback() {
        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF errDef) {
            Log.i(TAG, "enterMeetingRslt: code = " + errDef.value());
            // Only a successful entry re-selects the video; a failed one leaves the view
            // unchanged.
            if (errDef == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                updateWatchVideos();
            }
        }

        @Override
        public void defVideoChanged(String userId, short videoId) {
            // The handlers below re-run the same selection for every change that could alter the
            // watchable list.
            updateWatchVideos();
        }

        @Override
        public void openVideoRslt(String uid, boolean isOpen) {
            super.openVideoRslt(uid, isOpen);
        }

        @Override
        public void userEnterMeeting(String userId) {
            updateWatchVideos();
        }

        @Override
        public void userLeftMeeting(String userId) {
            updateWatchVideos();
        }

        @Override
        public void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus) {
            updateWatchVideos();
        }
    };

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

}
