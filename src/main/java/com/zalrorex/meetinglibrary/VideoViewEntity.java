/*
 * Keeps the data-bound state of a video call screen and turns per-frame face detection results
 * into warnings. The constructors reset the countdown and texts; a caller then feeds each list of
 * detected face rectangles to checkFace or checkFace2. Those methods update shared counters,
 * errorType, the remind and countdown flags and faceColor, which views read through the @Bindable
 * getters. getErrorStr and getReadyErrorStr map the last errorType to an alarm or an early-warning
 * label, and checkFace2 also sends the early-warning label as an IM message.
 */
package com.zalrorex.meetinglibrary;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoViewEntity extends BaseObservable {

    private static final String TAG = "VideoViewEntity";
    private boolean recover = false;
    /**
     * When true, checkFace and checkFace2 return at once and leave every counter untouched.
     */
    private boolean noGoOn = false;
    private String remind = "";
    private String countDownTips = "";
    private boolean showCountDown;
    private QualerexVideoMeeting qualerexVideoMeeting = null;
    /**
     * Identity "2" keeps the countdown hidden for the no-face and shake warnings and selects the
     * other top-tips label.
     */
    private String identity = "1";
    private String topTipsStr = "";
    private String time;
    private String meetType = "1";  //默认一对一
    private String title = "";

    public VideoViewEntity(QualerexVideoMeeting qualerexVideoMeeting) {
        this();
        this.qualerexVideoMeeting = qualerexVideoMeeting;
    }

    public VideoViewEntity(QualerexVideoMeeting qualerexVideoMeeting, String identity) {
        this();
        this.qualerexVideoMeeting = qualerexVideoMeeting;
        this.identity = identity;
    }

    public VideoViewEntity(QualerexVideoMeeting qualerexVideoMeeting, String identity, String meetType) {
        this(qualerexVideoMeeting, identity);
        this.meetType = meetType;
    }

    /**
     * Delegates to the three-argument constructor, which ends in the no-argument one.
     */
    public VideoViewEntity(QualerexVideoMeeting qualerexVideoMeeting, String identity, String meetType,String detailAddress) {
        this(qualerexVideoMeeting, identity, meetType);
    }

    /**
     * Field initializers such as simpleDateFormat run before this body, so the time zone can be
     * set here.
     */
    public VideoViewEntity() {
        // GMT keeps the local offset out, so a second count prints as a duration rather than a
        // local clock time.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        resetCountDown();
        setCountDownTips("");
        setRemind("");
        setNoGoOn(false);
        setRecover(false);
        setShowCountDown(false);
    }

    @Bindable
    public String getTopTipsStr() {
        // Recomputed on each read from identity, which no setter changes after construction.
        if ("2".equals(identity)) {
            topTipsStr = "温馨提示";
        } else {
            topTipsStr = "监管提醒";
        }
        return topTipsStr;
    }

    @Bindable
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
        notifyPropertyChanged(BR.time);
    }

    @Bindable
    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
        notifyPropertyChanged(BR.remind);
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(BR.title);
    }

    public boolean isRecover() {
        return recover;
    }

    public void setRecover(boolean recover) {
        this.recover = recover;
    }

    public boolean isNoGoOn() {
        return noGoOn;
    }

    public void setNoGoOn(boolean noGoOn) {
        this.noGoOn = noGoOn;
    }

    @Bindable
    public String getCountDownTips() {
        return countDownTips;
    }

    public void setCountDownTips(String countDownTips) {
        this.countDownTips = countDownTips;
        notifyPropertyChanged(BR.countDownTips);
    }

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Treats the seconds as milliseconds after the epoch, for example 3725 becomes 3725000 ms and
     * prints "01:02:05"; the HH pattern wraps after 24 hours.
     */
    public void formatLongToTimeStr(int second) {
        String hms = simpleDateFormat.format(new Date(second * 1000));
        setTime(hms);
        notifyPropertyChanged(BR.time);
    }

    public boolean isShowCountDown() {
        return showCountDown;
    }

    public void setShowCountDown(boolean showCountDown) {
        this.showCountDown = showCountDown;
    }

    /**
     * Counts of checked frames per outcome; each is cleared only at its own threshold, after three
     * passing frames, or on the nonSelf path, so the frames need not be consecutive.
     */
    private int offsetCount = 0;
    private int noFaceCount;
    private int multipleFaceCount;
    private int okCount;

    private int offsetX = 50;
    private int otherOffsetX = 20;
    private int offsetY = 30;
    /**
     * Starts at 60 and is put back to 60 by resetCountDown; the nonSelf path sets it to 0.
     */
    private int countDown = 60;

    public int getCountDown() {
        return countDown;
    }

    public void resetCountDown() {
        this.countDown = 60;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    /**
     * Pre-decrement returns the new value, so the first call after a reset gives 59.
     */
    public int reduceCountDown() {
        return --countDown;
    }

    private int faceColor = Color.GREEN;

    public int getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(int faceColor) {
        this.faceColor = faceColor;
    }

    /**
     * One call per detection result: exactly one face counts as a pass, more than one feeds the
     * multiple-face counter, and none feeds the no-face counter; width, height and rotation are
     * not read.
     */
    public void checkFace(List<Rect> faceList, int width, int height, int rotation) {
        if (isNoGoOn()) {
            return;
        }

        // The non-self state overrides face counting: it zeroes the countdown, shows it, clears
        // the failure counters and sets errorType 6 on every call until setNonSelf(false).
        if (nonSelf) {
            setRecover(false);
            setCountDown(0);
            showCountDown = true;
            multipleFaceCount = 0;
            noFaceCount = 0;
            offsetCount = 0;
            errorType = 6;
            return;
        }

        // An empty list gives 0 and takes the no-face branch.
        int faceCount = faceList.size();
        if (faceCount == 1) {
            int middleX = faceList.get(0).centerX();
            int middleY = faceList.get(0).centerY();

            // A single face clears the multiple-face run, but noFaceCount keeps its value until
            // the pass threshold is reached.
            multipleFaceCount = 0;

            //人像在框内
            ++okCount;
            // The third pass frame clears the texts and counters; faceColor is not set back to
            // green here.
            if (okCount >= 3) {
                okCount = 0;
                offsetCount = 0;
                noFaceCount = 0;
                showCountDown = false;
                setCountDownTips("");
                setRemind("");
            }

            // Runs on every pass frame, even right after the reset above, so the shake warning can
            // replace the remind cleared a moment before.
            if (SensorManagerHelper.SensorKey == 1) {
                Log.i(TAG, "checkFace: 请您保持手机稳定");
                setRemind("请您保持手机稳定");
                if ("2".equals(identity)) {
                    showCountDown = false;
                } else {
                    showCountDown = true;
                }
                errorType = 5;
            }

        } else if (faceCount > 1) {
            ++multipleFaceCount;   //与偏离位置的次数分开记录
            // Fires on the third multi-face frame, then restarts the count so the warning repeats
            // every third such frame.
            if (multipleFaceCount > 2) {
                setRemind("非探视人员请离开");
                showCountDown = false;
                errorType = 3;
                multipleFaceCount = 0;   //记录清0
            }

        } else {
            ++noFaceCount;
            // Fires on the sixth frame without a face, for example after frames 1 to 5 only the
            // counter rises, and frame 6 sets errorType 4 and turns faceColor red.
            if (noFaceCount > 5) {
                setRemind("请保持您的人像在镜头内");
                errorType = 4;
                if ("2".equals(identity)) {
                    showCountDown = false;
                } else {
                    showCountDown = true;
                }
                noFaceCount = 0;
                faceColor = Color.RED;
            }
        }
    }

    private boolean nonSelf;

    public void setNonSelf(boolean nonSelf) {
        this.nonSelf = nonSelf;
    }

    public boolean isNonSelf() {
        return nonSelf;
    }

    /**
     * Same thresholds as checkFace, but each warning also goes out as an IM message.
     * qualerexVideoMeeting must therefore be set; the no-argument constructor leaves it null.
     */
    public void checkFace2(List<Rect> faceList, int width, int height, int rotation) {
        if (isNoGoOn()) {
            return;
        }

        if (nonSelf) {
            setRecover(false);
            setCountDown(0);
            showCountDown = true;
            multipleFaceCount = 0;
            noFaceCount = 0;
            offsetCount = 0;
            errorType = 6;
            return;
        }

        int faceCount = faceList.size();
        boolean facePass = false;
        // With meetType "2" two or more faces also pass, so the multiple-face branch below is
        // reached only for other meeting types.
        if ("2".equals(meetType)) {
            //一对二 人脸出现1个或者1个以上 算满足条件
            facePass = faceCount >= 1;
        } else {
            // 一对一,0个或者多个都会存在问题
            facePass = faceCount == 1;
        }


        // Unlike checkFace, a pass does not clear multipleFaceCount.
        if (facePass) {
            ++okCount;
            //连续3次未偏离
            if (okCount >= 3) {
                offsetCount = 0;
                okCount = 0;
                noFaceCount = 0;
                showCountDown = false;
                faceColor = Color.GREEN;
                setCountDownTips("");
                setRemind("");
                // The clearing message goes out each time the third pass frame is reached,
                // including when no warning was active.
                qualerexVideoMeeting.sendIMmsg("TEXT: 解除报警", "");
            }

            //手机发生晃动
            if (SensorManagerHelper.SensorKey == 1) {
                // The text depends on identity, but errorType, recover and the IM message are the
                // same for both identities.
                if ("2".equals(identity)) {
                    Log.i(TAG, "checkFace: 请您保持手机稳定，以保障通话顺畅");
                    setRemind("请您保持手机稳定，以保障通话顺畅");
                    showCountDown = false;
                } else {

                    Log.i(TAG, "checkFace: 请您保持手机稳定");
                    setRemind("请您保持手机稳定");
                    showCountDown = true;
                }
                errorType = 5;
                setRecover(true);
                qualerexVideoMeeting.sendIMmsg("TEXT: " + getReadyErrorStr(), "");
            }

        } else if (faceCount > 1) {
            // Only errorType, recover and the IM message change here; remind and showCountDown
            // keep their previous values.
            ++multipleFaceCount;

            if (multipleFaceCount > 2) {
                //多人
                errorType = 3;
                multipleFaceCount = 0;
                setRecover(true);
                qualerexVideoMeeting.sendIMmsg("TEXT: " + getReadyErrorStr(), "");
            }

        } else {
            ++noFaceCount;
            // Sixth no-face frame, as in checkFace, but with a different text, recover set and an
            // IM warning.
            if (noFaceCount > 5) {
                setRemind("请保持人脸与屏幕人像框对准，进行人脸识别验证");
                errorType = 4;
                if ("2".equals(identity)) {
                    showCountDown = false;
                } else {
                    showCountDown = true;
                }
                noFaceCount = 0;
                faceColor = Color.RED;
                setRecover(true);
                //发送IM提醒
                qualerexVideoMeeting.sendIMmsg("TEXT: " + getReadyErrorStr(), "");
            }

        }
    }

    /**
     * Alarm label for the current errorType; 1 and any value outside 2 to 7 give an empty string.
     */
    public String getErrorStr() {
        String detail = "";
        switch (errorType) {
            case 2://人脸移出
                detail = "人脸移出报警";
                break;
            case 3://多人报警
                detail = "多人脸报警";
                break;
            case 4://无人报警
                detail = "无人脸报警";
                break;
            case 5://手机晃动
                detail = "手机晃动报警";
                break;
            case 6://非本人
                detail = "非本人报警";
                break;
            case 7://非法录像
                detail = "非法录像报警";
                break;
            default:
                break;
        }
        return detail;
    }

    /**
     * Early-warning counterpart of getErrorStr with the same codes; checkFace2 sends this label,
     * so an unmapped type sends just "TEXT: ".
     */
    public String getReadyErrorStr() {
        String detail = "";
        switch (errorType) {
            case 2://人脸移出
                detail = "人脸移出预警";
                break;
            case 3://多人报警
                detail = "多人脸预警";
                break;
            case 4://无人报警
                detail = "无人脸预警";
                break;
            case 5://手机晃动
                detail = "手机晃动预警";
                break;
            case 6://非本人
                detail = "非本人预警";
                break;
            case 7://非法录像
                detail = "非法录像预警";
                break;
            default:
                break;
        }
        return detail;
    }

    /**
     * Set to 3 to 6 by the face checks; 2 and 7 have labels but are only set through setErrorType.
     */
    private int errorType;

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int type) {
        this.errorType = type;
    }

}
