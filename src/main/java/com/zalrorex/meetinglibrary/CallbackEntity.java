/*
 * Carries thirteen optional string fields of one call event or call result, and flattens them to a
 * Parcel so an Intent can hand them between components. The Parcel stream has no field names, so
 * the Parcel constructor must read the fields in exactly the order writeToParcel writes them.
 * Every field starts null and may travel as null.
 */
package com.zalrorex.meetinglibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次来电或通话结果的数据，经 Intent 的 "ENTITY" 在服务、来电页和视频页之间传递。
 */
public class CallbackEntity implements Parcelable {
    private String msg;
    private String callId;
    private String name;
    private String type;
    private String duration;
    private String meeting;
    private String title;
    private String recordId;
    private String countdown;
    private String meetingId;
    private String meetingPwd;
    private String errorCode;
    private String detailAddress;

    /**
     * Leaves every field null; callers fill only the fields they need through the setters.
     */
    public CallbackEntity() {
    }

    /**
     * Reads the strings back in write order. For example, if a new field were written right after
     * msg but not read here, callId would get that field's value and every later field would be
     * off by one.
     */
    protected CallbackEntity(Parcel in) {
        msg = in.readString();
        callId = in.readString();
        name = in.readString();
        type = in.readString();
        duration = in.readString();
        meeting = in.readString();
        title = in.readString();
        recordId = in.readString();
        countdown = in.readString();
        meetingId = in.readString();
        meetingPwd = in.readString();
        errorCode = in.readString();
        detailAddress = in.readString();
    }

    /**
     * Writes in the fixed order the Parcel constructor reads. writeString accepts null, so unset
     * fields come back as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeString(callId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(duration);
        dest.writeString(meeting);
        dest.writeString(title);
        dest.writeString(recordId);
        dest.writeString(countdown);
        dest.writeString(meetingId);
        dest.writeString(meetingPwd);
        dest.writeString(errorCode);
        dest.writeString(detailAddress);
    }

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR. Unparceling the Intent extra goes through
     * createFromParcel, and newArray serves typed arrays of entities.
     */
    public static final Creator<CallbackEntity> CREATOR = new Creator<CallbackEntity>() {
        @Override
        public CallbackEntity createFromParcel(Parcel in) {
            return new CallbackEntity(in);
        }

        @Override
        public CallbackEntity[] newArray(int size) {
            return new CallbackEntity[size];
        }
    };

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMeeting() {
        return meeting;
    }

    public void setMeeting(String meeting) {
        this.meeting = meeting;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingPwd() {
        return meetingPwd;
    }

    public void setMeetingPwd(String meetingPwd) {
        this.meetingPwd = meetingPwd;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
