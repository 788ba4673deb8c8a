/*
 * Launches the consent intent held in the static field, forwards its result to ScreenCapture, then
 * finishes.
 */
package com.qualerex.screencapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the system for screen capture with the intent that ScreenCapture hands over, and returns
 * the answer to ScreenCapture.
 */
public class PermissionActivity extends Activity {
    /**
     * Must be set before this activity starts, because onCreate launches it as is.
     */
    static Intent mScreenCaptureIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(mScreenCaptureIntent, ScreenCapture.REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenCapture.getInstance().onActivityResult(requestCode, resultCode, data);
        // Finishing on every result closes the activity whatever the answer was.
        finish();
    }
}
