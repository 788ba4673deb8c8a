/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement
 * of the SDK and its meeting server. Callbacks arrive on the main thread.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MemberInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The meeting that the logged-in user is in: its members, their cameras, video and audio. */
public class QualerexVideoMeeting {
    private static final QualerexVideoMeeting instance = new QualerexVideoMeeting();
    private final List<CRMeetingCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<String> sentIMmsgs = new ArrayList<>();
    private int meetingId;
    private boolean speakerOut;
    private boolean videoBlur;
    private VideoCfg videoCfg;

    private static class Member {
        final List<UsrVideoInfo> cameras = new ArrayList<>();
        short defaultVideo;
        VSTATUS video = VSTATUS.VOPEN;
        boolean micOpen;
    }

    public static QualerexVideoMeeting getInstance() {
        return instance;
    }

    public void registerCallback(CRMeetingCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CRMeetingCallback callback) {
        callbacks.remove(callback);
    }

    private interface Event {
        void send(CRMeetingCallback callback);
    }

    private void fire(Event event) {
        fire(event, 0);
    }

    private void fire(Event event, long delayMillis) {
        QualerexVideoSDK.post(() -> {
            for (CRMeetingCallback callback : callbacks) {
                event.send(callback);
            }
        }, delayMillis);
    }

    /** How long the meeting server takes to answer over the network. */
    public static final long NETWORK_DELAY_MS = 100;

    /**
     * The server knows every meeting with an ID above 0 and answers after the network's delay;
     * the own user comes in with a BACK and a FRONT camera, in Android's order, and open video.
     */
    public void enterMeeting(int meetId, String pswd) {
        String myId = QualerexVideoMgr.getInstance().getLoginUserId();
        if (myId == null) {
            fire(c -> c.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN), NETWORK_DELAY_MS);
            return;
        }
        if (meetId <= 0) {
            fire(c -> c.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST), NETWORK_DELAY_MS);
            return;
        }
        members.clear();
        meetingId = meetId;
        addMember(myId, "BACK", "FRONT");
        fire(c -> c.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR), NETWORK_DELAY_MS);
        // the own cameras and opened video, announced as any member's
        fire(c -> c.videoDevChanged(myId), NETWORK_DELAY_MS);
        fire(c -> c.videoStatusChanged(myId, VSTATUS.VCLOSE, VSTATUS.VOPEN), NETWORK_DELAY_MS);
    }

    /** Leaving gives no callback. */
    public void exitMeeting() {
        meetingId = 0;
        members.clear();
    }

    public int getMeetingId() {
        return meetingId;
    }

    public String getMyUserID() {
        String myId = QualerexVideoMgr.getInstance().getLoginUserId();
        return myId == null ? "" : myId;
    }

    public ArrayList<MemberInfo> getAllMembers() {
        ArrayList<MemberInfo> list = new ArrayList<>();
        for (String userId : members.keySet()) {
            list.add(new MemberInfo(userId, userId));
        }
        return list;
    }

    public ArrayList<UsrVideoInfo> getAllVideoInfo(String userId) {
        Member member = members.get(userId);
        return member == null ? new ArrayList<>() : new ArrayList<>(member.cameras);
    }

    public short getDefaultVideo(String userId) {
        Member member = members.get(userId);
        return member == null ? -1 : member.defaultVideo;
    }

    public void setDefaultVideo(String userId, short videoId) {
        Member member = members.get(userId);
        if (member != null) {
            member.defaultVideo = videoId;
            fire(c -> c.defVideoChanged(userId, videoId));
        }
    }

    public VSTATUS getVideoStatus(String userId) {
        Member member = members.get(userId);
        return member == null ? VSTATUS.VCLOSE : member.video;
    }

    public void openVideo(String userId) {
        setVideo(userId, VSTATUS.VOPEN);
    }

    public void closeVideo(String userId) {
        setVideo(userId, VSTATUS.VCLOSE);
    }

    private void setVideo(String userId, VSTATUS status) {
        Member member = members.get(userId);
        if (member != null && member.video != status) {
            VSTATUS old = member.video;
            member.video = status;
            fire(c -> c.videoStatusChanged(userId, old, status));
        }
    }

    /** The open videos, each member's default camera. */
    public ArrayList<UsrVideoId> getWatchableVideos() {
        ArrayList<UsrVideoId> list = new ArrayList<>();
        for (Map.Entry<String, Member> entry : members.entrySet()) {
            if (entry.getValue().video == VSTATUS.VOPEN) {
                list.add(new UsrVideoId(entry.getKey(), entry.getValue().defaultVideo));
            }
        }
        return list;
    }

    public void openMic(String userId) {
        Member member = members.get(userId);
        if (member != null) {
            member.micOpen = true;
        }
    }

    public boolean isMicOpen(String userId) {
        Member member = members.get(userId);
        return member != null && member.micOpen;
    }

    public void setSpeakerOut(boolean speakerOut) {
        this.speakerOut = speakerOut;
    }

    public boolean getSpeakerOut() {
        return speakerOut;
    }

    public void setVideoBlur(boolean videoBlur) {
        this.videoBlur = videoBlur;
    }

    public boolean getVideoBlur() {
        return videoBlur;
    }

    public void setVideoCfg(VideoCfg cfg) {
        this.videoCfg = cfg;
    }

    public VideoCfg getVideoCfg() {
        return videoCfg;
    }

    public void sendIMmsg(String text, String cookie) {
        sentIMmsgs.add(text);
    }

    /** The IM messages that this user sent, as the server received them. */
    public List<String> getSentIMmsgs() {
        return sentIMmsgs;
    }

    void reset() {
        exitMeeting();
        callbacks.clear();
        sentIMmsgs.clear();
        speakerOut = false;
        videoBlur = false;
        videoCfg = null;
    }

    // The server's side, driven through MeetingServer.

    private void addMember(String userId, String... cameraNames) {
        Member member = new Member();
        for (int i = 0; i < cameraNames.length; i++) {
            member.cameras.add(new UsrVideoInfo(userId, (short) (i + 1), cameraNames[i]));
        }
        member.defaultVideo = 1;
        members.put(userId, member);
    }

    void peerEnter(String userId) {
        if (meetingId > 0) {
            addMember(userId, "FRONT");
            fire(c -> c.userEnterMeeting(userId));
        }
    }

    void peerLeave(String userId) {
        if (members.remove(userId) != null) {
            fire(c -> c.userLeftMeeting(userId));
        }
    }

    void peerVideo(String userId, boolean open) {
        setVideo(userId, open ? VSTATUS.VOPEN : VSTATUS.VCLOSE);
    }

    void end(boolean dropped) {
        exitMeeting();
        fire(dropped ? CRMeetingCallback::meetingDropped : CRMeetingCallback::meetingStopped);
    }

    void netState(int level) {
        fire(c -> c.netStateChanged(level));
    }
}
