/*
 * Taps TestActivity's button and checks that it starts JXYVideoActivity, which is then built from
 * that intent to show that its view_options view inflates.
 */
package com.zalrorex.ysyidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalrorex.meetinglibrary.JXYVideoActivity;
import com.zalrorex.meetinglibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void tapOpensTheVideoCallScreen() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        // The button's id is in this app's R; the imported R belongs to the meeting library.
        activity.findViewById(com.zalrorex.ysyidao.R.id.button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JXYVideoActivity.class.getName(), started.getComponent().getClassName());
        JXYVideoActivity video = Robolectric.buildActivity(JXYVideoActivity.class, started).setup().get();
        assertNotNull(video.findViewById(R.id.view_options));
    }
}
