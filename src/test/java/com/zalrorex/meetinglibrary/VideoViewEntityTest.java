/*
 * Drives VideoViewEntity frame by frame under Robolectric and reads back its warning texts, error
 * type, colour and countdown. The shake warning depends on the static
 * SensorManagerHelper.SensorKey, which steady() resets after every test.
 */
package com.zalrorex.meetinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewEntityTest {
    private static final List<Rect> ONE = Collections.singletonList(new Rect(10, 10, 50, 50));
    private static final List<Rect> TWO = Arrays.asList(new Rect(10, 10, 50, 50), new Rect(60, 10, 90, 50));
    private static final List<Rect> NONE = new ArrayList<>();

    /**
     * SensorKey is static, so the 1 set in the first test would otherwise leak into later tests.
     */
    @After
    public void steady() {
        SensorManagerHelper.SensorKey = 0;
    }

    /**
     * Feeds the same faces as count frames of a 640 by 480 image.
     */
    private static void frames(VideoViewEntity entity, List<Rect> faces, int count) {
        for (int i = 0; i < count; i++) {
            entity.checkFace(faces, 640, 480, 0);
        }
    }

    @Test
    public void checkFaceWarnsAfterItsStreaks() {
        VideoViewEntity entity = new VideoViewEntity(QualerexVideoMeeting.getInstance(), "1");
        // Five face-less frames raise nothing; the warning comes on the sixth.
        frames(entity, NONE, 5);
        assertEquals("", entity.getRemind());
        frames(entity, NONE, 1);
        assertEquals("请保持您的人像在镜头内", entity.getRemind());
        assertEquals(4, entity.getErrorType());
        assertEquals(Color.RED, entity.getFaceColor());
        assertTrue(entity.isShowCountDown());

        // Three two-face frames switch to the multi-face warning; three one-face frames then clear
        // it and hide the countdown.
        frames(entity, TWO, 3);
        assertEquals("非探视人员请离开", entity.getRemind());
        assertEquals("多人脸报警", entity.getErrorStr());

        frames(entity, ONE, 3);
        assertEquals("", entity.getRemind());
        assertFalse(entity.isShowCountDown());

        // With SensorKey at 1, one frame is enough for the shake warning.
        SensorManagerHelper.SensorKey = 1;
        frames(entity, ONE, 1);
        assertEquals("请您保持手机稳定", entity.getRemind());
        assertEquals("手机晃动预警", entity.getReadyErrorStr());
    }

    @Test
    public void nonSelfAndNoGoOnOverrideCounting() {
        VideoViewEntity entity = new VideoViewEntity(QualerexVideoMeeting.getInstance(), "2");
        // Marked non-self, one frame raises that alarm and zeroes the countdown.
        entity.setNonSelf(true);
        frames(entity, ONE, 1);
        assertEquals(0, entity.getCountDown());
        assertEquals("非本人报警", entity.getErrorStr());

        VideoViewEntity stopped = new VideoViewEntity();
        // With noGoOn set, ten face-less frames set no error type.
        stopped.setNoGoOn(true);
        frames(stopped, NONE, 10);
        assertEquals(0, stopped.getErrorType());
        assertEquals(59, stopped.reduceCountDown());
    }

    @Test
    public void checkFace2SendsItsWarningsAsImMessages() {
        QualerexVideoMeeting meeting = QualerexVideoMeeting.getInstance();
        // The meeting is a shared singleton, so messages from earlier tests are cleared first.
        meeting.getSentIMmsgs().clear();
        VideoViewEntity entity = new VideoViewEntity(meeting, "1", "2");
        for (int i = 0; i < 6; i++) {
            entity.checkFace2(NONE, 640, 480, 0);
        }
        // After the six empty frames send the no-face message, two faces send a release message
        // and turn the colour green rather than raising a multi-face warning.
        for (int i = 0; i < 3; i++) {
            entity.checkFace2(TWO, 640, 480, 0);
        }
        assertEquals(Arrays.asList("TEXT: 无人脸预警", "TEXT: 解除报警"), meeting.getSentIMmsgs());
        assertEquals(Color.GREEN, entity.getFaceColor());
    }

    @Test
    public void texts() {
        VideoViewEntity entity = new VideoViewEntity(QualerexVideoMeeting.getInstance(), "2");
        // 3725 s is 1 h, 2 min and 5 s, hence 01:02:05.
        entity.formatLongToTimeStr(3725);
        assertEquals("01:02:05", entity.getTime());
        assertEquals("温馨提示", entity.getTopTipsStr());
        assertEquals("监管提醒", new VideoViewEntity().getTopTipsStr());
        entity.setErrorType(7);
        assertEquals("非法录像报警", entity.getErrorStr());
        entity.setErrorType(1);
        assertEquals("", entity.getReadyErrorStr());
    }
}
